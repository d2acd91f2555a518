/*
 * Stores, reads, counts and updates rows of a "message" table through SQLite connections from one
 * InfoDatabaseHelper per instance. Each public method opens its own connection and closes it
 * before returning, so the calls need no order between them. Writes run inside a transaction that
 * commits only when no exception escapes. Failures are logged through LogUtils and returned as 0,
 * false or an empty list rather than thrown. saveMessages writes MessageBean fields to columns and
 * queryMessages reads the same columns back into the same fields, so the column names in both must
 * stay matched.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.MessageBean;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 消息
 */

public class MessageDao {

    /**
     * The only state kept between calls; every method closes the connection it gets from this
     * helper before returning.
     */
    private InfoDatabaseHelper dbHelper;

    public MessageDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 保存-批量消息
     */
    public int saveMessages(String userId, ArrayList<MessageBean> messages) {
        // Counts only rows actually inserted, so messages skipped as already stored and failed
        // inserts are not included.
        int count = 0;
        // A null list returns 0 without touching the database; an empty list opens it, commits an
        // empty transaction and also returns 0.
        if (messages == null)
            return count;

        SQLiteDatabase db = null;
        try {

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();  // 开始事务
            // One ContentValues is reused for every message and cleared after each insert, so no
            // column of one message carries into the next.
            ContentValues values = new ContentValues();

            for (int i = 0; i < messages.size(); i++) {

                // The existence check uses message_id only, not user_id, so a message already
                // stored for any user is skipped. It runs inside the same transaction and sees
                // earlier inserts: with an empty table and two beans both with id 5, the first is
                // inserted, the second is found, and count ends at 1.
                Cursor cursor = db.query("message", null, "message_id=?", new String[]{messages.get(i).messageId + ""},
                        null, null, null);
                if (!cursor.moveToNext()) {
                    values.put("user_id", userId);
                    values.put("message_id", messages.get(i).messageId);
                    values.put("title", messages.get(i).title);
                    values.put("content", messages.get(i).content);
                    values.put("type", messages.get(i).type);
                    values.put("create_time", messages.get(i).createdTime);
                    values.put("short_title", messages.get(i).shortTtitle);
                    // networkConnections goes to the url column, and queryMessages reads url back
                    // into the same field.
                    values.put("url", messages.get(i).networkConnections);
                    values.put("img", messages.get(i).img);
                    values.put("start_time", messages.get(i).startTime);
                    values.put("end_time", messages.get(i).endTime);
                    values.put("read", messages.get(i).read);
                    values.put("operate_type", messages.get(i).operateType);
                    values.put("operate_status", messages.get(i).operateStatus);
                    values.put("class_id", messages.get(i).classId);
                    values.put("teacher_id", messages.get(i).teacherId);
                    values.put("teacher_phone", messages.get(i).teacherPhone);

                    // insert returns -1 instead of throwing on failure; that message is logged and
                    // left out, and the loop goes on with the next one.
                    long id = db.insert("message", null, values);
                    if (id != -1) {
                        count += 1;
                    } else {
                        LogUtils.logInfo(this.getClass(), "添加一条消息：失败");
                    }
                    values.clear();
                }
                // Each message's cursor is closed whether or not an insert happened.
                cursor.close();
            }
            // Reached only when no exception occurred; without it endTransaction rolls back every
            // insert made in this call.
            db.setTransactionSuccessful(); // 设置事务执行成功
        } catch (Exception e) {
            // An exception from query or insert jumps here past setTransactionSuccessful, so the
            // finally block rolls back all rows inserted in this call.
            LogUtils.logInfo(this.getClass(), "数据库异常-添加一组消息：" + e.getMessage());
        } finally {
            if (db != null) {
                // db is null only when getWritableDatabase threw, in which case there is no
                // transaction to end or connection to close.
                db.endTransaction();    // 结束事务
                db.close();             // 关闭数据库
            }
        }
        return count;
    }

