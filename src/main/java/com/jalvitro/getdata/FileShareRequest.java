/*
 * Posts a signed request for sharing a file. The stored userId and loginName, the caller's fileId,
 * systemVersion and applyTime, and a fixed userType of "1" are signed with the endpoint path. The
 * NetworkTask callback then posts those values with the signature and reports start, result and
 * no-network events to the ResponseListener.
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
 * 文件分享
 */
public class FileShareRequest {
    /**
     * Source of the preferences and of the HTTP client and task instances.
     */
    private Context context;

    public FileShareRequest(Context context) {
        super();
        this.context = context;
    }

    public void requestFileShare(final String fileId, final String systemVersion, final int applyTime, final ResponseListener listener) {

        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> mapTemp = new TreeMap<String, String>();
        mapTemp.put("userId", userId);
        mapTemp.put("loginName", loginName);
        mapTemp.put("systemVersion", systemVersion);
        mapTemp.put("applyTime", applyTime + "");
        mapTemp.put("fileId", fileId);
        // userType is fixed at "1" in both maps and is not a parameter.
        mapTemp.put("userType", "1");
        final String signature;
        signature = SignatureUtils.generateSign(mapTemp, "hxfile/getFileShare");


        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public String start() {
                HttpTextClient client = new HttpTextClient(context);

                // Must hold the six signed values unchanged, plus the signature. A TreeMap keeps
                // the key order deterministic.
                Map<String, String> params = new TreeMap<String, String>();
                params.put("userId", userId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("fileId", fileId);
                params.put("userType", "1");
                params.put("signature", signature);

                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileGetFileShare, params);
            }

            // onResult is declared before onNoNetwork here, but declaration order has no effect on
            // when the callbacks run.
            @Override
            public void onResult(String result) {
                listener.onResponse(result);
            }

            @Override
            public void onNoNetwork() {
                // Without a network only onFinish fires.
                listener.onFinish();
            }
        }).startTask();
    }

    public interface ResponseListener {
        public void onStart();

        public void onResponse(String data);

        public void onFinish();
    }
}
