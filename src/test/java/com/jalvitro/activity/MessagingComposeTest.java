/*
 * Robolectric tests open CreateRecoderActivity directly and give it a Record for the target class
 * and a what mode. They then work its controls and check the note that MessagingEndpoints holds
 * once the composer finishes. Before each test the teacher signs in and camera, audio and media
 * permissions are granted, so pickers and the recorder start without prompts. Picker requests are
 * answered through answer(), which replies RESULT_OK to the composer's latest request. Popups such
 * as the add menu and the time wheels are found as the application's latest popup window. Each
 * test uses its own class id, so only() finds just the note that test sent.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.jalvitro.R;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.Record;

import org.json.JSONObject;
import org.junit.Before;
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

import backend.FilesEndpoints;
import backend.MessagingEndpoints;
import backend.StubServer;
import constants.StorageUtil;

/** Writing a class notice: attachments, timed, signed and urgent options and their rules, forwarding it and keeping a draft. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingComposeTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class. Notes persist across tests, so class ids are never shared.
        StubServer.start();
    }

    @Before
    public void signIn() {
        MessagingTestSupport.signIn();
        // Granted before every test, so no picker, camera or recorder stops at a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    private static CreateRecoderActivity compose(int classId, String what) {
        Record record = new Record();
        record.classId = classId;
        record.objId = classId;
        record.objType = 1;
        record.objName = "三班";
        // The Record names the target as both classId and objId with objType 1. The what extra
        // picks the composer's mode: "add" for a new notice, and "note" for forwarding, as the
        // forwarding test uses it.
        return open(CreateRecoderActivity.class, new Intent().putExtra("what", what).putExtra("record", record));
    }

    private static MessagingEndpoints.Note only(int classId) {
        // Takes the first note for the class. When none was sent, findFirst().get() throws
        // NoSuchElementException, which fails the test.
        return MessagingEndpoints.notes.values().stream().filter(n -> n.classId == classId).findFirst().get();
    }

    /** Picks an entry of the add menu that the grid's add cell opens. */
    private static void addMenu(CreateRecoderActivity create, int entry) throws Exception {
        GridView grid = create.findViewById(R.id.picGrid);
        // The add cell is aimed at by its position, count - 1. This keeps hitting it after
        // attachments have been added in front of it, as with the second addMenu call in the first
        // test.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), grid.getAdapter().getCount() - 1, 0);
        // The click builds the popup. Waiting until the entry can be found avoids tapping before
        // the popup's content is in place.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry) != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private static void answer(Activity screen, Intent data) {
        // Takes the composer's latest request for a result and answers it with RESULT_OK and the
        // given data, as the picker would.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private static void touch(View view, int action) {
        // Sends one touch at (1, 1). Down and up are separate calls, so the test can act while the
        // button is held.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void aNoticeWithAFileAVoiceClipAndAnOriginalPhotoIsSent() throws Exception {
        CreateRecoderActivity create = compose(301, "add");
        ((EditText) create.findViewById(R.id.et_content)).setText("作业材料");
        // a file from the teacher's file space
        addMenu(create, R.id.tv_pop_class_notify_add_file);
        NormalFile file = new NormalFile();
        // The file is first stored in the teacher's file space on the backend, so the picked
        // file's id refers to a stored file.
        file.fileId = Integer.parseInt(FilesEndpoints.addFile(MessagingTestSupport.TEACHER, "课表.pdf", new byte[]{1}, "0"));
        file.isNew = true;
        file.fileName = "课表.pdf";
        ArrayList<NormalFile> files = new ArrayList<>();
        files.add(file);
        // The list goes into the result under "file", the shape the file picker returns.
        answer(create, new Intent().putExtra("file", files));
        // a voice clip: hold the speak button for over a second
        create.findViewById(R.id.rl_iv_voice).performClick();
        View speak = create.findViewById(R.id.iv_speak);
        touch(speak, MotionEvent.ACTION_DOWN);
        // Pressing down creates the clip entry at once. The recording path is the audio directory
        // plus this name, and the test writes bytes there itself so a file exists to send.
        String clip = CreateRecoderActivity.getAudioFiles(create).get(0).urlHttp;
        try (FileOutputStream out = new FileOutputStream(StorageUtil.getDirectory(create, "audio") + clip)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R'});
        }
        // Holds for over a second of real time. The wait then sees getMaxSeconds fall below 60,
        // showing the recording timer ticked before the finger lifts, so audioTime reaches at
        // least 1.
        Thread.sleep(1300);
        await(() -> CreateRecoderActivity.getMaxSeconds(create) < 60);
        touch(speak, MotionEvent.ACTION_UP);
        assertTrue(CreateRecoderActivity.getAudioFiles(create).get(0).audioTime >= 1);
        // an original photo from the album
        addMenu(create, R.id.tv_pop_class_notify_add_pic_album);
        File photo = new File(create.getCacheDir(), "p1.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The "original" flag asks for the photo to go unscaled; this is checked below through
        // originalImageUrl.
        answer(create, new Intent().putStringArrayListExtra("files", picked).putExtra("original", true));

        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        // The composer finishes only after sending. The note for class 301 must then carry the
        // text, one file, one clip and one image.
        MessagingEndpoints.Note note = only(301);
        assertEquals("作业材料", note.text);
        assertEquals("课表.pdf", note.files.get(0).getString("fileName"));
        assertEquals(1, note.audios.size());
        assertEquals(1, note.images.size());
        // the original was uploaded under its key and is served back
        String url = note.images.get(0).getString("originalImageUrl");
        // The stored URL must contain the first image key recorded by MessagingEndpoints.
        assertTrue(url.contains(MessagingEndpoints.imageKeys.keySet().iterator().next()));
    }

    @Test
    public void aTimedSignedNoticeWithACameraVideoIsSent() throws Exception {
        CreateRecoderActivity create = compose(302, "add");
        ((EditText) create.findViewById(R.id.et_content)).setText("家长会");
        addMenu(create, R.id.tv_pop_class_notify_add_video);
        File video = new File(create.getCacheDir(), "v1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A few bytes are enough for the path to name an existing, non-empty file.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The video result is answered with a video-path extra that points at that file.
        answer(create, new Intent().putExtra("video-path", video.getPath()));
        // send later: the time wheels open 40 minutes ahead
        create.findViewById(R.id.activity_create_recoder_rl_time).performClick();
        // tv_ok accepts the wheels as they open, 40 minutes ahead, which is 2400 s. The assert
        // below only needs more than 1800 s, leaving room for the test's own running time.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        ((android.widget.CheckBox) create.findViewById(R.id.cb_sign)).setChecked(true);
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        MessagingEndpoints.Note note = only(302);
        assertEquals(1, note.isTime);
        // timing is in seconds, hence currentTimeMillis() / 1000.
        assertTrue(note.timing > System.currentTimeMillis() / 1000 + 30 * 60);
        assertEquals(1, note.isSignature);
        assertEquals(1, note.videos.size());
    }

    @Test
    public void aNoticeIsForwardedToAnotherClassAndADraftIsKept() throws Exception {
        CreateRecoderActivity create = compose(303, "add");
        ((EditText) create.findViewById(R.id.et_content)).setText("运动会");
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        Record sent = new Record();
        sent.noteID = only(303).id;
        sent.noteText = "运动会";
        // Forwarding opens the composer in "note" mode with the sent Record, the target's name and
        // its id in classIds. The body is filled from the record's noteText.
        CreateRecoderActivity forward = open(CreateRecoderActivity.class, new Intent().putExtra("what", "note")
                .putExtra("record", sent).putExtra("name", "四班").putExtra("classIds", "304"));
        assertEquals("运动会", ((EditText) forward.findViewById(R.id.et_content)).getText().toString());
        forward.findViewById(R.id.tv_create_recoder_send).performClick();
        await(forward::isFinishing);
        // The forwarded copy is stored under class 304 with the same text.
        assertEquals("运动会", only(304).text);

        // leaving an unsent notice keeps it as a draft for the next time
        CreateRecoderActivity draft = compose(305, "add");
        ((EditText) draft.findViewById(R.id.et_content)).setText("草稿");
        // Going back from an unsent notice asks whether to keep it; tv_ok keeps the draft and the
        // composer finishes.
        draft.onBackPressed();
        android.app.Dialog keep = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        keep.findViewById(R.id.tv_ok).performClick();
        await(draft::isFinishing);
        // A new composer for the same class 305 reopens with the saved text.
        CreateRecoderActivity again = compose(305, "add");
        assertEquals("草稿", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void anUrgentNoticeCarriesItsReadByTime() throws Exception {
        CreateRecoderActivity create = compose(306, "add");
        ((EditText) create.findViewById(R.id.et_content)).setText("请今晚前回复");
        // urgent: the wheels open 40 minutes ahead for the read-by time
        ((android.widget.CheckBox) create.findViewById(R.id.cb_urgent_notice)).setChecked(true);
        // Checking urgent opens the wheels at once for the read-by time; tv_ok accepts them at 40
        // minutes ahead.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        MessagingEndpoints.Note note = only(306);
        // urgentNotice is stored as the string "1", unlike the integer flags such as isTime.
        // urgentTime is in seconds.
        assertEquals("1", note.urgentNotice);
        assertTrue(note.urgentTime > System.currentTimeMillis() / 1000 + 30 * 60);
    }

    @Test
    public void aTimedNoticeIsNotSentWhenItsReadByTimeIsNotAfterItsSendingTime() throws Exception {
        CreateRecoderActivity create = compose(307, "add");
        ((EditText) create.findViewById(R.id.et_content)).setText("周五交表");
        ((android.widget.CheckBox) create.findViewById(R.id.cb_urgent_notice)).setChecked(true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        // the sending-time wheels open at the same minute as the read-by time
        create.findViewById(R.id.activity_create_recoder_rl_time).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        // Send is refused because the read-by time is not later than the sending time. A warning
        // with tv_know shows instead of the composer finishing.
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing() && warning.findViewById(R.id.tv_know) != null);
        warning.findViewById(R.id.tv_know).performClick();
        // A second of virtual time gives any send that was going to happen the chance to run. Only
        // then does the test check that the composer stays open and that no note exists for class
        // 307.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(!create.isFinishing()
                && MessagingEndpoints.notes.values().stream().noneMatch(n -> n.classId == 307));
    }
}
