/*
 * Shared-file record that converts to and from a JSONObject. fileToJson writes eleven fields and
 * the JSONObject constructor reads the same eleven keys, while upload state (token, key, percent,
 * statu), path, repeat, isSelected and sharedUserInfo stay out of JSON. A round trip turns null
 * strings into empty strings, because org.json removes a key that is put with a null value and
 * optString then returns "".
 */
package com.jalvitro.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件对象类
 * 
 */
public class DataFile extends IFile {
		
	private static final long serialVersionUID = 798559687713571212L;
	/**
	 * Server id as a String; it hides the int id from IFile, which inside this class is reachable
	 * only as super.id.
	 */
	public String id;
	
	public String fileType;
	public int time;
	public int fileSharedType;
	public String fileSharedName;
	public String fileName;
	public String fileSize;
	public String fileSuffix;	
	public String fileImg;
	public String downloadAddress;	
	
	public String token;
	public String key;	
		
	public double percent = 0;
	public String repeat = "0";
	public String path;
	
	public boolean isSelected;
	public int statu = 0;
	
	public String sharedFiles;
	public ArrayList<Friend> sharedUserInfo;
	
	public DataFile() {

	}
	
	@Override
	public JSONObject fileToJson(){
		
		JSONObject mJSONObject = new JSONObject();
		
		try {
			
			mJSONObject.put("id", id);			
			mJSONObject.put("fileType", fileType);	
			mJSONObject.put("time", time);
			mJSONObject.put("fileSharedType", fileSharedType);
			mJSONObject.put("fileSharedName", fileSharedName);
			mJSONObject.put("fileName", fileName);			
			mJSONObject.put("fileSize", fileSize);	
			mJSONObject.put("fileSuffix", fileSuffix);
			mJSONObject.put("fileImg", fileImg);
			mJSONObject.put("downloadAddress", downloadAddress);
			mJSONObject.put("sharedFiles", sharedFiles);

			
			return mJSONObject;
		} catch (JSONException e) {
			
			return null;
		}
	
	}

	public DataFile(JSONObject mJSONObject) {
		
		if (mJSONObject != null) {

			id = mJSONObject.optString("id");
			fileType = mJSONObject.optString("fileType");
			time = mJSONObject.optInt("time");
			
			fileSharedType = mJSONObject.optInt("fileSharedType");
			fileSharedName = mJSONObject.optString("fileSharedName");
			fileName = mJSONObject.optString("fileName");
			fileSize = mJSONObject.optString("fileSize");
			fileSuffix = mJSONObject.optString("fileSuffix");
			
			fileImg = mJSONObject.optString("fileImg");
			downloadAddress = mJSONObject.optString("downloadAddress");
			sharedFiles = mJSONObject.optString("sharedFiles");
		}
	}
}
