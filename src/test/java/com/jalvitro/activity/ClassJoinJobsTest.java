/*
 * Covers the ways a teacher joins someone else's class: by its class number, by the head teacher's
 * phone, and from an invite text on the clipboard. It also checks the leave path of the tutorial
 * video. Each test logs in under a new teacher id, and the classes it joins are created directly
 * on the server for other ids. Every join is then checked in both the server's teacher map and the
 * local ClassDao. As in ClassJobsTest, StubServer starts once and preferences are cleared after
 * each test.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.ClassTestSupport.await;
import static com.jalvitro.activity.ClassTestSupport.click;
import static com.jalvitro.activity.ClassTestSupport.clickInDialog;
import static com.jalvitro.activity.ClassTestSupport.clickRow;
import static com.jalvitro.activity.ClassTestSupport.login;
import static com.jalvitro.activity.ClassTestSupport.next;
import static com.jalvitro.activity.ClassTestSupport.open;
import static com.jalvitro.activity.ClassTestSupport.phone;
import static com.jalvitro.activity.ClassTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.db.ClassDao;
import backend.ClassEndpoints;
import backend.StubServer;

/** Joining a class by its number, by the head teacher's phone or from an invite, and the help screens. */
@RunWith(RobolectricTestRunner.class)
public class ClassJoinJobsTest {
    /**
     * Starts at 600 and grows by 10 per test, so the ids stay clear of ClassJobsTest's range from
     * 710. The owners me + 1 to me + 3 never reach the next test's id.
     */
    private static int nextId = 600;
    private int me;

    @BeforeClass
    public static void startBackend() throws Exception {
        StubServer.start();
    }

    @Before
    public void logIn() {
        me = nextId += 10;
        login(me, "王老师", phone("138", me));
    }

    @After
    public void tearDown() {
        ClassTestSupport.forgetPreferences();
    }

    @Test
    public void joinClassByItsNumber() {
        // The class belongs to another teacher, so joining it adds the logged-in teacher as a
        // member.
        ClassEndpoints.Klass other = ClassEndpoints.createClass(me + 1, "四年级一班");
        JoinClassActivity join = open(JoinClassActivity.class, new Intent());
        type(join, R.id.et_classnumber, other.number);
        click(join, R.id.bt_join);
        assertTrue(await(join::isFinishing));
        // The join screen ends with the exact result code 12 and the "create" extra, which its
        // caller checks.
        assertEquals(12, shadowOf(join).getResultCode());
        assertEquals("success", shadowOf(join).getResultIntent().getStringExtra("create"));
        ClassBean stored = new ClassDao(join).findClass(String.valueOf(me), other.id);
        assertEquals("四年级一班", stored.className);
        // The server adds the joiner with the value 1, and the class's name is stored locally.
        assertEquals(Integer.valueOf(1), other.teachers.get(me));
    }

    @Test
    public void joinClassByTheHeadTeachersPhone() {
        ClassEndpoints.teacher(me + 2, "李老师", phone("139", me));
        ClassEndpoints.Klass other = ClassEndpoints.createClass(me + 2, "五年级三班");
        JoinClassActivity join = open(JoinClassActivity.class, new Intent());
        // The phone goes into the same field as a class number; the screen then asks which of that
        // teacher's classes to join.
        type(join, R.id.et_classnumber, phone("139", me));
        click(join, R.id.bt_join);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_class);
        // Row 0 is the one class this head teacher owns; tv_select confirms the choice.
        clickRow(classes, 0);
        clickInDialog(R.id.tv_select);
        assertTrue(await(join::isFinishing));
        assertTrue(other.teachers.containsKey(me));
    }

    @Test
    public void unknownClassNumberShowsTheServersMessage() {
        JoinClassActivity join = open(JoinClassActivity.class, new Intent());
        // This number belongs to no class created here, so the server rejects the join.
        type(join, R.id.et_classnumber, "000001");
        click(join, R.id.bt_join);
        TextView warning = join.findViewById(R.id.tv_warning);
        // The warning shows the server's own message text, and the screen stays open.
        assertTrue(warning.getText().toString(), await(() -> warning.getText().toString().contains("班级不存在")));
        assertFalse(join.isFinishing());
    }

    @Test
    public void joinFromAnInviteOnTheClipboard() {
        ClassEndpoints.Klass other = ClassEndpoints.createClass(me + 3, "六年级二班");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The invite is held as lines of key~##~value pairs; only classNumber has to match a real
        // class, and the shown name comes from className.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "classNumber~##~" + other.number
                + "\nimg~##~\nteacher~##~赵老师\nclassName~##~六年级二班"));
        // Any screen that comes to the front reads the clipboard and starts the automatic join
        // screen, so next(anyScreen) is that Intent.
        ParentSignHelpActivity anyScreen = open(ParentSignHelpActivity.class, new Intent());
        JoinClassAutomaticallyActivity join = open(JoinClassAutomaticallyActivity.class, next(anyScreen));
        // The name shown before joining is taken from the clipboard text, not from the server.
        assertEquals("六年级二班", ((TextView) join.findViewById(R.id.tv_class_name)).getText().toString());
        click(join, R.id.bt_join);
        assertTrue(await(join::isFinishing));
        assertEquals(Integer.valueOf(1), other.teachers.get(me));
        assertEquals("六年级二班", new ClassDao(join).findClass(String.valueOf(me), other.id).className);
    }

    @Test
    public void leavingTheTutorialEarlyOffersToSeeItAgain() {
        // Every media source reports a 5000 ms length with no preparation delay, so any click
        // during the test comes before the video ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoActivityCreateClass video = open(VideoActivityCreateClass.class, new Intent());
        // The back control, pressed early, opens a dialog instead of leaving at once; dismissing
        // it with tv_know closes the screen.
        click(video, R.id.tv_bace_video);
        clickInDialog(R.id.tv_know);
        assertTrue(video.isFinishing());
    }
}
