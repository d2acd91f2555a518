/*
 * Adds a student to a class. It posts the student's name, a phone number and the class id along
 * with the signed-in user's id and login name. The five values are signed under
 * bjstudent/addStudent before the NetworkTask starts. start() then posts them again, with the
 * signature added, as a form to the add student endpoint.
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
 * 添加学生
 * <p> 对应接口：POST /bjstudent/addStudent
 */
public class StudentAdder {

    private Context context;

    public interface AddStudentCallback {
        void onSuccess();
        void onError(String msg);
        void onFinish();
    }

    public StudentAdder(Context context) { this.context = context; }

    public void addStudent(final String studentName, final String username, final int classId,
                           final AddStudentCallback callback) {
        // Missing preferences yield empty strings, which are signed and sent unchanged.
        final String userId    = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        final Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", userId);
        signParams.put("loginName", loginName);
        // The username argument is sent under the key userPhone in both maps, so the two must be
        // changed together.
        signParams.put("userPhone", username);
        signParams.put("studentName", studentName);
        signParams.put("classId", classId + "");
        final String signature = SignatureUtils.generateSign(signParams, "bjstudent/addStudent");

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
                // A new map is built on each start() call so that the posted form carries the
                // signature, which the signed map does not contain.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", userId);
                params.put("loginName", loginName);
                params.put("userPhone", username);
                params.put("studentName", studentName);
                params.put("classId", String.valueOf(classId));
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjstudentAddStudent, params);
            }
        }).startTask();
    }
}
