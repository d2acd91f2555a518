/*
 * Edits a home-school note that was already sent, uploading any newly added media in the same
 * request. From the audio, image and video arguments it derives the isAudio flag and the lists of
 * local files still to upload. It reads userId and loginName from preferences and signs a subset
 * of the fields under bjcomment/updateNotesTeacher. It then builds the full form including the
 * signature. An UploadTask receives the image paths, audio paths, video path and form, plus
 * record.noteID, record.classId, id and the constant 1, and is executed against the update
 * endpoint.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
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
 * 修改已发送的家校联系内容
 * 对应接口：POST /bjcomment/updateNotesTeacher
 */
public class NoteUpdater {

    /**
     * Used for preference reads, for resolving the audio directory and for constructing the
     * UploadTask.
     */
    private final Context context;

    public NoteUpdater(Context context) {
        this.context = context;
    }

    /**
     * @param systemVersion        系统版本
     * @param voiceDuration        音频的时间
     * @param content              文字内容
     */
    public void updateNotesTeacher(final Record record, final String systemVersion, final int id, final String voiceDuration, String content,
                                   final int photo, int face, String rePlyStureIds, ArrayList<ImageFile> imageSet,
                                   ArrayList<AudioFile> audioSet, VideoFile vSet, String web_url,
                                   int top, int filePhoto, int herLoveTop, int zdystime, String cc,
                                   int dy, String oris, String url, final NoteUpdateCallback callback) {

        /* 1. 构建要上传的音频参数 */
        ArrayList<String> sets = new ArrayList<>();
        // voice becomes isAudio. It is 1 when audioSet has any entry, otherwise 2 when vSet has an
        // mp4UrlHttp or originalUrl, otherwise 0. Audio takes precedence: one audio file plus a
        // video still gives 1, and moviePath below is still taken from the video.
        int voice;
        if (audioSet != null && audioSet.size() > 0) {
            voice = 1;
            for (int i = 0; i < audioSet.size(); i++) {
                // Only entries flagged isNew are queued for upload. Each path is formed by
                // prefixing urlHttp with the directory StorageUtil returns for "audio". Entries
                // that are already uploaded still make voice 1 but add no path.
                if (audioSet.get(i).isNew) { //判断是否是本地状态
                    sets.add(StorageUtil.getDirectory(context, "audio") + audioSet.get(i).urlHttp);
                }
            }
        } else if (vSet != null && (vSet.mp4UrlHttp != null || vSet.originalUrl != null)) {
            voice = 2;
        } else {
            voice = 0;
        }

        /* 2. 构建要上传的图片参数 */
        ArrayList<String> set = new ArrayList<>();
        // A null imageSet leaves set empty. New images contribute their originalUrl as it is, with
        // no directory prefix, unlike the audio files.
        if (imageSet != null) {
            for (int i = 0; i < imageSet.size(); i++) {
                if (imageSet.get(i).isNew) {//判断是否是本地状态
                    set.add(imageSet.get(i).originalUrl);
                }
            }
        }

        /* 3. 视频文件路径 */
        String moviePath = null;
        // moviePath stays null unless the video has an originalUrl. A video known only by
        // mp4UrlHttp still sets voice to 2 but gives no file to upload.
        if (vSet != null) {
            if (vSet.originalUrl != null) {
                moviePath = vSet.originalUrl;
            }
        }

        /* 4. 用户信息 */
        final String userId    = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        /* 5. 签名 */
        final Map<String, String> signParams = new TreeMap<>();
        // Fifteen fields are signed. Several arguments travel under other keys: photo is isReply,
        // face is isSignature, web_url is urgentNotice, top is urgentTime, filePhoto is applyTime
        // and rePlyStureIds is delAnnexUrls.
        signParams.put("teacherId",     userId);
        signParams.put("loginName",     loginName);
        signParams.put("classId",       record.classId + "");
        signParams.put("objType",       "0");
        signParams.put("noteId",        record.noteID + "");
        signParams.put("noteText",      content);
        signParams.put("isReply",       photo + "");
        signParams.put("isAudio",       voice + "");
        signParams.put("isSignature",   face + "");
        signParams.put("urgentNotice",  web_url);
        signParams.put("urgentTime",    top + "");
        signParams.put("audioTime",     voiceDuration);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime",     filePhoto + "");
        signParams.put("delAnnexUrls",  rePlyStureIds);
        String signature = SignatureUtils.generateSign(signParams, "bjcomment/updateNotesTeacher");

        /* 6. 公共参数 Map（关键词参数便于阅读） */
        Map<String, String> params = new TreeMap<>();
        // Every signed entry is repeated with the same text, so record.classId 7 is "7" in both
        // maps. In addition, id is sent as noteTime, and herLoveTop, zdystime, cc, dy, oris and
        // url fill isTime, timing, fileIds, manyDay, originalImage and networkFile. None of these
        // extra keys is part of the signature.
        params.put("teacherId",     userId);
        params.put("loginName",     loginName);
        params.put("classId",       String.valueOf(record.classId));
        params.put("objType",       "0");
        params.put("noteTime",      String.valueOf(id));
        params.put("noteId",        String.valueOf(record.noteID));
        params.put("noteText",      content);
        params.put("isReply",       String.valueOf(photo));
        params.put("isSignature",   String.valueOf(face));
        params.put("isAudio",       String.valueOf(voice));
        params.put("audioTime",     voiceDuration);
        params.put("systemVersion", systemVersion);
        params.put("applyTime",     String.valueOf(filePhoto));
        params.put("delAnnexUrls",  rePlyStureIds);
        params.put("urgentNotice",  web_url);
        params.put("urgentTime",    String.valueOf(top));
        params.put("isTime",        String.valueOf(herLoveTop));
        params.put("timing",        String.valueOf(zdystime));
        params.put("fileIds",       cc);
        params.put("manyDay",       String.valueOf(dy));
        params.put("originalImage", oris);
        params.put("networkFile",   url);
        // signature is added only to the posted map, after it has been computed from signParams.
        // Putting it into signParams would change the signed content.
        params.put("signature",     signature);

        /* 7. 调用 UploadTask */
        new UploadTask(context, set, sets, moviePath, params, record.noteID, record.classId, id, 1,
                new UploadTask.UploadCallback() {
                    @Override
                    public void onStart() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onSuccess(String result) {
                        callback.onError(result);
                    }

                    @Override
                    public void onNoNetwork() {
                        callback.onFinish();
                    }
                }).execute(ApiEndpoints.baseUrl + ApiEndpoints.bjcommentUpdateNotesTeacher);
    }

    /** 音视频/内容更新回调 */
    public interface NoteUpdateCallback {
        void onSuccess();
        void onError(String msg);
        void onFinish();
    }

}
