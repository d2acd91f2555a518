/*
 * Receives the result of the FileUploader2 video upload. On success it builds a one-element JSON
 * attachment array describing the video and asks the activity to send the chat with it and empty
 * text. On failure it shows a toast and sets send_status 2 in ChatDao and on the in-memory chat
 * found by appTime.
 */
package com.jalvitro.activity;

import android.content.ContentValues;

import com.jalvitro.util.FileUploader2;
import com.jalvitro.utils.ShareNotifier;

import db.ChatDao;

import org.json.JSONArray;
import org.json.JSONObject;

/** Callback for video upload completion */
class VideoUploadCallback implements FileUploader2.OnResultListener {
    final SendVideoMessageCallback activity;

    VideoUploadCallback(SendVideoMessageCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            JSONArray attachmentArray = new JSONArray();
            try {
                JSONObject videoObj = new JSONObject();
                // fileKey takes item.key, which SendVideoMessageCallback filled from the server's
                // fileName.
                videoObj.put("fileKey", activity.item.key);
                videoObj.put("fileType", "3");
                videoObj.put("fileName", activity.path);
                videoObj.put("fileSize", activity.item.videoSize);

                // The suffix is the text after the last dot, e.g. /sd/clip.mp4 gives mp4; a path
                // with no dot yields the whole path, since lastIndexOf returns -1 and substring(0)
                // is used.
                String suffix = activity.path.substring(activity.path.lastIndexOf(".") + 1);
                videoObj.put("fileSuffix", suffix);
                attachmentArray.put(videoObj);
            } catch (Exception e) {
                // ignore
            }

            // If filling videoObj throws, the array stays empty and the chat is still sent with
            // it.
            PrivateChatBetweenTeachersActivity.forwardSendTeacherChat(activity.activity, activity.chat, "",
                    attachmentArray.toString(), true);
        } else {
            ShareNotifier.getInstance().showLongToast(activity.activity.getApplicationContext(),
                    "视频上传失败, 请重新上传");
            ContentValues values = new ContentValues();
            values.put("send_status", 2);
            new ChatDao(activity.activity.getApplicationContext()).updateChatStatus(
                    PrivateChatBetweenTeachersActivity.getUserId(activity.activity),
                    0, PrivateChatBetweenTeachersActivity.getTeacherId(activity.activity), values,
                    activity.chat.appTime);
            // Same failure steps as in SendVideoMessageCallback, so the row shows status 2 after
            // the redraw.
            PrivateChatBetweenTeachersActivity.chatsByAppTime.get(activity.chat.appTime).sendStatus = 2;
            PrivateChatBetweenTeachersActivity.getChatAdapter(activity.activity).notifyDataSetChanged();
        }
    }
}
