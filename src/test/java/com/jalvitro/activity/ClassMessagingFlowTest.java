/*
 * Runs the whole teacher journey through the app's own screens. A teacher registers, creates a
 * class and invites a parent whose child then joins the class. After that come messaging checks on
 * the result: read counts on a class notice, a note answered back and forth, and a forwarded
 * notice. The parent side is acted out by calling ClassEndpoints and MessagingEndpoints directly.
 * Every step opens the screen the previous one started, through Launch.next or
 * MessagingTestSupport.next. When a caller waits on a result, the test delivers the finished
 * screen's result back with MessagingTestSupport.returnResult.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.ClassTestSupport.click;
import static com.jalvitro.activity.ClassTestSupport.type;
import static com.jalvitro.activity.MessagingTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.AccountFlowTest;
import com.jalvitro.Launch;
import com.jalvitro.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountEndpoints;
import backend.ClassEndpoints;
import backend.MessagingEndpoints;
import backend.StubServer;

/**
 * Through the app alone: a teacher registers, creates a class and invites a registered parent, whose child joins it;
 * a class notice counts the child as a reader, a note to the child can be answered by the parent, and a notice
 * forwarded to the child reaches the child's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassMessagingFlowTest {

    /**
     * Starts the server once for both tests.
     */
    @BeforeClass
    public static void backend() throws Exception {
        StubServer.start();
    }

    @After
    public void freshPreferences() throws Exception {
        // Clears preferences after each test, so the next test starts signed out and registers
        // anew.
        AccountFlowTest.freshPreferences();
    }

    /**
     * A parent who registered on the parents' app with a child in another class; a teacher who registers, creates a
     * class and, from its members, invites the parent, which adds the child. Returns the app opened again.
     */
    private static MainActivity teacherWithAnInvitedChild(String phone, String parentPhone) throws Exception {
        // The parent's child starts in a separate class owned by id 990001; the invite later adds
        // the same child to the teacher's new class. Each call builds a new class.
        ClassEndpoints.parentWithChild(parentPhone, ClassEndpoints.createClass(990001, "兴趣班").id, "林小雨", "妈妈");
        AccountFlowTest.signedOut();
        // Granting the permissions first keeps the app from stopping on a permission request
        // during launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // When signed out, the launch lands on the register-or-login choice, hence the cast.
        RegistOrLoginActivity choice = (RegistOrLoginActivity) AccountFlowTest.launch();
        click(choice, R.id.tv_regist);
        RegistActivity regist = Launch.next(choice);
        type(regist, R.id.et_phone, phone);
        click(regist, R.id.checkbox_agree);
        click(regist, R.id.bt_regist);
        // Registration starts the next screen only after the server replies, so the test waits
        // before taking it.
        await(() -> shadowOf(regist).peekNextStartedActivity() != null);
        InitPasswordActivity init = Launch.next(regist);
        // The code is read back from the server's record of codes sent to this phone. The code
        // step, the name step and the password step all happen on one screen.
        await(() -> AccountEndpoints.codeSentTo(phone) != null);
        type(init, R.id.et_verification_code, AccountEndpoints.codeSentTo(phone));
        click(init, R.id.bt_continue);
        type(init, R.id.et_name, "林老师");
        click(init, R.id.bt_next_step);
        type(init, R.id.et_password, "abc123");
        click(init, R.id.bt_regist);
        AccountFlowTest.closes(init);

        MainActivity main = Launch.next(init);
        // The app is reached through the same create-class button that
        // createdClassIsListedInTheClassesTab uses.
        ClassJobsTest.classesTab(main).findViewById(R.id.bt_create_class).performClick();
        CreateClassActivity create = Launch.next(main);
        type(create, R.id.et_classname, "一年级一班");
        click(create, R.id.bt_create);
        await(create::isFinishing);
        CreateClassSuccessActivity success = Launch.next(create);
        click(success, R.id.rl_back);
        ClassMemberActivity members = Launch.next(success);
        await(() -> members.findViewById(R.id.ll_teacher).isShown());
        click(members, R.id.tv_invite_parents);
        // The invite button opens a popup window rather than a dialog; its item_pop_msg entry
        // leads to the invite screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_pop_msg).performClick();
        await(() -> shadowOf(members).peekNextStartedActivity() != null);
        InviteParentActivity invite = Launch.next(members);
        type(invite, R.id.et_classnumber, parentPhone);
        click(invite, R.id.bt_invite);
        ListView children = invite.findViewById(R.id.lv_students);
        // Entering the parent's phone lists that parent's children; exactly one is expected.
        await(() -> children.getAdapter() != null && children.getAdapter().getCount() == 1);
        // Clicking the child sends the invite, which adds the child to the class and closes the
        // screen.
        ClassTestSupport.clickRow(children, 0);
        await(invite::isFinishing);

        // Relaunches so the main screen reloads and shows the class with its new child; the caller
        // works from this instance.
        MainActivity again = (MainActivity) AccountFlowTest.launch();
        TextView title = ClassJobsTest.classesTab(again).findViewById(R.id.tv_center);
        await(() -> "一年级一班".equals(title.getText().toString()));
        return again;
    }

    /** Sends a notice to the whole class from the classes tab; returns the class's notices, listing it. */
    private static RecoderClassActivity sendNotice(MainActivity main, String text) throws Exception {
        click(main, R.id.rl_all_class);
        RecoderClassActivity notices = Launch.next(main);
        click(notices, R.id.tv_recoder_class_send_message);
        // A one-slot holder into which MessagingTestSupport.next stores the start request.
        // returnResult needs that request to send the composer's result back to the notice list.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity write = MessagingTestSupport.next(notices, CreateRecoderActivity.class, started);
        type(write, R.id.et_content, text);
        click(write, R.id.tv_create_recoder_send);
        await(write::isFinishing);
        // Without this result the list would not reload and would stay empty.
        MessagingTestSupport.returnResult(notices, started[0], write);
        await(() -> RecoderClassActivity.getRecordList(notices).size() == 1);
        return notices;
    }

    private static String readCount(RecoderClassActivity list) {
        // Builds row 0 with a throwaway parent; the label reads as readers/total, so "0/1" means
        // no reader yet out of one child.
        View row = RecoderClassActivity.getAdapter(list).getView(0, null, new FrameLayout(list));
        return ((TextView) row.findViewById(R.id.tv_read_num_)).getText().toString();
    }

    /** The child's page, opened from the child on the classes tab once it lists one note. */
    private static RecoderStudentActivity childsPage(MainActivity main) throws Exception {
        GridView grid = ClassJobsTest.classesTab(main).findViewById(R.id.gv_student);
        // The grid lists the class's children; item 0 is the invited child, the only one.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        RecoderStudentActivity page = Launch.next(main);
        await(() -> notes(page).getCount() == 1);
        return page;
    }

    private static ListAdapter notes(RecoderStudentActivity page) {
        ListView list = page.findViewById(R.id.lv_recoder_student);
        // The list carries header views, so counts are taken from the wrapped adapter to exclude
        // them.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aNoticeCountsTheInvitedChildAndANoteToItIsAnswered() throws Exception {
        MainActivity main = teacherWithAnInvitedChild("13900000071", "13600000071");
        RecoderClassActivity notices = sendNotice(main, "明天开家长会");
        assertEquals("0/1", readCount(notices));
        // the parent reads it
        int classId = notices.getIntent().getIntExtra("classId", 0);
        // The invited child is the class's only student, so the first key is that child's id.
        int child = ClassEndpoints.CLASSES.get(classId).students.keySet().iterator().next();
        // Marks the notice read from the parent's side; only the server changes, so the list must
        // be reopened to see it.
        MessagingEndpoints.read(RecoderClassActivity.getRecordList(notices).get(0).noteID, child, false);
        click(main, R.id.rl_all_class);
        RecoderClassActivity again = Launch.next(main);
        await(() -> RecoderClassActivity.getRecordList(again).size() == 1
                && RecoderClassActivity.getRecordList(again).get(0).read == 1);
        // After the reload the one child counts as a reader.
        assertEquals("1/1", readCount(again));

        // a note to some students of the class: the class lets parents reply, so the composer does not ask
        click(main, R.id.rl_send_more);
        RecoderManyPeopleActivity many = Launch.next(main);
        click(many, R.id.tv_recoder_many_people_send_message);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ManyPeopleListActivity picker = MessagingTestSupport.next(many, ManyPeopleListActivity.class, started);
        ListView students = picker.findViewById(R.id.lv_students);
        // Selects the first and only child before confirming the picker.
        students.performItemClick(students.getAdapter().getView(0, null, students), 0, 0);
        click(picker, R.id.bt_ok);
        CreateManyPeopleRecoderActivity note = MessagingTestSupport.next(picker, CreateManyPeopleRecoderActivity.class, started);
        type(note, R.id.et_content, "请带水彩笔");
        click(note, R.id.tv_create_recoder_send);
        // Sending still raises a dialog with tv_ok; the test waits for it and confirms.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        await(note::isFinishing);

        // the parent replies; the teacher sees the reply on the child's page and answers it
        int noteId = MessagingEndpoints.notes.values().stream().filter(n -> "请带水彩笔".equals(n.text)).findFirst().get().id;
        MessagingEndpoints.parentReply(noteId, child, "好的，谢谢老师");
        RecoderStudentActivity page = childsPage(main);
        View row = notes(page).getView(0, null, new FrameLayout(page));
        // Opening the row's private-letter section loads the replies under that note.
        row.findViewById(R.id.rl_private_letter).performClick();
        ListView replies = row.findViewById(R.id.lv_reply);
        await(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
        // The reply button on the row opens the page's reply box, so the text is typed into the
        // page and not into the row.
        row.findViewById(R.id.btn_reply_parent).performClick();
        type(page, R.id.et_reply, "不客气");
        click(page, R.id.btn_reply);
        // The answer counts only once the server records it against the same note id.
        await(() -> MessagingEndpoints.replies.stream().anyMatch(r -> r.noteId == noteId && "不客气".equals(r.message)));
    }

    @Test
    public void aNoticeForwardedToTheChildIsOnItsPage() throws Exception {
        MainActivity main = teacherWithAnInvitedChild("13900000072", "13600000072");
        RecoderClassActivity notices = sendNotice(main, "周五交作业");
        // Opens the context menu of notice row 0 and picks forward.
        MessagingTestSupport.menu(notices, 0, R.id.item_forward);
        SendUrlActivity picker = Launch.next(notices);
        ListView classes = picker.findViewById(R.id.lv_class_members);
        // Forces the outer list to create its rows, so getChildAt returns a view; the nested
        // student list inside it needs the same.
        shadowOf(classes).populateItems();
        ListView children = classes.getChildAt(0).findViewById(R.id.lv_students);
        shadowOf(children).populateItems();
        // Selects the invited child, the only student in the first class.
        children.getChildAt(0).performClick();
        click(picker, R.id.tv_title_right);
        CreateRecoderActivity forward = Launch.next(picker);
        // Sends without typing, so the forwarded text must come from the notice itself.
        click(forward, R.id.tv_create_recoder_send);
        await(forward::isFinishing);
        RecoderStudentActivity page = childsPage(main);
        // The child's page shows the forwarded notice with its original text.
        assertEquals("周五交作业", ((TextView) notes(page).getView(0, null, new FrameLayout(page))
                .findViewById(R.id.tv_contentText)).getText().toString());
    }
}
