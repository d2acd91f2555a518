/*
 * Posts a request to the "bjrecord/FileEMail" endpoint for one file tied to a student, note and
 * comment. sendFileEmail reads the stored userId and loginName, signs ten fields, then starts a
 * NetworkTask. Its start() rebuilds a larger body and returns the server's text. The callback
 * bridge passes start and result events to FileEmailCallback, and maps the no-network case to
 * onFinish.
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

public class FileEmailSender {
    private Context context;

    public FileEmailSender(Context context) {
        this.context = context;
    }

    public interface FileEmailCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    public void sendFileEmail(final String studentId, final String noteId,final String commentId,final int fileId ,
                              final int messageType,final String systemVersion,
                          final int applyTime, final String userType,final String fileCopy,final FileEmailCallback callback) {
        // Both values default to an empty string when nothing is stored, and they are signed in
        // that form.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("systemVersion", systemVersion);
        // Integer fields are turned into decimal strings by concatenation; for example, applyTime
        // 42 becomes "42".
        params.put("applyTime", applyTime + "");
        params.put("messageType", messageType + "");
        params.put("userType", userType);
        params.put("studentId", studentId);
        params.put("noteId", noteId);
        params.put("commentId", commentId);
        // The file id is signed under the key annexUrlId, not fileId.
        params.put("annexUrlId", fileId + "");
        // The signature is built only from the ten entries above. fileId and fileCopy, which the
        // body adds later, are not part of it.
        final String signature = SignatureUtils.generateSign(params, "bjrecord/FileEMail");

        new NetworkTask(context , new NetworkTask.TaskCallback() {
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
                // This map shadows the outer params. It repeats the ten signed fields, then adds
                // fileId, fileCopy and the signature.
                Map<String, String> params = new TreeMap<>();
                params.put("userId", userId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", applyTime + "");
                params.put("messageType", messageType + "");
                params.put("userType", userType);
                params.put("studentId", studentId);
                params.put("noteId", noteId);
                params.put("commentId", commentId);
                params.put("annexUrlId", fileId + "");
                // The same fileId value is sent twice, once as annexUrlId (signed) and once as
                // fileId (unsigned).
                params.put("fileId", fileId + "");
                params.put("fileCopy", fileCopy);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(getContext());
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordFileEMail, params);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }

}
