/*
 * Stores and reads the audio_relation rows that link a note id to its audio entries (file id, url
 * and duration). Each method gets its own database from the helper and closes it before returning,
 * so no connection is shared between calls. Writes run inside a transaction that is committed only
 * when the loop finishes without an exception. Exceptions are logged and swallowed, so callers get
 * defaults (0, an empty list or the list they passed in) instead of errors. addAudios writes the
 * stored id back into each AudioFile, the same field getAudiosByNote fills when reading.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.IFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录和语音的 映射关系 表
 */
public class AudioRelationDao{
    /**
     * Opens a new database connection on every call; each method closes the one it opened.
     */
    private InfoDatabaseHelper dbHelper;
    public AudioRelationDao(Context context){
        dbHelper = new InfoDatabaseHelper(context);
    }

    /**
     * 在音频表中添加一条或多条记录
     * @param audios 语音列表
     * @param noteId 记录id
     * @return 已写入id的语音列表
     */
    public ArrayList<AudioFile> addAudios(ArrayList<AudioFile> audios, int noteId){
        SQLiteDatabase db=null;
        try{
            db=dbHelper.getWritableDatabase();
            db.beginTransaction();//开始事务
            // A null list throws here, and the exception is caught below, so the method then
            // returns null.
            for(int i=0;i<audios.size();i++){
                ContentValues values = new ContentValues();
                values.put("note_id", noteId);
                values.put("file_id", audios.get(i).audioId);
                values.put("url", audios.get(i).urlHttp);
                values.put("duration", audios.get(i).audioTime);
                //插入一条语音关系
                long result = db.insert("audio_relation", null, values);
                if (result != -1) {
                    LogUtils.logInfo(this.getClass(), "添加一条语音关系：成功");
                    // 按 rowid 查回刚插入的记录以获取其id
                    Cursor cursor = db.query("audio_relation", null, "rowid=?", new String[]{"" + result}, null, null, null);
                    if (cursor.moveToNext()) {
                        int idColumnIndex = cursor.getColumnIndex("id");
                        if (idColumnIndex >= 0) {
                            ((IFile) audios.get(i)).id = cursor.getInt(idColumnIndex);
                        } else {
                            LogUtils.logInfo(this.getClass(), "Warning: Column 'id' not found in audio_relation query");
                        }
                    }
                    cursor.close();
                } else {
                    LogUtils.logInfo(this.getClass(), "添加一条语音关系：失败");
                }
            }
            // Reached only when no exception was thrown; otherwise endTransaction rolls back every
            // insert from this call, but ids already set on the objects stay set.
            db.setTransactionSuccessful();//设置事务完成状态
        }catch (Exception e){
            LogUtils.logInfo(this.getClass(), "数据库异常-添加一条或多条语音关系："+e.getMessage());
        }finally {
            if (db != null){
                // Ends the transaction before closing; if it was not marked successful, this is
                // the point where the rollback happens.
                db.endTransaction();
                db.close();
            }
        }
        return audios;
    }

    /**
     * 统计数量
     * @param noteId 记录id
     * @return 语音数量
     */
    public int countByNote(int noteId){
        int n = 0;
        SQLiteDatabase db=null;
        try{
            db=dbHelper.getReadableDatabase();
            // Counts by fetching every matching row; an error also yields 0, so a failure looks
            // the same as a note with no audio.
            Cursor cursor = db.query("audio_relation", null, "note_id=?", new String[]{""+noteId}, null, null, null);
            n = cursor.getCount();
            cursor.close();
        }catch (Exception e){
            LogUtils.logInfo(this.getClass(), "数据库异常-查询一条记录语音数量："+e.getMessage());
        }finally {
            if (db != null) db.close();
        }
        return n;
    }

