/*
 * Shows who submitted homework for one course, as two lists: unmarked submissions and marked ones.
 * initViews binds the views, attaches an adapter and a row-click handler to each list, then reads
 * the course id, course name and record id from the launching intent. Each onResumeHook asks
 * TaskStudentLoader for the submissions, and a successful response replaces both list fields and
 * shows or hides each section. The two adapters read those fields directly on every getCount and
 * getView call. Tapping a row opens HomeworkActivity with the whole list, a 0 or 1 type flag and
 * the tapped index.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.HomeworkList;
import com.jalvitro.getdata.TaskStudentLoader;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 学生作业提交列表界面
 */
public class ListOfStudentsSubmittedHomeworkActivity extends BaseActivity {
    /**
     * The unmarked section's rows come from withoutMarkingList through withoutMarkingAdapter; the
     * marked section mirrors this with markingList and markingAdapter.
     */
    private MyListView withoutMarkingListView;
    private TextView withoutMarkingTitle;
    private WithoutMarkingAdapter withoutMarkingAdapter;
    /**
     * Set to a new list on each successful response, never edited in place; it stays null until
     * then, and the adapter reports zero rows.
     */
    private ArrayList<HomeworkList> withoutMarkingList;
    private LinearLayout loadingView;
    private MyListView markingListView;
    private TextView markingTitle;
    private MarkingAdapter markingAdapter;
    private ArrayList<HomeworkList> markingList;
    /**
     * Read from the "cId" extra and 0 if it is absent; sent with recordId on every load.
     */
    private int courseId;
    private String courseName;
    private AndroidUtils sessionHelper;
    private int recordId;

    /**
     * Shared by both adapters to turn each row's taskTime into display text.
     */
    private TimeUtils dateFormatter = new TimeUtils();// 日期格式化对象

