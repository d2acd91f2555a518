/*
 * Robolectric tests send information gatherings and votes through the class notice list's composer
 * and follow them into their result screens. compose opens the composer from the list and switches
 * its mode through the add menu. After sending, returnResult hands the composer's result to the
 * list. MessagingEndpoints is used both to inspect the stored note and to add answers and votes
 * the way parents would. Rows are rebuilt from the list's adapter to reach the detail buttons
 * inside them. Follow-on screens are opened from the intent the list started.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.menu;
import static com.jalvitro.activity.MessagingTestSupport.next;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static com.jalvitro.activity.MessagingTestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvitro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.ClassEndpoints;
import backend.MessagingEndpoints;
import backend.StubServer;

/** Information gathering and votes written from the class notice list: answers, export and voters; a vote forwarded and edited. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingGatherVoteTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once. The notes it stores persist across tests, so each test works on its own
        // class.
        StubServer.start();
    }

    private static RecoderClassActivity list(int classId) {
        MessagingTestSupport.signIn();
        // Signs in on every open. Reopening the list is also how the vote test sees updated
        // counts.
        return open(RecoderClassActivity.class, new Intent().putExtra("classId", classId).putExtra("objType", 1)
                .putExtra("classOrGroup", "class").putExtra("objId", classId).putExtra("objName", "九班"));
    }

    /** Opens the composer from the list and switches it to one of the add menu's modes. */
    private static CreateRecoderActivity compose(RecoderClassActivity list, int mode, ShadowActivity.IntentForResult[] started) throws Exception {
        list.findViewById(R.id.tv_recoder_class_send_message).performClick();
        CreateRecoderActivity create = next(list, CreateRecoderActivity.class, started);
        GridView grid = create.findViewById(R.id.picGrid);
        // The composer is fresh, and position 0 is the cell that opens the add menu here.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The mode entry is tapped in the popup that the add cell opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(mode).performClick();
        return create;
    }

    private static View row(RecoderClassActivity list) {
        // Builds row 0 from the adapter with a throwaway parent. This gives a view whose buttons
        // carry the row's listeners without the list being laid out.
        return RecoderClassActivity.getAdapter(list).getView(0, null, new FrameLayout(list));
    }

    @Test
    public void gatheredInformationIsSentAnsweredAndExported() throws Exception {
        RecoderClassActivity list = list(901);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity create = compose(list, R.id.tv_pop_class_notify_add_pic_gather_information, started);
        ((EditText) create.findViewById(R.id.et_content)).setText("家长联系方式");
        ((EditText) create.findViewById(R.id.et_create_recoder_gather_information_defautl_item)).setText("电话");
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        returnResult(list, started[0], create);
        await(() -> RecoderClassActivity.getRecordList(list).size() == 1);
        // isTask 5 marks the record as gathered information; the forwarded vote below reads 4.
        assertEquals(5, RecoderClassActivity.getRecordList(list).get(0).isTask);

        // An answer from student 5601 is added directly on the backend, as a parent's reply would
        // arrive.
        MessagingEndpoints.answer(RecoderClassActivity.getRecordList(list).get(0).noteID, 5601, "13800138000");
        row(list).findViewById(R.id.tv_recoder_class_gather_information_detail).performClick();
        GatherInformationListActivity answers = open(GatherInformationListActivity.class, shadowOf(list).getNextStartedActivity());
        ListView rows = answers.findViewById(R.id.lv_gather_information_list);
        // The adapter is set only once the answers load, so the wait checks for it before
        // counting.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        answers.findViewById(R.id.tv_gather_information_list_export_exl).performClick();
        // Export asks for an address in a dialog. After tv_ok, the backend's outbox must receive a
        // message to that address whose body holds the answer.
        android.app.Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.et_edit_email)).setText("teacher@school.cn");
        email.findViewById(R.id.tv_ok).performClick();
        await(() -> MessagingEndpoints.outbox.stream().anyMatch(m -> m.optString("to").equals("teacher@school.cn")
                && m.optString("body").contains("13800138000")));
    }

    @Test
    public void aMultipleChoiceVoteIsSentAndItsVotersAreShown() throws Exception {
        // a class of the teacher with a parent's child in it
        ClassEndpoints.Klass klass = ClassEndpoints.createClass(Integer.parseInt(MessagingTestSupport.TEACHER), "九班");
        // Adds a parent whose child is in the new class, so there is a student who can vote.
        ClassEndpoints.parentWithChild("13600000902", klass.id, "小吴", "妈妈");
        RecoderClassActivity list = list(klass.id);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity create = compose(list, R.id.tv_pop_class_notify_add_pic_vote, started);
        create.findViewById(R.id.tv_create_recoder_vote_mode).performClick();
        ShadowActivity.IntentForResult[] typeStarted = new ShadowActivity.IntentForResult[1];
        // The vote-mode screen is itself started for a result by the composer. Its choice comes
        // back through returnResult, in the same way as the composer's own result.
        VoteTypeActivity type = next(create, VoteTypeActivity.class, typeStarted);
        type.findViewById(R.id.tv_vote_mode_multi).performClick();
        await(type::isFinishing);
        returnResult(create, typeStarted[0], type);
        ((EditText) create.findViewById(R.id.et_content)).setText("春游去哪里");
        ((EditText) create.findViewById(R.id.et_create_recoder_vote_defautl_item1)).setText("公园");
        ((EditText) create.findViewById(R.id.et_create_recoder_vote_defautl_item2)).setText("博物馆");
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        returnResult(list, started[0], create);
        await(() -> RecoderClassActivity.getRecordList(list).size() == 1);
        MessagingEndpoints.Note vote = MessagingEndpoints.notes.get(RecoderClassActivity.getRecordList(list).get(0).noteID);
        // Multiple choice is stored as votingOptions 3. The two filled items become two vote
        // options.
        assertEquals(3, vote.votingOptions);
        assertEquals(2, vote.votes.size());

        // The class's first student votes for the first option. The list is then reopened until
        // its record shows voteNum 1 on option 0.
        MessagingEndpoints.vote(vote.id, klass.students.keySet().iterator().next(), vote.votes.keySet().iterator().next());
        RecoderClassActivity again = list(klass.id);
        await(() -> RecoderClassActivity.getRecordList(again).size() == 1
                && RecoderClassActivity.getRecordList(again).get(0).voteInformationArray.get(0).voteNum == 1);
        LinearLayout bars = row(again).findViewById(R.id.ll_recoder_class_vote_detail);
        // Tapping the first bar of the vote row starts VoteDetailActivity, where the one voter is
        // listed by the child's name.
        bars.getChildAt(0).performClick();
        VoteDetailActivity detail = open(VoteDetailActivity.class, shadowOf(again).getNextStartedActivity());
        ListView voters = detail.findViewById(R.id.lv_voters);
        await(() -> voters.getAdapter().getCount() == 1);
        assertEquals("小吴", ((android.widget.TextView) voters.getAdapter().getView(0, null, voters)
                .findViewById(R.id.tv_voter_name)).getText().toString());
    }

    @Test
    public void aVoteIsForwardedAndEditedFromTheClassList() throws Exception {
        RecoderClassActivity list = list(903);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity create = compose(list, R.id.tv_pop_class_notify_add_pic_vote, started);
        ((EditText) create.findViewById(R.id.et_content)).setText("班服颜色");
        ((EditText) create.findViewById(R.id.et_create_recoder_vote_defautl_item1)).setText("红");
        ((EditText) create.findViewById(R.id.et_create_recoder_vote_defautl_item2)).setText("蓝");
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        returnResult(list, started[0], create);
        await(() -> RecoderClassActivity.getRecordList(list).size() == 1);

        // forward: the picker gets the vote and hands the chosen class to the composer
        menu(list, 0, R.id.item_forward);
        // The forward menu does not open the composer. It starts SendUrlActivity with type
        // forward_vote and the record, and the test then acts as that picker by opening the
        // composer for class 904.
        Intent picker = shadowOf(list).getNextStartedActivity();
        assertEquals(SendUrlActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("forward_vote", picker.getStringExtra("type"));
        CreateRecoderActivity forward = open(CreateRecoderActivity.class, new Intent().putExtra("what", "forward_vote")
                .putExtra("record", picker.getSerializableExtra("record")).putExtra("name", "十班").putExtra("classIds", "904")
                .putExtra("studentIds", "").putExtra("teacherIds", ""));
        forward.findViewById(R.id.tv_create_recoder_send).performClick();
        await(forward::isFinishing);
        MessagingEndpoints.Note copy = MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 904).findFirst().get();
        // The copy for class 904 keeps the vote's text and its two options; isTask 4 marks it as a
        // vote.
        assertEquals(4, copy.isTask);
        assertEquals("班服颜色", copy.text);
        assertEquals(2, copy.votes.size());

        // withdrawn from the parents it can be edited
        menu(list, 0, R.id.item_revoke);
        // As with notices, editing follows a withdrawal: hasSendParent must read 0 first.
        await(() -> RecoderClassActivity.getRecordList(list).get(0).hasSendParent == 0);
        menu(list, 0, R.id.item_update);
        ShadowActivity.IntentForResult[] editing = new ShadowActivity.IntentForResult[1];
        CreateRecoderActivity edit = next(list, CreateRecoderActivity.class, editing);
        assertEquals("班服颜色", ((EditText) edit.findViewById(R.id.et_content)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_content)).setText("运动会班服颜色");
        edit.findViewById(R.id.tv_create_recoder_send).performClick();
        await(edit::isFinishing);
        returnResult(list, editing[0], edit);
        await(() -> "运动会班服颜色".equals(RecoderClassActivity.getRecordList(list).get(0).noteText));
        // The stored note for class 903 must now hold the edited text too, not only the list's
        // record.
        assertEquals("运动会班服颜色", MessagingEndpoints.notes.values().stream().filter(n -> n.classId == 903).findFirst().get().text);
    }
}
