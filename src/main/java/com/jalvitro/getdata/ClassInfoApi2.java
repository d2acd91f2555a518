/*
 * Fetches one class's details with a signed GET whose values all come from the caller. userId,
 * loginName and classId are signed. The same three, plus the signature, are then appended to the
 * endpoint as a query string that is built once, before the task runs. The callback hooks pass
 * start, result and no-network to onStart, onResponse and onFinish.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 班级信息API
 * 负责获取班级详细信息
 */
public class ClassInfoApi2 {

    private Context context;

    public ClassInfoApi2(Context context) {
        this.context = context;
    }

    /**
     * 获取班级信息
     */
    public void fetchClassInfo(String userId, String loginName, int classId,
                              ClassInfoCallback callback) {
        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        // Unlike its sibling APIs, this one takes the identity as arguments instead of reading it
        // from preferences, so the caller decides which user is signed.
        signParams.put("userId", userId);
        signParams.put("loginName", loginName);
        signParams.put("classId", classId + "");
        final String signature = SignatureUtils.generateSign(signParams, "bjclass/getOneClassInfo");

        // Values are joined exactly as given, so classId 7 gives "&classId=7"; this order is fixed
        // and separate from the sorted order used for signing.
        final String query = "?userId=" + userId +
                "&loginName=" + loginName +
                "&classId=" + classId +
                "&signature=" + signature;

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.get(ApiEndpoints.baseUrl + ApiEndpoints.bjclassGetOneClassInfo + query);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                // The only path to onFinish; a normal reply never reaches it.
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface ClassInfoCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
