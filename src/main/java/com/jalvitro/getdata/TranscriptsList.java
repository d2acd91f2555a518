/*
 * Fetches the transcript list for a class with a signed GET. It signs a sorted map of teacher id,
 * login name, class, transcript, version and time. It then repeats those values in a hand-built
 * query string, which the NetworkTask appends to the endpoint. Its callback reports through
 * onSuccess and onNetworkError rather than onResult and onFinish.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 成绩单列表
 */
public class TranscriptsList {
    private Context context;

    public TranscriptsList(Context context) {
        this.context = context;
    }

    /**
     * onNetworkError is raised only from the task's no-network event, and onSuccess receives the
     * raw response text.
     */
    public interface TranscriptsListCallback {
        void onStart();
        void onSuccess(String result);
        void onNetworkError();
    }

    public void getTranscriptsList(final int classId, final int transcriptsId,
                                    final String systemVersion, final int applyTime,
                                    final TranscriptsListCallback callback) {
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String teacherId = PreferenceHelper.getString(context, "userId", "");

        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("teacherId", teacherId);
        treeMap.put("loginName", loginName);
        treeMap.put("classId", classId + "");
        treeMap.put("transcriptsId", transcriptsId + "");
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");

        final String signature = SignatureUtils.generateSign(treeMap, "transcripts/getTranscriptsList");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            // This field of the anonymous callback is evaluated once, at construction, after the
            // signature exists. It must list the same six values that were signed, plus the
            // signature.
            String query = "?teacherId=" + teacherId + "&loginName=" + loginName + "&classId=" +
                    classId + "&transcriptsId=" + transcriptsId + "&systemVersion=" + systemVersion +
                    "&applyTime=" + applyTime + "&signature=" + signature;
            @Override
            public void onStart() {
                callback.onStart();
            }
            @Override
            public void onResult(String s) {
                callback.onSuccess(s);
            }
            @Override
            public void onNoNetwork() {
                callback.onNetworkError();
            }
            @Override
            public String start() {
                HttpTextClient client = new HttpTextClient(context);
                // This is a GET with no body, so every value, the signature included, travels in
                // the URL.
                return client.get(ApiEndpoints.baseUrl + ApiEndpoints.transcriptsGetTranscriptsList + query);
            }
        }).startTask();
    }
}
