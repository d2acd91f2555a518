/*
 * Requests keys for a set of image file names for the stored user. Fields are signed once against
 * hxfile/getImageKey before the task starts. NetworkTask then posts the same fields with the
 * signature and forwards start, response text and no network to ImageKeyCallback.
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

public class ImageKeyApi {
    private final Context context;

    public ImageKeyApi(Context context) {
        this.context = context;
    }
    public interface ImageKeyCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    /**
     * fileNameArray is sent as a single string exactly as given, so any joining of several names
     * is up to the caller.
     */
    public void getImageKey(final String fileNameArray, final String systemVersion, final int applyTime, final ImageKeyCallback callback) {
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        // userType is fixed to "1" and must be set in both maps so that the signed and posted
        // values match.
        params.put("userType", "1");
        params.put("fileNameArray", fileNameArray);
        // The signature is computed on the calling thread before the task starts, and start() only
        // reads the captured value.
        final String signature = SignatureUtils.generateSign(params, "hxfile/getImageKey");
        NetworkTask getKeyTask = new NetworkTask(context, new NetworkTask.TaskCallback() {


            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String string) {
                callback.onResponse(string);
            }

            @Override
            public void onNoNetwork() {
                callback.onError();
            }

            @Override
            public String start() {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.hxfileGetImageKey;
                // This map has the same keys as the signed map plus signature. Changing a value in
                // one map without the other makes the signature disagree with the posted fields.
                Map<String, String> params = new TreeMap<>();
                params.put("userId", userId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("userType", "1");
                params.put("fileNameArray", fileNameArray);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(url, params);
            }
        });
        getKeyTask.startTask();
    }
}
