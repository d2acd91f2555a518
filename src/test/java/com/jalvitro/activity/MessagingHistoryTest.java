/*
 * Drives one teacher flow through Robolectric against StubServer. A notice for class 401 is sent
 * from CreateRecoderActivity, then read back in RecoderAllActivity, where the row's popup menu
 * first withdraws it and then reopens it in a new CreateRecoderActivity. The two screens share
 * only the backend's data, so the history can list the notice only after the composer has finished
 * sending. The editor is built by hand from the intent the history screen started for a result.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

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

import backend.StubServer;

/** The class history (extra "cla"): a sent notice listed, withdrawn and opened again for editing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingHistoryTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before the class's tests, so the backend is up before any screen opens.
        StubServer.start();
    }

    @Test
    public void theHistoryListsASentNoticeWhichIsWithdrawnAndOpenedForEditing() throws Exception {
        MessagingTestSupport.signIn();
        // 401 is both classId and objId; the history screen later loads the same class through the
        // ClassBean's classId.
        Record record = new Record();
        record.classId = 401;
        record.objId = 401;
        record.objType = 1;
        CreateRecoderActivity create = open(CreateRecoderActivity.class, new Intent().putExtra("what", "add").putExtra("record", record));
        ((EditText) create.findViewById(R.id.et_content)).setText("期中考试");
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        // Sending is asynchronous; finishing marks that the request has completed, so the note
        // exists before the history loads.
        await(create::isFinishing);

        ClassBean cla = new ClassBean();
        cla.classId = 401;
        cla.className = "五班";
        RecoderAllActivity history = open(RecoderAllActivity.class, new Intent().putExtra("cla", cla));
        // The wait covers the asynchronous load, and exactly one row shows the send was stored
        // once.
        await(() -> RecoderAllActivity.getRecords(history).size() == 1);
        // The withdraw below is checked on this same instance, so the list must update it in place
        // rather than replace it.
        Record row = (Record) RecoderAllActivity.getRecords(history).get(0);
        assertEquals("期中考试", row.noteText);
        // objName has to match the className passed in the extra.
        assertEquals("五班", row.objName);

        // Inflates row 0 into a throwaway parent and clicks its edit button, which shows a popup;
        // Robolectric's latest popup window is then where the menu items are found.
        RecoderAllActivity.adapterOf(history).getView(0, null, new FrameLayout(history)).findViewById(R.id.rl_edit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_revoke).performClick();
        await(() -> row.hasSendParent == 0);
        RecoderAllActivity.adapterOf(history).getView(0, null, new FrameLayout(history)).findViewById(R.id.rl_edit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_update).performClick();
        // The update item starts the editor for a result; Robolectric only records the intent, so
        // it is opened explicitly below.
        ShadowActivity.IntentForResult edit = shadowOf(history).getNextStartedActivityForResult();
        CreateRecoderActivity editor = open(CreateRecoderActivity.class, edit.intent);
        // The editor must come up filled with the sent text, so the record has to travel inside
        // the intent.
        assertEquals("期中考试", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
    }
}
