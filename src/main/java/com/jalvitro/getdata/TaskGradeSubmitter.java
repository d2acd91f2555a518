/*
 * Submits a teacher's grading of one student's task through the "taskuser/putMakeTask" endpoint.
 * putMakeTask combines the stored teacher identity with the caller's task, student, comment, score
 * and type values. It signs all nine, and starts a NetworkTask. start() then posts them with the
 * signature and returns the server text. The no-network case maps to TaskGradeCallback.onFinish,
 * and a result maps to onResponse.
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

public class TaskGradeSubmitter {
    private Context context;

    public TaskGradeSubmitter(Context context) {
        this.context = context;
    }

    public interface TaskGradeCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    public void putMakeTask(final String systemVersion,final int applyTime, final int taskId,
                            final int studentId, final String comment,
                            final int fraction, final int makeType, final TaskGradeCallback callback) {
        // The stored userId is sent as teacherId. Missing preferences become empty strings.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        params.put("taskId", taskId + "");
        params.put("studentId", studentId + "");
        params.put("comment", comment);
        // Numeric values are converted by string concatenation; for example, fraction 90 becomes
        // "90" and makeType 1 becomes "1".
        params.put("fraction", fraction + "");
        params.put("makeType", makeType + "");
        // All nine entries take part in the signature, including the free-text comment.
        final String signature = SignatureUtils.generateSign(params, "taskuser/putMakeTask");

        new NetworkTask(context , new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String result) {
                callback.onResponse(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }

            @Override
            public String start() {
                // Every signed field is repeated here with the same conversion. If one value were
                // formatted differently, the body would not match the signature.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", applyTime + "");
                params.put("taskId", taskId + "");
                params.put("studentId", studentId + "");
                params.put("comment", comment);
                params.put("fraction", fraction + "");
                params.put("makeType", makeType + "");
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(getContext());
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.taskuserPutMakeTask, params);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }

}
