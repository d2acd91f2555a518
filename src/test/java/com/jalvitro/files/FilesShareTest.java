/*
 * Covers sharing files with other teachers through the share pages and a teacher's details page.
 * Accounts, friendships and files are all created on StubServer in each test. teacher registers an
 * account and returns its userId string; ChatEndpoints takes ints, hence the parseInt calls. Each
 * activity is built from the Intent its predecessor started, and FilesEndpoints.sharedWith
 * confirms what the server stored.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static com.jalvitro.files.FilesTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.activity.AddShareUserActivity;
import com.jalvitro.activity.PersonalDetailsTeacherActivity;
import com.jalvitro.activity.ShareFileListActivity;
import com.jalvitro.activity.ShareUsersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.AccountEndpoints;
import backend.ChatEndpoints;
import backend.FilesEndpoints;
import backend.StubServer;

/** Sharing a file with friends, managing who has it, and sending my files to one teacher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesShareTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static String teacher(String phone, String name) {
        // Every account gets the password pw. The display name is what the share pages show.
        return AccountEndpoints.addTeacher(phone, "pw", name).userId;
    }

    /**
     * Inflates a fresh view for the cell and reads its name, so it works even before the grid lays
     * the cell out.
     */
    private static String cellName(GridView grid, int cell) {
        return ((TextView) grid.getAdapter().getView(cell, null, grid).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void aFileIsSharedWithAFriendFromTheFilesTabAndTakenBack() {
        String me = teacher("13900000201", "王老师");
        String zhao = teacher("13900000202", "赵老师");
        String qian = teacher("13900000203", "钱老师");
        ChatEndpoints.befriend(Integer.parseInt(me), Integer.parseInt(zhao));
        ChatEndpoints.befriend(Integer.parseInt(me), Integer.parseInt(qian));
        String fileId = FilesEndpoints.addFile(me, "课表.xls", new byte[]{1}, "0");
        FragmentActivity tab = FilesTestSupport.openFilesTab(me);
        ListView list = FilesTestSupport.filesList(tab);
        // The pull row, the header and the one file, so the file is at row 2.
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        row(list, 2).findViewById(R.id.iv_add_user).performClick();
        ShareUsersActivity users = Robolectric.buildActivity(ShareUsersActivity.class, FilesTestSupport.started(tab)).setup().get();
        // nobody has the file yet, so the page to add people opens at once
        AddShareUserActivity add = Robolectric.buildActivity(AddShareUserActivity.class, FilesTestSupport.started(users)).setup().get();
        ListView friends = add.findViewById(R.id.lv_add_share_users);
        // The adapter stays null until the friend list loads, hence the null check. Both friends
        // are listed.
        assertTrue(await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2));
        // sorted by the names' initials: Qian, Zhao
        assertEquals("赵老师", ((TextView) row(friends, 1).findViewById(R.id.tv_name)).getText().toString());
        // Tapping the row ticks it. The title's right button then saves the pick and finishes the
        // page.
        row(friends, 1).performClick();
        add.findViewById(R.id.tv_title_right).performClick();
        assertTrue(await(add::isFinishing));
        // The server holds exactly one share, to the ticked friend.
        assertEquals(List.of(zhao), List.copyOf(FilesEndpoints.sharedWith(fileId)));
        // the files tab and the page of people both show him
        assertTrue(await(() -> row(list, 2).findViewById(R.id.ll_users).getVisibility() == View.VISIBLE));
        GridView grid = users.findViewById(R.id.gv_share_users);
        assertEquals("赵老师", cellName(grid, 0));
        // delete mode, then his cell's delete badge
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_image).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete_recoder).performClick();
        assertTrue(await(() -> FilesEndpoints.sharedWith(fileId).isEmpty()));
        // With nobody left sharing the file, the row shows its add-user icon again.
        assertTrue(await(() -> row(list, 2).findViewById(R.id.iv_add_user).getVisibility() == View.VISIBLE));
    }

    @Test
    public void myFilesAreSentToTheTeacherWhosePageOpenedTheList() {
        String me = teacher("13900000211", "孙老师");
        String friend = teacher("13900000212", "周老师");
        String a = FilesEndpoints.addFile(me, "一.doc", new byte[]{1}, "0");
        String b = FilesEndpoints.addFile(me, "二.doc", new byte[]{2}, "0");
        ChatEndpoints.befriend(Integer.parseInt(me), Integer.parseInt(friend));
        // Signs in after all the data exists and before the details page is built.
        FilesTestSupport.signIn(me);
        // the friend's details page, as the contacts tab opens it
        PersonalDetailsTeacherActivity details = Robolectric.buildActivity(PersonalDetailsTeacherActivity.class,
                new Intent().putExtra("userId", friend).putExtra("userType", "1")).setup().get();
        // The send-files entry is tapped only after the profile has loaded and shows the friend's
        // name.
        assertTrue(await(() -> ((TextView) details.findViewById(R.id.tv_teacher_name)).getText().toString().equals("周老师")));
        details.findViewById(R.id.rl_send_share_files).performClick();
        ShareFileListActivity page = Robolectric.buildActivity(ShareFileListActivity.class, FilesTestSupport.started(details)).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_data_list)).getRefreshableView();
        // The header plus both files.
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        row(list, 1).findViewById(R.id.rl_select).performClick();
        row(list, 2).findViewById(R.id.rl_select).performClick();
        page.findViewById(R.id.tv_title_right).performClick();
        // Both ticked files must end up shared with the userId the details page was opened for.
        assertTrue(await(() -> FilesEndpoints.sharedWith(a).contains(friend) && FilesEndpoints.sharedWith(b).contains(friend)));
    }
}
