/*
 * Handles the server reply listing private chat messages with one teacher. A successful reply is
 * parsed with Gson into TeacherChat objects, which SaveTeacherChatsTask writes to the database off
 * the UI thread; the teacher's unread count is then reset and a read broadcast sent. Whatever the
 * outcome, onResponse ends by asking the activity to refresh its list view. onFinish then loads
 * local messages anchored at the time of the first shown message, or at 0 when none is shown.
 */
package com.jalvitro.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.getdata.TeacherMessageRequest;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.util.TaskExecutor;
import com.jalvitro.util.UnreadCounter;
import com.jalvitro.utils.LogUtils;

import constants.PermissionConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Callback for fetching teacher chat messages */
class FetchTeacherChatsCallback implements TeacherMessageRequest.Callback {
    final PrivateChatBetweenTeachersActivity activity;
    /**
     * Read later by LoadMoreFinishedTask: 0 anchors the reload at time 0, any other value at the
     * first shown message's time.
     */
    final int loadMode;

    FetchTeacherChatsCallback(PrivateChatBetweenTeachersActivity activity, int loadMode) {
        this.activity = activity;
        this.loadMode = loadMode;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optInt returns 0 for a missing field, so a reply without responseStatus also takes
            // the success path.
            if (json.optInt("responseStatus") == 0) {
                JSONObject data = json.optJSONObject("responseData");
                // An absent responseData or teacherMessageArray makes a null here; the resulting
                // exception is caught below and only logged.
                JSONArray messageArray = data.optJSONArray("teacherMessageArray");
                Gson gson = new Gson();
                ArrayList chats = gson.fromJson(messageArray.toString(),
                        new TeacherChatListType(this).getType());

                // An empty array skips saving, the unread reset and the broadcast, but the finally
                // block still refreshes the list.
                if (chats != null && chats.size() > 0) {
                    TaskExecutor.execute(new SaveTeacherChatsTask(this, chats));

                    // The teacher id is turned into a string key for the unread counter.
                    UnreadCounter.updateChatUnread(activity,
                            PrivateChatBetweenTeachersActivity.getTeacherId(activity) + "", 0, 0, "");

                    Intent intent = new Intent();
                    intent.setAction("com.jalvitro.action.teacher_reply_read");
                    // Only receivers holding PermissionConstants.BROADCAST_PERMISSION get this broadcast.
                    activity.sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
                }
            } else {
                LogUtils.logInfo(getClass(), "获取私聊消息-失败：" +
                        ResponseUtil.getErrorMessage(json));
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "获取私聊消息-异常：" + e.getMessage());
        } finally {
            // Runs after success, failure and exceptions alike, so the list view is refreshed on
            // every outcome.
            PrivateChatBetweenTeachersActivity.forwardRefreshChatListView(activity);
        }
    }

    @Override
    public void onFinish() {
        // The anchor is the first element of the in-memory list: with messageTime 1700 the call is
        // (1700, 1, 10); a null or empty list gives (0, 1, 10).
        if (PrivateChatBetweenTeachersActivity.getChatMessages(activity) != null
                && PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() > 0) {
            PrivateChatBetweenTeachersActivity.forwardLoadLocalMessages(activity,
                    ((TeacherChat) PrivateChatBetweenTeachersActivity.getChatMessages(activity).get(0)).messageTime,
                    1, 10);
        } else {
            PrivateChatBetweenTeachersActivity.forwardLoadLocalMessages(activity, 0, 1, 10);
        }
    }
}
