/*
 * Collects a mailing request for cards tied to a class whose name and number arrive as intent
 * extras, then submits it and stores the result locally. initViews reads the stored user id and
 * login name, wires the views, attaches one shared text watcher and prefills name and phone. The
 * watcher enables the submit button only while all four fields hold text. On submit the input is
 * validated and a TeacherCardRequest is sent, with a flag blocking repeat sends. A successful
 * response adds class and teacher rows, broadcasts the change and shows a dialog that finishes the
 * screen with result 19.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherCardRequest;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import constants.PermissionConstants;
import app.db.ClassDao;
import app.db.TeacherDao;
import app.db.UserDao;
import app.notice.NoticeMessages;

public class MailInfoActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout backLayout;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText cardNumInput;
    private EditText addressInput;
    private Button submitButton;
    private RelativeLayout layerLayout;
    /**
     * Taken from the "cName" and "cNumber" extras; each stays null when the extra is absent.
     */
    private String className;
    private String classNumber;
    /**
     * Both come from preferences in initViews and default to "" when nothing is stored.
     */
    private String loginName;
    private String userId;
    private final AndroidUtils nameHelper = new AndroidUtils();
    /**
     * Set just before the request is sent and cleared in both onResponse and onFinish, so a second
     * tap while a request is pending does nothing.
     */
    private boolean submitting = false;

    /**
     * One watcher instance is shared by all four fields, so an edit in any field re-checks every
     * field.
     */
    TextWatcherAdapter textWatcher = new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {

        @Override
        public void onBeforeChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onChanged(CharSequence s, int start, int before,
                              int count) {

        }

        @Override
        public void onAfterChanged(Editable s) {

            // Values are trimmed, so a field holding only spaces counts as empty and keeps the
            // button disabled.
            String consigneeName = nameInput.getText().toString().trim();
            String consigneePhone = phoneInput.getText().toString().trim();
            String cardNum = cardNumInput.getText().toString().trim();
            String consigneeAddress = addressInput.getText().toString().trim();


            if (!consigneeName.isEmpty() && !consigneePhone.isEmpty() && !cardNum.isEmpty() && !consigneeAddress.isEmpty()) {
                enableSubmitButton();
            } else {
                disableSubmitButton();
            }

        }
    });

    Handler mainHandler2 = new Handler(Looper.getMainLooper());

    private void enableSubmitButton() {
        submitButton.setEnabled(true);
        submitButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The half-alpha white text is the only visual cue besides the disabled state.
     */
    private void disableSubmitButton() {
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
    }

    /**
     * Exceptions are swallowed, leaving both fields null.
     */
    private void readClassInfo() {
        try {
            Intent intent = getIntent();
            className = intent.getStringExtra("cName");
            classNumber = intent.getStringExtra("cNumber");
        } catch (Exception e) {
        }
    }

    /**
     * The name is filled only when a local user row with a name exists, while the phone field is
     * always set from the formatted login name.
     */
    private void loadUserInfo() {
        UserDao userDao = new UserDao(this);
        User user = userDao.queryUser(userId);

        if (user != null && user.userName != null) {
            nameInput.setText(user.userName);
        }
        phoneInput.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), loginName, false));
    }

    private void submitApplication() {
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.enter_consignee));
            return;
        }

        // Spaces are stripped before validation, so "138 0000 0000" is checked as "13800000000".
        String phone = phoneInput.getText().toString().trim().replaceAll(" ", "");
        if (!PhoneFormatter.isPhoneNumber(phone)) {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.enter_correct_number));
            return;
        }

        String address = addressInput.getText().toString().trim();
        if (address.isEmpty()) {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.enter_consignee_address));
            return;
        }

        String cardNumStr = cardNumInput.getText().toString().trim();
        if (cardNumStr.isEmpty()) {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.enter_card_num));
            return;
        }

        // parseInt rejects text such as "12a" or a value above 2147483647, and shows the same
        // toast as an empty field.
        int cardNum;
        try {
            cardNum = Integer.parseInt(cardNumStr);
        } catch (Exception e) {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.enter_card_num));
            return;
        }

        // The guard comes after validation, so invalid input never sets the flag.
        if (submitting) return;
        submitting = true;

        String version = nameHelper.getVersionName(getApplicationContext());
        // Seconds since the epoch, cast to int; the cast keeps the value only while it stays below
        // 2147483647.
        long timeMillis = System.currentTimeMillis() / 1000;
        int clientTime = (int) timeMillis;
        TeacherCardRequest teacherCardRequest = new TeacherCardRequest(getApplicationContext());
        teacherCardRequest.requestTeacherCard(className, classNumber, name, phone, address, cardNum, version, clientTime, new TeacherCardRequest.ResponseListener() {
            @Override
            public void onStart() {
                updateStatus(1, getResources().getString(R.string.wait));
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The loading overlay is hidden first, whatever the response holds.
                    updateStatus(2, "");

                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 when the key is missing, so a response without
                    // "responseStatus" takes the success branch.
                    int responseStatus = jsonObject.optInt("responseStatus");
                    if (responseStatus == 0) {
                        JSONObject responseData = jsonObject.optJSONObject("responseData");
                        if (responseData != null) {
                            int classId = responseData.optInt("classId");

                            // A missing classId also reads as 0; local storage is then skipped,
                            // but the broadcast and dialog below still run.
                            if (classId != 0) {
                                ClassBean classBean = new ClassBean();
                                classBean.classId = responseData.optInt("classId");
                                classBean.className = className;
                                // The class number is taken from the server response, not from the
                                // intent extra.
                                classBean.classNumber = responseData.optString("classNumber");
                                classBean.createTime = responseData.optInt("createTime");
                                classBean.teacherType = 0;

                                ClassDao classDao = new ClassDao(getApplicationContext());
                                classDao.addClass(userId, classBean);

                                // If no user row exists, reading user.userName throws and the
                                // catch drops the teacher row, while the class row above is
                                // already stored.
                                try {
                                    UserDao userDao = new UserDao(getApplicationContext());
                                    User user = userDao.queryUser(userId);
                                    Teacher t = new Teacher();
                                    t.classId = classBean.classId;
                                    t.teacherType = 0;
                                    // An empty userId makes parseInt throw, which lands in the
                                    // same catch.
                                    t.teacherId = Integer.parseInt(userId);
                                    t.teacherPhone = loginName;
                                    t.teacherName = user.userName;
                                    t.teacherImg = user.headerUrl;
                                    t.firstName = nameHelper.getPinyinInitial(t.teacherName);

                                    TeacherDao teacherDao = new TeacherDao(getApplicationContext());
                                    teacherDao.addTeacher(userId, t);
                                } catch (Exception e) {
                                }
                            }
                        }

                        // Only receivers holding PermissionConstants.BROADCAST_PERMISSION get this
                        // notice.
                        sendBroadcast(new Intent("com.jalvitro.actoin.create_class"), PermissionConstants.BROADCAST_PERMISSION);
                        showBindingDialogView();
                    } else {
                        // On a nonzero status only a toast is shown; the screen stays open so the
                        // user can resubmit.
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(), ResponseUtil.getErrorMessage(jsonObject));
                    }
                } catch (Exception e) {
                    // JSON or storage failures are only logged; the user sees no message.
                    LogUtils.logInfo(getClass(), "一键邮寄-异常：" + e.getMessage());
                } finally {
                    submitting = false;
                }
            }

            @Override
            public void onFinish() {
                // This callback clears the guard and shows the no-network toast, but it does not
                // call updateStatus(2), so the overlay stays as it is.
                submitting = false;
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * Index 1 shows the touch-swallowing overlay; any other index hides it. The same index and
     * text are passed on to setLoadingState.
     */
    private void updateStatus(final int responseIndex, final String responseText) {
        if (responseIndex == 1) {
            layerLayout.setVisibility(View.VISIBLE);
        } else {
            layerLayout.setVisibility(View.GONE);
        }
        ShareNotifier.getInstance().setLoadingState(this, responseIndex, responseText);
    }


    /**
     * The dialog cannot be cancelled by back or outside taps, so its OK button is the only way
     * out.
     */
    private void showBindingDialogView() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_binding_guardian, null);
        TextView content = view.findViewById(R.id.tv_content);

        NoticeMessages.showCardsSentHint(getApplicationContext(), content);

        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Result code 19 tells the caller that the request succeeded before this screen
                // closes.
                setResult(19);
                finish();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The custom view is set on the window after show(), replacing the dialog's default
        // content.
        dialog.getWindow().setContentView(view);
    }

    private void bindTextWatchers() {
        nameInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);
        cardNumInput.addTextChangedListener(textWatcher);
        addressInput.addTextChangedListener(textWatcher);
    }

    /**
     * Page tracking starts here and ends in onPauseHook under the same label, so the two labels
     * must match.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.bt_mail:
                submitApplication();
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_mail_info);

        // These values must be read before loadUserInfo, which needs both.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");

        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        nameInput = findViewById(R.id.et_consignee_name);
        phoneInput = findViewById(R.id.et_consignee_phone);
        cardNumInput = findViewById(R.id.et_card_num);
        addressInput = findViewById(R.id.et_consignee_address);
        submitButton = findViewById(R.id.bt_mail);
        submitButton.setOnClickListener(this);
        layerLayout = findViewById(R.id.rl_layer);
        // The loading layer only swallows touches so the views below cannot be clicked
        layerLayout.setOnClickListener(v -> {
        });

        // Watchers are attached before loadUserInfo, so the prefilled name and phone already run
        // the button-state check.
        readClassInfo();
        bindTextWatchers();
        loadUserInfo();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        // Sends a page-view log under a fixed label for this screen.
        PageLogApi.logPage(context, "Apply for mailing cards");
    }
}
