/*
 * Loads a page of class notes with a signed GET request. loadManyNotes signs userId, classId, the
 * fixed objId "0" and objType "3", startTime and getType under "bjrecord/getManyNote". It builds a
 * query string from the same values plus the signature and fetches it from a NetworkTask. Start,
 * response and no-network hooks go to onSuccess, onFailure and onFinished.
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

public class ManyNoteLoader {
    private Context context;

    public ManyNoteLoader(Context ctx) {
        this.context = ctx;
    }

    public void loadManyNotes(final int classId, final int startTime, final int getType, final Callback callback) {
        final String userId = PreferenceHelper.getString(context, "userId", "");

        // These constants feed both the signed map and the query string, which keeps the two in
        // step.
        final String objectId = "0";
        final String objectType = "3";

        // The signed keys objId and objType are the same names used as query parameters below.
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("userId", userId);
        map.put("classId", "" + classId);
        map.put("objId", objectId);
        map.put("objType", objectType);
        map.put("startTime", "" + startTime);
        map.put("getType", "" + getType);
        final String signature = SignatureUtils.generateSign(map, "bjrecord/getManyNote");

        // Values are inserted verbatim. For example, userId 12, classId 3, startTime 0 and getType
        // 1 give ?userId=12&classId=3&objId=0&objType=3&startTime=0&getType=1&signature=<sig>.
        final String params = "?userId=" + userId + "&classId=" + classId +
                "&objId=" + objectId + "&objType=" + objectType + "&startTime=" + startTime + "&getType=" + getType
                + "&signature=" + signature;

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
                // The prebuilt query string is appended directly to the endpoint URL, so the
                // request sends exactly the values that were signed.
                String response = client.get(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordGetManyNote + params);
                return response;
            }
        }).startTask();
    }

    public interface Callback {
        void onSuccess();

        void onFailure(String result);

        void onFinished();
    }
}
