/*
 * Lets a teacher name a class, creates it on the server and records it locally before moving on.
 * Text changes gate the create button, and a click trims the name and calls createClass. Its
 * shared requestPending flag blocks repeat requests until the callback ends. On success the class
 * and the current user, as its teacher, are written to the local database. Then openNextScreen
 * picks the next screen, broadcasts the change, sets the result and closes this one.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Teacher;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.NewClassApi;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import app.db.ClassDao;
import app.db.TeacherDao;
import app.db.UserDao;

public class CreateClassActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private RelativeLayout warningLayout;
    private TextView warningText;
    private EditText classNameInput;
    private Button createButton;

    private TextTipHelper warningHelper = new TextTipHelper();

    // 用户id
    private String userId;
    // 手机号码
    private String loginName;

    /**
     * Set when a create request is sent, and cleared in onError or after onResponse finishes
     * whatever the outcome. While it is set, createClass returns at once.
     */
    private boolean requestPending = false;

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Create class");
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    public void bindListeners() {
        // 班级名称输入框
        classNameInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count,
                                        int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onAfterChanged(Editable s) {
                // The raw text length counts spaces, so any two characters enable the button. "A"
                // keeps it disabled, while "A1" or two spaces enable it, and the trim in the click
                // handler then catches an all-space name.
                if (s.length() > 1) {
                    enableCreateButton();
                } else {
                    disableCreateButton();
                }
            }

        }));

        // 创建班级点击事件
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String className = classNameInput.getText().toString().trim();
                // An empty trimmed name shows the warning and disables the button again. It only
                // re-enables after the next text change that leaves two or more characters.
                if (className.equals("")) {
                    warningHelper.showTip(warningLayout, warningText,
                            getResources().getString(R.string.enter_class_name));
                    disableCreateButton();
                } else {
                    // 请求服务器保存
                    createClass(className);
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * Picks the next screen from the QR link, then in both branches broadcasts the new class,
     * returns RESULT_OK with the class id and finishes. A non-empty link goes with the id and code
     * to CreateClassSuccessActivity; otherwise ClassMemberActivity opens if the stored list holds
     * the class.
     */
    private void openNextScreen(int classId, String classNumber, String wechatQRHttp) {
        if (wechatQRHttp == null || wechatQRHttp.equals("")) {
            // 查询班级信息
            ClassDao classDao = new ClassDao(this);
            // Looks the new class up in the list that createClass has just added it to. If it is
            // not in the returned list, no screen opens and the method still goes on to broadcast
            // and finish.
            ArrayList<ClassBean> classList = classDao.listClasses(PreferenceHelper.getString(this, "userId", ""), 1);

            if (classList != null && classList.size() > 0) {
                for (int i = 0; i < classList.size(); i++) {
                    // A class id of 0 never matches, so no member screen is opened for it.
                    if (classId != 0) {
                        if (classList.get(i).classId == classId) {
                            Intent intent = new Intent(CreateClassActivity.this, ClassMemberActivity.class);
                            intent.putExtra("classId", classList.get(i).classId);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            }
        } else {
            Intent intent = new Intent(this, CreateClassSuccessActivity.class);
            intent.putExtra("classId", classId);
            intent.putExtra("classNumber", classNumber);
            intent.putExtra("url", wechatQRHttp);
            startActivity(intent);
        }
        Intent intent = new Intent("com.jalvitro.actoin.create_class");
        // Sent with the broadcast permission, so only receivers holding that permission get the
        // notice; it goes out in both branches above.
        sendBroadcast(intent, constants.PermissionConstants.BROADCAST_PERMISSION);
        // The classes tab waits for this result to list and select the new class.
        setResult(RESULT_OK, new Intent().putExtra("create", "success").putExtra("classId", classId));
        finish();
    }

    private void enableCreateButton() {
        createButton.setEnabled(true);
        createButton.setTextColor(getResources().getColor(R.color.white));
    }

    private void disableCreateButton() {
        createButton.setEnabled(false);
        createButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
    }

    /**
     * Sends the create request unless one is already pending. The callback drives the loading
     * indicator: state 1 with the wait text on start, then state 2 with either the success text or
     * a server or local failure message. onError shows a no-network toast instead.
     */
    private void createClass(final String className) {
        if (requestPending) {
            return;
        }
        requestPending = true;

        NewClassApi api = new NewClassApi(getApplicationContext());
        api.newClass(userId, loginName, className, "", new NewClassApi.NewClassCallback() {

            @Override
            public void onStart() {
                ShareNotifier.getInstance().setLoadingState(CreateClassActivity.this, 1, getResources().getString(R.string.wait));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int responseStatus = json.optInt("responseStatus");
                    // optInt gives 0 when responseStatus is absent, so such a response also takes
                    // this branch. A missing responseData then throws inside the try and ends in
                    // the failure message.
                    if (responseStatus == 0) {
                        ClassBean classBean = new ClassBean();
                        JSONObject dataJson = json.optJSONObject("responseData");
                        int classId = dataJson.optInt("classId");
                        classBean.classId = classId;
                        classBean.className = className;
                        classBean.classNumber = dataJson.optString("classNumber");
                        classBean.createTime = dataJson.optInt("createTime");
                        classBean.teacherType = 0;

                        ClassDao classDao = new ClassDao(getApplicationContext());
                        // The class row is stored before the teacher is built, so a later
                        // exception in this block still leaves the class in the local database.
                        classDao.addClass(userId, classBean);

                        UserDao userDao = new UserDao(getApplicationContext());
                        User user = userDao.queryUser(userId);

                        ArrayList<Teacher> teachers = new ArrayList<>();

                        Teacher teacher = new Teacher();
                        // userId comes from preferences as a string; an empty or non-numeric value
                        // makes parseInt throw, which lands in the catch below.
                        teacher.teacherId = Integer.parseInt(userId);

                        teacher.teacherName = user.userName;
                        teacher.teacherPhone = user.loginName;
                        teacher.firstName = new AndroidUtils().getPinyinInitial(teacher.teacherName);
                        teacher.classId = classId;
                        teacher.teacherType = 0;
                        teacher.teacherImg = user.headerUrl;

                        teachers.add(teacher);

                        TeacherDao teacherDao = new TeacherDao(CreateClassActivity.this);
                        // Skips adding the creator when a teacher row for this user, class and
                        // teacher id already exists, so repeated data does not produce a duplicate
                        // entry.
                        if (!(teacherDao.existsTeacher(userId, classId, teacher.teacherId))) {
                            teacherDao.addTeachers(userId, teachers);
                        }
                        ShareNotifier.getInstance().setLoadingState(CreateClassActivity.this, 2, getResources().getString(R.string.create_class_success));
                        // optString yields an empty string when wechatQRHttp is absent, which
                        // sends openNextScreen down its member-screen branch.
                        openNextScreen(classId, classBean.classNumber, dataJson.optString("wechatQRHttp"));
                    } else {
                        String errorMessage = ResponseUtil.getErrorMessage(json);
                        ShareNotifier.getInstance().setLoadingState(CreateClassActivity.this, 2, errorMessage);
                    }
                } catch (Exception e) {
                    String errorMessage = e.getMessage();
                    LogUtils.logInfo(CreateClassActivity.class, "创建班级：异常，" + errorMessage);
                    ShareNotifier.getInstance().setLoadingState(CreateClassActivity.this, 2, getResources().getString(R.string.create_class_failed));
                } finally {
                    requestPending = false;
                }
            }

            @Override
            public void onError() {
                requestPending = false;
                ShareNotifier.getInstance().showLongToast(CreateClassActivity.this, getResources().getString(R.string.no_network));
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_create_class1);
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.create_class));

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        warningText = (TextView) findViewById(R.id.tv_warning);
        classNameInput = (EditText) findViewById(R.id.et_classname);
        createButton = (Button) findViewById(R.id.bt_create);

        bindListeners();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }
}
