/*
 * Runs once at process start and copies the manifest ZK_ meta-data into the SdkInfo and SdkInfoV2
 * singletons before any SDK request needs them.
 */
package com.galratro.core;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.manager.ThirdLoginManager;

/**
 * 启动时读一次 AndroidManifest 里的 ZK_ 配置，填好 SdkInfo、SdkInfoV2 和 ThirdLoginManager。
 */
public class UnionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Bundle metaData = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // String.valueOf accepts a value the manifest stores as a number, and turns a missing
            // key into the text "null" rather than null.
            SdkInfo.getInstance().init(String.valueOf(metaData.get("ZK_APP_ID")),
                    String.valueOf(metaData.get("ZK_CHANNEL")), metaData.getString("ZK_APP_KEY"));
            SdkInfoV2.getInstance().setWxLoginFunc(metaData.getBoolean("ZK_WX_LOGIN"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This call is outside the try, so one-tap login still gets its context when the meta-data
        // lookup fails.
        ThirdLoginManager.getInstance().init(this);
    }
}
