/*
 * Shares a file with some friends, and cancels sharing for others, through a signed POST.
 * shareFileToFriends reads userId and loginName from preferences. It signs them together with the
 * file id, both id lists, systemVersion and applyTime. The task's start() then posts those same
 * fields with the signature, and task events are forwarded to FileShareCallback.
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
 * 文件分享发送类
 * 
 */
public class FileShareSender {

	private Context context;

	public FileShareSender(Context context) {
		this.context = context;
	}

	public interface FileShareCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	/**
	 * friendIds and cancelIds are each passed through as one string, in whatever format the caller
	 * gives them.
	 */
	public void shareFileToFriends(final String friendIds,
			final String cancelIds, final String fileId,
			final String systemVersion, final int applyTime,
			final FileShareCallback callback) {
		final String userId = PreferenceHelper.getString(context,
				"userId", "");
		final String loginName = PreferenceHelper.getString(context,
				"loginName", "");
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("userId", userId);
		mapHash.put("loginName", loginName);
		mapHash.put("systemVersion", systemVersion);
		mapHash.put("applyTime", applyTime + "");
		mapHash.put("fileId", fileId);
		mapHash.put("friendIds", friendIds);
		mapHash.put("cancelIds", cancelIds);
		// Signed before the task is created, so the map posted in start() must repeat every signed
		// value unchanged.
		final String signature = SignatureUtils.generateSign(mapHash,
				"hxfile/fileShareFriends");

		new NetworkTask(context, new TaskCallback() {

			// The response string goes to onFailure; onStart maps to onSuccess and onNoNetwork
			// maps to onComplete.
			public void onResult(String response) {
				callback.onFailure(response);
			}

			@Override
			public String start() {
				Map<String, String> mapHash = new TreeMap<String, String>();
				mapHash.put("userId", userId);
				mapHash.put("loginName", loginName);
				mapHash.put("systemVersion", systemVersion);
				// String.valueOf gives the same text as the applyTime + "" used when signing; for
				// example, 5 becomes "5" in both maps.
				mapHash.put("applyTime", String.valueOf(applyTime));
				mapHash.put("fileId", fileId);
				mapHash.put("friendIds", friendIds);
				mapHash.put("cancelIds", cancelIds);
				mapHash.put("signature", signature);
				HttpTextClient htc = new HttpTextClient(context);
				String result = htc.post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileFileShareFriends,
						mapHash);
				return result;
			}

			@Override
			public void onStart() {
				callback.onSuccess();
			}

			@Override
			public void onNoNetwork() {
				callback.onComplete();
			}
		}).startTask();
	}
}
