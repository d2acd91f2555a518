/*
 * Sends a note to the parents of selected students. sendNoteToParent stamps the request with the
 * current time in seconds. It signs the user id, note id, student ids, phone numbers and that
 * timestamp, then starts a NetworkTask whose start() posts the same values plus the signature. The
 * identity comes from the arguments, not from stored preferences. Task events are relayed to
 * SendNoteCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class SendNoteApi {

    public interface SendNoteCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public SendNoteApi(Context context) {
        this.context = context;
    }

    /**
     * studentIds and parentPhoneNums are single strings passed through unchanged; their internal
     * format is set by the caller.
     */
    public void sendNoteToParent(final String userId, final int noteId, final String studentIds,
                                 final String parentPhoneNums, final SendNoteCallback callback) {

        // Taken once so the signed and posted sendTime match; for example 1700000000123 ms / 1000
        // gives 1700000000, because integer division drops the milliseconds.
        final int sendTime = (int) (System.currentTimeMillis() / 1000);

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("userId", userId);
        postParams.put("noteId", noteId + "");
        postParams.put("studentIds", studentIds);
        postParams.put("parentPhoneNums", parentPhoneNums);
        postParams.put("sendTime", sendTime + "");
        // Computed before the task starts and captured by the callback.
        final String signatureString = SignatureUtils.generateSign(postParams, "message/sendNoteToParent");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {

                // The task's onStart is relayed as onSuccess.
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {

                // The response text goes to onError as is.
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {

                // Only the no-network event reaches onComplete.
                callback.onComplete();
            }

            @Override
            public String start() {

                // Same keys and values as postParams, plus "signature".
                Map<String, String> data = new TreeMap<>();
                data.put("userId", userId);
                data.put("noteId", String.valueOf(noteId));
                data.put("studentIds", studentIds);
                data.put("parentPhoneNums", parentPhoneNums);
                data.put("sendTime", String.valueOf(sendTime));
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.messageSendNoteToParent, data);
            }
        }).startTask();
    }
}
