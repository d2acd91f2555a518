/*
 * Fetches the signature report list for one transcript of a class with an HTTP GET.
 * getSignatureReportList reads the stored loginName and userId (sent as teacherId). It signs them
 * with the class id, transcript id, system version and apply time. The full query URL is built as
 * a field of the NetworkTask callback, and start() only issues the GET. Task events are relayed to
 * SignatureReportCallback.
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

public class SignatureReportApi {

    public interface SignatureReportCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public SignatureReportApi(Context context) {
        this.context = context;
    }

    public void getSignatureReportList(final int classId, final int transcriptsId,
                                       final String systemVersion, final int applyTime,
                                       final SignatureReportCallback callback) {

        // Both fall back to an empty string, which then appears as an empty query value.
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String teacherId = PreferenceHelper.getString(context, "userId", "");

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        postParams.put("classId", classId + "");
        postParams.put("transcriptsId", transcriptsId + "");
        postParams.put("systemVersion", systemVersion);
        postParams.put("applyTime", applyTime + "");
        // The signature covers exactly the six query parameters the URL carries.
        final String signatureString = SignatureUtils.generateSign(postParams, "transcripts/getSignatureReportList");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            // Built once when the callback object is created, by appending each parameter in a
            // fixed order as it stands; for example classId 7 becomes "&classId=7" and the
            // signature is appended last.
            private String getURL = ApiEndpoints.baseUrl + ApiEndpoints.transcriptsGetSignatureReportList + "?teacherId=" + teacherId
                    + "&loginName=" + loginName + "&classId=" + classId + "&transcriptsId=" + transcriptsId
                    + "&systemVersion=" + systemVersion + "&applyTime=" + applyTime
                    + "&signature=" + signatureString;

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

                // Uses only the prebuilt URL; no request body is sent.
                return new HttpTextClient(context).get(getURL);
            }
        }).startTask();
    }
}
