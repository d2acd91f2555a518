/*
 * Sends a new class name for an existing class id to the server. editClass reads the stored userId
 * (sent as teacherId) and loginName. It signs them with className and classId, then starts a
 * NetworkTask whose start() posts the four values and the signature. All state lives in the
 * method's final locals, which the anonymous callback captures. Task events go straight to
 * EditClassCallback.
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

public class EditClassApi {

    public interface EditClassCallback {
        void onSuccess();
        void onError(String result);
        void onComplete();
    }

    private Context context;

    public EditClassApi(Context context) {
        this.context = context;
    }

    public void editClass(final String className, final int classId, final EditClassCallback callback) {

        // Both default to an empty string, so a missing login still produces a signed request with
        // blank identity fields.
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> postParams = new TreeMap<>();
        postParams.put("teacherId", teacherId);
        postParams.put("loginName", loginName);
        postParams.put("className", className);
        postParams.put("classId", classId + "");
        // The endpoint path string is passed to generateSign alongside the sorted parameters.
        final String signatureString = SignatureUtils.generateSign(postParams, "bjclass/EditClass");

        new NetworkTask(context, new NetworkTask.TaskCallback() {

            @Override
            public void onStart() {

                // The task's onStart is relayed as onSuccess.
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {

                // The response text is passed to onError as is.
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {

                // Only the no-network event reaches onComplete.
                callback.onComplete();
            }

            @Override
            public String start() {

                // Same values as postParams under the same keys, plus the signature.
                Map<String, String> data = new TreeMap<>();
                data.put("teacherId", teacherId);
                data.put("loginName", loginName);
                data.put("className", className);
                data.put("classId", String.valueOf(classId));
                data.put("signature", signatureString);
                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassEditClass, data);
            }
        }).startTask();
    }
}
