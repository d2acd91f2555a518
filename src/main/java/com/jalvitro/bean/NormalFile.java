/*
 * Holds the metadata of a plain attached file and converts it to and from a JSONObject. Both
 * directions use the same five keys: url, fileId, fileType, fileName and fileSize. isNew is not
 * part of either direction.
 */
package com.jalvitro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalFile  extends IFile {
	private static final long serialVersionUID = -3276856717570490646L;
	public boolean isNew = false;
	public int fileId;
	public String url;
	public String fileType;
	public String fileName;
	public String fileSize;
	
	@Override
	public JSONObject fileToJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("url", url);
			jsonObject.put("fileId", fileId);
			jsonObject.put("fileType", fileType);
			jsonObject.put("fileName", fileName);
			jsonObject.put("fileSize", fileSize);
		} catch (JSONException e) {
			return null;
		}
		return jsonObject;
	}
	
	/**
	 * A null argument leaves every field at its default. A missing key yields "" for strings and 0
	 * for fileId.
	 */
	public NormalFile(JSONObject file) {
		if (file != null) {
			url = file.optString("url");
			fileId = file.optInt("fileId");
			fileType = file.optString("fileType");
			fileName = file.optString("fileName");
			fileSize = file.optString("fileSize");
		}
	}
	public NormalFile() {
	}
	
}
