/*
 * Logs a teacher in with a signed POST and reports through TeacherLoginCallback. Only loginName,
 * password, jpushClientKey and phoneUuid are signed. The request also carries keyType, app and
 * device details, the fixed systemName "android", an appLanguage flag and the signature. The
 * language flag is worked out once on the calling thread, before the NetworkTask starts, and is
 * captured by its start hook.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 教师登录API
 * 负责发起登录请求
 */
public class TeacherLoginApi {

    /**
     * Final here, unlike the sibling APIs; it is assigned once in the constructor.
     */
    private final Context context;

    public TeacherLoginApi(Context context) {
        this.context = context;
    }

    /**
     * 登录教师用户
     */
    public void loginTeacher(String loginName, String password, String jpushClientKey,
                            int keyType, String phoneUuid, String appType, String uuid,
                            String systemVersion, String appVersion, String ip, String address,
                            TeacherLoginCallback callback) {
        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("loginName", loginName);
        signParams.put("password", password);
        signParams.put("jpushClientKey", jpushClientKey);
        signParams.put("phoneUuid", phoneUuid);
        // Any posted field outside these four can change without changing the signature.
        String signature = SignatureUtils.generateSign(signParams, "bjteacher/loginTeacher");

        // 中文环境为1，其他语言为2
        String appLanguage = (AndroidUtils.getLanguage(context)).startsWith("zh") ? "1" : "2";

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                Map<String, String> apiParams = new TreeMap<>();
                apiParams.put("loginName", loginName);
                apiParams.put("password", password);
                apiParams.put("jpushClientKey", jpushClientKey);
                // keyType is an int, so it is converted to its decimal text; it is sent but not
                // signed.
                apiParams.put("keyType", String.valueOf(keyType));
                apiParams.put("phoneUuid", phoneUuid);
                apiParams.put("appType", appType);
                apiParams.put("uuid", uuid);
                apiParams.put("systemName", "android");
                apiParams.put("systemVersion", systemVersion);
                apiParams.put("appVersion", appVersion);
                apiParams.put("ip", ip);
                apiParams.put("address", address);
                apiParams.put("appLanguage", appLanguage);
                // Added last and not part of the signed map.
                apiParams.put("signature", signature);

                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherLoginTeacher, apiParams);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                // onFinish covers only the no-network case; a failed login still arrives through
                // onResponse.
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface TeacherLoginCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
