/*
 * Screen for building a group out of grades and their child classes. It creates a new group, or
 * changes an existing one when the launching intent carries type "edit". On start it reads the
 * user's permission level and id from preferences, loads the selectable grades through
 * GroupInfoLoader and parses them with Gson into gradeList. In edit mode it also pre-checks the
 * entries named in the passed member list. The outer GroupAdapter and the nested per-row
 * GradeAdapter change the checked flags on that shared list and keep the select-all box in step.
 * The title's confirm button turns the flags into comma-separated id strings, asks for
 * confirmation, sends a create or update request, copies a successful result into the local
 * ClassDao table and closes the page after a short delay.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.GroupBean;
import com.jalvitro.bean.GroupMember;
import com.jalvitro.getdata.GroupCreateRequest;
import com.jalvitro.getdata.GroupInfoLoader;
import com.jalvitro.getdata.GroupUpdater;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import constants.PermissionConstants;
import constants.TempFileHolder;
import app.db.ClassDao;

/**
 * Acts as its own click listener for the back area, the confirm text in the title bar and the
 * select-all row; list rows install their own listeners in the adapters below.
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleCenterText;
    private TextView titleRightText;
    private RelativeLayout warningLayout;
    private ScrollView scrollLayout;
    private EditText groupNameInput;
    private RelativeLayout selectAllLayout;
    private TextView allTypeText;
    private CheckBox selectAllCheck;
    private ListView memberList;
    private RelativeLayout loadingLayout;

    /**
     * Grades returned by the server, null until loading succeeds. Both adapters and the confirm
     * handler read and write the checked flags on these objects and their gradeClass children, so
     * this list is the one record of the current selection.
     */
    private ArrayList<GroupBean> gradeList;
    /**
     * Built once but attached to memberList only after data has arrived; GradeAdapter calls
     * notifyDataSetChanged on it when a child click completes a whole grade.
     */
    private GroupAdapter groupAdapter = new GroupAdapter();

    //获取权限类型
    private int permission;
    //请求类型 add添加,edit修改
    private String type = "add";
    //id
    private String userId;
    /**
     * Stays 0 unless the intent says edit; onResumeHook re-reads the group name only when this is
     * positive, and modifyGroup sends it as the target id.
     */
    private int groupId;
    //当前选中的学生
    private ArrayList<GroupMember> groupMembers;
    //组名
    private String groupName;
    /**
     * Used here only to read the app's version name, which is sent with both create and update
     * requests.
     */
    private AndroidUtils sessionHelper = new AndroidUtils();

    @Override
    public void reportPageView(Context ctx) {
        // Any type other than "edit", including the default "add", is logged as group creation.
        if (type.equals("edit")) {
            PageLogApi.logPage(ctx, "Team member editing");
        } else {
            PageLogApi.logPage(ctx, "Create team");
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Page start and end are reported in a pair, with onPauseHook using the same page name for
        // Umeng analytics.
        MobclickAgent.onPageStart("SplashScreen");
        // groupId is positive only in edit mode, so the local class table is queried just then; a
        // missing row leaves the previous name in place.
        if (groupId > 0) {
            ClassDao classDao = new ClassDao(this);
            ClassBean classBean = classDao.findClass(userId, groupId);
            if (classBean != null) {
                groupName = classBean.className;
            }
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void initViews() {
        super.initViews();
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_create_group);

        // An empty string is stored when no user id was saved, and it is then used as it stands
        // for the ClassDao lookups.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        findViewById(R.id.rl_back).setOnClickListener(this);

        titleCenterText = (TextView) findViewById(R.id.tv_title_center);
        titleCenterText.setText(getString(R.string.create_group));

        titleRightText = (TextView) findViewById(R.id.tv_title_right);
        titleRightText.setText(getString(R.string.ok));
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(this);

        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        scrollLayout = (ScrollView) findViewById(R.id.sv_layout);
        groupNameInput = (EditText) findViewById(R.id.et_group_name);

        selectAllLayout = (RelativeLayout) findViewById(R.id.rl_select_all);
        selectAllLayout.setOnClickListener(this);
        allTypeText = (TextView) findViewById(R.id.tv_all);
        selectAllCheck = (CheckBox) findViewById(R.id.cb_check_all);

        memberList = (ListView) findViewById(R.id.lv_group_members);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_data);

        // initData runs only after every view field is assigned, since it writes to allTypeText,
        // titleCenterText and groupNameInput and then starts the network load whose callbacks
        // touch the list and layouts.
        initData();
    }

    private void initData() {
        // Defaults to 3 when no permission was saved; if the value matches none of the three
        // constants, allTypeText keeps the text the layout gives it.
        permission = PreferenceHelper.getInt(getApplicationContext(), "user_permissions", 3);
        if (permission == TempFileHolder.PERMISSION_GRADE) {
            allTypeText.setText(getResources().getString(R.string.all_grade));
        } else if (permission == TempFileHolder.PERMISSION_CLASS) {
            allTypeText.setText(getResources().getString(R.string.all_class));
        } else if (permission == TempFileHolder.PERMISSION_STUDENT) {
            allTypeText.setText(getResources().getString(R.string.all_students));
        }

        //获取类型
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // Only a non-null type extra replaces the default "add". The stored value decides
                // later branches: loadGroups pre-checks rows only for "edit", while the confirm
                // dialog sends a create only for "add" and an update otherwise.
                String t = intent.getStringExtra("type");
                if (t != null) {
                    type = t;
                    if (t.equals("edit")) {
                        // Falls back to 0 when the extra is missing.
                        groupId = intent.getIntExtra("groupId", 0);
                        ClassDao classDao = new ClassDao(this);
                        // The name placed in the input comes from the local class table, not from
                        // the intent; a null result leaves the input empty.
                        ClassBean classBean = classDao.findClass(userId, groupId);
                        if (classBean != null) {
                            groupName = classBean.className;
                        }
                        // The caller's member list is kept until loadGroups finishes, where
                        // markChecked uses it to pre-select rows.
                        groupMembers = (ArrayList<GroupMember>) intent.getSerializableExtra("groupMembers");
                        titleCenterText.setText(getResources().getString(R.string.edit_group));
                        if (groupName != null) {
                            groupNameInput.setText(groupName);
                            groupNameInput.setSelection(groupName.length());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading extras is only logged, and loading still goes ahead with
            // whatever state was set before it.
            LogUtils.logInfo(getClass(), "获取类型-异常：" + e.getMessage());
        }
        // Runs in both modes with the permission read above.
        loadGroups(permission);
    }

    private void loadGroups(int permission) {
        // The loader is given the permission level; its callback parses the reply and reveals
        // either the scrolling list or the warning layout.
        GroupInfoLoader loader = new GroupInfoLoader(getApplicationContext());
        loader.loadGroupInfo(permission, new GroupInfoLoader.GroupInfoCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int responseStatus = obj.optInt("responseStatus");
                    // A responseStatus of 0 counts as success, which is also what optInt returns
                    // when the key is absent; any other value shows the server's error text
                    // through ResponseUtil.
                    if (responseStatus == 0) {
                        JSONArray array = obj.optJSONArray("responseData");
                        Gson gson = new Gson();
                        // Gson maps each element of responseData onto GroupBean through the
                        // TypeToken, so the reply's field names must match GroupBean's fields; if
                        // responseData is missing, array is null and the resulting exception is
                        // handled by the catch below.
                        gradeList = gson.fromJson(array.toString(), new TypeToken<ArrayList<GroupBean>>() {
                        }.getType());
                        if (gradeList != null && gradeList.size() > 0) {
                            scrollLayout.setVisibility(View.VISIBLE);
                            // Pre-checking happens before the adapter is set, so the first draw
                            // already shows the existing members as selected.
                            if (type.equals("edit")) {
                                markChecked(gradeList, groupMembers);
                            }
                            // Setting the adapter here rather than in initViews means the list
                            // first asks for rows only once gradeList holds data.
                            memberList.setAdapter(groupAdapter);
                        } else {
                            warningLayout.setVisibility(View.VISIBLE);
                            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_data));
                        }
                    } else {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(), ResponseUtil.getErrorMessage(obj));
                    }
                } catch (Exception e) {
                    LogUtils.logInfo(getClass(), "获取获取用户信息-异常：" + e.getMessage());
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_data));
                } finally {
                    // Hides the loading view on every outcome of a delivered response, including
                    // parse failures.
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // Handled as a network failure: the spinner is hidden and the no-network toast
                // shown. gradeList stays null, so the confirm and select-all handlers then do
                // nothing.
                loadingLayout.setVisibility(View.GONE);
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * 标记被选中的member
     */
    private void markChecked(ArrayList<GroupBean> gradeList, ArrayList<GroupMember> groupMembers) {
        // For each member of type 1, the grade with the same classId is flagged whole and the scan
        // moves to the next member. For any other type, every child class in every grade with a
        // matching classId is flagged, so matches in several grades are all checked. Example:
        // members [{type 1, id 7}, {type 2, id 12}] check grade 7 and each child with id 12.
        for (int i = 0; i < groupMembers.size(); i++) {
            for (int j = 0; j < gradeList.size(); j++) {
                if (groupMembers.get(i).memberType == 1) {
                    //班级
                    if (groupMembers.get(i).classId == gradeList.get(j).classId) {
                        gradeList.get(j).checked = true;
                        break;
                    }
                } else {
                    //学生
                    ArrayList<GroupMember> gradeClass = gradeList.get(j).gradeClass;
                    // Expects every grade to carry a non-null gradeClass list.
                    for (int k = 0; k < gradeClass.size(); k++) {
                        if (groupMembers.get(i).classId == gradeClass.get(k).classId) {
                            gradeClass.get(k).checked = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Outer list with one row per grade: a checkbox and an embedded ListView of its classes. A
     * checked grade hides its class list because the whole grade is then selected.
     */
    public class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 before data arrives so the list renders empty.
            if (gradeList != null) {
                return gradeList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (gradeList.get(position) != null) {
                return gradeList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Rows are inflated once and reused through the holder stored as the tag. Each reuse
            // rebinds the text, check state, child adapter and click listener for the new
            // position.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_group1, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
                holder.studentList = (ListView) convertView.findViewById(R.id.lv_students);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.nameText.setText(gradeList.get(position).gradeName);
            // The grade's checked flag drives both its checkbox and whether the child list shows,
            // so after a redraw the two agree.
            if (gradeList.get(position).checked) {
                holder.checkBox.setChecked(true);
                holder.studentList.setVisibility(View.GONE);
            } else {
                holder.checkBox.setChecked(false);
                holder.studentList.setVisibility(View.VISIBLE);
            }
            // A fresh GradeAdapter is made on every bind and holds this grade's GroupBean, so
            // child clicks write straight into the shared gradeList.
            final GradeAdapter gradeAdapter = new GradeAdapter(gradeList.get(position));
            holder.studentList.setAdapter(gradeAdapter);
            // The holder is copied to a final local so the anonymous listener can reach this row's
            // views.
            final GroupViewHolder holder1 = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking a grade clears every child flag, shows the class list again and
                    // turns select-all off. Checking it sets every child flag, hides the list and
                    // re-tests select-all.
                    if (gradeList.get(position).checked) {
                        //如果选中
                        //1.标记成未选中
                        gradeList.get(position).checked = false;
                        //2.设置列表可见
                        holder1.checkBox.setChecked(false);
                        holder1.studentList.setVisibility(View.VISIBLE);
                        //3.更改子项为未选中
                        for (int i = 0; i < gradeList.get(position).gradeClass.size(); i++) {
                            gradeList.get(position).gradeClass.get(i).checked = false;
                        }
                        //4.通知adapter
                        gradeAdapter.notifyDataSetChanged();
                        //5.更改全选按钮状态
                        if (selectAllCheck.isChecked()) {
                            selectAllCheck.setChecked(false);
                        }
                    } else {
                        //如果未选中
                        //1.标记为选中
                        gradeList.get(position).checked = true;
                        //2.设置子项状态
                        holder1.checkBox.setChecked(true);
                        for (int i = 0; i < gradeList.get(position).gradeClass.size(); i++) {
                            gradeList.get(position).gradeClass.get(i).checked = true;
                        }
                        //3.隐藏状态
                        holder1.studentList.setVisibility(View.GONE);
                        //4.设置全部按钮状态
                        for (int n = 0; n < gradeList.size(); n++) {
                            // Select-all turns on only when the walk reaches the last grade
                            // without meeting an unchecked one. With grades [true, false, true]
                            // the loop breaks at index 1 and select-all is not changed.
                            if (gradeList.get(n).checked) {
                                if (n == gradeList.size() - 1) {
                                    selectAllCheck.setChecked(true);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's three views so reused rows skip the findViewById lookups.
         */
        public class GroupViewHolder {
            TextView nameText;
            CheckBox checkBox;
            ListView studentList;
        }
    }

    /**
     * Inner list for one grade, with one row per entry of its gradeClass list, each showing a name
     * and a checkbox.
     */
    public class GradeAdapter extends BaseAdapter {
        private GroupBean group;

        public GradeAdapter(GroupBean group) {
            this.group = group;
        }

        @Override
        public int getCount() {
            // A null grade or a null child list yields no rows.
            if (group != null) {
                if (group.gradeClass != null) {
                    return group.gradeClass.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (group.gradeClass.get(position) != null) {
                return group.gradeClass.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GradeViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_group2, null);
                holder = new GradeViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
                convertView.setTag(holder);
            } else {
                holder = (GradeViewHolder) convertView.getTag();
            }
            // Each row shows the child's className and mirrors its checked flag.
            holder.nameText.setText(group.gradeClass.get(position).className);
            if (group.gradeClass.get(position).checked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            final GradeViewHolder holder1 = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking a child also clears the parent grade's flag and select-all, since
                    // neither can be complete any more.
                    if (group.gradeClass.get(position).checked) {
                        //标记为false
                        group.gradeClass.get(position).checked = false;
                        //checkbox
                        holder1.checkBox.setChecked(false);
                        //判断是否组也取消
                        if (group.checked) {
                            group.checked = false;
                        }
                        //判断全部选中按钮也取消
                        if (selectAllCheck.isChecked()) {
                            selectAllCheck.setChecked(false);
                        }
                    } else {
                        //标记为true
                        group.gradeClass.get(position).checked = true;
                        //checkbox
                        holder1.checkBox.setChecked(true);
                        //子项全部选中时标记组为选中
                        for (int i = 0; i < group.gradeClass.size(); i++) {
                            // Checking a child walks the grade's children in order and breaks at
                            // the first unchecked one. Only reaching the last index means all are
                            // set; that marks the grade, re-tests select-all the same way the
                            // outer adapter does, and redraws the outer list so the grade row
                            // collapses its class list. Example: flags [true, true, false] stop at
                            // index 2 and nothing else changes.
                            if (group.gradeClass.get(i).checked) {
                                if (i == group.gradeClass.size() - 1) {
                                    //标记组为选中
                                    group.checked = true;
                                    //更改选中全部按钮
                                    for (int n = 0; n < gradeList.size(); n++) {
                                        if (gradeList.get(n).checked) {
                                            if (n == gradeList.size() - 1) {
                                                selectAllCheck.setChecked(true);
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    //通知刷新
                                    groupAdapter.notifyDataSetChanged();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the name and checkbox views of a reused child row.
         */
        public class GradeViewHolder {
            TextView nameText;
            CheckBox checkBox;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the three views given this listener in initViews.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_title_right:
                // The name comes from the on-screen input; an empty trimmed name stops with a
                // toast before any selection is read.
                String inputGroupName = groupNameInput.getText().toString().trim();
                if (inputGroupName.equals("")) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.please_edit_group_name));
                    break;
                }
                // Without loaded grades there is nothing to send, so the click is ignored without
                // a message.
                if (gradeList == null) {
                    break;
                }
                if (gradeList.size() <= 0) {
                    break;
                }
                //得到选择的grade
                Set<Integer> grades = new TreeSet<>();
                // TreeSets drop duplicate ids and keep them in ascending order. A fully checked
                // grade adds only its own classId, not its children. Child ids are collected only
                // from grades that are not fully checked.
                Set<Integer> students = new TreeSet<>();
                String gradesStr = "";
                String studentsStr = "";
                for (int i = 0; i < gradeList.size(); i++) {
                    GroupBean groupBean = gradeList.get(i);
                    // Null entries in the server list are skipped.
                    if (groupBean == null) {
                        continue;
                    }
                    if (groupBean.checked) {
                        //获取选中的年级id
                        grades.add(groupBean.classId);
                        // The name strings feed only the log line below.
                        gradesStr += groupBean.gradeName;
                    } else {
                        //判断选中的班级
                        if (groupBean.gradeClass == null) {
                            continue;
                        }
                        for (int a = 0; a < groupBean.gradeClass.size(); a++) {
                            if (groupBean.gradeClass.get(a).checked) {
                                students.add(groupBean.gradeClass.get(a).classId);
                                studentsStr += groupBean.gradeClass.get(a).className;
                            }
                        }
                    }
                }
                // A set's toString renders as "[3, 8, 15]"; stripping the brackets and spaces
                // gives "3,8,15". An empty set prints "[]", whose length 2 fails the checks below,
                // so canRequest stays false unless at least one side holds ids.
                String g = grades.toString();
                String s = students.toString();
                String classIds = "";
                String memberIds = "";
                boolean canRequest = false;
                //判断是否有选中年级
                if (g != null) {
                    if (g.length() > 2) {
                        classIds = g.substring(1, g.length() - 1).replaceAll(" ", "");
                        canRequest = true;
                    }
                }
                //判断是否有选中学生
                if (s != null) {
                    if (s.length() > 2) {
                        memberIds = s.substring(1, s.length() - 1).replaceAll(" ", "");
                        canRequest = true;
                    }
                }
                LogUtils.logInfo(getClass(), "选择的班级：" + gradesStr + ",选择的学生：" + studentsStr);
                // Either list alone is enough to proceed; the confirm text depends on whether this
                // is an add.
                if (canRequest) {
                    if (type.equals("add")) {
                        showConfirmDialog(classIds, memberIds, inputGroupName, getResources().getString(R.string.ensure_create_group));
                    } else {
                        showConfirmDialog(classIds, memberIds, inputGroupName, getResources().getString(R.string.ensure_modify_group));
                    }
                } else {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.not_select_member));
                }
                break;
            case R.id.rl_select_all:
                //数据未加载时不处理
                if (gradeList == null) {
                    // Before data has loaded, select-all does nothing.
                    break;
                }
                //判断是否是全选状态
                if (selectAllCheck.isChecked()) {
                    //如果当前是选中状态
                    selectAllCheck.setChecked(false);
                    //全部标记为false
                    for (int i = 0; i < gradeList.size(); i++) {
                        gradeList.get(i).checked = false;
                        // Every grade must have a non-null gradeClass list here.
                        for (int j = 0; j < gradeList.get(i).gradeClass.size(); j++) {
                            gradeList.get(i).gradeClass.get(j).checked = false;
                        }
                    }
                } else {
                    //如果当前状态是未选中
                    selectAllCheck.setChecked(true);
                    //全部标记为true
                    for (int i = 0; i < gradeList.size(); i++) {
                        gradeList.get(i).checked = true;
                        for (int j = 0; j < gradeList.get(i).gradeClass.size(); j++) {
                            gradeList.get(i).gradeClass.get(j).checked = true;
                        }
                    }
                }
                //通知刷新
                groupAdapter.notifyDataSetChanged();
                break;
        }
    }

    //输入组名对话框
    private void showCreateGroupDialog(final String classIds, final String memberIds) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View v = View.inflate(this, R.layout.dialog_create_group, null);
        final EditText nameInput = (EditText) v.findViewById(R.id.et_group_name);
        if (groupName != null) {
            nameInput.setText(groupName);
        }

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            }
        });
        v.findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    String name = nameInput.getText().toString().trim();
                    if (!name.equals("")) {
                        if (type.equals("add")) {
                            createGroup(classIds, memberIds, name);
                        } else {
                            modifyGroup(groupId, classIds, memberIds, name);
                        }
                        alertDialog.dismiss();
                        return;
                    }
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.please_edit_group_name));
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(new EditText(getApplicationContext()));
        alertDialog.show();
        alertDialog.getWindow().setContentView(v);
    }

    //确认对话框
    private void showConfirmDialog(final String classIds, final String memberIds, final String groupName1, String contentStr) {
        // Builds a dialog whose content is replaced by a custom layout; the ids and name are
        // captured as finals so the OK handler can send them later.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View v = View.inflate(this, R.layout.dialog_confirm_back, null);
        TextView contentText = (TextView) v.findViewById(R.id.tv_dialog_content);
        contentText.setText(contentStr);

        v.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; nothing is sent.
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            }
        });
        v.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
                // OK dismisses first, then sends a create when type is "add" and an update
                // otherwise, using the name read when confirm was pressed.
                if (type.equals("add")) {
                    createGroup(classIds, memberIds, groupName1);
                } else {
                    modifyGroup(groupId, classIds, memberIds, groupName1);
                }
            }
        });
        // Touching outside the dialog dismisses it without sending.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // The custom layout is placed on the dialog's window after show() so it replaces the
        // default content.
        alertDialog.getWindow().setContentView(v);
    }

    /*
     * 请求创建组
     */
    private void createGroup(final String classIds, final String memberIds, final String groupName) {
        // Sends the selected ids, app version, name and the current time in whole seconds
        // (milliseconds divided by 1000, cast to int).
        GroupCreateRequest request = new GroupCreateRequest(getApplicationContext());
        request.requestCreateGroup(classIds, memberIds, sessionHelper.getVersionName(getApplicationContext()), groupName, (int) (System.currentTimeMillis() / 1000), new GroupCreateRequest.Callback() {
            @Override
            public void onStart() {
                // State 1 carries a saving message before the request; the finally block below
                // passes state 2 with the outcome message.
                ShareNotifier.getInstance().setLoadingState(CreateGroupActivity.this, 1, getResources().getString(R.string.saving) + groupName);
            }

            @Override
            public void onResponse(String response) {
                String message = "";
                try {
                    JSONObject object = new JSONObject(response);
                    // On success the reply's responseData becomes a local ClassBean with classType
                    // 2 and teacherType 0, stored under the current user.
                    if (object.optInt("responseStatus") == 0) {
                        final JSONObject data = object.optJSONObject("responseData");
                        ClassBean classBean = new ClassBean();
                        classBean.classId = data.optInt("groupId");
                        classBean.className = data.optString("groupName");
                        classBean.classNumber = data.optString("classNumber");
                        classBean.createTime = data.optInt("createTime");
                        classBean.classType = 2;
                        classBean.teacherType = 0;
                        //插入班级表
                        ClassDao classDao = new ClassDao(getApplicationContext());
                        // Read from preferences at response time; an empty string when absent.
                        String userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
                        boolean isSuccess = classDao.addClass(userId, classBean);
                        // If the local insert fails, the message stays empty and the page stays
                        // open.
                        if (isSuccess) {
                            message = ResponseUtil.getResponseMessage(object);
                            //延迟关闭页面
                            Handler handler = new Handler();
                            // The 1500 ms delay leaves the result message visible before closing;
                            // the new groupId is handed back as the activity's result code.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //返回组id
                                    setResult(data.optInt("groupId"));
                                    finish();
                                }
                            }, 1500);
                        }
                    } else {
                        message = ResponseUtil.getErrorMessage(object);
                    }
                } catch (Exception e) {
                    LogUtils.logInfo(this.getClass(), "创建组-异常：" + e.getMessage());
                    // Any parse or database exception replaces the message with the generic
                    // save-failed text.
                    message = getResources().getString(R.string.save_failed);
                } finally {
                    // Runs for every delivered response, so each one ends with state 2 and the
                    // chosen message.
                    ShareNotifier.getInstance().setLoadingState(CreateGroupActivity.this, 2, message);
                }
            }

            @Override
            public void onFinish() {
                // This path only shows the no-network toast.
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    /*
     * 请求修改组
     */
    private void modifyGroup(final int groupId, String classIds, String memberIds, final String groupName) {
        // Follows the same pattern as createGroup, but the target groupId goes first and the local
        // change is a rename only; the member selection is sent to the server and not stored
        // locally.
        GroupUpdater updater = new GroupUpdater(getApplicationContext());
        updater.updateGroup(groupId, classIds, memberIds, groupName, sessionHelper.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), new GroupUpdater.UpdateCallback() {
            @Override
            public void onStart() {
                ShareNotifier.getInstance().setLoadingState(CreateGroupActivity.this, 1, getResources().getString(R.string.being_modify) + groupName);
            }

            @Override
            public void onResponse(String response) {
                String message = "";
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("responseStatus") == 0) {
                        JSONObject data = object.optJSONObject("responseData");
                        //数据库
                        ClassDao classDao = new ClassDao(getApplicationContext());
                        // The rename uses the groupId from the reply and the userId field; n is
                        // the count of updated rows.
                        int n = classDao.updateClassName(userId, data.optInt("groupId"), groupName);
                        if (n > 0) {
                            // The update-group-name broadcast is sent only after a local row
                            // changed, and only to receivers holding the app's broadcast
                            // permission.
                            sendBroadcast(new Intent("com.jalvitro.action.update_group_name"),
                                    PermissionConstants.BROADCAST_PERMISSION);
                            message = ResponseUtil.getResponseMessage(object);
                            //延迟关闭页面
                            Handler handler = new Handler();
                            // Closes after 1500 ms without setting a result.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1500);
                        }
                    } else {
                        message = ResponseUtil.getErrorMessage(object);
                    }
                } catch (Exception e) {
                    LogUtils.logInfo(this.getClass(), "修改组-异常：" + e.getMessage());
                    // Any parse or database exception replaces the message with the generic
                    // modify-failed text.
                    message = getResources().getString(R.string.modify_failed);
                } finally {
                    // Runs for every delivered response, ending the loading state with the chosen
                    // message.
                    ShareNotifier.getInstance().setLoadingState(CreateGroupActivity.this, 2, message);
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }
}
