/*
 * Shared helpers for the files-tab Robolectric tests. restartApp clears process-wide singletons by
 * reflection, and signIn calls it before writing the teacher's preferences, so a test signs in
 * before it builds any activity. openFilesTab then starts MainActivity, switches to the files tab
 * and waits for the DataFragment's view. The other helpers read rows, popup menus, started
 * intents, toasts and log entries. Every wait goes through await, which moves the main looper's
 * clock forward in 100 ms steps, so posted and delayed work runs between checks.
 */
package com.jalvitro.files;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.fragment.DataFragment;
import com.jalvitro.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** What the file tests share: a signed-in teacher, the files tab, and waiting for replies on the main looper. */
final class FilesTestSupport {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private FilesTestSupport() {
    }

    /** A teacher signed in on a freshly started app (the upload list's singleton starts empty). */
    static void signIn(String userId) {
        // State is reset before any preference is written, so the values below land in this test's
        // fresh application and not in state kept from an earlier test.
        restartApp();
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so the app's static context is pointed at
        // this one.
        com.jalvitro.activity.BaseApplication.applicationContext = context;
        PreferenceHelper.putString(context, "userId", userId);
        // The login name is "138" followed by the id, so userId "up1" gives "138up1".
        PreferenceHelper.putString(context, "loginName", "138" + userId);
        // Asked for the school already: the start-up school prompt stays out of the queue's update dialog.
        PreferenceHelper.putBoolean(context, "has_show_school_location", true);
    }

    /** The app's process ends and starts again: its singletons start empty, the upload list is what the database kept. */
    static void restartApp() {
        try {
            // For a static field, Field.set ignores its first argument, so set(null, null) clears
            // the cached preferences.
            java.lang.reflect.Field preferences = PreferenceHelper.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
            // Clearing the uploader's static instance means the next use builds a new one.
            java.lang.reflect.Field instance = com.jalvitro.util.FileUploader2.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the file provider's roots, kept per process (each test's app has its own directories)
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of letting old state leak
            // into it.
            throw new AssertionError(e);
        }
    }

    /** The main screen of a signed-in teacher, switched to the files tab. */
    static FragmentActivity openFilesTab(String userId) {
        signIn(userId);
        // setup() takes the activity through create, start, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_file).performClick();
        // The tab switch is a fragment transaction that runs on the looper, so the view is polled
        // until it appears.
        await(() -> filesTab(main) != null);
        return main;
    }

    /** The files tab's own view (the other tabs have title bars with the same ids). */
    static View filesTab(FragmentActivity main) {
        // The first DataFragment found supplies the view; the method returns null while none is
        // attached, and openFilesTab's wait depends on that.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DataFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    static ListView filesList(FragmentActivity main) {
        // PullToRefreshListView wraps the real ListView, and getRefreshableView returns the inner
        // list whose adapter holds the rows.
        return ((PullToRefreshListView) filesTab(main).findViewById(R.id.lv_data_list)).getRefreshableView();
    }

    static View row(ListView list, int row) {
        // The row is built fresh each time with a null convertView, so reads and clicks act on a
        // newly bound view, not on the one on screen.
        return list.getAdapter().getView(row, null, list);
    }

    static String title(ListView list, int row) {
        return ((TextView) row(list, row).findViewById(R.id.tv_data_file_title)).getText().toString();
    }

    /** Taps a row's "more" button and returns the menu it opens. */
    static View menu(ListView list, int row) {
        // The popup already showing is remembered, so that an earlier menu is not taken for the
        // one this tap opens.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(list, row).findViewById(R.id.iv_data_file_more).performClick();
        // A one-element array lets the lambda below store its result, since a lambda can only
        // capture effectively final locals.
        PopupWindow[] popup = new PopupWindow[1];
        // The wait ends only on a popup that exists, differs from the earlier one and is showing.
        await(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0] != before && popup[0].isShowing());
        return popup[0].getContentView();
    }

    /** The next screen this one started (its clicks start screens after a short delay). */
    static android.content.Intent started(android.app.Activity from) {
        android.content.Intent[] next = new android.content.Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue, so repeated calls
        // walk through the activities that were started, in order.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen this one started for a result. */
    static android.content.Intent startedForResult(android.app.Activity from) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // This works like started, but on the queue of activities started for a result, and it
        // returns the intent inside the record.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return next[0].intent;
    }

    /** The text of the app's last notice (ShareNotifier's toast). */
    static String notice() {
        // Pending posts are run first, so a toast shown from a posted task is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Returns null when no toast was shown. Otherwise the text is read from the custom view's
        // R.id.tv_text.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /** Whether the share stand-in was asked to share this (platform: title url). */
    static boolean shared(String text) {
        // Any entry under the "ShareAction" tag whose message contains the text counts, as a
        // substring match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareAction")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper (its clock 100 ms a step) until the condition holds, for at most 5 s. */
    static boolean await(BooleanSupplier condition) {
        // The 5 s limit is wall-clock time, separate from the looper's simulated clock, which can
        // move much further in that time.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 100 ms forward and runs every task that falls
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // A short real sleep gives background threads time to finish, such as requests to
                // the local server.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false.
                return false;
            }
        }
        // One last check after the deadline decides the result.
        return condition.getAsBoolean();
    }
}
