package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.activity.BaseActivity;
import com.jalvitro.getdata.VersionChecker;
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

import backend.PushEndpoints;
import backend.StubServer;

/** Job 10: the update the version check offers is downloaded and installed, or opened in a browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesUpdateTest {

    /**
     * The screen the "check for updates" row sits on. MineFragment and MainActivity are not in the build yet, so a
     * plain screen of the app stands where the user taps it.
     */
    public static class MineScreen extends BaseActivity {
        @Override
        public void reportPageView(Context context) {
        }
    }

    @Before
    public void newerRelease() throws Exception {
        StubServer.start();
        FilesTestSupport.signIn("upd1");
        MessageQueue.getInstance().clear();
        System.setProperty("jalvitro.latestVersion", "9.0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void currentRelease() {
        System.clearProperty("jalvitro.latestVersion");
        System.clearProperty("jalvitro.forcedUpdate");
    }

    /** Taps "check for updates" and waits for the update dialog. */
    private static UpdateDialog checkForUpdates(MineScreen screen) {
        new VersionChecker().checkVersion(screen, 0, "", "", "", 0, 0, true);
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        MineScreen screen = Robolectric.buildActivity(MineScreen.class).setup().get();
        UpdateDialog dialog = checkForUpdates(screen);
        assertEquals(PushEndpoints.VERSION_EXPLAIN, ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.exit_positive_btn).performClick();
        Intent install = FilesTestSupport.started(screen);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.jalvitro.fileprovider", install.getData().getAuthority());
        // the installer reads the downloaded package through the app's file provider
        assertEquals("/external_files/temporary/huixiangteach.apk", install.getData().getPath());
        File apk = new File(StorageUtil.getDirectory(screen, "temporary"), "huixiangteach.apk");
        try (InputStream served = new java.net.URL(StubServer.start() + "files/teacher_9.0.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void aForcedUpdateWithoutStorageOpensTheLinkInABrowser() {
        System.setProperty("jalvitro.forcedUpdate", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MineScreen screen = Robolectric.buildActivity(MineScreen.class).setup().get();
        Dialog dialog = checkForUpdates(screen);
        assertEquals(View.GONE, dialog.findViewById(R.id.exit_negative_btn).getVisibility());
        dialog.findViewById(R.id.exit_positive_btn).performClick();
        Intent chooser = FilesTestSupport.started(screen);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("files/teacher_9.0.apk"));
    }
}
