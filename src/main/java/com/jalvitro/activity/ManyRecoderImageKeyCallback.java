/*
 * Handles the server's reply to a request for upload keys for the multi-person record's images.
 * onStart shows the loading layer and a wait dialog whose dismissal hides that layer again. On a
 * zero responseStatus the returned keys are copied onto the matching local images, and the images
 * are then uploaded in one batch. ManyRecoderImageUploadCallback builds and sends the record once
 * that batch completes. A non-zero status or any exception while parsing ends the flow with a
 * failure dialog, and a network error shows the no-network tip.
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

class ManyRecoderImageKeyCallback implements ImageKeyApi.ImageKeyCallback {
    final CreateManyPeopleRecoderActivity activity;
    final int recordType;

    ManyRecoderImageKeyCallback(CreateManyPeopleRecoderActivity activity, int recordType) {
        this.activity = activity;
        this.recordType = recordType;
    }

    @Override
    public void onStart() {
        CreateManyPeopleRecoderActivity.getLoadingLayer(this.activity).setVisibility(View.VISIBLE);
        this.activity.showDialog(this.activity.getString(R.string.sending_wait), new ManyRecoderImageDismissListener(this));
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // optInt returns 0 when responseStatus is missing, so such a reply takes the success
            // path. A missing responseData or imageKeyArray then throws a NullPointerException,
            // which the catch below turns into the failure dialog.
            if (responseObject.optInt("responseStatus") == 0) {
                LogUtils.logInfo(getClass(), "获取文件key =" + responseObject);
                JSONArray imageKeyArray = responseObject.optJSONObject("responseData").optJSONArray("imageKeyArray");
                // Match each returned key to the local image with the same file name
                for (int i = 0; i < imageKeyArray.length(); i++) {
                    String fileName = imageKeyArray.optJSONObject(i).optString("fileName");
                    for (int j = 0; j < CreateManyPeopleRecoderActivity.getImageList(this.activity).size(); j++) {
                        if (fileName.equals(CreateManyPeopleRecoderActivity.getImageList(this.activity).get(j).fileName)) {
                            // fileInfo's fileName becomes the image's key and its fileKey becomes
                            // the token. The break stops at the first local image with that name,
                            // so if two images share a name only the first gets the key. A
                            // returned name with no local match is skipped.
                            CreateManyPeopleRecoderActivity.getImageList(this.activity).get(j).key = imageKeyArray.optJSONObject(i).optJSONObject("fileInfo").optString("fileName");
                            CreateManyPeopleRecoderActivity.getImageList(this.activity).get(j).token = imageKeyArray.optJSONObject(i).optJSONObject("fileInfo").optString("fileKey");
                            break;
                        }
                    }
                }
                FileUploader2.getInstance().uploadImages(CreateManyPeopleRecoderActivity.getImageList(this.activity), new ManyRecoderImageUploadCallback(this));
                return;
            }
            LogUtils.logInfo(getClass(), "获取key失败: " + ResponseUtil.getErrorMessage(responseObject));
            this.activity.showDialogMessage(2, "原图上传失败, 请重新上传");
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "获取key异常: " + e.getMessage());
            this.activity.showDialogMessage(2, "原图上传失败, 请重新上传");
        }
    }

    @Override
    public void onError() {
        // A network failure only shows the no-network text in the activity's warning area.
        CreateManyPeopleRecoderActivity.getUploadNotifier(this.activity).showTip(CreateManyPeopleRecoderActivity.getWarningLayout(this.activity), CreateManyPeopleRecoderActivity.getWarningText(this.activity),
                this.activity.getResources().getString(R.string.no_network));
    }
}
