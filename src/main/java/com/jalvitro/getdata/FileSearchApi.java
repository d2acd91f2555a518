/*
 * Searches the stored user's files by name through a signed POST and returns the server's raw
 * reply through FileSearchCallback. Six values are signed: userId, loginName, systemVersion,
 * applyTime, the fixed userType "1" and fileName. The NetworkTask's start hook posts them again
 * with the signature. The three callback methods follow the task's start, result and no-network
 * hooks.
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
 * 文件搜索API
 * 负责按文件名搜索用户文件
 */
public class FileSearchApi {

    private Context context;

    public FileSearchApi(Context context) {
        this.context = context;
    }

    /**
     * 搜索文件用户
     */
    public void searchFileUser(String fileName, String systemVersion, int applyTime,
                              FileSearchCallback callback) {
        // Empty string when nothing is stored; the request is still signed and sent.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", userId);
        signParams.put("loginName", loginName);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        signParams.put("userType", "1");
        // fileName is used as the search text in both maps; an empty name is signed and posted
        // unchanged.
        signParams.put("fileName", fileName);
        final String signature = SignatureUtils.generateSign(signParams, "hxfile/searchFileUser");

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                Map<String, String> apiParams = new TreeMap<>();
                apiParams.put("userId", userId);
                apiParams.put("loginName", loginName);
                apiParams.put("systemVersion", systemVersion);
                apiParams.put("applyTime", String.valueOf(applyTime));
                apiParams.put("userType", "1");
                apiParams.put("fileName", fileName);
                // Every other key mirrors signParams; if the two maps differ, the body and the
                // signature no longer agree.
                apiParams.put("signature", signature);

                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileSearchFileUser, apiParams);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                // Here onFinish means "no network", not completion.
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface FileSearchCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
