/*
 * Stores and reads one student's per-subject exam scores in the exam_result table, one row per
 * subject, keyed by user, class, student and exam ids. Each method opens its own database from the
 * shared helper and closes it before returning, so calls need no set order. Write methods run all
 * rows in one transaction and return how many rows took effect, while read methods return false or
 * an empty list when an exception is logged. insertScores and queryScores take classId before
 * studentId, but existsScore and updateScores take studentId before classId, so callers must match
 * each signature.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.StudentSubject;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 功能/模块:学生成绩表操作方法类
 * 
 */
public class ExamResultDao
{
	private InfoDatabaseHelper helper = null;

	public ExamResultDao(Context context)
	{
		helper = new InfoDatabaseHelper(context);
	}

	/**
	 * 插入一条学生考试成绩全部数据到数据表中（单个）
	 * @param userId
	 * @param classId
	 * @param studentId
	 * @param examId
	 * @param listResult
	 * @return
	 */
	public int insertScores(int userId, int classId, int studentId, int examId, ArrayList<StudentSubject> listResult)
	{
		// Counts rows the insert accepted; a row that returns -1 goes to failed and does not stop
		// the loop.
		int success = 0;
		int failed = 0;
		// A null list returns 0 without opening the database.
		if (listResult != null)
		{
			SQLiteDatabase db = null;
			try
			{
				db = helper.getWritableDatabase();
				// 开始一次事务
				db.beginTransaction();
				// 执行对应的sql语句
				ContentValues values = new ContentValues();
				for (int i = 0; i < listResult.size(); i++)
				{
					values.put("user_id", userId);
					values.put("class_id", classId);
					values.put("student_id", studentId);
					values.put("exam_id", examId);
					values.put("subject_id", listResult.get(i).subjectId);
					values.put("subject_name", listResult.get(i).subjectName);
					values.put("subject_score", listResult.get(i).fraction);
					values.put("average_score", listResult.get(i).average);
					values.put("max_score", listResult.get(i).highestscore);
					values.put("min_score", listResult.get(i).lowestmark);
					// A failed row does not abort the transaction, so with three subjects and one
					// rejected insert, two rows are committed and 2 is returned.
					if (db.insert("exam_result", null, values) != -1)
					{
						success++;
					} else
					{
						failed++;
					}
					values.clear();
				}
				// 设置事务标志为成功，当结束事务时就会提交事务
				db.setTransactionSuccessful();
			} catch (Exception e)
			{
				LogUtils.logInfo(getClass(), "数据库异常-插入一组学生成绩：" + e.getMessage());
				// The rollback means nothing was stored, so the return drops to 0 while failed
				// keeps its count for the log.
				success = 0;
			} finally
			{
				if (db != null)
				{
					// 结束事务
					db.endTransaction();
					db.close();
				}
				LogUtils.logInfo(getClass(), "插入一组学生成绩-结束：success = " + success + " ，failed = " + failed);
			}
		}
		return success;
	}

	/**
	 * 查询学生的某次考试成绩是否存在
	 * @param userId
	 * @param studentId
	 * @param classId
	 * @param examId
	 * @return
	 */
	public boolean existsScore(int userId, int studentId, int classId, int examId)
	{
		boolean flag = false;
		SQLiteDatabase db = null;
		try
		{
			// 获取数据库操作对象
			db = helper.getReadableDatabase();
			// 执行sql
			Cursor cursor = db.query("exam_result", null, "user_id=? and student_id=? and class_id=? and exam_id=?", new String[]
			{ userId + "", studentId + "", classId + "", examId + "" }, null, null, null);
			// One matching row is enough; which subject it holds does not matter.
			if (cursor.moveToNext())
			{
				flag = true;
			}
			// 关闭资源
			cursor.close();
		} catch (Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-查询学生的某次考试成绩是否存在：" + e.getMessage());
		} finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return flag;
	}

