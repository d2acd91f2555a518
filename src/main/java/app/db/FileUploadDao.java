/*
 * Keeps a per-user record of files to upload in the file_upload table, with user id plus local
 * file path used as the key by every method. saveFile adds a row with the file's name, type, size,
 * path, key, token, repeat value and error status; updateFileStatus later rewrites only the key,
 * token, repeat value and status of the rows with the same user and path; deleteFile removes them;
 * getFileMap reads all of a user's rows back into a map keyed by path. Each call opens and closes
 * the database itself and runs writes in a transaction, logging exceptions and returning false or
 * the map built so far instead of throwing.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.DataFile;
import com.jalvitro.utils.LogUtils;

import java.util.LinkedHashMap;

/**
 * 文件上传数据库 FileUploadDao
 */
public class FileUploadDao {

    /**
     * One helper per DAO; every method opens and closes its own database from it.
     */
    private InfoDatabaseHelper dbHelper;

    public FileUploadDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 保存一个文件
     *
     * @return 保存结果
     */
    public boolean saveFile(String userId, DataFile file) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            // Opened inside the try so a failure to open is logged and yields false; db then stays
            // null and the finally block does nothing.
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("file_name", file.fileName);
            values.put("file_type", file.fileType);
            values.put("file_size", file.fileSize);
            values.put("file_path", file.path);
            values.put("file_key", file.key);
            values.put("file_token", file.token);
            values.put("file_repeat", file.repeat);
            values.put("err_statu", file.statu);
            // insert reports failure by returning -1, not by throwing, so success is judged from
            // the row id.
            long id = db.insert("file_upload", null, values);
            if (id != -1) {
                result = true;
                LogUtils.logInfo(getClass(), "保存文件：成功");
            } else {
                LogUtils.logInfo(getClass(), "保存文件：失败");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-添加一条文件：" + e.getMessage());
        } finally {
            if (db != null) {
                // Commits only if setTransactionSuccessful was reached; an exception such as a
                // null file rolls back.
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 删除一个文件
     *
     * @return 删除结果
     */
    public boolean deleteFile(String userId, String path) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // path must equal the stored file_path exactly; returns false when no row matched or
            // an exception was logged.
            int count = db.delete("file_upload", "user_id=? and file_path=?", new String[]{userId, path});
            if (count > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "删除一个文件-成功");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除一个文件：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 根据用户id获取其所有文件
     *
     * @return 所有文件的集合
     */
    public LinkedHashMap<String, DataFile> getFileMap(String userId, boolean getAll) {
        LinkedHashMap<String, DataFile> files = new LinkedHashMap<>();
        // try-with-resources closes the database on every exit from the block.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            Cursor cursor = db.query("file_upload", null, "user_id=?", new String[]{userId}, null, null, null);
            while (cursor.moveToNext()) {
                DataFile file = new DataFile();
                // Each missing column leaves that field at its DataFile default and logs a
                // warning, so the row is still returned.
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

                int filePathIndex = cursor.getColumnIndex("file_path");
                if (filePathIndex >= 0) {
                    file.path = cursor.getString(filePathIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'file_path' not found");
                }

                int fileKeyIndex = cursor.getColumnIndex("file_key");
                if (fileKeyIndex >= 0) {
                    file.key = cursor.getString(fileKeyIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'file_key' not found");
                }

                int fileTokenIndex = cursor.getColumnIndex("file_token");
                if (fileTokenIndex >= 0) {
                    file.token = cursor.getString(fileTokenIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'file_token' not found");
                }

                int fileRepeatIndex = cursor.getColumnIndex("file_repeat");
                if (fileRepeatIndex >= 0) {
                    file.repeat = cursor.getString(fileRepeatIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'file_repeat' not found");
                }

                int statuIndex = cursor.getColumnIndex("err_statu");
                if (statuIndex >= 0) {
                    // err_statu is the only field read as an integer; it drives the getAll
                    // remapping below.
                    file.statu = cursor.getInt(statuIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'err_statu' not found");
                }

                // getAll 为 false 时，状态为 0 的文件改记为状态 2
                if(!getAll){
                    // The change is made only on the returned objects and never written back, so a
                    // later call with getAll true still sees 0. Example: stored status 0 with
                    // getAll false gives 2; a stored 1 stays 1.
                    if(file.statu == 0){
                        file.statu = 2;
                    }
                }

                // If two rows share a path, the later row's DataFile replaces the earlier one but
                // keeps the earlier key's position, since LinkedHashMap keeps insertion order when
                // an existing key is put again.
                files.put(file.path, file);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-获取一条消息的文件：" + e.getMessage());
        }
        return files;
    }

    /**
     * 更新一个文件状态
     *
     * @return 更新结果
     */
    public boolean updateFileStatus(String userId, DataFile file) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("file_key", file.key);
            values.put("file_token", file.token);
            values.put("file_repeat", file.repeat);
            values.put("err_statu", file.statu);

            // Rows are matched by user id and file.path, so file.path must be the stored path;
            // name, type and size are left as they were, and count covers every matching row.
            int count = db.update("file_upload", values, "user_id=? and file_path=?", new String[]{userId, file.path});
            if (count > 0) {
                // False when no row matched, for example a file never stored with saveFile.
                result = true;
                LogUtils.logInfo(getClass(), "更新一个文件状态：成功");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-更新一个文件状态：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }
}
