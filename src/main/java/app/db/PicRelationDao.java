/*
 * Keeps the pic_relation table that links image files to a note (note_id) or memo (memo_id),
 * holding each file id and its original, small and big URLs. addImageRelations inserts rows and
 * writes each generated id back into the caller's ImageFile objects; those ids are what
 * deleteImagesById later takes, while the other delete, the query and the count select all images
 * of one note or memo. Each method opens and closes its own database, and errors are logged and
 * turn into empty or zero results.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库：记事本和照片的关系表(pic_relation)Dao （含照片的数据库操作）
 */
public class PicRelationDao {

	private InfoDatabaseHelper dbHelper;
	
	public PicRelationDao(Context ctx) {
		dbHelper = new InfoDatabaseHelper(ctx);
	}
	
	/**
	 * 添加一个或多个图片的记录信息
	 * @param imgs
	 * @param noteId 关联的记事ID
	 * @param memoId 关联的微记ID
	 * @return 传入的图片集合（添加成功的已填入数据id）
	 */
	public ArrayList<ImageFile> addImageRelations(ArrayList<ImageFile> imgs, int noteId, int memoId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// All inserts share one transaction; an exception rolls back every row, though ids
			// already written into the caller's objects stay set.
			db.beginTransaction();

			for (int i = 0; i < imgs.size(); i++) {
				// A fresh ContentValues per image, with both noteId and memoId stored on every
				// row.
				ContentValues values = new ContentValues();
				values.put("note_id", noteId);
				values.put("memo_id", memoId);
				values.put("file_id", imgs.get(i).imgId);
				values.put("url_original", imgs.get(i).originalUrl);
				values.put("url_small", imgs.get(i).smallUrlHttp);
				values.put("url_big", imgs.get(i).bigUrlHttp);
				values.put("original_image_url", imgs.get(i).originalImageUrl);
					
				// insert returns the SQLite rowid, or -1 on failure; the row is then read back by
				// that rowid to learn the value of its id column.
				long rowId = db.insert("pic_relation", null, values);
				if (rowId != -1) {
					// 读回新插入记录的数据id
					Cursor cursor = db.query("pic_relation", null, "rowid=?",
							new String[] { "" + rowId }, null, null, null);
					// The id is read back by the row id that the insert returned.
					if (cursor.moveToNext()) {
						int idIndex = cursor.getColumnIndex("id");
						if (idIndex >= 0) {
							// The id goes into the caller's object, so the returned list is the
							// same list that was passed in; images whose insert failed keep
							// whatever id they already had.
							imgs.get(i).id = cursor.getInt(idIndex);
						} else {
							LogUtils.logInfo(getClass(), "Warning: Column 'id' not found in query");
						}
					}
					LogUtils.logInfo(getClass(), "添加一条图片关系：成功,记录的数据id=" + noteId + ",图片的数据id=" + imgs.get(i).id);
					cursor.close();
				} else {
					LogUtils.logInfo(getClass(), "添加一条图片关系：失败");
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-添加一条或多条图片关系：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return imgs;
	}
	
	/**
	 * 删除一个记事/记录的所有照片
	 * @param where 作为条件的列名
	 * @param whereId
	 * @return 刪除的照片數量
	 */
	public int deleteImageRelations(String where, int whereId) {
		int nDelSum = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
	
			// where is placed into the SQL as a column name, so it must be a column of
			// pic_relation such as note_id or memo_id; only whereId is bound as an argument.
			nDelSum = db.delete("pic_relation", where + "=?", new String[] { "" + whereId });
			if (nDelSum > 0) {
				LogUtils.logInfo(getClass(), "删除一个记事/记录的所有照片(" + nDelSum + "个图片)：成功," + where + "=" + whereId);
			} else {
				LogUtils.logInfo(getClass(),"删除一个记事/记录的所有照片：失败," + where + "=" + whereId);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一个记事/记录的所有照片：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return nDelSum;
	}
	
	/**
	 * 删除一张或多张照片的记录信息
	 * @param idList 要删除的照片的数据ID列表
	 * @return 删除成功的照片数量
	 */
	public int deleteImagesById(List<Integer> idList) {
		int nDelSum = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			
			// Each id is deleted by its own statement inside one transaction; nDelSum counts ids
			// that removed at least one row, so for ids 3, 5 and 9 with 5 absent it returns 2.
			for (int i=0; i<idList.size(); i++) {
				int nDel = db.delete("pic_relation", "id=?", new String[] {
						""+String.valueOf(idList.get(i)) });
				if (nDel > 0) {
					++nDelSum;
					LogUtils.logInfo(getClass(), "删除一张照片：成功id="+String.valueOf(idList.get(i)));
				} else {
					LogUtils.logInfo(getClass(), "删除一张照片：失败,id="+String.valueOf(idList.get(i)));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除一张或多张照片："+e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return nDelSum;
	}
	
	/**
	 * 获取一条记事/记录所拥有的照片张数
	 * @param nNoteId 记录的数据ID
	 * @return 返回具体数量
	 */
	public int countImageRelations(int nNoteId) {
		int nCount=0;
		 SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Counts by note_id only, so rows linked just through memo_id are not counted; the
			// full result is queried and getCount gives its size.
			Cursor cursor = db.query("pic_relation", null, "note_id=?", new String[] { "" + nNoteId }, null, null, null);
			nCount = cursor.getCount();
			cursor.close();

		} catch (Exception e) {
			LogUtils.logInfo(getClass(),"数据库异常-查询一条记录照片数量："+e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return nCount;
	}
	
	/**
	 * 查询一条记事/记录的所有照片
	 * @param where 作为条件的列名
	 * @param whereId
	 * @return 找到的所有照片集合，没找到返回0长度的ArrayList
	 */
	public ArrayList<ImageFile> queryImageRelations(String where, int whereId) {
		ArrayList<ImageFile> imgs = new ArrayList<ImageFile>();
		
		// Same column-name rule as deleteImageRelations; try-with-resources closes the database,
		// and after an exception the images read so far are returned.
		try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
			Cursor cursor = db.query("pic_relation", null, where + "=?",
					new String[] { "" + whereId }, null, null, null);
			while (cursor.moveToNext()) {
				ImageFile imgTemp = new ImageFile();
				
				// A missing column leaves the field at its ImageFile default and is only logged,
				// so every matching row still yields an entry.
				int idIndex = cursor.getColumnIndex("id");
				if (idIndex >= 0) {
					imgTemp.id = cursor.getInt(idIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'id' not found in image query");
				}
				
				int originalUrlIndex = cursor.getColumnIndex("url_original");
				if (originalUrlIndex >= 0) {
					imgTemp.originalUrl = cursor.getString(originalUrlIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'url_original' not found in image query");
				}
				
				int smallUrlIndex = cursor.getColumnIndex("url_small");
				if (smallUrlIndex >= 0) {
					imgTemp.smallUrlHttp = cursor.getString(smallUrlIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'url_small' not found in image query");
				}
				
				int bigUrlIndex = cursor.getColumnIndex("url_big");
				if (bigUrlIndex >= 0) {
					imgTemp.bigUrlHttp = cursor.getString(bigUrlIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'url_big' not found in image query");
				}
				
				int originalImageUrlIndex = cursor.getColumnIndex("original_image_url");
				if (originalImageUrlIndex >= 0) {
					imgTemp.originalImageUrl = cursor.getString(originalImageUrlIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'original_image_url' not found in image query");
				}
				
				int fileIdIndex = cursor.getColumnIndex("file_id");
				if (fileIdIndex >= 0) {
					imgTemp.imgId = cursor.getInt(fileIdIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'file_id' not found in image query");
				}
				
				imgs.add(imgTemp);
			}
			LogUtils.logInfo(getClass(), "查询一条记录的所有照片记录的数据id=" + whereId + "," + "共" + imgs.size() + "条");
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(),"数据库异常-查询一条记事/记录的所有照片："+e.getMessage());
		}
		return imgs;
	}
}
