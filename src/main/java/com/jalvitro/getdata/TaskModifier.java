/*
 * Modifies an existing task record by uploading its signed fields and any new image and audio
 * files through UploadTask. modifyTask collects image paths, builds audio paths and sets isAudio
 * to 1 when at least one audio file exists. It then signs seventeen fields and posts the same
 * seventeen plus the signature. No video is passed and the numeric UploadTask arguments are all 0;
 * the task's events are relayed to ModifyCallback.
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

public class TaskModifier {
    private Context context;

    public interface ModifyCallback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }

    public TaskModifier(Context context) {
        this.context = context;
    }

    public void modifyTask(int recordId, String systemVersion, int applyTime, int taskMode, int classId, int isTime,
                           int timing, String audioTime, String noteContent, int isSignature,
                           ArrayList<ImageFile> imageFileList, ArrayList<AudioFile> audioFileList,
                           String urgentNotice, long urgentTime, String annexIds, ModifyCallback callback) {

        // The stored userId is sent under the key teacherId in both maps; missing preferences
        // become empty strings.
        final String userId = PreferenceHelper.getString(this.context, "userId", "");
        final String loginName = PreferenceHelper.getString(this.context, "loginName", "");

        // A null imageFileList leaves this list empty; each entry is the image's originalUrl.
        ArrayList<String> imageFiles = new ArrayList<>();
        if (imageFileList != null) {
            for (int i = 0; i < imageFileList.size(); i++) {
                imageFiles.add(imageFileList.get(i).originalUrl);
            }
        }

        // Only audio decides isAudio here. There is no video case, so the value is always 0 or 1.
        int isAudioInt = 0;
        ArrayList<String> audioFiles = new ArrayList<>();
        if (audioFileList != null && audioFileList.size() > 0) {
            for (int j = 0; j < audioFileList.size(); j++) {
                // Each path is the audio directory string with urlHttp appended directly, with no
                // separator added.
                audioFiles.add(StorageUtil.getDirectory(this.context, "audio") + audioFileList.get(j).urlHttp);
            }
            isAudioInt = 1;
        }

        // The seventeen signed keys are repeated with identical values in paramsMap; a value
        // changed in only one map makes the posted fields differ from the signed ones.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("teacherId", userId);
        signMap.put("loginName", loginName);
        signMap.put("recordId", String.valueOf(recordId));
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", String.valueOf(applyTime));
        signMap.put("taskMode", String.valueOf(taskMode));
        signMap.put("classId", String.valueOf(classId));
        signMap.put("noteText", noteContent);
        // isReply is fixed at "0" for this request, in both maps.
        signMap.put("isReply", "0");
        signMap.put("isSignature", String.valueOf(isSignature));
        signMap.put("isAudio", String.valueOf(isAudioInt));
        signMap.put("urgentNotice", urgentNotice);
        // urgentTime is a long and is sent as its decimal text.
        signMap.put("urgentTime", String.valueOf(urgentTime));
        signMap.put("audioTime", audioTime);
        signMap.put("annexIds", annexIds);
        signMap.put("timing", String.valueOf(timing));
        signMap.put("isTime", String.valueOf(isTime));
        String signature = SignatureUtils.generateSign(signMap, "bjrecord/modifyTask");

        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("teacherId", userId);
        paramsMap.put("loginName", loginName);
        paramsMap.put("recordId", String.valueOf(recordId));
        paramsMap.put("systemVersion", systemVersion);
        paramsMap.put("applyTime", String.valueOf(applyTime));
        paramsMap.put("taskMode", String.valueOf(taskMode));
        paramsMap.put("classId", String.valueOf(classId));
        paramsMap.put("noteText", noteContent);
        paramsMap.put("isReply", "0");
        paramsMap.put("isSignature", String.valueOf(isSignature));
        paramsMap.put("isAudio", String.valueOf(isAudioInt));
        paramsMap.put("urgentNotice", urgentNotice);
        paramsMap.put("urgentTime", String.valueOf(urgentTime));
        paramsMap.put("audioTime", audioTime);
        paramsMap.put("annexIds", annexIds);
        paramsMap.put("timing", String.valueOf(timing));
        paramsMap.put("isTime", String.valueOf(isTime));
        paramsMap.put("signature", signature);

        // The null video and the four zero arguments differ from the submitters, which pass a
        // video path and note values here.
        UploadTask uploadTask = new UploadTask(this.context, imageFiles, audioFiles, null, paramsMap, 0, 0, 0, 0,
                new UploadTask.UploadCallback() {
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
        // Runs the upload against the modify-task endpoint URL built from baseUrl.
        uploadTask.execute(new String[]{ApiEndpoints.baseUrl + ApiEndpoints.bjrecordModifyTask});
    }
}
