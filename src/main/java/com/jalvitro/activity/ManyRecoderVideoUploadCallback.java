/*
 * Receives the result of uploading the selected video. On success it builds a one-element JSON
 * file list and passes it to sendRecord as the second file list, with an empty image list. On
 * failure it logs and shows the video failure dialog.
 */
package com.jalvitro.activity;

import com.jalvitro.util.FileUploader2;

import com.jalvitro.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class ManyRecoderVideoUploadCallback implements FileUploader2.OnResultListener {
    final ManyRecoderVideoKeyCallback keyCallback;

    ManyRecoderVideoUploadCallback(ManyRecoderVideoKeyCallback keyCallback) {
        this.keyCallback = keyCallback;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            JSONArray fileArray = new JSONArray();
            try {
                JSONObject fileObject = new JSONObject();
                fileObject.put("fileKey", CreateManyPeopleRecoderActivity.getSelectedVideo(this.keyCallback.activity).key);
                fileObject.put("fileType", "3");
                fileObject.put("fileName", this.keyCallback.fileName);
                fileObject.put("fileSize", CreateManyPeopleRecoderActivity.getSelectedVideo(this.keyCallback.activity).videoSize);
                // The suffix is the text after the last dot, so "clip.mp4" gives "mp4". If there
                // is no dot, lastIndexOf returns -1 and the whole name is used.
                fileObject.put("fileSuffix", this.keyCallback.fileName.substring(this.keyCallback.fileName.lastIndexOf(".") + 1));
                fileArray.put(fileObject);
            } catch (Exception ignored) {
            }
            CreateManyPeopleRecoderActivity.sendRecord(this.keyCallback.activity, this.keyCallback.recordType, "", fileArray.toString());
            return;
        }
        LogUtils.logInfo(getClass(), "上传七牛失败:");
        this.keyCallback.activity.showDialogMessage(2, "视频上传失败, 请重新上传");
    }
}
