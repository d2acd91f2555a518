/*
 * Deletes memos with a signed POST that carries only the stored user id and the caller's memoIds
 * string. The two fields are signed with the endpoint path, and start() posts them with the
 * signature. Unlike most requests here, it sends no login name, version or request time.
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
 * 删除备忘信息
 */
public class MemoDeleter {
    private Context context;

    public MemoDeleter(Context context) {
        this.context = context;
    }

    /**
     * 删除备忘信息
     *
     * @param memoIds    要删除的memoId
     * @param callback   回调接口
     */
    public void deleteMemo(final String memoIds, final Callback callback) {
        // Taken from preferences rather than from the caller, with "" as the default when unset.
        String userId = PreferenceHelper.getString(context, "userId", "");

        Map<String, String> maps = new TreeMap<String, String>();
        maps.put("userId", userId);
        // memoIds is a single string passed through untouched; this code doesn't split it or check
        // its format.
        maps.put("memoIds", memoIds);
        final String signature = SignatureUtils.generateSign(maps, "bjmemo/delMemo");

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
                // Mirrors the signed map, with signature added.
                Map<String, String> maps = new TreeMap<String, String>();
                maps.put("userId", userId);
                maps.put("memoIds", memoIds);
                maps.put("signature", signature);

                return new HttpTextClient(context).post(ApiEndpoints.baseUrl + ApiEndpoints.bjmemoDelMemo, maps);
            }
        }).startTask();
    }

    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }
}
