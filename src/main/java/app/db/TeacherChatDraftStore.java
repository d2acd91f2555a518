/*
 * Keeps unsent private-chat text for each account and teacher id in the teacher_chat_draft table.
 * saveDraft writes it, queryDraft reads it back as a TeacherChat, deleteDraft removes it for one
 * pair and clearDrafts empties the table. Each call opens and closes its own database through
 * InfoDatabaseHelper, and errors raised in the try blocks are logged, not passed on.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.TeacherChat;
import com.jalvitro.utils.LogUtils;

/**
 * 教师私聊草稿的本地存储
 */
public class TeacherChatDraftStore{
	private InfoDatabaseHelper	helper;

	public TeacherChatDraftStore(Context context)
	{
		helper = new InfoDatabaseHelper(context);
	}

	/**
	 * Inserts a new row instead of updating, so saving twice for the same acc and tchrid leaves
	 * two rows unless deleteDraft runs between. Returns true when insert gave a row id other than
	 * -1.
	 */
	public boolean saveDraft(String acc,int tchrid,String draft)
	{
		boolean result = false;
		SQLiteDatabase database = null;
		try
		{
			database = helper.getWritableDatabase();
			database.beginTransaction();
			ContentValues nv = new ContentValues();
			nv.put("user_id", acc);
			nv.put("teacher_id", tchrid);
			nv.put("message_content", draft);
			long rsn = database.insert("teacher_chat_draft", null, nv);
			if(rsn != -1)
			{
				result = true;
				LogUtils.logInfo(getClass(), "保存教师私聊 草稿：成功");
			}
			else
			{
				LogUtils.logInfo(getClass(), "保存教师私聊 草稿：失败");
			}
			// Commits even when insert returned -1, because that failure comes back as a value,
			// not an exception.
			database.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-保存教师私聊 草稿：" + e.getMessage());
		}
		finally
		{
			if(database != null)
			{
				database.endTransaction();
				database.close();
			}
		}
		return result;
	}
	/**
	 * Removes all rows for this account and teacher pair, with tchrid passed as its decimal
	 * string. Returns false when nothing matched or an error occurred.
	 */
	public boolean deleteDraft(String acc,int tchrid){
		boolean result = false;
		SQLiteDatabase database = null;
		try
		{
			database = helper.getWritableDatabase();
			database.beginTransaction();
			int rsn = database.delete("teacher_chat_draft", "user_id=? and teacher_id=?", new String[]
			{
					acc, Integer.toString(tchrid)
			});
			if(rsn > 0)
			{
				result = true;
				LogUtils.logInfo(getClass(), "删除单条教师私聊 草稿：成功");
			}
			else
			{
				LogUtils.logInfo(getClass(), "删除单条教师私聊 草稿：失败");
			}
			database.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-删除单条教师私聊 草稿：" + e.getMessage());
		}
		finally
		{
			if(database != null)
			{
				database.endTransaction();
				database.close();
			}
		}
		return result;
	}
	public void clearDrafts()
	{
		SQLiteDatabase database = null;
		try
		{
			database = helper.getWritableDatabase();
			database.beginTransaction();
			// The deleted row count is ignored, so an empty table is not logged.
			database.delete("teacher_chat_draft", null, null);
			database.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-删除所有教师私聊 草稿：" + e.getMessage());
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
	 * Returns null when no draft matches or the query fails. With several matching rows, each loop
	 * pass builds a new TeacherChat, so the last row read wins.
	 */
	public TeacherChat queryDraft(String acc,int tchrid)
	{
		TeacherChat result = null;
		try(SQLiteDatabase database = helper.getReadableDatabase())
		{
			Cursor cursor = database.rawQuery("select message_content from teacher_chat_draft where user_id=? and teacher_id=?", new String[]
					{
							acc, Integer.toString(tchrid)
					});
			while(cursor.moveToNext())
			{
				result = new TeacherChat();
				// A missing column leaves messageText at its default in a non-null result.
				int index = cursor.getColumnIndex("message_content");
				if(index >= 0)
				{
					result.messageText = cursor.getString(index);
				}
			}
			cursor.close();
		}
		catch(Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-查询单个教师私聊 草稿：" + e.getMessage());
		}
		return result;
	}
}
