/*
 * Handles one push payload per service start: onStartCommand parses the "json" string extra, reads
 * messageState and routes it to one private handler, which updates local DAO tables or
 * preferences, or asks the server for unread counts, and then sends broadcasts guarded by
 * BROADCAST_PERMISSION so other screens can refresh. Most cases also post a notification through
 * NotificationHelper. onCreate puts the service in the foreground before any command runs, as a
 * start through startForegroundService requires. Every handler catches and logs its own
 * exceptions, so a malformed payload only skips that handler's work. Each DAO call is scoped by
 * the user id stored under the "userId" preference, passed as its first argument.
 */
package com.jalvitro.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.ClassInfoApi2;
import com.jalvitro.getdata.StudentCountFetcher;
import com.jalvitro.getdata.UnreadMessageCount;
import com.jalvitro.util.UnreadCounter;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;

import app.db.ClassDao;
import app.db.ContactDao;
import app.db.StudentDao;
import db.ChatDao;
import app.db.TeacherDao;

import constants.PermissionConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageTaskService extends Service {

    /**
     * Upserts the student carried at the top level of the payload: if StudentDao already holds
     * this user, class and student triple, only student_name and parent_number are rewritten;
     * otherwise the whole bean is inserted. A new_student_received broadcast then carries classId.
     * Missing numbers become 0 through optInt and missing strings become "" through optString, so
     * an empty payload still writes a row with ids 0.
     */
    private void handleParentAddStudent(Context context, JSONObject rootJson) {
        try {
            // Sent first, so the system-message broadcast goes out even if a later step throws.
            context.sendBroadcast(new Intent("com.jalvitro.action.sys_msg_received"), PermissionConstants.BROADCAST_PERMISSION);
            String id = PreferenceHelper.getString(context,"userId","");
            Student student = new Student();
            student.classId = rootJson.optInt("classId");
            student.studentId = rootJson.optInt("studentId");
            student.studentName = rootJson.optString("studentName");
            student.parentNumber = rootJson.optString("parentNumber");
            // firstName and lastTime are only persisted on the insert path; the update below
            // writes just the two text columns.
            student.firstName = new AndroidUtils().getPinyinInitial(student.studentName);
            // Unix time in seconds cast to int; for example 1,234,567,890,123 ms becomes
            // 1234567890.
            student.lastTime = (int) (System.currentTimeMillis() / 1000);
            if (new StudentDao(context).hasStudent(id, student.classId, student.studentId)){
                ContentValues contentValues = new ContentValues();
                contentValues.put("student_name",student.studentName);
                contentValues.put("parent_number",student.parentNumber);
                new StudentDao(context).updateStudent(id, student.classId, student.studentId, contentValues);
            } else {
                new StudentDao(context).addStudent(id, student);
            }
            Intent intent = new Intent();
            intent.setAction("com.jalvitro.action.new_student_received");
            intent.putExtra("classId", student.classId);
            context.sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光添加学生-异常：" + e.getMessage());
        }
    }

    /**
     * Deletes one student using classId and studentId from the nested "classInfo" object and sends
     * no broadcast. If that object is absent, optJSONObject returns null, the next call throws,
     * and the catch logs it without deleting anything.
     */
    private void handleDeleteStudent(Context context, JSONObject rootJson) {
        try {
            JSONObject studentInfo = rootJson.optJSONObject("classInfo");
            String myId = PreferenceHelper.getString(context,"userId","");
            new StudentDao(context).deleteStudent(myId, studentInfo.optInt("classId"), studentInfo.optInt("studentId"));
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光教师删除学生 通知其它教师-异常：" + e.getMessage());
        }
    }

    /**
     * Builds a Friend from the nested "userFriend" object and broadcasts it in friend_apply
     * without writing to the database, unlike handleAddFriend. The has_show_friend_apply
     * preference is set to false on each such push. A missing "userFriend" throws on the first
     * field and nothing is broadcast.
     */
    private void handleFriendApply(Context context, JSONObject rootJson) {
        try {
            Friend friend = new Friend();
            friend.userId = rootJson.optJSONObject("userFriend").optString("userId");
            friend.userName = rootJson.optJSONObject("userFriend").optString("userName");
            friend.userImg = rootJson.optJSONObject("userFriend").optString("userImg");
            friend.userPhone = rootJson.optJSONObject("userFriend").optString("userPhone");
            PreferenceHelper.putBoolean(context, "has_show_friend_apply", false);
            Intent intent = new Intent("com.jalvitro.action.friend_apply");
            intent.putExtra("friend", friend);
            sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析推送数据-异常："+e.getMessage());
        }
    }

    /**
     * Inserts the friend only when ContactDao has no contact for this user and friend id, so a
     * repeated push does not add a second row; the add_friend broadcast goes out in both cases.
     * userPhone is not read on this path.
     */
    private void handleAddFriend(Context context, JSONObject rootJson) {
        try {
            String id = PreferenceHelper.getString(context, "userId", "");
            Friend friend = new Friend();
            friend.userId = rootJson.optJSONObject("userFriend").optString("userId");
            friend.userName = rootJson.optJSONObject("userFriend").optString("userName");
            friend.userImg = rootJson.optJSONObject("userFriend").optString("userImg");
            ContactDao contactDao = new ContactDao(context);
            if (!contactDao.hasContact(id, friend.userId)) {
                contactDao.insertContact(id, friend);
            }
            Intent intent = new Intent("com.jalvitro.action.add_friend");
            intent.putExtra("friend", friend);
            sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析推送数据-异常："+e.getMessage());
        }
    }

    /**
     * The push carries no count itself: the handler asks UnreadMessageCount for the teacher's
     * current unread state, passing the current Unix seconds and the app version, and only on
     * responseStatus 0 stores it with UnreadCounter.updateChatUnread and broadcasts
     * teacher_reply_received with tId. A missing teacherId reads as 0 and skips the request.
     */
    private void handleTeacherPrivateChat(Context context, JSONObject rootJson) {
        try {
            final int teacherId = rootJson.optInt("teacherId");
            if (teacherId > 0) {
                new UnreadMessageCount(context).getUnreadMessageCount("" + teacherId,
                        (int) (System.currentTimeMillis() / 1000),
                        new AndroidUtils().getVersionName(context),
                        new UnreadMessageCount.UnreadMessageCountCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResult(String result) {
                                // The callback runs after onStartCommand may already have
                                // returned, so its failures are logged here rather than by the
                                // outer catch.
                                LogUtils.logInfo(getClass(), "获取好友未读消息数量: " + result);
                                try {
                                    JSONObject root = new JSONObject(result);
                                    // getInt and getJSONObject throw JSONException on a missing
                                    // key, which lands in the catch below, so neither the counter
                                    // update nor the broadcast happens.
                                    if (root.getInt("responseStatus") == 0) {
                                        JSONObject dataJson = root.getJSONObject("responseData");
                                        UnreadCounter.updateChatUnread(context, "" + teacherId,
                                                dataJson.getInt("messageUnreadNumber"),
                                                dataJson.getInt("messageTime"),
                                                dataJson.optString("message"));
                                        Intent intent = new Intent();
                                        intent.setAction("com.jalvitro.action.teacher_reply_received");
                                        intent.putExtra("tId", teacherId);
                                        context.sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
                                    }
                                } catch (Exception e) {
                                    LogUtils.logInfo(getClass(), "获取好友未读消息数量-异常：" + e.getMessage());
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光收到教师私聊消息-异常：" + e.getMessage());
        }
    }

    /**
     * Reads studentId and classId from "studentJson" and requests the student's message count only
     * when both are positive; on responseStatus 0 the count and noteAddTime go to
     * UnreadCounter.updateConversation, and reply_received carries sId and cId.
     */
    private void handleParentReply(Context context, JSONObject rootJson) {
        try {
            // If "studentJson" is absent this is null and the next line throws; the outer catch
            // logs it and no request is made.
            JSONObject studentJson = rootJson.optJSONObject("studentJson");
            int sId = studentJson.optInt("studentId");
            int cId = studentJson.optInt("classId");

            if (sId > 0 && cId > 0) {
                new StudentCountFetcher(context).fetchStudentQuantity(sId, cId,
                        new AndroidUtils().getVersionName(context),
                        new StudentCountFetcher.StudentCountCallback() {


                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject root = new JSONObject(result);
                                    LogUtils.logInfo(getClass(), "获取学生未读消息数:" + result);
                                    if (root.getInt("responseStatus") == 0) {
                                        JSONObject dataJson = root.getJSONObject("responseData");
                                        // cId and sId are effectively final locals captured by the
                                        // callback, so it uses the ids from the push, not from the
                                        // response.
                                        UnreadCounter.updateConversation(context, cId, sId,
                                                dataJson.getInt("messageQuantity"),
                                                dataJson.getInt("noteAddTime"));
                                        Intent intent = new Intent();
                                        intent.setAction("com.jalvitro.action.reply_received");
                                        intent.putExtra("sId", sId);
                                        intent.putExtra("cId", cId);
                                        context.sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
                                    }
                                } catch (JSONException e) {
                                    LogUtils.logInfo(getClass(), "获取学生未读消息数量-异常：" + e.getMessage());
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
            }

        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光接收家长回复-异常：" + e.getMessage());
        }
    }

    /**
     * sys_msg_received always goes out first; exit_class is sent only when
     * StudentDao.deleteStudent returns true for the class and student read from "studentInfo".
     */
    private void handleStudentExitClass(Context context, JSONObject rootJson) {
        try {
            context.sendBroadcast(new Intent("com.jalvitro.action.sys_msg_received"), PermissionConstants.BROADCAST_PERMISSION);
            String id = PreferenceHelper.getString(context, "userId", "");

            JSONObject studentInfo = rootJson.optJSONObject("studentInfo");
            if (new StudentDao(context).deleteStudent(id, studentInfo.optInt("classId"), studentInfo.optInt("studentId")))
                context.sendBroadcast(new Intent("com.jalvitro.action.exit_class"), PermissionConstants.BROADCAST_PERMISSION);
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析推送数据-异常："+e.getMessage());
        }
    }

    /**
     * Dispatches on the joinType string after always sending sys_msg_received. optString returns
     * "" for a missing key, so equals never meets null, and a value matching none of the five
     * branches does nothing more.
     */
    private void handleSystemMessage(Context context, JSONObject rootJson) {
        try {
            context.sendBroadcast(new Intent("com.jalvitro.action.sys_msg_received"), PermissionConstants.BROADCAST_PERMISSION);
            String id = PreferenceHelper.getString(context, "userId", "");
            String joinType = rootJson.optString("joinType");
            if (joinType.equals("teacherJoinClass")) {
                JSONObject classInfo = rootJson.optJSONObject("classInfo");
                if (classInfo != null) {
                    final int classId = classInfo.optInt("classId");
                    // A class id of 0 (absent) or a class already stored for this user skips both
                    // the insert and the roster fetch, so a repeated push does not fetch twice.
                    if (classId > 0 && !new ClassDao(context).ifClassExist(id, classId)) {
                        ClassBean bean = new ClassBean();
                        bean.classId = classId;
                        bean.className = classInfo.optString("className");
                        bean.classNumber = classInfo.optString("classNumber");
                        // The roster is requested only after addClass reports success.
                        if (new ClassDao(context).addClass(id, bean)) {
                            String loginName = PreferenceHelper.getString(context,"loginName","");
                            new ClassInfoApi2(context).fetchClassInfo(id, loginName, classId, new ClassInfoApi2.ClassInfoCallback() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onResponse(String result) {
                                    try {
                                        // This local rootJson shadows the handler's parameter and
                                        // holds the server response, not the push.
                                        JSONObject rootJson = new JSONObject(result);
                                        if (rootJson.optInt("responseStatus") == 0) {
                                            // Sent as soon as the status is 0, before the rosters
                                            // below are stored, so receivers may read the class
                                            // while its students and teachers are still being
                                            // written.
                                            context.sendBroadcast(new Intent("com.jalvitro.action.jion_class"), PermissionConstants.BROADCAST_PERMISSION);
                                            Student student;
                                            Teacher teacher;
                                            List<Student> students = new ArrayList<>();
                                            List<Teacher> teachers = new ArrayList<>();
                                            AndroidUtils myUtils = new AndroidUtils();
                                            JSONArray arr = rootJson.optJSONArray("responseData");
                                            // Only the first element of responseData is read. If
                                            // responseData is missing or empty, this line throws
                                            // and the catch logs it, leaving the class stored with
                                            // no roster.
                                            JSONArray studentArry = arr.optJSONObject(0).optJSONArray("studentInfo");
                                            if (studentArry != null && studentArry.length() > 0) {
                                                for (int i = 0; i < studentArry.length(); i++) {
                                                    student = new Student();
                                                    // classId is the final value captured from the push;
                                                    // the response's own ids for the class are not read.
                                                    student.classId = classId;
                                                    student.studentId = studentArry.optJSONObject(i).optInt("studentId");
                                                    student.studentName = studentArry.optJSONObject(i).optString("studentName");
                                                    student.parentNumber = studentArry.optJSONObject(i).optString("parentNumber");
                                                    student.firstName = myUtils.getPinyinInitial(student.studentName);
                                                    students.add(student);
                                                }
                                                // All students are inserted in one addStudents call
                                                // after the loop; an empty or missing array writes
                                                // nothing.
                                                new StudentDao(context).addStudents(id, students);
                                            }
                                            JSONArray teacherArry = arr.optJSONObject(0).optJSONArray("teacherInfo");
                                            if (teacherArry != null && teacherArry.length() > 0) {
                                                for (int i = 0; i < teacherArry.length(); i++) {
                                                    teacher = new Teacher();
                                                    teacher.classId = classId;
                                                    teacher.teacherType = teacherArry.optJSONObject(i).optInt("teacherType");
                                                    teacher.teacherId = teacherArry.optJSONObject(i).optInt("teacherId");
                                                    teacher.teacherName = teacherArry.optJSONObject(i).optString("teacherName");
                                                    teacher.teacherPhone = teacherArry.optJSONObject(i).optString("teacherPhone");
                                                    teacher.firstName = myUtils.getPinyinInitial(teacher.teacherName);
                                                    teachers.add(teacher);
                                                }
                                                new TeacherDao(context).addTeachers(id, teachers);
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtils.logInfo(getClass(), "获取指定班级信息异常：" + e.getMessage());
                                    }
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            // Logged right after the request is issued, before any response
                            // arrives.
                            LogUtils.logInfo(getClass(), "班主任添加任课老师.........");
                        }
                    }
                }
            } else if (joinType.equals("JoinClass")) {
                // Adds one teacher only when existsTeacher is false for this class and teacher id.
                // The phone is read from the "phoneNumber" key, and teacherType is not set, so the
                // bean keeps its default.
                JSONObject teacherJson = rootJson.optJSONObject("teacherJson");
                if (teacherJson != null) {
                    TeacherDao teacherDao = new TeacherDao(context);
                    if (!teacherDao.existsTeacher(id, teacherJson.optInt("classId"), teacherJson.optInt("teacherId"))) {
                        List<Teacher> teachers = new ArrayList<>();
                        Teacher teacher = new Teacher();
                        teacher.classId = teacherJson.optInt("classId");
                        teacher.teacherId = teacherJson.optInt("teacherId");
                        teacher.teacherName = teacherJson.optString("teacherName");
                        teacher.teacherPhone = teacherJson.optString("phoneNumber");
                        teacher.firstName = new AndroidUtils().getPinyinInitial(teacher.teacherName);
                        teachers.add(teacher);
                        teacherDao.addTeachers(id, teachers);
                        LogUtils.logInfo(getClass(), "任课老师加入班级.............");
                    } else {
                        LogUtils.logInfo(getClass(), "任课老师加入班级.但是老师已经在此班级中");
                    }
                }
            } else if (joinType.equals("removeTeacher")) {
                JSONObject teacherJson = rootJson.optJSONObject("teacherJson");
                // Integer.parseInt throws NumberFormatException when the stored userId is empty or
                // not numeric, and a missing "teacherJson" throws here too; the outer catch logs
                // both. Only a match with the logged-in teacher deletes the class and its students
                // and teachers before delete_teacher is broadcast.
                if (Integer.parseInt(id) == teacherJson.optInt("teacherId")) {//当前登录老师的ID相同，才删除本地的数据
                    int classId = teacherJson.optInt("classId");
                    new ClassDao(context).deleteClass(id, classId);
                    new StudentDao(context).deleteStudentsByClass(id, classId);
                    new TeacherDao(context).deleteTeachersByClass(id, classId);
                    context.sendBroadcast(new Intent("com.jalvitro.action.delete_teacher"), PermissionConstants.BROADCAST_PERMISSION);
                }
            } else if (joinType.equals("removeClass")) {
                JSONObject classJson = rootJson.optJSONObject("classJson");
                TeacherDao teacherDao = new TeacherDao(context);
                // This branch and the next both delete a single teacher row with no broadcast;
                // they differ only in whether the ids come from "classJson" or "teacherJson".
                teacherDao.deleteTeacher(id, classJson.optInt("classId"), classJson.optInt("teacherId"));
            }else if (joinType.equals("teacherQuitClass")) {
                JSONObject teacherJson = rootJson.optJSONObject("teacherJson");
                TeacherDao teacherDao = new TeacherDao(context);
                teacherDao.deleteTeacher(id, teacherJson.optInt("classId"), teacherJson.optInt("teacherId"));
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光接收系统消息-异常：" + e.getMessage());
        }
    }
    /**
     * Marks the chat row for this user, messageId and teacherId with revoke set to 1, then
     * broadcasts teacher_revoke_chat with tId and msgId. A missing "messageInfo" throws on the
     * first line, so nothing is updated or broadcast.
     */
    private void handleTeacherRevokeChat(Context context, JSONObject rootJson) {
        try {
            int messageId = rootJson.optJSONObject("messageInfo").optInt("messageId");
            int teacherId = rootJson.optJSONObject("messageInfo").optInt("teacherId");
            String myId = PreferenceHelper.getString(context, "userId", "");
            ContentValues values = new ContentValues();
            values.put("revoke", 1);
            new ChatDao(context).updateChatStatus(myId, messageId, teacherId, values, 0L);
            Intent intent = new Intent("com.jalvitro.action.teacher_revoke_chat");
            intent.putExtra("tId", teacherId);
            intent.putExtra("msgId", messageId);
            sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "解析极光教师私聊 撤回消息-异常：" + e.getMessage());
        }
    }

    /**
     * For each entry in classInfo.teacherInfo, writes that teacher's teacherType into the
     * teacher_type column for the pushed class. If the array is missing, length() throws on the
     * first pass and no teacher is updated.
     */
    private void handleClassTransfer(Context context, JSONObject rootJson) {
        try {
            JSONObject classInfo = rootJson.optJSONObject("classInfo");
            int classId = classInfo.optInt("classId");
            JSONArray teacherInfoArray = classInfo.optJSONArray("teacherInfo");
            String id = PreferenceHelper.getString(context,"userId","");
            TeacherDao teacherDao = new TeacherDao(context);
            ContentValues values = new ContentValues();
            for (int i = 0; i < teacherInfoArray.length(); i++) {
                values.put("teacher_type", teacherInfoArray.optJSONObject(i).optInt("teacherType"));
                teacherDao.updateTeacherInClass(id, classId, teacherInfoArray.optJSONObject(i).optInt("teacherId"), values);
                // values is reused across iterations and emptied after each update, so every call
                // carries only that teacher's type.
                values.clear();
            }
            LogUtils.logInfo(getClass(), "移交班级");
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "移交班级-异常：" + e.getMessage());
        }
    }

    /**
     * Both branches call startForeground with id 1 before onStartCommand runs. From API 26 a
     * low-importance channel without lights or vibration is created first; calling
     * createNotificationChannel again with the same id does not reset an existing channel's
     * importance. Below API 26 NotificationCompat ignores the channel id.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 创建通知渠道(Android 8.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "push_channel_id";
            String CHANNEL_NAME = "推送前台服务";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("用于推送保活的前台通知");
            channel.enableLights(false);
            channel.enableVibration(false);
            NotificationManager manager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            // 构建前台通知
            Notification notification =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setContentTitle("推送服务运行中")
                            .setContentText("用于接收推送消息")
                            .setSmallIcon(R.drawable.home_icon)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .build();

            // 启动前台服务
            startForeground(1, notification);
        }else {
            String CHANNEL_ID = "push_channel_id";
            // 构建前台通知
            Notification notification =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setContentTitle("推送服务运行中")
                            .setContentText("用于接收推送消息")
                            .setSmallIcon(R.drawable.home_icon)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .build();
            startForeground(1, notification);
        }
    }

    /**
     * Returning null means the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Every path through this method ends in stopSelf and returns START_REDELIVER_INTENT, which
     * asks the system to restart the service and redeliver the last intent if the process dies
     * before it stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // 空值检查
            if (intent == null) {
                LogUtils.logInfo(getClass(), "PushMessageTaskService 接收到 null intent");
                this.stopSelf();
                return START_REDELIVER_INTENT;
            }
            String json = intent.getStringExtra("json");
            // 空字符串检查
            if (json == null || json.isEmpty()) {
                LogUtils.logInfo(getClass(), "PushMessageTaskService接收到空json");
                this.stopSelf();
                return START_REDELIVER_INTENT;
            }
            // Text that is not a JSON object throws JSONException here; the outer catch logs it
            // and control still reaches stopSelf(startId).
            JSONObject rootJson = new JSONObject(json);
            NotificationHelper helper = new NotificationHelper(this);
            // optInt returns 0 when messageState is missing or not numeric, so such a payload is
            // routed to the system-message case. A value with no matching label, such as 1 or 5,
            // does nothing and posts no notification.
            switch (rootJson.optInt("messageState")) {
                case 0:
                    //系统消息
                    handleSystemMessage(getApplicationContext(), rootJson);
                    // Each notification call differs only in its last text. It runs right after
                    // the handler returns, even if the handler's work failed or its server request
                    // has not yet answered, because handlers catch their own exceptions.
                    helper.showNotification("huixiang_push_id","推送消息","新消息","老师说","系统消息");
                    break;
                case 2:
                    //家长回复消息
                    handleParentReply(getApplicationContext(), rootJson);
                    helper.showNotification("huixiang_push_id","推送消息","新消息","老师说","私聊消息");
                    break;
                case 3:
                    //家长添加学生
                    handleParentAddStudent(getApplicationContext(), rootJson);
                    helper.showNotification("huixiang_push_id","推送消息","新消息","老师说","家长添加学生消息");
                    break;
                case 4:
                    //学生退出班级
                    handleStudentExitClass(getApplicationContext(), rootJson);
                    helper.showNotification("huixiang_push_id","推送消息","新消息","老师说","学生退出班级消息");
                    break;
                case 7:
                    //移交班级信息
                    handleClassTransfer(getApplicationContext(), rootJson);
                    helper.showNotification("huixiang_push_id","推送消息","新消息","老师说","教师身份互换消息");
                    break;
                case 15:
                    //删除学生
                    handleDeleteStudent(getApplicationContext(), rootJson);
                    // Cases 15, 26 and 28 post no notification.
                    break;
                case 25:
                    //老师私聊消息
                    handleTeacherPrivateChat(getApplicationContext(), rootJson);
                    helper.showNotification("huixiang_push_id","推送消息","新消息","老师说","教师私聊消息");
                    break;
                case 26:
                    //老师撤回消息
                    handleTeacherRevokeChat(getApplicationContext(), rootJson);
                    break;
                case 27:
                    //添加好友消息
                    handleAddFriend(getApplicationContext(), rootJson);
                    helper.showNotification("huixiang_push_id","推送消息","新消息","老师说","好友申请消息");
                    break;
                case 28:
                    //好友申请消息
                    handleFriendApply(getApplicationContext(), rootJson);
                    break;
            }
        } catch (Exception e) {
            LogUtils.logInfo(getClass(), "推送消息解析异常：" + e.getMessage());
        }
        // The service stops once the latest message is handled, which also takes down its
        // foreground notification; requests still running answer on the application context.
        stopSelf(startId);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs; the foreground notification started in onCreate is not removed here.
        LogUtils.logInfo(getClass(),"PushMessageTaskService 已销毁");
    }
}
