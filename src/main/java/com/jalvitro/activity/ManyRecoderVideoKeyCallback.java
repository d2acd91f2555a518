/*
 * Handles the server's reply to an upload-key request for the single selected video of a
 * multi-person record. onStart shows the loading layer and a wait dialog whose dismissal hides it
 * again. On a zero responseStatus the first returned key entry is stored on the selected video,
 * and that video is then uploaded on its own. ManyRecoderVideoUploadCallback sends the record when
 * the upload succeeds. A non-zero status or any parse exception shows the video failure dialog,
 * and a network error shows the no-network tip.
 */
package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.R;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class ManyRecoderVideoKeyCallback implements ImageKeyApi.ImageKeyCallback {
    final CreateManyPeopleRecoderActivity activity;
    /**
     * The video's file name, read later for the record's fileName and fileSuffix fields.
     */
    final String fileName;
    final int recordType;

    ManyRecoderVideoKeyCallback(CreateManyPeopleRecoderActivity activity, String fileName, int recordType) {
        this.activity = activity;
        this.fileName = fileName;
        this.recordType = recordType;
    }

    @Override
    public void onStart() {
        CreateManyPeopleRecoderActivity.getLoadingLayer(this.activity).setVisibility(View.VISIBLE);
        this.activity.showDialog(this.activity.getString(R.string.sending_wait), new ManyRecoderVideoDismissListener(this));
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // optInt yields 0 for a missing responseStatus, so such a reply also takes this path.
            if (responseObject.optInt("responseStatus") == 0) {
                LogUtils.logInfo(getClass(), "获取文件key =" + responseObject);
                JSONArray imageKeyArray = responseObject.optJSONObject("responseData").optJSONArray("imageKeyArray");
                // The server's fileInfo carries the storage key as "fileName" and the upload token as "fileKey"
                CreateManyPeopleRecoderActivity.getSelectedVideo(this.activity).key = imageKeyArray.optJSONObject(0).optJSONObject("fileInfo").optString("fileName");
                CreateManyPeopleRecoderActivity.getSelectedVideo(this.activity).token = imageKeyArray.optJSONObject(0).optJSONObject("fileInfo").optString("fileKey");
                FileUploader2.getInstance().uploadImage(CreateManyPeopleRecoderActivity.getSelectedVideo(this.activity), new ManyRecoderVideoUploadCallback(this));
                return;
            }
            LogUtils.logInfo(getClass(), "获取key失败: " + ResponseUtil.getErrorMessage(responseObject));
            this.activity.showDialogMessage(2, "视频上传失败, 请重新上传");
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "获取key异常: " + e.getMessage());
            this.activity.showDialogMessage(2, "视频上传失败, 请重新上传");
        }
    }

    @Override
    public void onError() {
        // A network failure only shows the no-network text in the activity's warning area.
        CreateManyPeopleRecoderActivity.getUploadNotifier(this.activity).showTip(CreateManyPeopleRecoderActivity.getWarningLayout(this.activity), CreateManyPeopleRecoderActivity.getWarningText(this.activity),
                this.activity.getResources().getString(R.string.no_network));
    }
}
