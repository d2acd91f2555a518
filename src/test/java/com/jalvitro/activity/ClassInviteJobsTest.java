/*
 * Robolectric tests that drive the class invitation, merge, search, join-request and older class
 * screens against an in-process stub backend, then check both the stub's state and the local
 * database. Before each test a fresh teacher logs in and creates a class; the stub's record of
 * that class is held in klass so assertions can read what the backend received. Tests move between
 * screens through the support helpers: next takes the intent a screen started and open launches
 * the target activity with it. Actions that end in network calls are checked through await, and
 * preferences are cleared after every test.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.ClassJobsTest.createClass;
import static com.jalvitro.activity.ClassJobsTest.createdClassId;
import static com.jalvitro.activity.ClassJobsTest.membersOf;
import static com.jalvitro.activity.ClassTestSupport.open;
import static com.jalvitro.activity.ClassTestSupport.phone;
import static com.jalvitro.activity.ClassTestSupport.await;
import static com.jalvitro.activity.ClassTestSupport.click;
import static com.jalvitro.activity.ClassTestSupport.clickInDialog;
import static com.jalvitro.activity.ClassTestSupport.clickRow;
import static com.jalvitro.activity.ClassTestSupport.login;
import static com.jalvitro.activity.ClassTestSupport.next;
import static com.jalvitro.activity.ClassTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import app.db.ClassDao;
import app.db.StudentDao;
import backend.ClassEndpoints;
import backend.StubServer;

/** Inviting parents and teachers, merging and searching students, join requests, and the older class screens. */
@RunWith(RobolectricTestRunner.class)
public class ClassInviteJobsTest {
    /**
     * Shared by all tests in the run; each setup adds 10, so the ids a test derives (me, me + 1,
     * me + 2, me + 3) never overlap with another test's.
     */
    private static int nextId = 900;
    /**
     * Logged-in teacher id, also used as a suffix in phone numbers and class names so each test's
     * data is unique in the shared stub.
     */
    private int me;
    private int classId;
    /**
     * The stub server's own record of the test class; tests read its students and teachers maps to
     * see what the screens sent.
     */
    private ClassEndpoints.Klass klass;

