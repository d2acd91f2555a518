/*
 * Sends a teacher's reply for a class to the TeacherControllerClassReply endpoint. Unlike the
 * loaders that read preferences, requestClassReply takes userId and loginName from its caller. It
 * signs them with classId, isType, systemVersion and applyTime, then posts the same fields plus
 * the signature from a NetworkTask. Task hooks map to the nested Callback as start to onSuccess,
 * response to onFailure and no network to onFinished.
 */
package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

public class ClassReplyRequester {
    private Context context;

    public ClassReplyRequester(Context ctx) {
        this.context = ctx;
    }


    public void requestClassReply(int applyTime,String classId,final String userId,final String loginName,final String systemVersion,final int isType,final Callback callback) {
        // The signed map and postMap carry the same six keys, with userId sent as teacherId; a key
        // added to one must be added to the other.
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("teacherId", userId);
        map.put("loginName", loginName);
        map.put("systemVersion", systemVersion);
        // isType is passed through as text with no range check, so 2 becomes "2" in both maps.
        map.put("isType", "" + isType);
        map.put("classId", classId);
        map.put("applyTime", "" + applyTime);
        final String signature = SignatureUtils.generateSign(map, "bjclass/TeacherControllerClassReply");

        new NetworkTask(context, new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
                callback.onSuccess();
            }

            @Override
            public void onResult(String result) {
                callback.onFailure(result);
            }

            @Override
            public void onNoNetwork() {
                callback.onFinished();
            }

            @Override
            public String start() {
                HttpTextClient client = new HttpTextClient(context);
                Map<String, String> postMap = new TreeMap<String, String>();
                postMap.put("teacherId", userId);
                postMap.put("loginName", loginName);
                postMap.put("systemVersion", systemVersion);
                postMap.put("isType", String.valueOf(isType));
                // classId and applyTime are not declared final but are never reassigned, which
                // lets the anonymous task read them.
                postMap.put("classId", classId);
                postMap.put("applyTime", String.valueOf(applyTime));
                postMap.put("signature", signature);
                String TeacherControllerClassReplyF = client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjclassTeacherControllerClassReply, postMap);
                return TeacherControllerClassReplyF;
            }
        }).startTask();
    }

    public interface Callback{
        void onSuccess();

        void onFailure(String result);

        void onFinished();
    }
}
