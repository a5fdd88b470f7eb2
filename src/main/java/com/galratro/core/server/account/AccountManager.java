/*
 * Wraps the account endpoints on top of HttpUtil.request and turns the returned JSON into a
 * UserInfo or a LoginResponse. login is the shared entry for all login types; InvokeUi builds a
 * UserInfo that carries a token and passes type 2 or 3. Callbacks arrive on a background thread,
 * so callers must switch to the main thread before touching views.
 */
package com.galratro.core.server.account;

import android.content.Context;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号相关的请求，结果都在后台线程上回调。
 */
public class AccountManager {

    /**
     * 向服务器要一个还没被注册的新账号和随机密码
     */
    public void getRegisterInfo(final UnionCallBack<UserInfo> callBack) {
        HttpUtil.getInstance().request("/api/v1/account/register_info", new HashMap<String, Object>(), new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                UserInfo userInfo = new UserInfo();
                // optString yields an empty string, not null, when the server omits a field.
                userInfo.setUserAccount(data.optString("account"));
                userInfo.setPassword(data.optString("password"));
                callBack.onSuccess(userInfo);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * On success the raw callBack receives the server's data JSONObject.
     */
    public void register(UserInfo userInfo, UnionCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", userInfo.getUserAccount());
        params.put("password", userInfo.getPassword());
        HttpUtil.getInstance().request("/api/v1/account/register", params, callBack);
    }

    /**
     * type 1：账号密码；2：手机一键登录，password 为运营商令牌；3：微信登录，password 为微信授权码。
     * 登录成功的账号连同登录时间存入 UserDao。
     */
    public void login(final Context context, final UserInfo userInfo, int type, final UnionCallBack<LoginResponse> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", userInfo.getUserAccount());
        params.put("password", userInfo.getPassword());
        params.put("type", type);
        HttpUtil.getInstance().request("/api/v1/account/login", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The server's account replaces the request's value, and the caller's UserInfo is
                // changed in place. Third-party logins sent with an empty account are therefore
                // saved under the account the server returns.
                userInfo.setUserAccount(data.optString("account"));
                // The account is saved before the game sees the result, still on the network
                // thread.
                UserDao.getInstance(context).save(userInfo);
                callBack.onSuccess(new LoginResponse(data.optString("login_token")));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}
