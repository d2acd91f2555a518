/*
 * Posts the stored user's decision on a friend application, signed, and passes the reply back
 * through FriendAuditCallback. auditFriend takes applyId, applyType and status as strings. It puts
 * them, with userId, loginName, the fixed userType "1", systemVersion and applyTime, into a sorted
 * map for signing. The NetworkTask's start hook rebuilds that map, adds the signature and posts
 * it. onResponse gets the raw reply, and onFinish gets only the no-network case.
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
 * 好友审核API
 * 负责处理用户好友申请的审核
 */
public class FriendAuditApi {

    private Context context;

    public FriendAuditApi(Context context) {
        this.context = context;
    }

    /**
     * 审核好友申请
     */
    public void auditFriend(String applyId, String applyType, String status,
                           String systemVersion, int applyTime,
                           FriendAuditCallback callback) {
        // Read when the method is called; a missing value becomes the empty string and is signed
        // as such.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", userId);
        signParams.put("loginName", loginName);
        signParams.put("userType", "1");
        signParams.put("applyId", applyId);
        signParams.put("applyType", applyType);
        // applyType and status arrive as strings, so their exact text is signed, not a parsed
        // number; "01" and "1" would sign differently.
        signParams.put("status", status);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        // The second argument names the route used for signing and is kept separate from the
        // endpoint constant posted to below.
        String signature = SignatureUtils.generateSign(signParams, "friend_application/UserAuditingFriend");

        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                Map<String, String> apiParams = new TreeMap<>();
                apiParams.put("userId", userId);
                apiParams.put("loginName", loginName);
                apiParams.put("userType", "1");
                apiParams.put("applyId", applyId);
                apiParams.put("applyType", applyType);
                apiParams.put("status", status);
                apiParams.put("systemVersion", systemVersion);
                apiParams.put("applyTime", String.valueOf(applyTime));
                // The signature is added after the eight mirrored keys and is itself never signed.
                apiParams.put("signature", signature);

                HttpTextClient jhd = new HttpTextClient(context);
                return jhd.post(ApiEndpoints.baseUrl + ApiEndpoints.friendApplicationUserAuditingFriend, apiParams);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onNoNetwork() {
                // The only call to onFinish; a successful reply ends at onResponse.
                callback.onFinish();
            }
        });
        task.startTask();
    }

    /**
     * API回调接口
     */
    public interface FriendAuditCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
