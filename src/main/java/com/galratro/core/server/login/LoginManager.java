/*
 * Holds the ban-check request that InvokeUi runs after every third-party login, plus a static slot
 * for the current login page.
 */
package com.galratro.core.server.login;

import android.app.Activity;
import android.content.Context;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    // 当前的登录页
    private static Activity sActivityRedPackage;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public static void setActivityRedPackage(Activity activity) {
        sActivityRedPackage = activity;
    }

    /**
     * 账号是否被封：通过时 onSuccess，被封或登录已失效时把服务器的提示交给 onFailure
     */
    public void checkLoginBan(Context context, String loginToken, UnionCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // Only the login token and the usual signed fields are sent; on success the callback gets
        // the data object as a JSONObject, empty if the server sent none.
        params.put("login_token", loginToken);
        HttpUtil.getInstance().request("/api/v1/login/ban_check", params, callBack);
    }
}
