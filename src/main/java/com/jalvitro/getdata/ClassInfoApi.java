/*
 * Fetches class information for a given user by posting a signed request through NetworkTask and
 * passing the raw reply to ClassInfoCallback. Unlike most calls here, userId and loginName come
 * from the caller rather than from preferences.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class ClassInfoApi {
    private Context context;

    public ClassInfoApi(Context context) {
        this.context = context;
    }
    public interface ClassInfoCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    /**
     * Only userId and loginName are signed. systemVersion and jpushClientKey are posted alongside
     * the signature but are not part of its input.
     */
    public void getClassInfo(final String userId, final String loginName, final String jpushClientKey, final String systemVersion, final ClassInfoCallback callback){
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        final String signature = SignatureUtils
                .generateSign(params, "bjteacher/getClassInfo");
        // onNoNetwork is reported to the caller as onError, and onResult passes the response text
        // on unchanged.
        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                String url = ApiEndpoints.baseUrl + ApiEndpoints.bjteacherGetClassInfo;
                // The map is rebuilt inside start() because the one above was used only for
                // signing. The signature value is computed once, before the task starts.
                Map<String, String> params = new TreeMap<String, String>();
                params.put("userId", userId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("jpushClientKey", jpushClientKey);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(url, params);
            }
        });
        task.startTask();
    }
}
