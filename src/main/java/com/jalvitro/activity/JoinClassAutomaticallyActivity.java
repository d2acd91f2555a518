/*
 * Shows a class offered through the "args" intent extra and lets the signed-in user join it.
 * initViews binds the views, sizes the avatar and calls showClassInfo, which unpacks the class
 * number, avatar URL, teacher name and class name, fills the labels for the device language,
 * starts the avatar download and wires the back and join buttons. The server reply arrives in the
 * onFailure callback: a zero responseStatus stores the class locally and then either opens
 * UpdateClassNameActivity or broadcasts the new class and closes, while a nonzero status shows the
 * server message. MessageQueue.markDialogShowing in initViews is paired with onAuditDismissed in
 * releaseResources.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.ClassJoiner2;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import constants.PermissionConstants;
import app.db.ClassDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinClassAutomaticallyActivity extends BaseActivity
{
    /**
     * Read from preferences in initViews, defaulting to an empty string; every DAO write below
     * stores rows under this ID.
     */
    private String userId; //用户ID
    private RelativeLayout backLayout; //返回上一级
    private ImageView headerView; //班主任头像
    private TextView teacherNameEnglishView; //班主任英文姓名
    private TextView teacherNameView; //班主任名称
    private TextView teacherNameChineseView; //班主任中文姓名
    private TextView classNameEnglishView; //班级英文名称
    private TextView classNameView; //班级名称
    private TextView classNameChineseView; //班级中文名称
    private TextView classCodeView; //班级号码
    private Button joinButton; //加入班级
    /**
     * Taken from slot 0 of the intent args; it is both sent to joinClass and saved in the minimal
     * class record of the actionType "0" branch.
     */
    private String classNumber; //班级编号
    private String className; //班级名称
    private String teacherName; //班主任名称
    private String avatarUrl; //班主任头像地址
    private AndroidUtils commonUtils = new AndroidUtils(); //通用函数
    private ImageCompressor bitmapUtils = new ImageCompressor(); //位图工具
    /**
     * Pixel size for the square, circular avatar; it stays 0 until initViews converts 70dp, so it
     * must be set before any avatar load finishes.
     */
    private int avatarSize = 0; //头像尺寸

    @Override
    public void initViews()
    {
        super.initViews();
        setContentView(R.layout.activity_join_class_automatically); //设置布局
        // Marks a dialog as shown in the shared queue; releaseResources reports the matching
        // dismissal, so the two calls must stay paired.
        MessageQueue.getInstance().markDialogShowing();
        //初始化属性
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        //查找组件
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.join_class));
        headerView = (ImageView) findViewById(R.id.iv_header);
        teacherNameEnglishView = (TextView) findViewById(R.id.tv_name_english);
        teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
        teacherNameChineseView = (TextView) findViewById(R.id.tv_name_chinese);
        classNameEnglishView = (TextView) findViewById(R.id.tv_class_name_english);
        classNameView = (TextView) findViewById(R.id.tv_class_name);
        classNameChineseView = (TextView) findViewById(R.id.tv_class_name_chinese);
        classCodeView = (TextView) findViewById(R.id.tv_class_code);
        joinButton = (Button) findViewById(R.id.bt_join);
        // Computed before showClassInfo because that call can start the avatar download whose
        // callback scales to this size.
        avatarSize = commonUtils.dpToPx(this, 70.0F);
        // Runs last because it writes into the views found above and attaches their click
        // listeners.
        showClassInfo();
    }

    /**
     * 加载头像
     */
    private void loadAvatar(String avatarUrl)
    {
        FileDownloader fileDownloader = new FileDownloader();
        fileDownloader.loadAvatar(avatarUrl, new FileDownloader.ImageLoadListener()
        {
            @Override
            public void onLoaded(String imagePath)
            {
                // The downloaded file is decoded only if it exists; otherwise the header keeps
                // whatever image the layout gives it.
                if (new File(imagePath).exists())
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    // Scales the decoded bitmap to avatarSize by avatarSize first, then crops that
                    // square to a circle of the same size.
                    bitmap = commonUtils.toCircleBitmap(bitmapUtils.scaleBitmap(bitmap, avatarSize, avatarSize), avatarSize);
                    headerView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void onResumeHook()
    {
        super.onResumeHook();
        // Analytics page name; onPauseHook ends the same name, so both strings must match.
        MobclickAgent.onPageStart("SplashScreen");
    }

    /**
     * 显示班级信息
     */
    public void showClassInfo()
    {
        Intent intent = getIntent();
        // Each entry is "label~##~value" and only the part after the separator is kept; for
        // example "x~##~20831" yields "20831". Slot 0 is the class number, 1 the avatar URL, 2 the
        // teacher name and 3 the class name.
        String[] args = null;
        // Each field is read in its own try so that a short array, an entry without the separator
        // or a null args affects only that field, which then keeps its previous value (null on a
        // fresh activity).
        try
        {
            args = intent.getStringArrayExtra("args");
            classNumber = args[0].split("~##~")[1];
        } catch (Exception e)
        {
        }
        try
        {
            className = args[3].split("~##~")[1];
        } catch (Exception e)
        {
        }
        try
        {
            teacherName = args[2].split("~##~")[1];
        } catch (Exception e)
        {
        }
        try
        {
            avatarUrl = args[1].split("~##~")[1];
        } catch (Exception e)
        {
        }
        // A null or empty value skips its view, so the layout's default text stays visible.
        if (classNumber != null && !classNumber.equals(""))
        {
            classCodeView.setText(classNumber);
        }
        if (className != null && !className.equals(""))
        {
            // For a language code starting with "zh" the English-styled view is hidden, otherwise
            // the Chinese one; classNameView gets the text in both cases.
            if (AndroidUtils.getLanguage(this).startsWith("zh"))
            {
                classNameEnglishView.setVisibility(View.GONE);
            } else
            {
                classNameChineseView.setVisibility(View.GONE);
            }
            classNameView.setText(className);
        }
        if (avatarUrl != null && !avatarUrl.equals(""))
        {
            loadAvatar(avatarUrl);
        }
        if (teacherName != null && !teacherName.equals(""))
        {
            if (AndroidUtils.getLanguage(this).startsWith("zh"))
            {
                teacherNameEnglishView.setVisibility(View.GONE);
                teacherNameView.setText(teacherName);
            } else
            {
                // Outside Chinese the teacher name is shown with "'s" appended, for example "Li"
                // becomes "Li's".
                teacherNameView.setText(teacherName + "'s");
                teacherNameChineseView.setVisibility(View.GONE);
            }
        }
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClassJoiner2 classJoiner = new ClassJoiner2(getApplicationContext());
                // The request carries the app version name and the current time in whole seconds,
                // cast to int.
                classJoiner.joinClass(classNumber, commonUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), new ClassJoiner2.Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Shows the loading state with the in-progress text; the join result
                        // itself is handled in onFailure and onFinished.
                        ShareNotifier.getInstance().setLoadingState(JoinClassAutomaticallyActivity.this, 1, getResources().getString(R.string.being_join_class));
                    }

                    @Override
                    public void onFailure(String responseJson)
                    {
                        try
                        {
                            // Any parse error, and the NullPointerException raised when
                            // responseData or classInfo is absent, falls through to the catch
                            // below, which logs it and closes the loader.
                            JSONObject response = new JSONObject(responseJson);
                            int responseStatus = response.optInt("responseStatus");
                            if (responseStatus == 0)
                            {
                                JSONObject responseData = response.optJSONObject("responseData");
                                String actionType = responseData.optString("actionType");
                                // For actionType "0" the class is saved with an empty name and the
                                // locally known number, and its classId, read from the nested
                                // classInfo object, is handed to UpdateClassNameActivity before
                                // this screen closes.
                                if (actionType.equals("0"))
                                {
                                    ShareNotifier.getInstance().setLoadingState(JoinClassAutomaticallyActivity.this, 2, "");
                                    int classId = responseData.optJSONObject("classInfo").optInt("classId");
                                    ClassBean classBean = new ClassBean();
                                    classBean.classId = classId;
                                    classBean.className = "";
                                    classBean.classNumber = classNumber;
                                    ClassDao classDao = new ClassDao(getApplicationContext());
                                    classDao.addClass(userId, classBean);
                                    Intent intent = new Intent(JoinClassAutomaticallyActivity.this, UpdateClassNameActivity.class);
                                    intent.putExtra("classId", classId);
                                    startActivity(intent);
                                    finish();
                                } else
                                {
                                    //加入班级成功
                                    int classId = responseData.optInt("classId");
                                    // In this branch classId, name, number and createTime come
                                    // straight from responseData rather than from a nested
                                    // classInfo object.
                                    ClassBean classBean = new ClassBean();
                                    classBean.classId = classId;
                                    classBean.className = responseData.optString("className");
                                    classBean.classNumber = responseData.optString("classNumber");
                                    classBean.createTime = responseData.optInt("createTime");
                                    ClassDao classDao = new ClassDao(getApplicationContext());
                                    classDao.addClass(userId, classBean);
                                    JSONArray studentArray = responseData.optJSONArray("studentInfo"); //学生信息组
                                    // A missing or empty studentInfo array skips the student
                                    // insert entirely; the class row has already been written.
                                    if (studentArray != null && studentArray.length() > 0)
                                    {
                                        ArrayList<Student> students = new ArrayList<Student>();
                                        for (int i = 0; i < studentArray.length(); i++)
                                        {
                                            // A non-object element makes object null and throws
                                            // into the catch, after the class row is already saved
                                            // and before any students are inserted.
                                            JSONObject object = studentArray.optJSONObject(i);
                                            Student student = new Student();
                                            student.classId = classId;
                                            student.studentId = object.optInt("studentId");
                                            student.studentName = object.optString("studentName");
                                            student.parentNumber = object.optString("parentNumber");
                                            // firstName holds the pinyin initial of the student's
                                            // name, derived on the client rather than read from
                                            // the reply.
                                            student.firstName = commonUtils.getPinyinInitial(object.optString("studentName"));
                                            student.studentImg = object.optString("studentImg");
                                            student.isReply = object.optInt("isReply");
                                            students.add(student);
                                        }
                                        StudentDao studentDao = new StudentDao(JoinClassAutomaticallyActivity.this);
                                        studentDao.addStudents(userId, students);
                                    }
                                    JSONArray teacherArray = responseData.optJSONArray("teacherInfo"); //老师信息组
                                    // Same pattern as the students: a missing or empty teacherInfo
                                    // array skips the insert, and every teacher is tied to the
                                    // joined classId.
                                    if (teacherArray != null && teacherArray.length() > 0)
                                    {
                                        ArrayList<Teacher> teachers = new ArrayList<Teacher>();
                                        for (int i = 0; i < teacherArray.length(); i++)
                                        {
                                            JSONObject object = teacherArray.optJSONObject(i);
                                            Teacher teacher = new Teacher();
                                            teacher.teacherId = object.optInt("teacherId");
                                            teacher.teacherName = object.optString("teacherName");
                                            teacher.teacherPhone = object.optString("teacherPhone");
                                            // Teachers also get a client-side pinyin initial from
                                            // teacherName.
                                            teacher.firstName = commonUtils.getPinyinInitial(object.optString("teacherName"));
                                            teacher.classId = classId;
                                            teacher.teacherType = object.optInt("teacherType");
                                            teacher.teacherImg = object.optString("teacherImg");
                                            teachers.add(teacher);
                                        }
                                        TeacherDao teacherDao = new TeacherDao(JoinClassAutomaticallyActivity.this);
                                        teacherDao.addTeachers(userId, teachers);
                                    }
                                    //发送加入班级广播
                                    Intent intent = new Intent("com.jalvitro.action.add_class");
                                    // Receivers get the same classId that was just written to the
                                    // class, student and teacher tables.
                                    intent.putExtra("classId", classId);
                                    // Only receivers holding BROADCAST_PERMISSION get this
                                    // broadcast; the classes tab lists and selects the class.
                                    sendBroadcast(intent, PermissionConstants.BROADCAST_PERMISSION);
                                    // The success text is shown here, and the delayed finish below
                                    // gives it about one second on screen before the activity
                                    // closes.
                                    ShareNotifier.getInstance().setLoadingState(JoinClassAutomaticallyActivity.this, 2, getResources().getString(R.string.join_class_success));
                                    // A new Handler on the thread running this callback; the 1000
                                    // ms delay only postpones finish().
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            finish();
                                        }
                                    }, 1000);
                                }
                            } else
                            {
                                //加入班级失败
                                String responseMessage = ResponseUtil.getResponseMessage(response);
                                // The server's own message is preferred; the generic failure
                                // string is the fallback when ResponseUtil finds none.
                                if (responseMessage != null)
                                {
                                    ShareNotifier.getInstance().setLoadingState(JoinClassAutomaticallyActivity.this, 2, responseMessage);
                                } else
                                {
                                    ShareNotifier.getInstance().setLoadingState(JoinClassAutomaticallyActivity.this, 2, getResources().getString(R.string.join_class_failure));
                                }
                                //检查错误码
                                int errorCode = ResponseUtil.getErrorCode(response);
                                // Only error code 1131 closes the screen, after 2500 ms through
                                // uiHandler; any other error leaves it open so the user can press
                                // join again.
                                if (errorCode == 1131)
                                {
                                    uiHandler.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            finish();
                                        }
                                    }, 2500);
                                }
                            }
                        } catch (Exception e)
                        {
                            // The exception message is logged and the exception is reported to
                            // analytics before the loader is closed with an empty message.
                            String errorMessage = e.getMessage();
                            LogUtils.logInfo(JoinClassActivity.class, "加入班级：异常，" + errorMessage);
                            MobclickAgent.reportError(getApplicationContext(), e);
                            //关闭加载框
                            ShareNotifier.getInstance().setLoadingState(JoinClassAutomaticallyActivity.this, 2, "");
                        }
                    }

                    @Override
                    public void onFinished()
                    {
                        // onFinished always shows the no_network text in the closing loader state.
                        ShareNotifier.getInstance().setLoadingState(JoinClassAutomaticallyActivity.this, 2, getResources().getString(R.string.no_network));
                    }
                });
            }
        });
    }

    @Override
    public void checkUserClasses()
    {

    }

    @Override
    public void releaseResources()
    {
        super.releaseResources();
        // Reports the dismissal matching markDialogShowing in initViews after the base cleanup has
        // run.
        MessageQueue.getInstance().onAuditDismissed();
    }

    @Override
    public void onPauseHook()
    {
        super.onPauseHook();
        // Ends the "SplashScreen" page that onResumeHook started.
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context)
    {
        // Logs this screen under the name "Join class" with the context the caller passes in.
        PageLogApi.logPage(context, "Join class");
    }

}
