/*
 * Stores the teacher's chosen app language on the server. setAppLanguage reads userId and
 * loginName from preferences and signs them with the language, systemVersion and applyTime under
 * "bjteacher/appLanguageTeacher". It posts the same fields from a NetworkTask. There is no
 * callback: every task hook is empty, so the caller never learns the outcome and the response is
 * discarded.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class LanguageSetter {
    private Context context;

    public LanguageSetter(Context ctx) {
        this.context = ctx;
    }

    public void setAppLanguage(final String applanguage,final String systemVersion,int applyTime) {
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, Object> map = new TreeMap<String, Object>();
        // The order of the signature input comes from the TreeMap's sorted keys, not from the
        // order of these puts.
        map.put("teacherId", "" + userId);
        map.put("loginName", loginName);
        map.put("appLanguage", applanguage);
        map.put("systemVersion", systemVersion);
        map.put("applyTime", "" + applyTime);
        final String signature = SignatureUtils.generateSign(map, "bjteacher/appLanguageTeacher");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result) {
            }

            @Override
            public void onNoNetwork() {
            }

            @Override
            public String start() {
                // Created inside the start hook on each run; the post result is returned to the
                // task and then ignored by the empty onResult.
                HttpTextClient client = new HttpTextClient(context);

                Map<String, String> postMap = new TreeMap<String, String>();
                postMap.put("teacherId", userId);
                postMap.put("loginName", loginName);
                postMap.put("appLanguage", applanguage);
                postMap.put("systemVersion", systemVersion);
                postMap.put("applyTime", String.valueOf(applyTime));
                postMap.put("signature", signature);
                String appLanguageTeacherF = client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherAppLanguageTeacher, postMap);
                return appLanguageTeacherF;
            }
        }).startTask();
    }
}
