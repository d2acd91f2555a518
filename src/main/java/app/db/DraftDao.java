/*
 * Saves memo drafts to the draft_draft table and reads them back through InfoDatabaseHelper.
 * saveDraft turns labels and targets into JSON array strings and images into one comma-joined URL
 * string, then inserts a single row. getDraft undoes this with parseLabels, parseImages and
 * parseTargets. Each database method opens its own connection, wraps writes in a transaction and
 * closes the connection in finally, so no connection is held between calls. Database errors are
 * logged and reported as false, zero or null instead of being thrown.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Label;
import com.jalvitro.bean.MemoBean;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 记事草稿的增删查改 <br>
 */
public class DraftDao {
	/**
	 * Created once per DAO; every method asks it for a fresh database and closes that database
	 * before returning.
	 */
	private InfoDatabaseHelper dbHelper;

	public DraftDao(Context context) {
		dbHelper = new InfoDatabaseHelper(context);
	}
	/**
	 * Description:保存记事/提醒草稿
	 * @return 是否保存成功
	 */
	public boolean saveDraft(String userId, String title, int memoTime, String memoContent, List<Label> label, List<ImageFile> imgurls,
			List<MemoBean.Target> target) {
		// Stays false unless insert returns a real row id; any exception, including a null list
		// reaching the converters below, also leaves it false.
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("title", title);
			values.put("memo_time", memoTime);
			values.put("memo_content", memoContent);
			String labelJson = labelsToJson(label);
			values.put("label", labelJson);
			String imgurlJson = imagesToString(imgurls);
			values.put("img_url", imgurlJson);
			String targetJson = targetsToJson(target);
			values.put("tar", targetJson);
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, so that value is
			// the only failure signal here.
			long title_rowId = db.insert("draft_draft", null, values);
			if (title_rowId != -1) {
				success = true;
				LogUtils.logInfo(getClass(), "保存记事草稿：成功");
			} else {
				LogUtils.logInfo(getClass(), "保存记事草稿：失败");
			}
			// Marked successful even when insert returned -1; that insert wrote nothing, so
			// committing changes nothing.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-保存记事草稿：" + e.getMessage());
		} finally {
			// db is null only if getWritableDatabase threw; ending a transaction that was never
			// marked successful rolls it back.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return success;
	}

