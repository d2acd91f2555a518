/*
 * Keeps the teacher's student list in the student table, scoped by user_id and mostly by class_id
 * as well. Writes come in through addStudents, which inserts a batch in one transaction, and
 * through update and delete helpers that take a where clause. Reads go through queryStudents for
 * rows and queryInt for single numbers such as counts, unread totals and the last chat time.
 * canReply and updateCanReply match on parent_number instead of student_id, so all students with
 * that parent number in a class change together.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.Student;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 学生数据表处理类（表 student）
 */
public class StudentDao {
	/**
	 * Every public method opens its own connection from this helper and closes it before
	 * returning. Exceptions are logged, so callers see an empty list, 0 or false.
	 */
	private InfoDatabaseHelper helper;

	public StudentDao(Context context) {
		helper = new InfoDatabaseHelper(context);
	}

	/**
	 * 添加学生
	 */
	public void addStudent(String userId, Student student) {
		// Wraps one student in a list so the single add uses addStudents' transaction and null
		// skipping; a null student inserts nothing.
		ArrayList<Student> students = new ArrayList<Student>();
		students.add(student);
		addStudents(userId, students);
	}

	/**
	 * 添加多个学生
	 */
	public void addStudents(String userId, List<Student> students) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			for (int i = 0; i < students.size(); i++) {
				Student student = students.get(i);
				// A null entry is skipped so that it does not abort the rest of the batch.
				if (student == null) {
					continue;
				}
				ContentValues cValues = new ContentValues();
				cValues.put("user_id", userId);
				cValues.put("class_id", student.classId);
				cValues.put("student_id", student.studentId);
				cValues.put("student_name", student.studentName);
				cValues.put("first_name", student.firstName);
				cValues.put("parent_number", student.parentNumber);
				cValues.put("unread_num", student.messageQuantity);
				cValues.put("can_reply", student.isReply);
				cValues.put("header_url", student.studentImg);
				cValues.put("last_chat_time", student.lastTime);
				cValues.put("last_chat_content", student.noteText);
				// Nothing checks for an existing row first; if the table refuses a row, insert
				// returns -1, which is only logged, and the other rows still commit.
				if (db.insert("student", null, cValues) == -1) {
					LogUtils.logInfo(getClass(), "添加学生：失败,student_name=" + student.studentName);
				}
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加学生：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
	}

	/**
	 * 按班级查询学生
	 */
	public ArrayList<Student> getStudentsByClass(String userId, int classId) {
		return queryStudents("user_id=? and class_id=?", new String[] { userId, classId + "" });
	}

	/**
	 * 在班级中按姓名搜索学生
	 */
	public ArrayList<Student> searchStudentsInClass(String userId, int classId, String keyword) {
		// The keyword is wrapped as %keyword%, so "li" matches any name containing li; a % or _ in
		// the keyword also acts as a wildcard.
		return queryStudents("user_id=? and class_id=? and student_name like ?",
				new String[] { userId, classId + "", "%" + keyword + "%" });
	}

	/**
	 * 在所有班级中按姓名搜索学生
	 */
	public ArrayList<Student> searchStudentsInClass(String userId, String keyword) {
		// Runs the same name search without the class filter, across every class of the user; it
		// shares its name with the class-scoped overload and differs only by the missing classId.
		return queryStudents("user_id=? and student_name like ?", new String[] { userId, "%" + keyword + "%" });
	}

