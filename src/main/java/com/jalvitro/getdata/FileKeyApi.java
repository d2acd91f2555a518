/*
 * Posts a file's name and size, signed on behalf of the stored user, to the file-key endpoint and
 * returns the raw reply. fetchFileKey signs nine parameters. Three of them are fixed: userType
 * "1", pathId "0" and an empty localPath. The NetworkTask's start hook posts the same nine with
 * the signature added. Results arrive in onResponse; onFinish is called only when there is no
 * network.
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
 * 文件密钥API
 * 负责获取文件上传密钥
 */
public class FileKeyApi {

    private Context context;

    public FileKeyApi(Context context) {
        this.context = context;
    }

    /**
     * 获取文件密钥
     */
    public void fetchFileKey(final String fileName, final String fileSize,
                            final String systemVersion, final int applyTime,
                            final FileKeyCallback callback) {
        // Read from preferences when the method is called; empty if absent, and still signed.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", userId);
        signParams.put("loginName", loginName);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        signParams.put("userType", "1");
        signParams.put("fileName", fileName);
        // fileSize is a string and is signed and sent exactly as passed, with no number formatting
        // applied.
        signParams.put("fileSize", fileSize);
        signParams.put("pathId", "0");
        // The empty localPath is in both maps, so it takes part in signing even though it holds no
        // value.
        signParams.put("localPath", "");
        // Computed once per call; the callback reads this final value instead of signing again.
        final String signature = SignatureUtils.generateSign(signParams, "hxfile/getFileKey");

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                Map<String, String> apiParams = new TreeMap<>();
                apiParams.put("userId", userId);
                apiParams.put("loginName", loginName);
                apiParams.put("systemVersion", systemVersion);
                apiParams.put("applyTime", String.valueOf(applyTime));
                apiParams.put("userType", "1");
                apiParams.put("fileName", fileName);
                apiParams.put("fileSize", fileSize);
                apiParams.put("pathId", "0");
                apiParams.put("localPath", "");
                // Only the posted map carries the signature; the other nine keys must stay
                // identical to signParams.
                apiParams.put("signature", signature);

                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileGetFileKey, apiParams);
            }

            @Override
            public void onResult(String Result) {
                // The raw response text is passed on unparsed; reading it is up to the caller.
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface FileKeyCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
