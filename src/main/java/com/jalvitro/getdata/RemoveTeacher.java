/*
 * Removes a member from a class as a signed POST. Teacher id and login name come from preferences.
 * The member is identified by the userId argument and the class by classNumber. The fields are
 * signed with a fixed path string before the task starts, then posted with the signature from the
 * NetworkTask's start method; events go to RemoveTeacherCallback.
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
 * 删除班级成员
 */
public class RemoveTeacher {
    private Context context;

    public RemoveTeacher(Context context) {
        this.context = context;
    }

    public interface RemoveTeacherCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    /**
     * classNumber is text and goes unchanged into both maps, while userId is an int rendered as
     * decimal, e.g. 15 becomes "15".
     */
    public void removeTeacher(final int userId, final String classNumber,
                               final String systemVersion, final int applyTime,
                               final RemoveTeacherCallback callback) {
        // The stored "userId" becomes teacherId. The userId argument is a separate field, the
        // member being removed.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("teacherId", teacherId);
        treeMap.put("loginName", loginName);
        treeMap.put("classNumber", classNumber);
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");
        treeMap.put("userId", userId + "");

        final String signature = SignatureUtils.generateSign(treeMap, "bjteacher/removeTeacher");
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
                // The put order does not matter: a TreeMap iterates by key, so both maps hold the
                // same keys in the same order however they are filled.
                Map<String, String> map = new TreeMap<String, String>();
                map.put("teacherId", teacherId);
                map.put("loginName", loginName);
                map.put("classNumber", classNumber);
                map.put("systemVersion", systemVersion);
                map.put("applyTime", String.valueOf(applyTime));
                map.put("userId", String.valueOf(userId));
                map.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherRemoveTeacher, map);
            }
        }).startTask();
    }
}
