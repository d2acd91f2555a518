/*
 * Undoes a note that was sent to parents, for the given students. userId, noteId and studentIds
 * are signed under message/undoSendParent, and the NetworkTask then posts the same three values
 * plus the signature as a form. The user id is supplied by the caller and is not read from
 * preferences.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class UndoParentSender {
    private Context context;
    public interface UndoParentCallback {
        void onSuccess();
        void onError(String msg);
        void onFinish();
    }
    public UndoParentSender(Context context) { this.context = context; }
    /**
     * The parameters are not declared final, but they are never reassigned, so the anonymous
     * callback can still capture them as effectively final. Reassigning one would stop the class
     * from compiling.
     */
    public void undoSendParent(String userId, int noteId, String studentIds, UndoParentCallback callback) {
        // This map is only the signing input. The map of the same name inside start() is a
        // separate local that also carries the signature.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("noteId", noteId + "");
        params.put("studentIds", studentIds);
        final String signature = SignatureUtils.generateSign(params, "message/undoSendParent");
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
                Map<String, String> params = new TreeMap<>();
                params.put("userId", userId);
                params.put("noteId", String.valueOf(noteId));
                params.put("studentIds", studentIds);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.messageUndoSendParent, params);
            }
        }).startTask();
    }
}
