/*
 * Fetches class notices with a signed GET. The stored userId (sent as teacherId) and loginName
 * join the class, time and type arguments in a sorted map, which is signed with the endpoint path.
 * The callback then appends the same values plus the signature as a query string and forwards task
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
 * 班级公告通知
 */
public class ClassNoticeRequest {

	private Context context;

	public ClassNoticeRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestClassNotice(final int classId, final int applyTime, final String systemVersion, final int startTime, final int getType, final ResponseListener listener) {

		final String teacherId = PreferenceHelper.getString(context, "userId", "");
		final String loginName = PreferenceHelper.getString(context, "loginName", "");

		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("teacherId", teacherId);
		mapTemp.put("loginName", loginName);
		mapTemp.put("classId", classId + "");
		mapTemp.put("applyTime", applyTime + "");
		mapTemp.put("startTime", startTime + "");
		mapTemp.put("getType", getType + "");
		mapTemp.put("systemVersion", systemVersion);
		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "bjrecord/getClassNotice");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			// Built once, when the callback object is created and before start runs. Values are
			// concatenated as they are, so a classId of 7 appears as "&classId=7". The seven keys
			// mirror mapTemp, and the signature is added last.
			String query = "?teacherId=" + teacherId
					  + "&loginName=" + loginName
					  + "&classId=" + classId
					  + "&applyTime=" + applyTime
					  + "&startTime=" + startTime
					  + "&getType=" + getType
					  + "&systemVersion=" + systemVersion
					  + "&signature=" + signature;

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);
				return client.get(ApiEndpoints.baseUrl + ApiEndpoints.bjrecordGetClassNotice + query);
			}

			@Override
			public void onStart() {
                listener.onStart();
			}

			@Override
			public void onNoNetwork() {
				// Without a network the listener only gets onFinish, never onResponse.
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
