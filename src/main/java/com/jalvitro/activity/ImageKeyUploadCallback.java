/*
 * Runs once FileUploader2 has finished uploading a message's images, and decides whether the chat
 * message can be sent. It walks the image list of the chat held by the PrivateChatSendCallback it
 * was built with, and collects the key and size of each new image into a JSON array. The first new
 * image whose status is not 1 stops the send, stores send_status 2 for the message and refreshes
 * the list. Otherwise the array goes to the activity's send step.
 */
package com.jalvitro.activity;

import android.content.ContentValues;

import com.jalvitro.util.FileUploader2;
import com.jalvitro.utils.ShareNotifier;

import db.ChatDao;

import org.json.JSONArray;
import org.json.JSONObject;

// 上传图片
class ImageKeyUploadCallback implements FileUploader2.OnCompleteListener {
    /**
     * Holds the activity, and the chat whose images PrivateChatSendCallback.onResponse gave keys
     * before it started the upload.
     */
    final private PrivateChatSendCallback callback;

    ImageKeyUploadCallback(PrivateChatSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void complete() {
        int i = 0;
        JSONArray fileArray = new JSONArray();
        while (i < this.callback.chat.noteAnnexList.msgImgUrl.size()) {
            // Images not flagged new are skipped and add nothing to the array.
            if (this.callback.chat.noteAnnexList.msgImgUrl.get(i).isNew) {
                if (this.callback.chat.noteAnnexList.msgImgUrl.get(i).statu != 1) {
                    ShareNotifier.getInstance().showLongToast(this.callback.activity.getApplicationContext(), "部分原图上传失败, 请重新上传");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("send_status", (Integer) 2);
                    new ChatDao(this.callback.activity.getApplicationContext()).updateChatStatus(PrivateChatBetweenTeachersActivity.getUserId(this.callback.activity), 0, PrivateChatBetweenTeachersActivity.getTeacherId(this.callback.activity), contentValues, this.callback.chat.appTime);
                    // The message is found by appTime in the shared map that onStart filled, so
                    // its visible row shows the failed state.
                    PrivateChatBetweenTeachersActivity.chatsByAppTime.get(this.callback.chat.appTime).sendStatus = 2;
                    PrivateChatBetweenTeachersActivity.getChatAdapter(this.callback.activity).notifyDataSetChanged();
                    // Entries already collected are dropped and the send step is not reached.
                    return;
                } else {
                    try {
                        JSONObject fileObject = new JSONObject();
                        fileObject.put("fileKey", this.callback.chat.noteAnnexList.msgImgUrl.get(i).key);
                        fileObject.put("fileSize", this.callback.chat.noteAnnexList.msgImgUrl.get(i).fileSize);
                        // If building the JSON for one image throws, the error is swallowed, that
                        // image is left out of the array and the loop carries on.
                        fileArray.put(fileObject);
                    } catch (Exception e) {
                    }
                }
            }
            i++;
        }
        // For example, three images where the second is not new and the others have status 1 give
        // a two-element array; with no new images the string passed on is "[]".
        PrivateChatBetweenTeachersActivity.forwardSendTeacherChat(this.callback.activity, this.callback.chat, fileArray.toString(), "", true);
    }
}
