/*
 * Static accessors for one private preferences file. Reads return false, an empty string or 0 when
 * a key is absent. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.galratro.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的配置都存在同一个 SharedPreferences 文件里。
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        // Fetched again on every call; the platform caches the instance per file name, so this is
        // cheap.
        return context.getSharedPreferences("zk_sdk_config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }
}
