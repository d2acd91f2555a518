/*
 * Adds a student and a parent phone number to the current class when the user types the child's
 * name, and updates the local store on success. InviteParentActivity passes a name and phone, and
 * StudentAdder reports back through three hooks. onSuccess switches the screen into a busy state.
 * onError parses the server reply and either stores the new student and parent relation or shows
 * an error. onFinish handles a network failure. Each hook writes straight into the activity's
 * package-visible views and fields.
 */
package com.jalvitro.activity;

import android.os.Handler;

import com.jalvitro.R;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.bean.Student;
import com.jalvitro.getdata.StudentAdder;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;

import app.db.ParentRelationDao;
import app.db.StudentDao;

import java.util.Objects;

import org.json.JSONObject;

// 添加学生到班级（手机号邀请家长中使用）
class AddParentCallback implements StudentAdder.AddStudentCallback {
    /**
     * The owning screen, whose views, ids, student list and adapter this callback reads and
     * changes directly.
     */
    final InviteParentActivity activity;
    final String name;
    final String phone;

    AddParentCallback(InviteParentActivity activity, String name, String phone) {
        this.activity = activity;
        this.name = name;
        this.phone = phone;
    }


    /**
     * Shows the loading overlay and disables the confirm button, so the same name cannot be
     * submitted again while the request runs.
     */
    @Override
    public void onSuccess() {
        activity.showStatus(1, activity.getResources().getString(R.string.adding_student));
        activity.rightTitle.setEnabled(false);

        activity.helper.hideKeyboard(activity);
    }

    /**
     * Receives the raw response text and handles both outcomes. A parse error or a missing nested
     * object is caught below and shown as a failure, and the finally block always re-enables the
     * confirm button.
     */
    @Override
    public void onError(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String text;
            if (jsonObject.optInt("responseStatus") == 0) {//success
                activity.showStatus(2, activity.getResources().getString(R.string.add_student_success));

                Student stu = new Student();
                stu.classId = activity.classId;
                stu.studentName = name;
                stu.parentNumber = phone;
                stu.firstName = new AndroidUtils().getPinyinInitial(name);
                // The ids sit in a responseData object nested inside responseData. If either level
                // is absent, requireNonNull throws and the catch block reports failure; a missing
                // key inside only yields 0 through optInt.
                stu.studentId = Objects.requireNonNull(Objects.requireNonNull(jsonObject.optJSONObject("responseData")).optJSONObject("responseData")).optInt("studentId");
                stu.lastTime = Objects.requireNonNull(Objects.requireNonNull(jsonObject.optJSONObject("responseData")).optJSONObject("responseData")).optInt("lastTime");
                stu.isReply = Objects.requireNonNull(Objects.requireNonNull(jsonObject.optJSONObject("responseData")).optJSONObject("responseData")).optInt("isReply");

                StudentDao studentDao = new StudentDao(activity.getApplicationContext());

                studentDao.addStudent(activity.userId, stu);

                ParentRelationship rs = new ParentRelationship();
                rs.classId = activity.classId;
                rs.studentId = stu.studentId;
                rs.studentName = name;
                rs.userId = Objects.requireNonNull(Objects.requireNonNull(jsonObject.optJSONObject("responseData")).optJSONObject("responseData")).optInt("parentId");
                rs.parentNumber = phone;
                // The guardian label comes from a local string resource, not from the response.
                rs.guardianStatu = activity.getResources().getString(R.string.other_guardian);
                rs.firstName = stu.firstName;

                ParentRelationDao relDao = new ParentRelationDao(activity.getApplicationContext());
                relDao.insertParentRelation(activity.userId, rs);

                // Increments a per-user, per-class invite counter. For example, userId "42" and
                // classId 7 give the key "42parents7", which goes from 0 to 1 on the first invite.
                PreferenceHelper.putInt(activity.getApplicationContext(), activity.userId + "parents" + activity.classId,
                        PreferenceHelper.getInt(activity.getApplicationContext(), activity.userId + "parents" + activity.classId, 0) + 1);

                activity.setResult(android.app.Activity.RESULT_OK);
                // Finishing one second later leaves the success status visible briefly. new
                // Handler() posts to the looper of the calling thread.
                new Handler().postDelayed(() -> activity.finish(), 1000);
            } else {

                activity.showStatus(2, "");

                // Uses the server's error text when there is any, otherwise the generic failure
                // string.
                text = ResponseUtil.getErrorMessage(jsonObject);
                if (text != null) {
                    activity.errorTip.showTip(activity.warningLayout, activity.warningText, text);
                } else {
                    text = activity.getResources().getString(R.string.add_student_failed);
                    activity.errorTip.showTip(activity.warningLayout, activity.warningText, text);
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            LogUtils.logInfo(UpdateClassNameActivity.class, "添加学生-异常" + message);
            activity.showStatus(2, activity.getResources().getString(R.string.add_student_failed));

            // Clears any row selection so the list can be picked from again after a failure.
            if (activity.students != null) {
                for (int i = 0; i < activity.students.size(); i++) {
                    activity.students.get(i).isSelected = false;
                }
                activity.adapter.notifyDataSetChanged();
            }
        } finally {
            activity.rightTitle.setEnabled(true);
        }
    }

    @Override
    public void onFinish() {
        // Network failure: re-enables the confirm button and shows the no-network tip.
        activity.rightTitle.setEnabled(true);
        activity.errorTip.showTip(activity.warningLayout,
                activity.warningText,
                activity.getResources().getString(R.string.no_network));
    }
}
