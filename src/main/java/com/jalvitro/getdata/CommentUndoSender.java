/*
 * Sends a teacher's request to undo comments that were already sent. The five arguments go into a
 * sorted map that SignatureUtils.generateSign signs under the path
 * bjcomment/updateUndoSendCommentTeacher. A NetworkTask then posts the same five values plus the
 * signature as a form to the matching ApiEndpoints URL. The signature is computed once, before
 * startTask, so the values captured by the anonymous callback must match the signed ones exactly.
 * Unlike most senders in this package, teacherId and loginName come from the caller rather than
 * from stored preferences.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class CommentUndoSender {
    private Context context;

    public interface CommentUndoCallback {
        void onSuccess();
        void onError(String msg);
        void onFinish();
    }
    public CommentUndoSender(Context context) { this.context = context; }

    public void updateUndoSendComment(final String teacherId,
                                      final String loginName,
                                      final String systemVersion,
                                      final int applyTime,
                                      final String commentIds,
                                      final CommentUndoCallback callback) {
        // TreeMap keeps its keys in alphabetical order, so generateSign sees the entries in the
        // same order whatever order they were inserted in.
        final Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", teacherId);
        signParams.put("loginName", loginName);
        signParams.put("systemVersion", systemVersion);
        // applyTime + "" here and String.valueOf(applyTime) in start() give the same decimal text
        // (for example 1700 becomes "1700"), so the signed value and the posted value stay
        // identical.
        signParams.put("applyTime", applyTime + "");
        signParams.put("commentIds", commentIds);
        final String signature = SignatureUtils.generateSign(signParams, "bjcomment/updateUndoSendCommentTeacher");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }

            @Override
            public String start() {
                // The posted form repeats every signed key and adds signature. A key added to one
                // map and not the other would make the signature stop covering the form.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("commentIds", commentIds);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjcommentUpdateUndoSendCommentTeacher, params);
            }
        }).startTask();
    }
}
