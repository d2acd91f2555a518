/*
 * Sends a signed friend request that adds a teacher by phone number from the address book, on
 * behalf of the logged-in teacher. Identity is read from preferences, and the signature is
 * computed over the same seven fields that start() later posts. NetworkTask events are relayed to
 * FriendRequestCallback.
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
 * 通过通讯录添加好友接口
 */
public class FriendRequestSender {

    private Context context;

    public FriendRequestSender(Context context) {
        this.context = context;
    }

    public interface FriendRequestCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * userPhone and mobileAddressBookId are placed in both maps unchanged, so the posted values
     * equal the signed ones only if nothing alters them between the two steps.
     */
    public void addFriend(String userPhone, String mobileAddressBookId, String systemVersion, int applyTime, FriendRequestCallback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        // applyType is fixed at "1" in both the signed and posted maps; changing one without the
        // other makes them disagree.
        params.put("applyType", "1");
        params.put("userPhone", userPhone);
        params.put("mobileAddressBookId", mobileAddressBookId);
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        String signature = SignatureUtils.generateSign(params, "friend_application/userAddFriendTeacher");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                // Without a network the caller sees onFinish and never onResponse.
                callback.onFinish();
            }

            @Override
            public String start() {
                // Rebuilt inside start() from captured locals with the signature added; TreeMap
                // ordering makes the insertion order irrelevant.
                Map<String, String> params2 = new TreeMap<>();
                params2.put("teacherId", userId);
                params2.put("loginName", loginName);
                params2.put("applyType", "1");
                params2.put("userPhone", userPhone);
                params2.put("mobileAddressBookId", mobileAddressBookId);
                params2.put("systemVersion", systemVersion);
                params2.put("applyTime", String.valueOf(applyTime));
                params2.put("signature", signature);
                HttpTextClient httpTextClient = new HttpTextClient(context);
                return httpTextClient.post(ApiEndpoints.baseUrl + ApiEndpoints.friendApplicationUserAddFriendTeacher, params2);
            }
        }).startTask();
    }
}
