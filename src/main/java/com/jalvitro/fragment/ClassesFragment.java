/*
 * Shows a teacher's classes, the students of the selected class in a grid, and the discussion
 * groups, and sends taps on to message, invite and create screens. On first display it fetches
 * class data from the server when online, replaces the local class, student and teacher tables
 * with that data, and then renders from the local database through loadClassesLocal, selectClass
 * and refreshStudents. The fields classes, groupClasses and currentClass are shared state that the
 * three adapters read directly, so any path that replaces them has to follow up with selectClass,
 * refreshStudents or notifyDataSetChanged. Broadcasts, activity results and page-resume events
 * lead back into these same reload-and-select steps. refreshStudents ends by choosing which
 * one-time guide bubble to show.
 */
package com.jalvitro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.activity.CreateClassActivity;
import com.jalvitro.activity.CreateGroupActivity;
import com.jalvitro.activity.ExamResultsListActivity;
import com.jalvitro.activity.JoinClassActivity;
import com.jalvitro.activity.RecoderAllActivity;
import com.jalvitro.activity.RecoderClassActivity;
import com.jalvitro.activity.RecoderManyPeopleActivity;
import com.jalvitro.activity.RecoderStudentActivity;
import com.jalvitro.bean.CheckClientVersionBean;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.ClassInfoApi;
import com.jalvitro.getdata.ClassInviteRequest;
import com.jalvitro.getdata.ParentInviter2;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.push.PushIdHelper;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.AnimationUtil;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.SignatureUtils;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.StudentNameComparator;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.VersionUpdateUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import constants.PermissionConstants;

import app.db.ClassDao;
import app.db.ReplyDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import app.db.UserDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级以及学生列表界面
 */
