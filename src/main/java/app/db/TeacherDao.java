/*
 * Stores and reads Teacher records in the SQLite table "teacher", where rows are keyed by user_id,
 * class_id and teacher_id. Every method opens its own handle from the shared helper and closes it
 * before returning. Writes run inside a transaction that is marked successful after the statement,
 * and a finally block ends it. All exceptions are caught and logged rather than thrown, so callers
 * see only defaults: false, 0 or an empty list. The insert methods map Teacher fields to columns,
 * and the two list queries map the same columns back, teacherImg to and from header_url.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.Teacher;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 老师数据表处理类
 */
public class TeacherDao {
	/**
	 * Single source of database handles for every method. It is created once in the constructor,
	 * and each method closes the handle it obtained, so the next call reopens through the helper.
	 */
	private InfoDatabaseHelper helper;

	public TeacherDao(Context context) {
		helper = new InfoDatabaseHelper(context);
	}

	/**
	 * 添加老师
	 */
	public void addTeacher(String userId, Teacher teacherInfo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务

			// 插入老师数据
			if (teacherInfo != null) {
				// Builds one row per teacher. teacherImg is stored under header_url, the column
				// that both list queries read back into teacherImg.
				ContentValues cValues = new ContentValues();
				cValues.put("user_id", userId);
				cValues.put("teacher_id", teacherInfo.teacherId);
				cValues.put("teacher_name", teacherInfo.teacherName);
				cValues.put("teacher_phone", teacherInfo.teacherPhone);
				cValues.put("first_name", teacherInfo.firstName);
				cValues.put("class_id", teacherInfo.classId);
				cValues.put("teacher_type", teacherInfo.teacherType);
				cValues.put("header_url", teacherInfo.teacherImg);
				long result = db.insert("teacher", null, cValues);
				// insert returns -1 when the row could not be written. That case is only logged
				// and the transaction still commits, so the void caller cannot tell whether the
				// row was added.
				if (result != -1) {
					LogUtils.logInfo(getClass(), "添加老师：成功,class_id=" + teacherInfo.classId + ",teacher_name="
							+ teacherInfo.teacherName);
				} else {
					LogUtils.logInfo(getClass(), "添加老师：失败");
				}
			} else {
				// A null teacher inserts nothing, yet the empty transaction is still committed
				// below.
				LogUtils.logInfo(getClass(), "添加老师：失败");
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// If an exception skips setTransactionSuccessful, the endTransaction call in finally
			// rolls the transaction back.
			LogUtils.logInfo(getClass(), "数据库异常-添加老师：" + e.getMessage());
		} finally {
			// db stays null only when getWritableDatabase threw, and in that case no transaction
			// was started that would need ending.
			if (db != null) {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
	}

	/**
	 * 添加多个老师
	 */
	public void addTeachers(String userId, List<Teacher> teacherInfo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务

			// 插入老师数据
			for (int i = 0; i < teacherInfo.size(); i++) {
				Teacher teacher = teacherInfo.get(i);
				// Null entries are logged and skipped so that the remaining teachers are still
				// inserted.
				if (teacher != null) {
					ContentValues cValues = new ContentValues();
					cValues.put("user_id", userId);
					cValues.put("teacher_id", teacher.teacherId);
					cValues.put("teacher_name", teacher.teacherName);
					cValues.put("teacher_phone", teacher.teacherPhone);
					cValues.put("first_name", teacher.firstName);
					cValues.put("class_id", teacher.classId);
					cValues.put("teacher_type", teacher.teacherType);
					cValues.put("header_url", teacher.teacherImg);
					long result = db.insert("teacher", null, cValues);
					if (result != -1) {
						LogUtils.logInfo(getClass(), "添加老师：成功,class_id=" + teacher.classId + ",teacher_name=" + teacher.teacherName);
					} else {
						LogUtils.logInfo(getClass(), "添加老师：失败");
					}
				} else {
					LogUtils.logInfo(getClass(), "添加老师：失败");
				}
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加老师：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
	}

	/**
	 * 根据用户id查询老师
	 */
	public ArrayList<Teacher> queryTeachersByUser(String userId) {
		// The list is created before the try block, so an error yields an empty list, never null.
		ArrayList<Teacher> listTeacher = new ArrayList<Teacher>();
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			// A null column list selects every column, and userId is passed as a bound argument
			// rather than concatenated into the SQL.
			Cursor cursor_result = db.query("teacher", null, "user_id=?", new String[] { userId }, null, null, null);
			while (cursor_result.moveToNext()) {
				Teacher teacher = new Teacher();
				// getColumnIndex returns -1 for a missing column, and in that case the field keeps
				// the default value that the Teacher constructor gave it.
				int columnIndex = cursor_result.getColumnIndex("teacher_id");
				if (columnIndex >= 0) {
					teacher.teacherId = cursor_result.getInt(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("teacher_name");
				if (columnIndex >= 0) {
					teacher.teacherName = cursor_result.getString(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("teacher_phone");
				if (columnIndex >= 0) {
					teacher.teacherPhone = cursor_result.getString(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("first_name");
				if (columnIndex >= 0) {
					teacher.firstName = cursor_result.getString(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("class_id");
				if (columnIndex >= 0) {
					teacher.classId = cursor_result.getInt(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("teacher_type");
				if (columnIndex >= 0) {
					teacher.teacherType = cursor_result.getInt(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("header_url");
				if (columnIndex >= 0) {
					teacher.teacherImg = cursor_result.getString(columnIndex);
				}
				listTeacher.add(teacher);
			}
			// The cursor is closed here, before the finally block closes the database it reads
			// from.
			cursor_result.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-按班级查询老师：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return listTeacher;
	}

	/**
	 * 删除一个班级的所有老师
	 */
	public boolean deleteTeachersByClass(String userId,int classId) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			// The int classId is turned into text for binding, so classId 12 is bound as "12".
			// result holds the number of rows deleted.
			int result = db.delete("teacher", "user_id=? and class_id=?", new String[] { userId,classId + "" });
			// Zero deleted rows yields false, so false covers both "no teacher in that class" and
			// an exception.
			if (result > 0) {
				isSuccess = true;
				LogUtils.logInfo(getClass(), "删除一个班级的所有老师：成功，删除了" + result + "个老师");
			} else {
				LogUtils.logInfo(getClass(), "删除一个班级的所有老师：失败");
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一个班级的所有老师：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * 根据班级id和老师id删除老师
	 */
	public boolean deleteTeacher(String userId,int classId, int teacherId) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			// A row is deleted only when all three keys match, so at most that one teacher of that
			// class for that user is removed.
			int result = db.delete("teacher", "user_id=? and class_id=? and teacher_id=?", new String[] { userId,classId + "",
					teacherId + "" });
			if (result > 0) {
				isSuccess = true;
				LogUtils.logInfo(getClass(), "根据班级id和老师id删除老师：成功");
			} else {
				LogUtils.logInfo(getClass(), "根据班级id和老师id删除老师：失败");
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-根据班级id和老师id删除老师：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * 删除所有老师
	 */
	public void deleteAllTeachers() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			// A null where clause matches every row, removing teachers for all users and classes,
			// not just the current one.
			int result = db.delete("teacher", null, null);
			if (result > 0) {
				LogUtils.logInfo(getClass(), "删除所有老师：成功，删除了" + result + "个老师");
			} else {
				LogUtils.logInfo(getClass(), "删除所有老师：失败");
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除所有老师：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
	}

	/**
	 * 判断班级中是否存在老师
	 */
	public boolean existsTeacher(String userId,int classId, int teacherId) {
		boolean isExist = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db.query("teacher", null, "user_id=? and class_id=? and teacher_id=?", new String[] { userId,classId + "",
					teacherId + "" }, null, null, null);
			// On a fresh cursor the first moveToNext is true exactly when at least one row
			// matched, which is all this check needs.
			isExist = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询班级是否存在：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isExist;

	}

	/**
	 * 按班级id查询老师
	 */
	public ArrayList<Teacher> queryTeachersByClass(String userId,int classId) {
		ArrayList<Teacher> listTeacher = new ArrayList<Teacher>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Uses the same column-to-field mapping as queryTeachersByUser, but the filter also
			// requires class_id, so only one class of the user is returned.
			Cursor cursor_result = db.query("teacher", null, "user_id=? and class_id=?", new String[] {userId, classId + "" }, null, null, null);
			while (cursor_result.moveToNext()) {
				Teacher teacher = new Teacher();
				int columnIndex = cursor_result.getColumnIndex("teacher_id");
				if (columnIndex >= 0) {
					teacher.teacherId = cursor_result.getInt(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("teacher_name");
				if (columnIndex >= 0) {
					teacher.teacherName = cursor_result.getString(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("teacher_phone");
				if (columnIndex >= 0) {
					teacher.teacherPhone = cursor_result.getString(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("first_name");
				if (columnIndex >= 0) {
					teacher.firstName = cursor_result.getString(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("class_id");
				if (columnIndex >= 0) {
					teacher.classId = cursor_result.getInt(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("teacher_type");
				if (columnIndex >= 0) {
					teacher.teacherType = cursor_result.getInt(columnIndex);
				}
				columnIndex = cursor_result.getColumnIndex("header_url");
				if (columnIndex >= 0) {
					teacher.teacherImg = cursor_result.getString(columnIndex);
				}
				listTeacher.add(teacher);
			}
			cursor_result.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-按班级查询老师：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return listTeacher;
	}

	/**
	 * 查询班级中老师的数量
	 */
	public int countTeachersInClass(String userId,int classId) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db.query("teacher", null, "user_id=? and class_id=?", new String[] { userId,classId + "" }, null, null, null);
			// getCount gives the number of matched rows. The query still selects every column even
			// though only the count is used.
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询班级中老师数量：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * 修改老师信息
	 * 
	 * @param updateValues 要修改的字段
	 * @return 修改的条数
	 */
	public int updateTeacher(String userId,ContentValues updateValues) {
		// Stays 0 when an exception occurs, the same value returned when no row matched.
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			// user_id 和 teacher_id 都按 userId 匹配
			count = db.update("teacher", updateValues, "user_id=? and teacher_id=?", new String[] { userId, userId });
			// count is the number of rows changed. Only the columns present in updateValues are
			// written, and all other columns keep their values.
			if (count > 0) {
				LogUtils.logInfo(getClass(), "修改老师信息：成功，共" + count + "条数据");
			} else {
				LogUtils.logInfo(getClass(), "修改老师信息：失败");
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-修改老师信息：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
		return count;
	}

	/**
	 * 修改班级中老师信息
	 * 
	 * @param updateValues 要修改的字段
	 */
	public void updateTeacherInClass(String userId,int classId, int teacherId, ContentValues updateValues) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			// The update touches only rows matching all three keys, and only the columns in
			// updateValues. The affected-row count is logged but not returned, so callers needing
			// it should use a returning variant.
			int result = db.update("teacher", updateValues, "user_id=? and class_id=? and teacher_id=?", new String[] { userId,classId + "",
					teacherId + "" });
			if (result > 0) {
				LogUtils.logInfo(getClass(), "修改老师信息：成功");
			} else {
				LogUtils.logInfo(getClass(), "修改老师信息：失败");
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-修改老师信息：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
	}

}
