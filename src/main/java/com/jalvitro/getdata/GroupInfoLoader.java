/*
 * Requests group information for the teacher saved in preferences and hands the raw response text
 * to a GroupInfoCallback. loadGroupInfo reads userId and loginName, signs the request parameters,
 * then starts a NetworkTask whose start() posts those same parameters plus the signature. onStart
 * and onResult are passed straight through to the caller. onFinish is reached only when
 * NetworkTask reports no network.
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

public class GroupInfoLoader {

	private Context context;

	public interface GroupInfoCallback {
		void onStart();

		void onSuccess(String result);

		void onFinish();
	}

	public GroupInfoLoader(Context context) {
		this.context = context;
	}

	/**
	 * The signed map and the posted map must carry the same four key/value pairs, so a parameter
	 * changed in one has to be changed in the other. Both maps are TreeMaps, so their keys iterate
	 * in sorted order: groupId, loginName, teacherId, teacherType.
	 */
	public void loadGroupInfo(final int teacherType, final GroupInfoCallback callback) {
		final String userId = PreferenceHelper.getString(context, "userId", "");
		final String loginName = PreferenceHelper.getString(context, "loginName", "");
		Map<String, String> mapS=new TreeMap<String, String>();
		mapS.put("teacherId", userId);
		mapS.put("loginName", loginName);
		mapS.put("groupId", "");
		// ""+teacherType here and String.valueOf(teacherType) in start() give the same text; for
		// example, 2 becomes "2" in both maps.
		mapS.put("teacherType", ""+teacherType);
		final String signature = SignatureUtils.generateSign(mapS, "classrelationship/getGroupInfo");
		new NetworkTask(context, new NetworkTask.TaskCallback() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
			}

			@Override
			public void onNoNetwork() {
				callback.onFinish();
			}

			@Override
			public String start() {
				Map<String, String> map = new TreeMap<String, String>();
				map.put("loginName", loginName);
				map.put("teacherId", userId);
				map.put("groupId", "");
				map.put("teacherType", String.valueOf(teacherType));
				map.put("signature", signature);
				return new HttpTextClient(GroupInfoLoader.getContext(GroupInfoLoader.this)).post(
						ApiEndpoints.baseUrl + ApiEndpoints.bjclassGetGroupInfo, map);
			}
		}).startTask();
	}

	/**
	 * Gives the anonymous callback in start() the stored context, which it uses to build the
	 * HttpTextClient for the post.
	 */
	static Context getContext(GroupInfoLoader param) {
		return param.context;
	}
}
