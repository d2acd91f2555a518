/*
 * File-system helpers that turn a path string into a File and log through LogUtils when the path
 * is null or empty or an operation fails. Failures are reported by return value or silently
 * ignored, never thrown to the caller.
 */
package com.jalvitro.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * 清空文件夹
	 * @param path 文件夹路径
	 */
	public void clearDirectory(String path) {
		if(path == null || path.equals("")) {
			LogUtils.logInfo(getClass(), "清空文件夹：失败 --> path = null 或 \"\"");
			return;
		}
		try {
			File f = new File(path);
			// listFiles returns null when the path is not a directory or cannot be read, so such
			// paths are left untouched.
			File[] files = f.listFiles();
			if (files == null || files.length <= 0) {
				return;
			}

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					clearDirectory(file.getAbsolutePath().toString());
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * 创建一个文件
	 * @param path 文件路径
	 * @return 创建的文件对象
	 */
	public File createFile(String path) {
		if(path == null || path.equals("")) {
			LogUtils.logInfo(getClass(), "创建File：失败 --> path = null 或 \"\"");
			return null;
		}
		
		File mfile = new File(path);
		if(mfile.exists()) {
			LogUtils.logInfo(getClass(), "创建File：失败 --> 文件已经存在");
			// An existing path is returned as is, whether it is a file or a directory.
			return mfile;
		}
		
		try {
			// The boolean result of createNewFile is ignored. A missing parent folder makes it
			// throw IOException, which gives null.
			mfile.createNewFile();
			return mfile;
		}catch(IOException e) {
			LogUtils.logInfo(getClass(), "创建File：异常 --> " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * 删除文件或目录
	 * @param path 文件或文件夹的路径
	 * @return 删除是否成功
	 */
	public boolean deleteFile(String path) {
		if(path == null || path.equals("")) {
			LogUtils.logInfo(getClass(), "删除文件或目录：失败 --> path = null 或 \"\"");
			return false;
		}
		
		try {
			File f = new File(path);
			if(f.exists()) {
				// File.delete returns false for a directory that still has entries.
				boolean result = f.delete();
				if(result) {
					LogUtils.logInfo(getClass(), "删除文件：成功");
				}else {
					LogUtils.logInfo(getClass(), "删除文件：失败");
				}
				return result;
			}else {
				// A path that does not exist counts as successfully deleted.
				LogUtils.logInfo(getClass(), "删除文件：成功");
				return true;
			}
		}catch(Exception e) {
			LogUtils.logInfo(getClass(), "删除文件：异常");
			return false;
		}
	}
	
	/**
	 * 创建目录
	 * @param path 路径名
	 */
	public File createDirectory(String path) {
		if(path == null || path.equals("")) {
			LogUtils.logInfo(getClass(), "创建目录：失败 --> path = null 或 \"\"");
			return null;
		}
		
		File mfile = new File(path);
		if(mfile.exists()) {
			LogUtils.logInfo(getClass(), "创建目录：失败 --> 目录已经存在");
			return mfile;
		}
		
		// mkdirs also creates missing parents. Its result is not checked, so the returned File may
		// not exist on disk.
		mfile.mkdirs();
		return mfile;
	}

}
