/*
 * Sends a teacher's request to invite parents, identified by phone numbers, to a class through the
 * "bjteacher/InviteParentsByPhone" endpoint. inviteParentsByPhone reads the stored identity and
 * signs six fields. It then hands a NetworkTask a callback whose start() posts those fields plus
 * the signature. Task events are passed on to InviteParentsCallback, and the no-network case ends
 * in onFinish.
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

public class ParentInviter {
    private Context context;

    public ParentInviter(Context context) {
        this.context = context;
    }

    public interface InviteParentsCallback {
        void onStart();
        void onResponse(String json);
        void onFinish();
    }

    /**
     * These parameters are not declared final, but the anonymous callback captures them. They must
     * stay effectively final, because reassigning any of them in this method would stop it from
     * compiling.
     */
    public void inviteParentsByPhone(String classNumber,
                                     String systemVersion,
                                     String parentPhoneNums,
                                     int applyTime,
                                     InviteParentsCallback callback) {
        // The stored userId acts as the teacher id. An unset preference yields an empty string.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params = new TreeMap<>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("systemVersion",systemVersion);
        params.put("applyTime", applyTime + "");
        params.put("classNumber",classNumber);
        // parentPhoneNums is signed and posted as one string, exactly as the caller supplies it.
        params.put("parentPhoneNums", parentPhoneNums);

        final String signature = SignatureUtils.generateSign(params, "bjteacher/InviteParentsByPhone");

        new NetworkTask(context , new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String result) {
                callback.onResponse(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }

            @Override
            public String start() {
                // The posted map must match the signed one field for field, and only adds the
                // signature.
                Map<String, String> params = new TreeMap<>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("systemVersion", systemVersion);
                params.put("applyTime", applyTime + "");
                params.put("classNumber",classNumber);
                params.put("parentPhoneNums", parentPhoneNums);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(getContext());
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherInviteParentsByPhone, params);
            }
        }).startTask();
    }

    private Context getContext() {
        return context;
    }
    
}
