/*
 * Stores the targets of a memo in the target table, each row holding the memo id, a class id, an
 * object id and an object type. Unlike the other DAOs it receives an InfoDatabaseHelper from its
 * caller, and each method still closes the database it opened before returning.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.MemoBean;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MemoTargetDao {
	private InfoDatabaseHelper dbHelper;
	
    public MemoTargetDao(InfoDatabaseHelper dbHelper) {
    	this.dbHelper = dbHelper;
    }
    
    /**
     * 批量添加一条记事对象
     * @return 添加结果
     */
    public boolean addTargets(List<MemoBean.Target> targets, int memo_id){
    	boolean result = false;
    	SQLiteDatabase db = null;
        try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// All inserts share one transaction, so an exception from any target rolls back those
			// already inserted in this call.
			for (int i = 0; i < targets.size(); i++) {
				MemoBean.Target target = targets.get(i);
	    		// Null entries are skipped with a log; result turns true once any single insert
	    		// succeeds, so true does not mean every target was stored, and an empty list
	    		// returns false.
	    		if(target != null){
	    			ContentValues values = new ContentValues();
	    			values.put("memo_id", memo_id);
	    			values.put("class_id", target.classId);
	    			values.put("obj_id", target.objId);
	    			values.put("obj_type", target.objType);
	    			long row = db.insert("target", null, values);
	    			if(row != -1){
	    				result = true;
	    				LogUtils.logInfo(getClass(), "添加一条记事对象：成功");
	    			} else {
	    				LogUtils.logInfo(getClass(), "添加一条记事对象：失败");
	    			}
	    		} else {
    				LogUtils.logInfo(getClass(), "添加一条记事对象：失败");
    			}
			}
            db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加一条或多条记事对象：" + e.getMessage());
		} finally {
			if(db != null){
				db.endTransaction();
				db.close();
			}
		}
        return result;
    }
    
    /**
     * 删除一条记事对象
     * @return 删除结果
     */
    public int deleteTargets(String field, int target_id){
    	int deletedNum = 0;
    	SQLiteDatabase db = null;
    	try {
    		db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// field is placed into the SQL text as a column name while target_id is bound as an
			// argument; passing memo_id removes all targets of a memo, passing id removes one row.
			deletedNum = db.delete("target", field+"=?", new String[] { target_id + "" });
			if(deletedNum > 0) {
				LogUtils.logInfo(getClass(), "删除一条记事的所有对象或一个对象"+"(共"+deletedNum+"个对象)"+"：成功" + "("+ field +" = " + target_id + ")");
			} else {
				LogUtils.logInfo(getClass(), "删除一条记事的所有对象或一个对象" + "：失败" + "("+ field +" = " + target_id + ")");
			}
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常- 删除一条记事的所有对象或一个对象：" + e.getMessage());
		} finally {
			if(db != null){
				db.endTransaction();
				db.close();
			}
		}
    	// Stays 0 when nothing matched or an exception was logged.
    	return deletedNum;
	}

    /**
     * 根据记事id获取该记事的所有对象
     * @return 该记事的所有对象
     */
    public List<MemoBean.Target> queryTargets(int memo_id){
        List<MemoBean.Target> targets = new ArrayList<MemoBean.Target>();
    	SQLiteDatabase db = null;
        try {
        	db = dbHelper.getReadableDatabase();
        	Cursor cursor = db.query("target", null, "memo_id=?", new String[]{memo_id+""}, null, null, null);
            while (cursor.moveToNext()){
            	// Target is an inner class of MemoBean, so a MemoBean instance is created just to
            	// construct it.
            	MemoBean.Target target = new MemoBean().new Target(); 
            	// Column indexes are not checked as in the other DAOs; any exception while reading
            	// is logged and the targets read so far are returned.
            	target.id = cursor.getInt(cursor.getColumnIndex("id"));
            	target.classId = cursor.getInt(cursor.getColumnIndex("class_id"));
            	target.objId = cursor.getInt(cursor.getColumnIndex("obj_id"));
            	target.objType = cursor.getString(cursor.getColumnIndex("obj_type"));
            	targets.add(target);
            }
            cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询一条记事的所有记事对象：" + e.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
        return targets;
    }
}
