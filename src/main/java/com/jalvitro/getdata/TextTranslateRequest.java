/*
 * Asks the server to translate a message's text into the device's language. The device language is
 * mapped to a target code, which is signed together with the user, text, message and time fields.
 * A NetworkTask then posts those fields and the signature and passes its events to the caller's
 * Callback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class TextTranslateRequest {
    /**
     * Context used to read the device language and to build the task and HTTP client.
     */
    private Context context;

    public TextTranslateRequest(Context context) {
        this.context = context;
    }

    public void requestTextTranslate(String userId, String loginName, String strQuery, String systemVersion, int applyTime, int messageId, final Callback callback) {
        // A null language would throw at the first startsWith call below.
        String language = AndroidUtils.getLanguage(context);
        // The prefix checks run in order and the first match wins. "zh-CN" gives "zh", "ko" gives
        // "kor", "ja-JP" gives "jp", "fr-FR" gives "fra", and "ru" and "de" keep their own codes.
        // Anything else, such as "es", falls back to "en".
        String toLanguage = language.startsWith("zh") ? "zh" : language.startsWith("ko") ? "kor" : language.startsWith("ja") ? "jp" : language.startsWith("ru") ? "ru" : language.startsWith("fr") ? "fra" : language.startsWith("de") ? "de" : "en";

        // 签名
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("userId", userId);
        signMap.put("loginName", loginName);
        signMap.put("strQuery", strQuery);
        // The source language is always "auto", and userType and messageType are fixed at "1". The
        // same constants are repeated in params.
        signMap.put("from", "auto");
        signMap.put("to", toLanguage);
        signMap.put("userType", "1");
        signMap.put("messageType", "1");
        signMap.put("messageId", String.valueOf(messageId));
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", String.valueOf(applyTime));
        // The signature covers all ten fields, including the computed target code, so toLanguage
        // must be the same value in both maps.
        String signature = SignatureUtils.generateSign(signMap, "systemuser/strTranslate");

        NetworkTask networkTask = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String result) {
                callback.onResponse(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }

            @Override
            public String start() {
                Map<String, String> params = new TreeMap<>();
                // userId is already a String, and String.valueOf leaves non-null text unchanged,
                // so this matches the signed value.
                params.put("userId", String.valueOf(userId));
                params.put("loginName", loginName);
                params.put("strQuery", strQuery);
                params.put("from", "auto");
                params.put("to", toLanguage);
                params.put("userType", "1");
                params.put("messageType", "1");
                params.put("messageId", String.valueOf(messageId));
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.systemuserStrTranslate, params);
            }
        });
        networkTask.startTask();
    }

    /**
     * onFinish fires only on the no-network path.
     */
    public interface Callback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }
}
