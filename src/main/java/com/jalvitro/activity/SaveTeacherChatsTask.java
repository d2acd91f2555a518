/*
 * Merges fetched TeacherChat objects into the local database one at a time on a background thread.
 * It then posts LoadMoreFinishedTask to the activity's UI handler, so the list is reloaded from
 * storage on the main thread. For each chat, ChatDao.checkMessageStatus decides between insert and
 * update, keyed by user id, teacher id, messageId, messageTime and appTime.
 */
package com.jalvitro.activity;

import com.jalvitro.bean.TeacherChat;

import db.ChatDao;

import java.util.ArrayList;

/** Task to save teacher chats to database on background thread */
class SaveTeacherChatsTask implements Runnable {
    final FetchTeacherChatsCallback activity;
    final ArrayList chats;

    SaveTeacherChatsTask(FetchTeacherChatsCallback activity, ArrayList chats) {
        this.activity = activity;
        this.chats = chats;
    }

    @Override
    public void run() {
        // A new ChatDao is built per run from the application context rather than the activity.
        ChatDao dao = new ChatDao(activity.activity.getApplicationContext());
        for (int i = 0; i < chats.size(); i++) {
            int checkResult = dao.checkMessageStatus(PrivateChatBetweenTeachersActivity.getUserId(activity.activity),
                    PrivateChatBetweenTeachersActivity.getTeacherId(activity.activity),
                    ((TeacherChat) chats.get(i)).messageId,
                    ((TeacherChat) chats.get(i)).messageTime, ((TeacherChat) chats.get(i)).appTime);

            // Result 0 inserts; 1 and 2 both update; any other result leaves the stored row as it
            // is.
            if (checkResult == 0) {
                dao.insertChat(PrivateChatBetweenTeachersActivity.getUserId(activity.activity),
                        PrivateChatBetweenTeachersActivity.getTeacherId(activity.activity), (TeacherChat) chats.get(i));
            } else if (checkResult == 1) {
                dao.updateChat(PrivateChatBetweenTeachersActivity.getUserId(activity.activity),
                        PrivateChatBetweenTeachersActivity.getTeacherId(activity.activity), (TeacherChat) chats.get(i));
            } else if (checkResult == 2) {
                dao.updateChat(PrivateChatBetweenTeachersActivity.getUserId(activity.activity),
                        PrivateChatBetweenTeachersActivity.getTeacherId(activity.activity), (TeacherChat) chats.get(i));
            }
        }
        // The reload is posted only after every chat has been processed, and it runs on the
        // handler's thread.
        PrivateChatBetweenTeachersActivity.getUiHandler(activity.activity).post(new LoadMoreFinishedTask(this));
    }
}
