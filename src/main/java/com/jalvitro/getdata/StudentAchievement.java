/*
 * Fetches one student's achievements for a transcript in a class, using a signed GET. The fields
 * are signed as a sorted map and then written out again by hand into a query string. The
 * NetworkTask's start method appends that string to the endpoint URL. Teacher id and login name
 * come from preferences, and task events go to StudentAchievementCallback.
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
 * 学生成绩列表
 */
public class StudentAchievement {
    private Context context;

    public StudentAchievement(Context context) {
        this.context = context;
    }

    public interface StudentAchievementCallback {
        void onStart();
        void onResult(String result);
        void onFinish();
    }

    public void getStudentAchievement(final int classId, final int transcriptsId, final int studentId,
                               final String systemVersion, final int applyTime,
                               final StudentAchievementCallback callback) {
        final String loginName = PreferenceHelper.getString(context, "loginName", "");
        final String teacherId = PreferenceHelper.getString(context, "userId", "");

        // This map is used only for signing and nothing from it is sent directly, so the query
        // string below must carry the same values.
        final Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("teacherId", teacherId);
        treeMap.put("loginName", loginName);
        treeMap.put("classId", classId + "");
        treeMap.put("transcriptsId", transcriptsId + "");
        treeMap.put("studentId", studentId + "");
        treeMap.put("systemVersion", systemVersion);
        treeMap.put("applyTime", applyTime + "");

        final String signature = SignatureUtils.generateSign(treeMap, "transcripts/getStudentAchievement");
        new NetworkTask(context, new NetworkTask.TaskCallback() {
            // Built when the anonymous callback is constructed, before startTask, so it captures
            // the signature already computed. Values are joined as they are, in an order unrelated
            // to the signing map; e.g. classId 3 and studentId 8 give "&classId=3&studentId=8".
            String query = "?teacherId=" + teacherId + "&loginName=" + loginName + "&classId=" + classId +
                    "&studentId=" + studentId + "&transcriptsId=" + transcriptsId + "&systemVersion=" + systemVersion +
                    "&applyTime=" + applyTime + "&signature=" + signature;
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
                HttpTextClient client = new HttpTextClient(context);
                // The query begins with "?", so it is joined directly onto the base URL and
                // endpoint path.
                return client.get(ApiEndpoints.baseUrl + ApiEndpoints.transcriptsGetStudentAchievement + query);
            }
        }).startTask();
    }
}
