/*
 * Checks the files tab against StubServer: folder navigation, renaming and deleting through each
 * row's pop-up menu, and share actions recorded by FilesTestSupport.shared. Rows 0 and 1 of the
 * list are the pull row and the header, so the first entry sits at index 2. Each step waits on the
 * list, and where it matters on the server's names, before asserting.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static com.jalvitro.files.FilesTestSupport.menu;
import static com.jalvitro.files.FilesTestSupport.shared;
import static com.jalvitro.files.FilesTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvitro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.FilesEndpoints;
import backend.StubServer;

/** The files tab: browsing folders, renaming, deleting and sharing to WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static ListView open(String userId) {
        // Opens the tab signed in as userId and returns its file list.
        return FilesTestSupport.filesList(FilesTestSupport.openFilesTab(userId));
    }

    @Test
    public void browsesIntoAFolderAndRenamesAFile() {
        String folder = FilesEndpoints.addFolder("tab1", "教案", "0");
        FilesEndpoints.addFile("tab1", "第一课.pdf", new byte[]{1, 2, 3}, folder);
        FilesEndpoints.addFile("tab1", "通知.txt", new byte[]{4}, "0");
        ListView list = open("tab1");
        assertTrue(await(() -> list.getAdapter().getCount() == 4));  // pull row, header, 2 rows
        // The top-level file is at row 2 and the folder at row 3.
        assertEquals("通知.txt", title(list, 2));
        FilesTestSupport.row(list, 3).performClick();
        // Inside the folder the count drops to 3: the pull row, the header and the folder's one
        // file.
        assertTrue(await(() -> list.getAdapter().getCount() == 3 && title(list, 2).equals("第一课.pdf")));
        // rename through the row's menu
        menu(list, 2).findViewById(R.id.tv_pop_file_rename).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("第二课.pdf");
        dialog.findViewById(R.id.tv_ok).performClick();
        // The new name must show both in the row and in the server's name list.
        assertTrue(await(() -> title(list, 2).equals("第二课.pdf")));
        assertTrue(await(() -> FilesEndpoints.names("tab1").contains("第二课.pdf")));
    }

    @Test
    public void deletesAFolderAndSharesAFileToWeChatAndMoments() {
        FilesEndpoints.addFolder("tab2", "旧资料", "0");
        FilesEndpoints.addFile("tab2", "课件.ppt", new byte[]{7}, "0");
        ListView list = open("tab2");
        assertTrue(await(() -> list.getAdapter().getCount() == 4));
        // the file's menu: share to WeChat with the link the server gives
        menu(list, 2).findViewById(R.id.rl_pop_file_share_to_wx).performClick();
        String url = FilesEndpoints.fileUrl("tab2", "课件.ppt");
        // The recorded share must combine the platform, the file name and the server URL, in that
        // order.
        assertTrue(await(() -> shared("WEIXIN: 课件.ppt " + url)));
        // the folder's menu offers no sharing; delete it
        View folderMenu = menu(list, 3);
        // Row 3 is the folder. Its menu hides the share section, so only delete is used.
        assertEquals(View.GONE, folderMenu.findViewById(R.id.rl_pop_file_share).getVisibility());
        folderMenu.findViewById(R.id.tv_pop_file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // One row fewer after deletion, and the server no longer lists the folder.
        assertTrue(await(() -> list.getAdapter().getCount() == 3 && !FilesEndpoints.names("tab2").contains("旧资料")));
        // the header's button shares the app to WeChat moments
        FilesTestSupport.row(list, 1).findViewById(R.id.tv_float_button).performClick();
        // The header button's share carries the moments platform and empty text.
        assertTrue(await(() -> shared("WEIXIN_CIRCLE: ")));
    }
}