	private ArrayList<Student> queryStudents(String selection, String[] args) {
		ArrayList<Student> students = new ArrayList<Student>();
		try (SQLiteDatabase db = helper.getReadableDatabase();
				Cursor cursor = db.query("student", null, selection, args, null, null, null)) {
			while (cursor.moveToNext()) {
				Student student = new Student();
				student.userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
				student.classId = cursor.getInt(cursor.getColumnIndexOrThrow("class_id"));
				student.studentId = cursor.getInt(cursor.getColumnIndexOrThrow("student_id"));
				student.studentName = cursor.getString(cursor.getColumnIndexOrThrow("student_name"));
				student.firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
				student.parentNumber = cursor.getString(cursor.getColumnIndexOrThrow("parent_number"));
				student.messageQuantity = cursor.getInt(cursor.getColumnIndexOrThrow("unread_num"));
				student.isReply = cursor.getInt(cursor.getColumnIndexOrThrow("can_reply"));
				student.studentImg = cursor.getString(cursor.getColumnIndexOrThrow("header_url"));
				student.lastTime = cursor.getInt(cursor.getColumnIndexOrThrow("last_chat_time"));
				student.noteText = cursor.getString(cursor.getColumnIndexOrThrow("last_chat_content"));
				students.add(student);
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询学生：" + e.getMessage());
		}
		return students;
	}

	/**
	 * 修改学生信息
	 *
	 * @param values 要修改的字段
	 */
	public int updateStudent(String userId, int classId, int studentId, ContentValues values) {
		// values may hold any student columns; the return is the number of rows changed, which is
		// 0 when none matched or an error was logged.
		return update(values, "user_id=? and class_id=? and student_id=?", new String[] { userId, classId + "", studentId + "" });
	}

	/**
	 * 修改家长可回复状态（0 为可回复）
	 */
	public int updateCanReply(String userId, int classId, String parentNumber, int canReply) {
		ContentValues values = new ContentValues();
		values.put("can_reply", canReply);
		// Matches by parent_number, so every student with that parent number in the class gets the
		// same flag; as canReply reads it, 0 means the parent may reply.
		return update(values, "user_id=? and class_id=? and parent_number=?", new String[] { userId, classId + "", parentNumber });
	}

	private int update(ContentValues values, String where, String[] args) {
		int count = 0;
		try (SQLiteDatabase db = helper.getWritableDatabase()) {
			count = db.update("student", values, where, args);
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-修改学生信息：" + e.getMessage());
		}
		return count;
	}

	/**
	 * 删除班级中的一个学生
	 */
	public boolean deleteStudent(String userId, int classId, int studentId) {
		return delete("user_id=? and class_id=? and student_id=?", new String[] { userId, classId + "", studentId + "" }) > 0;
	}

	/**
	 * 删除一个班级的所有学生
	 */
	public boolean deleteStudentsByClass(String userId, int classId) {
		// Returns true when at least one row was deleted; a class with no stored students gives
		// false.
		return delete("user_id=? and class_id=?", new String[] { userId, classId + "" }) > 0;
	}

	/**
	 * 删除所有学生（所有用户的）
	 */
	public void deleteAllStudents() {
		// A null where clause deletes every row in the table, across all users.
		delete(null, null);
	}

	private int delete(String where, String[] args) {
		int count = 0;
		try (SQLiteDatabase db = helper.getWritableDatabase()) {
			count = db.delete("student", where, args);
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除学生：" + e.getMessage());
		}
		return count;
	}

	/**
	 * 家长是否可回复：can_reply 为 0 时返回 true（与 ClassDao.isCanReply 相同）
	 */
	public boolean canReply(String userId, int classId, String parentNumber) {
		// Counts matching rows with can_reply=0, so two students who share the parent number with
		// flags 0 and 1 still give true.
		return queryInt("select count(*) from student where user_id=? and class_id=? and parent_number=? and can_reply=0",
				new String[] { userId, classId + "", parentNumber }) > 0;
	}

	/**
	 * 班级中是否存在该学生
	 */
	public boolean hasStudent(String userId, int classId, int studentId) {
		return queryInt("select count(*) from student where user_id=? and class_id=? and student_id=?",
				new String[] { userId, classId + "", studentId + "" }) > 0;
	}

	/**
	 * 班级中学生（家长）的数量
	 */
	public int countStudentsInClass(String userId, int classId) {
		return queryInt("select count(*) from student where user_id=? and class_id=?", new String[] { userId, classId + "" });
	}

	/**
	 * 班级中未读私聊的总数
	 */
	public int getUnreadCountInClass(String userId, int classId) {
		// total() returns 0.0 instead of NULL when no row matches, so an empty class reads as 0;
		// unread_num values 2 and 3 give 5.0, which is read as 5.
		return queryInt("select total(unread_num) from student where user_id=? and class_id=?", new String[] { userId, classId + "" });
	}

	/**
	 * 所有班级中未读私聊的总数
	 */
	public int getUnreadCount(String userId) {
		return queryInt("select total(unread_num) from student where user_id=?", new String[] { userId });
	}

	/**
	 * 班级中最近一次私聊的时间，没有时为 0
	 */
	public int getLastChatTime(String userId, int classId) {
		// max() gives NULL when the class has no students, and the cursor reads that NULL back as
		// 0.
		return queryInt("select max(last_chat_time) from student where user_id=? and class_id=?", new String[] { userId, classId + "" });
	}

	/**
	 * Returns the first column of the first row, or 0 when there is no row or the query fails, so
	 * an error looks the same as a real 0.
	 */
	private int queryInt(String sql, String[] args) {
		int value = 0;
		try (SQLiteDatabase db = helper.getReadableDatabase(); Cursor cursor = db.rawQuery(sql, args)) {
			if (cursor.moveToNext()) {
				value = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询学生：" + e.getMessage());
		}
		return value;
	}
}
