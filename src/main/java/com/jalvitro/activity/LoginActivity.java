/*
 * Runs the teacher sign-in screen: it checks a spaced phone number and a password, asks about the
 * device-ID permission, then sends the credentials with device, location and push details through
 * TeacherLoginApi. A login tap that passes every check goes to requestDeviceIdPermission, whose
 * dialog, or the permission hooks for request code 33, call login. The login callback shows and
 * hides the loading overlay, stores the account in preferences and the local user table on
 * success, and opens MainActivity. Text watchers keep the phone field spaced, show the clear and
 * eye buttons, and enable the button only when both fields look complete. A foreground flag
 * decides whether pausing warns that the app went to the background.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalvitro.R;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherLoginApi;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.push.PushIdHelper;
import com.jalvitro.util.IpAddressUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

import app.db.UserDao;
import constants.PermissionConstants;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup rootView;
    private ImageView iconImage;
    private RelativeLayout warningLayout;
    private TextView warningText;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private RelativeLayout deleteLayout;
    private RelativeLayout eyeLayout;
    private ImageView eyeImage;
    private TextView forgetPasswordText;
    private Button loginButton;
    private CheckBox agreeCheckBox;
    private TextView registText;
    private RelativeLayout loginingLayout;
    private RelativeLayout layerLayout;
    /**
     * Shows every validation and server error in warningLayout and warningText, so only one
     * message is visible at a time.
     */
    private final TextTipHelper warningHelper = new TextTipHelper();
    private final AndroidUtils utilsHelper = new AndroidUtils();
    /**
     * Cleared in onBackPressed and set again in onResumeHook, so leaving by the back key skips the
     * background warning in onPauseHook.
     */
    boolean isInForeground = true;

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Pairs with the onPageStart call in onResumeHook under the same page name, so each
        // visible stretch is counted once.
        MobclickAgent.onPageEnd("SplashScreen"); // 统计页面，"SplashScreen"为页面名称

        // 手动检测前台状态
        if (isInForeground && !isAppInForeground()) {
            ShareNotifier.getInstance().showLongToast(this, "应用已退到后台, 请确认环境是否安全");
        }
    }

    @Override
    public void onPermissionError(String permission, int requestCode) {
        super.onPermissionError(permission, requestCode);
        // Request code 33 is the one requestDeviceIdPermission uses, so a refusal still continues
        // to login, only without the permission.
        if (requestCode == 33) {
            login(PushIdHelper.getPushId(getApplicationContext()), PushIdHelper.getPushType());
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Same request code as the refusal branch above; granting or refusing both end in the same
        // login call.
        if (requestCode == 33) {
            login(PushIdHelper.getPushId(getApplicationContext()), PushIdHelper.getPushType());
        }
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Sign in");
        LogUtils.logInfo(getClass(),"测试");
    }

    // 检测应用是否在前台
    private boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses;
        appProcesses = am.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) &&
                        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the entered credentials with device details; deviceToken and deviceType come from
     * PushIdHelper at every call site.
     */
    public void login(String deviceToken, int deviceType) {
        String rawPhone = phoneEdit.getText().toString();
        // Strips the display spaces, so "138 0000 0000" is sent as the 11 digits "13800000000".
        String phone = rawPhone.replace(" ", "");
        String password = passwordEdit.getText().toString().trim();
        String address = "";
        // Location is optional: any exception from the lookup leaves address as the empty string
        // and the login still goes out.
        try {
            double[] location = utilsHelper.getLocation(this);
            // Passes the first two values of the location array to the reverse lookup; a null
            // result also keeps the empty address.
            String geoAddress = utilsHelper.getAddressFromLocation(this, location[0], location[1], "");


            if (geoAddress != null) {
                address = geoAddress;
            }
        } catch (Exception e) {

        }

        new TeacherLoginApi(getApplicationContext()).loginTeacher(phone, password, deviceToken, deviceType, utilsHelper.getUuid(this), utilsHelper.getManufacturer(), utilsHelper.getUuid(this), utilsHelper.getOsVersion(), utilsHelper.getVersionName(this), IpAddressUtils.getIpAddress(this), address, new TeacherLoginApi.TeacherLoginCallback() {
            @Override
            public void onStart() {
                // The overlay stays up until onResponse's finally block removes it.
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reObj = new JSONObject(response);
                    // optInt gives 0 when the key is missing, so only an explicit non-zero status
                    // goes to the error branch.
                    if (reObj.optInt("responseStatus") == 0) {

                        // If responseData is absent, the reads below throw, and the catch block
                        // shows the generic failure tip.
                        JSONObject responseData = reObj.optJSONObject("responseData");
                        String id = responseData.optString("userId");
                        int userInit = responseData.optInt("userInit");
                        int loginType = responseData.optInt("loginType");
                        int teacherType = responseData.optInt("teacherType");
                        // userInit of 0 marks a usable account; any other value, including none
                        // that reads as 0 only when missing, leads to the account-not-exist toast.
                        if (userInit == 0) {
                            // These preference keys are read elsewhere; loginName is also read
                            // back here to prefill the phone field on create and resume.
                            PreferenceHelper.putString(getApplicationContext(), "loginName", phone);
                            PreferenceHelper.putString(getApplicationContext(), "userId", id);
                            PreferenceHelper.putInt(getApplicationContext(), "user_permissions", teacherType);
                            PreferenceHelper.putInt(getApplicationContext(), "verify_success", loginType);
                            // The teacher's own row, as registration writes it; the me tab's fetch fills in the rest.
                            UserDao userDao = new UserDao(getApplicationContext());
                            // Inserts only when no row exists for this id, so repeat logins never
                            // add a second row for the same teacher.
                            if (userDao.queryUser(id) == null) {
                                User user = new User();
                                user.userId = id;
                                user.loginName = phone;
                                userDao.insertUser(user);
                            }
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack once
                            // MainActivity starts.
                            finish();
                        } else {
                            //用户不存在
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.account_not_exist));
                        }

                    } else {
                        // A server message is preferred; an empty one falls back to the generic
                        // login_failed text.
                        String errorMsg = ResponseUtil.getErrorMessage(reObj);
                        if (!errorMsg.equals("")) {
                            warningHelper.showTip(warningLayout, warningText, errorMsg);
                        } else {
                            warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.login_failed));
                        }
                    }
                } catch (Exception e) {
                    warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.login_failed));
                    String exceptionMessage = e.getMessage();
                    LogUtils.logInfo(LoginActivity.class, "登录：异常，" + exceptionMessage);

                    MobclickAgent.reportError(getApplicationContext(), "登录异常：" + e.getMessage());

                } finally {
                    // Runs on every path through onResponse, including the success path that has
                    // already called finish.
                    hideLoading();
                }
            }

            @Override
            public void onFinish() {
                warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));
            }
        });
    }

    private void openRegister() {
        Intent toRegister = new Intent(this, RegistActivity.class);
        startActivity(toRegister);
    }

    // 隐藏登录中遮罩
    private void hideLoading() {
        // Restores the full window alpha that showLoading dims to 0.6.
        new AndroidUtils().setWindowAlpha(this, 1.0F);
        loginingLayout.setVisibility(View.GONE);
        layerLayout.setVisibility(View.GONE);
    }

    // 收起键盘并显示登录中遮罩
    private void showLoading() {
        // Hides the keyboard first, so the overlay is not covered by the input panel.
        new AndroidUtils().hideKeyboard(this);
        new AndroidUtils().setWindowAlpha(this, 0.6F);
        loginingLayout.setVisibility(View.VISIBLE);
        layerLayout.setVisibility(View.VISIBLE);
    }

    // 检查权限
    private void requestDeviceIdPermission() {
        // 检查设备ID权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(PermissionConstants.PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 获取设备ID权限
                new AlertDialog.Builder(LoginActivity.this, R.style.Base_V7_Theme_AppCompat_Light_Dialog)
                        .setTitle(getResources().getString(R.string.permission_deviceid_request))
                        .setMessage(getResources().getString(R.string.permission_deviceid))
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                            // The third argument is the explanation text passed to the base class
                            // request helper.
                            requestPermissions(new String[]{PermissionConstants.PHONE_STATE}, 33, getResources().getString(R.string.permission_deviceid));
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> login(PushIdHelper.getPushId(LoginActivity.this.getApplicationContext()), PushIdHelper.getPushType()))
                        .show();
            } else {
                login(PushIdHelper.getPushId(getApplicationContext()), PushIdHelper.getPushType());
            }
        }
    }

    /**
     * Asks only when location is not yet granted; Cancel does nothing. Code 34 matches neither
     * branch of the permission hooks, so answering does not start a login, and login reads the
     * location only if it can.
     */
    private void requestLocationPermission() {
        // 检查位置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(PermissionConstants.LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 获取位置权限
                new AlertDialog.Builder(LoginActivity.this, R.style.Base_V7_Theme_AppCompat_Light_Dialog)
                        .setTitle(getResources().getString(R.string.permission_location_request))
                        .setMessage(getResources().getString(R.string.permission_location))
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                            requestPermissions(new String[]{PermissionConstants.LOCATION}, 34, getResources().getString(R.string.permission_location));
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();
            }
        }
    }

    /**
     * 设置协议文字的点击事件
     *
     * @param textView 用于展示协议的 TextView
     */
    private void setAgreementLinks(TextView textView) {
        String fullText = getString(R.string.user_agreement_policy);
        SpannableString spannableString = new SpannableString(fullText);

        // 定义协议名称的起始位置和结束位置
        int userAgreementStart = fullText.indexOf(getString(R.string.user_agreement));
        // For example, a name found at index 7 with length 4 gives a span over characters 7 to 10,
        // end 11 exclusive.
        int userAgreementEnd = userAgreementStart + getString(R.string.user_agreement).length();
        int privacyPolicyStart = fullText.indexOf(getString(R.string.privacy_policy));
        int privacyPolicyEnd = privacyPolicyStart + getString(R.string.privacy_policy).length();

        if (userAgreementStart >= 0 && privacyPolicyStart >= 0) {
            // 用户协议可点击处理
            ClickableSpan userAgreementClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 打开用户协议 Activity
                    Intent intent = UrlActivity.pageIntent(LoginActivity.this, getString(R.string.user_agreement), UrlActivity.USER_AGREEMENT);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Keeps the default link styling, then overrides the color and forces an
                    // underline.
                    super.updateDrawState(ds);
                    // 设置协议文字的颜色和下划线
                    ds.setColor(getResources().getColor(R.color.color_00a5df));
                    ds.setUnderlineText(true);
                }
            };

            // 隐私政策可点击处理
            ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 打开隐私政策 Activity
                    Intent intent = UrlActivity.pageIntent(LoginActivity.this, getString(R.string.privacy_policy), UrlActivity.PRIVACY_POLICY);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // 设置协议文字的颜色和下划线
                    ds.setColor(getResources().getColor(R.color.color_00a5df));
                    ds.setUnderlineText(true);
                }
            };

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the link, though
            // this text is never edited.
            spannableString.setSpan(userAgreementClickableSpan, userAgreementStart, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(privacyPolicyClickableSpan, privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // 记录日志
            Log.e("LoginActivity", "协议文字未正确匹配，检查string资源是否被HTML解析或拼写有误。");
        }

        // 设置文字内容
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT); // 去除点击时的背景高亮
    }

    /**
     * 该方法主要是在恢复的时候进行回调的
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();

        MobclickAgent.onPageStart("SplashScreen"); // 统计页面，"SplashScreen"为页面名称

        // Runs on every resume as well as in initViews, so returning from another screen refills
        // the phone field from the stored login name, overwriting what was typed.
        String loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");
        if (!loginName.isEmpty()) {
            // The false flag is passed here and on create; the text watcher passes true for an
            // unspaced 11-character paste.
            phoneEdit.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), loginName, false));
        }

        // 恢复时强制标记为前台
        isInForeground = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        super.initViews();

        // The inflated root is kept, because the touch listener below needs it to take focus from
        // the fields.
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_login, null);
        setContentView(rootView);

        TextView tvUserAgreement = findViewById(R.id.tv_user_agreement);
        if (tvUserAgreement != null) {
            setAgreementLinks(tvUserAgreement);
        } else {
            Log.e("LoginActivity", "控件 tv_user_agreement 未正确初始化，请检查布局文件！");
        }

        View backLayout = findViewById(R.id.rl_back);
        // The back button is hidden; back-key handling is left to onBackPressed, which exits the
        // app.
        backLayout.setVisibility(View.GONE);

        TextView centerTitle = findViewById(R.id.tv_title_center);
        centerTitle.setText(getString(R.string.action_teacher_login));


        iconImage = findViewById(R.id.iv_icon);

        warningLayout = findViewById(R.id.rl_warning);
        warningText = findViewById(R.id.tv_warning);
        phoneEdit = findViewById(R.id.et_phoneNum);
        passwordEdit = findViewById(R.id.et_psdNum);
        deleteLayout = findViewById(R.id.rl_delete);
        deleteLayout.setOnClickListener(this);
        eyeLayout = findViewById(R.id.rl_eye);
        eyeLayout.setOnClickListener(this);
        eyeImage = findViewById(R.id.iv_eye);
        forgetPasswordText = findViewById(R.id.tv_forget_password);
        forgetPasswordText.setOnClickListener(this);
        loginButton = findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);
        registText = findViewById(R.id.tv_regist);
        registText.setOnClickListener(this);

        agreeCheckBox = findViewById(R.id.checkbox_agree);
        // 安全绑定点击事件
        if (agreeCheckBox != null) {
            // Ticking or unticking the box only re-runs updateLoginButton; the agreement itself is
            // checked again when login is tapped.
            agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateLoginButton());
        } else {
            Log.e("LoginActivity", "控件 checkbox_agree 未正确初始化，请检查布局文件！");
        }


        // Add onClickListener
        rootView.setOnTouchListener((v, event) -> {
            // reset keyboard
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                utilsHelper.hideKeyboard(LoginActivity.this);
                // Taking focus on the root makes both fields lose focus, so their listeners bring
                // the icon back.
                rootView.requestFocus();
            }
            return false;
        });

        // 设置焦点监听
        phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // 当获取焦点时的处理
                iconImage.setVisibility(View.GONE);
            } else {
                // 当失去焦点时的处理
                if (passwordEdit.hasFocus()) {
                    iconImage.setVisibility(View.GONE);
                } else {
                    iconImage.setVisibility(View.VISIBLE);
                }
            }
        });


        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // 当获取焦点时的处理
                iconImage.setVisibility(View.GONE);
            } else {
                // 当失去焦点时的处理
                if (phoneEdit.hasFocus()) {
                    iconImage.setVisibility(View.GONE);
                } else {
                    iconImage.setVisibility(View.VISIBLE);
                }
            }
        });


        // 设置文本变化监听器
        phoneEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {
                // 可以在这里处理文本改变前的逻辑
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // An 11-character change with no spaces, such as a paste of "13800000000", is
                // replaced by the spaced form with the cursor at the end. The setText call runs
                // this watcher again with 13 new characters that contain spaces, so no branch
                // matches and the loop stops.
                if (!s.toString().contains(" ") && count == 11) {
                    phoneEdit.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), s.toString(), true));
                    phoneEdit.setSelection(phoneEdit.getText().toString().length());
                } else if (count == 1) {
                    PhoneFormatter.formatPhoneOnDelete(start, s.toString(), phoneEdit);
                } else if (before == 1) {
                    PhoneFormatter.formatPhoneInput(s.toString(), phoneEdit);
                }
            }

            @Override
            public void onAfterChanged(Editable s) {
                // The clear button shows only while the phone field has text; rl_delete empties
                // the field, which in turn hides the button here.
                if (s.length() > 0) {
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteLayout.setVisibility(View.GONE);
                }
                // Re-checked after every edit, so the button enables as soon as both length limits
                // are met.
                updateLoginButton();
            }
        }));


        // 设置文本变化监听器
        passwordEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {
                // 可以在这里处理文本改变前的逻辑
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // 可以在这里处理文本改变时的逻辑
            }

            @Override
            public void onAfterChanged(Editable s) {
                // The eye toggle shows only while there is a password to reveal.
                if (s.length() > 0) {
                    eyeLayout.setVisibility(View.VISIBLE);
                } else {
                    eyeLayout.setVisibility(View.GONE);
                }

                updateLoginButton();
            }
        }));


        loginingLayout = findViewById(R.id.rl_logining);
        layerLayout = findViewById(R.id.rl_layer);
        layerLayout.setOnClickListener(View::performClick);

        String loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");

        // Setting the text goes through the phone watcher, so the clear button and login button
        // state are updated for the prefilled number.
        if (!loginName.isEmpty()) {
            phoneEdit.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), loginName, false));
        }

        // 检查是否有提示信息传入
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A tip extra of 1 means this screen opened because the account signed in
                // elsewhere; a missing extra reads as 0 and shows nothing.
                int tipType = intent.getIntExtra("tip", 0);
                if (tipType == 1) {
                    showKickedOutDialog(); // 显示被挤下线的对话框
                }
            }

        } catch (Exception e) {
            // 异常处理（可日志记录）
        }

        // Asked here, once the views are ready, so a later login can include the address.
        requestLocationPermission();
    }

    /**
     * 显示被挤下线的提示对话框
     */
    private void showKickedOutDialog() {
        // AlertDialog builds its own layout during show(), so the custom view is set on the window
        // afterwards; set earlier, it would be replaced.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View inflate = View.inflate(this, R.layout.dialog_transfer_class_failed, null);
        TextView tvDialogContent = inflate.findViewById(R.id.tv_dialog_content);

        tvDialogContent.setText(getResources().getString(R.string.account_has_login));
        inflate.findViewById(R.id.tv_know).setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        // Neither a back press nor an outside touch closes the dialog; only the tv_know view
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(inflate);
    }

    /**
     * 更新登录按钮的可用状态
     */
    private void updateLoginButton() {
        // 13 characters is 11 digits plus the two display spaces. The password needs more than 5
        // characters, so "abc123" enables the button and "abc12" does not.
        boolean isEnabled = phoneEdit != null && passwordEdit != null &&
                phoneEdit.getText().length() == 13 &&  // 手机号为13位（含空格）
                passwordEdit.getText().toString().length() > 5;  // 密码长度大于5

        loginButton.setEnabled(isEnabled);
        // The dimmed color shows the disabled state, since the text color is set by hand on each
        // call.
        loginButton.setTextColor(getResources().getColor(
                isEnabled ? R.color.white : R.color.white_alpha_half));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                //更改忘记密码
                String phone = phoneEdit.getText().toString();
                // Only a non-empty, unspaced number is passed on, so the next screen can prefill
                // it.
                phone = phone.replace(" ", "");
                Intent forgetIntent = new Intent(this, ForgetPasswordActivity.class);
                if (!phone.isEmpty()) {
                    forgetIntent.putExtra("loginName", phone);
                }
                startActivity(forgetIntent);
                break;

            case R.id.bt_login:
                // 若网络未打开
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    this.warningHelper.showTip(this.warningLayout, this.warningText, getResources().getString(R.string.no_network));
                    return;
                }

                // 若账户为空
                if (TextUtils.isEmpty(this.phoneEdit.getText().toString().trim())) {
                    this.warningHelper.showTip(this.warningLayout, this.warningText, getResources().getString(R.string.phone_can_not_empty));
                    return;
                }

                //若密码为空
                if (TextUtils.isEmpty(this.passwordEdit.getText().toString().trim())) {
                    this.warningHelper.showTip(this.warningLayout, this.warningText, getResources().getString(R.string.password_empty));
                    return;
                }

                //若手机号不正确
                String phoneStr = this.phoneEdit.getText() != null ? this.phoneEdit.getText().toString() : "";
                String phoneStr2 = phoneStr.replace(" ", "");
                if (!PhoneFormatter.isPhoneNumber(phoneStr2)) {
                    this.warningHelper.showTip(this.warningLayout, this.warningText, getResources().getString(R.string.enter_correct_phone_number));
                    return;
                }

                //若密码不正确
                if (!PhoneFormatter.isAlphanumericPassword(this.passwordEdit.getText().toString().trim())) {
                    this.warningHelper.showTip(this.warningLayout, this.warningText, getResources().getString(R.string.password_6_18_bits));
                    return;
                }

                // 检查是否同意协议
                if (agreeCheckBox != null && !agreeCheckBox.isChecked()) {
                    warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.agree_protocol_first));
                    return;
                }


                // 请求设备ID权限
                LoginActivity.this.requestDeviceIdPermission();

                break;

            case R.id.tv_regist:
                openRegister();
                break;

            case R.id.rl_delete:
                this.phoneEdit.setText("");
                break;

            case R.id.rl_eye:
                // 切换密码可见性
                if (this.passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // 当前是明文显示，切换为密文显示
                    this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeImage.setBackgroundResource(R.drawable.login_closeeye);
                } else {
                    // 当前是密文显示，切换为明文显示
                    this.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeImage.setBackgroundResource(R.drawable.login_openeye);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void checkUserClasses() {
        // Override required by the base class; here it only writes a log line.
        LogUtils.logInfo(getClass(),"测试");
    }

    @Override
    public void onBackPressed() {
        // The foreground flag is cleared after the base handling, before the app-wide exit, so the
        // pause that follows does not show the background warning.
        super.onBackPressed(); // 先执行原逻辑
        isInForeground = false; // 标记为后台
        BaseApplication.exitApp(this);
    }
}
