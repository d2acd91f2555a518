/*
 * Completes a WeChat login by posting the authorization code, signed with the stored userId, the
 * app's version name and the current time in seconds. Unlike the other API classes it takes no
 * callback: the NetworkTask's start and no-network hooks do nothing, and the reply is only read to
 * show a short toast. A responseStatus of 0 shows the server's response message, any other status
 * shows its error message, and a parse failure shows a fixed network-instability string.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.R;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;
import com.jalvitro.utils.ShareNotifier;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 微信登录API
 * 负责处理微信授权码登录
 */
public class WeChatLoginApi {

    private Context context;

    public WeChatLoginApi(Context context) {
        this.context = context;
    }

    /**
     * 微信登录(Code)
     */
    public void loginWithWeChatCode(String code) {
        // Sent under the key teacherId; empty if not stored.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        // Milliseconds divided by 1000 and cast to int; for example, 1234567 ms becomes 1234.
        final int applyTime = (int) (System.currentTimeMillis() / 1000L);
        // The app's version name fills the systemVersion field, as callers supply it in the
        // sibling APIs.
        final String systemVersion = new AndroidUtils().getVersionName(context);

        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", userId);
        signParams.put("code", code);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        // Four keys are signed and the same four are posted with the signature.
        String signature = SignatureUtils.generateSign(signParams, "bjteacher/WeChatAppTeacher");

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            // Left empty, so nothing signals that the request has begun.
            @Override
            public void onStart() {
            }

            @Override
            public String start() {
                Map<String, String> apiParams = new TreeMap<>();
                apiParams.put("teacherId", userId);
                apiParams.put("code", code);
                apiParams.put("systemVersion", systemVersion);
                apiParams.put("applyTime", String.valueOf(applyTime));
                apiParams.put("signature", signature);

                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherWeChatAppTeacher, apiParams);
            }

            @Override
            public void onResult(String Result) {
                // 根据返回状态提示成功或失败信息
                try {
                    JSONObject json = new JSONObject(Result);
                    // optInt returns 0 when the key is missing or not numeric, so a reply without
                    // responseStatus takes the success branch.
                    int responseStatus = json.optInt("responseStatus");

                    if (responseStatus == 0) {
                        String responseResult = ResponseUtil.getResponseMessage(json);
                        // When no message is found, nothing is shown and the login ends silently.
                        if (responseResult != null) {
                            ShareNotifier.getInstance().showShortToast(context, responseResult);
                        }
                    } else {
                        String responseMessage = ResponseUtil.getErrorMessage(json);
                        if (responseMessage != null) {
                            ShareNotifier.getInstance().showShortToast(context, responseMessage);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as Result not being valid JSON,
                    // ends here with the string from R.string.network_instability.
                    ShareNotifier.getInstance().showShortToast(context, context.getResources().getString(R.string.network_instability));
                }
            }

            // No network is also silent: no toast and no callback.
            @Override
            public void onNoNetwork() {
            }
        });
        task.startTask();
    }

}
