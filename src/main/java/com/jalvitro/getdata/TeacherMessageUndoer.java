/*
 * Withdraws a teacher's message through the "teachermessage/undoMessageTeacher" endpoint.
 * undoMessageTeacher takes the teacher identity from the caller rather than from preferences, and
 * signs five fields. It then starts a NetworkTask whose start() posts those fields and the
 * signature, and returns the response text. Task events reach UndoTeacherCallback, and onFinish
 * signals only that there is no network.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class TeacherMessageUndoer {
    private Context context;

    public TeacherMessageUndoer(Context context) {
        this.context = context;
    }

    public interface UndoTeacherCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * These parameters are not declared final, yet the anonymous callback reads them. They must
     * remain effectively final, or this method no longer compiles.
     */
    public void undoMessageTeacher(String teacherId,
                                   String loginName,
                                   String systemVersion,
                                   int applyTime,
                                   int messageId,
                                   UndoTeacherCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        params.put("messageId", messageId + "");

        // Signs applyTime, loginName, messageId, systemVersion and teacherId in sorted key order.
        // messageId 5 is signed as "5".
        final String signature = SignatureUtils.generateSign(params, "teachermessage/undoMessageTeacher");

        new NetworkTask(context , new NetworkTask.TaskCallback() {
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
                // Rebuilds the same five entries so the body matches the signature, then appends
                // the signature.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", applyTime + "");
                params.put("messageId", messageId + "");
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(getContext());
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.teachermessageUndoMessageTeacher, params);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }
}
