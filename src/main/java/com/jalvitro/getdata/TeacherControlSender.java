/*
 * Sends a teacher's decision on a user's application as a signed POST. sendTeacherControl puts the
 * student, teacher, both login names, version, control type, request time and class id in a
 * key-sorted map and signs it with the endpoint path. start() then posts the same fields plus the
 * signature. Every value comes from the caller; nothing is read from preferences.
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
 * 老师处理用户的申请
 */
public class TeacherControlSender {
    private Context context;

    public TeacherControlSender(Context context) {
        this.context = context;
    }

    /**
     * 老师处理用户的申请
     *
     * @param studentId    学生userId
     * @param teacherId    老师id
     * @param loginName    登录名
     * @param systemVersion    版本号
     * @param controlType      处理类型
     * @param userLoginName    用户loginName
     * @param applyTime        请求时间
     * @param classId          班级id
     * @param callback         回调接口
     */
    public void sendTeacherControl(final String studentId, final String teacherId, final String loginName, final String systemVersion,
                                   final int controlType, final String userLoginName, final int applyTime, final String classId, final Callback callback) {
        // The order of the puts here doesn't matter: TreeMap sorts by key, so generateSign sees
        // the same order each time.
        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("studentId", studentId);
        maps.put("teacherId", teacherId);
        maps.put("loginName", loginName);
        maps.put("systemVersion", systemVersion);
        // controlType travels under the key isType in both maps; e.g. 2 is sent as "2".
        maps.put("isType", controlType + "");
        // loginName and userLoginName are separate keys. The first goes with teacherId, and the
        // second is the user login name passed in by the caller.
        maps.put("userLoginName", userLoginName);
        maps.put("applyTime", applyTime + "");
        // classId is already a String here, unlike the int classId in ClassStatusUpdater, so it is
        // passed through unchanged.
        maps.put("classId", classId);
        final String signature = SignatureUtils.generateSign(maps, "usercontrol/TeacherControllerUser");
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
                // Holds the same eight fields as the signed map plus signature; edit both maps
                // together so the posted data and the signature stay in step.
                Map<String, String> maps = new TreeMap<String, String>();
                maps.put("studentId", studentId);
                maps.put("teacherId", teacherId);
                maps.put("loginName", loginName);
                maps.put("systemVersion", systemVersion);
                maps.put("isType", String.valueOf(controlType));
                maps.put("userLoginName", userLoginName);
                maps.put("applyTime", String.valueOf(applyTime));
                maps.put("classId", classId);
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.usercontrolTeacherControllerUser, maps);
            }
        }).startTask();
    }

    /**
     * The caller's only channel for results, since sendTeacherControl returns nothing.
     */
    public interface Callback {
        void onSuccess();

        void onError(String msg);

        void onComplete();
    }
}
