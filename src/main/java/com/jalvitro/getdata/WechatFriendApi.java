/*
 * Sends a friend-add request, identified by identityCode, to the server. addWechatFriend reads the
 * stored userId (sent as teacherId) and loginName. It signs them with a fixed userType, the
 * identity code, the system version and the apply time. It then starts a NetworkTask whose start()
 * posts those six values plus the signature. Task events are relayed to WechatFriendCallback.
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

public class WechatFriendApi {

    public interface WechatFriendCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public WechatFriendApi(Context context) {
        this.context = context;
    }

    /**
     * identityCode and systemVersion are sent as given; applyTime is an int written as decimal
     * text.
     */
    public void addWechatFriend(final String identityCode, final String systemVersion, final int applyTime, final WechatFriendCallback callback) {

        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");


        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        // userType is always "1" here and appears in both the signed and posted maps.
        postParams.put("userType", "1");
        postParams.put("identityCode", identityCode);
        postParams.put("systemVersion", systemVersion);
        postParams.put("applyTime", applyTime + "");
        // Computed once on the calling thread; the posted values must equal these for the two maps
        // to agree.
        final String signatureString = SignatureUtils.generateSign(postParams, "friend_application/wechatTeacherAddFriend");


        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {

                // The task's onStart is relayed as onSuccess.
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {

                // The response text goes to onError unparsed.
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {

                // Only the no-network event reaches onComplete.
                callback.onComplete();
            }

            @Override
            public String start() {

                // Same keys and values as postParams, including the fixed userType, plus
                // "signature".
                Map<String, String> data = new TreeMap<>();
                data.put("teacherId", teacherId);
                data.put("loginName", loginName);
                data.put("userType", "1");
                data.put("identityCode", identityCode);
                data.put("systemVersion", systemVersion);
                data.put("applyTime", String.valueOf(applyTime));
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.friendApplicationWechatTeacherAddFriend, data);
            }
        }).startTask();
    }
}
