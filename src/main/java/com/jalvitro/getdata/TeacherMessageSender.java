/*
 * Sends a teacher's message, with optional text, audio, images and a video, to one receiver as a
 * signed multipart upload. putTeacherMessage first picks an annex type and builds an
 * audio-duration JSON. It signs eleven core fields, and builds a body that holds those fields plus
 * extra unsigned ones. It then collects local file paths and starts an UploadTask against the
 * "teachermessage/putTeacherMessage" URL. Upload events are passed to TeacherMessageCallback, and
 * the no-network case goes to onFinish.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.UploadTask;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import constants.StorageUtil;

public class TeacherMessageSender {
    private final Context context;

    public TeacherMessageSender(Context context) {
        this.context = context;
    }

    public interface TeacherMessageCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * teacherId and loginName come from the caller here, not from stored preferences.
     * selectedImages, selectedAudios and selectedVideoFile may each be null.
     */
    public void putTeacherMessage(
            String teacherId,
            String loginName,
            int receiveId,
            int applyTime,
            long messageTime,
            String replyMessage,
            String systemVersion,
            String messageType,
            ArrayList<ImageFile> selectedImages,
            ArrayList<AudioFile> selectedAudios,
            VideoFile selectedVideoFile,
            String urlId,
            String fileIds,
            String skipValidation,
            String originalImage,
            String networkFile,
            TeacherMessageCallback callback
    ) {

        String type;

        // Annex type: text, audio, image, otherwise none
        if (replyMessage != null && !replyMessage.equals("")) {
            // Text wins over attachments, so a message with both text and audio still gets type
            // "0".
            type = "0";
        } else if (selectedAudios != null && selectedAudios.size() > 0) {
            // Audio is checked before images, so a message with audio and images and no text gets
            // "2".
            type = "2";
        } else if (selectedImages != null && selectedImages.size() > 0) {
            type = "1";
        } else {
            // "3" is also chosen when only a video is selected, because the video is never checked
            // here.
            type = "3";
        }
        // With no audio this stays an empty JSON object, so "{}" is what gets signed and posted.
        JSONObject audioTime = new JSONObject();
        if (selectedAudios != null && selectedAudios.size() > 0) {

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selectedAudios.size(); i++) {

                JSONObject jsonObject = new JSONObject();

                try {
                    // Each entry is a one-key object that maps the audio's urlHttp to its duration
                    // as a string; for example, duration 12 becomes "12". If an entry fails, it is
                    // logged and left out of the array.
                    jsonObject.put(selectedAudios.get(i).urlHttp, selectedAudios.get(i).audioTime + "");
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    LogUtils.logInfo(getClass(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
                }
            }
            try {
                // The final shape is {"audioTime":[{…},{…}]}, with one object per audio that was
                // added.
                audioTime.put("audioTime", jsonArray);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The signature covers only these eleven fields.
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("receiveId", receiveId + "");
        params.put("replyMessage",replyMessage);
        params.put("audioTime", audioTime.toString());
        params.put("annexType", type);
        params.put("applyTime", applyTime + "");
        params.put("messageTime", messageTime + "");
        params.put("systemVersion", systemVersion);
        params.put("messageType", messageType);
        // Concatenation turns a null urlId into the text "null" rather than leaving a null value.
        params.put("urlId", urlId + "");

        final String signature = SignatureUtils.generateSign(params, "teachermessage/putTeacherMessage");

        // The body repeats the eleven signed fields, then adds fileIds, originalImage, networkFile
        // and skipValidation, none of which is signed.
        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        postParams.put("receiveId", receiveId + "");
        postParams.put("replyMessage", replyMessage);
        postParams.put("audioTime", audioTime.toString());
        postParams.put("annexType", type);
        postParams.put("applyTime", applyTime + "");
        postParams.put("messageTime", messageTime + "");
        postParams.put("systemVersion", systemVersion);
        postParams.put("messageType", messageType);
        postParams.put("urlId", urlId + "");
        postParams.put("fileIds", fileIds);
        postParams.put("originalImage", originalImage);
        postParams.put("networkFile", networkFile);
        postParams.put("skipValidation", skipValidation);
        postParams.put("signature", signature);


        // 文件集合
        ArrayList<String> imagePaths = new ArrayList<>();
        if (selectedImages != null && selectedImages.size() > 0) {
            for (int i = 0; i < selectedImages.size(); i++) {
                // Images are uploaded from each ImageFile's originalUrl, in list order.
                imagePaths.add(selectedImages.get(i).originalUrl);
            }
        }
        ArrayList<String> audioPaths = new ArrayList<>();
        if (selectedAudios != null && selectedAudios.size() > 0) {
            for (int i = 0; i < selectedAudios.size(); i++) {
                // The audio path is the "audio" directory from StorageUtil joined directly to
                // urlHttp, with no separator added. urlHttp is therefore both the upload's file
                // name and the key in the duration JSON.
                audioPaths.add(StorageUtil.getDirectory(context, "audio") + selectedAudios.get(i).urlHttp);
            }
        }
        // Stays null when there is no video or the video has no originalUrl.
        String videoPath = null;
        if (selectedVideoFile != null && selectedVideoFile.originalUrl != null) {
            videoPath = selectedVideoFile.originalUrl;
        }

        // The numeric arguments are passed through as written, and the endpoint URL goes to
        // execute rather than to the constructor. A successful upload reports through onResponse.
        new UploadTask(
                context,
                imagePaths,
                audioPaths,
                videoPath,
                postParams,
                0,
                0,
                applyTime,
                2,


                new UploadTask.UploadCallback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(String s) {
                        callback.onResponse(s);
                    }

                    @Override
                    public void onNoNetwork() {
                        callback.onFinish();
                    }
                }
        ).execute(ApiEndpoints.baseUrl + ApiEndpoints.teachermessagePutTeacherMessage);
    }
}
