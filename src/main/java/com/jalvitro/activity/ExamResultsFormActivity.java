/*
 * Shows one student's scores for one exam as a table: a header row, then one row per subject with
 * score, average, highest and lowest mark. initViews computes pixel sizes, headers and the table
 * builder, then calls loadIntentData. loadIntentData fills the title area from the "exam" extra
 * and calls fetchExamResults only when the "stu" extra is present. In the request's onResult
 * branch, the server list is parsed, drawn with fillTable and inserted or updated locally through
 * ExamResultDao. The onFinish branch reads that local copy and draws from it instead. Both
 * branches end by showing the scroll view and hiding the progress bar.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ExamInfo;
import com.jalvitro.bean.ExamResults;
import com.jalvitro.bean.StudentSubject;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.StudentAchievement;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.TableBuilder;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import app.db.ExamResultDao;

import java.util.Objects;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：显示每次考试的成绩表格
 */
public class ExamResultsFormActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from preferences in initViews and parsed with Integer.parseInt for every ExamResultDao
     * call; a non-numeric value makes those calls throw.
     */
    private String userId; //用户ID

    //流程相关
    private final AndroidUtils displayUtil = new AndroidUtils(); //设备屏幕相关工具
    private final TimeUtils dateFormatter = new TimeUtils(); // 日期工具

    //标题相关
    private TextView examNameView; //成绩表名称
    private TextView studentNameView; //学生名字
    private TextView publishTimeView; //发布时间
    private TextView reviewsView; //综述

    //成绩表相关
    private ScrollView resultsScroll; //滚动
    private ProgressBar loadingBar; //加载条
    private TableLayout resultsTable; //table
    /**
     * Created in initViews; fillTable appends every row through it.
     */
    private TableBuilder tableBuilder; //table Builder 简写
    private String[] headers; //标题
    /**
     * Both sizes are computed in initViews by dpToPx, from 64 for this width and 25 for the row
     * height.
     */
    private int nameColumnWidth; //第一列宽度
    private int rowHeight; //行高

    //传入的参数相关
    private ExamInfo examInfo;
    /**
     * Supplies the student and exam ids for the request; its studentFraction list is replaced by
     * server or local data before fillTable runs.
     */
    private ExamResults examResults;


    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Student achievement details");

    }

    /**
     * 填充图表内容
     */
    private void fillTable() {
        // The header row goes first. Its five labels match the subject-name column followed by the
        // four values built for each row below.
        tableBuilder.addCenteredRow(resultsTable, headers, nameColumnWidth, rowHeight);

        // Null entries are skipped, so a list of 6 with one null entry produces 5 subject rows
        // under the header.
        for (int i = 0, length = examResults.studentFraction.size(); i < length; i++) {

            StudentSubject studentSubject = examResults.studentFraction.get(i);
            if (studentSubject != null) {
                String[] values = new String[]{
                        studentSubject.fraction,
                        studentSubject.average,
                        studentSubject.highestscore,
                        studentSubject.lowestmark};

                tableBuilder.addRow(resultsTable, studentSubject.subjectName, values, nameColumnWidth);
            }
        }
    }

    private void loadIntentData() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // 0 when absent, and passed unchanged to both the request and the DAO keys.
                int classId = intent.getIntExtra("classId", 0);
                examInfo = (ExamInfo) intent.getSerializableExtra("exam");
                examResults = (ExamResults) intent.getSerializableExtra("stu");

                if (examInfo != null) {
                    if (examInfo.examinationName != null) {
                        examNameView.setText(examInfo.examinationName);
                    }
                    if (examInfo.toComment != null) {
                        reviewsView.setText(examInfo.toComment);
                    }
                    // examinationTime is in seconds and is cast to long before multiplying, so
                    // e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
                    if (examInfo.examinationTime != 0) {
                        publishTimeView.setText(dateFormatter.formatWithPattern(
                                (long) examInfo.examinationTime * 1000, "yyyy.MM.dd HH:mm:ss",
                                "MMM d, yyyy HH:mm:ss"));
                    } else {
                        publishTimeView.setText("");
                    }
                }

                // Without a "stu" extra, no request is made and the table is never filled.
                if (examResults != null) {

                    studentNameView.setText(getResources().getString(R.string.student)+ "：" + examResults.studentName);
                    //使用网络下载的数据显示
                    fetchExamResults(classId);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * 从网络中获取成绩
     *
     * @param classId 班级ID
     */
    private void fetchExamResults(final int classId) {
        StudentAchievement achievement = new StudentAchievement(getApplicationContext());
        // Sends the class, exam and student ids together with the app version name and the current
        // time in seconds.
        achievement.getStudentAchievement(classId, examResults.examinationId,
                examResults.studentId, displayUtil.getVersionName(getApplicationContext()),
                (int) (System.currentTimeMillis() / 1000L),
                new StudentAchievement.StudentAchievementCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(String result) { //使用服务端数据
                        try {
                            JSONObject object = new JSONObject(result);
                            int status = object.optInt("responseStatus");
                            if (status == 0) {
                                Gson gson = new Gson();
                                // requireNonNull throws if responseData is missing, and a missing
                                // studentFraction array fails on toString. Either way control
                                // lands in the catch below, and finally still reveals the content.
                                examResults.studentFraction = gson.fromJson(
                                        Objects.requireNonNull(object.optJSONObject("responseData")).optJSONArray("studentFraction").toString(),
                                        new TypeToken<ArrayList<StudentSubject>>() {
                                        }.getType());
                                // A null or empty list draws nothing and stores nothing.
                                if (!(examResults.studentFraction == null|| examResults.studentFraction.isEmpty())) {
                                    //服务端有数据
                                    LogUtils.logInfo(getClass(), "使用服务端数据.....");
                                    fillTable();
                                    ExamResultDao examResultDao = new ExamResultDao(getApplicationContext());
                                    // Insert-or-update is keyed on user, student, class and exam
                                    // ids. insertScores takes classId before studentId, while
                                    // existsScore and updateScores take studentId first.
                                    if (examResultDao.existsScore(Integer.parseInt(userId),
                                            examResults.studentId, classId, examResults.examinationId)) {
                                        //已存在，更新
                                        examResultDao.updateScores(Integer.parseInt(userId),
                                                examResults.studentId, classId,
                                                examResults.examinationId, examResults.studentFraction);
                                    } else {
                                        //不存在插入
                                        examResultDao.insertScores(Integer.parseInt(userId),
                                                classId, examResults.studentId, examResults.examinationId,
                                                examResults.studentFraction);
                                    }
                                }
                            } else {
                                ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                                        ResponseUtil.getErrorMessage(object));
                            }
                        } catch (Exception e) {
                            LogUtils.logInfo(getClass(), "获取成绩-异常：" + e.getMessage());
                        } finally {
                            //显示内容
                            resultsScroll.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinish() { //无网络时使用本地数据
                        // The local fallback reads with the same four keys the server branch
                        // stores under.
                        examResults.studentFraction = new ExamResultDao(
                                getApplicationContext()).queryScores(
                                Integer.parseInt(userId), classId,
                                examResults.studentId,
                                examResults.examinationId);

                        if (!(examResults.studentFraction == null || examResults.studentFraction.isEmpty())) {
                            //本地有数据
                            LogUtils.logInfo(getClass(), "使用本地学生数据.....");
                            fillTable();
                        } else {
                            // This toast appears only when the local copy is also null or empty.
                            ShareNotifier.getInstance()
                                    .showShortToast(getApplicationContext(),
                                            getResources().getString(
                                                    R.string.no_network));
                        }
                        //显示内容
                        resultsScroll.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }

                });

    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onClick(View v) {

        // Only the back control is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

        }
    }

    @Override
    public void initViews() {

        super.initViews();
        setContentView(R.layout.activity_exam_results_form);

        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        //流程相关
        nameColumnWidth = displayUtil.dpToPx(getApplicationContext(), 64);
        rowHeight = displayUtil.dpToPx(getApplicationContext(), 25);
        tableBuilder = new TableBuilder(getApplicationContext());

        // 返回
        findViewById(R.id.rl_back).setOnClickListener(this);

        //标题相关
        examNameView = (TextView) findViewById(R.id.tv_title_center);
        // Set as the default title; loadIntentData replaces it when the exam extra has a name.
        examNameView.setText(getString(R.string.exam_result));
        //学生名字
        studentNameView = (TextView) findViewById(R.id.tv_stu_name);
        //发布时间
        publishTimeView = (TextView) findViewById(R.id.tv_publish_time);
        //综述
        reviewsView = (TextView) findViewById(R.id.tv_exam_reviews);
        //成绩表相关
        resultsScroll = (ScrollView) findViewById(R.id.sv_examResults);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading_examResults);
        resultsTable = (TableLayout) findViewById(R.id.tl_exam_results_form);

        // The order must match the row layout in fillTable: subject name, then score, average,
        // highest and lowest mark.
        headers = new String[]{getString(R.string.project),
                getString(R.string.achievement), getString(R.string.average),
                getString(R.string.highest_mark), getString(R.string.minimum_score)};

        // Must come after the view lookups and size setup above, because it writes into those
        // views and can lead to fillTable, which uses tableBuilder and the computed sizes.
        loadIntentData();

    }
}
