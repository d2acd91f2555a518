/*
 * Forwards a note to one or more classes, uploading any new image and audio files together with
 * the form fields. Attachments are split: new files become local paths handed to UploadTask, while
 * existing ones add their ids to a comma-separated annexUrl. A first TreeMap is signed against
 * studentinformation/forwardInformation. A second map with the same values plus manyDay,
 * originalImage and signature is then sent by UploadTask to the forwardInformation endpoint, with
 * its events mapped onto ForwardInformationCallback.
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

import constants.StorageUtil;

public class ForwardInformationApi {
    private Context context;

    public ForwardInformationApi(Context context) {
        this.context = context;
    }
    public interface ForwardInformationCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    public void forwardInformation(final String classIds, final String systemVersion, final int isTime, final int timing, final int noteTime, final String informations, final ArrayList<ImageFile> imageFiles, final ArrayList<AudioFile> audioFiles, final String urgentNotice, final int urgentTime, final int recordId, final String audioTime, final String noteText, final int manyDay, final String originalImage, final ForwardInformationCallback callback){
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // The image and audio loops share this builder, and each id is followed by a comma. For
        // example, two existing images with ids 5 and 9 give "5,9,".
        final StringBuilder annexUrl = new StringBuilder();
        final ArrayList<String> imagePaths = new ArrayList<>();
        if (imageFiles != null && imageFiles.size() > 0) {
            for (int i = 0; i < imageFiles.size(); i++) {
                // isNew marks a file not yet on the server. Its originalUrl is taken as the local
                // path to upload.
                if (imageFiles.get(i).isNew) {
                    String originalUrl = imageFiles.get(i).originalUrl;
                    imagePaths.add(originalUrl);
                } else {
                    annexUrl.append(imageFiles.get(i).imgId).append(",");
                }
            }
        }
        final ArrayList<String> audioPaths = new ArrayList<>();
        // isAudio becomes "1" whenever the audio list is non-empty, even if every entry is an
        // existing file that only adds its id to annexUrl.
        String isAudio = "0";
        if (audioFiles != null && audioFiles.size() > 0) {
            isAudio = "1";
            for (int i = 0; i < audioFiles.size(); i++) {
                if (audioFiles.get(i).isNew) {
                    // The upload path is the audio directory from StorageUtil joined directly to
                    // urlHttp, with no separator added here.
                    audioPaths.add(StorageUtil.getDirectory(context, "audio") + audioFiles.get(i).urlHttp);
                } else {
                    annexUrl.append(audioFiles.get(i).audioId).append(",");
                }
            }
        }
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", userId);
        params.put("loginName", loginName);
        params.put("classIds", classIds);
        params.put("noteTime", noteTime + "");
        params.put("noteText", noteText);
        params.put("isAudio", isAudio);
        params.put("urgentNotice", urgentNotice);
        params.put("urgentTime", urgentTime + "");
        params.put("timing", timing + "");
        params.put("isTime", isTime + "");
        params.put("systemVersion", systemVersion);
        // applyTime is filled from noteTime rather than from a separate argument, so both keys
        // carry the same number.
        params.put("applyTime", noteTime + "");
        params.put("informations", informations);
        params.put("audioTime", audioTime);
        params.put("annexUrl", annexUrl.toString());
        params.put("recordId", recordId + "");
        // manyDay and originalImage are not in the signed map. They are added only to the posted
        // map below.
        final String signature = SignatureUtils.generateSign(params, "studentinformation/forwardInformation");
        // A fresh map is built for posting and must reproduce every signed value exactly. Int
        // fields use String.valueOf, which gives the same text as the concatenation above.
        params = new TreeMap<>();
        params.put("teacherId", userId);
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
        params.put("informations", informations);
        params.put("audioTime", audioTime);
        params.put("annexUrl", annexUrl.toString());
        params.put("recordId", String.valueOf(recordId));
        params.put("manyDay", String.valueOf(manyDay));
        params.put("originalImage", originalImage);
        params.put("signature", signature);
        // No video path is passed, and the four zero arguments are handed to UploadTask unchanged.
        UploadTask uploadTask = new UploadTask(context, imagePaths, audioPaths, null, params, 0, 0, 0, 0, new UploadTask.UploadCallback() {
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
        uploadTask.execute(ApiEndpoints.baseUrl + ApiEndpoints.studentinformationForwardInformation);
    }
}
