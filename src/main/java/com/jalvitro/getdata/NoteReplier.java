/*
 * Posts a signed reply message to a student's note. Unlike the other loaders, replyNote takes
 * userId and loginName from the caller instead of reading them from preferences. The signature is
 * computed from a sorted map of the five reply fields before the task starts, and start() posts
 * those same five fields plus the signature. NetworkTask events go straight to ReplyCallback, with
 * no network reported as onFinish.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class NoteReplier {
    private Context context;

    public interface ReplyCallback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }

    public NoteReplier(Context context) {
        this.context = context;
    }

    public void replyNote(String userId, String loginName, int noteId, int studentId, String content, ReplyCallback callback) {
        // content travels under the key replyMessage in both maps. The two maps must stay
        // identical apart from the signature entry, or the posted values no longer match what was
        // signed.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("userId", userId);
        signMap.put("loginName", loginName);
        signMap.put("noteId", String.valueOf(noteId));
        signMap.put("studentId", String.valueOf(studentId));
        signMap.put("replyMessage", content);
        String signature = SignatureUtils.generateSign(signMap, "bjrecord/putReplyNote");

        NetworkTask networkTask = new NetworkTask(this.context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String str) {
                callback.onResponse(str);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }

            @Override
            public String start() {
                Map<String, String> paramsMap = new TreeMap<>();

                paramsMap.put("userId", userId);
                paramsMap.put("loginName", loginName);
                paramsMap.put("noteId", String.valueOf(noteId));
                paramsMap.put("studentId", String.valueOf(studentId));
                paramsMap.put("replyMessage", content);
                paramsMap.put("signature", signature);
                // Builds the client from the outer instance's context via getContext and posts to
                // the put-reply endpoint; the returned string is what onResult later forwards.
                return new HttpTextClient(NoteReplier.getContext(NoteReplier.this)).post(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordPutReplyNote, paramsMap);
            }
        });
        networkTask.startTask();
    }


    /**
     * Static accessor exposing the private context to the anonymous callback.
     */
    static Context getContext(NoteReplier noteReplier) {
        return noteReplier.context;
    }
}
