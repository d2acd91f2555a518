/*
 * Submits a student's leave on the teacher side. The signed-in user's id and login name are read
 * from preferences and combined with the caller's systemVersion, applyTime, commentId, classId,
 * studentId and leaveType. All eight values are signed under studentleave/studentLeaveTeacher
 * before the NetworkTask starts. The callback's start() then posts the same values, plus the
 * signature, as a form to the matching endpoint through HttpTextClient.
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
 * 提交学生请假（教师端）
 * <p> 对应接口：POST /studentleave/studentLeaveTeacher
 */
public class StudentLeaveSubmitter {
    private Context context;

    public interface StudentLeaveCallback {
        void onSuccess();
        void onError(String msg);
        void onFinish();
    }
    public StudentLeaveSubmitter(Context context) { this.context = context; }

    public void studentLeaveTeacher(final String systemVersion,
                                    final int applyTime,
                                    final int commentId,
                                    final int classId,
                                    final int studentId,
                                    final int leaveType,
                                    final StudentLeaveCallback callback) {

        // Missing preferences produce empty strings, and those are what get signed and sent.
        final String userId    = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // Every int argument is turned into decimal text here and again with String.valueOf in
        // start(). Both give the same string (studentId 58 is "58" in each), so the signature
        // matches the posted values.
        final Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", userId);
        signParams.put("loginName", loginName);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        signParams.put("commentId", commentId + "");
        signParams.put("classId", classId + "");
        signParams.put("studentId", studentId + "");
        signParams.put("leaveType", leaveType + "");
        final String signature = SignatureUtils.generateSign(signParams, "studentleave/studentLeaveTeacher");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                // The posted form repeats all eight signed keys with identical values and then
                // adds signature. Adding a key to only one of the maps would make the signature
                // stop covering the form.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", userId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("commentId", String.valueOf(commentId));
                params.put("classId", String.valueOf(classId));
                params.put("studentId", String.valueOf(studentId));
                params.put("leaveType", String.valueOf(leaveType));
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.studentleaveStudentLeaveTeacher, params);
            }
        }).startTask();
    }
}
