/*
 * Sends a signed POST that changes the state of an application, identified by message, user, class
 * and type. editApplyState reads the stored userId and loginName and signs all seven request
 * fields on the calling thread. It then starts a NetworkTask whose start() rebuilds the same
 * fields, adds the signature and posts them. The caller hears back only through
 * ApplyStateCallback, and each task event is forwarded to exactly one of its methods.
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
 * 申请状态编辑类
 * 
 */
public class ApplyStateEditor {

	/**
	 * Reads preferences and builds both the task and the HTTP client; it is held for the life of
	 * this object.
	 */
	private Context context;

	public ApplyStateEditor(Context context) {
		this.context = context;
	}

	public interface ApplyStateCallback {
		void onSuccess();

		void onFailure(String response);

		void onComplete();
	}

	public void editApplyState(final int messageId, final String userNum,
			final int classId, final int messageType, final int applyType,
			final ApplyStateCallback callback) {
		// A missing preference becomes an empty string, which is still signed and sent rather than
		// rejected.
		final String userId = PreferenceHelper.getString(context,
				"userId", "");
		LogUtils.logInfo(getClass(), "userid" + userId);
		final String loginName = PreferenceHelper.getString(context,
				"loginName", "");

		// TreeMap keeps its keys sorted, so the signature helper sees the fields in a fixed order
		// whatever order they are put in.
		Map<String, String> mapHash = new TreeMap<String, String>();
		mapHash.put("userId", userId);
		mapHash.put("loginName", loginName);
		mapHash.put("messageId", messageId + "");
		mapHash.put("userNum", userNum);
		mapHash.put("classId", classId + "");
		mapHash.put("messageType", messageType + "");
		mapHash.put("applyType", applyType + "");
		// Computed once before the task starts and captured as final, so start() sends exactly
		// this value. The "signature" key is not in this map, so the signature is never computed
		// over itself.
		final String signature = SignatureUtils.generateSign(mapHash,
				"claimtable/applyStateEditor");

		// onNoNetwork forwards to onComplete, onStart forwards to onSuccess, and onResult passes
		// its response text to onFailure.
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
			public void onResult(String response) {
				callback.onFailure(response);
			}

			@Override
			public String start() {
				// Must carry the same values as the signed map; changing a field in only one of
				// the two maps makes the signature stop matching.
				Map<String, String> mapHash = new TreeMap<String, String>();
				mapHash.put("userId", userId);
				mapHash.put("loginName", loginName);
				mapHash.put("messageId", String.valueOf(messageId));
				mapHash.put("userNum", userNum);
				mapHash.put("classId", String.valueOf(classId));
				mapHash.put("messageType", String.valueOf(messageType));
				mapHash.put("applyType", String.valueOf(applyType));
				mapHash.put("signature", signature);
				LogUtils.logInfo(getClass(), "userid" + userId);
				HttpTextClient htc = new HttpTextClient(context);
				String result = htc.post(ApiEndpoints.baseUrl + ApiEndpoints.claimtableApplyStateEditor,
						mapHash);
				return result;
			}
		}).startTask();
	}
}
