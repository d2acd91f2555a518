/*
 * Shows one exam's summary from the launching Intent: title, publish time and description. From
 * there it opens the student list for that exam. initViews binds the views and then calls
 * loadIntentData, which fills the views and stores the class object and the results-form id. The
 * results button calls openResultsForm only when that id is positive. openResultsForm builds an
 * ExamInfo from the id and the displayed title and passes it on with the class id.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.ExamInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：成绩单界面，显示该次考试的信息
 *
 */
public class ExamResultsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout; //返回layout

    private TextView titleView; //试卷title
    private TextView timeView; //发布时间
    private TextView descriptionView; //描述
    private Button resultsButton; //查看成绩

    private int examResultsFormId; //每次考试的专属的ID
    private ClassBean classBean; //班级

    @Override
    public void reportPageView(Context context) {


    }

    /**
     * 跳转成绩表：该次考试的学生列表，点学生看成绩表
     *
     * @param examResultsFormId 成绩表ID
     */
    private void openResultsForm(int examResultsFormId) {
        // classBean must already be set from the "cla" extra, because its classId goes into the
        // extras. The students' list takes the exam as the list of exams hands it on.
        ExamInfo exam = new ExamInfo();
        // The form id becomes the exam id, and the title currently shown becomes the exam name,
        // including the default title when no title extra was given.
        exam.examinationId = examResultsFormId;
        exam.examinationName = titleView.getText().toString();
        Intent intent = new Intent(ExamResultsActivity.this,
                ExamStuListActivity.class);
        intent.putExtra("classId", classBean.classId);
        intent.putExtra("exam", exam);
        startActivity(intent);
    }

    /**
     * 加载意图
     */
    private void loadIntentData() {
        // Any exception in this block is caught and ignored, so views after the failing step keep
        // their layout text and the form id stays 0.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // Assigned as given; a missing "cla" extra leaves classBean null.
                classBean = (ClassBean) intent.getSerializableExtra("cla");

                String title = intent.getStringExtra("title");
                if (title != null && !title.isEmpty()) {
                    titleView.setText(title);
                } else {
                    // A null or empty title falls back to a fixed default text, which
                    // openResultsForm then passes on as the exam name.
                    titleView.setText("考试成绩");
                }

                String time = intent.getStringExtra("reportTime");
                // With no reportTime extra, the time view keeps its layout text.
                if (time != null && !time.isEmpty()) {
                    timeView.setText(time);
                }

                String discription = intent.getStringExtra("discription");
                if (discription != null && !discription.isEmpty()) {
                    descriptionView.setText(discription);
                } else {
                    // A null or empty description is replaced by a fixed notice text.
                    descriptionView.setText("您没有对此次考试进行综述");
                }

                // Defaults to 0 when absent, and onClick treats 0 as no form, so the results
                // button then does nothing.
                examResultsFormId = intent.getIntExtra("examResultsFormId", 0);

            }

        } catch (Exception e) {

        }
    }

    @Override
    public void initViews() {

        super.initViews();
        setContentView(R.layout.activity_exam_results);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        descriptionView = (TextView) findViewById(R.id.tv_discription);
        resultsButton = (Button) findViewById(R.id.bt_exam_results);
        resultsButton.setOnClickListener(this);

        // Runs after every findViewById above, because it writes into those views.
        loadIntentData();
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.rl_back:
                finish();
                break;
            //打开成绩表
            case R.id.bt_exam_results:
                //必须存在formId才能显示FormID
                if (examResultsFormId > 0) {
                    openResultsForm(examResultsFormId);
                }
                break;

            default:
                break;
        }
    }
}
