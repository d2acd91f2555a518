/*
 * Sends a request that puts the stored teacher into a class. Teacher id and login name are read
 * from preferences, and the fields are signed against the r_tea_cla/putClassTeacher route.
 * NetworkTask then posts the same fields plus the signature, forwarding start, response text and
 * no network to ClassTeacherCallback.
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

public class ClassTeacherApi {
    private Context context;

    public ClassTeacherApi(Context context) {
        this.context = context;
    }
    public interface ClassTeacherCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    /**
     * classId and applyTime are turned into decimal strings both for signing and for posting. The
     * two conversions must give identical text, or the signature will not match the posted fields.
     */
    public void putClassTeacher(final int classId, final String systemVersion, final int applyTime, final ClassTeacherCallback callback) {
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        Map<String, String> params=new TreeMap<String, String>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("classId", classId + "");
        params.put("systemVersion", systemVersion);
        params.put("applyTime", applyTime + "");
        // studentNameRepeat is always "1" in this request. It must appear in both maps so that the
        // signed and posted values agree.
        params.put("studentNameRepeat", "1");
        final String signature = SignatureUtils.generateSign(params, "r_tea_cla/putClassTeacher");
        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String string) {
                callback.onResponse(string);
            }

            @Override
            public void onNoNetwork() {
                callback.onError();
            }

            @Override
            public String start() {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.rTeaClaPutClassTeacher;
                // Every signed key is repeated here and only signature is added, so the posted map
                // is the signed map plus one entry.
                Map<String,String> params=new  TreeMap<String, String>();
                params.put("teacherId", teacherId);
                params.put("loginName", loginName);
                params.put("classId", String.valueOf(classId));
                params.put("systemVersion", systemVersion);
                params.put("applyTime", String.valueOf(applyTime));
                params.put("studentNameRepeat", "1");
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(url, params);
            }
        });
        task.startTask();
    }
}
