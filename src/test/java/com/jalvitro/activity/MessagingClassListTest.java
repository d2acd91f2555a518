package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.next;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static com.jalvitro.activity.MessagingTestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.Record;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.MessagingEndpoints;
import backend.StubServer;

/** Job 2 (with job 1's sending and editing): the class notice list, from the class's row on the classes tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingClassListTest {

    @BeforeClass
    public static void backend() throws Exception {
        StubServer.start();
    }

    private static RecoderClassActivity openClass(int classId) {
        MessagingTestSupport.signIn();
        return open(RecoderClassActivity.class, new Intent().putExtra("classId", classId).putExtra("objType", 1)
                .putExtra("classOrGroup", "class").putExtra("objId", classId).putExtra("objName", "一班"));
    }

    private static Record row(RecoderClassActivity list, int position) {
        return RecoderClassActivity.getRecordList(list).get(position);
    }

    /** Opens a row's menu (its edit corner) and taps one entry. */
    private static void menu(RecoderClassActivity list, int position, int entry) {
        RecoderClassActivity.RecordAdapter adapter = RecoderClassActivity.getAdapter(list);
        adapter.getView(position, null, new android.widget.FrameLayout(list)).findViewById(R.id.rl_edit).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(entry).performClick();
    }

    private static RecoderClassActivity sendNotice(int classId, String text) throws Exception {
        RecoderClassActivity list = openClass(classId);
        list.findViewById(R.id.tv_recoder_class_send_message).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity create = next(list, CreateRecoderActivity.class, started);
        ((EditText) create.findViewById(R.id.et_content)).setText(text);
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        returnResult(list, started[0], create);
        await(() -> RecoderClassActivity.getRecordList(list).size() == 1);
        return list;
    }

    @Test
    public void aSentNoticeIsListedWithItsReadCountThenWithdrawnEditedAndDeleted() throws Exception {
        MessagingEndpoints.addStudent(201, 5101, "小明");
        MessagingEndpoints.addStudent(201, 5102, "小红");
        RecoderClassActivity list = sendNotice(201, "明天春游");
        assertEquals("明天春游", row(list, 0).noteText);
        assertEquals(2, row(list, 0).readNum);
        // a parent reads it: the next pull shows the count
        MessagingEndpoints.read(row(list, 0).noteID, 5101, false);
        RecoderClassActivity again = openClass(201);
        await(() -> RecoderClassActivity.getRecordList(again).size() == 1 && row(again, 0).read == 1);

        // withdraw it from the parents, then edit it
        menu(again, 0, R.id.item_revoke);
        await(() -> row(again, 0).hasSendParent == 0);
        menu(again, 0, R.id.item_update);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity edit = next(again, CreateRecoderActivity.class, started);
        assertEquals("明天春游", ((EditText) edit.findViewById(R.id.et_content)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_content)).setText("后天春游");
        edit.findViewById(R.id.tv_create_recoder_send).performClick();
        await(edit::isFinishing);
        returnResult(again, started[0], edit);
        await(() -> "后天春游".equals(row(again, 0).noteText));

        // delete it: it leaves the list and the server
        menu(again, 0, R.id.item_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_ok).performClick();
        await(() -> RecoderClassActivity.getRecordList(again).isEmpty());
        assertEquals(0, MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 201).count());
    }
}
