/*
 * Requests previously sent messages for a set of note ids with a signed GET.
 * fetchHistorySendMessage signs userId, loginName and noteIds. start() then appends those three
 * fields and the signature to the URL as query parameters. Task events are forwarded to
 * HistoryMessageCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.NetworkTask.TaskCallback;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 历史消息获取类
 * 
 */
public class HistoryMessageFetcher {

	private Context context;

	public HistoryMessageFetcher(Context context) {
		this.context = context;
	}

	public interface HistoryMessageCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	public void fetchHistorySendMessage(final String noteIds,
			final HistoryMessageCallback callback) {
		final String loginName = PreferenceHelper.getString(context,
				"loginName", "");
		final String userId = PreferenceHelper.getString(context,
				"userId", "");
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("userId", userId);
		mapHash.put("loginName", loginName);
		// noteIds is used exactly as given, in both the signature and the query; its format is up
		// to the caller.
		mapHash.put("noteIds", noteIds);
		final String signature = SignatureUtils.generateSign(mapHash,
				"message/HistorySendMessage");

		new NetworkTask(context, new TaskCallback() {
			@Override
			public void onNoNetwork() {
				callback.onComplete();
			}

			@Override
			public void onStart() {
				callback.onSuccess();
			}

			// The response text is delivered through onFailure; onStart goes to onSuccess and
			// onNoNetwork goes to onComplete.
			public void onResult(String response) {
				callback.onFailure(response);
			}

			@Override
			public String start() {
				HttpTextClient htc = new HttpTextClient(context);
				// The order of parameters here does not affect the signature, which was computed
				// from the sorted map.
				String url = "?userId=" + userId + "&loginName=" + loginName
						+ "&noteIds=" + noteIds + "&signature=" + signature;
				String result = htc.get(ApiEndpoints.baseUrl + ApiEndpoints.messageHistorySendMessage + url);
				return result;
			}
		}).startTask();
	}
}
