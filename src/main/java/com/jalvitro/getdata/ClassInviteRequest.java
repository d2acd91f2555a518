/*
 * Sends a teacher's invitation to join one or more classes as a GET request. The teacher id and
 * login name come from stored preferences and are signed with the other fields. The anonymous
 * callback builds a query string from the same values when it is created, and start() appends that
 * string to the endpoint URL. Lifecycle events pass straight through to the caller's Callback.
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
 * 发送邀请加入班级的请求
 */
public class ClassInviteRequest {
    /**
     * Context used for preference reads, the NetworkTask and the HttpTextClient.
     */
    private Context context;

    public ClassInviteRequest(Context context) {
        this.context = context;
    }

    public void requestClassInvite(String classNumbers, int inviteType, String systemVersion, int applyTime, int shareType, final Callback callback) {
        // Identity is read from stored preferences, not passed in. The stored "userId" is sent
        // under the key teacherId.
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        String userId = PreferenceHelper.getString(context, "userId", "");

        // 签名
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("teacherId", userId);
        signMap.put("loginName", loginName);
        signMap.put("classNumbers", classNumbers);
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", applyTime + "");
        signMap.put("inviteType", inviteType + "");
        signMap.put("shareType", shareType + "");
        // The signature covers the seven query fields and is computed before the callback object,
        // which captures it.
        String signature = SignatureUtils.generateSign(signMap, "bjclass/classInviteTeacher");

        NetworkTask networkTask = new NetworkTask(context, new NetworkTask.TaskCallback() {
            // This field initializer runs once, when the callback object is constructed and before
            // startTask. Values are joined in as given, in a fixed order unrelated to the
            // TreeMap's sorted order. Every signed field must appear here under the same name.
            String query = "?teacherId=" + userId + "&loginName=" + loginName + "&classNumbers=" + classNumbers + "&systemVersion=" + systemVersion + "&applyTime=" + applyTime + "&inviteType=" + inviteType + "&shareType=" + shareType + "&signature=" + signature;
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
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.get(ApiEndpoints.baseUrl + ApiEndpoints.bjclassClassInviteTeacher + query);
            }
        });
        networkTask.startTask();
    }

    /**
     * onFinish signals only the no-network path in this class.
     */
    public interface Callback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }
}
