/*
 * Asks the server for the parent type of a given student in a given class and passes the raw reply
 * to a ParentTypeCallback. loadParentType signs loginName, studentId and classId under
 * "bjteacher/parentType". The NetworkTask callback then posts those three values plus the
 * signature. onFinish is reached only when there is no network.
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

public class ParentTypeLoader {

	private Context context;

	public interface ParentTypeCallback {
		void onStart();

		void onSuccess(String result);

		void onFinish();
	}

	public ParentTypeLoader(Context context) {
		this.context = context;
	}

	/**
	 * Only loginName is read from preferences here; userId is neither signed nor sent. studentId
	 * and classId become their decimal text, so 12 becomes "12".
	 */
	public void loadParentType(final int studentId, final int classId, final ParentTypeCallback callback) {
		final String loginName = PreferenceHelper.getString(context, "loginName", "");
		Map<String, String> mapS=new TreeMap<String, String>();
		mapS.put("loginName", loginName);
		mapS.put("studentId", ""+studentId);
		mapS.put("classId", ""+classId);
		// The posted map in start() must repeat exactly these three pairs, with signature as the
		// only extra key.
		final String signature = SignatureUtils.generateSign(mapS, "bjteacher/parentType");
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
				map.put("studentId", String.valueOf(studentId));
				map.put("classId", String.valueOf(classId));
				map.put("signature", signature);
				return new HttpTextClient(ParentTypeLoader.getContext(ParentTypeLoader.this)).post(
						ApiEndpoints.baseUrl + ApiEndpoints.bjteacherParentType, map);
			}
		}).startTask();
	}

	static Context getContext(ParentTypeLoader param) {
		return param.context;
	}
}
