/*
 * Posted to the UI handler by SaveTeacherChatsTask once the fetched chats are stored, it reloads
 * local messages, asking for as many as were just saved. With loadMode 0 the anchor time is 0;
 * otherwise it is the messageTime of the first message now in the activity's list.
 */
package com.jalvitro.activity;

import com.jalvitro.bean.TeacherChat;

/** Runs on the UI thread after the fetched chats are saved */
class LoadMoreFinishedTask implements Runnable {
    final SaveTeacherChatsTask activity;

    LoadMoreFinishedTask(SaveTeacherChatsTask activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.activity.loadMode == 0) {
            PrivateChatBetweenTeachersActivity.forwardLoadLocalMessages(activity.activity.activity, 0, 1,
                    activity.chats.size());
        } else {
            PrivateChatBetweenTeachersActivity.forwardLoadLocalMessages(activity.activity.activity,
                    ((TeacherChat) PrivateChatBetweenTeachersActivity.getChatMessages(activity.activity.activity)
                            .get(0)).messageTime, 1, activity.chats.size());
        }
    }
}
