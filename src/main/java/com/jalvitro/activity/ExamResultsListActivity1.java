/*
 * Lists a class's exams with header rows for a details link and the user's email, and loads more
 * exams when the list is pulled up from its end. initViews builds the views and calls
 * loadInitialData, which takes the class id from the intent. If the device is online it fetches
 * the first page from TranscriptsApi, and if not it reads the locally cached exams from
 * ExamInfoDao. Each fetched page is appended to the shared exams list, which the adapter reads
 * directly, and any exam not yet stored is written to the cache. Tapping an exam row opens
 * ExamStuListActivity, and tapping a row's count areas reloads that count through
 * RecordReadDialogHelper.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.ExamInfo;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TranscriptsApi;
import com.jalvitro.getdata.TranscriptsApi.TranscriptsCallback;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.RecordReadDialogHelper;
import com.jalvitro.utils.RecordReadDialogHelper.ReadStatusCallback;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TimeUtils;
import app.db.ExamInfoDao;
import app.db.UserDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 班级成绩列表
 */
public class ExamResultsListActivity1 extends BaseActivity implements OnClickListener {

	/**
	 * Backing list for the adapter, kept in display order; each fetched page is appended, and the
	 * last element's examinationTime is the cursor for the next page.
	 */
	private ArrayList<ExamInfo> exams = new ArrayList<ExamInfo>();
	private com.jalvitro.activity.ExamResultsListActivity1.ExamResultAdapter adapter;
	private PullToRefreshListView listView;
	private LinearLayout loadingLayout;
	/** 无成绩图片 */
	private ImageView noResultImage;
	/**
	 * Lives in headerView, not in the activity layout, so it is looked up through the inflated
	 * header.
	 */
	private ImageView detailsButton;
	/**
	 * Class id from the "cId" extra; it stays 0 when the extra is absent, and then nothing is
	 * loaded.
	 */
	private int classId;
	/**
	 * Read from preferences in initViews, with "" when unset; it keys both the user lookup and the
	 * cached exam rows.
	 */
	private String userId;
	private RelativeLayout emailLayout;
	private TextView emailText;
	/**
	 * Added as a list header, so it scrolls with the exams and shifts every exam row's list
	 * position.
	 */
	private View headerView;
	private TimeUtils dateFormatter = new TimeUtils();
	private AndroidUtils androidUtils = new AndroidUtils();

