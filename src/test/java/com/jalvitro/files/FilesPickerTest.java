/*
 * Runs the photo and video picker against a content provider, registered under the media
 * authority, that lists two photos and one video. The @Before hook writes those files under the
 * app's external DCIM directory, points the static paths at them and registers DeviceMedia. Tests
 * then tick grid cells, open the preview and read the result Intent and result code the picker
 * sets. PNG is shared with FilesMediaTest, which registers it as a server photo.
 */
package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.choisepic.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/** Picking photos or one video from the device's media, and previewing them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesPickerTest {

    /**
     * Decoded once when the class loads. The same array is written to both photo files and is also
     * used by FilesMediaTest.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC");
    /**
     * Static so that DeviceMedia, which Robolectric instantiates itself, can read them. They are
     * reassigned before every test.
     */
    static File photo1, photo2, clip;

    /** The device's media store: two photos and a short video. */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("/video/")) {
                MatrixCursor videos = new MatrixCursor(new String[]{"_id", "_data", "date_modified", "duration", "_size"});
                videos.addRow(new Object[]{3, clip.getPath(), 100L, 45000, 2048L});
                return videos;
            }
            MatrixCursor images = new MatrixCursor(new String[]{"_id", "_data", "date_modified", "image_id"});
            if (uri.getPath().endsWith("/images/media")) {
                images.addRow(new Object[]{1, photo1.getPath(), 300L, 0});
                images.addRow(new Object[]{2, photo2.getPath(), 200L, 0});
            }
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void deviceMedia() throws Exception {
        FilesTestSupport.signIn("pick1");
        File dcim = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        photo1 = new File(dcim, "p1.png");
        photo2 = new File(dcim, "p2.png");
        clip = new File(dcim, "v.mp4");
        Files.write(photo1.toPath(), PNG);
        Files.write(photo2.toPath(), PNG);
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    /** The picker as a notice composer opens it: up to 9 photos or one video, with an "original" option. */
    private static ImageGridActivity2 openPicker() {
        Intent intent = new Intent().putExtra("size", 0).putExtra("max", 9).putExtra("showOriginalButton", true).putExtra("showVideos", true);
        return Robolectric.buildActivity(ImageGridActivity2.class, intent).setup().get();
    }

    /**
     * Inflates a fresh view for the cell, since convertView is null, and clicks its check mark.
     * The test relies on that click changing the adapter's selection even though the view is never
     * attached to the grid.
     */
    private static void tick(GridView grid, int cell) {
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.iv_check).performClick();
    }

    @Test
    public void twoPhotosArePreviewedAndReturnedAsOriginals() {
        ImageGridActivity2 picker = openPicker();
        GridView grid = picker.findViewById(R.id.gv_pics);
        // Three cells: two photos and the video.
        assertEquals(3, grid.getAdapter().getCount());
        tick(grid, 0);
        tick(grid, 1);
        // with photos picked, the video can't be added
        tick(grid, 2);
        // The third tick is refused, and a toast explains why.
        assertEquals(picker.getString(R.string.at_most_1_video), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_preview).performClick();
        ViewPager pager = picker.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager builds its pages after the click, so the test waits for at least one child.
        assertTrue(await(() -> pager.getChildCount() > 0));
        // Takes the pager's last child and reads its first child as the image view.
        ImageView first = (ImageView) ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).getChildAt(0);
        assertTrue(await(() -> "show".equals(first.getTag())));
        assertNotNull(first.getDrawable());
        // Back closes the preview. The two ticks are still in place for the result below.
        picker.onBackPressed();
        picker.findViewById(R.id.rl_original).performClick();
        picker.findViewById(R.id.tv_select_ok).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // photo1 then photo2, matching cells 0 and 1. The original flag set by rl_original comes
        // back true.
        assertEquals(List.of(photo1.getPath(), photo2.getPath()), result.getStringArrayListExtra("files"));
        assertTrue(result.getBooleanExtra("original", false));
    }

    @Test
    public void aSecondPreviewWithMorePhotosTurnsToItsLaterPage() {
        ImageGridActivity2 picker = openPicker();
        GridView grid = picker.findViewById(R.id.gv_pics);
        tick(grid, 0);
        picker.findViewById(R.id.tv_preview).performClick();
        picker.onBackPressed();
        tick(grid, 1);
        picker.findViewById(R.id.tv_preview).performClick();
        ViewPager pager = picker.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The second preview must report two pages after the first one had one, or
        // setCurrentItem(1) could not move to page 1.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void oneVideoIsPreviewedAndReturnedAlone() {
        ImageGridActivity2 picker = openPicker();
        GridView grid = picker.findViewById(R.id.gv_pics);
        tick(grid, 2);
        // with the video picked, no photo can be added
        tick(grid, 0);
        picker.findViewById(R.id.tv_preview).performClick();
        // A picked video switches the preview to the player view instead of the photo pager.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.videoplayer).getVisibility());
        picker.findViewById(R.id.tv_select_ok).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getBooleanExtra("isVideo", false));
        // The video comes back as a serialized ImageItem whose imagePath is the path DeviceMedia
        // reported.
        assertEquals(clip.getPath(), ((ImageItem) result.getSerializableExtra("video")).imagePath);
    }
}
