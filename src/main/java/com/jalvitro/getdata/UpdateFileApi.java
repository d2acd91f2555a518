/*
 * Sends an update for one file record, identified by fileId, with a new fileName and an
 * updateType. updateFile reads the stored userId and loginName. It signs them with the version,
 * apply time and file fields, then starts a NetworkTask whose start() posts the same seven values
 * plus the signature. The stored id travels under "userId". Task events are relayed to
 * UpdateFileCallback.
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

public class UpdateFileApi {

    public interface UpdateFileCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public UpdateFileApi(Context context) {
        this.context = context;
    }

    /**
     * fileId, fileName, updateType and systemVersion are sent exactly as passed; applyTime is an
     * int written as decimal text.
     */
    public void updateFile(final String fileId, final String fileName, final String updateType,
                           final String systemVersion, final int applyTime, final UpdateFileCallback callback) {

        // Missing preferences give empty strings, which are still signed and posted.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("userId", userId);
        postParams.put("loginName", loginName);
        postParams.put("systemVersion", systemVersion);
        postParams.put("applyTime", applyTime + "");
        postParams.put("fileId", fileId);
        postParams.put("updateType", updateType);
        postParams.put("fileName", fileName);
        // Computed before the task starts and captured by the callback, so start() reuses it
        // without re-signing.
        final String signatureString = SignatureUtils.generateSign(postParams, "hxfile/updateFileTeacher");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {

                // The task's onStart is relayed as onSuccess.
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {

                // The response text goes to onError unparsed.
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {

                // Only the no-network event reaches onComplete.
                callback.onComplete();
            }

            @Override
            public String start() {

                // Mirrors postParams key for key and adds "signature"; both maps must change
                // together.
                Map<String, String> data = new TreeMap<>();
                data.put("userId", userId);
                data.put("loginName", loginName);
                data.put("systemVersion", systemVersion);
                data.put("applyTime", String.valueOf(applyTime));
                data.put("fileId", fileId);
                data.put("updateType", updateType);
                data.put("fileName", fileName);
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileUpdateFileTeacher, data);
            }
        }).startTask();
    }
}
