/*
 * Stores and reads the image rows tied to a private-chat message in the private_chat_pic table,
 * keyed by user id, student id and either the server message id or the local time. Each method
 * gets a database from the shared helper and closes it before returning. Writes run in a
 * transaction that commits only if no exception occurs. Results are logged, and exceptions are
 * caught and logged rather than thrown. Delete and query match on either key, and map a zero key
 * to -1 so that an unset key cannot match.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

public class PrivateChatPicDao {

	/**
	 * Created once per DAO; every method opens its own database from it and closes that database
	 * before returning.
	 */
	private InfoDatabaseHelper dbHelper;

	public PrivateChatPicDao(Context context) {
		this.dbHelper = new InfoDatabaseHelper(context);
	}

	/**
	 * 添加一条或多条图片关系
	 */
	public void insertImages(String userId, int studentId,
			ArrayList<ImageFile> imageList, int msgid, long local_time) {

		SQLiteDatabase db = null;
		try {

			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// One ContentValues is reused for every image. The four message keys are set once, and
			// the per-image columns below are overwritten on each pass, so every inserted row
			// carries the same message keys. An empty list inserts nothing but still commits.
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("student_id", studentId);
			values.put("message_id", msgid);
			values.put("local_time", Long.toString(local_time));
			// 输入所有图片
			for (int i = 0; i < imageList.size(); i++) {

				values.put("file_id", imageList.get(i).imgId);
				values.put("url_small", imageList.get(i).smallUrlHttp);
				values.put("url_big", imageList.get(i).bigUrlHttp);
				values.put("url_original", imageList.get(i).originalUrl);
				values.put("original_image_url",
						imageList.get(i).originalImageUrl);

				// insert returns -1 on failure instead of throwing, so a failed row is only logged
				// and the loop goes on with the next image.
				long rst = db.insert("private_chat_pic", null, values);
				if (rst != -1) {
					LogUtils.logInfo(getClass(), "添加一条图片关系-成功："
							+ "message_id=" + msgid + ",local_time="
							+ local_time);
				} else {
					LogUtils.logInfo(getClass(), "添加一条图片关系-失败："
							+ "message_id=" + msgid + ",local_time="
							+ local_time);
				}
			}
			// Reached only when nothing threw. Otherwise endTransaction in the finally block rolls
			// back every row inserted by this call.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加一条或多条图片关系："
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 删除一条私聊消息的所有照片
	 * 
	 * @param messageId
	 *            服务端消息ID
	 * @param appTime
	 *            客户端本地消息ID
	 */
	public int deleteMessageImages(String userId, int studentId,
			int messageId, long appTime) {

		int records = 0;
		SQLiteDatabase db = null;
		try {

			// A zero key becomes -1 so that it cannot match rows whose column is also zero. For
			// example, messageId 0 and appTime 1700 give "message_id=-1 or local_time=1700", so
			// only the local-time key selects rows.
			messageId = messageId == 0 ? -1 : messageId;
			appTime = appTime == 0 ? -1 : appTime;

			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// The count of deleted rows is what the method returns. If an exception occurs, the
			// method returns 0 and the delete is rolled back.
			records = db
					.delete("private_chat_pic",
							"user_id=? and student_id=? and (message_id=? or local_time=?)",
							new String[] { userId,
									Integer.toString(studentId),
									Integer.toString(messageId),
									Long.toString(appTime) });
			if (records > 0) {
				LogUtils.logInfo(getClass(), "删除一条私聊消息的所有照片-成功："
						+ "，共" + records + "张");
			} else {
				LogUtils.logInfo(getClass(),
						"删除一条私聊消息的所有照片-失败");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(),
					"数据库异常-删除一条私聊消息的所有照片：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return records;
	}

	/**
	 * 查询一条私聊消息的所有照片
	 * 
	 * @param messageId
	 *            服务端消息ID
	 * @param appTime
	 *            客户端本地消息ID
	 */
	public ArrayList<ImageFile> queryMessageImages(String userId,
			int studentId, int messageId, long appTime) {

		ArrayList<ImageFile> records = new ArrayList<ImageFile>();
		try {

			messageId = messageId == 0 ? -1 : messageId;
			appTime = appTime == 0 ? -1 : appTime;
			// try-with-resources closes the database when the block ends. Reads use no
			// transaction.
			try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
				Cursor cursor = db
						.query("private_chat_pic",
								null,
								"user_id=? and student_id=? and (message_id=? or local_time=?)",
								new String[] { userId,
										Integer.toString(studentId),
										Integer.toString(messageId),
										Long.toString(appTime) },
								null, null, null);

				// Each row becomes one ImageFile. If a column is absent, that is logged and the
				// field keeps its default value instead of failing the row.
				while (cursor.moveToNext()) {
					ImageFile t1 = new ImageFile();

					int idIndex = cursor.getColumnIndex("id");
					if (idIndex >= 0) {
						t1.id = cursor.getInt(idIndex);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'id' not found in image cursor");
					}

					int fileIdIndex = cursor.getColumnIndex("file_id");
					if (fileIdIndex >= 0) {
						t1.imgId = cursor.getInt(fileIdIndex);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'file_id' not found in image cursor");
					}

					int urlSmallIndex = cursor.getColumnIndex("url_small");
					if (urlSmallIndex >= 0) {
						t1.smallUrlHttp = cursor.getString(urlSmallIndex);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'url_small' not found in image cursor");
					}

					int urlBigIndex = cursor.getColumnIndex("url_big");
					if (urlBigIndex >= 0) {
						t1.bigUrlHttp = cursor.getString(urlBigIndex);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'url_big' not found in image cursor");
					}

					int urlOriginalIndex = cursor.getColumnIndex("url_original");
					if (urlOriginalIndex >= 0) {
						t1.originalUrl = cursor.getString(urlOriginalIndex);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'url_original' not found in image cursor");
					}

					int originalImageUrlIndex = cursor.getColumnIndex("original_image_url");
					if (originalImageUrlIndex >= 0) {
						t1.originalImageUrl = cursor.getString(originalImageUrlIndex);
					} else {
						LogUtils.logInfo(getClass(),
								"Warning: Column 'original_image_url' not found in image cursor");
					}

					records.add(t1);
				}
				LogUtils.logInfo(getClass(), "查询一条私聊消息的所有照片："
						+ ",共" + records.size() + "张");
				cursor.close();
				
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(),
					"查询一条私聊消息的所有照片-异常：" + e.getMessage());
		}
		// After an exception, this holds whatever rows were read before it, which may be none.
		return records;
	}

	/**
	 * 删除旧的图片，添加新图片
	 * 
	 * @param msgid
	 *            服务端消息ID
	 */
	public void replaceMessageImages(String userId, int studentId,
			ArrayList<ImageFile> imageList, int msgid, long local_time) {

		SQLiteDatabase db = null;
		try {

			// 删除时用-1代替0，新增时仍用原值
			int deleteMsgid = msgid == 0 ? -1 : msgid;
			// Only the delete uses the -1 form. The inserted rows keep the caller's original
			// values, so a message stored with local_time 0 is still written as 0.
			long deleteLocalTime = local_time == 0 ? -1 : local_time;

			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			//删除旧的图片
			int records = db
					.delete("private_chat_pic",
							"user_id=? and student_id=? and (message_id=? or local_time=?)",
							new String[] { userId,
									Integer.toString(studentId),
									Integer.toString(deleteMsgid),
									Long.toString(deleteLocalTime) });
			// Finding no old rows is logged as a failure, but the insert still proceeds. Because
			// the delete and the inserts share one transaction, an exception leaves the old images
			// in place.
			if (records > 0) {
				LogUtils.logInfo(getClass(), "删除一条私聊消息的所有照片-成功："
						+ "，共" + records + "张");
			} else {
				LogUtils.logInfo(getClass(),
						"删除一条私聊消息的所有照片-失败：" + "message_id=" + msgid);
			}

			//新增图片
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("student_id", studentId);
			values.put("message_id", msgid);
			values.put("local_time", Long.toString(local_time));
			// 输入所有图片
			for (int i = 0; i < imageList.size(); i++) {

				values.put("file_id", imageList.get(i).imgId);
				values.put("url_small", imageList.get(i).smallUrlHttp);
				values.put("url_big", imageList.get(i).bigUrlHttp);
				values.put("url_original", imageList.get(i).originalUrl);
				values.put("original_image_url",
						imageList.get(i).originalImageUrl);

				long rst = db.insert("private_chat_pic", null, values);
				if (rst != -1) {
					LogUtils.logInfo(getClass(), "添加一条图片关系-成功："
							+ "message_id=" + msgid);
				} else {
					LogUtils.logInfo(getClass(), "添加一条图片关系-失败："
							+ "message_id=" + msgid);
				}
			}
			// Commits the delete and all inserts together. If any step threw, endTransaction in
			// the finally block discards both.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(),
					"数据库异常-更新一条私聊消息的所有照片：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 更新一条私聊消息的所有照片的appTime
	 * 
	 * @param values
	 *            要更新的列
	 * @param appTimeOld
	 *            原来的local_time
	 */
	public boolean updateAppTime(String userId, int studentId,
			ContentValues values, long appTimeOld) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Rows are matched on local_time only, never on message_id, and appTimeOld is not
			// mapped from zero, so 0 matches rows stored with 0. The caller's values decide which
			// columns change.
			int count = db
					.update("private_chat_pic",
							values,
							"user_id=? and student_id=? and local_time=?",
							new String[] { userId,
									Integer.toString(studentId),
									Long.toString(appTimeOld) });
			if (count > 0) {
				LogUtils.logInfo(getClass(),
						"更新一条私聊消息的所有照片的APPTime - 成功: local_time="
								+ appTimeOld);
				// true only when at least one row was updated. Zero matches and exceptions both
				// leave the result false.
				result = true;
			} else {
				LogUtils.logInfo(getClass(),
						"更新一条私聊消息的所有照片的APPTime - 失败: local_time="
								+ appTimeOld);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(),
					"更新一条私聊消息的所有照片的APPTime-异常：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

}
