/*
 * Drives the sending of a chat message that carries images. onStart shows the message at once and
 * clears the composer. onResponse matches the upload keys returned by the server to the message's
 * images and starts the upload. ImageUploadCallback then either marks the message failed or sends
 * it with the uploaded files. Each failure path writes send_status 2 to the database and sets
 * sendStatus 2 in memory before refreshing the adapter. onResponse and ImageUploadCallback look
 * the message up in the static chatsById map under its appTime, so onStart must have registered it
 * first.
 */
package com.jalvitro.activity;

import android.content.ContentValues;
import android.view.View;

import com.jalvitro.R;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import app.db.PrivateChatDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ImageSendListener implements ImageKeyApi.ImageKeyCallback {
    final PrivateChatActivity activity;
    /**
     * The outgoing message. The same object is registered in chatsById, appended to the list, and
     * later filled in with image keys and tokens.
     */
    final PrivateChat chat;

    ImageSendListener(PrivateChatActivity activity, PrivateChat chat) {
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public void onStart() {
        PrivateChatActivity.chatsById.put(this.chat.appTime, this.chat);
        PrivateChatActivity.getChatMessages(this.activity).add(this.chat);
        PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
        // The scroll is posted with a 50 ms delay, so it runs after this callback returns and
        // after the adapter notification above.
        PrivateChatActivity.getHandler(this.activity).postDelayed(new ImageSendScrollRunnable(this), 50);
        if (PrivateChatActivity.getChatMessages(this.activity) == null || PrivateChatActivity.getChatMessages(this.activity).size() <= 0) {
            PrivateChatActivity.getAttachButton(this.activity).setVisibility(View.VISIBLE);
        } else {
            PrivateChatActivity.getAttachButton(this.activity).setVisibility(View.GONE);
        }
        if (!this.chat.noteText.equals("")) {
            PrivateChatActivity.getInputEdit(this.activity).setText("");
        }
        // Resets the pending image, audio and video selections so the next message starts with
        // none.
        PrivateChatActivity.setImageFiles(this.activity, new ArrayList());
        PrivateChatActivity.setAudioFiles(this.activity, new ArrayList());
        PrivateChatActivity.setPendingVideo(this.activity, null);
    }

    @Override
    public void onResponse(String result) {
        try {
            JSONObject response = new JSONObject(result);
            if (response.optInt("responseStatus") == 0) {
                LogUtils.logInfo(getClass(), "获取文件key =" + response);
                // Each entry pairs a fileName with a fileInfo object; fileInfo's fileName becomes
                // the image key and its fileKey becomes the token.
                JSONArray imageKeys = response.optJSONObject("responseData").optJSONArray("imageKeyArray");
                // Match each returned key to the image with the same file name
                for (int i = 0; i < imageKeys.length(); i++) {
                    JSONObject item = imageKeys.optJSONObject(i);
                    String fileName = item.optString("fileName");
                    // The inner loop stops at the first image with a matching name, so when two
                    // images share a name only the first gets that key. Images with no matching
                    // entry keep the key they already had.
                    for (int j = 0; j < this.chat.noteAnnexList.msgImgUrl.size(); j++) {
                        if (fileName.equals(this.chat.noteAnnexList.msgImgUrl.get(j).fileName)) {
                            this.chat.noteAnnexList.msgImgUrl.get(j).key = imageKeys.optJSONObject(i).optJSONObject("fileInfo").optString("fileName");
                            this.chat.noteAnnexList.msgImgUrl.get(j).token = imageKeys.optJSONObject(i).optJSONObject("fileInfo").optString("fileKey");
                            break;
                        }
                    }
                }
                // Upload completion is reported to ImageUploadCallback, which decides between
                // sending and failing; the return skips the failure handling below.
                FileUploader2.getInstance().uploadImages(this.chat.noteAnnexList.msgImgUrl, new ImageUploadCallback(this));
                return;
            }
            // A non-zero responseStatus falls through to the same failure handling as the catch
            // block.
            LogUtils.logInfo(getClass(), "获取key失败: " + ResponseUtil.getErrorMessage(response));
            ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), "原图上传失败, 请重新上传");
            ContentValues contentValues = new ContentValues();
            contentValues.put("send_status", 2);
            new PrivateChatDao(this.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.activity), 0, PrivateChatActivity.getCurrentStudent(this.activity).studentId, contentValues, this.chat.appTime);
            PrivateChatActivity.chatsById.get(this.chat.appTime).sendStatus = 2;
            PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "获取key异常: " + e.getMessage());
            ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), "原图上传失败, 请重新上传");
            ContentValues contentValues = new ContentValues();
            contentValues.put("send_status", 2);
            new PrivateChatDao(this.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.activity), 0, PrivateChatActivity.getCurrentStudent(this.activity).studentId, contentValues, this.chat.appTime);
            PrivateChatActivity.chatsById.get(this.chat.appTime).sendStatus = 2;
            PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
        }
    }

    /**
     * The chat is marked failed in the database and in memory, the pending attachments are
     * dropped and a no-network toast is shown.
     */
    @Override
    public void onError() {
        PrivateChatActivity.setImageFiles(this.activity, new ArrayList());
        PrivateChatActivity.setAudioFiles(this.activity, new ArrayList());
        PrivateChatActivity.setPendingVideo(this.activity, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("send_status", 2);
        new PrivateChatDao(this.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.activity), 0, PrivateChatActivity.getCurrentStudent(this.activity).studentId, contentValues, this.chat.appTime);
        // Sets sendStatus on this.chat directly, which is the object onStart stored in chatsById
        // under appTime.
        this.chat.sendStatus = 2;
        PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
        ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.no_network));
    }

    class ImageSendScrollRunnable implements Runnable {
        final ImageSendListener callback;

        ImageSendScrollRunnable(
                ImageSendListener callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Uses the adapter's count as the position so the list moves to its end after the new
            // row was added.
            PrivateChatActivity.getMessageListView(this.callback.activity).getRefreshableView().setSelection(PrivateChatActivity.getMessageAdapter(this.callback.activity).getCount());
        }
    }

    /**
     * Runs when FileUploader2 finishes and builds the file list that is sent with the message.
     */
    class ImageUploadCallback implements FileUploader2.OnCompleteListener {
        final ImageSendListener callback;

        ImageUploadCallback(
                ImageSendListener callback) {
            this.callback = callback;
        }

        @Override
        public void complete() {
            // Only images flagged isNew are added, each as a fileKey and fileSize pair. For
            // example, three images of which two are new and uploaded give a two-entry array, and
            // the old image is left out.
            JSONArray fileArray = new JSONArray();
            int i = 0;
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
                        return;
                    }
                    // A JSON error while building an entry is swallowed, so that image is missing
                    // from the array but the message is still sent.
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
            // Reached only when every new image has statu 1; the message is then sent with the
            // file array, an empty string and true.
            PrivateChatActivity.callSendMessage(this.callback.activity, this.callback.chat, fileArray.toString(), "", true);
        }
    }
}
