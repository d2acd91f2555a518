/*
 * Posts a signed request built around the schools argument. The stored userId (sent as teacherId)
 * and loginName join systemVersion, applyTime and schools in a sorted map that is signed with the
 * endpoint path. The NetworkTask callback posts the same values plus the signature and relays its
 * events to the ResponseListener.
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
 * 获取学校信息
 */
public class SchoolInfoRequest {

	private Context context;

	public SchoolInfoRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestSchoolInfo(final String schools, final String systemVersion, final int applyTime, final ResponseListener listener) {

		final String teacherId = PreferenceHelper.getString(context, "userId", "");
		final String loginName = PreferenceHelper.getString(context, "loginName", "");

		// Used only to compute the signature. TreeMap fixes the key order regardless of the order
		// of the puts.
		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("teacherId", teacherId);
		mapTemp.put("loginName", loginName);
		mapTemp.put("systemVersion", systemVersion);
		mapTemp.put("applyTime", applyTime + "");
		mapTemp.put("schools", schools);
		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "bjschool/getSchoolInfo");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);

				// Five signed values plus the signature, which must match mapTemp exactly.
				Map<String, String> params = new TreeMap<String, String>();
				params.put("teacherId", teacherId);
				params.put("loginName", loginName);
				params.put("systemVersion", systemVersion);
				params.put("applyTime", String.valueOf(applyTime));
				params.put("schools", schools);
				params.put("signature", signature);

				return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjschoolGetSchoolInfo, params);
			}

			@Override
			public void onNoNetwork() {
				// No network yields onFinish alone.
				listener.onFinish();
			}

			@Override
			public void onResult(String result) {
				// The raw response text is passed on unparsed.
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
