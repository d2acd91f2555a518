/*
 * Asks for a message's send status for the stored teacher with a signed GET. Eight values are
 * signed in sorted-key order. They are then appended to the endpoint in a fixed order as a query
 * string, with the signature last. The NetworkTask's start hook issues the GET, and the callback
 * receives the raw text, or onFinish when there is no network.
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
 * 消息状态API
 * 负责查询消息发送状态
 */
public class MessageStatusApi {

    private Context context;

    public MessageStatusApi(Context context) {
        this.context = context;
    }

    /**
     * 查询消息发送状态
     */
    public void queryMessageStatus(int noteId, int classId, int noteTime,
                                  int messageStatus, String systemVersion, int applyTime,
                                  MessageStatusCallback callback) {
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // The stored userId is sent under the key teacherId, both in the signature and in the
        // query.
        final String userId = PreferenceHelper.getString(context, "userId", "");

        Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", userId);
        signParams.put("loginName", loginName);
        signParams.put("noteId", noteId + "");
        signParams.put("classId", classId + "");
        signParams.put("noteTime", noteTime + "");
        signParams.put("messageStatus", messageStatus + "");
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        // All eight signed keys also appear in the query below, so the server receives every value
        // the signature covers.
        String signature = SignatureUtils.generateSign(signParams, "message/getMessageSendStatus");

        // Built outside the task from the same values. For noteId 5 and classId 3 it contains
        // "&noteId=5&classId=3"; ints are written in decimal, as in the signed map.
        String query = "?teacherId=" + userId +
                "&loginName=" + loginName +
                "&noteId=" + noteId +
                "&classId=" + classId +
                "&noteTime=" + noteTime +
                "&messageStatus=" + messageStatus +
                "&systemVersion=" + systemVersion +
                "&applyTime=" + applyTime +
                "&signature=" + signature;

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                HttpTextClient jhd = new HttpTextClient(context);
                // query already starts with "?", so it is appended straight to the endpoint path.
                return jhd.get(ApiEndpoints.baseUrl + ApiEndpoints.messageGetMessageSendStatus + query);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                // The only path to onFinish.
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface MessageStatusCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
