/*
 * Shows a class's exam results as a pull-to-refresh list under a header that holds a details
 * button and the notification email. initViews builds the views and reads the user id from
 * preferences, then readClassIdAndLoad takes the class id from the intent. With a network it
 * requests the first page from TranscriptsApi; offline it reads cached rows from ExamInfoDao.
 * Fetched pages are appended to the shared examList, cached per user and class, and drawn by the
 * inner adapter, and reaching the list end requests the next page keyed by the last exam's time.
 * Tapping a row opens its student list, and tapping a row's count areas reloads that count in
 * place.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ExamInfo;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TranscriptsApi;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.RecordReadDialogHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import app.db.ExamInfoDao;
import app.db.UserDao;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试成绩列表Activity
 */
public class ExamResultsListActivity extends BaseActivity implements View.OnClickListener,PullRefreshListView.PullRefreshListener {

    /**
     * Its load-more callback pages through results, while its refresh callback only stops the
     * refresh indicator.
     */
    private PullRefreshListView listView;
    /**
     * Shared by the adapter, the paging code and the click handlers; it starts empty so appends
     * and size checks work before any load.
     */
    private ArrayList<ExamInfo> examList = new ArrayList<>();

    private ExamResultAdapter adapter;
    private LinearLayout loadingLayout;
    private ImageView emptyImage;
    private View headerView;
    private ImageView detailsImage;
    private TextView emailText;
    private RelativeLayout emailLayout;

    private TimeUtils timeFormatter = new TimeUtils();
    private AndroidUtils androidUtils = new AndroidUtils();
    /**
     * Stays 0 when the intent has no "cId" extra, and then nothing is loaded at all.
     */
    private int classId;
    /**
     * Set in initViews before loading starts; it keys both the exam cache and the user lookup for
     * the email header.
     */
    private String userId;

