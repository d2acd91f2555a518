/*
 * Resolves classes where several students share a name, one group of same-named students at a
 * time. The groups arrive in the launching intent, and the first group is drawn as two row lists:
 * one picks the student record to keep and lets its name be edited, the other picks which parents'
 * records are folded into it. The isStudentCheck and isParentCheck flags on each
 * ParentRelationship hold these choices, and both lists are rebuilt from them after each change.
 * Either bottom button drops the head group and shows the next one; once none remain, the screen
 * returns result code 25, after a confirmation dialog in the merge case.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.MergeRepeatStudent;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.getdata.MergeStudentNameRequest;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 一个班级有两个名字相同的学生 ， 此页面可以选择班级中学生姓名和删除学生信息
 *
 */
public class SelectStudentNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Converts dp to pixels for row sizes and margins, tints the name field's cursor, and supplies
     * the version name sent with the merge request.
     */
    private AndroidUtils helper = new AndroidUtils();
    private RelativeLayout backButton;
    /**
     * Holds the rows where exactly one student is chosen to be kept; it is cleared and refilled by
     * showStudentList.
     */
    private LinearLayout studentContainer;
    /**
     * Holds one row per student of the current group, showing the parent phone and guardian status
     * with a merge check box.
     */
    private LinearLayout parentContainer;
    /**
     * Mirrors the kept student's name; it is set on each rebuild and again on every edit of that
     * row's name field.
     */
    private TextView nameText;

    private TextView notMergeButton;
    private TextView mergeButton;

    /**
     * 班级id
     */
    private int classId;

    /**
     * Works as a queue: only index 0 is ever shown or merged, and each button press removes it. It
     * is null if the intent did not carry a list.
     */
    private ArrayList<MergeRepeatStudent> repeatGroups;

    @Override
    public void initViews() {
        super.initViews();

        // The layout must be inflated before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.activity_select_student_name);

        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(this);

        TextView centerTitle = (TextView) findViewById(R.id.tv_title_center);
        centerTitle.setText(getResources().getString(R.string.select_student_name1));

        nameText = (TextView) findViewById(R.id.activity_select_students_name_tv_name);
        studentContainer = (LinearLayout) findViewById(R.id.activity_select_students_name_container);
        parentContainer = (LinearLayout) findViewById(R.id.activity_select_students_name_container_parent);

        notMergeButton = (TextView) findViewById(R.id.activity_select_students_name_tv_not_merge);
        notMergeButton.setOnClickListener(this);

        mergeButton = (TextView) findViewById(R.id.activity_select_students_name_tv_merge);
        mergeButton.setOnClickListener(this);

        // Read once, so a choice made before the screen paused stays when it resumes.
        loadIntentData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Skips the current group without any request, leaving its students as they are.
            case R.id.activity_select_students_name_tv_not_merge: {
                //不合并
                repeatGroups.remove(0);
                // The next group is drawn with needSetFirstCheck true, so its first student
                // becomes the default kept record.
                if (repeatGroups != null && repeatGroups.size() > 0) {
                    showStudentList(this.getApplicationContext(), true);
                    showParentList(this.getApplicationContext());
                } else {
                    setResult(25);
                    finish();
                }

            }
            break;
            case R.id.activity_select_students_name_tv_merge: {

                // 选择合并
                String studentNames = "";
                String whetherMergeName = "";
                String stuIds = "";
                String userIds = "";
                int saveId = 0;

                // Splits the head group's rows by their flags: the kept row supplies saveId and
                // the final name, and every other row whose parent box is checked is sent for
                // merging.
                for (int i = 0; i < repeatGroups.get(0).stu.size(); i++) {

                    // The kept row is tested first, so it never lands in the merge lists even
                    // though its parent flag is also true.
                    if (repeatGroups.get(0).stu.get(i).isStudentCheck) {

                        saveId = repeatGroups.get(0).stu.get(i).studentId;

                        whetherMergeName = repeatGroups.get(0).stu.get(i).studentName;

                    } else if (repeatGroups.get(0).stu.get(i).isParentCheck) {

                        // The IDs are joined with a trailing comma; for example, merging students
                        // 11 and 12 gives "11,12," and their user IDs follow the same pattern.
                        stuIds += repeatGroups.get(0).stu.get(i).studentId + ",";

                        userIds += repeatGroups.get(0).stu.get(i).userId + ",";

                        studentNames += repeatGroups.get(0).stu.get(i).studentName + ",";
                    }
                }

                LogUtils.logInfo(getClass(), "保留的学生是： " + whetherMergeName + " 删除的学生是： " + studentNames);

                // 合并学生
                if (!stuIds.equals("")) {
                    // The request is not awaited: its response is only logged, and the screen
                    // moves on to the next group at once.
                    mergeStudents(this.getApplicationContext(), saveId, whetherMergeName, stuIds, userIds);
                }

                // 移除第一组
                repeatGroups.remove(0);
                if (repeatGroups != null && repeatGroups.size() > 0) {
                    showStudentList(this.getApplicationContext(), true);
                    showParentList(this.getApplicationContext());
                } else {
                    // Shown only after the last group has been handled; the result is set and the
                    // screen closed only from its button.
                    AlertDialog commentDialog = new AlertDialog.Builder(this).create();
                    View contentView = View.inflate(this, R.layout.dialog_merge_success, null);
                    contentView.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (commentDialog != null) {
                                commentDialog.dismiss();
                            }
                            setResult(25);
                            finish();
                        }
                    });
                    // With cancel and outside-touch disabled, the button is the only way out of
                    // the dialog, so result 25 is always set before finishing.
                    commentDialog.setCancelable(false);
                    commentDialog.setCanceledOnTouchOutside(false);
                    commentDialog.show();
                    commentDialog.setContentView(contentView);
                }
            }
            break;
        }

    }

    /**
     * 生成分割线view
     *
     * @param context
     * @return
     */
    private TextView createDivider(Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.parseColor("#ebebeb"));
        // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick on every
        // screen density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * 解析intent中附加的数据
     */
    void loadIntentData() {
        // Reads the class ID ("cId", default 0) and the group list ("list"). An exception while
        // reading is swallowed, and only a non-empty list is drawn.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                //班级id
                classId = intent.getIntExtra("cId", 0);
                //重名学生信息集合
                repeatGroups = (ArrayList<MergeRepeatStudent>) intent.getSerializableExtra("list");
            } catch (Exception e) {
            }

            if (repeatGroups != null && repeatGroups.size() > 0) {
                showStudentList(this.getApplicationContext(), true);
                showParentList(this.getApplicationContext());
            }
        }

    }

    /**
     * 选择保留的学生姓名
     *
     * @param context
     * @param needSetFirstCheck 是否需要设置默认选中
     */
    @SuppressLint("RtlHardcoded")
    void showStudentList(final Context context, boolean needSetFirstCheck) {
        // Rows are cleared first because this method is called again after every selection change;
        // without this, rows would stack up.
        studentContainer.removeAllViews();
        RelativeLayout.LayoutParams params = null;

        // Rows are 67 dp tall and the check column is 52 dp wide; the same 52 dp is used as the
        // name field's left margin so the text starts after the check icon.
        int rowHeight = helper.dpToPx(context, 67);
        int checkBoxWidth = helper.dpToPx(context, 52);
        for (int i = 0; i < repeatGroups.get(0).stu.size(); i++) {

            //行
            final ParentRelationship relation = repeatGroups.get(0).stu.get(i);

            RelativeLayout row = new RelativeLayout(context);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
            row.setLayoutParams(params);
            row.setBackgroundColor(getResources().getColor(R.color.white));

            //选中
            ImageView imageViewCheck = new ImageView(context);
            params = new RelativeLayout.LayoutParams(checkBoxWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageViewCheck.setLayoutParams(params);
            imageViewCheck.setScaleType(ImageView.ScaleType.CENTER);
            // When true, the first row is marked as kept and all others are cleared; when false,
            // the existing flags are kept so a rebuild preserves the user's choice.
            if (needSetFirstCheck) {
                if (i == 0) {
                    relation.isStudentCheck = true;
                } else {
                    relation.isStudentCheck = false;
                }
            }

            EditText nameEdit = new EditText(context);

            if (relation.isStudentCheck) {
                imageViewCheck.setImageResource(R.drawable.icon_select_student);
                this.nameText.setText(relation.studentName);
                // The focus listener is attached further down, after this call, so this focus
                // request does not trigger the rebuild that the listener performs.
                nameEdit.requestFocus();
            } else {
                imageViewCheck.setImageResource(R.drawable.icon_unselect_student);
            }

            // Makes this row the only kept one and also checks its parent box. Other rows' parent
            // flags are left as they were, so a previously kept row stays checked for merging.
            imageViewCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < repeatGroups.get(0).stu.size(); j++) {
                        repeatGroups.get(0).stu.get(j).isStudentCheck = false;
                    }
                    relation.isStudentCheck = true;
                    relation.isParentCheck = true;
                    showStudentList(context, false);
                    showParentList(context);
                }
            });

            row.addView(imageViewCheck);

            //学生
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(helper.dpToPx(context, 52), 0, helper.dpToPx(context, 15), 0);
            nameEdit.setSingleLine();
            nameEdit.setLayoutParams(params);
            nameEdit.setText(relation.studentName);
            nameEdit.setTextColor(getResources().getColor(R.color.black));
            nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            nameEdit.setGravity(Gravity.CENTER_VERTICAL);
            nameEdit.setBackgroundDrawable(null);
            helper.setCursorColor(nameEdit);
            // Each edit is written straight into relation.studentName, which the merge step later
            // sends as the name of the kept record.
            nameEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
                @Override
                public void onBeforeChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onAfterChanged(Editable s) {
                    nameText.setText(s.toString());
                    relation.studentName = s.toString();
                }
            }));
            // Focusing a name field has the same effect as tapping its check icon: that row
            // becomes the kept one and both lists are redrawn.
            nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                	if (hasFocus) {
                        for (int index = 0; index < repeatGroups.get(0).stu.size(); index++) {
                            repeatGroups.get(0).stu.get(index).isStudentCheck = false;
                        }
                        relation.isStudentCheck = true;
                        relation.isParentCheck = true;
                        showStudentList(context, false);
                        showParentList(context);
					}
                }
            });
            row.addView(nameEdit);

            studentContainer.addView(row);

            // Dividers go only between rows; for example, three students give row, divider, row,
            // divider, row.
            if (i < repeatGroups.get(0).stu.size() - 1) {
                studentContainer.addView(createDivider(this.getApplicationContext()));
            }
        }
    }


    /**
     * 选择要合并的家长
     *
     * @param context
     */
    @SuppressLint("RtlHardcoded")
    void showParentList(Context context) {
        // Builds rows from the same head group and flags as showStudentList, so it must be called
        // after any change made there.
        parentContainer.removeAllViews();
        RelativeLayout.LayoutParams params = null;

        int rowHeight = helper.dpToPx(context, 67);
        int checkBoxWidth = helper.dpToPx(context, 52);
        for (int i = 0; i < repeatGroups.get(0).stu.size(); i++) {

            //行
            final ParentRelationship relation = repeatGroups.get(0).stu.get(i);

            RelativeLayout row = new RelativeLayout(context);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
            row.setLayoutParams(params);
            row.setBackgroundColor(getResources().getColor(R.color.white));

            //选中
            final ImageView imageViewCheck = new ImageView(context);
            params = new RelativeLayout.LayoutParams(checkBoxWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageViewCheck.setLayoutParams(params);
            imageViewCheck.setScaleType(ImageView.ScaleType.CENTER);

            if (relation.isParentCheck) {
                imageViewCheck.setImageResource(R.drawable.icon_select_student);
            } else {
                imageViewCheck.setImageResource(R.drawable.icon_unselect_student);
            }

            imageViewCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The kept student's parent box cannot be cleared: tapping it only re-checks
                    // it. Boxes on other rows toggle on each tap.
                    if (relation.isStudentCheck) {
                        relation.isParentCheck = true;
                        imageViewCheck.setImageResource(R.drawable.icon_select_student);
                    } else {
                        if (relation.isParentCheck) {
                            relation.isParentCheck = false;
                            imageViewCheck.setImageResource(R.drawable.icon_unselect_student);
                        } else {
                            relation.isParentCheck = true;
                            imageViewCheck.setImageResource(R.drawable.icon_select_student);
                        }
                    }
                }
            });

            row.addView(imageViewCheck);

            //家长手机号
            TextView nameTV = new TextView(context);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(helper.dpToPx(context, 52), 0, helper.dpToPx(context, 15), 0);
            nameTV.setSingleLine();
            nameTV.setLayoutParams(params);
            // The phone number is passed through PhoneFormatter before display, instead of being
            // shown as stored.
            nameTV.setText(PhoneFormatter.formatPhoneDisplay(context, relation.parentNumber, false));
            nameTV.setTextColor(getResources().getColor(R.color.black));
            nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            nameTV.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(nameTV);

            //家长身份
            TextView statuTV = new TextView(context);
            // This reuses the phone text's layout params and margins, and its right gravity places
            // the status at the right end of the same area.
            statuTV.setLayoutParams(params);
            statuTV.setText(relation.guardianStatu);
            statuTV.setTextColor(getResources().getColor(R.color.color_b5b5b5));
            statuTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            statuTV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            row.addView(statuTV);

            parentContainer.addView(row);

            if (i < repeatGroups.get(0).stu.size() - 1) {
                parentContainer.addView(createDivider(this.getApplicationContext()));
            }
        }
    }


    /**
     * 重名学生合并请求
     *
     * @param context
     * @param saveId
     * @param whetherMergeName
     * @param stuIds
     * @param userIds
     */
    private void mergeStudents(final Context context, int saveId, String whetherMergeName, String stuIds, String userIds) {

        // Sends the merge for the current class together with the app version and the time in
        // whole seconds.
        MergeStudentNameRequest request = new MergeStudentNameRequest(context);
        // The millisecond clock is divided by 1000 and cast to int, so the fractional second is
        // dropped; for example, 5,999 ms becomes 5.
        request.requestMergeStudentName(classId, saveId, whetherMergeName, stuIds, userIds, helper.getVersionName(context), (int) (System.currentTimeMillis() / 1000), new MergeStudentNameRequest.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logInfo(getClass(), "合并返回：" + response);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Ends the same analytics page name that onResumeHook starts, so each start is paired with
        // an end.
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {

    }


}
