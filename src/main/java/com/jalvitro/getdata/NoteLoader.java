/*
 * Loads notes for a class and object through a signed GET request and passes the raw response to a
 * NoteCallback. loadNotes signs six parameters under "bjrecord/getNote". The NetworkTask
 * callback's start() then appends those values plus the signature to the endpoint URL as a query
 * string. onFinish is called only when there is no network.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class NoteLoader {

	private Context context;

	public interface NoteCallback {
		void onStart();

		void onSuccess(String result);

		void onFinish();
	}

	public NoteLoader(Context context) {
		this.context = context;
	}

	/**
	 * Unlike the post-based loaders, every parameter, the signature included, travels in the URL.
	 * The signed keys and the query keys must therefore stay the same set.
	 */
	public void loadNotes(final int classId, final int objType, final int objId, final int startTime,
			final int getType, final NoteCallback callback) {
		final String userId = PreferenceHelper.getString(context, "userId", "");
		Map<String, String> treeSignMap = new TreeMap<String, String>();
		treeSignMap.put("userId", userId);
		treeSignMap.put("classId", "" + classId);
		treeSignMap.put("objId", "" + objId);
		treeSignMap.put("objType", "" + objType);
		treeSignMap.put("startTime", "" + startTime);
		treeSignMap.put("getType", "" + getType);
		final String signature = SignatureUtils.generateSign(treeSignMap, "bjrecord/getNote");
		new NetworkTask(context, new NetworkTask.TaskCallback() {
			// Filled in only when start() runs. It exists only for building the request URL.
			String query;

			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
			}

			@Override
			public void onNoNetwork() {
				callback.onFinish();
			}

			@Override
			public String start() {
				// For classId 3, objId 7, objType 1, startTime 0 and getType 2, the query becomes
				// ?userId=<id>&classId=3&objId=7&objType=1&startTime=0&getType=2&signature=<sig>.
				query = "?userId=" + userId + "&classId=" + classId + "&objId=" + objId + "&objType=" + objType
						+ "&startTime=" + startTime + "&getType=" + getType + "&signature=" + signature;
				return new HttpTextClient(NoteLoader.getContext(NoteLoader.this))
						.get(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordGetNote + query);
			}
		}).startTask();
	}

	static Context getContext(NoteLoader param) {
		return param.context;
	}
}
