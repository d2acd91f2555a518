/*
 * Sends a signature request for a student's notes as a GET with a query string. userId and
 * loginName come from preferences, and userId, loginName and noteIds are signed against
 * message/sendSignature. studentId is added to the query without being signed. NetworkTask
 * forwards start, response text and no network to SendSignatureCallback.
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

public class SendSignatureApi {
    private Context context;

    public SendSignatureApi(Context context) {
        this.context = context;
    }
    public interface SendSignatureCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    /**
     * studentId and noteIds are not declared final, yet the anonymous class captures them. Java
     * allows this because they are never reassigned.
     */
    public void sendSignature(String studentId, String noteIds, final SendSignatureCallback callback){
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String userId = PreferenceHelper.getString(context, "userId", "");
        Map<String,String> params=new TreeMap<String,String>();
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("noteIds", noteIds);
        final String signature = SignatureUtils
                .generateSign(params, "message/sendSignature");
        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            // The query is built on the calling thread when the callback object is created, from
            // values that are already fixed. Values are inserted as given, with no encoding in
            // this code.
            String query = "?userId=" + userId + "&loginName=" +loginName + "&studentId=" + studentId
                    + "&noteIds=" + noteIds
                    + "&signature=" + signature;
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
                String url = ApiEndpoints.baseUrl + ApiEndpoints.messageSendSignature + query;
                HttpTextClient client = new HttpTextClient(context);
                // This is a GET rather than a POST, so every field travels in the query built
                // above.
                return client.get(url);
            }
        });
        task.startTask();
    }
}
