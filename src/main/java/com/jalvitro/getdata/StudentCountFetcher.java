/*
 * Requests the student quantity figures for a class and student on behalf of the logged-in teacher
 * via a signed POST. The teacher's userId and loginName come from preferences, and the five fields
 * are signed before the task starts. start() posts them with the signature, and NetworkTask events
 * are passed on to StudentCountCallback.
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
 * 学生数量统计接口
 */
public class StudentCountFetcher {

    private Context context;

    public StudentCountFetcher(Context context) {
        this.context = context;
    }

    public interface StudentCountCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * studentId and classId are ints converted to the same text in both maps, e.g. 15 becomes
     * "15", so the signed and posted values agree.
     */
    public void fetchStudentQuantity(int studentId, int classId, String systemVersion, StudentCountCallback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("studentId", studentId + "");
        params.put("classId", classId + "");
        params.put("systemVersion", systemVersion);
        // Signed under the route bjstudent/getStudentQuantityTeacher, paired with the endpoint
        // constant posted to in start().
        String signature = SignatureUtils.generateSign(params, "bjstudent/getStudentQuantityTeacher");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                // A missing network ends with onFinish and no onResponse.
                callback.onFinish();
            }

            @Override
            public String start() {
                Map<String, String> params2 = new TreeMap<>();
                params2.put("teacherId", userId);
                params2.put("loginName", loginName);
                params2.put("studentId", String.valueOf(studentId));
                params2.put("classId", String.valueOf(classId));
                params2.put("systemVersion", systemVersion);
                params2.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.bjstudentGetStudentQuantityTeacher, params2);
            }
        }).startTask();
    }
}
