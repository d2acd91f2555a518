/*
 * Saves labels for the logged-in user as a signed POST. The request carries only the login name,
 * the label names and the creation times. These three are signed with a fixed path string and
 * posted again with the signature by a NetworkTask, whose events go to PutLabelCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 设置标签
 */
public class PutLabel {
    private Context context;

    public PutLabel(Context context) {
        this.context = context;
    }

    public interface PutLabelCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    /**
     * labelNames and createTimes are sent exactly as given, with no splitting or checks. Unlike
     * the other requests here, no applyTime or systemVersion is sent.
     */
    public void putLabel(final String labelNames, final String createTimes,
                                     final PutLabelCallback callback) {
        // Only the login name is read from preferences; no teacher or user id is sent.
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("loginName", loginName);
        treeMap.put("labelNames", labelNames);
        treeMap.put("createTimes", createTimes);

        final String signature = SignatureUtils.generateSign(treeMap, "label/putLabel");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }
            @Override
            public void onResult(String s) {
                callback.onResult(s);
            }
            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }
            @Override
            public String start() {
                // Must hold the same three values that were signed, plus the signature.
                Map<String, String> map = new TreeMap<String, String>();
                map.put("loginName", loginName);
                map.put("labelNames", labelNames);
                map.put("createTimes", createTimes);
                map.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.labelPutLabel, map);
            }
        }).startTask();
    }
}
