/*
 * Fetches a friend's details with a signed POST. Unlike the fetchers that store a Context, this
 * class keeps no state: the Context comes with each call. It is used to read the current user id
 * and login name from preferences, build the task and create the HTTP client. Those values, the
 * friend arguments, a fixed userType, the version and the request time are signed as a sorted map,
 * and start() sends the same fields plus the signature.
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
 * 返回好友信息
 */
public class FriendInfoFetcher {
    /**
     * There are no fields to set; every dependency arrives through fetchFriendInfo.
     */
    public FriendInfoFetcher() {
    }

    /**
     * 获取好友信息
     *
     * @param friendId 好友的用户id
     * @param friendType 好友类型
     * @param systemVersion 版本号
     * @param applyTime 请求时间
     */
    public void fetchFriendInfo(Context context, String friendId, String friendType, String systemVersion,
                                int applyTime, Callback callback) {
        // Stored identity is read at call time, so a change in preferences takes effect on the
        // next request.
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("userId", userId);
        maps.put("loginName", loginName);
        maps.put("userType", "1");
        maps.put("friendId", friendId);
        maps.put("friendType", friendType);
        maps.put("systemVersion", systemVersion);
        // applyTime is turned into decimal text, e.g. 1500 becomes "1500", matching what
        // String.valueOf produces in start().
        maps.put("applyTime", applyTime + "");

        final String signature = SignatureUtils.generateSign(maps, "teacherFriend/getFriendInfo");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onComplete();
            }

            @Override
            public String start() {
                // This second map is the posted body. Its keys and values must match the signed
                // map, with signature the only addition.
                Map<String, String> maps = new TreeMap<String, String>();
                maps.put("userId", userId);
                maps.put("loginName", loginName);
                maps.put("userType", "1");
                maps.put("friendId", friendId);
                maps.put("friendType", friendType);
                maps.put("systemVersion", systemVersion);
                maps.put("applyTime", String.valueOf(applyTime));
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.teacherFriendGetFriendInfo, maps);
            }
        }).startTask();
    }

    /**
     * Supplied per call; the result of the request is delivered only through these methods.
     */
    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }
}
