/*
 * Publishes a task record for a class and uploads any attached images and audio with its form
 * fields. putTask reads the stored identity, derives isAudio and signs fifteen fields. It builds a
 * form map with the same values plus the signature and collects local paths for the image and
 * audio files. Everything goes to an UploadTask executed against the put-task endpoint. Unlike the
 * plain-request classes, the form map and file lists are built on the calling thread before the
 * task is created. UploadTask events are relayed to PutTaskCallback.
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

public class PutTaskApi {

    public interface PutTaskCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public PutTaskApi(Context context) {
        this.context = context;
    }

    /**
     * Numeric arguments are sent as decimal text; timing and urgentTime are longs, so
     * 1234567890123 is sent whole as "1234567890123".
     */
    public void putTask(final String systemVersion, final int applyTime, final int taskMode,
                        final int classId, final int isTime, final long timing,
                        final String audioTime, final String noteText, final int isSignature,
                        final ArrayList<ImageFile> imageFiles, final ArrayList<AudioFile> audioFiles,
                        final String urgentNotice, final long urgentTime, final PutTaskCallback callback) {

        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // Audio presence is derived, not passed in: a null or empty audioFiles gives "0", and a
        // list with two entries gives "1".
        final String isAudio = (audioFiles != null && audioFiles.size() > 0) ? "1" : "0";
        // Always "0" for this call; it is signed and posted like every other field.
        final String isReply = "0";

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        postParams.put("systemVersion", systemVersion);
        postParams.put("applyTime", applyTime + "");
        postParams.put("taskMode", taskMode + "");
        postParams.put("classId", classId + "");
        postParams.put("noteText", noteText);
        postParams.put("isReply", isReply);
        postParams.put("isSignature", isSignature + "");
        postParams.put("isAudio", isAudio);
        postParams.put("urgentNotice", urgentNotice);
        postParams.put("urgentTime", urgentTime + "");
        postParams.put("audioTime", audioTime);
        postParams.put("timing", timing + "");
        postParams.put("isTime", isTime + "");
        final String signatureString = SignatureUtils.generateSign(postParams, "bjrecord/putTask");

        // Holds every signed value under the same key, plus "signature"; a field added to one map
        // but not the other makes the two disagree.
        Map<String, String> data = new TreeMap<>();
        data.put("teacherId", teacherId);
        data.put("loginName", loginName);
        data.put("systemVersion", systemVersion);
        data.put("applyTime", String.valueOf(applyTime));
        data.put("taskMode", String.valueOf(taskMode));
        data.put("classId", String.valueOf(classId));
        data.put("noteText", noteText);
        data.put("isReply", isReply);
        data.put("isSignature", String.valueOf(isSignature));
        data.put("isAudio", isAudio);
        data.put("urgentNotice", urgentNotice);
        data.put("urgentTime", String.valueOf(urgentTime));
        data.put("audioTime", audioTime);
        data.put("timing", String.valueOf(timing));
        data.put("isTime", String.valueOf(isTime));
        data.put("signature", signatureString);

        // A null imageFiles leaves path empty; each ImageFile contributes its originalUrl
        // unchanged, in list order.
        ArrayList<String> path = new ArrayList<String>();
        if (imageFiles != null) {
            for (int i = 0; i < imageFiles.size(); i++) {
                path.add(imageFiles.get(i).originalUrl);
            }
        }

        ArrayList<String> audioFile = new ArrayList<String>();
        if (audioFiles != null) {
            for (int i = 0; i < audioFiles.size(); i++) {
                // Each audio path is StorageUtil's "audio" directory string followed directly by
                // urlHttp; no separator is inserted between them.
                audioFile.add(StorageUtil.getDirectory(context, "audio")
                        + audioFiles.get(i).urlHttp);
            }
        }

        // path carries the image paths, audioFile the audio paths and data the form fields; the
        // request goes to baseUrl plus the put-task path.
        new UploadTask(context, path, audioFile, null, data, 0, 0, 0, 0,
                new UploadTask.UploadCallback() {

                    @Override
                    public void onStart() {

                        // UploadTask's onStart is relayed as onSuccess.
                        callback.onSuccess();
                    }

                    @Override
                    public void onSuccess(String result) {

                        // UploadTask's onSuccess(result) is relayed as onError(result), so the
                        // response text arrives through onError.
                        callback.onError(result);
                    }

                    @Override
                    public void onNoNetwork() {

                        // Only the no-network event reaches onComplete.
                        callback.onComplete();
                    }
                }).execute(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordPutTask);
    }

}
