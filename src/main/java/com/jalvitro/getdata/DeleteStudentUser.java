/*
 * Removes a student user with a signed POST. The teacher id and login name come from stored
 * preferences, not from the caller. Together with the student, class and user ids they form a
 * sorted map, which is signed with a fixed path string. The NetworkTask's start method posts the
 * same fields plus the signature, and task events go to DeleteStudentUserCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 删除学生用户
 */
public class DeleteStudentUser {
    private Context context;

    public DeleteStudentUser(Context context) {
        this.context = context;
    }

    /**
     * onFinish is only called on the no-network path here; a call that gets a response ends with
     * onResult instead.
     */
    public interface DeleteStudentUserCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    public void deleteStudentUser(final String childName, final int studentId, final int classId,
                                  final int userId, final int applyTime, final String systemVersion,
                                  final DeleteStudentUserCallback callback) {
        // The stored "userId" value is posted as teacherId, while the userId argument is posted as
        // userId. The two are separate fields and must not be swapped.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("teacherId", teacherId);
        treeMap.put("loginName", loginName);
        treeMap.put("childName", childName);
        treeMap.put("studentId", studentId + "");
        treeMap.put("classId", classId + "");
        treeMap.put("userId", userId + "");
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");

        // The signature is fixed before the task starts. studentId, classId and userId are turned
        // into text the same way in both maps, e.g. 7 gives "7", so signed and posted values
        // agree.
        final String signature = SignatureUtils.generateSign(treeMap, "user/delStudentUser");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }
            @Override
            public void onResult(String s) {
                callback.onResult(s);
            }
            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }
            @Override
            public String start() {
                // Holds the same eight fields as treeMap plus the signature. A field added here
                // but not to treeMap would fall outside the signature.
                Map<String, String> map = new TreeMap<String, String>();
                map.put("teacherId", teacherId);
                map.put("loginName", loginName);
                map.put("childName", childName);
                map.put("studentId", String.valueOf(studentId));
                map.put("classId", String.valueOf(classId));
                map.put("userId", String.valueOf(userId));
                map.put("systemVersion", systemVersion);
                map.put("applyTime", String.valueOf(applyTime));
                map.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.userDelStudentUser, map);
            }
        }).startTask();
    }
}
