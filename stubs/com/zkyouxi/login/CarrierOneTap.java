package com.zkyouxi.login;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Stand-in for the carrier's one-tap phone login service (a sign-in service, not rebuilt here):
 * a device whose SIM is ready and has a line number is supported, and its token is made from
 * that number.
 */
public class CarrierOneTap {

    public static boolean isSupport(Context context) {
        return getPhoneNumber(context) != null;
    }

    public static String getToken(Context context) {
        String phoneNumber = getPhoneNumber(context);
        return phoneNumber == null ? null : "carrier-" + phoneNumber;
    }

    private static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return null;
            }
            String phoneNumber = telephonyManager.getLine1Number();
            return TextUtils.isEmpty(phoneNumber) ? null : phoneNumber;
        } catch (SecurityException e) {
            return null;
        }
    }
}
