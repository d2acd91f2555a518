/*
 * Posts a URL to the getNewCrawl endpoint for the stored user and hands back the server's text.
 * The fields, including url, are signed against newcrawl/getNewCrawl before NetworkTask runs, and
 * start() posts the same fields plus the signature. Only a response is reported, because the
 * callback has no start or error method.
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

public class NewCrawlApi {
    private Context context;

    public NewCrawlApi(Context context) {
        this.context = context;
    }
    /**
     * This is the callback's single method, so callers get no call at all when there is no
     * network.
     */
    public interface NewCrawlCallback{
        void onResponse(String response);
    }
    /**
     * systemVersion is an int here, unlike the String used by the other calls, and it is sent as
     * its decimal text.
     */
    public void getNewCrawl(final String userType, final int applyTime, final int systemVersion, final String url, final NewCrawlCallback callback){
        final String userId = PreferenceHelper.getString(context, "userId", "");
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("userType", userType);
        params.put("systemVersion", systemVersion + "");
        params.put("applyTime",applyTime + "");
        params.put("url", url);
        final String signature = SignatureUtils
                .generateSign(params, "newcrawl/getNewCrawl");
        NetworkTask task = new NetworkTask(context, new NetworkTask.TaskCallback() {
            // This is left empty because NewCrawlCallback has no onStart. The same holds for
            // onNoNetwork below.
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String string) {
                callback.onResponse(string);
            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public String start() {
                // Named URL to keep it apart from the url parameter, which is the value being sent
                // rather than the request target.
                String URL = ApiEndpoints.baseUrl + ApiEndpoints.newcrawlGetNewCrawl;
                Map<String, String> params = new TreeMap<String, String>();
                params.put("userId", userId);
                params.put("userType", userType);
                params.put("systemVersion", systemVersion + "");
                params.put("applyTime",applyTime + "");
                params.put("url", url);
                params.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(URL, params);
            }
        });
        task.startTask();
    }
}
