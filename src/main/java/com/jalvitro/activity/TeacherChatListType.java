/*
 * Subclassing TypeToken captures ArrayList<TeacherChat> as a runtime Type, which Gson needs to
 * build TeacherChat elements instead of generic maps.
 */
package com.jalvitro.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.bean.TeacherChat;

import java.util.ArrayList;

/** Type token for deserializing chat list */
class TeacherChatListType extends TypeToken<ArrayList<TeacherChat>> {
    final FetchTeacherChatsCallback activity;

    TeacherChatListType(FetchTeacherChatsCallback activity) {
        this.activity = activity;
    }
}
