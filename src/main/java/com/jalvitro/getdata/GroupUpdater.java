/*
 * Sends a signed POST that updates a class group, using the teacher identity stored in preferences
 * plus the caller's group and class values. updateGroup computes the signature up front from a
 * sorted map. It then hands NetworkTask a callback whose start() rebuilds the same fields, adds
 * the signature and posts them. NetworkTask's start, result and no-network events are forwarded
 * one-to-one to UpdateCallback, with no network reported as onFinish.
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

public class GroupUpdater {
    private Context context;

    public interface UpdateCallback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }

    public GroupUpdater(Context context) {
        this.context = context;
    }

    public void updateGroup(int groupId, String classGroupId, String studentGroupId, String className, String systemVersion, int applyTime,
                            UpdateCallback callback) {
        // Absent preferences read as empty strings, and those empty values are both signed and
        // posted.
        final String teacherId = PreferenceHelper.getString(this.context, "userId", "");
        final String loginName = PreferenceHelper.getString(this.context, "loginName", "");

        // The signature covers exactly the eight fields that start() later posts. Changing a key
        // or value in one map but not the other makes the signed set and the posted set differ.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("teacherId", teacherId);
        signMap.put("loginName", loginName);
        signMap.put("groupId", String.valueOf(groupId));
        signMap.put("className", className);
        signMap.put("classGroupId", classGroupId);
        signMap.put("studentGroupId", studentGroupId);
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", String.valueOf(applyTime));
        String signature = SignatureUtils.generateSign(signMap, "bjclass/updateGroupV001");

        // A final local copy for the anonymous class; callback is already effectively final, so
        // this only gives it another name.
        final UpdateCallback updateCallback = callback;
        NetworkTask networkTask = new NetworkTask(this.context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                updateCallback.onStart();
            }

            @Override
            public void onResult(String str) {
                updateCallback.onResponse(str);
            }

            @Override
            public void onNoNetwork() {
                updateCallback.onFinish();
            }

            @Override
            public String start() {
                // Rebuilt at request time from the captured values; signature is the only key here
                // that is absent from signMap.
                Map<String, String> paramsMap = new TreeMap<>();

                paramsMap.put("teacherId", teacherId);
                paramsMap.put("loginName", loginName);
                paramsMap.put("groupId", String.valueOf(groupId));
                paramsMap.put("className", className);
                paramsMap.put("classGroupId", classGroupId);
                paramsMap.put("studentGroupId", studentGroupId);
                paramsMap.put("systemVersion", systemVersion);
                paramsMap.put("applyTime", String.valueOf(applyTime));
                paramsMap.put("signature", signature);

                // The context comes from the static accessor, and the sorted parameter map is
                // posted to the group-update endpoint.
                return new HttpTextClient(GroupUpdater.getContext(GroupUpdater.this)).post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassUpdateGroupV001, paramsMap);
            }
        });
        networkTask.startTask();
    }

    /**
     * Static accessor returning the given updater's private context for use inside the anonymous
     * callback.
     */
    static Context getContext(GroupUpdater groupUpdater) {
        return groupUpdater.context;
    }
}
