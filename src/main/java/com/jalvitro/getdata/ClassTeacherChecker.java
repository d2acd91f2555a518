/*
 * Asks the server, with a signed GET, whether the current user is a teacher of a given class. The
 * stored userId is sent as teacherId and signed with loginName, classId, systemVersion and
 * applyTime. All five, plus the signature, are then appended to the URL as query parameters.
 * ClassTeacherCallback receives the forwarded task events.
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
 * 班级老师校验类
 * 
 */
public class ClassTeacherChecker {

	private Context context;

	public ClassTeacherChecker(Context context) {
		this.context = context;
	}

	public interface ClassTeacherCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	public void checkIsNameInClassTeacher(final int classId, final String systemVersion,
			final int applyTime, final ClassTeacherCallback callback) {
		final String loginName = PreferenceHelper.getString(context,
				"loginName", "");
		// The stored "userId" preference appears under the name teacherId in both the signature
		// and the query.
		final String teacherId = PreferenceHelper.getString(context,
				"userId", "");
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("teacherId", teacherId);
		mapHash.put("loginName", loginName);
		mapHash.put("classId", classId + "");
		mapHash.put("systemVersion", systemVersion);
		mapHash.put("applyTime", applyTime + "");
		// Signed before the task starts, so the query built in start() must repeat the same five
		// values for the signature to match.
		final String signature = SignatureUtils.generateSign(mapHash,
				"bjstudent/getIsNameInClassTeacher");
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
				HttpTextClient htc = new HttpTextClient(context);
				// Begins with "?" because it is appended directly after the endpoint path, and the
				// parameters are joined exactly as given.
				String url = "?teacherId=" + teacherId + "&loginName="
						+ loginName + "&classId=" + classId + "&systemVersion="
						+ systemVersion + "&applyTime=" + applyTime
						+ "&signature=" + signature;
				String result = htc.get(ApiEndpoints.baseUrl + ApiEndpoints.bjstudentGetIsNameInClassTeacher
						+ url);
				return result;
			}

			// Passes the raw response text to onFailure; onStart maps to onSuccess and onNoNetwork
			// maps to onComplete.
			public void onResult(String response) {
				callback.onFailure(response);
			}
		}).startTask();
	}
}
