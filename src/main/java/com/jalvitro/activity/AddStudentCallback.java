/*
 * Handles the reply after an existing student, picked from the phone search results, is added to
 * the current class. On success it stores the student and every guardian relation listed in the
 * reply, bumps the invite counter and closes the screen after a short delay. On failure it shows
 * the server's message and clears the list selection. The callback reads and changes
 * InviteParentActivity's package-visible fields directly, and the student's name and avatar URL
 * come from the row that was tapped.
 */
package com.jalvitro.activity;

import android.os.Handler;

import com.jalvitro.R;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.bean.Student;
import com.jalvitro.getdata.AddStudentToClassApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.PreferenceHelper;

import app.db.ParentRelationDao;
import app.db.StudentDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AddStudentCallback implements AddStudentToClassApi.AddStudentToClassCallback {
    final InviteParentActivity activity;
    final String name;
    final String img;

    AddStudentCallback(InviteParentActivity activity,
                       String name,
                       String img) {
        this.activity = activity;
        this.name = name;
        this.img = img;
    }

    /**
     * Shows the loading overlay before the request goes out.
     */
    @Override
    public void onStart() {
        activity.showStatus(1, activity.getResources().getString(R.string.adding_student));
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String text;
            if (jsonObject.optInt("responseStatus") == 0) {// success
                activity.showStatus(2, activity.getResources().getString(R.string.add_student_success));

                // If responseData is missing, data is null and the next optInt throws. The catch
                // block then turns this into the failure status.
                JSONObject data = jsonObject.optJSONObject("responseData");
                Student stu = new Student();
                stu.classId = activity.classId;
                stu.studentName = name;
                // The parent phone is the digits-only number stored by the activity when the
                // invite button was pressed.
                stu.parentNumber = activity.parentPhone;
                stu.firstName = new com.jalvitro.utils.AndroidUtils().getPinyinInitial(name);
                stu.studentId = data.optInt("studentId");
                stu.lastTime = data.optInt("lastTime");
                stu.isReply = data.optInt("isReply");
                stu.studentImg = img;
                StudentDao studentDao = new StudentDao(activity.getApplicationContext());

                studentDao.addStudent(activity.userId, stu);
                ArrayList<ParentRelationship> relations = new ArrayList<>();
                // Builds one relation per userInfo entry. An absent or empty array leaves the list
                // empty, and that empty list is still passed to insertParentRelations.
                JSONArray userInfo = data.optJSONArray("userInfo");
                if (userInfo !=null && userInfo.length() > 0) {
                    for (int i = 0; i < userInfo.length(); i++) {
                        ParentRelationship rs = new ParentRelationship();
                        rs.classId = activity.classId;
                        rs.studentId = stu.studentId;
                        rs.studentName = name;
                        rs.userId = userInfo.optJSONObject(i).optInt("userId");
                        rs.parentNumber = userInfo.optJSONObject(i).optString("parentNumber");
                        rs.guardianStatu = userInfo.optJSONObject(i).optString("guardianStatu");
                        rs.firstName = stu.firstName;

                        relations.add(rs);
                    }
                }
                ParentRelationDao relDao = new ParentRelationDao(activity.getApplicationContext());
                relDao.insertParentRelations(activity.userId, relations);
                // 邀请家长计数
                PreferenceHelper.putInt(activity.getApplicationContext(), activity.userId + "parents" + activity.classId,
                        PreferenceHelper.getInt(activity.getApplicationContext(), activity.userId + "parents" + activity.classId, 0) + 1);

                // The activity's caller receives RESULT_OK. The one-second delay keeps the success
                // status on screen before the activity closes.
                activity.setResult(android.app.Activity.RESULT_OK);
                new Handler().postDelayed(() -> activity.finish(), 1000);
            } else {
                activity.showStatus(2, "");
                text = ResponseUtil.getErrorMessage(jsonObject);
                // Both a null and an empty server message fall back to the generic failure string.
                if (text != null && !text.isEmpty()) {
                    activity.errorTip.showTip(activity.warningLayout, activity.warningText, text);
                } else {
                    text = activity.getResources().getString(R.string.add_student_failed);
                    activity.errorTip.showTip(activity.warningLayout, activity.warningText, text);
                }

                // Unchecks every row, so the tick set when the row was tapped disappears and
                // another student can be chosen.
                if (activity.students != null) {
                    for (int i = 0; i < activity.students.size(); i++) {
                        activity.students.get(i).isSelected = false;
                    }
                    activity.adapter.notifyDataSetChanged();
                }
            }

        } catch (Exception ex) {
            // A parse error only updates the status. The row selection stays as it was.
            activity.showStatus(2,
                    activity.getResources().getString(R.string.add_student_failed));
        }
    }

    /**
     * Only shows the no-network tip; showStatus is not called here.
     */
    @Override
    public void onError() {
        // 显示网络不给力
        activity.errorTip.showTip(activity.warningLayout,
                activity.warningText,
                activity.getResources().getString(R.string.no_network));
    }
}
