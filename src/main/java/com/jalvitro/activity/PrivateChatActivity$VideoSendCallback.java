package com.jalvitro.activity;

import android.content.ContentValues;
import android.view.View;

import com.jalvitro.R;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import app.db.PrivateChatDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives one video send. onStart shows the message at once, and onResponse fetches a file key and
 * starts the upload. A bad status or an exception marks the chat with send_status 2.
 */
class PrivateChatActivity$VideoSendCallback implements ImageKeyApi.ImageKeyCallback {
    final PrivateChatActivity activity;
    final PrivateChat chat;
    final String fileName;
    final ImageItem item;

    PrivateChatActivity$VideoSendCallback(
            PrivateChatActivity activity, PrivateChat chat, ImageItem item, String fileName) {
        this.activity = activity;
        this.chat = chat;
        this.item = item;
        this.fileName = fileName;
    }

    @Override
    public void onStart() {
        // The chat is stored in chatsById under its appTime before anything else. Every failure
        // path reads it back there by the same appTime.
        PrivateChatActivity.chatsById.put(this.chat.appTime, this.chat);
        PrivateChatActivity.getChatMessages(this.activity).add(this.chat);
        PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
        // The scroll runs 50 ms later, not inline, so it runs after this refresh and counts the
        // row just added.
        PrivateChatActivity.getHandler(this.activity).postDelayed(new PrivateChatActivity$VideoSendCallback$VideoSendScrollRunnable(this), 50L);
        // The chat was added just above, so the list is never empty here and the attach button is
        // hidden.
        if (PrivateChatActivity.getChatMessages(this.activity) == null || PrivateChatActivity.getChatMessages(this.activity).size() <= 0) {
            PrivateChatActivity.getAttachButton(this.activity).setVisibility(View.VISIBLE);
        } else {
            PrivateChatActivity.getAttachButton(this.activity).setVisibility(View.GONE);
        }
        // Clears the input only when the message carries text. An empty noteText leaves the field
        // as it is.
        if (!this.chat.noteText.equals("")) {
            PrivateChatActivity.getMessageInput(this.activity).setText("");
        }
        // Pending images, audio and video are reset here at start, so a later upload failure finds
        // them already empty.
        PrivateChatActivity.setImageFiles(this.activity, new ArrayList<>());
        PrivateChatActivity.setAudioFiles(this.activity, new ArrayList<>());
        PrivateChatActivity.setPendingVideo(this.activity, null);
    }

    @Override
    public void onResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // optInt also returns 0 when responseStatus is missing, so such a response takes the
            // success branch.
            if (object.optInt("responseStatus") == 0) {
                LogUtils.logInfo(getClass(), "获取文件key =" + object);
                JSONArray keyArray = object.optJSONObject("responseData").optJSONArray("imageKeyArray");
                // Only the first entry of imageKeyArray is used: fileName becomes item.key and
                // fileKey becomes item.token. A missing object there throws, and the catch below
                // handles it.
                this.item.key = keyArray.optJSONObject(0).optJSONObject("fileInfo").optString("fileName");
                this.item.token = keyArray.optJSONObject(0).optJSONObject("fileInfo").optString("fileKey");
                // This return skips the failure marking. The upload result arrives in
                // VideoUploadCallback.
                FileUploader2.getInstance().uploadImage(this.item, new PrivateChatActivity$VideoSendCallback$VideoUploadCallback(this));
                return;
            }
            LogUtils.logInfo(getClass(), "获取key失败: " + ResponseUtil.getErrorMessage(object));
            ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), "视频上传失败, 请重新上传");
            // Failure is written to the database as send_status 2 and mirrored on the in-memory
            // chat, so the row redraws as failed.
            ContentValues newConValues = new ContentValues();
            newConValues.put("send_status", Integer.valueOf(2));
            new PrivateChatDao(this.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.activity), 0, PrivateChatActivity.getCurrentStudent(this.activity).studentId, newConValues, this.chat.appTime);
            PrivateChatActivity.chatsById.get(this.chat.appTime).sendStatus = 2;
            PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
        } catch (Exception e) {
            // Bad JSON or missing fields get the same failure marking as a non-zero status.
            LogUtils.logInfo(getClass(), "获取key异常: " + e.getMessage());
            ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), "视频上传失败, 请重新上传");
            ContentValues newConValues = new ContentValues();
            newConValues.put("send_status", Integer.valueOf(2));
            new PrivateChatDao(this.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.activity), 0, PrivateChatActivity.getCurrentStudent(this.activity).studentId, newConValues, this.chat.appTime);
            PrivateChatActivity.chatsById.get(this.chat.appTime).sendStatus = 2;
            PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
        }
    }

    /**
     * On a network error only the pending attachments are reset. The chat added in onStart keeps
     * its send status.
     */
    @Override
    public void onError() {
        PrivateChatActivity.setImageFiles(this.activity, new ArrayList<>());
        PrivateChatActivity.setAudioFiles(this.activity, new ArrayList<>());
        PrivateChatActivity.setPendingVideo(this.activity, null);
        ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.no_network));
    }
}
