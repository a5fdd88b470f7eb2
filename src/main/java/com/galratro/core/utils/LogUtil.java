/*
 * Thin wrapper over android.util.Log debug output that defaults to the ZKSDK tag.
 */
package com.galratro.core.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "ZKSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
