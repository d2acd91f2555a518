/*
 * Posts a signed request for file information on behalf of the logged-in user. The user id and
 * login name are read from stored preferences rather than passed in. They are combined with the
 * caller's arguments and a fixed userType in a key-sorted map, which is signed with the endpoint
 * path. The task's start() rebuilds the same fields, adds the signature and posts them as a form.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取文件信息
 */
public class FileInfoFetcher {
    /**
     * Used both to read preferences and to drive the network task and HTTP client.
     */
    private Context context;

    public FileInfoFetcher(Context context) {
        this.context = context;
    }

    /**
     * 获取文件信息
     *
     * @param startTime 开始时间
     * @param pathId 路径id
     * @param systemVersion 版本号
     * @param applyTime 请求时间
     */
    public void fetchFileInfo(int startTime, String pathId, String systemVersion, int applyTime, Callback callback) {
        // Read with "" as the default argument, so a missing entry is still signed and sent as
        // that default rather than dropping the key.
        String userId = PreferenceHelper.getString(context, "userId", "");
        String loginName = PreferenceHelper.getString(context, "loginName", "");

        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("userId", userId);
        maps.put("loginName", loginName);
        maps.put("systemVersion", systemVersion);
        maps.put("applyTime", applyTime + "");
        // The fixed userType string goes into both maps unchanged; change it in both places
        // together.
        maps.put("userType", "1");
        maps.put("pathId", pathId);
        maps.put("startTime", startTime + "");

        final String signature = SignatureUtils.generateSign(maps, "hxfile/getFileInfoTeacher");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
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
                // Must mirror the signed map field for field, with signature the only extra key.
                // Int arguments use String.valueOf here and + "" above, which give the same text,
                // e.g. 300 becomes "300".
                Map<String, String> maps = new TreeMap<String, String>();
                maps.put("userId", userId);
                maps.put("loginName", loginName);
                maps.put("systemVersion", systemVersion);
                maps.put("applyTime", String.valueOf(applyTime));
                maps.put("userType", "1");
                maps.put("pathId", pathId);
                maps.put("startTime", String.valueOf(startTime));
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileGetFileInfoTeacher, maps);
            }
        }).startTask();
    }

    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }
}
