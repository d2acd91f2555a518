/*
 * Requests a class's history records with a GET. userId and loginName are read from stored
 * preferences and combined with the caller's classId, applyTime, startTime, getType and
 * systemVersion into a sorted map, which is signed under bjrecord/getHistoryRecord. The same seven
 * values plus the signature are then written into a query string. That string is built once, when
 * the anonymous callback object is created. start() later appends it to the base URL and endpoint
 * path and calls HttpTextClient.get.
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
 * 获取班级历史记录
 * <p> 对应接口：GET /bjrecord/getHistoryRecord
 */
public class HistoryRecordFetcher {
    private Context context;

    public interface HistoryRecordCallback {
        void onSuccess();
        void onError(String msg);
        void onFinish();
    }
    public HistoryRecordFetcher(Context context) { this.context = context; }

    public void fetch(final int classId, final int applyTime, final int startTime,
                                 final int getType, final String systemVersion,
                                 final HistoryRecordCallback callback) {

        // Both reads fall back to the empty string when the preference is missing, and that empty
        // text is then signed and sent unchanged.
        final String userId    = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // All seven query parameters are signed. signature is the only query key that is not part
        // of the signed map.
        final Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", userId);
        signParams.put("classId", classId + "");
        signParams.put("loginName", loginName);
        signParams.put("applyTime", applyTime + "");
        signParams.put("startTime", startTime + "");
        signParams.put("getType", getType + "");
        signParams.put("systemVersion", systemVersion);
        final String signature = SignatureUtils.generateSign(signParams, "bjrecord/getHistoryRecord");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            // An instance initializer fills url as soon as the callback is constructed, using the
            // captured final locals. The values are concatenated directly in a fixed order, so
            // classId 12 becomes "&classId=12".
            String url;
            {
                url = "?userId=" + userId
                        + "&classId=" + classId
                        + "&loginName=" + loginName
                        + "&applyTime=" + applyTime
                        + "&startTime=" + startTime
                        + "&getType=" + getType
                        + "&systemVersion=" + systemVersion
                        + "&signature=" + signature;
            }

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
                // No parameter map is built here, because a GET carries everything in the url
                // string prepared above.
                HttpTextClient client = new HttpTextClient(context);
                return client.get(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordGetHistoryRecord + url);
            }
        }).startTask();
    }
}
