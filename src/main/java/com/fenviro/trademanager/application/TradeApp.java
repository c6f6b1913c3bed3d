/*
 * Application subclass that sets up process-wide state at startup: the debug flag, Bugly, app id
 * and name, a main-thread Handler and one background executor. It then opens the Config and
 * FunSettings stores, initializes ApiManager and acquires device wake locks. The static getters
 * expose this state, so they return null or false until onCreate has run. A lifecycle callback
 * keeps the set of activities that have been created and not yet destroyed.
 */
package com.fenviro.trademanager.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.api.ApiManager;
import com.fenviro.trademanager.common.DeviceLock;
import com.fenviro.trademanager.common.FunSettings;
import com.tencent.bugly.Bugly;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TradeApp extends Application {

    /**
     * Derived from FLAG_DEBUGGABLE in onCreate; it gates Dbg output and is passed to Bugly.init.
     */
    private static boolean mDebug = false;

    private static String mApplicationId;
    private static String mApplicationName;
    private static Thread mUiThread;
    private static Handler mUiHandler;
    private static SharedPreferences mPrefs;
    private static ExecutorService mSingleThread;

    /**
     * Keeps the locks started in onCreate referenced for the life of the Application.
     */
    private DeviceLock mDeviceLock;

    /**
     * Holds activities from onActivityCreated until onActivityDestroyed; being a HashSet, it holds
     * each instance once.
     */
    private Set<Activity> mActivities = new HashSet<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before Bugly.init, which reads isDebug().
        mDebug = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        Bugly.init(getApplicationContext(), "BUGLY_APP_ID", isDebug());
        mApplicationId = getPackageName();
        mApplicationName = getString(R.string.app_name);
        // onCreate runs on the main thread, so this thread and the Handler below, bound to its
        // looper, identify and reach the UI thread.
        mUiThread = Thread.currentThread();
        mUiHandler = new Handler();
        mSingleThread = Executors.newSingleThreadExecutor();
        // Config and FunSettings are opened here, so their static methods work only from this
        // point on.
        Config.init(this);
        FunSettings.init(this);
        ApiManager.init(this);
        mDeviceLock = new DeviceLock(this);
        mDeviceLock.start();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (DbgArgs.activityLog)
                Dbg.print(getClassName(activity) + " onActivityCreated");
            mActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (DbgArgs.activityLog)
                Dbg.print(getClassName(activity) + " onActivityStarted");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (DbgArgs.activityLog)
                Dbg.print(getClassName(activity) + " onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (DbgArgs.activityLog)
                Dbg.print(getClassName(activity) + " onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (DbgArgs.activityLog)
                Dbg.print(getClassName(activity) + " onActivityStopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (DbgArgs.activityLog)
                Dbg.print(getClassName(activity) + " onActivityDestroyed");
            mActivities.remove(activity);
        }
    };

    private void initDbgArgs(){
        DbgArgs.activityLog = false;
        DbgArgs.enableManage = true;
        DbgArgs.enableAdb = true;
        DbgArgs.enablePersistent = true;
    }


    public static boolean isDebug() {
        return mDebug;
    }

    public static String getApplicationId(){
        return mApplicationId;
    }

    public static Handler getHandler(){
        return mUiHandler;
    }

    public static Thread getUiThread(){
        return mUiThread;
    }

    /**
     * Runs the action inline when already on the UI thread, in order with the caller; otherwise
     * queues it on the main looper to run later.
     */
    public static void runOnUiThread(Runnable action){
        if(Thread.currentThread() == mUiThread){
            action.run();
        }else{
            mUiHandler.post(action);
        }
    }

    /**
     * The delay is in milliseconds, and the action is always posted, even from the UI thread.
     */
    public static void runDelay(long delay, Runnable action){
        mUiHandler.postDelayed(action, delay);
    }

    /**
     * Tasks run one at a time, in submission order, on a single background thread; calls made
     * before onCreate are dropped silently.
     */
    public static void executeSingle(Runnable task){
        if(mSingleThread != null) mSingleThread.execute(task);
    }

    public static String getApplicationName(){
        return mApplicationName;
    }

    /**
     * Returns the live set itself, so callers see later changes, and their edits change the
     * tracking.
     */
    public Set<Activity> getActivities() {
        return mActivities;
    }

    private String getClassName(Object obj){
        return obj == null ? "null" : obj.getClass().getSimpleName();
    }
}
