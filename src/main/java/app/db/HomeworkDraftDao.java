/*
 * Stores and reads homework drafts in the homework_draft table, keyed by user id and class id.
 * saveDraft flattens image lists into comma-joined text and audio lists into JSON array text.
 * queryDraft reverses this with parseImages and parseAudio, so those paired formats must stay in
 * step. Each database method opens its own database from the shared helper and closes it when
 * done. saveDraft, deleteDraft and clearAll each run one transaction; every database method logs
 * failures and returns false or null instead of throwing.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDraftDao {

    // 操作数据库对象的实例
    private InfoDatabaseHelper dbHelper;

    /**
     * Builds one helper per DAO instance; every method below opens and closes its database through
     * it, so no connection stays open between calls.
     */
    public HomeworkDraftDao(Context context){
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * Inserts a new row rather than updating, so repeated saves for the same user and class add
     * rows; queryDraft then returns the last one its cursor reaches. Returns true only when insert
     * gives a row id other than -1.
     */
    public boolean saveDraft(String userId, int classId, int noteAddTime, String noteText, List<ImageFile> msgImgUrl, List<AudioFile> noteAudioUrl){
        boolean flag = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            // 插入语句
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("class_id", classId);
            values.put("note_time", noteAddTime);
            values.put("note_content", noteText);
            // A null image or audio list throws here, which the catch logs; the transaction then
            // ends without being marked successful, so nothing is written and false is returned.
            values.put("img_url", joinImageUrls(msgImgUrl));
            values.put("audio_url", serializeAudio(noteAudioUrl));

            if (sqLiteDatabase.insert("homework_draft", null, values) != -1) {
                flag = true;
                LogUtils.logInfo(getClass(), "保存作业草稿：成功");
            } else {
                LogUtils.logInfo(getClass(), "保存作业草稿：失败");
            }

            // Reached even when insert returned -1, because that case is a return value, not an
            // exception; only exceptions roll the transaction back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-保存作业草稿：" + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return flag;
    }

    /*存储语音*/
    public String serializeAudio(List<AudioFile> noteAudioUrl) {
        JSONArray jsonElements = new JSONArray();
        for (int i = 0; i < noteAudioUrl.size(); i++) {
            JSONObject jsonElement = new JSONObject();
            try {
                jsonElement.putOpt("url", noteAudioUrl.get(i).urlHttp);
                jsonElement.putOpt("duration", noteAudioUrl.get(i).audioTime);
                jsonElements.put(i, jsonElement);
            } catch (JSONException e) {
                LogUtils.logInfo(getClass(), "存储语音异常：" + e.getMessage());
            }
        }
        return jsonElements.toString();
    }

    /*存储多张图片*/
    public String joinImageUrls(List<ImageFile> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                sb.append(list.get(i).originalUrl);
                sb.append(",");
            } else {
                sb.append(list.get(i).originalUrl);
            }
        }
        return sb.toString();
    }

    /**
     * Deletes every row matching both keys and returns true if at least one was removed; no match
     * returns false without an error.
     */
    public boolean deleteDraft(String userId, int class_id){
        boolean flag = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // 删除数据
            sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            // 删除数据
            if (sqLiteDatabase.delete("homework_draft", "user_id=? and class_id=?", new String[] { userId, class_id + "" }) > 0) {
                flag = true;
                LogUtils.logInfo(getClass(), "删除单条作业草稿：成功");
            } else {
                LogUtils.logInfo(getClass(), "删除单条作业草稿：失败");
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除单条作业草稿：" + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return flag;
    }

    /**
     * 删除所有作业草稿信息
     */
    public void clearAll() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // 删除数据
            sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            // 删除所有记录
            sqLiteDatabase.delete("homework_draft", null, null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除所有作业草稿：" + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Reverses serializeAudio. Null or malformed text is caught and yields an empty list. If an
     * element is not an object, optJSONObject returns null and the next line throws, so the list
     * keeps only entries parsed before it. Missing keys become "" and 0 through optString and
     * optInt.
     */
    public ArrayList<AudioFile> parseAudio(String audioUrl) {
        ArrayList<AudioFile> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(audioUrl);
            for (int i = 0; i < array.length(); i++) {
                AudioFile audioFile = new AudioFile();
                JSONObject object = array.optJSONObject(i);
                audioFile.urlHttp = object.optString("url");
                audioFile.audioTime = object.optInt("duration");
                list.add(audioFile);
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析语音异常：" + e.getMessage());
        }
        return list;
    }

    public ArrayList<ImageFile> parseImages(String noteImgUrl) {
        ArrayList<ImageFile> list = new ArrayList<>();
        // split drops trailing empty strings, and the check below skips empty ones in between, so
        // "a,,b" gives two images and "" gives none. A null argument throws here.
        String[] array = noteImgUrl.split(",");
        for (int i = 0; i < array.length; i++) {
            ImageFile imageFile = new ImageFile();
            if (!(array[i].equals(""))) {
                imageFile.originalUrl = array[i];
                list.add(imageFile);
            }
        }
        return list;
    }

    /**
     * Returns null when no row matches. If several rows match, each pass replaces record, so the
     * last row the cursor returns wins.
     */
    public Record queryDraft(String userId, int class_id) {
        Record record = null;
        // try-with-resources closes the database even when reading throws.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            // 执行SQL查询
            Cursor cursor = db.rawQuery("select * from homework_draft where user_id=? and class_id=?", new String[]{userId, String.valueOf(class_id)});
            while (cursor.moveToNext()) {
                record = new Record();

                // getColumnIndex returns -1 for an absent column; that field then keeps its Record
                // default and only a warning is logged.
                int classIdIndex = cursor.getColumnIndex("class_id");
                if (classIdIndex >= 0) {
                    record.classId = cursor.getInt(classIdIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'class_id' not found");
                }

                int noteTimeIndex = cursor.getColumnIndex("note_time");
                if (noteTimeIndex >= 0) {
                    record.noteAddTime = cursor.getInt(noteTimeIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'note_time' not found");
                }

                int noteContentIndex = cursor.getColumnIndex("note_content");
                if (noteContentIndex >= 0) {
                    record.noteText = cursor.getString(noteContentIndex);
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'note_content' not found");
                }

                int imgUrlIndex = cursor.getColumnIndex("img_url");
                if (imgUrlIndex >= 0) {
                    // A null img_url value makes parseImages throw; the catch below logs it, and
                    // the partly filled record is still returned.
                    record.noteFileUrl.msgImgUrl = parseImages(cursor.getString(imgUrlIndex));
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'img_url' not found");
                }

                int audioUrlIndex = cursor.getColumnIndex("audio_url");
                if (audioUrlIndex >= 0) {
                    record.noteFileUrl.noteAudioUrl = parseAudio(cursor.getString(audioUrlIndex));
                } else {
                    LogUtils.logInfo(getClass(), "Warning: Column 'audio_url' not found");
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询作业草稿：" + e.getMessage());
        }
        return record;
    }
}
