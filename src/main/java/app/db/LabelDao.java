/*
 * Keeps one user's labels in the SQLite table "label" and turns its rows into Label objects. Every
 * method gets a database from the shared helper, runs one statement or a short series of queries,
 * and closes the database again. The write methods wrap their statement in a transaction and
 * commit it by calling setTransactionSuccessful before endTransaction. Each row has a local id
 * (column id) and a server id (label_id); rows with label_id 0 are the ones queryUnuploadedLabels
 * returns and updateServerIdByName fills in. Exceptions are caught and logged, so callers get
 * null, false, -1, 0 or an empty list instead.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.Label;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LabelDao {

	/**
	 * Created once per DAO; each method opens its own database from it and closes that database
	 * before returning.
	 */
	private InfoDatabaseHelper dbHelper;

	public LabelDao(Context context) {
		dbHelper = new InfoDatabaseHelper(context);
	}
	

	/**
	 * 添加标签 插入标签成功则返回该标签，失败则返回null
	 * 
	 * @param id
	 * @param labelid
	 * @param labelName
	 * @param create_time
	 * @param has_delete
	 * @return
	 */
	public Label insertLabel(String id, int labelid, String labelName, int create_time, String has_delete) {
		// Stays null unless the new row is read back, so a failed insert, an empty read-back or an
		// early exception all return null.
		Label label = null;
		// 打开数据库
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// 开启事务
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("user_id", id);
			values.put("label_id", labelid);
			values.put("name", labelName);
			values.put("create_time", create_time);
			values.put("has_delete", has_delete);
			// Android's insert returns -1 when the row could not be written, and otherwise the new
			// rowid used in the read-back query below.
			long rowid = db.insert("label", null, values);
			if (rowid == -1) {
				LogUtils.logInfo(getClass(), "添加标签：失败,labelName=" + labelName);
				// Nothing was written, so committing here changes nothing; the finally block still
				// ends the transaction and closes the database before null reaches the caller.
				db.setTransactionSuccessful();
				return null;
			}
			// Reads back the row just inserted by its rowid, so the returned id is that row's id
			// even when several rows share the name.
			try (Cursor cursor = db.query("label", null, "rowid=?", new String[] { String.valueOf(rowid) }, null, null, null)) {
				if (cursor.moveToNext()) {
					// Only id, label_id, create_time and name are copied; user_id and has_delete
					// stay at the Label defaults.
					label = new Label();
					int idIndex = cursor.getColumnIndex("id");
					if (idIndex >= 0) { // 如果idIndex有效
						label.id = cursor.getInt(idIndex); // 获取该列索引下的字段值
					} else {
						LogUtils.logInfo(getClass(), "Warning: Column 'id' not found");
					}
					int labelidIndex = cursor.getColumnIndex("label_id");
					if (labelidIndex >= 0) { // 如果labelidIndex有效
						label.labelid = cursor.getInt(labelidIndex); // 获取该列索引下的字段值
					} else {
						LogUtils.logInfo(getClass(), "Warning: Column 'label_id' not found");
					}
					int create_timeIndex = cursor.getColumnIndex("create_time");
					if (create_timeIndex >= 0) { // 如果create_timeIndex有效
						label.create_time = cursor.getInt(create_timeIndex); // 获取该列索引下的字段值
					} else {
						LogUtils.logInfo(getClass(), "Warning: Column 'create_time' not found");
					}
					int labelNameIndex = cursor.getColumnIndex("name");
					if (labelNameIndex >= 0) { // 如果labelNameIndex有效
						label.labelName = cursor.getString(labelNameIndex); // 获取该列索引下的字段值
					} else {
						LogUtils.logInfo(getClass(), "Warning: Column 'name' not found");
					}
				}
			}
			if (label!=null) {
				LogUtils.logInfo(getClass(), "添加标签：成功,id="+label.id+",labelName=" + label.labelName+",create_time=" + create_time);
			}else{
				LogUtils.logInfo(getClass(), "添加标签：失败，返回空标签");
			}
			// 设置事务标志为成功，当结束事务时就会提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加标签：,labelName=" + labelName+","+e.getMessage());
		} finally {
			// 结束事务，并关闭数据库
			if (db != null) {
				// endTransaction commits only when setTransactionSuccessful ran first, and rolls
				// back otherwise; it has to run before close.
				db.endTransaction();
				db.close();
			}
		}
		return label;
	}

	/**
	 * 删除标签
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteLabel(int id) {
		// 打开数据库
		SQLiteDatabase db = null;
		// Stays false when no row has this local id or when an exception is thrown.
		boolean isSuccess = false;
		try {
			db = dbHelper.getWritableDatabase();
			// 开启事务
			db.beginTransaction();
			// Removes the row outright, unlike updateDeleteState, which only changes has_delete.
			// The int becomes the selection argument through id + "".
			int rows = db.delete("label", "id=?", new String[] { id + "" });
			if (rows > 0) {
				isSuccess = true;
				LogUtils.logInfo(getClass(), "删除标签：成功,id=" + id);
			} else {
				LogUtils.logInfo(getClass(), "删除标签：失败,id=" + id);
			}
			// 设置事务标志为成功，当结束事务时就会提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除标签：,id=" + id+","+e.getMessage());
		} finally {
			// 结束事务，并关闭数据库
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return isSuccess;
	}

	/**
	 * 查询标签是否已经存在，存在则返回其服务端id，否则返回-1
	 * 
	 * @return
	 */
	public int queryLabelId(String userId, String labelName) {
		// -1 means no row matched or the query failed. A matching row that was never uploaded
		// returns its label_id of 0, so callers can tell "exists but not uploaded" (0) apart from
		// "absent" (-1).
		int id = -1;
		// 查询数据库实例
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			// has_delete is not filtered, so a soft-deleted label with this name still counts as
			// existing; when several rows match, only the first is read.
			Cursor cursor = db.query("label", null, "user_id=? and name=?", new String[] { userId, labelName }, null,
					null, null);
			if (cursor.moveToNext()) {
				int idIndex = cursor.getColumnIndex("label_id");
				if (idIndex >= 0) { // 如果idIndex有效
					id = cursor.getInt(idIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'label_id' not found");
				}
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询标签是否已经存在："+e.getMessage());
		}
		return id;
	}

	/**
	 * 查询标签库是否为空
	 * 
	 * @return
	 */
	public boolean isLabelTableEmpty(String userId) {
		// Starts true, so an exception is reported as an empty table.
		boolean isEmpty = true;
		SQLiteDatabase db = null;
		// 查询数据库实例
		try {
			db = dbHelper.getReadableDatabase();
			// Rows of every has_delete state count, so a user who has only soft-deleted labels is
			// not empty.
			Cursor cursor = db.query("label", null, "user_id=?", new String[] { userId }, null, null, null);
			// moveToNext returns false on a cursor with no rows, which is the empty case.
			isEmpty = !cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询标签库是否为空："+e.getMessage());
		}finally {
			// 关闭数据库连接
			if (db!=null) {
				db.close();
			}
		}
		return isEmpty;
	}

	/**
	 * 查询所有已/未删除标签
	 * 
	 * @param user_id
	 * @return
	 */
	public LinkedList<Label> queryLabelsByDeleteState(String user_id, String hasDelete) {
		// The list is returned empty when nothing matches or the query fails. If an exception is
		// thrown partway through the loop, the labels read before it are kept.
		LinkedList<Label> mList = new LinkedList<Label>();
		// 查询数据库实例
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			// has_delete is compared as text, so only rows whose stored value equals hasDelete
			// exactly are returned; the newest create_time comes first.
			Cursor cursor = db.query("label", null, "user_id=? and has_delete=?", new String[] { user_id, hasDelete },
					null, null, "create_time desc");
			while (cursor.moveToNext()) {
				Label label = new Label();
				int idIndex = cursor.getColumnIndex("id");
				if (idIndex >= 0) { // 如果idIndex有效
					label.id = cursor.getInt(idIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'id' not found");
				}
				int labelidIndex = cursor.getColumnIndex("label_id");
				if (labelidIndex >= 0) { // 如果labelidIndex有效
					label.labelid = cursor.getInt(labelidIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'label_id' not found");
				}
				int create_timeIndex = cursor.getColumnIndex("create_time");
				if (create_timeIndex >= 0) { // 如果create_timeIndex有效
					label.create_time = cursor.getInt(create_timeIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'create_time' not found");
				}
				int labelNameIndex = cursor.getColumnIndex("name");
				if (labelNameIndex >= 0) { // 如果labelNameIndex有效
					label.labelName = cursor.getString(labelNameIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'name' not found");
				}
				mList.add(label);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询所有已/未删除标签："+e.getMessage());
		}
		return mList;
	}
	
	/**
	 * 查询所有未上传标签
	 * @param user_id
	 * @return
	 */
	public ArrayList<Label> queryUnuploadedLabels(String user_id){
		ArrayList<Label> allLabels = new ArrayList<>();
		// 查询数据库实例
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			// The conditions label_id=0 and has_delete='no' are fixed in the SQL, and only user_id
			// is bound. Each returned Label therefore has labelid 0, ready for upload and a later
			// updateServerId.
			Cursor cursor = db.query("label", null, "user_id=? and label_id=0 and has_delete='no'", new String[] { user_id },
					null, null, null);
			while (cursor.moveToNext()) {
				Label label = new Label();
				int idIndex = cursor.getColumnIndex("id");
				if (idIndex >= 0) { // 如果idIndex有效
					label.id = cursor.getInt(idIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'id' not found");
				}
				int labelidIndex = cursor.getColumnIndex("label_id");
				if (labelidIndex >= 0) { // 如果labelidIndex有效
					label.labelid = cursor.getInt(labelidIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'label_id' not found");
				}
				int create_timeIndex = cursor.getColumnIndex("create_time");
				if (create_timeIndex >= 0) { // 如果create_timeIndex有效
					label.create_time = cursor.getInt(create_timeIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'create_time' not found");
				}
				int labelNameIndex = cursor.getColumnIndex("name");
				if (labelNameIndex >= 0) { // 如果labelNameIndex有效
					label.labelName = cursor.getString(labelNameIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'name' not found");
				}
				allLabels.add(label);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询所有未上传的标签："+e.getMessage());
		}
		return allLabels;
	}
	
	/**
	 * 根据标签服务端id查询本地id
	 * @param user_id
	 * @param labelid
	 * @return
	 */
	public int queryLocalIdByServerId(String user_id, int labelid) {
		// Returns 0 when nothing matches, unlike queryLabelId, which returns -1. For example,
		// labelid 57 is bound as "57", and a deleted row with that server id is skipped.
		int id = 0;
		// 打开数据实例
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			// When several live rows share the server id, only the first row's local id is
			// returned.
			Cursor cursor = db.query("label", null, "user_id=? and label_id=? and has_delete='no'",
					new String[] { user_id, labelid + "" }, null, null, null);
			if (cursor.moveToNext()) {
				int idIndex = cursor.getColumnIndex("id");
				if (idIndex >= 0) { // 如果idIndex有效
					id = cursor.getInt(idIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'id' not found");
				}
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-根据标签服务端id查询本地id："+e.getMessage());
		}
		return id;
	}

	/**
	 * 根据本地id查询标签，查询成功，则返回标签，查询失败，则返回空标签（未删除的标签）
	 * 
	 * @param id
	 * @return
	 */
	public Label queryLabelById(int id) {
		// Returns null both for a missing id and for a row whose has_delete is not 'no', so
		// callers cannot tell the two apart.
		Label label = null;
		// 查询数据实例
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			Cursor cursor = db.query("label", null, "id=? and has_delete='no'", new String[] { id + "" }, null, null,
					null);
			if (cursor.moveToNext()) {
				label = new Label();
				int idIndex = cursor.getColumnIndex("id");
				if (idIndex >= 0) { // 如果idIndex有效
					label.id = cursor.getInt(idIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'id' not found");
				}
				int labelidIndex = cursor.getColumnIndex("label_id");
				if (labelidIndex >= 0) { // 如果labelidIndex有效
					label.labelid = cursor.getInt(labelidIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'label_id' not found");
				}
				int labelNameIndex = cursor.getColumnIndex("name");
				if (labelNameIndex >= 0) { // 如果labelNameIndex有效
					label.labelName = cursor.getString(labelNameIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'name' not found");
				}
				int create_timeIndex = cursor.getColumnIndex("create_time");
				if (create_timeIndex >= 0) { // 如果create_timeIndex有效
					label.create_time = cursor.getInt(create_timeIndex); // 获取该列索引下的字段值
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'create_time' not found");
				}
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-根据本地id查询标签："+e.getMessage());
		}
		return label;

	}

	/**
	 * 根据指定的标签 id列表 查询所有标签
	 * 
	 * @param ids
	 * @return
	 */
	public ArrayList<Label> queryLabelsByIds(List<Integer> ids) {
		// Runs one query per id and keeps the order of ids. Missing or soft-deleted ids are
		// skipped, so the result can be shorter than ids, and a repeated id gives a repeated
		// Label. A null list throws inside the try and yields an empty result.
		ArrayList<Label> allLabels = new ArrayList<>();
		// 打开数据库
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			Cursor cursor = null;
			for (int i = 0; i < ids.size(); i++) {
				// 关闭上一次查询的游标
				if (cursor != null) {
					cursor.close();
				}
				// A null element turns into the string "null" through concatenation and matches no
				// row.
				cursor = db.query("label", null, "id=? and has_delete='no'", new String[] { ids.get(i) + "" }, null, null, null);
				if (cursor.moveToNext()) {
					Label label = new Label();
					int idIndex = cursor.getColumnIndex("id");
					if (idIndex >= 0) { // 如果idIndex有效
						label.id = cursor.getInt(idIndex); // 获取该列索引下的字段值
					} else {
						LogUtils.logInfo(getClass(), "Warning: Column 'id' not found");
					}
					int labelidIndex = cursor.getColumnIndex("label_id");
					if (labelidIndex >= 0) { // 如果labelidIndex有效
						label.labelid = cursor.getInt(labelidIndex); // 获取该列索引下的字段值
					} else {
						LogUtils.logInfo(getClass(), "Warning: Column 'label_id' not found");
					}
					int labelNameIndex = cursor.getColumnIndex("name");
					if (labelNameIndex >= 0) { // 如果labelNameIndex有效
						label.labelName = cursor.getString(labelNameIndex); // 获取该列索引下的字段值
					} else {
						LogUtils.logInfo(getClass(), "Warning: Column 'name' not found");
					}
					int create_timeIndex = cursor.getColumnIndex("create_time");
					if (create_timeIndex >= 0) { // 如果create_timeIndex有效
						label.create_time = cursor.getInt(create_timeIndex); // 获取该列索引下的字段值
					} else {
						LogUtils.logInfo(getClass(), "Warning: Column 'create_time' not found");
					}
					allLabels.add(label);
				}
			}
			// The last cursor opened in the loop is not closed by the loop itself, so it is closed
			// here.
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-根据本地id查询标签："+e.getMessage());
		}
		return allLabels;
	}
	
	/**
	 * 修改标签删除状态
	 * @param id
	 * @param hasDelete
	 * @return
	 */
	public boolean updateDeleteState(int id, String hasDelete) {
		// Stays false when no row has this local id or when the update throws.
		boolean isModifySuccess = false;
		// 打开数据库
		SQLiteDatabase db = null;
		try{
		db = dbHelper.getWritableDatabase();
		// 开启事务
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("has_delete", hasDelete);
		// Soft delete or restore by local id alone, with no user_id check; a label that is
		// soft-deleted still keeps its row and its label_id.
		int rows = db.update("label", values, "id=?", new String[] { id + "" });
		if (rows > 0) {
			isModifySuccess = true;
			LogUtils.logInfo(getClass(), "修改标签删除状态：成功,id="+id);
		}else{
			LogUtils.logInfo(getClass(), "修改标签删除状态：失败,id="+id);
		}
		// 设置事务标志为成功，当结束事务时就会提交事务
		db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-修改标签删除状态：,id="+id+","+e.getMessage());
		} finally {
			// 结束事务，并关闭数据库
			if (db!=null) {
				db.endTransaction();
				db.close();
			}
		}
		return isModifySuccess;
	}

	/**
	 * 根据本地id更新标签的服务端id
	 * @param id
	 * @param serverId
	 * @return
	 */
	public boolean updateServerId(int id, int serverId) {
		// Returns true when at least one row with this local id now has serverId as its label_id.
		boolean isModifySuccess = false;
		// 打开数据库
		SQLiteDatabase db = null;
		try{
		db = dbHelper.getWritableDatabase();
		// 开启事务
		db.beginTransaction();
		ContentValues values = new ContentValues();
		// Writing 0 here would make the row match queryUnuploadedLabels again.
		values.put("label_id", serverId);
		int rows = db.update("label", values, "id=?", new String[] { id+"" });
		if (rows > 0) {
			isModifySuccess = true;
			LogUtils.logInfo(getClass(), "更新标签的服务端id：成功,id="+id);
		}else{
			LogUtils.logInfo(getClass(), "更新标签的服务端id：失败,id="+id);
		}
		// 设置事务标志为成功，当结束事务时就会提交事务
		db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-更新标签的服务端id：,id="+id+","+e.getMessage());
		} finally {
			// 结束事务，并关闭数据库
			if (db!=null) {
				db.endTransaction();
				db.close();
			}
		}
		return isModifySuccess;
	}
	
	/**
	 * 根据标签名称更新标签的服务端id
	 * @param user_id
	 * @param name
	 * @param labelid
	 * @return
	 */
	public boolean updateServerIdByName(String user_id, String name, int labelid) {
		// Returns true when at least one row changed. For example, if two live rows for the same
		// user are both named "work" with label_id 0, both receive labelid and rows is 2.
		boolean isModifySuccess = false;
		// 打开数据库
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// 开启事务
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// After this update the row no longer has label_id 0, so queryUnuploadedLabels stops
			// returning it.
			values.put("label_id", labelid);
			// Matches only this user's not yet uploaded, not deleted row with that name, so
			// deleted labels and other users' labels keep their server ids.
			int rows = db.update("label", values, "user_id=? and name=? and label_id=0 and has_delete='no'",
					new String[] { user_id, name });
			if (rows > 0) {
				isModifySuccess = true;
				LogUtils.logInfo(getClass(), "更新标签的服务端id：成功,label_id=" + labelid + ",name=" + name);
			} else {
				LogUtils.logInfo(getClass(), "更新标签的服务端id：失败,label_id=" + labelid + ",name=" + name);
			}
			// 设置事务标志为成功，当结束事务时就会提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-更新标签的服务端id：,name=" + name + "," + e.getMessage());
		} finally {
			// 结束事务，并关闭数据库
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return isModifySuccess;
	}

}
