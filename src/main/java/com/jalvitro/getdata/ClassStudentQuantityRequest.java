/*
 * Queries student counts for one or more classes with a signed GET. Unlike most requests here, the
 * caller passes teacherId and loginName directly instead of having them read from preferences.
 * These and the other arguments are signed with the endpoint path. Inside the NetworkTask callback
 * they are appended to the URL with the signature, and the callback's events go to the
 * ResponseListener.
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
 * 班级学生数量
 */
public class ClassStudentQuantityRequest {

	private Context context;

	public ClassStudentQuantityRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestClassStudentQuantity(final String teacherId, final String loginName, final String classIds, final String systemVersion, final ResponseListener listener) {

		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("teacherId", teacherId);
		mapTemp.put("loginName", loginName);
		mapTemp.put("classIds", classIds);
		mapTemp.put("systemVersion", systemVersion);

		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "bjclass/getClassStudentQuantityTeacher");

		new NetworkTask(context, new NetworkTask.TaskCallback() {
			// classIds is inserted verbatim as a single query value, so its format is whatever the
			// caller supplies.
			String query = "?teacherId=" + teacherId + "&loginName=" + loginName + "&classIds=" + classIds + "&systemVersion=" + systemVersion + "&signature=" + signature;

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);
				return client.get(ApiEndpoints.baseUrl + ApiEndpoints.bjclassGetClassStudentQuantityTeacher + query);
			}

			@Override
			public void onNoNetwork() {
				// A missing network ends with onFinish alone.
				listener.onFinish();
			}

			@Override
			public void onResult(String result) {
				listener.onResponse(result);
			}
		}).startTask();
	}

	public interface ResponseListener {
		void onStart();

		void onResponse(String data);

		void onFinish();
	}
}
