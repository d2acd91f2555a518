/*
 * Sends two signed POST requests about a class, one to apply to claim it and one to apply for
 * formal status, and reports the outcome through ClaimCallback. Each method reads the teacher's
 * userId and loginName from preferences and builds a sorted parameter map. It asks SignatureUtils
 * for a signature keyed by a route string, then starts a NetworkTask whose start() rebuilds the
 * same fields plus the signature and posts them. The two methods differ only in the route given to
 * generateSign and the endpoint posted to, and each pair must stay matched.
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
 * 申请认领班级和申请正式班级接口
 */
public class ClassClaimApplier {

    /**
     * Shared by every request this instance starts: preferences are read through it and each
     * NetworkTask and HttpTextClient is built with it.
     */
    private Context context;

    public ClassClaimApplier(Context context) {
        this.context = context;
    }

    /**
     * onFinish is reached only from onNoNetwork here, so a caller that receives onResponse gets no
     * onFinish from this class.
     */
    public interface ClaimCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    //1申请认领班级
    public void applyClass(int classId, String classNumber, String userNum, ClaimCallback callback) {
        // Missing preferences fall back to the empty string, so an unsaved login still produces a
        // request with empty teacherId and loginName rather than null.
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        // TreeMap keeps keys in ascending order, so generateSign sees the same key order whatever
        // the insertion order.
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("userNum", userNum);
        params.put("classNumber", classNumber);
        // classId + "" here and String.valueOf(classId) in start() give identical text, e.g. 57
        // becomes "57", so the signed and posted values agree.
        params.put("classId", classId + "");
        String signature = SignatureUtils.generateSign(params, "claimtable/applyClass");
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
                callback.onFinish();
            }

            @Override
            public String start() {
                // Rebuilt from the captured locals so the signature can be added as one more
                // field; every other key must match the signed map exactly.
                Map<String, String> params2 = new TreeMap<>();
                params2.put("teacherId", userId);
                params2.put("loginName", loginName);
                params2.put("userNum", userNum);
                params2.put("classNumber", classNumber);
                params2.put("classId", String.valueOf(classId));
                params2.put("signature", signature);
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.claimtableApplyClass, params2);
            }
        }).startTask();
    }

    //2申请正式班级
    public void applyFormalClass(int classId, String classNumber, String creatorNum, ClaimCallback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        // creatorNum goes out under the same userNum key that the claim request fills with
        // userNum.
        params.put("userNum", creatorNum);
        params.put("classNumber", classNumber);
        params.put("classId", classId + "");
        String signature = SignatureUtils.generateSign(params, "claimtable/applyFormalClass");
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
                callback.onFinish();
            }

            @Override
            public String start() {
                Map<String, String> params2 = new TreeMap<>();
                params2.put("teacherId", userId);
                params2.put("loginName", loginName);
                params2.put("userNum", creatorNum);
                params2.put("classNumber", classNumber);
                params2.put("classId", String.valueOf(classId));
                params2.put("signature", signature);
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.claimtableApplyFormalClass, params2);
            }
        }).startTask();
    }
}
