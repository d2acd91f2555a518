/*
 * Sends a reminder about a note to a class as a signed POST. Teacher id and login name come from
 * preferences, and applyTime is taken from the device clock. Callers therefore supply only the
 * note, class, message type and system version. The sorted fields are signed with a fixed path
 * string, and the NetworkTask posts them again with the signature, forwarding its events to
 * NotSignReminderCallback.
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
 * 发送未签提醒
 */
public class NotSignReminder {
    private Context context;

    public NotSignReminder(Context context) {
        this.context = context;
    }

    public interface NotSignReminderCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    public void sendNotSignReminder(final int noteId, final int classId, final String messageType,
                                     final String systemVersion,
                                     final NotSignReminderCallback callback) {
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // This is Unix time in seconds, narrowed to int. For example, 1,700,000,000,000 ms divided
        // by 1000 gives 1,700,000,000, which is below the int limit of 2,147,483,647. It is
        // computed once so that the signed and posted applyTime are identical.
        final int applyTime = (int) (System.currentTimeMillis() / 1000);

        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("teacherId", teacherId);
        treeMap.put("loginName", loginName);
        treeMap.put("noteId", noteId + "");
        treeMap.put("classId", classId + "");
        // messageType is passed through unchanged as text, both here and in the posted map.
        treeMap.put("messageType", messageType);
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");

        final String signature = SignatureUtils.generateSign(treeMap, "message/notSignReminder");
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
                // Reached only when the task reports no network; a response of any content goes to
                // onResult.
                callback.onFinish();
            }
            @Override
            public String start() {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("teacherId", teacherId);
                map.put("loginName", loginName);
                map.put("noteId", String.valueOf(noteId));
                map.put("classId", String.valueOf(classId));
                map.put("messageType", messageType);
                map.put("systemVersion", systemVersion);
                map.put("applyTime", String.valueOf(applyTime));
                map.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.messageNotSignReminder, map);
            }
        }).startTask();
    }
}
