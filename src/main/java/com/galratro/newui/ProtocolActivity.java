/*
 * Acts as the launch gate before the game. onCreate runs an app-update check, and both of its
 * outcomes call protocol, which goes straight to start when the stored isAgree flag is true.
 * Otherwise protocol stores the two agreement page addresses, posts a signed request, and
 * depending on the reply shows the agreement dialog or calls start. start fetches the device OAID
 * on Android 10 and above, storing it under zkOaid for later requests. It then opens the activity
 * class named in the ZK_PROTOCOL_ACT manifest metadata and finishes.
 */
package com.galratro.newui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.protocol.ProtocolDialogV2;
import com.zk.chameleon.oaid.HwOaid;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolActivity extends Activity {

    public static boolean isTouch;
    public static boolean isWeb = false;
    /**
     * Static, so it outlives this instance. Only the network-failure path of the agreement request
     * uses it, and only when non-null; that path goes on to start() either way.
     */
    public static UnionCallBack callBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(UIManager.getLayout(this, "zk_newui_protocol_bg"));
        // When this activity is not the task root and was started by a launcher MAIN intent, it
        // finishes at once, so the running task is shown instead of a second launch gate.
        if (!ProtocolActivity.this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }
        InvokeUi invokeUi = new InvokeUi();
        // Both outcomes of the update check continue to protocol(), so a failed check does not
        // block the agreement step or the game launch.
        invokeUi.updateApp(this, new UnionCallBack() {
            @Override
            public void onSuccess(Object object) {
                protocol();
            }

            @Override
            public void onFailure(String msg) {
                protocol();
            }
        });
    }

    private void protocol() {
        // A true isAgree preference skips the network request and the dialog entirely.
        boolean isAgree = PreferenceUtil.getBoolean(this, "isAgree");
        if (isAgree) {
            start();
        } else {

            PreferenceUtil.putString(this, "USER_PROTOCOL_URL", "https://ares.provider.example/pages/treaties?tid=user&gid=" + SdkInfo.getInstance().getAppId());
            PreferenceUtil.putString(this, "PRIVACY_PROTOCOL_URL", "https://ares.provider.example/pages/treaties?tid=privacy&gid=" + SdkInfo.getInstance().getAppId());

            // App id and union channel must be decimal integer strings, since Integer.parseInt
            // throws NumberFormatException on anything else.
            int gameId = Integer.parseInt(SdkInfo.getInstance().getAppId());
            int adId = Integer.parseInt(SdkInfo.getInstance().getUnionChannel());
            // zkOaid is written by start() when an OAID lookup returns a non-empty value, so on a
            // first launch it may not be stored yet.
            String clientId = PreferenceUtil.getString(this, "zkOaid");
            String traceId = UUID.randomUUID().toString().toLowerCase();
            // Seconds since the epoch, narrowed to int; for example 1,700,000,000,123 ms / 1000 =
            // 1,700,000,000, below the int limit of 2,147,483,647.
            int ts = (int) (System.currentTimeMillis() / 1000);

            // TreeMap keeps keys sorted (ad_id, client_id, game_id, trace_id, ts), so getSign
            // always iterates them in the same order.
            Map<String, Object> stringObjectMap = new TreeMap<>();
            stringObjectMap.put("game_id", gameId);
            stringObjectMap.put("ad_id", adId);
            stringObjectMap.put("client_id", clientId);
            stringObjectMap.put("trace_id", traceId);
            stringObjectMap.put("ts", ts);

            String sign = ServiceInfo.getSign(stringObjectMap);
            // sign is added only after it has been computed, so it is not part of its own input.
            stringObjectMap.put("sign", sign);
            // start() posts its activity launch with runOnUiThread, so it can be called from these
            // callbacks whatever thread they arrive on.
            HttpUtil.getInstance().post("https://ares.provider.example/api/v1/agreement/get", stringObjectMap, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (callBack != null) {
                        callBack.onSuccess("");
                    }
                    start();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // ResponseBody.string() consumes the body, so the text is kept once and used
                    // for both the log line and the JSON parse.
                    String body = response.body().string();
                    Log.d("Union protocol", "response body = " + body);
                    try {
                        JSONObject response_body = new JSONObject(body);

                        JSONObject data = response_body.optJSONObject("data");
                        int ret = response_body.getInt("ret");
                        // A ret other than 1, a false show flag and a JSON error all lead to
                        // start(); the dialog appears only when the server explicitly asks for it.
                        if (ret == 1) {
                            String main_title = "用户协议及隐私政策";
                            // Only the main body text comes from a string resource; the title,
                            // button and confirmation texts are fixed literals.
                            String main_content = getString(UIManager.getString(ProtocolActivity.this, "zk_protocol_main_content2"));
                            String agree_button = "同意";
                            String disagree_button = "不同意";
                            String confirm_content = "您需要同意《用户协议》和《隐私政策》才能进入游戏。如仍不同意，很遗憾我们将无法为您继续提供服务，将直接退出游戏客户端。";
                            String review_button = "查看协议";
                            String exit_button = "不同意并退出";

                            // optBoolean gives false when the key is absent, which also goes to
                            // start().
                            boolean show = data.optBoolean("show");
                            if (show) {
                                show(main_title, main_content, agree_button, disagree_button, confirm_content, review_button, exit_button);
                            } else {
                                start();
                            }
                        } else {
                            start();
                        }
                    } catch (JSONException e) {
                        start();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are applied again on every resume, not only once at creation.
        hideBottomUIMenu();
    }

    private void start() {
        try {
            // OAID lookup runs only on Android 10 (API 29) and above; an exception from these
            // libraries is caught and printed, so start() still goes on to the launch step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                HwOaid.getHwOaid(this);
                DeviceIdentifier.register(getApplication());
                DeviceIdentifier.getOAID(this);
                DeviceID.getOAID(this, new IGetter() {

                    @Override
                    public void onOAIDGetComplete(String result) {
                        // Empty results are skipped, so a stored zkOaid is not overwritten with an
                        // empty value; lookup errors are ignored.
                        if (!TextUtils.isEmpty(result)) {
                            PreferenceUtil.putString(ProtocolActivity.this.getApplicationContext(), "zkOaid", result);
                        }
                    }

                    @Override
                    public void onOAIDGetError(Exception error) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For a missing key getMetaData returns the text "null" through
                    // String.valueOf, so Class.forName throws ClassNotFoundException, which is
                    // logged.
                    String ZK_PROTOCOL_ACT = getMetaData(ProtocolActivity.this, "ZK_PROTOCOL_ACT");

                    Class clz = Class.forName(ZK_PROTOCOL_ACT);
                    startActivity(new Intent(ProtocolActivity.this, clz));
                    Log.d("union", "进入游戏");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.d("error", e.toString());
                }
                // finish() runs whether the class was found or not, closing the gate after the
                // launch attempt.
                finish();
            }
        });
    }

    /**
     * Reads one entry from the application's manifest metadata. It returns null when the package
     * info or the metadata bundle is missing, and otherwise String.valueOf of the entry, so an
     * absent key gives the string "null".
     */
    public String getMetaData(Context mContext, String key) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = mContext
                    .getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo != null) {
            if (applicationInfo.metaData != null) {
                return String.valueOf(applicationInfo.metaData.get(key));
            }
        }
        return null;
    }

    /**
     * Hands the seven texts and this activity to the agreement dialog fragment; only the dialog's
     * success callback continues to start(), and its failure callback does nothing.
     */
    final void show(String main_title,
              String main_content,
              String agree_button,
              String disagree_button,
              String confirm_content,
              String review_button,
              String exit_button) {
        ProtocolDialogV2 dialogFragment = new ProtocolDialogV2();
        dialogFragment.setContext(this);
        dialogFragment.setAgree_button(agree_button);
        dialogFragment.setMain_content(main_content);
        dialogFragment.setMain_title(main_title);
        dialogFragment.setDisagree_button(disagree_button);
        dialogFragment.setConfirm_content(confirm_content);
        dialogFragment.setExit_button(exit_button);
        dialogFragment.setReview_button(review_button);
        dialogFragment.setCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object object) {
                start();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
        // If the fragment cannot be shown, the game is started directly and the error is logged
        // afterwards.
        try {
            FragmentManager fragmentManager = getFragmentManager();
            dialogFragment.show(fragmentManager, "ProtocolDialog");
        } catch (Exception e) {
            start();
            Log.e("Union", "dialog show error" + e.toString());
        }
    }

    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        //沉浸式全屏，隐藏状态栏和导航栏
        int uiOptions =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // Display-cutout mode exists from Android 9 (API 28); short-edges mode lets the window
        // extend into the cutout area along the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
