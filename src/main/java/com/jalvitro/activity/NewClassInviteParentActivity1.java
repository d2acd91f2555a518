/*
 * Shows the invite-parents page shown during class creation: the first option asks the server to
 * create the class and the second opens the next invite page without creating one. A successful
 * create stores the new class in ClassDao and the user as its teacher in TeacherDao, using the
 * userId and loginName read from preferences in initViews. It then opens
 * NewClassInviteParentActivity with the new class data. The create_class broadcast sent after that
 * closes this page through its own receiver, which is registered in onStartHook and unregistered
 * in releaseResources. The isCreatingClass flag blocks a second create while one is still pending.
 */
package com.jalvitro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;
import app.db.ClassDao;
import app.db.TeacherDao;
import app.db.UserDao;
import app.notice.NoticeMessages;
import constants.PermissionConstants;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewClassInviteParentActivity1 extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private LinearLayout wxLayout, qqLayout;
    private TextView noWechatText, haveWechatText;
    private String className;
    private String userId, loginName;
    private boolean isCreatingClass = false;

    /**
     * Starts the analytics page timer; onPauseHook ends it under the same page name, so the two
     * calls must keep matching names to pair up.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onStartHook() {
        super.onStartHook();
        // Registers on every start, but registerCreateClassReceiver checks receiverRegistered, so
        // the receiver is added only once.
        registerCreateClassReceiver();
    }
    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Invite parents to join the class");
    }

    /**
     * Reads the class name passed by the caller. If the extra is missing, className stays null and
     * is passed on as null by both buttons. The hint texts are filled here, so this must run after
     * initViews has looked up haveWechatText and noWechatText.
     */
    void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                className = intent.getStringExtra("className");
            } catch (Exception e) {

            }
        }
        NoticeMessages.showInviteByGroupHint(getApplicationContext(), haveWechatText);
        NoticeMessages.showNoGroupInviteHint(getApplicationContext(), noWechatText);
    }

    // Closes this page once a class has been created elsewhere
    private void registerCreateClassReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.actoin.create_class");
        // The flag stops a second registration of the same receiver when the page starts again.
        if (!receiverRegistered) {
            receiverRegistered = true;
            // The receiver is not exported and needs the broadcast permission, so only broadcasts
            // that meet both conditions, like the one from openInviteParentPage, reach it.
            NewClassInviteParentActivity1.this.registerReceiver(createClassReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.activity_new_class_invite_parent_wx:
                // 创建班级
                createClass(className);
                break;
            // Opens the next page without creating a class: it passes classNumber "0" and no
            // classId, unlike openInviteParentPage.
            case R.id.activity_new_class_invite_parent_qq:
                intent = new Intent(NewClassInviteParentActivity1.this, NewClassInviteParentActivity.class);
                intent.putExtra("classNumber", "0");
                intent.putExtra("className", className);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_new_class_invite_parent1);

        // An empty default means no stored user; createClass then fails at Integer.parseInt and
        // shows the failure message from its catch block.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.invite_parent_join_class));

        wxLayout = (LinearLayout) findViewById(R.id.activity_new_class_invite_parent_wx);
        wxLayout.setOnClickListener(this);

        haveWechatText = (TextView) findViewById(R.id.activity_new_class_invite_parent_have_wechat);

        qqLayout = (LinearLayout) findViewById(R.id.activity_new_class_invite_parent_qq);
        qqLayout.setOnClickListener(this);
        noWechatText = (TextView) findViewById(R.id.activity_new_class_invite_parent_no_wechat);

        loadIntentData();

    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, so the error is caught and ignored.
            unregisterReceiver(createClassReceiver);
        } catch (Exception e) {
            // ignore
        }
    }


    private void createClass(final String className) {
        // Taps during a pending request are dropped; the flag is cleared in the finally block of
        // onResponse or in onError.
        if (isCreatingClass) {
            return;
        }
        isCreatingClass = true;

        NewClassApi api = new NewClassApi(getApplicationContext());
        api.newClass(userId, loginName, className, "", new NewClassApi.NewClassCallback() {
            @Override
            public void onStart() {
                ShareNotifier.getInstance().setLoadingState(NewClassInviteParentActivity1.this, 1, getResources().getString(R.string.wait));
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // optInt returns 0 for a missing key, so a reply without responseStatus is
                    // also handled as a success.
                    int status = object.optInt("responseStatus");
                    if (status == 0) {
                        JSONObject data = object.optJSONObject("responseData");
                        // Without responseData, every class field falls back to 0 or "", and the
                        // class is still saved with classId 0.
                        int classId = data != null ? data.optInt("classId") : 0;

                        ClassBean classBean = new ClassBean();
                        classBean.classId = classId;
                        classBean.className = className;
                        classBean.classNumber = data != null ? data.optString("classNumber") : "";
                        classBean.createTime = data != null ? data.optInt("createTime") : 0;
                        classBean.teacherType = 0;

                        ClassDao classDao = new ClassDao(getApplicationContext());
                        // The class is saved before the teacher row is built, so an exception
                        // below leaves the class stored even though the failure message is shown.
                        classDao.addClass(userId, classBean);

                        UserDao userDao = new UserDao(getApplicationContext());
                        User user = userDao.queryUser(userId);
                        ArrayList<Teacher> teacherArrayList = new ArrayList<>();
                        Teacher teacher = new Teacher();
                        // A non-numeric userId, or a null user from queryUser, throws here and
                        // lands in the catch block, which shows create_class_failed.
                        teacher.teacherId = Integer.parseInt(userId);
                        teacher.teacherName = user.userName;
                        teacher.teacherPhone = user.loginName;
                        teacher.firstName = new AndroidUtils().getPinyinInitial(user.userName);
                        teacher.classId = classId;
                        teacher.teacherType = 0;
                        teacher.teacherImg = user.headerUrl;
                        teacherArrayList.add(teacher);
                        TeacherDao teacherDao = new TeacherDao(NewClassInviteParentActivity1.this);
                        // Checks for an existing teacher row so that a repeat create with the same
                        // classId does not add a duplicate.
                        boolean isExist = teacherDao.existsTeacher(userId, classId, teacher.teacherId);
                        if (!isExist) {
                            teacherDao.addTeachers(userId, teacherArrayList);
                        }
                        ShareNotifier.getInstance().setLoadingState(NewClassInviteParentActivity1.this, 2, getResources().getString(R.string.create_class_success));

                        // Runs only on success, after the stores are updated, so the next page
                        // sees the new class locally.
                        openInviteParentPage(classId, classBean.classNumber, className);
                    } else {
                        ShareNotifier.getInstance().setLoadingState(NewClassInviteParentActivity1.this, 2, ResponseUtil.getErrorMessage(object));
                    }
                } catch (Exception e) {
                    String errorMessage = e.getMessage();
                    LogUtils.logInfo(CreateClassActivity.class, "创建班级：异常，"+errorMessage);
                    ShareNotifier.getInstance().setLoadingState(NewClassInviteParentActivity1.this, 2, getResources().getString(R.string.create_class_failed));
                } finally {
                    isCreatingClass = false;
                }
            }

            @Override
            public void onError() {
                isCreatingClass = false;
                ShareNotifier.getInstance().showLongToast(NewClassInviteParentActivity1.this, getResources().getString(R.string.no_network));
            }
        });
    }

    private void openInviteParentPage(int classId, String classNumber, String className) {
        Intent intent = new Intent(NewClassInviteParentActivity1.this, NewClassInviteParentActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("classNumber", classNumber);
        intent.putExtra("className", className);
        startActivity(intent);
        // This broadcast also reaches this activity's own receiver, so the page finishes after
        // starting the invite page and leaves that page on top.
        Intent broadcastIntent = new Intent("com.jalvitro.actoin.create_class");
        // Limiting the broadcast to this package, plus the permission, keeps it inside the app.
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent, PermissionConstants.BROADCAST_PERMISSION);
    }

    /**
     * Set once by registerCreateClassReceiver and never cleared in this class.
     */
    private boolean receiverRegistered = false;// 广播是否已注册
    private final BroadcastReceiver createClassReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and intents without an action; only the create_class action
            // closes the page.
            if (intent == null || intent.getAction() == null) return;
            if ("com.jalvitro.actoin.create_class".equals(intent.getAction())) {
                finish();
            }
        }
    };
}
