/*
 * Stores and reads parent–student relationship rows in a local SQLite table named parent_relation,
 * with each row scoped by an owner id that callers pass in. Each data method gets its own database
 * from the helper and closes it before returning, so no connection is held between calls. Inserts
 * and deletes run inside a transaction. Exceptions are caught and logged, so callers see 0, false
 * or a list instead of an error. The bean's userId field holds the parent id (column parent_id),
 * while the method argument userId fills the separate user_id column.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentRelationDao {
    /**
     * Created once per DAO; each method asks it for a database and closes that database in the
     * same call.
     */
    private InfoDatabaseHelper dbHelper;

    public ParentRelationDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * Inserts every relation under the owner id in one transaction and returns how many rows were
     * written. A null list returns 0 without opening the database or logging. A row whose insert
     * returns -1 counts as failed but does not stop the loop or the commit. Example: three
     * relations where the second returns -1 give success = 2 and failed = 1, and both good rows
     * are committed. If an exception is thrown, setTransactionSuccessful is skipped, so
     * endTransaction rolls back every row of this call.
     */
    public int insertParentRelations(String userId, List<ParentRelationship> relations) {
        int success = 0, failed = 0;
        SQLiteDatabase database = null;
        if (relations != null) {
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                // One ContentValues is reused for all rows and emptied after each insert at the
                // end of the loop.
                ContentValues values = new ContentValues();
                for (int i = 0; i < relations.size(); i++) {
                    values.put("user_id", userId);
                    values.put("class_id", relations.get(i).classId);
                    values.put("stu_id", relations.get(i).studentId);
                    values.put("stu_name", relations.get(i).studentName);
                    // The relation's userId is the parent's id and goes to parent_id; user_id
                    // above holds the owner argument instead.
                    values.put("parent_id", relations.get(i).userId);
                    values.put("parent_phone", relations.get(i).parentNumber);
                    values.put("relationship", relations.get(i).guardianStatu);
                    values.put("first_name", relations.get(i).firstName);
                    // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                    // throwing, which is why the id is checked here.
                    long id = database.insert("parent_relation", null, values);
                    if (id != -1) {
                        success++;
                    } else {
                        failed++;
                    }
                    values.clear();
                }
                // Reached only if the whole loop ran without an exception; rows counted as failed
                // do not block the commit.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.logInfo(getClass(),"数据库异常-插入多条家长关系："+e.getMessage());
            }finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
                // Runs in the finally block, so the totals are logged even after an exception, but
                // only for a non-null list.
                LogUtils.logInfo(getClass(),"插入多条家长关系-结束：success = "+success+" ，failed = "+failed);
            }
        }
        return success;
    }

    /**
     * Writes one relation with the same column mapping as the bulk insert and returns true only
     * when insert gave a row id. A null relation returns false without touching the database. On
     * an exception the transaction is not marked successful, so it rolls back and false is
     * returned.
     */
    public boolean insertParentRelation(String userId, ParentRelationship relation) {
        boolean success = false;
        SQLiteDatabase database = null;
        if (relation != null) {
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("class_id", relation.classId);
                values.put("stu_id", relation.studentId);
                values.put("stu_name", relation.studentName);
                values.put("parent_id", relation.userId);
                values.put("parent_phone", relation.parentNumber);
                values.put("relationship", relation.guardianStatu);
                values.put("first_name", relation.firstName);
                long id = database.insert("parent_relation", null, values);
                if (id != -1) {
                    success = true;
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.logInfo(getClass(),"数据库异常-插入多条家长关系："+e.getMessage());
            }finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
        return success;
    }

    /**
     * Deletes every relation of one class for the owner and returns the number of rows removed. A
     * return of 0 covers both "nothing matched" and an exception. Both cases are logged, the first
     * as a failure.
     */
    public int deleteClassRelations(String userId,int classId){
        SQLiteDatabase database = null;
        int success = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // The class id is turned into a string because selection arguments are strings, e.g.
            // owner "u1" and class 12 bind as {"u1", "12"}.
            success = database.delete("parent_relation", "user_id=? and class_id=?", new String[]{userId,""+classId});
            if(success > 0){
                LogUtils.logInfo(getClass(), "删除一个班级的所有家长关系：成功");
            }else{
                LogUtils.logInfo(getClass(), "删除一个班级的所有家长关系：失败");
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-删除一个班级的所有家长关系："+e.getMessage());
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return success;
    }

    /**
     * Narrows the class delete to one student, removing all of that student's parent links. It
     * returns the deleted count, or 0 on no match or an exception.
     */
    public int deleteStudentRelations(String userId,int classId,int studentId){
        SQLiteDatabase database = null;
        int success = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            success = database.delete("parent_relation", "user_id=? and class_id=? and stu_id=?", new String[]{userId,""+classId,""+studentId});
            if(success > 0){
                LogUtils.logInfo(getClass(), "删除一个学生的所有家长关系：成功");
            }else{
                LogUtils.logInfo(getClass(), "删除一个学生的所有家长关系：失败");
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-删除一个学生的所有家长关系："+e.getMessage());
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return success;
    }

    /**
     * Removes the single link matching owner, class, student and parent. It returns the count
     * deleted, normally 0 or 1, and more only if duplicate rows were inserted.
     */
    public int deleteRelation(String userId,int classId,int studentId,int parentId){
        SQLiteDatabase database = null;
        int success = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            success = database.delete("parent_relation", "user_id=? and class_id=? and stu_id=? and parent_id=?", new String[]{userId,""+classId,""+studentId,""+parentId});
            if(success > 0){
                LogUtils.logInfo(getClass(), "删除一条家长关系：成功");
            }else{
                LogUtils.logInfo(getClass(), "删除一条家长关系：失败");
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-删除一条家长关系："+e.getMessage());
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return success;
    }

    /**
     * Returns every stored relation of one class for the owner, one object per row. The class id
     * is copied from the argument rather than read. The other fields are looked up by column name
     * on each row, and a field whose column is absent keeps the bean's default. On an exception
     * the list built so far is returned. No match gives an empty list, never null.
     */
    public ArrayList<ParentRelationship> queryRelationsByClass(String userId,int classId){
        Cursor cursor = null;
        ParentRelationship temp = null;
        ArrayList<ParentRelationship> list = new ArrayList<>();
        int index;
        try {
            // try-with-resources closes the database when the block exits, including when an
            // exception propagates to the outer catch.
            try (SQLiteDatabase database = dbHelper.getReadableDatabase()) {
                cursor = database.query("parent_relation", null, "user_id=? and class_id=?", new String[]{userId,""+classId}, null, null, null);
                while (cursor.moveToNext()) {
                    temp = new ParentRelationship();
                    temp.classId = classId;

                    // Unlike the other columns, a missing stu_id is not logged; the student id
                    // just keeps its default.
                    index = cursor.getColumnIndex("stu_id");
                    if (index >= 0) {
                        temp.studentId = cursor.getInt(index);
                    }

                    index = cursor.getColumnIndex("stu_name");
                    if (index >= 0) {
                        temp.studentName = cursor.getString(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'stu_name' not found");
                    }

                    index = cursor.getColumnIndex("parent_id");
                    if (index >= 0) {
                        // parent_id is read as an int into the bean's userId, matching how the
                        // inserts store it.
                        temp.userId = cursor.getInt(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'parent_id' not found");
                    }

                    index = cursor.getColumnIndex("parent_phone");
                    if (index >= 0) {
                        temp.parentNumber = cursor.getString(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'parent_phone' not found");
                    }

                    index = cursor.getColumnIndex("relationship");
                    if (index >= 0) {
                        temp.guardianStatu = cursor.getString(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'relationship' not found");
                    }

                    index = cursor.getColumnIndex("first_name");
                    if (index >= 0) {
                        temp.firstName = cursor.getString(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'first_name' not found");
                    }

                    list.add(temp);
                }
                // Closes the cursor while the database is still open. The database itself closes
                // when the try-with-resources block ends.
                cursor.close();
            }
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-查询一个学生的所有家长关系："+e.getMessage());
        }
        return list;
    }

    /**
     * Same mapping as the class query, but filters on the student as well. Both class id and
     * student id are filled from the arguments, so only the name, parent and relationship columns
     * are read. It returns an empty list when nothing matches or the query throws before any row
     * is read.
     */
    public ArrayList<ParentRelationship> queryRelationsByStudent(String userId,int classId,int studentId){
        Cursor cursor = null;
        ParentRelationship temp = null;
        ArrayList<ParentRelationship> list = new ArrayList<>();
        int index;
        try {
            try (SQLiteDatabase database = dbHelper.getReadableDatabase()) {
                // Three string arguments bind in order to user_id, class_id and stu_id, e.g.
                // {"u1", "12", "7"}.
                cursor = database.query("parent_relation", null, "user_id=? and class_id=? and stu_id=?", new String[]{userId,""+classId,""+studentId}, null, null, null);
                while (cursor.moveToNext()) {
                    temp = new ParentRelationship();
                    temp.classId = classId;
                    temp.studentId = studentId;

                    index = cursor.getColumnIndex("stu_name");
                    if (index >= 0) {
                        temp.studentName = cursor.getString(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'stu_name' not found");
                    }

                    index = cursor.getColumnIndex("parent_id");
                    if (index >= 0) {
                        temp.userId = cursor.getInt(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'parent_id' not found");
                    }

                    index = cursor.getColumnIndex("parent_phone");
                    if (index >= 0) {
                        temp.parentNumber = cursor.getString(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'parent_phone' not found");
                    }

                    index = cursor.getColumnIndex("relationship");
                    if (index >= 0) {
                        temp.guardianStatu = cursor.getString(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'relationship' not found");
                    }

                    index = cursor.getColumnIndex("first_name");
                    if (index >= 0) {
                        temp.firstName = cursor.getString(index);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'first_name' not found");
                    }

                    // Each row becomes a new object, so duplicate rows in the table appear as
                    // separate entries in the result.
                    list.add(temp);
                }
                cursor.close();
            }
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-查询一个学生的所有家长关系："+e.getMessage());
        }
        return list;
    }
}
