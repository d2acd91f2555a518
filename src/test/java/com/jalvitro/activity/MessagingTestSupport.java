/*
 * Gathers the static steps the messaging tests repeat, all run on Robolectric's main looper.
 * signIn writes the teacher's id and login name into preferences and points BaseApplication at the
 * test application, so tests call it before opening any screen. open builds an activity through
 * its whole lifecycle, and next and returnResult carry a started-for-result intent forward and the
 * finished screen's result back. await, menu and speak turn background work, popup menus and
 * press-and-hold gestures into blocking calls.
 */
package com.jalvitro.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import constants.StorageUtil;

/** What the class messaging tests share: a signed-in teacher, waiting for the stand-in, opening the next screen. */
final class MessagingTestSupport {

    /**
     * The one user id every messaging test signs in as, and the key the endpoint maps such as
     * adminTalk and news are read by.
     */
    static final String TEACHER = "1001";

    private MessagingTestSupport() {
    }

    static void signIn() {
        // applicationContext is a static field on BaseApplication, so it is set to Robolectric's
        // application for each test that signs in.
        BaseApplication.applicationContext = RuntimeEnvironment.getApplication();
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "userId", TEACHER);
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", "13800000001");
    }

    /** Runs the main looper (advancing its clock) until done holds, for at most about 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round runs 100 ms of looper time and sleeps 25 ms of real time so other threads can
        // post back. 200 rounds give about 5 s real time and 20 s of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // A last idle runs anything posted in the final round, and the assert then fails the test
        // if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass fills in the component, so callers may pass a bare Intent or one captured from
        // another screen. setup runs create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The screen the given one started for a result, opened as the user would see it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> screen, ShadowActivity.IntentForResult[] started) {
        // Stored in the caller's one-element array so the caller can later pass it to
        // returnResult.
        started[0] = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the screen started something other than the expected class.
        assertTrue(started[0].intent.getComponent().getClassName().equals(screen.getName()));
        return open(screen, started[0].intent);
    }

    /** Opens a class list row's menu (its edit corner) and taps one entry. */
    static void menu(RecoderClassActivity list, int position, int entry) {
        RecoderClassActivity.RecordAdapter adapter = RecoderClassActivity.getAdapter(list);
        android.view.View row = adapter.getView(position, null, new android.widget.FrameLayout(list));
        // notes, homework and links have rl_edit; votes and gathered information their own corner
        for (int corner : new int[]{com.jalvitro.R.id.rl_edit, com.jalvitro.R.id.rl_recoder_class_vote_edit,
                com.jalvitro.R.id.rl_recoder_class_gather_information_edit}) {
            // The first corner present in the row gets the click, and break stops after that one.
            if (row.findViewById(corner) != null) {
                row.findViewById(corner).performClick();
                break;
            }
        }
        // The entry is looked up in the latest popup window, which the corner click has just
        // shown.
        android.view.View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(entry).performClick();
    }

    /** Holds a composer's speak button for over a second; the recorder writes nothing here, so the clip gets a few bytes. */
    static void speak(Activity composer, View button, Supplier<String> clip) throws Exception {
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // clip.get() is called only after the press, so the supplier can return a name the
        // composer sets when the hold begins.
        try (FileOutputStream out = new FileOutputStream(StorageUtil.getDirectory(composer, "audio") + clip.get())) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R'});
        }
        // 1.3 s of real time makes the hold last over a second, and idle runs what the press
        // posted before the release.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity finished) {
        // Passes the finished screen's result code and intent, as Robolectric recorded them, to
        // the screen that started it.
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
