/*
 * Asks for the number of unread messages between the current teacher and one friend, as a signed
 * POST. Teacher id and login name come from preferences, while friendId and the time come from the
 * caller. The sorted fields are signed with a fixed path string. The NetworkTask's start method
 * posts them with the signature and passes events on to UnreadMessageCountCallback.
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
 * 获取未读消息数量
 */
public class UnreadMessageCount {
    private Context context;

    public UnreadMessageCount(Context context) {
        this.context = context;
    }

    public interface UnreadMessageCountCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    /**
     * friendId is text and passes unchanged into both maps. applyTime comes from the caller, not
     * the clock, and is converted to decimal text, e.g. 1700000000 becomes "1700000000".
     */
    public void getUnreadMessageCount(final String friendId, final int applyTime,
                                      final String systemVersion, final UnreadMessageCountCallback callback) {
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("teacherId", teacherId);
        treeMap.put("loginName", loginName);
        treeMap.put("friendId", friendId);
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");

        // Signed once before the task is built; start posts these five values plus the signature.
        final String signature = SignatureUtils.generateSign(treeMap, "teachermessage/unreadMessageNumberTeacher");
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
                // A missing network ends the request through onFinish, while any response goes to
                // onResult.
                callback.onFinish();
            }
            @Override
            public String start() {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("teacherId", teacherId);
                map.put("loginName", loginName);
                map.put("friendId", friendId);
                map.put("systemVersion", systemVersion);
                map.put("applyTime", String.valueOf(applyTime));
                map.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.teachermessageUnreadMessageNumberTeacher, map);
            }
        }).startTask();
    }
}
