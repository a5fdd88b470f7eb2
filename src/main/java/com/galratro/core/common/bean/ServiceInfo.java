/*
 * Computes the request signature that HttpUtil.request attaches as the sign field.
 */
package com.galratro.core.common.bean;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class ServiceInfo {

    /**
     * 签名：按 map 的顺序拼成 k1=v1&k2=v2&...&key=ZK_APP_KEY，取小写十六进制的 MD5。
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        // The order is the map's own iteration order, so callers pass a TreeMap to get sorted
        // keys. With {b=2, a=1} in a TreeMap, the hashed text is "a=1&b=2&key=" followed by the
        // app key.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append("key=").append(SdkInfo.getInstance().getAppKey());
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }
}
