/*
 * Asks the server to export student information for one class record to an email address. The
 * signed-in user's id, read from the userId preference, is sent under the key teacherId together
 * with loginName and the caller's classId, systemVersion, applyTime, recordId and email. All seven
 * values are signed under studentinformation/exportInformation before the task starts. The
 * NetworkTask callback's start() rebuilds the same seven entries, adds the signature and posts
 * them as a form through HttpTextClient.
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
 * 导出学生信息
 * <p> 对应接口：POST /studentinformation/exportInformation
 */
public class InformationExporter {

    private Context context;

    public interface ExportInformationCallback {
        void onSuccess();
        void onError(String msg);
        void onFinish();
    }

    public InformationExporter(Context context) { this.context = context; }

    public void exportInformation(final int classId,
                                  final String systemVersion,
                                  final int applyTime,
                                  final int recordId,
                                  final String email,
                                  final ExportInformationCallback callback) {

        // Missing preferences give empty strings, which are signed and posted as they are.
        final String userId    = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // Each key signed here is also posted from start(), and the keys and values must match
        // exactly. The int fields therefore produce the same decimal text in both maps: recordId
        // 305 is "305" on both sides.
        final Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", userId);
        signParams.put("loginName", loginName);
        signParams.put("classId", classId + "");
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        signParams.put("recordId", recordId + "");
        signParams.put("email", email);
        final String signature = SignatureUtils.generateSign(signParams, "studentinformation/exportInformation");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }

            @Override
            public String start() {
                // A fresh map is built on every start() call. It carries the signature, which the
                // signed map never contains.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", userId);
                params.put("loginName", loginName);
                params.put("classId", String.valueOf(classId));
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("recordId", String.valueOf(recordId));
                params.put("email", email);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.studentinformationExportInformation, params);
            }
        }).startTask();
    }
}
