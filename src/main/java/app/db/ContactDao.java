/*
 * Reads and writes rows of the SQLite "contact" table, where each row links a user_id to one
 * contact_id and stores that contact's name, header, last chat, last chat time, type, phone and
 * unread count, and maps them to and from Friend objects. Every public method gets its own
 * database from the shared helper, runs one statement or one insert loop, logs the outcome and
 * closes that database before returning. Write methods run inside a transaction that commits only
 * if setTransactionSuccessful is reached. Exceptions are caught and logged, so callers receive 0,
 * false or an empty or partly filled list instead of an exception.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.Friend;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人表操作类
 */
public class ContactDao {
    /**
     * The only state in the DAO; every method asks this helper for a fresh database handle and
     * closes it again, so no handle is kept between calls.
     */
    private InfoDatabaseHelper dbHelper;

    /**
     * The helper is created once here and reused by every method of this instance.
     */
    public ContactDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 向好友表中插入多个好友
     *
     * @param userId 用户id
     * @return 成功插入的联系人数量
     */
    public int insertContacts(String userId, List<Friend> contacts) {
        // Counts only rows whose insert returned a row id. If an exception stops the loop, the
        // finally block rolls the batch back, and num keeps the count reached before the
        // exception.
        int num = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Assigned before beginTransaction so the finally block can end and close it; if
            // getWritableDatabase itself throws, the variable stays null and the finally block
            // skips both calls.
            sqLiteDatabase = dbHelper.getWritableDatabase();
            // 开启事务
            sqLiteDatabase.beginTransaction();
            // A single ContentValues is reused for every row. user_id is put once, and the loop
            // overwrites all eight other keys on each pass, so no value from the previous contact
            // carries over.
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            Friend contact;
            // A null contacts list throws NullPointerException here; it is caught, the transaction
            // rolls back and 0 is returned. For a list of three with one null entry, at most two
            // inserts are attempted, so num is at most 2.
            for (int i = 0; i < contacts.size(); i++) {
                contact = contacts.get(i);
                // Null entries are logged and skipped and do not count toward num.
                if (null != contact) {
                    values.put("contact_id", contact.userId);
                    values.put("contact_name", contact.userName);
                    values.put("contact_header", contact.userImg);
                    values.put("last_chat", contact.message);
                    values.put("last_chat_time", contact.messageTime);
                    values.put("type", contact.userType);
                    values.put("phone", contact.userPhone);
                    values.put("unread_chat_num", contact.messageUnreadNumber);
                    // insert reports a failed row by returning -1 instead of throwing, so a failed
                    // row is only logged and left out of num while the loop goes on and the other
                    // rows are still committed.
                    if (sqLiteDatabase.insert("contact", null, values) != -1) {
                        num++;
                        LogUtils.logInfo(getClass(), "添加联系人-成功: name=" + contact.userName);
                    } else {
                        LogUtils.logInfo(getClass(), "添加联系人-失败");
                    }
                } else {
                    LogUtils.logInfo(getClass(), "添加联系人-失败");
                }
            }
            // 设置事务标志为成功，当结束事务时就会提交事务
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-添加联系人：" + e.getMessage());
        } finally {
            // endTransaction must run before close, since that call is what commits or rolls back
            // the work.
            if (null != sqLiteDatabase) {
                // 由事务的标志决定是提交事务，还是回滚事务
                sqLiteDatabase.endTransaction();
                // 关闭数据库
                sqLiteDatabase.close();
            }
        }
        return num;
    }

    /**
     * 向好友表中插入1个好友
     *
     * @param userId 用户id
     * @param contact 联系人
     * @return 本方法是否执行成功
     */
    public boolean insertContact(String userId, Friend contact) {
        // True only when the insert returned a row id. A null contact or a failed insert leaves it
        // false, yet the empty transaction is still marked successful and committed.
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            // 开启事务
            sqLiteDatabase.beginTransaction();

            // A null contact is logged as a failure without touching the table.
            if (null != contact) {
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("contact_id", contact.userId);
                values.put("contact_name", contact.userName);
                values.put("contact_header", contact.userImg);
                values.put("last_chat", contact.message);
                values.put("last_chat_time", contact.messageTime);
                values.put("type", contact.userType);
                values.put("phone", contact.userPhone);
                values.put("unread_chat_num", contact.messageUnreadNumber);
                // Same -1 check as the batch insert: a failed row is reported through the return
                // value, not by an exception.
                if (sqLiteDatabase.insert("contact", null, values) != -1) {
                    result = true;
                    LogUtils.logInfo(getClass(), "添加联系人-成功: name=" + contact.userName);
                } else {
                    LogUtils.logInfo(getClass(), "添加联系人-失败");
                }
            } else {
                LogUtils.logInfo(getClass(), "添加联系人-失败");
            }

            // 设置事务标志为成功，当结束事务时就会提交事务
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-添加联系人：" + e.getMessage());
        } finally {
            if (null != sqLiteDatabase) {
                // 由事务的标志决定是提交事务，还是回滚事务
                sqLiteDatabase.endTransaction();
                // 关闭数据库
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /**
     * 根据用户id和联系人id删除联系人
     *
     * @param userId 用户id
     * @param contactId 联系人id
     * @return 本方法是否执行成功
     */
    public boolean deleteContact(String userId, String contactId) {
        // True only if at least one row was removed. A missing contact gives false even though the
        // transaction commits normally.
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            // 开启事务
            sqLiteDatabase.beginTransaction();
            // Both ids must match. If several rows share the same pair, all of them are deleted
            // and num counts each one.
            int num = sqLiteDatabase.delete("contact", "user_id=? and contact_id=?",
                    new String[] { userId, contactId });
            if (num > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "删除联系人-成功");
            } else {
                LogUtils.logInfo(getClass(), "删除联系人-失败");
            }
            // 设置事务标志为成功，当结束事务时就会提交事务
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-根据班级id和老师id删除老师：" + e.getMessage());
        } finally {
            if (null != sqLiteDatabase) {
                // 由事务的标志决定是提交事务，还是回滚事务
                sqLiteDatabase.endTransaction();
                // 关闭数据库
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /**
     * 删除所有联系人
     *
     * @param userId 用户id
     */
    public int deleteAllContacts(String userId) {
        // Holds the number of deleted rows. 0 means either that the user had no contacts or that
        // an exception was caught, and the caller cannot tell these apart.
        int result = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            // 开启事务
            sqLiteDatabase.beginTransaction();
            // Removes every contact row of this user only; rows of other user_id values stay.
            result = sqLiteDatabase.delete("contact", "user_id=?", new String[] { userId });
            if (result > 0) {
                LogUtils.logInfo(getClass(), "删除所有联系人-成功: 共 " + result + " 人");
            } else {
                LogUtils.logInfo(getClass(), "删除所有联系人-失败");
            }
            // 设置事务标志为成功，当结束事务时就会提交事务
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除所有联系人：" + e.getMessage());
        } finally {
            if (null != sqLiteDatabase) {
                // 由事务的标志决定是提交事务，还是回滚事务
                sqLiteDatabase.endTransaction();
                // 关闭数据库
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /**
     * 查询联系人表，判断是否存在某联系人
     */
    public boolean hasContact(String userId, String contactId) {
        // True as soon as at least one row matches the pair. It stays false when nothing matches
        // or when the query throws.
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Only reads are done, so no transaction is opened here; the handle is still closed in
            // the finally block.
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // A null column list selects every column, although only the presence of a row is
            // used.
            Cursor cursor = sqLiteDatabase.query("contact", null, "user_id=? and contact_id=?",
                    new String[] { userId, contactId }, null, null, null);
            // Any number of matching rows, one or several, yields true.
            while (cursor.moveToNext()) {
                result = true;
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询所有联系人：" + e.getMessage());
        } finally {
            if (null != sqLiteDatabase) {
                // 关闭数据库
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /**
     * 查询最近联系人表，联系时间从新到旧排序
     *
     * @param userId 用户id
     * @return 最近联系人集合
     */
    public ArrayList<Friend> getRecentContacts(String userId) {
        // Rows read before an exception stay in the list, so a failure partway through returns a
        // shortened list instead of an empty one.
        ArrayList<Friend> list = new ArrayList<>();
        Friend contact;
        // Try-with-resources closes the database when the block ends, also after a caught
        // exception, so no finally block is needed here.
        try (SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase()) {
            // last_chat_time>0 leaves out contacts with a time of 0 or NULL, because NULL>0 is not
            // true in SQL. Times 300, 100 and 200 come back in the order 300, 200, 100.
            Cursor cursor = sqLiteDatabase.query("contact", null, "user_id=? and last_chat_time>0",
                    new String[] { userId }, null, null, "last_chat_time desc");
            while (cursor.moveToNext()) {
                contact = new Friend();
                // getColumnIndex returns -1 for an unknown column. The field then keeps its
                // default value in Friend and only a warning is logged, so a renamed column would
                // silently give empty fields.
                int columnIndex = cursor.getColumnIndex("contact_id");
                if (columnIndex >= 0) {
                    contact.userId = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_id' not found");
                }
                columnIndex = cursor.getColumnIndex("contact_name");
                if (columnIndex >= 0) {
                    contact.userName = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_name' not found");
                }
                columnIndex = cursor.getColumnIndex("contact_header");
                if (columnIndex >= 0) {
                    contact.userImg = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_header' not found");
                }
                columnIndex = cursor.getColumnIndex("last_chat");
                if (columnIndex >= 0) {
                    contact.message = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'last_chat' not found");
                }
                columnIndex = cursor.getColumnIndex("last_chat_time");
                if (columnIndex >= 0) {
                    // The time is read with getInt, so it is held as a Java int in
                    // Friend.messageTime.
                    contact.messageTime = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'last_chat_time' not found");
                }
                columnIndex = cursor.getColumnIndex("type");
                if (columnIndex >= 0) {
                    contact.userType = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'type' not found");
                }
                columnIndex = cursor.getColumnIndex("phone");
                if (columnIndex >= 0) {
                    contact.userPhone = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'phone' not found");
                }
                columnIndex = cursor.getColumnIndex("unread_chat_num");
                if (columnIndex >= 0) {
                    // The unread count is read as an int, matching the column summed by
                    // getUnreadCount.
                    contact.messageUnreadNumber = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'unread_chat_num' not found");
                }

                // The list keeps the cursor order, newest chat first.
                list.add(contact);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询所有联系人：" + e.getMessage());
        }
        return list;
    }

    /**
     * 按名称模糊搜索联系人
     *
     * @param userId 用户id
     * @param name 联系人名称
     * @return 联系人集合
     */
    public ArrayList<Friend> searchContactsByName(String userId, String name) {
        // Empty when nothing matches or when the query throws. Callers get no signal that tells
        // these two cases apart.
        ArrayList<Friend> list = new ArrayList<>();
        Friend contact;
        try (SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase()) {
            // The name is wrapped in % so any contact_name containing it matches; "li" matches "Li
            // Wei" and "Ali". The text is not escaped, so % or _ inside name act as wildcards. A
            // null name becomes "%null%" through string concatenation, and an empty name gives
            // "%%", which matches every non-null name.
            Cursor cursor = sqLiteDatabase.query("contact", null,
                    "user_id=? and contact_name like ?", new String[] { userId, "%" + name + "%" }, null,
                    null, null);
            while (cursor.moveToNext()) {
                // Each row is mapped with the same per-column lookup and warning pattern used by
                // the other two read methods.
                contact = new Friend();
                int columnIndex = cursor.getColumnIndex("contact_id");
                if (columnIndex >= 0) {
                    contact.userId = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_id' not found");
                }
                columnIndex = cursor.getColumnIndex("contact_name");
                if (columnIndex >= 0) {
                    contact.userName = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_name' not found");
                }
                columnIndex = cursor.getColumnIndex("contact_header");
                if (columnIndex >= 0) {
                    contact.userImg = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_header' not found");
                }
                columnIndex = cursor.getColumnIndex("last_chat");
                if (columnIndex >= 0) {
                    contact.message = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'last_chat' not found");
                }
                columnIndex = cursor.getColumnIndex("last_chat_time");
                if (columnIndex >= 0) {
                    contact.messageTime = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'last_chat_time' not found");
                }
                columnIndex = cursor.getColumnIndex("type");
                if (columnIndex >= 0) {
                    contact.userType = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'type' not found");
                }
                columnIndex = cursor.getColumnIndex("phone");
                if (columnIndex >= 0) {
                    contact.userPhone = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'phone' not found");
                }
                columnIndex = cursor.getColumnIndex("unread_chat_num");
                if (columnIndex >= 0) {
                    contact.messageUnreadNumber = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'unread_chat_num' not found");
                }

                list.add(contact);
            }
            // The cursor is closed before the log line, so the count logged is the final list
            // size.
            cursor.close();
            // Logged only when the query and mapping finish without an exception.
            LogUtils.logInfo(getClass(), "查询相似名称好友：数量=" + list.size());
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询相似名称好友：" + e.getMessage());
        }
        return list;
    }

    /**
     * 查询联系人表
     *
     * @param userId 用户id
     * @return 联系人集合
     */
    public ArrayList<Friend> getContacts(String userId) {
        // All contacts of the user, including those never chatted with. There is no ORDER BY
        // clause, so the row order is whatever SQLite returns.
        ArrayList<Friend> list = new ArrayList<>();
        Friend contact;
        try (SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase()) {
            // Only user_id filters the rows, so every contact row stored for this user is mapped.
            Cursor cursor = sqLiteDatabase.query("contact", null, "user_id=?", new String[] { userId }, null,
                    null, null);
            while (cursor.moveToNext()) {
                contact = new Friend();
                int columnIndex = cursor.getColumnIndex("contact_id");
                if (columnIndex >= 0) {
                    contact.userId = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_id' not found");
                }
                columnIndex = cursor.getColumnIndex("contact_name");
                if (columnIndex >= 0) {
                    contact.userName = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_name' not found");
                }
                columnIndex = cursor.getColumnIndex("contact_header");
                if (columnIndex >= 0) {
                    contact.userImg = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'contact_header' not found");
                }
                columnIndex = cursor.getColumnIndex("last_chat");
                if (columnIndex >= 0) {
                    contact.message = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'last_chat' not found");
                }
                columnIndex = cursor.getColumnIndex("last_chat_time");
                if (columnIndex >= 0) {
                    contact.messageTime = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'last_chat_time' not found");
                }
                columnIndex = cursor.getColumnIndex("type");
                if (columnIndex >= 0) {
                    contact.userType = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'type' not found");
                }
                columnIndex = cursor.getColumnIndex("phone");
                if (columnIndex >= 0) {
                    contact.userPhone = cursor.getString(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'phone' not found");
                }
                columnIndex = cursor.getColumnIndex("unread_chat_num");
                if (columnIndex >= 0) {
                    contact.messageUnreadNumber = cursor.getInt(columnIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'unread_chat_num' not found");
                }

                // One Friend object is added per row.
                list.add(contact);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询所有联系人：" + e.getMessage());
        }

        return list;
    }

    /**
     * 获取未读消息数量
     */
    public int getUnreadCount(String userId) {
        // Stays 0 if the query throws or returns no row.
        int unReadCount = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // SUM always returns exactly one row. Unread counts of 2, 0 and 5 give 7, and a user
            // with no rows gets a NULL sum.
            Cursor cursor = sqLiteDatabase.rawQuery(
                    "select sum(unread_chat_num) from contact where user_id=?", new String[] { userId });
            // Only the first row is read, which is enough for the single row the aggregate
            // produces.
            if (cursor.moveToNext()) {
                // Column 0 is the sum, since the select lists only that expression.
                unReadCount = cursor.getInt(0);
                LogUtils.logInfo(getClass(), "查询所有联系人未读消息数量=" + unReadCount);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询所有联系人未读消息数量：" + e.getMessage());
        } finally {
            if (null != sqLiteDatabase) {
                sqLiteDatabase.close();
            }
        }
        return unReadCount;
    }

    /**
     * 修改联系人信息
     *
     * @param userId 用户id
     * @param contactId 联系人id
     * @param values 内容可以是全部属性，也可以是某一个属性
     */
    public void updateContact(String userId, String contactId, ContentValues values) {
        // Nothing is returned, so success or failure shows only in the log. The values may hold
        // any subset of columns, and only those columns are changed.
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            // 开启事务
            sqLiteDatabase.beginTransaction();
            // All rows matching both ids get the same new values. With no match, num is 0 and the
            // failure is logged, but the transaction still commits.
            int num = sqLiteDatabase.update("contact", values, "user_id=? and contact_id=?",
                    new String[] { userId, contactId });
            if (num > 0) {
                LogUtils.logInfo(getClass(), "修改联系人信息-成功");
            } else {
                LogUtils.logInfo(getClass(), "修改联系人信息-失败");
            }
            // 设置事务标志为成功，当结束事务时就会提交事务
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-修改联系人信息：" + e.getMessage());
        } finally {
            // The same end-then-close order as the other write methods, so the update is committed
            // before the handle is released.
            if (null != sqLiteDatabase) {
                // 由事务的标志决定是提交事务，还是回滚事务
                sqLiteDatabase.endTransaction();
                // 关闭数据库
                sqLiteDatabase.close();
            }
        }
    }
}
