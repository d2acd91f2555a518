/*
 * Submits a teacher's note for a record, together with any image, audio and video attachments,
 * through UploadTask. submit turns the label id list into a comma-separated string and delegates
 * to doSubmit. doSubmit derives the isAudio flag, signs a subset of the fields, assembles the full
 * parameter map and collects local paths for each kind of attachment. UploadTask receives the
 * paths, the parameters and several record values, and its start, success and no-network events
 * are forwarded to UploadCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;
import android.text.TextUtils;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import constants.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NoteUploader {
    private final Context context;
    private final String userId;

    public NoteUploader(Context context) {
        this.context = context;
        // userId is read once at construction and reused for every submit, so a later change in
        // preferences is not seen by an existing instance.
        this.userId = PreferenceHelper.getString(context, "userId", "");
    }

    public interface UploadCallback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }

    private void doSubmit(Record record, String objIds, String labelIds, String audioTimeStr, int noteTime,
                          String noteText, int isReply, int isSignature,
                          ArrayList<ImageFile> imageFiles, ArrayList<AudioFile> audioFiles, VideoFile videoFile,
                          String appVersion, String urgentNotice, int urgentTime, int isTime, int timing,
                          String fileIds, int manyDay, String originalImage, String networkFile,
                          UploadCallback callback) {

        // isAudio: 1 when audio is attached, 2 when a video is attached, 0 otherwise
        int audioType = 0;
        // With two audio files and a video, audioType is 1, because audio is checked first; the
        // video is still handed to UploadTask through videoUrl if it has an originalUrl.
        if (audioFiles != null && audioFiles.size() > 0) {
            audioType = 1;
        } else if (videoFile != null && (videoFile.mp4UrlHttp != null || videoFile.originalUrl != null)) {
            // A video counts when either mp4UrlHttp or originalUrl is set.
            audioType = 2;
        }

        // signMap holds the ten fields passed to generateSign. paramsMap repeats them with the
        // same values and adds the remaining settings and the signature, so any field edited in
        // one map must be edited identically in the other.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("userId", this.userId);
        signMap.put("classId", String.valueOf(record.classId));
        signMap.put("objIds", objIds);
        signMap.put("objType", String.valueOf(record.objType));
        signMap.put("noteTime", String.valueOf(noteTime));
        signMap.put("noteText", noteText);
        signMap.put("isReply", String.valueOf(isReply));
        signMap.put("isAudio", String.valueOf(audioType));
        signMap.put("audioTime", audioTimeStr);
        signMap.put("labelIds", labelIds);
        String signature = SignatureUtils.generateSign(signMap, "bjcomment/putNotesTeacher");

        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("userId", this.userId);
        paramsMap.put("classId", String.valueOf(record.classId));
        paramsMap.put("objIds", objIds);
        paramsMap.put("objType", String.valueOf(record.objType));
        paramsMap.put("noteTime", String.valueOf(noteTime));
        paramsMap.put("noteText", noteText);
        paramsMap.put("isReply", String.valueOf(isReply));
        paramsMap.put("isAudio", String.valueOf(audioType));
        paramsMap.put("isSignature", String.valueOf(isSignature));
        paramsMap.put("urgentNotice", urgentNotice);
        paramsMap.put("urgentTime", String.valueOf(urgentTime));
        paramsMap.put("labelIds", labelIds);
        paramsMap.put("appVersion", appVersion);
        paramsMap.put("audioTime", audioTimeStr);
        paramsMap.put("isTime", String.valueOf(isTime));
        paramsMap.put("timing", String.valueOf(timing));
        paramsMap.put("fileIds", fileIds);
        paramsMap.put("manyDay", String.valueOf(manyDay));
        paramsMap.put("originalImage", originalImage);
        paramsMap.put("networkFile", networkFile);
        paramsMap.put("signature", signature);

        // Images are passed by originalUrl; a null imageFiles yields an empty list, not null.
        ArrayList<String> imageUrls = new ArrayList<>();
        if (imageFiles != null) {
            for (int i = 0; i < imageFiles.size(); i++) {
                imageUrls.add(imageFiles.get(i).originalUrl);
            }
        }

        ArrayList<String> audioList = new ArrayList<>();
        if (audioFiles != null) {
            for (int j = 0; j < audioFiles.size(); j++) {
                // Each audio path is the audio directory string with urlHttp appended directly; no
                // separator is added here.
                audioList.add(StorageUtil.getDirectory(this.context, "audio") + audioFiles.get(j).urlHttp);
            }
        }

        // Only originalUrl is used for the video. A video with just mp4UrlHttp still sets isAudio
        // to 2 but gives UploadTask a null videoUrl.
        String videoUrl = null;
        if (videoFile != null && videoFile.originalUrl != null) {
            videoUrl = videoFile.originalUrl;
        }

        // record.noteID, record.classId, noteTime and the constant 1 are passed through to
        // UploadTask unchanged, followed by the callback bridge.
        UploadTask uploadTask = new UploadTask(this.context, imageUrls, audioList, videoUrl, paramsMap,
                record.noteID, record.classId, noteTime, 1, new UploadTask.UploadCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String str) {
                callback.onResponse(str);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }
        });
        // The only execute argument is the full endpoint URL built from baseUrl.
        uploadTask.execute(new String[]{ApiEndpoints.baseUrl + ApiEndpoints.bjcommentPutNotesTeacher});
    }

    public void submit(Record record, String objIds, List<Integer> list, String audioTimeStr, int noteTime,
                       String noteText, int isReply, int isSignature, ArrayList<ImageFile> imageFiles,
                       ArrayList<AudioFile> audioFiles, VideoFile videoFile, String appVersion, String urgentNotice,
                       int urgentTime, int isTime, int timing, String fileIds, int manyDay, String originalImage,
                       String networkFile, UploadCallback callback) {

        // A null list becomes an empty labelIds, and an empty list also joins to an empty string;
        // [3, 7] becomes "3,7".
        String labelIds = list == null ? "" : TextUtils.join(",", list);
        doSubmit(record, objIds, labelIds, audioTimeStr, noteTime, noteText, isReply, isSignature, imageFiles,
                audioFiles, videoFile, appVersion, urgentNotice, urgentTime, isTime, timing, fileIds, manyDay,
                originalImage, networkFile, callback);
    }
}
