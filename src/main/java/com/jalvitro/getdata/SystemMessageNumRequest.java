/*
 * Posts a signed request to the system message endpoint for one messageId. The stored userId and
 * loginName and the messageId are signed with the endpoint path. The NetworkTask callback posts
 * them with the signature and relays its events to the ResponseListener.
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
 * 系统消息数量
 */
public class SystemMessageNumRequest {

	private Context context;

	public SystemMessageNumRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestSystemMessageNum(final int messageId, final ResponseListener listener) {

		final String userId = PreferenceHelper.getString(context, "userId", "");
		final String loginName = PreferenceHelper.getString(context, "loginName", "");

		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("userId", userId);
		mapTemp.put("loginName", loginName);
		mapTemp.put("messageId", messageId + "");
		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "news/putSystemMessageNum");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);

				// The put order differs from mapTemp, but a TreeMap orders keys itself. Here they
				// iterate as loginName, messageId, signature, userId, while mapTemp has the same
				// order without signature.
				Map<String, String> params = new TreeMap<String, String>();
				params.put("loginName", loginName);
				params.put("userId", userId);
				params.put("messageId", String.valueOf(messageId));
				params.put("signature", signature);

				return client.post(ApiEndpoints.baseUrl + ApiEndpoints.newsPutSystemMessageNum, params);
			}

			@Override
			public void onNoNetwork() {
				// onFinish is reached only when there is no network.
				listener.onFinish();
			}

			@Override
			public void onResult(String result) {
				// The raw text goes to onResponse unparsed.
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
