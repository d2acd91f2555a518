/*
 * Forwards a vote item to classes, uploading any new images and audio with it. The method splits
 * the attachments into files to upload and ids of files already on the server, then signs the text
 * fields. It hands the file paths and form fields to an UploadTask, which posts them to the
 * vote-forward endpoint. The upload's start, success and no-network events go to the caller's
 * Callback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import constants.StorageUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class VoteForwardRequest {
    /**
     * Context used for preference reads, the audio directory lookup and the UploadTask.
     */
    private Context context;

    public VoteForwardRequest(Context context) {
        this.context = context;
    }

    public void requestVoteForward(String classIds, String systemVersion, int isTime, int timing, int noteTime, String voteInformations, ArrayList<AudioFile> audioFiles, ArrayList<ImageFile> imageFiles, String urgentNotice, int urgentTime, int recordId, String audioTime, String noteText, int votingOptions, int manyDay, String originalImage, final Callback callback) {
        // The stored userId is sent as teacherId, and loginName is also read from preferences.
        String teacherId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        // isAudio stays "0" unless the audio list is non-empty. annexUrl gathers the ids of
        // attachments that are already uploaded, each followed by a comma.
        String isAudio = "0";
        StringBuilder annexUrl = new StringBuilder();
        ArrayList<String> imgPaths = new ArrayList<>();
        if (imageFiles != null) {
            // 要上传的图片
            for (int i = 0; i < imageFiles.size(); i++) {
                // New images are uploaded from originalUrl, and existing ones add their imgId to
                // annexUrl. Example: a new image at /a.jpg, an old image with imgId 12 and one old
                // audio with audioId 7 give imgPaths [/a.jpg], annexUrl "12,7," and isAudio "1".
                if (imageFiles.get(i).isNew) {
                    imgPaths.add(imageFiles.get(i).originalUrl);
                } else {
                    annexUrl.append(imageFiles.get(i).imgId).append(",");
                }
            }
        }
        ArrayList<String> audioPaths = new ArrayList<>();
        // isAudio becomes "1" whenever any audio is present, even if none of it is new. A null or
        // empty list leaves it at "0".
        if (audioFiles != null && audioFiles.size() > 0) {
            // 要上传的音频
            isAudio = "1";
            for (int i = 0; i < audioFiles.size(); i++) {
                if (audioFiles.get(i).isNew) {
                    // A new audio file's path is the app's audio directory followed by urlHttp.
                    audioPaths.add(StorageUtil.getDirectory(context, "audio") + audioFiles.get(i).urlHttp);
                } else {
                    annexUrl.append(audioFiles.get(i).audioId).append(",");
                }
            }
        }

        // 签名
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("teacherId", teacherId);
        signMap.put("loginName", loginName);
        signMap.put("classIds", classIds);
        signMap.put("noteTime", String.valueOf(noteTime));
        signMap.put("noteText", noteText);
        signMap.put("isAudio", isAudio);
        signMap.put("urgentNotice", urgentNotice);
        signMap.put("urgentTime", String.valueOf(urgentTime));
        signMap.put("timing", String.valueOf(timing));
        signMap.put("isTime", String.valueOf(isTime));
        signMap.put("systemVersion", systemVersion);
        // applyTime is filled from noteTime both here and in params, so the two maps agree.
        signMap.put("applyTime", String.valueOf(noteTime));
        signMap.put("voteInformations", voteInformations);
        signMap.put("audioTime", audioTime);
        signMap.put("votingOptions", String.valueOf(votingOptions));
        signMap.put("annexUrl", annexUrl.toString());
        signMap.put("recordId", String.valueOf(recordId));
        // manyDay and originalImage are posted below but are not in this signed map. Images and
        // audio count toward the signature only through annexUrl.
        final String signature = SignatureUtils.generateSign(signMap, "studentvoteinformation/forwardVoteInformation");

        // 请求参数
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("classIds", classIds);
        params.put("noteTime", String.valueOf(noteTime));
        params.put("noteText", noteText);
        params.put("isAudio", isAudio);
        params.put("urgentNotice", urgentNotice);
        params.put("urgentTime", String.valueOf(urgentTime));
        params.put("timing", String.valueOf(timing));
        params.put("isTime", String.valueOf(isTime));
        params.put("systemVersion", systemVersion);
        params.put("applyTime", String.valueOf(noteTime));
        params.put("voteInformations", voteInformations);
        params.put("audioTime", audioTime);
        params.put("votingOptions", String.valueOf(votingOptions));
        params.put("annexUrl", annexUrl.toString());
        params.put("recordId", String.valueOf(recordId));
        params.put("manyDay", String.valueOf(manyDay));
        params.put("originalImage", originalImage);
        params.put("signature", signature);

        // In this callback, onFinish is called only from onNoNetwork.
        UploadTask uploadTask = new UploadTask(context, imgPaths, audioPaths, null, params, 0, 0, 0, 0, new UploadTask.UploadCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String response) {
                callback.onResponse(response);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }
        });
        // The endpoint URL is passed to execute rather than to the constructor.
        uploadTask.execute(ApiEndpoints.baseUrl + ApiEndpoints.studentvoteinformationForwardVoteInformation);
    }

    /**
     * Caller hooks. onFinish marks only the no-network case.
     */
    public interface Callback {
        void onStart();

        void onResponse(String result);

        void onFinish();
    }
}
