/*
 * Checks, requests and sorts Android runtime permissions, and checks whether an accessibility
 * service is switched on. A caller asks with requestPermissions, and when the activity gets the
 * system's answer it passes the arrays to onRequestPermissionsResult, which splits them and
 * reports through exactly one callback method.
 */
package com.fenviro.trademanager.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public interface OnRequestPermissionsResultCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted);

        void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied);
    }

    /**
     * Stops at the first permission not granted; with no permissions given it returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否可以读写存储
     */
    public static boolean canStorage(Context context) {
        return hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /**
     * 全部授予时回调onPermissionsGranted，否则回调onPermissionsDenied（没有结果的权限算作拒绝）
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  OnRequestPermissionsResultCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // The bounds check counts a permission with no matching result as denied, as when an
            // interrupted request returns a shorter grantResults.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted, true);
        } else {
            // isAllDenied is true only when nothing was granted: two requested and one granted
            // gives a denied list of one and false. An empty permissions array counts as all
            // granted.
            callbacks.onPermissionsDenied(requestCode, denied, granted.isEmpty());
        }
    }

    /**
     * 系统已开启的辅助功能中是否有此服务
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting can be null, and then no service counts as enabled.
        if (enabled == null) return false;
        ComponentName target = new ComponentName(context, service);
        // The value is a colon-separated list of flattened component names; an entry without '/'
        // unflattens to null, which never equals target.
        for (String name : enabled.split(":")) {
            if (target.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }
}
