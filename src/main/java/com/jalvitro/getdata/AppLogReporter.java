/*
 * Sends one app usage log record to the server's syslog endpoint. reportAppLog copies every RpInfo
 * field into a sorted map and derives a signature from that map together with the "syslog/appRP"
 * path. It then hands a NetworkTask a background body that posts the same fields plus the
 * signature. Outcomes reach the nested Callback through a fixed mapping: the task's start hook
 * goes to onSuccess, the server response to onFailure, and the no-network case to onFinished.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.bean.RpInfo;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class AppLogReporter {

    /**
     * Context given at construction; it is used both for the NetworkTask and for the
     * HttpTextClient created inside the task's start hook.
     */
    private Context context;

    public AppLogReporter(Context ctx) {
        this.context = ctx;
    }

    public void reportAppLog(final RpInfo info,final Callback callback) {
        // The TreeMap keeps keys sorted, so the signature input has a fixed order whatever the
        // order of these puts. Numeric fields become text with "" + value, which gives the same
        // string as String.valueOf in the post map: actionTime 1500 is "1500" in both.
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("userId", "" + info.userId);
        map.put("actionName", info.actionName);
        map.put("actionTime", "" + info.actionTime);
        map.put("actionStatus", "" + info.actionStatus);
        map.put("statusMsg", info.statusMsg);
        map.put("prevPage", info.prevPage);
        map.put("currentPage", info.currentPage);
        map.put("online", "" + info.online);
        map.put("residenceTime", "" + info.residenceTime);
        map.put("clientIp", info.clientIp);
        map.put("screenPxX", "" + info.screenPxX);
        map.put("screenPxY", "" + info.screenPxY);
        map.put("os", info.os);
        map.put("osLang", info.osLang);
        map.put("appVersion", info.appVersion);
        map.put("appName", info.appName);
        // Computed once on the calling thread and captured by the task. Every posted field must
        // match what was signed here, so a new field has to be added to both maps under the same
        // key.
        final String signature = SignatureUtils.generateSign(map, "syslog/appRP");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                // Forwarded as soon as the task reports its start, before any response exists.
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {
                // The raw server text, whatever it contains, is delivered through onFailure.
                callback.onFailure(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinished();
            }

            @Override
            public String start() {
                // A new client is created on each run of the start hook; the post result is
                // returned to the NetworkTask as this hook's value.
                HttpTextClient client = new HttpTextClient(context);

                Map<String, String> postMap = new TreeMap<String, String>();
                postMap.put("userId", String.valueOf(info.userId));
                postMap.put("actionName", info.actionName);
                postMap.put("actionTime", String.valueOf(info.actionTime));
                postMap.put("actionStatus", String.valueOf(info.actionStatus));
                postMap.put("statusMsg", info.statusMsg);
                postMap.put("prevPage", info.prevPage);
                postMap.put("currentPage", info.currentPage);
                postMap.put("online", String.valueOf(info.online));
                postMap.put("residenceTime", String.valueOf(info.residenceTime));
                postMap.put("clientIp", info.clientIp);
                postMap.put("screenPxX", String.valueOf(info.screenPxX));
                postMap.put("screenPxY", String.valueOf(info.screenPxY));
                postMap.put("os", info.os);
                postMap.put("osLang", info.osLang);
                postMap.put("appVersion", info.appVersion);
                postMap.put("appName", info.appName);
                // Only the post map carries the signature, and it is added after signing, so it
                // never feeds into its own computation.
                postMap.put("signature", signature);
                String appLogReport = client.post(ApiEndpoints.baseUrl + ApiEndpoints.syslogAppRP, postMap);

                return appLogReport;
            }
        }).startTask();
    }

    public interface Callback{
        void onSuccess();

        void onFailure(String result);

        void onFinished();
    }
}
