/*
 * Fetches vote information for a vote and a note with a signed GET. The stored userId (sent as
 * teacherId) and loginName join voteId, noteId, systemVersion and applyTime in a sorted map that
 * is signed with the endpoint path. The callback appends the same values and the signature as a
 * query string and forwards events to the ResponseListener.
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
 * 投票信息
 */
public class VoteInformationRequest {

	private Context context;

	public VoteInformationRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestVoteInformation(final int voteId, final int noteId, final String systemVersion, final int applyTime, final ResponseListener listener) {

		final String loginName = PreferenceHelper.getString(context, "loginName", "");
		final String teacherId = PreferenceHelper.getString(context, "userId", "");

		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("teacherId", teacherId);
		mapTemp.put("loginName", loginName);
		mapTemp.put("voteId", voteId + "");
		mapTemp.put("noteId", noteId + "");
		mapTemp.put("systemVersion", systemVersion);
		mapTemp.put("applyTime", applyTime + "");
		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "voteinformation/getVoteInformationTeacher");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			// Built once per callback object, before start runs. Ints are concatenated as decimal
			// text, so a voteId of 5 gives "&voteId=5", matching voteId + "" in the signed map.
			String query = "?teacherId=" + teacherId + "&loginName=" + loginName + "&voteId=" + voteId + "&noteId=" + noteId + "&systemVersion=" + systemVersion + "&applyTime=" + applyTime + "&signature=" + signature;

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);
				return client.get(ApiEndpoints.baseUrl + ApiEndpoints.voteinformationGetVoteInformationTeacher + query);
			}

			@Override
			public void onNoNetwork() {
				// Only the no-network case reaches onFinish.
				listener.onFinish();
			}

			@Override
			public void onResult(String result) {
				// The raw response text is handed over unparsed.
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
