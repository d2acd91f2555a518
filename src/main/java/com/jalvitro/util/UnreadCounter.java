package com.jalvitro.util;

import android.content.ContentValues;
import android.content.Context;

import com.jalvitro.utils.PreferenceHelper;

import app.badge.BadgeUpdater;
import app.db.ContactDao;
import app.db.StudentDao;

/**
 * Keeps the unread counts that the lists show: per teacher contact, per student conversation,
 * and a count of pushes that arrived but could not be handled, which holds until the system
 * messages are fetched again.
 */
public class UnreadCounter {
    static final String UNKNOWN_KEY = "unknown_unread_num";

    /**
     * A teacher chat's unread count, last message time and last message text.
     */
    public static void updateChatUnread(Context context, String teacherId, int unread, int time, String lastMessage) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        ContentValues values = new ContentValues();
        values.put("unread_chat_num", unread);
        values.put("last_chat_time", time);
        values.put("last_chat", lastMessage);
        new ContactDao(context).updateContact(userId, teacherId, values);
        refreshBadge(context);
    }

    /**
     * A parent conversation's unread count and last message time, on the student's row.
     */
    public static void updateConversation(Context context, int classId, int studentId, int unread, int time) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        ContentValues values = new ContentValues();
        values.put("unread_num", unread);
        values.put("last_chat_time", time);
        new StudentDao(context).updateStudent(userId, classId, studentId, values);
        refreshBadge(context);
    }

    /**
     * A push arrived whose content could not be handled.
     */
    public static void incrementUnknown(Context context) {
        PreferenceHelper.putInt(context, UNKNOWN_KEY, PreferenceHelper.getInt(context, UNKNOWN_KEY, 0) + 1);
        refreshBadge(context);
    }

    /**
     * The system messages were fetched, so the pushes counted as unknown are now in the list.
     */
    public static void resetUnread(Context context) {
        PreferenceHelper.putInt(context, UNKNOWN_KEY, 0);
        refreshBadge(context);
    }

    /**
     * The launcher badge shows all of these counts together.
     */
    private static void refreshBadge(Context context) {
        String userId = PreferenceHelper.getString(context, "userId", "");
        BadgeUpdater.updateBadge(context, new ContactDao(context).getUnreadCount(userId)
                + new StudentDao(context).getUnreadCount(userId) + PreferenceHelper.getInt(context, UNKNOWN_KEY, 0));
    }
}
