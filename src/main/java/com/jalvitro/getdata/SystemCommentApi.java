/*
 * Fetches system comments for the stored teacher over a time range using a signed GET. teacherId,
 * loginName, systemVersion, startTime and rangeType are signed against
 * systemtoteacher/getSystemCommentTeacher. The same five fields plus the signature form the query
 * string, and NetworkTask forwards start, response text and no network to SystemCommentCallback.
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

public class SystemCommentApi {
    private Context context;

    public SystemCommentApi(Context context) {
        this.context = context;
    }
    public interface SystemCommentCallback{
        void onStart();
        void onResponse(String response);
        void onError();
    }
    /**
     * startTime and rangeType are ints converted by string concatenation both for signing and in
     * the query. Both give identical digits; for example, 0 becomes "0".
     */
    public void getSystemCommentTeacher(final String systemVersion,  final int startTime, final int rangeType, final SystemCommentCallback callback){
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String teacherId = PreferenceHelper.getString(context, "userId", "");
        Map<String, String> params = new TreeMap<String, String>();
        params.put("teacherId", teacherId);
        params.put("loginName", loginName);
        params.put("systemVersion", systemVersion);
        params.put("startTime", startTime + "");
        params.put("rangeType", rangeType + "");
        final String signature = SignatureUtils
                .generateSign(params, "systemtoteacher/getSystemCommentTeacher");
        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            // The query carries exactly the signed fields in a fixed order, followed by the
            // signature. Values are inserted without encoding in this code.
            String query = "?teacherId=" + teacherId +
                    "&loginName=" + loginName +
                    "&systemVersion=" + systemVersion +
                    "&startTime=" + startTime +
                    "&rangeType=" + rangeType +
                    "&signature=" + signature;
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
                String url = ApiEndpoints.baseUrl + ApiEndpoints.systemtoteacherGetSystemCommentTeacher + query;
                HttpTextClient client = new HttpTextClient(context);
                // client.get sends the full URL with no request body.
                return client.get(url);
            }
        });
        task.startTask();
    }
}
