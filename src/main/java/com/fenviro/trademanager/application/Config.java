/*
 * Wraps one private SharedPreferences file named "settings" behind static getters and setters
 * keyed by the constants below. init must run before any other method, because every accessor
 * dereferences the shared mPrefs. Each write is committed synchronously.
 */
package com.fenviro.trademanager.application;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

    public static final String SN = "sn";

    public static final String USER_ID = "user_id";
    public static final String BIND_NAME = "bind_name";

    public static final String BIND_SETTINGS = "bind_settings";

    private static SharedPreferences mPrefs;

    /**
     * Uses the application context, so the static field keeps no Activity alive; once the file is
     * open, later calls do nothing.
     */
    public static void init(Context context){
        if(mPrefs == null){
            mPrefs = context.getApplicationContext()
                    .getSharedPreferences("settings", Context.MODE_PRIVATE);
        }
    }

    public static String getString(String key, String defValue){
        return mPrefs.getString(key, defValue);
    }
    public static int getInt(String key, int defValue){
        return mPrefs.getInt(key, defValue);
    }

    public static void put(String key, String value){
        mPrefs.edit().putString(key, value).commit();
    }
    public static void put(String key, int value){
        mPrefs.edit().putInt(key, value).commit();
    }

    public static void remove(String key){
        mPrefs.edit().remove(key).commit();
    }

    public static SharedPreferences getPrefs(){
        return mPrefs;
    }
}
