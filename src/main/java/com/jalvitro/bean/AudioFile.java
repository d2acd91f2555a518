/*
 * Audio attachment that round-trips three fields through JSON: fileToJson writes urlHttp, audioId
 * and audioTime, and the JSONObject constructor reads the same keys back. The recording and
 * selection flags stay in the object only.
 */
package com.jalvitro.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频文件类
 *
 */
public class AudioFile extends IFile {

	private static final long serialVersionUID = -3812898522177161398L;
	public String urlHttp;
	public int audioTime;
	public boolean isRecoding;
	public int audioId;

	public boolean isNew = false;
	public boolean isSelected = false;

	public AudioFile() {

	}

	@Override
	public JSONObject fileToJson() {
		JSONObject mJSONObject = new JSONObject();
		try {
			mJSONObject.put("urlHttp", urlHttp);
			mJSONObject.put("audioId", audioId);
			mJSONObject.put("audioTime", audioTime);
			return mJSONObject;
		} catch (JSONException e) {

			return null;
		}
	}

	/**
	 * Missing keys become "" or 0; a null object leaves every field at its default.
	 */
	public AudioFile(JSONObject mJSONObject) {
		if (mJSONObject != null) {
			urlHttp = mJSONObject.optString("urlHttp");
			audioId = mJSONObject.optInt("audioId");
			audioTime = mJSONObject.optInt("audioTime");
		}
	}
}
