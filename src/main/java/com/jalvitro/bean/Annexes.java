/*
 * Holds the four attachment lists (images, audio, plain files, video) and converts each one to and
 * from a JSON array string. Each list has a pair of methods: the *ToJson method builds an array
 * from each element's fileToJson, and the matching jsonTo* method parses the string and rebuilds
 * the list through the element type's JSONObject constructor. The pairs are independent, so each
 * list is stored and restored separately.
 */
package com.jalvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Annexes implements Serializable {

	private static final long serialVersionUID = 3784415193620932673L;
	public ArrayList<ImageFile> msgImgUrl;// 图片
	public ArrayList<AudioFile> noteAudioUrl;// 音频
	public ArrayList<NormalFile> noteFileUrl;// 普通文件
	public ArrayList<VideoFile> mp4list;// 视频

	/**
	 * Returns null, not "[]", when the list is null or empty; null elements are skipped, so three
	 * entries with one null give a two-item array.
	 */
	public String imgToJson() {

		if (msgImgUrl != null && msgImgUrl.size() > 0) {

			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < msgImgUrl.size(); i++) {

				if (msgImgUrl.get(i) != null) {
					jsonArray.put(msgImgUrl.get(i).fileToJson());
				}
			}
			return jsonArray.toString();
		}

		return null;
	}

	/**
	 * Null or empty input leaves msgImgUrl as it was; a parse failure is only printed and also
	 * leaves it unchanged.
	 */
	public void jsonToImg(String jsonString) {

		if (jsonString != null && !jsonString.equals("")) {

			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				// An empty array "[]" keeps the old list instead of clearing it; a non-empty array
				// replaces it with a new list.
				if (jsonArray.length() > 0) {

					msgImgUrl = new ArrayList<ImageFile>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// optJSONObject returns null for an entry that is not an object, and the
						// ImageFile constructor then leaves all fields at their defaults, so such
						// an entry still adds an element.
						msgImgUrl.add(new ImageFile(jsonArray.optJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same rules as imgToJson: null for a missing or empty list, null elements skipped.
	 */
	public String audioToJson() {

		if (noteAudioUrl != null && noteAudioUrl.size() > 0) {

			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < noteAudioUrl.size(); i++) {

				if (noteAudioUrl.get(i) != null) {
					jsonArray.put(noteAudioUrl.get(i).fileToJson());
				}
			}
			return jsonArray.toString();
		}

		return null;
	}

	/**
	 * Same rules as jsonToImg for null, empty, malformed and "[]" input.
	 */
	public void jsonToAudio(String jsonString) {

		if (jsonString != null && !jsonString.equals("")) {

			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray.length() > 0) {

					noteAudioUrl = new ArrayList<AudioFile>();
					for (int i = 0; i < jsonArray.length(); i++) {
						noteAudioUrl.add(new AudioFile(jsonArray.optJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public String videoToJson() {
		if (mp4list != null && mp4list.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < mp4list.size(); i++) {
				if (mp4list.get(i) != null) {
					jsonArray.put(mp4list.get(i).fileToJson());
				}
			}
			return jsonArray.toString();
		}
		return null;
	}

	public void jsonToVideo(String jsonString) {
		if (jsonString != null && !jsonString.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray.length() > 0) {
					mp4list = new ArrayList<VideoFile>();
					for (int i = 0; i < jsonArray.length(); i++) {
						mp4list.add(new VideoFile(jsonArray.optJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same rules as imgToJson, applied to the plain-file list.
	 */
	public String fileToJson() {

		if (noteFileUrl != null && noteFileUrl.size() > 0) {

			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < noteFileUrl.size(); i++) {

				if (noteFileUrl.get(i) != null) {
					jsonArray.put(noteFileUrl.get(i).fileToJson());
				}
			}
			return jsonArray.toString();
		}

		return null;
	}

	public void jsonToFile(String jsonString) {

		if (jsonString != null && !jsonString.equals("")) {

			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray.length() > 0) {

					noteFileUrl = new ArrayList<NormalFile>();
					for (int i = 0; i < jsonArray.length(); i++) {
						noteFileUrl.add(new NormalFile(jsonArray.optJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