    /**
     * Runs once before any setup, so login and class creation in every test already have a
     * backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StubServer.start();
    }

    @Before
    public void logInWithAClass() {
        // The compound assignment returns the updated counter: the first test to run gets 910, the
        // next 920, and so on, whatever the test order.
        me = nextId += 10;
        login(me, "陈老师", phone("138", me));
        // The name carries me so the class-list and class-search tests can pick out exactly this
        // test's class.
        classId = createdClassId(createClass("班级" + me));
        // Looked up after creation so it refers to the class that was just made.
        klass = ClassEndpoints.CLASSES.get(classId);
    }

    @After
    public void tearDown() {
        // Clears saved preferences so the next test's login does not inherit this one's session.
        ClassTestSupport.forgetPreferences();
    }

    /**
     * popupItem 1 opens the parent invitation; any other value opens the teacher one. After the
     * button, the popup's message entry is clicked; the await is needed because the next screen
     * may start only after that click has been handled.
     */
    private Intent fromMembers(int popupItem) {
        ClassMemberActivity member = membersOf(classId);
        click(member, popupItem == 1 ? R.id.tv_invite_parents : R.id.tv_invite_teacher);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_pop_msg).performClick();
        await(() -> shadowOf(member).peekNextStartedActivity() != null);
        return next(member);
    }

    @Test
    public void inviteAParentWhoIsNotRegisteredSendsATextMessage() {
        // The number is not registered with the stub, so the invite should end in a text message,
        // seen as an SMS entry whose first element is that number.
        InviteParentActivity invite = open(InviteParentActivity.class, fromMembers(1));
        type(invite, R.id.et_classnumber, phone("150", me));
        click(invite, R.id.bt_invite);
        assertTrue(await(() -> ClassEndpoints.SMS.stream().anyMatch(s -> s[0].equals(phone("150", me)))));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
    }

    @Test
    public void inviteARegisteredParentAddsTheirChild() {
        // The child is placed in a class owned by another teacher, so it is a candidate to be
        // added here; choosing the one listed row must add it to both the stub class and the local
        // student table.
        ClassEndpoints.Klass other = ClassEndpoints.createClass(me + 1, "兴趣班");
        ClassEndpoints.parentWithChild(phone("151", me), other.id, "林小雨", "妈妈");
        InviteParentActivity invite = open(InviteParentActivity.class, fromMembers(1));
        type(invite, R.id.et_classnumber, phone("151", me));
        click(invite, R.id.bt_invite);
        ListView children = invite.findViewById(R.id.lv_students);
        assertTrue(await(() -> children.getAdapter().getCount() == 1));
        clickRow(children, 0);
        assertTrue(await(invite::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        // The class had no students before, so the first value is the child just added.
        assertEquals("林小雨", klass.students.values().iterator().next().name);
        assertEquals(1, new StudentDao(invite).getStudentsByClass(String.valueOf(me), classId).size());
    }

    @Test
    public void aSecondNumberWithNoOtherChildListsNoneOfTheFirstNumbersChildren() {
        // The first parent's child is in another class and is listed; the second parent's only
        // child is already in this class, so the list must drop to zero rather than keep the first
        // number's children.
        ClassEndpoints.Klass other = ClassEndpoints.createClass(me + 1, "兴趣班");
        ClassEndpoints.parentWithChild(phone("155", me), other.id, "林小雨", "妈妈");
        ClassEndpoints.parentWithChild(phone("156", me), classId, "王小明", "爸爸");
        InviteParentActivity invite = open(InviteParentActivity.class, fromMembers(1));
        type(invite, R.id.et_classnumber, phone("155", me));
        click(invite, R.id.bt_invite);
        ListView children = invite.findViewById(R.id.lv_students);
        assertTrue(await(() -> children.getAdapter().getCount() == 1));
        // back to the number, and a parent whose only child is already in the class
        click(invite, R.id.rl_back);
        type(invite, R.id.et_classnumber, phone("156", me));
        click(invite, R.id.bt_invite);
        assertTrue(await(() -> children.getAdapter().getCount() == 0));
    }

    @Test
    public void inviteAParentForAnotherChildByName() {
        ClassEndpoints.Klass other = ClassEndpoints.createClass(me + 1, "兴趣班");
        ClassEndpoints.parentWithChild(phone("152", me), other.id, "何小东", "爸爸");
        InviteParentActivity invite = open(InviteParentActivity.class, fromMembers(1));
        type(invite, R.id.et_classnumber, phone("152", me));
        click(invite, R.id.bt_invite);
        // Waits until the children list is shown before choosing to invite for a different child.
        await(() -> invite.findViewById(R.id.sv_students).isShown());
        click(invite, R.id.tv_invite_other_parent);
        type(invite, R.id.et_stu_name, "何小南");
        click(invite, R.id.tv_title_right);
        assertTrue(await(invite::isFinishing));
        // The typed name, not the existing child, must be the student added to the class.
        assertEquals("何小南", klass.students.values().iterator().next().name);
    }

    @Test
    public void inviteATeacherIntoTheClass() {
        // Registers a teacher with id me + 2; after confirming, the class's teachers map is
        // expected to hold that id with the value 1.
        ClassEndpoints.teacher(me + 2, "黄老师", phone("153", me));
        InviteTeacherActivity invite = open(InviteTeacherActivity.class, fromMembers(2));
        type(invite, R.id.et_classnumber, phone("153", me));
        click(invite, R.id.bt_add);
        assertTrue(await(() -> invite.findViewById(R.id.ll_ensure_information).isShown()));
        click(invite, R.id.bt_ok);
        assertTrue(await(invite::isFinishing));
        assertEquals(Integer.valueOf(1), klass.teachers.get(me + 2));
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
    }

    @Test
    public void invitingAnUnregisteredTeacherTextsThem() {
        // Opened directly with a classId extra, skipping the members screen.
        InviteTeacherActivity invite = open(InviteTeacherActivity.class, new Intent().putExtra("classId", classId));
        type(invite, R.id.et_classnumber, phone("154", me));
        click(invite, R.id.bt_add);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        // No await here, because the dialog awaited just above appears only after the invite
        // request has been handled.
        assertTrue(ClassEndpoints.SMS.stream().anyMatch(s -> s[0].equals(phone("154", me))));
        clickInDialog(R.id.tv_ok);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void mergeTwoStudentsWithTheSameName() {
        // Two parents each register a child with the same name in this class, which gives the
        // merge screen a pair to offer.
        ClassEndpoints.parentWithChild(phone("155", me), classId, "刘洋", "爸爸");
        ClassEndpoints.parentWithChild(phone("156", me), classId, "刘洋", "妈妈");
        ClassMemberActivity member = membersOf(classId);
        click(member, R.id.ll_mergr_students);
        MergeStudentsActivity merge = open(MergeStudentsActivity.class, next(member));
        assertTrue(await(() -> merge.findViewById(R.id.activity_merge_students_tv_merge).isShown()));
        click(merge, R.id.activity_merge_students_tv_merge);
        SelectStudentNameActivity select = open(SelectStudentNameActivity.class, next(merge));
        click(select, R.id.activity_select_students_name_tv_merge);
        // A merge leaves one student that carries both parents.
        assertTrue(await(() -> klass.students.size() == 1));
        assertEquals(2, klass.students.values().iterator().next().parents.size());
        clickInDialog(R.id.tv_know);
        // The selection screen is expected to finish with result code 25.
        assertEquals(25, shadowOf(select).getResultCode());
    }

    @Test
    public void searchStudentsOfTheClass() {
        ClassEndpoints.parentWithChild(phone("157", me), classId, "马小跳", "爸爸");
        ClassEndpoints.parentWithChild(phone("158", me), classId, "唐飞", "妈妈");
        ClassMemberActivity member = membersOf(classId);
        // Waits for the member list to load so the search screen has students to filter.
        await(() -> member.findViewById(R.id.ll_student).isShown());
        click(member, R.id.rl_search);
        SearchStudentActivity search = open(SearchStudentActivity.class, next(member));
        type(search, R.id.et_search_name, "马");
        ListView found = search.findViewById(R.id.lv_stu);
        // Checked without await, so the filter must apply as soon as the text is typed.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("马小跳", ((com.jalvitro.bean.Student) found.getAdapter().getItem(0)).studentName);
    }

    @Test
    public void approveAParentsRequestToJoin() {
        // The returned Audit is the stub's own record, so its status changes when the review
        // screen answers it; agreeing is expected to set "1" and add the student.
        ClassEndpoints.Audit request = ClassEndpoints.applyToJoin(classId, "2", 0, "蒋小花", phone("159", me), "妈妈");
        HistoryOfApplyingToJoinTheClassActivity history = open(HistoryOfApplyingToJoinTheClassActivity.class, new Intent());
        ListView pending = history.findViewById(R.id.lv_to_be_review);
        assertTrue(await(() -> pending.getAdapter().getCount() == 1));
        clickRow(pending, 0);
        ApplyingToJoinClassParentActivity applying = open(ApplyingToJoinClassParentActivity.class, next(history));
        click(applying, R.id.tv_agree_join);
        assertTrue(await(() -> "1".equals(request.status)));
        assertEquals("蒋小花", klass.students.values().iterator().next().name);
    }

    @Test
    public void refuseATeachersRequestToJoin() {
        // A request under user id me + 3; refusing should set status "2" and leave that id out of
        // the class's teachers.
        ClassEndpoints.Audit request = ClassEndpoints.applyToJoin(classId, "1", me + 3, "韩老师", phone("160", me), "");
        HistoryOfApplyingToJoinTheClassActivity history = open(HistoryOfApplyingToJoinTheClassActivity.class, new Intent());
        ListView pending = history.findViewById(R.id.lv_to_be_review);
        assertTrue(await(() -> pending.getAdapter().getCount() == 1));
        clickRow(pending, 0);
        ApplyingToJoinClassTeacherActivity applying = open(ApplyingToJoinClassTeacherActivity.class, next(history));
        click(applying, R.id.tv_refuse_join);
        assertTrue(await(() -> "2".equals(request.status)));
        assertTrue(!klass.teachers.containsKey(me + 3));
    }

    @Test
    public void myClassesListLeadsToClassManagement() {
        MyClassActivity mine = open(MyClassActivity.class, new Intent());
        ListView list = mine.findViewById(R.id.lv_my_class);
        // The class made in setup is expected to be the last row of the list.
        assertEquals("班级" + me, ((ClassBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).className);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        Intent manage = next(mine);
        // Clicking a row must pass that class's id to the management screen under the key
        // "classId".
        assertEquals(classId, manage.getIntExtra("classId", 0));
        ClassManagementActivity management = open(ClassManagementActivity.class, manage);
        assertEquals("班级" + me, ((TextView) management.findViewById(R.id.tv_class_name)).getText().toString());
    }

    @Test
    public void addStudentFromClassManagement() {
        // Opened directly with the class id; a parent number plus a child name should add the
        // child and finish with RESULT_OK.
        AddStudentActivity add = open(AddStudentActivity.class, new Intent().putExtra("classId", classId));
        type(add, R.id.et_parent_member, phone("161", me));
        type(add, R.id.et_child_name, "曹小宝");
        click(add, R.id.tv_add);
        assertTrue(await(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("曹小宝", klass.students.values().iterator().next().name);
    }

    @Test
    public void searchClassesByName() {
        SearchClassActivity search = open(SearchClassActivity.class, new Intent());
        // The name is unique to this test, so exactly one class should match.
        type(search, R.id.et_search_name, "班级" + me);
        ListView classes = search.findViewById(R.id.lv_classes);
        assertEquals(1, classes.getAdapter().getCount());
    }

    @Test
    public void newClassInviteFlowCreatesTheClass() {
        NewClassInviteParentActivity1 invite = open(NewClassInviteParentActivity1.class,
                new Intent().putExtra("className", "新班" + me));
        // Drains every intent started while the screen was being set up, so the next intent read
        // is the one from the click below.
        while (next(invite) != null) {
            // screens the set-up started
        }
        click(invite, R.id.activity_new_class_invite_parent_wx);
        assertTrue(await(() -> shadowOf(invite).peekNextStartedActivity() != null));
        Intent page = next(invite);
        assertEquals(NewClassInviteParentActivity.class.getName(), page.getComponent().getClassName());
        // The started page carries the id of the new class, which is checked against both the stub
        // and the local class table for this teacher.
        int newId = page.getIntExtra("classId", 0);
        assertEquals("新班" + me, ClassEndpoints.CLASSES.get(newId).name);
        assertEquals("新班" + me, new ClassDao(invite).findClass(String.valueOf(me), newId).className);
    }
}
