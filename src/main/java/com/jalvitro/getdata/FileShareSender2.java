/*
 * Requests a WeChat share of one file through the "hxfile/fileShareWeChat" endpoint.
 * fileShareWeChat reads the stored login name and userId, signs five fields, and starts a
 * NetworkTask. The task's start() posts the same fields plus the signature and returns the
 * response text. The anonymous callback passes start and result events to FileShareCallback, and
 * turns the no-network case into onFinish.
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

public class FileShareSender2 {
    private Context context;

    public FileShareSender2(Context context) {
        this.context = context;
    }

    public interface FileShareCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    public void fileShareWeChat(final String systemVersion, final int applyTime, final String fileId, final FileShareCallback callback) {
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String userId = PreferenceHelper.getString(context, "userId", "");
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        // Unlike the other numeric ids here, fileId is already a String and is stored without
        // conversion.
        params.put("fileId", fileId);

        // Signs userId, loginName, systemVersion, applyTime and fileId, which TreeMap presents in
        // sorted key order.
        final String signature = SignatureUtils.generateSign(params, "hxfile/fileShareWeChat");

        new NetworkTask(context , new NetworkTask.TaskCallback() {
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
                // Shadows the outer params. The body must hold the same five values that were
                // signed, plus the signature.
                Map<String, String> params = new TreeMap<>();
                params.put("userId", userId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", applyTime + "");
                params.put("fileId", fileId);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(getContext());
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileFileShareWeChat, params);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }

}
