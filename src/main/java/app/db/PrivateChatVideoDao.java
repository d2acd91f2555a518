/*
 * Stores, looks up, replaces and updates rows in the private_chat_video table, each linking a
 * user, student and message (or local time) to one video file. Every method gets its own database
 * from the shared helper and closes it before returning. The write methods run inside a
 * transaction, and any exception is logged and swallowed, so callers see false, an empty list or
 * nothing rather than an error. Lookups, deletes and replacements match a row by message_id or by
 * local_time, and a zero in either argument is first turned into -1 before it is bound.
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
 * 操作私聊视频关系表的对象
 */
public class PrivateChatVideoDao {
    /**
     * Created once per DAO. Each method opens a database through it and closes that database in
     * its own cleanup, so no connection stays open between calls.
     */
    private InfoDatabaseHelper dbHelper;

    public PrivateChatVideoDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 添加一个视频关系
     *
     * @param user_id                      用户ID
     * @param student_id                   学生ID
     * @param msgId                        消息ID
     * @param video                        视频信息
     * @param localTime                    本地Time
     */
    public void insertVideo(String user_id, int student_id, int msgId, VideoFile video, long localTime) {
        // Declared outside the try so the finally block can end the transaction and close the
        // database even when the body throws.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // If setTransactionSuccessful is never reached, endTransaction in the finally block
            // rolls the insert back.
            db.beginTransaction(); // 开启事务
            ContentValues values = new ContentValues();
            values.put("user_id", user_id);
            values.put("student_id", student_id);
            values.put("message_id", msgId);
            // local_time is written as a string, for example 1700000000000L becomes
            // "1700000000000". The lookups bind it with Long.toString in the same way.
            values.put("local_time", Long.toString(localTime));
            // A null video throws here. The exception is caught and logged, and the transaction is
            // rolled back, so no row is written.
            values.put("video_id", video.mp4Id);
            values.put("video_url_whole", video.mp4UrlHttp);
            values.put("video_url_original", video.originalUrl);
            // insert reports failure by returning -1 instead of throwing. That case is only
            // logged, and the transaction is still marked successful.
            long i = db.insert("private_chat_video", null, values);
            if (i != -1) {
                LogUtils.logInfo(getClass(), "保存一条视频：成功");
            } else {
                LogUtils.logInfo(getClass(), "保存一条视频：失败");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-添加一条视频关系：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction(); // 结束事务
                db.close();
            }
        }
    }

    /**
     * 添加一堆视频关系
     *
     * @param user_id                      用户ID
     * @param student_id                   学生ID
     * @param msgId                        消息ID
     * @param videos                       视频信息
     * @param localTime                    本地Time
     */
    public void insertVideos(String user_id, int student_id, int msgId, ArrayList<VideoFile> videos, long localTime) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction(); // 开启事务
            // One ContentValues is reused for the whole batch. The shared columns are set once,
            // and the three video columns are overwritten on each pass of the loop.
            ContentValues values = new ContentValues();
            values.put("user_id", user_id);
            values.put("student_id", student_id);
            values.put("message_id", msgId);
            values.put("local_time", Long.toString(localTime));
            // An empty list commits an empty transaction. A null list throws, and the exception is
            // caught and logged.
            for (int j = 0; j < videos.size(); j++) {
                values.put("video_id", videos.get(j).mp4Id);
                values.put("video_url_whole", videos.get(j).mp4UrlHttp);
                values.put("video_url_original", videos.get(j).originalUrl);
                // A failed insert does not stop the loop or roll back the batch, so the other rows
                // are still committed.
                long i = db.insert("private_chat_video", null, values);
                if (i != -1) {
                    LogUtils.logInfo(getClass(), "保存一条视频：成功");
                } else {
                    LogUtils.logInfo(getClass(), "保存一条视频：失败");
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-添加多条视频关系：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction(); // 结束事务
                db.close();
            }
        }
    }

    /**
     * 删除一个通知的所有视频关系
     *
     * @param user_id                      用户ID
     * @param student_id                   学生ID
     * @param msgId                        消息ID（为0时不参与匹配）
     * @param localTime                    本地Time（为0时不参与匹配）
     */
    public boolean deleteVideos(String user_id, int student_id, int msgId, long localTime) {
        // Swapping 0 for -1 keeps an absent message id from matching rows stored with message_id
        // 0. With msgId=0 and localTime=5, "-1" and "5" are bound, so the local_time side decides
        // the match.
        msgId = msgId == 0 ? -1 : msgId;
        localTime = localTime == 0 ? -1 : localTime;
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction(); // 开启事务
            // Both user_id and student_id must match, plus either message_id or local_time. delete
            // returns the number of rows it removed.
            int i = db.delete("private_chat_video", "user_id=? and student_id=? and (message_id=? or local_time=?)", new String[]{user_id, Integer.toString(student_id), Integer.toString(msgId), Long.toString(localTime)});
            // When no row matches, the method returns false without raising an error.
            if (i > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "删除一条通知的视频关系-成功");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除一条通知的视频关系：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction(); // 结束事务
                db.close();
            }
        }
        return result;
    }

    /**
     * 查询一条通知是否有视频
     *
     * @param user_id                      用户ID
     * @param student_id                   学生ID
     * @param msgId                        消息ID（为0时不参与匹配）
     * @param localTime                    本地Time（为0时不参与匹配）
     */
    public boolean hasVideos(String user_id, int student_id, int msgId, long localTime) {
        msgId = msgId == 0 ? -1 : msgId;
        localTime = localTime == 0 ? -1 : localTime;
        boolean hasVideo = false;
        SQLiteDatabase db = null;
        try {
            // Only reads, so it uses a readable database and no transaction.
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("private_chat_video", null, "user_id=? and student_id=? and (message_id=? or local_time=?)", new String[]{user_id, Integer.toString(student_id), Integer.toString(msgId), Long.toString(localTime)}, null, null, null);
            // Any matching row counts, whether it is one row or many.
            if (cursor.getCount() > 0) {
                hasVideo = true;
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询一条通知是否有视频：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return hasVideo;
    }

    /**
     * 获取一条通知的视频
     *
     * @param user_id                      用户ID
     * @param student_id                   学生ID
     * @param msgId                        消息ID（为0时不参与匹配）
     * @param localTime                    本地Time（为0时不参与匹配）
     */
    public ArrayList<VideoFile> queryVideos(String user_id, int student_id, int msgId, long localTime) {
        // Created before the try, so an exception still returns whatever had been collected, which
        // is an empty list if the query itself failed.
        ArrayList<VideoFile> videos = new ArrayList<>();
        msgId = msgId == 0 ? -1 : msgId;
        try {
            localTime = localTime == 0 ? -1 : localTime;
            // try-with-resources closes the database when the block exits, normally or by
            // exception.
            try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
                Cursor cursor = db.query("private_chat_video", null, "user_id=? and student_id=? and (message_id=? or local_time=?)", new String[]{user_id, Integer.toString(student_id), Integer.toString(msgId), Long.toString(localTime)}, null, null, null);
                // Each matching row becomes one VideoFile, in the order the cursor returns them.
                while (cursor.moveToNext()) {
                    VideoFile video = new VideoFile();
                    // getColumnIndex returns -1 for a missing column. In that case the field keeps
                    // its default value and only a warning is logged.
                    int columnIndex = cursor.getColumnIndex("video_id");
                    if (columnIndex >= 0) {
                        // video_id is read back as an int, matching the mp4Id value that the
                        // insert methods store.
                        video.mp4Id = cursor.getInt(columnIndex);
                    } else {
                        LogUtils.logInfo(getClass(), "Warning: Column 'video_id' not found in query()");
                    }
                    columnIndex = cursor.getColumnIndex("video_url_whole");
                    if (columnIndex >= 0) {
                        video.mp4UrlHttp = cursor.getString(columnIndex);
                    } else {
                        LogUtils.logInfo(getClass(), "Warning: Column 'video_url_whole' not found in query()");
                    }
                    columnIndex = cursor.getColumnIndex("video_url_original");
                    if (columnIndex >= 0) {
                        video.originalUrl = cursor.getString(columnIndex);
                    } else {
                        LogUtils.logInfo(getClass(), "Warning: Column 'video_url_original' not found in query()");
                    }
                    videos.add(video);
                }
                cursor.close();
                LogUtils.logInfo(getClass(), "获取一条通知的视频：数量=" + videos.size());
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-获取一条通知的视频：" + e.getMessage());
        }
        return videos;
    }

    /**
     * 更新一条通知所有视频的关系：先删除旧关系，再插入新关系
     *
     * @param user_id                      用户ID
     * @param student_id                   学生ID
     * @param msgId                        消息ID（删除时为0则不参与匹配）
     * @param videos                       视频信息
     * @param localTime                    本地Time（删除时为0则不参与匹配）
     */
    public void replaceVideos(String user_id, int student_id, int msgId, ArrayList<VideoFile> videos, long localTime) {
        // 仅删除条件使用替换后的值，插入时保留原值
        int queryMsgId = msgId == 0 ? -1 : msgId;
        // For example, with msgId=0 and localTime=1234, the delete binds "-1" and "1234", while
        // the inserted rows store message_id 0 and local_time "1234".
        long queryLocalTime = localTime == 0 ? -1 : localTime;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The delete and the inserts share one transaction. If an exception occurs partway
            // through, the delete is rolled back too and the old rows stay in place.
            db.beginTransaction(); // 开启事务
            int i = db.delete("private_chat_video", "user_id=? and student_id=? and (message_id=? or local_time=?)", new String[]{user_id, Integer.toString(student_id), Integer.toString(queryMsgId), Long.toString(queryLocalTime)});
            if (i > 0) {
                LogUtils.logInfo(getClass(), "删除一条通知的视频关系-成功");
            }
            ContentValues values = new ContentValues();
            values.put("user_id", user_id);
            values.put("student_id", student_id);
            values.put("message_id", msgId);
            values.put("local_time", Long.toString(localTime));
            // With an empty list, this method only removes the old rows.
            for (int j = 0; j < videos.size(); j++) {
                values.put("video_id", videos.get(j).mp4Id);
                values.put("video_url_whole", videos.get(j).mp4UrlHttp);
                values.put("video_url_original", videos.get(j).originalUrl);
                long n = db.insert("private_chat_video", null, values);
                if (n != -1) {
                    LogUtils.logInfo(getClass(), "保存一条视频：成功");
                } else {
                    LogUtils.logInfo(getClass(), "保存一条视频：失败");
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-更新一条通知的视频关系：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction(); // 结束事务
                db.close();
            }
        }
    }

    /**
     * 更新一条消息所有视频的APPTime
     *
     * @param user_id                      用户ID
     * @param student_id                   学生ID
     * @param values                       字段
     * @param localTime                    本地Time
     */
    public boolean updateVideos(String user_id, int student_id, ContentValues values, long localTime) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Unlike the other lookups, this matches on local_time alone, with no message_id
            // alternative, and a zero is bound as "0" rather than replaced. The columns written
            // come entirely from the caller's values.
            int i = db.update("private_chat_video", values, "user_id=? and student_id=? and local_time=?", new String[]{user_id, Integer.toString(student_id), Long.toString(localTime)});
            if (i > 0) {
                result = true;
                LogUtils.logInfo(getClass(), "更新一条私聊消息的所有视频的APPTime" + " - " + "成功: " + "local_time=" + localTime);
            } else {
                LogUtils.logInfo(getClass(), "更新一条私聊消息的所有视频的APPTime" + " - " + "失败: " + "local_time=" + localTime);
            }
            // This commits even when no row matched, because a zero-row update does not throw.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "更新一条私聊消息的所有视频的APPTime" + "-异常：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction(); // 结束事务
                db.close();
            }
        }
        return result;
    }

}
