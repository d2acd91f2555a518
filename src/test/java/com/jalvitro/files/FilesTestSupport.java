package com.jalvitro.files;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalvitro.utils.PreferenceHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The files part's tests: a signed-in teacher and waiting for replies on the main looper. */
final class FilesTestSupport {
    private FilesTestSupport() {
    }

    /** A teacher signed in on a freshly started app (the upload list's singleton starts empty). */
    static void signIn(String userId) {
        restartApp();
        Context context = RuntimeEnvironment.getApplication();
        com.jalvitro.activity.BaseApplication.applicationContext = context;
        PreferenceHelper.putString(context, "userId", userId);
        PreferenceHelper.putString(context, "loginName", "138" + userId);
    }

    /** The app's process ends and starts again: the upload list is only what the database kept. */
    static void restartApp() {
        try {
            java.lang.reflect.Field instance = com.jalvitro.util.FileUploader2.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (its clock 100 ms a step) until the condition holds, for at most 5 s. */
    static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
