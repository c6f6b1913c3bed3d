/*
 * Shows short toasts from text, string resources or any object. It uses the application context so
 * the toast keeps no reference to an activity. The UI-thread variants wrap the plain calls in a
 * Runnable given to TradeApp.runOnUiThread. assertNetwork ties a NetUtils network check to a
 * warning toast.
 */
package com.fenviro.trademanager.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.application.TradeApp;
import com.fenviro.trademanager.net.NetUtils;

public class ToastUtils {

    // ********************** 常规操作 ********************** //
    public static void show(final Context context, CharSequence text) {
        // A null context makes the call do nothing instead of throwing.
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(final Context context, int textRes) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), textRes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showOnUiThread(final Context context, final int text) {
        TradeApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(context, text);
            }
        });
    }

    public static void showOnUiThread(final Context context, final CharSequence text) {
        TradeApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(context, text);
            }
        });
    }

    /**
     * Unlike show, this has no null check on context. A null o is shown as the text "null" through
     * String.valueOf.
     */
    public static void showAny(Context context, Object o) {
        if (o instanceof String) {
            Toast.makeText(context.getApplicationContext(), (String) o, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context.getApplicationContext(), String.valueOf(o), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when there is no network, after toasting the warning, so callers stop on true
     * and go on when it returns false.
     */
    public static boolean assertNetwork(Context context) {
        if (!NetUtils.hasNetwork(context)) {
            show(context, R.string.no_network_connection);
            return true;
        }
        return false;
    }
}
