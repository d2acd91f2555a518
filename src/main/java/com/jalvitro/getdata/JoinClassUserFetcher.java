/*
 * Fetches the users who joined a class, through a signed POST. This class holds no Context field:
 * fetchJoinClassUsers takes one on each call and uses it for preferences, the task and the HTTP
 * client. It signs userId, loginName, a fixed userType, systemVersion and applyTime. The task then
 * posts those fields with the signature.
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
 * 加入班级用户获取类
 * 
 */
public class JoinClassUserFetcher {

	/**
	 * Receives forwarded task events: onStart arrives as onSuccess, onResult's text as onFailure,
	 * and onNoNetwork as onComplete.
	 */
	public interface JoinClassUserCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	public void fetchJoinClassUsers(final Context context,
			final String systemVersion, final int applyTime,
			final JoinClassUserCallback callback) {
		final String userId = PreferenceHelper.getString(context,
				"userId", "");
		final String loginName = PreferenceHelper.getString(context,
				"loginName", "");
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("userId", userId);
		mapHash.put("loginName", loginName);
		// A fixed constant, present in both the signed map and the posted map.
		mapHash.put("userType", "1");
		mapHash.put("systemVersion", systemVersion);
		mapHash.put("applyTime", applyTime + "");
		final String signature = SignatureUtils.generateSign(mapHash,
				"teacherFriend/getJoinClassUser");

		// The anonymous callback captures the context passed to this call and uses it inside
		// start() to build the HTTP client.
		new NetworkTask(context, new TaskCallback() {
			public void onStart() {
				callback.onSuccess();
			}

			public void onResult(String response) {
				callback.onFailure(response);
			}

			public String start() {
				Map<String, String> mapHash = new TreeMap<String, String>();
				mapHash.put("userId", userId);
				mapHash.put("loginName", loginName);
				mapHash.put("userType", "1");
				mapHash.put("systemVersion", systemVersion);
				mapHash.put("applyTime", String.valueOf(applyTime));
				mapHash.put("signature", signature);
				HttpTextClient htc = new HttpTextClient(context);
				String result = htc.post(ApiEndpoints.baseUrl + ApiEndpoints.teacherFriendGetJoinClassUser,
						mapHash);
				return result;
			}

			@Override
			public void onNoNetwork() {
				callback.onComplete();
			}
		}).startTask();
	}
}
