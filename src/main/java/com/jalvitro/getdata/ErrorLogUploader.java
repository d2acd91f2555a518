/*
 * Reports an app error to the server with a signed POST and takes no callback. uploadAppErrorLog
 * takes the error's class, method, text, app version and interface. It adds the stored userId and
 * two fixed constant fields, signs them all, and the task's start() posts them together with the
 * signature. The server's result and the no-network case are both ignored; only the start of an
 * upload is logged.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.NetworkTask.TaskCallback;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 错误日志上传类
 * 
 */
public class ErrorLogUploader {

	private Context context;

	public ErrorLogUploader(Context context) {
		this.context = context;
	}

	/**
	 * Returns as soon as the task is started, so the caller learns nothing about whether the
	 * upload succeeded.
	 */
	public void uploadAppErrorLog(final String errorClassName,
			final String errorMethodName, final String errorText,
			final String appVersion, final String appInterface) {
		final String userId = PreferenceHelper.getString(context,
				"userId", "");
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("userId", userId);
		// "userType" and "iosOrAndrion" are fixed constants, identical in the signed map and the
		// posted map.
		mapHash.put("userType", "1");
		mapHash.put("appInterface", appInterface);
		mapHash.put("errorText", errorText);
		mapHash.put("appVersion", appVersion);
		mapHash.put("iosOrAndrion", "2");
		mapHash.put("errorClassName", errorClassName);
		mapHash.put("errorMethodName", errorMethodName);
		final String signature = SignatureUtils.generateSign(mapHash,
				"apperrorlog/putAppErrorLog");
		new NetworkTask(context, new TaskCallback() {
			// The server's response is discarded.
			public void onResult(String response) {
			}

			public String start() {
				Map<String, String> mapHash = new TreeMap<String, String>();
				mapHash.put("userId", userId);
				mapHash.put("userType", "1");
				mapHash.put("appInterface", appInterface);
				mapHash.put("errorText", errorText);
				mapHash.put("appVersion", appVersion);
				mapHash.put("iosOrAndrion", "2");
				mapHash.put("errorClassName", errorClassName);
				mapHash.put("errorMethodName", errorMethodName);
				mapHash.put("signature", signature);
				HttpTextClient htc = new HttpTextClient(context);
				String result = htc.post(ApiEndpoints.baseUrl + ApiEndpoints.apperrorlogPutAppErrorLog, mapHash);
				return result;
			}

			@Override
			public void onStart() {
				// Writes the full error text to the log each time an upload starts.
				LogUtils.logInfo(getClass(), "上传错误日志: " + errorText);
			}

			@Override
			public void onNoNetwork() {
			}
		}).startTask();
	}
}
