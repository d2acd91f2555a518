/*
 * Drives MainActivity's one-time school prompt end to end. A first teacher is logged in and given
 * a school on the server. A second teacher then logs in and becomes the current user, because
 * loggedInTeacher overwrites the stored userId. The prompt must list the nearby schools with a
 * per-school teacher count, and the chosen school must be saved on the server, in the local user
 * row and as a "shown" flag. A second start must not prompt again.
 */
package com.jalvitro.push;

import static com.jalvitro.push.PushTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.UserDao;
import backend.AccountEndpoints;
import backend.StubServer;

/** The school prompt, once, at start: the schools near the phone with their teacher counts, one chosen and saved. */
@RunWith(RobolectricTestRunner.class)
public class PushSchoolLocatorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void nearbySchoolIsChosenAndSaved() throws Exception {
        // Exists only to give the first school a teacher; the next login replaces it as the
        // current user.
        String colleague = PushTestSupport.loggedInTeacher(app, "13900000401");
        // Giving the colleague this school is what makes that row's count read 1.
        PushTestSupport.post("bjteacher/teacherInfo", "teacherId", colleague, "schoolName", "东风路第一小学");
        String userId = PushTestSupport.loggedInTeacher(app, "13900000402");
        // Asked at start, as the teacher has not been asked yet.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog appears and its list fills asynchronously, so all three conditions are
        // polled: the dialog exists, its list exists and the adapter is not empty.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_school) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_school)).getAdapter().getCount() > 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_school);
        // The two schools within 800 m of the test position; the park and the far school are left out.
        assertEquals(2, list.getAdapter().getCount());
        // Builds the first row straight from the adapter, with no convert view, so its texts can
        // be read without laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("东风路第一小学", ((TextView) row.findViewById(R.id.tv_school_name)).getText().toString());
        // One teacher, the colleague, already belongs to this school.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_tip)).getText().toString());

        // A row click only selects the school; tv_select confirms the choice and closes the
        // dialog.
        row.performClick();
        dialog.findViewById(R.id.tv_select).performClick();
        waitFor(() -> !dialog.isShowing());

        assertFalse(dialog.isShowing());
        // The choice has to reach both the server record and the local row that UserDao reads.
        assertEquals("东风路第一小学", AccountEndpoints.teacher(userId).schoolName);
        assertEquals("东风路第一小学", new UserDao(app).queryUser(userId).schoolName);
        assertTrue(PreferenceHelper.getBoolean(app, "has_show_school_location", false));

        // Once shown, the next start does not ask again.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Expected to run out the whole 5 s, since no new dialog should appear; the assertion
        // below then confirms that the latest dialog is still the old one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
