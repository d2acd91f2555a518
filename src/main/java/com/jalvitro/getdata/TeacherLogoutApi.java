/*
 * Logs the teacher out with a signed POST. The caller passes teacherId, while loginName comes from
 * stored preferences; only teacherId, loginName and clientKey are signed. The NetworkTask's start
 * hook posts those three plus keyType, app and device details, the fixed systemName "android" and
 * the signature. The reply reaches the callback's onResponse, and onFinish is used only when there
 * is no network.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 教师登出API
 * 负责发起登出请求
 */
public class TeacherLogoutApi {

    private Context context;

    public TeacherLogoutApi(Context context) {
        this.context = context;
    }

    /**
     * 登出教师用户
     */
    public void logout(String teacherId, String clientKey, int keyType,
                      String appType, String uuid, String systemVersion,
                      String appVersion, String ip, String address,
                      TeacherLogoutCallback callback) {
        // Read when the method is called, so it must still be stored at that point; if it has
        // already been cleared, an empty name is signed and sent.
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", teacherId);
        signParams.put("loginName", loginName);
        signParams.put("clientKey", clientKey);
        // Final because the start hook reads it later; it covers only the three keys above.
        final String signature = SignatureUtils.generateSign(signParams, "bjteacher/logout");

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                Map<String, String> apiParams = new TreeMap<>();
                apiParams.put("teacherId", teacherId);
                apiParams.put("loginName", loginName);
                apiParams.put("clientKey", clientKey);
                // keyType and the fields after it are sent but not signed, so changing them leaves
                // the signature the same.
                apiParams.put("keyType", String.valueOf(keyType));
                apiParams.put("appType", appType);
                apiParams.put("uuid", uuid);
                apiParams.put("systemName", "android");
                apiParams.put("systemVersion", systemVersion);
                apiParams.put("appVersion", appVersion);
                apiParams.put("ip", ip);
                apiParams.put("address", address);
                apiParams.put("signature", signature);

                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherLogout, apiParams);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                // The only call to onFinish.
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface TeacherLogoutCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
