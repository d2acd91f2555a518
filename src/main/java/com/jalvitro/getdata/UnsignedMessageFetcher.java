/*
 * Requests unsigned-message data for a note, limited to the given students of a class, by a signed
 * POST, and passes NetworkTask events to UnsignedMessageCallback. Identity is read from
 * preferences and sent under userId. All seven fields are signed before the task starts and are
 * posted again with the signature in start().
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
 * 未签收家长通知接口
 */
public class UnsignedMessageFetcher {

    private Context context;

    public UnsignedMessageFetcher(Context context) {
        this.context = context;
    }

    public interface UnsignedMessageCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }

    /**
     * localtime is sent under the key applyTime in both maps; studentIds is one string passed
     * through unchanged.
     */
    public void fetchUnsignedMessages(String studentIds, int noteId, int classId, String systemVersion, int localtime, UnsignedMessageCallback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        // Raw new TreeMap() assigned to a typed Map; keys are still sorted for generateSign.
        Map<String, String> params = new TreeMap();
        params.put("userId", userId);
        params.put("loginName", loginName);
        // noteId and classId are converted with + "" here and String.valueOf in start(), which
        // give the same text, e.g. 9 becomes "9".
        params.put("noteId", noteId + "");
        params.put("studentIds", studentIds);
        params.put("classId", classId + "");
        params.put("systemVersion", systemVersion);
        params.put("applyTime", localtime + "");
        String signature = SignatureUtils.generateSign(params, "message/unsignedMessageTeacher");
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
                // No network leads to onFinish only, with no onResponse.
                callback.onFinish();
            }

            @Override
            public String start() {
                Map<String, String> params2 = new TreeMap();
                params2.put("userId", userId);
                params2.put("loginName", loginName);
                params2.put("noteId", String.valueOf(noteId));
                params2.put("studentIds", studentIds);
                params2.put("classId", String.valueOf(classId));
                params2.put("systemVersion", systemVersion);
                params2.put("applyTime", String.valueOf(localtime));
                params2.put("signature", signature);
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.messageUnsignedMessageTeacher, params2);
            }
        }).startTask();
    }
}
