/*
 * Reports that a page was shown as a fire-and-forget log request. logPage reads the stored user,
 * signs a fixed set of fields plus pageName against log/pageLog, and starts a NetworkTask that
 * posts them. Every callback is empty, so the caller learns nothing of the outcome.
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

public class PageLogApi {
    /**
     * The method is static, so any screen can call it with its own Context without keeping an
     * instance.
     */
    public static void logPage(final Context context, final String pageName) {
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        // userType, eventType, companyId and pageStates are fixed values. They are signed and must
        // be posted with the same text.
        params.put("userType", "1");
        params.put("eventType", "1");
        params.put("companyId", "0");
        params.put("pageName", pageName);
        params.put("pageStates", "2");
        final String signature = SignatureUtils.generateSign(params, "log/pageLog");
        // All three callbacks are empty, so a failed or skipped log gives no feedback and no
        // retry.
        NetworkTask networkTask = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String string) {
            }

            @Override
            public void onNoNetwork() {
            }

            @Override
            public String start() {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.logPageLog;
                Map<String, String> params = new TreeMap<>();
                params.put("userId", userId);
                params.put("loginName", loginName);
                params.put("userType", "1");
                params.put("eventType", "1");
                params.put("companyId", "0");
                params.put("pageName", pageName);
                params.put("pageStates", "2");
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(url, params);
            }
        });
        networkTask.startTask();
    }
}
