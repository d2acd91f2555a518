/*
 * Drives the class-management screens under Robolectric and checks each result in three places:
 * the screen's own views and result, the server state in ClassEndpoints, and the local DAOs. Each
 * test logs in under a new teacher id and builds its class through createClass. Each next screen
 * is opened from the Intent the previous screen started. Where the screen under test expects
 * onActivityResult, its result is handed back with receiveResult. StubServer starts once for the
 * class. Preferences are cleared after every test, so the next login begins without the last one's
 * settings. ClassMessagingFlowTest reuses the static helpers classesTab and createClass.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.fragment.ClassesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.ClassDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import backend.ClassEndpoints;
import backend.StubServer;

/** Creating, joining, renaming, handing over and deleting classes, and the members hub, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
    /**
     * Teacher ids are shared across the tests of this class and grow by 10 per test, so the first
     * test runs as 710, the next as 720, and so on. The extra teachers added as me + 3 to me + 7
     * therefore stay below the next test's id and never collide with it. This range also stays
     * clear of ClassJoinJobsTest, which starts at 600.
     */
    private static int nextId = 700;
    private int me;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test; every screen here talks to this server.
        StubServer.start();
    }

    @Before
    public void logIn() {
        // Claims the next id before logging in, so no two tests share a teacher, class owner or
        // local rows.
        me = nextId += 10;
        login(me, "王老师", phone("138", me));
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a failed login state does not leak into the next test.
        ClassTestSupport.forgetPreferences();
    }

    /** Creates a class on CreateClassActivity as the teacher does; returns the screen once it has finished. */
    static CreateClassActivity createClass(String name) {
        // Started with an empty Intent, the way the classes tab's create button starts it.
        CreateClassActivity create = open(CreateClassActivity.class, new Intent());
        type(create, R.id.et_classname, name);
        click(create, R.id.bt_create);
        // Creation finishes the screen only after the server call returns, so this waits for that
        // round trip; a false result fails the test here.
        assertTrue(await(create::isFinishing));
        return create;
    }

    static int createdClassId(CreateClassActivity create) {
        // The new class's id travels back in the result Intent under "classId"; 0 means the extra
        // was missing.
        return shadowOf(create).getResultIntent().getIntExtra("classId", 0);
    }

    /** The members hub as CreateClassSuccessActivity's back button opens it. */
    static ClassMemberActivity membersOf(int classId) {
        // Opened directly with the same "classId" extra that the success screen's back button puts
        // in its Intent (see successScreenLeadsToTheMembersOfTheNewClass).
        ClassMemberActivity member = open(ClassMemberActivity.class, new Intent().putExtra("classId", classId));
        // Waits until the teacher section is visible, which signals the members have loaded, so
        // later clicks hit a filled screen. The wait is not asserted; a test that needs the
        // students checks ll_student itself.
        await(() -> member.findViewById(R.id.ll_teacher).isShown());
        return member;
    }

    /** The classes tab of the main screen. */
    static View classesTab(MainActivity main) {
        // Searches the fragment manager for the ClassesFragment rather than relying on a tab
        // position.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassesFragment) {
                return f.getView();
            }
        }
        // Fails the calling test when the main screen has no classes tab.
        throw new AssertionError("no classes tab");
    }

    @Test
    public void createdClassIsListedInTheClassesTab() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = classesTab(host);
        // A new teacher has no classes yet, so the tab must first show its empty layout.
        assertTrue(await(() -> tab.findViewById(R.id.rl_no_class).isShown()));
        tab.findViewById(R.id.bt_create_class).performClick();
        // The button only starts CreateClassActivity; the test then opens that screen itself
        // through createClass.
        Intent toCreate = next(host);
        assertEquals(CreateClassActivity.class.getName(), toCreate.getComponent().getClassName());

        CreateClassActivity create = createClass("三年级二班");
        Intent success = next(create);
        // Compares the success screen's extras with the class the server actually stored. This
        // proves the number and QR link come from the server reply.
        ClassEndpoints.Klass created = ClassEndpoints.CLASSES.get(createdClassId(create));
        assertEquals("三年级二班", created.name);
        assertEquals(created.number, success.getStringExtra("classNumber"));
        assertEquals(created.qrUrl, success.getStringExtra("url"));

        // Delivers the create screen's result to the main screen as if it had come back from
        // startActivityForResult. Robolectric does not do this by itself. This is what makes the
        // tab reload and show the new class name.
        shadowOf(host).receiveResult(toCreate, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(await(() -> "三年级二班".equals(((TextView) tab.findViewById(R.id.tv_center)).getText().toString())));
    }

    @Test
    public void successScreenLeadsToTheMembersOfTheNewClass() {
        CreateClassActivity create = createClass("一年级一班");
        CreateClassSuccessActivity success = open(CreateClassSuccessActivity.class, next(create));
        // The back button on the success screen goes on to the members hub, not back to the list.
        click(success, R.id.rl_back);
        Intent members = next(success);
        assertEquals(ClassMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(createdClassId(create), members.getIntExtra("classId", 0));
        // The success screen closes itself as it opens the hub.
        assertTrue(success.isFinishing());
    }

    @Test
    public void membersHubListsTheClassFromTheServer() {
        int classId = createdClassId(createClass("二年级四班"));
        // Adds one child with a parent to the class on the server only; the hub must fetch it.
        ClassEndpoints.parentWithChild("13700000001", classId, "张小明", "爸爸");
        ClassEndpoints.teacher(me + 3, "赵老师", phone("137", me));
        // Makes the extra teacher a member of the class, so the hub should list two teachers: the
        // creator and this one.
        ClassEndpoints.CLASSES.get(classId).teachers.put(me + 3, 1);
        ClassMemberActivity member = membersOf(classId);
        assertTrue(await(() -> member.findViewById(R.id.ll_student).isShown()));
        assertEquals(1, ((ListView) member.findViewById(R.id.lv_student)).getAdapter().getCount());
        assertEquals(2, ((ListView) member.findViewById(R.id.lv_teacher)).getAdapter().getCount());
        // The hub also writes the fetched teachers into the local database under the logged-in
        // teacher's id.
        assertEquals(2, new TeacherDao(member).queryTeachersByClass(String.valueOf(me), classId).size());
    }

    @Test
    public void renameClassFromTheMembersHub() {
        int classId = createdClassId(createClass("旧名字"));
        ClassMemberActivity member = membersOf(classId);
        click(member, R.id.ll_class_name);
        Intent toRename = next(member);
        UpdateClassNameActivity rename = open(UpdateClassNameActivity.class, toRename);
        type(rename, R.id.et_class_name, "新名字");
        // The title's right-hand button saves the name; the screen finishes only after the server
        // accepts it.
        click(rename, R.id.tv_title_right);
        assertTrue(await(rename::isFinishing));
        assertEquals("新名字", ClassEndpoints.CLASSES.get(classId).name);
        // Passes no data back, so the hub must take the new name from its own state or a reload
        // rather than from the Intent.
        shadowOf(member).receiveResult(toRename, shadowOf(rename).getResultCode(), null);
        assertEquals("新名字", ((TextView) member.findViewById(R.id.tv_class_name)).getText().toString());
    }

    @Test
    public void handTheClassToAnotherTeacher() {
        int classId = createdClassId(createClass("六年级一班"));
        ClassEndpoints.teacher(me + 4, "钱老师", phone("136", me));
        // Gives the class a second teacher to hand it to; without one the teacher list would be
        // empty.
        ClassEndpoints.CLASSES.get(classId).teachers.put(me + 4, 1);
        ClassMemberActivity member = membersOf(classId);
        // Waits for both teachers to load, because the hand-over entry works on the loaded list.
        assertTrue(await(() -> ((ListView) member.findViewById(R.id.lv_teacher)).getAdapter().getCount() == 2));
        click(member, R.id.ll_transform_class);
        TransferClassTeacherListActivity list = open(TransferClassTeacherListActivity.class, next(member));
        // Row 0 is the only other teacher, since the list does not include the logged-in one.
        clickRow(list.findViewById(R.id.lv_teachers), 0);
        clickInDialog(R.id.tv_ok);
        assertTrue(await(list::isFinishing));
        // After the hand-over the chosen teacher's value becomes 0, and the former owner stays in
        // the class with the value 1. That is the value the other teachers here were seeded with.
        assertEquals(Integer.valueOf(0), ClassEndpoints.CLASSES.get(classId).teachers.get(me + 4));
        assertEquals(Integer.valueOf(1), ClassEndpoints.CLASSES.get(classId).teachers.get(me));
        // RESULT_OK is what lets the hub know the class changed hands.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void deleteWithTransferLeavesTheClassToTheChosenTeacher() {
        int classId = createdClassId(createClass("七年级二班"));
        // A class with a student and another teacher is not deleted outright; confirming the
        // delete leads to the teacher list instead.
        ClassEndpoints.parentWithChild("13700000002", classId, "孙小红", "妈妈");
        ClassEndpoints.teacher(me + 5, "周老师", phone("135", me));
        ClassEndpoints.CLASSES.get(classId).teachers.put(me + 5, 1);
        ClassMemberActivity member = membersOf(classId);
        assertTrue(await(() -> member.findViewById(R.id.ll_student).isShown()));
        click(member, R.id.tv_delete_class);
        clickInDialog(R.id.tv_ok);
        Intent toList = next(member);
        // The list is started with a "type" extra of exactly 2 on this delete path.
        assertEquals(2, toList.getIntExtra("type", 0));
        TransferClassTeacherListActivity list = open(TransferClassTeacherListActivity.class, toList);
        clickRow(list.findViewById(R.id.lv_teachers), 0);
        clickInDialog(R.id.tv_ok);
        assertTrue(await(list::isFinishing));
        ClassEndpoints.Klass kept = ClassEndpoints.CLASSES.get(classId);
        assertEquals(Integer.valueOf(0), kept.teachers.get(me + 5));
        // Unlike a plain hand-over, here the former owner leaves the class entirely.
        assertFalse(kept.teachers.containsKey(me));
        // The class is also gone from the logged-in teacher's local database.
        assertNull(new ClassDao(list).findClass(String.valueOf(me), classId));
    }

    @Test
    public void leavingTheTeacherListIsNoDeletion() {
        int classId = createdClassId(createClass("八年级一班"));
        ClassEndpoints.parentWithChild("13700000005", classId, "钱小多", "爸爸");
        ClassEndpoints.teacher(me + 7, "陈老师", phone("133", me));
        ClassEndpoints.CLASSES.get(classId).teachers.put(me + 7, 1);
        ClassMemberActivity member = membersOf(classId);
        assertTrue(await(() -> member.findViewById(R.id.ll_student).isShown()));
        click(member, R.id.tv_delete_class);
        clickInDialog(R.id.tv_ok);
        Intent toList = next(member);
        TransferClassTeacherListActivity list = open(TransferClassTeacherListActivity.class, toList);
        // Leaves the list with its back button and without choosing a teacher.
        click(list, R.id.rl_back);
        // Hands whatever result code the list set back to the hub; the hub must neither close nor
        // have deleted the class.
        shadowOf(member).receiveResult(toList, shadowOf(list).getResultCode(), null);
        assertFalse(member.isFinishing());
        assertNotNull(ClassEndpoints.CLASSES.get(classId));
    }

    @Test
    public void deletedClassLeavesTheClassesTab() {
        int classId = createdClassId(createClass("九年级五班"));
        // The main screen is built after the class exists, so its tab shows it. The title view is
        // kept so the same instance can be watched after the delete.
        TextView title = classesTab(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.tv_center);
        assertTrue(await(() -> "九年级五班".equals(title.getText().toString())));
        ClassMemberActivity member = membersOf(classId);
        // With no students or other teachers, confirming deletes the class at once and closes the
        // hub.
        click(member, R.id.tv_delete_class);
        clickInDialog(R.id.tv_ok);
        assertTrue(await(member::isFinishing));
        assertNull(ClassEndpoints.CLASSES.get(classId));
        assertNull(new ClassDao(member).findClass(String.valueOf(me), classId));
        // The tab that was already open must drop to its empty title without being rebuilt.
        assertTrue(await(() -> "暂无班级".equals(title.getText().toString())));
    }

    @Test
    public void removeAParentAndTheirChild() {
        int classId = createdClassId(createClass("一年级三班"));
        ClassEndpoints.parentWithChild("13700000003", classId, "吴小刚", "爸爸");
        ClassMemberActivity member = membersOf(classId);
        assertTrue(await(() -> member.findViewById(R.id.ll_student).isShown()));
        click(member, R.id.ll_remove_member);
        Intent toDelete = next(member);
        DeleteClassMemberActivity delete = open(DeleteClassMemberActivity.class, toDelete);
        ListView parents = delete.findViewById(R.id.lv_student);
        // Builds row 0 straight from the adapter, with no convertView, and clicks its delete
        // control. This works because the row's listeners are set in getView, even though the row
        // is not attached to the list.
        parents.getAdapter().getView(0, null, parents).findViewById(R.id.tv_cha).performClick();
        clickInDialog(R.id.tv_ok);
        // The parent's removal must also remove their child from the class on the server.
        assertTrue(await(() -> ClassEndpoints.CLASSES.get(classId).students.isEmpty()));
        await(() -> new StudentDao(delete).getStudentsByClass(String.valueOf(me), classId).isEmpty());
        click(delete, R.id.rl_back);
        // Going back reports RESULT_OK together with the hasDeleteStu flag, which is how the hub
        // learns that students were removed.
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertTrue(shadowOf(delete).getResultIntent().getBooleanExtra("hasDeleteStu", false));
        shadowOf(member).receiveResult(toDelete, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        // With the only child gone, the hub hides its student section.
        assertFalse(member.findViewById(R.id.ll_student).isShown());
    }

    @Test
    public void exportTheAddressBookByMail() {
        int classId = createdClassId(createClass("二年级一班"));
        ClassEndpoints.parentWithChild("13700000004", classId, "郑小丽", "妈妈");
        ClassMemberActivity member = membersOf(classId);
        click(member, R.id.ll_export_address_book);
        // The export entry opens a dialog that asks for a mail address; it is the most recent
        // dialog.
        TextView email = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_email);
        email.setText("wang" + me + "@school.example");
        clickInDialog(R.id.tv_ok);
        // The server records each mail as an array: the address first, then a body that must list
        // the class's child.
        assertTrue(await(() -> ClassEndpoints.MAILS.stream().anyMatch(m -> m[0].equals("wang" + me + "@school.example")
                && m[1].contains("郑小丽"))));
        // The address typed here is also saved on the local user record of the logged-in teacher.
        assertTrue(await(() -> ("wang" + me + "@school.example").equals(
                new app.db.UserDao(member).queryUser(String.valueOf(me)).email)));
    }

    @Test
    public void switchParentsRepliesOff() {
        int classId = createdClassId(createClass("三年级一班"));
        // Reads the class back from the local database that class creation filled; the screen
        // takes it as the "cla" extra.
        ClassBean cla = new ClassDao(RuntimeEnvironment.getApplication()).findClass(String.valueOf(me), classId);
        ClassesActivity classes = open(ClassesActivity.class, new Intent().putExtra("cla", cla));
        // Waits for the reply box to show checked, the state a new class starts in.
        await(() -> ((android.widget.CheckBox) classes.findViewById(R.id.cb_class_reply)).isChecked());
        click(classes, R.id.rl_replayable);
        clickInDialog(R.id.tv_ok);
        // Confirming switches the server flag isReply to 1, and the local copy then reports that
        // replies are not allowed.
        assertTrue(await(() -> ClassEndpoints.CLASSES.get(classId).isReply == 1));
        assertTrue(await(() -> !new ClassDao(classes).isCanReply(String.valueOf(me), classId)));
    }

    @Test
    public void claimTransferAsksTheOtherTeacher() {
        int classId = createdClassId(createClass("四年级二班"));
        // The other teacher exists on the server but is not in the class.
        ClassEndpoints.teacher(me + 6, "冯老师", phone("134", me));
        ClassManagementActivity manage = open(ClassManagementActivity.class, new Intent().putExtra("classId", classId));
        click(manage, R.id.rl_transfer_class);
        TransferOfClassActivity claim = open(TransferOfClassActivity.class, next(manage));
        // The claim screen looks up the teacher by phone.
        type(claim, R.id.et_phone, phone("134", me));
        click(claim, R.id.bt_transfer);
        // The confirm dialog must name the teacher found by that phone before anything is sent.
        assertTrue(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content))
                .getText().toString().contains("冯老师")));
        clickInDialog(R.id.tv_ok);
        // A claim is stored with the class id as text in its first field; the class itself must
        // survive, because a claim only asks.
        assertTrue(await(() -> ClassEndpoints.CLAIMS.stream().anyMatch(c -> c[0].equals(String.valueOf(classId)))));
        assertNotNull(ClassEndpoints.CLASSES.get(classId));
    }
}
