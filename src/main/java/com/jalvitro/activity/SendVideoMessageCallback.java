/*
 * Sends a video message in two stages. onStart shows the pending chat at once: it is registered by
 * appTime in the shared static map, appended to the list, scrolled into view, and the input and
 * attachment selections are cleared. onResponse copies the returned file name and key into the
 * ImageItem and hands it to FileUploader2 with a VideoUploadCallback, which later sends the chat.
 * A failed key request sets the chat's send_status to 2 in ChatDao and in memory, then redraws the
 * list.
 */
package com.jalvitro.activity;

import android.content.ContentValues;
import android.view.View;

import com.jalvitro.R;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import db.ChatDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Callback for sending video message with upload */
class SendVideoMessageCallback implements ImageKeyApi.ImageKeyCallback {
    /**
     * Its appTime identifies this message in chatsByAppTime and in every ChatDao status update.
     */
    final TeacherChat chat;
    final ImageItem item;
    /**
     * Local video path; VideoUploadCallback sends it as fileName and takes the text after its last
     * dot as the suffix.
     */
    final String path;
    final PrivateChatBetweenTeachersActivity activity;

    SendVideoMessageCallback(PrivateChatBetweenTeachersActivity activity,
                             TeacherChat chat, ImageItem item, String path) {
        this.activity = activity;
        this.chat = chat;
        this.item = item;
        this.path = path;
    }

    @Override
    public void onStart() {
        // Registering by appTime lets the failure paths, here and in VideoUploadCallback, find
        // this same object through the static map.
        PrivateChatBetweenTeachersActivity.chatsByAppTime.put(chat.appTime, chat);
        PrivateChatBetweenTeachersActivity.getChatMessages(activity).add(chat);
        PrivateChatBetweenTeachersActivity.getChatAdapter(activity).notifyDataSetChanged();
        // After 50 ms the list selects position getCount(), one past the last row, which brings
        // the new chat into view.
        PrivateChatBetweenTeachersActivity.getUiHandler(activity).postDelayed(new ScrollToBottomTask(this), 50);
        // The chat was just added to this list, so the check always succeeds here and the
        // input-type icon is hidden.
        if (PrivateChatBetweenTeachersActivity.getChatMessages(activity) != null
                && PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() > 0) {
            PrivateChatBetweenTeachersActivity.getInputTypeIcon(activity).setVisibility(View.GONE);
        } else {
            PrivateChatBetweenTeachersActivity.getInputTypeIcon(activity).setVisibility(View.VISIBLE);
        }

        // The text box is cleared only when the chat carried text.
        if (!chat.messageText.equals("")) {
            PrivateChatBetweenTeachersActivity.getMessageInput(activity).setText("");
        }

        // New empty lists and a null video reset the pending attachments, so the next send starts
        // with none.
        PrivateChatBetweenTeachersActivity.setSelectedImages(activity, new ArrayList());
        PrivateChatBetweenTeachersActivity.setAudioFiles(activity, new ArrayList());
        PrivateChatBetweenTeachersActivity.setSelectedVideo(activity, null);
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // As in the chat fetch, a missing responseStatus reads as 0.
            if (json.optInt("responseStatus") == 0) {
                LogUtils.logInfo(getClass(), "获取文件key =" + json);
                JSONObject data = json.optJSONObject("responseData");
                JSONArray keyArray = data.optJSONArray("imageKeyArray");
                // Only the first entry of imageKeyArray is used: its fileInfo.fileName becomes
                // item.key and its fileInfo.fileKey becomes item.token.
                item.key = keyArray.optJSONObject(0).optJSONObject("fileInfo").
                        optString("fileName");
                item.token = keyArray.optJSONObject(0).optJSONObject("fileInfo").
                        optString("fileKey");

                // The chat stays pending until VideoUploadCallback reports the upload result.
                FileUploader2.getInstance().uploadImage(item, new VideoUploadCallback(this));
            } else {
                LogUtils.logInfo(getClass(), "获取key失败: " + ResponseUtil.getErrorMessage(json));
                // Failure path: toast, then send_status 2 in the database for this user, teacher
                // and appTime, then the same status on the in-memory chat looked up by appTime.
                ShareNotifier.getInstance().showLongToast(
                        activity.getApplicationContext(),
                        "视频上传失败, 请重新上传");
                ContentValues values = new ContentValues();
                values.put("send_status", 2);
                new ChatDao(activity.getApplicationContext()).updateChatStatus(
                        PrivateChatBetweenTeachersActivity.getUserId(activity),
                        0, PrivateChatBetweenTeachersActivity.getTeacherId(activity), values, chat.appTime);
                PrivateChatBetweenTeachersActivity.chatsByAppTime.get(chat.appTime).sendStatus = 2;
                PrivateChatBetweenTeachersActivity.getChatAdapter(activity).notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Parse errors, including a missing key that leaves a null object, take the same
            // failure steps as a non-zero status.
            LogUtils.logInfo(getClass(), "获取key异常: " + e.getMessage());
            ShareNotifier.getInstance().showLongToast(
                    activity.getApplicationContext(),
                    "视频上传失败, 请重新上传");
            ContentValues values = new ContentValues();
            values.put("send_status", 2);
            new ChatDao(activity.getApplicationContext()).updateChatStatus(
                    PrivateChatBetweenTeachersActivity.getUserId(activity),
                    0, PrivateChatBetweenTeachersActivity.getTeacherId(activity), values, chat.appTime);
            PrivateChatBetweenTeachersActivity.chatsByAppTime.get(chat.appTime).sendStatus = 2;
            PrivateChatBetweenTeachersActivity.getChatAdapter(activity).notifyDataSetChanged();
        }
    }

    @Override
    public void onError() {
        // A network error clears the pending attachments, shows a toast and marks the chat, stored
        // before sending, as failed. onStart has not run, so the chat is not in the list.
        PrivateChatBetweenTeachersActivity.setSelectedImages(activity, new ArrayList());
        PrivateChatBetweenTeachersActivity.setAudioFiles(activity, new ArrayList());
        PrivateChatBetweenTeachersActivity.setSelectedVideo(activity, null);

        ShareNotifier.getInstance().showShortToast(activity.getApplicationContext(),
                activity.getResources().getString(R.string.no_network));
        ContentValues values = new ContentValues();
        values.put("send_status", 2);
        new ChatDao(activity.getApplicationContext()).updateChatStatus(
                PrivateChatBetweenTeachersActivity.getUserId(activity),
                0, PrivateChatBetweenTeachersActivity.getTeacherId(activity), values, chat.appTime);
        // Unlike the other failure paths, this sets the status on the held chat directly instead
        // of looking it up in chatsByAppTime.
        chat.sendStatus = 2;
        PrivateChatBetweenTeachersActivity.getChatAdapter(activity).notifyDataSetChanged();
    }

    /** Task to scroll chat list to bottom */
    class ScrollToBottomTask implements Runnable {
        final SendVideoMessageCallback activity;

        ScrollToBottomTask(SendVideoMessageCallback activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the UI handler after the delay set in onStart; getCount then includes the
            // newly added chat.
            PrivateChatBetweenTeachersActivity.getChatListView(activity.activity).getRefreshableView().
                    setSelection(PrivateChatBetweenTeachersActivity.getChatAdapter(activity.activity).getCount());
        }
    }
}
