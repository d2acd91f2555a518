/*
 * Fetches a teacher's class home page. requestClassHomePage signs seven request fields, then runs
 * a NetworkTask whose start() posts the same fields plus the signature and returns the response
 * text. The task's hooks are passed one for one to the caller's Callback, and the no-network case
 * is reported as onFinish.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class ClassHomePageRequest {

    /**
     * Context used for the NetworkTask and for each HttpTextClient built in start().
     */
    private Context context;

    public ClassHomePageRequest(Context context) {
        this.context = context;
    }

    public void requestClassHomePage(String teacherId, String loginName, String jpushClientKey, String systemVersion, int applyTime, int keyType, String classInfo, Callback callback) {
        // 签名数据准备
        Map<String, String> signMap = new TreeMap<>();
        // applyTime and keyType become decimal text here through + "" and below through
        // String.valueOf. Both give the same string (keyType 2 becomes "2"), so the signed and
        // posted values match.
        signMap.put("teacherId", teacherId);
        signMap.put("loginName", loginName);
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", applyTime + "");
        signMap.put("jpushClientKey", jpushClientKey);
        signMap.put("keyType", keyType + "");
        signMap.put("classInfo", classInfo);
        String signature = SignatureUtils.generateSign(signMap, "bjclass/getClassHomePageTeacher");

        // 发起网络请求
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
                // start() rebuilds this map from the captured method arguments. It must hold the
                // same values as signMap, plus signature.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("jpushClientKey", jpushClientKey);
                params.put("keyType", String.valueOf(keyType));
                params.put("classInfo", classInfo);
                params.put("signature", signature);

                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassGetClassHomePageTeacher, params);
            }
        });
        networkTask.startTask();
    }

    /**
     * Caller-side hooks. In this class onFinish fires only when NetworkTask reports no network,
     * not after a response arrives.
     */
    public interface Callback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
