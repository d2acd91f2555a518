/*
 * Sends a signed POST that asks the server to delete a class. The stored userId (sent as
 * teacherId) and loginName are combined with the caller's fields in a sorted map and signed with
 * the endpoint path. The NetworkTask callback then posts the same fields with the signature and
 * relays its events to the caller's ResponseListener.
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
 * 删除班级
 */
public class ClassDeleteRequest {

	private Context context;

	public ClassDeleteRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestClassDelete(final String classNumber, final int applyType, final int classId, final String userNum, final int applyTime, final String systemVersion, final ResponseListener listener) {

		// Missing preferences default to empty strings rather than null.
		final String teacherId = PreferenceHelper.getString(context, "userId", "");
		final String loginName = PreferenceHelper.getString(context, "loginName", "");

		// This map is only the signature input. TreeMap iterates its keys in String order, so the
		// order of the puts here does not matter.
		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("teacherId", teacherId);
		mapTemp.put("loginName", loginName);
		mapTemp.put("classNumber", classNumber);
		mapTemp.put("classId", classId + "");
		mapTemp.put("systemVersion", systemVersion);
		mapTemp.put("applyTime", applyTime + "");
		mapTemp.put("applyType", applyType + "");
		mapTemp.put("userNum", userNum);

		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "bjclass/deleteClass");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);

				// Must carry the same eight values as mapTemp, plus the signature, so that what is
				// sent matches what was signed.
				Map<String, String> params = new TreeMap<String, String>();
				params.put("teacherId", teacherId);
				params.put("loginName", loginName);
				params.put("classNumber", classNumber);
				params.put("classId", String.valueOf(classId));
				params.put("systemVersion", systemVersion);
				params.put("applyTime", String.valueOf(applyTime));
				params.put("applyType", String.valueOf(applyType));
				params.put("userNum", userNum);
				params.put("signature", signature);

				return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassDeleteClass, params);
			}

			@Override
			public void onNoNetwork() {
				// A missing network is reported through onFinish. This class never calls onFinish
				// in any other case.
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
