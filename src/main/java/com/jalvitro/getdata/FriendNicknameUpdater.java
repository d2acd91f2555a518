/*
 * Sets the note a teacher keeps for a friend through a signed POST. The stored user id is sent
 * under the key teacherId, together with the stored login name, the friend fields, the nickname, a
 * fixed userType, the version and the request time. These are signed in key order with the
 * endpoint path, and start() posts the same fields with the signature added. The instance holds no
 * state; the Context comes with each call.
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
 * 设置好友备注
 */
public class FriendNicknameUpdater {
    public FriendNicknameUpdater() {
    }

    /**
     * 设置好友备注
     *
     * @param nickName 好友的昵称
     * @param friendId 好友的用户id
     * @param friendType 好友类型
     * @param systemVersion 版本号
     * @param applyTime 请求时间
     */
    public void updateFriendNickname(Context context, String nickName, String friendId, String friendType,
                                     String systemVersion, int applyTime, Callback callback) {
        // The preference entry named userId supplies the value sent as teacherId; both reads use
        // "" when the entry is absent.
        String teacherId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("teacherId", teacherId);
        maps.put("loginName", loginName);
        maps.put("userType", "1");
        maps.put("friendId", friendId);
        maps.put("friendType", friendType);
        // nickName is signed and sent verbatim, so an empty note is handled like any other value.
        maps.put("nickName", nickName);
        maps.put("systemVersion", systemVersion);
        maps.put("applyTime", applyTime + "");

        // Computed once before the task starts, and start() only reuses it. Changing a field
        // inside start() would leave the posted data out of step with this signature.
        final String signature = SignatureUtils.generateSign(maps, "teacherFriend/teacherFriendNickName");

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
                // Holds the same eight fields as the signed map plus signature; keep the two lists
                // identical when editing.
                Map<String, String> maps = new TreeMap<String, String>();
                maps.put("teacherId", teacherId);
                maps.put("loginName", loginName);
                maps.put("userType", "1");
                maps.put("friendId", friendId);
                maps.put("friendType", friendType);
                maps.put("nickName", nickName);
                maps.put("systemVersion", systemVersion);
                maps.put("applyTime", String.valueOf(applyTime));
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.teacherFriendTeacherFriendNickName, maps);
            }
        }).startTask();
    }

    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }
}
