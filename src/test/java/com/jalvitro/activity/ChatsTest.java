/*
 * Drives the app's chat, contact and message screens end to end under Robolectric, against a stub
 * backend started once for the whole class. Each test seeds accounts, classes or chat records in
 * one of two ways: through the AccountEndpoints, ClassEndpoints and ChatEndpoints helpers, or
 * through the app's own DAOs. It then stores the signed-in user in preferences, builds the
 * activity, clicks through it, and checks both the screen's lists and what the stub recorded.
 * Results can land only after real time passes and show only once the paused main looper runs, so
 * most checks go through waitFor. Native graphics mode lets the face test read real pixel colours
 * from decoded bitmaps.
 */
package com.jalvitro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.push.PushMessageTaskService;
import com.jalvitro.push.XiaoMiReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.db.ClassDao;
import app.db.CommonPhraseDao;
import app.db.ContactDao;
import app.db.PrivateChatDao;
import app.db.StudentDao;
import app.db.UserDao;
import constants.StorageUtil;
import db.ChatDao;

import backend.AccountEndpoints;
import backend.ChatEndpoints;
import backend.ClassEndpoints;
import backend.StubServer;

/** Chats with parents and teachers, class chat lists, groups, friends, contacts, invitation cards, e-mail and my messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatsTest {

    /**
     * Starts the stub backend once, before any test. The lists it records into can still hold
     * entries from earlier tests, so checks read their last entry, and each test signs up under
     * phone numbers no other test uses.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Runs ClassTestSupport.forgetPreferences after every test. The tests write userId, loginName
     * and the school-prompt flag into preferences, and each test's own setup writes the values it
     * needs again.
     */
    @After
    public void forgetPreferences() {
        ClassTestSupport.forgetPreferences();
    }

    /** The screen the contacts tab of the main screen opens from one of its entries. */
    private static Intent fromContactsTab(int entry) {
        // Asked for the school already: the start-up school prompt stays out of the chats' dialogs.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "has_show_school_location", true);
        // setup() takes MainActivity through create, start and resume, so its tabs and fragments
        // exist before the tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching to the contacts tab lets the loop find MailListFragment among the attached
        // fragments and click the requested entry in its view; if no such fragment is attached,
        // nothing is clicked.
        main.findViewById(R.id.tv_tab_contact).performClick();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.jalvitro.fragment.MailListFragment) {
                f.getView().findViewById(entry).performClick();
            }
        }
        // Lets 100 ms of main-looper time pass before the intent is read, so a click handled
        // through a posted or delayed runnable has had time to start its activity;
        // getNextStartedActivity returns null if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Polls the condition up to 100 times. Each round advances the paused main looper by 50 ms of
     * virtual time and sleeps 50 ms of real time, so work on other threads can finish and whatever
     * it posted to the main thread gets run. The wait therefore gives up after about five seconds
     * of real time (100 × 50 ms).
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle runs anything posted after the final poll; if the condition still does not
        // hold, the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A signed-in teacher with one class and one pupil whose mother uses the parents' app. */
    private static Student signedInWithPupil(String phone) {
        // Builds on the stub a teacher with the fixed password, a class owned by that teacher, and
        // a parent whose child joins that class. The parent's phone keeps the teacher's number
        // from the fourth character on and puts "139" in front, so the two numbers differ and stay
        // unique per test.
        AccountEndpoints.Teacher t = AccountEndpoints.addTeacher(phone, "123456", "王老师");
        int teacherId = Integer.parseInt(t.userId);
        ClassEndpoints.teacher(teacherId, t.name, phone);
        ClassEndpoints.Klass k = ClassEndpoints.createClass(teacherId, "一年级一班");
        ClassEndpoints.parentWithChild("139" + phone.substring(3), k.id, "小明", "1");
        Context ctx = RuntimeEnvironment.getApplication();
        // Stores the teacher as the signed-in user; the tests later read userId back from here to
        // address the stub.
        PreferenceHelper.putString(ctx, "userId", t.userId);
        PreferenceHelper.putString(ctx, "loginName", phone);
        Student s = new Student();
        s.classId = k.id;
        // The new class has had one child added, so the first key of its students map is taken as
        // that child's id.
        s.studentId = k.students.keySet().iterator().next();
        s.studentName = "小明";
        // The same number the parent was registered with; the call test expects it after "tel:".
        s.parentNumber = "139" + phone.substring(3);
        return s;
    }

    @Test
    public void parentChatShowsHistoryAndSendsText() throws Exception {
        Student s = signedInWithPupil("13800000001");
        int teacherId = Integer.parseInt(PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "userId", ""));
        // The parent's message is on the stub before the chat opens, so the single entry awaited
        // below comes from loading the history.
        ChatEndpoints.parentSays(teacherId, s.classId, s.studentId, "小明妈妈", "老师好");
        PrivateChatActivity activity = openChat(s);
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 1);

        ((EditText) activity.findViewById(R.id.et_chat)).setText("明天见");
        activity.findViewById(R.id.btn_send_message).performClick();
        // Waits until the sent text is the second entry and its sendStatus has reached 0. The
        // stub's last comment is then the one just sent, and its server id must have been copied
        // into the local message's noteId.
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 2
                && ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(1)).sendStatus == 0);
        ChatEndpoints.Comment sent = ChatEndpoints.COMMENTS.get(ChatEndpoints.COMMENTS.size() - 1);
        assertEquals("明天见", sent.text);
        assertEquals(sent.id, ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(1)).noteId);

        // Long press on the sent text, then revoke: the server marks it and the text comes back to the input.
        row(activity, 1).findViewById(R.id.ll_content).performLongClick();
        // menu() reads the popup opened by the long press just before it, so it must come after
        // that long click.
        menu(R.id.item_revoke).performClick();
        // Both sides are checked in turn: first the stub's record of the comment, then the revoke
        // field of the local message.
        waitFor(() -> sent.revoked == 1);
        waitFor(() -> ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(1)).revoke == 1);
        assertEquals("明天见", ((EditText) activity.findViewById(R.id.et_chat)).getText().toString());
    }

    /**
     * Opens the parent chat for one pupil; the whole Student, with class id, pupil id and parent
     * number, travels as the "student" extra.
     */
    private static PrivateChatActivity openChat(Student s) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra("student", s);
        return Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
    }

    /**
     * The teacher chat takes the other teacher's numeric id as "tId" and the name shown in the
     * chat as "tName".
     */
    private static PrivateChatBetweenTeachersActivity openTeacherChat(int friend, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatBetweenTeachersActivity.class)
                .putExtra("tId", friend).putExtra("tName", name);
        return Robolectric.buildActivity(PrivateChatBetweenTeachersActivity.class, intent).setup().get();
    }

    /** The push vendor hands a message to the receiver; Android then starts the service it asks for. */
    private static void push(String json) {
        // Builds the payload the vendor SDK would deliver: the JSON text sits under the
        // "EXTRA_EXTRA" key of the message's extra map.
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setExtra(Collections.singletonMap("EXTRA_EXTRA", json));
        new XiaoMiReceiver().onReceivePassThroughMessage(app, message);
        // Robolectric only records startService calls, so the test builds the service from the
        // intent the receiver started and runs onStartCommand itself, with flags 0 and start id 1.
        Robolectric.buildService(PushMessageTaskService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Asks the adapter for a newly bound view of one position, with no view to recycle, so the
     * click listeners belong to the current message; the ListView is passed only as the parent.
     */
    private static View row(PrivateChatActivity activity, int position) {
        ListView list = PrivateChatActivity.getMessageListView(activity).getRefreshableView();
        return PrivateChatActivity.getMessageAdapter(activity).getView(position, null, list);
    }

    /**
     * Finds an item in the most recently shown popup window, which is the long-press menu opened
     * just before.
     */
    private static View menu(int item) {
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(item);
    }

    @Test
    public void parentChatSendsPhotoVideoVoiceAndFile() throws Exception {
        Student s = signedInWithPupil("13800000041");
        PrivateChatActivity activity = openChat(s);
        // Granted up front, because the album, camera and voice buttons below are used without
        // answering any permission request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // Small files with known text content; the photo's bytes are later read back from the
        // stub's URL to check the upload.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "photo-bytes".getBytes());
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), "clip-bytes".getBytes());

        // The album returns one photo, sent with the message.
        activity.findViewById(R.id.tv_chat_pic).performClick();
        // The album is started for a result. Answering with -1 (Activity.RESULT_OK) and a "files"
        // list holding one path makes the chat send one photo message.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<>(Collections.singletonList(photo.getPath()));
        shadowOf(activity).receiveResult(album, -1, new Intent().putExtra("files", files));
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 1
                && ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(0)).sendStatus == 0);
        ChatEndpoints.Comment withPhoto = ChatEndpoints.COMMENTS.get(ChatEndpoints.COMMENTS.size() - 1);
        // The stub records each uploaded image with a "bigUrlHttp" address; opening it must return
        // exactly the bytes written to the photo file.
        String url = withPhoto.annexes.images.getJSONObject(0).getString("bigUrlHttp");
        assertEquals("photo-bytes", new String(new java.net.URL(url).openStream().readAllBytes()));

        // The camera returns a recorded clip, sent with the message.
        activity.findViewById(R.id.tv_chat_video).performClick();
        // The camera screen is read with getNextStartedActivity, not the for-result variant; its
        // answer carries the clip's path under "video-path".
        Intent camera = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(camera, -1, new Intent().putExtra("video-path", clip.getPath()));
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 2
                && ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(1)).sendStatus == 0);
        ChatEndpoints.Comment withClip = ChatEndpoints.COMMENTS.get(ChatEndpoints.COMMENTS.size() - 1);
        assertEquals(1, withClip.annexes.videos.length());

        // A voice clip held for a second, and a file from the teacher's file space.
        activity.findViewById(R.id.iv_chat_voice).performClick();
        // Tapping the voice icon switches the composer to its hold-to-talk button, which receives
        // the raw touch events.
        View talk = activity.findViewById(R.id.tv_chat_audio);
        touch(talk, MotionEvent.ACTION_DOWN);
        // Nothing is recorded from a microphone under Robolectric, so three bytes are written to
        // the file the recorder was given: the audio directory followed by the current audio's
        // urlHttp name.
        Files.write(new File(StorageUtil.getDirectory(activity, "audio")
                + PrivateChatActivity.getCurrentAudio(activity).urlHttp).toPath(), new byte[]{1, 2, 3});
        // Sleeps 1.3 s of real time between press and release, so the hold lasts past one second;
        // the idle runs anything the recorder posted in the meantime.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        touch(talk, MotionEvent.ACTION_UP);
        waitFor(() -> ChatEndpoints.COMMENTS.get(ChatEndpoints.COMMENTS.size() - 1).annexes.audios.length() == 1);
        // Adds a PDF to the teacher's file space on the stub; the returned id, parsed to an int,
        // goes into the NormalFile that answers the file picker.
        String fileId = backend.FilesEndpoints.addFile(PreferenceHelper.getString(activity, "userId", ""), "课表.pdf",
                "pdf".getBytes(), "0");
        activity.findViewById(R.id.tv_chat_file).performClick();
        com.jalvitro.bean.NormalFile file = new com.jalvitro.bean.NormalFile();
        file.fileId = Integer.parseInt(fileId);
        file.fileName = "课表.pdf";
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), -1, new Intent().putExtra("file", file));
        waitFor(() -> ChatEndpoints.COMMENTS.get(ChatEndpoints.COMMENTS.size() - 1).annexes.files.length() == 1);
        // The file message is the fourth entry, after the photo, clip and voice, and keeps the
        // file name in its annex list.
        assertEquals("课表.pdf", ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(3)).noteAnnexList.noteFileUrl.get(0).fileName);
    }

    @Test
    public void parentMessageIsTranslatedAndLeaveRequestApproved() throws Exception {
        Student s = signedInWithPupil("13800000031");
        int teacherId = Integer.parseInt(PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "userId", ""));
        ChatEndpoints.parentSays(teacherId, s.classId, s.studentId, "小明妈妈", "谢谢老师");
        // The leave request is a second parent comment, so the history holds two entries: the
        // plain message at position 0 and the request at position 1.
        ChatEndpoints.Comment leave = ChatEndpoints.parentAsksLeave(teacherId, s.classId, s.studentId, "小明妈妈", "发烧请假一天");
        PrivateChatActivity activity = openChat(s);
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 2);

        row(activity, 0).findViewById(R.id.tv_contentText).performLongClick();
        menu(R.id.item_translate).performClick();
        // The wait checks for the dialog's content view as well as for a dialog, because a dialog
        // opened earlier may still be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null);
        TextView translation = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        // Only the ending is checked: the translated text must end with the original words.
        assertTrue(translation.getText().toString().endsWith("谢谢老师"));

        // Pressing OK on the leave row approves the request; leaveType must become 1 both in the
        // stub's record and on the local message.
        row(activity, 1).findViewById(R.id.tv_ok).performClick();
        waitFor(() -> leave.leaveType == 1 && ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(1)).leaveType == 1);
    }


    /**
     * Registers a teacher on the stub, stores it as the signed-in user and returns its id as an
     * int. Unlike signedInWithPupil, it creates no class.
     */
    private static int signedInTeacher(String phone, String name) {
        AccountEndpoints.Teacher t = AccountEndpoints.addTeacher(phone, "123456", name);
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceHelper.putString(ctx, "userId", t.userId);
        PreferenceHelper.putString(ctx, "loginName", phone);
        return Integer.parseInt(t.userId);
    }

    private static void touch(View v, int action) {
        // Down time and event time are both the current uptime, at point (10, 10) in the view,
        // with no modifier state; the length of a hold comes from the real sleep between the two
        // calls.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    @Test
    public void teacherChatConfirmsTextAndSendsVoice() throws Exception {
        // The friend is only registered. The signed-in teacher is registered after it, so
        // preferences hold the second teacher.
        int friend = Integer.parseInt(AccountEndpoints.addTeacher("13800000011", "123456", "李老师").userId);
        int me = signedInTeacher("13800000012", "王老师");
        PrivateChatBetweenTeachersActivity activity = openTeacherChat(friend, "李老师");
        ((EditText) activity.findViewById(R.id.et_chat)).setText("周五开会");
        activity.findViewById(R.id.btn_send_message).performClick();
        // The sent message must reach sendStatus 0, and the stub's last teacher message must carry
        // the typed text.
        waitFor(() -> PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() == 1
                && PrivateChatBetweenTeachersActivity.getChatMessages(activity).get(0).sendStatus == 0);
        assertEquals("周五开会", ChatEndpoints.TEACHER_MESSAGES.get(ChatEndpoints.TEACHER_MESSAGES.size() - 1).text);

        // Hold to talk: the recorder's file is written as the microphone would, released after a second.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.iv_chat_voice).performClick();
        View talk = activity.findViewById(R.id.tv_chat_audio);
        touch(talk, MotionEvent.ACTION_DOWN);
        // The same file write as in the parent chat, using the teacher chat's current audio name.
        Files.write(new File(StorageUtil.getDirectory(activity, "audio")
                + PrivateChatBetweenTeachersActivity.getCurrentAudio(activity).urlHttp).toPath(), new byte[]{1, 2, 3});
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        touch(talk, MotionEvent.ACTION_UP);
        waitFor(() -> PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() == 2
                && PrivateChatBetweenTeachersActivity.getChatMessages(activity).get(1).sendStatus == 0);
        // The voice message must be recorded on the stub with the signed-in teacher as sender and
        // exactly one audio annex.
        ChatEndpoints.TeacherMessage voice = ChatEndpoints.TEACHER_MESSAGES.get(ChatEndpoints.TEACHER_MESSAGES.size() - 1);
        assertEquals(me, voice.senderId);
        assertEquals(1, voice.annexes.audios.length());
    }

    @Test
    public void teacherChatMessageWhoseSendFindsNoNetworkIsMarkedFailed() throws Exception {
        int friend = Integer.parseInt(AccountEndpoints.addTeacher("13800000171", "123456", "郑老师").userId);
        int me = signedInTeacher("13800000172", "王老师");
        PrivateChatBetweenTeachersActivity activity = openTeacherChat(friend, "郑老师");
        // A photo message as its key request listed and stored it, sending, when its upload is done.
        TeacherChat photo = new TeacherChat();
        // "我" in from marks a message as the signed-in teacher's own, the same value the face test
        // uses to tell rows apart.
        photo.from = "我";
        photo.messageText = "";
        photo.appTime = System.currentTimeMillis();
        // messageTime is in seconds: an appTime of 5,250 ms gives 5.
        photo.messageTime = (int) (photo.appTime / 1000);
        photo.sendStatus = 1;
        // The pending message is stored in the local chat table, registered in the static
        // chatsByAppTime map under its appTime, and added to the shown list, so the screen holds
        // it the way it holds its own pending sends.
        new ChatDao(activity).insertChat("" + me, friend, photo);
        PrivateChatBetweenTeachersActivity.chatsByAppTime.put(photo.appTime, photo);
        PrivateChatBetweenTeachersActivity.getChatMessages(activity).add(photo);

        goOffline(activity);
        // Sends with no network. After one idle, the message in memory and its stored row must
        // both have sendStatus 2.
        PrivateChatBetweenTeachersActivity.forwardSendTeacherChat(activity, photo, "[]", "", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, photo.sendStatus);
        // Reading the first stored row back through ChatDao shows the failed status was also
        // written to the device.
        assertEquals(2, new ChatDao(activity).queryChats("" + me, friend, 0, 0, 10).get(0).sendStatus);
    }

    private static void goOffline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the network info for the mobile and Wi-Fi types in the shadow connectivity
        // manager, so a connectivity check finds neither.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    @Test
    public void parentChatMessageWhoseSendFindsNoNetworkIsMarkedFailed() throws Exception {
        Student s = signedInWithPupil("13800000173");
        String me = PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "userId", "");
        PrivateChatActivity activity = openChat(s);
        // A photo message as its key request listed and stored it, sending, when its upload is done.
        PrivateChat photo = new PrivateChat();
        photo.classId = s.classId;
        photo.studentId = s.studentId;
        photo.from = "我";
        photo.noteText = "";
        photo.appTime = System.currentTimeMillis();
        photo.noteAddTime = (int) (photo.appTime / 1000);
        photo.sendStatus = 1;
        // The same setup for the parent chat: stored through PrivateChatDao, registered in
        // chatsById under its appTime, and added to the shown list.
        new PrivateChatDao(activity).insert(me, photo);
        PrivateChatActivity.chatsById.put(photo.appTime, photo);
        PrivateChatActivity.getChatMessages(activity).add(photo);

        goOffline(activity);
        // Sent through callSendMessage with the same arguments the teacher variant uses; the
        // status is then checked in memory and in the stored row.
        PrivateChatActivity.callSendMessage(activity, photo, "[]", "", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, photo.sendStatus);
        assertEquals(2, new PrivateChatDao(activity).getChatList(me, s.classId, s.studentId, 0, 0, 10).get(0).sendStatus);
    }

    @Test
    public void pushedTeacherMessageShowsInTheOpenChat() throws Exception {
        int friend = Integer.parseInt(AccountEndpoints.addTeacher("13800000021", "123456", "赵老师").userId);
        int me = signedInTeacher("13800000022", "王老师");
        PrivateChatBetweenTeachersActivity activity = openTeacherChat(friend, "赵老师");
        // The message is on the stub before the push arrives, so the handling the push starts has
        // something to fetch.
        ChatEndpoints.teacherSays(friend, me, "收到请回复");

        // messageState 25 with a teacherId names the teacher chat; pushTime takes
        // System.nanoTime(), so each push carries a different value.
        push("{\"messageState\":25,\"teacherId\":" + friend + ",\"pushTime\":" + System.nanoTime() + "}");
        waitFor(() -> PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() == 1);
        TeacherChat shown = PrivateChatBetweenTeachersActivity.getChatMessages(activity).get(0);
        // The shown message must carry the stub's text, with the name the chat was opened with as
        // its sender.
        assertEquals("收到请回复", shown.messageText);
        assertEquals("赵老师", shown.from);
    }

    @Test
    public void teacherChatShowsMyFaceOnMyMessagesAndTheOtherTeachersOnTheirs() throws Exception {
        AccountEndpoints.Teacher other = AccountEndpoints.addTeacher("13800000181", "123456", "钱老师");
        // The other teacher's face file name is set on the stub account, while the signed-in
        // teacher's is set on a local User row.
        other.imageHttp = "face_qian.png";
        int friend = Integer.parseInt(other.userId);
        int me = signedInTeacher("13800000182", "王老师");
        com.jalvitro.bean.User user = new com.jalvitro.bean.User();
        user.userId = String.valueOf(me);
        user.headerUrl = "face_wang.png";
        new UserDao(RuntimeEnvironment.getApplication()).insertUser(user);
        // Both faces were downloaded before, so they load from the device.
        for (String face : new String[]{user.headerUrl, other.imageHttp}) {
            // Each face is a 40×40 image of one solid colour, red for the signed-in teacher and
            // blue for the other, written as a PNG to the image directory under its file name. PNG
            // is lossless, so the centre pixel can be compared exactly.
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(face.equals(user.headerUrl) ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(StorageUtil.getDirectory(RuntimeEnvironment.getApplication(), "image") + face)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // One message each way, so the list holds both a received row and a sent row.
        ChatEndpoints.teacherSays(friend, me, "明天见");
        ChatEndpoints.teacherSays(me, friend, "好的");
        PrivateChatBetweenTeachersActivity activity = openTeacherChat(friend, "钱老师");
        waitFor(() -> PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() == 2);
        ListView list = PrivateChatBetweenTeachersActivity.getChatListView(activity).getRefreshableView();
        for (int i = 0; i < 2; i++) {
            // A received row asks for the other teacher's face on its first binding and shows it on the next.
            View row = PrivateChatBetweenTeachersActivity.getChatAdapter(activity).getView(i, null, list);
            ImageView face = PrivateChatBetweenTeachersActivity.getChatAdapter(activity).getView(i, row, list).findViewById(R.id.iv_header);
            Bitmap shown = ((BitmapDrawable) face.getDrawable()).getBitmap();
            // A row counts as the signed-in teacher's own when its from is "我"; its face must then
            // be red, and any other row's face blue.
            boolean mine = "我".equals(PrivateChatBetweenTeachersActivity.getChatMessages(activity).get(i).from);
            assertEquals(mine ? Color.RED : Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    @Test
    public void classChatListSwitchesRepliesAndOpensAPupilsChat() throws Exception {
        Student s = signedInWithPupil("13800000051");
        ClassBean cla = new ClassBean();
        cla.classId = s.classId;
        cla.className = "一年级一班";
        // The screen takes a ClassBean carrying the class id and name as the "cla" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatListActivity.class).putExtra("cla", cla);
        PrivateChatListActivity activity = Robolectric.buildActivity(PrivateChatListActivity.class, intent).setup().get();
        ListView pupils = activity.findViewById(R.id.gv_student);
        // One pupil row appears once the class's pupils have loaded.
        waitFor(() -> pupils.getAdapter().getCount() == 1);

        // Close replies for the whole class, then open them again for this pupil's parents alone.
        activity.findViewById(R.id.rl_replayable).performClick();
        // Confirming the class-wide switch must set isReply to 1 on the stub's class record.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> ClassEndpoints.CLASSES.get(s.classId).isReply == 1);
        // The stub keys per-pupil reply flags as the class id, a colon and the pupil id (class 7,
        // pupil 12 gives "7:12"); this pupil's switch must leave FALSE there.
        pupils.getAdapter().getView(0, null, pupils).findViewById(R.id.rl_chat_replyable).performClick();
        waitFor(() -> Boolean.FALSE.equals(ChatEndpoints.REPLY_FORBIDDEN.get(s.classId + ":" + s.studentId)));
        ChatEndpoints.parentSays(Integer.parseInt(PreferenceHelper.getString(activity, "userId", "")), s.classId,
                s.studentId, "小明妈妈", "收到");

        // Clicking the pupil row opens the parent chat with that pupil's Student as the "student"
        // extra.
        pupils.performItemClick(pupils.getAdapter().getView(0, null, pupils), 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(s.studentId, ((Student) chat.getSerializableExtra("student")).studentId);
    }

    @Test
    public void composerOffersCommonPhrasesAndSendsToTheParents() throws Exception {
        Student s = signedInWithPupil("13800000061");
        String userId = PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "userId", "");
        CommonPhrase phrase = new CommonPhrase();
        phrase.content = "请按时完成作业";
        // firstLetter holds the letters a phrase is matched by; typing "q", its first letter, must
        // be enough to offer the phrase.
        phrase.firstLetter = "qasw";
        // Stored only in the local phrase table under the signed-in id; nothing about phrases is
        // put on the stub.
        new CommonPhraseDao(RuntimeEnvironment.getApplication()).insertPhrases(userId, Collections.singletonList(phrase));
        // Opened with "what" set to "add" and the pupil's Student as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePrivateChatActivity.class)
                .putExtra("what", "add").putExtra("student", s);
        CreatePrivateChatActivity activity = Robolectric.buildActivity(CreatePrivateChatActivity.class, intent).setup().get();

        // Typing a phrase's first letters offers it; picking it puts the phrase in place of the letters.
        EditText content = activity.findViewById(R.id.et_content);
        content.requestFocus();
        // Inserts at the cursor as typing would, so the text-change listeners fire; the idle lets
        // the phrase popup appear.
        content.getText().insert(content.getSelectionStart(), "q");
        shadowOf(Looper.getMainLooper()).idle();
        ListView phrases = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_phrase);
        phrases.performItemClick(phrases.getAdapter().getView(0, null, phrases), 0, 0);
        assertEquals("请按时完成作业", content.getText().toString());

        activity.findViewById(R.id.tv_create_recoder_send).performClick();
        // The stub's last comment must hold the picked phrase and belong to this pupil.
        waitFor(() -> !ChatEndpoints.COMMENTS.isEmpty()
                && "请按时完成作业".equals(ChatEndpoints.COMMENTS.get(ChatEndpoints.COMMENTS.size() - 1).text));
        assertEquals(s.studentId, ChatEndpoints.COMMENTS.get(ChatEndpoints.COMMENTS.size() - 1).studentId);
    }

    @Test
    public void groupIsCreatedFromAClassThenDeletedFromItsMembers() throws Exception {
        Student s = signedInWithPupil("13800000071");
        String userId = PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "userId", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class).putExtra("type", "add");
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
        ListView grades = create.findViewById(R.id.lv_group_members);
        // The list fills from the stub; with one class it has one row, and the click on it picks
        // that class.
        waitFor(() -> grades.getAdapter() != null && grades.getAdapter().getCount() == 1);
        grades.getAdapter().getView(0, null, grades).performClick();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("家委会");
        // The title's right button submits the group, and its confirmation dialog must be accepted
        // before the stub receives it.
        create.findViewById(R.id.tv_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> ChatEndpoints.GROUPS.values().stream().anyMatch(g -> g.name.equals("家委会")));
        ChatEndpoints.Group group = ChatEndpoints.GROUPS.values().stream().filter(g -> g.name.equals("家委会")).findFirst().get();
        // The group must hold exactly the picked class, and must also be stored locally through
        // ClassDao under the group id, with its name.
        assertEquals(Collections.singletonList(s.classId), group.classIds);
        assertEquals("家委会", new ClassDao(create).findClass(userId, group.id).className);

        // The members screen takes the new group's id as "groupId"; its grid shows one entry.
        Intent members = new Intent(RuntimeEnvironment.getApplication(), GroupMembersActivity.class).putExtra("groupId", group.id);
        GroupMembersActivity list = Robolectric.buildActivity(GroupMembersActivity.class, members).setup().get();
        android.widget.GridView grid = list.findViewById(R.id.gv_group_members);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        list.findViewById(R.id.tv_delete_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // After confirmation, the group must be gone both from the stub and from the local class
        // table.
        waitFor(() -> !ChatEndpoints.GROUPS.containsKey(group.id) && new ClassDao(list).findClass(userId, group.id) == null);
    }

    @Test
    public void friendRequestFromTheHistoryIsAgreed() throws Exception {
        int asker = Integer.parseInt(AccountEndpoints.addTeacher("13800000081", "123456", "孙老师").userId);
        int me = signedInTeacher("13800000082", "王老师");
        // The asker's request is on the stub before the history screen loads.
        ChatEndpoints.teacherAsksFriend(asker, me);
        // The history screen is built from the intent the contacts tab actually started, so it
        // gets the entry's real extras.
        HistoryOfApplyingToAddFriendActivity history = Robolectric.buildActivity(HistoryOfApplyingToAddFriendActivity.class,
                fromContactsTab(R.id.rl_friend_request)).setup().get();
        ListView waiting = history.findViewById(R.id.lv_to_be_review);
        waitFor(() -> waiting.getAdapter() != null && waiting.getAdapter().getCount() == 1);
        waiting.getAdapter().getView(0, null, waiting).performClick();
        // Lets 100 ms of looper time pass before the started detail screen is read, as
        // fromContactsTab does.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Intent detail = shadowOf(history).getNextStartedActivity();
        ApplyingAddFriendActivity applying = Robolectric.buildActivity(ApplyingAddFriendActivity.class, detail).setup().get();
        assertEquals("孙老师", ((TextView) applying.findViewById(R.id.tv_teacher_name)).getText().toString());
        applying.findViewById(R.id.tv_agree_join).performClick();
        // friends(me, asker) must become true once the agreement reaches the stub.
        waitFor(() -> ChatEndpoints.friends(me, asker));
    }

    @Test
    public void queuedWeChatInviteAddsTheInviterAsFriend() throws Exception {
        String inviter = AccountEndpoints.addTeacher("13800000091", "123456", "周老师").userId;
        int me = signedInTeacher("13800000092", "王老师");
        // Built without an intent; it must be open when the queue message arrives.
        HistoryOfApplyingToAddFriendActivity screen = Robolectric.buildActivity(HistoryOfApplyingToAddFriendActivity.class).setup().get();
        // Each entry is a key and a value joined by "~##~": the inviter's identity code from the
        // stub, an empty avatar, and the name. The started AddFriendAutomaticallyActivity is read
        // straight after enqueue, with no looper idle in between.
        MessageQueue.getInstance().enqueue(MessageQueue.MessageType.ADD_FRIEND, new String[]{
                "code~##~" + ChatEndpoints.identityCode(inviter), "avatar~##~", "name~##~周老师"});
        Intent invite = shadowOf(screen).getNextStartedActivity();
        AddFriendAutomaticallyActivity add = Robolectric.buildActivity(AddFriendAutomaticallyActivity.class, invite).setup().get();
        // Joining must make the two teachers friends on the stub.
        add.findViewById(R.id.bt_join).performClick();
        waitFor(() -> ChatEndpoints.friends(me, Integer.parseInt(inviter)));
    }

    @Test
    public void contactSearchFindsPupilsAndFriendsOnTheDevice() throws Exception {
        int me = signedInTeacher("13800000101", "王老师");
        Context ctx = RuntimeEnvironment.getApplication();
        Student pupil = new Student();
        // The pupil and the friend exist only in the local tables under the signed-in id, and the
        // stub has neither, so the search results come from the device.
        pupil.classId = 300;
        pupil.studentId = 9100;
        pupil.studentName = "小红";
        new StudentDao(ctx).addStudents(String.valueOf(me), Collections.singletonList(pupil));
        Friend friend = new Friend();
        friend.userId = "1999";
        friend.userName = "小李老师";
        new ContactDao(ctx).insertContact(String.valueOf(me), friend);
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class,
                fromContactsTab(R.id.rl_search)).setup().get();
        ((EditText) search.findViewById(R.id.et_search_name)).setText("小");
        // The idle lets the search triggered by the text change fill both lists; the search text
        // is a single character that both stored names contain.
        shadowOf(Looper.getMainLooper()).idle();

        ListView pupils = search.findViewById(R.id.lv_student);
        ListView friends = search.findViewById(R.id.lv_friend);
        // Each list must hold one match. Clicking the pupil opens the parent chat with its
        // Student, and clicking the friend opens the teacher chat with "tId" 1999, parsed from the
        // friend's userId text.
        assertEquals(1, pupils.getAdapter().getCount());
        assertEquals(1, friends.getAdapter().getCount());
        pupils.getAdapter().getView(0, null, pupils).performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(9100, ((Student) chat.getSerializableExtra("student")).studentId);
        friends.getAdapter().getView(0, null, friends).performClick();
        assertEquals(1999, shadowOf(search).getNextStartedActivity().getIntExtra("tId", 0));
    }

    @Test
    public void invitationCardsAreOrderedByPost() throws Exception {
        Student s = signedInWithPupil("13800000111");
        // Reads the stub's class record for the name and class number the mail screen is opened
        // with.
        ClassEndpoints.Klass k = ClassEndpoints.CLASSES.get(s.classId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MailInfoActivity.class)
                .putExtra("cName", k.name).putExtra("cNumber", k.number);
        MailInfoActivity mail = Robolectric.buildActivity(MailInfoActivity.class, intent).setup().get();
        ((EditText) mail.findViewById(R.id.et_consignee_name)).setText("王老师");
        ((EditText) mail.findViewById(R.id.et_consignee_address)).setText("北京市海淀区学院路1号");
        ((EditText) mail.findViewById(R.id.et_card_num)).setText("30");
        mail.findViewById(R.id.bt_mail).performClick();
        // The stub keeps each card order as a map; the last one must carry this class's number
        // under "classNumber" and the typed count, as the text "30", under "Number".
        waitFor(() -> !ChatEndpoints.CARDS.isEmpty() && k.number.equals(ChatEndpoints.CARDS.get(ChatEndpoints.CARDS.size() - 1).get("classNumber")));
        assertEquals("30", ChatEndpoints.CARDS.get(ChatEndpoints.CARDS.size() - 1).get("Number"));
        // A dialog with a tv_content view follows the order; pressing its OK must set result code
        // 19 on the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(19, shadowOf(mail).getResultCode());
    }

    @Test
    public void emailAddressIsSavedOnTheServerAndTheDevice() throws Exception {
        int me = signedInTeacher("13800000121", "王老师");
        com.jalvitro.bean.User user = new com.jalvitro.bean.User();
        user.userId = String.valueOf(me);
        user.userName = "王老师";
        // A local User row for the signed-in id, so the saved address can be checked on the
        // device.
        new UserDao(RuntimeEnvironment.getApplication()).insertUser(user);
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_email)).setText("wang@school.example");
        edit.findViewById(R.id.tv_title_right).performClick();
        // The address must reach both the stub's teacher record and the local row; the second wait
        // reads the row again on each poll.
        waitFor(() -> "wang@school.example".equals(AccountEndpoints.teacher(String.valueOf(me)).mail));
        waitFor(() -> new UserDao(edit).queryUser(String.valueOf(me)) != null
                && "wang@school.example".equals(new UserDao(edit).queryUser(String.valueOf(me)).email));
    }

    @Test
    public void myMessagesSwitchBetweenSchoolNoticesAndSystemMessages() throws Exception {
        signedInTeacher("13800000131", "王老师");
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = messages.findViewById(R.id.vp_show_fragment);
        // The pager holds two pages, and the system-message tab must select the page at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        messages.findViewById(R.id.rl_system_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // EmailDetailActivity is built with no extras; its back row must finish it once 200 ms of
        // looper time have passed.
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class).setup().get();
        detail.findViewById(R.id.rl_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void parentChatCopiesForwardsDeletesAndCallsTheParent() throws Exception {
        Student s = signedInWithPupil("13800000141");
        int teacherId = Integer.parseInt(PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "userId", ""));
        ChatEndpoints.Comment said = ChatEndpoints.parentSays(teacherId, s.classId, s.studentId, "小明爸爸", "下午来接");
        PrivateChatActivity activity = openChat(s);
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 1);

        // Each action starts from a new long press on a newly bound row. Copy must put the text on
        // the clipboard, forward must open SendUrlActivity, and a confirmed delete must mark the
        // stub's comment deleted and empty the list.
        row(activity, 0).findViewById(R.id.tv_contentText).performLongClick();
        menu(R.id.item_copy).performClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("下午来接", clip.getText().toString());
        row(activity, 0).findViewById(R.id.tv_contentText).performLongClick();
        menu(R.id.item_forward).performClick();
        assertEquals(SendUrlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(activity, 0).findViewById(R.id.tv_contentText).performLongClick();
        menu(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> said.deleted && PrivateChatActivity.getChatMessages(activity).isEmpty());

        // With CALL_PHONE granted, tapping the number and confirming must start ACTION_CALL with
        // "tel:" followed by the parent number from the Student.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.tv_parent_number).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + s.parentNumber, call.getDataString());
    }

    @Test
    public void pushedParentReplyShowsInTheOpenChat() throws Exception {
        Student s = signedInWithPupil("13800000151");
        int teacherId = Integer.parseInt(PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "userId", ""));
        PrivateChatActivity activity = openChat(s);
        // The reply reaches the stub only after the chat has opened, so only the push can bring it
        // into the list.
        ChatEndpoints.parentSays(teacherId, s.classId, s.studentId, "小明妈妈", "已到家");

        // messageState 2 with a studentJson holding the pupil and class ids names the parent chat
        // for this pupil.
        push("{\"messageState\":2,\"pushTime\":" + System.nanoTime() + ",\"studentJson\":{\"studentId\":"
                + s.studentId + ",\"classId\":" + s.classId + "}}");
        waitFor(() -> PrivateChatActivity.getChatMessages(activity).size() == 1);
        assertEquals("已到家", ((PrivateChat) PrivateChatActivity.getChatMessages(activity).get(0)).noteText);
    }

    @Test
    public void teacherChatRevokesOwnAndDeletesReceivedMessages() throws Exception {
        int friend = Integer.parseInt(AccountEndpoints.addTeacher("13800000161", "123456", "吴老师").userId);
        int me = signedInTeacher("13800000162", "王老师");
        // teacherSays returns the stub's record, which is kept so the deletion can be checked
        // later.
        ChatEndpoints.TeacherMessage received = ChatEndpoints.teacherSays(friend, me, "明早见");
        PrivateChatBetweenTeachersActivity activity = openTeacherChat(friend, "吴老师");
        waitFor(() -> PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() == 1);
        ((EditText) activity.findViewById(R.id.et_chat)).setText("好的");
        activity.findViewById(R.id.btn_send_message).performClick();
        waitFor(() -> PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() == 2
                && PrivateChatBetweenTeachersActivity.getChatMessages(activity).get(1).sendStatus == 0);
        ChatEndpoints.TeacherMessage mine = ChatEndpoints.TEACHER_MESSAGES.get(ChatEndpoints.TEACHER_MESSAGES.size() - 1);

        ListView list = PrivateChatBetweenTeachersActivity.getChatListView(activity).getRefreshableView();
        // Position 1 is the signed-in teacher's sent message; revoking it must set revoked to 1 on
        // the stub and revokeType to 1 on the local message.
        PrivateChatBetweenTeachersActivity.getChatAdapter(activity).getView(1, null, list)
                .findViewById(R.id.ll_content).performLongClick();
        menu(R.id.item_revoke).performClick();
        waitFor(() -> mine.revoked == 1 && PrivateChatBetweenTeachersActivity.getChatMessages(activity).get(1).revokeType == 1);
        // Position 0 is the received message. A confirmed delete must add the signed-in teacher to
        // the stub's deletedFor set and drop that message from the list, leaving only the revoked
        // one.
        PrivateChatBetweenTeachersActivity.getChatAdapter(activity).getView(0, null, list)
                .findViewById(R.id.ll_content).performLongClick();
        menu(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> received.deletedFor.contains(me) && PrivateChatBetweenTeachersActivity.getChatMessages(activity).size() == 1);
    }
}
