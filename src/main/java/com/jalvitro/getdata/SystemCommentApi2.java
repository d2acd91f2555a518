/*
 * Posts a teacher's comment with attached images to the system through a multipart upload. The
 * caller supplies teacherId and loginName, and teacherId is sent twice, under teacherId and under
 * userId. Six text fields, including the fixed rangeType "1", are signed and then sent with the
 * signature, while UploadTask uploads the image paths. Its hooks reach onStart, onResponse and
 * onFinish.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 系统评论API
 * 负责向系统发布教师评论
 */
public class SystemCommentApi2 {

    private Context context;

    public SystemCommentApi2(Context context) {
        this.context = context;
    }

    /**
     * 发布系统评论
     */
    public void publishSystemComment(String teacherId, String loginName, String replyMessage,
                                     String systemVersion, ArrayList<ImageFile> akk,
                                     SystemCommentCallback callback) {
        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", teacherId);
        signParams.put("loginName", loginName);
        // Same value as teacherId, so both keys are signed with identical text.
        signParams.put("userId", teacherId);
        signParams.put("replyMessage", replyMessage);
        signParams.put("systemVersion", systemVersion);
        signParams.put("rangeType", "1");
        // Final because it is copied into partParams below, which is also final and is handed to
        // UploadTask.
        final String signature = SignatureUtils.generateSign(signParams, "systemtoteacher/putSystemCommentTeacher");

        final Map<String, String> partParams = new TreeMap<>();
        partParams.put("teacherId", teacherId);
        partParams.put("loginName", loginName);
        partParams.put("userId", teacherId);
        partParams.put("replyMessage", replyMessage);
        partParams.put("systemVersion", systemVersion);
        partParams.put("rangeType", "1");
        partParams.put("signature", signature);

        // 准备图片文件列表
        final ArrayList<String> fpaths = new ArrayList<>();
        // akk must not be null, because its size is read without a check; an empty list produces
        // no image paths.
        for (int j = 0; j < akk.size(); j++) {
            fpaths.add(akk.get(j).originalUrl);
        }

        // 执行图片上传
        UploadTask imageUploadTask = new UploadTask(context, fpaths, null, null,
                partParams, 0, 0, 0, 0, new UploadTask.UploadCallback() {
            @Override
            public void onSuccess(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onNoNetwork() {
                // Reached only when there is no network.
                callback.onFinish();
            }
        });
        // The target URL is passed when the task is executed.
        imageUploadTask.execute(ApiEndpoints.baseUrl + ApiEndpoints.systemtoteacherPutSystemCommentTeacher);
    }

    /**
     * API回调接口
     */
    public interface SystemCommentCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
