/*
 * Sends a class's new status to the server as a signed form POST. updateClassStatus copies its
 * arguments into a key-sorted map and signs that map with the endpoint path. It then hands a
 * NetworkTask a callback whose start() rebuilds the same fields, adds the signature and posts
 * them. The method returns nothing, so the caller's Callback is its only way back.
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
 * 提交班级状态改变
 */
public class ClassStatusUpdater {
    /**
     * Kept from construction and passed to both the NetworkTask and the HttpTextClient on every
     * call.
     */
    private Context context;

    public ClassStatusUpdater(Context context) {
        this.context = context;
    }

    /**
     * 提交班级状态改变
     *
     * @param teacherId     老师id
     * @param loginName     登录名
     * @param classId       班级id
     * @param status        班级状态
     * @param studentNum    班级人数
     * @param systemVersion 版本号
     * @param applyTime     请求时间
     * @param callback      回调接口
     */
    public void updateClassStatus(final String teacherId, final String loginName, final int classId,
                                  final String status, final int studentNum, final String systemVersion,
                                  final int applyTime, final Callback callback) {

        // TreeMap orders entries by key, so generateSign always receives the fields in the same
        // order however the puts are arranged. A field added to the posted map must also be added
        // here, or it is sent without being covered by the signature.
        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("teacherId", teacherId);
        maps.put("loginName", loginName);
        // Ints become their decimal text, e.g. classId 12 becomes "12"; String.valueOf in start()
        // yields the same text, so signed and posted values match.
        maps.put("classId", classId + "");
        maps.put("status", status);
        maps.put("studentNum", studentNum + "");
        maps.put("systemVersion", systemVersion);
        maps.put("applyTime", applyTime + "");

        final String signature = SignatureUtils.generateSign(maps, "systemtoteacher/putClassMessageStatusTeacher");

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
                Map<String, String> maps = new TreeMap<String, String>();
                maps.put("teacherId", teacherId);
                maps.put("loginName", loginName);
                maps.put("classId", String.valueOf(classId));
                maps.put("status", status);
                maps.put("studentNum", String.valueOf(studentNum));
                maps.put("systemVersion", systemVersion);
                maps.put("applyTime", String.valueOf(applyTime));
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.systemtoteacherPutClassMessageStatusTeacher, maps);
            }
        }).startTask();
    }

    /**
     * Implemented by the caller; updateClassStatus has no return value, so these methods are the
     * only channel for the request's outcome.
     */
    public interface Callback {
        void onSuccess();

        void onError(String msg);

        void onComplete();
    }
}