public class ClassesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout. Besides holding every view below, it is the parent passed to
     * bubble tips and the anchor for popups shown with showAtLocation.
     */
    private ViewGroup rootView;

    /**
     * The title bar is the anchor below which the class drop-down popup opens. Tapping
     * selectClassLayout toggles that popup, and the layout is disabled whenever there is no class
     * to choose. centerText shows the selected class name or a status text, and arrowIcon rotates
     * as the popup opens and closes.
     */
    private RelativeLayout titleLayout;
    private LinearLayout selectClassLayout;
    private TextView centerText;
    private ImageView arrowIcon;

    /**
     * Entry to the message history. It is hidden while no class is selected, and it is the target
     * of the third guide bubble.
     */
    private RelativeLayout allMessageLayout;

    /**
     * Scroll area holding the action tiles and the student grid. refreshStudents hides it when the
     * current class has no students. While a guide bubble is up, its touch listener returns true
     * so the area cannot scroll.
     */
    private ScrollView contentScroll;
    private RelativeLayout inviteParentLayout;
    private ImageView inviteParentIcon;
    private RelativeLayout allClassLayout;
    private ImageView allClassIcon;
    private RelativeLayout sendMoreLayout;
    private ImageView sendMoreIcon;
    private RelativeLayout reportLayout;


    /**
     * Shown in place of contentScroll when the selected class has no students. classNumberText
     * then displays the class number for parents to join with, and inviteParentButton is the
     * target of the no-student guide bubble.
     */
    private RelativeLayout getClassLayout;
    private LinearLayout noStudentLayout;
    private TextView classNumberText;
    private Button inviteParentButton;

    /**
     * Create and join area, made visible only in the no-class states of loadClassesFromServer,
     * loadClassesLocal and selectClass.
     */
    private ScrollView noClassScroll;
    private Button createClassButton;
    private Button joinClassButton;
    private TextView createGroupText;

    private MyListView groupList;
    private MyGridView studentGrid;


    /**
     * Entries loaded with listClasses(userId, 1). Each one gets its studentInfo filled from
     * StudentDao before use. Several paths replace the whole list: server load, popup opening,
     * launcher results and broadcasts.
     */
    private ArrayList<ClassBean> classes;//班级列表
    /**
     * Entries loaded with listClasses(userId, 2). Both GroupListAdapter and the lower part of the
     * class popup read this list.
     */
    private ArrayList<ClassBean> groupClasses;//讨论组列表
    /**
     * Refers to the object selectClass took from classes, so refreshStudents writing its
     * studentInfo also changes that list entry. When classes is replaced, currentClass keeps
     * pointing at the older object until selectClass runs again.
     */
    private ClassBean currentClass;//当前选中的班级信息
    private GroupListAdapter groupAdapter;//讨论组部分适配器
    private StudentGridAdapter studentAdapter;//学生部分适配器

    private String userId;
    private String loginName;
    /**
     * Taken from the fragment arguments and 0 when absent. A positive value makes the load paths
     * select the class whose students include this id, instead of the first class.
     */
    private int studentId;//传入的studentId

    /**
     * One helper is shared by every popup here, so showing a new popup always begins with reset().
     * onClick also checks isShowing() on it to toggle the class drop-down.
     */
    private PopupWindowHelper popupHelper;
    /**
     * Reassigned each time the phone popup opens, and null until that first happens. The
     * contact-pick result writes into whichever instance is current.
     */
    private EditText phoneEdit;

    private AndroidUtils displayUtil = new AndroidUtils();

    /**
     * registerForActivityResult must be called before the fragment reaches the STARTED state. For
     * that reason all four launchers are registered during view creation rather than inside the
     * click handlers that launch them.
     */
    private ActivityResultLauncher<Intent> pickContactLauncher;
    private ActivityResultLauncher<Intent> createClassLauncher;
    private ActivityResultLauncher<Intent> joinClassLauncher;
    private ActivityResultLauncher<Intent> createGroupLauncher;


    /**
     * Set by refreshStudents: true when the current class has at least one student. showGuideTips
     * uses it to choose between the tile tips and the invite-parent tip.
     */
    private boolean hasTips = false;
    /**
     * 气泡提示
     */
    BubbleTipAnimator bubbleTip = new BubbleTipAnimator();

    /**
     * A no-argument Handler posts to the looper of the thread that builds the fragment. It delays
     * guide bubbles and the share popup dismissal.
     */
    Handler handler = new Handler();

    /**
     * Inflates the layout, reads the arguments and preferences, wires every view, sizes the tiles,
     * registers the activity-result launchers and starts the version check. Class data itself is
     * not loaded here: that waits for onFirstVisible.
     */
    @Override
    public View createContentView() {

        //inflate一个视图
        rootView = (ViewGroup) View.inflate(activity, R.layout.fragment_classes, null);

        //取出传递进来的参数
        BaseBundle args = getArguments();
        if (args != null) {
            studentId = args.getInt("studentId");
        }

        //取出保存的Preference
        userId = PreferenceHelper.getString(activity, "userId", "");
        // Both values default to an empty string when not stored. They are passed unchanged to
        // ClassDao, StudentDao and the network calls.
        loginName = PreferenceHelper.getString(activity, "loginName", "");

        popupHelper = new PopupWindowHelper(getActivity());

        //依次初始化控件
        titleLayout = rootView.findViewById(R.id.rl_title);
        selectClassLayout = rootView.findViewById(R.id.ll_selectClass);
        selectClassLayout.setOnClickListener(this);

        centerText = rootView.findViewById(R.id.tv_center);
        arrowIcon = rootView.findViewById(R.id.iv_arrow);

        allMessageLayout = rootView.findViewById(R.id.rl_all_message);
        allMessageLayout.setOnClickListener(this);

        contentScroll = rootView.findViewById(R.id.sv_all_content);
        inviteParentLayout = rootView.findViewById(R.id.rl_invite_parent);
        inviteParentLayout.setOnClickListener(this);
        inviteParentIcon = rootView.findViewById(R.id.iv_invite_parent);
        allClassLayout = rootView.findViewById(R.id.rl_all_class);
        allClassLayout.setOnClickListener(this);
        allClassIcon = rootView.findViewById(R.id.iv_all_class);
        sendMoreLayout = rootView.findViewById(R.id.rl_send_more);
        sendMoreLayout.setOnClickListener(this);
        sendMoreIcon = rootView.findViewById(R.id.iv_send_more);
        reportLayout = rootView.findViewById(R.id.rl_report);
        reportLayout.setOnClickListener(this);

        getClassLayout = rootView.findViewById(R.id.rl_get_class);
        noStudentLayout = rootView.findViewById(R.id.ll_no_student);
        classNumberText = rootView.findViewById(R.id.tv_class_number);
        inviteParentButton = rootView.findViewById(R.id.bt_invite_parent);
        inviteParentButton.setOnClickListener(this);

        noClassScroll = rootView.findViewById(R.id.rl_no_class);
        createClassButton = rootView.findViewById(R.id.bt_create_class);
        createClassButton.setOnClickListener(this);
        joinClassButton = rootView.findViewById(R.id.bt_join_class);
        joinClassButton.setOnClickListener(this);
        createGroupText = rootView.findViewById(R.id.tv_create_group);
        createGroupText.setOnClickListener(this);

        groupList = rootView.findViewById(R.id.lv_groups);
        studentGrid = rootView.findViewById(R.id.gv_student);

        // The adapter reads currentClass each time it binds, so it can be attached before any
        // class is loaded and simply reports zero items until then.
        studentAdapter = new StudentGridAdapter();
        studentGrid.setAdapter(studentAdapter);

        studentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes currentClass.studentInfo directly. That list is the sorted
                // one left by refreshStudents, so grid position and list index match.
                openStudentRecord(arg2);
            }
        });

        groupAdapter = new GroupListAdapter();
        groupList.setAdapter(groupAdapter);

        //计算九宫格的大小
        int width = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - displayUtil.dpToPx(getActivity(), 128)) / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        //设置间距
        params.leftMargin = new AndroidUtils().dpToPx(getActivity(), 11);
        params.rightMargin = new AndroidUtils().dpToPx(getActivity(), 11);
        //设置参数
        inviteParentIcon.setLayoutParams(params);
        allClassIcon.setLayoutParams(params);
        sendMoreIcon.setLayoutParams(params);

        //注册result
        pickContactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled pick or a result without data leaves the phone field untouched.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Uri uri = result.getData().getData();
                // Queries the picked contact's URI. A null or empty cursor also leaves the field
                // as it was.
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // 从通讯录记录中取出号码并格式化
                    if (phoneEdit != null) {
                        phoneEdit.setText(PhoneFormatter.formatPhoneDisplay(getActivity(), PhoneFormatter.getContactPhone(getActivity(), cursor), false));
                    }
                    cursor.close();
                }
            }
        });

        // CreateClassActivity reports success through the "create" extra and the new id through
        // "classId". The list is reloaded from the database, each class gets its students, and the
        // class whose id matches is selected. If no id matches, the list is replaced but the
        // selection is not changed.
        createClassLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (data != null && "success".equals(data.getStringExtra("create"))) {
                int classId = data.getIntExtra("classId", 0);
                classes = new ClassDao(getActivity()).listClasses(userId, 1);
                if (classes != null && classes.size() > 0) {
                    for (int i = 0; i < classes.size(); i++) {
                        classes.get(i).studentInfo = new StudentDao(getActivity()).getStudentsByClass(userId, classes.get(i).classId);
                        if (classes.get(i).classId == classId) {
                            selectClass(i);
                        }
                    }
                }
            }
        });

        // Same reload-and-select as after creating a class. JoinClassActivity reports through the
        // same "create" and "classId" extras.
        joinClassLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (data != null && "success".equals(data.getStringExtra("create"))) {
                int classId = data.getIntExtra("classId", 0);
                classes = new ClassDao(getActivity()).listClasses(userId, 1);
                if (classes != null && classes.size() > 0) {
                    for (int i = 0; i < classes.size(); i++) {
                        classes.get(i).studentInfo = new StudentDao(getActivity()).getStudentsByClass(userId, classes.get(i).classId);
                        if (classes.get(i).classId == classId) {
                            selectClass(i);
                        }
                    }
                }
            }
        });

        // The result code carries the id of the new group, so only positive codes count. RESULT_OK
        // (−1) and RESULT_CANCELED (0) are both skipped. Example: code 42 opens the group whose
        // classId is 42, after the group list is reloaded and the inline list is refreshed.
        createGroupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() > 0) {
                groupClasses = new ClassDao(getActivity()).listClasses(userId, 2);
                if (groupClasses != null) {
                    for (int i = 0; i < groupClasses.size(); i++) {
                        if (groupClasses.get(i).classId == result.getResultCode()) {
                            openGroupRecord(groupClasses.get(i));
                        }
                    }
                    groupAdapter.notifyDataSetChanged();
                }
            }
        });

        //检查APP版本是否需要升级
        checkClientVersion();

        return rootView;
    }


    /**
     * Class data is loaded only the first time the page becomes visible. Later visits rely on
     * onPageResume and the broadcasts to stay current.
     */
    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        //加载班级信息
        loadClasses();
    }


    /**
     * Only a bubble for the all-class tile is dismissed when the page is hidden.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        if (bubbleTip.isTouchInside(allClassIcon)) {
            bubbleTip.dismiss();
        }
    }

    /**
     * Every time the page becomes visible, the guide-tip chain is evaluated again, so an unseen
     * tip reappears until its flag is stored.
     */
    @Override
    public void onVisibleAction() {
        super.onVisibleAction();
        showGuideTips();
    }

    /**
     * 检查APP版本是否需要升级
     */
    public void checkClientVersion() {

        // A TreeMap keeps the keys sorted, so the signature is always computed over the same key
        // order. The three values are fixed apart from the installed version name.
        final Map<String, String> params = new TreeMap<String, String>();
        params.put("sysVersion", new AndroidUtils().getVersionName(getActivity()));
        params.put("andriodORios", "0");
        params.put("versionname", "1");
        final String sign = SignatureUtils.generateSign(params, "sysversion/getVersion");

        NetworkTask networkTask;
        // NetworkTask calls start() to run the request and return the raw body, then passes that
        // body to onResult. onStart and onNoNetwork do nothing, so a missing network skips the
        // check silently.
        networkTask = new NetworkTask(getActivity(), new NetworkTask.TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result) {
                // An empty or null body ends the check without a dialog or an error report.
                if (result == null || result.equals("")) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when the key is missing, so a body without responseStatus
                    // is handled the same as status 0.
                    String responseStatus = jsonObject.optInt("responseStatus") + "";
                    if (responseStatus.equals("0")) {
                        //找到responseData这条数据
                        JSONObject jsonObjectData = jsonObject.optJSONObject("responseData");
                        if (jsonObjectData == null || jsonObjectData.equals("")) {
                            return;
                        }
                        CheckClientVersionBean updateInfo = new Gson().fromJson(jsonObjectData.toString(), new TypeToken<CheckClientVersionBean>() {
                        }.getType());
                        // Versions are compared as floats. Example: installed "2.1" and server
                        // "2.3" give 2.1 < 2.3, so the dialog is shown. A version string that does
                        // not parse as a float throws, and the catch below reports it.
                        float nowVer = Float.parseFloat(new AndroidUtils().getVersionName(getActivity())); //当前版本
                        float newVer = Float.parseFloat(updateInfo.sysversion);//取出要对比的版本
                        if (nowVer < newVer) {
                            //如果当前的版本 < 最新版本，说明需要更新//进行弹窗提示
                            VersionUpdateUtils.showUpdateDialog(updateInfo, getActivity());
                        }
                    }
                } catch (Exception e) {
                    // Any parse or comparison failure is only reported to analytics; the user sees
                    // nothing.
                    MobclickAgent.reportError(getActivity(), e);
                }
            }

            @Override
            public String start() {
                // Rebuilds the same three parameters and adds the signature computed earlier from
                // them, so the signed values and the sent values match.
                final Map<String, String> params = new TreeMap<String, String>();
                params.put("sysVersion", new AndroidUtils().getVersionName(getActivity()));
                params.put("andriodORios", "0");
                params.put("versionname", "1");
                params.put("signature", sign);

                HttpTextClient httpClient = new HttpTextClient(activity);
                String result = httpClient.post(ApiEndpoints.baseUrl + ApiEndpoints.sysversionGetVersion, params);
                return result;
            }

            @Override
            public void onNoNetwork() {

            }
        });
        networkTask.startTask();
    }


    //加载班级信息
    private void loadClasses() {
        // With a connection, the server path runs and falls back to the database on error. Without
        // one, only the database is read.
        if (NetworkUtils.isNetworkConnected(activity)) {
            loadClassesFromServer();
        } else {
            loadClassesLocal();
        }
    }

    //从服务器读取完整的班级信息
    private void loadClassesFromServer() {

        // The request carries the user id, login name, push id and app version name. The callback
        // below drives the whole first-load display.
        ClassInfoApi api = new ClassInfoApi(activity);
        api.getClassInfo(userId, loginName, PushIdHelper.getPushId(getActivity()),
                displayUtil.getVersionName(getActivity()),
                new ClassInfoApi.ClassInfoCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only status 0 with a non-empty list replaces the local tables.
                            // saveClasses also rebuilds classes through loadClassesLocal, which
                            // already makes a first selection.
                            int status = json.optInt("responseStatus");
                            if (status == 0) {
                                JSONArray array = json.optJSONArray("responseData");
                                ArrayList<ClassBean> responseData = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<ClassBean>>() {
                                }.getType());
                                if (responseData != null && responseData.size() > 0) {
                                    saveClasses(responseData);
                                }
                            }

                            //保存成功后要开始显示，根据classes里面是否有班级信息来判断
                            //三个模块的是否隐藏，以及右上角名称和箭头的显示
                            if (classes != null && classes.size() > 0) {
                                // The return ends the whole callback at the first class containing
                                // studentId. If no class contains it, this step selects nothing,
                                // and the selection made inside saveClasses stands.
                                if (studentId > 0) {
                                    //判断studentId属于哪个班
                                    for (int i = 0; i < classes.size(); i++) {
                                        ArrayList<Student> students = classes.get(i).studentInfo;
                                        if (students == null) {
                                            continue;
                                        }
                                        for (int m = 0; m < students.size(); m++) {
                                            if (students.get(m).studentId == studentId) {
                                                selectClass(i);
                                                return;
                                            }
                                        }
                                    }

                                } else {
                                    //默认选择第一个班
                                    selectClass(0);
                                }

                            } else {
                                // No classes at all: the create/join area is shown, and the title
                                // can no longer open the drop-down.
                                getClassLayout.setVisibility(View.GONE);
                                selectClassLayout.setEnabled(false);
                                arrowIcon.setVisibility(View.GONE);
                                centerText.setText("暂无班级");
                                noClassScroll.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing responseData array lands here. The
                            // screen is then built from whatever the local database holds.
                            loadClassesLocal();
                            MobclickAgent.reportError(getActivity(), e);
                        }
                    }

                    @Override
                    public void onError() {
                        // A request error is handled the same way as a parse failure: render from
                        // the local database.
                        loadClassesLocal();
                    }
                });

    }

    //从本地数据库读取信息
    private void loadClassesLocal() {
        ClassDao dao = new ClassDao(getActivity());
        classes = dao.listClasses(userId, 1);
        groupClasses = dao.listClasses(userId, 2);
        if (classes != null && classes.size() > 0) {

            for (int ii = 0; ii < classes.size(); ii++) {
                //获取到所有的班级信息后，还需要拉取每个班级里的学生
                StudentDao stuDao = new StudentDao(getActivity());
                classes.get(ii).studentInfo = stuDao.getStudentsByClass(userId, classes.get(ii).classId);
            }
            // The labeled break stops both loops at the first match. If studentId belongs to no
            // class, nothing is selected and the previous display stays.
            if (studentId > 0) {
                //判断studentId属于哪个班
                outer:
                for (int i = 0; i < classes.size(); i++) {
                    ArrayList<Student> students = classes.get(i).studentInfo;
                    if (students == null) {
                        continue;
                    }
                    for (int m = 0; m < students.size(); m++) {
                        if (students.get(m).studentId == studentId) {
                            selectClass(i);
                            break outer;
                        }
                    }
                }

            } else {
                selectClass(0);//0对应的是classes的第一个班
            }
        } else {
            // Online, this shows "暂无班级" with the create/join area. Offline, only the "网络异常" title
            // is shown, because an empty database may just mean nothing has been fetched yet.
            getClassLayout.setVisibility(View.GONE);
            selectClassLayout.setEnabled(false);
            arrowIcon.setVisibility(View.GONE);
            allMessageLayout.setVisibility(View.GONE);
            if (NetworkUtils.isNetworkConnected(activity)) {
                centerText.setText("暂无班级");
                noClassScroll.setVisibility(View.VISIBLE);
            } else {
                centerText.setText("网络异常");
            }
        }
    }

    //将获取到的班级信息存入本地数据库
    private void saveClasses(ArrayList<ClassBean> responseData) {
        //服务器返回的所有班级
        //先删除本地的班级
        ClassDao dao = new ClassDao(getActivity());
        // deleteAllClasses, deleteAllStudents and deleteAllTeachers are called without the user
        // id, while the additions below pass userId.
        dao.deleteAllClasses();

        //删除本地所有学生
        StudentDao stuDao = new StudentDao(getActivity());
        stuDao.deleteAllStudents();
        //删除本地所有老师
        TeacherDao teaDao = new TeacherDao(getActivity());
        teaDao.deleteAllTeachers();

        //保存新的班级信息到本地
        List<Student> newStudents = new ArrayList<Student>();//新学生信息
        List<Teacher> newTeachers = new ArrayList<Teacher>();//新老师信息
        for (int i = 0; i < responseData.size(); i++) {
            ClassBean bean = responseData.get(i);
            if (bean == null) {
                continue;
            }
            //添加班级
            dao.addClass(userId, bean);

            //添加班级后，依次添加学生和老师
            if (bean.studentInfo != null) {
                //循环把学生信息添加到students
                for (int ii = 0; ii < bean.studentInfo.size(); ii++) {
                    Student student = bean.studentInfo.get(ii);
                    // Each student is stamped with its class id and the pinyin initial of its
                    // name; that initial is what the grid shows as the avatar text. Only students
                    // of type-1 classes are queued for saving, so group members are not stored.
                    student.classId = bean.classId;
                    String initial = displayUtil.getPinyinInitial(student.studentName);
                    student.firstName = initial;
                    //如果是班级，就把学生放入集合，添加进数据库
                    if (bean.classType == 1) {
                        newStudents.add(student);
                    }
                }
            }
            if (bean.teacherInfo != null) {
                //循环把老师信息添加到teachers
                for (int iii = 0; iii < bean.teacherInfo.size(); iii++) {
                    // Teachers are queued for every class type, each stamped with its class id and
                    // name initial.
                    Teacher teacher = bean.teacherInfo.get(iii);
                    teacher.classId = bean.classId;
                    String initial = displayUtil.getPinyinInitial(teacher.teacherName);
                    teacher.firstName = initial;//老师的首字母
                    newTeachers.add(teacher);//把老师放进集合
                }
            }
        }

        // Students and teachers are inserted in one call each, after all classes have been added.
        stuDao.addStudents(userId, newStudents);
        teaDao.addTeachers(userId, newTeachers);

        // Reloading from the database, rather than using responseData directly, makes the display
        // follow the same path as offline startup.
        loadClassesLocal();//重新加载班级
    }

    //选择一个班级作为当前的班级显示
    private void selectClass(final int index) {
        getClassLayout.setVisibility(View.GONE);
        if (classes != null && classes.size() > index) {
            currentClass = classes.get(index);//当前选中的班级
            // The flag is what ClassListAdapter reads to check the radio button of this row.
            classes.get(index).checked = true;
            selectClassLayout.setEnabled(true);
            centerText.setText(classes.get(index).className);
            arrowIcon.setVisibility(View.VISIBLE);
            allMessageLayout.setVisibility(View.VISIBLE);
            noClassScroll.setVisibility(View.GONE);
        } else {
            selectClassLayout.setEnabled(false);
            centerText.setText("暂无班级");
            arrowIcon.setVisibility(View.GONE);
            allMessageLayout.setVisibility(View.GONE);
            noClassScroll.setVisibility(View.VISIBLE);
        }
        refreshStudents();//切换了当前班级后需要重新刷新学生信息
    }

    /**
     * 班级的下拉弹窗，弹出之后显示班级或小组列表
     */
    private void showClassPopup() {

        View contentView = View.inflate(activity, R.layout.popup_select, null);
        //新建班级
        contentView.findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateClassActivity.class);
                // The popup is dismissed right after launching; the launcher callback takes over
                // when the creation screen returns.
                createClassLauncher.launch(intent);
                popupHelper.dismiss();
            }
        });
        //新建讨论组
        contentView.findViewById(R.id.rl_newGroup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                intent.putExtra("type", "add");
                createGroupLauncher.launch(intent);
                popupHelper.dismiss();
            }
        });

        //适配器设置
        ClassListAdapter classAdapter = new ClassListAdapter();
        ListView classListView = contentView.findViewById(R.id.lv_class);

        // The lists are re-read every time the popup opens. New objects are built, so the current
        // class is found again by comparing classId, and its checked flag is set on the new entry.
        ClassDao classDao = new ClassDao(getActivity());
        ArrayList<ClassBean> cls = classDao.listClasses(userId, 1);
        ArrayList<ClassBean> grps = classDao.listClasses(userId, 2);
        if (cls != null) {
            classes = cls;
            for (int ii = 0; ii < classes.size(); ii++) {
                //获取到所有的班级信息后，还需要拉取每个班级里的学生
                StudentDao stuDao = new StudentDao(getActivity());
                classes.get(ii).studentInfo = stuDao.getStudentsByClass(userId, classes.get(ii).classId);
                if (currentClass != null && classes.get(ii).classId == currentClass.classId) {
                    classes.get(ii).checked = true;
                }
            }
        }

        // When the query returns null, the previous groupClasses stays in use.
        if (grps != null) {
            groupClasses = grps;
        }

        // A null list counts as zero rows on either side.
        int count = classes != null ? classes.size() : 0;
        int groupCount = groupClasses != null ? groupClasses.size() : 0;
        count = count + groupCount;
        // More than 5 rows, counting classes and groups together, fixes the list at 240dp so the
        // popup does not grow past that.
        if (count > 5) {
            //超过5项时限制列表高度
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayUtil.dpToPx(getActivity(), 240));
            classListView.setLayoutParams(params);
        }

        //点击事件
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                popupHelper.dismiss();
                // Rows below classes.size() are classes, and the rest are groups offset by that
                // size. Example: with 3 classes, position 4 opens groupClasses.get(1).
                if (position < classes.size()) {

                    // Every checked flag is cleared first so only the row chosen now shows a
                    // checked radio next time.
                    for (int i = 0; i < classes.size(); i++) {
                        classes.get(i).checked = false;
                    }
                    selectClass(position);
                } else {
                    ClassBean group = groupClasses.get(position - classes.size());
                    openGroupRecord(group);
                }
            }
        });
        classListView.setAdapter(classAdapter);
        // reset() clears any earlier popup's state before reuse. The dismiss listener rotates the
        // arrow back from 180 to 0 degrees over 400 ms and restores full window alpha.
        popupHelper.reset();
        popupHelper.showAsDropDown(contentView, titleLayout, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIcon.startAnimation(new AnimationUtil().createRotateAnimation(180, 0, 400, 0));
                displayUtil.setWindowAlpha(getActivity(), 1);
            }
        });
    }

    //打开讨论组录音历史
    private void openGroupRecord(ClassBean group) {
        Intent intent = new Intent(activity, RecoderClassActivity.class);
        intent.putExtra("objType", 1);
        intent.putExtra("classOrGroup", "group");
        intent.putExtra("objId", group.classId);
        intent.putExtra("objName", group.className);
        intent.putExtra("classId", group.classId);
        startActivity(intent);
    }

    //平铺九宫格里点击学生后的处理
    private void openStudentRecord(int index) {
        Intent intent;
        if (index != -1) {
            intent = new Intent(activity, RecoderStudentActivity.class);
            intent.putExtra("objType", 0);
            intent.putExtra("objId", currentClass.studentInfo.get(index).studentId);//学生ID
            intent.putExtra("objName", currentClass.studentInfo.get(index).studentName);//学生名称
            intent.putExtra("phone", currentClass.studentInfo.get(index).parentNumber);//家长手机号
        } else {
            intent = new Intent(activity, RecoderClassActivity.class);
            intent.putExtra("objType", 1);
            intent.putExtra("classOrGroup", "class");
            intent.putExtra("objId", currentClass.classId);
            intent.putExtra("objName", currentClass.className);
        }
        // Every target screen receives the current class id, whichever branch built the intent.
        intent.putExtra("classId", currentClass.classId);
        startActivity(intent);
    }


    /**
     * 主页四个引导动画的按顺序显示
     */
    private void showGuideTips() {
        bubbleTip.dismiss();
        if (hasTips) {
            if (!PreferenceHelper.getBoolean(getActivity(), "has_show_allclass", false)) {
                // The 500 ms delay gives the layout time to place the tile before the bubble is
                // anchored to it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bubbleTip.show(getActivity(), allClassIcon, rootView,
                                1.8F, BubbleTipUtil.Orientation.Top, new String[]{"点击这里发送消息给全班"});

                        // Scrolling is blocked while the bubble points at the tile, so the anchor
                        // cannot move away from it.
                        contentScroll.setOnTouchListener(new View.OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        // After 3000 ms, the bubble is dismissed and scrolling restored only when
                        // bubbleTip.isTouchInside(allClassIcon) holds. Otherwise scrolling stays
                        // blocked until the tile is tapped, and onClick restores it there.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bubbleTip.isTouchInside(allClassIcon)) {
                                    bubbleTip.dismiss();
                                    contentScroll.setOnTouchListener(new View.OnTouchListener() {
                                        @SuppressLint("ClickableViewAccessibility")
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            return false;
                                        }
                                    });
                                }
                            }
                        }, 3000);
                    }
                }, 500);

            } else if (!PreferenceHelper.getBoolean(getActivity(), "has_show_sendmanypeople", false)) {
                // Second tip in the chain, shown only once the all-class flag is stored. It uses
                // the same 500 ms show, scroll block and 3000 ms check as the first tip, anchored
                // to the send-many tile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bubbleTip.show(getActivity(), sendMoreIcon, rootView,
                                1.8F, BubbleTipUtil.Orientation.Top, new String[]{"点击这里发送消息给多人"});
                        contentScroll.setOnTouchListener(new View.OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bubbleTip.isTouchInside(sendMoreIcon)) {
                                    bubbleTip.dismiss();
                                    contentScroll.setOnTouchListener(new View.OnTouchListener() {
                                        @SuppressLint("ClickableViewAccessibility")
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            return false;
                                        }
                                    });
                                }
                            }
                        }, 3000);
                    }
                }, 500);
            } else if (!PreferenceHelper.getBoolean(getActivity(), "has_show_history", false)) {
                // Third tip, pointing at the history entry. Unlike the two tile tips, it does not
                // block scrolling.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bubbleTip.show(getActivity(), allMessageLayout, rootView,
                                1.8F, BubbleTipUtil.Orientation.Top, new String[]{"可查看历史消息",
                                "包括：个人、全班、多人消息"});
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bubbleTip.isTouchInside(allMessageLayout)) {
                                    bubbleTip.dismiss();
                                }
                            }
                        }, 3000);
                    }
                }, 500);
            }

        } else {
            // No-student case: the bubble sits below the invite button after 300 ms and gets the
            // same 3000 ms check.
            if (!PreferenceHelper.getBoolean(getActivity(), "has_show_nostudent", false)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bubbleTip.show(getActivity(), inviteParentButton, rootView,
                                1.8F, BubbleTipUtil.Orientation.Bottom, new String[]{"通过短信或微信", "将班级编号发送给家长"});
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bubbleTip.isTouchInside(inviteParentButton)) {
                                    bubbleTip.dismiss();
                                }
                            }
                        }, 3000);
                    }
                }, 300);
            }
        }
    }

    /**
     * 邀请家长的弹窗
     */
    private void showInvitePopup() {

        User currentUser = new UserDao(getActivity()).queryUser(PreferenceHelper.getString(getActivity(), "userId", ""));
        String shareUrl = "";
        if (currentUser != null) {
            shareUrl = currentUser.userName;
        }

        View popupView = View.inflate(activity, R.layout.item_pop_invite_parent, null);

        //短信邀请点击事件
        popupView.findViewById(R.id.item_pop_msg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The invite popup must be dismissed before the phone popup is shown, because both
                // use the same popupHelper.
                popupHelper.dismiss();
                showPhonePopup();
            }
        });
        //微信分享按钮
        popupView.findViewById(R.id.item_pop_weixin).setOnClickListener(new ShareClickListener(this, 0, currentClass));
        //QQ分享按钮
        popupView.findViewById(R.id.item_pop_qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
            }
        });
        //取消按钮
        popupView.findViewById(R.id.item_pop_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupHelper.dismiss();

            }
        });

        // Shown at a fixed spot over rootView; full window alpha is restored on dismiss.
        popupHelper.reset();
        //设置PopupWindow摆放的位置
        popupHelper.showAtLocation(popupView, rootView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                displayUtil.setWindowAlpha(getActivity(), 1);
            }
        });
    }


    /**
     * 短信邀请（输入手机号码弹框）
     */
    private void showPhonePopup() {

        View contentView = View.inflate(getActivity(), R.layout.popup_edit_phone1, null);

        // 从通讯录选择
        final RelativeLayout contactsLayout = contentView.findViewById(R.id.rl_contacts);
        contactsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The result arrives in pickContactLauncher, which writes the formatted number
                // into phoneEdit.
                pickContactLauncher.launch(intent);
            }
        });

        // Assigned here so the contact-pick callback and the text watcher both reach this popup's
        // field.
        phoneEdit = contentView.findViewById(R.id.et_phone);
        final RelativeLayout deleteLayout = contentView.findViewById(R.id.rl_delete);
        // Clearing the field also swaps the delete control back to the contacts shortcut. The
        // watcher below would do the same once the text becomes empty.
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                phoneEdit.setText("");
                deleteLayout.setVisibility(View.GONE);
                contactsLayout.setVisibility(View.VISIBLE);
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * s：当前被更改的字符串
             * start ：当前更改字符串的开始位置
             * before ：当前被更改的字符串长度
             * count ：更改之后字符串增加的长度
             */
            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // A non-empty field shows the delete control and an empty one shows the contacts
                // shortcut, so only one of the two is ever visible.
                if (s.length() > 0) {
                    contactsLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    contactsLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                }
                // Text with spaces, or any change that is not exactly 11 characters at once, is
                // formatted incrementally: single-character insertions go to formatPhoneOnDelete
                // and single-character deletions to formatPhoneInput. A one-shot 11-character
                // change without spaces, such as a pasted number, falls through and is reformatted
                // as a whole.
                if (s.toString().contains(" ") || count != 11) {
                    if (count == 1) {
                        //插入字符后格式化
                        PhoneFormatter.formatPhoneOnDelete(start, s.toString(), phoneEdit);
                        //检查完整性
                        if (s.length() == 13 && !PhoneFormatter.isPhoneNumber(phoneEdit.getText().toString().replaceAll(" ", ""))) {
                            showToast("您输入的号码可能不符合规则，请确认");
                        }
                    } else if (before == 1) {
                        //删除字符后格式化
                        PhoneFormatter.formatPhoneInput(s.toString(), phoneEdit);
                    }
                    return;
                }
                //格式化号码
                phoneEdit.setText(PhoneFormatter.formatPhoneDisplay(getActivity(), s.toString(), true));
                phoneEdit.setSelection(phoneEdit.getText().toString().length());//光标定位
            }

            @Override
            public void onAfterChanged(Editable s) {
            }
        }));

        //取消按钮
        contentView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
            }
        });

        //确定按钮点击事件
        contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the length is checked here: any 11 characters left after removing spaces
                // are accepted.
                String phone = phoneEdit.getText().toString().replaceAll(" ", "");
                if (phone.length() == 11) {
                    // Arguments map in order to sendInviteSms(userId, phone, phonenumber,
                    // classNumber), so loginName fills the second slot and the typed number the
                    // third.
                    sendInviteSms(userId, loginName, phone, currentClass.classNumber);//短信邀请家长
                    popupHelper.dismiss();
                } else {
                    showToast("请输入正确的手机号");
                }
            }
        });

        // The dismiss listener hides the soft keyboard as well as restoring window alpha, since
        // this popup takes text input.
        popupHelper.reset();
        popupHelper.showAtLocation(contentView, rootView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                displayUtil.hideKeyboard(getActivity());
                displayUtil.setWindowAlpha(getActivity(), 1);
            }
        });
    }

    /**
     * Adapter for the drop-down that lists classes first and groups after them in one run of
     * positions. getItem and getView split the index at classes.size(); getCount treats a null
     * list as empty.
     */
    private class ClassListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int classSize = classes != null ? classes.size() : 0;
            int groupSize = groupClasses != null ? groupClasses.size() : 0;
            return classSize + groupSize;
        }

        @Override
        public Object getItem(int arg0) {
            if (classes.size() > arg0) {
                return classes.get(arg0);
            } else {
                return groupClasses.get(arg0 - classes.size());
            }
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View child, ViewGroup arg2) {

            ClassViewHolder view;
            if (child == null) {
                view = new ClassViewHolder();
                child = View.inflate(activity, R.layout.item_class, null);
                view.radio = child.findViewById(R.id.rb);
                view.classNameText = child.findViewById(R.id.tv_className);
                view.classNumberText = child.findViewById(R.id.tv_classNumber);
                child.setTag(view);
            } else {
                view = (ClassViewHolder) child.getTag();
            }

            // Class rows show the checked state, the class number and a clickable radio. Group
            // rows show only the name, with an empty number and a radio that does not respond.
            // Each branch sets the name, number, clickability and background, because recycled
            // rows carry values from whichever row used them before.
            if (index < classes.size()) {
                if (classes.get(index).checked) {
                    view.radio.setChecked(true);
                } else {
                    view.radio.setChecked(false);
                }
                view.classNameText.setText(classes.get(index).className);
                view.classNumberText.setText(classes.get(index).classNumber);
                view.radio.setClickable(true);
                child.setBackgroundColor(Color.parseColor("#fcfcfc"));
            } else {
                String groupName = groupClasses.get(index - (classes.size())).className;
                view.classNameText.setText(groupName);
                view.classNumberText.setText("");
                view.radio.setClickable(false);
                child.setBackgroundColor(Color.parseColor("#f1f1f1"));
            }

            return child;
        }

        public class ClassViewHolder {
            public RadioButton radio;
            public TextView classNameText;
            public TextView classNumberText;
        }
    }


    /**
     * Adapter for the inline group list under the student grid. It always reads the current
     * groupClasses field, so replacing that field only needs notifyDataSetChanged.
     */
    private class GroupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (groupClasses != null) {
                return groupClasses.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int arg0) {
            if (groupClasses == null || groupClasses.get(arg0) == null) {
                return null;
            }
            return groupClasses.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View child, ViewGroup arg2) {

            GroupViewHolder view;
            if (child == null) {
                view = new GroupViewHolder();
                child = View.inflate(getActivity(), R.layout.item_group, null);
                view.nameText = child.findViewById(R.id.tv_group_name);
                child.setTag(view);
            } else {
                view = (GroupViewHolder) child.getTag();
            }

            view.nameText.setText((groupClasses.get(arg0)).className);
            // The click listener is set again on every bind, so a recycled row opens the group now
            // at its position, not the one it showed before.
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openGroupRecord(groupClasses.get(arg0));
                }
            });
            return child;
        }

        private class GroupViewHolder {
            TextView nameText;
        }

    }


    /**
     * Grid adapter over currentClass.studentInfo, read at bind time. It shows each student's name
     * initial, name and unread reply count. Its fields are initialized when the adapter is built
     * in createContentView, so the activity must already be attached then.
     */
    private class StudentGridAdapter extends BaseAdapter {

        /**
         * Same formula as the action tiles, so avatars and tiles have equal size.
         */
        int itemWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - displayUtil.dpToPx(getActivity(), 128)) / 4;
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);

        @Override
        public int getCount() {
            int count = 0;
            if (currentClass != null && currentClass.studentInfo != null && currentClass.studentInfo.size() > 0) {
                count = currentClass.studentInfo.size();
            }
            return count;
        }

        @Override
        public Object getItem(int index) {
            if (currentClass != null && currentClass.studentInfo != null) {
                Student student = currentClass.studentInfo.get(index);
                if (student != null) {
                    return student;
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View child, ViewGroup arg2) {

            StudentViewHolder view;
            if (child == null) {
                view = new StudentViewHolder();
                child = View.inflate(activity, R.layout.item_student, null);
                view.headerText = child.findViewById(R.id.tv_student_header);
                view.unreadText = child.findViewById(R.id.tv_unread_num);
                view.nameText = child.findViewById(R.id.tv_student_name);
                child.setTag(view);
            } else {
                view = (StudentViewHolder) child.getTag();
            }

            // One params object is shared by every cell's header view.
            view.headerText.setLayoutParams(itemParams);
            view.headerText.setText(currentClass.studentInfo.get(index).firstName);
            view.nameText.setText(currentClass.studentInfo.get(index).studentName);
            // The unread count is read from ReplyDao on every bind, so notifyDataSetChanged is
            // enough to refresh it. Example: 7 shows "7" on the normal badge, and 150 shows "99+"
            // on the wider badge.
            int unreadNum = new ReplyDao(getActivity()).countUnreadByStudent(currentClass.studentInfo.get(index).studentId);
            if (unreadNum > 0) {
                view.unreadText.setVisibility(View.VISIBLE);
                if (unreadNum > 99) {
                    view.unreadText.setBackgroundResource(R.drawable.icon_unread_num_more);
                    view.unreadText.setText("99+");
                } else {
                    view.unreadText.setBackgroundResource(R.drawable.icon_unread_num);
                    view.unreadText.setText(unreadNum + "");
                }
            } else {
                view.unreadText.setVisibility(View.GONE);
            }
            return child;
        }

        public class StudentViewHolder {
            public TextView headerText;
            public TextView unreadText;
            public TextView nameText;
        }
    }


    /**
     * Keeps onStart from registering the receiver a second time. onDestroy sets it back to false.
     */
    private boolean receiverRegistered = false;// 广播是否已注册
    /**
     * Reacts to five in-app actions. A reply refreshes the unread badges, a new student reloads
     * the current class's students, a rename updates the title from the database, an added class
     * reloads classes and selects the new one, and a deleted class rebuilds everything from the
     * local database.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1 == null) {
                return;
            }
            String action = arg1.getAction();
            if (action == null) {
                return;
            }
            if ("com.jalvitro.action.reply_received".equals(action)) {
                //收到家长回复后
                if (studentAdapter != null) {
                    // getView queries unread counts again, so redrawing the grid is enough to
                    // update the badges.
                    studentAdapter.notifyDataSetChanged();
                }
            } else if ("com.jalvitro.action.new_student_received".equals(action)) {
                //收到新加入班级的学生后
                if (currentClass != null) {
                    // Only a student joining the displayed class triggers a reload; any other
                    // class is left until it is selected.
                    int newClassId = arg1.getIntExtra("classId", 0);
                    if (newClassId == currentClass.classId) {
                        refreshStudents();
                    }
                }
            } else if ("com.jalvitro.action.update_class_name".equals(action)) {
                //更改了班级名称后：更新班级名称
                if (currentClass != null) {
                    ClassDao classDao = new ClassDao(getActivity());
                    // The new name is read from the database rather than from the broadcast, so it
                    // has to be stored before this broadcast is sent.
                    ClassBean bean = classDao.findClass(userId, currentClass.classId);
                    if (bean != null && bean.className != null) {
                        centerText.setText(bean.className);
                    }
                }
            } else if ("com.jalvitro.action.add_class".equals(action)) {
                //增加了新班级后
                int newClassId = arg1.getIntExtra("classId", 0);
                classes = new ClassDao(getActivity()).listClasses(userId, 1);
                if (classes != null && classes.size() > 0) {
                    for (int i = 0; i < classes.size(); i++) {
                        classes.get(i).studentInfo = new StudentDao(getActivity()).getStudentsByClass(userId, classes.get(i).classId);
                        if (newClassId != 0 && classes.get(i).classId == newClassId) {
                            selectClass(i);
                        }
                    }
                }
            } else if ("com.jalvitro.action.delete_class".equals(action)) {
                //删除了班级后：重新加载班级
                loadClassesLocal();
            }
        }
    };

    /**
     * Reloads the current class's students from the database, sorts them with
     * StudentNameComparator, switches between the grid and the no-student view, sets hasTips and
     * re-runs the guide tips. When no class with a positive id is current, only the group list is
     * reloaded and redrawn, and no tips are evaluated.
     */
    private void refreshStudents() {
        if (currentClass != null && currentClass.classId > 0) {
            //刷新学生
            currentClass.studentInfo = new StudentDao(getActivity()).getStudentsByClass(userId, currentClass.classId);
            if (currentClass.studentInfo == null || currentClass.studentInfo.size() < 1) {
                contentScroll.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
                // With no students, the class number is shown so the teacher can give it to
                // parents.
                classNumberText.setText(currentClass.classNumber);
                hasTips = false;
            } else {
                contentScroll.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
                //按照拼音排序
                Collections.sort(currentClass.studentInfo, new StudentNameComparator());
                studentAdapter.notifyDataSetChanged();
                hasTips = true;
            }
            showGuideTips();
        } else {
            //刷新讨论组
            groupClasses = new ClassDao(getActivity()).listClasses(userId, 2);
            if (groupClasses != null) {
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The filter lists the same five actions the receiver handles.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.jalvitro.action.reply_received");//回复
        updateFilter.addAction("com.jalvitro.action.new_student_received");//新学生
        updateFilter.addAction("com.jalvitro.action.update_class_name");//更新班级名称
        updateFilter.addAction("com.jalvitro.action.add_class");//更新班级
        updateFilter.addAction("com.jalvitro.action.delete_class");//删除班级
        // Only senders holding BROADCAST_PERMISSION can deliver these actions here.
        if (!receiverRegistered) {
            receiverRegistered = true;
            // RECEIVER_NOT_EXPORTED also keeps broadcasts from other apps out, in addition to the
            // permission check.
            getActivity().registerReceiver(updateReceiver, updateFilter, PermissionConstants.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * 如果发现退出了当前页面
     * <p>
     * 需要取消注册一些接收器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The exception is swallowed so destroying the page cannot fail on that.
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {

        }
        receiverRegistered = false;
    }

    @Override
    public void onPageResume() {
        // Each return to the page reloads the current class's students from the database, which
        // also re-sorts them and re-evaluates the guide tips.
        super.onPageResume();
        refreshStudents();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selectClass://点在班级条的时候，用popup的形式把班级列表显示出来

                // A second tap on the title closes the open popup; the dismiss listener then
                // rotates the arrow back.
                if (popupHelper != null && popupHelper.isShowing()) {
                    popupHelper.dismiss();
                    return;
                }

                //展开（点击后有一个动画效果:中间旋转箭头显示）
                arrowIcon.startAnimation(new AnimationUtil().createRotateAnimation(0, 180, 400, 0));
                //显示popup
                showClassPopup();
                break;
            case R.id.rl_all_message://全部消息
                // Tapping the target while its bubble is up stores the flag, so showGuideTips
                // moves on to the next tip in the chain.
                if (bubbleTip.isTouchInside(allMessageLayout)) {
                    PreferenceHelper.putBoolean(getActivity(), "has_show_history", true);
                    bubbleTip.dismiss();
                }
                Intent intent = new Intent(getActivity(), RecoderAllActivity.class);
                // The current class object is passed as the "cla" extra. The tile is only
                // reachable while a class is selected, because selectClass hides the history entry
                // otherwise.
                intent.putExtra("cla", currentClass);
                startActivity(intent);
                break;
            case R.id.rl_invite_parent:
                //邀请家长
                showInvitePopup();
                break;
            case R.id.rl_all_class:
                //全员
                if (bubbleTip.isTouchInside(allClassIcon)) {
                    PreferenceHelper.putBoolean(getActivity(), "has_show_allclass", true);
                    bubbleTip.dismiss();
                    contentScroll.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }

                // −1 makes openStudentRecord open the whole-class history rather than one
                // student's.
                openStudentRecord(-1);
                break;
            case R.id.rl_send_more:
                //多人消息
                if (bubbleTip.isTouchInside(sendMoreIcon)) {
                    PreferenceHelper.putBoolean(getActivity(), "has_show_sendmanypeople", true);
                    bubbleTip.dismiss();
                    contentScroll.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
                Intent intent1 = new Intent(getActivity(), RecoderManyPeopleActivity.class);
                intent1.putExtra("cla", currentClass);
                startActivity(intent1);
                break;
            case R.id.rl_report:
                //成绩单
                Intent imageIntent = new Intent(getActivity(), ExamResultsListActivity.class);
                // The report list screen receives only the class id, under the key "cId".
                imageIntent.putExtra("cId", currentClass.classId);
                startActivity(imageIntent);
                break;
            case R.id.bt_invite_parent:
                //邀请家长
                if (bubbleTip.isTouchInside(inviteParentButton)) {
                    PreferenceHelper.putBoolean(getActivity(), "has_show_nostudent", true);
                    bubbleTip.dismiss();
                }
                showInvitePopup();
                break;
            case R.id.bt_create_class:
                //新建班级
                Intent createIntent = new Intent(getActivity(), CreateClassActivity.class);
                createClassLauncher.launch(createIntent);
                break;
            case R.id.bt_join_class:
                //加入班级
                Intent joinIntent = new Intent(getActivity(), JoinClassActivity.class);
                joinClassLauncher.launch(joinIntent);
                break;
            case R.id.tv_create_group:
                //新建讨论组
                Intent groupIntent = new Intent(getActivity(), CreateGroupActivity.class);
                groupIntent.putExtra("type", "add");
                createGroupLauncher.launch(groupIntent);
                break;
        }
    }

    /**
     * 页面返回结果的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 fills the phone field from a picked contact, 5 reloads classes and
        // selects the created one, and 14 opens a newly created group whose id is the result code.
        // These mirror the launcher callbacks registered in createContentView.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        if (phoneEdit != null) {
                            phoneEdit.setText(PhoneFormatter.formatPhoneDisplay(getActivity(), PhoneFormatter.getContactPhone(getActivity(), cursor), false));
                        }
                    }
                }
                break;
            case 5:
                if (data != null) {
                    String create = data.getStringExtra("create");
                    //若是新增加了班级，那么需要更新班级列表
                    if (create != null && create.equals("success")) {
                        // A classId of 0 matches no class, so the list is reloaded without
                        // changing the selection.
                        int classId = data.getIntExtra("classId", 0);
                        classes = new ClassDao(getActivity()).listClasses(userId, 1);
                        if (classes != null && classes.size() > 0) {
                            for (int i = 0; i < classes.size(); i++) {
                                classes.get(i).studentInfo = new StudentDao(getActivity()).getStudentsByClass(userId, classes.get(i).classId);
                                if (classId != 0 && classes.get(i).classId == classId) {
                                    selectClass(i);
                                }
                            }
                        }
                    }
                }
                break;
            case 14://创建讨论组后打开该讨论组
                if (resultCode > 0) {
                    groupClasses = new ClassDao(getActivity()).listClasses(userId, 2);
                    if (groupClasses != null) {
                        for (int i = 0; i < groupClasses.size(); i++) {
                            if (groupClasses.get(i).classId == resultCode) {
                                openGroupRecord(groupClasses.get(i));
                            }
                        }
                        groupAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 短信邀请家长请求
     */
    private void sendInviteSms(String userId, String phone, String phonenumber, String classNumber) {
        // Sends the SMS invite through ParentInviter2. Its onSuccess and onComplete do nothing,
        // and every toast the user sees comes from onError.
        ParentInviter2 inviter = new ParentInviter2(getActivity());
        inviter.inviteParents(userId, phone, phonenumber, classNumber,
                new ParentInviter2.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String message) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            int responseStatus = jsonObject.optInt("responseStatus");
                            if (responseStatus == 0) {
                                jsonObject = jsonObject.optJSONObject("responseData");
                                String sendtype = jsonObject.optString("sendtype");
                                if (sendtype.equals("1")) {
                                    showToast("邀请家长成功");
                                } else if (sendtype.equals("2")) {
                                    showToast("邀请家长失败");
                                } else {
                                    showToast("邀请家长失败");
                                }
                            }
                        } catch (Exception e) {
                            showToast("邀请家长失败");
                            String tag = e.getMessage();
                            LogUtils.logInfo(ClassesFragment.class, "短信邀请家长-异常：" + tag);
                            MobclickAgent.reportError(getActivity(), e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Click handler for the WeChat share. It holds the fragment, a share type and the class chosen
     * when the popup opened. It requests an invite QR image URL for the class number and shares
     * that image, then closes the popup 300 ms after the click, separately from the request.
     */
    class ShareClickListener implements View.OnClickListener {
        final int type;
        final ClassBean clazz;
        final ClassesFragment fragment;
        ShareClickListener(ClassesFragment fragment, int type, ClassBean clazz) {
            this.fragment = fragment;
            this.type = type;
            this.clazz = clazz;
        }

        @Override
        public void onClick(View v) {
            // Type 1 maps to 2 and any other type to 1. The WeChat button passes 0, so it sends 1.
            int getWhich = type == 1 ? 2 : 1;
            // The timestamp is in whole seconds cast to int. Example: 12,345,678 ms becomes
            // 12,345.
            new ClassInviteRequest(fragment.getActivity()).requestClassInvite(clazz.classNumber, getWhich, fragment.displayUtil.getVersionName(fragment.getActivity()), (int) (System.currentTimeMillis() / 1000), 1, new ClassInviteRequest.Callback() {
                @Override
                public void onStart() {
                    ShareNotifier.getInstance().showLongToast(fragment.getActivity(), fragment.getResources().getString(R.string.sharing));
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // A missing responseData throws and falls into the catch, which shows the
                        // same share-failed toast as an empty URL.
                        String url = new JSONObject(response).optJSONObject("responseData").optString("wechatQRHttp");
                        if (url == null || url.equals("")) {
                            ShareNotifier.getInstance().showShortToast(fragment.getActivity(), fragment.getResources().getString(R.string.share_failed));
                        } else {
                            // The share goes to WeChat with the image URL, class id and share
                            // type; no listener is passed for the share result.
                            new SocialShareHelper(fragment.getActivity()).shareImage(url, clazz.classId, type, SHARE_MEDIA.WEIXIN,
                                    null);
                        }
                    } catch (Exception e) {
                        ShareNotifier.getInstance().showShortToast(fragment.getActivity(), fragment.getResources().getString(R.string.share_failed));
                    }
                }

                @Override
                public void onFinish() {
                    ShareNotifier.getInstance().showLongToast(fragment.getActivity(), fragment.getResources().getString(R.string.no_network));
                }
            });
            // The popup is closed on a 300 ms timer, not in the request callbacks, so it closes
            // even while the request is still running.
            fragment.handler.postDelayed(new ShareRefreshTask(this), 300L);
        }

        /**
         * Runnable posted by onClick; when it runs, it closes whatever popup the shared helper is
         * showing at that moment.
         */
        class ShareRefreshTask implements Runnable {
            final ShareClickListener l;
            ShareRefreshTask(ShareClickListener l) {
                this.l = l;
            }

            @Override
            public void run() {
                l.fragment.popupHelper.dismiss();
            }
        }
    }
}
