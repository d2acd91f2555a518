/*
 * Updates an existing vote note and uploads only the media added since it was last saved.
 * updateVoteInformation reads the user from preferences and collects local paths for audio and
 * image entries flagged isNew. It signs most fields under "bjrecord/updateVoteInformation" and
 * builds a post map with those fields plus manyDay, originalImage and the signature. An UploadTask
 * then runs against the update endpoint, with start, success and no-network forwarded to the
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

public class NoteUpdater2 {
    private Context context;

    public NoteUpdater2(Context ctx) {
        this.context = ctx;
    }


    public void updateVoteInformation(int classId, int noteId, String systemVersion, int is_time, int timing,
                                      int noteTime, String informations, ArrayList<AudioFile> audioList,
                                      ArrayList<ImageFile> imageList, String urgentNote, int urgentTime,String annexIds,
                                      String audioTime,String noteText,int votingOptions,int manyDay,String originalImage,final Callback callback) {
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final ArrayList<String> aurls = new ArrayList<>();
        // isAudio depends only on the list being non-empty, not on isNew. A list of two previously
        // saved recordings gives isAudio "1" but uploads no audio files.
        String isAudio = "0";
        if (audioList != null && audioList.size() > 0) {
            isAudio = "1";
            for (int i = 0; i < audioList.size(); i++) {
                // Only new recordings are queued, each as the audio directory directly followed by
                // its urlHttp.
                if (audioList.get(i).isNew) {
                    aurls.add(constants.StorageUtil.getDirectory(context, "audio")
                            + audioList.get(i).urlHttp);
                }
            }
        }

        final ArrayList<String> urls = new ArrayList<>();
        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                // Images with isNew false are skipped; new ones contribute their originalUrl
                // unchanged.
                if (imageList.get(i).isNew) {
                    urls.add(imageList.get(i).originalUrl);
                }
            }
        }


        // These are the signed fields. manyDay and originalImage go only into postMap, so the
        // signature does not cover them.
        Map<String,Object> map = new TreeMap<String, Object>();
        map.put("teacherId", userId);
        map.put("loginName", loginName);
        map.put("classId", "" + classId);
        map.put("noteId", "" + noteId);
        map.put("noteTime", "" + noteTime);
        map.put("noteText", noteText);
        map.put("isAudio", isAudio);
        map.put("urgentNotice", urgentNote);
        map.put("urgentTime", "" + urgentTime);
        map.put("timing", "" + timing);
        map.put("isTime", "" + is_time);
        map.put("systemVersion", systemVersion);
        // applyTime is filled from noteTime in both maps, so noteTime 100 gives applyTime "100".
        // The informations parameter is sent under the key voteInformations.
        map.put("applyTime", "" + noteTime);
        map.put("voteInformations", informations);
        map.put("audioTime",audioTime);
        map.put("votingOptions",""+votingOptions);
        map.put("annexIds", annexIds);
        // Not final because the anonymous callback never reads it; the value is only placed into
        // postMap.
        String signature = SignatureUtils.generateSign(map, "bjrecord/updateVoteInformation");

        Map<String, String> postMap = new TreeMap<String, String>();
        postMap.put("teacherId", userId);
        postMap.put("loginName", loginName);
        postMap.put("classId", String.valueOf(classId));
        postMap.put("noteId", String.valueOf(noteId));
        postMap.put("noteTime", String.valueOf(noteTime));
        postMap.put("noteText", noteText);
        postMap.put("isAudio", isAudio);
        postMap.put("urgentNotice", urgentNote);
        postMap.put("urgentTime", String.valueOf(urgentTime));
        postMap.put("timing", String.valueOf(timing));
        postMap.put("isTime", String.valueOf(is_time));
        postMap.put("systemVersion", systemVersion);
        postMap.put("applyTime", String.valueOf(noteTime));
        postMap.put("voteInformations", informations);
        postMap.put("audioTime", audioTime);
        postMap.put("votingOptions", String.valueOf(votingOptions));
        postMap.put("annexIds", annexIds);
        postMap.put("manyDay", String.valueOf(manyDay));
        postMap.put("originalImage", originalImage);
        postMap.put("signature", signature);

        // The null argument and the four zeros are passed positionally as in InformationUploader.
        // urls and aurls can both be empty when nothing new was added, and the fields are still
        // posted.
        new UploadTask(context, urls, aurls, null,
                postMap, 0, 0, 0, 0, new UploadTask.UploadCallback() {

            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onSuccess(String result) {
                // The upload's success result string reaches the caller through onFailure.
                callback.onFailure(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinished();
            }

        }).execute(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordUpdateVoteInformation);
    }

    public interface Callback{
        void onSuccess();

        void onFailure(String result);

        void onFinished();
    }
}
