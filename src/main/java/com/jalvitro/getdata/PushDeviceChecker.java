/*
 * Checks a teacher's device push identifiers with a signed POST. Unlike most classes here, it
 * takes teacherId and loginName from the caller instead of reading them from preferences. Only
 * five fields are signed, while start() also posts keyType, a fixed systemName, pushKey and
 * keyType1. It is the one class here that accepts a null callback and catches exceptions inside
 * start().
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.NetworkTask.TaskCallback;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 推送设备校验类
 * 
 */
public class PushDeviceChecker {

	private Context context;

	public PushDeviceChecker(Context context) {
		this.context = context;
	}

	public interface PushDeviceCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	/**
	 * keyType is an int, sent as its decimal text; keyType1 is a separate string, passed through
	 * unchanged.
	 */
	public void checkUuidTeacher(final String teacherId,
			final String loginName, final String jpushClientKey,
			final int keyType, final String systemVersion,
			final String phoneUuid, final String pushKey,
			final String keyType1, final PushDeviceCallback callback) {
		// Writes both push ids to the app log on every call.
		LogUtils.logInfo(getClass(), "推送类型 = " + keyType + ", 推送ID = "
				+ jpushClientKey);
		LogUtils.logInfo(getClass(), "推送附属通道key类型 = " + keyType1
				+ ", 推送附属通道key = " + pushKey);
		// keyType, systemName, pushKey and keyType1 are left out of this map, so the signature
		// does not cover them.
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("teacherId", teacherId);
		mapHash.put("loginName", loginName);
		mapHash.put("jpushClientKey", jpushClientKey);
		mapHash.put("systemVersion", systemVersion);
		mapHash.put("phoneUuid", phoneUuid);
		final String signature = SignatureUtils.generateSign(mapHash,
				"bjteacher/checkUuidTeacher");

		new NetworkTask(context, new TaskCallback() {
			public void onNoNetwork() {
				// Every forward checks callback for null, so a null callback still runs the
				// request, just with no notifications.
				if (callback != null) {
					callback.onComplete();
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			public String start() {
				// Any exception while building or posting the request is logged and turned into a
				// null result, instead of leaving start().
				try {
					Map<String, String> mapHash = new TreeMap<String, String>();
					mapHash.put("teacherId", teacherId);
					mapHash.put("loginName", loginName);
					mapHash.put("jpushClientKey", jpushClientKey);
					mapHash.put("keyType", String.valueOf(keyType));
					mapHash.put("systemName", "android");
					mapHash.put("systemVersion", systemVersion);
					mapHash.put("phoneUuid", phoneUuid);
					mapHash.put("pushKey", pushKey);
					mapHash.put("keyType1", keyType1);
					mapHash.put("signature", signature);
					HttpTextClient htc = new HttpTextClient(context);
					String result = htc.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherCheckUuidTeacher,
							mapHash);
					return result;
				} catch (Exception ex) {
					LogUtils.logInfo(getClass(), "推送设备校验网络请求异常："
							+ ex.getMessage());
					return null;
				}
			}

			// Hands the response text, or null after a caught exception, to onFailure.
			public void onResult(String response) {
				if (callback != null) {
					callback.onFailure(response);
				}
			}
		}).startTask();
	}
}
