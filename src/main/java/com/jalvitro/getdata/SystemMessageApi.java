/*
 * Fetches system messages for the logged-in user from a given start time. fetchSystemMessages
 * reads the stored userId and loginName and signs them with startTime. It then starts a
 * NetworkTask whose start() posts those three values plus the signature. Unlike the teacher calls,
 * the stored id is sent under "userId". Task events are relayed to SystemMessageCallback.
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

public class SystemMessageApi {

    public interface SystemMessageCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public SystemMessageApi(Context context) {
        this.context = context;
    }

    /**
     * startTime is an int sent as decimal text, so 0 becomes "0".
     */
    public void fetchSystemMessages(final int startTime, final SystemMessageCallback callback) {

        // Missing preferences give empty strings, which are still signed and posted.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("userId", userId);
        postParams.put("loginName", loginName);
        postParams.put("startTime", startTime + "");
        final String signatureString = SignatureUtils.generateSign(postParams, "news/getSystemMessage");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {

                // The task's onStart is relayed as onSuccess.
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {

                // The response text goes to onError unparsed.
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {

                // Only the no-network event reaches onComplete.
                callback.onComplete();
            }

            @Override
            public String start() {

                // The put order differs from postParams, but both are TreeMaps, so their shared
                // keys are held in the same sorted order.
                Map<String, String> data = new TreeMap<>();
                data.put("loginName",loginName );
                data.put("userId", userId);
                data.put("startTime", String.valueOf(startTime));
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.newsGetSystemMessage, data);
            }
        }).startTask();
    }
}
