/*
 * Drives sending a teacher-to-teacher chat message with images, as the callback of an ImageKeyApi
 * request. onStart shows the message at once: it registers it in the activity's appTime map,
 * appends it to the list, scrolls to the bottom and resets the pending inputs. onResponse copies
 * the returned keys and tokens onto the matching images by file name and starts the upload, whose
 * result ImageKeyUploadCallback handles. A non-zero status, an exception or a network error
 * instead stores send_status 2 and redraws the list.
 */
package com.jalvitro.activity;

import android.content.ContentValues;
import android.view.View;

import com.jalvitro.R;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import db.ChatDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class PrivateChatSendCallback implements ImageKeyApi.ImageKeyCallback {

    final PrivateChatBetweenTeachersActivity activity;

    /**
     * The message being sent; its appTime identifies it both in the database update and in
     * chatsByAppTime.
     */
    final TeacherChat chat;

    PrivateChatSendCallback(PrivateChatBetweenTeachersActivity activity, TeacherChat chat) {
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public void onStart() {
        // Registering the message here lets the failure paths in onResponse and
        // ImageKeyUploadCallback find it by appTime.
        PrivateChatBetweenTeachersActivity.chatsByAppTime.put(this.chat.appTime, this.chat);
        PrivateChatBetweenTeachersActivity.getChatMessages(activity).add(this.chat);
        PrivateChatBetweenTeachersActivity.getChatAdapter(activity).notifyDataSetChanged();
        // ScrollToBottomTask runs 50 ms later through the UI handler and moves the list to its
        // end.
        PrivateChatBetweenTeachersActivity.getUiHandler(activity).postDelayed(new ScrollToBottomTask(this), 50);

        if (PrivateChatBetweenTeachersActivity.getChatMessages(activity) != null && PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() > 0) {
            PrivateChatBetweenTeachersActivity.getInputTypeIcon(activity).setVisibility(View.GONE);
        } else {
            PrivateChatBetweenTeachersActivity.getInputTypeIcon(activity).setVisibility(View.VISIBLE);
        }
        // The input field is cleared only when the message carries text.
        if (!this.chat.messageText.equals("")) {
            PrivateChatBetweenTeachersActivity.getMessageInput(activity).setText("");
        }

        // Pending images, audio and video are reset to fresh empty lists and null, so the next
        // message starts with nothing attached.
        PrivateChatBetweenTeachersActivity.setSelectedImages(activity, new ArrayList<>());
        PrivateChatBetweenTeachersActivity.setAudioFiles(activity, new ArrayList<>());
        PrivateChatBetweenTeachersActivity.setSelectedVideo(activity, null);
    }

    @Override
    public void onResponse(String result) {
        try {
            JSONObject response = new JSONObject(result);
            // optInt gives 0 when responseStatus is absent, and this check counts that as success.
            int responseStatus = response.optInt("responseStatus");
            if (responseStatus == 0) {

                LogUtils.logInfo(getClass(), "获取文件key =" + response);
                // Expected shape: responseData.imageKeyArray, each entry holding fileName and a
                // fileInfo object. If either object is missing, the call on null throws and the
                // catch below handles it.
                JSONArray imageKeys = response.optJSONObject("responseData").optJSONArray("imageKeyArray");
                for (int i = 0; i < imageKeys.length(); i++) {
                    String fileName = imageKeys.optJSONObject(i).optString("fileName");
                    // Matching stops at the first image with that name, so later images with the
                    // same name keep their old key and token. An entry that matches no image
                    // changes nothing.
                    for (int count = 0; count < this.chat.noteAnnexList.msgImgUrl.size(); count++) {
                        if (fileName.equals(this.chat.noteAnnexList.msgImgUrl.get(count).fileName)) {
                            // key takes fileInfo's fileName, while token takes fileInfo's fileKey.
                            this.chat.noteAnnexList.msgImgUrl.get(count).key = imageKeys.optJSONObject(i).optJSONObject("fileInfo").optString("fileName");
                            this.chat.noteAnnexList.msgImgUrl.get(count).token = imageKeys.optJSONObject(i).optJSONObject("fileInfo").optString("fileKey");
                            break;
                        }
                    }
                }
                // The whole image list is passed to the upload; ImageKeyUploadCallback later
                // filters it on isNew and status.
                FileUploader2.getInstance().uploadImages(this.chat.noteAnnexList.msgImgUrl, new ImageKeyUploadCallback(this));
            } else {
                // A non-zero status ends the send here: no upload starts, and the message is
                // stored and shown with send_status 2.
                LogUtils.logInfo(getClass(), "获取key失败: " + ResponseUtil.getErrorMessage(response));

                ShareNotifier.getInstance().showLongToast(activity.getApplicationContext(), "原图上传失败, 请重新上传");
                ContentValues contentValues = new ContentValues();
                contentValues.put("send_status", (Integer) 2);
                new ChatDao(activity.getApplicationContext()).updateChatStatus(PrivateChatBetweenTeachersActivity.getUserId(activity), 0, PrivateChatBetweenTeachersActivity.getTeacherId(activity), contentValues, this.chat.appTime);
                PrivateChatBetweenTeachersActivity.chatsByAppTime.get(this.chat.appTime).sendStatus = 2;
                PrivateChatBetweenTeachersActivity.getChatAdapter(activity).notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse failure or a missing field, takes the same
            // failure path as a non-zero status.
            LogUtils.logInfo(getClass(), "获取key异常: " + e.getMessage());
            ShareNotifier.getInstance().showLongToast(activity.getApplicationContext(), "原图上传失败, 请重新上传");
            ContentValues contentValues = new ContentValues();
            contentValues.put("send_status", (Integer) 2);
            new ChatDao(activity.getApplicationContext()).updateChatStatus(PrivateChatBetweenTeachersActivity.getUserId(activity), 0, PrivateChatBetweenTeachersActivity.getTeacherId(activity), contentValues, this.chat.appTime);
            PrivateChatBetweenTeachersActivity.chatsByAppTime.get(this.chat.appTime).sendStatus = 2;
            PrivateChatBetweenTeachersActivity.getChatAdapter(activity).notifyDataSetChanged();
        }
    }

    @Override
    public void onError() {
        // A network error clears the pending inputs and marks the message failed (send_status 2).
        PrivateChatBetweenTeachersActivity.setSelectedImages(activity, new ArrayList<>());
        PrivateChatBetweenTeachersActivity.setAudioFiles(activity, new ArrayList<>());
        PrivateChatBetweenTeachersActivity.setSelectedVideo(activity, null);
        ShareNotifier.getInstance().showShortToast(activity.getApplicationContext(), activity.getResources().getString(R.string.no_network));
        ContentValues contentValues = new ContentValues();
        contentValues.put("send_status", (Integer) 2);
        new ChatDao(activity.getApplicationContext()).updateChatStatus(PrivateChatBetweenTeachersActivity.getUserId(activity), 0, PrivateChatBetweenTeachersActivity.getTeacherId(activity), contentValues, this.chat.appTime);
        // Here the status is set on this.chat directly, the same object onStart put in
        // chatsByAppTime.
        this.chat.sendStatus = 2;
        PrivateChatBetweenTeachersActivity.getChatAdapter(activity).notifyDataSetChanged();
    }

    /**
     * Sets the selection of the list from getRefreshableView to the adapter count, one past the
     * last index, so the list shows its end.
     */
    class ScrollToBottomTask implements Runnable {
        final private PrivateChatSendCallback callback;

        ScrollToBottomTask(PrivateChatSendCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            PrivateChatBetweenTeachersActivity.getChatListView(callback.activity).getRefreshableView().setSelection(PrivateChatBetweenTeachersActivity.getChatAdapter(callback.activity).getCount());
        }
    }
}
