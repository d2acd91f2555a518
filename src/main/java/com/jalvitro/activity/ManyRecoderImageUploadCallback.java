/*
 * Runs after the batch image upload finishes. It collects the key and size of each image marked
 * new into a JSON array and passes that array to sendRecord as the image file list, with an empty
 * string as the other file list.
 */
package com.jalvitro.activity;

import com.jalvitro.util.FileUploader2;

import org.json.JSONArray;
import org.json.JSONObject;

class ManyRecoderImageUploadCallback implements FileUploader2.OnCompleteListener {
    final ManyRecoderImageKeyCallback keyCallback;

    ManyRecoderImageUploadCallback(ManyRecoderImageKeyCallback keyCallback) {
        this.keyCallback = keyCallback;
    }

    @Override
    public void complete() {
        JSONArray fileArray = new JSONArray();
        for (int i = 0; i < CreateManyPeopleRecoderActivity.getImageList(this.keyCallback.activity).size(); i++) {
            // Only newly added images are uploaded; any failed upload aborts sending
            if (CreateManyPeopleRecoderActivity.getImageList(this.keyCallback.activity).get(i).isNew) {
                // A status other than 1 shows the dialog and returns before sendRecord, so entries
                // already added to fileArray are dropped.
                if (CreateManyPeopleRecoderActivity.getImageList(this.keyCallback.activity).get(i).statu != 1) {
                    this.keyCallback.activity.showDialogMessage(2, "部分原图上传失败, 请重新上传");
                    return;
                }
                try {
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("fileKey", CreateManyPeopleRecoderActivity.getImageList(this.keyCallback.activity).get(i).key);
                    fileObject.put("fileSize", CreateManyPeopleRecoderActivity.getImageList(this.keyCallback.activity).get(i).fileSize);
                    fileArray.put(fileObject);
                } catch (Exception e) {
                }
            }
        }
        // If no image is marked new, the array stays empty and sendRecord receives "[]".
        CreateManyPeopleRecoderActivity.sendRecord(this.keyCallback.activity, this.keyCallback.recordType, fileArray.toString(), "");
    }
}
