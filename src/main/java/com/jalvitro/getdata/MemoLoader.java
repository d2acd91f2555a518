/*
 * Fetches the logged-in user's memos with a signed GET request. loadMemo signs userId, startTime
 * and getType under "bjmemo/getMemo" and puts the same three values plus the signature into a
 * query string. It runs the fetch in a NetworkTask whose start, response and no-network hooks go
 * to onSuccess, onFailure and onFinished.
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

public class MemoLoader {
    private Context context;

    public MemoLoader(Context ctx) {
        this.context = ctx;
    }

    public void loadMemo(int startTime,int getType,final Callback callback) {
        // The value is empty when no userId is stored; the request is still signed and sent, with
        // userId= carrying no value.
        final String userId = PreferenceHelper.getString(context, "userId", "");

        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("userId", userId);
        map.put("startTime", "" + startTime);
        map.put("getType", "" + getType);
        final String signature = SignatureUtils.generateSign(map, "bjmemo/getMemo");

        // Built on the calling thread, so the task only joins URL and params. For example,
        // startTime 0 and getType 1 give ?userId=<id>&startTime=0&getType=1&signature=<sig>.
        final String params = "?userId=" + userId
                + "&startTime=" + startTime + "&getType=" + getType + "&signature=" + signature;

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
                String response = client.get(ApiEndpoints.baseUrl + ApiEndpoints.bjmemoGetMemo + params);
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
