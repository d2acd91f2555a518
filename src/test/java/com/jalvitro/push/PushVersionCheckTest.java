/*
 * Exercises MainActivity's update check, both when asked for from the me tab and when it runs
 * silently at start, together with the prompts the silent check can trigger. Each case controls
 * the server's answer through the system properties jalvitro.latestVersion and jalvitro.prompts.
 * The reset method clears those properties and the shared MessageQueue before and after every
 * case, and marks the school prompt as already shown so it cannot take over the dialog. mainScreen
 * logs a fresh teacher in and starts MainActivity; checkFromMeTab and broadcastSent are the steps
 * and checks the cases share.
 */
package com.jalvitro.push;

import static com.jalvitro.push.PushTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.activity.CreateClassActivity;
import com.jalvitro.activity.InviteParentActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.CommonPhraseDao;
import backend.StubServer;

/** The update check, asked from the me tab and silent at start; its results go through the message queue. */
@RunWith(RobolectricTestRunner.class)
public class PushVersionCheckTest {

    /**
     * Robolectric's application for the running test, used for preferences, resources and recorded
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Running the same reset before and after each case means a property or queued dialog left by
     * one case cannot reach the next.
     */
    @Before
    @After
    public void reset() {
        // With the property cleared the server offers no newer version, which is what
        // meTabCheckSaysLatest relies on.
        System.clearProperty("jalvitro.latestVersion");
        System.clearProperty("jalvitro.prompts");
        // The queue is shared, so dialogs queued by an earlier case are dropped here.
        MessageQueue.getInstance().clear();
        // These teachers were asked for their school before (PushSchoolLocatorTest has that prompt).
        PreferenceHelper.putBoolean(app, "has_show_school_location", true);
    }

    /**
     * The login has to happen before setup, because MainActivity starts as whichever teacher the
     * preferences name.
     */
    private MainActivity mainScreen(String phone) throws Exception {
        PushTestSupport.loggedInTeacher(app, phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The check-update row belongs to the me tab, so the tab is opened first.
     */
    private void checkFromMeTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_tab_mine).performClick();
        main.findViewById(R.id.rl_check_update).performClick();
    }

    private boolean broadcastSent(String action) {
        // Robolectric records every broadcast the application sent, so any earlier broadcast with
        // this action also counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The server offers 1.1: the app_update broadcast goes out and the queue shows the update dialog. */
    @Test
    public void meTabCheckShowsUpdateDialog() throws Exception {
        // Each case uses its own phone number, so checkTeacher gives it a separate teacher.
        MainActivity main = mainScreen("13900000301");
        // Set just before the me-tab check, so that check is answered with version 1.1.
        System.setProperty("jalvitro.latestVersion", "1.1");
        checkFromMeTab(main);
        // The dialog is shown through the message queue, so this waits until the latest dialog is
        // an UpdateDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        assertTrue(broadcastSent("com.jalvitro.action.app_update"));
    }

    /** The app is up to date: asking from the me tab says so. */
    @Test
    public void meTabCheckSaysLatest() throws Exception {
        MainActivity main = mainScreen("13900000302");
        checkFromMeTab(main);
        // With no newer version the answer is a plain AlertDialog whose text sits in
        // android.R.id.message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.already_latest_version),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** At start the silent check finds the common phrase library out of date, and the phrases are fetched. */
    @Test
    public void silentCheckAtStartRefreshesPhrases() throws Exception {
        mainScreen("13900000303");
        // The userId that loggedInTeacher stored; phrases and their version number are kept per
        // teacher.
        String userId = PreferenceHelper.getString(app, "userId", "");
        // The phrases are fetched in the background after the silent check, so this waits until
        // the DAO has any.
        waitFor(() -> !new CommonPhraseDao(app).queryPhrases(userId, "").isEmpty());

        assertEquals(3, new CommonPhraseDao(app).queryPhrases(userId, "").size());
        // The stored phrase-library version for this teacher now reads 2.
        assertEquals("2", PreferenceHelper.getString(app, "version_num_stu_" + userId, ""));
    }

    /** When the server runs its share prompt, a teacher who has invited a parent to a class is asked at start to share. */
    @Test
    public void silentCheckAsksATeacherWithParentsToShare() throws Exception {
        // Turns on the server's share prompt for the silent check at the next start.
        System.setProperty("jalvitro.prompts", "share");
        PushTestSupport.loggedInTeacher(app, "13900000305");
        CreateClassActivity create = Robolectric.buildActivity(CreateClassActivity.class).setup().get();
        ((TextView) create.findViewById(R.id.et_classname)).setText("三年级三班");
        create.findViewById(R.id.bt_create).performClick();
        // The activity finishes only once the class has been created, so this waits for that
        // before reading the next Intent.
        waitFor(create::isFinishing);
        // The success screen's class, as the members' "invite parents" opens it.
        Intent toInvite = shadowOf(create).getNextStartedActivity().setClass(app, InviteParentActivity.class);
        InviteParentActivity invite = Robolectric.buildActivity(InviteParentActivity.class, toInvite).setup().get();
        ((TextView) invite.findViewById(R.id.et_classnumber)).setText("13700000305");
        invite.findViewById(R.id.bt_invite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Confirms the dialog the invite shows; the invite has to go through for the teacher to
        // count as having parents.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Right after the invite the latest dialog is that confirmed one and no longer showing, so
        // this waits for a newly shown dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.share_app_tip),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declined, so the next test's update dialog is not held back by it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /** When the server runs its WeChat prompt, a teacher without WeChat bound is asked at start to bind it. */
    @Test
    public void silentCheckAsksToBindWechat() throws Exception {
        System.setProperty("jalvitro.prompts", "wechat");
        // A teacher who was just created has no WeChat code bound, which is what the WeChat prompt
        // checks for.
        mainScreen("13900000304");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.bind_wx_tip),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
