/*
 * Image attachment that round-trips five fields through JSON: the original, small and big image
 * URLs and imgId. Name, size, upload token and key, progress, temp path and flags stay in the
 * object only.
 */
package com.jalvitro.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片文件对象类
 * 
 */
public class ImageFile extends IFile {

	private static final long serialVersionUID = 6056188885082408415L;
	public String bigUrlHttp;
	public String smallUrlHttp;
	public String fileName;
	public String fileSize = "1";	
	public String token;
	public String key;
	public boolean isNew = false;
	public boolean isDownload = false;

	public String originalUrl;
	public String originalImageUrl;
	public double percent = 0;
	public int statu = 0;
	public String tempPath;
	public int imgId;// 图像ID
	
	public ImageFile() {

	}

	/**
	 * org.json drops a key whose value is null, so a null URL comes back from the constructor as
	 * an empty string.
	 */
	@Override
	public JSONObject fileToJson() {
		JSONObject mJSONObject = new JSONObject();
		try {	        
			mJSONObject.put("originalImageUrl", originalImageUrl);	
		    mJSONObject.put("originalUrl", originalUrl);
		    mJSONObject.put("smallUrlHttp", smallUrlHttp);
			mJSONObject.put("bigUrlHttp", bigUrlHttp);
			mJSONObject.put("imgId", imgId);
			return mJSONObject;
		} catch (JSONException e) {

			return null;
		}
	}

	/**
	 * Missing keys give "" or 0; a null object leaves the defaults, including fileSize "1".
	 */
	public ImageFile(JSONObject mJSONObject) {
		if (mJSONObject != null) {
			imgId = mJSONObject.optInt("imgId");
			bigUrlHttp = mJSONObject.optString("bigUrlHttp");
			smallUrlHttp = mJSONObject.optString("smallUrlHttp");
			originalUrl = mJSONObject.optString("originalUrl");
			originalImageUrl = mJSONObject.optString("originalImageUrl");
		}
	}
}
