/*
 * Loads a teacher's profile from the server. getTeacherInfo signs the given teacherId and
 * loginName, then starts a NetworkTask whose start() posts them with the signature. Unlike the
 * sibling classes, its callback has a separate onStart and receives the response text through
 * onSuccess.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class TeacherInfoApi {

    /**
     * onStart marks the task beginning, onSuccess receives the response text, and onComplete
     * signals the no-network case.
     */
    public interface TeacherInfoCallback {
        void onStart();
        void onSuccess(String result);
        void onComplete();
    }

    private Context context;

    public TeacherInfoApi(Context context) {
        this.context = context;
    }

    /**
     * The identity is taken from the arguments, not from stored preferences.
     */
    public void getTeacherInfo(final String teacherId, final String loginName, final TeacherInfoCallback callback) {

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        final String signatureString = SignatureUtils.generateSign(postParams, "bjteacher/getTeacherInfo");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {

                // Passed straight through as onStart.
                callback.onStart();
            }

            @Override
            public void onResult(String result) {

                // The raw response string is handed to onSuccess without parsing.
                callback.onSuccess(result);
            }

            @Override
            public void onNoNetwork() {

                // Only the no-network event reaches onComplete.
                callback.onComplete();
            }

            @Override
            public String start() {

                // Same two values as postParams, plus "signature".
                Map<String, String> data = new TreeMap<>();
                data.put("loginName", loginName);
                data.put("teacherId", teacherId);
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherGetTeacherInfo, data);
            }
        }).startTask();
    }
}
