/*
 * Saves one user setting to the server with a signed POST and relays NetworkTask events to
 * UserSettingsCallback. The caller supplies userId and loginName instead of reading preferences.
 * The seven fields, including a fixed userType, are signed up front, and start() posts the same
 * fields plus the signature.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 保存用户设置接口
 */
public class UserSettingsSaver {

    private Context context;

    public UserSettingsSaver(Context context) {
        this.context = context;
    }

    public interface UserSettingsCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }
    /**
     * setName and statusType go into both maps unchanged, so whatever the caller passes is exactly
     * what is signed and posted.
     */
    public void saveUserSettings(String userId, String loginName, String setName, String statusType, String systemVersion, int applyTime, UserSettingsCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("setName", setName);
        // userType is fixed at "1" in both maps and is not a parameter, so every call through this
        // class sends the same value.
        params.put("userType", "1");
        params.put("statusType", statusType);
        params.put("applyTime", applyTime + "");
        params.put("systemVersion", systemVersion);
        String signature = SignatureUtils.generateSign(params, "log/putUserSettings");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                // Without a network the caller gets onFinish and no onResponse.
                callback.onFinish();
            }

            @Override
            public String start() {
                Map<String, String> params2 = new TreeMap<>();
                params2.put("userId", userId);
                params2.put("loginName", loginName);
                params2.put("setName", setName);
                params2.put("userType", "1");
                params2.put("statusType", statusType);
                params2.put("applyTime", String.valueOf(applyTime));
                params2.put("systemVersion", systemVersion);
                params2.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.logPutUserSettings, params2);
            }
        }).startTask();
    }
}
