/*
 * Android service that takes a JSON push payload from the intent's "json" extra, chooses a handler
 * by its integer "messageState", and applies the change to the local class, teacher and student
 * tables kept under the current user id read from preferences. The handlers for states 0, 3 and 4
 * first raise a new-message notification and broadcast "sys_msg_received"; the handlers for states
 * 2 and 7 do not. Class invitations and student replies start network fetches, passing this
 * service, the context and the ids to their callbacks. Each handler catches and logs its own
 * exceptions, while the dispatcher silently swallows any that escape.
 */
package com.jalvitro.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalvitro.config.AppConfig;
import app.db.ClassDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.d.ClassNetwork;
import com.jalvitro.d.ReplyNetwork;
import com.jalvitro.util.MessageUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetuiTaskService extends Service {

    public GetuiTaskService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, a missing "json" extra or malformed text throws here, and the empty
            // catch below means the message is dropped without a log entry.
            JSONObject root = new JSONObject(intent.getStringExtra("json"));
            // optInt yields 0 when the key is absent, so a payload with no "messageState" is
            // handled as a join/system message (case 0); states such as 1, 5 or 6 fall to default
            // and are ignored.
            int msgState = root.optInt("messageState");
            switch (msgState) {
                case 0:
                    handleJoinMessage(getApplicationContext(), root);
                    break;
                case 2:
                    handleStudentReply(getApplicationContext(), root);
                    break;
                case 3:
                    handleAddStudent(getApplicationContext(), root);
                    break;
                case 4:
                    handleStudentLeave(getApplicationContext(), root);
                    break;
                case 7:
                    handleClassTransfer(getApplicationContext(), root);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
        // No handler stops the service, so the start mode comes from the superclass's default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients can only start this service with intents and cannot bind
        // to it.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 班级管理-移交权限
     */
    private void handleClassTransfer(Context ctx, JSONObject root) {
        // If "classInfo" or "teacherInfo" is absent, optJSONObject or optJSONArray returns null,
        // and the next dereference throws; the catch logs it and no rows change.
        try {
            JSONObject classInfo = root.optJSONObject("classInfo");
            int mClassId = classInfo.optInt("classId");
            JSONArray teacherInfo = classInfo.optJSONArray("teacherInfo");

            String mUserId = PreferenceHelper.getString(ctx, AppConfig.KEY_USER_ID, "");
            TeacherDao teacherDao = new TeacherDao(ctx);
            // One ContentValues is reused across the loop; clearing it after each update ensures
            // every teacher's row receives only its own "teacher_type".
            ContentValues cv = new ContentValues();
            for (int i = 0; i < teacherInfo.length(); i++) {
                cv.put("teacher_type", teacherInfo.optJSONObject(i).optInt("teacherType"));
                // For teacherInfo [{teacherId:5,teacherType:1},{teacherId:9,teacherType:2}], this
                // runs twice: teacher 5 gets type 1 and teacher 9 gets type 2, both in the same
                // classId for this user.
                teacherDao.updateTeacherInClass(mUserId, mClassId, teacherInfo.optJSONObject(i).optInt("teacherId"), cv);
                cv.clear();
            }
            LogUtils.logInfo(getClass(), "移交班级");
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "移交班级-异常：" + e.getMessage());
        }

    }

    /**
     * 系统消息
     */
    private void handleJoinMessage(final Context ctx, JSONObject root) {
        try {
            MessageUtils.notifyNewMessage(ctx);

            //发送广播
            ctx.sendBroadcast(new Intent("com.jalvitro.action.sys_msg_received"));

            // Falls back to an empty string when no user id is stored, so the DAO calls below run
            // with an empty owner key.
            String mUserId = PreferenceHelper.getString(ctx, AppConfig.KEY_USER_ID, "");
            // optString returns an empty string for a missing "joinType", which matches no branch,
            // so only the notification and broadcast above take effect.
            String mType = root.optString("joinType");

            // 邀请老师加入班级
            if (mType.equals("teacherJoinClass")) {
                JSONObject classInfo = root.optJSONObject("classInfo");
                if (classInfo != null) {
                    final int classId = classInfo.optInt("classId");

                    // Excludes a missing classId, which optInt reads as 0, and any non-positive
                    // id.
                    if (classId > 0) {
                        boolean exists = new ClassDao(ctx).ifClassExist(mUserId, classId);
                        if (!exists) {
                            //邀请老师
                            ClassBean classBean = new ClassBean();
                            classBean.classId = classId;
                            String mClassName = classInfo.optString("className");
                            classBean.className = mClassName;
                            classBean.classNumber = classInfo.optString("classNumber");
                            // The class details are fetched only after the local insert succeeds,
                            // so the callback always finds the class row already present.
                            boolean bl = new ClassDao(ctx).addClass(mUserId, classBean);
                            if (bl) {
                                String mSchoolCode = PreferenceHelper.getString(ctx, AppConfig.KEY_SCHOOL_CODE, "");
                                new ClassNetwork(ctx).fetchClassInfo(mUserId, mSchoolCode, classId, new ClassNetworkCallback(this, ctx, classId, mUserId));
                                LogUtils.logInfo(getClass(), "班主任添加任课老师.........");
                            }
                        }
                    }
                }
            }
            // 老师加入班级通知
            else if (mType.equals("JoinClass")) {
                JSONObject topJson = root.optJSONObject("teacherJson");
                if (topJson != null) {
                    //添加到老师列表
                    TeacherDao teacherDao = new TeacherDao(ctx);
                    // This existence check keeps a repeated push from inserting a duplicate
                    // teacher row for the same class.
                    boolean isInClass = teacherDao.existsTeacher(mUserId, topJson.optInt("classId"), topJson.optInt("teacherId"));
                    //判断老师是否已经在此班级
                    if (!isInClass) {
                        List<Teacher> teacherList = new ArrayList<Teacher>();
                        //将此任课老师保存到老师列表
                        Teacher addTeacher = new Teacher();
                        addTeacher.classId = topJson.optInt("classId");
                        addTeacher.teacherId = topJson.optInt("teacherId");
                        addTeacher.teacherName = topJson.optString("teacherName");
                        addTeacher.teacherPhone = topJson.optString("phoneNumber");
                        // firstName is derived from the teacher's name through getPinyinInitial,
                        // the same way handleAddStudent fills it for students.
                        addTeacher.firstName = new AndroidUtils().getPinyinInitial(addTeacher.teacherName);
                        teacherList.add(addTeacher);
                        teacherDao.addTeachers(mUserId, teacherList);
                        LogUtils.logInfo(getClass(), "任课老师加入班级.............");
                    } else {
                        LogUtils.logInfo(getClass(), "任课老师加入班级.但是老师已经在此班级中");
                    }
                }
            }
            // 移除老师
            else if (mType.equals("removeTeacher")) {
                JSONObject teacherJson = root.optJSONObject("teacherJson");
                // parseInt throws on an empty or non-numeric stored user id; the catch logs it and
                // nothing is deleted.
                int userId = Integer.parseInt(mUserId);
                int removeTeacherId = teacherJson.optInt("teacherId");
                // Only when the removed teacher is the current user is local data cleared.
                // Removing any other teacher is ignored here, and that teacher's row stays in
                // place.
                if (userId == removeTeacherId) {
                    //老师被踢出班级
                    int mClassId = teacherJson.optInt("classId");

                    //删除本地班级
                    ClassDao classDao = new ClassDao(ctx);
                    // The class row, then its students, then its teachers are deleted, and the
                    // broadcast goes out last so receivers read data that is already updated.
                    classDao.deleteClass(mUserId, mClassId);

                    //删除该班级下的所有学生
                    StudentDao studentDao = new StudentDao(ctx);
                    studentDao.deleteStudentsByClass(mUserId, mClassId);

                    //删除该班级下的所有老师
                    TeacherDao teacherDao = new TeacherDao(ctx);
                    teacherDao.deleteTeachersByClass(mUserId, mClassId);

                    ctx.sendBroadcast(new Intent("com.jalvitro.action.delete_teacher"));
                }
            }
            // 解散班级
            else if (mType.equals("removeClass")) {
                JSONObject mClassJson = root.optJSONObject("classJson");
                // A missing "classJson" makes mClassJson null and this line throws; the catch logs
                // it. Only the named teacher's row for that class is deleted, and the class row
                // stays in place.
                int mTeacherId = mClassJson.optInt("teacherId");
                //删除老师列表中的数据
                TeacherDao teacherDao = new TeacherDao(ctx);
                teacherDao.deleteTeacher(mUserId, mClassJson.optInt("classId"), mTeacherId);
            }
            //老师退出班级
            else if (mType.equals("teacherQuitClass")) {
                // Does the same deletion as "removeClass", but reads the ids from "teacherJson".
                JSONObject mClassJson = root.optJSONObject("teacherJson");
                int mTeacherId = mClassJson.optInt("teacherId");
                //删除老师列表中的数据
                TeacherDao teacherDao = new TeacherDao(ctx);
                teacherDao.deleteTeacher(mUserId, mClassJson.optInt("classId"), mTeacherId);
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光接收系统消息-异常：" + e.getMessage());
        }
    }

    /**
     * 添加学生
     */
    private void handleAddStudent(Context ctx, JSONObject root) {
        try {
            MessageUtils.notifyNewMessage(ctx);

            //发送广播
            ctx.sendBroadcast(new Intent("com.jalvitro.action.sys_msg_received"));

            String mUserId = PreferenceHelper.getString(ctx, AppConfig.KEY_USER_ID, "");
            // Unlike the other handlers, the student fields are read from the top level of the
            // payload, not from a nested object.
            Student st = new Student();
            st.classId = root.optInt("classId");
            st.studentId = root.optInt("studentId");
            st.studentName = root.optString("studentName");
            st.parentNumber = root.optString("parentNumber");
            st.firstName = new AndroidUtils().getPinyinInitial(st.studentName);

            // Acts as an upsert. An existing student gets only its name and parent number updated,
            // leaving firstName as it was; a new student is inserted with the computed firstName.
            boolean isHave = new StudentDao(ctx).hasStudent(mUserId, st.classId, st.studentId);
            if (isHave) {
                ContentValues cv = new ContentValues();
                cv.put("student_name", st.studentName);
                cv.put("parent_number", st.parentNumber);
                new StudentDao(ctx).updateStudent(mUserId, st.classId, st.studentId, cv);
            } else {
                ArrayList<Student> studentList = new ArrayList<Student>();
                studentList.add(st);
                new StudentDao(ctx).addStudents(mUserId, studentList);
            }

            //发送广播
            Intent intent = new Intent();
            // The classId extra lets receivers tell which class gained or changed a student.
            intent.setAction("com.jalvitro.action.new_student_received");
            intent.putExtra("classId", st.classId);
            ctx.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光添加学生-异常：" + e.getMessage());
        }
    }

    /**
     * 学生离开班级
     */
    private void handleStudentLeave(Context ctx, JSONObject root) {
        try {
            MessageUtils.notifyNewMessage(ctx);

            //发送广播
            ctx.sendBroadcast(new Intent("com.jalvitro.action.sys_msg_received"));

            String mUserId = PreferenceHelper.getString(ctx, AppConfig.KEY_USER_ID, "");
            JSONObject studentInfo = root.optJSONObject("studentInfo");
            // When "studentInfo" is absent, this line throws and is logged. The "exit_class"
            // broadcast is sent only when deleteStudent returns true.
            boolean bl = new StudentDao(ctx).deleteStudent(mUserId, studentInfo.optInt("classId"), studentInfo.optInt("studentId"));
            if (bl) {
                ctx.sendBroadcast(new Intent("com.jalvitro.action.exit_class"));
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光推送数据-异常：" + e.getMessage());
        }
    }

    /**
     * 处理学生提交回复内容
     */
    private void handleStudentReply(Context ctx, JSONObject root) {
        try {
            JSONObject studentJson = root.optJSONObject("studentJson");
            int studentId = studentJson.optInt("studentId");
            int classId = studentJson.optInt("classId");

            // Both ids must be positive; a missing "studentId" or "classId" reads as 0, and then
            // no fetch is made. A missing "studentJson" throws above and is logged.
            if (studentId > 0 && classId > 0) {
                // The app's version name from AndroidUtils is sent with the ids, and ReplyCallback
                // receives this service, the context and both ids to handle the result.
                new ReplyNetwork(ctx).fetchReply(studentId, classId, new AndroidUtils().getVersionName(ctx), new ReplyCallback(this, ctx, classId, studentId));
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光接收回复-异常：" + e.getMessage());
        }
    }

}
