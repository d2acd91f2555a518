/*
 * Exercises the main screen of a teacher who is already signed in: each of the four tabs shows
 * server data, and the me tab edits the profile, changes the phone number, logs out, shares an
 * invite and uploads an avatar. Before each test, a teacher with a random phone number is added to
 * the server, and both loginName and userId are stored, so AccountFlowTest.launch() lands directly
 * on MainActivity. The teacher field holds the server's own record, so after each flow the tests
 * read the server state straight from its fields.
 */
package com.jalvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalvitro.activity.ChangePhoneNumberActivity;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.activity.ModifyPersonalInfoActivity;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.AccountEndpoints;
import backend.ChatEndpoints;
import backend.ClassEndpoints;
import backend.FilesEndpoints;
import backend.StubServer;

/** The main screen's four tabs, and the account jobs of the me tab, for a signed-in teacher. */
@RunWith(RobolectricTestRunner.class)
public class AccountMainScreenTest {

    /**
     * The server-side record for this test's teacher. Edits sent by the app show up in its fields,
     * which the assertions read directly.
     */
    private AccountEndpoints.Teacher teacher;

    @BeforeClass
    public static void backend() throws Exception {
        // One server for the whole class.
        StubServer.start();
    }

    @Before
    public void signedIn() throws Exception {
        // Starts from the same fresh, past-the-guide preferences as AccountFlowTest, then adds the
        // signed-in state.
        AccountFlowTest.signedOut();
        // The suffix ranges from 1000 to 9999, always four digits. For example, a random value of
        // 0.5 gives 1000 + 4500 = 5500 and the phone number 13700005500.
        String phone = "1370000" + (1000 + (int) (Math.random() * 9000));
        teacher = AccountEndpoints.addTeacher(phone, "secret1", "孙老师");
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", phone);
        // Storing userId as well as loginName makes the splash screen skip the login screen.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "userId", teacher.userId);
    }

