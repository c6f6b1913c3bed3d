/*
 * Holds a partial CPU wake lock and a Wi-Fi lock so that work and Wi-Fi continue while the screen
 * is off. start acquires both with no timeout, and they stay held until release.
 */
package com.fenviro.trademanager.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class DeviceLock {

    private PowerManager.WakeLock mPowerWakeLock;
    private WifiManager.WifiLock mWifiWakeLock;

    private Context mContext;

    public DeviceLock(Context context) {
        mContext = context;
    }

    @SuppressLint("InvalidWakeLockTag")
    public void start() {
        try {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mPowerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "wakeLock.power." + mContext.getPackageName());
            // An exception here or in the Wi-Fi steps is printed and skips the remaining steps,
            // leaving any lock already acquired held.
            mPowerWakeLock.acquire();

            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mWifiWakeLock = wm.createWifiLock("wakeLock.wifi." + mContext.getPackageName());
            mWifiWakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releasing a lock that is not held throws, and the exception is caught; an exception from the
     * power lock skips the Wi-Fi release.
     */
    public void release() {
        try {
            if (mPowerWakeLock != null) {
                mPowerWakeLock.release();
            }
            if (mWifiWakeLock != null) {
                mWifiWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
