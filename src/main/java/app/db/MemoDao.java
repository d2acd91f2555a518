/*
 * Stores and reads memo rows for one user in the local SQLite table "memo", copying each row's
 * columns into a MemoBean by column name. Every method asks the shared helper for a connection,
 * runs one query or one write, and closes that connection before returning, so the methods can be
 * called in any order. Rows are grouped for syncing by memo_id (zero versus positive) together
 * with the text flags need_upload and need_delete, which are compared with the exact strings 'yes'
 * and 'no'. Failures are caught and logged, never thrown: list reads then return what was
 * collected, and writes return false or 0.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.MemoBean;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 备忘录操作类
 */
public class MemoDao {

	/**
	 * The single helper all methods share; each method closes the database it gets from it before
	 * returning.
	 */
	private InfoDatabaseHelper dbHelper;

	public MemoDao(Context context) {
		// Building the helper here does not open the database; each method opens it when it runs.
		dbHelper = new InfoDatabaseHelper(context);
	}

	/**
	 * 方法：获取所有需要上传的备忘录记录
	 */
	public ArrayList<MemoBean> getNewMemosToUpload(String mFatherTrNo) {
		ArrayList<MemoBean> lisMemos = new ArrayList<MemoBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// Selects rows that still have memo_id 0, are marked need_upload 'yes', and are
				// not marked for deletion. SQLite compares these text flags exactly, so a value
				// such as 'YES' would not match.
				Cursor cursor = db
						.rawQuery(
								"select * from memo where user_id=? and memo_id = 0 and need_upload ='yes' and need_delete='no'",
								new String[] { mFatherTrNo });
				// Each row becomes a new bean. A column missing from the result is only logged,
				// and that bean field keeps its default value.
				while (cursor.moveToNext()) {
					MemoBean memo = new MemoBean();
					// 通过getColumnIndex方法获取指定列的索引号
					int id = cursor.getColumnIndex("id");
					if (id >= 0) {
						memo.id = cursor.getInt(id);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'id' not found");
					}

					int memoID = cursor.getColumnIndex("memo_id");
					if (memoID >= 0) {
						memo.memoID = cursor.getInt(memoID);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_id' not found");
					}
					// 已创建的备忘录主题
					int memoTitle = cursor.getColumnIndex("title");
					if (memoTitle >= 0) {
						memo.memoTitle = cursor.getString(memoTitle);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'title' not found");
					}
					// 已创建的备忘录创建时间
					int memoAddTime = cursor.getColumnIndex("memo_time");
					if (memoAddTime >= 0) {
						// memo_time is read with getInt, so stored times must fit in a Java int or
						// they will be cut down.
						memo.memoAddTime = cursor.getInt(memoAddTime);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_time' not found");
					}
					// 已创建的备忘录内容
					int memoText = cursor.getColumnIndex("memo_content");
					if (memoText >= 0) {
						memo.memoText = cursor.getString(memoText);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_content' not found");
					}
					// 上传标识
					int needUpload = cursor.getColumnIndex("need_upload");
					if (needUpload >= 0) {
						memo.needUpload = cursor.getString(needUpload);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_upload' not found");
					}
					int needDelete = cursor.getColumnIndex("need_delete");
					if (needDelete >= 0) {
						memo.needdelete = cursor.getString(needDelete);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_delete' not found");
					}

					lisMemos.add(memo);

				}
				cursor.close();
			} finally {
				db.close();
			}

		} catch (Exception e) {
			// The list is created before the try block, so callers always get a non-null list,
			// which is empty or partial after an error.
			LogUtils.logInfo(getClass(), "数据库异常-获取所有未删除的新增记事："
					+ e.getMessage());
		}
		return lisMemos;
	}

	/**
	 * 方法：获取所有需要上传更新的备忘录记录
	 */
	public ArrayList<MemoBean> getMemosNeedingUpdate(String mFatherTrNo) {
		ArrayList<MemoBean> lisMemos = new ArrayList<MemoBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// This query mirrors the one above but uses memo_id>0, so the two sets do not
				// overlap. A row with a negative memo_id lands in neither set, for example memo_id
				// -1 with need_upload 'yes'.
				Cursor cursor = db
						.rawQuery(
								"select * from memo where user_id=? and memo_id>0 and need_upload ='yes' and need_delete='no'",
								new String[] { mFatherTrNo });
				while (cursor.moveToNext()) {
					MemoBean memo = new MemoBean();
					// 通过getColumnIndex方法获取指定列的索引号
					int id = cursor.getColumnIndex("id");
					if (id >= 0) {
						memo.id = cursor.getInt(id);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'id' not found");
					}

					int memoID = cursor.getColumnIndex("memo_id");
					if (memoID >= 0) {
						memo.memoID = cursor.getInt(memoID);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_id' not found");
					}
					// 已创建的备忘录主题
					int memoTitle = cursor.getColumnIndex("title");
					if (memoTitle >= 0) {
						memo.memoTitle = cursor.getString(memoTitle);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'title' not found");
					}
					// 已创建的备忘录创建时间
					int memoAddTime = cursor.getColumnIndex("memo_time");
					if (memoAddTime >= 0) {
						memo.memoAddTime = cursor.getInt(memoAddTime);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_time' not found");
					}
					// 已创建的备忘录内容
					int memoText = cursor.getColumnIndex("memo_content");
					if (memoText >= 0) {
						memo.memoText = cursor.getString(memoText);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_content' not found");
					}
					// 上传标识
					int needUpload = cursor.getColumnIndex("need_upload");
					if (needUpload >= 0) {
						memo.needUpload = cursor.getString(needUpload);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_upload' not found");
					}
					int needDelete = cursor.getColumnIndex("need_delete");
					if (needDelete >= 0) {
						memo.needdelete = cursor.getString(needDelete);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_delete' not found");
					}

					lisMemos.add(memo);

				}
				cursor.close();
			} finally {
				db.close();
			}

		} catch (Exception e) {
			// As above, an error leaves the caller with whatever rows were read before it, and the
			// list is never null.
			LogUtils.logInfo(getClass(),
					"数据库异常-获取所有需要上传更新的记事：" + e.getMessage());
		}
		return lisMemos;
	}

	/**
	 * 方法：判断记事是否存在
	 * 
	 * @param userID
	 * @param memo_id
	 */
	public boolean existsMemo(String userID, int memo_id) {
		// Stays false on any exception, so a false result does not tell "no such memo" apart from
		// a database error.
		boolean isExists = false;

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// memo_id is bound as decimal text, for example 12 becomes "12". The check passes if
			// at least one row for this user has that memo_id.
			Cursor cursor = db.query("memo", null, "memo_id=? and user_id=?",
					new String[] { memo_id + "", userID }, null, null, null);

			if (cursor.moveToNext()) {
				isExists = true;
				LogUtils.logInfo(getClass(), "记事已经存在");
			} else {
				LogUtils.logInfo(getClass(), "记事不存在");
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询记事是否存在："
					+ e.getMessage());
		} finally {
			// The null check covers the case where getReadableDatabase throws before db is
			// assigned.
			if (db != null)
				db.close();
		}

		return isExists;
	}

	/**
	 * 方法：获取所有记事
	 * 
	 * @param userID
	 */
	public ArrayList<MemoBean> getAllMemos(String userID) {

		ArrayList<MemoBean> lisMemos = new ArrayList<MemoBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// Returns every row for the user, including rows marked need_delete 'yes' or
				// waiting for upload. There is no ORDER BY, so the order of the rows is not fixed.
				Cursor cursor = db.query("memo", null, "user_id=?",
						new String[] { userID }, null, null, null, null);
				while (cursor.moveToNext()) {
					MemoBean memo = new MemoBean();
					// 通过getColumnIndex方法获取指定列的索引号
					int id = cursor.getColumnIndex("id");
					if (id >= 0) {
						memo.id = cursor.getInt(id);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'id' not found");
					}

					int memoID = cursor.getColumnIndex("memo_id");
					if (memoID >= 0) {
						memo.memoID = cursor.getInt(memoID);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_id' not found");
					}
					// 已创建的备忘录主题
					int memoTitle = cursor.getColumnIndex("title");
					if (memoTitle >= 0) {
						memo.memoTitle = cursor.getString(memoTitle);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'title' not found");
					}
					// 已创建的备忘录创建时间
					int memoAddTime = cursor.getColumnIndex("memo_time");
					if (memoAddTime >= 0) {
						memo.memoAddTime = cursor.getInt(memoAddTime);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_time' not found");
					}
					// 已创建的备忘录内容
					int memoText = cursor.getColumnIndex("memo_content");
					if (memoText >= 0) {
						memo.memoText = cursor.getString(memoText);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_content' not found");
					}
					// 上传标识
					int needUpload = cursor.getColumnIndex("need_upload");
					if (needUpload >= 0) {
						memo.needUpload = cursor.getString(needUpload);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_upload' not found");
					}
					int needDelete = cursor.getColumnIndex("need_delete");
					if (needDelete >= 0) {
						memo.needdelete = cursor.getString(needDelete);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_delete' not found");
					}

					lisMemos.add(memo);

				}
				cursor.close();
			} finally {
				db.close();
			}

		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-获取所有记事："
					+ e.getMessage());
		}
		return lisMemos;
	}

	/**
	 * 方法：根据条件查询记事
	 * 
	 * @param userID
	 * @param removeTime
	 * @param p_ref_memo_mark
	 */
	public ArrayList<MemoBean> queryMemosByTime(String userID, int removeTime,
			int p_ref_memo_mark) {
		ArrayList<MemoBean> lisMemos = new ArrayList<MemoBean>();
		MemoBean memo;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				Cursor cursor = null;
				// Chooses one of three page queries, each limited to 10 rows. A nonzero removeTime
				// with mark 0 pages forward: rows newer than removeTime, oldest first. A nonzero
				// removeTime with mark 1 pages backward: rows older than removeTime, newest first.
				// For example, removeTime=1000 with mark 1 returns up to 10 rows with memo_time
				// below 1000, starting from the one closest to 1000.
				if (removeTime != 0) {
					if (p_ref_memo_mark == 0) {
						cursor = db
								.rawQuery(
										"select * from memo where user_id=? and need_delete='no' and memo_time>? order by memo_time asc limit 0,10",
										new String[] { userID,
												removeTime + "" });
					} else if (p_ref_memo_mark == 1) {
						cursor = db
								.rawQuery(
										"select * from memo where user_id=? and need_delete='no' and memo_time<? order by memo_time desc limit 0,10",
										new String[] { userID,
												removeTime + "" });
					} else {
						// This is the only path where the method returns null rather than a list.
						// It happens when the mark is neither 0 nor 1; the finally block still
						// closes the database.
						return null;
					}
				} else {
					// With removeTime 0 the filter is memo_time>0, which gives the first page: the
					// 10 newest memos with a positive time.
					cursor = db
							.rawQuery(
									"select * from memo where user_id=? and need_delete='no' and memo_time>? order by memo_time desc limit 0,10",
									new String[] { userID, removeTime + "" });
				}
				// Rows marked need_delete 'yes' were already excluded by every branch, so the page
				// holds only memos that are still live.
				while (cursor.moveToNext()) {
					memo = new MemoBean();
					// 主键-ID
					int id = cursor.getColumnIndex("id");
					if (id >= 0) {
						memo.id = cursor.getInt(id);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'id' not found in memo query");
					}

					// 备忘录id
					int memoID = cursor.getColumnIndex("memo_id");
					if (memoID >= 0) {
						memo.memoID = cursor.getInt(memoID);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_id' not found in memo query");
					}
					// 已创建的备忘录主题
					int memoTitle = cursor.getColumnIndex("title");
					if (memoTitle >= 0) {
						memo.memoTitle = cursor.getString(memoTitle);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'title' not found in memo query");
					}
					// 已创建的备忘录创建时间
					int memoAddTime = cursor.getColumnIndex("memo_time");
					if (memoAddTime >= 0) {
						memo.memoAddTime = cursor.getInt(memoAddTime);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_time' not found in memo query");
					}

					// 已创建的备忘录内容
					int memoText = cursor.getColumnIndex("memo_content");
					if (memoText >= 0) {
						memo.memoText = cursor.getString(memoText);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_content' not found in memo query");
					}

					// 上传标识
					int needUpload = cursor.getColumnIndex("need_upload");
					if (needUpload >= 0) {
						memo.needUpload = cursor.getString(needUpload);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_upload' not found in memo query");
					}

					// 是否删除
					int needDelete = cursor.getColumnIndex("need_delete");
					if (needDelete >= 0) {
						memo.needdelete = cursor.getString(needDelete);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_delete' not found in memo query");
					}
					lisMemos.add(memo);

				}
				cursor.close();
			} finally {
				db.close();
			}

		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-根据条件查询记事："
					+ e.getMessage());
		}
		// An error during the query or the row copying still returns the list, which may be
		// partial or empty.
		return lisMemos;
	}

	/**
	 * 方法：查询最早的50条记事
	 */
	public ArrayList<MemoBean> getEarliestMemos(String mFatherTrNo) {
		ArrayList<MemoBean> lisMemos = new ArrayList<MemoBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// Picks up to 50 live rows that have no pending upload (need_upload 'no'), oldest
				// memo_time first. "limit 0,50" means offset 0 and at most 50 rows.
				Cursor cursor = db
						.rawQuery(
								"select * from memo where user_id=? and need_upload='no' and need_delete='no' order by memo_time asc limit 0,50",
								new String[] { mFatherTrNo });
				while (cursor.moveToNext()) {
					MemoBean memo = new MemoBean();
					// 通过getColumnIndex方法获取指定列的索引号
					int id = cursor.getColumnIndex("id");
					if (id >= 0) {
						memo.id = cursor.getInt(id);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'id' not found in memo query");
					}

					int memoID = cursor.getColumnIndex("memo_id");
					if (memoID >= 0) {
						memo.memoID = cursor.getInt(memoID);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_id' not found in memo query");
					}
					// 备忘录主题
					int memoTitle = cursor.getColumnIndex("title");
					if (memoTitle >= 0) {
						memo.memoTitle = cursor.getString(memoTitle);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'title' not found in memo query");
					}
					// 已创建的备忘录创建时间
					int memoAddTime = cursor.getColumnIndex("memo_time");
					if (memoAddTime >= 0) {
						memo.memoAddTime = cursor.getInt(memoAddTime);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_time' not found in memo query");
					}
					// 已创建的备忘录内容
					int memoText = cursor.getColumnIndex("memo_content");
					if (memoText >= 0) {
						memo.memoText = cursor.getString(memoText);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_content' not found in memo query");
					}
					// 上传标识
					int needUpload = cursor.getColumnIndex("need_upload");
					if (needUpload >= 0) {
						memo.needUpload = cursor.getString(needUpload);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_upload' not found in memo query");
					}

					// 是否删除
					int needDelete = cursor.getColumnIndex("need_delete");
					if (needDelete >= 0) {
						memo.needdelete = cursor.getString(needDelete);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_delete' not found in memo query");
					}

					lisMemos.add(memo);

				}
				cursor.close();
			} finally {
				// The database is closed even if reading the rows throws; the exception is then
				// logged by the outer catch.
				db.close();
			}

		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询最早的50条数据："
					+ e.getMessage());
		}
		return lisMemos;
	}

	/**
	 * 方法：修改备忘录记录
	 * 
	 * @param mIDName
	 * @param memo
	 * @param cv
	 */
	public boolean updateMemo(String mIDName, String memo, ContentValues cv) {
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// mIDName is placed into the WHERE clause as a column name, and only the value memo is
			// bound. Callers must pass an exact column name of the memo table, such as "id" or
			// "memo_id". Every matching row receives the values in cv.
			int rowCaffected = db.update("memo", cv, mIDName + "=?",
					new String[] { memo });
			if (rowCaffected > 0) {
				isSuccess = true;
				LogUtils.logInfo(getClass(), "修改记事：" + "成功");
			} else {
				LogUtils.logInfo(getClass(), "修改记事：" + "失败");
			}
			// The transaction is committed even when no row matched; the result is then simply
			// false. If an exception skips this line, endTransaction rolls back the update.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-修改记事：" + e.getMessage());
		} finally {
			if (db != null) {
				// endTransaction must run before close, so that it commits or rolls back on the
				// still-open connection.
				db.endTransaction();
				db.close();
			}
		}
		return isSuccess;
	}

	/**
	 * 方法：新增备忘录记录
	 * 
	 * @param userID
	 * @param memoID
	 * @param memoTitle
	 * @param memoTime
	 * @param memoContent
	 * @param needUpload
	 * @param needDelete
	 */
	public int insertMemo(String userID, int memoID, String memoTitle,
			int memoTime, String memoContent, String needUpload,
			String needDelete) {
		// Stays 0 if the insert or the lookup fails, so callers can treat 0 as "not inserted".
		int mID = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			// Every column is filled in by the caller, including memo_id and both flags. A new
			// local memo would use memo_id 0 and need_upload 'yes' to be picked up by
			// getNewMemosToUpload.
			cv.put("user_id", userID);
			cv.put("memo_id", memoID);
			cv.put("title", memoTitle);
			cv.put("memo_time", memoTime);
			cv.put("memo_content", memoContent);
			cv.put("need_upload", needUpload);
			cv.put("need_delete", needDelete);

			long rowId = db.insert("memo", null, cv);
			// The new row's id is found by looking up the row id that the insert returned. A
			// failed insert returns -1, which matches no row. The lookup runs inside the same
			// transaction, so it sees the row just inserted.
			Cursor cursor = db.query("memo", null,
					"rowid=?", new String[] { rowId + "" }, null, null, null);
			if (cursor.moveToNext()) {
				int id = cursor.getColumnIndex("id");
				if (id >= 0) {
					// The value returned is the row's id column, read back from the row that was
					// just inserted, not the rowid itself.
					mID = cursor.getInt(id);
				} else {
					LogUtils.logInfo(getClass(),
							"Warning: Column 'id' not found");
				}
				LogUtils.logInfo(getClass(), "添加记事成功");
			} else
				LogUtils.logInfo(getClass(), "添加记事失败");
			cursor.close();

			// If the insert failed, the transaction is still committed here, but nothing was
			// written and mID stays 0.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加记事：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		// An exception after the insert skips the commit, so endTransaction rolls the row back
		// while mID may already hold its id.
		return mID;
	}

	/**
	 * 方法：根据ID查询
	 * 
	 * @param mid
	 */
	public MemoBean getMemoById(String mid) {
		// Returns null when no row has this id or when the query fails; callers must check for
		// null.
		MemoBean memo = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// The id column is matched against the text form of mid, and only the first
				// matching row is copied.
				Cursor cursor = db.query("memo", null, "id=?",
						new String[] { String.valueOf(mid) }, null, null, null);
				if (cursor.moveToNext()) {
					memo = new MemoBean();
					int id = cursor.getColumnIndex("id");
					if (id >= 0) {
						memo.id = cursor.getInt(id);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'id' not found in memo query");
					}

					// 备忘录ID
					int memoID = cursor.getColumnIndex("memo_id");
					if (memoID >= 0) {
						memo.memoID = cursor.getInt(memoID);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_id' not found in memo query");
					}
					// 主题
					int memoTitle = cursor.getColumnIndex("title");
					if (memoTitle >= 0) {
						memo.memoTitle = cursor.getString(memoTitle);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'title' not found in memo query");
					}
					// 已创建的备忘录创建时间
					int memoAddTime = cursor.getColumnIndex("memo_time");
					if (memoAddTime >= 0) {
						memo.memoAddTime = cursor.getInt(memoAddTime);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_time' not found in memo query");
					}
					// 已创建的备忘录内容
					int memoText = cursor.getColumnIndex("memo_content");
					if (memoText >= 0) {
						memo.memoText = cursor.getString(memoText);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_content' not found in memo query");
					}
					// 上传标识
					int needUpload = cursor.getColumnIndex("need_upload");
					if (needUpload >= 0) {
						memo.needUpload = cursor.getString(needUpload);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_upload' not found in memo query");
					}

					// 删除标识
					int needDelete = cursor.getColumnIndex("need_delete");
					if (needDelete >= 0) {
						memo.needdelete = cursor.getString(needDelete);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'need_delete' not found in memo query");
					}

				}
				cursor.close();
			} finally {
				db.close();
			}

		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询单条记事："
					+ e.getMessage());
		}
		// When no row matched, no bean is created, so the null assigned at the start is returned.
		return memo;
	}

	/**
	 * 方法：获取所有需要删除的备忘录
	 */
	public ArrayList<MemoBean> getMemosToDelete(String mFatherTrNo) {
		ArrayList<MemoBean> lisMemos = new ArrayList<MemoBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// Selects rows marked need_delete 'yes' that have a positive memo_id. A row marked
				// for deletion while its memo_id is still 0 is not returned.
				Cursor cursor = db
						.rawQuery(
								"select * from memo where user_id=? and memo_id > 0 and need_delete='yes'",
								new String[] { mFatherTrNo });
				while (cursor.moveToNext()) {
					MemoBean memo = new MemoBean();
					// 通过getColumnIndex方法获取指定列的索引号
					int id = cursor.getColumnIndex("id");
					if (id >= 0) {
						memo.id = cursor.getInt(id);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'id' not found");
					}
					
					// Only id and memo_id are copied for these rows; title, time, content and the
					// flags keep their default values in the beans.
					int memoID = cursor.getColumnIndex("memo_id");
					if (memoID >= 0) {
						memo.memoID = cursor.getInt(memoID);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'memo_id' not found");
					}
					lisMemos.add(memo);
				}
				cursor.close();
			} finally {
				db.close();
			}

		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-获取所有需要删除的记事："
					+ e.getMessage());
		}
		// As with the other reads, the list may be empty or partial after an error, but it is
		// never null.
		return lisMemos;
	}

	/**
	 * 方法：删除所有记事
	 */
	public void deleteAllMemos() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// A null WHERE clause deletes every row in the table, for all users, not only the
			// current one.
			db.delete("memo", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Failures are only logged; the caller gets no result to tell whether the rows were
			// removed.
			LogUtils.logInfo(getClass(), "数据库异常-删除所有记事：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

	}

	/**
	 * 方法：删除一个记事
	 * 
	 * @param deleteMemo_id
	 */
	public boolean deleteMemo(int deleteMemo_id) {
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Matches the local id column, not memo_id. For example, deleteMemo(5) removes the row
			// whose id is 5, whatever its memo_id is.
			int deleteRow = db.delete("memo", "id=?",
					new String[] { deleteMemo_id + "" });
			if (deleteRow > 0) {
				isSuccess = true;
				LogUtils.logInfo(getClass(), "记事删除：" + "成功");
			} else {
				LogUtils.logInfo(getClass(), "记事删除：" + "失败");
			}

			// A delete that matched no rows is still committed and returns false. An exception
			// skips this commit, and the rollback happens in finally.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一个记事："
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		// True only if at least one row was deleted and no exception was thrown.
		return isSuccess;
	}

}
