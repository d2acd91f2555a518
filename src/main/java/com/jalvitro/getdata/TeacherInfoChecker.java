/*
 * Checks a teacher's information against a class with a signed POST. checkTeacherInfo reads userId
 * (sent as teacherId) and loginName from preferences and signs them with userName. start() posts
 * those three plus classId and the signature. Task events are forwarded to TeacherInfoCallback.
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
 * 老师信息校验类
 * 
 */
public class TeacherInfoChecker {

	private Context context;

	public TeacherInfoChecker(Context context) {
		this.context = context;
	}

	public interface TeacherInfoCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	/**
	 * Here classId is a String, not an int as in the other classes, and it is posted unchanged.
	 */
	public void checkTeacherInfo(final String classId, final String userName,
			final TeacherInfoCallback callback) {
		final String teacherId = PreferenceHelper.getString(context,
				"userId", "");
		final String loginName = PreferenceHelper.getString(context,
				"loginName", "");
		// classId is not in this map, so it is posted but not covered by the signature.
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("teacherId", teacherId);
		mapHash.put("loginName", loginName);
		mapHash.put("userName", userName);
		final String signature = SignatureUtils.generateSign(mapHash,
				"bjteacher/checkTeacherInfo");
		new NetworkTask(context, new TaskCallback() {
			@Override
			public void onNoNetwork() {
				callback.onComplete();
			}

			@Override
			public void onStart() {
				callback.onSuccess();
			}

			@Override
			public String start() {
				Map<String, String> mapHash = new TreeMap<String, String>();
				mapHash.put("classId", classId);
				mapHash.put("teacherId", teacherId);
				mapHash.put("loginName", loginName);
				mapHash.put("userName", userName);
				mapHash.put("signature", signature);
				HttpTextClient htc = new HttpTextClient(context);
				String result = htc.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherCheckTeacherInfo,
						mapHash);
				return result;
			}

			// The response text reaches the caller through onFailure; onStart maps to onSuccess
			// and onNoNetwork maps to onComplete.
			public void onResult(String response) {
				callback.onFailure(response);
			}
		}).startTask();
	}
}
