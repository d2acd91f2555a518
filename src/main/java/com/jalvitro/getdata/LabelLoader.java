/*
 * Fetches the label list for the stored user with a signed GET request to the "label/getLabel"
 * endpoint. getLabel signs userId and loginName, and builds the query string from them and the
 * signature. It then starts a NetworkTask, whose start() performs the GET and returns the text.
 * The result goes to LabelCallback.onResponse, and the no-network case goes to onFinish.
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

public class LabelLoader {
    private Context context;

    public LabelLoader(Context context) {
        this.context = context;
    }

    public interface LabelCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    public void getLabel(final LabelCallback callback) {
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String userId = PreferenceHelper.getString(context, "userId", "");
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        final String signature = SignatureUtils.generateSign(params, "label/getLabel");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            // The query is built once, when the anonymous callback is created and before startTask
            // runs. It uses the captured values in the form ?userId=…&loginName=…&signature=…
            String query = "?userId=" + userId + "&" +
                    "loginName=" + loginName + "&" +
                    "signature=" + signature;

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
                HttpTextClient client = new HttpTextClient(getContext());
                // The full URL is baseUrl, then the labelGetLabel path, then the prebuilt query,
                // with no separator added between them.
                return client.get(ApiEndpoints.baseUrl + ApiEndpoints.labelGetLabel + query);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }
}
