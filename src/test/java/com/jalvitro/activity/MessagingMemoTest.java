/*
 * Drives the memo and label screens under Robolectric against the StubServer started once for the
 * class, checking both the local database through the DAO classes and the server's label map in
 * MessagingEndpoints. Each test calls signIn first; it stores the teacher's id in the static field
 * me, and storedMemo, labels and standInHas all read that field, so they are only meaningful after
 * it. Screens are opened with open, and a screen launched by a click is taken with next, which
 * also fills a one-slot array with the launch request. returnResult later answers that request
 * with the finished screen's result. await polls a condition, because label creation and deletion
 * reach the server and the database asynchronously.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.next;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static com.jalvitro.activity.MessagingTestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Label;
import com.jalvitro.bean.MemoBean;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedList;
import java.util.Map;

import app.db.LabelDao;
import app.db.LabelRelationDao;
import app.db.MemoDao;
import app.db.PicRelationDao;
import backend.AccountEndpoints;
import backend.MessagingEndpoints;
import backend.StubServer;

/** Memos and labels: a memo edited and labelled, a repeated label refused, a label deleted (screens nothing opens). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingMemoTest {

    /** The teacher signed in; PutLabel sends only the login name, by which the stand-in finds the teacher's id. */
    private static String me;

    /**
     * Runs once before all tests, so every test in the class shares one server and its label map.
     */
    @BeforeClass
    public static void backend() throws Exception {
        StubServer.start();
    }

    /**
     * Registers the teacher on the server and also writes its id to preferences under "userId",
     * next to whatever MessagingTestSupport.signIn sets up.
     */
    private static void signIn() {
        MessagingTestSupport.signIn();
        me = AccountEndpoints.addTeacher("13800000001", "123456", "王老师").userId;
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "userId", me);
    }

    /** A stored memo as a memo list would hand it over: the row, with its pictures. */
    private static MemoBean storedMemo(String title, String text) {
        // The time is stored as whole seconds by dividing milliseconds by 1000 and casting to int.
        // The returned row id is what the memo is read back by.
        int id = new MemoDao(RuntimeEnvironment.getApplication()).insertMemo(me, 0, title,
                (int) (System.currentTimeMillis() / 1000), text, "yes", "no");
        MemoBean memo = new MemoDao(RuntimeEnvironment.getApplication()).getMemoById("" + id);
        // getMemoById fills only the row, so the picture list is attached separately from the
        // relations keyed by "memo_id".
        memo.memoImgUrl = new PicRelationDao(RuntimeEnvironment.getApplication()).queryImageRelations("memo_id", id);
        return memo;
    }

    private static LinkedList<Label> labels() {
        // Only labels whose delete state is "no" count, so a label already marked deleted but not
        // yet removed is left out.
        return new LabelDao(RuntimeEnvironment.getApplication()).queryLabelsByDeleteState(me, "no");
    }

    /**
     * The server map has no entry for a teacher with no labels yet, so a null entry means false
     * rather than an error.
     */
    private static boolean standInHas(String name) {
        Map<Integer, String> own = MessagingEndpoints.labels.get(me);
        return own != null && own.containsValue(name);
    }

    @Test
    public void aMemoIsEditedAndGivenALabelMadeOnTheWay() throws Exception {
        signIn();
        MemoBean memo = storedMemo("家长会", "带上成绩单");
        MemoDetialActivity detail = open(MemoDetialActivity.class, new Intent().putExtra("memo", memo));
        assertEquals("家长会", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        detail.findViewById(R.id.rl_edit_memo).performClick();
        // The slot receives the detail screen's launch request, so the editor's result can be
        // returned to it once editing ends.
        ShadowActivity.IntentForResult[] editing = new ShadowActivity.IntentForResult[1];
        CreateMemoActivity edit = next(detail, CreateMemoActivity.class, editing);
        EditText title = edit.findViewById(R.id.et_title);
        assertEquals("家长会", title.getText().toString());

        // the label dialog has nothing to pick yet: make a label on the label screen
        edit.findViewById(R.id.rl_add_label).performClick();
        // The dialog stays open while the label screen runs, and its confirm button is pressed
        // after the new label comes back.
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        pick.findViewById(R.id.tv_new_label).performClick();
        ShadowActivity.IntentForResult[] labelling = new ShadowActivity.IntentForResult[1];
        MyLabelActivity mine = next(edit, MyLabelActivity.class, labelling);
        ((EditText) mine.findViewById(R.id.et_new_label)).setText("开会");
        mine.findViewById(R.id.tv_new_label).performClick();
        // stored at once, and given the server's id when the stand-in answers
        await(() -> standInHas("开会") && labels().size() == 1 && labels().getFirst().labelid > 0);
        mine.findViewById(R.id.rl_title_left).performClick();
        await(mine::isFinishing);
        // The label screen finishes with result code 9, and that result is handed back to the
        // editor as is.
        assertEquals(9, shadowOf(mine).getResultCode());
        returnResult(edit, labelling[0], mine);

        // the new label comes back checked; confirm it, rename the memo and save
        pick.findViewById(R.id.tv_ok).performClick();
        title.setText("期中家长会");
        edit.findViewById(R.id.rl_save_memo).performClick();
        await(edit::isFinishing);
        returnResult(detail, editing[0], edit);
        await(detail::isFinishing);
        // The detail screen reports the edited memo's id as its result code.
        assertEquals(memo.id, shadowOf(detail).getResultCode());

        MemoBean saved = new MemoDao(RuntimeEnvironment.getApplication()).getMemoById("" + memo.id);
        assertEquals("期中家长会", saved.memoTitle);
        // Saving an edit marks the memo for upload again.
        assertEquals("yes", saved.needUpload);
        // The relation table links the local row id, not the server's labelid.
        int label = labels().getFirst().id;
        assertEquals(java.util.Collections.singletonList(label),
                new LabelRelationDao(RuntimeEnvironment.getApplication()).queryLabelIds("memo_id", memo.id));
        // shown with its label on the next visit
        saved.memoImgUrl = memo.memoImgUrl;
        MemoDetialActivity again = open(MemoDetialActivity.class, new Intent().putExtra("memo", saved));
        // Any child in the label layout shows that the saved relation is rendered on a fresh
        // detail screen.
        assertTrue(((LinearLayout) again.findViewById(R.id.ll_labels)).getChildCount() > 0);
    }

    @Test
    public void aStoredPictureRemovedWhileEditingAMemoStaysRemoved() throws Exception {
        signIn();
        MemoBean memo = storedMemo("春游", "带水");
        ImageFile photo = new ImageFile();
        // Only the small picture URL is set; a loopback address keeps any load local.
        photo.smallUrlHttp = "http://127.0.0.1/memo.jpg";
        new PicRelationDao(RuntimeEnvironment.getApplication()).addImageRelations(
                new java.util.ArrayList<>(java.util.Collections.singletonList(photo)), 0, memo.id);
        memo.memoImgUrl = new PicRelationDao(RuntimeEnvironment.getApplication()).queryImageRelations("memo_id", memo.id);
        MemoDetialActivity detail = open(MemoDetialActivity.class, new Intent().putExtra("memo", memo));
        detail.findViewById(R.id.rl_edit_memo).performClick();
        ShadowActivity.IntentForResult[] editing = new ShadowActivity.IntentForResult[1];
        CreateMemoActivity edit = next(detail, CreateMemoActivity.class, editing);

        // the stored picture is removed and the memo saved
        GridView grid = edit.findViewById(R.id.picGrid);
        // The grid holds two cells for the one stored picture.
        assertEquals(2, grid.getAdapter().getCount());
        // A fresh view for the first cell is built from the adapter, and its delete control is
        // clicked directly.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete_recoder).performClick();
        edit.findViewById(R.id.rl_save_memo).performClick();
        await(edit::isFinishing);

        // opened again as the memo list hands it over: no picture comes back
        assertTrue(new PicRelationDao(RuntimeEnvironment.getApplication()).queryImageRelations("memo_id", memo.id).isEmpty());
    }

    @Test
    public void aLabelIsRefusedTwiceAndDeletedOnTheServer() throws Exception {
        signIn();
        MyLabelActivity mine = open(MyLabelActivity.class, new Intent());
        EditText name = mine.findViewById(R.id.et_new_label);
        name.setText("作业");
        mine.findViewById(R.id.tv_new_label).performClick();
        // The test waits for the server id so that the retry is checked against a fully stored
        // label.
        await(() -> standInHas("作业") && labels().getFirst().labelid > 0);
        // the same name again is refused
        name.setText("作业");
        mine.findViewById(R.id.tv_new_label).performClick();
        // Idling the main looper lets the refusal toast get posted before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("此标签已存在",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString());
        assertEquals(1, labels().size());

        ListView list = mine.findViewById(R.id.lv_label);
        // Deleting needs two steps: the row's delete control, then the confirm button of the
        // dialog it opens.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_delete_label).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // hidden at once; the row goes when the server has deleted it too
        assertEquals(0, labels().size());
        // Both conditions must hold: the server no longer has the name, and no row is left in the
        // "yes" delete state, which shows that the local row was removed after the server delete.
        await(() -> !standInHas("作业") && new LabelDao(RuntimeEnvironment.getApplication())
                .queryLabelsByDeleteState(me, "yes").isEmpty());
        assertFalse(standInHas("作业"));
    }
}
