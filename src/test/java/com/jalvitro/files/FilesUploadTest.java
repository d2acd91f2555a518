/*
 * Tests the upload path end to end against StubServer. FileUploadListActivity is reached from the
 * files tab, or built directly, and a document-picker result is fed to it. The test then waits for
 * the upload to finish the page, or for a row's status text to change, and checks what the server
 * holds with FilesEndpoints.names. The second test also finishes the page and calls restartApp, so
 * the rows the reopened page shows come from the stored upload list, not from memory. rowMenu and
 * status build fresh row views from the adapter to tap menus and read status text.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalvitro.R;
import com.jalvitro.activity.FileUploadListActivity;
import com.jalvitro.bean.NormalFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import backend.FilesEndpoints;
import backend.StubServer;

/** Uploads: a local file goes to the cloud space, is listed and served back; failed and cancelled uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesUploadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class; each test signs in with its own user id, so
        // their files do not mix.
        StubServer.start();
    }

    @Test
    public void aFileUploadedFromTheFilesTabIsListedThereAndServed() throws Exception {
        FragmentActivity tab = FilesTestSupport.openFilesTab("up1");
        // The file lives in the app's cache directory and has a non-ASCII name, which the listed
        // row title must keep.
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "作业.docx");
        byte[] content = "homework".getBytes("UTF-8");
        Files.write(local.toPath(), content);
        // Both read permissions are granted up front, so the upload page opens the picker on tap
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The title bar's right button on the files tab opens the upload page for a result; the
        // intent is captured so the page can be built from it.
        FilesTestSupport.filesTab(tab).findViewById(R.id.tv_title_right).performClick();
        Intent toUpload = FilesTestSupport.startedForResult(tab);
        FileUploadListActivity activity = Robolectric.buildActivity(FileUploadListActivity.class, toUpload).setup().get();
        activity.findViewById(R.id.tv_upload_file).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Returning the file's uri as the picker result starts the upload.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        assertTrue(await(() -> {
            // Each pass moves the looper a further second forward, so the timed steps of the
            // upload run; the page finishes once the upload is done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return activity.isFinishing();
        }));
        // back on the files tab, which reloads
        shadowOf(tab).receiveResult(toUpload, shadowOf(activity).getResultCode(), null);
        ListView list = FilesTestSupport.filesList(tab);
        // The test expects three rows, with the new file at index 2.
        assertTrue(await(() -> list.getAdapter().getCount() == 3 && FilesTestSupport.title(list, 2).equals("作业.docx")));
        // its row opens the file at the address the server serves it from
        FilesTestSupport.row(list, 2).performClick();
        // Tapping the row starts a screen whose "file" extra is a NormalFile, and its url is
        // fetched to compare the bytes.
        NormalFile listed = (NormalFile) FilesTestSupport.started(tab).getSerializableExtra("file");
        try (InputStream in = new URL(listed.url).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @Test
    public void offlinePicksFailAndTheListSurvivesARestartForRemoveAndReupload() throws Exception {
        FilesTestSupport.signIn("up2");
        File a = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
        File b = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.xls");
        Files.write(a.toPath(), new byte[]{1});
        Files.write(b.toPath(), new byte[]{2, 3});
        // Removing the mobile network makes the picks below happen offline.
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        FileUploadListActivity page = Robolectric.buildActivity(FileUploadListActivity.class).setup().get();
        // Calling onPermissionGranted directly skips the permission prompt and opens the picker.
        page.onPermissionGranted(30);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(a));
        // ClipData with both files is what a multi-select pick returns; the data uri alone names
        // only the first file.
        picked.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(Uri.fromFile(a))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(b)));
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, picked);
        ListView rows = page.findViewById(R.id.lv_files);
        // Both picks are listed, and the second row shows the failed status because there was no
        // network.
        assertTrue(await(() -> rows.getAdapter().getCount() == 2 && status(rows, 1).equals("上传失败")));
        // the app is closed and started again, now on Wi-Fi
        page.finish();
        FilesTestSupport.restartApp();
        // Wi-Fi is connected before the page is reopened, so the retried upload can reach the
        // server.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FileUploadListActivity reopened = Robolectric.buildActivity(FileUploadListActivity.class).setup().get();
        ListView restored = reopened.findViewById(R.id.lv_files);
        assertTrue(await(() -> restored.getAdapter().getCount() == 2));
        // Removing row 0 drops a.txt, leaving b.xls as the only row.
        rowMenu(restored, 0).findViewById(R.id.item_remove).performClick();
        assertTrue(await(() -> restored.getAdapter().getCount() == 1));
        // Uploading the remaining row sends b.xls; the page finishes when it is done.
        rowMenu(restored, 0).findViewById(R.id.item_upload).performClick();
        assertTrue(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return reopened.isFinishing();
        }));
        // The server holds b.xls and not a.txt, which shows the removed entry was never sent.
        assertTrue(FilesEndpoints.names("up2").contains("b.xls") && !FilesEndpoints.names("up2").contains("a.txt"));
    }

    @Test
    public void anUploadCancelledWhileItsKeyIsFetchedEndsCancelled() throws Exception {
        FilesTestSupport.signIn("up3");
        File c = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.ppt");
        Files.write(c.toPath(), new byte[]{4});
        FileUploadListActivity page = Robolectric.buildActivity(FileUploadListActivity.class).setup().get();
        // The network is left as Robolectric's default here, so the upload starts as soon as the
        // file is picked.
        page.onPermissionGranted(30);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(c)));
        ListView rows = page.findViewById(R.id.lv_files);
        // The cancel is tapped before the looper runs further, so the upload is stopped while its
        // key request is still under way.
        rowMenu(rows, 0).findViewById(R.id.item_cancel_upload).performClick();
        assertTrue(await(() -> status(rows, 0).equals(page.getString(R.string.upload_cancelled))));
        // A cancelled upload leaves the page open, whereas a finished one closes it.
        assertFalse(page.isFinishing());
        assertFalse(FilesEndpoints.names("up3").contains("c.ppt"));
    }

    private static String status(ListView rows, int row) {
        // The status text is read from the row's tv_time view.
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.tv_time)).getText().toString();
    }

    private static View rowMenu(ListView rows, int row) {
        // Unlike FilesTestSupport.menu, this does not wait: it takes the latest popup straight
        // away, so the menu must be shown within the click.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.iv_data_file_more).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
