/*
 * Stores and reads one user's private-chat messages in the SQLite table teacher_chat through a
 * shared InfoDatabaseHelper, and keeps the contact table's last-message preview in step with it.
 * Each method opens its own database handle and closes it before returning. Writes run inside a
 * transaction, and their outcome is reported as a boolean or an int. Failures are logged and
 * turned into the default result rather than thrown. A message row is located by user, contact and
 * either its server msg_id or its local_time, so a row can be found before and after it receives a
 * server id.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.R;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.utils.LogUtils;

import app.db.InfoDatabaseHelper;

import java.util.ArrayList;

/**
 * 聊天记录数据库
 */
public class ChatDao {
    /**
     * Source of every database handle in this class; each method calls getWritableDatabase or
     * getReadableDatabase on it and closes the handle itself.
     */
    private final InfoDatabaseHelper dbHelper;

    /**
     * Builds a helper per DAO instance, so the Context passed here is the one the helper uses to
     * open the database.
     */
    public ChatDao(Context context) {
        this.dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 插入一条聊天信息
     *
     * @return 是否插入成功
     */
    public boolean insertChat(String userId, int contactId, TeacherChat teacherChat) {
        // Stays false unless the insert returns a row id, and also stays false when an exception
        // is caught.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The transaction wraps a single insert; the finally block ends it, committing only if
            // setTransactionSuccessful was reached.
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("user_id", userId);
            cv.put("teacher_id", contactId);
            cv.put("img_header", teacherChat.headImg);
            cv.put("revoke", teacherChat.revokeType);
            cv.put("msg_id", teacherChat.messageId);
            cv.put("msg_from", teacherChat.from);
            cv.put("msg_time", teacherChat.messageTime);
            cv.put("msg_content", teacherChat.messageText);
            cv.put("msg_type", teacherChat.messageType);
            // local_time is stored as decimal text, so every lookup passes it with Long.toString
            // and queryChats parses it back with Long.parseLong.
            cv.put("local_time", Long.toString(teacherChat.appTime));
            cv.put("send_status", teacherChat.sendStatus);
            cv.put("share_url_id", teacherChat.urlId);
            cv.put("share_user_id", teacherChat.userId);
            cv.put("share_url", teacherChat.url);
            cv.put("share_title", teacherChat.title);
            cv.put("share_img", teacherChat.img);
            cv.put("share_short_title", teacherChat.shortTitle);
            // Attachment lists are flattened to JSON text per kind; queryChats restores them with
            // the matching jsonTo* calls.
            cv.put("pics", teacherChat.noteAnnexList.imgToJson());
            cv.put("audios", teacherChat.noteAnnexList.audioToJson());
            cv.put("videos", teacherChat.noteAnnexList.videoToJson());
            cv.put("files", teacherChat.noteAnnexList.fileToJson());
            cv.put("original_image", teacherChat.isOriginal);
            cv.put("local_video", teacherChat.localVideo);
            // insert returns -1 on failure instead of throwing, which is why the result is tested
            // here rather than in the catch.
            long insID = db.insert("teacher_chat", null, cv);
            if (insID != -1) {
                result = true;
                LogUtils.logInfo(getClass(), "插入私聊消息-成功：msg_id=" + teacherChat.messageId + ",local_time=" + teacherChat.appTime);
            } else {
                LogUtils.logInfo(getClass(), "插入私聊消息-失败：msg_id=" + teacherChat.messageId + ",local_time=" + teacherChat.appTime);
            }
            // Marked successful even when insID is -1; nothing was written then, so committing has
            // no effect.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "插入私聊消息-异常：" + e.getMessage());
        } finally {
            // db stays null if getWritableDatabase threw, and then there is no transaction to end.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 删除聊天记录
     *
     * @param userId    用户id
     * @param msgId     消息id
     * @param contactId 联系人id
     * @param appTime   本地时间
     * @return 是否删除成功
     */
    public boolean deleteChat(String userId, int msgId, int contactId, long appTime) {
        boolean result = false;
        // A 0 id or 0 time is replaced with -1 so that an unset key is not used to match rows. For
        // example, deleteChat(u, 0, 5, 1700) becomes msg_id=-1 or local_time=1700, and only the
        // local time can match.
        if (msgId == 0) {
            msgId = -1;
        }
        if (appTime == 0) {
            appTime = -1;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Deletes every row that matches, so it can remove more than one row; catCount is the
            // number of rows removed.
            int catCount = db.delete("teacher_chat", "user_id=? and teacher_id=? and (msg_id=? or local_time=?)",
                    new String[]{userId, Integer.toString(contactId), Integer.toString(msgId), Long.toString(appTime)});
            if (catCount > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "删除私聊-成功");
            } else {
                LogUtils.logInfo(getClass(), "删除私聊-失败");
            }
            // Flagged successful whether or not rows were deleted; only a thrown exception skips
            // this and rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "删除私聊-异常：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }


    /**
     * 获取消息id的集合
     *
     * @param userId 用户id
     * @return 最近50条消息的id，以逗号分隔
     */
    public String getMessageIdList(String userId) {
        // Each id is followed by a comma, so two rows with ids 12 and 11 give "12,11,", and no
        // rows give an empty string.
        StringBuilder sb = new StringBuilder();
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            try (Cursor cursor = db.query("teacher_chat", new String[]{"msg_id"},
                    "user_id=?", new String[]{userId}, null, null, "msg_time desc limit 0,50")) {
                while (cursor.moveToNext()) {
                    int msg_id = cursor.getColumnIndex("msg_id");
                    // Writes -1 in place of an id if the msg_id column is missing from the cursor.
                    sb.append(msg_id >= 0 ? cursor.getInt(msg_id) : -1);
                    sb.append(",");
                }
            }
        } catch (Exception e) {
            // 出错时返回已读取的部分
        }
        // If an exception is caught after some rows have been appended, the ids read so far are
        // returned.
        return sb.toString();
    }


    /**
     * 获取聊天内容
     *
     * @param userId    用户id
     * @param contactId 联系人id
     * @param finalId   作为基准的消息时间
     * @param chatType  1 查询历史消息，其他查询最新消息
     * @param limit     数量
     * @return 聊天内容，按时间升序
     */
    public ArrayList<TeacherChat> queryChats(String userId, int contactId, int finalId, int chatType, int limit) {
        // Stays empty when nothing matches or when the query throws.
        ArrayList<TeacherChat> result = new ArrayList<>();
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            String sql;
            // With no base time, msg_time>0 is used, which selects the newest messages with a
            // positive time.
            if (finalId == 0) {
                sql = "select * from teacher_chat where user_id=? and teacher_id=? and msg_time>? order by msg_time desc" + " limit 0," +
                        limit;
            } else {
                // Both branches sort descending with the same limit, so each returns the limit
                // rows nearest the base time on its side: older ones for history, otherwise the
                // newest ones above it.
                if (chatType == 1) {
                    // 查询历史消息
                    sql = "select * from teacher_chat where user_id=? and teacher_id=? and msg_time<? order by msg_time desc" + " limit 0," +
                            limit;
                } else {
                    // 查询最新消息
                    sql = "select * from teacher_chat where user_id=? and teacher_id=? and msg_time>? order by msg_time desc" + " limit 0," +
                            limit;
                }
            }
            // The limit is concatenated into the SQL as an int, while the three filter values are
            // bound as string arguments.
            Cursor cursor = db.rawQuery(sql, new String[]{userId, contactId + "", finalId + ""});
            while (cursor.moveToNext()) {
                TeacherChat teacherChat = new TeacherChat();
                int msg_id = cursor.getColumnIndex("msg_id");
                teacherChat.messageId = msg_id >= 0 ? cursor.getInt(msg_id) : -1;
                int msg_from = cursor.getColumnIndex("msg_from");
                teacherChat.from = msg_from >= 0 ? cursor.getString(msg_from) : null;
                int msg_time = cursor.getColumnIndex("msg_time");
                // msg_time is read as an int, the same type checkMessageStatus compares against.
                teacherChat.messageTime = msg_time >= 0 ? cursor.getInt(msg_time) : -1;
                int msg_content = cursor.getColumnIndex("msg_content");
                teacherChat.messageText = msg_content >= 0 ? cursor.getString(msg_content) : null;
                int img_header = cursor.getColumnIndex("img_header");
                teacherChat.headImg = img_header >= 0 ? cursor.getString(img_header) : null;
                int msg_type = cursor.getColumnIndex("msg_type");
                teacherChat.messageType = msg_type >= 0 ? cursor.getInt(msg_type) : -1;
                int revoke = cursor.getColumnIndex("revoke");
                teacherChat.revokeType = revoke >= 0 ? cursor.getInt(revoke) : -1;
                int local_time = cursor.getColumnIndex("local_time");
                // Long.parseLong throws on a null or non-numeric local_time, which ends the loop
                // through the catch and returns only the rows collected so far.
                teacherChat.appTime = local_time >= 0 ? Long.parseLong(cursor.getString(local_time)) : -1;
                int send_status = cursor.getColumnIndex("send_status");
                teacherChat.sendStatus = send_status >= 0 ? cursor.getInt(send_status) : -1;
                int share_url_id = cursor.getColumnIndex("share_url_id");
                teacherChat.urlId = share_url_id >= 0 ? cursor.getInt(share_url_id) : -1;
                int share_user_id = cursor.getColumnIndex("share_user_id");
                teacherChat.userId = share_user_id >= 0 ? cursor.getInt(share_user_id) : -1;
                int share_url = cursor.getColumnIndex("share_url");
                teacherChat.url = share_url >= 0 ? cursor.getString(share_url) : null;
                int share_title = cursor.getColumnIndex("share_title");
                teacherChat.title = share_title >= 0 ? cursor.getString(share_title) : null;
                int share_img = cursor.getColumnIndex("share_img");
                teacherChat.img = share_img >= 0 ? cursor.getString(share_img) : null;
                int share_short_title = cursor.getColumnIndex("share_short_title");
                teacherChat.shortTitle = share_short_title >= 0 ? cursor.getString(share_short_title) : null;
                int pics = cursor.getColumnIndex("pics");
                // Each attachment column is decoded only when present; absent columns leave
                // noteAnnexList as the TeacherChat constructor built it.
                if (pics >= 0) {
                    teacherChat.noteAnnexList.jsonToImg(cursor.getString(pics));
                }
                int audios = cursor.getColumnIndex("audios");
                if (audios >= 0) {
                    teacherChat.noteAnnexList.jsonToAudio(cursor.getString(audios));
                }
                int videos = cursor.getColumnIndex("videos");
                if (videos >= 0) {
                    teacherChat.noteAnnexList.jsonToVideo(cursor.getString(videos));
                }
                int files = cursor.getColumnIndex("files");
                if (files >= 0) {
                    teacherChat.noteAnnexList.jsonToFile(cursor.getString(files));
                }
                int original_image = cursor.getColumnIndex("original_image");
                // A missing original_image column defaults to 0, unlike the other int columns,
                // which default to -1.
                teacherChat.isOriginal = original_image >= 0 ? cursor.getInt(original_image) : 0;
                int local_video = cursor.getColumnIndex("local_video");
                teacherChat.localVideo = local_video >= 0 ? cursor.getString(local_video) : null;
                // Inserting at index 0 reverses the descending cursor order. Rows read as times
                // 30, 20, 10 end up as 10, 20, 30, which gives the ascending order the method
                // promises.
                result.add(0, teacherChat);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "获取聊天内容-异常：" + e.getMessage());
        }
        return result;
    }

    /**
     * 判断消息是否存在或需要更新
     *
     * @return 0 消息不存在，1 消息存在且最新，2 消息存在需要更新
     */
    public int checkMessageStatus(String userId, int contactId, int msgId, int messageTime, long appTime) {
        // Also returned when an exception is caught, so callers cannot tell "not found" apart from
        // a database error.
        int result = 0;
        // The 0-to-(-1) substitution is made on copies, because the backfill below must test the
        // caller's real msgId and appTime.
        int queryMsgId = msgId;
        if (queryMsgId == 0) {
            queryMsgId = -1;
        }
        long queryAppTime = appTime;
        if (queryAppTime == 0) {
            queryAppTime = -1;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Fetches all columns, but only the first matching row is examined.
            Cursor cursor = db.query("teacher_chat", null,
                    "user_id=? and teacher_id=? and (msg_id=? or local_time=?)",
                    new String[]{userId, Integer.toString(contactId), Integer.toString(queryMsgId), Long.toString(queryAppTime)},
                    null, null, null);
            if (cursor.moveToNext()) {//消息存在
                int msg_id = cursor.getColumnIndex("msg_id");
                int msgid = (msg_id >= 0 ? cursor.getInt(msg_id) : -1);
                // A stored msg_id of 0 means the row was saved before the server assigned an id.
                // When the caller now supplies both a real id and a local time, the id is written
                // into the row located by local_time.
                if (msgid == 0 && msgId > 0 && appTime > 0) {
                    //更新消息ID
                    ContentValues cv = new ContentValues();
                    cv.put("msg_id", msgId);
                    // This update runs on the handle obtained from getReadableDatabase and outside
                    // any transaction, and its row count is not checked.
                    db.update("teacher_chat", cv, "user_id=? and teacher_id=? and local_time=?",
                            new String[]{userId, Integer.toString(contactId), Long.toString(appTime)});
                }
                int msg_time = cursor.getColumnIndex("msg_time");
                int mtime = (msg_time >= 0 ? cursor.getInt(msg_time) : -1);
                // The status depends only on msg_time: an equal value means up to date; any other
                // value, including -1 for a missing column, means an update is needed.
                if (mtime == messageTime) {
                    result = 1;//消息存在且最新
                } else {
                    result = 2;//消息存在需要更新
                    LogUtils.logInfo(getClass(), "私聊消息需要更新：msg_id=" + msgId);
                }
            } else {
                result = 0;//消息不存在
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-判断消息是否存在或需要更新：" + e.getMessage());
        } finally {
            if (db != null) {
                // No transaction is opened in this method, so the handle is only closed.
                db.close();
            }
        }
        return result;
    }


    /**
     * 修改私聊消息状态
     *
     * @param userId    用户id
     * @param msgId     消息id
     * @param contactId 联系人id
     * @param cv        要修改的内容
     * @param appTime   本地时间
     * @return 是否修改成功
     */
    public boolean updateChatStatus(String userId, int msgId, int contactId, ContentValues cv, long appTime) {
        boolean result = false;
        // The same 0-to-(-1) substitution as in deleteChat, so that an unset key does not take
        // part in the match.
        if (msgId == 0) {
            msgId = -1;
        }
        if (appTime == 0) {
            appTime = -1;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // The caller's ContentValues are applied unchanged to every matching row. Which
            // columns change is therefore decided by the caller, and an empty cv makes update
            // throw, which the catch turns into false.
            int catCount = db.update("teacher_chat", cv, "user_id=? and teacher_id=? and (msg_id=? or local_time=?)",
                    new String[]{userId, Integer.toString(contactId), Integer.toString(msgId), Long.toString(appTime)});
            if (catCount > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "修改私聊消息状态 - 成功: msg_id=" + msgId + ", local_time=" + appTime);
            } else {
                LogUtils.logInfo(getClass(), "修改私聊消息状态 - 失败: msg_id=" + msgId + ", local_time=" + appTime);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "修改私聊消息-异常：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 修改私聊消息数据
     *
     * @param userId      用户id
     * @param contactId   联系人id
     * @param teacherChat 聊天内容
     * @return 是否修改成功
     */
    public boolean updateChat(String userId, int contactId, TeacherChat teacherChat) {
        // Returns true if at least one row matched, and false if none matched or an exception was
        // caught.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            // Rewrites every message column written by insertChat except user_id, teacher_id and
            // local_video, so the stored local_video is kept.
            cv.put("img_header", teacherChat.headImg);
            cv.put("revoke", teacherChat.revokeType);
            // msg_id is written from the object as it is, so an update matched by local_time can
            // assign the server id in the same statement.
            cv.put("msg_id", teacherChat.messageId);
            cv.put("msg_from", teacherChat.from);
            cv.put("msg_time", teacherChat.messageTime);
            cv.put("msg_content", teacherChat.messageText);
            cv.put("msg_type", teacherChat.messageType);
            cv.put("local_time", Long.toString(teacherChat.appTime));
            cv.put("send_status", teacherChat.sendStatus);
            cv.put("share_url_id", teacherChat.urlId);
            cv.put("share_user_id", teacherChat.userId);
            cv.put("share_url", teacherChat.url);
            cv.put("share_title", teacherChat.title);
            cv.put("share_img", teacherChat.img);
            cv.put("share_short_title", teacherChat.shortTitle);
            cv.put("pics", teacherChat.noteAnnexList.imgToJson());
            cv.put("audios", teacherChat.noteAnnexList.audioToJson());
            cv.put("videos", teacherChat.noteAnnexList.videoToJson());
            cv.put("files", teacherChat.noteAnnexList.fileToJson());
            cv.put("original_image", teacherChat.isOriginal);
            // The match keys are substituted separately from the values written above, so a 0
            // messageId is still stored as 0 while it is matched as -1.
            int msg_id = teacherChat.messageId;
            if (msg_id == 0) {
                msg_id = -1;
            }
            long local_time = teacherChat.appTime;
            if (local_time == 0) {
                local_time = -1;
            }
            // Rows are matched by id or by local time, so a message first inserted with msg_id 0
            // is found through its local time.
            int catCount = db.update("teacher_chat", cv, "user_id=? and teacher_id=? and (msg_id=? or local_time=?)",
                    new String[]{userId, Integer.toString(contactId), Integer.toString(msg_id), Long.toString(local_time)});
            if (catCount > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "修改一条私聊消息 - 成功: msg_id=" + teacherChat.messageId + ", " +
                        "local_time=" + teacherChat.appTime);
            } else {
                LogUtils.logInfo(getClass(), "修改一条私聊消息 - 失败: msg_id=" + teacherChat.messageId + ", " +
                        "local_time=" + teacherChat.appTime);
            }
            // As in the other writers, the commit flag is set even when no row matched.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "修改私聊消息 - 异常：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }


    /**
     * 修改最后一条私聊信息
     *
     * @param userId    用户id
     * @param contactId 联系人id
     */
    public void updateLastChat(Context context, String userId, int contactId) {
        // Reads the latest message and writes to the contact table through this same handle, which
        // the try-with-resources closes.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            // Revoked messages (revoke not 0) are skipped, so the preview shows the newest message
            // that has not been revoked.
            String sql = "select msg_time,msg_content,pics,audios,videos,files,share_title from teacher_chat where revoke" +
                    "=0 and user_id=? and teacher_id=? order by msg_time desc limit 0,1";
            try (Cursor cursor = db.rawQuery(sql, new String[]{userId, contactId + ""})) {
                if (cursor.moveToNext()) {
                    String chat_content = null;
                    String pic = null;
                    String audio = null;
                    String video = null;
                    String file = null;
                    String share_title = null;
                    int msg_t = cursor.getColumnIndex("msg_time");
                    // msg_time falls back to -1 if the column is missing, and that value is still
                    // written as last_chat_time.
                    int msg_time = msg_t >= 0 ? cursor.getInt(msg_t) : -1;
                    int msg_content = cursor.getColumnIndex("msg_content");
                    if (msg_content >= 0) {
                        chat_content = cursor.getString(msg_content);
                    }
                    int pic_ = cursor.getColumnIndex("pics");
                    if (pic_ >= 0) {
                        pic = cursor.getString(pic_);
                    }
                    int audio_ = cursor.getColumnIndex("audios");
                    if (audio_ >= 0) {
                        audio = cursor.getString(audio_);
                    }
                    int video_ = cursor.getColumnIndex("videos");
                    if (video_ >= 0) {
                        video = cursor.getString(video_);
                    }
                    int file_ = cursor.getColumnIndex("files");
                    if (file_ >= 0) {
                        file = cursor.getString(file_);
                    }
                    int share_t = cursor.getColumnIndex("share_title");
                    if (share_t >= 0) {
                        share_title = cursor.getString(share_t);
                    }
                    ContentValues cv = new ContentValues();
                    // last_chat_time is always set, while last_chat is set only if one of the
                    // checks below finds non-empty content.
                    cv.put("last_chat_time", msg_time);
                    // The order of these checks decides the preview: text first, then picture,
                    // audio, video, file and finally a shared link's title. A message with both
                    // text and pictures therefore shows its text.
                    if (chat_content != null && chat_content.isEmpty() == false) {
                        cv.put("last_chat", chat_content);
                    } else if (pic != null && pic.isEmpty() == false) {
                        // Media messages are previewed with a localized label from the app's
                        // resources instead of their JSON contents, which is why a Context is
                        // passed in.
                        cv.put("last_chat", context.getResources().getString(R.string.pic));
                    } else if (audio != null && audio.isEmpty() == false) {
                        cv.put("last_chat", context.getResources().getString(R.string.audio));
                    } else if (video != null && video.isEmpty() == false) {
                        cv.put("last_chat", context.getResources().getString(R.string.video));
                    } else if (file != null && file.isEmpty() == false) {
                        cv.put("last_chat", context.getResources().getString(R.string.file));
                    } else if (share_title != null && share_title.isEmpty() == false) {
                        cv.put("last_chat", context.getResources().getString(R.string.link));
                    }
                    // The contact row is keyed by user_id and contact_id; if no contact row
                    // exists, nothing is written and only the failure is logged.
                    int catCount = db.update("contact", cv, "user_id=? and contact_id=?",
                            new String[]{userId, contactId + ""});
                    if (catCount > 0) {
                        LogUtils.logInfo(getClass(), "更新最后私聊-成功");
                    } else {
                        LogUtils.logInfo(getClass(), "更新最后私聊-失败");
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures from both the read and the contact update, so callers get no
            // indication that the preview was not refreshed.
            LogUtils.logInfo(getClass(), "获取聊天内容-异常：" + e.getMessage());
        }
    }


}
