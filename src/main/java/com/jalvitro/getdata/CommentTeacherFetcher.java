/*
 * Requests a teacher's comments with a signed GET. fetchCommentTeacher signs the six request
 * fields with the endpoint path. The anonymous task callback then writes those fields and the
 * signature into a query string, which start() appends to the endpoint URL. Results reach the
 * caller only through its Callback.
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
 * 获取老师点评
 */

public class CommentTeacherFetcher {
    private Context context;

    public CommentTeacherFetcher(Context context) {
        this.context = context;
    }

    /**
     * 获取老师点评
     *
     * @param teacherId    老师id
     * @param loginName    登录名
     * @param systemVersion 版本号
     * @param startTime    开始时间
     * @param studentId    学生id
     * @param classId      班级id
     * @param callback     回调接口
     */
    public void fetchCommentTeacher(final String teacherId, final String loginName, final String systemVersion,
                                    final int startTime, final int studentId, final int classId, Callback callback) {
        // This sorted map is used only for signing; its values must stay identical to those
        // written into the query string below.
        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("teacherId", teacherId);
        maps.put("loginName", loginName);
        maps.put("systemVersion", systemVersion);
        maps.put("startTime", startTime + "");
        maps.put("studentId", studentId + "");
        maps.put("classId", classId + "");
        final String signature = SignatureUtils.generateSign(maps, "bjcomment/getCommentTeacher");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            String query;

            {
                // Runs once, when the anonymous callback object is built, so the query is fixed
                // before startTask. Field order here doesn't affect the signature, which came from
                // the sorted map; ints print in decimal, e.g. studentId 7 as "7".
                query = "?teacherId=" + teacherId + "&loginName=" + loginName + "&systemVersion=" + systemVersion
                        + "&startTime=" + startTime + "&studentId=" + studentId + "&classId=" + classId
                        + "&signature=" + signature;
            }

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
                // query already begins with "?", so it is joined directly after the endpoint path.
                return new HttpTextClient(context).get(ApiEndpoints.baseUrl + ApiEndpoints.bjcommentGetCommentTeacher + query);
            }
        }).startTask();
    }

    public interface Callback {
        void onSuccess();

        void onError(String msg);

        void onComplete();
    }
}
