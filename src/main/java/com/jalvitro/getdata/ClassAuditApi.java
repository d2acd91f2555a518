/*
 * Sends a teacher's decision on a class application to the server as a signed POST, and passes the
 * outcome back through ClassAuditCallback. examineClassApply reads the stored userId and loginName
 * and signs a sorted parameter map. It then gives a NetworkTask a callback that rebuilds the same
 * parameters, adds the signature and posts them. The task's start hook reaches the caller's
 * onStart, the result reaches onResponse, and only the no-network case reaches onFinish.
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
 * 班级审核API
 * 负责处理教师审核班级申请
 */
public class ClassAuditApi {

    /**
     * Used to read preferences, to build the NetworkTask and to create the HttpTextClient; it is
     * held for the life of this object.
     */
    private Context context;

    public ClassAuditApi(Context context) {
        this.context = context;
    }

    /**
     * 审核班级申请
     */
    public void examineClassApply(int classId, String systemVersion, String classAuditId,
                                 int applyTime, int applyType, ClassAuditCallback callback) {
        // Read when the method is called, not when the request runs; a missing entry becomes the
        // empty string, which is still signed and sent.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", userId);
        signParams.put("loginName", loginName);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        signParams.put("userType", "1");
        signParams.put("classId", classId + "");
        signParams.put("classAuditId", classAuditId);
        signParams.put("applyType", applyType + "");
        signParams.put("refuseType", "0");
        // The signature covers exactly the nine keys above. apiParams in start() must carry the
        // same keys with the same text. For example, classId 42 becomes "42" both through classId
        // + "" here and through String.valueOf there; if the two maps differ, the body no longer
        // matches what was signed.
        String signature = SignatureUtils.generateSign(signParams, "class_audit/teacherToExamine");

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                Map<String, String> apiParams = new TreeMap<>();
                apiParams.put("loginName", loginName);
                apiParams.put("teacherId", userId);
                apiParams.put("systemVersion", systemVersion);
                apiParams.put("applyTime", String.valueOf(applyTime));
                apiParams.put("userType", "1");
                apiParams.put("classId", String.valueOf(classId));
                apiParams.put("classAuditId", classAuditId);
                apiParams.put("applyType", String.valueOf(applyType));
                apiParams.put("refuseType", "0");
                // Added only to the posted map and never to the signed one, so the signature does
                // not cover itself.
                apiParams.put("signature", signature);

                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.post(ApiEndpoints.baseUrl + ApiEndpoints.classAuditTeacherToExamine, apiParams);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                // onFinish is reached only here, so a caller that must end a loading state after a
                // successful reply has to do it in onResponse.
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface ClassAuditCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
