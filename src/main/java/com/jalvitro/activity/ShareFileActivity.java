/*
 * Lets the user pick recipients for forwarding the DataFile passed in the intent, then sends it
 * through ShareMessageApi after a confirmation dialog. Recipients can be whole classes, single
 * students inside a class, whole groups, and contacts listed as teachers. initViews binds the
 * views and installs the search and backspace handlers, then loadIntentData and loadData fill the
 * classes, groups and friends lists from the local DAOs. Each adapter's row click edits the
 * selection flags on those shared model objects, keeps selectedKeys (an ordered list of tag
 * strings) in step, and redraws the name tags through FlowTagLayout. On confirm, the ids sent are
 * built from the flags, while the keys only supply the names shown in the dialog; the sending flag
 * blocks back navigation and a second send until the request answers.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.DataFile;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.Student;
import app.db.ClassDao;
import app.db.ContactDao;
import app.db.StudentDao;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.ShareMessageApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FlowTagLayout;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.xwidget.ToastPopup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the title bar's back and OK buttons and the three
 * select-all header rows all go through the single switch in onClick.
 */
public class ShareFileActivity extends BaseActivity implements OnClickListener {
    /**
     * Read from preferences in initViews with an empty-string default; every DAO query in loadData
     * is scoped by this value as-is.
     */
    private String userId;
    private ScrollView mainScroll;
    private HorizontalScrollView nameContainerScroll;
    private LinearLayout nameContainer;
    private ImageView searchIcon;
    private EditText searchEdit;

    private RelativeLayout classSelectLayout;
    private CheckBox classCheckAll;
    private ListView classMembersList;
    private RelativeLayout groupSelectLayout;
    private CheckBox groupCheckAll;
    private ListView groupMembersList;
    private RelativeLayout teacherSelectLayout;
    private CheckBox teacherCheckAll;
    private ListView teacherMembersList;
    private ScrollView searchScroll;
    private ListView classSearchList;
    private ListView groupSearchList;
    private ListView teacherSearchList;
    /**
     * Overlay shown while a forward request runs. Its touch listener consumes every event, so the
     * lists underneath cannot be changed mid-send.
     */
    private RelativeLayout layerLayout;
    private TextView emptyText;
    /**
     * Model lists loaded once in loadData and shared by the main adapters, the search filter, the
     * backspace handler and the submit step. Selection lives in their checked and isSelected
     * flags, so these objects, not selectedKeys, decide which ids are sent.
     */
    private ArrayList<ClassBean> classes;
    /**
     * Filled by the second ClassDao.listClasses call, so groups are ClassBean objects too; for
     * them only classId, className and checked are used.
     */
    private ArrayList<ClassBean> groups;
    private ArrayList<Friend> friends;
    /**
     * Created with the activity, before loadData runs. They read the outer lists only in getCount,
     * getItem and getView, so they can exist early and report zero rows while a list is still
     * null.
     */
    private ClassListAdapter classAdapter = new ClassListAdapter();
    private GroupAdapter groupAdapter = new GroupAdapter();
    private FriendAdapter friendAdapter = new FriendAdapter();
    private String searchKeyword;
    /**
     * Ordered tag keys, newest last, one per picked entry. Formats: class or group "classId" +
     * "id&name" + name; student "classId" + "id&id" + "studentId" + "id&name" + name; teacher
     * "tIdt&id" + "userId" + "id&name" + name. Every add and remove rebuilds the string the same
     * way, and the backspace parser and the confirm text split on these separators, so all of them
     * must stay in sync.
     */
    private ArrayList<String> selectedKeys = new ArrayList<>();
    /**
     * True from sendForward until onResponse or onError. It stops back press, the back button and
     * a second sendForward call.
     */
    private boolean sending = false;
    /**
     * Set from the "file" intent extra in loadIntentData; its id is passed as the message id when
     * sending.
     */
    DataFile dataFile;

    /**
     * Umeng page timing: onPageStart here and onPageEnd in onPauseHook use the same page name so
     * the two calls pair up.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("Forwarding message page"); //统计页面，"Forwarding message page"为页面名称
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("Forwarding message page");
    }

    /**
     * Uses the same page name as the Umeng calls, so all three reports refer to one page.
     */
    @Override
    public void reportPageView(Context context) {
        // 页面访问上报
        PageLogApi.logPage(context, "Forwarding message page");
    }

