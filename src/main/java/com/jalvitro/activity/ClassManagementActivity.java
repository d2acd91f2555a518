/*
 * Shows one class's teachers and students, loaded from local DAOs for the stored user id and the
 * class id passed in the launching intent. It also lets the user rename the class, transfer it,
 * add members and delete students. initViews binds the views and registers three result launchers,
 * then inItData fills both lists. Each launcher reloads only its own part when its child screen
 * returns RESULT_OK. The isDelete flag is shared by the click handler and StudentAdapter, whose
 * rows show delete buttons only while it is set. A student delete is confirmed in a dialog, then
 * sent through DeleteStudentApi, and the local store changes only on a success response.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import app.db.ClassDao;
import app.db.StudentDao;
import app.db.TeacherDao;

import androidx.activity.result.contract.ActivityResultContracts;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.DeleteStudentApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.StudentNameComparator;
import com.jalvitro.utils.TeacherNameComparator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ClassManagementActivity extends BaseActivity implements OnClickListener{
    private RelativeLayout back;
    private RelativeLayout rl_transfer_class;
    private ViewGroup rootView;
    private ScrollView sv;
    private LinearLayout ll_class_name;
    private TextView tv_class_name;
    private TextView tv_student_number;
    private ImageButton ib_add_student;
    private ImageButton ib_delete_student;
    private LinearLayout ll_teacher;
    private MyListView lv_teacher;
    private LinearLayout ll_student;
    private MyListView lv_student;
    /**
     * Stays hidden until a delete request is in progress; its touch listener in initViews swallows
     * input so nothing beneath it can be used meanwhile.
     */
    private RelativeLayout rl_layer;//加载布局层
    /**
     * Class being managed, loaded in inItData and replaced when the rename screen returns; most
     * click handlers read classId from it, so it must be set before they run.
     */
    private ClassBean clas;
    private ArrayList<Teacher> teachers;
    private ArrayList<Student> students;
    private TeacherAdapter teacherAdapter;
    private StudentAdapter studentAdapter;
    private PopupWindowHelper popupWindowsUtils;
    private String userId;
    /**
     * All three are registered in initViews while the activity is being created, which the
     * Activity Result API requires, and each callback reloads only the data its child screen
     * changes.
     */
    private ActivityResultLauncher<Intent> addStudentLauncher;
    private ActivityResultLauncher<Intent> addTeacherLauncher;
    private ActivityResultLauncher<Intent> updateClassLauncher;
    /**
     * Rename and add clicks reset this to false and redraw the rows; only the delete button
     * toggles it on.
     */
    private boolean isDelete = false;//是否进入了删除学生模式
    private AndroidUtils amu = new AndroidUtils();
    /**
     * Both counts feed the header label; each reload updates only its own count, so the other
     * keeps its last value. For example, 2 teachers and 30 students give "老师2人,学生30人".
     */
    private int teacherNumber = 0;//老师群人数
    private int studentNumber = 0;//学生群人数
    /**
     * Bubble tip for the add button; onClick and showAddGuide both ask it whether a touch fell
     * inside the button to decide when to close it.
     */
    BubbleTipAnimator tipAnimator = new BubbleTipAnimator();
    /**
     * Created on the thread that builds the activity, and used for the delayed scroll and the
     * timed guide steps.
     */
    Handler handler = new Handler();

    @Override
    public void initViews() {
        super.initViews();
        // Kept in a field because showAddGuide passes it to the bubble tip.
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_class_management, null);
        setContentView(rootView);
        // Falls back to an empty string when no user id is stored; every DAO query here is scoped
        // by this id.
        userId= PreferenceHelper.getString(getApplicationContext(),"userId","");
        back= findViewById(R.id.rl_back);
        back.setOnClickListener(this);
        rl_transfer_class= findViewById(R.id.rl_transfer_class);
        rl_transfer_class.setOnClickListener(this);
        sv= findViewById(R.id.sv_content);
        ll_class_name= findViewById(R.id.ll_class_name);
        ll_class_name.setOnClickListener(this);
        tv_class_name= findViewById(R.id.tv_class_name);
        tv_student_number= findViewById(R.id.tv_student_number);
        ib_add_student= findViewById(R.id.ib_add_student);
        ib_add_student.setOnClickListener(this);
        ib_delete_student= findViewById(R.id.ib_delete_student);
        ib_delete_student.setOnClickListener(this);
        ll_teacher= findViewById(R.id.ll_teacher);
        lv_teacher= findViewById(R.id.lv_teacher);
        ll_student= findViewById(R.id.ll_student);
        lv_student= findViewById(R.id.lv_student);
        rl_layer= findViewById(R.id.rl_layer);
        // Returning true consumes every touch on the layer, so while it is visible the content
        // underneath gets no input.
        rl_layer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        teacherAdapter = new TeacherAdapter();
        studentAdapter = new StudentAdapter();
        popupWindowsUtils = new PopupWindowHelper(this);
        //添加学生返回监听
        addStudentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == RESULT_OK){
                        StudentDao studentDao = new StudentDao(getApplicationContext());
                        students = studentDao.getStudentsByClass(userId,clas.classId);
                        if(students != null && students.size() > 0){
                            studentNumber = students.size();
                            Collections.sort(students, new StudentNameComparator());
                            // Setting the adapter again makes the list view rebind to the newly
                            // loaded list object.
                            lv_student.setAdapter(studentAdapter);
                            ll_student.setVisibility(View.VISIBLE);
                            tv_student_number.setText("老师"+teacherNumber+"人,学生"+studentNumber+"人");
                        }
                    }
                });
        //添加老师返回监听
        addTeacherLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == RESULT_OK){
                        TeacherDao teacherDao = new TeacherDao(getApplicationContext());
                        teachers = teacherDao.queryTeachersByClass(userId,clas.classId);
                        if(teachers != null && teachers.size() > 0){
                            teacherNumber  = teachers.size();
                            Collections.sort(teachers, new TeacherNameComparator());
                            lv_teacher.setAdapter(teacherAdapter);
                            ll_teacher.setVisibility(View.VISIBLE);
                            tv_student_number.setText("老师"+teacherNumber+"人,学生"+studentNumber+"人");
                        }
                    }
                });
        //修改班级返回监听
        updateClassLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == RESULT_OK){
                        ClassDao classDao=new ClassDao(getApplicationContext());
                        clas = classDao.findClass(userId,clas.classId);
                        if(clas != null){
                            tv_class_name.setText(clas.className);
                        }
                    }
                });
        // Called last because it fills the views and uses the adapters created above.
        inItData();
    }

    /**
     * 获取传递的值
     */
    private void inItData() {
        // Any exception while loading is caught and ignored, leaving the screen with its layout
        // defaults.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra gives 0, which fails the check below, so nothing is loaded.
                int classId = intent.getIntExtra("classId",0);
                if(classId > 0){
                    ClassDao classDao = new ClassDao(getApplicationContext());
                    clas = classDao.findClass(userId,classId);
                    if(clas != null){
                        tv_class_name.setText(clas.className);
                        //查询老师群成员
                        TeacherDao teacherDao = new TeacherDao(getApplicationContext());
                        teachers = teacherDao.queryTeachersByClass(userId,clas.classId);
                        // Only a non-empty list is counted, sorted and shown; a null or empty one
                        // leaves its section as the layout set it and its count at 0.
                        if(teachers != null && teachers.size() > 0){
                            teacherNumber  = teachers.size();
                            Collections.sort(teachers, new TeacherNameComparator());
                            lv_teacher.setAdapter(teacherAdapter);
                            ll_teacher.setVisibility(View.VISIBLE);
                        }
                        //查询学生群成员
                        StudentDao studentDao = new StudentDao(getApplicationContext());
                        students = studentDao.getStudentsByClass(userId,clas.classId);
                        if(students != null && students.size() > 0){
                            studentNumber = students.size();
                            Collections.sort(students, new StudentNameComparator());
                            lv_student.setAdapter(studentAdapter);
                            ll_student.setVisibility(View.VISIBLE);
                        }
                        //设置人数
                        tv_student_number.setText("老师"+teacherNumber+"人,学生"+studentNumber+"人");
                        // The scroll to the top and the first-use guide are posted 20 ms later
                        // instead of running inside this setup call.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sv.fullScroll(ScrollView.FOCUS_UP);
                                showAddGuide();
                            }
                        },20);
                    }
                }
            }
        }catch (Exception e){
            //----数据异常处理----//
        }
    }
    /**
     * 使用PopupWindows弹出添加菜单
     */
    private void showAddMenu() {
        // Reuses a generic three-item popup layout: the delete item is hidden and the other two
        // items are relabelled as add student and add teacher.
        View contentView = View.inflate(getApplicationContext(),R.layout.item_popupwindows1, null);
        TextView tv_revoke = contentView.findViewById(R.id.item_revoke);
        TextView tv_update = contentView.findViewById(R.id.item_update);
        View tv_delete = contentView.findViewById(R.id.item_delete);
        tv_delete.setVisibility(View.GONE);
        tv_revoke.setText("添加学生");
        tv_revoke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the class id and launches through the registered launcher, so the
                // matching result callback reloads that list; the popup is closed right after
                // launching.
                Intent intent = new Intent(ClassManagementActivity.this, AddStudentActivity.class);
                intent.putExtra("classId",clas.classId);
                addStudentLauncher.launch(intent);
                popupWindowsUtils.dismiss();
            }
        });
        tv_update.setText("添加老师");
        tv_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassManagementActivity.this, AddTeacherActivity.class);
                intent.putExtra("classId",clas.classId);
                addTeacherLauncher.launch(intent);
                popupWindowsUtils.dismiss();
            }
        });
        contentView.findViewById(R.id.item_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindowsUtils.dismiss();
            }
        });
        popupWindowsUtils.reset();
        // However the popup closes, its dismiss listener sets the activity window's alpha back to
        // 1.
        popupWindowsUtils.showAtLocation(contentView,
                contentView, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        amu.setWindowAlpha(ClassManagementActivity.this, 1f);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; rename and add also leave delete mode, while the
        // delete button toggles it.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_transfer_class:
                // The transfer screen gets the class number, id and name, and is started without a
                // launcher, so nothing here reloads when it closes.
                Intent intent = new Intent(this,TransferOfClassActivity.class);
                intent.putExtra("classNumber",clas.classNumber);
                intent.putExtra("classId",clas.classId);
                intent.putExtra("className",clas.className);
                startActivity(intent);
                break;
            case R.id.ll_class_name:
                Intent toClassName = new Intent(this,UpdateClassNameActivity.class);
                toClassName.putExtra("clas",clas);
                updateClassLauncher.launch(toClassName);
                // Leaving delete mode restores the normal icon and redraws the rows so their
                // delete buttons hide.
                if(isDelete){
                    ib_delete_student.setBackgroundResource(R.drawable.delete_student);
                    isDelete = false;
                    studentAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ib_add_student:
                // A tap on the add button while the guide bubble covers it counts as having seen
                // the guide. The stored flag stops showAddGuide from running again, and the scroll
                // view's touch block is replaced by a listener that lets touches through.
                if(tipAnimator.isTouchInside(ib_add_student)) {
                    PreferenceHelper.putBoolean(getApplicationContext(), "has_show_add", true);
                    tipAnimator.dismiss();
                    sv.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
                showAddMenu();
                if(isDelete){
                    ib_delete_student.setBackgroundResource(R.drawable.delete_student);
                    isDelete = false;
                    studentAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ib_delete_student:
                // The icon switches between delete_student in normal mode and delete_student2 in
                // delete mode before the flag flips; the redraw then shows or hides every row's
                // delete button.
                if(isDelete){
                    ib_delete_student.setBackgroundResource(R.drawable.delete_student);
                }else{
                    ib_delete_student.setBackgroundResource(R.drawable.delete_student2);
                }
                isDelete = !isDelete;
                studentAdapter.notifyDataSetChanged();
                break;
        }

    }
    @Override
    public void reportPageView(Context context) { }
    /**
     * 班级成员适配器
     *
     */
    private class TeacherAdapter extends BaseAdapter {
        @Override
        public View getView(int id, View v, ViewGroup root) {
            TeacherViewHolder holder;
            if (v == null) {
                holder = new TeacherViewHolder();
                v = View.inflate(getApplicationContext(), R.layout.item_class_manager_student, null);
                holder.header = v.findViewById(R.id.tv_student_header);
                holder.student = v.findViewById(R.id.tv_student_name);
                holder.phone = v.findViewById(R.id.tv_parent_phone);
                v.setTag(holder);
            } else {
                holder = (TeacherViewHolder) v.getTag();
            }
            // Reads teachers directly; getCount returns 0 when it is null, so the list only asks
            // for positions inside it.
            holder.header.setText(teachers.get(id).firstName);
            holder.student.setText(teachers.get(id).teacherName);
            String phone = PhoneFormatter.formatPhoneDisplay(getApplicationContext(),teachers.get(id).teacherPhone,false);
            holder.phone.setText(phone);
            return v;
        }
        @Override
        public long getItemId(int id) {
            return id;
        }
        @Override
        public Object getItem(int id) {
            if (teachers != null) {
                return teachers.get(id);
            } else {
                return null;
            }

        }
        @Override
        public int getCount() {
            // A null list counts as empty, as in getItem, which returns null for it.
            if (teachers != null) {
                return teachers.size();
            } else {
                return 0;
            }

        }
        private class TeacherViewHolder {
            public TextView header;
            public TextView student;
            public TextView phone;
        }
    }
    /**
     * 班级成员适配器
     *
     */
    private class StudentAdapter extends BaseAdapter {
        @Override
        public View getView(final int id, View v, ViewGroup root) {
            StudentViewHolder holder;
            if (v == null) {
                holder = new StudentViewHolder();
                v = View.inflate(getApplicationContext(), R.layout.item_class_manager_student, null);
                holder.header = v.findViewById(R.id.tv_student_header);
                holder.student = v.findViewById(R.id.tv_student_name);
                holder.phone = v.findViewById(R.id.tv_parent_phone);
                holder.iv_delete = v.findViewById(R.id.rl_delete_student);
                v.setTag(holder);
            } else {
                holder = (StudentViewHolder) v.getTag();
            }
            holder.header.setText(students.get(id).firstName);
            holder.student.setText(students.get(id).studentName);
            String phone = PhoneFormatter.formatPhoneDisplay(getApplicationContext(),students.get(id).parentNumber,false);
            holder.phone.setText(phone);
            if(isDelete) {
                holder.iv_delete.setVisibility(View.VISIBLE);
                //删除指定位置的学生
                holder.iv_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteConfirmDialog(students.get(id).studentName,students.get(id).parentNumber,students.get(id).studentId);
                    }
                });
            }else {
                holder.iv_delete.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public Object getItem(int id) {
            if (students != null) {
                return students.get(id);
            } else {
                return null;
            }

        }

        @Override
        public int getCount() {
            if (students != null) {
                return students.size();
            } else {
                return 0;
            }

        }

        private class StudentViewHolder {
            public TextView header;
            public TextView student;
            public TextView phone;
            public RelativeLayout iv_delete;
        }
    }
    /**
     * 删除班级里指定位置的学生是否确认
     */
    private void showDeleteConfirmDialog(final String studentName, String parentPhone, final int studentId) {
        // Builds a custom confirm dialog. The name and phone line is filled only when the parent
        // phone passes PhoneFormatter.isPhoneNumber; otherwise the layout's own text stays. Cancel
        // closes it, OK closes it and starts deleteStudent, and a touch outside also cancels.
        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(this).create();
        View confirm = View.inflate(getApplicationContext(), R.layout.dialog_delete_student, null);
        if(parentPhone != null && PhoneFormatter.isPhoneNumber(parentPhone)) {
            TextView tv_phone = confirm.findViewById(R.id.tv_phone);
            String phone = PhoneFormatter.formatPhoneDisplay(getApplicationContext(),parentPhone,false);
            tv_phone.setText("确认删除学生："+studentName+"\n家长手机："+phone);
        }
        confirm.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder != null && builder.isShowing()) {
                    builder.dismiss();
                }
            }
        });
        confirm.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder != null && builder.isShowing()) {
                    builder.dismiss();
                }
                deleteStudent(studentId);
            }
        });
        builder.setCanceledOnTouchOutside(true);
        builder.show();
        // The inflated confirm view is set on the dialog's window after show(), taking the place
        // of the dialog's default content.
        builder.getWindow().setContentView(confirm);
    }
    /**
     * 删除学生信息
     * @param studentId
     */
    private void deleteStudent(int studentId) {
        // Sends the delete for this student in the current class; the local store changes only
        // when the reply carries a success status.
        new DeleteStudentApi(getApplicationContext()).deleteStudent(studentId, clas.classId,new DeleteStudentApi.DeleteStudentCallback() {
            @Override
            public void onSuccess() {
                // Shows the in-progress state, which also raises the blocking layer until a later
                // showStatus(2, ...) hides it.
                showStatus(1,"正在删除");
            }
            @Override
            public void onError(String result) {
                // This callback receives the response text and decides the outcome: responseStatus
                // 0 means deleted, 1 carries responseError.errorMsg, and any other value or a
                // parse error shows the generic failure text.
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.optInt("responseStatus") ==  0) {//成功
                        showStatus(2,"删除学生成功");
                        StudentDao studentDao = new StudentDao(getApplicationContext());
                        // The row is deleted locally and then the whole class list is reloaded, so
                        // the list on screen matches the store.
                        studentDao.deleteStudent(userId,clas.classId,studentId);
                        students = studentDao.getStudentsByClass(userId,clas.classId);
                        if(students != null && students.size() > 0){
                            Collections.sort(students, new StudentNameComparator());
                            lv_student.setAdapter(studentAdapter);
                        }else{
                            // When the last student is gone the section is hidden and the count
                            // below drops to 0. For example, removing the only student of a class
                            // with 2 teachers gives "老师2人,学生0人".
                            ll_student.setVisibility(View.GONE);
                        }
                        studentNumber = students != null ? students.size() : 0;
                        tv_student_number.setText("老师"+teacherNumber+"人,学生"+studentNumber+"人");
                    }else if (jo.optInt("responseStatus") ==  1) {//失败
                        JSONObject json = jo.optJSONObject("responseError");
                        String errorMsg = json.optString("errorMsg");
                        // An empty errorMsg falls back to the generic retry text.
                        if(errorMsg != null && !errorMsg.equals("")){
                            showStatus(2,errorMsg);
                        }else{
                            showStatus(2, "删除学生失败，请稍后重试");
                        }
                    }else{
                        showStatus(2, "删除学生失败，请稍后重试");
                    }
                }catch (Exception e){
                    // Any exception is logged and shown as the generic failure; the status call
                    // also hides the blocking layer, as in every other branch.
                    String msg = e.getMessage();
                    LogUtils.logInfo(UpdateClassNameActivity.class,"删除学生-异常"+ msg);
                    showStatus(2, "删除学生失败，请稍后重试");
                }
            }
            @Override
            public void onComplete() {
                // This callback shows the no-network string and hides the blocking layer.
                showStatus(2,getResources().getString(R.string.no_network));
            }
        });
    }
    /**
     * 用户状态提示
     * @param loadStatus
     */
    private void showStatus(int loadStatus,String msg) {
        // Status 1 is the in-progress state and the only one that shows the blocking layer; any
        // other value hides it. The same status and message go to ShareNotifier for display.
        if(loadStatus == 1){
            rl_layer.setVisibility(View.VISIBLE);
        }else{
            rl_layer.setVisibility(View.GONE);
        }
        ShareNotifier.getInstance().setLoadingState(this, loadStatus, msg);
    }
    /**
     * 用户动画提示
     */
    private void showAddGuide(){
        // Runs while has_show_add is not yet true, and that flag is stored only when the user taps
        // the add button while the bubble is up. The timer below closes the bubble without setting
        // it, so the guide comes back on the next visit.
        if(!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_add", false)){
            // Fires 300 ms later, about 320 ms after the data loads, and shows the tip text above
            // the add button.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipAnimator.show(ClassManagementActivity.this,ib_add_student,rootView,1.8f,
                            BubbleTipUtil.Orientation.Top,new String[]{"可以添加教师或学生哦！"});
                    // While the tip is up, the scroll view consumes every touch, so the page
                    // cannot be scrolled.
                    sv.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // Three seconds later the tip is closed and scrolling restored, but only when
                    // isTouchInside(ib_add_student) is true, the same check onClick uses;
                    // otherwise both stay as they are.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(tipAnimator.isTouchInside(ib_add_student)){
                                tipAnimator.dismiss();
                                sv.setOnTouchListener(new View.OnTouchListener() {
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
            },300);
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Ends the analytics page record on pause; onResumeHook starts it under the same fixed
        // page name, so each visible period is paired.
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }
}
