/*
 * Receives the private-chat history response and starts caching it. onError parses the response
 * JSON and decodes responseData into PrivateChat objects with Gson. When any messages arrive, it
 * runs a HistoryCacheRunnable through TaskExecutor and resets the conversation's counters to 0.
 * onComplete instead redisplays with a null list and a count of 10, anchored at time 0 for an
 * empty message list or at the first message's noteAddTime otherwise.
 */
package com.jalvitro.activity;

import com.google.gson.Gson;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.getdata.CommentTeacherFetcher;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.util.TaskExecutor;
import com.jalvitro.util.UnreadCounter;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class HistoryLoadListener implements CommentTeacherFetcher.Callback {
    final PrivateChatActivity activity;
    /**
     * Passed unchanged to HistoryDisplayRunnable, where 0 anchors the display at time 0.
     */
    final int pageType;

    HistoryLoadListener(PrivateChatActivity activity, int pageType) {
        this.activity = activity;
        this.pageType = pageType;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.optInt("responseStatus") == 0) {
                JSONArray responseData = responseJson.optJSONArray("responseData");
                // A missing responseData makes this line throw; the catch below logs the exception
                // and nothing is cached.
                ArrayList chats = (ArrayList) new Gson().fromJson(responseData.toString(), new HistoryTypeToken(this).getType());
                if (chats != null && chats.size() > 0) {
                    TaskExecutor.execute(new HistoryCacheRunnable(this, chats));
                    UnreadCounter.updateConversation(this.activity, PrivateChatActivity.getCurrentStudent(this.activity).classId, PrivateChatActivity.getCurrentStudent(this.activity).studentId, 0, 0);
                }
            } else {
                LogUtils.logInfo(getClass(), "获取私聊消息-失败：" + ResponseUtil.getErrorMessage(responseJson));
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "获取私聊消息-异常：" + e.getMessage());
        } finally {
            // In the finally block, so the chat list refresh happens after success, a failure
            // status, an exception or an empty page alike.
            PrivateChatActivity.callRefreshChatList(this.activity);
        }
    }

    @Override
    public void onComplete() {
        if (PrivateChatActivity.getChatMessages(this.activity) == null || PrivateChatActivity.getChatMessages(this.activity).size() <= 0) {
            PrivateChatActivity.showMessages(this.activity, 0, 1, null, 10);
            return;
        }
        int firstAddTime = ((PrivateChat) PrivateChatActivity.getChatMessages(this.activity).get(0)).noteAddTime;
        PrivateChatActivity.showMessages(this.activity, firstAddTime, 1, null, 10);
    }
}