    /**
     * Must finish before any adapter or listener can fire. It binds every view field the adapters
     * touch, installs the search and backspace handlers, and only then calls loadIntentData and
     * loadData, because loadData sets adapters on the bound lists.
     */
    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_share_file);

        // 获取用户的标识
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");

        // 导航栏
        findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.forward_to));
        // The title bar's right text acts as the OK button; its clicks reach onClick under
        // tv_title_right, which builds the recipient ids and opens the confirm dialog.
        TextView rightText = (TextView) findViewById(R.id.tv_title_right);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.ok));
        rightText.setOnClickListener(this);

        // 内容
        mainScroll = (ScrollView) findViewById(R.id.sv_layout);
        nameContainerScroll = (HorizontalScrollView) findViewById(R.id.hs_name_container);
        nameContainer = (LinearLayout) findViewById(R.id.ll_name_container);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        // The three header rows receive the clicks, not their CheckBoxes. onClick sets each
        // check-all box by hand, so the box mirrors the section's state rather than driving it.
        classSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_class);
        classSelectLayout.setOnClickListener(this);
        classCheckAll = (CheckBox) findViewById(R.id.cb_check_all_class);
        classMembersList = (ListView) findViewById(R.id.lv_class_members);
        groupSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_group);
        groupSelectLayout.setOnClickListener(this);
        groupCheckAll = (CheckBox) findViewById(R.id.cb_check_all_group);
        groupMembersList = (ListView) findViewById(R.id.lv_group_members);
        teacherSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_teacher);
        teacherSelectLayout.setOnClickListener(this);
        teacherCheckAll = (CheckBox) findViewById(R.id.cb_check_all_teacher);
        teacherMembersList = (ListView) findViewById(R.id.lv_teacher_members);

        // Search results have their own ScrollView and three lists. Typing swaps which ScrollView
        // is visible instead of changing the main lists' adapters or data.
        searchScroll = (ScrollView) findViewById(R.id.sv_layout_search);
        classSearchList = (ListView) findViewById(R.id.lv_class_members_search);
        groupSearchList = (ListView) findViewById(R.id.lv_group_members_search);
        teacherSearchList = (ListView) findViewById(R.id.lv_teacher_members_search);

        layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);
        emptyText = (TextView) findViewById(R.id.tv_nothinng);

        // Returning true consumes every touch on the overlay, so while it is visible during a send
        // nothing behind it reacts.
        layerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Only the after-change hook does work; the other two hooks stay empty because the filter
        // needs the final text of the field.
        searchEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onAfterChanged(Editable s) {

                searchKeyword = searchEdit.getText().toString();

                // A blank or whitespace-only query restores the main view. Setting the adapters
                // again makes the main lists redraw, which picks up any selections made in the
                // search lists, since those change the same model objects.
                if (searchKeyword == null || searchKeyword.trim().equals("")) {

                    classMembersList.setAdapter(classAdapter);
                    groupMembersList.setAdapter(groupAdapter);
                    teacherMembersList.setAdapter(friendAdapter);

                    searchScroll.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    mainScroll.setVisibility(View.VISIBLE);
                } else {// 展示搜索出来的班级
                    // Class filter. A class whose name contains the query is added whole, as the
                    // original object. Otherwise a new ClassBean holds only the matching students
                    // and is added only if at least one matched. Example with query "ab":
                    // studentName "Xab" matches by contains, "XAB" does not because contains is
                    // case-sensitive, and a student whose firstName is "AB" matches through
                    // equalsIgnoreCase.
                    ArrayList<ClassBean> searchResultClasses = new ArrayList<ClassBean>();
                    for (int i = 0; i < classes.size(); i++) {
                        if (classes.get(i).className.contains(searchKeyword)) {
                            ClassBean classBean = classes.get(i);
                            searchResultClasses.add(classBean);
                        } else {
                            // The copy shares its Student objects with the original, so selecting
                            // a student in the results flags the original Student too. Only the
                            // ClassBean itself is new, which is why ClassSearchAdapter swaps it
                            // for the original before toggling the class.
                            ClassBean classBean = new ClassBean();
                            classBean.classId = classes.get(i).classId;
                            classBean.className = classes.get(i).className;
                            boolean haveOne = false;
                            classBean.studentInfo = new ArrayList<Student>();
                            for (int j = 0; j < classes.get(i).studentInfo.size(); j++) {
                                if (classes.get(i).studentInfo.get(j).studentName.contains(searchKeyword)) {
                                    haveOne = true;
                                    classBean.studentInfo.add(classes.get(i).studentInfo.get(j));
                                } else if (classes.get(i).studentInfo.get(j).firstName.equalsIgnoreCase(searchKeyword)) {
                                    haveOne = true;
                                    classBean.studentInfo.add(classes.get(i).studentInfo.get(j));
                                }
                            }
                            if (haveOne) {
                                searchResultClasses.add(classBean);
                            }
                        }

                    }
                    // An empty result clears the list's adapter, so rows from the previous query
                    // do not linger; the group and teacher results below do the same.
                    if (searchResultClasses.size() > 0) {
                        classSearchList.setAdapter(new ClassSearchAdapter(searchResultClasses));
                    } else {
                        classSearchList.setAdapter(null);
                    }


                    // 展示搜索出来的组
                    ArrayList<ClassBean> searchResultGroups = new ArrayList<ClassBean>();
                    // Groups are matched on their name only; there are no members to search.
                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).className.contains(searchKeyword)) {
                            ClassBean groupBean = groups.get(i);
                            searchResultGroups.add(groupBean);
                        }
                    }
                    if (searchResultGroups.size() > 0) {
                        groupSearchList.setAdapter(new GroupSearchAdapter(searchResultGroups));
                    } else {
                        groupSearchList.setAdapter(null);
                    }


                    // 展示搜索出来的教师
                    ArrayList<Friend> searchResults = new ArrayList<Friend>();
                    // Teachers are matched on userName with a case-sensitive contains, with no
                    // first-name rule as students have.
                    for (int i = 0; i < friends.size(); i++) {
                        if (friends.get(i).userName.contains(searchKeyword)) {
                            Friend friend = friends.get(i);
                            searchResults.add(friend);
                        }
                    }

                    if (searchResults.size() > 0) {
                        teacherSearchList.setAdapter(new FriendSearchAdapter(searchResults));
                    } else {
                        teacherSearchList.setAdapter(null);
                    }

                    // The empty label shows only when all three sections found nothing. Otherwise
                    // the search ScrollView replaces the main one, even if one or two of its
                    // sections are empty.
                    if (searchResultClasses.size() <= 0 && searchResultGroups.size() <= 0 && searchResults.size() <= 0) {
                        searchScroll.setVisibility(View.GONE);
                        mainScroll.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        mainScroll.setVisibility(View.GONE);
                        searchScroll.setVisibility(View.VISIBLE);
                    }
                }

            }

        }));

        // Backspace in an empty search field removes the newest tag, the last entry in
        // selectedKeys, and clears the flag it stands for. Any other key, or backspace while text
        // remains, returns false so the EditText edits its text as usual.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one press removes one tag instead of two for the
                // down and up events.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                    String text = searchEdit.getText().toString();
                    if (selectedKeys.size() > 0 && text.equals("")) {
                        // Keeps the id part before "id&name". Examples: "5id&id7id&nameS" gives
                        // "5id&id7" (student), "tIdt&id12id&nameT" gives "tIdt&id12" (teacher),
                        // and "5id&nameClass A" gives "5" (class or group).
                        String modleString = selectedKeys.get(selectedKeys.size() - 1).split("id&name")[0];
                        // Student id parts are tested first, teacher ones second; anything else
                        // falls to the last branch, which parses the whole id part as one number.
                        if (modleString.contains("id&id")) {// 找到要删除的学生
                            // Splitting on "id&id" yields the class id and the student id. The
                            // class is found first and the student is searched only inside it,
                            // matching how student keys are built per class.
                            int classId = Integer.parseInt(modleString.split("id&id")[0]);
                            int studentId = Integer.parseInt(modleString.split("id&id")[1]);
                            for (int i = 0; i < classes.size(); i++) {
                                if (classes.get(i).classId == classId) {
                                    for (int j = 0; j < classes.get(i).studentInfo.size(); j++) {
                                        if (classes.get(i).studentInfo.get(j).studentId == studentId) {
                                            classes.get(i).studentInfo.get(j).isSelected = false;
                                            classAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }

                        } else if (modleString.contains("t&id")) {// 找到要删除的教师
                            // Splitting "tIdt&id12" on "t&id" gives "tId" and "12", so index 1
                            // holds the userId. Friend.userId is a String, so each one is parsed
                            // to compare numerically.
                            int teacherId = Integer.parseInt(modleString.split("t&id")[1]);
                            for (int j = 0; j < friends.size(); j++) {
                                if (Integer.parseInt(friends.get(j).userId) == teacherId) {
                                    friends.get(j).isSelected = false;
                                    friendAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {// 班级和组的删除
                            // Class ids are tried first. Groups are searched only when no class
                            // matched. Unchecking any single entry also clears that
                            // section's check-all box.
                            int classOrGroupId = Integer.parseInt(modleString);
                            boolean classFound = false;
                            for (int i = 0; i < classes.size(); i++) {
                                if (classes.get(i).classId == classOrGroupId) {// 找到要删除的班级
                                    classes.get(i).checked = false;
                                    if (classCheckAll.isChecked()) {// 全选按钮取消关闭
                                        classCheckAll.setChecked(false);
                                    }
                                    classAdapter.notifyDataSetChanged();
                                    classFound = true;
                                    break;
                                }
                            }

                            if (!classFound) {// 找到要删除的组
                                for (int j = 0; j < groups.size(); j++) {
                                    if (groups.get(j).classId == classOrGroupId) {
                                        groups.get(j).checked = false;
                                        if (groupCheckAll.isChecked()) {// 全选按钮取消关闭
                                            groupCheckAll.setChecked(false);
                                        }
                                        groupAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }

                        // 从选中的所有成员中删除数据
                        selectedKeys.remove(selectedKeys.size() - 1);
                        // The tags are redrawn from the shortened list, and the search icon shows
                        // again only when no tags remain. Returning true consumes the key so the
                        // empty field does nothing more with it.
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                        if (selectedKeys.size() > 0) {
                            searchIcon.setVisibility(View.GONE);
                        } else {
                            searchIcon.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                }
                return false;
            }


        });
        // Runs last, after every view is bound, because loadData sets adapters on those lists and
        // hides section headers.
        loadIntentData();
        loadData();
    }

    /**
     * Reads the Serializable "file" extra. Any exception from the read or the cast is swallowed,
     * leaving dataFile as it was, which is null on a fresh activity.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                this.dataFile = (DataFile) intent.getSerializableExtra("file");
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first listClasses call fills classes and the second fills groups, and contacts become
     * the teacher list. When a list is null, the group and teacher sections hide their header row,
     * while the class section keeps its row and only gets no adapter.
     */
    private void loadData() {
        ClassDao dao = new ClassDao(getApplicationContext());
        classes = dao.listClasses(userId, 1);
        groups = dao.listClasses(userId, 2);

        // 展示教师列表:联系人列表
        friends = new ContactDao(getApplicationContext()).getContacts(userId);
        // Students are attached to each ClassBean before the adapter is set, so the nested student
        // lists, the search filter and the submit step can all read studentInfo. A new StudentDao
        // is created for each class.
        if (classes != null) {
            for (int i = 0; i < classes.size(); i++) {
                // 获取学生列表
                classes.get(i).studentInfo = new StudentDao(getApplicationContext()).getStudentsByClass(userId, classes.get(i).classId);
            }

            classMembersList.setAdapter(classAdapter);
        }

        if (groups != null) {
            groupMembersList.setAdapter(groupAdapter);
        } else {
            // 如果组不存在，则隐藏组布局
            groupSelectLayout.setVisibility(View.GONE);
        }

        if (friends != null) {
            teacherMembersList.setAdapter(friendAdapter);
        } else {
            teacherSelectLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the filtered classes built by the search watcher, each row nesting a
     * StudentSearchAdapter. Its classes field shadows the activity's, so inside this class classes
     * means the filtered list and the full list is reached as ShareFileActivity.this.classes.
     */
    public class ClassSearchAdapter extends BaseAdapter {
        private ArrayList<ClassBean> classes;

        public ClassSearchAdapter(ArrayList<ClassBean> classes) {
            super();
            this.classes = classes;
        }

        @Override
        public int getCount() {
            return classes != null ? classes.size() : 0;
        }

        /**
         * Returns null only for a null entry; an index out of range still throws from
         * ArrayList.get.
         */
        @Override
        public Object getItem(int position) {
            if (classes.get(position) != null) {
                return classes.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the holder stored in its tag. A checked class hides its
         * student list, because picking the whole class replaces per-student picks.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ClassSearchViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ClassSearchViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group1, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                holder.studentList = (ListView) view.findViewById(R.id.lv_students);
                view.setTag(holder);
            } else {
                holder = (ClassSearchViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(classes.get(position).className);

            if (classes.get(position).checked) {
                holder.checkBox.setChecked(true);
                holder.studentList.setVisibility(View.GONE);
            } else {
                holder.checkBox.setChecked(false);
                holder.studentList.setVisibility(View.VISIBLE);
            }

            // A new nested adapter is built on every bind and captured by the click listener, so
            // unchecking the class can refresh this row's student list directly.
            StudentSearchAdapter studentAdapter = new StudentSearchAdapter(classes.get(position));
            holder.studentList.setAdapter(studentAdapter);
            final ClassSearchViewHolder finalHolder = holder;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A filtered copy is swapped for the original class, so the pick reaches the
                    // main list and the request.
                    ArrayList<ClassBean> allClasses = ShareFileActivity.this.classes;
                    for (int i = 0; i < allClasses.size(); i++) {
                        if (allClasses.get(i).classId == classes.get(position).classId) {
                            classes.set(position, allClasses.get(i));
                            break;
                        }
                    }
                    // Unchecking shows the students again and clears each of them together with
                    // their keys, so no student of this class stays selected after the class is
                    // released.
                    if (classes.get(position).checked) {// 变为不选中
                        classes.get(position).checked = false;
                        finalHolder.checkBox.setChecked(false);

                        finalHolder.studentList.setVisibility(View.VISIBLE);
                        for (int i = 0; i < classes.get(position).studentInfo.size(); i++) {
                            classes.get(position).studentInfo.get(i).isSelected = false;
                            selectedKeys.remove(classes.get(position).classId + "id&id"
                                    + classes.get(position).studentInfo.get(i).studentId + "id&name" + classes.get(position).studentInfo.get(i).studentName);
                        }
                        studentAdapter.notifyDataSetChanged();
                        // 取消班级全选状态
                        if (classCheckAll.isChecked()) {
                            classCheckAll.setChecked(false);
                        }
                        // Only the class key is removed here. ArrayList.remove drops the first
                        // equal string and does nothing when the key is absent.
                        selectedKeys.remove(classes.get(position).classId + "id&name" + classes.get(position).className);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                    } else {// 从不选中变为选中
                        // Checking a class first clears its individual student picks and their
                        // keys, then adds one class key. The tag row then shows the class alone,
                        // matching the submit step, which sends a checked class by id and skips
                        // its students.
                        classes.get(position).checked = true;
                        finalHolder.checkBox.setChecked(true);
                        for (int i = 0; i < classes.get(position).studentInfo.size(); i++) {
                            classes.get(position).studentInfo.get(i).isSelected = false;
                            selectedKeys.remove(classes.get(position).classId + "id&id"
                                    + classes.get(position).studentInfo.get(i).studentId + "id&name" + classes.get(position).studentInfo.get(i).studentName);
                        }

                        // 改变显示的学生列表
                        finalHolder.studentList.setVisibility(View.GONE);

                        // 增加标签
                        selectedKeys.add(classes.get(position).classId + "id&name" + classes.get(position).className);

                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                        // 检查如果全选，则改变全选的状态
                        for (int i = 0; i < classes.size(); i++) {
                            if (classes.get(i).checked) {
                                if (i == classes.size() - 1) {
                                    classCheckAll.setChecked(true);
                                }
                            } else {
                                break;
                            }

                        }
                    }

                    if (selectedKeys.size() > 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(View.VISIBLE);
                    }

                    // Clearing the query fires the text watcher with empty text, which hides the
                    // results and rebinds the main lists so they show the new selection.
                    searchEdit.setText("");


                }
            });
            return view;
        }

        public class ClassSearchViewHolder {
            TextView nameText;
            CheckBox checkBox;
            ListView studentList;
        }
    }

    /**
     * Lists the students of one ClassBean, which may be a filtered copy. Its Student objects are
     * the originals, so isSelected changes reach the main lists and the submit step.
     */
    public class StudentSearchAdapter extends BaseAdapter {
        private ClassBean classBean;

        public StudentSearchAdapter(ClassBean classBean) {
            super();
            this.classBean = classBean;
        }

        @Override
        public int getCount() {
            return classBean != null && classBean.studentInfo != null ? classBean.studentInfo.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (classBean.studentInfo.get(position) != null) {
                return classBean.studentInfo.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StudentSearchViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new StudentSearchViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group2, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                view.setTag(holder);
            } else {
                holder = (StudentSearchViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(classBean.studentInfo.get(position).studentName);

            if (classBean.studentInfo.get(position).isSelected) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            final StudentSearchViewHolder finalHolder = holder;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Student keys use the classId of the ClassBean passed in. A filtered copy
                    // keeps the original classId, so the key equals the one the main list builds
                    // and can be removed from either view.
                    if (classBean.studentInfo.get(position).isSelected) {// 变为不选中
                        classBean.studentInfo.get(position).isSelected = false;
                        finalHolder.checkBox.setChecked(false);

                        selectedKeys.remove(classBean.classId + "id&id" + classBean.studentInfo.get(position).studentId + "id&name" + classBean.studentInfo.get(position).studentName);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                    } else {// 从不选中变为选中
                        classBean.studentInfo.get(position).isSelected = true;
                        finalHolder.checkBox.setChecked(true);

                        // 加学生标签
                        selectedKeys.add(classBean.classId + "id&id" + classBean.studentInfo.get(position).studentId + "id&name" + classBean.studentInfo.get(position).studentName);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                    }
                    if (selectedKeys.size() > 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(View.VISIBLE);
                    }

                    // As in the class result rows, clearing the query returns to the main view
                    // after each pick.
                    searchEdit.setText("");
                }
            });
            return view;
        }

        public class StudentSearchViewHolder {
            TextView nameText;
            CheckBox checkBox;
        }
    }

    /**
     * Nested student list of one class row in the main view. It toggles students the same way as
     * StudentSearchAdapter but leaves the search field alone, because the main view only shows
     * while the query is blank.
     */
    public class ClassStudentAdapter extends BaseAdapter {
        private ClassBean classBean;

        public ClassStudentAdapter(ClassBean classBean) {
            super();
            this.classBean = classBean;
        }

        @Override
        public int getCount() {
            return classBean != null && classBean.studentInfo != null ? classBean.studentInfo.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (classBean.studentInfo.get(position) != null) {
                return classBean.studentInfo.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ClassStudentViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ClassStudentViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group2, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                view.setTag(holder);
            } else {
                holder = (ClassStudentViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(classBean.studentInfo.get(position).studentName);

            if (classBean.studentInfo.get(position).isSelected) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            final ClassStudentViewHolder finalHolder = holder;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (classBean.studentInfo.get(position).isSelected) {// 变为不选中
                        classBean.studentInfo.get(position).isSelected = false;
                        finalHolder.checkBox.setChecked(false);

                        selectedKeys.remove(classBean.classId + "id&id" + classBean.studentInfo.get(position).studentId + "id&name" + classBean.studentInfo.get(position).studentName);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                    } else {// 从不选中变为选中
                        classBean.studentInfo.get(position).isSelected = true;
                        finalHolder.checkBox.setChecked(true);

                        // 加学生标签
                        selectedKeys.add(classBean.classId + "id&id" + classBean.studentInfo.get(position).studentId + "id&name" + classBean.studentInfo.get(position).studentName);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                    }
                    if (selectedKeys.size() > 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
            return view;
        }

        public class ClassStudentViewHolder {
            TextView nameText;
            CheckBox checkBox;
        }
    }

    /**
     * Main class list over the activity's classes. Each row nests a ClassStudentAdapter for its
     * students and toggles the class as a whole on click.
     */
    public class ClassListAdapter extends BaseAdapter {

        public ClassListAdapter() {
        }

        @Override
        public int getCount() {
            return classes != null ? classes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (classes.get(position) != null) {
                return classes.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the holder in its tag. A checked class hides its student
         * list, since the whole class is sent instead of single students.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ClassListViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ClassListViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group1, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                holder.studentList = (ListView) view.findViewById(R.id.lv_students);
                view.setTag(holder);
            } else {
                holder = (ClassListViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(classes.get(position).className);
            if (classes.get(position).checked) {
                holder.checkBox.setChecked(true);
                holder.studentList.setVisibility(View.GONE);
            } else {
                holder.checkBox.setChecked(false);
                holder.studentList.setVisibility(View.VISIBLE);
            }
            // Built fresh on each bind and captured by the click listener, so unchecking the class
            // can refresh this row's nested list.
            ClassStudentAdapter studentAdapter = new ClassStudentAdapter(classes.get(position));
            holder.studentList.setAdapter(studentAdapter);
            final ClassListViewHolder finalHolder = holder;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classes.get(position).checked) {// 变为不选中
                        classes.get(position).checked = false;
                        finalHolder.checkBox.setChecked(false);

                        finalHolder.studentList.setVisibility(View.VISIBLE);
                        for (int i = 0; i < classes.get(position).studentInfo.size(); i++) {
                            classes.get(position).studentInfo.get(i).isSelected = false;
                            selectedKeys.remove(classes.get(position).classId + "id&id"
                                    + classes.get(position).studentInfo.get(i).studentId + "id&name" + classes.get(position).studentInfo.get(i).studentName);
                        }
                        studentAdapter.notifyDataSetChanged();
                        // 取消班级全选状态
                        if (classCheckAll.isChecked()) {
                            classCheckAll.setChecked(false);
                        }
                        selectedKeys.remove(classes.get(position).classId + "id&name" + classes.get(position).className);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                    } else {// 从不选中变为选中
                        classes.get(position).checked = true;
                        finalHolder.checkBox.setChecked(true);
                        // For class 5 named "Class A", each student key such as "5id&id7id&nameS"
                        // is removed and that student's flag cleared, then "5id&nameClass A" is
                        // added at the end of the tag list.
                        for (int i = 0; i < classes.get(position).studentInfo.size(); i++) {
                            classes.get(position).studentInfo.get(i).isSelected = false;
                            selectedKeys.remove(classes.get(position).classId + "id&id"
                                    + classes.get(position).studentInfo.get(i).studentId + "id&name" + classes.get(position).studentInfo.get(i).studentName);
                        }

                        // 改变显示的学生列表
                        finalHolder.studentList.setVisibility(View.GONE);

                        // 增加标签
                        selectedKeys.add(classes.get(position).classId + "id&name" + classes.get(position).className);

                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                        // 检查如果全选，则改变全选的状态
                        for (int i = 0; i < classes.size(); i++) {
                            if (classes.get(i).checked) {
                                if (i == classes.size() - 1) {
                                    classCheckAll.setChecked(true);
                                }
                            } else {
                                break;
                            }

                        }
                    }

                    if (selectedKeys.size() > 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                }
            });

            return view;
        }

        public class ClassListViewHolder {
            TextView nameText;
            CheckBox checkBox;
            ListView studentList;
        }
    }

    /**
     * Main group list. Groups have no member list here, so a row only toggles checked and the
     * group key, which uses the same format as a class key.
     */
    public class GroupAdapter extends BaseAdapter {

        public GroupAdapter() {
        }

        @Override
        public int getCount() {
            return groups != null ? groups.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (groups.get(position) != null) {
                return groups.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the same item_group1 row layout as classes, but binds only the name and the
         * CheckBox.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new GroupViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group1, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(groups.get(position).className);
            if (groups.get(position).checked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            final GroupViewHolder finalHolder = holder;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groups.get(position).checked) {// 变为不选中
                        groups.get(position).checked = false;
                        finalHolder.checkBox.setChecked(false);

                        // 取消组全选状态
                        if (groupCheckAll.isChecked()) {
                            groupCheckAll.setChecked(false);
                        }
                        selectedKeys.remove(groups.get(position).classId + "id&name" + groups.get(position).className);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                    } else {// 从不选中变为选中
                        groups.get(position).checked = true;
                        finalHolder.checkBox.setChecked(true);

                        // 增加标签
                        selectedKeys.add(groups.get(position).classId + "id&name" + groups.get(position).className);

                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                        // 检查如果全选，则改变全选的状态
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).checked) {
                                if (i == groups.size() - 1) {
                                    groupCheckAll.setChecked(true);
                                }
                            } else {
                                break;
                            }

                        }
                    }

                    if (selectedKeys.size() > 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                }
            });

            return view;
        }

        public class GroupViewHolder {
            TextView nameText;
            CheckBox checkBox;
        }
    }

    /**
     * Filtered groups. These entries are the original group objects, so toggling checked needs no
     * swap. The group check-all box is left untouched in both directions here.
     */
    public class GroupSearchAdapter extends BaseAdapter {
        private ArrayList<ClassBean> classes;

        public GroupSearchAdapter(ArrayList<ClassBean> classes) {
            super();
            this.classes = classes;
        }

        @Override
        public int getCount() {
            return classes != null ? classes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (classes.get(position) != null) {
                return classes.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupSearchViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new GroupSearchViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group1, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                view.setTag(holder);
            } else {
                holder = (GroupSearchViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(classes.get(position).className);

            if (classes.get(position).checked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            final GroupSearchViewHolder finalHolder = holder;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classes.get(position).checked) {// 变为不选中
                        classes.get(position).checked = false;
                        finalHolder.checkBox.setChecked(false);

                        selectedKeys.remove(classes.get(position).classId + "id&name" + classes.get(position).className);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                    } else {// 从不选中变为选中
                        classes.get(position).checked = true;
                        finalHolder.checkBox.setChecked(true);

                        // 增加标签
                        selectedKeys.add(classes.get(position).classId + "id&name" + classes.get(position).className);

                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                    }

                    if (selectedKeys.size() > 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(View.VISIBLE);
                    }

                    // Clearing the query hands control back to the main view, whose group list
                    // then shows the changed flag.
                    searchEdit.setText("");

                }
            });
            return view;
        }

        public class GroupSearchViewHolder {
            TextView nameText;
            CheckBox checkBox;
        }
    }

    /**
     * Main teacher list over the contacts loaded into friends. Teacher keys carry the "tIdt&id"
     * prefix so the backspace handler can tell them apart from class, group and student keys.
     */
    public class FriendAdapter extends BaseAdapter {

        public FriendAdapter() {
        }

        @Override
        public int getCount() {
            return friends != null ? friends.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (friends.get(position) != null) {
                return friends.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new FriendViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group2, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                view.setTag(holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(friends.get(position).userName);

            if (friends.get(position).isSelected) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            final FriendViewHolder finalHolder = holder;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (friends.get(position).isSelected) {// 变为不选中
                        friends.get(position).isSelected = false;
                        finalHolder.checkBox.setChecked(false);

                        // 取消教师全选状态
                        if (teacherCheckAll.isChecked()) {
                            teacherCheckAll.setChecked(false);
                        }

                        // Example: userId "12" and userName "T" give the key "tIdt&id12id&nameT";
                        // the same string is built when adding, so removal finds it.
                        selectedKeys.remove("tIdt&id" + friends.get(position).userId + "id&name" + friends.get(position).userName);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                    } else {// 从不选中变为选中
                        friends.get(position).isSelected = true;
                        finalHolder.checkBox.setChecked(true);

                        // 增加标签
                        selectedKeys.add("tIdt&id" + friends.get(position).userId + "id&name" + friends.get(position).userName);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                        // 检查如果全选，则改变全选的状态
                        for (int i = 0; i < friends.size(); i++) {
                            if (friends.get(i).isSelected) {
                                if (i == friends.size() - 1) {
                                    teacherCheckAll.setChecked(true);
                                }
                            } else {
                                break;
                            }

                        }
                    }

                    if (selectedKeys.size() > 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
            return view;
        }

        public class FriendViewHolder {
            TextView nameText;
            CheckBox checkBox;
        }
    }

    /**
     * Filtered teachers. Entries are the original Friend objects, so flags set here show in the
     * main list once the query is cleared. The teacher check-all box is not updated here.
     */
    public class FriendSearchAdapter extends BaseAdapter {
        private ArrayList<Friend> friends;

        public FriendSearchAdapter(ArrayList<Friend> friends) {
            super();
            this.friends = friends;
        }

        @Override
        public int getCount() {
            return friends != null ? friends.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (friends.get(position) != null) {
                return friends.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FriendSearchViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new FriendSearchViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group2, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                view.setTag(holder);
            } else {
                holder = (FriendSearchViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(friends.get(position).userName);

            if (friends.get(position).isSelected) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            final FriendSearchViewHolder finalHolder = holder;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friends.get(position).isSelected) {// 变为不选中
                        friends.get(position).isSelected = false;
                        finalHolder.checkBox.setChecked(false);

                        selectedKeys.remove("tIdt&id" + friends.get(position).userId + "id&name" + friends.get(position).userName);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);

                    } else {// 从不选中变为选中
                        friends.get(position).isSelected = true;
                        finalHolder.checkBox.setChecked(true);

                        // 增加标签
                        selectedKeys.add("tIdt&id" + friends.get(position).userId + "id&name" + friends.get(position).userName);
                        FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                    }

                    if (selectedKeys.size() > 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(View.VISIBLE);
                    }

                    searchEdit.setText("");

                }
            });
            return view;
        }

        public class FriendSearchViewHolder {
            TextView nameText;
            CheckBox checkBox;
        }
    }

    /**
     * Back press is ignored while a send is in flight, so the activity stays open until the
     * request answers.
     */
    @Override
    public void onBackPressed() {
        if (sending) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 点击事件的监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:// 返回
                // Same guard as onBackPressed: the back button does nothing during a send.
                if (sending) {
                    break;
                }
                finish();
                break;
            case R.id.rl_select_class:// 全选班级
                // The box's state before the click decides the direction: checked means release
                // every class, unchecked means pick every class.
                if (classCheckAll.isChecked()) {// 取消选择全部班级
                    classCheckAll.setChecked(false);
                    // Releasing all classes also clears every student pick under them, so
                    // afterwards no class or student key from this section remains.
                    for (int i = 0; i < classes.size(); i++) {
                        classes.get(i).checked = false;
                        selectedKeys.remove(classes.get(i).classId + "id&name" + classes.get(i).className);
                        for (int j = 0; j < classes.get(i).studentInfo.size(); j++) {
                            classes.get(i).studentInfo.get(j).isSelected = false;
                            selectedKeys.remove(classes.get(i).classId + "id&id" + classes.get(i).studentInfo.get(j).studentId + "id&name" + classes.get(i).studentInfo.get(j).studentName);
                        }
                    }

                } else {
                    classCheckAll.setChecked(true);

                    // 全选班级时，所有学生都设为未选择状态
                    for (int i = 0; i < classes.size(); i++) {
                        // Remove-then-add keeps one key per class even if it was already picked,
                        // and moves it to the end of the tag order. Example: keys [5id&nameClass
                        // A] with classes 5 and 6 end as [5id&nameClass A, 6id&nameClass B].
                        classes.get(i).checked = true;
                        selectedKeys.remove(classes.get(i).classId + "id&name" + classes.get(i).className);// 防止重复添加
                        selectedKeys.add(classes.get(i).classId + "id&name" + classes.get(i).className);
                        // Students are cleared with their keys, as in a single class click, since
                        // every class is now sent whole.
                        for (int j = 0; j < classes.get(i).studentInfo.size(); j++) {
                            classes.get(i).studentInfo.get(j).isSelected = false;
                            selectedKeys.remove(classes.get(i).classId + "id&id" + classes.get(i).studentInfo.get(j).studentId + "id&name" + classes.get(i).studentInfo.get(j).studentName);
                        }
                    }
                }
                // Rebinding rebuilds each row's nested student adapter and hides the lists of
                // checked classes.
                classAdapter.notifyDataSetChanged();
                FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                if (selectedKeys.size() > 0) {
                    searchIcon.setVisibility(View.GONE);
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.rl_select_group:// 全选组
                // Same toggle for groups, with no members to clear.
                if (groupCheckAll.isChecked()) {// 取消选择全部组
                    groupCheckAll.setChecked(false);
                    for (int i = 0; i < groups.size(); i++) {
                        groups.get(i).checked = false;
                        selectedKeys.remove(groups.get(i).classId + "id&name" + groups.get(i).className);
                    }

                } else {
                    groupCheckAll.setChecked(true);
                    for (int i = 0; i < groups.size(); i++) {
                        groups.get(i).checked = true;
                        selectedKeys.remove(groups.get(i).classId + "id&name" + groups.get(i).className);// 防止重复添加
                        selectedKeys.add(groups.get(i).classId + "id&name" + groups.get(i).className);
                    }
                }
                groupAdapter.notifyDataSetChanged();
                FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                if (selectedKeys.size() > 0) {
                    searchIcon.setVisibility(View.GONE);
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.rl_select_teacher:// 全选教师
                // Same toggle for teachers, using their isSelected flag and prefixed keys.
                if (teacherCheckAll.isChecked()) {// 取消选择全部教师
                    teacherCheckAll.setChecked(false);
                    for (int i = 0; i < friends.size(); i++) {
                        friends.get(i).isSelected = false;
                        selectedKeys.remove("tIdt&id" + friends.get(i).userId + "id&name" + friends.get(i).userName);
                    }

                } else {
                    teacherCheckAll.setChecked(true);
                    for (int i = 0; i < friends.size(); i++) {
                        friends.get(i).isSelected = true;
                        selectedKeys.remove("tIdt&id" + friends.get(i).userId + "id&name" + friends.get(i).userName);// 防止重复加入
                        selectedKeys.add("tIdt&id" + friends.get(i).userId + "id&name" + friends.get(i).userName);
                    }
                }
                friendAdapter.notifyDataSetChanged();
                FlowTagLayout.populateNameTagsScroll(ShareFileActivity.this, nameContainerScroll, nameContainer, selectedKeys);
                if (selectedKeys.size() > 0) {
                    searchIcon.setVisibility(View.GONE);
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_title_right:// 确定选择成员完毕
                // 判断是否选择了对方
                if (selectedKeys.size() < 1) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.please_select_other_side));
                    return;
                }

                // 正确选择了对方，拼装需要的数据
                String classId = "", studentId = "", teacherId = "";
                // Ids come from the model flags, not from selectedKeys. A checked class adds
                // "id,"; an unchecked class adds its selected students as "classId:sid,sid,-".
                // Example: class 5 checked, class 6 unchecked with students 7 and 8 selected,
                // group 9 checked and teacher "12" selected give classId "5,9,", studentId
                // "6:7,8,-" and teacherId "12,". Trailing separators are kept as built.
                if (classes != null) {
                    for (int i = 0; i < classes.size(); i++) {
                        if (classes.get(i).checked) {
                            classId += classes.get(i).classId + ",";
                        } else {
                            boolean hasStudent = false;
                            String studentString = classes.get(i).classId + ":";
                            for (int j = 0; j < classes.get(i).studentInfo.size(); j++) {
                                if (classes.get(i).studentInfo.get(j).isSelected) {
                                    hasStudent = true;
                                    studentString += classes.get(i).studentInfo.get(j).studentId + ",";
                                }
                            }
                            if (hasStudent) {
                                studentId += studentString + "-";
                            }
                        }
                    }

                }

                // Group ids go into the same classId list as classes.
                if (groups != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).checked) {
                            classId += groups.get(i).classId + ",";
                        }
                    }
                }

                if (friends != null) {
                    for (int i = 0; i < friends.size(); i++) {
                        if (friends.get(i).isSelected) {
                            teacherId += friends.get(i).userId + ",";
                        }
                    }
                }

                // A list with no entries is sent as "0" rather than an empty string; the same
                // holds for the student and teacher lists below.
                if (classId.equals("")) {
                    classId = "0";
                }

                if (studentId.equals("")) {
                    studentId = "0";
                }

                if (teacherId.equals("")) {
                    teacherId = "0";
                }
                // Builds the dialog text from the part after "id&name" in each key, in tag order,
                // followed by "、". Example: "5id&nameClass A" and "tIdt&id12id&nameT" give "Class
                // A、T、", and the substring drops the final mark to give "Class A、T". The size
                // check above guarantees at least one key here.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < selectedKeys.size(); i++) {
                    sb.append(selectedKeys.get(i).split("id&name")[1]);
                    sb.append("、");
                }

                String memberStr = sb.toString().substring(0, sb.toString().length() - 1);
                LogUtils.logInfo(getClass(), "班级/组id: " + classId);
                LogUtils.logInfo(getClass(), "家长id: " + studentId);
                LogUtils.logInfo(getClass(), "教师id: " + teacherId);
                LogUtils.logInfo(getClass(), "发送给: " + memberStr);
                // Nothing is sent yet; sending waits for the confirm dialog's OK button, with
                // dataFile.id as the message id.
                showConfirmDialog(classId, studentId, teacherId, dataFile.id, memberStr);
                break;


            default:
                break;
        }

    }


    /**
     * Re-entry guard: a second call while a request is running returns at once. The flag is set
     * before the request and cleared in onResponse's finally block or in onError. The timestamp is
     * seconds since the epoch cast to int.
     */
    private void sendForward(final String classId, final String parentId, final String teacherId, final String msgId) {
        if (sending) {
            return;
        }
        sending = true;
        new ShareMessageApi(getApplicationContext()).putShareMessage(classId, new AndroidUtils().getVersionName(getApplicationContext()), 0, "5", (int) (System.currentTimeMillis() / 1000), parentId, null, null, null, "", "0", 0, 0, 0, "", "", teacherId, 0, msgId, "", "", new ShareMessageApi.ShareMessageCallback() {

            @Override
            public void onStart() {
                // onStart shows the touch-blocking overlay with a wait popup; the overlay is
                // hidden only through the popup's dismiss callback.
                layerLayout.setVisibility(View.VISIBLE);
                showDialog(getString(R.string.forward_wait), new ToastPopup.DismissCallback() {
                    @Override
                    public void dismiss() {
                        // 隐藏遮罩层
                        layerLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A responseStatus of 0 counts as success. optInt also returns 0 when the
                    // field is missing.
                    if (obj.optInt("responseStatus") == 0) {
                        showDialogMessage(1, getString(R.string.forward_success));
                        finishDelayed(1000);
                    } else {
                        showDialogMessage(2, ResponseUtil.getErrorMessage(obj));
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON lands here and shows the generic failure
                    // text; the finally block below clears sending on every path.
                    showDialogMessage(2, getString(R.string.forward_failed));
                } finally {
                    sending = false;
                }
            }

            @Override
            public void onError() {
                // Network failure only clears the flag and shows a toast, so the user can try
                // again or leave the screen.
                sending = false;
                ShareNotifier.getInstance().showLongToast(
                        getApplicationContext(),
                        getResources().getString(R.string.send_failed) + "，"
                                + (getResources().getString(R.string.no_network)));
            }

        });
    }

    /**
     * Shows the recipient names in a custom dialog. Only its OK button calls sendForward; cancel
     * or a touch outside closes the dialog without sending.
     */
    private void showConfirmDialog(final String classId, final String parentId, final String teacherId, final String msgId, String content) {
        // 创建自定义样式dialog
        final Dialog alertDialog = new AlertDialog.Builder(this).create();
        // 导入布局
        View view = View.inflate(this, R.layout.dialog_send_chat, null);
        // 显示内容
        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText(content);
        view.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                sendForward(classId, parentId, teacherId, msgId);
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // The custom layout is set on the dialog's window after show(), replacing the
        // AlertDialog's own content.
        alertDialog.getWindow().setContentView(view);
    }

}
