/*
 * Fetches the transcript list for a class with a signed GET, relaying NetworkTask events to
 * TranscriptCallback. The user's identity from preferences is sent under userId, and the four
 * fields are signed from a sorted map. The same values plus the signature form the query string
 * that start() appends to the endpoint.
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

/**
 * 成绩单列表接口
 */
public class TranscriptFetcher {

    private Context context;

    public TranscriptFetcher(Context context) {
        this.context = context;
    }

    public interface TranscriptCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * Takes no systemVersion or applyTime, unlike the read-report request, so only four fields are
     * signed.
     */
    public void fetchTranscripts(int classId, int transcriptsId, TranscriptCallback callback) {
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String userId = PreferenceHelper.getString(context, "userId", "");
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("classId", classId + "");
        params.put("transcriptsId", transcriptsId + "");
        String signature = SignatureUtils.generateSign(params, "transcripts/getTranscriptsList");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            // Set in the instance initializer as the anonymous task is created, before startTask
            // runs, so start() only concatenates.
            String options;
            {
                // Each key here must match the signed map's key names, e.g. userId and not
                // teacherId, since the signature was computed over those names.
                options = "?userId=" + userId + "&loginName=" + loginName + "&classId=" + classId + "&transcriptsId=" + transcriptsId + "&signature=" + signature;
            }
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
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.get(ApiEndpoints.baseUrl + ApiEndpoints.transcriptsGetTranscriptsList + options);
            }
        }).startTask();
    }
}
