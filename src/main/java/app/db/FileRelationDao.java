/*
 * Stores and reads rows of the file_relation table, each tying a file's id, URL, name, type and
 * size to a message identified by user id, message id and message type. Every method opens the
 * database through the DAO's own InfoDatabaseHelper, does its work and closes the database before
 * returning, so no connection is kept between calls. Writes run inside a transaction that is
 * committed only if no exception is thrown. Each method logs exceptions and returns false, the
 * list built so far, or nothing, instead of propagating them. updateFileRelation combines the
 * delete and insert steps of the other writers into one transaction.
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
 * 消息的文件关系表操作 FileRelationDao
 */
public class FileRelationDao {

    /**
     * Created once per DAO in the constructor; every method obtains and closes its own database
     * from it.
     */
    private InfoDatabaseHelper dbHelper;

    public FileRelationDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 添加一条文件关系
     *
     * @return 保存结果
     */
    public boolean saveFileRelation(String userId, int msgId, String msgType, NormalFile file) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            // The database is opened inside the try so that a failure to open is logged and
            // reported as false; db then stays null and the finally block skips endTransaction and
            // close.
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("msg_id", msgId);
            values.put("msg_type", msgType);
            values.put("file_id", file.fileId);
            values.put("file_url", file.url);
            values.put("file_name", file.fileName);
            values.put("file_type", file.fileType);
            values.put("file_size", file.fileSize);
            // SQLiteDatabase.insert reports failure by returning -1 rather than by throwing, so
            // success is read from the returned row id.
            long id = db.insert("file_relation", null, values);
            if (id != -1) {
                result = true;
                LogUtils.logInfo(getClass(), "保存文件关系：成功");
            } else {
                LogUtils.logInfo(getClass(), "保存文件关系：失败");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-添加一条文件关系：" + e.getMessage());
        } finally {
            if (db != null) {
                // endTransaction commits only if setTransactionSuccessful was reached; an
                // exception, such as a null file when its fields are read, rolls the transaction
                // back.
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 删除一条文件关系
     *
     * @return 删除结果
     */
    public boolean deleteFileRelation(String userId, int msgId, String msgType) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // msgId is turned into a string because selection arguments are bound as strings; all
            // three keys must match, so every relation of that message for that user is removed,
            // not just one.
            int count = db.delete("file_relation", "user_id=? and msg_id=? and msg_type=?", new String[]{userId, msgId + "", msgType});
            // Zero matching rows is not treated as an error: the method simply returns false.
            if (count > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "删除一条文件关系-成功");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除一条文件关系：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 判断一条消息下是否有文件
     *
     * @return 判断结果
     */
    public boolean hasFileRelation(int msgId, String msgType) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Only message id and type are filtered, so a relation saved under any user id counts;
            // the cursor's row count decides the result.
            Cursor cursor = db.query("file_relation", null, "msg_id=? and msg_type=?", new String[]{msgId + "", msgType}, null, null, null);
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询一条消息是否有文件：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 根据一条消息获取其文件
     *
     * @return 一条消息的文件值
     */
    public ArrayList<NormalFile> queryFileRelations(String userId, int msgId, String msgType) {
        ArrayList<NormalFile> files = new ArrayList<>();
        // try-with-resources closes the database when the block ends, including after an
        // exception.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            Cursor cursor = db.query("file_relation", null, "user_id=? and msg_id=? and msg_type=?", new String[]{userId, msgId + "", msgType}, null, null, null);
            while (cursor.moveToNext()) {
                NormalFile file = new NormalFile();
                // A missing column gives index -1; the field then keeps its NormalFile default and
                // only a warning is logged, so the row is still added.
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
                    // file_size is read back as text, whatever type was put in when the row was
                    // saved.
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
                // One NormalFile per matching row, in the order the query returns them; no match
                // gives an empty list, and an exception leaves the rows read so far.
                files.add(file);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-获取一条消息的文件：" + e.getMessage());
        }
        return files;
    }

    /**
     * 修改一条消息的文件关系
     */
    public void updateFileRelation(String userId, int msgId, String msgType, NormalFile file) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Removes every existing relation of the message first, so a committed update leaves
            // the message with at most the one file passed in; count is zero when there was
            // nothing to replace.
            int count = db.delete("file_relation", "user_id=? and msg_id=? and msg_type=?", new String[]{userId, msgId + "", msgType});
            if (count > 0) {
                LogUtils.logInfo(getClass(), "删除一条文件关系-成功");
            }
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("msg_id", msgId);
            values.put("msg_type", msgType);
            // If file is null this throws after the delete; setTransactionSuccessful is then
            // skipped and endTransaction undoes the delete.
            values.put("file_id", file.fileId);
            values.put("file_url", file.url);
            values.put("file_name", file.fileName);
            values.put("file_type", file.fileType);
            values.put("file_size", file.fileSize);
            long id = db.insert("file_relation", null, values);
            if (id != -1) {
                LogUtils.logInfo(getClass(), "保存文件关系：成功");
            } else {
                LogUtils.logInfo(getClass(), "保存文件关系：失败");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-更新一条消息的文件关系：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }
}
