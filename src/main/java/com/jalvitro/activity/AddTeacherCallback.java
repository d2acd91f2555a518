/*
 * Handles the reply to a request that joins a confirmed teacher to a class, on behalf of the
 * invite screen. onStart locks the add button and shows the wait notice. On a zero responseStatus,
 * onResponse records the teacher in the local table, bumps a per-user, per-class counter in
 * preferences, reports RESULT_OK and closes the activity after a second; otherwise it shows the
 * server's error or a default failure tip. onFinish shows the no-network tip, and both it and
 * onResponse leave the add button enabled.
 */
package com.jalvitro.activity;

import android.os.Handler;

import app.db.TeacherDao;

import com.jalvitro.R;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.ClassJoiner.ClassJoinCallback;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;

import java.util.ArrayList;

import org.json.JSONObject;

class AddTeacherCallback implements ClassJoinCallback {

    final InviteTeacherActivity inviteActivity;

    AddTeacherCallback(InviteTeacherActivity activity) {
        inviteActivity = activity;
    }

    @Override
    public void onStart() {
        inviteActivity.disableAddButton();
        ShareNotifier.getInstance().setLoadingState(inviteActivity, 1,
            inviteActivity.getResources().getString(R.string.wait));
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("responseStatus") == 0) {
                ArrayList<Teacher> teacherList = new ArrayList<>();
                // The reply body is not read here. The record is built from the activity's
                // teacherId and teacherName (set by the earlier teacher check), phone (set by the
                // add-button click) and classId (from the launching intent).
                Teacher teacher = new Teacher();
                teacher.teacherId = inviteActivity.teacherId;
                teacher.teacherName = inviteActivity.teacherName;
                teacher.teacherPhone = inviteActivity.phone;
                // firstName holds whatever initial contactHelper derives from the teacher's name.
                teacher.firstName = inviteActivity.contactHelper.getPinyinInitial(
                    inviteActivity.teacherName);
                teacher.classId = inviteActivity.classId;
                teacherList.add(teacher);
                TeacherDao teacherDao = new TeacherDao(inviteActivity);
                // Checking by user, class and teacher id keeps a repeated success from inserting
                // the same teacher twice.
                if (!teacherDao.existsTeacher(inviteActivity.userId, inviteActivity.classId,
                    inviteActivity.teacherId)) {
                    teacherDao.addTeachers(inviteActivity.userId, teacherList);
                }
                // The counter key joins userId, "teacher" and classId; for example, user "42" and
                // class 7 give "42teacher7". A missing value reads as 0, so the first success
                // stores 1. The activity's teacher check increments the same key for two of its
                // error codes.
                PreferenceHelper.putInt(inviteActivity.getApplicationContext(),
                    inviteActivity.userId + "teacher" + inviteActivity.classId,
                    PreferenceHelper.getInt(inviteActivity.getApplicationContext(),
                        inviteActivity.userId + "teacher" + inviteActivity.classId, 0)
                        + 1);
                ShareNotifier.getInstance().setLoadingState(inviteActivity, 2,
                    inviteActivity.getResources().getString(R.string.add_success));
                // Set before finish so the launching screen receives RESULT_OK when this activity
                // closes.
                inviteActivity.setResult(android.app.Activity.RESULT_OK);
                // Delays closing by 1000 ms on the calling thread's Looper, so the success notice
                // stays visible for a second.
                new Handler().postDelayed(inviteActivity::finish, 1000);
            } else {
                ShareNotifier.getInstance().setLoadingState(inviteActivity, 2, "");
                String errorMessage = ResponseUtil.getErrorMessage(jsonObject);
                if (errorMessage != null) {
                    inviteActivity.warningHelper.showTip(inviteActivity.warningLayout,
                        inviteActivity.warningText, errorMessage);
                } else {
                    inviteActivity.warningHelper.showTip(inviteActivity.warningLayout,
                        inviteActivity.warningText,
                        inviteActivity.getResources().getString(R.string.invite_teacher_failure));
                }
            }
        } catch (Exception e) {
            LogUtils.logInfo(InviteTeacherActivity.class, "邀请老师：异常，" + e.getMessage());
            inviteActivity.warningHelper.showTip(inviteActivity.warningLayout,
                inviteActivity.warningText,
                inviteActivity.getResources().getString(R.string.invite_teacher_failure));
            ShareNotifier.getInstance().setLoadingState(inviteActivity, 2, "");
        } finally {
            // Re-enables the button on every outcome of onResponse, including a parse exception.
            inviteActivity.enableAddButton();
        }
    }

    @Override
    public void onFinish() {
        inviteActivity.warningHelper.showTip(inviteActivity.warningLayout,
            inviteActivity.warningText,
            inviteActivity.getResources().getString(R.string.no_network));
        inviteActivity.enableAddButton();
    }
}
