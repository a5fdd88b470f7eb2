/*
 * Entry points the SDK screens call for update checks and the two third-party logins. Both logins
 * go through thirdLogin, which chains AccountManager.login and LoginManager.checkLoginBan and
 * reports a LoginResponse only after both succeed. Any failure along the chain goes straight to
 * the caller's onFailure. Every callback arrives on an OkHttp thread, so code inside them must not
 * touch views directly.
 */
package com.galratro.invoke;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.UiUtil;
import com.zkyouxi.login.CarrierOneTap;
import com.zkyouxi.login.WechatSignIn;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class InvokeUi {

    /**
     * 检查更新：有新版本时用浏览器打开下载地址，然后 onSuccess；请求失败时 onFailure
     */
    public void updateApp(final Activity activity, final UnionCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        try {
            // The installed versionCode is sent. A NameNotFoundException is reported through
            // onFailure, and no request is made.
            params.put("version_code", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            callBack.onFailure(e.toString());
            return;
        }
        HttpUtil.getInstance().request("/api/v1/update/check", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String url = data.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // onSuccess runs after every successful reply, with an empty string when no url
                // came back.
                callBack.onSuccess(url);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * 手机号一键登录：用运营商给本机号码的令牌登录，通过封号检查后交给游戏的登录回调
     */
    public void invokePhoneAuth(Activity activity) {
        // Type 2: the token from CarrierOneTap.getToken travels in the password field through
        // thirdLogin.
        thirdLogin(activity, CarrierOneTap.getToken(activity), 2, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // If the game registered no callback, the result is dropped silently.
                if (UnionSDK.sLoginInnerCallback != null) {
                    UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (UnionSDK.sLoginInnerCallback != null) {
                    UnionSDK.sLoginInnerCallback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 微信登录：用微信授权码登录，成功后关闭 SdkInfoV2 保留的登录页；失败时提示，登录页不关
     */
    public void invokeWechat(final Activity activity) {
        // Type 3: the code from WechatSignIn.requestCode takes the same path as the one-tap token.
        thirdLogin(activity, WechatSignIn.requestCode(activity), 3, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // The saved login page is closed before the game's callback runs; nothing is
                // closed if none was saved.
                Activity loginActivity = SdkInfoV2.getInstance().getLoginActivity();
                if (loginActivity != null) {
                    loginActivity.finish();
                }
                if (UnionSDK.sLoginInnerCallback != null) {
                    UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failures are shown as a toast on the main thread and are not passed to the
                // game's callback, so the user can retry on the page that is still open.
                UiUtil.showShortToastOnUiThread(activity, msg);
            }
        });
    }

    private void thirdLogin(final Activity activity, String token, int type, final UnionCallBack<LoginResponse> callBack) {
        UserInfo userInfo = new UserInfo();
        // Sent with an empty account; AccountManager.login replaces it with the account the server
        // returns before saving.
        userInfo.setUserAccount("");
        userInfo.setPassword(token);
        new AccountManager().login(activity, userInfo, type, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(final LoginResponse loginResponse) {
                // A login counts only after the ban check. A banned or expired token turns a
                // successful login into onFailure with the server's message, even though the
                // account is already saved in UserDao.
                LoginManager.getInstance().checkLoginBan(activity, loginResponse.getLogin_token(), new UnionCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        callBack.onSuccess(loginResponse);
                    }

                    @Override
                    public void onFailure(String msg) {
                        callBack.onFailure(msg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}
