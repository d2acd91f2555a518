/*
 * Keeps one text draft per user, class and student in the private_chat_draft table, and converts
 * attachment lists to and from strings. Each database method gets its own handle from the
 * InfoDatabaseHelper and closes it before returning, so calls share no open connection. Writes run
 * inside a transaction that is committed even when the row count shows no effect. Failures are
 * logged and turned into false, null or an empty list rather than thrown. The converters come in
 * pairs: audioListToJson with parseAudioJson, joinImageUrls with splitImageUrls, and getVideoUrl
 * with parseVideoUrl.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatDraftStore {
    /**
     * Created once per store; every database method asks it for a fresh database and closes that
     * database before returning.
     */
    private InfoDatabaseHelper dbHelper;

    public PrivateChatDraftStore(Context context) {
        this.dbHelper = new InfoDatabaseHelper(context);
    }

    public boolean saveDraft(String userId, PrivateChat privateChat,
            List<ImageFile> imageList, List<AudioFile> audioList, VideoFile videoFile) {
        SQLiteDatabase database = null;
        // Stays false unless insert yields a row ID. Insert reports a failed row as -1 rather than
        // throwing, so both outcomes still reach setTransactionSuccessful.
        boolean result = false;
        try {
            database = this.dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", userId);
            contentValues.put("class_id", Integer.valueOf(privateChat.classId));
            contentValues.put("student_id", Integer.valueOf(privateChat.studentId));
            contentValues.put("message_content", privateChat.noteText);
            long recSID = database.insert("private_chat_draft", null, contentValues);
            if (recSID != -1) {
                result = true;
                LogUtils.logInfo(getClass(), "保存私聊草稿：成功");
            } else {
                LogUtils.logInfo(getClass(), "保存私聊 草稿：失败");
            }
            // Reached on both insert outcomes; only an exception skips it, and then endTransaction
            // rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-保存私聊草稿：" + e.getMessage());
        } finally {
            if (database != null) {
                // endTransaction must come before close: it commits when the transaction was
                // marked successful and rolls back otherwise.
                database.endTransaction();
                database.close();
            }
        }
        return result;
    }

    /**
     * Builds a JSON array of url and duration objects, one per audio file in list order, and
     * putOpt leaves out a key whose value is null. An empty list gives [] and parseAudioJson reads
     * this format back.
     */
    public String audioListToJson(List<AudioFile> list) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.putOpt("url", list.get(i).urlHttp);
                object.putOpt("duration", list.get(i).audioTime);
                array.put(i, object);
            } catch (JSONException e) {
                LogUtils.logInfo(getClass(), "存储语音异常：" + e.getMessage());
            }
        }
        return array.toString();
    }

    /**
     * Joins originalUrl values with commas and no trailing comma, so urls a, b and c give "a,b,c".
     * One item gives just its URL, an empty list gives an empty string, and a null originalUrl is
     * appended as the text null.
     */
    public String joinImageUrls(List<ImageFile> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                sb.append(list.get(i).originalUrl + ",");
            } else {
                sb.append(list.get(i).originalUrl);
            }
        }
        return sb.toString();
    }

    /**
     * A null videoFile raises a NullPointerException on the field access, which is caught, logged
     * and turned into a null return.
     */
    public String getVideoUrl(VideoFile videoFile) {
        try {
            return videoFile.originalUrl;
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "存储视频异常：" + e.getMessage());
            return null;
        }
    }

    /**
     * True means at least one row was removed. False covers both no matching draft and a logged
     * exception.
     */
    public boolean deleteDraft(String userId, int classId, int studentId) {
        SQLiteDatabase database = null;
        boolean result = false;
        try {
            database = this.dbHelper.getWritableDatabase();
            database.beginTransaction();
            if (database.delete("private_chat_draft",
                    "user_id=? and class_id=? and student_id=?",
                    new String[]{userId, Integer.toString(classId), Integer.toString(studentId)}) > 0) {
                LogUtils.logInfo(getClass(), "删除单条私聊 草稿：成功");
                result = true;
            } else {
                LogUtils.logInfo(getClass(), "删除单条私聊 草稿：失败");
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除单条私聊 草稿：" + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return result;
    }

    /**
     * Empties the draft table for every user; errors are only logged and not reported to the
     * caller.
     */
    public void deleteAllDrafts() {
        SQLiteDatabase database = null;
        try {
            database = this.dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.delete("private_chat_draft", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除所有私聊 草稿：" + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Missing keys give optString's empty string and optInt's 0. A parse error, or an element that
     * is not an object (optJSONObject then gives null), stops the loop, and the files parsed
     * before it are still returned.
     */
    public ArrayList<AudioFile> parseAudioJson(String json) {
        ArrayList<AudioFile> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                AudioFile audioFile = new AudioFile();
                JSONObject item = array.optJSONObject(i);
                audioFile.urlHttp = item.optString("url");
                audioFile.audioTime = item.optInt("duration");
                list.add(audioFile);
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析语音异常：" + e.getMessage());
        }
        return list;
    }

    /**
     * Empty pieces are dropped, so "a,,b" yields two files. An empty string yields an empty list
     * because splitting it gives one empty piece.
     */
    public ArrayList<ImageFile> splitImageUrls(String urls) {
        ArrayList<ImageFile> list = new ArrayList<>();
        for (String url : urls.split(",")) {
            ImageFile imageFile = new ImageFile();
            if (!url.isEmpty()) {
                imageFile.originalUrl = url;
                list.add(imageFile);
            }
        }
        return list;
    }

    /**
     * A non-null URL becomes a one-element list; null gives an empty list.
     */
    public ArrayList<VideoFile> parseVideoUrl(String url) {
        ArrayList<VideoFile> list = new ArrayList<>();
        if (url != null) {
            try {
                VideoFile videoFile = new VideoFile();
                videoFile.originalUrl = url;
                list.add(videoFile);
            } catch (Exception e) {
                LogUtils.logInfo(getClass(), "解析视频异常：" + e.getMessage());
                return list;
            }
        }
        return list;
    }

    public PrivateChat queryDraft(String userId, int classId, int studentId) {
        // Stays null when no row matches. When several rows match, each one replaces privateChat,
        // so the last row read wins. Only noteText is filled in.
        PrivateChat privateChat = null;
        try (SQLiteDatabase database = this.dbHelper.getReadableDatabase()) {
            Cursor cursor = database.rawQuery(
                    "select message_content from private_chat_draft where " +
                            "user_id=? and " +
                            "class_id=? and " +
                            "student_id=?",
                    new String[]{
                            userId,
                            Integer.toString(classId),
                            String.valueOf(studentId)
                    });

            while (cursor.moveToNext()) {
                privateChat = new PrivateChat();
                // If the column is missing, a PrivateChat is still returned with noteText left
                // unset.
                int noteTextIndex = cursor.getColumnIndex("message_content");
                if (noteTextIndex >= 0) {
                    privateChat.noteText = cursor.getString(noteTextIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'message_content' not found in queryDraft");
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询单个学生私聊 草稿：" + e.getMessage());
        }
        return privateChat;
    }
}
