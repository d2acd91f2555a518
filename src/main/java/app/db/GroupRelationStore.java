/*
 * Stores and reads the group_relation table, which links a group id to member entries, by turning
 * Student objects into rows and back. Each call opens its own database through InfoDatabaseHelper
 * and closes it before returning, so the methods need no particular call order. Writes run inside
 * one transaction per call. Errors raised in the try blocks are caught and logged, not passed to
 * the caller.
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

public class GroupRelationStore{
	/**
	 * Opens the database for each call; every method closes what it opened, so no connection is
	 * held between calls.
	 */
	private InfoDatabaseHelper	helper;
	public GroupRelationStore(Context context)
	{
		helper = new InfoDatabaseHelper(context);
	}

	/**
	 * Inserts one row per non-null student in a single transaction and returns true when at least
	 * one insert succeeded. For example, with three students where one insert returns -1, the
	 * other two are committed and the result is true. An empty list, or a null list that throws
	 * inside the try, returns false.
	 */
	public boolean saveGroupRelations(List<Student> list)
	{
		boolean flag = false;
		SQLiteDatabase database = null;
		try
		{
			database = helper.getWritableDatabase();
			database.beginTransaction();
			for(int i = 0; i < list.size(); i++)
			{
				Student student = list.get(i);
				// Skipping null entries keeps one gap from stopping the rest of the batch.
				if(student == null)
				{
					LogUtils.logInfo(getClass(), "添加组-学生/班级关系：失败");
					continue;
				}
				ContentValues nv = new ContentValues();
				nv.put("group_id", student.classId);
				nv.put("obj_id", student.studentId);
				nv.put("obj_name", student.studentName);
				nv.put("first_name", student.firstName);
				long rsn = database.insert("group_relation", null, nv);
				if(rsn != -1)
				{
					flag = true;
					LogUtils.logInfo(getClass(), "添加组-学生/班级关系：成功");
				}
				else
				{
					LogUtils.logInfo(getClass(), "添加组-学生/班级关系：失败");
				}
			}
			// Reached only if nothing threw; otherwise endTransaction in the finally block rolls
			// back every insert made by this call.
			database.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-添加组-学生/班级关系：" + e.getMessage());
		}
		finally
		{
			// database stays null only when opening it failed, and then there is no transaction to
			// end.
			if(database != null)
			{
				database.endTransaction();
				database.close();
			}
		}
		return flag;
	}

	/**
	 * Deletes every row in one transaction. An already empty table deletes 0 rows, takes the
	 * failure log branch, and still commits.
	 */
	public void clearGroupRelations()
	{
		SQLiteDatabase database = null;
		try
		{
			database = helper.getWritableDatabase();
			database.beginTransaction();
			int rsn = database.delete("group_relation", null, null);
			if(rsn > 0)
			{
				LogUtils.logInfo(getClass(), "删除所有组-学生/班级关系：成功，删除了" + rsn + "个学生");
			}
			else
			{
				LogUtils.logInfo(getClass(), "删除所有组-学生/班级关系：失败");
			}
			database.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-删除所有组-学生/班级关系：" + e.getMessage());
		}
		finally
		{
			if(database != null)
			{
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Returns the rows whose group_id matches groupId, which is passed as a string selection
	 * argument. If an error occurs, the list holds only the rows read before it, which may be
	 * none.
	 */
	public ArrayList<Student> queryGroupStudents(int groupId)
	{
		ArrayList<Student> list = new ArrayList<Student>();
		// try-with-resources closes the database on every path, including after an exception.
		try(SQLiteDatabase database = helper.getReadableDatabase())
		{
			Cursor cursor = database.query("group_relation", null, "group_id=?", new String[] { "" + groupId }, null, null, null);
			while(cursor.moveToNext())
			{
				Student student = new Student();
				
				// getColumnIndex gives -1 for an absent column; the field then keeps its default
				// from new Student() and only a warning is logged.
				int columnIndex = cursor.getColumnIndex("group_id");
				if(columnIndex >= 0)
				{
					student.classId = cursor.getInt(columnIndex);
				}
				else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'group_id' not found");
				}
				
				columnIndex = cursor.getColumnIndex("obj_id");
				if(columnIndex >= 0)
				{
					student.studentId = cursor.getInt(columnIndex);
				}
				else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'obj_id' not found");
				}
				
				columnIndex = cursor.getColumnIndex("obj_name");
				if(columnIndex >= 0)
				{
					student.studentName = cursor.getString(columnIndex);
				}
				else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'obj_name' not found");
				}
				
				columnIndex = cursor.getColumnIndex("first_name");
				if(columnIndex >= 0)
				{
					student.firstName = cursor.getString(columnIndex);
				}
				else
				{
					LogUtils.logInfo(getClass(), "Warning: Column 'first_name' not found");
				}
				list.add(student);
			}
			cursor.close();
		}
		catch(Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-按组查询学生：" + e.getMessage());
		}
		return list;
	}
}
