/*
 * Posts a file name key for the logged-in user to the hxfile endpoint; no file content is sent
 * from here. uploadUserFile reads userId and loginName from preferences and signs them with a
 * fixed userType of 1, systemVersion, applyTime and fileNameKey under "hxfile/uploadFilesUser". It
 * then posts the same fields plus the signature from a NetworkTask. Start, response and no-network
 * hooks go to onSuccess, onFailure and onFinished.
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

public class UserFileUploader {

    private Context context;

    public UserFileUploader(Context ctx) {
        this.context = ctx;
    }

    public void uploadUserFile(String fileNameKey, String systemVersion, int applyTime,final Callback callback) {
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // Kept as an int and turned into "1" both when signing and when posting, so the two
        // strings always match.
        final int userType = 1;

        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("userId", userId);
        map.put("loginName", loginName);
        map.put("userType", "" + userType);
        map.put("systemVersion", systemVersion);
        map.put("applyTime", "" + applyTime);
        // fileNameKey is passed through unchanged into both maps, with no check for empty or null.
        map.put("fileNameKey", fileNameKey);
        final String signature = SignatureUtils.generateSign(map, "hxfile/uploadFilesUser");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {
                callback.onFailure(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinished();
            }

            @Override
            public String start() {
                HttpTextClient client = new HttpTextClient(context);
                Map<String, String> postMap = new TreeMap<String, String>();
                postMap.put("userId", userId);
                postMap.put("loginName", loginName);
                postMap.put("userType", String.valueOf(userType));
                postMap.put("systemVersion", systemVersion);
                postMap.put("applyTime", String.valueOf(applyTime));
                postMap.put("fileNameKey", fileNameKey);
                // The signature is added last and only to the post map; it is not part of its own
                // input.
                postMap.put("signature", signature);
                String upLoadFilesUserFP = client.post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileUploadFilesUser, postMap);
                return upLoadFilesUserFP;
            }
        }).startTask();
    }

    public interface Callback{
        void onSuccess();

        void onFailure(String result);

        void onFinished();
    }
}
