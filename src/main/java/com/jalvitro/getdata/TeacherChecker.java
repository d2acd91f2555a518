/*
 * Checks a teacher login by posting loginName, phoneUuid and jpushClientKey with a signature.
 * checkTeacher reads nothing from preferences; every value comes from the caller. Task events are
 * forwarded to TeacherCheckCallback.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.NetworkTask.TaskCallback;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 老师校验类
 * 
 */
public class TeacherChecker {

	private Context context;

	public TeacherChecker(Context context) {
		this.context = context;
	}

	public interface TeacherCheckCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	public void checkTeacher(final String phoneUuid, 
			final String loginName, final String jpushClientKey, 
			final TeacherCheckCallback callback) {
		// Only loginName is signed; phoneUuid and jpushClientKey are posted without being covered
		// by the signature.
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("loginName", loginName);
		final String signature = SignatureUtils.generateSign(mapHash,
				"bjteacher/checkTeacher");
		new NetworkTask(context, new TaskCallback() {
			// onStart maps to onSuccess, onResult's text goes to onFailure, and onNoNetwork maps
			// to onComplete.
			public void onStart() {
				callback.onSuccess();
			}

			@Override
			public String start() {
				Map<String, String> mapHash = new TreeMap<String, String>();
				mapHash.put("loginName", loginName);
				mapHash.put("phoneUuid", phoneUuid);
				mapHash.put("jpushClientKey", jpushClientKey);
				mapHash.put("signature", signature);
				HttpTextClient htc = new HttpTextClient(context);
				String result = htc.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherCheckTeacher,
						mapHash);
				return result;
			}

			public void onResult(String response) {
				callback.onFailure(response);
			}

			public void onNoNetwork() {
				callback.onComplete();
			}
		}).startTask();
	}
}
