/*
 * Posts a signed class-transfer request for the logged-in teacher and relays NetworkTask events to
 * a ClassTransferCallback. The teacher's identity comes from preferences. The signature is
 * computed once over all seven fields before the task starts, and start() posts those same fields
 * plus the signature.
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
 * 移交班级接口
 */
public class ClassTransferer {

    private Context context;

    public ClassTransferer(Context context) {
        this.context = context;
    }

    public interface ClassTransferCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * recordNum is sent as classNumber and teacherNum as userNum; both go into the maps verbatim,
     * so a null is passed straight through.
     */
    public void transferClass(int classId, String recordNum, String teacherNum, String systemVersion, int applyTime, ClassTransferCallback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("userNum", teacherNum);
        params.put("classNumber", recordNum);
        params.put("classId", classId + "");
        params.put("systemVersion", systemVersion);
        // applyTime is an int converted here and again with String.valueOf in start(); both give
        // the same text, e.g. 12345 becomes "12345", so the signed value matches the posted one.
        params.put("applyTime", applyTime + "");
        String signature = SignatureUtils.generateSign(params, "bjclass/transferClass");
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
                // The no-network case is reported as onFinish with no response, the only path in
                // this class that calls it.
                callback.onFinish();
            }

            @Override
            public String start() {
                Map<String, String> params2 = new TreeMap<>();
                params2.put("teacherId", userId);
                params2.put("loginName", loginName);
                params2.put("userNum", teacherNum);
                params2.put("classNumber", recordNum);
                params2.put("classId", String.valueOf(classId));
                params2.put("systemVersion", systemVersion);
                params2.put("applyTime", String.valueOf(applyTime));
                params2.put("signature", signature);
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassTransferClass, params2);
            }
        }).startTask();
    }
}