	/**
	 * 查询一个学生的某次考试成绩
	 * @param userId
	 * @param classId
	 * @param studentId
	 * @param examId
	 * @return
	 */
	public ArrayList<StudentSubject> queryScores(int userId, int classId, int studentId, int examId)
	{
		ArrayList<StudentSubject> array = new ArrayList<>();
		// Try-with-resources closes the database after the cursor loop, or on an exception.
		try (SQLiteDatabase db = helper.getReadableDatabase())
		{
			// 执行sql，返回一个cursor
			Cursor cursor = db.query("exam_result", null, "user_id=? and class_id=? and student_id=? and exam_id=?", new String[]
			{ userId + "", classId + "", studentId + "", examId + "" }, null, null, null);

			// Each row becomes one StudentSubject; a column missing from the result is logged and
			// leaves that field at its default.
			while (cursor.moveToNext())
			{
				StudentSubject item = new StudentSubject();
				int columnIndex4 = cursor.getColumnIndex("subject_id");
				if (columnIndex4 >= 0)
				{
					item.subjectId = cursor.getInt(columnIndex4);
				} else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'subject_id' not found");
				}
				int columnIndex5 = cursor.getColumnIndex("subject_name");
				if (columnIndex5 >= 0)
				{
					item.subjectName = cursor.getString(columnIndex5);
				} else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'subject_name' not found");
				}
				int columnIndex6 = cursor.getColumnIndex("subject_score");
				if (columnIndex6 >= 0)
				{
					// The score columns are read back as strings through getString.
					item.fraction = cursor.getString(columnIndex6);
				} else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'subject_score' not found");
				}
				int columnIndex7 = cursor.getColumnIndex("average_score");
				if (columnIndex7 >= 0)
				{
					item.average = cursor.getString(columnIndex7);
				} else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'average_score' not found");
				}
				int columnIndex10 = cursor.getColumnIndex("max_score");
				if (columnIndex10 >= 0)
				{
					item.highestscore = cursor.getString(columnIndex10);
				} else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'max_score' not found");
				}
				int columnIndex11 = cursor.getColumnIndex("min_score");
				if (columnIndex11 >= 0)
				{
					item.lowestmark = cursor.getString(columnIndex11);
				} else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'min_score' not found");
				}
				array.add(item);
			}
			// 关闭资源
			cursor.close();
		} catch (Exception e)
		{
			// An exception inside the loop still returns the rows built before it.
			LogUtils.logInfo(getClass(), "数据库异常-查询一个学生的某次考试成绩：" + e.getMessage());
		}
		return array;
	}

	/**
	 * 更新数据库中某个学生的某次考试某个科目的数据(动态取得科目)
	 * 
	 */
	public int updateScores(int userId, int studentId, int classId, int examId, ArrayList<StudentSubject> listResult)
	{
		int success = 0;
		int failed = 0;
		if (listResult != null)
		{
			SQLiteDatabase db = null;
			try
			{
				db = helper.getWritableDatabase();
				// 开始一次事务
				db.beginTransaction();
				// 执行对应的sql语句
				ContentValues values = new ContentValues();
				for (int i = 0; i < listResult.size(); i++)
				{
					values.put("subject_score", listResult.get(i).fraction);
					values.put("average_score", listResult.get(i).average);
					values.put("max_score", listResult.get(i).highestscore);
					values.put("min_score", listResult.get(i).lowestmark);
					int result = db.update("exam_result", values, "user_id=? and student_id=? and class_id=? and exam_id=? and subject_id=?", new String[]
					{ userId + "", studentId + "", classId + "", examId + "", listResult.get(i).subjectId + "" });
					// A subject with no matching row counts as failed; no row is inserted for it
					// and the loop carries on.
					if (result > 0)
					{
						success++;
					} else
					{
						failed++;
					}
					values.clear();
				}
				// 设置事务标志为成功，当结束事务时就会提交事务
				db.setTransactionSuccessful();
			} catch (Exception e)
			{
				LogUtils.logInfo(getClass(), "数据库异常-修改一个学生的某次考试成绩：" + e.getMessage());
				// Set to 0 because the unmarked transaction is rolled back in finally.
				success = 0;
			} finally
			{
				if (db != null)
				{
					// 结束事务
					db.endTransaction();
					db.close();
				}
				LogUtils.logInfo(getClass(), "修改一个学生的某次考试成绩-结束：success = " + success + " ，failed = " + failed);
			}
		}
		return success;
	}

}
