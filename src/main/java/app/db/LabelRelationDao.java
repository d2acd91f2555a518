/*
 * Stores and removes links between label ids and a memo or note in the label_relation table, and
 * reads back the label ids linked to one of them. Each public method opens its own database
 * through the helper, writes inside one transaction, and closes the database before returning, so
 * calls need no particular order. Failures are logged rather than thrown: writes report how many
 * items succeeded, and the query returns a list that is empty when nothing matched or the read
 * failed.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对label_relation表的dao
 */
public class LabelRelationDao {
    /**
     * Only source of database connections; each method closes the one it obtains, so none is held
     * between calls.
     */
    private InfoDatabaseHelper dbHelper;

    public LabelRelationDao(Context context) {
        this.dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 1.插入多条标签关系
     */
    public int insertRelations(List<Integer> labelIds, int memoId, int noteId) {
        // Counts successful inserts, one row per label id, each row carrying the same memoId and
        // noteId; an empty list commits nothing and returns 0.
        int successNum = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < labelIds.size(); i++) {
                ContentValues newValues = new ContentValues();
                newValues.put("label_id", labelIds.get(i));
                newValues.put("memo_id", memoId);
                newValues.put("note_id", noteId);
                long result = db.insert("label_relation", null, newValues);
                if (result != -1) {
                    successNum++;
                    LogUtils.logInfo(getClass(), "添加一条标签关系：成功");
                } else {
                    LogUtils.logInfo(getClass(), "添加一条标签关系：失败");
                }
            }

            // Reached only when the loop ends without an exception; otherwise endTransaction rolls
            // every insert back, while the count gathered so far is still returned.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.logInfo(getClass(), "数据库异常-添加一条或多条标签关系：" + ex.getMessage());
        } finally {
            if (db != null) {
                // endTransaction must run before close so the transaction is committed or rolled
                // back first.
                db.endTransaction();
                db.close();
            }
        }

        return successNum;
    }

    /**
     * 1.删除一个标签/记事/记录的所有对应关系
     */
    public int deleteRelations(String key, int value) {
        int num = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // key goes into the SQL as a column name and value is bound as text, so key "memo_id"
            // with value 5 deletes every row where memo_id = '5'; num is the number of rows
            // removed, and stays 0 when none matched or an exception came before the delete.
            num = db.delete("label_relation", key + "=?", new String[]{"" + value});

            if (num > 0) {
                LogUtils.logInfo(getClass(), "删除一个标签/记事/记录的所有对应关系(" + num + "个标签)：成功," + key + "=" + value);
            } else {
                LogUtils.logInfo(getClass(), "删除一个标签/记事/记录的所有对应关系：失败," + key + "=" + value);
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.logInfo(getClass(), "数据库异常-删除一个标签/记事/记录的所有对应关系：" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return num;
    }

    /**
     * 1.删除一个或多个标签对应关系
     */
    public int deleteLabelRelations(List<Integer> labelIds, String key, int value) {
        int successNum = 0;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // Each label id is removed by its own delete, and successNum counts label ids that
            // matched at least one row, not rows; with labelIds [3, 3] the second delete finds
            // nothing and the result is 1.
            for (int i = 0; i < labelIds.size(); i++) {
                int result = db.delete("label_relation",
                        key + "=? and label_id=?",
                        new String[]{"" + value, "" + labelIds.get(i)});
                if (result > 0) {
                    successNum++;
                    LogUtils.logInfo(getClass(), "删除一条标签对应关系：成功," + key + "=" + value + ",label_id=" + labelIds.get(i));
                } else {
                    LogUtils.logInfo(getClass(), "删除一条标签对应关系：失败," + key + "=" + value + ",label_id=" + labelIds.get(i));
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.logInfo(getClass(), "数据库异常-删除一条或多条对应关系：" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return successNum;
    }

    /**
     * 2.查询一条记事/记录的所有标签
     */
    public List<Integer> queryLabelIds(String key, int value) {
        List<Integer> labelIds = new ArrayList<Integer>();
        // try-with-resources closes the database when the block ends, even on an exception.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            Cursor cur = db.query("label_relation", null,
                    key + "=?", new String[]{"" + value}, null, null, null);
            // One entry per matching row, in the order the query returns them, so a label linked
            // twice appears twice.
            while (cur.moveToNext()) {
                int index = cur.getColumnIndex("label_id");
                if (index >= 0) {
                    int labelId = cur.getInt(index);
                    labelIds.add(labelId);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'label_id' not found");
                }
            }
            cur.close();
        } catch (Exception ex) {
            LogUtils.logInfo(getClass(), "数据库异常-查询一条记事/记录的所有标签：" + ex.getMessage());
        }

        return labelIds;
    }
}
