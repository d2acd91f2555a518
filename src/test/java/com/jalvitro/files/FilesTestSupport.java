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

    static void signIn(String userId) {
        Context context = RuntimeEnvironment.getApplication();
        com.jalvitro.activity.BaseApplication.applicationContext = context;
        PreferenceHelper.putString(context, "userId", userId);
        PreferenceHelper.putString(context, "loginName", "138" + userId);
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
