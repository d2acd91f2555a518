/*
 * Posts a signed request about one or more comments for the given user. The caller supplies userId
 * and loginName directly. Together with commentIds and a fixed userIdentity of "1", they are
 * signed with the endpoint path and posted with the signature by the NetworkTask callback, which
 * relays events to the ResponseListener.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 评论 (bjcomment/redComment)
 */
public class RedCommentRequest {

	private Context context;

	public RedCommentRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestRedComment(final String userId, final String loginName, final String commentIds, final ResponseListener listener) {

		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("userId", userId);
		mapTemp.put("loginName", loginName);
		// commentIds is passed through as one string, so its separator is whatever the caller
		// uses.
		mapTemp.put("commentIds", commentIds);
		mapTemp.put("userIdentity", "1");
		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "bjcomment/redComment");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);

				// Same four values as mapTemp, plus the signature.
				Map<String, String> params = new TreeMap<String, String>();
				params.put("userId", userId);
				params.put("loginName", loginName);
				params.put("commentIds", commentIds);
				params.put("userIdentity", "1");
				params.put("signature", signature);

				return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjcommentRedComment, params);
			}

			@Override
			public void onNoNetwork() {
				// Only the no-network path calls onFinish.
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
