/*
 * Shows the page for inviting parents into a class, built from the class id, name and number
 * passed in the launching intent. When the class number is "0" it shows an entry form that creates
 * the class through NewClassApi. Otherwise it shows the number and offers WEIXIN, QQ, copy and
 * mail-card options. After a share, on resuming, leaving by back, or after a successful create, it
 * looks the class up in the local ClassDao list and opens ClassMemberActivity if found. A
 * successful create also sends the create_class broadcast, which the receiver registered in
 * onStartHook answers by finishing this activity.
 */
package com.jalvitro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Teacher;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.ClassInviteRequest;
import com.jalvitro.getdata.NewClassApi;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import app.db.ClassDao;
import app.db.TeacherDao;
import app.db.UserDao;
import app.notice.NoticeMessages;
import constants.PermissionConstants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Invite parents to join the class page
 */

public class NewClassInviteParentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Clicking it runs the same exit path as the system back button.
     */
    private RelativeLayout backLayout;  //返回键布局
    private RelativeLayout warningLayout; // warning
    private TextView warningText;
    private TextView wxText;
    private TextView qqText;
    /**
     * Shows classNumber upper-cased and copies it to the clipboard when tapped.
     */
    private TextView classNumberText; // 班级口令

    /**
     * Entry for a new class number; the create button is enabled only when it holds exactly 3
     * characters.
     */
    private EditText classNumberEdit; // 班级口令edit
    private Button okButton; // 创建班级

    private LinearLayout wxLayout; // 分享微信
    private LinearLayout qqLayout; // 分享qq
    /**
     * Visible only when the incoming classNumber is "0": the create-class form.
     */
    private LinearLayout havenoWeixinLayout; //创建班级
    /**
     * Visible for any other classNumber: the share options. Back and exit use its visibility to
     * decide whether to open the member page.
     */
    private LinearLayout hasWeixinLayout; // 分享
    private LinearLayout cardLayout;
    private TextView cardText;

    /**
     * Read from preferences in initViews and sent with the create request; parsed as an int to
     * become the teacher id after creation.
     */
    private String userId;
    private String loginName;
    /**
     * Defaults to 0 when the intent carries no id; 0 never matches in the local class lookups, so
     * no member page is opened for it.
     */
    private int classId;
    private String className;
    private String classNumber;
    /**
     * Set by either share button so that the next onResumeHook, on returning from the share
     * target, leaves this page.
     */
    private boolean shared = false;

    //WarningPresenter
    private final TextTipHelper warningPresenter = new TextTipHelper();
    /**
     * Guards createClass against a second request while one is pending; cleared in both the
     * response and error callbacks.
     */
    private boolean requesting = false; // while true, means the request is sending

    /**
     * Keeps onStartHook from registering the receiver again each time the activity restarts.
     */
    private boolean receiverRegistered = false;// 广播是否已注册
    // 创建成功广播
    private final BroadcastReceiver createClassReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the create_class action finishes the page; a null intent or other action is
            // ignored.
            if (intent != null && intent.getAction() != null && "com.jalvitro.actoin.create_class".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Pairs with onPageEnd in onPauseHook, using the same page name.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");

        // Runs only after a share click. If the class is in the local list it opens the member
        // page first. Either way it finishes, so the user does not land back on the invite page.
        if (shared) {
            ArrayList<ClassBean> classBeans = new ClassDao(this).listClasses(PreferenceHelper.getString(this, "userId", ""),1);
            if (classBeans != null && !classBeans.isEmpty()) {
                for (int i = 0; i < classBeans.size(); i++) {
                    // Example: classId 57 matches the entry with classId 57 and opens its member
                    // page; the break stops after the first match.
                    if (classId != 0 && classBeans.get(i).classId==classId) {
                        // 如果班级号存在，从本地数据库找到该班级，并且进入到班级成员详情页
                        Intent intent = new Intent(NewClassInviteParentActivity.this, ClassMemberActivity.class);
                        intent.putExtra("classId", classBeans.get(i).classId);
                        startActivity(intent);
                        break;
                    }
                }
            }
            // Runs whether or not a match was found.
            finish();
        }
    }

    @Override
    public void onStartHook() {
        super.onStartHook();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.jalvitro.actoin.create_class");
        // Registration is not exported and requires PermissionConstants.BROADCAST_PERMISSION, so
        // it accepts only this app's permission-holding senders. That matches the broadcast sent
        // in createClass.
        if (!receiverRegistered) {
            receiverRegistered = true;
            this.registerReceiver(createClassReceiver, mFilter, PermissionConstants.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * 初始化获取上一页面传过来的数据
     */
    void readIntentExtras() {
        // Called from the end of initViews, so the layouts referenced below are already bound.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Any exception while reading extras is swallowed, leaving the remaining fields at
                // their prior values (0 or null).
                classId = intent.getIntExtra("classId", 0);
                className = intent.getStringExtra("className");
                classNumber = intent.getStringExtra("classNumber");
            } catch (Exception ignored) {
            }
            // Objects.equals makes a null classNumber take the else branch rather than the form.
            // The form's layout takes focus so the entry field does not start focused.
            if (Objects.equals(classNumber, "0")) { // 班级口令为0,显示edit页面
                havenoWeixinLayout.setVisibility(View.VISIBLE);
                classNumberEdit.clearFocus();
                havenoWeixinLayout.requestFocus();
            } else {
                hasWeixinLayout.setVisibility(View.VISIBLE);
                // Example: "ab3" is displayed as "AB3"; classNumber itself keeps its original case
                // for sharing and copying.
                classNumberText.setText(classNumber.toUpperCase(Locale.CHINESE));
            }
        }
        // Fills the three hint texts whichever layout is shown.
        NoticeMessages.showWechatParentGroupHint(getApplicationContext(), wxText);
        NoticeMessages.showQqParentGroupHint(getApplicationContext(), qqText);
        NoticeMessages.showFreeInvitationCardHint(getApplicationContext(), cardText);
    }

    /**
     * Mirrors the rl_back click: with the share layout showing, it opens the member page for a
     * matching local class before finishing.
     */
    @Override
    public void onBackPressed() {
        if (hasWeixinLayout.getVisibility() == View.VISIBLE) {
            ArrayList<ClassBean> classBeans = new ClassDao(this).listClasses(PreferenceHelper.getString(this, "userId", ""),1);
            if (classBeans != null && !classBeans.isEmpty()) {
                for (ClassBean classBean : classBeans) {
                    if (classId != 0 && classBean.classId==classId) {
                        // 如果班级号存在，从本地数据库找到该班级，并且进入到班级成员详情页
                        Intent intent = new Intent(NewClassInviteParentActivity.this, ClassMemberActivity.class);
                        intent.putExtra("classId", classBean.classId);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
        // finish runs before super.onBackPressed, so the page closes even if the base class would
        // not.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_new_class_invite_parent_wx:
                // 微信 分享
                shared = true;
                // Arguments are the class number, 2, the app version name, the current time in
                // whole seconds (12345 ms becomes 12) and 1. The callback drives the toasts and
                // the image share.
                new ClassInviteRequest(getApplicationContext()).requestClassInvite(classNumber, 2, new AndroidUtils().getVersionName(getApplicationContext()),
                        (int)(System.currentTimeMillis() / 1000L), 1, new ClassInviteRequest.Callback() {
                            @Override
                            public void onStart() {
                                // Shown as soon as the request starts, before any response.
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.sharing));
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Any parse failure, or missing responseData, falls to the
                                    // catch and shows share_failed.
                                    JSONObject object = new JSONObject(response);
                                    JSONObject data = object.optJSONObject("responseData");
                                    Objects.requireNonNull(data);
                                    String h5 = data.optString("wechatQRHttp");
                                    // optString returns an empty string for a missing key, so the
                                    // isEmpty check also covers an absent wechatQRHttp.
                                    if (h5 != null && !h5.isEmpty()) {
                                        // Shares the returned address as an image to the WEIXIN
                                        // target, tagged with this class id.
                                        new SocialShareHelper(NewClassInviteParentActivity.this).shareImage(h5, NewClassInviteParentActivity.this.classId, 1, SHARE_MEDIA.WEIXIN, null);
                                    } else {
                                        ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.share_failed));
                                    }
                                } catch (Exception e) {
                                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.share_failed));
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Shown from onFinish using the no_network string.
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
                            }
                        });
                break;
            case R.id.activity_new_class_invite_parent_qq:
                // qq 分享
                shared = true;
                SocialShareHelper shareHelper = new SocialShareHelper(NewClassInviteParentActivity.this);
                // Shares a web page to the QQ target whose link ends with classNumber as a query
                // value, with titles from string resources.
                shareHelper.shareWebPage(getResources().getString(R.string.im_using_lss1), getResources().getString(R.string.join_my_class), "http://www.invite.example/bjweb/user/OneNum?classNumber=" + classNumber + "&name=", classId, 1, SHARE_MEDIA.QQ);
                break;
            // Same lookup and member-page navigation as onBackPressed, then finishes.
            case R.id.rl_back:
                // 点击退出
                if (hasWeixinLayout.getVisibility() == View.VISIBLE) {
                    ArrayList<ClassBean> classBeans = new ClassDao(this).listClasses(PreferenceHelper.getString(this, "userId", ""),1);
                    if (classBeans != null && !classBeans.isEmpty()) {
                        for (int i = 0; i < classBeans.size(); i++) {
                            if (classId != 0 && classBeans.get(i).classId==classId) {
                                // 如果班级号存在，从本地数据库找到该班级，并且进入到班级成员详情页
                                Intent intent = new Intent(NewClassInviteParentActivity.this, ClassMemberActivity.class);
                                intent.putExtra("classId", classBeans.get(i).classId);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                }
                finish();
                break;
            // Sends the 3-character entry and the incoming class name; the button is only enabled
            // at length 3.
            case R.id.bt_ok:
                // 创建班级
                createClass(classNumberEdit.getText().toString(), className);
                break;

            case R.id.activity_new_class_invite_parent_card:
                // 邮寄卡片
                Intent intent = new Intent(NewClassInviteParentActivity.this, MailInfoActivity.class);
                intent.putExtra("cName", className);
                intent.putExtra("cNumber", classNumber);
                startActivity(intent);
                break;
            case R.id.tv_classnumber:
                // 复制班级口令
                new AndroidUtils().copyText(getApplicationContext(), classNumber);
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.has_been_copied));
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Must come before every findViewById below.
        setContentView(R.layout.activity_new_class_invite_parent);

        // Empty string when not stored; both values are sent with the create request.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");

        // 返回布局
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText(getResources().getString(R.string.invite_parent_join_class));

        // warning layout
        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        // warning text
        warningText = (TextView) findViewById(R.id.tv_warning);
        // 已经有了班级口令
        hasWeixinLayout = (LinearLayout) findViewById(R.id.ll_has_weixin);
        // 班级口令
        classNumberText = (TextView) findViewById(R.id.tv_classnumber);
        classNumberText.setOnClickListener(this);

        // wx
        wxLayout = (LinearLayout) findViewById(R.id.activity_new_class_invite_parent_wx);
        wxLayout.setOnClickListener(this);
        wxText = (TextView) findViewById(R.id.activity_new_class_invite_parent_tv_wx);
        // qq
        qqLayout = (LinearLayout) findViewById(R.id.activity_new_class_invite_parent_qq);
        qqLayout.setOnClickListener(this);
        qqText = (TextView) findViewById(R.id.activity_new_class_invite_parent_tv_qq);

        // 没有班级口令 edit
        havenoWeixinLayout = (LinearLayout) findViewById(R.id.ll_haveno_weixin);

        // edit
        classNumberEdit = (EditText) findViewById(R.id.dialog_edit_class_number_et);
        // The watcher refers to okButton, which is assigned further down. No text change can occur
        // before that assignment, since nothing sets the text in between.
        classNumberEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onAfterChanged(Editable editable) {
                // Example: "AB1" (length 3) enables the button with white text; "AB" or "AB12"
                // disables it with half-alpha text.
                if (editable.toString().length() == 3) {
                    // Enable 创建班级
                    okButton.setEnabled(true);
                    okButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    // Disable 创建班级
                    okButton.setEnabled(false);
                    okButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
                }
            }
        }));

        // hasnot 创建班级
        okButton = (Button) findViewById(R.id.bt_ok);
        // Both wx/qq layouts and this button share this activity as their click listener,
        // dispatched by view id in onClick.
        okButton.setOnClickListener(this);
        cardLayout = (LinearLayout) findViewById(R.id.activity_new_class_invite_parent_card);
        cardLayout.setOnClickListener(this);
        cardText = (TextView) findViewById(R.id.activity_new_class_invite_parent_card_tv);

        // Last step, because it toggles and fills views bound above.
        readIntentExtras();
    }

    // 创建班级
    private void createClass(String classNamber, String className) {
        // A tap while a request is pending is dropped.
        if (requesting) {
            return;
        } else {
            requesting = true;
        }
        NewClassApi newClassApi = new NewClassApi(getApplicationContext());
        // The callback runs the loading state, local saves, navigation and broadcast described
        // below; status 0 in the response means success.
        newClassApi.newClass(userId, loginName, className, classNamber, new NewClassApi.NewClassCallback() {
            @Override
            public void onStart() {
                ShareNotifier.getInstance().setLoadingState(NewClassInviteParentActivity.this, 1, getResources().getString(R.string.wait));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("responseStatus");
                    if (status == 0) {
                        // Created
                        JSONObject data = object.optJSONObject("responseData");
                        // Missing responseData leaves classId 0, so the class is saved with id 0
                        // and the member-page lookup below never matches.
                        int classId = data != null ? data.optInt("classId", 0) : 0;
                        ClassBean classBean = new ClassBean();
                        classBean.classId = classId;
                        classBean.className = className;
                        classBean.classNumber = data != null ? data.optString("classNumber", "") : "";
                        classBean.createTime = data != null ? data.optInt("createTime", 0) : 0;
                        classBean.teacherType = 0;
                        ClassDao classDao = new ClassDao(getApplicationContext());
                        classDao.addClass(userId, classBean);
                        // Add to local[db] too
                        User user = new UserDao(getApplicationContext()).queryUser(userId);
                        ArrayList<Teacher> teachers = new ArrayList<>();
                        Teacher teacher = new Teacher();
                        // A non-numeric userId or a missing user row throws here. That lands in
                        // the catch below and shows create_class_failed, after the class was
                        // already added to ClassDao.
                        teacher.teacherId = Integer.parseInt(userId);
                        teacher.teacherName = user.userName;
                        teacher.teacherPhone = user.loginName;
                        teacher.firstName = new AndroidUtils().getPinyinInitial(user.userName);
                        teacher.classId = classId;
                        teacher.teacherType = 0;
                        teacher.teacherImg = user.headerUrl;
                        teachers.add(teacher);
                        TeacherDao teacherDao = new TeacherDao(NewClassInviteParentActivity.this);
                        // Adds the current user as the class's teacher only if that teacher row is
                        // not already stored for this class.
                        if (!teacherDao.existsTeacher(userId, classId, teacher.teacherId)) {
                            teacherDao.addTeachers(userId, teachers);
                        }

                        // State 2 is passed with the success text; the failure paths pass state 2
                        // too, after state 1 was set in onStart.
                        ShareNotifier.getInstance().setLoadingState(NewClassInviteParentActivity.this, 2, getResources().getString(R.string.create_class_success));

                        // Reads the list back from the database, so a class whose save did not
                        // stick is not opened.
                        ArrayList<ClassBean> classBeans = new ClassDao(NewClassInviteParentActivity.this).listClasses(PreferenceHelper.getString(NewClassInviteParentActivity.this, "userId", ""), 1);
                        if (classBeans != null && !classBeans.isEmpty()) {
                            for (int i = 0; i < classBeans.size(); i++) {
                                if (classId != 0 && classBeans.get(i).classId==classId) {
                                    // 如果班级号存在，从本地数据库找到该班级，并且进入到班级成员详情页
                                    Intent intent = new Intent(NewClassInviteParentActivity.this, ClassMemberActivity.class);
                                    intent.putExtra("classId", classBeans.get(i).classId);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }

                        // 创建结束，发送创建班级广播，finish.
                        Intent mIntent = new Intent("com.jalvitro.actoin.create_class");
                        // Restricting the broadcast to this package and requiring the permission
                        // matches the receiver's registration. The receiver then finishes this
                        // activity.
                        mIntent.setPackage(getPackageName());
                        sendBroadcast(mIntent, PermissionConstants.BROADCAST_PERMISSION);
                    } else {
                        // Clears the loading state with empty text, then shows the server's error
                        // message in the warning bar.
                        ShareNotifier.getInstance().setLoadingState(NewClassInviteParentActivity.this, 2, "");
                        warningPresenter.showTip(warningLayout, warningText, ResponseUtil.getErrorMessage(object));
                    }
                } catch (Exception e) {
                    String errMessage = e.getMessage();
                    // Logged under the CreateClassActivity class tag with the exception message.
                    LogUtils.logInfo(CreateClassActivity.class, "创建班级：异常，" + errMessage);
                    ShareNotifier.getInstance().setLoadingState(NewClassInviteParentActivity.this, 2, getResources().getString(R.string.create_class_failed));
                } finally {
                    // Runs on every outcome of onResponse, so a failed or thrown response still
                    // allows a new attempt.
                    requesting = false;
                }
            }

            @Override
            public void onError() {
                // On a network error no loading state is reset here; only the flag and the warning
                // bar are updated.
                requesting = false;
                warningPresenter.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));
            }
        });
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        try {
            // Exceptions are ignored so release still completes when the receiver is not
            // registered.
            unregisterReceiver(createClassReceiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Ends the page span begun in onResumeHook.
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        // The null check keeps a missing classNumber on the else branch; "0" logs the page shown
        // with the create form.
        if (classNumber!=null&&classNumber.equals("0")){
            PageLogApi.logPage(context,"Creating Classes without Groups");
        }else {
            PageLogApi.logPage(context,"Create classes and groups");
        }
    }
}
