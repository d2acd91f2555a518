/*
 * Form for adding a student to a class using a student name and a parent phone number. initViews
 * wires the views, formats the number as it is typed, and reads classId from the intent. The add
 * button validates input, then StudentAdder sends the request. On responseStatus 0, the student is
 * stored locally under the saved userId, and the page returns RESULT_OK after one second. The
 * contacts button asks for the contacts permission; once granted, a contact picker result (request
 * code 1) fills the phone field.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.Student;
import com.jalvitro.getdata.StudentAdder;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import constants.PermissionConstants;
import app.db.StudentDao;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 添加学生
 */
public class AddStudentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Class the student joins, taken from the "classId" extra; it stays 0 if the extra is missing.
     */
    private int classId;
    /**
     * 返回
     */
    private RelativeLayout rlBack;
    /**
     * 添加学生
     */
    private TextView tvAdd;
    /**
     * 警告布局
     */
    private RelativeLayout rlWarning;
    /**
     * 显示警告文字
     */
    private TextView tvWarning;
    /**
     * 家长号码
     */
    private EditText etParentMember;
    /**
     * 选择通讯录
     */
    private RelativeLayout rlContacts;
    /**
     * 删除
     */
    private RelativeLayout rlDelete;
    /**
     * 学生姓名
     */
    private EditText etChildName;
    /**
     * Loading overlay, shown by showStatus(1, …) while a request runs; its touch listener swallows
     * every touch so the form can't be used underneath.
     */
    private RelativeLayout rlLayer;

    private void addStudent(final String studentNameString, final String parentNumberString) {
        StudentAdder studentAdder = new StudentAdder(getApplicationContext());
        // The callback's onSuccess shows the loading state, while onError receives the JSON reply
        // and decides the outcome from responseStatus.
        studentAdder.addStudent(studentNameString, parentNumberString, classId, new StudentAdder.AddStudentCallback() {
            @Override
            public void onSuccess() {
                // 隐藏输入法键盘
                AndroidUtils androidUtils = new AndroidUtils();
                // The keyboard is hidden first so it does not cover the overlay.
                androidUtils.hideKeyboard(AddStudentActivity.this);
                showStatus(1, getResources().getString(R.string.adding_student));
            }

            @Override
            public void onError(String errorMessage) {
                try {
                    JSONObject jsonObject = new JSONObject(errorMessage);
                    if (jsonObject.optInt("responseStatus") == 0) {
                        showStatus(2, getResources().getString(R.string.add_student_success));

                        ArrayList<Student> students = new ArrayList<>();

                        Student student = new Student();
                        student.classId = classId;
                        student.studentName = studentNameString;
                        student.parentNumber = parentNumberString;

                        AndroidUtils androidUtils = new AndroidUtils();
                        // The local record gets the same name initial as other lists, computed
                        // from the entered name.
                        student.firstName = androidUtils.getPinyinInitial(studentNameString);

                        // The new id is read from responseData nested inside responseData; a
                        // missing level throws and ends in the catch below.
                        student.studentId = jsonObject.optJSONObject("responseData").optJSONObject("responseData").optInt("studentId");

                        students.add(student);

                        StudentDao studentDao = new StudentDao(getApplicationContext());
                        // Rows are stored under the userId saved in preferences, or "" if none is
                        // saved.
                        studentDao.addStudents(PreferenceHelper.getString(getApplicationContext(),"userId",""), students);

                        // 延时，然后关闭该页面
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                AddStudentActivity.this.finish();
                            }
                        };
                        // The page closes one second after the success status is shown, returning
                        // RESULT_OK to the caller.
                        handler.postDelayed(runnable, 1000);
                    } else if (jsonObject.optInt("responseStatus") == 1) {

                        // On status 1, a non-empty server message replaces the generic failure:
                        // the loading state is cleared with empty text and the message is shown in
                        // the warning bar.
                        String errorMsg = ResponseUtil.getErrorMessage(jsonObject);

                        if (errorMsg != null && !errorMsg.equals("")) {
                            showStatus(2, "");
                            TextTipHelper textTipHelper = new TextTipHelper();
                            textTipHelper.showTip(rlWarning, tvWarning, errorMsg);
                        } else {
                            // 保存失败
                            showStatus(2, getResources().getString(R.string.add_student_failed));
                        }
                    } else {
                        // 保存失败
                        showStatus(2, getResources().getString(R.string.add_student_failed));
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing responseData, is logged and reported as
                    // a failed add.
                    String errInfo = e.getMessage();
                    LogUtils.logInfo(UpdateClassNameActivity.class, "添加学生-异常" + errInfo);
                    showStatus(2, getResources().getString(R.string.add_student_failed));
                }
            }

            @Override
            public void onFinish() {
                showStatus(2, getResources().getString(R.string.no_network));
            }
        });
    }

    private void readClassId() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                classId = intent.getIntExtra("classId", 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A type of 1 shows the touch-blocking overlay; any other type hides it. Type and text are
     * then passed to ShareNotifier.
     */
    private void showStatus(int type, String text) {
        if (type == 1) {
            rlLayer.setVisibility(View.VISIBLE);
        } else {
            rlLayer.setVisibility(View.GONE);
        }

        ShareNotifier.getInstance().setLoadingState(this, type, text);
    }

    @Override
    public void reportPageView(Context context) {
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Pairs with onPauseHook, which ends the same page name.
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the pickContact call in onPermissionGranted; only the first row
        // of the returned contact is used.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 获取联系人的Uri
                Uri contactUri = data.getData();
                // 查询联系人
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // 设置手机号码到文本框
                    if (etParentMember != null) {
                        String contactPhone = PhoneFormatter.getContactPhone(this, cursor);
                        // The picked number is formatted for display before it goes into the
                        // field.
                        etParentMember.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), contactPhone, false));
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 隐藏输入法键盘
        AndroidUtils androidUtils = new AndroidUtils();
        androidUtils.hideKeyboard(this);

        // Back reports RESULT_CANCELED so the caller knows no student was added.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back: // 返回
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_add: // 添加
                // Spaces added for display are removed, e.g. " 123 4567 8901 " becomes
                // "12345678901".
                String parentNumber = etParentMember.getText().toString().trim().replaceAll(" ", "");
                // Checks run in order: the phone is non-empty, then it passes isPhoneNumber, then
                // the name is non-empty. The first failure shows a toast and stops.
                if (parentNumber.equals("")) { // 家长号码不能为空
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                            getResources().getString(R.string.enter_parent_phone));
                    return;
                }
                if (!PhoneFormatter.isPhoneNumber(parentNumber)) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                            getResources().getString(R.string.enter_correct_phone_number));
                    return;
                }
                if (etChildName.getText().toString().trim().equals("")) {// 学生姓名不能为空
                    ShareNotifier.getInstance()
                            .showShortToast(getApplicationContext(), getResources().getString(R.string.enter_student_name));
                    return;
                }
                addStudent(etChildName.getText().toString().trim(), parentNumber);
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_add_student);

        // 返回
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        // 添加学生
        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(this);
        // 警告布局
        rlWarning = (RelativeLayout) findViewById(R.id.rl_warning);
        // 警告文字
        tvWarning = (TextView) findViewById(R.id.tv_warning);
        // 家长号码
        etParentMember = (EditText) findViewById(R.id.et_parent_member);
        // 选择通讯录
        rlContacts = (RelativeLayout) findViewById(R.id.rl_contacts);
        // 删除
        rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
        // 学生姓名
        etChildName = (EditText) findViewById(R.id.et_child_name);
        // 弹层
        rlLayer = (RelativeLayout) findViewById(R.id.rl_layer);
        rlLayer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 家长输入号码监听
        etParentMember.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // A non-empty field swaps the contacts button for the clear button; an empty field
                // swaps them back.
                if (s.length() > 0) {
                    rlContacts.setVisibility(View.GONE);
                    rlDelete.setVisibility(View.VISIBLE);
                } else {
                    rlContacts.setVisibility(View.VISIBLE);
                    rlDelete.setVisibility(View.GONE);
                }

                // An 11-character insert with no spaces, such as a paste, is formatted in full and
                // the cursor moves to the end. Otherwise a single-character insert goes to
                // formatPhoneOnDelete and a single-character removal goes to formatPhoneInput.
                if (!s.toString().contains(" ") && count == 11) {
                    etParentMember.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), s.toString(), true));
                    etParentMember.setSelection(etParentMember.getText().toString().length());
                } else if (count == 1) {
                    PhoneFormatter.formatPhoneOnDelete(start, s.toString(), etParentMember);
                } else if (before == 1) {
                    PhoneFormatter.formatPhoneInput(s.toString(), etParentMember);
                }
            }

            @Override
            public void onAfterChanged(Editable s) {

            }
        }));

        rlContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 32 must match the check in onPermissionGranted; the string is the
                // prompt shown for the permission.
                requestPermissions(new String[]{PermissionConstants.READ_CONTACTS}, 32,
                        "请先开启读取联系人权限");
            }
        });

        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher, which shows the contacts button
                // again.
                etParentMember.setText("");
                rlDelete.setVisibility(View.GONE);
                rlContacts.setVisibility(View.VISIBLE);
            }
        });

        // Runs after the views are set up, so classId is ready before the add button can be used.
        readClassId();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        if (requestCode == 32) {
            AndroidUtils androidUtils = new AndroidUtils();
            // Opens the contact picker with request code 1, which onActivityResult handles.
            new com.jalvitro.utils.PhoneSmsHelper().pickContact(this, 1);
        }
    }
}
