/*
 * Fetches the invitation image data for the teacher saved in preferences and passes the raw
 * response to an InvitationImgCallback. loadInvitationImg signs five parameters under the
 * "bjteacher/getTeacherFriendInvitationImg" path. A NetworkTask callback then posts the same five
 * values plus the signature. onResponse gets the result text, and onFinish fires only from the
 * no-network branch.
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

public class InvitationImgLoader {

	private Context context;

	public interface InvitationImgCallback {
		void onStart();

		void onResponse(String result);

		void onFinish();
	}

	public InvitationImgLoader(Context context) {
		this.context = context;
	}

	/**
	 * inviteType is fixed at "1" in both the signed map and the posted map. applyTime is turned
	 * into a string the same way in both, so 3 becomes "3".
	 */
	public void loadInvitationImg(final String systemVersion, final int applyTime, final InvitationImgCallback callback) {
		final String loginName = PreferenceHelper.getString(context, "loginName", "");
		final String userId = PreferenceHelper.getString(context, "userId", "");
		Map<String, String> treeSignMap = new TreeMap<String, String>();
		treeSignMap.put("teacherId", userId);
		treeSignMap.put("loginName", loginName);
		treeSignMap.put("inviteType", "1");
		treeSignMap.put("systemVersion", systemVersion);
		treeSignMap.put("applyTime", "" + applyTime);
		// The signature covers exactly the keys put above. Any key added to the posted map in
		// start() without also being signed here leaves the two sets out of step.
		final String signature = SignatureUtils.generateSign(treeSignMap, "bjteacher/getTeacherFriendInvitationImg");
		new NetworkTask(context, new NetworkTask.TaskCallback() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String result) {
				callback.onResponse(result);
			}

			// This is the only path that calls callback.onFinish; a request that returns a result
			// ends with onResponse alone.
			@Override
			public void onNoNetwork() {
				callback.onFinish();
			}

			@Override
			public String start() {
				Map<String, String> map = new TreeMap<String, String>();
				map.put("teacherId", userId);
				map.put("loginName", loginName);
				map.put("inviteType", "1");
				map.put("systemVersion", systemVersion);
				map.put("applyTime", String.valueOf(applyTime));
				map.put("signature", signature);
				return new HttpTextClient(InvitationImgLoader.getContext(InvitationImgLoader.this)).post(
						ApiEndpoints.baseUrl + ApiEndpoints.bjteacherGetTeacherFriendInvitationImg, map);
			}
		}).startTask();
	}

	/**
	 * Returns the loader's context so start() can build its HttpTextClient from it.
	 */
	static Context getContext(InvitationImgLoader param) {
		return param.context;
	}
}
