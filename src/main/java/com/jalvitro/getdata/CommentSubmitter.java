/*
 * Submits a comment on a student, with optional images, audio and a video, by handing signed form
 * fields and local file paths to UploadTask. submitComment first derives annexType from which
 * content is present, then signs a subset of the fields. It builds the full field map, turns the
 * file lists into path strings and starts the upload against the putComment endpoint. UploadTask's
 * events are forwarded to CommentCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import constants.StorageUtil;

/**
 * 发表评语接口
 */
public class CommentSubmitter {

    private final Context context;

    public CommentSubmitter(Context context) {
        this.context = context;
    }

    public interface CommentCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * Unlike the senders that read preferences, identity (teacherId, loginName) comes from the
     * caller.
     */
    public void submitComment(String teacherId, String loginName, int studentId, int createTime,
                              long appTime, String replyMessage, String systemVersion, int classId,
                              int isSign, int isReply, String audioTime, ArrayList<ImageFile> imageFileList, ArrayList<AudioFile> audioFileList,
                              VideoFile videoFile, String fileIds, String originalImage, String networkFile, CommentCallback callback) {

        // Text takes priority over attachments: any non-empty replyMessage gives "0"; otherwise
        // audio gives "2", then images give "1", and nothing gives "3". For example an empty
        // message with one image and one audio file yields "2", and a video alone also yields "3"
        // because videoFile is not checked here.
        String annexType;
        if (replyMessage != null && !replyMessage.equals("")) {
            annexType = "0";
        } else {
            if (audioFileList != null && audioFileList.size() > 0) {
                annexType = "2";
            } else if (imageFileList != null && imageFileList.size() > 0) {
                annexType = "1";
            } else {
                annexType = "3";
            }
        }
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("studentId", studentId + "");
        params.put("replyMessage", replyMessage);
        params.put("annexType", annexType);
        params.put("systemVersion", systemVersion);
        params.put("classId", classId + "");
        params.put("isSign", isSign + "");
        params.put("isReply", isReply + "");

        // The signature covers only the nine fields above; createTime, audioTime, appTime,
        // fileIds, originalImage and networkFile are posted but are not in the signed map.
        String signature = SignatureUtils.generateSign(params, "bjcomment/putComment");
        // Raw TreeMap assigned to a typed Map; keys are still kept sorted.
        Map<String, String> params2 = new TreeMap();
        params2.put("teacherId", teacherId);
        params2.put("loginName", loginName);
        params2.put("studentId", String.valueOf(studentId));
        params2.put("createTime", String.valueOf(createTime));
        params2.put("replyMessage", replyMessage);
        params2.put("annexType", annexType);
        params2.put("systemVersion", systemVersion);
        params2.put("classId", String.valueOf(classId));
        params2.put("isSign", String.valueOf(isSign));
        params2.put("isReply", String.valueOf(isReply));
        params2.put("audioTime", audioTime);
        params2.put("appTime", String.valueOf(appTime));
        params2.put("fileIds", fileIds);
        params2.put("originalImage", originalImage);
        params2.put("networkFile", networkFile);
        params2.put("signature", signature);

        ArrayList<String> imageFileListStringArr = new ArrayList<String>();
        if (imageFileList != null && imageFileList.size() > 0) {
            for (int i = 0; i < imageFileList.size(); i++) {
                imageFileListStringArr.add(imageFileList.get(i).originalUrl);
            }
        }
        ArrayList<String> audioFileListStringArr = new ArrayList<String>();
        if (audioFileList != null && audioFileList.size() > 0) {
            for (int i = 0; i < audioFileList.size(); i++) {
                // Each audio entry becomes the directory StorageUtil returns for "audio" followed
                // by urlHttp, whereas images use originalUrl as it is.
                audioFileListStringArr.add(StorageUtil.getDirectory(context, "audio") + audioFileList.get(i).urlHttp);
            }
        }
        // Stays null when there is no video or it has no originalUrl, so UploadTask receives null
        // rather than an empty string.
        String videoStr = null;
        if (videoFile != null && videoFile.originalUrl != null) {
            videoStr = videoFile.originalUrl;
        }
        UploadTask uploadTask = new UploadTask(context, imageFileListStringArr, audioFileListStringArr, videoStr, params2, 0, classId, createTime, 2,
                new UploadTask.UploadCallback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        callback.onResponse(result);
                    }

                    @Override
                    public void onNoNetwork() {
                        callback.onFinish();
                    }
                });
        uploadTask.execute(ApiEndpoints.baseUrl + ApiEndpoints.bjcommentPutComment);
    }
}
