/*
 * Tests the update the version check offers. Before each test, the jalvitro.latestVersion property
 * is set to 9.0, storage is mounted and the message queue is cleared; checkForUpdates taps through
 * the me tab until an UpdateDialog is showing. The first test follows the positive button to an
 * install intent and compares the downloaded file, byte for byte, with what StubServer serves. The
 * second test adds jalvitro.forcedUpdate and unmounts storage, and expects a browser chooser
 * instead. After each test the properties are cleared and restartApp resets singletons for the
 * next one.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import constants.StorageUtil;

import backend.AccountEndpoints;
import backend.PushEndpoints;
import backend.StubServer;

/** The update the version check offers: downloaded and handed to the installer, or opened in a browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesUpdateTest {

    @Before
    public void newerRelease() throws Exception {
        StubServer.start();
        // The queue is cleared so that nothing queued by an earlier test gets in the way of this
        // test's update dialog.
        MessageQueue.getInstance().clear();
        System.setProperty("jalvitro.latestVersion", "9.0");
        // Storage is mounted by default, which the download path needs; the forced-update test
        // switches it off again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void currentRelease() {
        System.clearProperty("jalvitro.latestVersion");
        System.clearProperty("jalvitro.forcedUpdate");
        // Clearing the uploader and preference singletons keeps one test's sign-in from carrying
        // into the next.
        FilesTestSupport.restartApp();
    }

    /** Taps "check for updates" on the me tab and waits for the update dialog. */
    private static UpdateDialog checkForUpdates(MainActivity main) {
        main.findViewById(R.id.tv_tab_mine).performClick();
        main.findViewById(R.id.rl_check_update).performClick();
        // The cast below is valid only once the latest dialog is a showing UpdateDialog, which is
        // exactly what this waits for.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static MainActivity mainScreen(String phone) {
        // addTeacher registers the teacher on StubServer, and signIn stores the user id it
        // returns.
        FilesTestSupport.signIn(AccountEndpoints.addTeacher(phone, "pw", "郑老师").userId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = mainScreen("13900000401");
        UpdateDialog dialog = checkForUpdates(main);
        assertEquals(PushEndpoints.VERSION_EXPLAIN, ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // The positive button starts the download; the install intent comes only after it
        // finishes, hence the wait in started.
        dialog.findViewById(R.id.exit_positive_btn).performClick();
        Intent install = FilesTestSupport.started(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package goes to the installer as a content uri under the app's FileProvider
        // authority, not as a file uri.
        assertEquals("com.jalvitro.fileprovider", install.getData().getAuthority());
        // the installer reads the downloaded package through the app's file provider
        assertEquals("/external_files/temporary/huixiangteach.apk", install.getData().getPath());
        // This is the same file that the uri path above points to, found through StorageUtil's
        // temporary directory.
        File apk = new File(StorageUtil.getDirectory(main, "temporary"), "huixiangteach.apk");
        // The return value of StubServer.start() is used as the base address of the package that
        // was offered.
        try (InputStream served = new java.net.URL(StubServer.start() + "files/teacher_9.0.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void aForcedUpdateWithoutStorageOpensTheLinkInABrowser() {
        // Both properties are set before sign-in, so the check sees a forced update with storage
        // unmounted.
        System.setProperty("jalvitro.forcedUpdate", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity main = mainScreen("13900000402");
        Dialog dialog = checkForUpdates(main);
        // A forced update hides the negative button, leaving no way to decline.
        assertEquals(View.GONE, dialog.findViewById(R.id.exit_negative_btn).getVisibility());
        dialog.findViewById(R.id.exit_positive_btn).performClick();
        Intent chooser = FilesTestSupport.started(main);
        // The started intent is a chooser, and the ACTION_VIEW intent for the package link travels
        // in its EXTRA_INTENT extra.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("files/teacher_9.0.apk"));
    }
}