    @After
    public void freshPreferences() throws Exception {
        AccountFlowTest.freshPreferences();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The main screen showing the me tab, once the teacher's info has arrived. */
    private MainActivity meTab() throws Exception {
        MainActivity main = (MainActivity) AccountFlowTest.launch();
        AccountFlowTest.click(main, R.id.tv_tab_mine);
        // The me tab loads the teacher's info asynchronously. The test waits for the name before
        // any test taps further.
        Launch.until(() -> text(main.getWindow().getDecorView(), R.id.tv_teacher_name).contains(teacher.name));
        return main;
    }

    @Test
    public void eachTabShowsWhatTheServerHoldsForTheTeacher() throws Exception {
        // The server's userId is numeric text, and the class and chat endpoints take it as an int.
        int me = Integer.parseInt(teacher.userId);
        ClassEndpoints.createClass(me, "三年级一班");
        AccountEndpoints.Teacher friend = AccountEndpoints.addTeacher("13700009999", "secret2", "周老师");
        ChatEndpoints.befriend(me, Integer.parseInt(friend.userId));
        FilesEndpoints.addFile(teacher.userId, "课表.pdf", new byte[]{1}, "0");
        MainActivity main = (MainActivity) AccountFlowTest.launch();
        View root = main.getWindow().getDecorView();
        // The expected texts follow the order of tabs: a class, a friend, a file and the teacher's
        // own name.
        String[] expected = {"三年级一班", "周老师", "课表.pdf", "孙老师"};
        int[] tabs = {R.id.tv_tab_classes, R.id.tv_tab_contact, R.id.tv_tab_file, R.id.tv_tab_mine};
        for (int i = 0; i < tabs.length; i++) {
            AccountFlowTest.click(main, tabs[i]);
            // Tapping tab i moves the pager to page i, so the order of the tab ids must match the
            // pages.
            assertEquals(i, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
            String want = expected[i];
            // The test passes once the expected text appears anywhere in the window, whichever
            // page shows it.
            Launch.until(() -> String.join("|", Launch.texts(root)).contains(want));
        }
    }

    @Test
    public void editedNameMailAndSchoolReachTheServer() throws Exception {
        MainActivity main = meTab();
        AccountFlowTest.click(main, R.id.rl_edit_my_info);
        AccountFlowTest.later(50);
        ModifyPersonalInfoActivity edit = Launch.next(main);
        AccountFlowTest.type(edit, R.id.et_name, "孙丽");
        AccountFlowTest.type(edit, R.id.et_email, "li@school.example");
        AccountFlowTest.type(edit, R.id.et_school, "实验小学");
        AccountFlowTest.click(edit, R.id.tv_title_right);
        // The editor closes only after the save has been answered, so the server record can be
        // read straight away.
        AccountFlowTest.closes(edit);
        assertEquals("孙丽", teacher.name);
        assertEquals("li@school.example", teacher.mail);
        assertEquals("实验小学", teacher.schoolName);
    }

    @Test
    public void changedPhoneIsTheNewLoginName() throws Exception {
        MainActivity main = meTab();
        AccountFlowTest.click(main, R.id.rl_change_phone_number);
        AccountFlowTest.later(100);
        // Changing the number first asks for confirmation in a dialog. The dialog's OK button
        // opens the change screen.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.tv_ok).performClick();
        ChangePhoneNumberActivity change = Launch.next(main);
        AccountFlowTest.type(change, R.id.et_phone, "13600001111");
        AccountFlowTest.click(change, R.id.tv_get_verification_code);
        Launch.until(() -> AccountEndpoints.codeSentTo("13600001111") != null);
        AccountFlowTest.type(change, R.id.et_verification_code, AccountEndpoints.codeSentTo("13600001111"));
        // Until the code has reached the screen, changing is refused on the phone with a warning.
        Launch.until(() -> {
            ((TextView) change.findViewById(R.id.tv_warning)).setText("");
            AccountFlowTest.click(change, R.id.bt_change);
            return AccountFlowTest.warning(change).isEmpty();
        });
        AccountFlowTest.closes(change);
        // The new number replaces the stored login name.
        assertEquals("13600001111", PreferenceHelper.getString(main, "loginName", ""));
    }

    @Test
    public void logoutClosesEveryScreenAndOpensLogin() throws Exception {
        MainActivity main = meTab();
        AccountFlowTest.click(main, R.id.rl_exit);
        AccountFlowTest.later(100);
        // OK in the logout confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.tv_ok).performClick();
        AccountFlowTest.later(200);
        // Logging out finishes the main screen and clears the stored userId.
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceHelper.getString(main, "userId", ""));
        assertTrue(Launch.next(main) instanceof LoginActivity);
        // The server clears the teacher's client key a little later, so the test waits for it.
        Launch.until(() -> teacher.clientKey.isEmpty());
    }

    @Test
    public void inviteAFriendSharesTheTeachersPage() throws Exception {
        MainActivity main = meTab();
        AccountFlowTest.click(main, R.id.rl_invite_friend);
        AccountFlowTest.later(50);
        // Inviting is reported through the sharing toast. The text is read from the toast's own
        // view by AccountFlowTest.toast().
        Launch.until(() -> main.getString(R.string.sharing).equals(AccountFlowTest.toast()));
    }

    @Test
    public void aPictureFromTheAlbumBecomesTheAvatarOnTheServer() throws Exception {
        // Permission to read images is granted before the album is opened, so picking a picture is
        // not stopped at a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = meTab();
        AccountFlowTest.click(main, R.id.rl_edit_my_info);
        AccountFlowTest.later(50);
        ModifyPersonalInfoActivity edit = Launch.next(main);
        AccountFlowTest.click(edit, R.id.rl_modify_header);
        // The header tap opens a popup window, and its photo item starts the album for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // The album hands back a picture; the system's crop tool writes the cropped one where it is told.
        java.io.File picked = new java.io.File(edit.getCacheDir(), "picked.png");
        // Writes a small 8 by 8 PNG to the cache directory, to act as the picture the album
        // returns.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.content.Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
        java.util.ArrayList<String> files = new java.util.ArrayList<>();
        files.add(picked.getPath());
        // The album's answer is a list of file paths under the "files" extra. Answering the album
        // makes the editor start the crop tool next.
        shadowOf(edit).receiveResult(album, android.app.Activity.RESULT_OK, new android.content.Intent().putStringArrayListExtra("files", files));
        android.content.Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The crop request names in EXTRA_OUTPUT where the cropped picture should go. Registering
        // the PNG for that Uri means the editor reads it back from there.
        android.net.Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        shadowOf(edit.getContentResolver()).registerInputStream(cropped, new java.io.FileInputStream(picked));
        // The crop result carries no data. The editor uses the output Uri it chose.
        shadowOf(edit).receiveResult(crop, android.app.Activity.RESULT_OK, null);
        // The current name is typed back in, so saving keeps the teacher's own name.
        AccountFlowTest.type(edit, R.id.et_name, teacher.name);
        AccountFlowTest.click(edit, R.id.tv_title_right);
        AccountFlowTest.closes(edit);
        // The uploaded picture's address names the teacher's id, and fetching that address answers
        // 200.
        assertTrue(teacher.imageHttp.contains("teacher" + teacher.userId));
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(teacher.imageHttp).openConnection()).getResponseCode());
    }
}
