/*
 * Asks the server to remove a student from a class. deleteStudent reads the stored userId and
 * loginName. It signs them with the student and class ids, then starts a NetworkTask whose start()
 * posts the same four values plus the signature. The stored userId travels under the key
 * "teacherId". NetworkTask events are relayed unchanged to DeleteStudentCallback.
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

public class DeleteStudentApi {

    public interface DeleteStudentCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public DeleteStudentApi(Context context) {
        this.context = context;
    }

    public void deleteStudent(final int studentId, final int classId, final DeleteStudentCallback callback) {

        // Missing preferences fall back to an empty string, which is still signed and posted as a
        // blank value.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        // studentId + "" and String.valueOf(studentId) produce the same text (for example 42
        // becomes "42"), so the signed and posted values agree.
        postParams.put("studentId", studentId + "");
        postParams.put("classId", classId + "");
        final String signatureString = SignatureUtils.generateSign(postParams, "bjstudent/deleteStudent");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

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

                // Must carry the same keys and values as postParams, plus "signature"; changing
                // one map without the other makes them differ.
                Map<String, String> data = new TreeMap<>();
                data.put("teacherId", teacherId);
                data.put("loginName", loginName);
                data.put("studentId", String.valueOf(studentId));
                data.put("classId", String.valueOf(classId));
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjstudentDeleteStudent, data);
            }
        }).startTask();
    }
}
