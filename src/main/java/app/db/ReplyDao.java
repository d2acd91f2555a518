/*
 * Caches conversation replies in the reply table and answers per-note and per-student lookups and
 * unread counts. insertReplies writes a batch in one transaction and returns only the replies that
 * got a row, with their new local id and student id set. Reads go through two private helpers:
 * query builds Reply objects ordered by reply_time, and count runs count(*) with the same kind of
 * where clause. Every call opens and closes its own database and returns an empty list or 0 on
 * error.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.Reply;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 沟通回复数据表处理类（表 reply）。read 存 Reply.isRead 的文本，"0" 为未读。
 */
public class ReplyDao {

    private final InfoDatabaseHelper dbHelper;

    public ReplyDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 保存回复，全部记在学生 studentId 名下
     *
     * @return 保存成功的回复
     */
    public ArrayList<Reply> insertReplies(List<Reply> replies, int studentId) {
        ArrayList<Reply> saved = new ArrayList<Reply>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (Reply reply : replies) {
                ContentValues cv = new ContentValues();
                cv.put("note_id", reply.noteId);
                cv.put("student_id", studentId);
                cv.put("reply_id", reply.replyId);
                cv.put("reply_time", reply.replyTime);
                cv.put("reply_message", reply.replyMessage);
                cv.put("reply_from", reply.from);
                cv.put("read", reply.isRead);
                // insert returns -1 without throwing when SQLite refuses a row; that reply is left
                // out of the result and unchanged, while the rest still commit.
                long id = db.insert("reply", null, cv);
                if (id != -1) {
                    // The row id is narrowed to int, and the caller's Reply objects are changed in
                    // place, so anyone holding the input list sees the new ids too.
                    reply.id = (int) id;
                    reply.student_id = studentId;
                    saved.add(reply);
                }
            }
            // Marking success before endTransaction runs in finally is what commits the batch;
            // without it, endTransaction rolls every insert back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-保存回复：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return saved;
    }

    /**
     * 本地是否已有这条回复
     */
    public boolean hasReply(int replyId) {
        // Matches the reply_id column, not the local id that insertReplies assigns; replyId 57 is
        // bound as "57".
        return count("reply_id=?", new String[]{replyId + ""}) > 0;
    }

    public ArrayList<Reply> getRepliesByNote(int noteId) {
        return query("note_id=?", new String[]{noteId + ""});
    }

    public ArrayList<Reply> getRepliesByNoteAndStudent(int noteId, int studentId) {
        return query("note_id=? and student_id=?", new String[]{noteId + "", studentId + ""});
    }

    public int countUnreadByNoteAndStudent(int noteId, int studentId) {
        // Only rows whose read value equals '0' count as unread; any other stored value is treated
        // as read.
        return count("note_id=? and student_id=? and read='0'", new String[]{noteId + "", studentId + ""});
    }

    public int countUnreadByStudent(int studentId) {
        return count("student_id=? and read='0'", new String[]{studentId + ""});
    }

    /**
     * @param column 条件列名
     * @param value  条件值
     */
    public int updateReply(String column, int value, ContentValues values) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // column is joined into the where clause as written, while value is bound, so column
            // must be a real column name; for example ("note_id", 8) updates every reply of note 8
            // and returns that row count.
            return db.update("reply", values, column + "=?", new String[]{value + ""});
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-修改回复：" + e.getMessage());
            return 0;
        }
    }

    /**
     * @param column 条件列名
     * @param value  条件值
     */
    public int deleteReplies(String column, int value) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // Uses the same where form as updateReply and returns how many rows were deleted; it
            // also returns 0 when an error is logged.
            return db.delete("reply", column + "=?", new String[]{value + ""});
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除回复：" + e.getMessage());
            return 0;
        }
    }

    private ArrayList<Reply> query(String where, String[] args) {
        ArrayList<Reply> replies = new ArrayList<Reply>();
        try (SQLiteDatabase db = dbHelper.getReadableDatabase();
             Cursor cursor = db.query("reply", null, where, args, null, null, "reply_time")) {
            while (cursor.moveToNext()) {
                Reply reply = new Reply();
                reply.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                reply.noteId = cursor.getInt(cursor.getColumnIndexOrThrow("note_id"));
                reply.student_id = cursor.getInt(cursor.getColumnIndexOrThrow("student_id"));
                reply.replyId = cursor.getInt(cursor.getColumnIndexOrThrow("reply_id"));
                reply.replyTime = cursor.getInt(cursor.getColumnIndexOrThrow("reply_time"));
                reply.replyMessage = cursor.getString(cursor.getColumnIndexOrThrow("reply_message"));
                reply.from = cursor.getString(cursor.getColumnIndexOrThrow("reply_from"));
                reply.isRead = cursor.getString(cursor.getColumnIndexOrThrow("read"));
                replies.add(reply);
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询回复：" + e.getMessage());
        }
        return replies;
    }

    private int count(String where, String[] args) {
        try (SQLiteDatabase db = dbHelper.getReadableDatabase();
             Cursor cursor = db.query("reply", new String[]{"count(*)"}, where, args, null, null, null)) {
            // count(*) always yields one row for a valid query, so the moveToNext guard only
            // decides the result when no row comes back.
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-统计回复：" + e.getMessage());
            return 0;
        }
    }
}
