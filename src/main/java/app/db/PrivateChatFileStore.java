/*
 * Stores rows in private_chat_file that tie one user's message to its attached files, one row per
 * file with its ID, URL, name, type and size. A message is found by user ID, the ID written to
 * student_id, and either its message ID or its local timestamp, which are matched with OR. Each
 * method opens and closes its own database from InfoDatabaseHelper, and writes run in a
 * transaction. Errors are logged and reported as false or an empty list. updateFileAppTime alone
 * finds rows by local timestamp only.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.NormalFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 一条私聊消息所携带的文件关系存储服务
 */
public class PrivateChatFileStore {

    /**
     * Shared by all methods, each of which gets and closes its own database handle from it.
     */
    private InfoDatabaseHelper dbHelper;

    public PrivateChatFileStore(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 保存一条文件关系到数据表(增加)
     *
     * @param userId  用户ID
     * @param classId 存入 student_id 列的ID
     * @param msgId   消息ID
     * @param file    文件信息
     * @param timeNum 本地时间戳
     */
    public boolean saveFileRelation(String userId, int classId, int msgId, NormalFile file, long timeNum) {
        boolean ok = false;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // 组装数据
            ContentValues rel = new ContentValues();
            rel.put("user_id", userId);
            rel.put("student_id", classId);
            rel.put("message_id", msgId);
            // local_time is kept as decimal text, and every lookup binds the timestamp with
            // Long.toString so the same form is compared.
            rel.put("local_time", Long.toString(timeNum));
            rel.put("file_id", file.fileId);
            rel.put("file_url", file.url);
            rel.put("file_name", file.fileName);
            rel.put("file_type", file.fileType);
            rel.put("file_size", file.fileSize);

            // A failed row comes back as -1 instead of an exception, so the transaction is still
            // committed and the method returns false.
            long recId = database.insert("private_chat_file", null, rel);
            if (recId != -1) {
                ok = true;
                LogUtils.logInfo(getClass(), "保存文件关系：成功");
            }else{
                LogUtils.logInfo(getClass(), "保存文件关系：失败");
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-添加一条文件关系：" + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return ok;
    }

    /**
     * 删除一条文件关系(删除)
     *
     * @param userId  用户ID
     * @param classId 存入 student_id 列的ID
     * @param msgId   消息ID
     * @param timeNum 本地时间戳
     */
    public boolean deleteFileRelation(String userId, int classId, int msgId, long timeNum) {
        boolean ok = false;
        SQLiteDatabase database = null;
        try {
            // A zero message ID or timestamp becomes -1 so that it does not match rows stored with
            // 0. For example, msgId 0 with timeNum 12345 leaves local_time='12345' to decide the
            // match.
            if (msgId == 0) msgId = -1;
            if (timeNum == 0) timeNum = -1;
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // Because of the OR, every file row of the message that matches either key is removed,
            // not just one. ok is true if at least one row went.
            int recId = database.delete("private_chat_file", "user_id=? and student_id=? and (message_id=? or local_time=?)", new String[]{userId, Integer.toString(classId), Integer.toString(msgId), Long.toString(timeNum)});
            if (recId > 0) {
                ok = true;
                LogUtils.logInfo(getClass(), "删除一条文件关系-成功");
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除一条文件关系：" + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return ok;
    }

    /**
     * 是否已经存在同一条消息的文件
     *
     * @param userId  用户ID
     * @param classId 存入 student_id 列的ID
     * @param msgId   消息ID
     * @param timeNum 本地时间戳
     */
    public boolean hasFileRelation(String userId, int classId, int msgId, long timeNum) {
        boolean ok = false;
        SQLiteDatabase database = null;
        try {
            // Same 0 to -1 substitution as deleteFileRelation, so a check and a delete with the
            // same arguments select the same rows.
            if (msgId == 0) msgId = -1;
            if (timeNum == 0) timeNum = -1;
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query("private_chat_file", null, "user_id=? and student_id=? and (message_id=? or local_time=?)", new String[]{userId, Integer.toString(classId), Integer.toString(msgId), Long.toString(timeNum)}, null, null, null);
            // Only the row count decides the answer; no columns are read and no transaction is
            // used for this read.
            if (cursor.getCount() > 0)
                ok = true;
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询一条消息是否有文件：" + e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return ok;
    }

    /**
     * 获取一条消息关联的所有文件数据
     *
     * @param userId  用户ID
     * @param classId 存入 student_id 列的ID
     * @param msgId   消息ID
     * @param timeNum 本地时间戳
     */
    public ArrayList<NormalFile> queryFileRelations(String userId, int classId, int msgId, long timeNum) {
        // Empty both when nothing matches and after a logged exception, so callers cannot tell the
        // two apart.
        ArrayList<NormalFile> list = new ArrayList<>();
        try {
            if (msgId == 0) msgId = -1;
            if (timeNum == 0) timeNum = -1;
            // The inner try-with-resources closes the database. The outer catch turns any failure,
            // including opening the database, into the list built so far.
            try (SQLiteDatabase database = dbHelper.getReadableDatabase()) {
                Cursor cursor = database.query(
                        "private_chat_file",
                        null,
                        "user_id=? and student_id=? and (message_id=? or local_time=?)",
                        new String[]{
                                userId,
                                Integer.toString(classId),
                                Integer.toString(msgId),
                                Long.toString(timeNum)
                        },
                        null,
                        null,
                        null);
                // Each row becomes one NormalFile; a missing column is logged and that field keeps
                // its default.
                while (cursor.moveToNext()) {
                    NormalFile file = new NormalFile();
                    int fileIdIndex = cursor.getColumnIndex("file_id");
                    if (fileIdIndex >= 0) {
                        file.fileId = cursor.getInt(fileIdIndex);
                    } else {
                        LogUtils.logInfo(getClass(), "Warning: Column 'file_id' not found");
                    }
                    int fileNameIndex = cursor.getColumnIndex("file_name");
                    if (fileNameIndex >= 0) {
                        file.fileName = cursor.getString(fileNameIndex);
                    } else {
                        LogUtils.logInfo(getClass(), "Warning: Column 'file_name' not found");
                    }
                    int fileTypeIndex = cursor.getColumnIndex("file_type");
                    if (fileTypeIndex >= 0) {
                        file.fileType = cursor.getString(fileTypeIndex);
                    } else {
                        LogUtils.logInfo(getClass(), "Warning: Column 'file_type' not found");
                    }
                    int fileSizeIndex = cursor.getColumnIndex("file_size");
                    if (fileSizeIndex >= 0) {
                        file.fileSize = cursor.getString(fileSizeIndex);
                    } else {
                        LogUtils.logInfo(getClass(), "Warning: Column 'file_size' not found");
                    }
                    int fileUrlIndex = cursor.getColumnIndex("file_url");
                    if (fileUrlIndex >= 0) {
                        file.url = cursor.getString(fileUrlIndex);
                    } else {
                        LogUtils.logInfo(getClass(), "Warning: Column 'file_url' not found");
                    }
                    list.add(file);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-获取一条消息的文件：" + e.getMessage());
        }
        return list;
    }

    /**
     * 更新一条文件关系
     *
     * @param userId  用户ID
     * @param classId 存入 student_id 列的ID
     * @param msgId   消息ID
     * @param file    文件信息
     * @param timeNum 本地时间戳
     */
    public boolean updateFileRelation(String userId, int classId, int msgId, NormalFile file, long timeNum) {
        boolean ok = false;
        SQLiteDatabase database = null;
        try {
            // 删除条件中 0 替换为 -1，写入时仍使用原值
            int deleteMsgId = msgId == 0 ? -1 : msgId;
            long deleteTimeNum = timeNum == 0 ? -1 : timeNum;
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // The deleted count is only logged, and an empty match still goes on to the insert, so
            // the call also acts as a plain add.
            int recId = database.delete("private_chat_file", "user_id=? and student_id=? and (message_id=? or local_time=?)", new String[]{userId, Integer.toString(classId), Integer.toString(deleteMsgId), Long.toString(deleteTimeNum)});
            if (recId > 0) {
                LogUtils.logInfo(getClass(), "删除一条文件关系-成功");
            }
            // 组装数据
            ContentValues rel = new ContentValues();
            rel.put("user_id", userId);
            rel.put("student_id", classId);
            rel.put("message_id", msgId);
            rel.put("local_time", Long.toString(timeNum));
            rel.put("file_id", file.fileId);
            rel.put("file_url", file.url);
            rel.put("file_name", file.fileName);
            rel.put("file_type", file.fileType);
            rel.put("file_size", file.fileSize);

            // A failed insert returns -1 without throwing, so setTransactionSuccessful still runs:
            // the deletion above is kept while ok stays false.
            long recSID = database.insert("private_chat_file", null, rel);
            if (recSID != -1) {
                ok = true;
                LogUtils.logInfo(getClass(), "保存文件关系：成功");
            }else{
                LogUtils.logInfo(getClass(), "保存文件关系：失败");
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-更新一条消息的文件关系：" + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return ok;
    }

    /**
     * 更新一条消息的所有文件对象的APPTime
     *
     * @param userId  用户ID
     * @param classId 存入 student_id 列的ID
     * @param values  要更新的字段
     * @param timeNum 本地时间戳
     */
    public boolean updateFileAppTime(String userId, int classId, ContentValues values, long timeNum) {
        // Applies the caller's values to every file row of the message found by local_time alone.
        // message_id is not used and 0 is not replaced here, so timeNum 0 matches rows whose
        // local_time is '0'. True means at least one row changed.
        boolean ok = false;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            int recId = database.update("private_chat_file", values, "user_id=? and student_id=? and local_time=?", new String[]{userId, Integer.toString(classId), Long.toString(timeNum)});
            if (recId > 0) {
                ok = true;
                LogUtils.logInfo(getClass(), "更新一条私聊消息的所有文件的APPTime - 成功: local_time=" + timeNum);
            }else{
                LogUtils.logInfo(getClass(), "更新一条私聊消息的所有文件的APPTime - 失败: local_time=" + timeNum);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "更新一条私聊消息的所有文件的APPTime-异常：" + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return ok;
    }

}