    /**
     * 删除一条记录所对的语音
     * @param noteId 记录id
     * @return 删除的数量
     */
    public int deleteByNote(int noteId){
        int n = 0;
        SQLiteDatabase db=null;
        try{
            db=dbHelper.getWritableDatabase();
            db.beginTransaction();//开始事务
            // delete returns the number of rows removed; 0 is logged as a failure but the empty
            // transaction is still committed.
            n = db.delete("audio_relation", "note_id=?", new String[]{noteId+""});
            if (n > 0){
                LogUtils.logInfo(this.getClass(), "删除一个记录的所有语音("+n+"个文件)：成功,note_id="+noteId);
            }else {
                LogUtils.logInfo(this.getClass(), "删除一个记录的所有语音：失败,note_id="+noteId);
            }
            db.setTransactionSuccessful();//设置事务完成状态
        }catch (Exception e){
            LogUtils.logInfo(this.getClass(), "数据库异常-删除一个记录的所有语音："+e.getMessage());
        }finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return n;
    }

    /**
     * 删除一个或多个语音文件记录 (根据id删除)
     * @param ids - id 数组
     * @return 操作删除的文件数量
     */
    public int deleteByIds(List<Integer> ids){
        int n = 0;
        SQLiteDatabase db = null;
        try{
            db=dbHelper.getWritableDatabase();
            db.beginTransaction();//开始事务
            // Deletes one id per statement inside a single transaction; n counts ids that removed
            // at least one row, so a duplicate id such as [3, 3] gives n = 1.
            for (int i = 0; i < ids.size(); i++) {
                if (db.delete("audio_relation", "id=?", new String[]{ids.get(i)+""}) > 0){
                    n ++;
                    LogUtils.logInfo(this.getClass(), "删除一条语音：成功id="+ids.get(i));
                }else {
                    LogUtils.logInfo(this.getClass(), "删除一条语音：失败,id="+ids.get(i));
                }
            }
            db.setTransactionSuccessful();//设置事务完成状态
        }catch (Exception e){
            LogUtils.logInfo(this.getClass(), "数据库异常-删除一条或多条语音："+e.getMessage());
        }finally {//结束事务
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return n;
    }

    /**
     * 查询一条记录所对的语音
     * @param noteId 记录id
     * @return 语音列表
     */
    public ArrayList<AudioFile> getAudiosByNote(int noteId){
        ArrayList<AudioFile> list = new ArrayList<>();
        // try-with-resources closes the database even on error; the cursor is closed only on the
        // normal path.
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            Cursor cursor = db.query("audio_relation", null, "note_id=?", new String[]{"" + noteId}, null, null, null);
            while (cursor.moveToNext()) {
                AudioFile file = new AudioFile();

                // 获取id，列不存在时记录警告
                int idColumnIndex = cursor.getColumnIndex("id");
                if (idColumnIndex >= 0) {
                    file.id = cursor.getInt(idColumnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'id' not found in query");
                }

                // 获取url，列不存在时记录警告
                int urlColumnIndex = cursor.getColumnIndex("url");
                if (urlColumnIndex >= 0) {
                    file.urlHttp = cursor.getString(urlColumnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'url' not found in query");
                }

                // 获取file_id，列不存在时记录警告
                int audioIdColumnIndex = cursor.getColumnIndex("file_id");
                if (audioIdColumnIndex >= 0) {
                    file.audioId = cursor.getInt(audioIdColumnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'file_id' not found in query");
                }

                // 获取duration，列不存在时记录警告
                int durationColumnIndex = cursor.getColumnIndex("duration");
                if (durationColumnIndex >= 0) {
                    file.audioTime = cursor.getInt(durationColumnIndex);
                } else {
                    LogUtils.logInfo(this.getClass(), "Warning: Column 'duration' not found in query");
                }

                // No ORDER BY is given, so the list follows whatever row order SQLite returns.
                list.add(file);
            }
            cursor.close();
        }catch (Exception e){
            LogUtils.logInfo(this.getClass(), "数据库异常-查询一条记录的所有语音："+e.getMessage());
        }
        // Empty both when the note has no audio and when the query failed.
        return list;
    }
}
