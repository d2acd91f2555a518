/*
 * Drives the file detail screen and the voice player against files registered on StubServer, and
 * checks which data sources reached the shadowed MediaPlayer. The @Before hook sends every data
 * source a player is prepared with into the played list, so a test can assert whether a player
 * received a server URL or a local path. detail builds a FileDetailActivity directly from a
 * NormalFile intent, while the photo test reaches the same page through a files-tab row click.
 * touch builds multi-pointer events so the pinch test can read the scale that ZoomImageView
 * applies.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalvitro.R;
import com.jalvitro.activity.FileDetailActivity;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.VideoPlayerManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.FilesEndpoints;
import backend.StubServer;

/** The media helpers other screens use, on files the stand-in serves: images, video, audio and voice clips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesMediaTest {

    /** What the device's players were asked to play. */
    private final List<DataSource> played = new ArrayList<>();

    /**
     * Runs once for the class. Each test registers files under its own owner id (me1, me2, me3).
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void players() {
        // The provider is set again before every test, so it appends to this test's own played
        // list. MediaInfo(4000, 0) gives every source a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(4000, 0);
        });
    }

    /**
     * Opens the page with messageType 3 and empty noteId and commentId. setup() drives the
     * activity through create, start and resume before it is returned.
     */
    private static FileDetailActivity detail(String owner, String name, String type) {
        NormalFile file = new NormalFile();
        file.fileName = name;
        file.fileType = type;
        file.url = FilesEndpoints.fileUrl(owner, name);
        Intent intent = new Intent().putExtra("file", file).putExtra("messageType", 3).putExtra("noteId", "").putExtra("commentId", "");
        return Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
    }

    /**
     * Pointer i gets id i and sits at x = xs[i], y = 300. The pointer count is xs.length, so every
     * call must list each finger still down, in order.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime. Meta state, button state, edge
        // flags, source and flags are all 0, with precision 1 on both axes.
        return MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPhotoFromTheServerIsShownAndZoomsWithTwoFingers() throws Exception {
        FilesEndpoints.addFile("me1", "合影.jpg", FilesPickerTest.PNG, "0");
        FragmentActivity tab = FilesTestSupport.openFilesTab("me1");
        ListView list = FilesTestSupport.filesList(tab);
        // A count of 3 is the pull row, the header and the one photo, so the photo is at row 2.
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        FilesTestSupport.row(list, 2).performClick();
        // The row click only records the Intent it starts. The detail page is then built by hand
        // from that Intent.
        FileDetailActivity page = Robolectric.buildActivity(FileDetailActivity.class, FilesTestSupport.started(tab)).setup().get();
        ZoomImageView photo = (ZoomImageView) ((ViewGroup) page.findViewById(R.id.rl_webview)).getChildAt(0);
        // Waits until the view's tag reads show before touching it, so the matrix check below runs
        // on a loaded image.
        assertTrue(await(() -> "show".equals(photo.getTag())));
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        // two fingers 100 px apart move to 200 px apart
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        // Pointer index 1 is packed into the action bits, which makes this the second finger going
        // down at x = 400 while the first stays at 300.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 400));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 450));
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // The starting spread is 400 − 300 = 100 and the final spread is 450 − 250 = 200. That
        // gives a scale of 200 / 100 = 2, read from MSCALE_X with a tolerance of 0.01.
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void aVideoAndAnAudioClipStreamFromTheServer() {
        FilesTestSupport.signIn("me2");
        FilesEndpoints.addFile("me2", "公开课.mp4", new byte[]{0, 0, 0, 24}, "0");
        FilesEndpoints.addFile("me2", "朗读.mp3", new byte[]{73, 68, 51}, "0");
        // Both clips are registered before either page opens, and each page gets its own file type
        // so the detail page picks its player.
        FileDetailActivity video = detail("me2", "公开课.mp4", "mp4");
        video.findViewById(R.id.iv_play_or_pause).performClick();
        TextureView texture = (TextureView) ((ViewGroup) video.findViewById(R.id.fl_textureview_container)).getChildAt(0);
        // the screen's surface appears
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Polled rather than checked once, because the player may become ready after the surface
        // callback returns.
        assertTrue(await(() -> VideoPlayerManager.getInstance().isPlaying()));
        // The video must be streamed from its server URL, not from a downloaded copy.
        assertTrue(played.contains(DataSource.toDataSource(FilesEndpoints.fileUrl("me2", "公开课.mp4"))));
        video.finish();
        FileDetailActivity audio = detail("me2", "朗读.mp3", "mp3");
        TextView play = audio.findViewById(R.id.tv_play);
        play.performClick();
        // The first tap starts playback and switches the label to the pause prompt. The audio's
        // server URL must also appear among the played sources.
        assertEquals(audio.getString(R.string.click_pause), play.getText().toString());
        assertTrue(played.contains(DataSource.toDataSource(FilesEndpoints.fileUrl("me2", "朗读.mp3"))));
        // a second tap pauses
        play.performClick();
        // The second tap switches the label back to the play prompt.
        assertEquals(audio.getString(R.string.click_play), play.getText().toString());
    }

    @Test
    public void aVoiceClipIsFetchedOnceAndASecondTapOnItStopsIt() throws Exception {
        byte[] clip = {35, 33, 65, 77, 82, 10};
        FilesEndpoints.addFile("me3", "留言.amr", clip, "0");
        String url = FilesEndpoints.fileUrl("me3", "留言.amr");
        boolean[] stopped = new boolean[1];
        VoiceManager voice = VoiceManager.getInstance(RuntimeEnvironment.getApplication());
        // The last argument is the stop callback. The one-element array lets the lambda set a flag
        // the test can read afterwards.
        voice.play(RuntimeEnvironment.getApplication(), url, null, null, null, () -> stopped[0] = true);
        // The expected cache name is the text after the URL's last slash, inside the app's audio
        // directory.
        File cached = new File(constants.StorageUtil.getDirectory(RuntimeEnvironment.getApplication(), "audio"), url.substring(url.lastIndexOf('/') + 1));
        assertTrue(await(() -> !played.isEmpty()));
        assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
        // The first and only source played is the cached file's path, so playback starts after the
        // download finishes.
        assertEquals(DataSource.toDataSource(cached.getPath()), played.get(0));
        // Playing the same URL again triggers the earlier call's stop callback. No new source is
        // played, so played keeps size 1.
        voice.play(RuntimeEnvironment.getApplication(), url, null, null, null, null);
        assertTrue(await(() -> stopped[0]));
        assertEquals(1, played.size());
    }
}
