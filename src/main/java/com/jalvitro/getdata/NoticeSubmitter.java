/*
 * Publishes a class notice with optional image, audio and video attachments via UploadTask.
 * submitNotice derives the isAudio flag and reads the teacher id and login name from preferences.
 * It signs fourteen fields from a sorted map, then sends those plus the file ids, multi-day,
 * original-image and network-file settings and the signature. Local paths for images, audio and
 * video are collected separately and passed to UploadTask with classId and noteTime, and the
 * task's start, result and no-network events reach NoticeCallback.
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

import constants.StorageUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class NoticeSubmitter {
    private final Context context;

    public interface NoticeCallback {
        void onStart();

        void onError(String response);

        void onFinish();
    }

    public NoticeSubmitter(Context context) {
        this.context = context;
    }

    /**
     * timing is a long and is sent as its decimal text. The same String.valueOf result goes into
     * both maps, so the signed text and the posted text match.
     */
    public void submitNotice(int classId, int isTime, long timing, String audioTime, int noteTime, String noteText,
                             int applyTime, int isSignature, ArrayList<ImageFile> imageFiles, ArrayList<AudioFile> audioFiles,
                             VideoFile videoFile, String urgentNotice, int urgentTime, String systemVersion, String fileIds,
                             int manyDay, String originalImage, String networkFile, NoticeCallback callback) {

        // isAudio: 1 when audio is attached, 2 when a video is attached, 0 otherwise
        int audioType = 0;
        // Audio takes precedence: with any audio file the flag is 1 even if a video is also
        // present.
        if (audioFiles != null && audioFiles.size() > 0) {
            audioType = 1;
        } else if (videoFile != null && (videoFile.mp4UrlHttp != null || videoFile.originalUrl != null)) {
            audioType = 2;
        }

        // Missing preferences read as empty strings and are signed and sent as such.
        String teacherId = PreferenceHelper.getString(this.context, "userId", "");
        String loginName = PreferenceHelper.getString(this.context, "loginName", "");

        // These fourteen keys are the signed set. paramsMap below repeats them with the same
        // values and adds fileIds, manyDay, originalImage, networkFile and signature.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("teacherId", teacherId);
        signMap.put("loginName", loginName);
        signMap.put("classId", String.valueOf(classId));
        signMap.put("noteTime", String.valueOf(noteTime));
        signMap.put("noteText", noteText);
        signMap.put("isAudio", String.valueOf(audioType));
        signMap.put("isSignature", String.valueOf(isSignature));
        signMap.put("urgentNotice", urgentNotice);
        signMap.put("urgentTime", String.valueOf(urgentTime));
        signMap.put("audioTime", audioTime);
        signMap.put("timing", String.valueOf(timing));
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", String.valueOf(applyTime));
        signMap.put("isTime", String.valueOf(isTime));
        String signature = SignatureUtils.generateSign(signMap, "bjrecord/putNotice");

        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("teacherId", teacherId);
        paramsMap.put("loginName", loginName);
        paramsMap.put("classId", String.valueOf(classId));
        paramsMap.put("noteTime", String.valueOf(noteTime));
        paramsMap.put("noteText", noteText);
        paramsMap.put("isAudio", String.valueOf(audioType));
        paramsMap.put("isSignature", String.valueOf(isSignature));
        paramsMap.put("urgentNotice", urgentNotice);
        paramsMap.put("urgentTime", String.valueOf(urgentTime));
        paramsMap.put("audioTime", audioTime);
        paramsMap.put("timing", String.valueOf(timing));
        paramsMap.put("systemVersion", systemVersion);
        paramsMap.put("applyTime", String.valueOf(applyTime));
        paramsMap.put("isTime", String.valueOf(isTime));
        paramsMap.put("fileIds", fileIds);
        paramsMap.put("manyDay", String.valueOf(manyDay));
        paramsMap.put("originalImage", originalImage);
        paramsMap.put("networkFile", networkFile);
        paramsMap.put("signature", signature);

        // Image paths come from originalUrl; no images gives an empty list.
        ArrayList<String> imageUrls = new ArrayList<>();
        if (imageFiles != null) {
            for (int i = 0; i < imageFiles.size(); i++) {
                imageUrls.add(imageFiles.get(i).originalUrl);
            }
        }

        ArrayList<String> audioFileList = new ArrayList<>();
        if (audioFiles != null) {
            for (int j = 0; j < audioFiles.size(); j++) {
                // Each audio path is the audio directory string with urlHttp appended directly,
                // with no separator added here.
                audioFileList.add(StorageUtil.getDirectory(this.context, "audio") + audioFiles.get(j).urlHttp);
            }
        }

        // Only originalUrl is forwarded; a video with just mp4UrlHttp sets isAudio to 2 but passes
        // a null videoUrl.
        String videoUrl = null;
        if (videoFile != null && videoFile.originalUrl != null) {
            videoUrl = videoFile.originalUrl;
        }

        // 0 sits where NoteUploader passes record.noteID, followed by classId, noteTime and the
        // constant 1.
        UploadTask uploadTask = new UploadTask(this.context, imageUrls, audioFileList, videoUrl, paramsMap, 0, classId, noteTime, 1,
                new UploadTask.UploadCallback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(String str) {
                        callback.onError(str);
                    }

                    @Override
                    public void onNoNetwork() {
                        callback.onFinish();
                    }
                });
        // Runs the upload against the notice endpoint URL built from baseUrl.
        uploadTask.execute(new String[]{ApiEndpoints.baseUrl + ApiEndpoints.bjrecordPutNotice});
    }
}
