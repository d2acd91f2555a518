/*
 * Shows the students who took one exam in a class, and opens a student's result form when the
 * student is tapped. initViews reads the class id and exam from the intent and first tries the
 * ExamStudentDao cache. Only when the cache has no students does it call loadStudents, which
 * fetches the list from TranscriptsList and stores it in the cache. The adapter reads the shared
 * students field, so each path only has to assign that field and call notifyDataSetChanged.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ExamInfo;
import com.jalvitro.bean.ExamResults;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TranscriptsList;
import com.jalvitro.getdata.TranscriptsList.TranscriptsListCallback;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import app.db.ExamStudentDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 考试学生列表
 */
public class ExamStuListActivity extends BaseActivity {

	private com.jalvitro.activity.ExamStuListActivity.StudentAdapter adapter;
	private ListView listView;
	/**
	 * Null until loaded from the cache or the server; the adapter treats null as an empty list.
	 */
	private ArrayList<ExamResults> students;
	/**
	 * Exam passed in by ExamResultsListActivity1 under the "exam" extra; it supplies examinationId
	 * and is forwarded to the result form.
	 */
	private ExamInfo exam;
	/**
	 * Read from the "classId" extra; it must be above 0, with exam non-null, for anything to load.
	 */
	private int classId;
	private String userId;

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_exam_stu_list);
		// Saved user id string; the database calls below parse it to an int.
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		findViewById(R.id.rl_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.achievement));
		listView = (ListView) findViewById(R.id.lv_stu);
		adapter = new com.jalvitro.activity.ExamStuListActivity.StudentAdapter();
		listView.setAdapter(adapter);
		Intent intent = getIntent();
		if (intent != null) {
			// A failed extra read leaves classId at 0 or exam null, and then the block below is
			// skipped, so the list stays empty with no click handler.
			try {
				classId = intent.getIntExtra("classId", 0);
				exam = (ExamInfo) intent.getSerializableExtra("exam");
			} catch (Exception e) {
			}
			if (classId > 0 && exam != null) {
				// The cache is keyed by user, class and exam, so each exam keeps its own saved
				// student list.
				students = new ExamStudentDao(getApplicationContext()).queryExamStudents(Integer.parseInt(userId), classId, exam.examinationId);
				// Goes to the server only when the cache has no students. A cached list is never
				// refreshed here.
				if (students == null || students.size() == 0) {
					LogUtils.logInfo(this.getClass(),"查询服务端学生列表.....");
					loadStudents(classId, exam.examinationId);
				} else {
					LogUtils.logInfo(this.getClass(),"使用本地学生列表.....");
					adapter.notifyDataSetChanged();
				}
				// Registered only when loading was attempted; rows exist only once students is
				// non-empty, so students.get(position) always has an element.
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(com.jalvitro.activity.ExamStuListActivity.this, ExamResultsFormActivity.class);
						intent.putExtra("classId", classId);
						intent.putExtra("exam", exam);
						// Passes the tapped student along with classId and exam, so the result
						// form gets all three.
						intent.putExtra("stu", students.get(position));
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Fetches the exam's students from the server, sending the class id, exam id, app version name
	 * and current time in seconds, then caches them.
	 */
	private void loadStudents(final int classId, final int examId) {
		TranscriptsList transcriptsList = new TranscriptsList(getApplicationContext());
		transcriptsList.getTranscriptsList(classId, examId, new AndroidUtils().getVersionName(getApplicationContext()), (int)(System.currentTimeMillis()/1000), new TranscriptsListCallback() {

			@Override
			public void onSuccess(String jsonData) {
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					switch (jsonObject.optInt("responseStatus")) {
						case 0:
							// The student array sits under responseData.students, not directly
							// under responseData.
							JSONObject responseData = jsonObject.optJSONObject("responseData");
							Gson gson = new Gson();
							// Assigns the field even when the parsed list is empty, so the
							// adapter's count tracks the server result.
							students = gson.fromJson(responseData.optJSONArray("students").toString(), new TypeToken<ArrayList<ExamResults>>() {
							}.getType());
							// Stores only a non-empty list. An empty result is not cached, so the
							// next visit asks the server again.
							if (students != null && students.size() > 0) {
								adapter.notifyDataSetChanged();
								new ExamStudentDao(getApplicationContext()).insertExamStudents(Integer.parseInt(userId), classId, students);
							}
							break;
						default:
							ShareNotifier.getInstance().showLongToast(getApplicationContext(), ResponseUtil.getErrorMessage(jsonObject));
							break;
					}
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "获取考试学生列表-异常：" + e.getMessage());
				}
			}

			@Override
			public void onNetworkError() {
				// Only a toast is shown; the list stays as it was.
				ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
			}

			@Override
			public void onStart() {

			}
		});
	}

	/**
	 * One row per student, showing only the name; the row's position indexes students directly,
	 * since this list has no header rows.
	 */
	private class StudentAdapter extends BaseAdapter {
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_exam_stu, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_stu_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(students.get(position).studentName);
			return convertView;
		}

		class ViewHolder {
			TextView nameText;
		}

	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void reportPageView(Context context) {
		// Reports this screen under the name "Student achievement list".
		PageLogApi.logPage(context, "Student achievement list");
	}
}
