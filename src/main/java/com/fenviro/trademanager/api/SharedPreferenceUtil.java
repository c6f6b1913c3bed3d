/*
 * Reads and writes the EULA-accepted flag in the preferences that Config supplies. The constructor
 * calls Config.init so this class works even before anything else has set Config up.
 */
package com.fenviro.trademanager.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenviro.trademanager.application.Config;

/**
 * 用户协议（EULA）是否已同意，存于应用的设置中
 */
public class SharedPreferenceUtil {
    private static final String KEY_EULA_ACCEPTED = "eula_accepted";
    private SharedPreferences mPrefs;

    public SharedPreferenceUtil(Context context) {
        Config.init(context);
        mPrefs = Config.getPrefs();
    }

    public boolean hasUserAccepted() {
        // False until setUserAccepted(true) has been stored.
        return mPrefs.getBoolean(KEY_EULA_ACCEPTED, false);
    }

    public void setUserAccepted(boolean accepted) {
        // commit writes synchronously, so the value is stored before this returns.
        mPrefs.edit().putBoolean(KEY_EULA_ACCEPTED, accepted).commit();
    }
}
