/*
 * Deletes one or more labels for the logged-in user through a signed POST, relaying NetworkTask
 * events to LabelCallback. The user's identity is read from preferences and sent under userId
 * rather than teacherId. The signature covers exactly the three fields start() posts.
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

public class LabelDeleter {
    private Context context;

    public LabelDeleter(Context context) {
        this.context = context;
    }

    public interface LabelCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * labelIds is a single string passed through unchanged; joining several ids is left to the
     * caller.
     */
    public void deleteLabel(String labelIds, LabelCallback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("labelIds", labelIds);
        // Computed once before the task is created; start() only attaches it to the rebuilt map.
        String signature = SignatureUtils.generateSign(params, "label/delLabel");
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
                // No-network is reported as onFinish; onResponse is never followed by onFinish
                // from this class.
                callback.onFinish();
            }

            @Override
            public String start() {
                Map<String, String> params2 = new TreeMap<>();
                params2.put("userId", userId);
                params2.put("loginName", loginName);
                params2.put("labelIds", labelIds);
                params2.put("signature", signature);
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.labelDelLabel, params2);
            }
        }).startTask();
    }
}
