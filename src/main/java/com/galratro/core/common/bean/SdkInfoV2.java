/*
 * Process-wide holder for the login-page state: whether ZK_WX_LOGIN is on, and which login
 * Activity InvokeUi.invokeWechat closes on success.
 */
package com.galratro.core.common.bean;

import android.app.Activity;

public class SdkInfoV2 {

    private static final SdkInfoV2 sInstance = new SdkInfoV2();

    private boolean wxLogin;
    // 微信登录期间保留的登录页，登录成功后关闭
    private Activity loginActivity;

    public static SdkInfoV2 getInstance() {
        return sInstance;
    }

    /**
     * 是否开启微信登录（ZK_WX_LOGIN），开启时登录页使用 _wx 布局
     */
    public boolean wxLoginFunc() {
        return wxLogin;
    }

    public void setWxLoginFunc(boolean wxLogin) {
        this.wxLogin = wxLogin;
    }

    public Activity getLoginActivity() {
        return loginActivity;
    }

    /**
     * Keeps a strong reference to the Activity until another value, or null, is set.
     */
    public void setLoginActivity(Activity loginActivity) {
        this.loginActivity = loginActivity;
    }
}
