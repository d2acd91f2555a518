/*
 * Stores and reads the student list of an exam in the exam_stu_list table, which is reached
 * through InfoDatabaseHelper. The insert writes every student inside one transaction and counts
 * how many rows succeed and fail. The query filters by user, class and exam, then maps the columns
 * back into ExamResults objects. Both methods catch exceptions and log them rather than throwing.
 * They return what they have: a count, or a list that may be empty.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ExamResults;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 考试的学生列表
 */
public class ExamStudentDao {
    private InfoDatabaseHelper dbHelper;

    public ExamStudentDao(Context context){
        dbHelper = new InfoDatabaseHelper(context);
    }
    // 插入一次考试的学生列表，返回插入成功的条数
    public int insertExamStudents(int userId,int classId,ArrayList<ExamResults> examResults){
        int success=0;
        int failed=0;
        // A non-positive userId or classId, or a null list, skips the database and returns 0. An
        // empty list opens and commits a transaction that writes nothing.
        if(userId >0 && classId > 0 && examResults != null ){
            SQLiteDatabase db=null;
            try{
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                // One ContentValues object is reused for every student, which is why it is cleared
                // after each insert.
                ContentValues cvs = new ContentValues();
                for(int i=0;i<examResults.size();i++){
                    // 添加一个学生
                    cvs.put("user_id",userId);
                    cvs.put("class_id",classId);
                    cvs.put("student_id",examResults.get(i).studentId);
                    cvs.put("student_name",examResults.get(i).studentName);
                    cvs.put("exam_id",examResults.get(i).examinationId);

                    // db.insert returns -1 on failure instead of throwing, so the failure is
                    // counted and the loop moves on to the next student.
                    long result = db.insert("exam_stu_list", null, cvs);
                    if(result != -1) {
                        // 统计插入成功条数
                        success += 1;
                    } else {
                        // 统计插入失败条数
                        failed += 1;
                    }
                    // Clearing keeps the previous student's values from leaking into the next row.
                    cvs.clear();
                }
                // This is reached only when no exception occurred; otherwise endTransaction rolls
                // back the writes, while success still holds the inserts counted before the
                // exception.
                db.setTransactionSuccessful();
            }catch (Exception e){
                LogUtils.logInfo(getClass(),"数据库异常-插入一次考试的学生列表："+e.getMessage());
            }finally {
                // db stays null when getWritableDatabase throws, and in that case there is no
                // transaction to end.
                if(db != null){
                    db.endTransaction();
                    db.close();
                }
                // This runs in finally, so the totals are logged even after an exception.
                LogUtils.logInfo(getClass(),"插入一次考试的学生列表-结束：success = "+success+" ，failed = "+failed);
            }
        }
        return success;
    }
    // 查询一次考试的所有学生
    public ArrayList<ExamResults> queryExamStudents(int userId,int classId,int examId){
        ArrayList<ExamResults> results=new ArrayList<>();
        // examId is not checked, so a zero or negative exam id still runs the query.
        if(userId >0 && classId > 0)  {
            // try-with-resources closes the database when the block exits, whether it ends
            // normally or by exception.
            try(SQLiteDatabase db = dbHelper.getReadableDatabase()) {

                // The ids are bound as strings, and the null column list returns every column.
                Cursor cursor = db.query("exam_stu_list", null,
                        "user_id=? and class_id=? and exam_id=?",
                        new String[]{"" + userId, "" + classId, "" + examId}, null, null, null);

                while (cursor.moveToNext()) {
                    ExamResults stuInfo = new ExamResults();

                    int stuIdIndex = cursor.getColumnIndex("student_id");
                    // getColumnIndex returns -1 for an absent column; the field then keeps its
                    // default value and only a warning is logged.
                    if (stuIdIndex >= 0) {
                        stuInfo.studentId = cursor.getInt(stuIdIndex);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'student_id' not found in query");
                    }

                    int stuNameIndex = cursor.getColumnIndex("student_name");
                    if (stuNameIndex >= 0) {
                        stuInfo.studentName = cursor.getString(stuNameIndex);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'student_name' not found in query");
                    }

                    int  examIdIndex = cursor.getColumnIndex("exam_id");
                    if ( examIdIndex >= 0) {
                        stuInfo.examinationId = cursor.getInt( examIdIndex);
                    } else {
                        LogUtils.logInfo(getClass(),"Warning: Column 'exam_id' not found in query");
                    }


                    results.add(stuInfo);
                }
                cursor.close();

            }catch (Exception e){
                LogUtils.logInfo(getClass(),"数据库异常-查询一次考试的所有学生："+e.getMessage());
            }
        }
        // The list is empty for invalid ids, when no row matches, or after an exception.
        return results;
    }
}
