/*
 * Covers three homework paths in CreateHomeworkActivity, each checked against the notes that
 * MessagingEndpoints keeps. The first chooses picture hand-in through ChoiceHomeworkType, sends,
 * adds a student's submission directly on the backend and grades it from
 * ListOfStudentsSubmittedHomeworkActivity and HomeworkActivity. The second forwards a sent
 * homework through the SendUrlActivity intent to another class, then withdraws and edits the
 * original from RecoderClassActivity. The third checks that the delete key removes only a trailing
 * lone bracket. Screens that Robolectric only records as started are opened by hand, and their
 * results are passed back with returnResult.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.menu;
import static com.jalvitro.activity.MessagingTestSupport.next;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static com.jalvitro.activity.MessagingTestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.bean.Record;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import backend.MessagingEndpoints;
import backend.StubServer;

/** Homework: set with picture hand-in, a student's work listed and graded, and homework forwarded and edited. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingHomeworkTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once, before any test in the class opens a screen.
        StubServer.start();
    }

    @Test
    public void homeworkIsSetHandedInAndGraded() throws Exception {
        MessagingTestSupport.signIn();
        Record record = new Record();
        record.classId = 701;
        record.objId = 701;
        record.objType = 1;
        CreateHomeworkActivity create = open(CreateHomeworkActivity.class, new Intent().putExtra("what", "add").putExtra("record", record));
        // Starts the hand-in type chooser for a result; the recorded intent is opened below as its
        // own activity.
        create.findViewById(R.id.tv_submission).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(create).getNextStartedActivityForResult();
        ChoiceHomeworkType type = open(ChoiceHomeworkType.class, choose.intent);
        type.findViewById(R.id.iv_pic).performClick();
        await(type::isFinishing);
        // The chooser's result is handed back to the composer by hand, because Robolectric does
        // not deliver it on its own.
        returnResult(create, choose, type);
        ((EditText) create.findViewById(R.id.et_content)).setText("抄写第三课");
        create.findViewById(R.id.tv_create_homework_send).performClick();
        await(create::isFinishing);
        // Takes the first backend note for class 701; get() fails the test if the send stored
        // none.
        MessagingEndpoints.Note note = MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 701).findFirst().get();
        assertEquals(1, note.isTask);
        // These are the values the picture hand-in choice has to leave on the stored note.
        assertEquals(2, note.taskMode);

        // Puts student 5401's submission directly on the backend and keeps the returned task id to
        // match against the graded entry.
        int task = MessagingEndpoints.handIn(note.id, 5401, "写完了");
        ListOfStudentsSubmittedHomeworkActivity handedIn = open(ListOfStudentsSubmittedHomeworkActivity.class,
                new Intent().putExtra("cId", 701).putExtra("cName", "七班").putExtra("recordId", note.id));
        ListView open = handedIn.findViewById(R.id.lv_without_marking_list);
        // The adapter is only set once the asynchronous load completes, so the wait checks for
        // null before it counts the entries.
        await(() -> open.getAdapter() != null && open.getAdapter().getCount() == 1);
        open.performItemClick(open.getAdapter().getView(0, null, open), 0, 0);
        HomeworkActivity grade = open(HomeworkActivity.class, shadowOf(handedIn).getNextStartedActivity());
        ViewPager pages = grade.findViewById(R.id.vp_homework);
        // the default pass/fail style shows its own options only
        assertTrue(pages.getChildAt(0).findViewById(R.id.iv_homework_hege).isShown() && !pages.getChildAt(0).findViewById(R.id.iv_homework_a).isShown());
        pages.getChildAt(0).findViewById(R.id.iv_homework_hege).performClick();
        // The next wait polls this same JSONObject, so the grade has to be written into it in
        // place.
        JSONObject graded = note.handedIn.get(5401).get(0);
        await(() -> graded.optInt("taskMark") == 1);
        // The graded entry must refer to the task that handIn created.
        assertEquals(task, graded.getInt("taskId"));
        assertEquals(1, graded.getInt("fraction"));
    }

    @Test
    public void homeworkIsForwardedAndEditedFromTheClassList() throws Exception {
        MessagingTestSupport.signIn();
        Record record = new Record();
        record.classId = 702;
        record.objId = 702;
        record.objType = 1;
        CreateHomeworkActivity create = open(CreateHomeworkActivity.class, new Intent().putExtra("what", "add").putExtra("record", record));
        ((EditText) create.findViewById(R.id.et_content)).setText("背诵古诗");
        create.findViewById(R.id.tv_create_homework_send).performClick();
        await(create::isFinishing);
        // The extras name class 702 as both classId and objId, with "class" as classOrGroup.
        RecoderClassActivity list = open(RecoderClassActivity.class, new Intent().putExtra("classId", 702).putExtra("objType", 1)
                .putExtra("classOrGroup", "class").putExtra("objId", 702).putExtra("objName", "七班"));
        await(() -> RecoderClassActivity.getRecordList(list).size() == 1);

        // forward: the picker (SendUrlActivity) gets the homework, then hands the chosen class to the homework screen
        menu(list, 0, R.id.item_forward);
        // The picker is only recorded, not run; its record extra is carried into the forward
        // screen by hand.
        Intent picker = shadowOf(list).getNextStartedActivity();
        assertEquals(SendUrlActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("homework", picker.getStringExtra("type"));
        // Builds the intent that the picker would hand on: what "homework", the forwarded record,
        // and "703" as the only class id, with empty student and teacher ids.
        CreateHomeworkActivity forward = open(CreateHomeworkActivity.class, new Intent().putExtra("what", "homework")
                .putExtra("record", picker.getSerializableExtra("record")).putExtra("name", "八班").putExtra("classIds", "703")
                .putExtra("studentIds", "").putExtra("teacherIds", ""));
        assertEquals("背诵古诗", ((EditText) forward.findViewById(R.id.et_content)).getText().toString());
        forward.findViewById(R.id.tv_create_homework_send).performClick();
        await(forward::isFinishing);
        // The forwarded copy is a separate note stored under class 703, so the original for 702
        // stays untouched.
        MessagingEndpoints.Note copy = MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 703).findFirst().get();
        assertEquals(1, copy.isTask);
        assertEquals("背诵古诗", copy.text);

        // withdrawn from the parents it can be edited; the list shows the new text
        menu(list, 0, R.id.item_revoke);
        await(() -> RecoderClassActivity.getRecordList(list).get(0).hasSendParent == 0);
        menu(list, 0, R.id.item_update);
        // A one-element array acts as an out parameter, so next can return the started
        // IntentForResult that returnResult needs later.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateHomeworkActivity edit = next(list, CreateHomeworkActivity.class, started);
        ((EditText) edit.findViewById(R.id.et_content)).setText("背诵两首古诗");
        edit.findViewById(R.id.tv_create_homework_send).performClick();
        await(edit::isFinishing);
        // Handing the editor's result back to the list is what makes the list show the new text.
        returnResult(list, started[0], edit);
        await(() -> "背诵两首古诗".equals(RecoderClassActivity.getRecordList(list).get(0).noteText));
        // The backend note for 702 must carry the edit too, not only the list row.
        assertEquals("背诵两首古诗", MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 702).findFirst().get().text);
    }

    @Test
    public void deleteAfterALoneClosingBracketRemovesOneCharacter() throws Exception {
        MessagingTestSupport.signIn();
        Record record = new Record();
        record.classId = 704;
        record.objId = 704;
        record.objType = 1;
        CreateHomeworkActivity create = open(CreateHomeworkActivity.class, new Intent().putExtra("what", "add").putExtra("record", record));
        EditText content = create.findViewById(R.id.et_content);
        // The text ends in a closing bracket with no opening one.
        content.setText("练习册第3页]");
        // The cursor goes to the end, so DEL acts on the bracket.
        content.setSelection(content.length());
        content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // Only the bracket may go; the text before it must stay whole.
        assertEquals("练习册第3页", content.getText().toString());
    }
}
