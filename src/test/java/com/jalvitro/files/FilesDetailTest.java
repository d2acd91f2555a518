/*
 * Checks the file detail screen under Robolectric against the HTTP server started once for the
 * class. Files are seeded on the server through FilesEndpoints. The screen is reached either by
 * tapping a files-tab row and replaying the intent from FilesTestSupport.started, or by building
 * it with a NormalFile extra. Robolectric's DownloadManager moves no bytes, so the PDF test
 * downloads by hand, signals completion through the content resolver, then asks the viewer's
 * WebViewClient for each asset through fetch. Other tests cover mailing and saving, a download for
 * a file without a type, and the icon chosen for each file type.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.jalvitro.R;
import com.jalvitro.activity.FileDetailActivity;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import app.db.UserDao;
import backend.AccountEndpoints;
import backend.FilesEndpoints;
import backend.StubServer;

/** A file's page: a PDF downloaded and opened in the in-app viewer, a file mailed or kept, each type's icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** What the viewer's WebView asks its client for. */
    private static WebResourceResponse fetch(WebView view, String url) {
        // Builds a minimal main-frame GET request with no headers and returns what the client the
        // screen installed would serve for it.
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }

    @Test
    public void aPdfFromTheFilesTabDownloadsAndOpensInTheInAppViewer() throws Exception {
        // The bytes start with a PDF header and are compared byte for byte with what the viewer
        // serves at the end.
        byte[] pdf = "%PDF-1.4 plan".getBytes("UTF-8");
        FilesEndpoints.addFile("de1", "plan.pdf", pdf, "0");
        FragmentActivity tab = FilesTestSupport.openFilesTab("de1");
        // the device has the system's download provider
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        // Installing a package under the system download provider's name makes that provider
        // present on the device.
        shadowOf(tab.getPackageManager()).installPackage(provider);
        ListView list = FilesTestSupport.filesList(tab);
        // Three rows, with the seeded file at index 2, which is tapped next.
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        FilesTestSupport.row(list, 2).performClick();
        FileDetailActivity page = Robolectric.buildActivity(FileDetailActivity.class, FilesTestSupport.started(tab)).setup().get();
        // the system's download service: fetch what the page asked for into the place it named
        ShadowDownloadManager downloads = shadowOf(page.getSystemService(DownloadManager.class));
        // Opening the page queues exactly one download.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = null;
        // Request ids are not known here, so ids are tried from 0 upward until one maps to a
        // request; with one request asserted, the first match is it.
        for (long id = 0; request == null; id++) {
            request = downloads.getRequest(id) == null ? null : shadowOf(downloads.getRequest(id));
        }
        // The request URI points at the server, so the bytes are fetched from it and written where
        // the page asked.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(Paths.get(request.getDestination().getPath()), in.readAllBytes());
        }
        // Total size, bytes so far and a successful status are set, so a query on this id reports
        // a finished download.
        request.setTotalSize(pdf.length);
        request.setBytesSoFar(pdf.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Notifies the downloads URI for this id, which is how the page learns the download
        // changed.
        page.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + request.getId()), null);
        // The viewer WebView is added to rl_webview only after the page handles the finished
        // download, so waiting for a child waits for that.
        await(() -> ((ViewGroup) page.findViewById(R.id.rl_webview)).getChildCount() > 0);
        WebView viewer = (WebView) ((ViewGroup) page.findViewById(R.id.rl_webview)).getChildAt(0);
        // The file parameter is the URL-encoded path /local-pdf/plan.pdf, so the viewer asks the
        // same asset host for the PDF.
        assertEquals("https://appassets.androidplatform.net/pdfjs/web/viewer.html?file=%2Flocal-pdf%2Fplan.pdf",
                shadowOf(viewer).getLastLoadedUrl());
        // the viewer page and the PDF.js scripts it loads come from the app's assets, and the PDF it asks for is the downloaded file
        assertTrue(fetch(viewer, "https://appassets.androidplatform.net/pdfjs/web/viewer.html").getMimeType().contains("html"));
        assertTrue(fetch(viewer, "https://appassets.androidplatform.net/pdfjs/build/pdf.min.js").getData().readAllBytes().length > 0);
        assertTrue(fetch(viewer, "https://appassets.androidplatform.net/pdfjs/build/pdf.worker.min.js").getData().readAllBytes().length > 0);
        // The local-pdf path serves the downloaded bytes, identical to those seeded.
        assertArrayEquals(pdf, fetch(viewer, "https://appassets.androidplatform.net/local-pdf/plan.pdf").getData().readAllBytes());
    }

    @Test
    public void aFileInAClassNoticeIsMailedToTheAddressGivenOnceAndSavedToMyFiles() {
        String sender = AccountEndpoints.addTeacher("13900000101", "pw", "李老师").userId;
        String fileId = FilesEndpoints.addFile(sender, "周报.docx", new byte[]{5}, "0");
        AccountEndpoints.Teacher me = AccountEndpoints.addTeacher("13900000102", "pw", "王老师");
        FilesTestSupport.signIn(me.userId);
        User user = new User();
        user.userId = me.userId;
        user.userName = me.name;
        // The signed-in teacher is also stored locally through UserDao, next to the preference
        // sign-in.
        new UserDao(RuntimeEnvironment.getApplication()).insertUser(user);
        NormalFile file = new NormalFile();
        // fileId is the id the server returned, parsed into the int field NormalFile uses.
        file.fileId = Integer.parseInt(fileId);
        file.fileName = "周报.docx";
        file.fileType = "docx";
        file.url = FilesEndpoints.fileUrl(sender, "周报.docx");
        // as a class's notice list opens a file of a notice
        Intent intent = new Intent().putExtra("file", file).putExtra("noteId", "77").putExtra("commentId", "").putExtra("messageType", 1);
        FileDetailActivity page = Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_file_detail_send_to_email).performClick();
        // The email prompt is the latest dialog shown.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_email)).setText("wang@school.cn");
        ask.findViewById(R.id.tv_ok).performClick();
        // Waits for an outbox mail addressed to the typed address and naming this file.
        assertTrue(await(() -> FilesEndpoints.outbox.stream().anyMatch(m -> m.optString("to").equals("wang@school.cn")
                && m.optString("fileName").equals("周报.docx"))));
        // the address is kept: the next mail goes without asking
        page.findViewById(R.id.tv_file_detail_send_to_email).performClick();
        // The latest dialog is still the first prompt, so the second send showed no new one.
        assertEquals(ask, ShadowDialog.getLatestDialog());
        // Two mails from this user: the first send and this one, which used the kept address.
        assertTrue(await(() -> FilesEndpoints.outbox.stream().filter(m -> m.optString("userId").equals(me.userId)).count() == 2));
        page.findViewById(R.id.tv_file_detail_send_to_disk).performClick();
        // Sending to disk puts the file among the user's own files on the server.
        assertTrue(await(() -> FilesEndpoints.names(me.userId).contains("周报.docx")));
    }

    @Test
    public void aFileWithoutATypeIsDownloadedUnderItsName() {
        String sender = AccountEndpoints.addTeacher("13900000103", "pw", "赵老师").userId;
        // The name has no extension, and the bean below sets no fileType.
        FilesEndpoints.addFile(sender, "说明", new byte[]{4}, "0");
        FilesTestSupport.signIn(sender);
        NormalFile file = new NormalFile();
        file.fileName = "说明";
        file.url = FilesEndpoints.fileUrl(sender, "说明");
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
        FileDetailActivity page = Robolectric.buildActivity(FileDetailActivity.class, new Intent().putExtra("file", file)).setup().get();
        // Even without a type, opening the page queues one download.
        assertEquals(1, shadowOf(page.getSystemService(DownloadManager.class)).getRequestCount());
    }

    private static int icon(android.view.View view, int id) {
        // Gives the resource id the ImageView's drawable was created from, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachFileTypeGetsItsIconAndAnArchiveIsNotOpened() {
        FilesEndpoints.addFolder("de3", "目录", "0");
        FilesEndpoints.addFile("de3", "成绩.XLSX", new byte[]{1}, "0");
        FilesEndpoints.addFile("de3", "数据.bin", new byte[]{2}, "0");
        FilesEndpoints.addFile("de3", "资料.zip", new byte[]{3}, "0");
        FragmentActivity tab = FilesTestSupport.openFilesTab("de3");
        ListView list = FilesTestSupport.filesList(tab);
        // Six rows for one folder and three files. The asserts place the .bin file at 3, the .XLSX
        // at 4, the folder at 5 and the .zip at 2.
        assertTrue(await(() -> list.getAdapter().getCount() == 6));
        assertEquals(R.drawable.icon_unknow, icon(FilesTestSupport.row(list, 3), R.id.iv_data_file_img));
        // The uppercase XLSX extension still gets the spreadsheet icon.
        assertEquals(R.drawable.icon_excel, icon(FilesTestSupport.row(list, 4), R.id.iv_data_file_img));
        assertEquals(R.drawable.icon_folder, icon(FilesTestSupport.row(list, 5), R.id.iv_data_file_img));
        FilesTestSupport.row(list, 2).performClick();
        FileDetailActivity page = Robolectric.buildActivity(FileDetailActivity.class, FilesTestSupport.started(tab)).setup().get();
        assertEquals(R.drawable.icon_zip, icon(page.getWindow().getDecorView(), R.id.iv_file_detail_icon));
        // An archive shows the can-not-open notice and queues no download.
        assertEquals(page.getString(R.string.can_not_open), FilesTestSupport.notice());
        assertEquals(0, shadowOf(page.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
