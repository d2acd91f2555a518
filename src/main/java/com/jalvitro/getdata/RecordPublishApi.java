/*
 * Publishes a class post with optional images and audio through a multipart upload. publishRecord
 * turns the audio list into local file names and the image list into paths, then signs fifteen
 * text fields. It gives UploadTask the files, every text field plus manyDay, originalImage and the
 * signature, and the target URL. The upload's start, success and no-network hooks reach onStart,
 * onResponse and onFinish of RecordPublishCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 动态发布API
 * 负责发布班级动态
 */
public class RecordPublishApi {

    private Context context;

    public RecordPublishApi(Context context) {
        this.context = context;
    }

    /**
     * 发布动态
     */
    public void publishRecord(int classId, int isTime, int timing, String audioTime,
                             int noteTime, String noteText, int applyTime,
                             ArrayList<ImageFile> akk, ArrayList<AudioFile> fls,
                             String urgentNotice, int urgentTime,
                             String systemVersion, String voteInformations,
                             int votingOptions, int manyDay,
                             final String originalImage,
                             RecordPublishCallback callback) {
        // Each entry is getDirectory's result joined directly to the item's urlHttp; no separator
        // is inserted between them.
        final ArrayList<String> fnames = new ArrayList<>();
        // Becomes "1" only when fls holds at least one item; null or empty leaves "0". This flag
        // is both signed and sent.
        String isAudio = "0";
        if (fls != null && fls.size() > 0) {
            isAudio = "1";
            for (int i = 0; i < fls.size(); i++) {
                fnames.add(constants.StorageUtil.getDirectory(context, "audio") + fls.get(i).urlHttp);
            }
        }

        final ArrayList<String> fpaths = new ArrayList<>();
        // A null akk gives an empty path list instead of an error; each image is taken by its
        // originalUrl.
        if (akk != null) {
            for (int j = 0; j < akk.size(); j++) {
                fpaths.add(akk.get(j).originalUrl);
            }
        }

        // The stored userId is signed and sent under the key teacherId.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("teacherId", teacherId);
        signParams.put("loginName", loginName);
        signParams.put("classId", classId + "");
        signParams.put("noteTime", noteTime + "");
        signParams.put("noteText", noteText);
        signParams.put("urgentNotice", urgentNotice);
        signParams.put("urgentTime", urgentTime + "");
        signParams.put("timing", timing + "");
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", applyTime + "");
        signParams.put("isTime", isTime + "");
        signParams.put("voteInformations", voteInformations);
        signParams.put("audioTime", audioTime);
        signParams.put("votingOptions", votingOptions + "");
        signParams.put("isAudio", isAudio);
        // The signed set leaves out manyDay and originalImage, which are sent below without being
        // signed; adding a key to only one of the two maps changes what the signature covers.
        String signature = SignatureUtils.generateSign(signParams, "bjrecord/putVoteInformation");

        final Map<String, String> partParams = new TreeMap<>();
        partParams.put("teacherId", teacherId);
        partParams.put("loginName", loginName);
        partParams.put("classId", String.valueOf(classId));
        partParams.put("noteTime", String.valueOf(noteTime));
        partParams.put("noteText", noteText);
        partParams.put("urgentNotice", urgentNotice);
        partParams.put("urgentTime", String.valueOf(urgentTime));
        partParams.put("timing", String.valueOf(timing));
        partParams.put("systemVersion", systemVersion);
        partParams.put("applyTime", String.valueOf(applyTime));
        partParams.put("isTime", String.valueOf(isTime));
        partParams.put("voteInformations", voteInformations);
        partParams.put("audioTime", audioTime);
        partParams.put("votingOptions", String.valueOf(votingOptions));
        partParams.put("isAudio", isAudio);
        // From here on, the keys exist only in the sent fields: manyDay, originalImage, then the
        // signature.
        partParams.put("manyDay", String.valueOf(manyDay));
        partParams.put("originalImage", originalImage);
        partParams.put("signature", signature);

        // fpaths carries the image paths and fnames the audio names. Both are always non-null
        // lists, empty when there is nothing to attach.
        UploadTask nNtcTask = new UploadTask(context, fpaths, fnames, null,
                partParams, 0, classId, noteTime, 1, new UploadTask.UploadCallback() {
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
                // onFinish is used only when the upload reports no network.
                callback.onFinish();
            }
        });
        // The URL is supplied when the task is executed rather than in the constructor.
        nNtcTask.execute(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordPutVoteInformation);
    }

    /**
     * API回调接口
     */
    public interface RecordPublishCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
