/*
 * Handles the callbacks of the message publish request for CreateSysMessageActivity. On start it
 * disables the send button and shows a loading state. On a reply it parses the JSON and stores a
 * successful message and its pictures in the local database. Server errors and network failures
 * are shown in the activity's warning bar.
 */
package com.jalvitro.activity;

import android.os.Handler;

import com.jalvitro.R;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.SysMessage;
import com.jalvitro.getdata.SystemCommentApi2;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.SysMessageDao;
import app.db.SysMessagePicDao;

class SendCallback implements SystemCommentApi2.SystemCommentCallback {
    final CreateSysMessageActivity activity;
    final String content;
    final String userId;

    SendCallback(CreateSysMessageActivity activity, String content, String userId) {
        this.activity = activity;
        this.content = content;
        this.userId = userId;
    }
    
    @Override
    public void onStart() {
        // The button is disabled to prevent a second send, and only onFinish enables it again.
        activity.sendButton.setEnabled(false);
        activity.showSendState(1, activity.getResources().getString(R.string.sending_wait));
    }

    @Override
    public void onResponse(String response) {
        String message = activity.getResources().getString(R.string.send_failed);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int responseStatus = jsonObject.optInt("responseStatus");
            // Success needs responseStatus 0 and a non-empty responseData. Every other case keeps
            // the send_failed text as the final message.
            if (responseStatus == 0) {
                JSONObject responseData = jsonObject.optJSONObject("responseData");
                if (responseData != null && responseData.length() > 0) {
                    message = activity.getResources().getString(R.string.send_success);
                    SysMessage msg = new SysMessage();
                    // The local copy is stored with type 0 and a fixed sender label, using the
                    // server's replyTime and replyId.
                    msg.sysMessageType = 0;
                    msg.createdTime = responseData.optInt("replyTime");
                    msg.content = content;
                    msg.noteID = responseData.optInt("replyId");
                    msg.from = "我";
                    new SysMessageDao(activity.getApplicationContext()).insertSysMessage(userId, msg);
                    JSONArray imgs = responseData.optJSONArray("noteImgUrl");
                    if (imgs != null && imgs.length() > 0) {
                        ArrayList<ImageFile> images = new ArrayList<>();
                        for (int i = 0; i < imgs.length(); i++) {
                            ImageFile image = new ImageFile();
                            image.imgId = imgs.optJSONObject(i).optInt("imgId");
                            image.smallUrlHttp = imgs.optJSONObject(i).optString("smallUrlHttp");
                            image.bigUrlHttp = imgs.optJSONObject(i).optString("bigUrlHttp");
                            images.add(image);
                        }
                        // The pictures are saved with type 0 and the message's createdTime.
                        new SysMessagePicDao(activity.getApplicationContext()).insertImages(images, 0, msg.createdTime);
                    }
                }
            } else {
                // A non-empty server error text is shown in the warning bar and becomes the final
                // message.
                String errorMsg = ResponseUtil.getErrorMessage(jsonObject);
                if (!errorMsg.isEmpty()) {
                    activity.warningBar.showTip(activity.warningLayout, activity.warningText, errorMsg);
                    message = errorMsg;
                }
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "给我们发送消息：异常:" + e.getMessage());
            MobclickAgent.reportError(activity.getApplicationContext(), "给我们发送消息：异常:" + e.getMessage());
        } finally {
            // This also runs after a parse error, so the loading state always ends. Success is
            // detected by comparing the message with send_success; then result code 15 is set and
            // the screen closes after one second.
            activity.showSendState(2, message);
            if (message.equals(activity.getResources().getString(R.string.send_success))) {
                activity.setResult(15);
                new Handler().postDelayed(() -> activity.finish(), 1000L);
            }
        }
    }

    @Override
    public void onFinish() {
        // The button is enabled again so the user can retry, and the warning bar shows the
        // no-network text.
        activity.sendButton.setEnabled(true);
        activity.warningBar.showTip(activity.warningLayout, activity.warningText, activity.getResources().getString(R.string.no_network));
    }
}
