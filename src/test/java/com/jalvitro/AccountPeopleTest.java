/*
 * Covers two detail screens reached from the contacts tab: a friend's page, where a remark is set
 * and the friend is removed, and the page of a parent whose request to join a class has been
 * agreed, which leads to a private chat about the child. Setup matches AccountMainScreenTest: a
 * random teacher is added and stored as signed in, so launch() opens MainActivity. Server state is
 * arranged directly through ChatEndpoints and ClassEndpoints before launch, then checked again
 * through the same endpoints after the phone acts.
 */
package com.jalvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.activity.HistoryOfApplyingToJoinTheClassActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.activity.PersonalDetailsParentActivity;
import com.jalvitro.activity.PrivateChatActivity;
import com.jalvitro.bean.Student;
import com.jalvitro.activity.PersonalDetailsSetTeacherActivity;
import com.jalvitro.activity.PersonalDetailsTeacherActivity;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.AccountEndpoints;
import backend.ChatEndpoints;
import backend.ClassEndpoints;
import backend.StubServer;

/** A friend's details from the contacts tab: remark and removal; an applying parent's details. */
@RunWith(RobolectricTestRunner.class)
public class AccountPeopleTest {

    /**
     * The signed-in teacher's server record, used for ids when arranging friends and classes.
     */
    private AccountEndpoints.Teacher me;

    @BeforeClass
    public static void backend() throws Exception {
        StubServer.start();
    }

    @Before
    public void signedIn() throws Exception {
        AccountFlowTest.signedOut();
        // The suffix is always four digits between 1000 and 9999, so every phone number has eleven
        // digits.
        String phone = "1340000" + (1000 + (int) (Math.random() * 9000));
        me = AccountEndpoints.addTeacher(phone, "secret1", "郑老师");
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", phone);
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "userId", me.userId);
    }

    @After
    public void freshPreferences() throws Exception {
        AccountFlowTest.freshPreferences();
    }

    private static View dialog(int id) {
        // Dialogs show their buttons and fields in their own window, so views are looked up in the
        // latest dialog's decor view, not in the activity.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void friendDetailsTakeARemarkAndTheFriendCanBeRemoved() throws Exception {
        AccountEndpoints.Teacher friend = AccountEndpoints.addTeacher("13400009999", "secret2", "冯老师");
        int meId = Integer.parseInt(me.userId);
        int friendId = Integer.parseInt(friend.userId);
        // The friendship is made on the server before launch, so the contacts tab loads it on its
        // first fetch.
        ChatEndpoints.befriend(meId, friendId);
        MainActivity main = (MainActivity) AccountFlowTest.launch();
        AccountFlowTest.click(main, R.id.tv_tab_contact);
        ListView friends = main.findViewById(R.id.lv_friend_list);
        Launch.until(() -> friends.getAdapter().getCount() == 1);
        // Robolectric does not lay out list rows by itself. populateItems creates them so that
        // getChildAt(0) returns a row that can be clicked.
        shadowOf(friends).populateItems();
        friends.getChildAt(0).performClick();
        AccountFlowTest.later(60);
        PersonalDetailsTeacherActivity details = Launch.next(main);
        Launch.until(() -> "冯老师".equals(((TextView) details.findViewById(R.id.tv_teacher_name)).getText().toString()));

        AccountFlowTest.click(details, R.id.rl_remarks);
        AccountFlowTest.later(50);
        ((EditText) dialog(R.id.et_nickname)).setText("老冯");
        dialog(R.id.tv_ok).performClick();
        Launch.until(() -> "老冯".equals(((TextView) details.findViewById(R.id.tv_remarks)).getText().toString()));
        // The remark is stored on the server under the friendship, keyed by the teacher's id and
        // then the friend's id.
        assertEquals("老冯", ChatEndpoints.FRIENDS.get(meId).get(friendId));

        // The title's right icon opens the friend's settings screen, from which the friend is
        // removed.
        AccountFlowTest.click(details, R.id.iv_title_right);
        AccountFlowTest.later(50);
        PersonalDetailsSetTeacherActivity settings = Launch.next(details);
        AccountFlowTest.click(settings, R.id.tv_delete);
        AccountFlowTest.later(50);
        dialog(R.id.tv_ok).performClick();
        AccountFlowTest.closes(settings);
        assertFalse(ChatEndpoints.friends(meId, friendId));
        // The settings screen finishes with result code 100, which the details screen receives
        // below.
        assertEquals(100, shadowOf(settings).getResultCode());
        // The contacts tab hears of it and reloads its list.
        Launch.until(() -> friends.getAdapter().getCount() == 0 || friends.getVisibility() != View.VISIBLE
                || main.findViewById(R.id.ll_friend_list).getVisibility() != View.VISIBLE);
        // That result is handed back to the details screen's request by hand, and the details
        // screen then finishes.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, 100, null);
        AccountFlowTest.later(200);
        assertTrue(details.isFinishing());
    }

    @Test
    public void anAgreedParentsDetailsLeadToAChatAboutTheirChild() throws Exception {
        ClassEndpoints.Klass klass = ClassEndpoints.createClass(Integer.parseInt(me.userId), "五年级一班");
        ClassEndpoints.parentWithChild("13200000001", klass.id, "小刚", "爸爸");
        ClassEndpoints.Audit request = ClassEndpoints.applyToJoin(klass.id, "2", 8801, "小刚", "13200000001", "爸爸");
        // The request is marked as handled, with the time in seconds, so it is listed among the
        // requests handled in the last three days.
        request.status = "1";
        request.handledTime = (int) (System.currentTimeMillis() / 1000);
        MainActivity main = (MainActivity) AccountFlowTest.launch();
        AccountFlowTest.click(main, R.id.tv_tab_contact);
        AccountFlowTest.click(main, R.id.rl_join_class_request);
        AccountFlowTest.later(50);
        HistoryOfApplyingToJoinTheClassActivity requests = Launch.next(main);
        ListView agreed = requests.findViewById(R.id.lv_three_days);
        // The adapter is set only once the requests have loaded, so it is checked for null before
        // it is counted.
        Launch.until(() -> agreed.getAdapter() != null && agreed.getAdapter().getCount() == 1);
        shadowOf(agreed).populateItems();
        agreed.getChildAt(0).performClick();
        AccountFlowTest.later(60);
        PersonalDetailsParentActivity parent = Launch.next(requests);
        Launch.until(() -> ((ListView) parent.findViewById(R.id.lv_classes)).getAdapter() != null);
        // The parent's phone number is shown in groups of three, four and four digits.
        assertEquals("132 0000 0001", ((TextView) parent.findViewById(R.id.tv_teacher_phone)).getText().toString());
        AccountFlowTest.click(parent, R.id.rl_send_msg);
        AccountFlowTest.later(50);
        Intent chat = shadowOf(parent).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the child as a Serializable "student", with the name and class
        // from the request.
        Student child = (Student) chat.getSerializableExtra("student");
        assertEquals("小刚", child.studentName);
        assertEquals(klass.id, child.classId);
    }
}
