/*
 * Process-wide holder for the app id, channel and app key. UnionApplication fills it once, and
 * HttpUtil and ServiceInfo read it when they sign requests.
 */
package com.galratro.core.common.bean;

import android.content.Context;

public class SdkInfo {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final SdkInfo sInstance = new SdkInfo();

    private String appId;
    private String unionChannel;
    private String appKey;

    public static SdkInfo getInstance() {
        return sInstance;
    }

    /**
     * Overwrites all three values; until this runs, each getter returns null.
     */
    public void init(String appId, String unionChannel, String appKey) {
        this.appId = appId;
        this.unionChannel = unionChannel;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getUnionChannel() {
        return unionChannel;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * 应用的名称（AndroidManifest 里 application 的 label）
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
