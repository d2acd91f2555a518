/*
 * Looks up user info for someone joining a class. Unlike the other requests, it holds no Context
 * field: the caller passes one with each call, and it is used for preference reads, the
 * NetworkTask and the HTTP client. The method signs the stored identity with the class, student
 * and parent ids, then posts those fields and the signature, passing task events to the Callback.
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

public class JoinClassUserInfoRequest {
    /**
     * userType is fixed at "1" in both the signed map and the posted map. userId and loginName
     * come from preferences, not from the arguments.
     */
    public void requestJoinClassUserInfo(Context context, String classId, String studentId, String parentId, String systemVersion, int applyTime, Callback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        // All eight fields go into the signature, and start() posts exactly these plus signature.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("userId", userId);
        signMap.put("loginName", loginName);
        signMap.put("userType", "1");
        signMap.put("classId", classId);
        signMap.put("studentId", studentId);
        signMap.put("parentId", parentId);
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", String.valueOf(applyTime));
        String signature = SignatureUtils.generateSign(signMap, "teacherFriend/getJoinClassUserInfo");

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
                // start() rebuilds this map from the captured locals. It must carry the same text
                // for each key as signMap.
                Map<String, String> params = new TreeMap<>();
                params.put("userId", userId);
                params.put("loginName", loginName);
                params.put("userType", "1");
                params.put("classId", classId);
                params.put("studentId", studentId);
                params.put("parentId", parentId);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.teacherFriendGetJoinClassUserInfo, params);
            }
        });
        networkTask.startTask();
    }

    /**
     * onFinish fires only when there is no network.
     */
    public interface Callback {
        void onStart();
        void onResponse(String response);
        void onFinish();
    }
}
