/*
 * Sends every SDK request as an asynchronous form POST through one shared OkHttpClient. request
 * builds the signed parameter set, post encodes it, and resolve picks the final host. The reply
 * envelope is then checked for ret and unwrapped to data, with all callbacks running on OkHttp
 * worker threads.
 */
package com.galratro.core.utils;

import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.interfaces.UnionCallBack;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    public static final String HOST = "https://ares.provider.example";

    private static final HttpUtil sInstance = new HttpUtil();

    private final OkHttpClient mClient = new OkHttpClient();

    public static HttpUtil getInstance() {
        return sInstance;
    }

    /**
     * 异步表单 POST，结果在 OkHttp 的后台线程上交给 callback。
     */
    public void post(String url, Map<String, Object> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every value is sent as text through String.valueOf, so a null value becomes "null".
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(resolve(url)).post(body.build()).build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * 设置了 zk.host（如 http://127.0.0.1:8866）时，请求改发到那里，路径和参数不变。
     */
    private HttpUrl resolve(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String host = System.getProperty("zk.host");
        if (host == null || host.isEmpty()) {
            return httpUrl;
        }
        HttpUrl target = HttpUrl.get(host);
        // Only the scheme, host and port come from zk.host; any path it contains is ignored.
        return httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /**
     * SDK 自己的接口：和协议请求一样带上 game_id、ts、sign。ret 为 1 时把 data 交给 onSuccess，
     * 否则把服务器的 msg 交给 onFailure。
     */
    public void request(String path, Map<String, Object> params, final UnionCallBack<JSONObject> callBack) {
        // A TreeMap sorts the keys alphabetically, which gives the signature a fixed order. The
        // caller's map is copied, not changed.
        Map<String, Object> map = new TreeMap<>(params);
        // Throws NumberFormatException here, before anything is sent, when ZK_APP_ID is not a
        // decimal integer.
        map.put("game_id", Integer.parseInt(SdkInfo.getInstance().getAppId()));
        map.put("ts", (int) (System.currentTimeMillis() / 1000));
        // sign is added last, so it is not part of its own input. With account=a, game_id 7 and ts
        // 100, the signed text is account=a&game_id=7&ts=100&key= followed by the app key.
        map.put("sign", ServiceInfo.getSign(map));
        post(HOST + path, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure("网络连接失败，请检查网络后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject data;
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    // getInt throws JSONException when ret is missing or not numeric, and that
                    // case ends in the generic server-error message.
                    if (body.getInt("ret") != 1) {
                        callBack.onFailure(body.optString("msg"));
                        return;
                    }
                    data = body.optJSONObject("data");
                } catch (JSONException e) {
                    callBack.onFailure("服务器数据异常，请稍后重试");
                    return;
                }
                // A missing or non-object data field still gives onSuccess an empty JSONObject,
                // never null.
                callBack.onSuccess(data != null ? data : new JSONObject());
            }
        });
    }
}
