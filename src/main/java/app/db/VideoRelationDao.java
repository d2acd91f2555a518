/*
 * Records which videos belong to a note for a user, one video_relation row per video, and reads
 * them back as VideoFile objects. saveVideoRelations and deleteVideoRelations match on user and
 * note. hasVideos checks by note alone, for any user. Each method opens its own database and
 * closes it before returning; errors are logged, not thrown.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.VideoFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * Description:关联视频的增删查 <br>
 */
public class VideoRelationDao {
	private final InfoDatabaseHelper dbHelper;

	public VideoRelationDao(Context context) {
		dbHelper = new InfoDatabaseHelper(context);
	}

	/**
	 * Description:保存一条或多条视频关系
	 */
	public void saveVideoRelations(String userId, int noteId, ArrayList<VideoFile> videos) {
		// All inserts share one transaction: an exception rolls back the whole batch, while an
		// insert that only returns -1 is logged and the loop moves on.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// One ContentValues is reused. user_id and note_id are set once, and the three video
			// columns are overwritten on each pass, so every insert carries the current video.
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("note_id", noteId);
			for (int i = 0; i < videos.size(); i++) {
				values.put("video_id", videos.get(i).mp4Id);
				values.put("video_url_whole", videos.get(i).mp4UrlHttp);
				values.put("video_url_original", videos.get(i).originalUrl);
				long rowId = db.insert("video_relation", null, values);
				if (rowId != -1) {
					LogUtils.logInfo(getClass(), "保存一条视频：成功");
				
				} else {
					LogUtils.logInfo(getClass(), "保存一条视频：失败");
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加一条或多条视频关系：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Description:删除一条通知的视频关系
	 * @return 是否删除成功
	 */
	public boolean deleteVideoRelations(String userId, int noteId) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// False when no rows match as well as when an exception occurs.
			int num = db.delete("video_relation", "user_id=? and note_id=?", new String[] { userId, noteId + "" });
			if (num > 0) {
				success = true;
				LogUtils.logInfo(getClass(), "删除一条通知的视频关系-成功");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一条通知的视频关系：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return success;
	}

	/**
	 * Description:查询一条通知是否有视频
	 */
	public boolean hasVideos(int noteId) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// A null column list selects every column, but only the row count is used.
			Cursor cursor = db.query("video_relation", null, "note_id=?", new String[] { noteId + "" }, null, null, null);
			if (cursor.getCount() > 0) {
				success = true;
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询一条通知是否有视频：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return success;
	}

	/**
	 * Description:获取一条通知的视频
	 */
	public ArrayList<VideoFile> getVideos(String userId, int noteId) {
		ArrayList<VideoFile> videos = new ArrayList<VideoFile>();
		// try-with-resources closes the database however the block exits.
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			Cursor cursor = db.query("video_relation", null, "user_id=? and note_id=?", new String[] { userId, noteId + "" }, null, null, null);
			while (cursor.moveToNext()) {
				VideoFile video = new VideoFile();
				int idIndex = cursor.getColumnIndex("video_id");
				// A missing column leaves that VideoFile field at its default; the video is still
				// added.
				if (idIndex >= 0) {
					video.mp4Id = cursor.getInt(idIndex);
				}
				int idIndex1 = cursor.getColumnIndex("video_url_whole");
				if (idIndex1 >= 0) {
					video.mp4UrlHttp = cursor.getString(idIndex1);
				}
				int idIndex2 = cursor.getColumnIndex("video_url_original");
				if (idIndex2 >= 0) {
					video.originalUrl = cursor.getString(idIndex2);
				}
				videos.add(video);
			}
			cursor.close();
			LogUtils.logInfo(getClass(), "获取一条通知的视频：数量=" + videos.size());
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-获取一条通知的视频：" + e.getMessage());
		}
		return videos;
	}

}
