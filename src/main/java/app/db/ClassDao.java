/*
 * Stores and reads class/group records in the SQLite table "class", where each row belongs to a
 * user through user_id and is addressed by the pair user_id and class_id. Each public method gets
 * a database from the helper, does one insert, update, delete or query, and closes the database
 * before returning, so no connection is held between calls. Writes run inside a transaction that
 * is begun, marked successful and ended in a finally block. Reads map each cursor row to a
 * ClassBean by column name. Every method catches any exception, logs it and returns false, 0, an
 * empty list or null instead of throwing.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ClassBean;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 班级/组信息数据操作DAO
 *
 */
public class ClassDao {

	// 定义一个SQLiteOpenHelper，在构造时初始化
	private InfoDatabaseHelper dbHelper;

	/**
	 * Each DAO instance builds its own InfoDatabaseHelper from the given Context; the methods
	 * below only borrow databases from it and close them again.
	 */
	public ClassDao(Context context) {
		dbHelper = new InfoDatabaseHelper(context);
	}

	/**
	 * 添加班级/组信息
	 * @param userId 用户id
	 * @param classBean 班级/组信息数据JavaBean
	 */
	public boolean addClass(String userId,ClassBean classBean){
		// Stays false unless the insert returns a real row id, so any failure, thrown or reported
		// as -1, reaches the caller as false.
		boolean result=false;
		SQLiteDatabase db=null;
		try{
			db=dbHelper.getWritableDatabase();
			// 开始事务
			db.beginTransaction();
			// 准备好数据
			ContentValues values = new ContentValues();
			// The row is tied to the caller's userId, not to anything inside classBean; the other
			// methods filter on this column.
			values.put("user_id", userId);
			values.put("class_id", classBean.classId);
			values.put("class_name", classBean.className);
			values.put("class_number", classBean.classNumber);
			values.put("create_time", classBean.createTime);
			values.put("type", classBean.classType);
			values.put("teacher_type", classBean.teacherType);
			values.put("can_reply", classBean.isReply);
			values.put("teacher_num",classBean.teacherNums);
			values.put("parent_num",classBean.parentNums);
			// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
			// written, for example on a constraint conflict, without throwing.
			long id = db.insert("class", null, values);
			if(id!=-1){
				result=true;
				LogUtils.logInfo(this.getClass(), "添加班级/组-成功，class_name="+classBean.className);
			}
			// Reached even when insert returned -1, so the transaction is committed with nothing
			// written; only an exception skips this and rolls back in endTransaction.
			db.setTransactionSuccessful();
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-添加班级/组："+e.getMessage());
		}finally {
			// db is null only when getWritableDatabase itself threw, and then there is no open
			// transaction to end.
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	/**
	 * 按班级/组id修改班级/组名称
	 * @param userId 用户id
	 * @param classId 班级/组id
	 * @param className 班级/组名称
	 */
	public int updateClassName(String userId,int classId,String className){
		// Holds the number of rows changed; it stays 0 if no row matched or an exception was
		// thrown before update returned.
		int result=0;
		SQLiteDatabase db=null;
		try{
			db=dbHelper.getWritableDatabase();
			// 开始事务
			db.beginTransaction();
			// 准备好数据
			ContentValues values = new ContentValues();
			values.put("class_name",className);
			// classId is turned into a selection argument by string concatenation, e.g. 12 becomes
			// "12". If several rows share the same user_id and class_id, all of them are renamed
			// and the count is above 1.
			result=db.update("class",values,"user_id=? and class_id=?", new String[]{userId,classId+""});
			if(result>0)
				LogUtils.logInfo(this.getClass(), "修改班级/组名称-成功，class_name="+className);
			db.setTransactionSuccessful();
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-修改班级/组名称："+e.getMessage());
		}finally {
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	/**
	 * 删除班级/组
	 * @param userId 用户id
	 * @param classId 班级/组id
	 */
	public boolean deleteClass(String userId,int classId){
		// True when at least one row was removed; deleting a class that is not stored returns
		// false without any error log.
		boolean result=false;
		SQLiteDatabase db=null;
		try{
			db=dbHelper.getWritableDatabase();
			// 开始事务
			db.beginTransaction();
			// Matches on both user_id and class_id, so a class with the same id stored under
			// another user is left alone.
			int num = db.delete("class", "user_id=? and class_id=?", new String[]{userId,classId+""});
			if(num>0){
				result=true;
				LogUtils.logInfo(this.getClass(), "删除班级/组-成功");
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-删除班级/组："+e.getMessage());
		}finally {
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	/**
	 * 删除所有班级和组
	 */
	public int deleteAllClasses(){
		// Count of deleted rows, 0 on an empty table or on failure.
		int result=0;
		SQLiteDatabase db=null;
		try{
			db=dbHelper.getWritableDatabase();
			// 开始事务
			db.beginTransaction();
			// A null where clause removes every row in the table for every user_id, not just one
			// user's classes.
			result = db.delete("class", null, null);
			db.setTransactionSuccessful();
			// Logged after the transaction is marked successful, but the commit itself happens in
			// endTransaction inside finally.
			LogUtils.logInfo(this.getClass(), "删除所有班级和组：成功（共"+result+"个）");
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-删除所有班级和组："+e.getMessage());
		}finally {
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	/**
	 * 查询所有班级/组
	 * @param userId 用户id
	 */
	public ArrayList<ClassBean> listClasses(String userId){
		// Always returned non-null: empty when the user has no rows or the query fails, and
		// holding the rows read so far if an exception is thrown partway through the loop.
		ArrayList<ClassBean> classes = new ArrayList<ClassBean>();
		// try-with-resources closes the database when the block exits, whether it returns normally
		// or throws.
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()){
			// A null column list selects every column, so the getColumnIndex lookups below find
			// all the columns the table defines.
			Cursor cursor = db.query("class", null, "user_id=?",new String[]{userId}, null, null, null);
			// 游标遍历所有记录，直到指向最后面的空记录
			while (cursor.moveToNext()) {
				ClassBean classBean = new ClassBean();
				// getColumnIndex returns -1 for a column that is not in the result; the bean field
				// then keeps its ClassBean default and a warning is logged for that row.
				int classIdIndex = cursor.getColumnIndex("class_id");
				if (classIdIndex >= 0) {
					classBean.classId = cursor.getInt(classIdIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_id' not found");
				}
				int classNameIndex = cursor.getColumnIndex("class_name");
				if (classNameIndex >= 0) {
					classBean.className = cursor.getString(classNameIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_name' not found");
				}
				int classNumberIndex = cursor.getColumnIndex("class_number");
				if (classNumberIndex >= 0) {
					classBean.classNumber = cursor.getString(classNumberIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_number' not found");
				}
				int createTimeIndex = cursor.getColumnIndex("create_time");
				if (createTimeIndex >= 0) {
					// create_time is read with getInt, so the value comes back as a 32-bit int.
					classBean.createTime = cursor.getInt(createTimeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'create_time' not found");
				}
				int typeIndex = cursor.getColumnIndex("type");
				if (typeIndex >= 0) {
					classBean.classType = cursor.getInt(typeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'type' not found");
				}
				int teacherTypeIndex = cursor.getColumnIndex("teacher_type");
				if (teacherTypeIndex >= 0) {
					classBean.teacherType = cursor.getInt(teacherTypeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'teacher_type' not found");
				}
				int isReplyIndex = cursor.getColumnIndex("can_reply");
				if (isReplyIndex >= 0) {
					classBean.isReply = cursor.getInt(isReplyIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'can_reply' not found");
				}
				int teacherNumsIndex = cursor.getColumnIndex("teacher_num");
				if (teacherNumsIndex >= 0) {
					classBean.teacherNums = cursor.getInt(teacherNumsIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'teacher_num' not found");
				}
				int parentNumsIndex = cursor.getColumnIndex("parent_num");
				if (parentNumsIndex >= 0) {
					classBean.parentNums = cursor.getInt(parentNumsIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'parent_num' not found");
				}
				classes.add(classBean);
			}
			// Closed before the try block closes the database that owns the cursor.
			cursor.close();
			LogUtils.logInfo(this.getClass(), "查询所有班级和组：数量=" + classes.size());
		} catch (Exception e) {
			LogUtils.logInfo(this.getClass(), "数据库异常-查询所有班级和组：" + e.getMessage());
		}
		return classes;
	}

	/**
	 * 查询所有班级/组
	 * @param userId 用户id
	 * @param type 班级/组类型
	 */
	public ArrayList<ClassBean> listClasses(String userId,int type){
		// Same row mapping as the single-argument listClasses, with an extra filter on the type
		// column.
		ArrayList<ClassBean> classes=new ArrayList<ClassBean>();
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()){
			// type is passed as a string argument, e.g. 2 becomes "2", and compared with the
			// stored type column.
			Cursor cursor = db.query("class", null, "user_id=? and type=?",new String[]{userId,type+""}, null, null, null);
			// 游标遍历所有记录，直到指向最后面的空记录
			while (cursor.moveToNext()) {
				ClassBean classBean=new ClassBean();
				int classIdIndex = cursor.getColumnIndex("class_id");
				if (classIdIndex >= 0) {
					classBean.classId = cursor.getInt(classIdIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_id' not found.");
				}
				int classNameIndex = cursor.getColumnIndex("class_name");
				if (classNameIndex >= 0) {
					classBean.className = cursor.getString(classNameIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_name' not found.");
				}
				int classNumberIndex = cursor.getColumnIndex("class_number");
				if (classNumberIndex >= 0) {
					classBean.classNumber = cursor.getString(classNumberIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_number' not found.");
				}
				int createTimeIndex = cursor.getColumnIndex("create_time");
				if (createTimeIndex >= 0) {
					classBean.createTime = cursor.getInt(createTimeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'create_time' not found.");
				}
				int typeIndex = cursor.getColumnIndex("type");
				if (typeIndex >= 0) {
					classBean.classType = cursor.getInt(typeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'type' not found.");
				}
				int teacherTypeIndex = cursor.getColumnIndex("teacher_type");
				if (teacherTypeIndex >= 0) {
					classBean.teacherType = cursor.getInt(teacherTypeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'teacher_type' not found.");
				}
				int isReplyIndex = cursor.getColumnIndex("can_reply");
				if (isReplyIndex >= 0) {
					classBean.isReply = cursor.getInt(isReplyIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'can_reply' not found.");
				}
				int teacherNumsIndex = cursor.getColumnIndex("teacher_num");
				if (teacherNumsIndex >= 0) {
					classBean.teacherNums = cursor.getInt(teacherNumsIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'teacher_num' not found.");
				}
				int parentNumsIndex = cursor.getColumnIndex("parent_num");
				if (parentNumsIndex >= 0) {
					classBean.parentNums = cursor.getInt(parentNumsIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'parent_num' not found.");
				}
				classes.add(classBean);
			}
			cursor.close();
			LogUtils.logInfo(this.getClass(), "查询所有班级/组：数量="+classes.size());
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-查询所有班级/组："+e.getMessage());
		}
		return classes;
	}

	/**
	 * 按班级/组类型和名称查询班级/组
	 * @param userId 用户id
	 * @param type 类型
	 * @param className 关键字
	 */
	public ArrayList<ClassBean> listClasses(String userId,int type,String className){
		// Same row mapping again, narrowed by type and by a substring match on class_name.
		ArrayList<ClassBean> classes=new ArrayList<ClassBean>();
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()){
			// The keyword is wrapped in % on both sides, so "math" becomes "%math%" and matches
			// any name containing it. % and _ typed by the user are not escaped and act as LIKE
			// wildcards. A null className becomes the literal "%null%" through string
			// concatenation.
			Cursor cursor = db.query("class", null, "user_id=? and type=? and class_name like ?",new String[]{userId,type+"","%" + className + "%"}, null, null, null);
			// 游标遍历所有记录，直到指向最后面的空记录
			while (cursor.moveToNext()) {
				ClassBean classBean=new ClassBean();
				int classIdIndex = cursor.getColumnIndex("class_id");
				if (classIdIndex >= 0) {
					classBean.classId = cursor.getInt(classIdIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_id' not found");
				}
				int classNameIndex = cursor.getColumnIndex("class_name");
				if (classNameIndex >= 0) {
					classBean.className = cursor.getString(classNameIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_name' not found");
				}
				int classNumberIndex = cursor.getColumnIndex("class_number");
				if (classNumberIndex >= 0) {
					classBean.classNumber = cursor.getString(classNumberIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'class_number' not found");
				}
				int createTimeIndex = cursor.getColumnIndex("create_time");
				if (createTimeIndex >= 0) {
					classBean.createTime = cursor.getInt(createTimeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'create_time' not found");
				}
				int typeIndex = cursor.getColumnIndex("type");
				if (typeIndex >= 0) {
					classBean.classType = cursor.getInt(typeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'type' not found");
				}
				int teacherTypeIndex = cursor.getColumnIndex("teacher_type");
				if (teacherTypeIndex >= 0) {
					classBean.teacherType = cursor.getInt(teacherTypeIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'teacher_type' not found");
				}
				int isReplyIndex = cursor.getColumnIndex("can_reply");
				if (isReplyIndex >= 0) {
					classBean.isReply = cursor.getInt(isReplyIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'can_reply' not found");
				}
				int teacherNumsIndex = cursor.getColumnIndex("teacher_num");
				if (teacherNumsIndex >= 0) {
					classBean.teacherNums = cursor.getInt(teacherNumsIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'teacher_num' not found");
				}
				int parentNumsIndex = cursor.getColumnIndex("parent_num");
				if (parentNumsIndex >= 0) {
					classBean.parentNums = cursor.getInt(parentNumsIndex);
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'parent_num' not found");
				}
				classes.add(classBean);
			}
			cursor.close();
			LogUtils.logInfo(this.getClass(), "查询所有班级/组：数量="+classes.size());
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-查询所有班级/组："+e.getMessage());
		}
		return classes;
	}

	/**
	 * 按班级/组id查询班级/组
	 * @param userId 用户id
	 * @param classId 班级/组id
	 */
	public ClassBean findClass(String userId,int classId){
		// Left null when no row matches user_id and class_id, or when the query throws.
		ClassBean classBean = null;
		try{
			// The inner try closes the database; the outer catch also handles exceptions thrown
			// while opening or closing it.
			try (SQLiteDatabase db = dbHelper.getReadableDatabase()){
				Cursor cursor = db.query("class", null,"user_id=? and class_id=?",new String[]{userId,classId+""}, null, null, null);
				// A loop rather than a single move: if more than one row matches, each new bean
				// replaces the previous one and the last row is returned.
				while (cursor.moveToNext()) {
					classBean = new ClassBean();
					int classIdIndex = cursor.getColumnIndex("class_id");
					if (classIdIndex >= 0) {
						classBean.classId = cursor.getInt(classIdIndex);
					} else {
						LogUtils.logInfo(getClass(),"Warning: Column 'class_id' not found");
					}
					// The fields are read in a different order from listClasses, but they are
					// looked up by name, so the order does not change the result.
					int createTimeIndex = cursor.getColumnIndex("create_time");
					if (createTimeIndex >= 0) {
						classBean.createTime = cursor.getInt(createTimeIndex);
					} else {
						LogUtils.logInfo(getClass(),"Warning: Column 'create_time' not found");
					}
					int classNameIndex = cursor.getColumnIndex("class_name");
					if (classNameIndex >= 0) {
						classBean.className = cursor.getString(classNameIndex);
					}else {
						LogUtils.logInfo(getClass(),"Warning: Column 'class_name' not found");
					}
					int classNumberIndex = cursor.getColumnIndex("class_number");
					if (classNumberIndex >= 0) {
						classBean.classNumber = cursor.getString(classNumberIndex);
					}else {
						LogUtils.logInfo(getClass(),"Warning: Column 'class_number' not found");
					}
					int typeIndex = cursor.getColumnIndex("type");
					if (typeIndex >= 0) {
						classBean.classType = cursor.getInt(typeIndex);
					} else {
						LogUtils.logInfo(getClass(),"Warning: Column 'type' not found");
					}
					int teacherTypeIndex = cursor.getColumnIndex("teacher_type");
					if (teacherTypeIndex >= 0) {
						classBean.teacherType = cursor.getInt(teacherTypeIndex);
					} else {
						LogUtils.logInfo(getClass(),"Warning: Column 'teacher_type' not found");
					}
					int isReplyIndex = cursor.getColumnIndex("can_reply");
					if (isReplyIndex >= 0) {
						classBean.isReply = cursor.getInt(isReplyIndex);
					} else {
						LogUtils.logInfo(getClass(),"Warning: Column 'can_reply' not found");
					}
					int teacherNumsIndex = cursor.getColumnIndex("teacher_num");
					if (teacherNumsIndex >= 0) {
						classBean.teacherNums = cursor.getInt(teacherNumsIndex);
					} else {
						LogUtils.logInfo(getClass(),"Warning: Column 'teacher_num' not found");
					}
					int parentNumsIndex = cursor.getColumnIndex("parent_num");
					if (parentNumsIndex >= 0) {
						classBean.parentNums = cursor.getInt(parentNumsIndex);
					} else {
						LogUtils.logInfo(getClass(),"Warning: Column 'parent_num' not found");
					}
				}
				cursor.close();
			}
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-按班级/组id查询班级/组："+e.getMessage());
		}
		return classBean;
	}

	/**
	 * 修改全班家长可回复状态
	 * @param userId 用户id
	 * @param classId 班级/组id
	 * @param isReply 是否允许回复
	 */
	public int updateWholeCanReply(String userId,int classId,int isReply){
		// Returns the count of rows updated, 0 when no matching row exists or the update fails.
		int result=0;
		SQLiteDatabase db=null;
		try{
			db=dbHelper.getWritableDatabase();
			// 开始事务
			db.beginTransaction();
			// 准备好数据
			ContentValues values = new ContentValues();
			// The integer is stored as given with no range check; isCanReply treats only 0 as
			// allowing replies.
			values.put("can_reply", isReply);
			result=db.update("class",values,"user_id=? and class_id=?", new String[]{userId,classId+""});
			if(result>0)
				LogUtils.logInfo(this.getClass(), "修改全班家长可回复状态-成功，class_id="+classId+",isReply="+isReply);
			db.setTransactionSuccessful();
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-修改全班家长可回复状态："+e.getMessage());
		}finally {
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	/**
	 * 按班级/组id修改老师类型
	 * @param userId 用户id
	 * @param classId 班级/组id
	 * @param teacherType 老师类型
	 */
	public int updateClassTeacherType(String userId,int classId,int teacherType){
		// Like updateWholeCanReply, but changes teacher_type. The count is 0 for an unknown class,
		// and above 1 if duplicate rows share the same key.
		int result=0;
		SQLiteDatabase db=null;
		try{
			db=dbHelper.getWritableDatabase();
			// 开始事务
			db.beginTransaction();
			// 准备好数据
			ContentValues values = new ContentValues();
			values.put("teacher_type", teacherType);
			result=db.update("class",values,"user_id=? and class_id=?", new String[]{userId,classId+""});
			if(result>0)
				LogUtils.logInfo(this.getClass(), "修改老师类型-成功，class_id="+classId+",teacherType="+teacherType);
			db.setTransactionSuccessful();
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-修改老师类型："+e.getMessage());
		}finally {
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	/**
	 * 查询是否全班家长可回复
	 * @param userId 用户id
	 * @param classId 班级/组id
	 */
	public boolean isCanReply(String userId,int classId){
		// False unless a matching row exists and its can_reply is exactly 0. For example, after
		// updateWholeCanReply(u, c, 0) this returns true for (u, c); after storing 1, or any other
		// nonzero value, it returns false.
		boolean result=false;
		try(SQLiteDatabase db = dbHelper.getReadableDatabase()){
			Cursor cursor = db.query("class", null,"user_id=? and class_id=?",new String[]{userId,classId+""}, null, null, null);
			// 只看第一条记录
			if (cursor.moveToNext()) {
				int isReplyIndex = cursor.getColumnIndex("can_reply");
				if (isReplyIndex >= 0) {
					int isReply=cursor.getInt(isReplyIndex);
					if(isReply==0)
						result=true;
				} else {
					LogUtils.logInfo(getClass(),"Warning: Column 'can_reply' not found.");
				}
			}
			cursor.close();
		}catch(Exception e){
			LogUtils.logInfo(this.getClass(), "数据库异常-查询是否全班家长可回复："+e.getMessage());
		}
		return result;
	}

	/**
	 * 检查班级/组是否存在
	 * @param userId 用户id
	 * @param classId 班级/组id
	 */
	public boolean ifClassExist(String userId,int classId) {
		// True as soon as the query returns any row; no column values are read.
		boolean exist = false;
		// Declared outside the try so that finally can close it; it stays null when
		// getReadableDatabase threw, and then there is nothing to close.
		SQLiteDatabase db=null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("class", null, "user_id=? and class_id=?", new String[]{userId, classId + ""}, null, null, null);
			if (cursor.moveToNext())
				exist = true;
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(this.getClass(), "数据库异常-查询班级/组是否存在：" + e.getMessage());
		}finally {
			if(db!=null)
				db.close();
		}
		return exist;
	}
}
