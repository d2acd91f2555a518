package com.jalvitro.getdata;

import android.content.Context;

import com.jalvitro.network.HttpHelper;
import com.jalvitro.network.RequestTask;
import com.jalvitro.utils.SignatureUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 班级信息API
 * 负责获取班级详细信息
 */
public class ClassInfoApi2 {

    private Context context;

    public ClassInfoApi2(Context context) {
        this.context = context;
    }

    /**
     * 获取班级信息
     */
    public void fetchClassInfo(String userId, String loginName, int classId,
                              ClassInfoCallback callback) {
        // 生成签名
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", userId);
        signParams.put("loginName", loginName);
        signParams.put("classId", classId + "");
        final String signature = SignatureUtils.generateSign(signParams, "bjclass/getOneClassInfo");

        final String query = "?userId=" + userId +
                "&loginName=" + loginName +
                "&classId=" + classId +
                "&signature=" + signature;

        RequestTask task = new RequestTask(context, new RequestTask.Callback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public String start() {
                HttpHelper jhd = new HttpHelper(context);
                return jhd.get("http://www.server.example/bjweb/bjclass/getOneClassInfo" + query);
            }

            @Override
            public void onResult(String Result) {
                callback.onResponse(Result);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
        task.send();
    }

    /**
     * API回调接口
     */
    public interface ClassInfoCallback {
        void onStart();
        void onResponse(String result);
        void onFinish();
    }
}
