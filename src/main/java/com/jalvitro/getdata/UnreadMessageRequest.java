/*
 * Queries unread-message status for a note across a set of students. The stored userId, sent as
 * teacherId, and the login name are signed with noteId, studentIds, version and time. A
 * NetworkTask posts the same fields plus the signature and forwards its events to the caller's
 * Callback.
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

public class UnreadMessageRequest {
    /**
     * Context for preference reads, the NetworkTask and the HttpTextClient.
     */
    private Context context;

    public UnreadMessageRequest(Context context) {
        this.context = context;
    }

    /**
     * studentIds is one string that is signed and posted unchanged. noteId is an int written as
     * decimal text (8 becomes "8").
     */
    public void requestUnreadMessage(String studentIds, int noteId, String systemVersion, int applyTime, Callback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 签名
        Map<String, String> signMap = new TreeMap<>();
        // The TreeMap gives a key-sorted order for signing, whatever the insertion order.
        signMap.put("teacherId", userId);
        signMap.put("loginName", loginName);
        signMap.put("noteId", noteId + "");
        signMap.put("studentIds", studentIds);
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", applyTime + "");
        // The signature is computed once per call and captured by the anonymous callback.
        final String signature = SignatureUtils.generateSign(signMap, "message/unreadMessageTeacher");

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
                // start() builds this map from captured values. It must list the same fields as
                // signMap, with identical text.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", userId);
                params.put("loginName", loginName);
                params.put("noteId", String.valueOf(noteId));
                params.put("studentIds", studentIds);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.messageUnreadMessageTeacher, params);
            }
        });
        networkTask.startTask();
    }

    /**
     * onFinish marks the no-network case only.
     */
    public interface Callback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }
}
