/*
 * Sends a push ID for the teacher saved in preferences to the server as a one-way request.
 * putPushPrivateMessageId signs teacherId, pushId, systemVersion and applyTime, then starts a
 * NetworkTask that posts those values with the signature. All of its callbacks are empty, so the
 * caller is never told about the start, the result or a missing network.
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

public class PrivateMessagePusher {

	private Context context;

	public PrivateMessagePusher(Context context) {
		this.context = context;
	}

	/**
	 * Returns at once after starting the task. Nothing waits for the post, and its response text
	 * is dropped in onResult.
	 */
	public void putPushPrivateMessageId(final String pushId, final String systemVersion, final int applyTime) {
		final String userId = PreferenceHelper.getString(context, "userId", "");
		Map<String, String> treeSignMap = new TreeMap<String, String>();
		treeSignMap.put("teacherId", userId);
		treeSignMap.put("pushId", pushId);
		treeSignMap.put("systemVersion", systemVersion);
		treeSignMap.put("applyTime", "" + applyTime);
		final String signature = SignatureUtils.generateSign(treeSignMap, "pushprivatemessage/putPushPrivateMessageId");
		// Because the no-network callback does nothing as well, a missing connection simply leaves
		// the push ID unsent.
		new NetworkTask(context, new NetworkTask.TaskCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
			}

			@Override
			public void onNoNetwork() {
			}

			@Override
			public String start() {
				Map<String, String> map = new TreeMap<String, String>();
				map.put("teacherId", userId);
				map.put("pushId", pushId);
				map.put("systemVersion", systemVersion);
				map.put("applyTime", String.valueOf(applyTime));
				map.put("signature", signature);
				return new HttpTextClient(PrivateMessagePusher.getContext(PrivateMessagePusher.this)).post(
						ApiEndpoints.baseUrl + ApiEndpoints.pushprivatemessagePutPushPrivateMessageId, map);
			}
		}).startTask();
	}

	static Context getContext(PrivateMessagePusher param) {
		return param.context;
	}
}
