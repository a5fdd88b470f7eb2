package com.zkyouxi.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for WeChat sign-in (a sign-in service, not rebuilt here): no WeChat app is opened; the
 * auth code is this device's WeChat user, made once and kept.
 */
public class WechatSignIn {

    public static String requestCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("wechat_sign_in", Context.MODE_PRIVATE);
        String user = preferences.getString("user", null);
        if (user == null) {
            user = UUID.randomUUID().toString();
            preferences.edit().putString("user", user).apply();
        }
        return "wx-" + user;
    }
}
