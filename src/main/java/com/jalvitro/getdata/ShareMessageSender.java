/*
 * Posts a share message to classes, students or teachers with a signed request. The stored user id
 * (as teacherId) and login name are combined with the caller's targets, message type, record and
 * comment ids, version and request time. These are signed in key order with the endpoint path.
 * start() rebuilds those fields, adds teacherIds and the signature, and posts the form. The
 * Context held by the instance serves the preference reads, the task and the HTTP client.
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
 * 发送分享消息
 */
public class ShareMessageSender {

    /**
     * Used for preference reads and for every task and client this sender creates.
     */
    private Context context;

    public ShareMessageSender(Context context) {
        this.context = context;
    }

    /**
     * 发送分享消息
     *
     * @param classIds         分享班级id
     * @param systemVersion    版本号
     * @param messageType      消息类型
     * @param applyTime        请求时间
     * @param studentIds       分享学生id
     * @param teacherIds       分享老师id
     * @param newcrawlId       爬虫ID
     * @param recordId         记录Id
     * @param commentId        点评ID
     * @param callback         回调接口
     */
    public void sendShareMessage(String classIds, String systemVersion, String messageType, int applyTime,
                                 String studentIds, String teacherIds, int newcrawlId, String recordId, String commentId,
                                 final Callback callback) {
        // Identity comes from preferences, not from arguments. teacherId carries the stored
        // userId, and both reads default to "".
        String teacherId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("teacherId", teacherId);
        maps.put("loginName", loginName);
        maps.put("systemVersion", systemVersion);
        maps.put("applyTime", applyTime + "");
        maps.put("classIds", classIds);
        maps.put("messageType", messageType);
        maps.put("studentIds", studentIds);
        // newcrawlId is an int and becomes decimal text, e.g. 0 becomes "0", the same text
        // String.valueOf gives in start().
        maps.put("newcrawlId", newcrawlId + "");
        maps.put("recordId", recordId);
        maps.put("commentId", commentId);

        // Not declared final but never reassigned, so the anonymous class can still capture it. It
        // covers the ten fields put above.
        String signature = SignatureUtils.generateSign(maps, "bjrecord/putShareMessageOrUrl");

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
                maps.put("systemVersion", systemVersion);
                maps.put("applyTime", String.valueOf(applyTime));
                maps.put("classIds", classIds);
                maps.put("messageType", messageType);
                maps.put("studentIds", studentIds);
                // teacherIds is present only in the posted map, so it is sent but is not part of
                // the signature computed above.
                maps.put("teacherIds", teacherIds);
                maps.put("newcrawlId", String.valueOf(newcrawlId));
                maps.put("recordId", recordId);
                maps.put("commentId", commentId);
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordPutShareMessageOrUrl, maps);
            }
        }).startTask();
    }

    /**
     * Implemented by the caller; the send runs through NetworkTask, and these methods are how its
     * outcome is reported.
     */
    public interface Callback {
        void onSuccess();

        void onError(String msg);

        void onComplete();
    }
}
