/*
 * Looks up class information for a teacher by phone number. loadTeacherClassInfo reads userId and
 * loginName from preferences and fixes userType to "1". It signs these with phoneNumber,
 * systemVersion and applyTime under "bjclass/getTeacherClassInfo", then posts the same fields plus
 * the signature from a NetworkTask. The start, response and no-network hooks are forwarded to
 * onSuccess, onFailure and onFinished.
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

public class TeacherClassInfoLoader {
    private Context context;

    public TeacherClassInfoLoader(Context ctx) {
        this.context = ctx;
    }

    public void loadTeacherClassInfo(String phoneNumber, final String systemVersion, int applyTime,final Callback callback) {
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        // A final copy lets the anonymous task read the phone number. The same reference is used
        // when signing and when posting, so both carry the same value.
        final String phoneNumberF = phoneNumber;
        // A single fixed userType is shared by the signed map and the post.
        final String userType = "1";
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("userId", userId);
        map.put("loginName", loginName);
        map.put("userType", userType);
        map.put("phoneNumber", phoneNumberF);
        map.put("systemVersion", systemVersion);
        map.put("applyTime", "" + applyTime);
        // The signature covers all six posted fields; postMap below must keep the same keys and
        // values for it to match.
        final String signature = SignatureUtils.generateSign(map, "bjclass/getTeacherClassInfo");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {
                callback.onFailure(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinished();
            }

            @Override
            public String start() {
                HttpTextClient client = new HttpTextClient(context);
                Map<String, String> postMap = new TreeMap<String, String>();
                postMap.put("userId", userId);
                postMap.put("loginName", loginName);
                postMap.put("userType", userType);
                postMap.put("phoneNumber", phoneNumberF);
                postMap.put("systemVersion", systemVersion);
                // applyTime is never reassigned, so the inner class can read it as effectively
                // final; 42 is sent as "42", just as it was signed.
                postMap.put("applyTime", String.valueOf(applyTime));
                postMap.put("signature", signature);
                String getTeacherClassInfoF = client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassGetTeacherClassInfo, postMap);
                return getTeacherClassInfoF;
            }
        }).startTask();
    }

    public interface Callback{
        void onSuccess();

        void onFailure(String result);

        void onFinished();
    }
}
