/*
 * Keeps message drafts in the recoder_draft table, keyed by user and recipient (obj_id, obj_type).
 * saveRecord packs images, audios and one video into an Annexes object and stores each kind as its
 * own JSON column. findRecord reads the newest matching row and unpacks those columns back into
 * Record.noteFileUrl. Sending a draft and discarding it both go through the same delete. Each call
 * opens and closes its own database, and errors are logged and returned as false or null.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.Annexes;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录草稿数据表处理类（表 recoder_draft）：每个接收对象（obj_id, obj_type）一份草稿。
 * 附件按 Annexes 的 JSON 形式存放。
 */
public class RecordApi {

    private final InfoDatabaseHelper dbHelper;

    public RecordApi(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 保存草稿
     *
     * @param isTiming 1 为定时发送
     * @param sendTime 定时发送的时间（秒）
     */
    public boolean saveRecord(String userId, int classId, int objId, String objName, int objType, int noteTime,
                              String label, int isTiming, int sendTime, List<ImageFile> images, String noteContent,
                              List<AudioFile> audios, VideoFile video) {
        // A null images, audios or video argument leaves that Annexes field as constructed; the
        // single video is wrapped in a one-element list because mp4list holds a list.
        Annexes annexes = new Annexes();
        if (images != null) {
            annexes.msgImgUrl = new ArrayList<ImageFile>(images);
        }
        if (audios != null) {
            annexes.noteAudioUrl = new ArrayList<AudioFile>(audios);
        }
        if (video != null) {
            annexes.mp4list = new ArrayList<VideoFile>();
            annexes.mp4list.add(video);
        }
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("class_id", classId);
        cv.put("obj_id", objId);
        cv.put("obj_name", objName);
        cv.put("obj_type", objType);
        cv.put("note_time", noteTime);
        cv.put("note_content", noteContent);
        cv.put("label", label);
        cv.put("img_url", annexes.imgToJson());
        cv.put("audio_url", annexes.audioToJson());
        cv.put("is_timing", isTiming);
        cv.put("send_time", sendTime);
        cv.put("video_url", annexes.videoToJson());
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // Nothing here deletes an earlier draft first; findRecord reads only the row with the
            // highest id for the recipient, and deleteRecord removes every matching row. A -1 from
            // insert means no row was added and maps to false.
            return db.insert("recoder_draft", null, cv) != -1;
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-保存草稿：" + e.getMessage());
            return false;
        }
    }

    /**
     * 查询发给该对象的草稿，没有时返回 null
     */
    public Record findRecord(String userId, int objId, int objType) {
        Record record = null;
        try (SQLiteDatabase db = dbHelper.getReadableDatabase();
             Cursor cursor = db.query("recoder_draft", null, "user_id=? and obj_id=? and obj_type=?",
                     new String[]{userId, objId + "", objType + ""}, null, null, "id desc", "1")) {
            if (cursor.moveToNext()) {
                record = new Record();
                record.classId = cursor.getInt(cursor.getColumnIndexOrThrow("class_id"));
                record.objId = cursor.getInt(cursor.getColumnIndexOrThrow("obj_id"));
                record.objName = cursor.getString(cursor.getColumnIndexOrThrow("obj_name"));
                record.objType = cursor.getInt(cursor.getColumnIndexOrThrow("obj_type"));
                record.noteAddTime = cursor.getInt(cursor.getColumnIndexOrThrow("note_time"));
                record.noteText = cursor.getString(cursor.getColumnIndexOrThrow("note_content"));
                record.isTime = cursor.getInt(cursor.getColumnIndexOrThrow("is_timing"));
                record.timing = cursor.getInt(cursor.getColumnIndexOrThrow("send_time"));
                // noteFileUrl is never assigned here; the three jsonTo calls fill the Annexes
                // object that the new Record already holds.
                record.noteFileUrl.jsonToImg(cursor.getString(cursor.getColumnIndexOrThrow("img_url")));
                record.noteFileUrl.jsonToAudio(cursor.getString(cursor.getColumnIndexOrThrow("audio_url")));
                record.noteFileUrl.jsonToVideo(cursor.getString(cursor.getColumnIndexOrThrow("video_url")));
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询草稿：" + e.getMessage());
        }
        return record;
    }

    /**
     * 删除发给该对象的草稿
     */
    public boolean deleteRecord(String userId, int objId, int objType) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // Returns true only if at least one row matched, so a recipient with no draft gives
            // false; all drafts for that recipient are removed together.
            return db.delete("recoder_draft", "user_id=? and obj_id=? and obj_type=?",
                    new String[]{userId, objId + "", objType + ""}) > 0;
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除草稿：" + e.getMessage());
            return false;
        }
    }

    /**
     * 记录已发出：草稿不再需要
     */
    public boolean sendNotice(String userId, int objId, int objType) {
        // Sending and discarding share this delete, so a false return after sending only means no
        // draft was stored.
        return deleteRecord(userId, objId, objType);
    }
}
