/*
 * Updates a student's entry in a class through the "bjstudent/PutStudent" endpoint. Unlike its
 * sibling senders, it reads no stored login data, so only the four caller-supplied fields are
 * signed and posted. NetworkTask runs the POST in start(), and passes the result to
 * StudentPutCallback.onResponse. onFinish is called only when there is no network.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class StudentPutter {
    private Context context;

    public StudentPutter(Context context) {
        this.context = context;
    }

    public interface StudentPutCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * classId, studentId and endtime are ints and are sent as decimal strings; for example,
     * classId 12 becomes "12".
     */
    public void putStudent(final int classId, final int studentId,final String studentName,final int endtime, final StudentPutCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("studentId", studentId + "");
        params.put("studentName",studentName);
        params.put("classId", classId + "");
        params.put("endtime", endtime + "");

        // Signs classId, endtime, studentId and studentName in TreeMap key order.
        final String signature = SignatureUtils.generateSign(params, "bjstudent/PutStudent");

        new NetworkTask(context , new NetworkTask.TaskCallback() {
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
                // Rebuilds the same four fields so the body matches the signature, then adds the
                // signature itself.
                Map<String, String> params = new TreeMap<>();
                params.put("studentId", studentId + "");
                params.put("studentName",studentName);
                params.put("classId", classId + "");
                params.put("endtime", endtime + "");
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(getContext());
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjstudentPutStudent, params);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }

}
