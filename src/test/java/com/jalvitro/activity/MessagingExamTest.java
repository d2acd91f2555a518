/*
 * Robolectric tests publish a transcript straight into MessagingEndpoints and check that the exam
 * screens show it. The exam list leads to the student list, which leads to one student's table of
 * marks, and the exam overview opens the same student list. Each screen is reached by taking the
 * intent the previous screen started and opening it with open, because Robolectric records started
 * activities without launching them.
 */
package com.jalvitro.activity;

import static com.jalvitro.activity.MessagingTestSupport.await;
import static com.jalvitro.activity.MessagingTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.MessagingEndpoints;
import backend.StubServer;

/** Exam results: a class's exams, one exam's students and one student's marks, and the exam overview opening its students. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingExamTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class; each test publishes to its own class id, 801 or 802.
        StubServer.start();
    }

    private static int publish(int classId) {
        Map<Integer, String> students = new LinkedHashMap<>();
        students.put(5501, "小赵");
        students.put(5502, "小钱");
        Map<Integer, double[]> marks = new LinkedHashMap<>();
        marks.put(5501, new double[]{90, 80});
        marks.put(5502, new double[]{70, 100});
        // Two students and two subjects. Each marks array follows the subject order, so 5502 gets
        // 70 for the first subject and 100 for the second. The returned id is what the overview
        // test passes as examResultsFormId.
        return MessagingEndpoints.publishTranscript(classId, "期中考试", Arrays.asList("语文", "数学"), students, marks);
    }

    /** The text of a table cell (row, column), the rows being those the form builds. */
    private static String cell(TableLayout table, int row, int column) {
        // Cells are children of a TableRow. Row 0 is the header, so subjects start at row 1 in the
        // order they were published.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void anExamsStudentsAndOneStudentsMarksAreShown() throws Exception {
        MessagingTestSupport.signIn();
        publish(801);
        ExamResultsListActivity exams = open(ExamResultsListActivity.class, new Intent().putExtra("cId", 801));
        ListView list = exams.findViewById(R.id.lv_exam_results);
        // Headers wrap the list's adapter in a HeaderViewListAdapter, so the wrapped adapter is
        // counted to see exams only.
        await(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        // rows 0 and 1 are the pull header and the e-mail header
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ExamStuListActivity students = open(ExamStuListActivity.class, shadowOf(exams).getNextStartedActivity());
        ListView names = students.findViewById(R.id.lv_stu);
        await(() -> names.getAdapter().getCount() == 2);
        // Position 1 is the second student, 5502, whose marks the form then shows.
        names.performItemClick(names.getAdapter().getView(1, null, names), 1, 1);
        ExamResultsFormActivity form = open(ExamResultsFormActivity.class, shadowOf(students).getNextStartedActivity());
        TableLayout table = form.findViewById(R.id.tl_exam_results_form);
        await(() -> table.getChildCount() == 3);  // header and two subjects
        assertEquals("学生：小钱", ((TextView) form.findViewById(R.id.tv_stu_name)).getText().toString());
        assertEquals("数学", cell(table, 2, 0));
        // Row 2 is the second subject. 5502's mark, published as the double 100.0, shows as "100".
        assertEquals("100", cell(table, 2, 1));
    }

    @Test
    public void theExamOverviewOpensTheExamsStudents() throws Exception {
        MessagingTestSupport.signIn();
        int exam = publish(802);
        ClassBean cla = new ClassBean();
        cla.classId = 802;
        ExamResultsActivity overview = open(ExamResultsActivity.class, new Intent().putExtra("cla", cla)
                .putExtra("title", "期中考试").putExtra("examResultsFormId", exam));
        overview.findViewById(R.id.bt_exam_results).performClick();
        ExamStuListActivity students = open(ExamStuListActivity.class, shadowOf(overview).getNextStartedActivity());
        ListView names = students.findViewById(R.id.lv_stu);
        await(() -> names.getAdapter().getCount() == 2);
    }
}
