/*
 * Stores and reads exam summary rows in the exam_info table, each picked out by a user id together
 * with an exam id or a class id. Every method opens its own database through the helper, runs one
 * insert, delete, query or update, and closes the database before it returns, so callers need no
 * open or close order. Writes run inside a transaction that is marked successful only when no
 * exception occurs. Failures are caught and logged rather than thrown, so callers get false, null,
 * zero or an empty list instead.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ExamInfo;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

public class ExamInfoDao {
	/**
	 * Created once per DAO; each method gets a fresh database handle from it and closes that
	 * handle itself.
	 */
	private InfoDatabaseHelper dbHelper;

	public ExamInfoDao(Context context) {
		dbHelper = new InfoDatabaseHelper(context);
	}

	/**
	 * 添加一条考试公共信息
	 */
	public boolean insertExamInfo(String useId, int masterId, ExamInfo item) {
		// Stays false when item is null, when insert returns -1, or when an exception is thrown;
		// only a real row id makes it true.
		boolean isSuccess = false;
		if (item != null) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("user_id", useId);
				values.put("class_id", masterId);
				values.put("exam_id", item.examinationId);
				values.put("exam_title", item.examinationName);
				values.put("exam_reviews", item.toComment);
				values.put("published_time", item.examinationTime);
				// readNum is written to student_num and isRead to read_num; the query methods read
				// these columns back into the same fields, so both sides must change together.
				values.put("student_num", item.readNum);
				values.put("read_num", item.isRead);
				values.put("sing_num", item.signatureNum);
				long tempId = db.insert(
						"exam_info", null, values);
				if (tempId != -1) {
					isSuccess = true;
					LogUtils.logInfo(getClass(), "添加一条考试公共信息：成功");
				} else {
					LogUtils.logInfo(getClass(), "添加一条考试公共信息：失败");
				}
				// Committing after a -1 result writes nothing; an exception skips this call, so
				// endTransaction in finally rolls the insert back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.logInfo(getClass(), "数据库异常-添加一条考试公共信息：" + e.getMessage());
			} finally {
				if (db != null) {
					// endTransaction must come before close; it commits only if
					// setTransactionSuccessful was reached.
					db.endTransaction();
					db.close();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 删除一条表中的数据
	 *@return 是否删除成功
	 */
	public boolean deleteExamInfo(String user_id,int exam_id) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Removes every row for this user and exam; exam_id is bound as text, e.g. 42 becomes
			// "42". The deleted-row count decides the result, so deleting an absent exam returns
			// false.
			int temp = db.delete("exam_info","user_id=? and exam_id=?",new String[]{user_id,exam_id+""});
			if (temp > 0) {
				isSuccess = true;
				LogUtils.logInfo(getClass(), "删除一条考试公共信息：成功,exam_id="+ exam_id);
			} else {
				LogUtils.logInfo(getClass(), "删除一条考试公共信息：失败,exam_id="+ exam_id);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一条考试公共信息：" + e.getMessage());
		}finally{
			if(db != null){
				db.endTransaction();
				db.close();
			}
		}
		return isSuccess;
	}
	
	/**
	 * 查询一条已经存在的公共信息
	 */
	public boolean hasExamInfo(String userId,int exam_id){
		boolean result  = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("exam_info", null,"user_id=? and exam_id=?",new String[]{userId,exam_id+""},null, null, null);
			// A fresh cursor moves to a row only if at least one row matches, so one or several
			// matches both give true.
			if(cursor.moveToNext()){
				result = true;
				LogUtils.logInfo(getClass(), "考试公共信息已经存在");
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询一条考试公共信息是否已经存在：" + e.getMessage());
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return result;
	}

	/**
	 * 查询一条已经存在的最新的一条公共信息
	 */
	public ExamInfo queryLatestExamInfo(String userId,int class_id){
		ExamInfo item = null;
		// try-with-resources closes the database when the block ends, doing the job of the finally
		// blocks in the other methods.
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			// The limit is appended to the order-by text, so SQLite returns at most one row, the
			// one with the largest published_time for this user and class; e.g. times 100, 300 and
			// 200 yield the 300 row.
			Cursor cursor = db.query("exam_info", null,"user_id=? and class_id=?",
					new String[]{userId,class_id+""},null, null, "published_time desc limit 0,1");
			// Runs at most once because of the limit; only title, time, student_num and read_num
			// are filled, so examinationId, toComment and signatureNum keep the values of a new
			// ExamInfo.
			while (cursor.moveToNext()) {
				item = new ExamInfo();

				int index = cursor.getColumnIndex("exam_title");
				// A missing column gives index -1; the field is then left unset and a warning is
				// logged instead of reading a bad index.
				if (index >= 0) {
					item.examinationName = cursor.getString(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'exam_title' not found");
				}
				index = cursor.getColumnIndex("published_time");
				if (index >= 0) {
					item.examinationTime = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'published_time' not found");
				}
				index = cursor.getColumnIndex("student_num");
				if (index >= 0) {
					item.readNum = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'student_num' not found");
				}
				index = cursor.getColumnIndex("read_num");
				if (index >= 0) {
					item.isRead = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'read_num' not found");
				}
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询一个班级的所有考试公共信息：" + e.getMessage());
		}
		// null when no row matches or the query fails.
		return item;
	}

	/**
	 * 查询一条已经存在的公共信息
	 */
	public ExamInfo queryExamInfo(String userId, int exam_id) {
		ExamInfo item = null;
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			Cursor cursor = db.query("exam_info", null,"user_id=? and exam_id=?",new String[]{userId,exam_id+""},null, null, null);
			// Only the first matching row is used, even if several rows share this user and exam
			// id.
			if (cursor.moveToNext()) {
				item = new ExamInfo();
				int index = cursor.getColumnIndex("exam_id");
				if (index >= 0) {
					item.examinationId = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'exam_id' not found");
				}
				index = cursor.getColumnIndex("exam_title");
				if (index >= 0) {
					item.examinationName = cursor.getString(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'exam_title' not found");
				}
				index = cursor.getColumnIndex("exam_reviews");
				if (index >= 0) {
					item.toComment = cursor.getString(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'exam_reviews' not found");
				}
				index = cursor.getColumnIndex("published_time");
				if (index >= 0) {
					item.examinationTime = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'published_time' not found");
				}
				index = cursor.getColumnIndex("student_num");
				if (index >= 0) {
					item.readNum = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'student_num' not found");
				}
				index = cursor.getColumnIndex("read_num");
				if (index >= 0) {
					item.isRead = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'read_num' not found");
				}
				index = cursor.getColumnIndex("sing_num");
				if (index >= 0) {
					item.signatureNum = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'sing_num' not found");
				}
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询一条考试公共信息：" + e.getMessage());
		}
		return item;
	}

	/**
	 * 查询一个班级的所有考试公共信息
	 */
	public ArrayList<ExamInfo> queryExamInfoList(String userId,int class_id) {
		ArrayList<ExamInfo> list = new ArrayList<ExamInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// No order is given, so rows come back in whatever order SQLite returns them.
			Cursor cursor = db.query("exam_info", null,"user_id=? and class_id=?",new String[]{userId,class_id+""},null, null, null);
			while (cursor.moveToNext()) {
				ExamInfo item = new ExamInfo();
				int index = cursor.getColumnIndex("exam_id");
				if (index >= 0) {
					item.examinationId = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'exam_id' not found");
				}
				index = cursor.getColumnIndex("exam_title");
				if (index >= 0) {
					item.examinationName = cursor.getString(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'exam_title' not found");
				}
				index = cursor.getColumnIndex("exam_reviews");
				if (index >= 0) {
					item.toComment = cursor.getString(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'exam_reviews' not found");
				}
				index = cursor.getColumnIndex("published_time");
				if (index >= 0) {
					item.examinationTime = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'published_time' not found");
				}
				index = cursor.getColumnIndex("student_num");
				if (index >= 0) {
					item.readNum = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'student_num' not found");
				}
				index = cursor.getColumnIndex("read_num");
				if (index >= 0) {
					item.isRead = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'read_num' not found");
				}
				index = cursor.getColumnIndex("sing_num");
				if (index >= 0) {
					item.signatureNum = cursor.getInt(index);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'sing_num' not found");
				}
				// Items are added as they are read, so an exception mid-loop returns the rows read
				// so far; no match gives an empty list, never null.
				list.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询一个班级的所有考试公共信息：" + e.getMessage());
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return list;
	}
	
	/** 
     * 修改一条考试公共的信息数据 
     *  
     */  
	public int updateExamInfo(String userId,int exam_id,ContentValues values){
		SQLiteDatabase db = null;
        int result = 0;  
        try {  
            db = dbHelper.getWritableDatabase();  
            db.beginTransaction();  
            // values is passed straight through, so its keys must be exam_info column names; the
            // result is the number of rows changed, 0 when nothing matches or an exception occurs.
            result = db.update("exam_info",values,"user_id=? and exam_id=?",new String[]{userId,exam_id+""});
            if (result > 0) {  
                LogUtils.logInfo(getClass(), "修改考试公共信息：成功,exam_id="+ exam_id + "（共"+result+"条）");  
            } else {  
            	LogUtils.logInfo(getClass(), "修改考试公共信息：失败,exam_id="+ exam_id);  
            }  
            db.setTransactionSuccessful();  
        } catch (Exception e) {  
        	LogUtils.logInfo(getClass(), "数据库异常-修改考试公共信息：" + e.getMessage());  
        } finally {  
            if (db != null) {  
                db.endTransaction();  
                db.close();  
            }  
        }  
        return result;
	}
}
