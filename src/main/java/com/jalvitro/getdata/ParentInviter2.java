/*
 * Invites several parents to a class with one signed POST. inviteParents signs the user id, login
 * name, phone-number string and class number with the endpoint path. start() rebuilds those four
 * fields, adds the signature and posts them. All identity values come from the caller, not from
 * preferences.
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
 * 老师邀请多个家长加入班级
 */
public class ParentInviter2 {
    private Context context;

    public ParentInviter2(Context context) {
        this.context = context;
    }

    /**
     * 老师邀请多个家长加入班级
     *
     * @param userId          用户id
     * @param loginName       用户loginName
     * @param classNumber     班级号
     * @param parentPhoneNums 家长手机号
     * @param callback        回调接口
     */
    public void inviteParents(final String userId, final String loginName, final String parentPhoneNums,
                              final String classNumber, Callback callback) {

        // The method takes parentPhoneNums before classNumber, so callers must pass the arguments
        // in that order.
        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("userId", userId);
        maps.put("loginName", loginName);
        // All the phone numbers travel in this one string; the code does not split or check it.
        maps.put("parentPhoneNums", parentPhoneNums);
        maps.put("classNumber", classNumber);
        final String signature = SignatureUtils.generateSign(maps, "bjteacher/InviteParents");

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
                // These puts run in a different order from the signing map, which has no effect:
                // TreeMap sorts by key, so both maps hold the same entries in the same order.
                Map<String, String> maps = new TreeMap<String, String>();
                maps.put("userId", userId);
                maps.put("loginName", loginName);
                maps.put("classNumber", classNumber);
                maps.put("parentPhoneNums", parentPhoneNums);
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherInviteParents, maps);
            }
        }).startTask();
    }

    /**
     * The caller's only view of the outcome, since inviteParents returns nothing.
     */
    public interface Callback {
        void onSuccess();

        void onError(String msg);

        void onComplete();
    }
}
