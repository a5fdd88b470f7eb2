/*
 * Reads ANDROID_ID; the real library asks manufacturer OAID services instead.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Stand-in for the OAID library's lookup (a device service): the device's identifier is its
 * Settings.Secure ANDROID_ID.
 */
public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            getter.onOAIDGetError(new IllegalStateException("no device identifier"));
        } else {
            getter.onOAIDGetComplete(id);
        }
    }
}
