/*
 * Creates a group tied to a class. It reads the teacher id and login name from stored preferences
 * and signs them with the group ids, class name, version and time. A NetworkTask then posts the
 * same fields plus the signature. The task's hooks are passed to the caller's Callback, where a
 * missing network is reported as onFinish.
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

public class GroupCreateRequest {

    /**
     * One Context serves the preference reads, the task and the HTTP client for every request made
     * by this instance.
     */
    private final Context context;

    public GroupCreateRequest(Context context) {
        this.context = context;
    }

    public void requestCreateGroup(String classGroupId, String  studentGroupId, String systemVersion, String className, int applyTime, final Callback callback) {
        // The stored userId is used as teacherId. The anonymous callback below captures both
        // values.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 签名
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("teacherId", teacherId);
        signMap.put("loginName", loginName);
        signMap.put("classGroupId", classGroupId);
        signMap.put("studentGroupId", studentGroupId);
        signMap.put("systemVersion", systemVersion);
        signMap.put("className", className);
        signMap.put("applyTime", String.valueOf(applyTime));
        // The signature is computed before the task runs, so the preference values and arguments
        // are fixed at call time.
        final String signature = SignatureUtils.generateSign(signMap, "bjclass/createGroupV001");

        NetworkTask networkTask = new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                Map<String, String> params = new TreeMap<>();
                // These keys are inserted in a different order than in signMap. Both maps are
                // TreeMaps, though, so both iterate in the same sorted key order.
                params.put("loginName", loginName);
                params.put("teacherId", teacherId);
                params.put("classGroupId", classGroupId);
                params.put("studentGroupId", studentGroupId);
                params.put("systemVersion", systemVersion);
                params.put("className", className);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassCreateGroupV001, params);
            }
        });
        networkTask.startTask();
    }

    /**
     * Caller hooks. onFinish stands for the no-network case only.
     */
    public interface Callback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }
}
