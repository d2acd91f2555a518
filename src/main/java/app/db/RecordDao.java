/*
 * Keeps a local SQLite table named "recoder" of per-user records and maps its rows to and from
 * Record beans. Every public method opens its own database handle from the shared
 * InfoDatabaseHelper, does one insert, delete, update or query, and closes the handle again, so
 * callers need no setup beyond constructing the DAO. Writes run inside a transaction that is
 * marked successful at the end of the try block, so any exception before that point rolls the
 * write back through endTransaction in the finally block. Errors are logged through LogUtils and
 * swallowed, and callers see them only as a default result such as false, 0, null or an empty
 * list. The information column holds the titles of a record's GatherInformation list, joined into
 * one string on write by joinInformation and split back into objects on read by parseInformation.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.GatherInformation;
import com.jalvitro.bean.Record;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {

    /**
     * Helper shared by every method; each call asks it for a fresh readable or writable database
     * and closes that handle before returning, so no connection stays open between calls.
     */
    private InfoDatabaseHelper dbHelper;
    /**
     * The context is handed straight to InfoDatabaseHelper; constructing the DAO does not open or
     * create the database, which happens on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public RecordDao(Context ctx){
        dbHelper = new InfoDatabaseHelper(ctx);
    }

    /**
     * @Title: parseInformation
     * @param informationStr 这个参数其实里面放的也是GatherInformation对象里面的title字段
     * @return java.util.ArrayList<com.jalvitro.bean.GatherInformation>
     **/
    private ArrayList<GatherInformation> parseInformation(String informationStr){
        // Any exception while splitting or building the list gives null instead of propagating, so
        // a bad stored value leaves the field on the Record null rather than failing the whole
        // row.
        try {
            // A NULL information column, which insertRecord writes when the list was null or
            // empty, comes back as null here and not as an empty list.
            if (informationStr == null) return null;
            // The separator contains no regex metacharacters, so String.split treats it literally.
            // Example: "Math~##~Art" gives ["Math", "Art"]. Trailing empty pieces are dropped by
            // String.split, so "Math~##~" gives just ["Math"].
            String[] split = informationStr.split("~##~");
            if (split == null) return null;
            ArrayList<GatherInformation> informationAry = new ArrayList<>();
            // One GatherInformation per piece, in stored order; only title is filled, so any other
            // fields of the objects written by insertRecord do not survive the round trip.
            for (int i = 0; i < split.length; i++)
            {
                GatherInformation gatherInformation = new GatherInformation();
                gatherInformation.title = split[i];
                informationAry.add(gatherInformation);
            }
            return informationAry;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * @Title: joinInformation
     * @param informationList 信息集合
     * @return java.lang.String
     **/
    private String joinInformation(ArrayList<GatherInformation> informationList){
        // Null and empty lists both map to null, so the column is stored as SQL NULL and
        // parseInformation returns null for it.
        try {
            if (informationList == null || informationList.isEmpty()) return null;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < informationList.size(); i++)
            {
                // Every title, including the first, is prefixed with the separator; a null title
                // is appended as the text "null". A title that itself contains the separator is
                // split into several items when read back.
                sb.append("~##~").append(informationList.get(i).title);
            }
            // Removing only the first separator strips the leading one added in the loop. Example:
            // titles "Math" and "Art" build "~##~Math~##~Art", which becomes "Math~##~Art".
            // replaceFirst takes a regex, and this pattern matches literally.
            return sb.toString().replaceFirst("~##~","");
        }catch (Exception e){
            return null;
        }
    }

    /**
     * @Title: insertRecord
     * @param user_id 用户id
     * @param recordObj 添加的记录对象
     * @return com.jalvitro.bean.Record
     **/
    public Record insertRecord(String user_id,Record recordObj) {
        SQLiteDatabase db = null;
        try {
            // getWritableDatabase may create or upgrade the database; if it throws, db stays null
            // and the finally block skips endTransaction and close.
            db = dbHelper.getWritableDatabase();
            // The insert and the follow-up query that reads back the row id run in one
            // transaction, so both see the same state.
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            // Column names here must match the ones the query methods read; a column named here
            // but missing from the table makes insert return -1 rather than throw.
            cv.put("user_id", user_id);
            cv.put("note_id", recordObj.noteID);
            cv.put("class_id", recordObj.classId);
            cv.put("obj_id", recordObj.objId);
            cv.put("obj_name", recordObj.objName);
            cv.put("obj_type", recordObj.objType);
            cv.put("note_time", recordObj.noteAddTime);
            cv.put("note_content", recordObj.noteText);
            cv.put("has_send", recordObj.hasSendParent);
            cv.put("can_reply", recordObj.isReply);
            cv.put("read_num", recordObj.readNum);
            cv.put("read", recordObj.read);
            cv.put("sign", recordObj.isSignature);
            cv.put("sign_num", recordObj.signatureNum);
            cv.put("isme", recordObj.isMe);
            cv.put("teacher_name", recordObj.teacherName);
            cv.put("note_type", recordObj.isTask);
            cv.put("share_url_id", recordObj.urlId);
            cv.put("share_user_id", recordObj.userId);
            cv.put("share_url", recordObj.url);
            cv.put("share_title", recordObj.title);
            cv.put("share_img", recordObj.img);
            cv.put("share_short_title", recordObj.shortTitle);
            cv.put("share_enable", recordObj.type);
            cv.put("task_num", recordObj.taskNum);
            cv.put("task_mode", recordObj.taskMode);
            cv.put("msg_type", recordObj.messageType);
            cv.put("is_timing", recordObj.isTime);
            cv.put("send_time", recordObj.timing);
            cv.put("send_times",recordObj.manyDay);
            cv.put("timing_type",recordObj.timingType);
            // The GatherInformation list is flattened to one separator-joined string of titles;
            // null or an empty list stores NULL.
            cv.put("information",joinInformation(recordObj.informationJsonAry));
            cv.put("vote_type",recordObj.votingOptions);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure; it catches SQL
            // errors itself instead of throwing.
            long res = db.insert("recoder", null, cv);
            if (res != -1) {//插入成功
                //查询刚插入的数据（通过userId、noteId和objId联合查询）
                Cursor cursor = db.query("recoder", null, "user_id=? and note_id=? and obj_id=?", new String[]{user_id, recordObj.noteID + "",recordObj.objId + "" }, null, null, null);
                // Only the first matching row is read. If several rows share the same user_id,
                // note_id and obj_id, the id of whichever row SQLite returns first is written into
                // recordObj.id.
                if (cursor.moveToNext()) {
                    int column_id = cursor.getColumnIndex("id");
                    if (column_id >= 0) {
                        // The caller's Record is changed in place; this id is what later calls
                        // such as queryRecordById and updateRecord take as the local key.
                        recordObj.id = cursor.getInt(column_id);
                    }
                }
                LogUtils.logInfo(getClass(), "添加单条记录：成功,记录的数据id=" + recordObj.id + ",产生的家长端消息总数量=" + recordObj.readNum);
                cursor.close();
            }else {
                LogUtils.logInfo(getClass(), "添加单条记录：失败");
            }
            // Reached both after a successful insert and after insert returned -1; in the second
            // case there is nothing to commit. An exception skips this line, and endTransaction
            // then rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-添加单条记录：" + e.getMessage());
        } finally {
            if (db != null) {
                // endTransaction commits only if setTransactionSuccessful was called; the handle
                // is closed right after, so the DAO holds no open connection between calls.
                db.endTransaction();
                db.close();
            }
        }
        // The same object that was passed in is always returned, with id filled only when the
        // insert and the read-back both worked. On failure id keeps whatever value it had before.
        return recordObj;
    }

    /**
     * @Title: deleteRecords
     * @param user_id 用户id
     * @param noteID 记录id
     * @return int 删除多少条记录
     **/
    public int deleteRecords(String user_id, List<Integer> noteID){
        // Counts note ids for which at least one row was deleted, not the number of rows. A note
        // id matching three rows adds 1, not 3.
        int num = 0;
        SQLiteDatabase db = null;
        try {
            // All deletes in the list share one transaction, so an exception part way through
            // rolls back the deletes already done in this call.
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // A null list throws here; the exception is caught and logged, the transaction rolls
            // back, and 0 is returned. An empty list deletes nothing and returns 0.
            for(int i = 0;i <  noteID.size();i++){
                // Only rows of this user are removed. A note id repeated in the list finds nothing
                // the second time and is logged as a failure, so it is counted once.
                int res = db.delete("recoder", "user_id=? and note_id=?", new String[]{user_id, noteID.get(i)+""});
                if (res > 0) {
                    num ++;
                    LogUtils.logInfo(getClass(), "删除单条记录：成功");
                }else {
                    LogUtils.logInfo(getClass(), "删除单条记录：失败,noteId=" + noteID.get(i));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除单条或多条记录：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return num;
    }

    /**
     * @Title: deleteRecord
     * @param user_id 用户id
     * @param noteID 记录id
     * @return boolean 是否删除成功
     **/
    public boolean deleteRecord(String user_id, int noteID){
        // Stays false when no row matches or when an exception occurs; the caller cannot tell
        // these two cases apart.
        boolean ret = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Deletes every row of this user with the given note_id, which may be more than one
            // row; true means at least one was removed.
            int res = db.delete("recoder", "user_id=? and note_id=?", new String[]{user_id, noteID+""});
            if (res > 0) {
                ret = true;
                LogUtils.logInfo(getClass(), "删除单条记录：成功");
            }else {
                LogUtils.logInfo(getClass(), "删除单条记录：失败,noteId=" + noteID);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除单条或多条记录：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }

    /**
     * @Title: deleteAllRecords
     * @param user_id 用户id
     **/
    public void deleteAllRecords(String user_id){
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Removes every row whose user_id matches; the other users' rows are kept. res is the
            // number of rows deleted.
            int res = db.delete("recoder", "user_id=?", new String[]{user_id});
            if (res > 0) {
                LogUtils.logInfo(getClass(), "删除所有记录：成功（共"+res+"条记录）");
            }else {
                // Zero deleted rows is logged as a failure even though it only means the user had
                // no rows; the transaction still commits.
                LogUtils.logInfo(getClass(), "删除所有记录：失败");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-删除所有记录：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * @Title:hasRecord
     * @param user_id 用户id
     * @param classId 对象id（obj_id）
     * @param noteId 记录id
     * @param record 对象类型（obj_type）
     * @return boolean
     **/
    public boolean hasRecord(String user_id, int classId, int noteId, int record){//查询指定id记录是否存在于本地
        // False is also the answer when the query throws, so a database error reads as "not stored
        // locally".
        boolean isExist = false;
        SQLiteDatabase db = null;
        try {
            // A readable handle is enough, since this method and the other query methods only read
            // and open no transaction.
            db = dbHelper.getReadableDatabase();
            // Despite their names, classId is matched against obj_id and record against obj_type;
            // the four values must all match the same row.
            Cursor cursor = db.query("recoder", null, "user_id=? and obj_id=? and note_id=? and obj_type=?", new String[] { user_id,classId+"",noteId+"",record+""}, null, null, null);
            // Only whether a first row exists matters; the row's contents are not read.
            if(cursor.moveToNext()) {
                isExist = true;
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询从服务端获取的记录是否存在本地表中："+e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return isExist;
    }

    /**
     * @Title:queryHistoryRecords
     * @param user_id 用户id
     * @param lastChatTimestamp 时间戳
     * @param type 0：大于时间戳正序，1：小于时间戳倒序
     * @return java.util.ArrayList<com.jalvitro.bean.Record>
     **/
    public ArrayList<Record> queryHistoryRecords(String user_id,int lastChatTimestamp,int type){
        SQLiteDatabase db = null;
        // Starts as an empty list, so a query that finds nothing or throws returns an empty list;
        // null is returned only for an unknown type.
        ArrayList<Record> recordAry = new ArrayList<>();
        String sql = null;
        try {
            db = dbHelper.getReadableDatabase();
            // A timestamp of 0 means "no anchor" and selects the latest page; any other value
            // pages relative to that time in the direction given by type.
            if(lastChatTimestamp!=0){//传入了时间戳，按type决定查询方向
                if (type==0){//区间查询，order by 时间 正序
                    // The filter keeps rows with obj_type 0 or 1, and rows with obj_type 3 only
                    // when obj_id is 0. "limit 0,10" means offset 0 and at most 10 rows. With type
                    // 0 these are the 10 rows just after the anchor, oldest first.
                    sql = "select * from recoder where user_id=? and (obj_type=0 or obj_type=1 or (obj_type=3 and obj_id=0)) and note_time>? order by note_time asc limit 0,10";
                }else if(type==1){
                    // With type 1 these are the 10 rows just before the anchor, newest first.
                    // Example: anchor 500 with rows at times 100 through 900 returns the rows at
                    // 400, 300, 200 and 100, in that order.
                    sql = "select * from recoder where user_id=? and (obj_type=0 or obj_type=1 or (obj_type=3 and obj_id=0)) and note_time<? order by note_time desc limit 0,10";
                }else{
                    // For any type other than 0 or 1 the handle is closed here, because this early
                    // return skips the code below, and null is returned instead of a list.
                    db.close();//关闭数据库
                    return null;
                }
            }else{//未传入时间戳
                // With lastChatTimestamp 0 the bound value is "0", so this reads the newest 10
                // rows with note_time above 0, newest first.
                sql = "select * from recoder where user_id=? and (obj_type=0 or obj_type=1 or (obj_type=3 and obj_id=0)) and note_time>? order by note_time desc limit 0,10";
            }
            // The same two arguments serve all three statements, since each has exactly two
            // placeholders: user_id and the timestamp.
            Cursor cursor = db.rawQuery(sql, new String[]{user_id,String.valueOf(lastChatTimestamp)});
            while (cursor.moveToNext()) {
                Record recordInfo = new Record();//定义一个model类保存数据
                // Each column index is looked up by name and used only when it is 0 or more, so a
                // column missing from the result leaves that Record field at its default instead
                // of throwing.
                int column_id = cursor.getColumnIndex("id");
                if (column_id >= 0) recordInfo.id = cursor.getInt(column_id);
                int column_noteID = cursor.getColumnIndex("note_id");
                if (column_noteID >= 0) recordInfo.noteID = cursor.getInt(column_noteID);
                int classId_column = cursor.getColumnIndex("class_id");
                if (classId_column >= 0) recordInfo.classId = cursor.getInt(classId_column);
                int objId_column = cursor.getColumnIndex("obj_id");
                if (objId_column >= 0) recordInfo.objId = cursor.getInt(objId_column);
                int objName_column = cursor.getColumnIndex("obj_name");
                if (objName_column >= 0) recordInfo.objName = cursor.getString(objName_column);
                int objType_column = cursor.getColumnIndex("obj_type");
                if (objType_column >= 0) recordInfo.objType = cursor.getInt(objType_column);
                int noteAddTime_column = cursor.getColumnIndex("note_time");
                if (noteAddTime_column >= 0) recordInfo.noteAddTime = cursor.getInt(noteAddTime_column);
                int noteText_column = cursor.getColumnIndex("note_content");
                if (noteText_column >= 0) recordInfo.noteText = cursor.getString(noteText_column);
                int hasSendParent_column = cursor.getColumnIndex("has_send");
                if (hasSendParent_column >= 0) recordInfo.hasSendParent = cursor.getInt(hasSendParent_column);
                int isReply_column = cursor.getColumnIndex("can_reply");
                if (isReply_column >= 0) recordInfo.isReply = cursor.getInt(isReply_column);
                int readNum_column = cursor.getColumnIndex("read_num");
                if (readNum_column >= 0) recordInfo.readNum = cursor.getInt(readNum_column);
                int read_column = cursor.getColumnIndex("read");
                if (read_column >= 0) recordInfo.read = cursor.getInt(read_column);
                int isSignature_column = cursor.getColumnIndex("sign");
                if (isSignature_column >= 0) recordInfo.isSignature = cursor.getInt(isSignature_column);
                int signatureNum_column = cursor.getColumnIndex("sign_num");
                if (signatureNum_column >= 0) recordInfo.signatureNum = cursor.getInt(signatureNum_column);
                int isMe_column = cursor.getColumnIndex("isme");
                if (isMe_column >= 0) recordInfo.isMe = cursor.getInt(isMe_column);
                int teacherName_column = cursor.getColumnIndex("teacher_name");
                if (teacherName_column >= 0) recordInfo.teacherName = cursor.getString(teacherName_column);
                int isTask_column = cursor.getColumnIndex("note_type");
                if (isTask_column >= 0) recordInfo.isTask = cursor.getInt(isTask_column);
                int urlId_column = cursor.getColumnIndex("share_url_id");
                if (urlId_column >= 0) recordInfo.urlId = cursor.getInt(urlId_column);
                int userId_column = cursor.getColumnIndex("share_user_id");
                if (userId_column >= 0) recordInfo.userId = cursor.getInt(userId_column);
                int shareUrl_column = cursor.getColumnIndex("share_url");
                if (shareUrl_column >= 0) recordInfo.url = cursor.getString(shareUrl_column);
                int shareTitle_column = cursor.getColumnIndex("share_title");
                if (shareTitle_column >= 0) recordInfo.title = cursor.getString(shareTitle_column);
                int shareImg_column = cursor.getColumnIndex("share_img");
                if (shareImg_column >= 0) recordInfo.img = cursor.getString(shareImg_column);
                int shortTitle_column = cursor.getColumnIndex("share_short_title");
                if (shortTitle_column >= 0) recordInfo.shortTitle = cursor.getString(shortTitle_column);
                int type_column = cursor.getColumnIndex("share_enable");
                if (type_column >= 0) recordInfo.type = cursor.getInt(type_column);
                int taskNum_column = cursor.getColumnIndex("task_num");
                if (taskNum_column >= 0) recordInfo.taskNum = cursor.getInt(taskNum_column);
                int taskMode_column = cursor.getColumnIndex("task_mode");
                if (taskMode_column >= 0) recordInfo.taskMode = cursor.getInt(taskMode_column);
                int msgType_column = cursor.getColumnIndex("msg_type");
                if (msgType_column >= 0) recordInfo.messageType = cursor.getInt(msgType_column);
                int isTime_column = cursor.getColumnIndex("is_timing");
                if (isTime_column >= 0) recordInfo.isTime = cursor.getInt(isTime_column);
                int sendTime_column = cursor.getColumnIndex("send_time");
                if (sendTime_column >= 0) recordInfo.timing = cursor.getInt(sendTime_column);
                int manyDay_column = cursor.getColumnIndex("send_times");
                if (manyDay_column >= 0) recordInfo.manyDay = cursor.getInt(manyDay_column);
                int timingType_column = cursor.getColumnIndex("timing_type");
                if (timingType_column >= 0) recordInfo.timingType = cursor.getInt(timingType_column);
                int information_column = cursor.getColumnIndex("information");
                // The stored title string is expanded back into GatherInformation objects that
                // carry only titles; a NULL column leaves informationJsonAry null.
                if (information_column >= 0) recordInfo.informationJsonAry = parseInformation(cursor.getString(information_column));
                int voteType_column = cursor.getColumnIndex("vote_type");
                if (voteType_column >= 0) recordInfo.votingOptions = cursor.getInt(voteType_column);
                // Rows are added in the order of the SQL ORDER BY, so callers get ascending order
                // for type 0 and descending order otherwise.
                recordAry.add(recordInfo);
            }
            cursor.close();
        } catch (Exception e) {
            // An exception here is logged and the rows read so far are returned, possibly none.
            LogUtils.logInfo(getClass(), "数据库异常-查询历史记录：" + e.getMessage());
        }
        return recordAry;
    }

    /**
     * @Title:queryLatestSentRecord
     * @param user_id 用户id
     * @param classId 班级id
     * @param objId 对象id
     * @param objType 对象类型
     * @return com.jalvitro.bean.Record
     **/
    public Record queryLatestSentRecord(String user_id,int classId,int objId,int objType){
        SQLiteDatabase db = null;
        // Stays null when no sent record matches or when the query throws.
        Record recordInfo = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Only rows with has_send=1 for this user, class, object and object type are
            // considered; sorting by note_time descending with "limit 0,1" picks the newest such
            // row.
            String sql = "select * from recoder where has_send=1 and user_id=? and class_id=? and obj_id=? and obj_type=? order by note_time desc limit 0,1";
            Cursor cursor = db.rawQuery(sql, new String[]{user_id, classId + "",objId + "",objType+"" });
            // The loop runs at most once because of the limit.
            while (cursor.moveToNext()) {
                // Only some fields are filled: id, note id, time, content, object name, read
                // counts, note type, share title and message type. Every other field of the
                // returned Record keeps its default.
                recordInfo = new Record();//定义一个model类保存数据
                int column_id = cursor.getColumnIndex("id");
                if (column_id >= 0) recordInfo.id = cursor.getInt(column_id);
                int column_noteID = cursor.getColumnIndex("note_id");
                if (column_noteID >= 0) recordInfo.noteID = cursor.getInt(column_noteID);
                int noteAddTime_column = cursor.getColumnIndex("note_time");
                if (noteAddTime_column >= 0) recordInfo.noteAddTime = cursor.getInt(noteAddTime_column);
                int noteText_column = cursor.getColumnIndex("note_content");
                if (noteText_column >= 0) recordInfo.noteText = cursor.getString(noteText_column);
                int objName_column = cursor.getColumnIndex("obj_name");
                if (objName_column >= 0) recordInfo.objName = cursor.getString(objName_column);
                int readNum_column = cursor.getColumnIndex("read_num");
                if (readNum_column >= 0) recordInfo.readNum = cursor.getInt(readNum_column);
                int read_column = cursor.getColumnIndex("read");
                if (read_column >= 0) recordInfo.read = cursor.getInt(read_column);
                int isTask_column = cursor.getColumnIndex("note_type");
                if (isTask_column >= 0) recordInfo.isTask = cursor.getInt(isTask_column);
                int shareTitle_column = cursor.getColumnIndex("share_title");
                if (shareTitle_column >= 0) recordInfo.title = cursor.getString(shareTitle_column);
                int msgType = cursor.getColumnIndex("msg_type");
                if (msgType >= 0) recordInfo.messageType = cursor.getInt(msgType);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询最新一条班级记录或多人记录：" + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return recordInfo;
    }

    /**
     * 按班级和对象查询记录
     * @param user_id 用户id
     * @param classId 班级id
     * @param objId 对象id
     * @param objType 对象类型
     * @param lastChatTimestamp 时间戳
     * @param type 0：大于时间戳正序，1：小于时间戳倒序
     * @return java.util.ArrayList<com.jalvitro.bean.Record>
     **/
    public ArrayList<Record> queryRecordsByClass(String user_id,int classId,int objId,int objType,int lastChatTimestamp,int type){
        SQLiteDatabase db = null;
        // Empty when nothing matches or on an exception; null only when lastChatTimestamp is
        // nonzero and type is neither 0 nor 1.
        ArrayList<Record> recordAry = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            String sql = null;
            // Same paging scheme as queryHistoryRecords, narrowed to one user, class, object id
            // and object type, with at most 10 rows per page.
            if(lastChatTimestamp!=0){//传入了时间戳，按type决定查询方向
                if (type==0){//区间查询，order by 时间 正序
                    // type 0 gives up to 10 rows newer than the anchor, oldest first, so a caller
                    // can page forward from the anchor.
                    sql = "select * from recoder where user_id=? and class_id=? and obj_id=? and obj_type=? and note_time>? order by note_time asc limit 0,10";
                }else if(type==1){
                    // type 1 gives up to 10 rows older than the anchor, newest first, for paging
                    // back in time.
                    sql = "select * from recoder where user_id=? and class_id=? and obj_id=? and obj_type=? and note_time<? order by note_time desc limit 0,10";
                }else{
                    // The handle is closed before the early return; the finally block also runs on
                    // this return, so close is called twice.
                    db.close();//关闭数据库
                    return null;
                }
            }else{//未传入时间戳
                // With lastChatTimestamp 0 this returns the newest 10 matching rows with note_time
                // above 0, newest first.
                sql = "select * from recoder where user_id=? and class_id=? and obj_id=? and obj_type=? and note_time>? order by note_time desc limit 0,10";
            }
            // Five values bound in placeholder order: user, class, object id, object type and
            // timestamp, all passed as strings.
            Cursor cursor = db.rawQuery(sql, new String[]{user_id, classId + "",objId + "",objType+"",lastChatTimestamp+"" });
            while (cursor.moveToNext()) {
                Record recordInfo = new Record();//定义一个model类保存数据
                int column_id = cursor.getColumnIndex("id");
                if (column_id >= 0) recordInfo.id = cursor.getInt(column_id);
                int column_noteID = cursor.getColumnIndex("note_id");
                if (column_noteID >= 0) recordInfo.noteID = cursor.getInt(column_noteID);
                int classID_column = cursor.getColumnIndex("class_id");
                if (classID_column >= 0) recordInfo.classId = cursor.getInt(classID_column);
                int objId_column = cursor.getColumnIndex("obj_id");
                if (objId_column >= 0) recordInfo.objId = cursor.getInt(objId_column);
                int objName_column = cursor.getColumnIndex("obj_name");
                if (objName_column >= 0) recordInfo.objName = cursor.getString(objName_column);
                int objType_column = cursor.getColumnIndex("obj_type");
                if (objType_column >= 0) recordInfo.objType = cursor.getInt(objType_column);
                int noteAddTime_column = cursor.getColumnIndex("note_time");
                if (noteAddTime_column >= 0) recordInfo.noteAddTime = cursor.getInt(noteAddTime_column);
                int noteText_column = cursor.getColumnIndex("note_content");
                if (noteText_column >= 0) recordInfo.noteText = cursor.getString(noteText_column);
                int hasSendParent_column = cursor.getColumnIndex("has_send");
                if (hasSendParent_column >= 0) recordInfo.hasSendParent = cursor.getInt(hasSendParent_column);
                int isReply_column = cursor.getColumnIndex("can_reply");
                if (isReply_column >= 0) recordInfo.isReply = cursor.getInt(isReply_column);
                int readNum_column = cursor.getColumnIndex("read_num");
                if (readNum_column >= 0) recordInfo.readNum = cursor.getInt(readNum_column);
                int read_column = cursor.getColumnIndex("read");
                if (read_column >= 0) recordInfo.read = cursor.getInt(read_column);
                int isSignature_column = cursor.getColumnIndex("sign");
                if (isSignature_column >= 0) recordInfo.isSignature = cursor.getInt(isSignature_column);
                int signatureNum_column = cursor.getColumnIndex("sign_num");
                if (signatureNum_column >= 0) recordInfo.signatureNum = cursor.getInt(signatureNum_column);
                int isMe_column = cursor.getColumnIndex("isme");
                if (isMe_column >= 0) recordInfo.isMe = cursor.getInt(isMe_column);
                int teacherName_column = cursor.getColumnIndex("teacher_name");
                if (teacherName_column >= 0) recordInfo.teacherName = cursor.getString(teacherName_column);
                int isTask_column = cursor.getColumnIndex("note_type");
                if (isTask_column >= 0) recordInfo.isTask = cursor.getInt(isTask_column);
                int urlId_column = cursor.getColumnIndex("share_url_id");
                if (urlId_column >= 0) recordInfo.urlId = cursor.getInt(urlId_column);
                int userId_column = cursor.getColumnIndex("share_user_id");
                if (userId_column >= 0) recordInfo.userId = cursor.getInt(userId_column);
                int shareUrl_column = cursor.getColumnIndex("share_url");
                if (shareUrl_column >= 0) recordInfo.url = cursor.getString(shareUrl_column);
                int shareTitle_column = cursor.getColumnIndex("share_title");
                if (shareTitle_column >= 0) recordInfo.title = cursor.getString(shareTitle_column);
                int shareImg_column = cursor.getColumnIndex("share_img");
                if (shareImg_column >= 0) recordInfo.img = cursor.getString(shareImg_column);
                int shortTitle_column = cursor.getColumnIndex("share_short_title");
                if (shortTitle_column >= 0) recordInfo.shortTitle = cursor.getString(shortTitle_column);
                int type_column = cursor.getColumnIndex("share_enable");
                if (type_column >= 0) recordInfo.type = cursor.getInt(type_column);
                int taskNum_column = cursor.getColumnIndex("task_num");
                if (taskNum_column >= 0) recordInfo.taskNum = cursor.getInt(taskNum_column);
                int taskMode_column = cursor.getColumnIndex("task_mode");
                if (taskMode_column >= 0) recordInfo.taskMode = cursor.getInt(taskMode_column);
                int msgType = cursor.getColumnIndex("msg_type");
                if (msgType >= 0) recordInfo.messageType = cursor.getInt(msgType);
                int isTime_column = cursor.getColumnIndex("is_timing");
                if (isTime_column >= 0) recordInfo.isTime = cursor.getInt(isTime_column);
                int sendTime_column = cursor.getColumnIndex("send_time");
                if (sendTime_column >= 0) recordInfo.timing = cursor.getInt(sendTime_column);
                int manyDay_column = cursor.getColumnIndex("send_times");
                if (manyDay_column >= 0) recordInfo.manyDay = cursor.getInt(manyDay_column);
                int timingType_column = cursor.getColumnIndex("timing_type");
                if (timingType_column >= 0) recordInfo.timingType = cursor.getInt(timingType_column);
                int information_column = cursor.getColumnIndex("information");
                if (information_column >= 0) recordInfo.informationJsonAry = parseInformation(cursor.getString(information_column));
                int voteType_column = cursor.getColumnIndex("vote_type");
                if (voteType_column >= 0) recordInfo.votingOptions = cursor.getInt(voteType_column);
                // The order of the list follows the ORDER BY of whichever statement was chosen.
                recordAry.add(recordInfo);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询单个学生或单个班级记录（按条件查询）：" + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return recordAry;
    }

    /**
     * 通过记录id查询对应的所有的本地数据id（只适用于多人记录）
     * @param noteId 记录id
     * @return 返回一个ArrayList<Integer>
     **/
    public ArrayList<Integer> queryLocalIdsByNoteId(int noteId){
        SQLiteDatabase db = null;
        // Empty when no row has this note_id or when the query throws; the two cases are logged
        // differently, but the caller gets the same result.
        ArrayList<Integer> localIdAry = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            //通过记录id查询
            Cursor cursor = db.query("recoder", null, "note_id=?", new String[]{noteId + ""}, null, null, null);
            while(cursor.moveToNext()){
                int column_id = cursor.getColumnIndex("id");
                // Ids are added in the order the cursor returns the rows.
                if (column_id >= 0) localIdAry.add(cursor.getInt(column_id));
            }
            if(!localIdAry.isEmpty()){
                LogUtils.logInfo(getClass(), "通过记录id查询对应的所有的本地数据id（只适用于多人记录）：成功，共" +localIdAry.size()+"条数据");
            }else {
                LogUtils.logInfo(getClass(), "通过记录id查询对应的所有的本地数据id（只适用于多人记录）：失败（未查到数据）");
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-通过记录id查询对应的所有的本地数据id（只适用于多人记录）：" + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return localIdAry;
    }

    /**
     * @Title:queryLocalId
     * @param noteId 记录id
     * @param objId 对象id
     * @param objType 对象类型
     * @return 返回一个id
     **/
    public int queryLocalId(int noteId,int objId,int objType){
        SQLiteDatabase db = null;
        // 0 is returned when no row matches or the query fails, so callers should read 0 as "not
        // found".
        int localId = 0;
        try {
            db = dbHelper.getReadableDatabase();
            // The three values are bound in the order note_id, obj_type, obj_id, the same order as
            // in the selection string, not the order of the method's parameters.
            Cursor cursor = db.query("recoder", null, "note_id=? and obj_type=? and obj_id=?", new String[]{ (noteId+""),(objType+""),(objId+"")}, null, null, null);
            // If more than one row matches, only the first row's id is returned.
            if(cursor.moveToNext()){
                int column_id = cursor.getColumnIndex("id");
                if (column_id >= 0) localId = cursor.getInt(column_id);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询单条记录：" + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return localId;
    }

    /**
     * @Title: queryRecordById
     * @param recordId 记录id
     * @return com.jalvitro.bean.Record
     **/
    public Record queryRecordById(int recordId){
        SQLiteDatabase db = null;
        // null means no row has this id or the query threw.
        Record recordInfo = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Lookup by the local id that insertRecord reads back, not by note_id.
            Cursor cursor = db.query("recoder", null, "id=?", new String[]{recordId + ""}, null, null, null);
            // At most one row is read; all mapped columns are copied, unlike in
            // queryLatestSentRecord.
            if(cursor.moveToNext()){
                recordInfo = new Record();  //定义一个model类保存数据
                int column_id = cursor.getColumnIndex("id");
                if (column_id >= 0) recordInfo.id = cursor.getInt(column_id);
                int column_noteID = cursor.getColumnIndex("note_id");
                if (column_noteID >= 0) recordInfo.noteID = cursor.getInt(column_noteID);
                int classID_column = cursor.getColumnIndex("class_id");
                if (classID_column >= 0) recordInfo.classId = cursor.getInt(classID_column);
                int objId_column = cursor.getColumnIndex("obj_id");
                if (objId_column >= 0) recordInfo.objId = cursor.getInt(objId_column);
                int objName_column = cursor.getColumnIndex("obj_name");
                if (objName_column >= 0) recordInfo.objName = cursor.getString(objName_column);
                int objType_column = cursor.getColumnIndex("obj_type");
                if (objType_column >= 0) recordInfo.objType = cursor.getInt(objType_column);
                int noteAddTime_column = cursor.getColumnIndex("note_time");
                if (noteAddTime_column >= 0) recordInfo.noteAddTime = cursor.getInt(noteAddTime_column);
                int noteText_column = cursor.getColumnIndex("note_content");
                if (noteText_column >= 0) recordInfo.noteText = cursor.getString(noteText_column);
                int hasSendParent_column = cursor.getColumnIndex("has_send");
                if (hasSendParent_column >= 0) recordInfo.hasSendParent = cursor.getInt(hasSendParent_column);
                int isReply_column = cursor.getColumnIndex("can_reply");
                if (isReply_column >= 0) recordInfo.isReply = cursor.getInt(isReply_column);
                int readNum_column = cursor.getColumnIndex("read_num");
                if (readNum_column >= 0) recordInfo.readNum = cursor.getInt(readNum_column);
                int read_column = cursor.getColumnIndex("read");
                if (read_column >= 0) recordInfo.read = cursor.getInt(read_column);
                int isSignature_column = cursor.getColumnIndex("sign");
                if (isSignature_column >= 0) recordInfo.isSignature = cursor.getInt(isSignature_column);
                int signatureNum_column = cursor.getColumnIndex("sign_num");
                if (signatureNum_column >= 0) recordInfo.signatureNum = cursor.getInt(signatureNum_column);
                int isMe_column = cursor.getColumnIndex("isme");
                if (isMe_column >= 0) recordInfo.isMe = cursor.getInt(isMe_column);
                int teacherName_column = cursor.getColumnIndex("teacher_name");
                if (teacherName_column >= 0) recordInfo.teacherName = cursor.getString(teacherName_column);
                int isTask_column = cursor.getColumnIndex("note_type");
                if (isTask_column >= 0) recordInfo.isTask = cursor.getInt(isTask_column);
                int urlId_column = cursor.getColumnIndex("share_url_id");
                if (urlId_column >= 0) recordInfo.urlId = cursor.getInt(urlId_column);
                int userId_column = cursor.getColumnIndex("share_user_id");
                if (userId_column >= 0) recordInfo.userId = cursor.getInt(userId_column);
                int shareUrl_column = cursor.getColumnIndex("share_url");
                if (shareUrl_column >= 0) recordInfo.url = cursor.getString(shareUrl_column);
                int shareTitle_column = cursor.getColumnIndex("share_title");
                if (shareTitle_column >= 0) recordInfo.title = cursor.getString(shareTitle_column);
                int shareImg_column = cursor.getColumnIndex("share_img");
                if (shareImg_column >= 0) recordInfo.img = cursor.getString(shareImg_column);
                int shortTitle_column = cursor.getColumnIndex("share_short_title");
                if (shortTitle_column >= 0) recordInfo.shortTitle = cursor.getString(shortTitle_column);
                int type_column = cursor.getColumnIndex("share_enable");
                if (type_column >= 0) recordInfo.type = cursor.getInt(type_column);
                int taskNum_column = cursor.getColumnIndex("task_num");
                if (taskNum_column >= 0) recordInfo.taskNum = cursor.getInt(taskNum_column);
                int taskMode_column = cursor.getColumnIndex("task_mode");
                if (taskMode_column >= 0) recordInfo.taskMode = cursor.getInt(taskMode_column);
                int msgType = cursor.getColumnIndex("msg_type");
                if (msgType >= 0) recordInfo.messageType = cursor.getInt(msgType);
                int isTime_column = cursor.getColumnIndex("is_timing");
                if (isTime_column >= 0) recordInfo.isTime = cursor.getInt(isTime_column);
                int sendTime_column = cursor.getColumnIndex("send_time");
                if (sendTime_column >= 0) recordInfo.timing = cursor.getInt(sendTime_column);
                int manyDay_column = cursor.getColumnIndex("send_times");
                if (manyDay_column >= 0) recordInfo.manyDay = cursor.getInt(manyDay_column);
                int timingType_column = cursor.getColumnIndex("timing_type");
                if (timingType_column >= 0) recordInfo.timingType = cursor.getInt(timingType_column);
                int information_column = cursor.getColumnIndex("information");
                // Same title-only restoration of the information list as in the list queries.
                if (information_column >= 0) recordInfo.informationJsonAry = parseInformation(cursor.getString(information_column));
                int voteType_column = cursor.getColumnIndex("vote_type");
                if (voteType_column >= 0) recordInfo.votingOptions = cursor.getInt(voteType_column);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询单条记录：" + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return recordInfo;
    }

    /**
     * @Title: queryStudentRecords
     * @param user_id 用户id
     * @param studentId 传进来的参数（学生id）
     * @param lastChatTimestamp 时间戳
     * @param type 0：大于时间戳正序，1：小于时间戳倒序
     * @return java.util.ArrayList<com.jalvitro.bean.Record>
     **/
    public ArrayList<Record> queryStudentRecords(String user_id,int studentId,int lastChatTimestamp,int type){
        SQLiteDatabase db = null;
        // Empty when nothing matches or on an exception; null only for a nonzero timestamp with an
        // unknown type.
        ArrayList<Record> recordAry = new ArrayList<>();
        String sql = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Same paging rules as the other list queries: 0 means the newest page; otherwise type
            // 0 pages forward in ascending order and type 1 pages back in descending order.
            if(lastChatTimestamp!=0){//传入了时间戳，按type决定查询方向
                if (type==0){//区间查询，order by 时间 正序
                    // A row is included when obj_id equals studentId and obj_type is 0, or
                    // obj_type is 3 with has_send=1; class_id is not checked.
                    sql = "select * from recoder where user_id=? and obj_id=? and (obj_type=0 or (obj_type=3 and has_send=1)) and note_time>? order by note_time asc limit 0,10";
                }else if(type==1){
                    sql = "select * from recoder where user_id=? and obj_id=? and (obj_type=0 or (obj_type=3 and has_send=1)) and note_time<? order by note_time desc limit 0,10";
                }else{
                    db.close();//关闭数据库
                    return null;
                }
            }else{//未传入时间戳
                // With no anchor the timestamp is bound as "0", giving the newest 10 rows with
                // positive note_time.
                sql = "select * from recoder where user_id=? and obj_id=? and (obj_type=0 or (obj_type=3 and has_send=1)) and note_time>? order by note_time desc limit 0,10";
            }
            // Three values are bound, matching the three placeholders: user, student id and
            // timestamp.
            Cursor cursor = db.rawQuery(sql, new String[]{user_id, studentId+"",lastChatTimestamp+""});
            while (cursor.moveToNext()) {
                Record recordInfo = new Record();//定义一个model类保存数据
                int column_id = cursor.getColumnIndex("id");
                if (column_id >= 0) recordInfo.id = cursor.getInt(column_id);
                int column_noteID = cursor.getColumnIndex("note_id");
                if (column_noteID >= 0) recordInfo.noteID = cursor.getInt(column_noteID);
                int classID_column = cursor.getColumnIndex("class_id");
                if (classID_column >= 0) recordInfo.classId = cursor.getInt(classID_column);
                int objId_column = cursor.getColumnIndex("obj_id");
                if (objId_column >= 0) recordInfo.objId = cursor.getInt(objId_column);
                int objName_column = cursor.getColumnIndex("obj_name");
                if (objName_column >= 0) recordInfo.objName = cursor.getString(objName_column);
                int objType_column = cursor.getColumnIndex("obj_type");
                if (objType_column >= 0) recordInfo.objType = cursor.getInt(objType_column);
                int noteAddTime_column = cursor.getColumnIndex("note_time");
                if (noteAddTime_column >= 0) recordInfo.noteAddTime = cursor.getInt(noteAddTime_column);
                int noteText_column = cursor.getColumnIndex("note_content");
                if (noteText_column >= 0) recordInfo.noteText = cursor.getString(noteText_column);
                int hasSendParent_column = cursor.getColumnIndex("has_send");
                if (hasSendParent_column >= 0) recordInfo.hasSendParent = cursor.getInt(hasSendParent_column);
                int isReply_column = cursor.getColumnIndex("can_reply");
                if (isReply_column >= 0) recordInfo.isReply = cursor.getInt(isReply_column);
                int readNum_column = cursor.getColumnIndex("read_num");
                if (readNum_column >= 0) recordInfo.readNum = cursor.getInt(readNum_column);
                int read_column = cursor.getColumnIndex("read");
                if (read_column >= 0) recordInfo.read = cursor.getInt(read_column);
                int isSignature_column = cursor.getColumnIndex("sign");
                if (isSignature_column >= 0) recordInfo.isSignature = cursor.getInt(isSignature_column);
                int signatureNum_column = cursor.getColumnIndex("sign_num");
                if (signatureNum_column >= 0) recordInfo.signatureNum = cursor.getInt(signatureNum_column);
                int isMe_column = cursor.getColumnIndex("isme");
                if (isMe_column >= 0) recordInfo.isMe = cursor.getInt(isMe_column);
                int teacherName_column = cursor.getColumnIndex("teacher_name");
                if (teacherName_column >= 0) recordInfo.teacherName = cursor.getString(teacherName_column);
                int isTask_column = cursor.getColumnIndex("note_type");
                if (isTask_column >= 0) recordInfo.isTask = cursor.getInt(isTask_column);
                int urlId_column = cursor.getColumnIndex("share_url_id");
                if (urlId_column >= 0) recordInfo.urlId = cursor.getInt(urlId_column);
                int userId_column = cursor.getColumnIndex("share_user_id");
                if (userId_column >= 0) recordInfo.userId = cursor.getInt(userId_column);
                int shareUrl_column = cursor.getColumnIndex("share_url");
                if (shareUrl_column >= 0) recordInfo.url = cursor.getString(shareUrl_column);
                int shareTitle_column = cursor.getColumnIndex("share_title");
                if (shareTitle_column >= 0) recordInfo.title = cursor.getString(shareTitle_column);
                int shareImg_column = cursor.getColumnIndex("share_img");
                if (shareImg_column >= 0) recordInfo.img = cursor.getString(shareImg_column);
                int shortTitle_column = cursor.getColumnIndex("share_short_title");
                if (shortTitle_column >= 0) recordInfo.shortTitle = cursor.getString(shortTitle_column);
                int type_column = cursor.getColumnIndex("share_enable");
                if (type_column >= 0) recordInfo.type = cursor.getInt(type_column);
                int taskNum_column = cursor.getColumnIndex("task_num");
                if (taskNum_column >= 0) recordInfo.taskNum = cursor.getInt(taskNum_column);
                int taskMode_column = cursor.getColumnIndex("task_mode");
                if (taskMode_column >= 0) recordInfo.taskMode = cursor.getInt(taskMode_column);
                int msgType = cursor.getColumnIndex("msg_type");
                if (msgType >= 0) recordInfo.messageType = cursor.getInt(msgType);
                int isTime_column = cursor.getColumnIndex("is_timing");
                if (isTime_column >= 0) recordInfo.isTime = cursor.getInt(isTime_column);
                int sendTime_column = cursor.getColumnIndex("send_time");
                if (sendTime_column >= 0) recordInfo.timing = cursor.getInt(sendTime_column);
                int manyDay_column = cursor.getColumnIndex("send_times");
                if (manyDay_column >= 0) recordInfo.manyDay = cursor.getInt(manyDay_column);
                int timingType_column = cursor.getColumnIndex("timing_type");
                if (timingType_column >= 0) recordInfo.timingType = cursor.getInt(timingType_column);
                int information_column = cursor.getColumnIndex("information");
                if (information_column >= 0) recordInfo.informationJsonAry = parseInformation(cursor.getString(information_column));
                int voteType_column = cursor.getColumnIndex("vote_type");
                if (voteType_column >= 0) recordInfo.votingOptions = cursor.getInt(voteType_column);
                // The list keeps the ORDER BY of the chosen statement, ascending for type 0 and
                // descending otherwise.
                recordAry.add(recordInfo);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-查询学生记录：" + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return recordAry;
    }

    /**
     * @Title:updateRecord
     * @param TypeValue 条件列名
     * @param type 条件值
     * @param cv 要修改的数据
     * @return boolean
     **/
    public boolean updateRecord(String TypeValue,String type,ContentValues cv){
        SQLiteDatabase db = null;
        // True only if at least one row changed; an exception or zero matches both give false.
        boolean ret = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // TypeValue is put into the where clause as a column name exactly as given, so it must
            // name a real column; only the value is bound. Example: ("id", "42", cv) updates the
            // row with local id 42. The match ignores user_id, so a shared column value updates
            // rows of all users.
            int res = db.update("recoder", cv,TypeValue+"=?",new String[]{type});
            if (res > 0) {
                ret = true;
                LogUtils.logInfo(getClass(), "修改记录：成功");
            }else {
                LogUtils.logInfo(getClass(), "修改记录：失败");
            }
            // Zero updated rows still commits an empty transaction; only an exception skips this
            // line and rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-修改记录：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }

    /**
     * @Title:updateRecordByNote（通过记录id专门修改本地的记录）
     * @param noteId 记录id
     * @param objId 对象id
     * @param objType 对象类型
     * @param cv 要修改的值
     * @return boolean
     **/ 
    public boolean updateRecordByNote(int noteId,int objId,int objType,ContentValues cv){
        SQLiteDatabase db = null;
        // Set to true only when at least one row matched all three conditions and was updated.
        boolean ret = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Matches on note_id, obj_id and obj_type with no user_id filter, so rows of every
            // user with the same triple are updated together; cv holds only the columns to change.
            int res = db.update("recoder", cv,"note_id=? and obj_id=? and obj_type=?",new String[]{noteId+"",objId+"",objType+""});
            if (res > 0) {
                ret = true;
                LogUtils.logInfo(getClass(), "修改记录：成功");
            }else {
                LogUtils.logInfo(getClass(), "修改记录：失败");
            }
            // Marks the update to be committed by endTransaction in the finally block; an
            // exception before this line rolls it back and the method returns false.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "数据库异常-修改记录：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }
}
