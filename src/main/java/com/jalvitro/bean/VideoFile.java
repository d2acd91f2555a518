/*
 * Holds a video attachment's mp4 id and URLs and converts them to and from JSON under mp4Id,
 * originalUrl and mp4UrlHttp. isNew, time and isPlaying are local playback state and are never
 * serialized.
 */
package com.jalvitro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFile  extends IFile {
	private static final long serialVersionUID = 1687560577786617116L;
	public boolean isNew = false;
	public int mp4Id;
	public String originalUrl;
	public String mp4UrlHttp;
	public int time = 0;
	public boolean isPlaying = false;
	
	@Override
	public JSONObject fileToJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mp4Id", mp4Id);
			jsonObject.put("originalUrl", originalUrl);
			jsonObject.put("mp4UrlHttp", mp4UrlHttp);
		} catch (JSONException e) {
			return null;
		}
		return jsonObject;
	}	
	
	/**
	 * A null argument leaves defaults, and missing keys read as 0 or "".
	 */
	public VideoFile(JSONObject file) {
		if (file != null) {
			mp4Id = file.optInt("mp4Id");
			originalUrl = file.optString("originalUrl");
			mp4UrlHttp = file.optString("mp4UrlHttp");
		}
	}
	
	public VideoFile() {
		
	}
}
