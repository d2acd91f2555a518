/*
 * Fetches gathering information for one class note with an HTTP GET and reports the outcome
 * through a three-method callback. fetchGatheringInfo reads the stored login name and user id,
 * signs them together with the caller's arguments, and builds the query string once. The anonymous
 * NetworkTask callback then performs the request in start() and relays the start event, the
 * response text and the no-network case to GatheringCallback.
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

public class GatheringInfoLoader {
    private Context context;

    /**
     * Only the no-network path of NetworkTask reaches onFinish here; any result string NetworkTask
     * delivers goes to onResponse.
     */
    public interface GatheringCallback {
        void onStart();

        void onResponse(String response);

        void onFinish();
    }

    public GatheringInfoLoader(Context context) {
        this.context = context;
    }

    public void fetchGatheringInfo(int classId, int noteId, int applyTime, String systemVersion, GatheringCallback callback) {
        // Missing preferences fall back to an empty string, so the request is still signed and
        // sent with a blank loginName or teacherId.
        final String loginName = PreferenceHelper.getString(this.context, "loginName", "");
        final String teacherId = PreferenceHelper.getString(this.context, "userId", "");

        // A TreeMap keeps its keys in sorted order, so generateSign sees the fields in key order
        // regardless of the order of the put calls.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("teacherId", teacherId);
        signMap.put("loginName", loginName);
        signMap.put("classId", String.valueOf(classId));
        signMap.put("noteId", String.valueOf(noteId));
        signMap.put("systemVersion", systemVersion);
        signMap.put("applyTime", String.valueOf(applyTime));

        final String signature = SignatureUtils.generateSign(signMap, "gatheringinformation/getGatheringInformatTeacher");

        NetworkTask networkTask = new NetworkTask(this.context, new NetworkTask.TaskCallback() {
            String args;
            {
                // This instance initializer runs once, when the anonymous callback is created, so
                // the query is fixed from the captured arguments before startTask; for classId 12
                // and noteId 5 it contains "&classId=12&noteId=5", followed by systemVersion,
                // applyTime and the signature computed above.
                this.args = "?teacherId=" + teacherId + "&loginName=" + loginName + "&classId=" + classId + "&noteId=" + noteId + "&systemVersion=" + systemVersion + "&applyTime=" + applyTime + "&signature=" + signature;
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String str) {
                callback.onResponse(str);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }

            @Override
            public String start() {
                // Reads the outer instance's context through the static getContext accessor and
                // appends the prebuilt query to the full endpoint URL.
                return new HttpTextClient(GatheringInfoLoader.getContext(GatheringInfoLoader.this)).get(ApiEndpoints.baseUrl + ApiEndpoints.gatheringinformationGetGatheringInformatTeacher + this.args);
            }
        });
        networkTask.startTask();
    }


    /**
     * Static accessor for a loader's private context; start() in the anonymous callback uses it to
     * build the HttpTextClient.
     */
    static Context getContext(GatheringInfoLoader gatheringInfoLoader) {
        return gatheringInfoLoader.context;
    }
}
