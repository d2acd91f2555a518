/*
 * Asks the server to add a user to a class on behalf of the stored teacher account. joinClass
 * reads the saved identity and signs the four request fields for the "bjclass/teacherJoinClass"
 * path. It then starts a NetworkTask. The anonymous TaskCallback passes NetworkTask's start,
 * result and no-network events on to the caller's ClassJoinCallback, and its start() method builds
 * the POST body and returns the response text.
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

public class ClassJoiner {
    private Context context;

    public ClassJoiner(Context context) {
        this.context = context;
    }

    /**
     * Events reported back to the caller. In this class onFinish is reached only from onNoNetwork,
     * so a request that completes reports through onResponse alone.
     */
    public interface ClassJoinCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    public void joinClass(final String userId, final String classId ,final ClassJoinCallback callback) {
        // The stored userId is sent as teacherId. Both preferences fall back to an empty string
        // when unset, and that value is signed and posted unchanged.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("userId", userId);
        params.put("classId", classId);
        // The signature covers exactly the four entries in params. TreeMap keeps them in key order
        // (classId, loginName, teacherId, userId), so the same inputs always reach generateSign in
        // the same order.
        final String signature = SignatureUtils.generateSign(params, "bjclass/teacherJoinClass");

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
                // The body repeats the signed fields and adds the signature. A field changed here
                // but not in params above would no longer match what was signed.
                Map<String, String> postParams = new TreeMap<>();
                postParams.put("teacherId", teacherId);
                postParams.put("loginName", loginName);
                postParams.put("userId", userId);
                postParams.put("classId", classId);
                postParams.put("signature", signature);
                HttpTextClient client = new HttpTextClient(getContext());
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassTeacherJoinClass, postParams);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }
    
}
