/*
 * Keeps the application context for one-tap login checks. init must run before isSupport, and
 * UnionApplication.onCreate does that.
 */
package com.galratro.core.manager;

import android.content.Context;

import com.zkyouxi.login.CarrierOneTap;

public class ThirdLoginManager {

    private static final ThirdLoginManager sInstance = new ThirdLoginManager();

    private Context mContext;

    public static ThirdLoginManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Stores the application context, so no Activity is held.
        mContext = context.getApplicationContext();
    }

    /**
     * 本机能否使用手机号一键登录（由运营商判断）
     */
    public boolean isSupport() {
        return CarrierOneTap.isSupport(mContext);
    }
}
