/*
 * Deletes teacher messages by sending a signed POST request. request puts the fields into a sorted
 * map and derives a signature from that map and a fixed path string. It then gives a NetworkTask a
 * callback whose start method rebuilds the same fields, adds the signature and posts them. The
 * task's start, result and no-network events are passed on to the caller's DeleteMessageCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 消息删除(老师端)
 */
public class DeleteMessage {
    private Context context;

    public DeleteMessage(Context context) {
        this.context = context;
    }

    /**
     * In this class onFinish is reached only from the task's no-network event, so callers get no
     * onFinish after a normal result.
     */
    public interface DeleteMessageCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    public void request(final String teacherId, final String loginName,
                                      final String systemVersion, final int applyTime,
                                      final int messageIds,
                                      final DeleteMessageCallback callback) {

        // This signing set holds exactly the fields posted in start, minus the signature, so the
        // signature covers every value sent.
        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("teacherId", teacherId);
        treeMap.put("loginName", loginName);
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");
        treeMap.put("messageIds", messageIds + "");

        // The signature is computed once, on the calling thread, before the task exists. start
        // reuses it, so the values it posts must stay identical to the ones signed here.
        final String signature = SignatureUtils.generateSign(treeMap, "teachermessage/delMessageTeacher");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }
            @Override
            public void onResult(String s) {
                callback.onResult(s);
            }
            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }
            @Override
            public String start() {
                // A fresh map is built here instead of reusing treeMap. String.valueOf gives the
                // same text as the + "" concatenation above, e.g. 42 becomes "42" in both, which
                // keeps posted and signed values equal.
                Map<String, String> map = new TreeMap<String, String>();
                map.put("teacherId", teacherId);
                map.put("loginName", loginName);
                map.put("systemVersion", systemVersion);
                map.put("applyTime", String.valueOf(applyTime));
                map.put("messageIds", String.valueOf(messageIds));
                map.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.teachermessageDelMessageTeacher, map);
            }
        }).startTask();
    }
}
