/*
 * Stores, reads, deletes and rewrites rows of the private_chat_audio table that tie voice clips to
 * one private chat message, keyed by user_id and student_id plus either message_id or local_time.
 * Each public method gets its own database from the shared helper, wraps its writes in a
 * transaction and closes the database before it returns, so the calls need no order between them.
 * Errors are caught and logged, not thrown, and callers then see an empty list, zero, false or
 * nothing.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 数据库：私聊消息和语音的关系表(private_chat_audio)的操作Dao
 */
public class ChatAudioDao {
	
	/**
	 * Shared by all methods; each call opens a database from it and closes it again in its own
	 * finally or try-with-resources.
	 */
	private InfoDatabaseHelper dbHelper;
	
	public ChatAudioDao(Context context) {
		dbHelper = new InfoDatabaseHelper(context);
	}
	
	
	/***
	 * 添加语音关系
	 * @param user_id
	 * @param student_id
	 * @param audios
	 * @param message_id
	 * @param local_time
	 */
	public void addAudioRelations(String user_id, int student_id, ArrayList<AudioFile> audios, int message_id,long local_time) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// The transaction commits all clips of a message together: if any exception is thrown,
			// setTransactionSuccessful is skipped and endTransaction rolls back every insert. An
			// insert that only returns -1 does not throw, so the other clips are still committed.
			db.beginTransaction();
			