    /**
     * Must run after initViews has created the views and adapter, since both branches touch
     * emptyImage, the adapter or the list.
     */
    private void readClassIdAndLoad() {
        try {
            classId = getIntent().getIntExtra("cId", 0);
        } catch (Exception ignored) {
        }

        if (classId > 0) {
            // 成绩使用缓存
            if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                // A lastTime of 0 asks for the first page; later pages pass the time of the last
                // exam already shown.
                fetchExams(0);
            } else {
                loadExamsFromCache();
            }
        }
    }

    private void loadExamsFromCache() {
        ExamInfoDao examInfoDao = new ExamInfoDao(getApplicationContext());
        // Replaces the list object the adapter reads instead of appending to it; the adapter's
        // null checks cover a null result here.
        examList = examInfoDao.queryExamInfoList(userId, classId);
        if (examList != null && examList.size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one page for classId, sending the app version name and the current time in whole
     * seconds, e.g. 1,700,000,123,456 ms becomes 1,700,000,123.
     */
    private void fetchExams(int lastTime) {
        new TranscriptsApi(getApplicationContext()).getTranscripts(classId, androidUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), lastTime, new TranscriptsApi.TranscriptsCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String err) {
                // The server reply reaches this callback as a JSON string; responseStatus 0 means
                // responseData holds the exam page, and any other status shows the server's error
                // text as a toast.
                try {
                    JSONObject jsonObject = new JSONObject(err);
                    if (jsonObject.optInt("responseStatus") == 0) {
                        Gson gson=new Gson();
                        // The anonymous TypeToken subclass keeps the ArrayList<ExamInfo> element
                        // type, which erasure would otherwise lose, so Gson builds ExamInfo
                        // objects.
                        Type type=new TypeToken<ArrayList<ExamInfo>>(){}.getType();
                        JSONArray array = jsonObject.optJSONArray("responseData");
                        ArrayList<ExamInfo> data = gson.fromJson(array.toString(), type);

                        if (data != null && data.size() > 0) {
                            // Pages are appended, so onLoadMore can use the last element as the
                            // cursor for the next page.
                            examList.addAll(data);
                            adapter.notifyDataSetChanged();
                            // A non-empty page keeps load-more on; an empty page turns it off,
                            // which ends paging.
                            listView.setCanLoadMore(true);
                            ExamInfoDao examInfoDao = new ExamInfoDao(getApplicationContext());
                            // 缓存成绩信息
                            for (int i = 0; i < data.size(); i++) {
                                // Exams already cached for this user are skipped, so fetching the
                                // same page again adds no duplicate cache rows.
                                if (!examInfoDao.hasExamInfo(userId, data.get(i).examinationId)) {
                                    examInfoDao.insertExamInfo(userId, classId, data.get(i));
                                }
                            }
                        } else {
                            listView.setCanLoadMore(false);
                        }

                        if (examList != null && examList.size() > 0) {
                            emptyImage.setVisibility(View.GONE);
                        } else {
                            emptyImage.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ShareNotifier.getInstance().showLongToast(ExamResultsListActivity.this.getApplicationContext(), ResponseUtil.getErrorMessage(jsonObject));
                    }
                } catch (Exception ex) {
                    // Parse failures, including a missing responseData array, are only logged; the
                    // finally block still runs.
                    LogUtils.logInfo(getClass(), "获取成绩列表-异常：" + ex.getMessage());
                } finally {
                    // Runs on every outcome so neither the loading overlay nor the load-more
                    // footer stays shown.
                    loadingLayout.setVisibility(View.GONE);
                    listView.finishLoadMore();
                }
            }

            @Override
            public void onComplete() {
                // This callback is handled as the no-network case: it shows the no_network text
                // and hides the loading overlay.
                ShareNotifier.getInstance().showShortToast(ExamResultsListActivity.this.getApplicationContext(), ExamResultsListActivity.this.getResources().getString(R.string.no_network));
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();

        MobclickAgent.onPageStart("SplashScreen");

        // Queried on every resume, so an email changed in EditEmailActivity is shown when the user
        // comes back.
        User user = new UserDao(getApplicationContext()).queryUser(userId);
        if (user != null) {
            String email = user.email;
            if (email != null) {
                emailText.setText(email);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stamps the refresh time; it does not fetch exams again.
        listView.finishRefresh(new Date());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.iv_details:// 详情
                startActivity(new Intent(ExamResultsListActivity.this,VideoActivitySendExamResult.class));
                break;
            case R.id.rl_email:// 设置通知邮箱
                startActivity(new Intent(ExamResultsListActivity.this, EditEmailActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        if (examList != null && examList.size() > 0) {
            // The last shown exam's examinationTime becomes lastTime, e.g. a last exam with time
            // 1,650,000,000 sends 1,650,000,000 as the cursor.
            fetchExams(examList.get(examList.size() - 1).examinationTime);
        } else {
            // With nothing loaded there is no cursor, so the footer is simply closed.
            listView.finishLoadMore();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_exam_results_list);
        // Falls back to an empty string when no user id is stored.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        findViewById(R.id.rl_back).setOnClickListener(this);
       ((TextView)findViewById(R.id.tv_title_center)).setText(getString(R.string.achievement));
        // The header is inflated on its own and added to the list, so its details image and email
        // row scroll with the list; onClick handles their ids along with the back button.
        headerView = View.inflate(ExamResultsListActivity.this,R.layout.header_exam_result_list,null);
        detailsImage = (ImageView)headerView.findViewById(R.id.iv_details);
        detailsImage.setOnClickListener(this);
        emailLayout = (RelativeLayout)headerView.findViewById(R.id.rl_email);
        emailLayout.setOnClickListener(this);
        emailText = (TextView)headerView.findViewById(R.id.tv_email);
        emptyImage = (ImageView) findViewById(R.id.iv_have_no_examresult);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        adapter = new ExamResultAdapter();
        listView = (PullRefreshListView) findViewById(R.id.lv_exam_results);
        listView.setAdapter(adapter);
        listView.setPullRefreshListener(this);
        listView.setCanRefresh(true);
        // Load-more stays off until a fetch returns a non-empty page.
        listView.setCanLoadMore(false);
        listView.addHeaderView(headerView,null,true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are not exam rows; position 2 maps to examList.get(0),
                // position 3 to index 1, and so on.
                if (position > 1) {
                    Intent intent = new Intent(ExamResultsListActivity.this, ExamStuListActivity.class);
                    intent.putExtra("classId",classId);
                    // The exam is passed under "exam" together with the class id under "classId".
                    intent.putExtra("exam",(Serializable) examList.get(position - 2));
                    startActivity(intent);
                }
            }
        });

        // Loading starts last, once every view and the adapter exist, because the load callbacks
        // update them.
        readClassIdAndLoad();
    }


    /**
     * 功能：成绩列表适配器
     */
    private class ExamResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null examList, possible after a cache read, counts as an empty list instead of
            // failing.
            if(examList != null) {
                return examList.size();
            }else{
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            if(examList != null) {
                return examList.get(position);
            }else{
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, as rows carry no other numeric id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so child views are looked up only
            // once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_report, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_exam_title);
                holder.publishTimeView = (TextView) convertView.findViewById(R.id.tv_publish_time);
                holder.signatureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sing_num);
                holder.signatureNumView = (TextView) convertView.findViewById(R.id.tv_sing_num_);
                holder.readLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_num);
                holder.readNumView = (TextView) convertView.findViewById(R.id.tv_read_num_);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(examList.get(position).examinationName);
            // examinationTime is in seconds; multiplying by 1000L keeps the math in long, e.g.
            // 1,600,000,000 × 1000 = 1,600,000,000,000 ms, far above int's limit of 2,147,483,647.
            holder.publishTimeView.setText(timeFormatter.formatDate(examList.get(position).examinationTime * 1000L));
            // Shows signatures over readNum, e.g. signatureNum 3 and readNum 10 give "3/10"; the
            // read row below uses isRead over the same readNum.
            holder.signatureNumView.setText(examList.get(position).signatureNum +"/"+examList.get(position).readNum);
            holder.readNumView.setText(examList.get(position).isRead+"/"+examList.get(position).readNum);
            // Listeners are set again on every bind, so a recycled row acts on the position it now
            // shows, captured as the final position.
            holder.signatureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordReadDialogHelper recordReadDialogHelper = RecordReadDialogHelper.getInstance(ExamResultsListActivity.this);
                    recordReadDialogHelper.loadExamSignStatus(false, classId, examList.get(position).examinationId,
                            androidUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), "1", new RecordReadDialogHelper.ReadStatusCallback() {
                                @Override
                                public void onCountLoaded(int count) {
                                    // Stores the new count in the exam and redraws, so the row's
                                    // "count/total" text updates.
                                    examList.get(position).signatureNum = count;
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onLoaded() {

                                }
                            });
                }
            });

            holder.readLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordReadDialogHelper recordReadDialogHelper = RecordReadDialogHelper.getInstance(ExamResultsListActivity.this);
                    recordReadDialogHelper.loadExamReadStatus(false, classId, examList.get(position).examinationId,
                            androidUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), "1", new RecordReadDialogHelper.ReadStatusCallback() {
                                @Override
                                public void onCountLoaded(int readCount) {
                                    // Same flow as the signature row, but the count replaces
                                    // isRead.
                                    examList.get(position).isRead = readCount;
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onLoaded() {

                                }
                            });
                }
            });


            return convertView;
        }

        /**
         * Holds one row's child views and is kept as that row's tag.
         */
        public class ViewHolder {
            TextView titleView;
            TextView publishTimeView;
            RelativeLayout signatureLayout;
            TextView signatureNumView;
            RelativeLayout readLayout;
            TextView readNumView;
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        // Pairs with onPageStart in onResumeHook under the same page name.
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Class achievement list");
    }
}
