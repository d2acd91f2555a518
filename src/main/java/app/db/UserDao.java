/*
 * Keeps a user record in the local user table: inserts it from a User object, reads it back into a
 * User by id, and updates it with caller-supplied column values. The User fields map onto columns
 * named teacher_id, teacher_name, login_name, header_url, email, school_name and modify_time, and
 * teacher_id is the key used by the query and the update. Each method opens and closes its own
 * database through the helper; writes run in a transaction and errors are logged, not thrown, so
 * callers see failure only as a null result or in the log.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.User;
import com.jalvitro.utils.LogUtils;

public class UserDao {
    /**
     * Created once per DAO; every method closes the database it gets from it.
     */
    private final InfoDatabaseHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);

    }

    /**
     * 1.插入用户信息
     */
    public String insertUser(User user) {
        // Returns user.userId whether or not the insert succeeded, so the result does not confirm
        // a stored row.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues newValues = new ContentValues();
            newValues.put("teacher_id", user.userId);
            newValues.put("teacher_name", user.userName);
            newValues.put("login_name", user.loginName);
            newValues.put("header_url", user.headerUrl);
            newValues.put("email", user.email);
            newValues.put("school_name", user.schoolName);
            newValues.put("modify_time", user.lastModifyTime);
            // insert returns -1 on failure instead of throwing, which is why the result is checked
            // here.
            long result = db.insert("user", null, newValues);
            if (result != -1) {
                LogUtils.logInfo(getClass(), "添加用户信息-成功");
            } else {
                LogUtils.logInfo(getClass(), "添加用户信息-失败");
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.logInfo(getClass(), "添加用户信息-异常：" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return user.userId;
    }

    /**
     * 1.查询用户信息
     */
    public User queryUser(String userId) {
        // Stays null when no row matches userId or the read fails.
        User user = null;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = dbHelper.getReadableDatabase();
            cur = db.query("user", null,
                    "teacher_id=?",
                    new String[]{userId}, null, null, null);
            // Only the first matching row is read; each field is set only if its column exists, so
            // an absent column leaves that User field at its default.
            if (cur.moveToNext()) {
                user = new User();
                int index = cur.getColumnIndex("teacher_id");
                if (index >= 0) {
                    user.userId = cur.getString(index);
                }
                index = cur.getColumnIndex("teacher_name");
                if (index >= 0) {
                    user.userName = cur.getString(index);
                }
                index = cur.getColumnIndex("login_name");
                if (index >= 0) {
                    user.loginName = cur.getString(index);
                }
                index = cur.getColumnIndex("header_url");
                if (index >= 0) {
                    user.headerUrl = cur.getString(index);
                }
                index = cur.getColumnIndex("email");
                if (index >= 0) {
                    user.email = cur.getString(index);
                }

                index = cur.getColumnIndex("school_name");
                if (index >= 0) {
                    user.schoolName = cur.getString(index);
                }
                index = cur.getColumnIndex("modify_time");
                if (index >= 0) {
                    // modify_time is read as an int, unlike the other columns, which are read as
                    // strings.
                    user.lastModifyTime = cur.getInt(index);
                }
            }
            cur.close();
        } catch (Exception ex) {
            LogUtils.logInfo(getClass(), "查询用户信息-异常：" + ex.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return user;
    }

    /**
     * 1.修改用户信息
     */
    public String updateUser(String userId, ContentValues values) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // values may hold any subset of the user columns; result is the number of rows
            // changed, 0 when no row has this teacher_id.
            int result = db.update("user", values,
                    "teacher_id=?",
                    new String[]{userId});

            if (result > 0) {
                LogUtils.logInfo(getClass(), "修改用户信息-成功");
            } else {
                LogUtils.logInfo(getClass(), "修改用户信息-失败");
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.logInfo(getClass(), "修改用户信息-异常：" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        // The given userId is returned unchanged whatever the update did.
        return userId;
    }
}