    @Override
    public void initViews() {
        super.initViews();
        // 设置布局文件
        setContentView(R.layout.activity_list_of_students_submitted_homework);
        // 返回
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ListOfStudentsSubmittedHomeworkActivity.this.finish();
            }
        });
        // 未批改列表标题
        withoutMarkingTitle = (TextView) findViewById(R.id.tv_without_marking_list);
        // 未批改列表
        withoutMarkingListView = (MyListView) findViewById(R.id.lv_without_marking_list);
        // 已批改列表标题
        markingTitle = (TextView) findViewById(R.id.tv_marking_list);
        // 已批改列表
        markingListView = (MyListView) findViewById(R.id.lv_marking_list);
        // 等待界面
        loadingView = (LinearLayout) findViewById(R.id.pb_loading_homework);
        // 初始
        sessionHelper = new AndroidUtils();
        // 未批改列表适配器
        withoutMarkingAdapter = new WithoutMarkingAdapter();
        // Attach the adapter before any data arrives; getCount copes with the null list by
        // returning 0.
        withoutMarkingListView.setAdapter(withoutMarkingAdapter);
        withoutMarkingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // arg2 is the tapped row's position in withoutMarkingList, and flag 0 marks the
                // unmarked list.
                startHomeworkActivity(withoutMarkingList, 0, arg2);
            }
        });
        // 已批改列表适配器
        markingAdapter = new MarkingAdapter();
        markingListView.setAdapter(markingAdapter);
        markingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // Same hand-off as the unmarked list, but with markingList and flag 1.
                startHomeworkActivity(markingList, 1, arg2);

            }
        });

        // 获取意图参数
        readIntentExtras();
    }

    /**
     * 跳转作业详情界面
     * type_flag:作业类型标志。0：未批改作业；1：已批改作业
     *
     * @param homeworkList
     * @param arg2
     */
    private void startHomeworkActivity(ArrayList<HomeworkList> homeworkList,
                                       int type_flag, int arg2) {
        // 跳转
        Intent intent = new Intent(ListOfStudentsSubmittedHomeworkActivity.this,
                HomeworkActivity.class);
        // The whole list is sent rather than the single entry, with the tapped index under
        // "curentPos"; these keys must stay as they are to match what the receiving screen reads.
        intent.putExtra("homework", homeworkList);
        intent.putExtra("type", type_flag);
        intent.putExtra("curentPos", arg2);
        startActivity(intent);
    }

    /**
     * 获取作业提交学生
     *
     * @param context
     */
    private void loadSubmissions(Context context) {
        TaskStudentLoader loader = new TaskStudentLoader(context);
        // Seconds since the epoch, with the fraction dropped; for example 1,700,000,123,456 ms
        // becomes 1,700,000,123.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // The request carries the course, the record, the timestamp and the app's version name,
        // and the results arrive on the callback below.
        loader.getTaskStudent(courseId, recordId, timestamp, sessionHelper.getVersionName(context),
                new TaskStudentLoader.TaskStudentCallback() {

                    // Hides the spinner and shows the no-network message.
                    @Override
                    public void onFinish() {
                        // 隐藏等待界面
                        loadingView.setVisibility(View.GONE);
                        // 网络异常
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                                getResources().getString(R.string.no_network));
                    }

                    @Override
                    public void onStart() {
                    }

                    // Both lists change only when responseStatus is 0, and optInt also gives 0
                    // when the key is missing; any other status leaves the lists and section
                    // visibility as they were. The marked list is parsed first, so if
                    // "studentTaskNoInfo" is missing, markingList has already changed when the
                    // exception is caught, but neither adapter is notified. A missing
                    // "responseData" or "studentTaskYesInfo" throws before any field changes. The
                    // finally block hides the spinner on every path.
                    @Override
                    public void onResponse(String jsonStr) {
                        // 异常捕获
                        try {
                            // 实例化json对象
                            JSONObject json = new JSONObject(jsonStr);
                            // 判断状态码
                            if (0 == json.optInt("responseStatus")) {
                                // 实例化gson
                                Gson gson = new Gson();
                                // 已批改作业
                                markingList = gson
                                        .fromJson(
                                                json.optJSONObject("responseData")
                                                        .optJSONArray(
                                                                "studentTaskYesInfo")
                                                        .toString(),
                                                new TypeToken<ArrayList<HomeworkList>>() {
                                                }.getType());

                                // 未批改作业
                                withoutMarkingList = gson
                                        .fromJson(
                                                json.optJSONObject("responseData")
                                                        .optJSONArray(
                                                                "studentTaskNoInfo")
                                                        .toString(),
                                                new TypeToken<ArrayList<HomeworkList>>() {
                                                }.getType());
                                // 判断已批改列表
                                if (null != markingList && markingList.size() > 0) {
                                    // 显示已批改标题
                                    markingTitle.setVisibility(View.VISIBLE);
                                    // 显示已批改列表
                                    markingListView.setVisibility(View.VISIBLE);
                                    // 刷新列表
                                    markingAdapter.notifyDataSetChanged();
                                } else {
                                    // 隐藏已批改标题
                                    markingTitle.setVisibility(View.GONE);
                                    // 隐藏已批改列表
                                    markingListView.setVisibility(View.GONE);
                                }

                                // 判断未批改列表
                                if (null != withoutMarkingList
                                        && withoutMarkingList.size() > 0) {
                                    // 显示未批改标题
                                    withoutMarkingTitle
                                            .setVisibility(View.VISIBLE);
                                    // 显示未批改列表
                                    withoutMarkingListView
                                            .setVisibility(View.VISIBLE);
                                    // 刷新列表
                                    withoutMarkingAdapter
                                            .notifyDataSetChanged();
                                } else {
                                    // 隐藏未批改标题
                                    withoutMarkingTitle
                                            .setVisibility(View.GONE);
                                    // 隐藏未批改列表
                                    withoutMarkingListView
                                            .setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e)
                        // 异常处理
                        {
                            // 记录异常
                            LogUtils.logInfo(getClass(), "获取作业提交信息-异常："
                                    + e.getMessage());
                        } finally {
                            // 隐藏等待界面
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 读意图参数
     */
    private void readIntentExtras() {
        // Only runs the reads when there is an intent to read.
        Intent intent = getIntent();
        if (null != intent) {
            // 课程id和名称
            try {
                // Missing extras fall back to 0, and any exception is swallowed, so courseId and
                // recordId keep their defaults.
                courseId = intent.getIntExtra("cId", 0);
                courseName = intent.getStringExtra("cName");
                recordId = intent.getIntExtra("recordId", 0);

            } catch (Exception e) {
            }
            // 标题
            if (courseName != null) {
                // The header keeps its layout text unless a "cName" extra was supplied.
                TextView title = (TextView) findViewById(R.id.tv_title_center);
                title.setText(courseName);
            }
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // The label must match the one passed to onPageStart in onResumeHook so the analytics page
        // start and end pair up.
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // The lists reload on every resume, not only the first, so they show changes made while
        // this screen was hidden, for example after returning from HomeworkActivity.
        MobclickAgent.onPageStart("SplashScreen");
        // 更新作业提交列表
        loadSubmissions(getApplicationContext());
    }

    /**
     * Adapter for the unmarked section; it holds no data of its own and reads withoutMarkingList
     * from the activity each time.
     */
    class WithoutMarkingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows while no response has been parsed.
            if (null != withoutMarkingList) {
                return withoutMarkingList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (null != withoutMarkingList) {
                return withoutMarkingList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, since the items carry no id of their own here.
            return position;
        }

        /**
         * Holds the two TextViews of a row so a recycled view doesn't need findViewById again.
         */
        public class ViewHolder {
            public TextView nameView;
            public TextView timeView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            ViewHolder holder = null;
            // Inflate and tag a new row only when the list has none to recycle; otherwise reuse
            // the recycled row and its holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View
                        .inflate(getApplicationContext(),
                                R.layout.item_student_homework, null);
                holder.nameView = (TextView) view
                        .findViewById(R.id.tv_student_name);
                holder.timeView = (TextView) view
                        .findViewById(R.id.tv_student_time);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // 设置名字
            holder.nameView.setText(withoutMarkingList.get(position).studentName);
            // 设置时间
            holder.timeView.setText(dateFormatter
                    .formatDate(withoutMarkingList.get(position).taskTime * 1000L));
            return view;
        }

    }

    /**
     * Same as WithoutMarkingAdapter, but reads markingList for the marked section.
     */
    class MarkingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until a successful response has set markingList.
            if (null != markingList) {
                return markingList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (null != markingList) {
                return markingList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the row id, as in the unmarked adapter.
            return position;
        }

        public class ViewHolder {
            public TextView nameView;
            public TextView timeView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            ViewHolder holder = null;
            // Rows are recycled through the tagged ViewHolder in the same way as the unmarked
            // list.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View
                        .inflate(getApplicationContext(),
                                R.layout.item_student_homework, null);
                holder.nameView = (TextView) view
                        .findViewById(R.id.tv_student_name);
                holder.timeView = (TextView) view
                        .findViewById(R.id.tv_student_time);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // 设置名字
            holder.nameView.setText(markingList.get(position).studentName);
            // 设置时间
            holder.timeView.setText(dateFormatter
                    .formatDate(markingList.get(position).taskTime * 1000L));
            return view;
        }

    }

    /**
     * Left empty, so this screen reports nothing here; page tracking happens only in the pause and
     * resume hooks.
     */
    @Override
    public void reportPageView(Context context) {
    }

}
