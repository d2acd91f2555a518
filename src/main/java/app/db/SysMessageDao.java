/*
 * Keeps system messages in the sys_message table. A message is identified by its sys_message_type
 * and create_time pair, and the insert, delete, exists and update methods each match rows on that
 * pair. Writes run inside a transaction that is ended and closed in finally. Every method catches
 * and logs exceptions, then reports false or an empty list. The query picks one of three SQL
 * statements from pageNum and pageType and returns the rows oldest first.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.SysMessage;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 系统消息数据访问对象
 */
public class SysMessageDao {
    private final InfoDatabaseHelper dbHelper;

    public SysMessageDao(Context context) {
        dbHelper = new InfoDatabaseHelper(context);
    }
    // 添加一条系统消息（已存在时不添加）
    public boolean insertSysMessage(String userId,SysMessage msgInfo){
        // flag becomes true only when a new row is actually written.
        boolean flag=false;
        // A null message returns false without touching the database.
        if(msgInfo != null){
            SQLiteDatabase db=null;
            try{
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                ContentValues cvs = new ContentValues();
                // 是否存在当前消息
                Cursor cursor = db.query("sys_message",null,
                        "sys_message_type=? and create_time=?",
                        new String[]{""+msgInfo.sysMessageType,""+msgInfo.createdTime},null,null,null);
                // The duplicate check matches only type and time, not userId. When a matching row
                // exists, nothing is written and false is returned, but the transaction still
                // commits.
                if(!cursor.moveToNext()){
                    //添加一条消息
                    cvs.put("user_id",userId);
                    cvs.put("sys_message_type",msgInfo.sysMessageType);
                    cvs.put("create_time",msgInfo.createdTime);
                    cvs.put("content",msgInfo.content);
                    // Several columns take fields with different names: chat_id from noteID,
                    // review_id from claimed, operate_status from applyType, teacher_id from
                    // userId, and teacher_phone from applyNum. querySysMessages reads them back
                    // with the same pairing.
                    cvs.put("chat_id",msgInfo.noteID);
                    cvs.put("chat_from",msgInfo.from);
                    cvs.put("message_id",msgInfo.messageId);
                    cvs.put("review_id",msgInfo.claimed);
                    cvs.put("message_type",msgInfo.messageType);
                    cvs.put("operate_status",msgInfo.applyType);
                    cvs.put("teacher_id",msgInfo.userId);
                    cvs.put("class_id",msgInfo.classId);
                    cvs.put("teacher_phone",msgInfo.applyNum);
                    long result = db.insert("sys_message",null, cvs);
                    // A return of -1 means the insert failed; it is logged and flag stays false.
                    if(result != -1) flag = true;
                    else LogUtils.logInfo(getClass(),"添加一条系统消息：失败");
                    cvs.clear();
                }
                cursor.close();
                // The transaction commits whether or not a row was inserted, because the check
                // itself wrote nothing.
                db.setTransactionSuccessful();
            }catch (Exception e){
                LogUtils.logInfo(getClass(),"数据库异常-添加一组系统消息："+e.getMessage());
            }finally {
                if(db != null){
                    db.endTransaction();
                    db.close();
                }
            }
            return flag;
        }
        return false;
    }
    // 删除一条系统消息
    public boolean deleteSysMessage(int sysMessageType,int createTime){
        boolean flag=false;
        SQLiteDatabase db=null;
        try{
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Every row with the pair is removed, and result is the number of rows deleted.
            int result =db.
                    delete("sys_message",
                            "sys_message_type=? and create_time=?",
                            new String[]{""+sysMessageType,""+createTime});
            // True means at least one row was deleted; zero matches returns false without an
            // error.
            if(result >0){
                flag = true;
                LogUtils.logInfo(getClass(),"删除一条系统消息：成功");
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-删除一条系统消息："+e.getMessage());
        }finally {
            if(db != null){
                db.endTransaction();
                db.close();
            }
        }
        return flag;
    }
    // 是否存在当前系统消息
    public boolean existsSysMessage(int sysMessageType,int createTime){
        boolean flag=false;
        SQLiteDatabase db=null;
        try{
            // This is a read-only check, so no transaction is opened.
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.
                    query("sys_message",null,
                            "sys_message_type=? and create_time=?",
                            new String[]{""+sysMessageType,""+createTime},null,null,null);
            // Any single matching row is enough to count as existing.
            if(cursor.moveToNext()){
                flag = true;
                LogUtils.logInfo(getClass(),"私聊消息已存在");
            }else{
                LogUtils.logInfo(getClass(),"私聊消息不存在");
            }
            cursor.close();
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-判断系统消息是否已存在："+e.getMessage());
        }finally {
            if(db != null){
                db.close();
            }
        }
        return flag;
    }
    // 查询系统消息，pageNum 同时作为 create_time 的比较值
    public ArrayList<SysMessage> querySysMessages(String userId,int pageNum,int pageType){
        ArrayList<SysMessage> allSysMessage=new ArrayList<>();
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql="";
            // pageNum 0 selects the 10 newest rows with create_time above 0. Any other pageNum
            // with pageType 1 selects the 10 newest rows older than pageNum; for example, pageNum
            // 500 returns rows below 500. Any other pageType returns all rows newer than pageNum,
            // with no limit.
            switch (pageNum){
                case 0:sql=  "select * from sys_message where user_id=? and create_time>? order by create_time desc limit 0,10";break;
                default:
                    if(pageType == 1) sql="select * from sys_message where user_id=? and create_time<? order by create_time desc limit 0,10";
                    else sql= "select * from sys_message where user_id=? and create_time>? order by create_time desc";
                    break;
            }
            // userId binds to the first placeholder and pageNum, as a string, to the second; all
            // three statements have the same two placeholders.
            Cursor cursor = db.rawQuery(sql,
                    new String[]{userId,""+ pageNum});
            while (cursor.moveToNext()){
                SysMessage msgInfo = new SysMessage();
                // Each column is guarded by its index, so an absent column leaves that field at
                // its default.
                int idIndex = cursor.getColumnIndex("id");
                if(idIndex>=0)msgInfo.id = cursor.getInt(idIndex);
                int typeIndex = cursor.getColumnIndex("sys_message_type");
                if(typeIndex>=0)msgInfo.sysMessageType = cursor.getInt(typeIndex);
                int createTimeIndex = cursor.getColumnIndex("create_time");
                if(createTimeIndex>=0)msgInfo.createdTime = cursor.getInt(createTimeIndex);
                int contentIndex = cursor.getColumnIndex("content");
                if(contentIndex>=0)msgInfo.content = cursor.getString(contentIndex);
                int chatIDIndex = cursor.getColumnIndex("chat_id");
                if(chatIDIndex>=0)msgInfo.noteID = cursor.getInt(chatIDIndex);
                int chatFromIndex = cursor.getColumnIndex("chat_from");
                if(chatFromIndex>=0)msgInfo.from = cursor.getString(chatFromIndex);
                int messageIDIndex = cursor.getColumnIndex("message_id");
                if(messageIDIndex>=0)msgInfo.messageId = cursor.getInt(messageIDIndex);
                int reviewIDIndex = cursor.getColumnIndex("review_id");
                if(reviewIDIndex>=0)msgInfo.claimed = cursor.getInt(reviewIDIndex);
                int messageTypeIndex = cursor.getColumnIndex("message_type");
                if(messageTypeIndex>=0)msgInfo.messageType = cursor.getInt(messageTypeIndex);
                int applyTypeIndex = cursor.getColumnIndex("operate_status");
                if(applyTypeIndex>=0)msgInfo.applyType = cursor.getInt(applyTypeIndex);
                int userIDIndex = cursor.getColumnIndex("teacher_id");
                if(userIDIndex>=0)msgInfo.userId = cursor.getInt(userIDIndex);
                int classIDIndex = cursor.getColumnIndex("class_id");
                if(classIDIndex>=0)msgInfo.classId = cursor.getInt(classIDIndex);
                int applyNumIndex = cursor.getColumnIndex("teacher_phone");
                if(applyNumIndex>=0)msgInfo.applyNum = cursor.getString(applyNumIndex);
                // Inserting at index 0 reverses the descending cursor order, so the list runs from
                // oldest to newest; cursor times 30, 20, 10 become [10, 20, 30].
                allSysMessage.add(0,msgInfo);
            }
            cursor.close();
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-获取系统消息："+e.getMessage());
        }
        return allSysMessage;
    }
    // 修改操作状态值
    public boolean updateSysMessageStatus(int sysMessageType,int createTime,int operateStatus){
        boolean flag=false;
        SQLiteDatabase db=null;
        try{
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Only operate_status is written; every other column of the matched rows stays
            // unchanged.
            ContentValues cvs = new ContentValues();
            cvs.put("operate_status",operateStatus);
            int result =db.
                    update("sys_message",cvs,
                            "sys_message_type=? and create_time=?",
                            new String[]{""+sysMessageType,""+createTime});

            // result counts the updated rows, so true means at least one message with the pair
            // exists.
            if(result >0){
                flag = true;
                LogUtils.logInfo(getClass(), "修改系统消息当前状态：成功");
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            LogUtils.logInfo(getClass(),"数据库异常-修改系统消息当前状态："+e.getMessage());
        }finally {
            if(db != null){
                db.endTransaction();
                db.close();
            }
        }
        return flag;
    }
}
