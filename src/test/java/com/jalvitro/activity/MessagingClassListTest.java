/*
 * Robolectric tests drive RecoderClassActivity, the class notice list. They check both the list's
 * records and the notes stored in MessagingEndpoints. Sending goes through the real composer: the
 * list starts CreateRecoderActivity for a result, and the test fills it in and sends. The test
 * then waits for the composer to finish and passes its result back with returnResult, after which
 * the new row appears. Each test uses its own class id (201, 202, 203, 263), so notes sent by one
 * test never show in another's list or in the filters on MessagingEndpoints.notes.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.menu;
import static com.jalvitro.activity.MessagingTestSupport.next;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static com.jalvitro.activity.MessagingTestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Record;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.MessagingEndpoints;
import backend.StubServer;

/** The class notice list: a sent notice with its read count, withdrawn, edited and deleted; a repeating timed notice recalled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingClassListTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class. Its notes persist from test to test, which is why
        // every test picks a distinct class id.
        StubServer.start();
    }

    private static RecoderClassActivity openClass(int classId) {
        // Signs in before each open, so the screen starts as the logged-in teacher. The extras
        // name the class twice, as classId and as objId, with objType 1.
        MessagingTestSupport.signIn();
        return open(RecoderClassActivity.class, new Intent().putExtra("classId", classId).putExtra("objType", 1)
                .putExtra("classOrGroup", "class").putExtra("objId", classId).putExtra("objName", "一班"));
    }

    private static Record row(RecoderClassActivity list, int position) {
        // Reads the data behind the rows, through getRecordList, rather than the row views.
        return RecoderClassActivity.getRecordList(list).get(position);
    }

    private static RecoderClassActivity sendNotice(int classId, String text) throws Exception {
        RecoderClassActivity list = openClass(classId);
        list.findViewById(R.id.tv_recoder_class_send_message).performClick();
        // The one-slot array is filled by next with the started-for-result record. returnResult
        // later needs that record to reply to the list.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity create = next(list, CreateRecoderActivity.class, started);
        ((EditText) create.findViewById(R.id.et_content)).setText(text);
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        // The composer finishes only once sending is done. Its result is then fed to the list's
        // pending request, as the framework would deliver it.
        await(create::isFinishing);
        returnResult(list, started[0], create);
        // The class is new to this test, so a single record means the sent notice has arrived.
        await(() -> RecoderClassActivity.getRecordList(list).size() == 1);
        return list;
    }

    @Test
    public void aSentNoticeIsListedThenWithdrawnEditedAndDeleted() throws Exception {
        RecoderClassActivity list = sendNotice(201, "明天春游");
        assertEquals("明天春游", row(list, 0).noteText);

        // withdraw it from the parents, then edit it
        menu(list, 0, R.id.item_revoke);
        // The edit is tried only after hasSendParent reads 0, that is, once the withdrawal has
        // reached the list's record.
        await(() -> row(list, 0).hasSendParent == 0);
        menu(list, 0, R.id.item_update);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity edit = next(list, CreateRecoderActivity.class, started);
        // The editor opens with the current text already filled in, which shows it was given this
        // notice.
        assertEquals("明天春游", ((EditText) edit.findViewById(R.id.et_content)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_content)).setText("后天春游");
        edit.findViewById(R.id.tv_create_recoder_send).performClick();
        await(edit::isFinishing);
        returnResult(list, started[0], edit);
        // The edit lands on the same row: position 0 takes the new text.
        await(() -> "后天春游".equals(row(list, 0).noteText));

        // delete it: it leaves the list and the server
        menu(list, 0, R.id.item_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first; tv_ok in the latest dialog confirms it.
        confirm.findViewById(R.id.tv_ok).performClick();
        await(() -> RecoderClassActivity.getRecordList(list).isEmpty());
        // Checks the backend as well: no note for class 201 remains in MessagingEndpoints.notes.
        assertEquals(0, MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 201).count());
    }

    @Test
    public void aRepeatingTimedNoticeIsRecalled() throws Exception {
        RecoderClassActivity list = openClass(202);
        list.findViewById(R.id.tv_recoder_class_send_message).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity create = next(list, CreateRecoderActivity.class, started);
        ((EditText) create.findViewById(R.id.et_content)).setText("每天阅读半小时");
        // send later, repeated on the following days
        create.findViewById(R.id.activity_create_recoder_rl_time).performClick();
        // The send-time wheels open as a popup window, not a dialog, so they are found as the
        // application's latest popup. Tapping ll_check and then tv_ok sets the repeat and accepts
        // the shown time.
        android.view.View wheels = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        wheels.findViewById(R.id.ll_check).performClick();
        wheels.findViewById(R.id.tv_ok).performClick();
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        returnResult(list, started[0], create);
        await(() -> RecoderClassActivity.getRecordList(list).size() == 1);
        // isTime 1 marks the row as timed. A manyDay above 0 on the backend note records the
        // repeat.
        assertEquals(1, row(list, 0).isTime);
        int noteId = row(list, 0).noteID;
        assertEquals(true, MessagingEndpoints.notes.get(noteId).manyDay > 0);

        menu(list, 0, R.id.item_recall_timing);
        // Recalling the timing brings manyDay back to 0, both in the list's record and in the
        // stored note.
        await(() -> row(list, 0).manyDay == 0);
        assertEquals(0, MessagingEndpoints.notes.get(noteId).manyDay);
    }

    @Test
    public void aNoticeWithAVoiceClipPlaysFromItsRowHereAndInTheHistory() throws Exception {
        // Every media source gets a length of 1000 ms and a preparation delay of 0 ms. This lets
        // the clip play to its end while the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Granted up front, so the recorder and the player start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO);
        RecoderClassActivity list = openClass(203);
        list.findViewById(R.id.tv_recoder_class_send_message).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity create = next(list, CreateRecoderActivity.class, started);
        create.findViewById(R.id.rl_iv_voice).performClick();
        // speak records through iv_speak. The supplier reads the name of the clip the composer has
        // just added.
        MessagingTestSupport.speak(create, create.findViewById(R.id.iv_speak), () -> CreateRecoderActivity.getAudioFiles(create).get(0).urlHttp);
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        returnResult(list, started[0], create);
        await(() -> RecoderClassActivity.getRecordList(list).size() == 1);
        // the row is laid out with its clip; a tap plays it (the playing icon shows) to its end
        list.findViewById(R.id.rl_audio).performClick();
        // The first wait sees the playing icon, iv_audio_. The second sees iv_audio again, once
        // the 1000 ms clip has played out.
        await(() -> list.findViewById(R.id.iv_audio_).isShown());
        await(() -> list.findViewById(R.id.iv_audio).isShown());

        ClassBean cla = new ClassBean();
        cla.classId = 203;
        cla.className = "一班";
        // The history screen is opened for the same class through the cla extra. It must list the
        // one notice and play the same clip from its row.
        RecoderAllActivity history = open(RecoderAllActivity.class, new Intent().putExtra("cla", cla));
        await(() -> RecoderAllActivity.getRecords(history).size() == 1);
        history.findViewById(R.id.rl_audio).performClick();
        await(() -> history.findViewById(R.id.iv_audio_).isShown());
    }

    @Test
    public void aLongPressOnANoticeCopiesItsText() throws Exception {
        RecoderClassActivity list = sendNotice(263, "周五交作业");
        // getListView returns a pull-to-refresh wrapper; getRefreshableView gives the ListView
        // inside it, whose children are the laid-out rows.
        ListView rows = RecoderClassActivity.getListView(list).getRefreshableView();
        await(() -> rows.getChildCount() > 0);
        // the notice is the last row, below the pull row and the exam header; a long press on it reaches the list
        rows.getChildAt(rows.getChildCount() - 1).performLongClick();
        // After the long press, the tap on scaleView is what leaves the text on the clipboard that
        // is read below.
        list.scaleView.performClick();
        assertEquals("周五交作业", ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
