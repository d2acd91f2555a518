/*
 * Loads the students attached to a task record in a class, with a signed GET to the
 * "bjrecord/getTaskStudent" endpoint. getTaskStudent signs six fields built from the stored
 * identity and the caller's ids. It writes the same values and the signature into a query string,
 * and starts a NetworkTask. The task's start() issues the GET, and the text goes to
 * TaskStudentCallback.onResponse. The no-network case goes to onFinish.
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

public class TaskStudentLoader {
    private Context context;

    public TaskStudentLoader(Context context) {
        this.context = context;
    }

    public interface TaskStudentCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    public void getTaskStudent(final int classId,final int recordId,final int applyTime, final String systemVersion, final TaskStudentCallback callback) {
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String userId = PreferenceHelper.getString(context, "userId", "");
        Map<String, String> params = new TreeMap<>();
        // The stored userId is signed under the key teacherId, and the query uses the same key.
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        params.put("recordId", recordId + "");
        params.put("classId", classId + "");
        // Signs applyTime, classId, loginName, recordId, systemVersion and teacherId in sorted key
        // order.
        final String signature = SignatureUtils.generateSign(params, "bjrecord/getTaskStudent");

        new NetworkTask(context , new NetworkTask.TaskCallback() {
            // The query lists the fields in a fixed order of its own, which is not the TreeMap
            // order. It is built once, when the callback is created. For example, applyTime 3 and
            // classId 8 appear as "applyTime=3" and "classId=8".
            String query = "?teacherId=" + userId + "&" +
                    "loginName=" + loginName + "&" +
                    "systemVersion=" + systemVersion + "&" +
                    "applyTime=" + applyTime + "&" +
                    "recordId=" + recordId + "&" +
                    "classId=" + classId + "&" +
                    "signature=" + signature;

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
                HttpTextClient client = new HttpTextClient(getContext());
                return client.get(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordGetTaskStudent + query);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }
    
}
