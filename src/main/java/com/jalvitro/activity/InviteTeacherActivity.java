/*
 * Lets the user type or pick a phone number, then either sends a friend request or invites a
 * teacher to a class, depending on the "invite" extra. The number field reformats itself as the
 * user types and enables the add button only when the text is 13 characters long. On the teacher
 * path, a check call looks up the teacher by class and phone; a successful check switches to a
 * confirm view, whose OK button performs the class join. Replies are handled by an anonymous
 * callback here and by AddFriendCallback and AddTeacherCallback, which use this activity's
 * package-visible fields and its enable/disable methods. While the confirm view is showing, back
 * navigation returns to the form instead of leaving.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.notice.NoticeMessages;
import com.jalvitro.R;
import com.jalvitro.getdata.ClassJoiner;
import com.jalvitro.getdata.FriendRequestSender;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherInfoChecker;
import com.jalvitro.getdata.TeacherInfoChecker.TeacherInfoCallback;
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

import org.json.JSONObject;

public class InviteTeacherActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private TextView titleView;
    /**
     * Package-visible so the two callback classes can show tips in this layout and text view.
     */
    RelativeLayout warningLayout;
    TextView warningText;
    private LinearLayout fillInLayout;
    private EditText classNumberInput;
    private RelativeLayout contactsLayout;
    private RelativeLayout deleteLayout;
    private Button addButton;
    private LinearLayout confirmLayout;
    private TextView teacherNameView;
    private Button okButton;

    /**
     * The current user's id from preferences, or "" when none is stored. It is used in the local
     * database calls and in the counter key.
     */
    String userId;
    // 老师手机号
    String phone;
    // 班级ID
    int classId;
    // 老师ID和老师名称
    int teacherId;
    /**
     * Set only by a successful teacher check, together with teacherId; the confirm view and
     * AddTeacherCallback read both.
     */
    String teacherName;
    /**
     * The "invite" extra. Exactly "friend" selects the friend-request path; null or any other
     * value selects the teacher path.
     */
    private String inviteCode;
    /**
     * Shared with the callbacks, which show their tips through it on warningLayout and
     * warningText.
     */
    final TextTipHelper warningHelper = new TextTipHelper();
    /**
     * Supplies the app version name for friend requests, and the name initial that
     * AddTeacherCallback stores.
     */
    final AndroidUtils contactHelper = new AndroidUtils();

    @Override
    public void initViews() {
        super.initViews();
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_invite_teacher);
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.invite_teacher));
        warningLayout = findViewById(R.id.rl_warning);
        warningText = findViewById(R.id.tv_warning);
        fillInLayout = (LinearLayout) findViewById(R.id.ll_fill_in_information);
        classNumberInput = (EditText) findViewById(R.id.et_classnumber);
        contactsLayout = (RelativeLayout) findViewById(R.id.rl_contacts);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        addButton = (Button) findViewById(R.id.bt_add);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_ensure_information);
        teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
        okButton = (Button) findViewById(R.id.bt_ok);
        // Starts on the form view, which also sets the back arrow to close the activity.
        showInviteForm();
        setupListeners();
        // Missing extras leave classId at 0 and inviteCode null. Both values are read only later,
        // when the buttons are clicked.
        readIntentExtras();
    }

    /**
     * 添加好友
     */
    private void sendFriendRequest(Context context, String phone) {
        // The last numeric argument is the current time in whole seconds truncated to int; for
        // example, 12,345 ms gives 12.
        new FriendRequestSender(context).addFriend(phone, "",
            contactHelper.getVersionName(context), (int) (System.currentTimeMillis() / 1000L),
            new AddFriendCallback(this));
    }

    /**
     * 添加老师到班级
     */
    private void addTeacherToClass() {
        // The ids are turned into strings by concatenation; for example, teacherId 15 becomes
        // "15". This is reached only from the confirm view's OK button, and that view is shown
        // only after the check has set teacherId.
        new ClassJoiner(getApplicationContext()).joinClass("" + teacherId, "" + classId,
            new AddTeacherCallback(this));
    }

    /**
     * Paired with disableAddButton. Both toggle the enabled state and the text colour (white
     * versus half-alpha white), so the button's look matches whether it can be pressed.
     */
    void enableAddButton() {
        addButton.setEnabled(true);
        addButton.setTextColor(getResources().getColor(R.color.white));
    }

    void disableAddButton() {
        addButton.setEnabled(false);
        addButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
    }

    /**
     * 检查老师是否已经初始化
     */
    private void checkTeacherByPhone(String phone) {
        // Sends classId as a string together with the space-stripped phone. In the callback,
        // onSuccess locks the button and shows the wait notice, while onFailure receives the reply
        // text and does all the parsing.
        new TeacherInfoChecker(getApplicationContext()).checkTeacherInfo("" + classId, phone,
            new TeacherInfoCallback() {
                @Override
                public void onSuccess() {
                    disableAddButton();
                    ShareNotifier.getInstance().setLoadingState(InviteTeacherActivity.this, 1,
                        getResources().getString(R.string.wait));
                }

                @Override
                public void onFailure(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A zero status (also when the key is missing, since optInt defaults to 0)
                        // takes the teacher's id and name from responseData and moves to the
                        // confirm view.
                        if (jsonObject.optInt("responseStatus") == 0) {
                            teacherId = jsonObject.optJSONObject("responseData").optInt("userId");
                            teacherName = jsonObject.optJSONObject("responseData").optString("userName");
                            showConfirmView();
                        } else {
                            String errorMessage = ResponseUtil.getErrorMessage(jsonObject);
                            int errorCode = ResponseUtil.getErrorCode(jsonObject);
                            // These two codes increment the same per-user, per-class preference
                            // counter that AddTeacherCallback increments, then show a dialog whose
                            // OK closes the activity. Any other code only shows the warning tip
                            // and leaves the form open.
                            if (errorCode == 1109 || errorCode == 1064) {
                                PreferenceHelper.putInt(getApplicationContext(), userId + "teacher" + classId,
                                    PreferenceHelper.getInt(getApplicationContext(), userId + "teacher" + classId, 0) + 1);
                                showAlertDialog(errorMessage);
                            } else {
                                warningHelper.showTip(warningLayout, warningText, errorMessage);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logInfo(InviteTeacherActivity.class,
                            "检测老师是否已经初始化：异常，" + e.getMessage());
                        warningHelper.showTip(warningLayout, warningText,
                            getResources().getString(R.string.invite_teacher_failure));
                    } finally {
                        // Clears the loading notice and re-enables the button on every outcome of
                        // onFailure, including a JSON exception.
                        enableAddButton();
                        ShareNotifier.getInstance().setLoadingState(InviteTeacherActivity.this, 2, "");
                    }
                }

                @Override
                public void onComplete() {
                    // Shows the no-network tip and re-enables the add button.
                    warningHelper.showTip(warningLayout, warningText,
                        getResources().getString(R.string.no_network));
                    enableAddButton();
                }
            });
    }

    /**
     * 确认信息
     */
    private void showConfirmView() {
        // 隐藏输入键盘
        new AndroidUtils().hideKeyboard(InviteTeacherActivity.this);
        // If teacherName is null, the name view keeps whatever text it had before.
        titleView.setText(getResources().getString(R.string.confirm_information));
        if (teacherName != null) {
            teacherNameView.setText(
                NoticeMessages.teacherNameLabel(getApplicationContext(), teacherName));
        }
        fillInLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        // Replaces the back arrow's handler so it returns to the form instead of closing;
        // showInviteForm puts the closing handler back.
        backLayout.setOnClickListener(v -> showInviteForm());
    }

    /**
     * 显示填写邀请信息界面
     */
    private void showInviteForm() {
        titleView.setText(getResources().getString(R.string.invite_teacher));
        fillInLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        // The back arrow hides the keyboard before finishing, so it does not linger over the
        // previous screen.
        backLayout.setOnClickListener(v -> {
            // 隐藏输入键盘
            new AndroidUtils().hideKeyboard(InviteTeacherActivity.this);
            finish();
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            classId = intent.getIntExtra("classId", 0);
            inviteCode = intent.getStringExtra("invite");
        }
    }

    /**
     * 展示Alert对话框
     */
    private void showAlertDialog(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View contentView = View.inflate(getApplicationContext(),
            R.layout.dialog_iknow, null);
        // A null or empty message falls back to the already_notify_parent_sms text.
        if (message == null || message.isEmpty()) {
            ((TextView) contentView.findViewById(R.id.tv_dialog_content)).setText(
                getResources().getString(R.string.already_notify_parent_sms));
        } else {
            ((TextView) contentView.findViewById(R.id.tv_dialog_content)).setText(message);
        }
        // Confirming always finishes the activity, so this dialog ends the invite flow.
        contentView.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            finish();
        });
        // Touching outside dismisses the dialog without finishing the activity, leaving the form
        // open.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // The custom view is set after show(), so the dialog's own layout, installed when it is
        // first shown, does not replace it.
        alertDialog.getWindow().setContentView(contentView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the pickContact(this, 1) call in onPermissionGranted.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Get the contact URI
                Uri contactUri = data.getData();
                if (contactUri != null) {
                    // 获取联系人ID
                    String[] projection = {ContactsContract.CommonDataKinds.Phone._ID};
                    // The first query reads the _ID column of the row the picker returned.
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                final int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                                if (columnIndex >= 0) {
                                    String id = cursor.getString(columnIndex);
                                    // 构造查询联系人电话URI
                                    Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                                    String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                                    // The second query finds phone rows whose CONTACT_ID equals
                                    // that id. Only the first row's number is used, so a contact
                                    // with several numbers yields just one.
                                    Cursor phoneCursor = getContentResolver().query(phoneUri, phoneProjection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                    if (phoneCursor != null) {
                                        try {
                                            if (phoneCursor.moveToFirst()) {
                                                final int columnIndex2 = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                                if (columnIndex2 >= 0) {
                                                    // 获取联系人电话
                                                    String number = phoneCursor.getString(columnIndex2);
                                                    // 设置联系人电话
                                                    if (classNumberInput != null) {
                                                        // Setting the text fires the text watcher, which
                                                        // updates the contacts and delete buttons and
                                                        // re-evaluates the add button from the new length.
                                                        classNumberInput.setText(
                                                            PhoneFormatter.formatPhoneDisplay(getApplicationContext(), number, false));
                                                    }
                                                }
                                            }
                                        } finally {
                                            // Closed in finally, so the cursor is released even if
                                            // reading from it throws.
                                            phoneCursor.close();
                                        }
                                    }
                                }
                            }
                        } finally {
                            // Same for the first cursor; it is closed after the nested phone
                            // lookup has finished.
                            cursor.close();
                        }
                    }
                }
            }
        }
        // The superclass is called for every request code, not only for the contact picker.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听器
     */
    public void setupListeners() {
        classNumberInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // A non-empty field shows the delete button in place of the contacts-picker
                // button; an empty one shows the reverse.
                if (s.length() > 0) {
                    contactsLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    contactsLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                }
                // An 11-character insertion into text without spaces, such as pasting a bare
                // number, is replaced by the formatted display, and the cursor is moved to the
                // end. This setText re-enters the listener.
                if ((!s.toString().contains(" ")) && count == 11) {
                    classNumberInput.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), s.toString(), true));
                    classNumberInput.setSelection(classNumberInput.getText().toString().length());
                } else {
                    // Otherwise, a one-character insertion goes to formatPhoneOnDelete with its
                    // start position, and a one-character removal goes to formatPhoneInput.
                    if (count == 1) {
                        PhoneFormatter.formatPhoneOnDelete(start, s.toString(), classNumberInput);
                    } else if (before == 1) {
                        PhoneFormatter.formatPhoneInput(s.toString(), classNumberInput);
                    }
                }
            }

            @Override
            public void onAfterChanged(Editable s) {
                // Only a length of exactly 13 enables the button; 12 or 14, for example, disable
                // it.
                if (classNumberInput.getText().length() == 13) {
                    enableAddButton();
                } else {
                    disableAddButton();
                }
            }
        }));
        // Request code 32 ties a granted contacts permission to opening the picker in
        // onPermissionGranted.
        contactsLayout.setOnClickListener(v -> requestPermissions(new String[] {PermissionConstants.READ_CONTACTS}, 32, getResources().getString(R.string.permission_contacts)));
        deleteLayout.setOnClickListener(v -> {
            // Clearing the text also fires the watcher, which shows the same button visibility for
            // empty text and disables the add button.
            classNumberInput.setText("");
            deleteLayout.setVisibility(View.GONE);
            contactsLayout.setVisibility(View.VISIBLE);
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All spaces are removed before validation. The stripped value is kept in phone,
                // which AddTeacherCallback later stores.
                phone = classNumberInput.getText().toString().trim().replaceAll(" ", "");
                if (!PhoneFormatter.isPhoneNumber(phone)) {
                    warningHelper.showTip(warningLayout, warningText,
                        getResources().getString(R.string.enter_correct_phone_number));
                    // An invalid number keeps the button disabled until the next edit re-checks
                    // the length.
                    disableAddButton();
                } else {
                    // 把老师添加成好友
                    if (inviteCode != null && inviteCode.equals("friend")) {
                        LogUtils.logInfo(getClass(), "添加好友");
                        sendFriendRequest(getApplicationContext(), phone);
                    } else {
                        LogUtils.logInfo(getClass(), "邀请老师");
                        checkTeacherByPhone(phone);
                    }
                }
            }
        });
        // This button is visible only in the confirm view, which appears after a successful
        // teacher check.
        okButton.setOnClickListener(v -> addTeacherToClass());
    }

    @Override
    public void onBackPressed() {
        // While the confirm view is showing, back returns to the form; otherwise it hides the
        // keyboard and leaves.
        if (confirmLayout.getVisibility() == View.VISIBLE) {
            showInviteForm();
        } else {
            // 隐藏输入键盘
            new AndroidUtils().hideKeyboard(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onPermissionError(String permission, int requestCode) {
        super.onPermissionError(permission, requestCode);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        LogUtils.logInfo(getClass(), "获取权限成功");
        // Only request code 32 opens the picker, and the picked contact comes back to
        // onActivityResult with request code 1.
        if (requestCode == 32) {
            // 打开通讯录
            LogUtils.logInfo(getClass(), "打开通讯录");
            new com.jalvitro.utils.PhoneSmsHelper().pickContact(this, 1);
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Starts page timing on resume; onPauseHook ends it under the same name, so each start has
        // a matching end.
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        // Records a view of this screen under a fixed page name.
        PageLogApi.logPage(context, "Invite Teachers by Mobile Number");
    }
}
