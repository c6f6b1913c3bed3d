/*
 * Stand-in for the crash-reporting service client (its service is outside these machines).
 * Only the member the app calls; it logs the start instead of reporting crashes anywhere.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
        Log.i("Bugly", "crash reporting stand-in for " + context.getPackageName()
                + " (app id " + appId + ", debug " + isDebug + ")");
    }
}