	@Override
	public void onResumeHook() {
		// Reads the user on every resume, not just once, so an email changed in EditEmailActivity
		// shows here when the user comes back.
		super.onResumeHook();
		// Paired with onPageEnd in onPauseHook under the same page name.
		MobclickAgent.onPageStart("SplashScreen");
		User user = new UserDao(getApplicationContext()).queryUser(userId);
		if (user != null) {
			String email = user.email;
			if (email != null) {
				emailText.setText(email);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			// Back button in the title bar.
			case R.id.rl_back:
				finish();
				break;
			// The details button and email row are in the header view; both register this activity
			// as their listener in initViews.
			case R.id.iv_details:
				intent.setClass(ExamResultsListActivity1.this, VideoActivitySendExamResult.class);
				startActivity(intent);
				break;
			case R.id.rl_email:
				intent = new Intent(com.jalvitro.activity.ExamResultsListActivity1.this, EditEmailActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_exam_results_list1);
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.achievement));
		headerView = View.inflate(this, R.layout.header_exam_result_list, null);
		detailsButton = (ImageView) headerView.findViewById(R.id.iv_details);
		detailsButton.setOnClickListener(this);
		emailLayout = (RelativeLayout) headerView.findViewById(R.id.rl_email);
		emailLayout.setOnClickListener(this);
		emailText = (TextView) headerView.findViewById(R.id.tv_email);
		noResultImage = (ImageView) findViewById(R.id.iv_have_no_examresult);

		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		adapter = new com.jalvitro.activity.ExamResultsListActivity1.ExamResultAdapter();
		listView = (PullToRefreshListView) findViewById(R.id.lv_exam_results);
		listView.setAdapter(adapter);
		// Only pulling up from the bottom is enabled, so a refresh always means "load older
		// exams", never a reload from the top.
		listView.setMode(Mode.PULL_FROM_END);
		ILoadingLayout loadingProxy = listView.getLoadingLayoutProxy(false, true);
		loadingProxy.setPullLabel("上拉加载");
		loadingProxy.setRefreshingLabel("正在加载..");
		loadingProxy.setReleaseLabel("放开加载");
		// Registered after setAdapter; the item listener below assumes this header sits ahead of
		// the first exam row.
		listView.getRefreshableView().addHeaderView(headerView, null, true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions 0 and 1 are taken as non-exam rows, so exam rows start at 2: position
				// 2 maps to exams[0] and position 5 to exams[3].
				if (arg2 > 1) {
					Intent intent = new Intent(com.jalvitro.activity.ExamResultsListActivity1.this, ExamStuListActivity.class);
					intent.putExtra("classId", classId);
					intent.putExtra("exam", exams.get(arg2 - 2));
					startActivity(intent);
				}
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last exam's examinationTime becomes lastExamTime for the next page. If
				// nothing has been loaded yet, there is no cursor, so the refresh indicator is
				// just ended after 100 ms.
				if (exams != null && exams.size() > 0) {
					fetchExamResults(exams.get(exams.size() - 1).examinationTime);
				} else {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 100);
				}

			}
		});
		// Runs last, after the adapter and listeners exist, so the first results can be shown at
		// once.
		loadInitialData();
	}

	/**
	 * 加载初始数据
	 */
	private void loadInitialData() {
		// Any failure reading the extra leaves classId at its default of 0, which skips all
		// loading below.
		try {
			classId = getIntent().getIntExtra("cId", 0);
		} catch (Exception e) {
		}
		if (classId > 0) {
			if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
				// lastExamTime 0 requests the first page; later pages pass the oldest loaded
				// exam's time from onRefresh.
				fetchExamResults(0);
			} else {
				loadLocalExams();
			}
		}
	}

	/** 本地查询考试列表 */
	private void loadLocalExams() {
		// Replaces the list reference instead of appending; the adapter reads the exams field, so
		// it sees the new list.
		exams = new ExamInfoDao(getApplicationContext()).queryExamInfoList(userId, classId);
		if (exams != null && exams.size() > 0) {
			noResultImage.setVisibility(View.GONE);
		} else {
			noResultImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests one page of a class's exams, passing the class id, app version name, current time
	 * in seconds and lastExamTime as the paging cursor. The response JSON comes back in onError;
	 * onComplete reports no network.
	 */
	private void fetchExamResults(int lastExamTime) {
		new TranscriptsApi(getApplicationContext()).getTranscripts(classId, androidUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), lastExamTime, new TranscriptsCallback() {
			@Override
			public void onError(String jsonData) {
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// A responseStatus of 0 means the response has data; any other value shows the
					// server's error message as a toast.
					switch (jsonObject.optInt("responseStatus")) {
						case 0:
							Gson gson = new Gson();
							ArrayList<ExamInfo> examList = gson.fromJson(jsonObject.optJSONArray("responseData").toString(), new TypeToken<ArrayList<ExamInfo>>() {
							}.getType());
							if (examList != null && examList.size() > 0) {
								// Appends, not replaces, so earlier pages stay and the paging
								// cursor moves to this page's last exam.
								exams.addAll(examList);
								adapter.notifyDataSetChanged();
								ExamInfoDao onlineDao = new ExamInfoDao(getApplicationContext());
								for (int i = 0; i < examList.size(); i++) {
									// Caches only exams whose examinationId is not yet stored for
									// this user, so reloading a page adds no duplicate rows.
									if (!onlineDao.hasExamInfo(userId, examList.get(i).examinationId)) {
										onlineDao.insertExamInfo(userId, classId, examList.get(i));
									}
								}
							}
							// The "no results" image depends on the whole list, not on this page,
							// so an empty later page keeps existing rows visible.
							if (exams != null && exams.size() > 0) {
								noResultImage.setVisibility(View.GONE);
							} else {
								noResultImage.setVisibility(View.VISIBLE);
							}
							break;
						default:
							ShareNotifier.getInstance().showLongToast(getApplicationContext(), ResponseUtil.getErrorMessage(jsonObject));
							break;
					}
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "获取成绩列表-异常：" + e.getMessage());
				} finally {
					// In finally, so the loading view is hidden and the pull indicator is reset
					// even when parsing throws or the status is an error.
					loadingLayout.setVisibility(View.GONE);
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onComplete() {
				ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
				// Resets the same UI state as the finally block, so a failed request does not
				// leave the spinner showing.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess() {

			}
		});
	}

	/**
	 * Draws one row per exam straight from the activity's exams field; a null list yields zero
	 * rows.
	 */
	private class ExamResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (exams != null) {
				return exams.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (exams != null) {
				return exams.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(getApplicationContext(), R.layout.item_report, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_exam_title);
				holder.publishTimeText = (TextView) convertView.findViewById(R.id.tv_publish_time);
				holder.signatureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sing_num);
				holder.signatureNumText = (TextView) convertView.findViewById(R.id.tv_sing_num_);
				holder.readLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_num);
				holder.readNumText = (TextView) convertView.findViewById(R.id.tv_read_num_);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(exams.get(position).examinationName);
			// examinationTime is in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic, e.g. 1500000000 becomes 1500000000000, which would overflow an int.
			holder.publishTimeText.setText(dateFormatter.formatDate(exams.get(position).examinationTime * 1000L));
			// Shows signed count over total, and the read row below shows read count over the same
			// total.
			holder.signatureNumText.setText(exams.get(position).signatureNum + "/"
										+ exams.get(position).readNum);
			holder.readNumText.setText(exams.get(position).isRead + "/"
										+ exams.get(position).readNum);
	
			// Listeners are set again on every getView because recycled rows would otherwise keep
			// the listener for the position they showed before.
			holder.signatureLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordReadDialogHelper.getInstance(com.jalvitro.activity.ExamResultsListActivity1.this).loadExamSignStatus(false, classId, exams.get(position).examinationId, androidUtils.getVersionName(getApplicationContext()), (int)(System.currentTimeMillis()/1000), "1", new ReadStatusCallback() {

						@Override
						public void onLoaded() {

						}

						@Override
						public void onCountLoaded(int num) {
							// Writes the loaded count into the exam at this position and redraws,
							// so the row shows the fresh signed count.
							exams.get(position).signatureNum = num;
							adapter.notifyDataSetChanged();
						}
					});
				}
			});

			holder.readLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordReadDialogHelper.getInstance(com.jalvitro.activity.ExamResultsListActivity1.this).loadExamReadStatus(false, classId, exams.get(position).examinationId, androidUtils.getVersionName(getApplicationContext()), (int)(System.currentTimeMillis()/1000), "1", new ReadStatusCallback() {
						@Override
						public void onLoaded() {

						}

						@Override
						public void onCountLoaded(int num) {
							// Same as the signature callback, but updates the read count.
							exams.get(position).isRead = num;
							adapter.notifyDataSetChanged();
						}
					});
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView titleText;
			TextView publishTimeText;
			RelativeLayout signatureLayout;
			TextView signatureNumText;
			RelativeLayout readLayout;
			TextView readNumText;
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void reportPageView(Context context) {
		// Reports this screen under the name "Class achievement list".
		PageLogApi.logPage(context, "Class achievement list");
	}
}
