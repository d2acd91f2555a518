/*
 * Carries out the network side of MessageNumSender. It keeps the request parameters, the records
 * and the caller's callback, and builds the GET query once when it is created. start() sends that
 * query. onResult parses the reply, and when responseStatus is 0 it hands the work to
 * ReadStatusUpdater through TaskExecutor. Any other status, a parse failure or a missing network
 * never reaches the caller's callback.
 */
package com.jalvitro.getdata;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.util.TaskExecutor;
import com.jalvitro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

class SendNumCallback implements NetworkTask.TaskCallback {

	final MessageNumSender sender;
	final String userId;
	final String loginName;
	final String systemVersion;
	final String noteIds;
	final int applyTime;
	final String signature;
	final int type;
	/**
	 * A raw list of Record objects, the same list the caller passed in; ReadStatusUpdater casts
	 * each element back to Record and changes it in place.
	 */
	final ArrayList records;
	final MessageNumSender.SendResultCallback callback;
	String query;

	SendNumCallback(MessageNumSender sender, String userId, String loginName, String systemVersion, String noteIds,
			int applyTime, String signature, int type, ArrayList records, MessageNumSender.SendResultCallback callback) {
		this.sender = sender;
		this.userId = userId;
		this.loginName = loginName;
		this.systemVersion = systemVersion;
		this.noteIds = noteIds;
		this.applyTime = applyTime;
		this.signature = signature;
		this.type = type;
		this.records = records;
		this.callback = callback;
		// Built here rather than in start(), so it uses the values exactly as given at
		// construction. The parameters are the same five that MessageNumSender signed, followed by
		// the signature.
		query = "?teacherId=" + userId + "&loginName=" + loginName + "&systemVersion=" + systemVersion + "&noteIds="
				+ noteIds + "&applyTime=" + applyTime + "&signature=" + signature;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResult(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// Only status 0 leads to an update. With any other status the response is ignored
			// without a log entry or a callback.
			if (obj.optInt("responseStatus") == 0) {
				TaskExecutor.execute(new ReadStatusUpdater(this, obj, result));
			}
		} catch (Exception e) {
			// A malformed response is logged here, and the caller's callback is not invoked.
			LogUtils.logInfo(getClass(), "查询记录已读状态：异常：" + e.getMessage());
		}
	}

	@Override
	public void onNoNetwork() {
	}

	@Override
	public String start() {
		// Sends the query built in the constructor, as a GET to the sendMessageNum endpoint.
		return new HttpTextClient(MessageNumSender.getActivity(sender))
				.get(ApiEndpoints.baseUrl + ApiEndpoints.messageSendMessageNum + query);
	}
}