	/**
	 * Description:存储标签数据
	 */
	public String labelsToJson(List<Label> labels) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < labels.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				// putOpt leaves out a key whose value is null, so a label with a null name is
				// stored without label_name.
				jsonObject.putOpt("label_id", labels.get(i).labelid);
				jsonObject.putOpt("label_name", labels.get(i).labelName);
				// Writing at index i keeps array positions in step with the list; if an earlier
				// element was skipped, its slot is padded with null.
				jsonArray.put(i, jsonObject);
			} catch (JSONException e) {
				LogUtils.logInfo(getClass(), "存储标签异常：" + e.getMessage());
			}
		}
		return jsonArray.toString();
	}

	/**
	 * Description:存储图片网络地址数据
	 */
	public String imagesToString(List<ImageFile> imageFiles) {
		// Joins originalUrl values with commas and no trailing comma: three images a, b and c give
		// "a,b,c", and an empty list gives "".
		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < imageFiles.size(); i++) {
            // A comma is appended only after elements that are not last.
            if (i < imageFiles.size() - 1) {
                sb.append(imageFiles.get(i).originalUrl).append(",");
            } else {
                sb.append(imageFiles.get(i).originalUrl);
            }
        }
        return sb.toString();
	}

	/**
	 * Description:存储对象数据
	 */
	public String targetsToJson(List<MemoBean.Target> targets) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < targets.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Same layout as labelsToJson, with one object of classId, objId and objType per
				// target, read back by parseTargets.
				jsonObject.putOpt("classId", targets.get(i).classId);
				jsonObject.putOpt("objId", targets.get(i).objId);
				jsonObject.putOpt("objType", targets.get(i).objType);

				jsonArray.put(i, jsonObject);
			} catch (JSONException e) {
				LogUtils.logInfo(getClass(), "存储对象异常：" + e.getMessage());
			}

		}
		return jsonArray.toString();
	}

	/**
	 * Description:删除记事草稿
	 * @return 删除成功的数量
	 */
	public int deleteDrafts(List<Integer> draftIds) {
		// Counts only deletes that matched a row, so a repeated id counts once: [3, 3, 7] with
		// rows 3 and 7 present returns 2.
		int successCount = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for (int i = 0; i < draftIds.size(); i++) {
				// Each id is bound as a string argument; an id with no row makes delete return 0
				// and is logged with that id.
				int num = db.delete("draft_draft", "id=?", new String[] { draftIds.get(i) + "" });
				if (num > 0) {
					successCount++;
					LogUtils.logInfo(getClass(), "删除单条记事草稿：成功");
				} else {
					LogUtils.logInfo(getClass(), "删除单条记事草稿：失败,id=" + String.valueOf(draftIds.get(i)));
				}
			}
			// Committed even when some ids matched nothing.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除单条记事草稿：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return successCount;
	}

	/**
	 * Description:删除所有记事草稿
	 */
	public void deleteAllDrafts() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// A null where clause matches every row, across all users.
			db.delete("draft_draft", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-删除所有记事草稿：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Description:解析标签数据
	 */
	public ArrayList<Label> parseLabels(String json) {
		ArrayList<Label> label_bean = new ArrayList<Label>();
		try {
			// A null or malformed string throws here and is caught, giving an empty list.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				Label label = new Label();
				// A null slot from a skipped element makes the next line throw, so parsing stops
				// and only the labels read before it are returned.
				JSONObject jsonLabel = jsonArray.optJSONObject(i);
				label.labelName = jsonLabel.optString("label_name");
				// optInt returns 0 when label_id is missing or not numeric.
				label.labelid = jsonLabel.optInt("label_id");
				label_bean.add(label);
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "解析标签异常：" + e.getMessage());
		}
		return label_bean;
	}

	/**
	 * Description:解析图片数据
	 */
	public ArrayList<ImageFile> parseImages(String original_url) {
		ArrayList<ImageFile> images = new ArrayList<ImageFile>();
		// No try here, so null input throws to the caller; getDraft catches it. split drops
		// trailing empty pieces, so "" gives one empty piece.
		String[] memoUrl = original_url.split(",");
		for (int i = 0; i < memoUrl.length; i++) {
			ImageFile i_img = new ImageFile();
			// Skips empty pieces from "" or doubled commas: "a,,b" gives two images.
			if (!memoUrl[i].equals("")) {
				i_img.originalUrl = memoUrl[i];
				images.add(i_img);
			}
		}
		return images;
	}

	/**
	 * Description:解析对象数据
	 */
	public ArrayList<MemoBean.Target> parseTargets(String json) {
		ArrayList<MemoBean.Target> targets_beans = new ArrayList<MemoBean.Target>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Target is an inner class of MemoBean, so each one needs an enclosing MemoBean
				// instance.
				MemoBean.Target i_target = new MemoBean().new Target();
				JSONObject jsonTarget = jsonArray.optJSONObject(i);
				i_target.objType = jsonTarget.optString("objType");
				i_target.classId = jsonTarget.optInt("classId");
				i_target.objId = jsonTarget.optInt("objId");
				targets_beans.add(i_target);
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "解析对象异常：" + e.getMessage());
		}
		return targets_beans;
	}

	/**
	 * Description:查询记事草稿
	 * @return 最后读取的一条草稿，没有时为 null
	 */
	public MemoBean getDraft(String userId, int start, int numPerPage) {
		// Stays null when the user has no draft rows or the query fails.
		MemoBean memoBean = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "select * from draft_draft where user_id=?";
			Cursor cursor = db.rawQuery(sql, new String[]{userId});
			while (cursor.moveToNext()) {
				// A new bean is created for each row, so only the last row read is returned.
				memoBean = new MemoBean();
				int idIndex = cursor.getColumnIndex("id");
				// getColumnIndex returns -1 for a missing column; the field then keeps its default
				// and only a warning is logged.
				if (idIndex >= 0) {
					memoBean.id = cursor.getInt(idIndex);
				} else {
					LogUtils.logInfo(getClass(), "Warning: Column 'id' not found in memo query");
				}
				    int titleIndex = cursor.getColumnIndex("title");
				    if (titleIndex >= 0) {
				    	memoBean.memoTitle = cursor.getString(titleIndex);
				    } else {
				        LogUtils.logInfo(getClass(), "Warning: Column 'title' not found in memo query");
				    }

				    int timeIndex = cursor.getColumnIndex("memo_time");
				    if (timeIndex >= 0) {
				    	memoBean.memoAddTime =  cursor.getInt(timeIndex);
				    } else {
				        LogUtils.logInfo(getClass(), "Warning: Column 'memo_time' not found in memo query");
				    }

				    int contentIndex = cursor.getColumnIndex("memo_content");
				    if (contentIndex >= 0) {
				    	memoBean.memoText = cursor.getString(contentIndex);
				    } else {
				        LogUtils.logInfo(getClass(), "Warning: Column 'memo_content' not found in memo query");
				    }

				    int labelIndex = cursor.getColumnIndex("label");
				    if (labelIndex >= 0) {
				    	 // The stored string is read back in the shape that labelsToJson wrote.
				    	 memoBean.label = parseLabels(cursor.getString(labelIndex));
				    } else {
				        LogUtils.logInfo(getClass(), "Warning: Column 'label' not found in memo query");
				    }

				    int imgUrlIndex = cursor.getColumnIndex("img_url");
				    int ConnIndex = cursor.getColumnIndex("tar");
				    if (imgUrlIndex >= 0) {
				    	 memoBean.memoImgUrl = parseImages(cursor.getString(imgUrlIndex));
				    } else {
				        LogUtils.logInfo(getClass(), "Warning: Column 'img_url' not found in memo query");
				    }

				    if (ConnIndex >= 0) {
				    	 memoBean.memoTarget = parseTargets(cursor.getString(ConnIndex));
				    } else {
				        LogUtils.logInfo(getClass(), "Warning: Column 'tar' not found in memo query");
				    }
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-查询记事草稿：" + e.getMessage());
		} finally {
			// Reads use no transaction, so only close is needed.
			if (db != null) {
				db.close();
			}
		}
		return memoBean;
	}



	/**
	 * Description:修改记事草稿
	 * @return 是否修改成功
	 */
	
	public boolean updateDraft(String whereColumn, String whereValue, ContentValues values) {
		// whereColumn is placed into the SQL text as a column name, while whereValue is bound as
		// an argument. For example, ("id", "5", values) updates the row whose id is 5.
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			int num = db.update("draft_draft", values, whereColumn + "=?", new String[] { whereValue });
			// Succeeds when at least one row changed; every row that matches is updated.
			if (num > 0) {
				success = true;
				LogUtils.logInfo(getClass(), "修改记事草稿：成功");
			} else {
				LogUtils.logInfo(getClass(), "修改记事草稿：失败");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "数据库异常-修改记事草稿：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return success;
	}

}
