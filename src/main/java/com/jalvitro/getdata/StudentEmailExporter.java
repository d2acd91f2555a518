/*
 * Asks the server to export a class's student accounts and send them to an email address. The
 * user's id and login name come from preferences, userType is fixed at "1", and classId and
 * classNumber are passed through as strings. All eight values are signed under
 * bjclass/exportStudentUserToEmail. start() then posts them again with the signature. The callback
 * interface here has onStart rather than onSuccess, and the task's start event is forwarded to it.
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
 * 导出学生信息并发送到邮箱
 * <p> 对应接口：POST /bjclass/exportStudentUserToEmail
 */
public class StudentEmailExporter {
    private Context context;
    public interface ExportEmailCallback {
        void onStart();
        void onError(String msg);
        void onFinish();
    }
    public StudentEmailExporter(Context context) { this.context = context; }
    public void exportStudentUserToEmail(final String classId, final String classNumber, final String email, final String systemVersion, final int applyTime, final ExportEmailCallback callback) {
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // The constant is captured once so that the signed map and the posted map are guaranteed
        // to send the same "1".
        final String userType = "1";
        // This map is only the signing input and never receives the signature key. The map created
        // inside start() is a separate local that shadows this name.
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("userType", userType);
        params.put("classId", classId);
        params.put("classNumber", classNumber);
        params.put("email", email);
        params.put("systemVersion", systemVersion);
        // applyTime + "" and the String.valueOf call in start() give identical decimal text,
        // keeping the signed and posted values equal.
        params.put("applyTime", applyTime + "");
        final String signature = SignatureUtils.generateSign(params, "bjclass/exportStudentUserToEmail");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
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
                // This local shadows the outer params. Changes to one map must be copied by hand
                // to the other, or the signature will stop matching the posted form.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", userId);
                params.put("loginName", loginName);
                params.put("userType", userType);
                params.put("classId", classId);
                params.put("classNumber", classNumber);
                params.put("email", email);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassExportStudentUserToEmail, params);
            }
        }).startTask();
    }
}
