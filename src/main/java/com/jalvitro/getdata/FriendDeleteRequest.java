/*
 * Posts a signed request that removes a friend for the stored teacher. Two constants, userType "1"
 * and status "1", are added to the caller's friendId, friendType, systemVersion and applyTime. The
 * whole set is signed with the endpoint path and then resent with the signature as POST parameters
 * from the NetworkTask callback, which relays events to the ResponseListener.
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

/**
 * 删除好友
 */
public class FriendDeleteRequest {

	private Context context;

	public FriendDeleteRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestFriendDelete(final String friendId, final String friendType, final String systemVersion, final int applyTime, final ResponseListener listener) {


		// teacherId comes from the userId preference. An absent entry yields an empty string.
		final String teacherId = PreferenceHelper.getString(context, "userId", "");
		final String loginName = PreferenceHelper.getString(context, "loginName", "");

		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("teacherId", teacherId);
		mapTemp.put("loginName", loginName);
		// Both constants are hard-coded and must appear identically in params.
		mapTemp.put("userType", "1");
		mapTemp.put("friendId", friendId);
		mapTemp.put("friendType", friendType);
		mapTemp.put("status", "1");
		mapTemp.put("systemVersion", systemVersion);
		mapTemp.put("applyTime", applyTime + "");
		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "teacherFriend/teacherDeleteFriend");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);

				// Mirror of mapTemp plus the signature. If 1700 is passed, String.valueOf turns
				// applyTime into "1700", the same text that applyTime + "" gave for the signature.
				Map<String, String> params = new TreeMap<String, String>();
				params.put("teacherId", teacherId);
				params.put("loginName", loginName);
				params.put("userType", "1");
				params.put("friendId", friendId);
				params.put("friendType", friendType);
				params.put("status", "1");
				params.put("systemVersion", systemVersion);
				params.put("applyTime", String.valueOf(applyTime));
				params.put("signature", signature);

				return client.post(ApiEndpoints.baseUrl + ApiEndpoints.teacherFriendTeacherDeleteFriend, params);
			}

			@Override
			public void onNoNetwork() {
				// No network maps to onFinish only.
				listener.onFinish();
			}

			@Override
			public void onResult(String result) {
				listener.onResponse(result);
			}
		}).startTask();
	}

	public interface ResponseListener {
		public void onStart();

		public void onResponse(String data);

		public void onFinish();
	}
}
