package com.zkyouxi.media;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the ad-media reporting library (an ad service, not rebuilt here): it only logs
 * what it is given.
 */
public class ZKMeidaManager {

    private static final ZKMeidaManager sInstance = new ZKMeidaManager();

    public static ZKMeidaManager getSingleInstance() {
        return sInstance;
    }

    public void register(String[] params) {
        Log.d("ZKMeidaManager", "register " + Arrays.toString(params));
    }
}
