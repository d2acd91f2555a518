/*
 * Asks the server to add the logged-in teacher to a class by class number. joinClass reads userId
 * and loginName from preferences and signs them with the class number, systemVersion and applyTime
 * under "bjclass/JoinClass208". It then posts the same fields plus the signature from a
 * NetworkTask. The task's start, response and no-network hooks are forwarded to the caller's
 * onSuccess, onFailure and onFinished.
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

public class ClassJoiner2 {
    private Context context;

    public ClassJoiner2(Context ctx) {
        this.context = ctx;
    }

    public void joinClass(final String classId, final String systemVersion, int applyTime, final Callback callback) {
        // Both values fall back to an empty string when nothing is stored; the request is then
        // still signed and sent with empty values rather than being stopped.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, Object> map = new TreeMap<String, Object>();
        // The stored userId goes out under the key teacherId and classId under classNumber. The
        // keys here and in postMap must stay identical for the signature to describe the posted
        // fields.
        map.put("teacherId", userId);
        map.put("loginName", loginName);
        map.put("classNumber", classId);
        map.put("systemVersion", systemVersion);
        map.put("applyTime", "" + applyTime);
        final String signature = SignatureUtils.generateSign(map, "bjclass/JoinClass208");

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
                postMap.put("teacherId", userId);
                postMap.put("loginName", loginName);
                postMap.put("classNumber", classId);
                postMap.put("systemVersion", systemVersion);
                // applyTime is not declared final but is never reassigned, so the anonymous class
                // can read it as effectively final.
                postMap.put("applyTime", String.valueOf(applyTime));
                postMap.put("signature", signature);
                String response = client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassJoinClass208, postMap);
                return response;
            }
        }).startTask();
    }

    public interface Callback{
        void onSuccess();

        void onFailure(String result);

        void onFinished();
    }
}
