/*
 * Tests how push messages become work in PushMessageTaskService. xiaomiDelivers sends a
 * MiPushMessage carrying the JSON as a broadcast to the app's receiver, and HuaWeiPushService is
 * started with the JSON as an intent extra. Either path should start PushMessageTaskService, which
 * runStartedService then builds and runs. Each test checks the effect of its messageState: rows
 * stored through the DAOs, action broadcasts, notifications, badges, and replies fetched from
 * StubServer. The repeat test checks only whether a service start was requested, which shows
 * whether a message was dropped as a repeat.
 */
package com.jalvitro.push;

import static com.jalvitro.push.PushTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.huawei.hms.push.HmsMessageService;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.Student;
import com.jalvitro.utils.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

import app.db.ClassDao;
import app.db.ContactDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import backend.StubServer;

/** Push messages coming in from the vendors' SDKs, and what PushMessageTaskService does with each kind. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Robolectric gives each test a fresh application, which the helpers below use for broadcasts,
     * services and DAOs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Delivers a message the way the MiPush SDK does: a broadcast to the app's receiver. */
    private void xiaomiDelivers(String action, String json, boolean notified) {
        MiPushMessage message = new MiPushMessage();
        // The JSON payload travels in the message's extra map under the "EXTRA_EXTRA" key.
        message.setExtra(Collections.singletonMap("EXTRA_EXTRA", json));
        message.setNotified(notified);
        // setPackage restricts the broadcast to this app's own receiver; idle then runs that
        // receiver before the method returns.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the service the way the system would for the next start request; null when none was made. */
    private ServiceController<PushMessageTaskService> runStartedService() {
        // getNextStartedService removes the request it returns, so each call handles one start.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        assertEquals(PushMessageTaskService.class.getName(), started.getComponent().getClassName());
        // The service is built with the same intent the receiver sent, then given one start
        // command with flags 0 and start id 1.
        return Robolectric.buildService(PushMessageTaskService.class, started).create().startCommand(0, 1);
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        // Every recorded broadcast is scanned and the last match wins, so a later broadcast of the
        // same action replaces an earlier one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private boolean broadcastSent(String action) {
        return lastBroadcast(action) != null;
    }

    private Notification notification() {
        // Reads the notification posted with id 0, or null when there is none.
        return shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** A Xiaomi pass-through message "parent added a student": the student is stored, a notification opens the app. */
    @Test
    public void xiaomiMessageAddsStudent() throws Exception {
        PreferenceHelper.putString(app, "userId", "7001");
        // messageState 3 carries the class, student and parent fields; notified false delivers it
        // as a pass-through message, not as a tapped notification.
        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new JSONObject().put("messageState", 3)
                .put("pushTime", 1700000000101L).put("classId", 31).put("studentId", 41).put("studentName", "李明")
                .put("parentNumber", "13700000041").toString(), false);
        ServiceController<PushMessageTaskService> service = runStartedService();

        // The student is stored under the signed-in user: user 7001, class 31, student 41.
        assertTrue(new StudentDao(app).hasStudent("7001", 31, 41));
        assertTrue(broadcastSent("com.jalvitro.action.new_student_received"));
        Notification n = notification();
        assertNotNull(n);
        // The notification's PendingIntent holds the intent that opens MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // After handling the message, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** An HMS data message "friend added": HuaWeiPushService hands it on, and the friend is a contact. */
    @Test
    public void huaweiMessageAddsFriend() throws Exception {
        PreferenceHelper.putString(app, "userId", "7002");
        String json = new JSONObject().put("messageState", 27).put("userFriend", new JSONObject()
                .put("userId", "7003").put("userName", "王老师").put("userImg", "")).toString();
        // HuaWeiPushService is built with a MESSAGING_EVENT intent whose extras carry the message
        // type and body; it hands the JSON on by starting PushMessageTaskService.
        Robolectric.buildService(com.jalvitro.push.HuaWeiPushService.class,
                new Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("message_type", "received_message")
                        .putExtra("message_body", json)).create().startCommand(0, 1);
        runStartedService();

        assertTrue(new ContactDao(app).hasContact("7002", "7003"));
        assertTrue(broadcastSent("com.jalvitro.action.add_friend"));
    }

    /** The same message on both Xiaomi paths is handled once; messages without pushTime are never taken for repeats. */
    @Test
    public void repeatsAreDroppedByPushTime() throws Exception {
        String json = new JSONObject().put("messageState", 28).put("pushTime", 1700000000202L).toString();
        // The same pushTime arrives first as a pass-through message and then as an arrived
        // notification.
        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, json, false);
        xiaomiDelivers(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, json, true);
        // Only the first delivery asks for a service start; the second is dropped as a repeat.
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());

        String noTime = new JSONObject().put("messageState", 28).toString();
        // Without pushTime there is nothing to compare, so both identical deliveries start the
        // service.
        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, noTime, false);
        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, noTime, false);
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    /** A friend application (state 28) is only broadcast: no notification. */
    @Test
    public void friendApplicationShowsNoNotification() throws Exception {
        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new JSONObject().put("messageState", 28)
                .put("userFriend", new JSONObject().put("userId", "7005").put("userName", "赵老师")).toString(), false);
        runStartedService();

        assertTrue(broadcastSent("com.jalvitro.action.friend_apply"));
        assertNull(notification());
        // The default passed is true, so reading false shows the flag was written as false.
        assertFalse(PreferenceHelper.getBoolean(app, "has_show_friend_apply", true));
    }

    /** Tapping a Xiaomi notification with no teacher logged in opens the login screen. */
    @Test
    public void notificationTapOpensLogin() throws Exception {
        // An empty userId means no teacher is logged in.
        PreferenceHelper.putString(app, "userId", "");
        // With notified true, the receiver opens a screen directly instead of starting the
        // service.
        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new JSONObject().put("messageState", 0).toString(), true);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is started from outside an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * A teacher's chat message (state 25): the unread count and last text are fetched and put on the contact, and
     * the launcher badge counts it.
     */
    @Test
    public void teacherChatFetchesUnreadCount() throws Exception {
        String me = PushTestSupport.loggedInTeacher(app, "13900000251");
        String other = PushTestSupport.loggedInTeacher(app, "13900000252");
        // Both teachers are registered first, then the preferences are set to the first one, so
        // the push is handled as "me".
        PreferenceHelper.putString(app, "userId", me);
        PreferenceHelper.putString(app, "loginName", "13900000251");
        Friend friend = new Friend();
        friend.userId = other;
        friend.userName = "周老师";
        // "me" must already have "other" as a stored contact for the fetched count and text to go
        // onto.
        new ContactDao(app).insertContact(me, friend);
        // The message exists on StubServer before the push arrives, so the service's fetch finds
        // one unread reply.
        PushTestSupport.post("teachermessage/putTeacherMessage", "teacherId", other, "receiveId", me,
                "replyMessage", "明天开会", "messageTime", "1700000000000");

        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new JSONObject().put("messageState", 25)
                .put("teacherId", Integer.parseInt(other)).toString(), false);
        runStartedService();
        // The fetch is asynchronous, so the test waits for the reply broadcast before reading the
        // contact.
        waitFor(() -> broadcastSent("com.jalvitro.action.teacher_reply_received"));

        // The contact just inserted is the only one, so it sits at index 0.
        Friend stored = new ContactDao(app).getContacts(me).get(0);
        assertEquals(1, stored.messageUnreadNumber);
        assertEquals("明天开会", stored.message);
        // The launcher badge (a generic launcher here) shows the new unread message.
        assertEquals(1, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
    }

    /** A parent's reply (state 2): the student's unread count is fetched and put on the student. */
    @Test
    public void parentReplyFetchesStudentCount() throws Exception {
        String me = PushTestSupport.loggedInTeacher(app, "13900000021");
        Student student = new Student();
        student.classId = 51;
        student.studentId = 61;
        student.studentName = "陈小雨";
        // The student is stored locally for "me", so the fetched count has a row to update.
        new StudentDao(app).addStudent(me, student);
        // StubServer records a parent reply for teacher, class 51 and student 61, which the
        // service's fetch will count.
        backend.ChatEndpoints.parentSays(Integer.parseInt(me), 51, 61, "陈小雨妈妈", "收到");

        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new JSONObject().put("messageState", 2)
                .put("studentJson", new JSONObject().put("studentId", 61).put("classId", 51)).toString(), false);
        runStartedService();
        waitFor(() -> broadcastSent("com.jalvitro.action.reply_received"));

        // One unread reply in class 51 shows the fetched count was stored on the student.
        assertEquals(1, new StudentDao(app).getUnreadCountInClass(me, 51));
    }

    /** A head teacher adds this teacher to a class (state 0, teacherJoinClass): the class and its roster are stored. */
    @Test
    public void joinedClassFetchesRoster() throws Exception {
        String head = PushTestSupport.loggedInTeacher(app, "13900000001");
        String me = PushTestSupport.loggedInTeacher(app, "13900000002");
        PushTestSupport.post("bjteacher/getClassInfo", "teacherId", me, "loginName", "13900000002");
        // The class is created on StubServer by the head teacher; its reply gives the classId and
        // classNumber used in the push below.
        JSONObject created = (JSONObject) PushTestSupport.post("bjclass/NewClass", "teacherId", head, "className", "三年级二班");
        String classId = created.getString("classId");
        PushTestSupport.post("bjstudent/addStudent", "teacherId", head, "classId", classId, "studentName", "张三",
                "userPhone", "13700000003");
        // Joining "me" to the class on the server means the roster fetched later lists both
        // teachers.
        PushTestSupport.post("bjclass/teacherJoinClass", "teacherId", head, "classId", classId, "userId", me);

        xiaomiDelivers(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new JSONObject().put("messageState", 0)
                .put("joinType", "teacherJoinClass").put("classInfo", new JSONObject().put("classId", Integer.parseInt(classId))
                        .put("className", "三年级二班").put("classNumber", created.getString("classNumber"))).toString(), false);
        runStartedService();
        waitFor(() -> broadcastSent("com.jalvitro.action.jion_class"));

        int id = Integer.parseInt(classId);
        // The class, its student and its teachers are all stored under "me", the teacher who
        // received the push.
        assertTrue(new ClassDao(app).ifClassExist(me, id));
        assertEquals("张三", new StudentDao(app).getStudentsByClass(me, id).get(0).studentName);
        // Two teachers are counted: the head teacher and "me".
        assertEquals(2, new TeacherDao(app).countTeachersInClass(me, id));
    }
}
