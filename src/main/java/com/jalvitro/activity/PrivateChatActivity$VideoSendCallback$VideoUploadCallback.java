package com.jalvitro.activity;

import android.content.ContentValues;

import com.jalvitro.util.FileUploader2;
import com.jalvitro.utils.ShareNotifier;

import app.db.PrivateChatDao;

import org.json.JSONArray;
import org.json.JSONObject;

class PrivateChatActivity$VideoSendCallback$VideoUploadCallback implements FileUploader2.OnResultListener {
    final PrivateChatActivity$VideoSendCallback callback;

    PrivateChatActivity$VideoSendCallback$VideoUploadCallback(
            PrivateChatActivity$VideoSendCallback callback) {
        this.callback = callback;
    }

    /**
     * Success sends the chat with one video file entry. Failure writes send_status 2 to the
     * database and the in-memory chat.
     */
    @Override
    public void onUploadResult(boolean success) {
        if (success) {
            JSONArray noteAudioArray = new JSONArray();
            try {
                JSONObject object = new JSONObject();
                object.put("fileKey", this.callback.item.key);
                object.put("fileType", "3");
                object.put("fileName", this.callback.fileName);
                object.put("fileSize", this.callback.item.videoSize);
                // The suffix is the text after the last dot, so "clip.mp4" gives "mp4". With no
                // dot, lastIndexOf returns -1 and the whole name is used.
                object.put("fileSuffix", this.callback.fileName.substring(this.callback.fileName.lastIndexOf(".") + 1));
                noteAudioArray.put(object);
            } catch (Exception e) {
            }
            // If building the entry threw, the array is still "[]" and the chat is sent anyway.
            // The video goes in the fourth argument; the image send uses the third.
            PrivateChatActivity.sendPrivateChat(this.callback.activity, this.callback.chat, "", noteAudioArray.toString(), true);
            return;
        }
        ShareNotifier.getInstance().showShortToast(this.callback.activity.getApplicationContext(), "视频上传失败, 请重新上传");
        ContentValues newConValues = new ContentValues();
        newConValues.put("send_status", Integer.valueOf(2));
        new PrivateChatDao(this.callback.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.callback.activity), 0, PrivateChatActivity.getCurrentStudent(this.callback.activity).studentId, newConValues, this.callback.chat.appTime);
        PrivateChatActivity.chatsById.get(this.callback.chat.appTime).sendStatus = 2;
        PrivateChatActivity.getMessageAdapter(this.callback.activity).notifyDataSetChanged();
    }
}
