/*
 * Checks where SplashActivity sends the user depending on what is stored in preferences. A fresh
 * install goes through the paged guide to login and then shows the guide no more, while a stored
 * session picks LoginActivity or MainActivity. Before each test the four keys the routing reads
 * are removed. launch builds the splash screen and follows the activity it starts.
 */
package com.jalvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jalvitro.activity.GuideActivity;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.activity.RegistOrLoginActivity;
import com.jalvitro.activity.SplashActivity;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void backend() throws Exception {
        StubServer.start();
    }

    /** PreferenceHelper keeps one preferences object for the process, so each test starts from a fresh install. */
    @Before
    public void freshInstall() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Only these four keys are removed, so any other stored value carries over from earlier
        // tests in the same process.
        for (String key : new String[]{"onceLogin", "video_auto_run", "loginName", "userId"}) {
            PreferenceHelper.remove(context, key);
        }
    }

    private static Activity launch() throws Exception {
        return Launch.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void freshInstallReachesLoginThroughTheGuide() throws Exception {
        GuideActivity guide = (GuideActivity) launch();
        View start = guide.findViewById(R.id.button);
        // The start button is gone on the first guide page and must become visible once the pager
        // is moved to page index 2; clicking it must open LoginActivity.
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(Launch.next(guide) instanceof LoginActivity);
        // The guide shows once: the next start offers login or registration.
        assertTrue(launch() instanceof RegistOrLoginActivity);
    }

    @Test
    public void routesByTheStoredSession() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // onceLogin and loginName alone route to LoginActivity; adding userId sends the same
        // launch to MainActivity, so userId is what the splash screen treats as a live session.
        PreferenceHelper.putBoolean(context, "onceLogin", true);
        PreferenceHelper.putString(context, "loginName", "13800000000");
        assertTrue(launch() instanceof LoginActivity);
        PreferenceHelper.putString(context, "userId", "1001");
        assertTrue(launch() instanceof MainActivity);
    }
}
