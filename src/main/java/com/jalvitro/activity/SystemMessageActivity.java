/*
 * Shows the signed-in user's system messages and lets the user act on them. On start it asks the
 * server for messages newer than a stored timestamp, saves what it parses through MessageDao, then
 * reloads rows from the database into the shared messages list that backs the adapter. Each row
 * expands when its arrow is tapped, which marks it read both locally and on the server. Rows that
 * need a decision offer accept and reject buttons that go through requestOperate; on accept, class
 * or teacher data from the reply is copied into local tables. A long press deletes a row. Adapter
 * positions index straight into messages, so every change to that list is followed by
 * notifyDataSetChanged.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.MessageBean;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.ApplyStateEditor;
import com.jalvitro.getdata.SystemMessageNumRequest;
import com.jalvitro.getdata.SystemMessageApi;
import com.jalvitro.util.UnreadCounter;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import app.db.ClassDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import app.db.MessageDao;

import constants.PermissionConstants;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back layout; onClick closes the screen only for that
 * view's id.
 */
public class SystemMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Back button area; initViews registers this activity as its click listener.
     */
    private RelativeLayout backLayout;
    private ListView listView;
    private ImageView noMessageImage;
    /**
     * Built in showMessages only when rows exist, so it stays null while the list is empty.
     */
    private MessageAdapter adapter;
    /**
     * Read in initViews with an empty-string default, and used as the owner key in every DAO call,
     * so messages and contacts are stored per user.
     */
    private String userId;
    /**
     * Loading overlay: requestOperate shows it, and showMessages and requestOperate hide it.
     */
    private RelativeLayout progressLayout;
    /**
     * Holds the rows shown on screen. The adapter, the delete dialog and requestOperate all read
     * it by position, so its order must match the ListView.
     */
    private final ArrayList<MessageBean> messages = new ArrayList<>();
    /**
     * Turns each row's createdTime into display text in getView.
     */
    private final TimeUtils dateFormatter = new TimeUtils();

    /**
     * Starts Umeng page tracking.
     */
    @Override
    public void onResumeHook() {
        // Calls the base hook first, then opens the analytics page span that onPauseHook closes.
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    /**
     * Does nothing on this screen.
     * @param context activity context
     */
    @Override
    public void reportPageView(Context context) {
    }

    /**
     * Handle click events for views.
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        // Any other view wired to this listener is ignored.
        if (view.getId() == R.id.rl_back) {
            finish();
        }
    }

    /**
     * Initialize activity views and load messages.
     */
    @Override
    public void initViews() {
        // Runs the base setup before the layout is inflated, so views are looked up only after
        // setContentView.
        super.initViews();
        setContentView(R.layout.activity_systemmessage);
        // Retrieve user ID from preferences
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        // findViewById calls must follow setContentView, or they return null.
        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        noMessageImage = findViewById(R.id.iv_nomessage);
        listView = findViewById(R.id.lv_sysMsg);
        // Starts visible; showMessages hides it once the database rows are loaded.
        progressLayout = findViewById(R.id.rl_progress);
        // Swallow clicks while the progress overlay is shown
        progressLayout.setOnClickListener(view -> {
        });
        // Retrieve the last saved timestamp from preferences for message fetching
        int lastTime = PreferenceHelper.getInt(getApplicationContext(), "last_saved_time", 0);
        // A stored value of 0 (the default when nothing was saved) asks for messages from the
        // start. showMessages later replaces it with the createdTime of the first row shown.
        fetchMessages(lastTime);
    }

    /**
     * Ends Umeng page tracking.
     */
    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    /**
     * Fetch system messages from the backend API.
     * @param lastTime timestamp of the last saved message fetch
     */
    private void fetchMessages(int lastTime) {
        // Fetch system messages from the backend API
        new SystemMessageApi(getApplicationContext()).fetchSystemMessages(lastTime, new SystemMessageApi.SystemMessageCallback() {

            // Does nothing; stored rows are shown from the other callbacks.
            @Override
            public void onSuccess() {
            }

            // This callback receives the raw reply text and does all the parsing. A responseStatus
            // of 0 means the payload is usable; any other status skips saving but still reloads
            // from the database.
            @Override
            public void onError(String msg) {
                // Parse API response and save messages to database
                try {
                    // Invalid JSON throws here and lands in the catch, which only logs; finally
                    // still refreshes the list.
                    JSONObject response = new JSONObject(msg);
                    int responseStatus = response.optInt("responseStatus");
                    if (responseStatus == 0) {
                        JSONObject responseData = response.optJSONObject("responseData");
                        // A success reply with no responseData object throws NullPointerException
                        // here, so nothing is saved.
                        Objects.requireNonNull(responseData);
                        // A missing "message" array gives an empty list, which is still passed to
                        // saveMessages.
                        JSONArray messageObjs = responseData.optJSONArray("message");
                        ArrayList<MessageBean> messageList = new ArrayList<>();
                        if (messageObjs != null) {
                            for (int i = 0; i < messageObjs.length(); i++) {
                                MessageBean message = new MessageBean();
                                // Each field is read from the same array element. optInt and
                                // optString give 0 and "" for missing keys, so a missing
                                // messageMold becomes operateType 0, which getView treats as a row
                                // that needs no decision.
                                message.messageId = messageObjs.optJSONObject(i).optInt("messageId");
                                message.title = messageObjs.optJSONObject(i).optString("title");
                                message.content = messageObjs.optJSONObject(i).optString("content");
                                message.createdTime = messageObjs.optJSONObject(i).optInt("createdTime");
                                message.operateType = messageObjs.optJSONObject(i).optInt("messageMold");
                                message.operateStatus = messageObjs.optJSONObject(i).optInt("applyType");
                                message.classId = messageObjs.optJSONObject(i).optInt("classId");
                                // The server's userId and applyNum fields are stored as teacherId
                                // and teacherPhone; requestOperate later sends teacherPhone back
                                // as the applicant number.
                                message.teacherId = messageObjs.optJSONObject(i).optInt("userId");
                                message.teacherPhone = messageObjs.optJSONObject(i).optString("applyNum");
                                messageList.add(message);
                            }
                        }
                        // Save messages to the database
                        new MessageDao(getApplicationContext()).saveMessages(userId, messageList);
                        // Unread count is reset only after a successful save. Error statuses and
                        // parse failures leave it unchanged.
                        UnreadCounter.resetUnread(getApplicationContext());
                    }
                } catch (Exception e) {
                    // Log error if API response parsing fails
                    LogUtils.logInfo(getClass(), "获取消息列表-异常：" + e.getMessage());
                } finally {
                    // Load and display messages from the database
                    showMessages(1);
                }
            }

            // Also reloads from the database, with the same argument as the parsing path.
            @Override
            public void onComplete() {
                // Load and display messages from the database
                showMessages(1);
            }
        });
    }

    /**
     * Display messages in the list view.
     * @param statusValue value passed to the message query
     */
    private void showMessages(int statusValue) {
        // Asks MessageDao for this user's rows, passing statusValue as the filter; both callers
        // pass 1. addAll appends to what is already in messages rather than replacing it.
        List<MessageBean> dbMessages = new MessageDao(getApplicationContext()).queryMessages(userId, statusValue);
        messages.addAll(dbMessages);
        // The overlay is hidden on both paths, empty or not.
        progressLayout.setVisibility(View.GONE);
        if (!messages.isEmpty()) {
            noMessageImage.setVisibility(View.GONE);
            // A new adapter is set on every non-empty load; it reads the shared messages list
            // directly.
            adapter = new MessageAdapter();
            listView.setAdapter(adapter);
            // Remember the newest message time for the next fetch
            PreferenceHelper.putInt(getApplicationContext(), "last_saved_time", messages.get(0).createdTime);
            // The long-press index is the list position, which equals the index into messages
            // because getItemId returns the position and nothing else is added to the list.
            // Returning true consumes the event so no normal click follows.
            listView.setOnItemLongClickListener((adapterView, view, i, l) -> {
                showDeleteDialog(i);
                return true;
            });
        } else {
            // Empty case: the list is hidden and the placeholder image shown instead. Stored
            // timestamp and adapter are left untouched.
            listView.setVisibility(View.GONE);
            noMessageImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show a dialog to confirm deletion of a message.
     * @param position position of the message in the list
     */
    private void showDeleteDialog(final int position) {
        // Built empty, then filled with a custom view after show().
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
        TextView content = dialogView.findViewById(R.id.tv_dialog_content);
        // Prompt asks whether to delete this message.
        content.setText("删除这条消息？");
        // Cancel only dismisses; the isShowing check means a second tap does nothing.
        dialogView.findViewById(R.id.tv_cancle).setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        // Confirm deletes only while the dialog is still showing, so a double tap cannot delete
        // twice. position was captured when the dialog opened and must still match the row in
        // messages.
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Delete the message from the database and the list
                new MessageDao(getApplicationContext()).deleteMessage(messages.get(position).messageId);
                // The row is removed from the database before the list. Removing the list entry
                // shifts later positions down by one before the adapter is refreshed.
                messages.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        // Tapping outside closes the dialog without deleting.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The content view is set on the window only after show() has created it.
        dialog.getWindow().setContentView(dialogView);
    }

    /**
     * Save class information to the database.
     * @param response JSON object containing the class information
     */
    private void saveClassInfo(JSONObject response) {
        // Any error, including the requireNonNull checks and a null first element, is caught and
        // only logged. Whatever was written before the error stays written.
        try {
            AndroidUtils utils = new AndroidUtils();
            // Here responseData is expected to be an array whose first element describes the
            // class. An empty array makes classData null and fails on the next read.
            JSONArray responseData = response.optJSONArray("responseData");
            Objects.requireNonNull(responseData);
            JSONObject classData = responseData.optJSONObject(0);
            int classId = classData.optInt("classId");
            // Check if the class already exists in the database
            boolean classExists = new ClassDao(getApplicationContext()).ifClassExist(userId, classId);
            if (!classExists) {
                ClassBean newClass = new ClassBean();
                newClass.classId = classId;
                newClass.className = classData.optString("className");
                newClass.classNumber = classData.optString("classNumber");
                newClass.createTime = classData.optInt("createTime");
                // Save the class to the database
                boolean saved = new ClassDao(getApplicationContext()).addClass(userId, newClass);
                // Students, teachers and the broadcast all depend on the class insert succeeding;
                // if addClass returns false, they are skipped.
                if (saved) {
                    JSONArray studentObjs = classData.optJSONArray("studentInfo");
                    // A missing or empty studentInfo array skips the student insert, but teachers
                    // and the broadcast still follow.
                    if (studentObjs != null && studentObjs.length() > 0) {
                        List<Student> students = new ArrayList<>();
                        for (int i = 0; i < studentObjs.length(); i++) {
                            Student student = new Student();
                            student.classId = classId;
                            student.studentId = studentObjs.optJSONObject(i).optInt("studentId");
                            student.studentName = studentObjs.optJSONObject(i).optString("studentName");
                            student.parentNumber = studentObjs.optJSONObject(i).optString("parentNumber");
                            // Stores the initial from getPinyinInitial for each name, worked out
                            // per row with the shared utils instance.
                            student.firstName = utils.getPinyinInitial(student.studentName);
                            students.add(student);
                        }
                        new StudentDao(getApplicationContext()).addStudents(userId, students);
                    }
                    JSONArray teacherObjs = classData.optJSONArray("teacherInfo");
                    // Same rule as students: teachers are inserted only when the array is present
                    // and non-empty.
                    if (teacherObjs != null && teacherObjs.length() > 0) {
                        List<Teacher> teachers = new ArrayList<>();
                        for (int i = 0; i < teacherObjs.length(); i++) {
                            Teacher teacher = new Teacher();
                            teacher.classId = classId;
                            teacher.teacherId = teacherObjs.optJSONObject(i).optInt("teacherId");
                            teacher.teacherName = teacherObjs.optJSONObject(i).optString("teacherName");
                            teacher.teacherPhone = teacherObjs.optJSONObject(i).optString("teacherPhone");
                            teacher.firstName = utils.getPinyinInitial(teacher.teacherName);
                            teachers.add(teacher);
                        }
                        new TeacherDao(getApplicationContext()).addTeachers(userId, teachers);
                    }
                    // Broadcast the addition of the new class
                    Intent intent = new Intent();
                    // Sent only for a newly saved class, with its id as the classId extra. Only
                    // receivers holding BROADCAST_PERMISSION get it.
                    intent.setAction("com.jalvitro.action.add_class");
                    intent.putExtra("classId", classId);
                    // sendBroadcast with a permission string limits delivery to receivers that
                    // hold that permission.
                    sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
                }
            }
        } catch (Exception e) {
            // Log error if class info saving fails
            LogUtils.logInfo(getClass(), "解析班级信息异常：" + e.getMessage());
        }
    }

    /**
     * Save teacher information to the database.
     * @param response JSON object containing the teacher information
     */
    private void saveTeacherInfo(JSONObject response) {
        // Unlike saveClassInfo, responseData here is read as a single object, not an array.
        try {
            // optJSONObject returns null when the key is absent or not an object; the null check
            // in the condition then skips the insert.
            JSONObject teacherData = response.optJSONObject("responseData");
            // The same DAO instance does both the existence check and the insert.
            TeacherDao teacherDbHelper = new TeacherDao(getApplicationContext());
            // Check if the teacher already exists in the database
            if (teacherData != null && !teacherDbHelper.existsTeacher(userId, teacherData.optInt("classId"), teacherData.optInt("teacherId"))) {
                // The one teacher is wrapped in a list because addTeachers takes a list. The phone
                // comes from phoneNumber, not teacherPhone.
                List<Teacher> teachers = new ArrayList<>();
                Teacher teacher = new Teacher();
                teacher.classId = teacherData.optInt("classId");
                teacher.teacherId = teacherData.optInt("teacherId");
                teacher.teacherName = teacherData.optString("teacherName");
                teacher.teacherPhone = teacherData.optString("phoneNumber");
                teacher.firstName = new AndroidUtils().getPinyinInitial(teacher.teacherName);
                teachers.add(teacher);
                teacherDbHelper.addTeachers(userId, teachers);
            }
        } catch (Exception e) {
            // Log error if teacher info saving fails
            LogUtils.logInfo(getClass(), "解析教师信息异常：" + e.getMessage());
        }
    }

    /**
     * Perform an operation (accept or reject) on a message.
     * @param position position of the message in the list
     * @param messageId message ID
     * @param teacherPhone applicant number of the message
     * @param classId class ID
     * @param operateType operation type
     * @param operateStatus operation status (1: accept, 2: reject)
     */
    private void requestOperate(final int position, final int messageId,
                                String teacherPhone, final int classId,
                                final int operateType, final int operateStatus) {
        // Sends the decision to the server. The three callbacks split the work: onSuccess shows
        // the overlay, onFailure handles the reply text, and onComplete shows a network-error
        // toast.
        new ApplyStateEditor(getApplicationContext()).editApplyState(messageId, teacherPhone, classId, operateType, operateStatus, new ApplyStateEditor.ApplyStateCallback() {
            @Override
            public void onSuccess() {
                // Shows the overlay; onFailure's finally is the place that hides it.
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String msg) {
                // A responseStatus of 0 stores the chosen status. Any other status stores 3, which
                // getView shows as expired.
                try {
                    JSONObject response = new JSONObject(msg);
                    if (response.optInt("responseStatus") == 0) {
                        // The new status is written to the database, the in-memory row and the
                        // adapter, so the buttons give way to a status label on the next redraw.
                        ContentValues cv = new ContentValues();
                        cv.put("operate_status", operateStatus);
                        MessageDao messageDbHelper = new MessageDao(getApplicationContext());
                        messageDbHelper.updateMessage(messageId, cv);
                        // position indexes the shared list. If a row above was deleted after this
                        // request started, this may update a different row.
                        messages.get(position).operateStatus = operateStatus;
                        adapter.notifyDataSetChanged();
                        // Only an accept copies data. Types 1 and 3 read a class array through
                        // saveClassInfo; type 2 reads a teacher object through saveTeacherInfo.
                        // Any other type just updates the status.
                        if (operateStatus == 1) {
                            if (operateType == 1) {
                                LogUtils.logInfo(getClass(), "移交班级...........");
                                saveClassInfo(response);
                            } else if (operateType == 2) {
                                LogUtils.logInfo(getClass(), "任课老师加入班级...........");
                                saveTeacherInfo(response);
                            } else if (operateType == 3) {
                                LogUtils.logInfo(getClass(), "班主任添加任课教师...........");
                                saveClassInfo(response);
                            }
                        }
                    } else {
                        // Non-zero status: a missing responseError object throws
                        // NullPointerException, which is caught and logged, so the row is then not
                        // marked 3.
                        JSONObject errorObj = response.optJSONObject("responseError");
                        Objects.requireNonNull(errorObj);
                        String message = errorObj.optString("errorMsg");
                        // optString never returns null, so the toast is shown even when errorMsg
                        // is missing; its text is then empty.
                        if (message != null) {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), message);
                        }
                        ContentValues cv = new ContentValues();
                        // Mark the operation as expired
                        cv.put("operate_status", 3);
                        MessageDao messageDbHelper = new MessageDao(getApplicationContext());
                        messageDbHelper.updateMessage(messageId, cv);
                        messages.get(position).operateStatus = 3;
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    LogUtils.logInfo(getClass(), "处理消息异常：" + e.getMessage());
                } finally {
                    // Hides the overlay whether the reply was handled, refused or failed to parse.
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                // Shows a short network-error toast.
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), "网络异常");
            }
        });
    }

    /**
     * Mark a message as read.
     * @param messageId the ID of the message to mark as read
     */
    private void requestMarkRead(int messageId) {
        // Reports messageId to the server as read. The listener ignores every callback, so the
        // local read flag set in getView does not depend on the reply.
        new SystemMessageNumRequest(getApplicationContext()).requestSystemMessageNum(messageId, new SystemMessageNumRequest.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String str) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Custom adapter for system messages.
     */
    public class MessageAdapter extends BaseAdapter {

        /**
         * Row count follows the shared messages list, so deletes and adds show up after
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return messages.size();
        }

        /**
         * Get a message item at a specific position.
         * @param position position of the message in the list
         * @return message item
         */
        @Override
        public Object getItem(int position) {
            // Returns the shared bean itself, so changes through it affect the list.
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the long-press listener relies on the two being the
            // same.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so the ten findViewById lookups
            // happen only when a row is first inflated.
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; layout params are then applied when the ListView
                // attaches the row.
                view = View.inflate(getApplicationContext(), R.layout.item_system_message, null);
                holder.titleView = view.findViewById(R.id.tv_title);
                holder.timeView = view.findViewById(R.id.tv_time);
                holder.arrowLayout = view.findViewById(R.id.ll_arrow);
                holder.arrowImage = view.findViewById(R.id.iv_arrow);
                holder.contentLayout = view.findViewById(R.id.rl_content);
                holder.contentView = view.findViewById(R.id.tv_content);
                holder.buttonLayout = view.findViewById(R.id.rl_btn);
                holder.okButton = view.findViewById(R.id.btn_ok);
                holder.cancelButton = view.findViewById(R.id.btn_cancel);
                holder.statusView = view.findViewById(R.id.tv_operateStatus);
                view.setTag(holder);
            } else {
                view = convertView;
                // The tag is always a ViewHolder because only the branch above creates rows.
                holder = (ViewHolder) view.getTag();
            }

            // A null title leaves the recycled row's old text and colour as they were.
            if (messages.get(position).title != null) {
                holder.titleView.setText(messages.get(position).title);
                // read 0 is unread and drawn in the green accent; any other value uses the grey
                // read colour.
                if (messages.get(position).read == 0) {
                    holder.titleView.setTextColor(Color.parseColor("#26c972"));
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#585858"));
                }
            }
            // Format and display the message creation time
            holder.timeView.setText(dateFormatter.formatWithPattern(
                    (long) messages.get(position).createdTime * 1000,
                    "yyyy-MM-dd  HH:mm", "MMM d, yyy HH:mm"));
            // Manage expandable content visibility
            if (messages.get(position).show) {
                // Expansion state lives in the bean's show flag, not in the view, so a recycled
                // row is redrawn correctly for its new position.
                holder.arrowImage.setBackgroundResource(R.drawable.icon_arrow_up);
                holder.contentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.arrowImage.setBackgroundResource(R.drawable.icon_arrow);
                holder.contentLayout.setVisibility(View.GONE);
            }
            // Set again on every bind so it always refers to this call's position and holder. Both
            // the view and the bean are toggled, which saves a full redraw.
            holder.arrowLayout.setOnClickListener(view12 -> {
                // Toggle content visibility on arrow click
                if (messages.get(position).show) {
                    messages.get(position).show = false;
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.arrowImage.setBackgroundResource(R.drawable.icon_arrow);
                } else {
                    messages.get(position).show = true;
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.arrowImage.setBackgroundResource(R.drawable.icon_arrow_up);
                }
                // Mark the message as read if it was unread
                if (messages.get(position).read == 0) {
                    // Marks the row read in memory, then in the database, then on the server. The
                    // read check stops a second tap from repeating the writes.
                    messages.get(position).read = 1;
                    holder.titleView.setTextColor(Color.parseColor("#585858"));
                    ContentValues values = new ContentValues();
                    values.put("read", 1);
                    MessageDao messageDao = new MessageDao(getApplicationContext());
                    messageDao.updateMessage(messages.get(position).messageId, values);

                    // Sent only the first time the row changes from unread to read.
                    requestMarkRead(messages.get(position).messageId);
                }
            });
            // Display message content
            if (messages.get(position).content != null) {
                // A null content skips the whole button and status block, so a recycled row keeps
                // its previous button and label state.
                holder.contentView.setText(messages.get(position).content);
                // Show accept/reject buttons for actionable messages
                if (messages.get(position).operateType > 0 && messages.get(position).operateStatus == 0) {
                    // Messages that require operations
                    holder.contentView.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Buttons appear only while operateType > 0 and operateStatus is 0. Example:
                    // operateType 2 with status 0 shows the buttons; with status 1 it shows the
                    // green label.
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.GONE);
                    // Accept sends status 1. Each field is read at click time from the bean at
                    // this position.
                    holder.okButton.setOnClickListener(v -> {
                        // Perform "accept" operation
                        requestOperate(position, messages.get(position).messageId, messages.get(position).teacherPhone, messages.get(position).classId, messages.get(position).operateType, 1);
                    });
                    // Reject sends status 2 with the same fields as accept.
                    holder.cancelButton.setOnClickListener(v -> {
                        // Perform "reject" operation
                        requestOperate(position, messages.get(position).messageId, messages.get(position).teacherPhone, messages.get(position).classId, messages.get(position).operateType, 2);
                    });
                } else {
                    // Messages already operated or those without operations
                    holder.contentView.setGravity(Gravity.NO_GRAVITY);
                    // Rows that are already decided, or have no decision to make, hide the
                    // buttons.
                    holder.buttonLayout.setVisibility(View.GONE);
                    // operateType 0 means no decision, so the status label is hidden as well.
                    if (messages.get(position).operateType > 0) {
                        holder.statusView.setVisibility(View.VISIBLE);
                        // Display operation status
                        if (messages.get(position).operateStatus == 1) {
                            // Status 1, accepted: green label.
                            holder.statusView.setText("已接收");
                            holder.statusView.setTextColor(Color.parseColor("#1fbf69"));
                        } else if (messages.get(position).operateStatus == 2) {
                            // Status 2, rejected: red label.
                            holder.statusView.setText("已拒绝");
                            holder.statusView.setTextColor(Color.parseColor("#f85757"));
                        } else {
                            // Any other status, including the 3 set when the server refuses, shows
                            // the grey expired label.
                            holder.statusView.setText("已失效");
                            holder.statusView.setTextColor(Color.parseColor("#ACACAC"));
                        }
                    } else {
                        holder.statusView.setVisibility(View.GONE);
                    }
                }
            }
            // Returns the same view object that was bound above, whether new or recycled.
            return view;
        }

        /**
         * ViewHolder for optimizing list item views.
         */
        public class ViewHolder {
            /**
             * Title; its colour marks read versus unread.
             */
            TextView titleView;
            /**
             * Formatted creation time.
             */
            TextView timeView;
            /**
             * Its background drawable shows up or down to match the expand state.
             */
            ImageView arrowImage;
            /**
             * Tap target that expands or collapses the row.
             */
            LinearLayout arrowLayout;
            /**
             * Body area that the show flag hides or reveals.
             */
            LinearLayout contentLayout;
            /**
             * Message text; centred while buttons are shown.
             */
            TextView contentView;
            /**
             * Holds the accept and reject buttons; shown only for pending rows.
             */
            LinearLayout buttonLayout;
            /**
             * Accept, sending status 1.
             */
            Button okButton;
            /**
             * Reject, sending status 2.
             */
            Button cancelButton;
            /**
             * Outcome label for decided rows; hidden for pending rows and for rows with
             * operateType 0.
             */
            TextView statusView;
        }
    }
}
