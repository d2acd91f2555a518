/*
 * Shares a message with classes, students and teachers, uploading new image, audio and video files
 * along with the form fields. Attachments are sorted into local paths for UploadTask, and the ids
 * of existing files are collected in annexUrl. A first map is signed against
 * bjrecord/putShareMessage. A larger map then repeats those values and adds teacherIds, messageId,
 * fileIds, originalImage, networkFile and the signature for UploadTask to send, with events mapped
 * onto ShareMessageCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import constants.StorageUtil;

public class ShareMessageApi {
    private final Context context;

    public ShareMessageApi(Context context) {
        this.context = context;
    }
    public interface ShareMessageCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    public void putShareMessage(final String classIds, final String systemVersion, final int isSignature, final String messageType, final int applyTime, final String studentIds,
                                final ArrayList<ImageFile> imageFiles, final ArrayList<AudioFile> audioFiles, final VideoFile videoFile, final String localImageUrls,
                                final String urgentNotice, final int urgentTime, final int recordId, final int commentId, final String audioTime, String noteText, final String teacherIds,
                                final int messageId, final String fileIds, final String originalImage,final String networkFile, final ShareMessageCallback callback) {
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // A null noteText is replaced with an empty string, so the same value is signed and
        // posted.
        if (noteText == null) {
            noteText = "";
        }
        final StringBuilder annexUrl = new StringBuilder();
        // localImageUrls goes first, followed by a comma. For example, "3,4" followed by an
        // existing image with id 7 gives "3,4,7,".
        if (localImageUrls != null && !localImageUrls.equals("")) {
            annexUrl.append(localImageUrls).append(",");
        }
        final ArrayList<String> imagePaths = new ArrayList<>();
        if (imageFiles != null && imageFiles.size() > 0) {
            for (int i = 0; i < imageFiles.size(); i++) {
                if (imageFiles.get(i).isNew) {
                    String originalUrl = imageFiles.get(i).originalUrl;
                    imagePaths.add(originalUrl);
                } else {
                    annexUrl.append(imageFiles.get(i).imgId).append(",");
                }
            }
        }
        final ArrayList<String> audioPaths = new ArrayList<>();
        if (audioFiles != null && audioFiles.size() > 0) {
            for (int i = 0; i < audioFiles.size(); i++) {
                if (audioFiles.get(i).isNew) {
                    audioPaths.add(StorageUtil.getDirectory(context, "audio") + audioFiles.get(i).urlHttp);
                } else {
                    annexUrl.append(audioFiles.get(i).audioId).append(",");
                }
            }
        }
        // This stays null when there is no video or the video already exists, and UploadTask
        // receives it as is.
        String videoPath = null;
        if (videoFile != null) {
            // A non-empty originalUrl marks the video as a local file to upload. Otherwise the
            // video is treated as existing and only its mp4Id is used.
            if (videoFile.originalUrl != null && !videoFile.originalUrl.equals("")) {
                videoPath = videoFile.originalUrl;
            } else {
                // The video id is appended without a trailing comma, unlike image and audio ids.
                // With an existing image 7 and video 12, annexUrl ends as "7,12".
                annexUrl.append(videoFile.mp4Id);
            }
        }
        Map<String, String> params = new TreeMap<String, String>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("classIds", classIds);
        params.put("isSignature", isSignature + "");
        params.put("applyTime", applyTime + "");
        params.put("studentIds", studentIds);
        params.put("recordId", recordId + "");
        params.put("commentId", commentId + "");
        params.put("messageType", messageType + "");
        params.put("systemVersion", systemVersion);
        params.put("audioTime", audioTime);
        params.put("urgentNotice", urgentNotice + "");
        params.put("urgentTime", urgentTime + "");
        params.put("noteText", noteText);
        params.put("annexUrl", annexUrl.toString());
        final String signature = SignatureUtils.generateSign(params, "bjrecord/putShareMessage");
        // The posted map repeats every signed key with the same text. The extra keys added here
        // are sent but not signed.
        params = new TreeMap<String, String>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("classIds", classIds);
        params.put("isSignature", String.valueOf(isSignature));
        params.put("applyTime", String.valueOf(applyTime));
        params.put("studentIds", studentIds);
        params.put("teacherIds", teacherIds);
        params.put("recordId", String.valueOf(recordId));
        params.put("commentId", String.valueOf(commentId));
        params.put("messageId", String.valueOf(messageId));
        params.put("messageType", messageType);
        params.put("systemVersion", systemVersion);
        params.put("audioTime", audioTime);
        params.put("urgentNotice", urgentNotice);
        params.put("urgentTime", String.valueOf(urgentTime));
        params.put("noteText", noteText);
        params.put("annexUrl", annexUrl.toString());
        params.put("fileIds", fileIds);
        params.put("originalImage", originalImage);
        params.put("networkFile", networkFile);
        params.put("signature", signature);
        // Unlike the forward call, this one can pass a video path. The four zeros are handed to
        // UploadTask unchanged.
        UploadTask uploadTask = new UploadTask(context, imagePaths, audioPaths, videoPath, params, 0, 0, 0, 0, new UploadTask.UploadCallback() {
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
                callback.onError();
            }
        });
        uploadTask.execute(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordPutShareMessage);
    }
}
