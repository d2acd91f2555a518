/*
 * Deletes notes with a signed POST and relays NetworkTask events to NoteDeleteCallback. Unlike
 * most senders here it takes userId from the caller, reads nothing from preferences and sends no
 * loginName.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class NoteDeleter {
    private Context context;

    public NoteDeleter(Context context) {
        this.context = context;
    }

    public interface NoteDeleteCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }
    /**
     * The single noteId argument is sent under the plural key noteIds in both the signed and
     * posted maps.
     */
    public void deleteNote(String userId, String noteId, NoteDeleteCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("noteIds", noteId);
        // Signed over userId and noteIds only; start() posts those two plus the signature, so the
        // key names in both maps must stay identical.
        String signature = SignatureUtils.generateSign(params, "bjrecord/delNote");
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
                callback.onFinish();
            }
            @Override
            public String start() {
                Map<String, String> params2 = new TreeMap<>();
                params2.put("userId", userId);
                params2.put("noteIds", noteId);
                params2.put("signature", signature);
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordDelNote, params2);
            }
        }).startTask();
    }
}
