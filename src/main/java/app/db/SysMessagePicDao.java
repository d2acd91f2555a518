/*
 * Links images to a system message in the sys_message_pic table, where the message is named by the
 * pair of its type and creation time. Images are added in one transaction, removed all at once by
 * that pair, and read back as ImageFile objects. Each method opens its own database from the
 * helper and closes it before returning.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 功能/模块:系统消息 与 图片 的数据库关系表操作类
 * 
 */
public class SysMessagePicDao
{
	private InfoDatabaseHelper helper;

	public SysMessagePicDao(Context context)
	{
		helper = new InfoDatabaseHelper(context);
	}

	/**
	 * *******************************************************************************************
	 * 
	 * public
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * 给一条系统消息添加多张照片
	 * @param sysMessageType
	 * @param createTime
	 * @param images
	 */
	public void insertImages(ArrayList<ImageFile> images, int sysMessageType, int createTime)
	{
		SQLiteDatabase db = null;
		try
		{
			// 获取数据库对象
			db = helper.getWritableDatabase();
			// 开始一次事务
			db.beginTransaction();
			// 执行响应的sql语句
			for (int i = 0; i < images.size(); i++)
			{
				ContentValues values = new ContentValues();
				values.put("sys_message_type", sysMessageType);
				values.put("create_time", createTime);
				values.put("file_id", images.get(i).imgId);
				values.put("url_small", images.get(i).smallUrlHttp);
				values.put("url_big", images.get(i).bigUrlHttp);
				values.put("url_original", images.get(i).originalUrl);
				// A rejected insert is only logged; the rest are still committed, and the method
				// returns nothing, so callers cannot see the failure.
				if (db.insert("sys_message_pic", null, values) != -1)
				{
					LogUtils.logInfo(getClass(), "添加一条图片关系-成功");
				} else
				{
					LogUtils.logInfo(getClass(), "添加一条图片关系-失败");
				}
			}
			// 设置事务标志为成功，当结束事务时就会提交事务
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-添加一条或多条图片关系：" + e.getMessage());
		} finally
		{
			if (db != null)
			{
				// 结束事务
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 删除一条系统消息的所有照片
	 * @param sysMessageType
	 * @param createTime
	 * @return
	 */
	public int deleteImages(int sysMessageType, int createTime)
	{
		SQLiteDatabase db = null;
		int success = 0;
		try
		{
			// 获取数据库权限
			db = helper.getWritableDatabase();
			// 开始事务
			db.beginTransaction();
			// 执行sql
			success = db.delete("sys_message_pic", "sys_message_type=? and create_time=?", new String[]
			{ sysMessageType + "", createTime + "" });
			if (success > 0)
			{
				LogUtils.logInfo(getClass(), "删除一条系统消息的所有照片-成功：，共" + success + "张");
			} else
			{
				LogUtils.logInfo(getClass(), "删除一条系统消息的所有照片-失败");
			}
			// 设置事务标志为成功，当结束事务时就会提交事务
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			LogUtils.logInfo(getClass(), "数据库异常-删除一条系统消息的所有照片：" + e.getMessage());
		} finally
		{
			if (db != null)
			{
				// 结束事务
				db.endTransaction();
				db.close();
			}
		}
		// Stays 0 when the delete throws, since no count was assigned.
		return success;
	}

	/**
	 * 查询一条系统消息的所有照片
	 * @param sysMessageType
	 * @param createTime
	 * @return
	 */
	public ArrayList<ImageFile> queryImages(int sysMessageType, int createTime)
	{
		ArrayList<ImageFile> array = new ArrayList<>();
		try (SQLiteDatabase db = helper.getReadableDatabase())
		{
			// 执行sql，返回一个cursor
			Cursor cursor = db.query("sys_message_pic", null, "sys_message_type=? and create_time=?", new String[]
			{ sysMessageType + "", createTime + "" }, null, null, null);
			// 取出数据
			while (cursor.moveToNext())
			{
				ImageFile image = new ImageFile();
				// The row id goes to image.id and file_id to image.imgId, and a missing column
				// leaves its field at the default without a log.
				int columnIndex = cursor.getColumnIndex("id");
				if (columnIndex >= 0)
				{
					image.id = cursor.getInt(columnIndex);
				}
				int columnIndex2 = cursor.getColumnIndex("file_id");
				if (columnIndex2 >= 0)
				{
					image.imgId = cursor.getInt(columnIndex2);
				}
				int columnIndex3 = cursor.getColumnIndex("url_small");
				if (columnIndex3 >= 0)
				{
					image.smallUrlHttp = cursor.getString(columnIndex3);
				}
				int columnIndex4 = cursor.getColumnIndex("url_big");
				if (columnIndex4 >= 0)
				{
					image.bigUrlHttp = cursor.getString(columnIndex4);
				}
				int columnIndex5 = cursor.getColumnIndex("url_original");
				if (columnIndex5 >= 0)
				{
					image.originalUrl = cursor.getString(columnIndex5);
				}
				// 将数据设置到bean中
				array.add(image);
			}
			LogUtils.logInfo(getClass(), "查询一条系统消息的所有照片：,共" + array.size() + "张");
			// 关闭资源
			cursor.close();
		} catch (Exception e)
		{
			// On an exception the images read so far are still returned.
			LogUtils.logInfo(getClass(), "数据库异常-查询一条系统消息的所有照片：" + e.getMessage());
		}
		return array;
	}
}
