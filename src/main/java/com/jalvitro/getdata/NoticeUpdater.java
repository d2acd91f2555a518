/*
 * Edits a published class notice, uploading any newly added media in the same request. The audio,
 * image and video arguments yield the isAudio flag as text and the lists of local files still to
 * upload, and userId and loginName come from preferences. Sixteen fields are signed under
 * bjrecord/updateNotice. The full form plus signature is handed to an UploadTask together with the
 * media paths, noteId, type, stu_id and the constant 1, and the task is executed against the
 * update notice endpoint.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.VideoFile;
import constants.StorageUtil;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 修改已发布的通知
 * <p> 对应接口：POST /bjrecord/updateNotice
 */
public class NoticeUpdater {

    /**
     * Used for preference reads, for resolving the audio directory and for constructing the
     * UploadTask.
     */
    private final Context context;

    public interface NoticeUpdateCallback {
        void onSuccess();
        void onError(String msg);
        void onFinish();
    }
    public NoticeUpdater(Context context) { this.context = context; }


    public void updateNotice(int type, int noteId, int stu_id, int id,
                             long herLoveTop, String systemVersion, String voiceDuration,
                             int applyTime, String note_style, int photo, String annexIds,
                             ArrayList<ImageFile> imageSet, ArrayList<AudioFile> audioSet,
                             VideoFile vSet, String urgentNotice, int urgentTime,
                             String fileIds, int dy, String oriss, String web,
                             final NoticeUpdateCallback callback) {

        /* 1. 构建 audio 参数 */
        ArrayList<String> sets = new ArrayList<>();
        // voice is kept as text because it goes into both maps unchanged. It starts at "0",
        // becomes "1" when audioSet has any entry, and otherwise becomes "2" when vSet has
        // mp4UrlHttp or originalUrl. With both audio and video present the result is "1".
        String voice = "0";
        if (audioSet != null && audioSet.size() > 0) {
            voice = "1";
            for (int i = 0; i < audioSet.size(); i++) {
                // Only isNew entries are uploaded. Their path is urlHttp prefixed with the
                // directory StorageUtil returns for "audio". Older entries still set voice to "1"
                // but add no path.
                if (audioSet.get(i).isNew) {
                    sets.add(StorageUtil.getDirectory(context, "audio") +
                             audioSet.get(i).urlHttp);
                }
            }
        } else if (vSet != null &&
                (vSet.mp4UrlHttp != null || vSet.originalUrl != null)) {
            voice = "2";
        }

        /* 2. 构建 image 参数 */
        ArrayList<String> set = new ArrayList<>();
        // A null imageSet gives an empty list. New images are queued by their originalUrl with no
        // prefix.
        if (imageSet != null) {
            for (int i = 0; i < imageSet.size(); i++) {
                if (imageSet.get(i).isNew) {
                    set.add(imageSet.get(i).originalUrl);
                }
            }
        }

        /* 3. 视频文件 */
        String moviePath = null;
        // A video that has only mp4UrlHttp sets voice to "2" but leaves moviePath null, so no
        // video file is uploaded.
        if (vSet != null && vSet.originalUrl != null) {
            moviePath = vSet.originalUrl;
        }

        /* 4. 公共信息 */
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        /* 5. 签名 */
        Map<String, String> signParams = new TreeMap<>();
        // type is sent as classId, stu_id as noteTime, note_style as noteText, photo as
        // isSignature, herLoveTop as timing and id as isTime. herLoveTop is a long, so both "" +
        // herLoveTop and String.valueOf print the full digits; for example, 5000000000 stays
        // "5000000000" even though it exceeds the int range.
        signParams.put("teacherId", userId);
        signParams.put("loginName", loginName);
        signParams.put("classId", "" + type);
        signParams.put("noteId", "" + noteId);
        signParams.put("noteTime", "" + stu_id);
        signParams.put("noteText", note_style);
        signParams.put("isAudio", voice);
        signParams.put("isSignature", "" + photo);
        signParams.put("urgentNotice", urgentNotice);
        signParams.put("urgentTime", "" + urgentTime);
        signParams.put("audioTime", voiceDuration);
        signParams.put("timing", "" + herLoveTop);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", "" + applyTime);
        signParams.put("isTime", "" + id);
        signParams.put("annexIds", annexIds);
        String signature = SignatureUtils.generateSign(signParams, "bjrecord/updateNotice");

        /* 6. 业务参数 */
        Map<String, String> params = new TreeMap<>();
        // The first sixteen entries mirror the signed map with identical text. fileIds, manyDay,
        // originalImage and networkFile are posted but are not part of the signature.
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("classId", String.valueOf(type));
        params.put("noteId", String.valueOf(noteId));
        params.put("noteTime", String.valueOf(stu_id));
        params.put("noteText", note_style);
        params.put("isAudio", voice);
        params.put("isSignature", String.valueOf(photo));
        params.put("urgentNotice", urgentNotice);
        params.put("urgentTime", String.valueOf(urgentTime));
        params.put("audioTime", voiceDuration);
        params.put("timing", String.valueOf(herLoveTop));
        params.put("systemVersion", systemVersion);
        params.put("applyTime", String.valueOf(applyTime));
        params.put("isTime", String.valueOf(id));
        params.put("annexIds", annexIds);
        params.put("fileIds", fileIds);
        params.put("manyDay", String.valueOf(dy));
        params.put("originalImage", oriss);
        params.put("networkFile", web);
        params.put("signature", signature);

        /* 7. 调用通用后台上传任务 */
        new UploadTask(context, set, sets, moviePath, params,
                noteId, type, stu_id, 1, new UploadTask.UploadCallback() {
            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onSuccess(String jsonString) {
                callback.onError(jsonString);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }
        }).execute(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordUpdateNotice);
    }
}
