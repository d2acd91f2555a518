/*
 * Merges student names within a class for a teacher. Identity comes from stored preferences, while
 * the class and student ids arrive as ints and are turned into strings for both the signature and
 * the post. The signed map and the posted map carry the same nine fields, and the posted one adds
 * the signature. NetworkTask drives the caller's Callback.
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

public class MergeStudentNameRequest {
    /**
     * Context for preference reads, the NetworkTask and the HttpTextClient.
     */
    private Context context;

    public MergeStudentNameRequest(Context context) {
        this.context = context;
    }

    /**
     * delStudentids and userIds are single strings passed through unchanged, so their internal
     * format is the caller's concern. The key delStudentids, with its lowercase i, must be spelled
     * the same way in both maps.
     */
    public void requestMergeStudentName(int classId, int studentId,  String studentName, String delStudentids, String userIds, String systemVersion, int applyTime, Callback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 签名
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("teacherId", userId);
        signMap.put("loginName", loginName);
        // classId + "" and String.valueOf(classId) give the same text (42 becomes "42"), so the
        // signed and posted values agree.
        signMap.put("classId", classId + "");
        signMap.put("studentId", studentId + "");
        signMap.put("studentName", studentName);
        signMap.put("delStudentids", delStudentids);
        signMap.put("userIds", userIds);
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", applyTime + "");
        // The signature is computed once per call, before the task is built, and the callback
        // captures it.
        final String signature = SignatureUtils.generateSign(signMap, "bjstudent/putMergeNameInClassTeacher");

        // 网络请求
        NetworkTask networkTask = new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                Map<String, String> params = new TreeMap<>();
                // teacherId is filled from the stored userId, as in the signature.
                params.put("teacherId", userId);
                params.put("loginName", loginName);
                params.put("classId", String.valueOf(classId));
                params.put("studentId", String.valueOf(studentId));
                params.put("studentName", studentName);
                params.put("delStudentids", delStudentids);
                params.put("userIds", userIds);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.bjstudentPutMergeNameInClassTeacher, params);
            }
        });
        networkTask.startTask();
    }

    /**
     * onFinish is called only on the no-network path.
     */
    public interface Callback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }
}
