/*
 * Exercises the file search pages and the FileListActivity picker against files registered on
 * StubServer. Most tests build the first screen directly, read the Intent it started through
 * FilesTestSupport, and build the next activity from that Intent. Results are fed back with
 * receiveResult, so the activity chain runs without a real task stack. The picker's nine-file
 * limit counts the selected extra plus the rows ticked on the page. The pick comes back as a
 * single NormalFile or as an ArrayList, depending on the multiple extra. List counts include the
 * header and footer rows the lists add.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static com.jalvitro.files.FilesTestSupport.menu;
import static com.jalvitro.files.FilesTestSupport.row;
import static com.jalvitro.files.FilesTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.activity.CreateRecoderActivity;
import com.jalvitro.activity.FileListActivity;
import com.jalvitro.activity.SearchDataActivity;
import com.jalvitro.activity.SearchFileActivity;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.Record;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.FilesEndpoints;
import backend.StubServer;

/** Searching and managing my files, and picking cloud files to attach to a notice, nine at most. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class. Each test uses its own owner id, from se1 to se5.
        StubServer.start();
    }

    /**
     * Both search pages use the same ids for the search box and the button, so the helper accepts
     * any Activity.
     */
    private static void search(Activity page, String words) {
        ((EditText) page.findViewById(R.id.et_student_name)).setText(words);
        page.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void searchFromTheFilesTabFindsFilesInFoldersAndDeletesOne() {
        // addFolder returns the new folder's id, which becomes the parent of the first test file.
        // Files added with parent 0 appear at the tab's top level.
        String folder = FilesEndpoints.addFolder("se1", "单元", "0");
        FilesEndpoints.addFile("se1", "测验一.doc", new byte[]{1}, folder);
        FilesEndpoints.addFile("se1", "测验二.doc", new byte[]{2}, "0");
        FilesEndpoints.addFile("se1", "作文.doc", new byte[]{3}, "0");
        FragmentActivity tab = FilesTestSupport.openFilesTab("se1");
        // Five rows: the pull row, the header, the folder and the two top-level files. The file
        // inside the folder is not listed here.
        await(() -> FilesTestSupport.filesList(tab).getAdapter().getCount() == 5);
        // Row 1 is the header, which carries the search entry.
        FilesTestSupport.row(FilesTestSupport.filesList(tab), 1).findViewById(R.id.rl_search).performClick();
        SearchDataActivity page = Robolectric.buildActivity(SearchDataActivity.class, FilesTestSupport.started(tab)).setup().get();
        search(page, "测验");
        ListView list = page.findViewById(R.id.lv_data_list);
        // header + the two tests + footer
        assertTrue(await(() -> list.getAdapter().getCount() == 4));
        // The top-level match comes first at row 1, and the match inside the folder follows it.
        assertEquals("测验二.doc", title(list, 1));
        menu(list, 1).findViewById(R.id.tv_pop_file_delete).performClick();
        // Deletion only runs after the confirm dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The top-level match is gone, so the folder's file moves up to row 1. That leaves the
        // header, one match and the footer.
        assertTrue(await(() -> list.getAdapter().getCount() == 3 && title(list, 1).equals("测验一.doc")));
        assertFalse(FilesEndpoints.names("se1").contains("测验二.doc"));
    }

    /**
     * Waits until the list holds more than its header row, meaning the server listing has arrived.
     * Callers check the exact counts themselves.
     */
    private static FileListActivity picker(Intent caller) {
        FileListActivity picker = Robolectric.buildActivity(FileListActivity.class, caller).setup().get();
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.lv_data_list)).getRefreshableView();
        await(() -> list.getAdapter().getCount() > 1);
        return picker;
    }

    @Test
    public void theLimitOfNineFilesCountsTheFilesTheComposerHolds() {
        FilesTestSupport.signIn("se2");
        FilesEndpoints.addFile("se2", "a.pdf", new byte[]{1}, "0");
        FilesEndpoints.addFile("se2", "b.pdf", new byte[]{2}, "0");
        // the composer holds 8 files already
        FileListActivity picker = picker(new Intent().putExtra("multiple", true).putExtra("selected", 8));
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.lv_data_list)).getRefreshableView();
        row(list, 1).findViewById(R.id.rl_select).performClick();
        row(list, 2).findViewById(R.id.rl_select).performClick();
        assertEquals(picker.getString(R.string.at_most_9_file), FilesTestSupport.notice());
        // The title's right button confirms the pick and finishes the picker, so isFinishing is
        // awaited.
        picker.findViewById(R.id.tv_title_right).performClick();
        assertTrue(await(picker::isFinishing));
        // Only the accepted tick is returned, as a one-element list.
        assertEquals(1, ((ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("file")).size());
    }

    @Test
    public void theNoticeComposerAttachesThePickedFilesAndOpensThem() {
        FilesTestSupport.signIn("se4");
        FilesEndpoints.addFile("se4", "c.pdf", new byte[]{1}, "0");
        FilesEndpoints.addFile("se4", "d.doc", new byte[]{2}, "0");
        Record record = new Record();
        // classId, objId and objType describe the notice's target. The composer opens in add mode.
        record.classId = 4401;
        record.objId = 4401;
        record.objType = 1;
        CreateRecoderActivity composer = Robolectric.buildActivity(CreateRecoderActivity.class,
                new Intent().putExtra("what", "add").putExtra("record", record)).setup().get();
        // the grid's add tile, then "file" in its menu
        GridView grid = composer.findViewById(R.id.picGrid);
        // Position 0 of the empty attachment grid is its add tile. Tapping it shows a popup with
        // the attach options.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_class_notify_add_file).performClick();
        // The Intent the composer started for a result is used both to build the picker and to
        // route the result back.
        Intent toPicker = FilesTestSupport.startedForResult(composer);
        FileListActivity picker = picker(toPicker);
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.lv_data_list)).getRefreshableView();
        row(list, 1).findViewById(R.id.rl_select).performClick();
        row(list, 2).findViewById(R.id.rl_select).performClick();
        picker.findViewById(R.id.tv_title_right).performClick();
        assertTrue(await(picker::isFinishing));
        // Delivers the picker's code and Intent to the composer, matched by the original request
        // Intent, as onActivityResult would.
        shadowOf(composer).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListView attached = composer.findViewById(R.id.lv_create_recoder_files);
        assertEquals(2, attached.getAdapter().getCount());
        View first = row(attached, 0);
        // Row 0 of the attached list is d.doc, even though it was added second.
        assertEquals("d.doc", ((TextView) first.findViewById(R.id.file_title)).getText().toString());
        first.performClick();
        Intent detail = FilesTestSupport.started(composer);
        // Opening an attachment starts a detail page with showSecondButton false, carrying the
        // file's server URL.
        assertFalse(detail.getBooleanExtra("showSecondButton", true));
        assertEquals(FilesEndpoints.fileUrl("se4", "d.doc"), ((NormalFile) detail.getSerializableExtra("file")).url);
    }

    @Test
    public void aFileFoundBySearchGoesBackAsOneFileOrAsAList() {
        FilesTestSupport.signIn("se3");
        FilesEndpoints.addFile("se3", "讲义.pdf", new byte[]{1}, "0");
        // a chat opens the picker for one file and searches
        FileListActivity single = picker(new Intent());
        single.findViewById(R.id.rl_search).performClick();
        Intent toSearch = FilesTestSupport.startedForResult(single);
        // The picker tells the search page, through the type extra, that this search is for
        // sending.
        assertEquals("send", toSearch.getStringExtra("type"));
        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class, toSearch).setup().get();
        search(search, "讲义");
        ListView found = search.findViewById(R.id.lv_data_list);
        // The header, the one match and the footer.
        assertTrue(await(() -> found.getAdapter().getCount() == 3));
        row(found, 1).findViewById(R.id.rl_select).performClick();
        search.findViewById(R.id.tv_title_right).performClick();
        // Code 30 is what the search page sets on confirm. The same code is passed back to the
        // picker unchanged.
        assertEquals(30, shadowOf(search).getResultCode());
        Intent pick = shadowOf(search).getResultIntent();
        shadowOf(single).receiveResult(toSearch, 30, pick);
        // In single mode the picker passes the file on as one NormalFile.
        assertTrue(shadowOf(single).getResultIntent().getSerializableExtra("file") instanceof NormalFile);
        // a composer (multiple files) gets the same pick as a list
        FileListActivity multiple = picker(new Intent().putExtra("multiple", true));
        multiple.findViewById(R.id.rl_search).performClick();
        // The same pick Intent is delivered to a multiple-mode picker, which passes the file on
        // inside an ArrayList.
        shadowOf(multiple).receiveResult(FilesTestSupport.startedForResult(multiple), 30, pick);
        ArrayList<?> files = (ArrayList<?>) shadowOf(multiple).getResultIntent().getSerializableExtra("file");
        assertEquals("讲义.pdf", ((NormalFile) files.get(0)).fileName);
    }

    @Test
    public void anEmptyFolderFoundBySearchIsPulledForMore() {
        FilesTestSupport.signIn("se5");
        FilesEndpoints.addFolder("se5", "空文件夹", "0");
        // Built directly with type send, with no picker in front of it.
        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class, new Intent().putExtra("type", "send")).setup().get();
        search(search, "空文件夹");
        ListView found = search.findViewById(R.id.lv_data_list);
        assertTrue(await(() -> found.getAdapter().getCount() == 3));
        // Tapping the folder match opens it. Since the folder is empty, only the header and footer
        // remain.
        row(found, 1).performClick();
        assertTrue(await(() -> found.getAdapter().getCount() == 2));
        // Loading more in an empty folder must leave the count at 2.
        search.onLoadMore();
        assertEquals(2, found.getAdapter().getCount());
    }
}
