/*
 * Downloads the teacher's common phrases and stores them locally instead of returning them to a
 * caller. A signed GET carries the stored identity, versionNumbe and time fields. When
 * responseStatus is zero, the result handler saves the returned resourceVersion in preferences and
 * sets each phrase's firstLetter from toPinyin. It then inserts the list through CommonPhraseDao
 * under the teacherId.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import app.db.CommonPhraseDao;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 常用语
 *
 */
public class CommonPhraseRequest {

	private Context context;

	public CommonPhraseRequest(Context context) {
		super();
		this.context = context;
	}

	public void requestCommonPhrases(final String versionNumber, final String systemVersion, final int applyTime) {


		final String loginName = PreferenceHelper.getString(context, "loginName", "");
		final String teacherId = PreferenceHelper.getString(context, "userId", "");

		Map<String, String> mapTemp = new TreeMap<String, String>();
		mapTemp.put("teacherId", teacherId);
		mapTemp.put("loginName", loginName);
		// The key is spelled versionNumbe in both the signed map and the query, so the two stay
		// consistent.
		mapTemp.put("versionNumbe", versionNumber);
		mapTemp.put("systemVersion", systemVersion);
		mapTemp.put("applyTime", applyTime + "");
		final String signature;
		signature = SignatureUtils.generateSign(mapTemp, "systemuser/getCommonlanguageTeacher");


		new NetworkTask(context, new NetworkTask.TaskCallback() {

			String query = "?teacherId=" + teacherId+ "&loginName=" + loginName+ "&versionNumbe=" + versionNumber+ "&systemVersion=" + systemVersion+ "&applyTime=" + applyTime+ "&signature=" + signature;

			// There is no listener, so start and no-network events are ignored and the caller gets
			// no signal at all.
			@Override
			public void onStart() {
			}

			@Override
			public String start() {
				HttpTextClient client = new HttpTextClient(context);
				return client.get(ApiEndpoints.baseUrl + ApiEndpoints.systemuserGetCommonlanguageTeacher + query);
			}

			@Override
			public void onNoNetwork() {
			}

			@Override
			public void onResult(String result) {
				// A missing responseData or commonLanguage, malformed JSON, or a database error
				// throws inside this try. The exception is discarded, so nothing is stored and no
				// error surfaces.
				try {
					JSONObject js = new JSONObject(result);
					int status = js.optInt("responseStatus");
					if (status == 0) {
						String resourceVersion = js.optJSONObject("responseData").optString("resourceVersion");
						// optString returns an empty string for a missing key, so only a non-empty
						// version is stored. For example, it goes under "version_num_stu_12" when
						// teacherId is "12".
						if (resourceVersion != null && !resourceVersion.equals("")) {
							PreferenceHelper.putString(context, "version_num_stu_" + teacherId, resourceVersion);
						}

						Gson gson = new Gson();
						ArrayList<CommonPhrase> list = gson.fromJson(js.optJSONObject("responseData").optJSONArray("commonLanguage").toString(), new TypeToken<ArrayList<CommonPhrase>>() {
						}.getType());

						// Each phrase's firstLetter is set to toPinyin of its content before
						// insertion.
						for (int i = 0; i < list.size(); i++) {
							String mFirstLetter = new AndroidUtils().toPinyin(list.get(i).content);
							list.get(i).firstLetter = mFirstLetter;
						}

						CommonPhraseDao dao = new CommonPhraseDao(context);
						dao.insertPhrases(teacherId, list);
					}
				} catch (Exception e) {
				}
			}
		}).startTask();
	}
}