    /**
     * 删除-单条消息
     */
    public boolean deleteMessage(int messageId) {
        // True only when at least one row matched.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();  // 开始事务
            // The match is on message_id alone, so every row with that id is removed, whatever its
            // user_id.
            int count = db.delete("message", "message_id=?", new String[]{messageId + ""});
            if (count > 0) {
                result = true;
                LogUtils.logInfo(this.getClass(), "删除一条消息：成功");
            }
            // Committed even when nothing matched, since there is then no change to keep or undo.
            db.setTransactionSuccessful(); // 设置事务执行成功
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常-删除一条消息：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();    // 结束事务
                db.close();             // 关闭数据库
            }
        }

        return result;
    }

    /**
     * 按类型查询消息
     */
    public ArrayList<MessageBean> queryMessages(String userId, int type) {
        ArrayList<MessageBean> messages = new ArrayList<>();
        Cursor cursor;
        // try-with-resources closes the connection when the block ends, whether normally or by
        // exception.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            // The order by clause rides at the end of the selection text, so the WHERE clause
            // itself sorts rows newest create_time first while the orderBy argument stays null.
            cursor = db.query("message", null, "user_id=? and type=? order by create_time desc",
                    new String[]{userId, type + ""}, null, null, null);
            while (cursor.moveToNext()) {
                MessageBean message = new MessageBean();
                int columnIndex;

                // Each column is looked up by name; a result of -1 means it is absent, the field
                // keeps what new MessageBean() gave it, a warning is logged, and the row is still
                // added.
                columnIndex = cursor.getColumnIndex("message_id");
                if (columnIndex >= 0) {
                    message.messageId = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'message_id' not found");
                }

                columnIndex = cursor.getColumnIndex("title");
                if (columnIndex >= 0) {
                    message.title = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'title' not found");
                }

                columnIndex = cursor.getColumnIndex("content");
                if (columnIndex >= 0) {
                    message.content = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'content' not found");
                }

                columnIndex = cursor.getColumnIndex("type");
                if (columnIndex >= 0) {
                    message.type = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'type' not found");
                }

                columnIndex = cursor.getColumnIndex("create_time");
                if (columnIndex >= 0) {
                    message.createdTime = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'create_time' not found");
                }

                columnIndex = cursor.getColumnIndex("short_title");
                if (columnIndex >= 0) {
                    message.shortTtitle = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'short_title' not found");
                }

                columnIndex = cursor.getColumnIndex("url");
                if (columnIndex >= 0) {
                    message.networkConnections = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'url' not found");
                }

                columnIndex = cursor.getColumnIndex("img");
                if (columnIndex >= 0) {
                    message.img = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'img' not found");
                }

                columnIndex = cursor.getColumnIndex("start_time");
                if (columnIndex >= 0) {
                    message.startTime = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'start_time' not found");
                }

                columnIndex = cursor.getColumnIndex("end_time");
                if (columnIndex >= 0) {
                    message.endTime = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'end_time' not found");
                }

                // read is the flag countUnread tests against 0.
                columnIndex = cursor.getColumnIndex("read");
                if (columnIndex >= 0) {
                    message.read = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'read' not found");
                }

                columnIndex = cursor.getColumnIndex("operate_type");
                if (columnIndex >= 0) {
                    message.operateType = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'operate_type' not found");
                }

                columnIndex = cursor.getColumnIndex("operate_status");
                if (columnIndex >= 0) {
                    message.operateStatus = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'operate_status' not found");
                }

                columnIndex = cursor.getColumnIndex("class_id");
                if (columnIndex >= 0) {
                    message.classId = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'class_id' not found");
                }

                columnIndex = cursor.getColumnIndex("teacher_id");
                if (columnIndex >= 0) {
                    message.teacherId = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'teacher_id' not found");
                }

                columnIndex = cursor.getColumnIndex("teacher_phone");
                if (columnIndex >= 0) {
                    message.teacherPhone = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'teacher_phone' not found");
                }

                messages.add(message);
            }

            cursor.close();
        } catch (Exception e) {
            // Any exception returns the beans mapped before it, possibly an empty list, never
            // null.
            LogUtils.logInfo(this.getClass(), "数据库异常-按类型查询消息：" + e.getMessage());
        }
        return messages;
    }

    /**
     * 查询未读消息条数
     */
    public int countUnread(String userId) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // All columns of every matching row are fetched only to count them; the read=0
            // condition is written into the SQL, so only userId is bound.
            Cursor cursor = db.query("message", null, "user_id=? and read=0",
                    new String[]{userId}, null, null, null);
            // getCount gives the total rows in the cursor, for example 3 unread rows give 3; the
            // moveToNext guard leaves count at 0 when nothing matches.
            if (cursor.moveToNext()) {
                count = cursor.getCount();
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常-按类型查询消息：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close(); // 确保在异常发生时关闭数据库连接
            }
        }
        return count;
    }


    /**
     * 更新-单条消息
     */
    public boolean updateMessage(int messageId, ContentValues values) {
        // values holds caller-chosen column-value pairs applied as given to every row with this
        // message_id; true means at least one row changed.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();  // 开始事务
            int count = db.update("message", values, "message_id=?", new String[]{messageId + ""});
            // Zero matched rows is not an error: the transaction still commits and false is
            // returned.
            if (count > 0) {
                result = true;
                LogUtils.logInfo(this.getClass(), "修改消息阅读标记：成功");
            }
            db.setTransactionSuccessful(); // 设置事务执行成功
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常-修改消息阅读标记：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();    // 结束事务
                db.close();             // 关闭数据库
            }
        }

        return result;
    }
}
