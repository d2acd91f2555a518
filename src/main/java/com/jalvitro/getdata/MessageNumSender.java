/*
 * Reports a batch of note records to the server and refreshes their read state. sendMessageNum
 * joins the records' note IDs, signs the request parameters, and passes everything to a
 * SendNumCallback run by a NetworkTask. When the response succeeds, ReadStatusUpdater writes the
 * returned counts into the database and into the same Record objects. It then calls the caller's
 * SendResultCallback.
 */
package com.jalvitro.getdata;

import android.app.Activity;

import com.jalvitro.bean.Record;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class MessageNumSender {

	private Activity activity;

	public interface SendResultCallback {
		void onResult(String result);
	}

	public MessageNumSender(Activity activity) {
		this.activity = activity;
	}

	public void sendMessageNum(final int type, final ArrayList<Record> records, final String systemVersion,
			final int applyTime, final SendResultCallback callback) {
		final String loginName = PreferenceHelper.getString(activity, "loginName", "");
		final String userId = PreferenceHelper.getString(activity, "userId", "");
		// Each ID is followed by a comma, so noteIDs 5 and 9 give "5,9,". An empty list gives an
		// empty noteIds.
		StringBuffer noteBuffer= new StringBuffer();
		for (int i=0;i<records.size();i++){
			noteBuffer.append(records.get(i).noteID+",");
		}
		final String noteIds=noteBuffer.toString();
		
		Map<String, String> treeSignMap = new TreeMap<String, String>();
		treeSignMap.put("teacherId", userId);
		treeSignMap.put("loginName", loginName);
		treeSignMap.put("noteIds", noteIds);
		treeSignMap.put("systemVersion", systemVersion);
		treeSignMap.put("applyTime", "" + applyTime);
		final String signature = SignatureUtils.generateSign(treeSignMap, "message/sendMessageNum");
		// The records list and type are passed on as they are, because ReadStatusUpdater later
		// matches response entries against these same Record objects and updates them in place.
		new NetworkTask(activity, new SendNumCallback(this, userId, loginName, systemVersion, noteIds, applyTime, signature, type, records, callback))
				.startTask();
	}

	static Activity getActivity(MessageNumSender param) {
		return param.activity;
	}
}
