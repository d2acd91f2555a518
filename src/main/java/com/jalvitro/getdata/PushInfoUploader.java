/*
 * Registers the teacher's push client key with the server by a signed POST whose result is
 * discarded. Identity comes from preferences. Only six fields are signed, while start() adds
 * shareType, pushKey and keyType1 without signing them. No callback is offered, so callers cannot
 * learn whether the upload happened.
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
 * 上传推送信息接口
 */
public class PushInfoUploader {

    private Context context;

    public PushInfoUploader(Context context) {
        this.context = context;
    }

    public void uploadPushInfo(String keyType, String jPushClientKey, String systemVersion, int applyTime, String shareType, String pushKey, String secondKeyType) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        // A raw TreeMap: keys are still sorted for generateSign, but the compiler does not check
        // the value types.
        Map params = new TreeMap();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");

        params.put("keyType", keyType);
        // The jPushClientKey argument is sent under the lower-case key jpushClientKey in both
        // maps.
        params.put("jpushClientKey", jPushClientKey);

        String signature = SignatureUtils.generateSign(params, "bjteacher/putTeacherPushInfo");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {

            }

            // All three event handlers are empty, so the response and a missing network are both
            // ignored.
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public String start() {
                Map<String, String> params2 = new TreeMap();
                params2.put("teacherId", userId);
                params2.put("loginName", loginName);
                params2.put("systemVersion", systemVersion);
                params2.put("applyTime", String.valueOf(applyTime));
                params2.put("keyType", keyType);
                // shareType must be non-null because equals is called on it; an empty string
                // leaves the field out of the request entirely.
                if (!shareType.equals("")) {
                    params2.put("shareType", shareType);
                }
                params2.put("jpushClientKey", jPushClientKey);
                params2.put("pushKey", pushKey);
                // secondKeyType is posted under keyType1 and is not part of the signature.
                params2.put("keyType1", secondKeyType);
                params2.put("signature", signature);
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherPutTeacherPushInfo, params2);
            }

        }).startTask();
    }
}
