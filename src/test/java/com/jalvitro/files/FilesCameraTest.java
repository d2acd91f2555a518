/*
 * Exercises the video recorder screen under Robolectric with two fake cameras and a media player
 * that reports a 3000 ms length for every source. Each test opens the recorder, fires the surface
 * callbacks by hand and then holds the record button for a real duration through hold. The long
 * hold checks switching to the front camera, looped playback of the recorded path and the result
 * that comes back. The short hold checks that the clip is dropped with a notice and the record
 * controls shown again.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalvitro.R;
import com.jalvitro.activity.MyCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Recording a short video, and dropping one under two seconds. Robolectric's camera and recorder write no file, so
 * the clip is checked by the path the screen records to, plays back and returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesCameraTest {

    /**
     * One-element holder that the create listener fills, so a test can reach the player the screen
     * made. JUnit builds a new instance for each test, so it starts empty every time.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    /** A phone with a back and a front camera, whose player can play what the camera records. */
    @Before
    public void device() {
        FilesTestSupport.signIn("cam1");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Ids 0 and 1 are registered as back and front, and the first test expects them to be
        // opened in that order.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Every data source reports 3000 ms, so preparing works for whatever path the screen
        // plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
    }

    /** Opens the recorder as a composer does and lets its surface appear. */
    private static MyCameraActivity openRecorder() {
        MyCameraActivity page = Robolectric.buildActivity(MyCameraActivity.class).setup().get();
        // Robolectric does not create the surface by itself, so every callback the screen
        // registered gets surfaceCreated by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) page.findViewById(R.id.surfaceview_video)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return page;
    }

    private static void hold(View button, long millis) {
        long start = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The end is wall-clock time, so the hold lasts about millis real milliseconds however
        // await paces its loop.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
        // The up event keeps start as its down time, so both events form one gesture.
        button.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void aClipIsRecordedOnTheFrontCameraPlayedBackAndReturned() {
        MyCameraActivity page = openRecorder();
        // The back camera, id 0, is opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        page.findViewById(R.id.iv_video_change_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // 2600 ms is past the two-second minimum, so the clip is kept and the finish layer shows.
        hold(page.findViewById(R.id.iv_video_recoder), 2600);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_video_finish).getVisibility());
        // the clip plays back in a loop once the player reports it is ready
        DataSource clip = shadowOf(player[0]).getDataSource();
        shadowOf(player[0]).invokePreparedListener();
        assertTrue(player[0].isPlaying() && player[0].isLooping());
        page.findViewById(R.id.iv_video_ok).performClick();
        assertEquals(29, shadowOf(page).getResultCode());
        String path = shadowOf(page).getResultIntent().getStringExtra("video-path");
        // The returned path is the very source the player was given.
        assertEquals(DataSource.toDataSource(path), clip);
        assertTrue(path.endsWith(".mp4") && path.contains("/video/"));
    }

    @Test
    public void aClipShorterThanTwoSecondsIsDropped() {
        MyCameraActivity page = openRecorder();
        // 500 ms is under two seconds, so the screen shows the too-short notice and goes back to
        // the record controls.
        hold(page.findViewById(R.id.iv_video_recoder), 500);
        assertEquals(page.getString(R.string.video_time_short), FilesTestSupport.notice());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_video_recoder).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_video_finish).getVisibility());
    }
}
