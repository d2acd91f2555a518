/*
 * Stores and reads private chat messages in the "private_chat" SQLite table through
 * InfoDatabaseHelper, with every query scoped to the signed-in user_id. A message is found by its
 * server message_id or by its local_time, a client-side timestamp stored as text, so a message
 * saved before the server gave it an id can still be matched later. Each method opens its own
 * database, works in a transaction where it writes, closes the database and returns false, 0, an
 * empty string or an empty list on failure. updateLastChat reads the newest message and writes a
 * preview of it to the student record through StudentDao, ChatAudioDao and PrivateChatPicDao.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.R;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * Data access object for private chat rows, keyed by user, student and either message_id or
 * local_time; it holds no state beyond the helper, so instances can be created per call site.
 */
public class PrivateChatDao {

    /**
     * Helper that every method asks for a database, which the method then closes itself before
     * returning.
     */
    private final InfoDatabaseHelper dbHelper;

    /**
     * Builds a new helper from the given context; the context is also what updateLastChat needs
     * for string resources and the other DAOs.
     */
    public PrivateChatDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 插入一条私聊
     * @param userId 个人主键ID
     * @param privateChat 私聊内容
     * @return 是否插入成功
     */
    public boolean insert(String userId, PrivateChat privateChat) {
        // Stays false unless the insert returns a row id, so any exception also yields false.
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // A writable database is required because the row is added inside a transaction.
            sqLiteDatabase = dbHelper.getWritableDatabase();// 需要修改表 打开一个读写数据库
            sqLiteDatabase.beginTransaction();// 开始事务
            ContentValues objContentValues = new ContentValues();// 创建一个数据集

            objContentValues.put("user_id", userId);
            objContentValues.put("class_id", privateChat.classId);
            objContentValues.put("student_id", privateChat.studentId);
            objContentValues.put("message_id",privateChat.noteId);
            objContentValues.put("message_from", privateChat.from);
            objContentValues.put("message_time", privateChat.noteAddTime);
            objContentValues.put("message_content", privateChat.noteText);

            objContentValues.put("parent_sign", privateChat.isSignature);
            objContentValues.put("parent_signed", privateChat.signtype);
            objContentValues.put("parent_read", privateChat.read);
            objContentValues.put("img_header", privateChat.headImgHttp);
            objContentValues.put("message_type",privateChat.messageType);
            objContentValues.put("share_url_id", privateChat.urlId);
            objContentValues.put("share_user_id", privateChat.userId);
            objContentValues.put("share_url", privateChat.url);
            objContentValues.put("share_title", privateChat.title);
            objContentValues.put("share_img", privateChat.img);
            objContentValues.put("share_short_title", privateChat.shortTitle);
            objContentValues.put("share_enable", privateChat.type);
            objContentValues.put("revoke", privateChat.revoke);
            objContentValues.put("leave_time", privateChat.leaveTime);
            objContentValues.put("leave_result", privateChat.leaveType);
            // local_time is stored as the decimal text of appTime, so readers parse it back with
            // Long.parseLong and lookups compare it with Long.toString values.
            objContentValues.put("local_time", Long.toString(privateChat.appTime));
            objContentValues.put("send_status", privateChat.sendStatus);
            objContentValues.put("original_image", privateChat.isOriginal);
            objContentValues.put("local_video", privateChat.localVideo);

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
            // throwing.
            long status = sqLiteDatabase.insert("private_chat", null, objContentValues);
            if (status != -1) {
                result = true;
                LogUtils.logInfo(getClass(), "插入私聊消息-成功：message_id="+privateChat.noteId+",local_time="+privateChat.appTime);
            } else {
                LogUtils.logInfo(getClass(), "插入私聊消息-失败：message_id="+privateChat.noteId+",local_time="+privateChat.appTime);
            }
            // Marks the transaction to commit even when insert returned -1, since nothing was
            // written in that case; without this call endTransaction would roll the insert back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {// 捕捉异常
            LogUtils.logInfo(getClass(), "插入私聊消息-异常：" + e.getMessage());
        } finally {// 释放数据库资源和关闭数据库
            if (sqLiteDatabase != null) {
                // endTransaction must run before close, and both run even after an exception, so a
                // half-finished transaction is never left open.
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /* =========================================================================
       * 判断单条私聊是否已存在，本地消息id为0时补写消息id
      */
    public boolean exists(String userId, int messageId, int studentId,long app_time) {
        // True when a row for this user and student matches the message id or the local time.
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
        // A zero id is turned into -1 so that the "message_id=?" test cannot match rows still
        // saved with message_id 0; for example messageId 0 and app_time 123456 match only on
        // local_time "123456".
        int queryMessageId = messageId;
        if (queryMessageId == 0) {
            queryMessageId = -1;
        }
        // Same rule for the time: app_time 0 becomes -1, so a zero time never matches a stored
        // local_time of "0".
        long queryTime = app_time;
        if(queryTime == 0){
            queryTime = -1;
        }
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // All columns are selected, but only the first matching row is looked at, and only its
            // message_id.
            Cursor cursor = sqLiteDatabase.query("private_chat", null,
                    "user_id=? and student_id=? and (message_id=? or local_time=?)",
                    new String[]{
                            userId,
                            Integer.toString(studentId),
                            Integer.toString(queryMessageId),
                            Long.toString(queryTime)}, null, null, null);
            if (cursor.moveToNext()) {
                // Stays -1 when the column is absent, which keeps the backfill below from running.
                int id = -1;
                int idColumnIndex = cursor.getColumnIndex("message_id");
                if (idColumnIndex >= 0) {
                    id = cursor.getInt(idColumnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'message_id' not found in exist()");
                }
                //本地记录的消息id为0时补写消息id
                if(id==0 && messageId>0 && app_time>0){
                    // Backfill: a row saved locally with message_id 0 is given the server id now,
                    // found again by its local_time. For example a row with local_time "123456"
                    // and message_id 0, checked with messageId 88 and app_time 123456, gets
                    // message_id 88. The update uses the original messageId and app_time, not the
                    // -1 query values.
                    ContentValues values = new ContentValues();
                    values.put("message_id",messageId);
                    sqLiteDatabase.update("private_chat",values,"user_id=? and student_id=? and local_time=?",
                            new String[]{
                                    userId,
                                    Integer.toString(studentId),
                                    Long.toString(app_time)});
                }
                // The row counts as existing whether or not the backfill ran.
                result = true;
                LogUtils.logInfo(getClass(), "私聊消息已存在：message_id=" + messageId);
            } else {
                LogUtils.logInfo(getClass(), "私聊消息不存在：message_id=" + messageId);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-判断私聊消息是否已存在：" + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /* =========================================================================
       * 最新50条私聊id逗号相连
      */
    public String getChatIds(String userId) {
        // Ids are gathered here; on an empty table or an exception the result is an empty string.
        SQLiteDatabase sqLiteDatabase = null;
        StringBuilder sBuffer = new StringBuilder();
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();

            // Newest 50 by message_time, passed through the orderBy argument so that "limit 0,50"
            // is appended to the ORDER BY clause.
            Cursor cursor = sqLiteDatabase.query("private_chat", new String[]{"message_id"}, "user_id=?", new String[]{userId}, null, null, "message_time desc limit 0,50");
            while (cursor.moveToNext()) {
                int id = -1;
                int idColumnIndex = cursor.getColumnIndex("message_id");
                if (idColumnIndex >= 0) {
                    id = cursor.getInt(idColumnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'message_id' not found in getChatIds()");
                }
                // Each id is followed by a comma, so ids 9, 7 and 5 give "9,7,5," with a trailing
                // comma; a missing column would append -1.
                sBuffer.append(id);
                sBuffer.append(",");
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "查询私聊id-异常：" + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return sBuffer.toString();
    }

    /* =========================================================================
       * 读取当前班级当前宝贝的聊天内容（messageTime为0时获取最新）
      */
    public ArrayList<PrivateChat> getChatList(String userId,int classId, int studentId,int messageTime,int start,int end){
        // Filled in ascending time order; it is returned empty when no rows match or an exception
        // occurs.
        ArrayList<PrivateChat> privateChatList;
        privateChatList = new ArrayList<PrivateChat>();
        PrivateChat privateChat;
        // try-with-resources closes the database on every path.
        try (SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase()) {
            StringBuilder chatSql = new StringBuilder();
            // messageTime 0 loads the newest page: the "message_time>0" filter keeps rows with a
            // positive time, newest first, with at most end rows.
            if (messageTime == 0) {
                chatSql.append("select * from private_chat where user_id=? and class_id=? and student_id=? ");
                chatSql.append("and message_time>? order by message_time desc limit 0,");
                chatSql.append(end);
            } else {
                // With a reference time, start 1 pages back to older messages, for example
                // messageTime 500 and end 20 gives the 20 newest rows with message_time below 500;
                // any other start value fetches rows newer than 500.
                if (start == 1) {
                    chatSql.append("select * from private_chat where user_id=? and class_id=? and student_id=? ");
                    chatSql.append("and message_time<? order by message_time desc limit 0,");
                    chatSql.append(end);
                } else {
                    chatSql.append("select * from private_chat where user_id=? and class_id=? and student_id=? ");
                    chatSql.append("and message_time>? order by message_time desc limit 0,");
                    chatSql.append(end);
                }
            }
            // The four placeholders are bound in order: user id, class id, student id and message
            // time, all as text; end is written straight into the SQL as the row limit.
            Cursor cursor = sqLiteDatabase.rawQuery(chatSql.toString(),
                    new String[] {userId, classId + "", studentId + "", messageTime + ""});
            while (cursor.moveToNext()) {
                privateChat = new PrivateChat();
                // Each column is copied only when present, so a missing column leaves the
                // PrivateChat default.
                int idColumnIndex = cursor.getColumnIndex("id");
                if (idColumnIndex >= 0) {
                    privateChat.id = cursor.getInt(idColumnIndex);
                }
                int class_idColumnIndex = cursor.getColumnIndex("class_id");
                if (class_idColumnIndex >= 0) {
                    privateChat.classId = cursor.getInt(class_idColumnIndex);
                }
                int student_idColumnIndex = cursor.getColumnIndex("student_id");
                if (student_idColumnIndex >= 0) {
                    privateChat.studentId = cursor.getInt(student_idColumnIndex);
                }
                int message_idColumnIndex = cursor.getColumnIndex("message_id");
                if (message_idColumnIndex >= 0) {
                    privateChat.noteId = cursor.getInt(message_idColumnIndex);
                }
                int message_fromIdColumnIndex = cursor.getColumnIndex("message_from");
                if (message_fromIdColumnIndex >= 0) {
                    privateChat.from = cursor.getString(message_fromIdColumnIndex);
                }
                int message_timeIdColumnIndex = cursor.getColumnIndex("message_time");
                if (message_timeIdColumnIndex >= 0) {
                    // message_time is read as an int, matching the int noteAddTime field and the
                    // int messageTime parameter.
                    privateChat.noteAddTime = cursor.getInt(message_timeIdColumnIndex);
                }
                int message_textIdColumnIndex = cursor.getColumnIndex("message_content");
                if (message_textIdColumnIndex >= 0) {
                    privateChat.noteText = cursor.getString(message_textIdColumnIndex);
                }
                int is_signature_idColumnIndex = cursor.getColumnIndex("parent_sign");
                if (is_signature_idColumnIndex >= 0) {
                    privateChat.isSignature = cursor.getInt(is_signature_idColumnIndex);
                }
                int signtype_idColumnIndex = cursor.getColumnIndex("parent_signed");
                if (signtype_idColumnIndex >= 0) {
                    privateChat.signtype = cursor.getInt(signtype_idColumnIndex);
                }
                int read_idColumnIndex = cursor.getColumnIndex("parent_read");
                if (read_idColumnIndex >= 0) {
                    privateChat.read = cursor.getInt(read_idColumnIndex);
                }
                int msgHeaderhttp_idColumnIndex = cursor.getColumnIndex("img_header");
                if (msgHeaderhttp_idColumnIndex >= 0) {
                    privateChat.headImgHttp = cursor.getString(msgHeaderhttp_idColumnIndex);
                }
                int message_type = cursor.getColumnIndex("message_type");
                if (message_type >= 0) {
                    privateChat.messageType = cursor.getInt(message_type);
                }
                int share_url_id = cursor.getColumnIndex("share_url_id");
                if (share_url_id >= 0) {
                    privateChat.urlId = cursor.getInt(share_url_id);
                }
                int share_user_id = cursor.getColumnIndex("share_user_id");
                if (share_user_id >= 0) {
                    privateChat.userId = cursor.getInt(share_user_id);
                }

                int share_url = cursor.getColumnIndex("share_url");
                if (share_url >= 0) {
                    privateChat.url = cursor.getString(share_url);
                }

                int share_title = cursor.getColumnIndex("share_title");
                if (share_title >= 0) {
                    privateChat.title = cursor.getString(share_title);
                }

                int share_img = cursor.getColumnIndex("share_img");
                if (share_img >= 0) {
                    privateChat.img = cursor.getString(share_img);
                }

                int share_short_title = cursor.getColumnIndex("share_short_title");
                if (share_short_title >= 0) {
                    privateChat.shortTitle = cursor.getString(share_short_title);
                }

                int share_enable = cursor.getColumnIndex("share_enable");
                if (share_enable >= 0) {
                    privateChat.type = cursor.getInt(share_enable);
                }
                int revoke = cursor.getColumnIndex("revoke");
                if (revoke >= 0) {
                    privateChat.revoke = cursor.getInt(revoke);
                }
                int leave_time = cursor.getColumnIndex("leave_time");
                if (leave_time >= 0) {
                    privateChat.leaveTime = cursor.getInt(leave_time);
                }
                int leave_result = cursor.getColumnIndex("leave_result");
                if (leave_result >= 0) {
                    privateChat.leaveType = cursor.getInt(leave_result);
                }
                int app_time = cursor.getColumnIndex("local_time");
                if (app_time >= 0) {
                    try {
                        // local_time is text, so a null or non-numeric value throws here and
                        // appTime becomes 0 instead of ending the loop.
                        privateChat.appTime = Long.parseLong(cursor.getString(app_time));
                    } catch (Exception e) {
                        privateChat.appTime = 0;
                    }
                }
                int send_status = cursor.getColumnIndex("send_status");
                if (send_status >= 0) {
                    privateChat.sendStatus = cursor.getInt(send_status);
                }
                int is_original  = cursor.getColumnIndex("original_image");
                if(is_original>=0){
                    privateChat.isOriginal = cursor.getInt(is_original);
                }

                int local_video = cursor.getColumnIndex("local_video");
                if (local_video>=0) {
                    // local_video is read back as a string path, the same form insert writes.
                    privateChat.localVideo = cursor.getString(local_video);
                }
                //倒序插入，列表按时间从早到晚排列
                privateChatList.add(0, privateChat);
            }
            // Rows come newest first, so adding each at index 0 reverses them: times 30, 20, 10
            // become a list ordered 10, 20, 30.
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "获取聊天内容-异常：" + e.getMessage());
        }
        return privateChatList;
    }

    /* =========================================================================
       * 判断此条信息是否存在以及是否需要更新
      */

    public int checkMsgStatus(String userId, int studentId,int messageId, int messageTime,long app_time) {
        // Result codes: 0 means no match or an exception, 1 means the stored row has the same
        // message_time, and 2 means a row exists with a different message_time.
        int result = 0;
        SQLiteDatabase sqLiteDatabase = null;
        // Zero id and zero time are turned into -1 for the same reason as in exists, so a 0
        // argument matches nothing on that field.
        int queryMessageId = messageId;
        if (queryMessageId == 0) {
            queryMessageId = -1;
        }
        long queryTime = app_time;
        if (queryTime == 0) {
            queryTime = -1;
        }
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query("private_chat", null,
                    "user_id=? and student_id=? and (message_id=? or local_time=?)",
                    new String[]{
                            userId,
                            Integer.toString(studentId),
                            Integer.toString(queryMessageId),
                            Long.toString(queryTime)}, null, null, null);
            // Only the first matching row is checked, both for the message_id backfill and for the
            // time comparison.
            if (cursor.moveToNext()) {
                int idColumnIndex = cursor.getColumnIndex("message_id");
                int id = -1;
                if (idColumnIndex >= 0) {
                    id = cursor.getInt(idColumnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'message_id' not found in isMsgExistOrUpdate()");
                }
                //本地记录的消息id为0时补写消息id
                if (id == 0 && messageId > 0 && app_time > 0) {
                    // Same backfill as exists: a local-only row with message_id 0 is given the
                    // server id, found again by its unchanged local_time.
                    ContentValues values = new ContentValues();
                    values.put("message_id", messageId);
                    sqLiteDatabase.update("private_chat", values, "user_id=? and student_id=? and local_time=?",
                            new String[]{
                                    userId,
                                    Integer.toString(studentId),
                                    Long.toString(app_time)});
                }
                // Stays -1 when the column is missing, which makes the result 2 unless messageTime
                // is also -1.
                int time_Column = -1;
                int time_ColumnIndex = cursor.getColumnIndex("message_time");
                if (time_ColumnIndex >= 0) {
                    time_Column = cursor.getInt(time_ColumnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'message_time' not found in isMsgExistOrUpdate()");
                }
                // For example a stored time of 1000 checked with messageTime 1000 gives 1, while
                // 1005 gives 2, telling the caller the row is stale.
                if (time_Column == messageTime) {
                    result = 1;
                } else {
                    result = 2;
                    LogUtils.logInfo(getClass(), "私聊消息需要更新：message_id=" + messageId);
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-判断消息是否存在或需要更新：" + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /* =========================================================================
       * 删除单条私聊
      */
    public boolean delete(String userId,int messageId,int studentId,long app_time) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
        // The parameters are reassigned so 0 becomes -1, meaning a message with no server id is
        // deleted only by its local time.
        if (messageId == 0) {
            messageId = -1;
        }
        if(app_time ==0){
            app_time = -1;
        }
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();

            // Every row matching the user, the student and either key is removed, and delete
            // returns that count.
            int count = sqLiteDatabase.delete("private_chat", "user_id=? and student_id=? and (message_id=? or local_time=?)",
                    new String[]{
                            userId,
                            Integer.toString(studentId),
                            Integer.toString(messageId),
                            Long.toString(app_time)});
            // True if at least one row was deleted; zero matches gives false but still commits the
            // empty transaction.
            if (count > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "删除私聊-成功");
            } else {
                LogUtils.logInfo(getClass(), "删除私聊-失败");
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "删除私聊-异常：" + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /* =========================================================================
       * 修改单条私聊
      */
    public boolean update(String userId,int messageId,int studentId,ContentValues values,long app_time) {
        // The caller chooses the columns in values; this method only finds the rows by user,
        // student and message id or local time.
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
        // 0 becomes -1 so a zero id or time never matches rows that still hold 0 in that column.
        if (messageId == 0) {
            messageId = -1;
        }
        if(app_time ==0){
            app_time = -1;
        }
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();

            // Every row matching either key gets the same values, and the count of changed rows
            // decides the result.
            int count = sqLiteDatabase.update("private_chat", values, "user_id=? and student_id=? and (message_id=? or local_time=?)",
                    new String[]{
                            userId,
                            Integer.toString(studentId),
                            Integer.toString(messageId),
                            Long.toString(app_time)});
            if (count > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "修改私聊消息状态 - 成功: message_id=" + messageId + ", local_time=" + app_time);
            } else {
                LogUtils.logInfo(getClass(), "修改私聊消息状态 - 失败: message_id=" + messageId + ", local_time=" + app_time);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "修改私聊消息-异常：" + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /**
     * Overwrites the stored row of a message with the fields of privateChat, locating it by user,
     * student and the message's own noteId or appTime.
     */
    public boolean updateChat(String userId,PrivateChat privateChat) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();// 需要修改表 打开一个读写数据库
            sqLiteDatabase.beginTransaction();// 开始事务

            // user_id is not written, so the row keeps its owner; local_video is also left as
            // stored.
            ContentValues objContentValues = new ContentValues();// 创建一个数据集
            objContentValues.put("class_id", privateChat.classId);
            objContentValues.put("student_id", privateChat.studentId);
            objContentValues.put("message_id",privateChat.noteId);
            objContentValues.put("message_from", privateChat.from);
            objContentValues.put("message_time", privateChat.noteAddTime);
            objContentValues.put("message_content", privateChat.noteText);

            objContentValues.put("parent_sign", privateChat.isSignature);
            objContentValues.put("parent_signed", privateChat.signtype);
            objContentValues.put("parent_read", privateChat.read);
            objContentValues.put("img_header", privateChat.headImgHttp);
            objContentValues.put("message_type",privateChat.messageType);
            objContentValues.put("share_url_id", privateChat.urlId);
            objContentValues.put("share_user_id", privateChat.userId);
            objContentValues.put("share_url", privateChat.url);
            objContentValues.put("share_title", privateChat.title);
            objContentValues.put("share_img", privateChat.img);
            objContentValues.put("share_short_title", privateChat.shortTitle);
            objContentValues.put("share_enable", privateChat.type);
            objContentValues.put("revoke", privateChat.revoke);
            objContentValues.put("leave_time", privateChat.leaveTime);
            objContentValues.put("leave_result", privateChat.leaveType);
            // local_time is written back as text so later Long.toString lookups still match it.
            objContentValues.put("local_time", Long.toString(privateChat.appTime));
            objContentValues.put("send_status", privateChat.sendStatus);
            objContentValues.put("original_image", privateChat.isOriginal);

            // A message without a server id (noteId 0) is matched only by local_time, and one
            // without a local time only by message_id.
            int messageid = privateChat.noteId;
            if (messageid == 0) {
                messageid = -1;
            }
            long local_time = privateChat.appTime;
            if (local_time == 0) {
                local_time = -1;
            }

            // The WHERE clause uses the -1 substitutes, while the values still carry the real
            // noteId and appTime, so a matched row keeps noteId 0 and appTime 0 when those are the
            // real values.
            int count = sqLiteDatabase.update("private_chat", objContentValues,
                    "user_id=? and student_id=? and (message_id=? or local_time=?)",
                    new String[]{userId, Integer.toString(privateChat.studentId), Integer.toString(messageid), Long.toString(local_time)});
            // Zero matching rows returns false; the update does not fall back to an insert.
            if (count > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "修改一条私聊消息 - 成功: message_id=" + privateChat.noteId + ", local_time=" + privateChat.appTime);
            } else {
                LogUtils.logInfo(getClass(), "修改一条私聊消息 - 失败: message_id=" + privateChat.noteId + ", local_time=" + privateChat.appTime);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {// 捕捉异常
            LogUtils.logInfo(getClass(), "修改私聊消息 - 异常：" + e.getMessage());
        } finally {// 释放数据库资源和关闭数据库
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /* =========================================================================
       * 私聊信息更新更新最后一条消息
      */
    public void updateLastChat(Context context,String userId, int classId, int studentId) {
        // Finds the newest message of a class and student that is not revoked and writes its time
        // and a preview text to that student's record.
        SQLiteDatabase sqLiteDatabase = null;
        PrivateChat chat = null;
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();

            // revoke=0 skips revoked messages, and "limit 0,1" with descending message_time
            // returns at most the newest row.
            Cursor cursor = sqLiteDatabase
                    .rawQuery(
                            "select message_id,message_time,message_content,local_time from private_chat where revoke=0 and user_id=? and class_id=? and student_id=? order by message_time desc limit 0,1",
                            new String[] { userId, classId + "", studentId + "" });
            // Runs at most once because of the limit; chat stays null when no row is found or the
            // query throws.
            while (cursor.moveToNext()) {
                chat = new PrivateChat();
                int message_idColumnIndex = cursor.getColumnIndex("message_id");
                if (message_idColumnIndex >= 0) {
                    chat.noteId = cursor.getInt(message_idColumnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'message_id' not found in updateLastChat()");
                }

                int message_timeIdColumnIndex = cursor.getColumnIndex("message_time");
                if (message_timeIdColumnIndex >= 0) {
                    chat.noteAddTime = cursor.getInt(message_timeIdColumnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'message_time' not found in updateLastChat()");
                }

                int message_textIdColumnIndex = cursor.getColumnIndex("message_content");
                if (message_textIdColumnIndex >= 0) {
                    chat.noteText = cursor.getString(message_textIdColumnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'message_content' not found in updateLastChat()");
                }

                int app_time = cursor.getColumnIndex("local_time");
                if (app_time >= 0) {
                    try {
                        // local_time is stored as text; a value that does not parse leaves appTime
                        // 0 for the attachment lookups below.
                        chat.appTime = Long.parseLong(cursor.getString(app_time));
                    } catch (Exception e) {
                        chat.appTime = 0;
                    }
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'local_time' not found in updateLastChat()");
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "获取聊天内容-异常：" + e.getMessage());
        } finally {
            // The database is closed before the other DAOs are used, so this method holds no
            // connection of its own while they run.
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        // Nothing is written to the student when no message was found.
        if (chat != null) {
            ContentValues values = new ContentValues();
            // last_chat_time is always set, even when no preview text is chosen below.
            values.put("last_chat_time", chat.noteAddTime);
            // Non-empty text is used as the preview as it is; an empty or null text means the
            // message may be an attachment.
            if (chat.noteText != null && !chat.noteText.equals("")) {
                values.put("last_chat_content", chat.noteText);
            } else {
                // Audio and images are looked up by the same user, student, message id and local
                // time that identify the chat row.
                ChatAudioDao chatAudioDao = new ChatAudioDao(context);
                chat.noteAnnexList.noteAudioUrl = chatAudioDao.queryAudioByMessage(userId, studentId, chat.noteId, chat.appTime);

                PrivateChatPicDao picDao = new PrivateChatPicDao(context);
                chat.noteAnnexList.msgImgUrl = picDao.queryMessageImages(userId, studentId, chat.noteId, chat.appTime);
                // Audio takes precedence: a message with both audio and images is shown with the
                // audio label, and one with neither gets no last_chat_content at all.
                if (chat.noteAnnexList.noteAudioUrl != null && chat.noteAnnexList.noteAudioUrl.size() > 0) {
                    values.put("last_chat_content", context.getResources().getString(R.string.audio));
                } else if (chat.noteAnnexList.msgImgUrl != null && chat.noteAnnexList.msgImgUrl.size() > 0) {
                    values.put("last_chat_content", context.getResources().getString(R.string.pic));
                }
            }
            // The values go to the student row chosen by user, class and student, so the preview
            // there follows the newest non-revoked private message.
            StudentDao studentDao = new StudentDao(context);
            studentDao.updateStudent(userId, classId, studentId, values);
        }
    }
}
