/*
 * Fetches a friend list for a user via a signed POST. Unlike the neighbouring requests, it takes
 * userId and loginName from the caller instead of from preferences. It also always sends userType
 * as the fixed text "1". The fields are signed with a path string and then posted again with the
 * signature inside a NetworkTask, whose events reach GetUserFriendCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取老师的好友列表
 */
public class GetUserFriend {
    private Context context;

    public GetUserFriend(Context context) {
        this.context = context;
    }

    public interface GetUserFriendCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    public void getUserFriend(final String userId, final String loginName,
                               final int applyType, final String systemVersion, final int applyTime,
                               final GetUserFriendCallback callback) {

        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("userId", userId);
        treeMap.put("loginName", loginName);
        // This fixed value is signed like the others and must match the userType put in start.
        treeMap.put("userType", "1");
        treeMap.put("applyType", applyType + "");
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");

        // Signed once, before the task is created. applyType and applyTime are rendered as decimal
        // text, e.g. applyType 2 becomes "2".
        final String signature = SignatureUtils.generateSign(treeMap, "teacherFriend/getUserFriend");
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
                // A missing network ends the call with onFinish; there is no separate error
                // callback.
                callback.onFinish();
            }
            @Override
            public String start() {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("userId", userId);
                map.put("loginName", loginName);
                map.put("userType", "1");
                map.put("applyType", String.valueOf(applyType));
                map.put("systemVersion", systemVersion);
                map.put("applyTime", String.valueOf(applyTime));
                map.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.teacherFriendGetUserFriend, map);
            }
        }).startTask();
    }
}
