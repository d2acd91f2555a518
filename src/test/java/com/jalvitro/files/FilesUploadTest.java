package com.jalvitro.files;

import static com.jalvitro.files.FilesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jalvitro.R;
import com.jalvitro.activity.FileUploadListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import backend.FilesEndpoints;
import backend.StubServer;

/** Job 2: a local file picked on the upload page goes to the cloud space, is listed and served back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilesUploadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void pickedFileIsUploadedListedAndServed() throws Exception {
        FilesTestSupport.signIn("up1");
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "作业.docx");
        byte[] content = "homework".getBytes("UTF-8");
        Files.write(local.toPath(), content);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        FileUploadListActivity activity = Robolectric.buildActivity(FileUploadListActivity.class).setup().get();
        activity.findViewById(R.id.tv_upload_file).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        assertTrue(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return activity.isFinishing();
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(FilesEndpoints.names("up1").contains("作业.docx"));
        String url = FilesEndpoints.fileUrl("up1", "作业.docx");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }
}
