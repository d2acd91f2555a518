/*
 * Robolectric tests that drive the guide videos, web pages, WeChat sign-in and queued dialogs
 * against StubServer, which is started once for the class. Before each test the session is signed
 * out and the MessageQueue emptied, and every ShadowMediaPlayer source reports a 5000 ms clip so
 * video screens can prepare. After each test the preferences are reset and the queue is emptied
 * again. Tests that need a teacher call signIn. Screens are followed with Launch.next, and replies
 * that arrive later are awaited with Launch.until. Tests that steer the server through system
 * properties clear them in finally blocks, since the JVM is shared with later tests.
 */
package com.jalvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.jalvitro.activity.BaseApplication;
import com.jalvitro.activity.CommonProblemActivity;
import com.jalvitro.activity.FocusThePublicNumberActivity;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.activity.RegistOrLoginActivity;
import com.jalvitro.activity.SplashActivity;
import com.jalvitro.activity.UrlActivity;
import com.jalvitro.activity.VideoActivityAutoRun;
import com.jalvitro.activity.VideoActivitySendExamResult;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.widget.UpdateDialog;
import com.jalvitro.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.AccountEndpoints;
import backend.StubServer;

/** The guide videos, the web pages, the WeChat sign-in answer and the message queue's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once before any test, so the requests every screen below makes have a server to
        // reach.
        StubServer.start();
    }

    @Before
    public void pastTheGuide() throws Exception {
        AccountFlowTest.signedOut();
        // The queue comes from getInstance and so is shared across tests; clearing it first keeps
        // a dialog left queued by an earlier test from showing ahead of this test's dialogs.
        MessageQueue.getInstance().clear();
        // Every media source is reported as a 5000 ms clip with no preparation delay, so the guide
        // videos can prepare and play under Robolectric; the help test swaps in its own provider
        // to record the sources it is handed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void freshPreferences() throws Exception {
        AccountFlowTest.freshPreferences();
        MessageQueue.getInstance().clear();
    }

    /**
     * Registers a teacher on the server with a fixed password, then writes loginName and userId,
     * the two keys LauncherTest shows are enough to send the launch straight to MainActivity. It
     * returns the server-side record so a test can read or change it, as the public-account test
     * does with weChatCode.
     */
    private static AccountEndpoints.Teacher signIn(String phone) {
        AccountEndpoints.Teacher teacher = AccountEndpoints.addTeacher(phone, "secret1", "吴老师");
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", phone);
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "userId", teacher.userId);
        return teacher;
    }

    @Test
    public void autoStartGuideOnHuaweiOpensTheSettingsAndThenGoesOn() throws Exception {
        // The manufacturer is set before the splash screen is built, because the splash screen
        // picks its next screen during setup; the intent it starts is then used to build the
        // auto-start guide.
        ShadowBuild.setManufacturer("HUAWEI");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guide = shadowOf(splash).getNextStartedActivity();
        ActivityController<VideoActivityAutoRun> autoRun = Robolectric.buildActivity(VideoActivityAutoRun.class, guide).setup();
        // Tapping the settings button must start some activity; only that an intent exists is
        // checked, not which screen it targets.
        AccountFlowTest.click(autoRun.get(), R.id.ib_goto_set);
        assertNotNull(shadowOf(autoRun.get()).getNextStartedActivity());
        // Back from the phone's settings: the guide is marked as seen and the start goes on.
        autoRun.pause().resume();
        // The flag is written when the guide resumes after settings; the final assertion's fresh
        // launch also reaching RegistOrLoginActivity shows the flag keeps the guide from
        // returning.
        assertTrue(PreferenceHelper.getBoolean(autoRun.get(), "video_auto_run", false));
        assertTrue(Launch.next(autoRun.get()) instanceof RegistOrLoginActivity);
        assertTrue(AccountFlowTest.launch() instanceof RegistOrLoginActivity);
    }

    @Test
    public void helpListsEveryTutorialAndEachPlaysItsClip() throws Exception {
        java.util.List<String> played = new java.util.ArrayList<>();
        // The provider also records every source the MediaPlayer is given, so the size check below
        // proves exactly one clip was loaded for the tapped tutorial.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        CommonProblemActivity help = Robolectric.buildActivity(CommonProblemActivity.class).setup().get();
        ListView list = help.findViewById(R.id.lv_videos);
        assertEquals(8, list.getAdapter().getCount());
        // populateItems lays the rows out; without it the ListView has no child at position 3 for
        // performItemClick to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(3);
        // Launch.next builds whatever activity the click started, and the assignment casts it, so
        // a click that opens a different screen fails here with a ClassCastException.
        VideoActivitySendExamResult video = Launch.next(help);
        assertEquals(1, played.size());
        AccountFlowTest.click(video, R.id.tv_bace_video);
        AccountFlowTest.later(200);
        assertTrue(video.isFinishing());
    }

    @Test
    public void privacyLinkShowsThePageTheServerHolds() throws Exception {
        // Only loginName is stored, without userId, so the launch lands on LoginActivity, which
        // the cast on the next line depends on.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", "13500000003");
        LoginActivity login = (LoginActivity) AccountFlowTest.launch();
        android.widget.TextView links = login.findViewById(R.id.tv_user_agreement);
        android.text.Spanned text = (android.text.Spanned) links.getText();
        // The agreement text holds several clickable spans; the one covering the first character
        // of the privacy-policy string is clicked. If that string were absent, indexOf would give
        // -1, getSpans would find no span, and the [0] lookup would throw.
        int at = text.toString().indexOf(login.getString(R.string.privacy_policy));
        text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(links);
        UrlActivity page = Launch.next(login);
        // UrlActivity puts its WebView as the first child of rl_webview, and the WebView shadow
        // records the last URL it was asked to load.
        String url = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.rl_webview))
                .getChildAt(0)).getLastLoadedUrl();
        assertEquals(System.getProperty("jalvitro.baseUrl") + UrlActivity.PRIVACY_POLICY, url);
        // A direct HTTP request to the same URL checks that the server really serves that path
        // with status 200, not only that the app built the right address.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
    }

    @Test
    public void promotionPagesShareButtonSharesThePageToWeChat() throws Exception {
        // Nothing in the app opens this page; it is opened here with the extras it reads.
        Intent intent = new Intent().putExtra("url", System.getProperty("jalvitro.baseUrl") + UrlActivity.PRIVACY_POLICY)
                .putExtra("shareTitle", "开学季").putExtra("shareUrl", "http://share.example/1").putExtra("shareContent", "欢迎");
        com.jalvitro.activity.AdActivity ad = Robolectric.buildActivity(com.jalvitro.activity.AdActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) ad.findViewById(R.id.rl_webview)).getChildAt(0);
        // The page's JavaScript bridge is registered under the name android_share. It is only
        // known as Object here, so share is found by reflection, and setAccessible allows the call
        // even if the method or its class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("android_share");
        java.lang.reflect.Method share = bridge.getClass().getDeclaredMethod("share");
        share.setAccessible(true);
        share.invoke(bridge);
        // Success is judged by the sharing toast; until idles the main looper for up to five
        // seconds until that toast is the latest.
        Launch.until(() -> ad.getString(R.string.sharing).equals(AccountFlowTest.toast()));
    }

    @Test
    public void weChatSignInCodeReachesTheServer() throws Exception {
        AccountEndpoints.Teacher teacher = signIn("13500000001");
        // The application must already have created its WeChat API object before the entry
        // activity is built.
        assertNotNull(BaseApplication.wxApi);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // An errCode of 0 is the WeChat SDK's success code, so the response counts as an
        // authorised sign-in carrying this code.
        resp.errCode = 0;
        resp.code = "wx-code-1";
        entry.onResp(resp);
        // The code reaches the server on a background request; the test polls the server's record
        // for this teacher until it holds the code, and only then expects the entry screen to be
        // finishing.
        Launch.until(() -> "wx-code-1".equals(teacher.weChatCode));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void queuedDialogsShowOneAtATime() throws Exception {
        signIn("13500000002");
        // The jalvitro.prompts property selects the start-up prompt the server sends; both
        // properties set in this test are cleared in finally, whatever the outcome.
        System.setProperty("jalvitro.prompts", "wechat");
        try {
            // At start the server asks an unbound teacher to bind WeChat.
            MainActivity main = (MainActivity) AccountFlowTest.launch();
            // getLatestDialog is null until the server's prompt arrives, hence the null check
            // before isShowing.
            Launch.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog bind = ShadowDialog.getLatestDialog();
            // Meanwhile the teacher asks for updates, and there is one: its dialog waits for the first to close.
            System.setProperty("jalvitro.latestVersion", "99.0");
            AccountFlowTest.click(main, R.id.tv_tab_mine);
            AccountFlowTest.click(main, R.id.rl_check_update);
            // Six seconds of looper time are let pass so the update reply has arrived. The bind
            // dialog must still be both showing and the latest dialog, which proves the update
            // dialog was held back rather than shown on top.
            AccountFlowTest.later(6000);
            assertTrue(bind.isShowing());
            assertEquals(bind, ShadowDialog.getLatestDialog());
            bind.dismiss();
            // After the dismissal the queue moves on to the next dialog; each pass advances time
            // by one second through later(1000) before checking whether the latest dialog is now
            // an UpdateDialog.
            Launch.until(() -> {
                AccountFlowTest.later(1000);
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            });
        } finally {
            System.clearProperty("jalvitro.prompts");
            System.clearProperty("jalvitro.latestVersion");
        }
    }

    @Test
    public void publicAccountPromptOpensItsScreenWhoseButtonSharesTheCode() throws Exception {
        // Giving the server record a WeChat code makes the teacher count as bound, so with the
        // follow prompt selected, only the public-account prompt is involved.
        signIn("13500000004").weChatCode = "bound";
        System.setProperty("jalvitro.prompts", "follow");
        try {
            MainActivity main = (MainActivity) AccountFlowTest.launch();
            // The prompt opens a screen rather than a dialog. peekNextStartedActivity leaves the
            // intent in the shadow's queue, so Launch.next on the next line can still take it.
            Launch.until(() -> shadowOf(main).peekNextStartedActivity() != null);
            FocusThePublicNumberActivity focus = Launch.next(main);
            // Only the file name at the end of the URL is checked; the first part of the address
            // comes from the server.
            assertTrue(focus.getIntent().getStringExtra("url").endsWith("public_account_qr.png"));
            AccountFlowTest.click(focus, R.id.bt_enter);
            // WeChat is not installed here, so handing the picture over fails.
            Launch.until(() -> focus.getString(R.string.share_failed).equals(AccountFlowTest.toast()));
        } finally {
            System.clearProperty("jalvitro.prompts");
        }
    }
}
