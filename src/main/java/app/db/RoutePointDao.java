/*
 * Stores, deletes and reads route-point records in the rpinfo SQLite table. Each write method gets
 * a writable database from the helper and runs its one statement inside a transaction, which it
 * marks successful, then ends and closes the database in finally, so no connection stays open
 * between calls. Exceptions are caught and logged rather than thrown, so callers only ever see a
 * false result, no effect, or an empty list. getAllRoutePoints reads every row back into RpInfo
 * objects by column name.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.RpInfo;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

public class RoutePointDao {
    /**
     * Single helper shared by all methods; each call asks it for a database and closes that
     * database before returning.
     */
    private InfoDatabaseHelper dbHelper;

    public RoutePointDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * Returns true only when the insert yields a row id; any exception, for example from opening
     * the database, leaves the result false.
     */
    public boolean addRoutePoint(int userId, String actionName, int actionTime, int actionStatus, String statusMsg, String prevPage, String currentPage, int online, int residenceTime, String clientIp, int screenPxX, int screenPxY, String os, String osLang, String appVersion, String appName) {
        boolean flag = false;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            // If an exception is thrown before setTransactionSuccessful, the endTransaction in
            // finally rolls back whatever this transaction did.
            db.beginTransaction();

            // 创建ContentValues对象，用于存放需要写入数据库的数据
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("actionName", actionName);
            values.put("actionTime", actionTime);
            values.put("actionStatus", actionStatus);
            values.put("statusMsg", statusMsg);
            values.put("prevPage", prevPage);
            values.put("currentPage", currentPage);
            values.put("online", online);
            values.put("residenceTime", residenceTime);
            values.put("clientIp", clientIp);
            values.put("screenPxX", screenPxX);
            values.put("screenPxY", screenPxY);
            values.put("os", os);
            values.put("osLang", osLang);
            values.put("appVersion", appVersion);
            values.put("appName", appName);

            // 执行插入操作并返回插入的记录ID，若插入失败则返回-1
            long id = db.insert("rpinfo", null, values);
            // SQLiteDatabase.insert reports failure as -1 instead of throwing, so any other value,
            // such as 7, means the row was written.
            if (id != -1) {
                flag = true;
                LogUtils.logInfo(this.getClass(), "添加路点：成功");
            } else {
                LogUtils.logInfo(this.getClass(), "添加路点：失败");
            }

            // Runs whether or not the insert returned -1, so a -1 result is reported only through
            // the false return value and the log.
            db.setTransactionSuccessful(); // 设置事务成功
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常  添加路点：" + e.getMessage());
        } finally {
            if (db != null) {// 确保在finally块中关闭数据库连接，避免资源泄露
                // endTransaction must come before close; it commits only if
                // setTransactionSuccessful was reached, otherwise it rolls back.
                db.endTransaction();
                db.close();// 关闭数据库连接
            }
        }

        return flag;
    }


    /**
     * Deletes the single row whose id matches recordId; returns false both when no such row exists
     * and when an exception occurs.
     */
    public boolean deleteRoutePoint(int recordId) {
        boolean flag = false;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            String whereClause = "id=?";
            // The id is bound as a string argument to the ? placeholder; for recordId 12 the
            // statement deletes where id = '12'.
            String[] whereArgs = {recordId + ""};
            int rowsAffected = db.delete("rpinfo", whereClause, whereArgs);
            // Zero affected rows means no record had this id, which is logged as a failure but
            // still commits the empty transaction.
            if (rowsAffected > 0) {
                flag = true;
                LogUtils.logInfo(this.getClass(), "路点记录删除成功。。。。");
            } else {
                LogUtils.logInfo(this.getClass(), "路点记录删除失败。。。。");
            }

            db.setTransactionSuccessful(); // 设置事务成功
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常  删除路点：" + e.getMessage());
        } finally {
            if (db != null) {// 确保在finally块中关闭数据库连接，避免资源泄露
                db.endTransaction();
                db.close();// 关闭数据库连接
            }
        }

        return flag;
    }

    /**
     * Gives the caller no result, so a failure shows up only in the log.
     */
    public void clearRoutePoints() {

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // A null where clause removes every row of rpinfo while keeping the table itself.
            db.delete("rpinfo", null, null);
            db.setTransactionSuccessful(); // 设置事务成功
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常  删除所有路点：" + e.getMessage());
        } finally {
            if (db != null) {// 确保在finally块中关闭数据库连接，避免资源泄露
                db.endTransaction();
                db.close();// 关闭数据库连接
            }
        }
    }

    /**
     * Always returns a list, never null; it is empty when the table has no rows or when the query
     * throws.
     */
    public ArrayList<RpInfo> getAllRoutePoints() {
        ArrayList<RpInfo> rpList = new ArrayList<>();

        // try-with-resources closes the database when the block ends, including after an
        // exception.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            Cursor cursor = db.query("rpinfo", null, null, null, null, null, null);

            // Moving to the first row before the do-while loop means an empty table adds nothing
            // and the list stays empty.
            if (cursor.moveToNext()) {
                do {
                    RpInfo info = new RpInfo();

                    // 按列名读取每个字段的值，列不存在时跳过
                    int columnIndex = cursor.getColumnIndex("id");
                    if (columnIndex >= 0) {
                        info.id = cursor.getInt(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("userId");
                    if (columnIndex >= 0) {
                        info.userId = cursor.getInt(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("actionName");
                    if (columnIndex >= 0) {
                        info.actionName = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("actionTime");
                    if (columnIndex >= 0) {
                        info.actionTime = cursor.getInt(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("actionStatus");
                    if (columnIndex >= 0) {
                        info.actionStatus = cursor.getInt(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("statusMsg");
                    if (columnIndex >= 0) {
                        info.statusMsg = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("prevPage");
                    if (columnIndex >= 0) {
                        info.prevPage = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("currentPage");
                    if (columnIndex >= 0) {
                        info.currentPage = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("online");
                    if (columnIndex >= 0) {
                        info.online = cursor.getInt(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("residenceTime");
                    if (columnIndex >= 0) {
                        info.residenceTime = cursor.getInt(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("clientIp");
                    if (columnIndex >= 0) {
                        info.clientIp = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("screenPxX");
                    if (columnIndex >= 0) {
                        info.screenPxX = cursor.getInt(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("screenPxY");
                    if (columnIndex >= 0) {
                        info.screenPxY = cursor.getInt(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("os");
                    if (columnIndex >= 0) {
                        info.os = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("osLang");
                    if (columnIndex >= 0) {
                        info.osLang = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("appVersion");
                    if (columnIndex >= 0) {
                        info.appVersion = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex("appName");
                    if (columnIndex >= 0) {
                        info.appName = cursor.getString(columnIndex);
                    }

                    // A new RpInfo is built for each row, so entries in the list never share
                    // state.
                    rpList.add(info);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(this.getClass(), "数据库异常  查询所有路点：" + e.getMessage());
        }

        return rpList;
    }

}
