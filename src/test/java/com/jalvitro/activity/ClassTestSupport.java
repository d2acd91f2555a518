/*
 * Helpers for Robolectric tests of the class screens. They seed a logged-in teacher, launch
 * activities through their full lifecycle, and tap views in activities, dialogs and adapter rows.
 * After each tap they drain the main looper, so the posted work from click handlers runs before
 * the test asserts. Call login before open, so the preferences and user row exist when a screen is
 * created. Call forgetPreferences between tests.
 */
package com.jalvitro.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvitro.bean.User;
import com.jalvitro.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.db.UserDao;
import backend.ClassEndpoints;

/** Login state, waiting for the stand-in's replies, and taps in dialogs for the class screens' tests. */
final class ClassTestSupport {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ClassTestSupport() {
    }

    /** The teacher who is logged in, as the account part leaves it: prefs and the user row. */
    static void login(int id, String name, String phone) {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceHelper.putString(ctx, "userId", String.valueOf(id));
        PreferenceHelper.putString(ctx, "loginName", phone);
        // Asked for the school already: the start-up school prompt stays out of these jobs' dialogs.
        PreferenceHelper.putBoolean(ctx, "has_show_school_location", true);
        User user = new User();
        user.userId = String.valueOf(id);
        user.userName = name;
        user.loginName = phone;
        new UserDao(ctx).insertUser(user);
        // Registers the same id, name and phone with ClassEndpoints, so the backend and the local
        // login describe one teacher.
        ClassEndpoints.teacher(id, name, phone);
    }

    /**
     * Pads the id to eight digits after the prefix. For example, phone("139", 42) gives
     * "13900000042". Distinct ids give distinct numbers while the id fits in eight digits.
     */
    static String phone(String prefix, int id) {
        return prefix + String.format("%08d", id);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass replaces any component already on the intent, so callers can pass a bare Intent
        // that carries only extras. setup() runs create, start, post-create, resume and visible
        // before the activity is returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** PreferenceHelper keeps the first SharedPreferences it opened; the next test's app gets its own. */
    static void forgetPreferences() {
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "preferences", null);
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    static boolean await(BooleanSupplier condition) {
        // The 250 rounds of 20 ms real sleep make the 5 s. Each round also advances 50 ms of
        // virtual time, 12.5 s in all, so delayed posts within that span come due. The condition
        // is checked after each idle.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and reports false, the same as a condition that
                // never held.
                return false;
            }
        }
        return false;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling 400 ms of virtual time lets the click's handlers and short delayed posts run
        // before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the view with this id in the dialog shown last. */
    static void clickInDialog(int id) {
        // The cast requires the latest dialog to be an AlertDialog; another Dialog type throws
        // ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void clickRow(AdapterView<?> list, int position) {
        // The row is built fresh from the adapter, so no layout pass is needed. performClick
        // reaches the row's own click listener, not the AdapterView's item click listener.
        View row = list.getAdapter().getView(position, null, list);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static Intent next(Activity activity) {
        // Removes and returns the next intent the activity started, or null if there is none, so
        // each call moves on to the following one.
        return shadowOf(activity).getNextStartedActivity();
    }
}
