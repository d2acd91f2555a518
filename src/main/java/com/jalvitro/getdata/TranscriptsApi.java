/*
 * Fetches a class's transcripts with an HTTP GET. getTranscripts reads the stored loginName and
 * userId (sent as teacherId). It signs them with the class id, system version, apply time and
 * transcriptsTime. The full query URL is built as a field of the NetworkTask callback, and start()
 * only issues the GET with it. Task events are relayed to TranscriptsCallback.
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

public class TranscriptsApi {

    public interface TranscriptsCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public TranscriptsApi(Context context) {
        this.context = context;
    }

    public void getTranscripts(final int classId, final String systemVersion,
                               final int applyTime, final int transcriptsTime,
                               final TranscriptsCallback callback) {

        // Both fall back to an empty string, which then appears as an empty query value.
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String teacherId = PreferenceHelper.getString(context, "userId", "");

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        postParams.put("classId", classId + "");
        postParams.put("systemVersion", systemVersion);
        postParams.put("applyTime", applyTime + "");
        postParams.put("transcriptsTime", transcriptsTime + "");
        // The signature covers the same six parameters the URL carries, with the endpoint path
        // string as the second input.
        final String signatureString = SignatureUtils.generateSign(postParams, "transcripts/getTranscriptsV001");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            // Assembled once when the callback is created by appending each value as it stands in
            // a fixed order; for example transcriptsTime 0 becomes "&transcriptsTime=0", with the
            // signature last.
            private String getURL = ApiEndpoints.baseUrl + ApiEndpoints.transcriptsGetTranscriptsV001 + "?teacherId=" + teacherId
                    + "&loginName=" + loginName + "&classId=" + classId + "&systemVersion=" + systemVersion
                    + "&applyTime=" + applyTime + "&transcriptsTime=" + transcriptsTime
                    + "&signature=" + signatureString;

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

                // Only the prebuilt URL is used; no body is sent.
                return new HttpTextClient(context).get(getURL);
            }
        }).startTask();
    }
}
