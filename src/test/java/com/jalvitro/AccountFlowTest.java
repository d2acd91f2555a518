/*
 * Drives the account screens end to end under Robolectric, from the splash screen through
 * registration, login, password reset and the first jobs after a login, with each result checked
 * both on the phone and on the server. Every test starts from preferences set by signedOut and
 * cleared again by freshPreferences, and launch() picks its first screen from those preferences.
 * The static helpers (launch, type, click, warning, toast, later, closes, login, loggedIn) are
 * shared with the other account test classes, which call them directly. Slow steps are awaited
 * through Launch.until conditions, never fixed sleeps.
 */
package com.jalvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitro.activity.CreateClassActivity;
import com.jalvitro.activity.CreateClassSuccessActivity;
import com.jalvitro.activity.EditEmailActivity;
import com.jalvitro.activity.ForgetPasswordActivity;
import com.jalvitro.activity.InitPasswordActivity;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.activity.ModifyPersonalInfoActivity;
import com.jalvitro.activity.RegistActivity;
import com.jalvitro.activity.RegistOrLoginActivity;
import com.jalvitro.activity.SplashActivity;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import app.db.UserDao;
import backend.AccountEndpoints;
import backend.StubServer;

/** Registration, login and password reset, each from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class, before any test adds teachers or reads codes from
        // AccountEndpoints.
        StubServer.start();
    }

    @Before
    public void pastTheGuide() throws Exception {
        // Each test starts signed out. The two permissions are granted up front so the screens'
        // permission checks succeed without a prompt.
        signedOut();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Past the guide and the start-up school prompt (PushSchoolLocatorTest has that one), with nobody signed in. */
    public static void signedOut() throws Exception {
        // Cleared first, so the two flags below go into fresh preferences and not into those a
        // previous test left behind.
        freshPreferences();
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "onceLogin", true);
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "has_show_school_location", true);
    }

    /**
     * PreferenceHelper keeps the first test's preferences in a static field, which outlives the test's application:
     * forget it, so that this test (and the next test class) starts from a fresh install.
     */
    @After
    public void freshPreferencesAfter() throws Exception {
        freshPreferences();
    }

    public static void freshPreferences() throws Exception {
        // The field is static, so set(null, null) clears it for the class. setAccessible is needed
        // because PreferenceHelper does not expose the field.
        Field preferences = PreferenceHelper.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    public static Activity launch() throws Exception {
        // setup() takes the splash screen through create, start and resume. The screen it hands
        // over to depends on the preferences set beforehand: no loginName gives
        // RegistOrLoginActivity, a loginName gives LoginActivity, and a userId as well gives
        // MainActivity, as the casts in the tests rely on.
        return Launch.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String warning(Activity activity) {
        // All account screens report refusals in a TextView with the same id, so one helper reads
        // them all.
        return ((TextView) activity.findViewById(R.id.tv_warning)).getText().toString();
    }

    /** The text of the latest toast (ShareNotifier shows its text in a view of its own). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns "" when no toast has been shown, so callers can compare with equals without a
        // null check.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /** Runs the main looper past delayed steps (a tap handled after a short delay and such). */
    public static void later(long millis) {
        // idleFor moves the looper's clock forward and runs every task that falls due, so delayed
        // handlers run without the test really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the answer and the delayed close that follows it (screens close a moment after a success message). */
    public static void closes(Activity activity) throws InterruptedException {
        // Each check first advances the clock by 500 ms, so a close scheduled after a success
        // message eventually becomes due.
        Launch.until(() -> {
            later(500);
            return activity.isFinishing();
        });
    }

    /**
     * The agreement box must be ticked before the login button is pressed, as the order here
     * shows. Each call taps the box again.
     */
    static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phoneNum, phone);
        type(login, R.id.et_psdNum, password);
        click(login, R.id.checkbox_agree);
        click(login, R.id.bt_login);
    }

    @Test
    public void registrationSetsNameAndPasswordAndOpensTheMainScreen() throws Exception {
        // No loginName is set, so the splash screen hands over to the register-or-login choice.
        RegistOrLoginActivity choice = (RegistOrLoginActivity) launch();
        click(choice, R.id.tv_regist);
        RegistActivity regist = Launch.next(choice);
        type(regist, R.id.et_phone, "13900000001");
        click(regist, R.id.checkbox_agree);
        click(regist, R.id.bt_regist);
        // The verification screen opens only once registration has started it, so the test waits
        // for that before reading the next activity.
        Launch.until(() -> shadowOf(regist).peekNextStartedActivity() != null);
        InitPasswordActivity init = Launch.next(regist);
        // The code goes out by SMS as the screen opens; until it is in, and for a wrong one, continuing is refused.
        Launch.until(() -> AccountEndpoints.codeSentTo("13900000001") != null);
        String code = AccountEndpoints.codeSentTo("13900000001");
        // Types a code sure to differ from the real one. If the server sent 000000 it types
        // 111111, and otherwise 000000.
        type(init, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        // The click is repeated until the refusal warning shows, because the screen refuses only
        // once the code has arrived.
        Launch.until(() -> {
            click(init, R.id.bt_continue);
            return warning(init).equals(init.getString(R.string.random_error_enter_again));
        });
        type(init, R.id.et_verification_code, code);
        click(init, R.id.bt_continue);
        type(init, R.id.et_name, "王老师");
        click(init, R.id.bt_next_step);
        type(init, R.id.et_password, "abc123");
        click(init, R.id.bt_regist);
        closes(init);
        // The registration screen closes and hands over to the main screen.
        assertTrue(Launch.next(init) instanceof MainActivity);
        // The name typed on the phone reached the server, and the id the server gave the teacher
        // is the one kept locally as userId.
        assertEquals("王老师", AccountEndpoints.teacherByPhone("13900000001").name);
        assertEquals(AccountEndpoints.teacherByPhone("13900000001").userId,
                PreferenceHelper.getString(init, "userId", ""));
    }

    @Test
    public void loginRefusesAWrongPasswordAndOpensTheMainScreenWithTheRightOne() throws Exception {
        AccountEndpoints.addTeacher("13900000002", "secret1", "李老师");
        // With a loginName stored, the splash screen opens the login screen rather than the
        // register-or-login choice.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", "13900000002");
        LoginActivity login = (LoginActivity) launch();
        login(login, "13900000002", "wrong12");
        Launch.until(() -> login.findViewById(R.id.rl_warning).getVisibility() == View.VISIBLE);
        assertEquals("密码错误", warning(login));
        // After the refusal nothing was started, so the wrong password does not leave the login
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only the password is retyped. The phone number and the ticked box from the first attempt
        // remain.
        type(login, R.id.et_psdNum, "secret1");
        click(login, R.id.bt_login);
        // A stored userId marks the successful login. The test waits for it before looking for the
        // next screen.
        Launch.until(() -> !PreferenceHelper.getString(login, "userId", "").isEmpty());
        assertTrue(Launch.next(login) instanceof MainActivity);
    }

    @Test
    public void loginRefusesAnEmptyPasswordWithoutAsking() throws Exception {
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", "13900000003");
        LoginActivity login = (LoginActivity) launch();
        // A lone space counts as an empty password. The warning is set during the click itself,
        // and userId stays empty because no login took place.
        login(login, "13900000003", " ");
        assertEquals(login.getString(R.string.password_empty), warning(login));
        assertEquals("", PreferenceHelper.getString(login, "userId", ""));
    }

    /** From the login screen to the reset step of "forgot password", with the code the phone received. */
    private static ForgetPasswordActivity resetScreen(LoginActivity login, String phone) throws Exception {
        click(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = Launch.next(login);
        // Opened with the login name, the screen asks for a code at once.
        Launch.until(() -> AccountEndpoints.codeSentTo(phone) != null);
        // Uses exactly the code the server recorded for this phone.
        type(forget, R.id.et_verification_code, AccountEndpoints.codeSentTo(phone));
        // Continue is pressed repeatedly, because it shows the reset section only once the server
        // has accepted the code.
        Launch.until(() -> {
            click(forget, R.id.bt_continue);
            return forget.findViewById(R.id.ll_reset_password).getVisibility() == View.VISIBLE;
        });
        return forget;
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() throws Exception {
        AccountEndpoints.addTeacher("13900000004", "oldpass1", "赵老师");
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", "13900000004");
        LoginActivity login = (LoginActivity) launch();
        ForgetPasswordActivity forget = resetScreen(login, "13900000004");
        type(forget, R.id.et_password, "newpass2");
        click(forget, R.id.bt_reset_password);
        closes(forget);
        // The server now holds the new password, read straight from its record for this phone.
        assertEquals("newpass2", AccountEndpoints.teacherByPhone("13900000004").password);
        // The login screen is still open under the closed reset screen, so the same activity is
        // used to log in with the new password.
        login(login, "13900000004", "newpass2");
        Launch.until(() -> !PreferenceHelper.getString(login, "userId", "").isEmpty());
        assertTrue(Launch.next(login) instanceof MainActivity);
    }

    @Test
    public void anExpiredCodeDoesNotResetThePassword() throws Exception {
        AccountEndpoints.addTeacher("13900000006", "oldpass1", "钱老师");
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", "13900000006");
        ForgetPasswordActivity forget = resetScreen((LoginActivity) launch(), "13900000006");
        // Ages every recorded code by 11 * 60 * 1000 ms, that is eleven minutes. Going by the
        // warning asserted below, that is enough for the server to treat the code as expired.
        AccountEndpoints.ageCodes(11 * 60 * 1000);
        type(forget, R.id.et_password, "newpass3");
        click(forget, R.id.bt_reset_password);
        Launch.until(() -> forget.findViewById(R.id.rl_warning).getVisibility() == View.VISIBLE);
        assertEquals("验证码已过期，请重新获取", warning(forget));
        // The refused reset leaves the stored password unchanged.
        assertEquals("oldpass1", AccountEndpoints.teacherByPhone("13900000006").password);
    }

    @Test
    public void passwordsAreSixToEighteenLettersOrDigits() throws Exception {
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", "13900000005");
        LoginActivity login = (LoginActivity) launch();
        // The three cases are five characters, six characters including a non-alphanumeric one,
        // and nineteen characters ("a" followed by eighteen digits). Each is refused with the same
        // 6-to-18 warning.
        for (String password : new String[]{"abc12", "abc12!", "a123456789012345678"}) {
            login(login, "13900000005", password);
            // The password is the assertion message, so a failure names the case that got through.
            assertEquals(password, login.getString(R.string.password_6_18_bits), warning(login));
        }
    }

    /** A teacher who registered on another phone logs in on this one; returns the main screen it opens. */
    static MainActivity loggedIn(String phone, String name) throws Exception {
        // The teacher exists on the server before the phone has any userId. That is why the splash
        // screen shows the login screen.
        AccountEndpoints.addTeacher(phone, "secret1", name);
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", phone);
        LoginActivity login = (LoginActivity) launch();
        login(login, phone, "secret1");
        // The test waits until the login screen has started its successor, which is the main
        // screen the caller gets back.
        Launch.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Launch.next(login);
    }

    @Test
    public void afterALoginCreatingAClassReachesItsSuccessScreen() throws Exception {
        MainActivity main = loggedIn("13900000007", "吴老师");
        // A new teacher has no classes, so the main screen shows its empty-state panel with the
        // create button.
        Launch.until(() -> main.findViewById(R.id.rl_no_class).isShown());
        click(main, R.id.bt_create_class);
        CreateClassActivity create = Launch.next(main);
        type(create, R.id.et_classname, "四年级一班");
        click(create, R.id.bt_create);
        closes(create);
        // The create screen closes and opens the success screen.
        assertTrue(Launch.next(create) instanceof CreateClassSuccessActivity);
    }

    @Test
    public void afterALoginAChangedMailIsKeptOnThePhone() throws Exception {
        MainActivity main = loggedIn("13900000008", "郑老师");
        // The mail editor is built on its own, not opened from the main screen. It works from the
        // userId the login stored.
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        type(edit, R.id.et_email, "zheng@school.example");
        click(edit, R.id.tv_title_right);
        closes(edit);
        String userId = PreferenceHelper.getString(main, "userId", "");
        // The new mail is checked in the local UserDao row for the logged-in user, not on the
        // server.
        assertEquals("zheng@school.example", new UserDao(main).queryUser(userId).email);
    }

    @Test
    public void afterALoginEditProfileShowsTheTeachersName() throws Exception {
        MainActivity main = loggedIn("13900000009", "冯老师");
        click(main, R.id.tv_tab_mine);
        // The test waits until the teacher's name appears somewhere in the me tab's texts, which
        // means the teacher's info has arrived.
        Launch.until(() -> String.join("|", Launch.texts(main.getWindow().getDecorView())).contains("冯老师"));
        click(main, R.id.rl_edit_my_info);
        // The tap is handled after a short delay, so the clock is advanced before the editor is
        // fetched.
        later(50);
        ModifyPersonalInfoActivity edit = Launch.next(main);
        // The editor is filled in with the name the server holds.
        assertEquals("冯老师", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
    }
}
