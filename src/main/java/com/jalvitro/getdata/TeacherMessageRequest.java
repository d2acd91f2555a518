/*
 * Fetches a teacher's messages with a GET request. Six fields are signed. The anonymous callback
 * then builds a query string from the same values plus the signature when it is created, and
 * start() appends that string to the endpoint. Hooks are forwarded to the caller's Callback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class TeacherMessageRequest {
    /**
     * Context for the NetworkTask and the HttpTextClient.
     */
    private Context context;

    public TeacherMessageRequest(Context context) {
        this.context = context;
    }

    /**
     * The caller passes in teacherId and loginName here; they are not read from preferences.
     * startTime, receiveId and applyTime are ints written as decimal text.
     */
    public void request(String teacherId, String loginName, String systemVersion, int startTime, int receiveId, int applyTime, Callback callback) {
        // 签名逻辑
        Map<String, String> signatureParams = new TreeMap<>();
        signatureParams.put("teacherId", teacherId);
        signatureParams.put("loginName", loginName);
        signatureParams.put("receiveId", receiveId + "");
        signatureParams.put("applyTime", applyTime + "");
        signatureParams.put("startTime", startTime + "");
        signatureParams.put("systemVersion", systemVersion);
        final String signature = SignatureUtils.generateSign(signatureParams, "teachermessage/getTeacherMessage");

        // 网络请求
        NetworkTask networkTask = new NetworkTask(context, new NetworkTask.TaskCallback() {
            // This initializer of the anonymous class runs once, when the callback is constructed.
            // Parameters appear in a different order from the sorted signing order; only the name
            // and value pairs need to match signatureParams.
            String query = "?teacherId=" + teacherId + "&loginName=" + loginName + "&systemVersion=" + systemVersion + "&startTime=" + startTime + "&receiveId=" + receiveId + "&applyTime=" + applyTime + "&signature=" + signature;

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
                HttpTextClient client = new HttpTextClient(context);
                return client.get(ApiEndpoints.baseUrl + ApiEndpoints.teachermessageGetTeacherMessage + query);
            }
        });
        networkTask.startTask();
    }

    /**
     * onFinish is called only when NetworkTask reports no network.
     */
    public interface Callback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }
}
