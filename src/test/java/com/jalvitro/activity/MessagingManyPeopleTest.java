/*
 * Exercises notes to several students through a shared send helper. The helper opens
 * RecoderManyPeopleActivity for a ClassBean with two students, picks both in
 * ManyPeopleListActivity, lets each test fill CreateManyPeopleRecoderActivity through the Write
 * hook, answers the two dialogs after sending, and passes results back from the composer to the
 * picker and then to the list. The tests then check a parent's reply and the teacher's answer on a
 * student's page, a recorded voice clip played from the list row, and a file picked from the
 * teacher's file space. Every check reads either the screens or the notes, replies and files held
 * on the backend.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Student;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import backend.FilesEndpoints;
import backend.MessagingEndpoints;
import backend.StubServer;

/**
 * Notes to several students: students picked from a class, the note written and listed; one student's page shows it
 * with the parent's reply, and the teacher replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingManyPeopleTest {

    @BeforeClass
    public static void backend() throws Exception {
        StubServer.start();
    }

    /**
     * Builds a Student in the given class; firstName is always "X".
     */
    private static Student student(int classId, int id, String name) {
        Student student = new Student();
        student.studentId = id;
        student.studentName = name;
        student.classId = classId;
        student.firstName = "X";
        return student;
    }

    /**
     * Lets each test fill the composer in its own way before send presses the send button; it may
     * throw, so filling can wait or assert.
     */
    interface Write {
        void into(CreateManyPeopleRecoderActivity create) throws Exception;
    }

    /** From the class's multi-student notes, picks its two students, writes to them and sees the note listed. */
    private static RecoderManyPeopleActivity send(int classId, int firstStudent, Write writer) throws Exception {
        MessagingTestSupport.signIn();
        ClassBean cla = new ClassBean();
        cla.classId = classId;
        cla.className = "六班";
        // The two students get consecutive ids; for 5301 they are 5301 and 5302, and the student
        // page test later uses the first.
        cla.studentInfo = new ArrayList<>();
        cla.studentInfo.add(student(classId, firstStudent, "小李"));
        cla.studentInfo.add(student(classId, firstStudent + 1, "小王"));
        RecoderManyPeopleActivity many = open(RecoderManyPeopleActivity.class, new Intent().putExtra("cla", cla));
        many.findViewById(R.id.tv_recoder_many_people_send_message).performClick();
        // The send-message button starts the student picker for a result, which is opened here
        // from the recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(many).getNextStartedActivityForResult();
        ManyPeopleListActivity picker = open(ManyPeopleListActivity.class, pick.intent);
        ListView students = picker.findViewById(R.id.lv_students);
        // Clicking rows 0 and 1 selects both students before confirming.
        students.performItemClick(students.getAdapter().getView(0, null, students), 0, 0);
        students.performItemClick(students.getAdapter().getView(1, null, students), 1, 1);
        picker.findViewById(R.id.bt_ok).performClick();
        // Confirming the picker starts the composer for a result, from the picker rather than from
        // the list.
        ShadowActivity.IntentForResult write = shadowOf(picker).getNextStartedActivityForResult();
        CreateManyPeopleRecoderActivity create = open(CreateManyPeopleRecoderActivity.class, write.intent);
        writer.into(create);
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        // parents may reply
        Dialog canReply = ShadowDialog.getLatestDialog();
        // The first dialog is answered with its cancel button; the note is then awaited on the
        // backend.
        canReply.findViewById(R.id.tv_cancle).performClick();
        await(() -> MessagingEndpoints.notes.values().stream().anyMatch(n -> n.classId == classId));
        // Compared by identity, so the wait ends only once a second dialog has replaced the first.
        await(() -> ShadowDialog.getLatestDialog() != canReply);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        await(create::isFinishing);
        // Results go back in the reverse order of launching: the composer's to the picker, then
        // the picker's to the list.
        MessagingTestSupport.returnResult(picker, write, create);
        await(picker::isFinishing);
        MessagingTestSupport.returnResult(many, pick, picker);
        // The list must reload to exactly one record for the helper to return.
        await(() -> RecoderManyPeopleActivity.getRecords(many).size() == 1);
        return many;
    }

    @Test
    public void aNoteToTwoStudentsIsListedAndAnsweredOnAStudentsPage() throws Exception {
        RecoderManyPeopleActivity many = send(601, 5301, create -> ((EditText) create.findViewById(R.id.et_content)).setText("请准时到校"));
        assertEquals("请准时到校", RecoderManyPeopleActivity.getRecords(many).get(0).noteText);

        // the parent of one of them replies; the student's page shows the note with the reply
        MessagingEndpoints.Note note = MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 601).findFirst().get();
        // Stores a reply from student 5301's parent on the note directly on the backend.
        MessagingEndpoints.parentReply(note.id, 5301, "收到");
        // objType 0 and objId 5301 open the page of the first student the helper picked.
        RecoderStudentActivity page = open(RecoderStudentActivity.class, new Intent().putExtra("classId", 601)
                .putExtra("objType", 0).putExtra("objId", 5301).putExtra("objName", "小李").putExtra("phone", "13900000000"));
        ListView list = page.findViewById(R.id.lv_recoder_student);
        // The list has a header, so its adapter is a HeaderViewListAdapter; counting the wrapped
        // adapter leaves the header out.
        await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, new FrameLayout(page));
        assertEquals("请准时到校", ((TextView) row.findViewById(R.id.tv_contentText)).getText().toString());
        // Opening the row's letter area loads the replies asynchronously into the row's own list,
        // which is why the next wait polls it.
        row.findViewById(R.id.rl_private_letter).performClick();
        ListView replies = row.findViewById(R.id.lv_reply);
        await(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
        // The row's reply button prepares the reply, which is then typed and sent with the page's
        // own field and button.
        row.findViewById(R.id.btn_reply_parent).performClick();
        ((EditText) page.findViewById(R.id.et_reply)).setText("好的");
        page.findViewById(R.id.btn_reply).performClick();
        // Passes once the backend holds a reply with the expected sender and message.
        await(() -> MessagingEndpoints.replies.stream().anyMatch(r -> "我".equals(r.from) && "好的".equals(r.message)));
    }

    @Test
    public void aNoteWithAVoiceClipPlaysFromItsRow() throws Exception {
        // Every media source reports 1000 ms of duration and no preparation delay, so playback can
        // start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Both audio permissions are granted up front so recording and playing are not held up by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO);
        RecoderManyPeopleActivity many = send(602, 5311, create -> {
            // Opens the voice panel, whose clip list the supplier below reads.
            create.findViewById(R.id.rl_iv_voice).performClick();
            ListView clips = create.findViewById(R.id.ll_audios);
            // The supplier reads the first clip's urlHttp only when it is called, after speak has
            // recorded into the list.
            MessagingTestSupport.speak(create, create.findViewById(R.id.iv_speak), () -> ((AudioFile) clips.getAdapter().getItem(0)).urlHttp);
        });
        // The stored record must carry exactly one audio URL.
        assertEquals(1, RecoderManyPeopleActivity.getRecords(many).get(0).noteFileUrl.noteAudioUrl.size());
        // the row is laid out with its clip; a tap plays it (the playing icon shows)
        many.findViewById(R.id.rl_audio).performClick();
        // The playing icon shows only after a tap, so its visibility marks that playback started.
        await(() -> many.findViewById(R.id.iv_audio_).isShown());
    }

    @Test
    public void aFilePickedInTheComposerShowsOpensAndIsSent() throws Exception {
        // Puts one file into the teacher's file space on the backend before the composer's file
        // picker loads it.
        FilesEndpoints.addFile(MessagingTestSupport.TEACHER, "名单.pdf", new byte[]{1}, "0");
        send(603, 5321, create -> {
            // the grid's add tile, then "file" in its menu; the teacher picks the file from the file space
            GridView grid = create.findViewById(R.id.picGrid);
            // Item 0 of the picture grid is the add tile, which shows a popup menu.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.item_popupwindows_file).performClick();
            ShadowActivity.IntentForResult toPicker = shadowOf(create).getNextStartedActivityForResult();
            FileListActivity picker = open(FileListActivity.class, toPicker.intent);
            // PullToRefreshListView wraps a ListView; getRefreshableView returns that inner list
            // with its header row.
            ListView files = ((PullToRefreshListView) picker.findViewById(R.id.lv_data_list)).getRefreshableView();
            // the list's first row is the pull-to-refresh header
            await(() -> files.getAdapter().getCount() > 1);
            // Index 1 skips the header and selects the one file.
            files.getAdapter().getView(1, null, files).findViewById(R.id.rl_select).performClick();
            // The title's right button confirms the pick and finishes the picker.
            picker.findViewById(R.id.tv_title_right).performClick();
            await(picker::isFinishing);
            MessagingTestSupport.returnResult(create, toPicker, picker);
            View row = create.findViewById(R.id.rl_recoder_class_file_con);
            assertTrue(row.isShown());
            assertEquals("名单.pdf", ((TextView) row.findViewById(R.id.tv_recoder_class_file_title)).getText().toString());
            row.performClick();
            FileDetailActivity detail = open(FileDetailActivity.class, shadowOf(create).getNextStartedActivity());
            // Opened from the composer, the file detail hides its send-to-disk action.
            assertEquals(View.GONE, detail.findViewById(R.id.tv_file_detail_send_to_disk).getVisibility());
        });
        MessagingEndpoints.Note note = MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 603).findFirst().get();
        // The sent note must carry the picked file as its first attachment.
        assertEquals("名单.pdf", note.files.get(0).optString("fileName"));
    }
}
