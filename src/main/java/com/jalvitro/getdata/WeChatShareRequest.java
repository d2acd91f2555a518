/*
 * Posts a signed WeChat share request. The stored userId and loginName join the caller's userType,
 * shareType, systemVersion and applyTime. They are signed with the endpoint path and posted with
 * the signature by the NetworkTask callback. Unlike the other requests, its ResponseListener
 * reports results as onSuccess and onFailure.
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
 * 微信分享
 */
public class WeChatShareRequest {

	private Context context;

	public WeChatShareRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestWeChatShare(final String userType, final String systemVersion, final int applyTime, final String shareType, final ResponseListener listener) {

		final String loginName = PreferenceHelper.getString(context, "loginName", "");
		final String userId = PreferenceHelper.getString(context, "userId", "");

		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("userId", userId);
		mapTemp.put("loginName", loginName);
		// Here userType comes from the caller rather than being fixed.
		mapTemp.put("userType", userType);
		mapTemp.put("shareType", shareType);
		mapTemp.put("systemVersion", systemVersion);
		mapTemp.put("applyTime", applyTime + "");
		final String signature = SignatureUtils.generateSign(mapTemp, "hxfile/hxShareWeChat");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {

				HttpTextClient client = new HttpTextClient(context);
				// Same six values as mapTemp, plus the signature. A TreeMap keeps the key order
				// deterministic.
				Map<String, String> params = new TreeMap<String, String>();
				params.put("userId", userId);
				params.put("loginName", loginName);
				params.put("userType", userType);
				params.put("shareType", shareType);
				params.put("systemVersion", systemVersion);
				params.put("applyTime", String.valueOf(applyTime));
				params.put("signature", signature);


				return client.post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileHxShareWeChat, params);
			}

			@Override
			public void onNoNetwork() {
				// onFailure is called only from the no-network callback. Whatever onResult
				// receives goes to onSuccess unchecked.
				listener.onFailure();
			}

			@Override
			public void onResult(String result) {
				listener.onSuccess(result);
			}
		}).startTask();
	}

	/**
	 * onStart is called when the task starts, onSuccess with the raw response text, and onFailure
	 * when there is no network.
	 */
	public interface ResponseListener {
		public void onStart();

		public void onSuccess(String data);

		public void onFailure();
	}
}
