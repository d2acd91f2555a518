/*
 * Fetches replies for notes with a signed GET. The stored userId and loginName and the caller's
 * noteIds are signed with the endpoint path. The callback then builds a query from those values,
 * the studentId and the signature, and forwards start, result and no-network events to the
 * ResponseListener.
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
 * 获取回复
 */
public class ReplyNoteRequest {

    private Context context;

    public ReplyNoteRequest(Context context) {
        super();
        this.context = context;
    }

    public void requestReplyNote(final String noteIds, final int studentId, final ResponseListener listener) {

        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String userId = PreferenceHelper.getString(context, "userId", "");

        // The signature input holds only userId, loginName and noteIds. studentId is added to the
        // query but not to this map.
        Map<String, String> mapTemp = new TreeMap<String, String>();
        mapTemp.put("userId", userId);
        mapTemp.put("loginName", loginName);
        mapTemp.put("noteIds", noteIds);
        final String signature;
        signature = SignatureUtils.generateSign(mapTemp, "bjrecord/getReplyNote");


        new NetworkTask(context, new NetworkTask.TaskCallback() {

            // Assembled when the callback is constructed. String values are concatenated as they
            // are, and a studentId of 42 appears as "&studentId=42".
            String query = "?userId=" + userId
                    + "&loginName=" + loginName
                    + "&noteIds=" + noteIds
                    + "&studentId=" + studentId
                    + "&signature=" + signature;

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public String start() {
                HttpTextClient client = new HttpTextClient(context);
                return client.get(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordGetReplyNote + query);
            }

            @Override
            public void onResult(String result) {
                listener.onResponse(result);
            }

            @Override
            public void onNoNetwork() {
                // Without a network the caller receives onFinish and no response.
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
