/*
 * Static helpers that start other apps' activities, find the HOME activity of a package, check
 * whether a package is this app, and open the system installer for an APK file. The launch and
 * install methods catch their own exceptions and report failure as false or null. The launch
 * variants differ in whether FLAG_ACTIVITY_NEW_TASK is added and whether they use the package's
 * launch intent or an explicit class.
 */
package com.fenviro.trademanager.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.fenviro.trademanager.application.Dbg;
import com.fenviro.trademanager.application.TradeApp;
import com.fenviro.trademanager.utils.TextUtils;

import java.io.File;
import java.util.List;

public class AppUtils {

    /**
     * Uses the package's launch intent and returns false when there is none or startActivity
     * throws. NEW_TASK is needed when context is not an Activity, such as the Application or a
     * service.
     */
    public static boolean launch(Context context, String packageName){
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Dbg.print("应用自启动成功：" + packageName);
                return true;
            }else{
                Dbg.print("该应用没有入口：" + packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("启动失败：" + packageName, e.toString());
        }
        return false;
    }

    /**
     * Without NEW_TASK the target joins the caller's task; with a non-Activity context
     * startActivity may throw, which is caught and returned as false.
     */
    public static boolean launchFromCurrentStack(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
                Dbg.print("应用自启动成功：" + packageName);
                return true;
            }else{
                Dbg.print("该应用没有入口：" + packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("启动失败：" + packageName, e.toString());
        }
        return false;
    }

    /**
     * An unknown package or class makes startActivity throw ActivityNotFoundException, which is
     * caught and returned as false.
     */
    public static boolean launch(Context context, String packageName, String className){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(packageName, className);
        try{
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean launchFromCurrentStack(Context context, String packageName, String className){
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        try{
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists activities that handle MAIN with the HOME and DEFAULT categories and returns the first
     * one from packageName. It returns null if the package has no such activity or the query
     * fails. A launcher package with one home activity yields ComponentName(package,
     * thatActivityName).
     */
    public static ComponentName getLauncherComponent(Context context, String packageName){
        try{
            final PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            final List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(infos != null){
                for(ResolveInfo ri : infos){
                    if(ri.activityInfo != null && TextUtils.equals(ri.activityInfo.packageName, packageName)){
                        return new ComponentName(packageName, ri.activityInfo.name);
                    }
                }
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    /**
     * False for null, and before TradeApp.onCreate has set the application id.
     */
    public static boolean isMe(String packageName){
        return packageName != null && packageName.equals(TradeApp.getApplicationId());
    }



    @SuppressWarnings("deprecation")
    public static boolean installApp(Context mContext, File path) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 判读版本是否在7.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".FileProvider", path);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
            }
            mContext.startActivity(intent);
            // True only means the installer screen was started; the install result is not
            // reported.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
