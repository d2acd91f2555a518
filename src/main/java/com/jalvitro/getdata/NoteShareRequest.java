/*
 * Shares a note with parents. The stored userId and the noteId are signed, and a NetworkTask posts
 * them with the signature, passing start, result and no-network events to the caller's Callback.
 * Only these two fields are signed and sent; there is no login name, version or time.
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

public class NoteShareRequest {
    /**
     * Context for the preference read, the NetworkTask and the HttpTextClient.
     */
    private Context context;

    public NoteShareRequest(Context context) {
        this.context = context;
    }

    /**
     * noteId is an int and becomes its decimal text in both maps (15 becomes "15").
     */
    public void requestNoteShare(int noteId, Callback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");

        // 签名
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("userId", userId);
        signMap.put("noteId", noteId + "");
        String signature = SignatureUtils.generateSign(signMap, "bjrecord/shareNoteToParent");

        // 请求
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
                // The keys must match signMap exactly, plus signature.
                Map<String, String> params = new TreeMap<>();
                params.put("userId", userId);
                params.put("noteId", String.valueOf(noteId));
                params.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordShareNoteToParent, params);
            }
        });
        networkTask.startTask();
    }

    /**
     * onFinish stands for the no-network case only.
     */
    public interface Callback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }
}
