/*
 * Asks the server to recall a timed message for a class. recallTimingMessage reads the stored
 * userId (sent as teacherId) and loginName. It signs them with the class id, system version, apply
 * time, record id and user type. It then starts a NetworkTask whose start() posts those seven
 * fields plus the signature to the recall endpoint. Task events are relayed to
 * RecallMessageCallback.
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

public class RecallMessageApi {

    public interface RecallMessageCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public RecallMessageApi(Context context) {
        this.context = context;
    }

    /**
     * recordId, userType and systemVersion are sent as given; classId and applyTime are ints
     * written as decimal text.
     */
    public void recallTimingMessage(final String recordId, final int classId, final String userType, final int applyTime,
                                    final String systemVersion, final RecallMessageCallback callback) {

        // Both fall back to an empty string when not stored.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        postParams.put("classId", classId + "");
        postParams.put("systemVersion", systemVersion);
        postParams.put("applyTime", applyTime + "");
        postParams.put("recordId", recordId);
        postParams.put("userType", userType);
        // Signed once on the calling thread; start() must post the identical values or the signed
        // and posted sets differ.
        final String signatureString = SignatureUtils.generateSign(postParams, "bjrecord/recallTimingMessageTeacher");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {

                // The task's onStart is relayed as onSuccess.
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {

                // The response text goes to onError unparsed.
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {

                // Only the no-network event reaches onComplete.
                callback.onComplete();
            }

            @Override
            public String start() {

                // Mirrors postParams key for key and adds "signature".
                Map<String, String> data = new TreeMap<>();
                data.put("teacherId", teacherId);
                data.put("loginName", loginName);
                data.put("classId", String.valueOf(classId));
                data.put("systemVersion", systemVersion);
                data.put("applyTime", String.valueOf(applyTime));
                data.put("recordId", recordId);
                data.put("userType", userType);
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordRecallTimingMessageTeacher, data);
            }
        }).startTask();
    }
}
