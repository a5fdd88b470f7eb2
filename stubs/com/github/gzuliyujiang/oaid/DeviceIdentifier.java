package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the OAID library's cached identifier (a device service): register looks it up
 * once, getOAID answers it, or "" where the device has none.
 */
public class DeviceIdentifier {

    private static volatile String sOaid = "";

    public static void register(Application application) {
        DeviceID.getOAID(application, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                sOaid = result;
            }

            @Override
            public void onOAIDGetError(Exception error) {
                sOaid = "";
            }
        });
    }

    public static String getOAID(Context context) {
        return sOaid;
    }
}
