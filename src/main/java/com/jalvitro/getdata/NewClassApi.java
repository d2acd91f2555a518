/*
 * Creates a class named className with number classNumber for the given teacher. The four string
 * fields are signed against bjclass/NewClass. NetworkTask then posts them with the signature and
 * routes start, response text and no network to NewClassCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class NewClassApi {
    private Context context;

    public NewClassApi(Context context) {
        this.context = context;
    }
    public interface NewClassCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    /**
     * teacherId and loginName come from the caller rather than from preferences, so the caller
     * decides which account the class is created under.
     */
    public void newClass(final String teacherId, final String loginName, final String className, final String classNumber, final NewClassCallback callback) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("className", className);
        params.put("classNumber", classNumber);
        // All four posted fields are covered by the signature, and no extra field is sent
        // unsigned.
        final String signature = SignatureUtils
                .generateSign(params, "bjclass/NewClass");
        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String string) {
                callback.onResponse(string);
            }

            // Only a missing network is surfaced as onError; every other outcome arrives through
            // onResult as response text.
            @Override
            public void onNoNetwork() {
                callback.onError();
            }

            @Override
            public String start() {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.bjclassNewClass;
                Map<String, String> params = new TreeMap<String, String>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("className", className);
                params.put("classNumber", classNumber);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(url, params);
            }
        });
        task.startTask();
    }
}
