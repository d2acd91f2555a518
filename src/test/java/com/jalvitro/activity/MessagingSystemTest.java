/*
 * Drives three messaging screens under Robolectric against the HTTP server started once for the
 * class, and every test signs in the shared teacher first. Each test seeds data on the server
 * through MessagingEndpoints, opens a screen with MessagingTestSupport.open and uses await to wait
 * for the list adapter to fill. It then checks either the row count or what the server recorded.
 * The write-back test chains two activities: it opens the composer from the captured
 * started-for-result intent, then hands the composer's result back with returnResult before it
 * reopens the talk.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static com.jalvitro.activity.MessagingTestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvitro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.MessagingEndpoints;
import backend.StubServer;

/** The talk with the system administrator and the system news, listed and marked read (screens nothing in the app opens). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingSystemTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before all tests, because every test seeds and reads its data through
        // MessagingEndpoints.
        StubServer.start();
    }

    /**
     * A ListView wraps its adapter when headers or footers are added, so this unwraps it and
     * counts cover only data rows; a plain adapter comes back unchanged.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void theAdministratorsMessageIsShownAndTheTeacherWritesBack() throws Exception {
        // Puts the teacher's user id in preferences before the screen opens, and the admin talk
        // below is keyed by that same id.
        MessagingTestSupport.signIn();
        MessagingEndpoints.adminWrites(MessagingTestSupport.TEACHER, "欢迎使用");
        SysManagerActivity talk = open(SysManagerActivity.class, new Intent());
        ListView list = talk.findViewById(R.id.lv_message);
        // the administrator's message and the customer-service greeting
        await(() -> list.getAdapter() != null && rows(list).getCount() == 2);

        // Send starts the composer for a result, and the captured intent is what later links the
        // composer's result back to this screen.
        talk.findViewById(R.id.btn_send_message).performClick();
        ShadowActivity.IntentForResult started = shadowOf(talk).getNextStartedActivityForResult();
        CreateSysMessageActivity write = open(CreateSysMessageActivity.class, started.intent);
        ((EditText) write.findViewById(R.id.et_content)).setText("怎么导出通讯录？");
        write.findViewById(R.id.tv_create_sys_message_send).performClick();
        // The composer finishes once its send goes through, so its result code and intent are set
        // before returnResult reads them.
        await(write::isFinishing);
        returnResult(talk, started, write);
        // the next visit shows both messages (and the greeting)
        SysManagerActivity again = open(SysManagerActivity.class, new Intent());
        ListView shown = again.findViewById(R.id.lv_message);
        await(() -> shown.getAdapter() != null && rows(shown).getCount() == 3);
        // Index 0 of the teacher's admin talk is the administrator's message, so index 1 must be
        // the reply typed in the composer.
        assertEquals("怎么导出通讯录？", MessagingEndpoints.adminTalk.get(MessagingTestSupport.TEACHER).get(1).getString("content"));
    }

    @Test
    public void systemNewsIsListedAndMarkedRead() throws Exception {
        MessagingTestSupport.signIn();
        // newsFor returns the id the server gave this news item, and the last assertion compares
        // it with the item that was marked read.
        int news = MessagingEndpoints.newsFor(MessagingTestSupport.TEACHER, "系统通知", "新版本已发布");
        SystemMessageActivity screen = open(SystemMessageActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.lv_sysMsg);
        await(() -> list.getAdapter() != null && rows(list).getCount() == 1);
        // opening the message (its arrow) marks it read
        rows(list).getView(0, null, list).findViewById(R.id.ll_arrow).performClick();
        // optInt yields 0 when isRead is missing, so the wait goes on until the screen's request
        // sets it to 1.
        await(() -> MessagingEndpoints.news.get(MessagingTestSupport.TEACHER).get(0).optInt("isRead") == 1);
        assertEquals(news, MessagingEndpoints.news.get(MessagingTestSupport.TEACHER).get(0).getInt("messageId"));
    }

    @Test
    public void aPickedPictureOpensInTheViewerWhenTapped() throws Exception {
        MessagingTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        CreateSysMessageActivity write = open(CreateSysMessageActivity.class, new Intent());
        GridView grid = write.findViewById(R.id.picGrid);
        // the add cell, then the album in its popup
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // A real 8 by 8 PNG is written to the cache, so the path handed back names a readable
        // image file.
        File photo = new File(write.getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The album was started for a result, and answering it with RESULT_OK and a one-path files
        // list is how the picture reaches the grid.
        ShadowActivity.IntentForResult album = shadowOf(write).getNextStartedActivityForResult();
        shadowOf(write).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", picked));

        // After the pick, cell 0 holds the picture instead of the add cell, and tapping its image
        // should show the full-size browse layer.
        grid.getAdapter().getView(0, null, new FrameLayout(write)).findViewById(R.id.iv_image).performClick();
        assertEquals(View.VISIBLE, write.findViewById(R.id.rl_browse_bigpic).getVisibility());
    }
}
