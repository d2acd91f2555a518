/*
 * Submits the teacher's card details with a signed POST. The stored userId (sent as teacherId) and
 * loginName join the caller's name, phone, class, address, number, version and time fields. These
 * are signed with the endpoint path and then posted, together with className and the signature, by
 * the NetworkTask callback, which relays events to the ResponseListener.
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
 * app 提交教师名片
 */
public class TeacherCardRequest {

	private Context context;

	public TeacherCardRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestTeacherCard(final String className, final String classNumber, final String userName, final String phoneNumber, final String address, final int number, final String systemVersion, final int applyTime, final ResponseListener listener) {


		final String teacherId = PreferenceHelper.getString(context, "userId", "");
		final String loginName = PreferenceHelper.getString(context, "loginName", "");

		// mapTemp holds every posted key except className and signature.
		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("teacherId", teacherId);
		mapTemp.put("loginName", loginName);
		mapTemp.put("userName", userName);
		mapTemp.put("phoneNumber", phoneNumber);
		mapTemp.put("classNumber", classNumber);
		mapTemp.put("address", address);
		// The key is capitalised as Number. String ordering puts uppercase before lowercase, so in
		// this TreeMap Number sorts ahead of address.
		mapTemp.put("Number", number + "");
		mapTemp.put("systemVersion", systemVersion);
		mapTemp.put("applyTime", applyTime + "");
		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "teachercard/putTeacherCard");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {

				HttpTextClient client = new HttpTextClient(context);
				Map<String, String> params = new TreeMap<String, String>();
				params.put("teacherId", teacherId);
				params.put("loginName", loginName);
				params.put("userName", userName);
				params.put("phoneNumber", phoneNumber);
				params.put("classNumber", classNumber);
				params.put("address", address);
				params.put("className", className);
				// String.valueOf gives the same digits that number + "" produced for the
				// signature, so a number of 3 becomes "3" in both.
				params.put("Number", String.valueOf(number));
				params.put("systemVersion", systemVersion);
				params.put("applyTime", String.valueOf(applyTime));
				params.put("signature", signature);

				return client.post(ApiEndpoints.baseUrl + ApiEndpoints.teachercardPutTeacherCard, params);
			}

			@Override
			public void onNoNetwork() {
				// No network produces onFinish only, and no response is delivered.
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
