/*
 * Asks the server to delete one comment for a given user. deleteComment signs the user id, login
 * name and comment id together with the endpoint path. It then starts a NetworkTask whose start()
 * posts those same three fields plus the signature to the delete-comment endpoint. The caller
 * takes the identity as arguments, not from stored preferences. The task's events reach the caller
 * only through DeleteCommentCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class DeleteCommentApi {

    /**
     * Receives the relayed NetworkTask events; onError is handed the raw response text.
     */
    public interface DeleteCommentCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public DeleteCommentApi(Context context) {
        this.context = context;
    }

    public void deleteComment(final String userId, final String loginName, final String commentId, final DeleteCommentCallback callback) {

        // A TreeMap keeps its keys in sorted order, so the map given to generateSign has the same
        // order whatever order the puts run in.
        Map<String, String> postParams = new TreeMap<>();
        postParams.put("userId", userId);
        postParams.put("loginName", loginName);
        postParams.put("commentId", commentId);
        // Computed once on the calling thread and captured by the anonymous callback; the values
        // posted in start() must match these signed ones.
        final String signatureString = SignatureUtils.generateSign(postParams, "bjcomment/delComment");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {

                // Relayed from the task's onStart, so it fires when the task begins, not after a
                // server reply.
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {

                // The response string is passed on unparsed.
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {

                // Only the no-network event reaches onComplete.
                callback.onComplete();
            }

            @Override
            public String start() {

                // Rebuilds exactly the signed fields and adds "signature".
                Map<String, String> data = new TreeMap<>();
                data.put("userId", userId);
                data.put("loginName", loginName);
                data.put("commentId", commentId);
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjcommentDelComment, data);
            }
        }).startTask();
    }
}
