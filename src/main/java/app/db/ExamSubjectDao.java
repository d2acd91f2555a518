/*
 * Stores per-subject score rows of an exam in the exam_info_score table, keyed by exam id alone.
 * Each method opens a database through the helper, does one batch insert, delete or query, and
 * closes it again. A list of subjects is inserted in one transaction, all subject rows of an exam
 * are removed together, and querySubjects rebuilds the ClassSubject list for one exam. Errors are
 * logged and turned into zero, false or an empty list.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ClassSubject;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

public class ExamSubjectDao {
	private InfoDatabaseHelper dbHelper;

	public ExamSubjectDao(Context context) {
		dbHelper = new InfoDatabaseHelper(context);
	}
	
	/** 
	 * 添加一批考试附表数据
	 *@param list 科目列表
	 *@return 插入成功的条数
	 */
	public int insertSubjects(ArrayList<ClassSubject> list,int exam_id){
		int stuffCount = 0;
		if (list != null) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				// One ContentValues is reused for every row and cleared after each pass, so no
				// value from an earlier subject carries into the next.
				ContentValues values = new ContentValues();
				long tempId = 0;
				for (int i = 0; i < list.size(); i++) {
					ClassSubject item = list.get(i);
					// Null entries are skipped without counting; e.g. a list of [a, null, b]
					// attempts two inserts and returns at most 2.
					if (item != null) {
						values.put("exam_id", exam_id);
						values.put("subject_id", item.subjectId);
						values.put("subject_name", item.subjectName);
						values.put("average_score", item.averageScore);
						values.put("max_score", item.maxScore);
						values.put("min_score", item.minScore);
						tempId = db.insert("exam_info_score", null,values);
						if (tempId != -1) {
							stuffCount += 1;
							LogUtils.logInfo(getClass(), "添加一条考试公共信息附表：成功");
						} else {
							LogUtils.logInfo(getClass(), "添加一条考试公共信息附表：失败");
						}
					}
					values.clear();
				}
				// Commits all inserts together; an exception skips this call, so endTransaction
				// rolls back every row inserted by this call.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.logInfo(getClass(), "数据库异常-考试公共信息附表：" + e.getMessage());
			}finally{
				if(db != null){
					db.endTransaction();
					db.close();
				}
			}
		}
		return stuffCount;
	}

	/**
	 * 删除一条表中的数据
	 *@return 是否删除成功
	 */
	public boolean deleteByExamId(int exam_id) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Filters on exam_id alone, so all subject rows of the exam go at once; true only if
			// at least one row was removed.
			int temp = db.delete("exam_info_score", "exam_id=?", new String[] { exam_id+"" });
			if (temp > 0) {
				isSuccess = true;
				LogUtils.logInfo(getClass(), "删除一条考试公共信息：成功,exam_id=" + exam_id);
			} else {
				LogUtils.logInfo(getClass(), "删除一条考试公共信息：失败,exam_id=" + exam_id);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一条考试公共信息：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return isSuccess;
	}
	
	/**
	 * 查询一条已经存在的公共信息附表成绩
	 * 
	 * @param exam_id
	 *            考试id
	 * @return ArrayList<ClassSubject>
	 */
	public ArrayList<ClassSubject> querySubjects(int exam_id) {
		ArrayList<ClassSubject> list = new ArrayList<ClassSubject>();
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			Cursor cursor = db.query("exam_info_score", null,"exam_id=?", new String[] {exam_id+"" }, null, null, null);
			// One ClassSubject per row; a column missing from the cursor leaves that field unset
			// and logs a warning.
			while (cursor.moveToNext()) {
				ClassSubject item = new ClassSubject();
				int index = cursor.getColumnIndex("subject_id");
				if (index >= 0) {
					item.subjectId = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'subject_id' not found");
				}
				index = cursor.getColumnIndex("subject_name");
				if (index >= 0) {
					item.subjectName = cursor.getString(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'subject_name' not found");
				}
				index = cursor.getColumnIndex("average_score");
				if (index >= 0) {
					item.averageScore = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'average_score' not found");
				}
				index = cursor.getColumnIndex("max_score");
				if (index >= 0) {
					item.maxScore = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'max_score' not found");
				}
				index = cursor.getColumnIndex("min_score");
				if (index >= 0) {
					item.minScore = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'min_score' not found");
				}
				list.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询一条考试公共信息附表：" + e.getMessage());
		}
		// Empty, never null, when no rows match or the query fails.
		return list;
	}
}
