/*
 * Uploads a user's address-book data. requestAddressBookUpload signs the identity, version and
 * time fields, then gives a NetworkTask a callback whose start() posts those fields, phoneInfo and
 * the signature to the address-book endpoint. The signature is computed once, before the task
 * starts, and the callback captures it. The reply is only logged; no caller is told of it.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class AddressBookUploadRequest {
    /**
     * Context passed to NetworkTask and to the HttpTextClient that start() creates.
     */
    private Context context;

    public AddressBookUploadRequest(Context context) {
        this.context = context;
    }

    public void requestAddressBookUpload(String userId, String loginName, String systemVersion, int applyTime, String phoneInfo) {
        // 签名
        Map<String, String> signMap = new TreeMap<>();
        // A TreeMap keeps its keys sorted, so generateSign sees the fields in the same
        // alphabetical order whatever order they are put in. phoneInfo is left out of this map, so
        // it is posted but not signed.
        signMap.put("userId", userId);
        signMap.put("loginName", loginName);
        signMap.put("userType", "1");
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", String.valueOf(applyTime));
        final String signature = SignatureUtils.generateSign(signMap, "mobileAddressBook/putMobileAddressBook");

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String result) {
                // This hook only logs the result, and onStart and onNoNetwork do nothing.
                LogUtils.logInfo(this.getClass(), "上传通信录回调:" + result);
            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public String start() {
                Map<String, String> params = new TreeMap<>();
                params.put("userId", userId);
                params.put("loginName", loginName);
                params.put("userType", "1");
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("phoneInfo", phoneInfo);
                // Every key here except phoneInfo and signature mirrors signMap. A field added to
                // one map but not the other would be sent with a signature that does not cover it.
                params.put("signature", signature);

                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.mobileAddressBookPutMobileAddressBook, params);
            }
        });
        task.startTask();
    }

    public interface Callback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }
}
