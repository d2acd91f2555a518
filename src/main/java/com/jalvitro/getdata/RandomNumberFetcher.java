/*
 * Asks the server for a random number tied to a login name and a new phone number, using a signed
 * GET. Only the current time in seconds and the login name are signed. The query string also
 * carries the new number, a type, an app language code and the signature. The request time is
 * taken here rather than passed in.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取随机数
 */
public class RandomNumberFetcher {
    private Context context;

    public RandomNumberFetcher(Context context) {
        this.context = context;
    }

    /**
     * 获取随机数
     *
     * @param loginName       登录名
     * @param newPhoneNumber  新手机号码
     * @param type            类型
     * @param callback        回调接口
     */
    public void fetchRandomNumber(final String loginName, final String newPhoneNumber, final String type,
                                  Callback callback) {
        // Seconds since the epoch, truncated by integer division: 5,999 ms gives 5. The same value
        // goes into both the signed map and the query.
        final int currentTime = (int) (System.currentTimeMillis() / 1000);
        // Any language string starting with "zh" yields "1", and every other string yields "2";
        // e.g. "zh_TW" gives "1" and "fr" gives "2".
        final String appLanguage = AndroidUtils.getLanguage(context).startsWith("zh") ? "1" : "2";

        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("currentTime", currentTime + "");
        maps.put("loginName", loginName);

        final String signature = SignatureUtils.generateSign(maps, "systemuser/getTeacherRandomNumber");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            String query;

            {
                // Built once, when the callback object is created. newPhonenumber, type and
                // appLanguage appear here but are not in the signed map.
                query = "?loginName=" + loginName + "&currentTime=" + currentTime + "&newPhonenumber=" + newPhoneNumber
                        + "&type=" + type + "&appLanguage=" + appLanguage + "&signature=" + signature;
            }

            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {
                callback.onError(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onComplete();
            }

            @Override
            public String start() {
                // query begins with "?", so it is appended straight after the endpoint path.
                return new HttpTextClient(context).get(ApiEndpoints.baseUrl + ApiEndpoints.systemuserGetTeacherRandomNumber + query);
            }
        }).startTask();
    }

    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }
}
