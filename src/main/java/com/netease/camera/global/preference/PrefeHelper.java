/*
 * Static get/put helpers over one private SharedPreferences file. Every call reopens the file
 * through the application context, so all subclasses read and write the same store.
 */
package com.netease.camera.global.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的静态读写，各 *PrefeHelper 继承它。putString 传 null 时删除该项，之后读到默认值。
 */
public class PrefeHelper {
    private static final String PREFERENCE_NAME = "camera_preference";

    /**
     * The application context keeps a passed Activity from being held, and the fixed name makes
     * every caller share one preferences file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // following get already sees the new value.
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
