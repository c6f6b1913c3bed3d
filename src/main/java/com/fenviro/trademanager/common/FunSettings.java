/*
 * Persists function values in a private SharedPreferences file named "fun_settings", keyed by the
 * function id as a decimal string. saveAll writes switch states as ints and extra-command values
 * as strings. getAll rebuilds Fun objects from every stored entry, using the type ApiManager
 * reports for each id. init must run before any other method.
 */
package com.fenviro.trademanager.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenviro.trademanager.api.ApiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunSettings {
    private static SharedPreferences mPrefs;

    public static void init(Context context) {
        if (mPrefs == null) {
            mPrefs = context.getApplicationContext()
                    .getSharedPreferences("fun_settings", Context.MODE_PRIVATE);
        }
    }

    /**
     * Switch entries must hold an Integer, since a null fails on unboxing, and extra commands must
     * hold a String; other types are skipped. All puts share one editor applied asynchronously, so
     * keys absent from the list keep their old values.
     */
    public static void saveAll(List<Fun> list) {
        final SharedPreferences.Editor editor = mPrefs.edit();
        for (Fun fun : list) {
            switch (fun.type) {
                case Fun.TYPE_SWITCH_NORMAL:
                case Fun.TYPE_SWITCH_SETTINGS:
                    editor.putInt(String.valueOf(fun.id), (Integer) fun.value);
                    break;
                case Fun.TYPE_COMMAND_EXTRA:
                    editor.putString(String.valueOf(fun.id), (String) fun.value);
                    break;
            }
        }
        editor.apply();
    }

    public static Map<Integer, Fun> getAll() {
        final Map<String, ?> map = mPrefs.getAll();
        final Map<Integer, Fun> funMap = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                try {
                    // A non-numeric key, or a switch value that is not a number, throws and the
                    // entry is skipped by the catch. Key "12" holding int 1 with a switch type
                    // becomes Fun id 12 with Integer value 1.
                    final int funId = Integer.parseInt(entry.getKey());
                    final String value = String.valueOf(entry.getValue());
                    final int type = ApiManager.getFunTypeById(funId);
                    final Fun fun = new Fun();
                    fun.id = funId;
                    fun.type = type;
                    switch (type) {
                        case Fun.TYPE_SWITCH_NORMAL:
                        case Fun.TYPE_SWITCH_SETTINGS:
                            fun.value = Integer.parseInt(value);
                            break;
                        case Fun.TYPE_COMMAND_EXTRA:
                            fun.value = value;
                            break;
                    }
                    funMap.put(fun.id, fun);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return funMap;
    }

    public static void put(int funId, int value) {
        // Unlike saveAll, this commits synchronously.
        mPrefs.edit().putInt(String.valueOf(funId), value).commit();
    }

    public static String getBootApp() {
        return mPrefs.getString(String.valueOf(ApiManager.FUN_BOOT_APP), null);
    }

    public static String getDefaultLauncherApp() {
        return mPrefs.getString(String.valueOf(ApiManager.FUN_DEFAULT_LAUNCHER), null);
    }

    public static void clear() {
        mPrefs.edit().clear().commit();
    }
}
