/*
 * Edits a class note and uploads any newly added images and audio along with its fields. It picks
 * the new image paths and the new audio paths out of the given lists and signs a sorted set of the
 * note fields. It then builds a larger parameter map that includes the signature. Both file lists
 * and that map go to an UploadTask, which is started with the endpoint URL passed to execute; its
 * start, success and no-network events go to UpdateNoteInformationCallback.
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
 * 编辑记录信息
 */
public class UpdateNoteInformation {
    private Context context;

    public UpdateNoteInformation(Context context) {
        this.context = context;
    }

    public interface UpdateNoteInformationCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    /**
     * image and audioList may be null. Only entries marked isNew are uploaded; the others are
     * skipped.
     */
    public void updateNoteInformation(final ArrayList<ImageFile> image, final ArrayList<AudioFile> audioList,
                                      final String noteText, final int noteTime, final int classId, final int noteId,
                                      final String urgentNotice, final int isTime, final int timing, final int urgentTime,
                                      final String systemVersion, final int applyTime,
                                      final String audioTime, final String informations,
                                      final String annexIds, final int manyDay, final String originalImage,
                                      final UpdateNoteInformationCallback callback) {

        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        // 准备图片列表
        final ArrayList<String> cameraList = new ArrayList<>();
        // A null image list leaves cameraList empty. Each new entry contributes its originalUrl,
        // e.g. three images with only the second one new give a single path.
        if (image != null) {
            for (int i = 0; i < image.size(); i++) {
                if (image.get(i).isNew) {
                    cameraList.add(image.get(i).originalUrl);
                }
            }
        }

        // 准备音频列表
        final ArrayList<String> recordList = new ArrayList<>();
        String isAudio = "0";
        // isAudio becomes "1" whenever audioList has any entry, even if none is new. So two old
        // recordings send isAudio "1" with an empty recordList, while a null or empty list sends
        // "0".
        if (audioList != null && audioList.size() > 0) {
            for (int i = 0; i < audioList.size(); i++) {
                if (audioList.get(i).isNew) {
                    // Each new recording path is the audio directory from StorageUtil followed by
                    // the entry's urlHttp, joined without adding a separator.
                    recordList.add(constants.StorageUtil.getDirectory(context, "audio") +
                            audioList.get(i).urlHttp);
                }
            }
            isAudio = "1";
        }

        // 签名参数
        final Map<String, String> treeMap = new TreeMap<String, String>();
        // The signed set leaves out manyDay and originalImage; both are posted below but do not
        // affect the signature.
        treeMap.put("teacherId", teacherId);
        treeMap.put("loginName", loginName);
        treeMap.put("classId", classId + "");
        treeMap.put("noteId", noteId + "");
        treeMap.put("noteTime", noteTime + "");
        treeMap.put("noteText", noteText);
        treeMap.put("urgentNotice", urgentNotice);
        treeMap.put("urgentTime", urgentTime + "");
        treeMap.put("isTime", isTime + "");
        treeMap.put("timing", timing + "");
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");
        treeMap.put("informations", informations);
        treeMap.put("isAudio", isAudio);
        treeMap.put("audioTime", audioTime);
        treeMap.put("annexIds", annexIds);

        // The signature covers text fields only; the files in cameraList and recordList are not
        // part of it.
        final String signature = SignatureUtils.generateSign(treeMap, "bjrecord/updateInformation");
        // 提交参数
        final Map<String, String> multiParams = new TreeMap<String, String>();
        // Every signed field is repeated here in the same text form, e.g. noteId 12 is "12" in
        // both maps, and the signature is added last.
        multiParams.put("teacherId", teacherId);
        multiParams.put("loginName", loginName);
        multiParams.put("classId", String.valueOf(classId));
        multiParams.put("noteId", String.valueOf(noteId));
        multiParams.put("noteTime", String.valueOf(noteTime));
        multiParams.put("noteText", noteText);
        multiParams.put("urgentNotice", urgentNotice);
        multiParams.put("urgentTime", String.valueOf(urgentTime));
        multiParams.put("isTime", String.valueOf(isTime));
        multiParams.put("timing", String.valueOf(timing));
        multiParams.put("systemVersion", systemVersion);
        multiParams.put("applyTime", String.valueOf(applyTime));
        multiParams.put("informations", informations);
        multiParams.put("isAudio", isAudio);
        multiParams.put("audioTime", audioTime);
        multiParams.put("annexIds", annexIds);
        multiParams.put("manyDay", manyDay + "");
        multiParams.put("originalImage", originalImage);
        multiParams.put("signature", signature);

        // The first list holds image paths and the second audio paths; the null and the four zeros
        // are passed as given.
        new UploadTask(context, cameraList, recordList, null, multiParams, 0, 0, 0, 0,
                new UploadTask.UploadCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }
            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
            }
            @Override
            public void onNoNetwork() {
                // onFinish is called only on the no-network path; a successful upload ends with
                // onResult.
                callback.onFinish();
            }
        }).execute(new String[]{ApiEndpoints.baseUrl + ApiEndpoints.bjrecordUpdateInformation});
    }
}
