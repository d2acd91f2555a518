/*
 * Forwards a file from the files tab through ShareFileActivity against the StubServer, then reads
 * the outcome back over HTTP from the server's history endpoint. Each test registers its own
 * teacher with a distinct phone number and class id, so tests sharing one server do not see each
 * other's data. After adding one file on the server and signing in, each test seeds the local
 * ClassDao, StudentDao or ContactDao rows that the share page lists. It then opens the files tab,
 * clicks the share entry in the third row's menu, and builds the share page from the intent
 * FilesTestSupport.started returns for the tab.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static com.jalvitro.files.FilesTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalvitro.R;
import com.jalvitro.activity.ShareFileActivity;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.Student;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.db.ClassDao;
import app.db.ContactDao;
import app.db.StudentDao;
import backend.AccountEndpoints;
import backend.FilesEndpoints;
import backend.StubServer;

/** A file of the files tab forwarded as a message to a class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesForwardTest {

    /**
     * Endpoint paths are appended to this address with no separator added.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; every test reuses this server and its stored messages.
        base = StubServer.start();
    }

    /** A class's messages as the server lists them. */
    private static JSONArray classMessages(int classId) throws Exception {
        // setDoOutput turns the request into a POST, and the body is sent form-encoded as
        // classId=<id>.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "bjrecord/getHistoryRecord").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("classId=" + classId).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The reply is parsed as JSON, and its "responseData" array holds the class's
            // messages, newest position 0 being read by the tests.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("responseData");
        }
    }

    @Test
    public void aFileIsForwardedToAClassAndReachesItsMessages() throws Exception {
        String me = AccountEndpoints.addTeacher("13900000301", "pw", "吴老师").userId;
        FilesEndpoints.addFile(me, "作息表.pdf", new byte[]{9}, "0");
        FilesTestSupport.signIn(me);
        // the teacher's class with one student, as the classes tab keeps them
        Context context = RuntimeEnvironment.getApplication();
        // The class and its student are written to the local database only, which is where the
        // share page gets its choices.
        ClassBean klass = new ClassBean();
        klass.classId = 9801;
        klass.className = "三年二班";
        new ClassDao(context).addClass(me, klass);
        Student student = new Student();
        student.studentId = 5;
        student.studentName = "小明";
        student.classId = 9801;
        new StudentDao(context).addStudent(me, student);
        FragmentActivity tab = FilesTestSupport.openFilesTab(me);
        ListView list = FilesTestSupport.filesList(tab);
        // await returns whether the condition held in time, so a timeout fails the assertion
        // instead of hanging.
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        FilesTestSupport.menu(list, 2).findViewById(R.id.rl_pop_file_share).performClick();
        ShareFileActivity page = Robolectric.buildActivity(ShareFileActivity.class, FilesTestSupport.started(tab)).setup().get();
        ListView classes = page.findViewById(R.id.lv_class_members);
        // The one seeded class gives exactly one row.
        assertEquals(1, classes.getAdapter().getCount());
        row(classes, 0).performClick();
        // The title's right button opens a confirm dialog, whose content names the picked class.
        page.findViewById(R.id.tv_title_right).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("三年二班", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        assertTrue(await(page::isFinishing));
        // The file entry sits two levels deep: noteFileUrl is an object whose own noteFileUrl
        // array holds the files.
        JSONObject file = classMessages(9801).getJSONObject(0).getJSONObject("noteFileUrl").getJSONArray("noteFileUrl").getJSONObject(0);
        assertEquals("作息表.pdf", file.getString("fileName"));
        // The forwarded URL must match the server's address for the teacher's stored file, not a
        // new upload.
        assertEquals(FilesEndpoints.fileUrl(me, "作息表.pdf"), file.getString("url"));
    }

    @Test
    public void aClassPickedFromAStudentSearchGetsTheFile() throws Exception {
        String me = AccountEndpoints.addTeacher("13900000302", "pw", "郑老师").userId;
        FilesEndpoints.addFile(me, "课表.pdf", new byte[]{8}, "0");
        FilesTestSupport.signIn(me);
        Context context = RuntimeEnvironment.getApplication();
        ClassBean klass = new ClassBean();
        klass.classId = 9802;
        klass.className = "四年一班";
        new ClassDao(context).addClass(me, klass);
        Student student = new Student();
        student.studentId = 6;
        student.studentName = "小红";
        student.classId = 9802;
        new StudentDao(context).addStudent(me, student);
        FragmentActivity tab = FilesTestSupport.openFilesTab(me);
        ListView list = FilesTestSupport.filesList(tab);
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        FilesTestSupport.menu(list, 2).findViewById(R.id.rl_pop_file_share).performClick();
        ShareFileActivity page = Robolectric.buildActivity(ShareFileActivity.class, FilesTestSupport.started(tab)).setup().get();
        // found by the student's name, the class row is picked in the results
        ((EditText) page.findViewById(R.id.et_search)).setText("小红");
        ListView results = page.findViewById(R.id.lv_class_members_search);
        assertEquals(1, results.getAdapter().getCount());
        row(results, 0).performClick();
        page.findViewById(R.id.tv_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(await(page::isFinishing));
        // Exactly one message shows that a single confirm sent a single forward.
        assertEquals(1, classMessages(9802).length());
    }

    @Test
    public void aSearchFindsAGroupAndATeacherByNameAndANarrowerOneDropsTheTeacher() throws Exception {
        String me = AccountEndpoints.addTeacher("13900000303", "pw", "冯老师").userId;
        FilesEndpoints.addFile(me, "教案.pdf", new byte[]{7}, "0");
        FilesTestSupport.signIn(me);
        Context context = RuntimeEnvironment.getApplication();
        ClassBean group = new ClassBean();
        group.classId = 9803;
        group.className = "语文组";
        // classType 2 places this row among groups, as the group search list below shows.
        group.classType = 2;
        new ClassDao(context).addClass(me, group);
        Friend teacher = new Friend();
        teacher.userId = "77";
        teacher.userName = "语文老师";
        // The teacher exists only as a local contact, matched by name.
        new ContactDao(context).insertContact(me, teacher);
        FragmentActivity tab = FilesTestSupport.openFilesTab(me);
        ListView list = FilesTestSupport.filesList(tab);
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        FilesTestSupport.menu(list, 2).findViewById(R.id.rl_pop_file_share).performClick();
        ShareFileActivity page = Robolectric.buildActivity(ShareFileActivity.class, FilesTestSupport.started(tab)).setup().get();
        ((EditText) page.findViewById(R.id.et_search)).setText("语文");
        ListView groups = page.findViewById(R.id.lv_group_members_search);
        ListView teachers = page.findViewById(R.id.lv_teacher_members_search);
        assertEquals("语文组", ((TextView) row(groups, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("语文老师", ((TextView) row(teachers, 0).findViewById(R.id.tv_name)).getText().toString());
        // a narrower term drops the teacher it no longer matches
        ((EditText) page.findViewById(R.id.et_search)).setText("语文组");
        // An adapter that was cleared or never set both count as no match.
        assertTrue(teachers.getAdapter() == null || teachers.getAdapter().isEmpty());
    }
}
