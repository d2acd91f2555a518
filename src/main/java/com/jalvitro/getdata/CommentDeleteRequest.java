/*
 * Deletes one or more teacher comments. The teacher id, login name, version, time and commentIds
 * are signed together, and a NetworkTask posts them with the signature to the comment-delete
 * endpoint. The result text and the start and no-network events go to the caller's Callback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class CommentDeleteRequest {

    private Context context;

    public CommentDeleteRequest(Context context) {
        this.context = context;
    }

    /**
     * commentIds is one string that is signed and posted unchanged, so its list format is up to
     * the caller.
     */
    public void requestCommentDelete(String teacherId, String loginName, String systemVersion, int applyTime, String commentIds, final Callback callback) {
        // 签名数据准备
        Map<String, String> signMap = new TreeMap<>();
        // A sorted map makes the signing order depend only on the key names.
        signMap.put("teacherId", teacherId);
        signMap.put("loginName", loginName);
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", String.valueOf(applyTime));
        signMap.put("commentIds", commentIds);
        String signature = SignatureUtils.generateSign(signMap, "bjcomment/delCommentTeacher");

        // 发起网络请求
        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                // Holds the same five fields as signMap plus the precomputed signature. Keep the
                // two maps in step when adding a field.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("commentIds", commentIds);
                params.put("signature", signature);

                HttpTextClient httpClient = new HttpTextClient(context);
                return httpClient.post(ApiEndpoints.baseUrl + ApiEndpoints.bjcommentDelCommentTeacher, params);
            }
        });
        task.startTask();
    }

    /**
     * onFinish is reached only from the no-network hook, not after a result.
     */
    public interface Callback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
