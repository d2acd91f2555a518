/*
 * Keeps per-student read and sign status for pushed notes in the local SQLite table read_status,
 * where rows are keyed by user_id, note_id and stu_id. The two insert methods create one row per
 * student, with either the read or the sign columns filled from the list and the other pair set to
 * 0. The mark and update methods later change rows by matching that key, so they only affect rows
 * inserted earlier. The query methods select rows by read_statu or sign_statu being 1 or 0 and map
 * columns onto RecoderReadStatus fields. Errors are caught and logged, never rethrown: callers get
 * 0, an empty list or a partial list instead.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.RecoderReadStatus;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

public class ReadStatusDao {

    /**
     * Each method asks this helper for a readable or writable database on every call; no handle is
     * kept in a field.
     */
    private InfoDatabaseHelper dbHelper;

    public ReadStatusDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 删除一条通知的所有阅读/签字信息
     *
     * @param userId 用户id
     * @param id     推送消息的id
     * @return 删除的条数
     */
    public int deleteReadStatus(String userId, int id) {
        SQLiteDatabase db = null;
        int deleted = 0;
        try {

            db = dbHelper.getWritableDatabase();
            // The delete runs in a transaction; if setTransactionSuccessful is not reached,
            // endTransaction in finally rolls it back.
            db.beginTransaction();
            // The note id is bound as a string, so for id 7 the whereArgs are {userId, "7"}; every
            // row of that user and note is removed, read and signed rows alike.
            deleted = db.delete("read_status", "user_id=? and note_id=?", new String[]{userId, id + ""});
            // Zero deleted rows is not treated as an error: it is only logged and the transaction
            // still commits.
            if (deleted > 0) {
                LogUtils.logInfo(getClass(), "删除一条通知的所有阅读/签字状态：成功,共（" + deleted + "）条");
            } else {
                LogUtils.logInfo(getClass(), "删除一条通知的所有阅读/签字状态：失败,note_id = " + id);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除一条通知的所有阅读/签字状态：" + e.getMessage());
        } finally {
            // db is still null here only when opening the database threw, so there is no
            // transaction to end or handle to close.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        // Returns the number of rows deleted, or 0 when opening the database or the delete threw.
        return deleted;
    }

    /**
     * 查询一条消息是否有阅读数据
     *
     * @param useId  用户id
     * @param noteId 推送消息的id
     * @return 阅读数据的条数
     */
    public int getReadCount(String useId, int noteId) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // There is no read_statu or sign_statu filter, so this counts every inserted student
            // row of the note; a note inserted for 30 students returns 30 before anyone has read
            // it.
            Cursor cursor = db.query("read_status", null, "user_id=? and note_id=?", new String[]{useId, noteId + ""}, null, null, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询一条通知是否有阅读数据：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // Returns 0 both when no rows exist and when the query failed, so a caller cannot tell
        // these cases apart.
        return count;
    }

    /**
     * 插入多条学生阅读状态<br/>
     *
     * @param userId  用户id
     * @param noteId  推送消息的id
     * @param message 阅读状态
     * @param list    学生列表
     */
    public void insertReadStatus(String userId, int noteId, int message, ArrayList<RecoderReadStatus> list) {
        // A null or empty list returns before any database is opened, and nothing is logged.
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            int success = 0;
            int failed = 0;
            // One ContentValues is reused: the note-level columns are put once, and the
            // per-student columns below are overwritten on each pass, so every row shares the same
            // user, note and read_statu value.
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("note_id", noteId);
            values.put("read_statu", message);
            // Sign columns start at 0, so these rows are listed by queryUnsignedStudents until
            // markSignedStatus sets sign_statu to 1.
            values.put("sign_statu", 0);
            values.put("sign_time", 0);

            for (int i = 0; i < list.size(); i++) {
                values.put("stu_id", list.get(i).studentId);
                values.put("stu_name", list.get(i).studentName);
                values.put("read_time", list.get(i).messageTime);
                values.put("exist_class", list.get(i).status);
                values.put("send_msg", list.get(i).studentSMSType);
                // insert returns -1 on failure instead of throwing. With 3 students where one
                // insert fails, the log shows success = 2, failed = 1, and the two inserted rows
                // still commit.
                if (db.insert("read_status", null, values) != -1) {
                    success++;
                } else {
                    failed++;
                }
            }
            LogUtils.logInfo(getClass(), "插入多条阅读状态：success = " + success + ",failed = " + failed);
            // Reached only after the whole loop; an exception inside the loop skips it, and
            // endTransaction then rolls back every insert of this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-插入多条阅读状态：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 插入多条学生签字
     *
     * @param useId   用户id
     * @param noteId  推送消息的id
     * @param message 签字状态
     * @param list    学生的列表
     */
    public void insertSignStatus(String useId, int noteId, int message, ArrayList<RecoderReadStatus> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            int success = 0;
            int failed = 0;
            // Mirrors insertReadStatus, but the passed state goes to sign_statu, and each
            // student's messageTime is stored as sign_time instead of read_time.
            ContentValues values = new ContentValues();
            values.put("user_id", useId);
            values.put("note_id", noteId);
            values.put("sign_statu", message);
            values.put("read_statu", 0);
            // read_statu is 0, so these rows are listed by queryUnreadStudents until
            // markReadStatus sets it to 1.
            values.put("read_time", 0);

            for (int i = 0; i < list.size(); i++) {
                values.put("stu_id", list.get(i).studentId);
                values.put("stu_name", list.get(i).studentName);
                values.put("sign_time", list.get(i).messageTime);
                values.put("exist_class", list.get(i).status);
                values.put("send_msg", list.get(i).studentSMSType);
                if (db.insert("read_status", null, values) != -1) {
                    success++;
                } else {
                    failed++;
                }
            }
            LogUtils.logInfo(getClass(), "插入多条签字状态：success = " + success + ",failed = " + failed);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-插入多条签字状态：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 查询通知已读学生列表
     *
     * @param userId   用户id
     * @param noteId   通知id
     * @return 已读学生列表
     */
    public ArrayList<RecoderReadStatus> queryReadStudents(String userId, int noteId) {
        ArrayList<RecoderReadStatus> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only rows with read_statu=1 match. Each result gets studentName and messageTime,
            // taken from read_time; other fields keep their defaults.
            String sql = "select stu_name,read_time from read_status where read_statu=1 and user_id=? and note_id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{userId, noteId + ""});
            while (cursor.moveToNext()) {
                RecoderReadStatus recoderReadStatus = new RecoderReadStatus();
                int index = cursor.getColumnIndex("stu_name");
                // getColumnIndex returns -1 for a column missing from the result; the check leaves
                // the field unset and logs rather than reading at index -1.
                if (index >= 0) {
                    recoderReadStatus.studentName = cursor.getString(index);
                } else {
                    LogUtils.logInfo(getClass(), "警告：列 stu_name 不存在于 queryRead()");
                }
                index = cursor.getColumnIndex("read_time");
                if (index >= 0) {
                    recoderReadStatus.messageTime = cursor.getInt(index);
                } else {
                    LogUtils.logInfo(getClass(), "警告：列 read_time 不存在于 queryRead()");
                }
                list.add(recoderReadStatus);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询通知已读学生列表：" + e.getMessage());
        }
        return list;
    }

    /**
     * 查询通知未读学生列表
     *
     * @param userId   用户id
     * @param noteId   通知id
     * @return 未读学生列表
     */
    public ArrayList<RecoderReadStatus> queryUnreadStudents(String userId, int noteId) {
        ArrayList<RecoderReadStatus> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // read_statu=0 selects students who have not read. stu_id maps to studentId,
            // exist_class to status and send_msg to studentSMSType, the same fields
            // updateClassAndSmsStatus writes back.
            String sql = "select stu_name,stu_id,exist_class,send_msg from read_status where read_statu=0 and user_id=? and note_id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{userId, noteId + ""});
            while (cursor.moveToNext()) {
                RecoderReadStatus recoderReadStatus = new RecoderReadStatus();
                int index = cursor.getColumnIndex("stu_name");
                if (index >= 0) {
                    recoderReadStatus.studentName = cursor.getString(index);
                }
                index = cursor.getColumnIndex("stu_id");
                if (index >= 0) {
                    recoderReadStatus.studentId = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("exist_class");
                if (index >= 0) {
                    recoderReadStatus.status = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("send_msg");
                if (index >= 0) {
                    recoderReadStatus.studentSMSType = cursor.getInt(index);
                }
                list.add(recoderReadStatus);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询通知未读学生列表：" + e.getMessage());
        }
        return list;
    }

    /**
     * 查询通知已签学生列表
     *
     * @param userId   用户id
     * @param noteId   通知id
     * @return 已签学生列表
     */
    public ArrayList<RecoderReadStatus> querySignedStudents(String userId, int noteId) {
        ArrayList<RecoderReadStatus> list = new ArrayList<>();
        // try-with-resources closes the database when the block exits, whether it ends normally or
        // by exception.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            // sign_statu=1 rows. Here messageTime is filled from sign_time, so the same field
            // holds the read time or the sign time depending on which query built the object.
            String sql = "select stu_name,sign_time from read_status where sign_statu=1 and user_id=? and note_id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{userId, noteId + ""});
            while (cursor.moveToNext()) {
                RecoderReadStatus recoderReadStatus = new RecoderReadStatus();
                int index = cursor.getColumnIndex("stu_name");
                if (index >= 0) {
                    recoderReadStatus.studentName = cursor.getString(index);
                }
                index = cursor.getColumnIndex("sign_time");
                if (index >= 0) {
                    recoderReadStatus.messageTime = cursor.getInt(index);
                }
                list.add(recoderReadStatus);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询通知已读学生列表：" + e.getMessage());
        }
        return list;
    }

    /**
     * 查询通知未签学生列表
     *
     * @param userId   用户id
     * @param noteId   通知id
     * @return 未签学生列表
     */
    public ArrayList<RecoderReadStatus> queryUnsignedStudents(String userId, int noteId) {
        ArrayList<RecoderReadStatus> list = new ArrayList<>();
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            // Same mapping as queryUnreadStudents, but the filter is sign_statu=0, giving students
            // who have not signed.
            String sql = "select stu_name,stu_id,exist_class,send_msg from read_status where sign_statu=0 and user_id=? and note_id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{userId, noteId + ""});
            while (cursor.moveToNext()) {
                RecoderReadStatus recoderReadStatus = new RecoderReadStatus();
                int index = cursor.getColumnIndex("stu_name");
                if (index >= 0) {
                    recoderReadStatus.studentName = cursor.getString(index);
                }
                index = cursor.getColumnIndex("stu_id");
                if (index >= 0) {
                    recoderReadStatus.studentId = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("exist_class");
                if (index >= 0) {
                    recoderReadStatus.status = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("send_msg");
                if (index >= 0) {
                    recoderReadStatus.studentSMSType = cursor.getInt(index);
                }
                list.add(recoderReadStatus);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询通知未读学生列表：" + e.getMessage());
        }
        return list;
    }

    /**
     * 更新多条阅读状态
     *
     * @param userId 用户id
     * @param noteId 推送消息的id
     * @param list   学生的列表
     */
    public void markReadStatus(String userId, int noteId, ArrayList<RecoderReadStatus> list) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            int success = 0;
            int failed = 0;

            ContentValues values = new ContentValues();
            int MESSAGE_READ = 1;
            // read_statu is put once outside the loop. Each pass only replaces read_time, so every
            // matched row ends with read_statu 1 and that student's own time.
            values.put("read_statu", MESSAGE_READ);	//标记已读
            // list is not null-checked: a null list throws NullPointerException inside the try.
            // The exception is logged, and the transaction, with nothing done, is ended without
            // commit.
            for (int i = 0; i < list.size(); i++) {
                values.put("read_time", list.get(i).messageTime);
                // Matches on user, note and stu_id. A student with no inserted row gives 0 and is
                // counted as failed; no row is created. If several rows match, all are updated but
                // they count as one success.
                int updated = db.update("read_status", values, "user_id=? and note_id=? and stu_id=?", new String[]{userId, noteId + "", list.get(i).studentId + ""});
                if (updated > 0) {
                    success++;
                } else {
                    failed++;
                }
            }

            LogUtils.logInfo(getClass(), "更新多条阅读状态（标记已读）：success = " + success + ",failed = " + failed);
            // Commits even when some students matched no row; failures show only in the log above.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-更新多条阅读状态（标记已读）：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 更新多条签字状态
     *
     * @param userId 用户id
     * @param noteId 推送消息的id
     * @param list   学生的列表
     */
    public void markSignedStatus(String userId, int noteId, ArrayList<RecoderReadStatus> list) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            int success = 0;
            int failed = 0;

            ContentValues values = new ContentValues();
            // sign_statu is fixed at 1 for the whole call; each pass replaces only sign_time with
            // that student's messageTime.
            values.put("sign_statu", 1);	//标记已签
            for (int i = 0; i < list.size(); i++) {
                values.put("sign_time", list.get(i).messageTime);
                // Same key match as markReadStatus. Students without an inserted row count as
                // failed and are skipped.
                int updated = db.update("read_status", values, "user_id=? and note_id=? and stu_id=?", new String[]{userId, noteId + "", list.get(i).studentId + ""});
                if (updated > 0) {
                    success++;
                } else {
                    failed++;
                }
            }

            LogUtils.logInfo(getClass(), "更新多条签字状态（标记已签）：success = " + success + ",failed = " + failed);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-更新多条签字状态（标记已签）：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 更新多条未读/未签状态（退班或短信）
     *
     * @param userId 用户id
     * @param noteId 推送消息的id
     * @param list   学生列表
     */
    public void updateClassAndSmsStatus(String userId, int noteId, ArrayList<RecoderReadStatus> list) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            int success = 0;
            int failed = 0;
            ContentValues values = new ContentValues();
            // Only exist_class and send_msg are written; the read and sign columns of the matched
            // rows are left unchanged.
            for (int i = 0; i < list.size(); i++) {
                values.put("exist_class", list.get(i).status);
                values.put("send_msg", list.get(i).studentSMSType);
                // Each student's own status and studentSMSType replace the previous values. A
                // student with no matching row counts as failed, and the transaction still
                // commits.
                int updated = db.update("read_status", values, "user_id=? and note_id=? and stu_id=?", new String[]{userId, noteId + "", list.get(i).studentId + ""});
                if (updated > 0) {
                    success++;
                } else {
                    failed++;
                }
            }
            LogUtils.logInfo(getClass(), "更新多条未读/未签状态（退班或短信）：success = " + success + ",failed = " + failed);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-更新多条未读/未签状态（退班或短信）" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }
}
