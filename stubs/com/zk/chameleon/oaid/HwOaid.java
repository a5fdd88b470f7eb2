package com.zk.chameleon.oaid;

import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

/**
 * Stand-in for the Huawei OAID lookup (a device service): answers the same identifier as the
 * OAID library stand-in.
 */
public class HwOaid {

    public static String getHwOaid(Context context) {
        return DeviceIdentifier.getOAID(context);
    }
}
