/*
 * Fetches the read-report list for one transcript of a class with a signed GET request, relaying
 * NetworkTask events to ReadReportCallback. The six fields are signed from a sorted map. The same
 * values plus the signature are then written into a query string that start() appends to the
 * endpoint URL.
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
 * 阅读报告列表接口
 */
public class ReadReportFetcher {

    private Context context;

    public ReadReportFetcher(Context context) {
        this.context = context;
    }

    public interface ReadReportCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * loginName and userId are read from preferences and declared final so the anonymous task can
     * capture them.
     */
    public void fetchReadReportList(int classId, final int transcriptsId, String systemVersion, int applyTime, ReadReportCallback callback) {
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String userId = PreferenceHelper.getString(context, "userId", "");
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("classId", classId + "");
        params.put("transcriptsId", transcriptsId + "");
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        String signature = SignatureUtils.generateSign(params, "transcripts/getReadReportList");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            // Built in the instance initializer when the anonymous task is constructed, before
            // startTask, so start() only appends it.
            String options;
            {
                // Values are concatenated as they are; for classId 3 and transcriptsId 8 the
                // string contains ...&classId=3&transcriptsId=8&.... The parameter order is fixed
                // by this text, not by the TreeMap.
                options = "?teacherId=" + userId + "&loginName=" + loginName + "&classId=" + classId + "&transcriptsId=" + transcriptsId + "&systemVersion=" + systemVersion + "&applyTime=" + applyTime + "&signature=" + signature;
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
                return httpTextClient.get(ApiEndpoints.baseUrl + ApiEndpoints.transcriptsGetReadReportList + options);
            }
        }).startTask();
    }
}
