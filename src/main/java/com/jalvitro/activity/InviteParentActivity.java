/*
 * Invites a parent into a class by phone number. The screen has three panels that swap visibility:
 * phone entry, a list of students found for that phone, and child-name entry. Pressing invite
 * validates the number and sends it to ParentInviter. An unregistered number fills the student
 * list, and a registered one bumps the invite counter and shows a confirmation dialog. Tapping a
 * listed student goes through AddStudentToClassApi, while typing a new child name goes through
 * StudentAdder. Both reply to callback classes that read this activity's package-visible fields,
 * and a shared overlay blocks input while a request is in flight.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.Student;
import com.jalvitro.getdata.AddStudentToClassApi;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.ParentInviter;
import com.jalvitro.getdata.StudentAdder;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteParentActivity extends BaseActivity implements View.OnClickListener {
    private final ImageCompressor imageUtil = new ImageCompressor();
    private final FileDownloader imageLoader = new FileDownloader();
    /**
     * Package-visible because the callback classes use it to hide the keyboard and build pinyin
     * initials.
     */
    final AndroidUtils helper = new AndroidUtils();
    /**
     * Shared tip helper that shows warnings inside warningLayout, also used by the callbacks.
     */
    final TextTipHelper errorTip = new TextTipHelper();
    // UI elements
    RelativeLayout layerView, warningLayout, deleteLayout, contactsLayout;
    private LinearLayout fillNumberLayout, studentNameLayout;
    private ScrollView studentsScroll;
    private EditText classNumberInput, studentNameInput;
    private Button inviteButton;
    /**
     * rightTitle is the confirm button on the child-name panel. The callbacks disable and
     * re-enable it around the add request.
     */
    TextView titleView, rightTitle, inviteOtherParentView;
    TextView warningText;
    private MyListView studentList;
    // Data
    StudentAdapter adapter;
    /**
     * Taken from the launching intent, and 0 when the extra is absent.
     */
    int classId;
    private String classNumber;
    /**
     * Read from preferences in initViews, and an empty string if no user id was saved.
     */
    String userId;
    /**
     * Set when invite is pressed, holding the entered number with its display spaces removed.
     */
    String parentPhone;
    /**
     * Null until the first phone search, then replaced by each search result. The adapter treats
     * null as an empty list.
     */
    ArrayList<Student> students;

    private void enableInviteButton() {
        inviteButton.setEnabled(true);
        inviteButton.setTextColor(getResources().getColor(R.color.white));
    }

    private void disableInviteButton() {
        inviteButton.setEnabled(false);
        // A half-transparent text colour marks the button as unavailable.
        inviteButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
    }

    /**
     * Analytics page start and end are paired across resume and pause under the same page name.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    /**
     * Keeps the phone field formatted as the user types and toggles the clear and contacts icons.
     * The invite button is enabled only when the formatted text has the full length.
     */
    public void setupPhoneWatcher() {

        // 手机号输入格式化
        classNumberInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    contactsLayout.setVisibility(View.GONE);
                } else {
                    deleteLayout.setVisibility(View.GONE);
                    contactsLayout.setVisibility(View.VISIBLE);
                }

                // An 11-character insertion with no spaces means a whole number was pasted or
                // filled at once. It is reformatted for display, and the cursor is moved to the
                // end.
                if (!s.toString().contains(" ") && count == 11) {// 一次填入的完整手机号
                    String tem = s.toString();
                    classNumberInput.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), tem, true));
                    classNumberInput.setSelection(classNumberInput.getText().toString().length());
                } else if (count == 1) {// 增加操作
                    PhoneFormatter.formatPhoneOnDelete(start, s.toString(), classNumberInput);
                } else if (before == 1) {// 删除操作
                    PhoneFormatter.formatPhoneInput(s.toString(), classNumberInput);
                }
            }

            @Override
            public void onAfterChanged(Editable s) {
                // 13 is 11 digits plus the 2 spaces added by formatting. Any other length, shorter
                // or longer, keeps invite disabled.
                if (classNumberInput.getText().length() == 13) {// 11位手机号格式化后多出两个空格
                    enableInviteButton();
                } else {
                    disableInviteButton();
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the contact picker launched in onPermissionGranted. Only the
        // first row of the returned contact is read.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ContentResolver reContentResolverol = getContentResolver();
            Uri contactData = data.getData();
            Cursor cursor = reContentResolverol.query(contactData, null, null, null, null);
            if (cursor.moveToFirst()) {
                if (classNumberInput != null) {
                    classNumberInput.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), PhoneFormatter.getContactPhone(this, cursor), false));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AndroidUtils utils = new AndroidUtils();
        // Hides the soft keyboard before the default back handling closes the screen.
        utils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Back steps through the panels: from phone entry it closes the screen, from the student
        // list it returns to phone entry, and from name entry it returns to the student list.
        switch (v.getId()) {
            case R.id.rl_back:
                if (fillNumberLayout.getVisibility() == View.VISIBLE) {
                    finish();
                } else if (studentsScroll.getVisibility() == View.VISIBLE) {
                    fillNumberLayout.setVisibility(View.VISIBLE);
                    studentsScroll.setVisibility(View.GONE);
                    studentNameLayout.setVisibility(View.GONE);
                    titleView.setText(getResources().getString(R.string.invite_parent));
                    rightTitle.setVisibility(View.GONE);
                } else {
                    fillNumberLayout.setVisibility(View.GONE);
                    studentsScroll.setVisibility(View.VISIBLE);
                    studentNameLayout.setVisibility(View.GONE);
                    titleView.setText(getResources().getString(R.string.select_student_name));
                    rightTitle.setVisibility(View.GONE);
                }
                break;
            // Opens the child-name panel and shows rightTitle as its confirm button.
            case R.id.tv_invite_other_parent:// “邀请另一位没有登记的家长”
                fillNumberLayout.setVisibility(View.GONE);
                studentsScroll.setVisibility(View.GONE);
                studentNameLayout.setVisibility(View.VISIBLE);
                titleView.setText(getResources().getString(R.string.child_name));
                rightTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_title_right:
                // The trimmed name is sent with the phone already searched. A blank or all-space
                // name only shows a toast.
                String trim = studentNameInput.getText().toString().trim();
                if (!trim.isEmpty()) {
                    addStudentByName(trim, parentPhone);
                } else {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.enter_student_name));
                }
                break;
            case R.id.rl_contacts:
                // Request code 32 is checked in onPermissionGranted, which then opens the contact
                // picker.
                String[] requestString = {constants.PermissionConstants.READ_CONTACTS};
                String rationale = InviteParentActivity.this.getResources().getString(R.string.permission_contacts);
                requestPermissions(requestString, 32, rationale);
                break;
            case R.id.rl_delete:
                classNumberInput.setText("");
                deleteLayout.setVisibility(View.GONE);
                contactsLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_invite:
                // Removing the spaces that the watcher inserted leaves the raw digits, which are
                // checked for emptiness and then for phone format before searching.
                parentPhone = classNumberInput.getText().toString().trim().replaceAll(" ", "");
                if (parentPhone.isEmpty()) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.enter_parent_phone));
                    return;
                }
                if (!PhoneFormatter.isPhoneNumber(parentPhone)) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.enter_correct_phone_number));
                    return;
                }

                searchStudentsByPhone(parentPhone);
                break;
        }
    }

    /**
     * Looks up the entered phone for the class number received in the intent. The callback chooses
     * between the student list and the already-registered dialog.
     */
    private void searchStudentsByPhone(String queryString) {
        ParentInviter parentInviter = new ParentInviter(getApplicationContext());

        // Current time in whole seconds since the epoch, cast to int for the API.
        int currentTime = (int) (System.currentTimeMillis() / 1000);

        parentInviter.inviteParentsByPhone(classNumber, helper.getVersionName(getApplicationContext()),
                queryString, currentTime, new ParentInviter.InviteParentsCallback() {


                    @Override
                    public void onStart() {
                        // Disables invite and shows the overlay so a second search cannot start.
                        // The finally block and onFinish enable the button again.
                        disableInviteButton();

                        helper.hideKeyboard(InviteParentActivity.this);

                        showStatus(1,
                                InviteParentActivity.this.getResources().getString(R.string.wait));
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("responseStatus") == 0) {//success
                                JSONObject data = jsonObject.optJSONObject("responseData");
                                // isRegister 0 shows the student list. Any other value counts the
                                // invite and shows the dialog, which closes the activity when OK
                                // is tapped.
                                int isRegister = data.optInt("isRegister");
                                if (isRegister == 0) {
                                    JSONArray jsonArray = data.optJSONArray("studentInfo");
                                    // An absent or empty studentInfo still opens the list panel,
                                    // with an empty list, so the user is left with the link to
                                    // invite another parent.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        students = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject stuJson = jsonArray.optJSONObject(i);
                                            Student stu = new Student();
                                            stu.studentId = stuJson.optInt("studentId");
                                            stu.studentName = stuJson.optString("studentName");
                                            stu.studentImg = stuJson.optString("studentImgHttp");
                                            stu.userId = stuJson.optInt("userId");
                                            students.add(stu);
                                        }
                                        fillNumberLayout.setVisibility(View.GONE);
                                        studentsScroll.setVisibility(View.VISIBLE);
                                        titleView.setText(getResources().getString(R.string.select_student_name));
                                        adapter.notifyDataSetChanged();
                                        LogUtils.logInfo(getClass(), "有学生......");
                                    } else {
                                        fillNumberLayout.setVisibility(View.GONE);
                                        studentsScroll.setVisibility(View.VISIBLE);
                                        titleView.setText(getResources().getString(R.string.select_student_name));
                                        students = new ArrayList<>();
                                        adapter.notifyDataSetChanged();
                                        LogUtils.logInfo(getClass(), "没有学生......");
                                    }
                                } else {
                                    // Same per-user, per-class counter that the add callbacks
                                    // increment, keyed as userId + "parents" + classId.
                                    PreferenceHelper.putInt(getApplicationContext(), userId + "parents" + classId, PreferenceHelper.getInt(getApplicationContext(), userId + "parents" + classId, 0) + 1);
                                    showInviteDialog();
                                }
                                // Hides the overlay after either successful branch.
                                showStatus(2, "");
                            } else {
                                // A non-zero status shows the server's error text through the
                                // loading notifier.
                                showStatus(2, ResponseUtil.getErrorMessage(jsonObject));
                            }
                        } catch (Exception e) {
                            LogUtils.logInfo(getClass(), "邀请家长-异常：" + e.getMessage());

                            showStatus(2,
                                    InviteParentActivity.this.getResources().getString(R.string.request_exception));
                        } finally {
                            // Runs after success, error or exception, so the invite button is
                            // usable again in every case.
                            enableInviteButton();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Network failure: re-enables invite and shows the no-network tip.
                        enableInviteButton();
                        errorTip.showTip(warningLayout,
                                warningText,
                                getResources().getString(R.string.no_network));
                    }
                });
    }

    /**
     * State 1 shows the click-absorbing overlay, and any other state hides it. The state and
     * message are also passed to ShareNotifier for the loading indicator.
     */
    void showStatus(int state, String message) {
        if (state == 1) {
            layerView.setVisibility(View.VISIBLE);
        } else {
            layerView.setVisibility(View.GONE);
        }

        ShareNotifier.getInstance().setLoadingState(this, state, message);
    }

    private void showInviteDialog() {
        Context context = getApplicationContext();

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(context, R.layout.dialog_iknow, null);
        TextView content = (TextView) view.findViewById(R.id.tv_dialog_content);
        content.setText(getResources().getString(R.string.invite_msm));
        // Tapping OK dismisses the dialog and finishes the activity. A touch outside only
        // dismisses the dialog, leaving the phone panel open.
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The custom layout is placed on the dialog window after show().
        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    /**
     * Loads an avatar in the background and draws it as a 36dp circle with a 3dp border. The
     * result is applied only if the ImageView still belongs to the same row.
     */
    private void loadCircleImage(String url, final ImageView iv, final int position) {
        imageLoader.loadAvatar(url, path -> {
            synchronized (InviteParentActivity.this) {
                final File localFile = new File(path);
                if (localFile.exists()) {
                    // List rows are recycled. The tag holds the position last bound to this view,
                    // so an image that arrives late for an earlier position is dropped.
                    if ((int) iv.getTag() == position) {
                        int imageSize = helper.dpToPx(getApplicationContext(), 36.0F);
                        int border = helper.dpToPx(getApplicationContext(), 3.0F);
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        bitmap = imageUtil.scaleBitmap(bitmap, imageSize, imageSize);
                        bitmap = helper.toRoundBitmap(bitmap, border);
                        iv.setImageBitmap(bitmap);
                    }
                }
            }

        });
    }

    /**
     * Adds an existing student, chosen from the search results, to this class. AddStudentCallback
     * handles the reply, and the avatar URL is passed along so it can be stored.
     */
    private void addSelectedStudentToClass(String studentName, int studentId, int userId, String studentImg) {
        AddStudentToClassApi api = new AddStudentToClassApi(getApplicationContext());

        int currentTime = (int) (System.currentTimeMillis() / 1000);

        api.addStudentToClass(studentName,
                helper.getVersionName(getApplicationContext()),
                classId,
                currentTime, userId, studentId, new AddStudentCallback(this, studentName, studentImg));
    }

    @Override
    public void initViews() {
        super.initViews();
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_invite_parent);

        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");

        findViewById(R.id.rl_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.invite_parent));

        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        warningText = (TextView) findViewById(R.id.tv_warning);

        rightTitle = (TextView) findViewById(R.id.tv_title_right);
        rightTitle.setOnClickListener(this);
        rightTitle.setText(getString(R.string.ok));

        //填写手机号 layout
        fillNumberLayout = (LinearLayout) findViewById(R.id.ll_fill_parent_number);
        classNumberInput = (EditText) findViewById(R.id.et_classnumber);

        contactsLayout = (RelativeLayout) findViewById(R.id.rl_contacts);
        contactsLayout.setOnClickListener(this);

        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        deleteLayout.setOnClickListener(this);

        inviteButton = (Button) findViewById(R.id.bt_invite);
        inviteButton.setOnClickListener(this);

        //查看学生列表
        studentsScroll = (ScrollView) findViewById(R.id.sv_students);
        studentList = (MyListView) findViewById(R.id.lv_students);

        // “邀请另一位家长”
        inviteOtherParentView = (TextView) findViewById(R.id.tv_invite_other_parent);
        inviteOtherParentView.setOnClickListener(this);

        //学生姓名
        studentNameLayout = (LinearLayout) findViewById(R.id.ll_input_student_name);
        studentNameInput = (EditText) findViewById(R.id.et_stu_name);

        // 遮罩层拦截点击
        layerView = (RelativeLayout) findViewById(R.id.rl_layer);
        // An empty listener makes the overlay consume taps, so the views underneath cannot be
        // pressed while it is shown.
        layerView.setOnClickListener(v -> {
        });

        adapter = new StudentAdapter();

        studentList.setAdapter(adapter);

        // The watcher is attached before the intent extras are read. classId and classNumber are
        // needed only when a request is sent.
        setupPhoneWatcher();
        readIntentExtras();
    }

    @Override
    public void onPermissionError(String callingClass, int requestCode) {
        super.onPermissionError(callingClass, requestCode);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        LogUtils.logInfo(getClass(), "获取权限成功");
        // Only code 32, the contacts request, opens the picker, which returns through
        // onActivityResult with request code 1.
        if (requestCode == 32) {
            LogUtils.logInfo(getClass(), "打开通讯录");
            new com.jalvitro.utils.PhoneSmsHelper().pickContact(this, 1);
        }
    }

    @Override
    public void reportPageView(Context ctx) {
        String pageDesc = "Invite parents through mobile phone number";
        PageLogApi.logPage(ctx, pageDesc);
    }

    /**
     * Adds a new student under the typed name for the searched phone. AddParentCallback stores the
     * result and finishes the screen on success.
     */
    private void addStudentByName(String studentName, String parentPhone) {

        StudentAdder adder = new StudentAdder(getApplicationContext());

        adder.addStudent(studentName, parentPhone, classId,
                new AddParentCallback(this, studentName, parentPhone));
    }

    private void readIntentExtras() {
        // Any exception while reading the extras is swallowed, leaving classId at 0 and
        // classNumber null.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                classId = intent.getIntExtra("classId", 0);
                classNumber = intent.getStringExtra("classNumber");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adapter over the students field that shows an avatar, a name and a tick for the selected
     * row. Tapping a row immediately adds that student to the class.
     */
    class StudentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (students != null) {
                return students.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (students != null) {
                // Only guarded against a null list. A position outside the list throws from
                // ArrayList.get.
                return students.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder vh;
            // The holder is created once per inflated row and stored as the view's tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_add_student, null);
                vh.headerImage = (ImageView) view.findViewById(R.id.iv_header);
                vh.nameText = (TextView) view.findViewById(R.id.tv_name);
                vh.checkIcon = (ImageView) view.findViewById(R.id.iv_cb);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            // The position tag and default avatar are reset before the async load, so a recycled
            // row does not keep the previous student's picture.
            vh.headerImage.setTag(position);
            vh.headerImage.setImageResource(R.drawable.icon_parent_header_default);

            String url = students.get(position).studentImg;
            if (url != null && !url.trim().isEmpty()) {
                loadCircleImage(url, vh.headerImage, position);
            }

            vh.nameText.setText(students.get(position).studentName);

            if (students.get(position).isSelected) {
                vh.checkIcon.setVisibility(View.VISIBLE);
            } else {
                vh.checkIcon.setVisibility(View.GONE);
            }

            // Single selection: every row is unticked, then the tapped one is ticked and redrawn,
            // and the add request is sent for that student.
            view.setOnClickListener(v -> {
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).isSelected = false;
                }
                students.get(position).isSelected = true;
                adapter.notifyDataSetChanged();

                addSelectedStudentToClass(students.get(position).studentName,
                        students.get(position).studentId,
                        students.get(position).userId, students.get(position).studentImg);
            });
            return view;
        }

        class ViewHolder {
            ImageView headerImage;
            TextView nameText;
            ImageView checkIcon;
        }
    }
}
