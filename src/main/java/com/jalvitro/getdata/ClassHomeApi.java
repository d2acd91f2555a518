/*
 * Fetches the class home page for the signed-in teacher with a signed POST and reports through
 * ClassHomeCallback. The stored userId is sent under the key teacherId, together with loginName,
 * classId, systemVersion and applyTime. Those five values are signed, then repeated with the
 * signature inside the NetworkTask's start hook. onStart, onResponse and onFinish follow the
 * task's start, result and no-network hooks.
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
 * 班级首页API
 * 负责获取班级主页信息
 */
public class ClassHomeApi {

    private Context context;

    public ClassHomeApi(Context context) {
        this.context = context;
    }

    /**
     * 获取班级主页信息
     */
    public void fetchClassHome(int classId, String systemVersion, int applyTime,
                              ClassHomeCallback callback) {
        // Missing preferences give empty strings, which are still signed and posted.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", userId);
        signParams.put("loginName", loginName);
        signParams.put("classId", classId + "");
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        // Signed before the task exists; the anonymous callback captures the finished string, so
        // nothing in start() can change what was signed.
        String signature = SignatureUtils.generateSign(signParams, "bjclass/getClassHomePage");

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                Map<String, String> apiParams = new TreeMap<>();
                apiParams.put("teacherId", userId);
                apiParams.put("loginName", loginName);
                apiParams.put("classId", String.valueOf(classId));
                apiParams.put("systemVersion", systemVersion);
                apiParams.put("applyTime", String.valueOf(applyTime));
                // The posted map holds the five signed keys plus this one; adding a key to one map
                // and not the other breaks the match between body and signature.
                apiParams.put("signature", signature);

                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassGetClassHomePage, apiParams);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                // onFinish fires only when NetworkTask reports no network, never after a reply.
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface ClassHomeCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
