/*
 * Asks the server to add a student to a class on behalf of the teacher stored in preferences. The
 * method reads the saved userId and loginName and signs a sorted map of the request fields with
 * SignatureUtils against the route name. It then gives NetworkTask a callback whose start()
 * rebuilds the map, adds studentName and the signature, and posts it. NetworkTask events map one
 * to one onto AddStudentToClassCallback: start, raw response text, and no network as error.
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

public class AddStudentToClassApi {
    private Context context;

    public AddStudentToClassApi(Context context) {
        this.context = context;
    }
    /**
     * Callers receive the raw server text in onResponse and must parse it themselves.
     */
    public interface AddStudentToClassCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    public void addStudentToClass(final String studentName, final String systemVersion, final int classId, final int applyTime, final int userId, final int studentId, final AddStudentToClassCallback callback) {
        // The stored userId is sent as teacherId. Both values default to an empty string when
        // nothing has been saved, and the request still goes out.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // TreeMap keeps keys in sorted order, so the signing input does not depend on the order of
        // the put calls.
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("classId", classId + "");
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        params.put("userId", userId + "");
        params.put("studentId", studentId + "");
        // studentName is not in the signed map. It is added only to the posted map, so the
        // signature covers just the seven fields above.
        final String signature = SignatureUtils.generateSign(params, "bjstudent/addStudentToClass");
        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                // The posted map repeats every signed field with the same text.
                // String.valueOf(classId) yields the same digits as classId + "", which keeps the
                // signed and posted values equal.
                String url = ApiEndpoints.baseUrl + ApiEndpoints.bjstudentAddStudentToClass;
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("classId", String.valueOf(classId));
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("userId", String.valueOf(userId));
                params.put("studentId", String.valueOf(studentId));
                params.put("studentName", studentName);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(url, params);
            }
        });
        task.startTask();
    }
}
