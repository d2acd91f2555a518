/*
 * Updates a folder as a signed POST. The account id and login name come from preferences and are
 * sent as userId, not as teacherId like the neighbouring requests. The caller supplies folder id,
 * folder name and update type as text, and these pass unchanged into a sorted map. That map is
 * signed with a fixed path string, and the NetworkTask posts the same fields with the signature,
 * forwarding events to UpdateFolderCallback.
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
 * 更新文件夹
 */
public class UpdateFolder {
    private Context context;

    public UpdateFolder(Context context) {
        this.context = context;
    }

    public interface UpdateFolderCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    /**
     * folderId, folderName and updateType are all strings and are sent without conversion or
     * checks; only applyTime is turned from an int into text.
     */
    public void updateFolder(final String folderId, final String folderName,
                               final String updateType, final String systemVersion,
                               final int applyTime,
                               final UpdateFolderCallback callback) {
        // The value stored under "userId" is posted under the same name here, unlike the files
        // that post it as teacherId.
        final String userId = PreferenceHelper.getString(context, "userId", "");
        final String loginName = PreferenceHelper.getString(context, "loginName", "");

        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("userId", userId);
        treeMap.put("loginName", loginName);
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");
        treeMap.put("folderId", folderId);
        treeMap.put("updateType", updateType);
        treeMap.put("folderName", folderName);

        // Signed before the task is created. The seven signed fields are exactly those posted in
        // start, apart from the signature.
        final String signature = SignatureUtils.generateSign(treeMap, "hxfile/updateFolderTeacher");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }
            @Override
            public void onResult(String s) {
                callback.onResult(s);
            }
            @Override
            public void onNoNetwork() {
                callback.onFinish();
            }
            @Override
            public String start() {
                // A put order different from treeMap has no effect, because both are TreeMaps
                // ordered by key.
                Map<String, String> map = new TreeMap<String, String>();
                map.put("userId", userId);
                map.put("loginName", loginName);
                map.put("systemVersion", systemVersion);
                map.put("applyTime", String.valueOf(applyTime));
                map.put("folderId", folderId);
                map.put("updateType", updateType);
                map.put("folderName", folderName);
                map.put("signature", signature);
                HttpTextClient client = new HttpTextClient(context);
                return client.post(ApiEndpoints.baseUrl + ApiEndpoints.hxfileUpdateFolderTeacher, map);
            }
        }).startTask();
    }
}
