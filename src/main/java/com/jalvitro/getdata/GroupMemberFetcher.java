/*
 * Fetches the members of a group with a signed POST. fetchGroupMember signs four fields: the
 * stored userId (sent as teacherId), loginName, groupId and teacherType. The task's start() posts
 * the same four fields plus the signature. Task events are forwarded to GroupMemberCallback.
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
 * 小组成员获取类
 * 
 */
public class GroupMemberFetcher {

	private Context context;

	public GroupMemberFetcher(Context context) {
		this.context = context;
	}

	public interface GroupMemberCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	public void fetchGroupMember(final int groupId, final int teacherType,
			final GroupMemberCallback callback) {
		final String teacherId = PreferenceHelper.getString(context,
				"userId", "");
		final String loginName = PreferenceHelper.getString(context,
				"loginName", "");
		// Insertion order does not matter because the TreeMap sorts its keys. start() can put
		// loginName before teacherId and still end up with the same sorted content.
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("teacherId", teacherId);
		mapHash.put("loginName", loginName);
		mapHash.put("groupId", groupId + "");
		mapHash.put("teacherType", teacherType + "");
		// The path given to the signer is a literal string, while the URL posted to in start()
		// comes from ApiEndpoints.
		final String signature = SignatureUtils.generateSign(mapHash,
				"classrelationship/getGroupMember");
		new NetworkTask(context, new TaskCallback() {
			@Override
			public void onNoNetwork() {
				callback.onComplete();
			}

			@Override
			public void onStart() {
				callback.onSuccess();
			}

			// Response text is passed on to onFailure; onStart goes to onSuccess and onNoNetwork
			// goes to onComplete.
			public void onResult(String response) {
				callback.onFailure(response);
			}

			@Override
			public String start() {
				Map<String, String> mapHash = new TreeMap<String, String>();
				mapHash.put("loginName", loginName);
				mapHash.put("teacherId", teacherId);
				mapHash.put("groupId", String.valueOf(groupId));
				mapHash.put("teacherType", String.valueOf(teacherType));
				mapHash.put("signature", signature);
				HttpTextClient htc = new HttpTextClient(context);
				String result = htc.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassGetGroupMember,
						mapHash);
				return result;
			}
		}).startTask();
	}
}
