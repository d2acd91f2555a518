/*
 * Tests forwarding a class note. A teacher with two classes, each holding one note, opens one
 * class's notes from the main screen and forwards its note through the row's menu. The other class
 * is then picked in SendUrlActivity, and the intent for CreateRecoderActivity is checked. The
 * outer test adds the notes to the static MessagingEndpoints.notes map and removes them in
 * finally, so a failure inside forward still leaves the shared server clean for later tests.
 */
package com.jalvitro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.AccountFlowTest;
import com.jalvitro.Launch;
import com.jalvitro.R;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountEndpoints;
import backend.ClassEndpoints;
import backend.MessagingEndpoints;
import backend.StubServer;

/** The forward picker: a class notice forwarded to another class goes on to the composer with that class picked. */
@RunWith(RobolectricTestRunner.class)
public class AccountForwardTest {

    @BeforeClass
    public static void backend() throws Exception {
        StubServer.start();
    }

    @Before
    public void signedOut() throws Exception {
        AccountFlowTest.signedOut();
    }

    @After
    public void freshPreferences() throws Exception {
        AccountFlowTest.freshPreferences();
    }

    @Test
    public void aNoticeForwardedToAnotherClassOpensTheComposerForIt() throws Exception {
        AccountEndpoints.Teacher me = AccountEndpoints.addTeacher("13300000001", "secret1", "陈老师");
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", me.loginName);
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "userId", me.userId);
        // Both classes belong to the signed-in teacher, so the main screen lists them and the
        // picker can offer the class not being viewed.
        ClassEndpoints.Klass one = ClassEndpoints.createClass(Integer.parseInt(me.userId), "四年级一班");
        ClassEndpoints.Klass two = ClassEndpoints.createClass(Integer.parseInt(me.userId), "四年级二班");
        for (ClassEndpoints.Klass k : new ClassEndpoints.Klass[]{one, two}) {
            MessagingEndpoints.Note note = new MessagingEndpoints.Note();
            // Note ids are 970000 plus the class id, so the two notes differ and the finally block
            // can compute the same ids again; for class 12 the note is 970012.
            note.id = 970000 + k.id;
            note.teacherId = me.userId;
            note.classId = k.id;
            note.objId = k.id;
            note.text = "周五开家长会";
            // addTime is in seconds since the epoch, hence the division by 1000 and the narrowing
            // to int.
            note.addTime = (int) (System.currentTimeMillis() / 1000);
            MessagingEndpoints.notes.put(note.id, note);
        }
        try {
            forward(one, two);
        } finally {
            MessagingEndpoints.notes.remove(970000 + one.id);
            MessagingEndpoints.notes.remove(970000 + two.id);
        }
    }

    private void forward(ClassEndpoints.Klass one, ClassEndpoints.Klass two) throws Exception {
        MainActivity main = (MainActivity) AccountFlowTest.launch();
        View tab = main.getWindow().getDecorView();
        // The class list arrives from the server; the joined texts of the whole window are polled
        // until the part both class names share appears.
        Launch.until(() -> String.join("|", Launch.texts(tab)).contains("四年级"));
        AccountFlowTest.click(main, R.id.rl_all_class);
        RecoderClassActivity notices = Launch.next(main);
        // Each class holds exactly one note, so a list of size 1 means the notes of this class
        // have loaded.
        Launch.until(() -> RecoderClassActivity.getRecordList(notices).size() == 1);
        // The row is built directly from the adapter rather than found on screen; clicking its
        // rl_edit view opens a popup menu, whose forward item starts the picker.
        RecoderClassActivity.getAdapter(notices).getView(0, null, new FrameLayout(notices)).findViewById(R.id.rl_edit)
                .performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_forward).performClick();
        SendUrlActivity picker = Launch.next(notices);
        // Which class rl_all_class opened is not controlled here, so the test reads the classId
        // the notes screen received and targets the other class.
        ClassEndpoints.Klass other = notices.getIntent().getIntExtra("classId", 0) == one.id ? two : one;
        ListView classes = picker.findViewById(R.id.lv_class_members);
        // populateItems lays out the rows so getChildAt can reach them; the row whose tv_name
        // equals the other class's name is clicked to pick it.
        shadowOf(classes).populateItems();
        for (int i = 0; i < classes.getChildCount(); i++) {
            if (other.name.equals(((TextView) classes.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                classes.getChildAt(i).performClick();
            }
        }
        // The title's right button confirms the pick. The composer intent must carry what set to
        // note, the picked class id followed by a comma (for class 42 that is "42,"), and that
        // class's name.
        AccountFlowTest.click(picker, R.id.tv_title_right);
        Intent composer = shadowOf(picker).getNextStartedActivity();
        assertEquals(CreateRecoderActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("note", composer.getStringExtra("what"));
        assertEquals(other.id + ",", composer.getStringExtra("classIds"));
        assertEquals(other.name, composer.getStringExtra("name"));
    }
}