			// One ContentValues is reused: the message columns are put once and each pass
			// overwrites file_id, url and duration, so every row carries the shared keys plus one
			// clip's fields.
			ContentValues values = new ContentValues();
			values.put("user_id", user_id);
			values.put("student_id", student_id);
			values.put("message_id", message_id);
			// local_time is stored as text; the lookups below compare it with Long.toString, so
			// both sides use the same decimal form.
			values.put("local_time", Long.toString(local_time));
			for(int i=0;i<audios.size();i++) {
				values.put("file_id", audios.get(i).audioId);
				values.put("url", audios.get(i).urlHttp);
				values.put("duration",audios.get(i).audioTime);
				
				if (db.insert("private_chat_audio", null, values) != -1) {
					LogUtils.logInfo(getClass(),"添加一条语音关系-成功：message_id=" + message_id);
				} else {
					LogUtils.logInfo(getClass(),"添加一条语音关系-失败：message_id=" + message_id);
				}
			}		
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加一条或多条语音关系："+e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	
	/**
	 * 查询一条私聊消息的所有语音
	 * @param user_id
	 * @param student_id
	 * @param message_id
	 * @param local_time
	 * @return 找到的所有语音集合
	 */
	public ArrayList<AudioFile> queryAudioByMessage(String user_id, int student_id, int message_id,long local_time) {
		ArrayList<AudioFile> audios = new ArrayList<AudioFile>();
		
		// A zero key is swapped for -1 so it takes no part in the match: with message_id=0 and
		// local_time=1700 the filter becomes message_id=-1 or local_time=1700, and rows of other
		// messages that also hold message_id 0 are not returned.
		if (message_id == 0) {
			message_id = -1;
		}
		
		if (local_time == 0) {
			local_time = -1;
		}
		
		// try-with-resources closes the database when the block ends, also after an exception, in
		// which case the entries built so far are returned.
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()){
			Cursor cursor = db.query("private_chat_audio",
					null, "user_id=? and student_id=? and (message_id=? or local_time=?)", 
					new String[] { user_id,Integer.toString(student_id),Integer.toString(message_id),
							Long.toString(local_time)}, null, null, null);
			
			while (cursor.moveToNext()) {
				AudioFile audioTemp = new AudioFile();
				
				// getColumnIndex returns -1 when a column is absent; the field then keeps its
				// AudioFile default and only a warning is logged.
				int idIndex = cursor.getColumnIndex("id");
				if (idIndex >= 0) {
					audioTemp.id = cursor.getInt(idIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'id' not found in audio query");
				}
				
				int urlIndex = cursor.getColumnIndex("url");
				if (urlIndex >= 0) {
					audioTemp.urlHttp = cursor.getString(urlIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'url' not found in audio query");
				}
				
				int fileIdIndex = cursor.getColumnIndex("file_id");
				if (fileIdIndex >= 0) {
					audioTemp.audioId = cursor.getInt(fileIdIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'file_id' not found in audio query");
				}
				
				int durationIndex = cursor.getColumnIndex("duration");
				if (durationIndex >= 0) {
					audioTemp.audioTime = cursor.getInt(durationIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'duration' not found in audio query");
				}
				
				audios.add(audioTemp);
			}
			
			LogUtils.logInfo(getClass(),"查询一条私聊消息的所有语音：message_id=" + message_id+","
					+"共"+audios.size()+"个文件");
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询一条私聊消息的所有语音："+e.getMessage());
		} 

		return audios;
	}
	
	/**
	 * 删除一条私聊消息的所有语音
	 * @param user_id
	 * @param student_id
	 * @param message_id
	 * @param local_time
	 * @return 删除的语音数量
	 */
	public int deleteAudioByMessage(String user_id, int student_id, int message_id,
			long local_time) {
		int nDelSum = 0;
		
		// Same zero-to-minus-one substitution as in queryAudioByMessage, so this delete hits
		// exactly the rows that query would return.
		if (message_id == 0) {
			message_id = -1;
		}
		
		if (local_time == 0) {
			local_time = -1;
		}
		
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			
			nDelSum = db.delete("private_chat_audio", "user_id=? and student_id=? and (message_id=? or local_time=?)", 
					new String[] { user_id,Integer.toString(student_id),Integer.toString(message_id),
							Long.toString(local_time)});
			if (nDelSum>0) {
				LogUtils.logInfo(getClass(),"删除一条私聊消息的所有语音-成功：message_id="+message_id+"，"+"共"+nDelSum+"个文件");
			} else {
				LogUtils.logInfo(getClass(),"删除一条私聊消息的所有语音-失败：message_id="+message_id);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一条私聊消息的所有语音："+e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		
		// The number of rows the delete removed, or 0 when nothing matched or an exception came
		// before the delete ran.
		return nDelSum;
	}
	
	/**
	 * 按local_time更新一条私聊消息的所有语音
	 * @param user_id
	 * @param student_id
	 * @param values
	 * @param local_time
	 * @return 是否更新成功
	 */
	public boolean updateAppTime(String user_id, int student_id,
			ContentValues values, long local_time) {
		// Unlike the other lookups this one matches on local_time alone and does no zero
		// substitution; the caller's values decide which columns change in every matching row.
		boolean bUpdate = false;

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			int nChangeSum = db.update("private_chat_audio", values,
					 "user_id=? and student_id=? and local_time=?", 
					 new String[] {
						user_id,Integer.toString(student_id), Long.toString(local_time) });

			if (nChangeSum > 0) {
				bUpdate = true;
				LogUtils.logInfo(getClass(),"更新一条私聊消息的所有语音的APPTime" + " - 成功: local_time=" + local_time);
			} else {
				bUpdate = false;
				LogUtils.logInfo(getClass(),"更新一条私聊消息的所有语音的APPTime" + " - 失败: local_time=" + local_time);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "更新一条私聊消息的所有语音的APPTime-异常："+e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return bUpdate;
	}
	
	
	/**
	 * 先删除一条私聊消息已有的所有语音，再重新添加传入的语音
	 * 
	 */
	public void replaceAudioByMessage(String user_id, int student_id, ArrayList<AudioFile> audios, int message_id,long local_time) {
		SQLiteDatabase db = null;
		try {
			
			// 仅删除条件使用-1代替0，插入时仍用原值
			int deleteMessageId = message_id == 0 ? -1 : message_id;
			// The delete and the inserts run in one transaction, so an exception during any insert
			// also undoes the delete and the old clips stay in place.
			long deleteLocalTime = local_time == 0 ? -1 : local_time;
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			
			int nDelSum = db.delete("private_chat_audio", "user_id=? and student_id=? and (message_id=? or local_time=?)", 
					new String[] { user_id,Integer.toString(student_id),Integer.toString(deleteMessageId),
							Long.toString(deleteLocalTime)});
			if (nDelSum>0) {
				LogUtils.logInfo(getClass(),"删除一条私聊消息的所有语音-成功：message_id="+message_id+"，"+"共"+nDelSum+"个文件");
			} else {
				LogUtils.logInfo(getClass(),"删除一条私聊消息的所有语音-失败：message_id="+message_id);
			}
			
			ContentValues values = new ContentValues();
			values.put("user_id", user_id);
			values.put("student_id", student_id);
			// Rows are written with the original message_id and local_time, even when 0; only the
			// delete filter used -1.
			values.put("message_id", message_id);
			values.put("local_time", Long.toString(local_time));
			for(int i=0;i<audios.size();i++) {
				values.put("file_id", audios.get(i).audioId);
				values.put("url", audios.get(i).urlHttp);
				values.put("duration",audios.get(i).audioTime);
				
				if (db.insert("private_chat_audio", null, values) != -1) {
					LogUtils.logInfo(getClass(),"添加一条语音关系-成功：message_id=" + message_id);
				} else {
					LogUtils.logInfo(getClass(),"添加一条语音关系-失败：message_id=" + message_id);
				}
			}		
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一条私聊消息的所有语音："+e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
	
}
