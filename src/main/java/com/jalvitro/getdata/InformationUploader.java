/*
 * Publishes a class notice, with optional images and audio recordings, through an UploadTask that
 * receives the local file paths together with the form fields. uploadInformation reads the user
 * from preferences and derives isAudio from the audio list. It signs a subset of the fields,
 * builds the full post map, collects the image and audio paths, and runs the task against the
 * putInformation endpoint. The task's start, success and no-network hooks are forwarded to the
 * caller's onSuccess, onFailure and onFinished.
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

public class InformationUploader {
    private Context context;

    public InformationUploader(Context ctx) {
        this.context = ctx;
    }

    public void uploadInformation(final ArrayList<ImageFile> list,final ArrayList<AudioFile> audioList, final String content,
                                  int reminderTime, int classID, String urgentContent,int isTime,
                                  int timing,int noticeType,
                                  String systemVersion,int applyTime,String audioDuration,String annexIds,int manyDay,
                                  String originalImage,final Callback callback) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // isAudio is "1" whenever the audio list has at least one entry, so two recordings give
        // "1"; a null or empty list leaves "0".
        String isAudio = "0";
        if (audioList != null && audioList.size() > 0) {
            isAudio = "1";
        }

        // These are the signed fields. manyDay and originalImage are put only into postMap below,
        // so they are sent but are not part of the signature input.
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("teacherId", userId);
        map.put("loginName", loginName);
        map.put("classId", "" + classID);
        map.put("noteTime", "" + reminderTime);
        map.put("noteText", content);
        map.put("urgentNotice", urgentContent);
        // Several parameters change name on the way out: noticeType is sent as urgentTime,
        // reminderTime as noteTime, classID as classId and annexIds as informations.
        map.put("urgentTime", ""+noticeType);
        map.put("isTime", "" + isTime);
        map.put("timing", "" + timing);
        map.put("systemVersion", systemVersion);
        map.put("applyTime", "" + applyTime);
        map.put("informations", annexIds);
        map.put("isAudio", isAudio);
        map.put("audioTime", audioDuration);
        final String signature = SignatureUtils.generateSign(map, "bjrecord/putInformation");

        Map<String, String> postMap = new TreeMap<String, String>();
        postMap.put("teacherId", userId);
        postMap.put("loginName", loginName);
        postMap.put("classId", String.valueOf(classID));
        postMap.put("noteTime", String.valueOf(reminderTime));
        postMap.put("noteText", content);
        postMap.put("urgentNotice", urgentContent);
        postMap.put("urgentTime", String.valueOf(noticeType));
        postMap.put("isTime", String.valueOf(isTime));
        postMap.put("timing", String.valueOf(timing));
        postMap.put("systemVersion", systemVersion);
        postMap.put("applyTime", String.valueOf(applyTime));
        postMap.put("informations", annexIds);
        postMap.put("manyDay", String.valueOf(manyDay));
        postMap.put("isAudio", isAudio);
        postMap.put("audioTime", audioDuration);
        postMap.put("originalImage", originalImage);
        postMap.put("signature", signature);

        // Each image contributes its originalUrl unchanged; a null list leaves urls empty and the
        // task gets no images.
        final ArrayList<String> urls = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                urls.add(list.get(i).originalUrl);
            }
        }

        final ArrayList<String> aurls = new ArrayList<>();
        if (audioList != null) {
            for (int i = 0; i < audioList.size(); i++) {
                // Each audio path is the app's audio directory followed directly by the item's
                // urlHttp, joined by plain string concatenation with nothing added between them.
                aurls.add(constants.StorageUtil.getDirectory(context, "audio")
                        + audioList.get(i).urlHttp);
            }
        }

        // The null argument and the four zeros are passed to UploadTask positionally and
        // unchanged; the endpoint URL goes to execute rather than to the constructor.
        new UploadTask(context, urls, aurls, null,
                postMap, 0, 0, 0, 0, new UploadTask.UploadCallback() {

            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onSuccess(String result) {
                // The upload's success result string is handed to the caller through onFailure.
                callback.onFailure(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinished();
            }

        }).execute(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordPutInformation);
    }

    public interface Callback{
        void onSuccess();

        void onFailure(String result);

        void onFinished();
    }
}
