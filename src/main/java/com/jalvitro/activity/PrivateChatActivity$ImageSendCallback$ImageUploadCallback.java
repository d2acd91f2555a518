package com.jalvitro.activity;

import android.content.ContentValues;

import com.jalvitro.util.FileUploader2;
import com.jalvitro.utils.ShareNotifier;

import app.db.PrivateChatDao;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs when the image uploads complete. It sends the chat with the keys of the new images, or
 * marks it failed.
 */
class PrivateChatActivity$ImageSendCallback$ImageUploadCallback implements FileUploader2.OnCompleteListener {
    final PrivateChatActivity$ImageSendCallback callback;

    PrivateChatActivity$ImageSendCallback$ImageUploadCallback(
            PrivateChatActivity$ImageSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void complete() {
        JSONArray fileArray = new JSONArray();
        int i = 0;
        // Images with isNew false are skipped and not resent. With no new images, the array sent
        // is "[]".
        while (i < this.callback.chat.noteAnnexList.msgImgUrl.size()) {
            if (this.callback.chat.noteAnnexList.msgImgUrl.get(i).isNew) {
                // A new image that failed to upload marks the whole message as failed
                if (this.callback.chat.noteAnnexList.msgImgUrl.get(i).statu != 1) {
                    ShareNotifier.getInstance().showShortToast(this.callback.activity.getApplicationContext(), "部分原图上传失败, 请重新上传");
                    ContentValues newConValues = new ContentValues();
                    newConValues.put("send_status", Integer.valueOf(2));
                    new PrivateChatDao(this.callback.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.callback.activity), 0, PrivateChatActivity.getCurrentStudent(this.callback.activity).studentId, newConValues, this.callback.chat.appTime);
                    PrivateChatActivity.chatsById.get(this.callback.chat.appTime).sendStatus = 2;
                    PrivateChatActivity.getMessageAdapter(this.callback.activity).notifyDataSetChanged();
                    // Returns at the first failed new image, so a partial file list is never sent.
                    return;
                }
                // If a put throws, only this image is dropped. The loop goes on and the other
                // images are still sent.
                try {
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("fileKey", this.callback.chat.noteAnnexList.msgImgUrl.get(i).key);
                    fileObject.put("fileSize", this.callback.chat.noteAnnexList.msgImgUrl.get(i).fileSize);
                    fileArray.put(fileObject);
                } catch (Exception e) {
                }
            }
            i++;
        }
        // The image keys go in the third argument with an empty fourth, the reverse of the video
        // send.
        PrivateChatActivity.sendPrivateChat(this.callback.activity, this.callback.chat, fileArray.toString(), "", true);
    }
}
