/*
 * Lets the user search the students of one course by typed text, lists the matches with the
 * matching part of each name coloured, and opens a private chat with the tapped student. initViews
 * reads the user id from preferences and the course id from the launching intent, then attaches a
 * text watcher. On each change the watcher queries StudentDao and replaces the shared students
 * list, which both the adapter and the row click handler read. Each row resets its avatar, then
 * loads the picture in the background and applies it only if the row still shows the same
 * position.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Text;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextSpanHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;
import app.db.StudentDao;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class SearchStudentActivity extends BaseActivity implements View.OnClickListener {

	private EditText searchEditText;
	private MyListView listView;
	private String userId;
	/**
	 * Latest query result, replaced on every non-blank text change; null until the first search,
	 * which the adapter treats as zero rows.
	 */
	private ArrayList<Student> students;
	private SearchResultAdapter adapter;
	private TextView emptyView;
	private ScrollView scrollView;
	/**
	 * Raw text as typed, untrimmed; used both for the database query and for splitting names into
	 * highlight spans.
	 */
	private String keyword;
	/**
	 * Stays 0 when the launching intent carries no cId extra.
	 */
	private int courseId;
	private RelativeLayout clearLayout;
	private AndroidUtils displayUtil = new AndroidUtils();
	private ImageCompressor bitmapUtil = new ImageCompressor();
	private FileDownloader fileDownloader = new FileDownloader();

	/**
	 * Pairs with onPauseHook so analytics records a start and end under the same page name.
	 */
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_delete:
			// Clearing the text fires the watcher's blank branch, which hides the clear button,
			// the empty view and the list.
			searchEditText.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_search_student);
		// Together with courseId, this id scopes the database search.
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		findViewById(R.id.rl_back).setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.tv_nothinng);
		searchEditText = (EditText) findViewById(R.id.et_search_name);
		searchEditText.setHint(getString(R.string.tip_search_name1));
		clearLayout = (RelativeLayout) findViewById(R.id.rl_delete);
		clearLayout.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.sv_stu);
		listView = (MyListView) findViewById(R.id.lv_stu);
		
		adapter = new SearchResultAdapter();
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int selectedIndex, long arg3) {
				Intent intent = new Intent(SearchStudentActivity.this,
						PrivateChatActivity.class);
				// The clicked position indexes the same list the adapter draws from; the search
				// screen then closes, so going back from the chat skips it.
				intent.putExtra("student", (Serializable) students.get(selectedIndex));
				startActivity(intent);
				finish();
			}
		});

		// Read before the watcher is attached, so the first query already uses the course id.
		readCourseIdFromIntent();

		searchEditText
				.addTextChangedListener(new TextWatcherAdapter(
						new TextWatcherAdapter.TextChangeListener() {

							@Override
							public void onBeforeChanged(CharSequence text,
									int start, int count, int after) {

							}

							@Override
							public void onAfterChanged(Editable text) {
								keyword = searchEditText.getText().toString();
								// Whitespace-only input counts as blank; otherwise a fresh
								// database query runs synchronously on every change.
								if (!keyword.trim().equals("")) {
									clearLayout.setVisibility(View.VISIBLE);
									StudentDao studentDao = new StudentDao(
											getApplicationContext());
									students = studentDao
											.searchStudentsInClass(userId,
													courseId, keyword);
									if (students != null
											&& students.size() > 0) {
										emptyView.setVisibility(View.GONE);
										scrollView.setVisibility(View.VISIBLE);
										// Only refreshed when there are matches; on no match the
										// list is hidden instead, so stale rows are never visible.
										adapter.notifyDataSetChanged();
									} else {
										emptyView.setVisibility(View.VISIBLE);
										scrollView.setVisibility(View.GONE);
									}

								}else{
									clearLayout.setVisibility(View.GONE);
									emptyView.setVisibility(View.GONE);
									scrollView.setVisibility(View.GONE);
								}
							}

							@Override
							public void onChanged(CharSequence s, int start,
									int before, int count) {

							}
						}));

	}

	private void readCourseIdFromIntent() {
		Intent intent = getIntent();

		if (intent != null) {
			try {
				courseId = intent.getIntExtra("cId", 0);			
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	class SearchResultAdapter extends BaseAdapter {

		class ViewHolder {
			ImageView avatarView;
			TextView nameView;
		}

		@Override
		public int getCount() {
			return (students != null) ? students.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (students != null && students.get(position) != null) ? students
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view gets a holder stored in its tag, and a reused view
			// returns that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(getApplicationContext(),
								R.layout.item_search_student, null);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.tv_student_header);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_student_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset to the default picture first so a recycled row does not show the previous
			// student's avatar while the download runs; the position tag lets the download
			// callback detect reuse.
			holder.avatarView.setImageResource(R.drawable.icon_parent_header_default);
			holder.avatarView.setTag(position);
			String avatarUrl = students.get(position).studentImg;
			if(avatarUrl != null && !avatarUrl.trim().equals("")){
				loadStudentAvatar(avatarUrl, holder.avatarView, position);
			}
			
			String name = students.get(position).studentName;
			
			// highlight the part of the name that matches the keyword
			if(students.get(position).firstName.equalsIgnoreCase(keyword)){
				// First-name match ignoring case: the first keyword.length() characters of the
				// full name go green, the rest black, e.g. keyword "ann", first name "Ann", name
				// "Ann Lee" gives green "Ann" and black " Lee".
				Text t1 = new Text();
				t1.content = name.substring(0 ,keyword.length());
				t1.color = "#26c972";
				t1.size = 17;

				
				Text t2 = new Text();
				t2.content = name.substring(keyword.length(), name.length());
				t2.color = "#000000";
				t2.size = 17;

				TextSpanHelper h = new TextSpanHelper();

				h.appendTexts(holder.nameView, true, t1, t2);
			}else if (name.equals(keyword)) {
				// The whole name equals the keyword, so it is one green span.
				Text t1 = new Text();
				t1.content = keyword;
				t1.color = "#26c972";
				t1.size = 17;

				TextSpanHelper h = new TextSpanHelper();

				h.appendTexts(holder.nameView, true, t1);

			} else if (name.startsWith(keyword)) {
				// Prefix match: keyword "Li" on "Li Ming" gives green "Li" and black " Ming".
				Text t1 = new Text();
				t1.content = keyword;
				t1.color = "#26c972";
				t1.size = 17;

				Text t2 = new Text();
				t2.content = name.substring(keyword.length(), name.length());
				t2.color = "#000000";
				t2.size = 17;

				TextSpanHelper h = new TextSpanHelper();

				h.appendTexts(holder.nameView, true, t1, t2);
			} else if (name.endsWith(keyword)) {
				// Suffix match: keyword "Ming" on "Li Ming" gives black "Li " and green "Ming".
				Text t1 = new Text();
				t1.content = name.substring(0,
						name.length() - keyword.length());
				t1.color = "#000000";
				t1.size = 17;

				Text t2 = new Text();
				t2.content = keyword;
				t2.color = "#26c972";
				t2.size = 17;

				TextSpanHelper h = new TextSpanHelper();

				h.appendTexts(holder.nameView, true, t1, t2);
			} else if (name.contains(keyword)) {
				// Only the first occurrence is highlighted, e.g. keyword "Xiao" in "Zhang
				// Xiaoming": index 6, black "Zhang ", green "Xiao", black "ming".
				int index = name.indexOf(keyword);

				Text t1 = new Text();
				t1.content = name.substring(0, index);
				t1.color = "#000000";
				t1.size = 17;

				Text t2 = new Text();
				t2.content = keyword;
				t2.color = "#26c972";
				t2.size = 17;

				Text t3 = new Text();
				t3.content = name.substring(index + keyword.length());
				t3.color = "#000000";
				t3.size = 17;

				TextSpanHelper h = new TextSpanHelper();

				h.appendTexts(holder.nameView, true, t1, t2, t3);

			} else {

				// No case-sensitive match in the name, so it is shown all black.
				Text t1 = new Text();
				t1.content = name;
				t1.color = "#000000";
				t1.size = 17;

				TextSpanHelper h = new TextSpanHelper();

				h.appendTexts(holder.nameView, true, t1);
			}
			return convertView;
		}

	}

	private void loadStudentAvatar(String avatarUrl,final ImageView imageView,final int selectedIndex) {
		fileDownloader.loadAvatar(avatarUrl, new FileDownloader.ImageLoadListener() {
			
			@Override
			public void onLoaded(String filePath) {
				// Locking on the activity makes download callbacks run one at a time.
				synchronized(SearchStudentActivity.this){
					File file = new File(filePath);
					if(file.exists()){
						// Compares the position the view shows now with the one it showed when the
						// load started; a mismatch means the view was recycled.
						int position = (Integer)imageView.getTag();
						// skip if the view has been recycled for another row
						if(position == selectedIndex){
							// The avatar is scaled to a 48dp square with 4dp rounded corners,
							// converted to pixels for this screen.
							int size = displayUtil.dpToPx(getApplicationContext(), 48.0F);
							int roundCorner = displayUtil.dpToPx(getApplicationContext(), 4.0F);
							Bitmap originalBitmap = BitmapFactory.decodeFile(filePath);
							Bitmap scaledBitmap = bitmapUtil.scaleBitmap(originalBitmap, size, size);
							Bitmap roundBitmap = displayUtil.toRoundBitmap(scaledBitmap, roundCorner);
							imageView.setImageBitmap(roundBitmap);
						}
					}
				}
			}
		});
	}

	@Override
	public void reportPageView(Context context) {

		// Page name reported to the app's own page log, separate from the analytics page tracking.
		PageLogApi.logPage(context, "Search for student names");
	}

}
