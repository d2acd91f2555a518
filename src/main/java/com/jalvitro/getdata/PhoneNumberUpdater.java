/*
 * Changes the logged-in teacher's phone number with a signed POST. The stored user id (sent as
 * teacherId) and login name are placed in a sorted map with the caller's random number, new
 * number, version and request time. That map is signed with the endpoint path, and start() posts
 * the same fields plus the signature.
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
 * 修改老师手机号
 */
public class PhoneNumberUpdater {
    private Context context;

    public PhoneNumberUpdater(Context context) {
        this.context = context;
    }

    /**
     * 修改手机号
     *
     * @param randomNumber     随机数
     * @param newPhonenumber   新手机号码
     * @param systemVersion    版本号
     * @param applyTime        请求时间
     * @param callback         回调接口
     */
    public void updatePhoneNumber(final String randomNumber, final String newPhonenumber, final String systemVersion,
                                  final int applyTime,  Callback callback) {
        // The stored userId is sent under the key teacherId; both preference reads default to "".
        String teacherId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("teacherId", teacherId);
        maps.put("loginName", loginName);
        maps.put("randomNumber", randomNumber);
        // The parameter newPhonenumber is sent under the key newPhoneNumber, and that key spelling
        // is what gets signed and posted.
        maps.put("newPhoneNumber", newPhonenumber);
        maps.put("systemVersion", systemVersion);
        maps.put("applyTime", applyTime + "");
        // Signed before the task starts, so start() reuses the value without recomputing it.
        final String signature = SignatureUtils.generateSign(maps, "bjteacher/updateTeachePhoneNumber");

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
                // Must list the same keys and values as the signed map, with only signature added;
                // e.g. applyTime 86400 becomes "86400" in both.
                Map<String, String> maps = new TreeMap<String, String>();
                maps.put("teacherId", teacherId);
                maps.put("loginName", loginName);
                maps.put("randomNumber", randomNumber);
                maps.put("newPhoneNumber", newPhonenumber);
                maps.put("systemVersion", systemVersion);
                maps.put("applyTime", String.valueOf(applyTime));
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherUpdateTeachePhoneNumber, maps);
            }
        }).startTask();
    }

    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }
}
