/*
 * Shows a list of help topics. Each of the first eight rows opens a tutorial video activity. When
 * a web_url preference is stored, a ninth row shows that URL, and tapping it copies the URL to the
 * clipboard instead of opening a screen. The item-click switch and the title array share row
 * positions, so the two must be kept in the same order. The adapter chooses a row layout by
 * position.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.notice.NoticeMessages;

import com.jalvitro.R;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;

public class CommonProblemActivity extends BaseActivity {
	private ListView listView;
	private ProblemAdapter adapter;
	/**
	 * Holds eight titles, or nine when web_url is set. Its order must match the cases in the click
	 * switch.
	 */
	private String[] problemTitles;

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_common_problem);
		findViewById(R.id.rl_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonProblemActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.tv_title_center)).setText(getResources()
				.getString(R.string.common_problems));

		listView = (ListView) findViewById(R.id.lv_videos);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:
					intent = new Intent(CommonProblemActivity.this,
							VideoActivityIntroduce.class);
					break;
				case 1:
					intent = new Intent(CommonProblemActivity.this,
							VideoActivityCreateClass.class);
					// Both the create-class and send-notice videos receive tip set to false; the
					// other video screens get no extras.
					intent.putExtra("tip", false);
					break;
				case 2:
					intent = new Intent(CommonProblemActivity.this,
							VideoActivitySendMessage.class);
					intent.putExtra("tip", false);
					break;
				case 3:
					intent = new Intent(CommonProblemActivity.this,
							VideoActivitySendExamResult.class);
					break;
				case 4:
					// 修改班名称
					intent = new Intent(CommonProblemActivity.this,
							VideoActivityModifyClassName.class);
					break;
				case 5:
					// 转移班级
					intent = new Intent(CommonProblemActivity.this,
							VideoActivityTransferClass.class);
					break;
				case 6:
					// 删除班级
					intent = new Intent(CommonProblemActivity.this,
							VideoActivityDeleteClass.class);
					break;
				case 7:
					// 合并学员账号
					intent = new Intent(CommonProblemActivity.this,
							VideoActivityMergeStudent.class);
					break;
				// Re-reads web_url when clicked. A non-empty URL is copied and confirmed with a
				// toast, and the return skips startActivity, since no intent is built for this
				// row.
				case 8:
					String url = PreferenceHelper.getString(CommonProblemActivity.this, "web_url", "");
					if(!url.equals("")){
						new AndroidUtils().copyText(CommonProblemActivity.this, url);
						ShareNotifier.getInstance().showShortToast(CommonProblemActivity.this, getResources().getString(R.string.url_copied));
					}
					return;
				}
				// Only positions 0 to 7 reach this point, and each of them has set an intent.
				startActivity(intent);
			}

		});
		String url = PreferenceHelper.getString(this, "web_url", "");
		// The extra ninth title is added only when the URL is non-empty, so row 8 and its click
		// case exist only in that case.
		if(url.equals("")){
			problemTitles = new String[] { getResources().getString(R.string.introduce_video),
					getResources().getString(R.string.create_class),
					getResources().getString(R.string.send_class_notify),
					getResources().getString(R.string.send_exam_result),
					getResources().getString(R.string.modify_class_name),
					getResources().getString(R.string.transfer_class),
					getResources().getString(R.string.delete_class),
					getResources().getString(R.string.merge_student)};
		}else{
			problemTitles = new String[] { getResources().getString(R.string.introduce_video),
					getResources().getString(R.string.create_class),
					getResources().getString(R.string.send_class_notify),
					getResources().getString(R.string.send_exam_result),
					getResources().getString(R.string.modify_class_name),
					getResources().getString(R.string.transfer_class),
					getResources().getString(R.string.delete_class),
					getResources().getString(R.string.merge_student),NoticeMessages.webUrlText(this, url)};
		}
		adapter = new ProblemAdapter();
		listView.setAdapter(adapter);
	}

	class ProblemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the array, so the list shows either eight or nine rows.
			return problemTitles.length;
		}

		@Override
		public Object getItem(int i) {
			return problemTitles[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View localView = null;
			// A new view is inflated on every call and convertView is never reused, which is why
			// the ViewHolder lint check is suppressed. Rows 0 to 7 use the common item layout, and
			// the URL row at index 8 uses the second layout.
			if (position < 8) {
				localView = View.inflate(getApplicationContext(),
						R.layout.item_common_problem, null);
			} else {
				localView = View.inflate(getApplicationContext(),
						R.layout.item_common_problem2, null);
			}

			((TextView) localView.findViewById(R.id.tv))
					.setText(problemTitles[position]);

			return localView;
		}

	}
	
	@Override
	public void reportPageView(Context context) {
		// Logs the page under a fixed label when the base class reports a page view.
		PageLogApi.logPage(context, "Common problem");
	}
}
