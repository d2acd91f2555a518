/*
 * Lets the user pick students from a class passed in the launching intent, shows the picks as a
 * horizontal strip of name tags, and sends the picked list on to the multi-recipient record
 * screen. There are four ways to change the selection: a row tap in the full list, a row tap in
 * the search results, the select-all toggle, and the delete key pressed in an empty search box.
 * Each one flips the Student's isSelected flag, adds or removes that Student in showStudent, then
 * refreshes the list, tag strip, search icon, title toggle label and confirm count. Typing in the
 * search box swaps the full list for a filtered results list, and clearing the box swaps it back.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Student;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.FlowTagLayout;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.TextWatcherAdapter.TextChangeListener;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 群发学员联系人列表
 */
public class ManyPeopleListActivity extends BaseActivity implements OnClickListener {
	private TextView tv_bn_ok;
	private TextView tv_title_right;
	private HorizontalScrollView hsv_seletc_student;
	private LinearLayout ll_seletc_student;
	private ImageView iv_search;
	private EditText et_search_student;
	private TextView tv_nothinng;
	private ListView lv_students;
	private ListView lv_students_search;
	private ClassBean classBean;
	private AllStudentAdapter adapter;
	/**
	 * Selected students in the order they were picked. The delete key removes the last entry, and
	 * the confirm button sends this list as the "students" extra.
	 */
	private ArrayList<Student> showStudent = new ArrayList<Student>();
	/**
	 * Latest search text, rewritten after every edit of the search box.
	 */
	private String str;

	/**
	 * Reads the class under the "cla" extra. Any exception from the cast is swallowed, leaving
	 * classBean unset.
	 */
	private void initClassData()
	{
		try {
			classBean = (ClassBean)getIntent().getSerializableExtra("cla");
		} catch (Exception e) {

		}
		// Attached only after classBean is read, because every AllStudentAdapter call reads
		// classBean.studentInfo.
		lv_students.setAdapter(adapter);
	}
	/**
	 * Paired with onPageEnd in onPauseHook under the same page name, so each resume/pause is
	 * counted as one page visit.
	 */
	@Override
	public void onResumeHook() {
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		super.onResumeHook();
	}
	
	/**
	 * Counts the isSelected flags in the class list rather than the size of showStudent. With 3 of
	 * 10 flagged, the button shows the ok string followed by "[3]".
	 */
	public void updateConfirmCount() {
		int selected = 0;
		for (int i = 0; i < classBean.studentInfo.size(); i++) {
			if(classBean.studentInfo.get(i).isSelected)
				selected++;
		}
		tv_bn_ok.setText(getResources().getString(R.string.ok)+"["+selected+"]");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the screen opened for request 8 or 28 returns result code 0, this screen closes as
		// well and reports RESULT_OK to its own caller, which then refreshes its list.
		if((requestCode == 8 || requestCode == 28) && resultCode == 0){
			setResult(RESULT_OK);
			finish();
		}
		
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.bt_ok:
			// Refuses to continue with an empty selection. Otherwise it opens the record screen in
			// "add" mode under request code 8, which onActivityResult watches for.
			if(showStudent.size() > 0){
				Intent i = new Intent(ManyPeopleListActivity.this,CreateManyPeopleRecoderActivity.class);
				i.putExtra("what","add");
				i.putExtra("students", showStudent);
				ManyPeopleListActivity.this.startActivityForResult(i, 8);
			}else{
				ShareNotifier.getInstance().showShortToast(getApplicationContext(),getResources().getString(R.string.select_at_least_one));
			}
			break;
		case R.id.tv_title_right:
			// Acts as a toggle. When every class student is already in showStudent, it deselects
			// all. Otherwise it selects all: with 2 of 5 picked, the sizes differ, so all 5 are
			// flagged.
			if(showStudent.size() == classBean.studentInfo.size()){
				showStudent.clear();
				tv_title_right.setText(getResources().getString(R.string.select_all));
				for (int i = 0; i < classBean.studentInfo.size(); i++) {
					classBean.studentInfo.get(i).isSelected = false;
				}
			}else{
				// Cleared before the rebuild so the 2 already-picked students are not added twice;
				// the list ends with 5 entries in class order.
				showStudent.clear();
				tv_title_right.setText(getResources().getString(R.string.select_cancel));
				for (int i = 0; i < classBean.studentInfo.size(); i++) {
					classBean.studentInfo.get(i).isSelected = true;
					showStudent.add(classBean.studentInfo.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			FlowTagLayout.populateStudentsScroll(this,hsv_seletc_student,ll_seletc_student,showStudent);
			// The search icon is shown only while the tag strip is empty.
			if(showStudent.size() > 0){iv_search.setVisibility(View.GONE);}else{iv_search.setVisibility(View.VISIBLE);}
			updateConfirmCount();
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_send_many_people);
		findViewById(R.id.rl_back).setOnClickListener(this);
		TextView tv_title_center = (TextView)findViewById(R.id.tv_title_center);
		tv_title_center.setText(getString(R.string.send_many_student1));
        tv_bn_ok = (TextView)findViewById(R.id.bt_ok);
        tv_bn_ok.setOnClickListener(this);
        tv_title_right = (TextView)findViewById(R.id.tv_title_right);
        tv_title_right.setText(getString(R.string.select_all));        
        tv_title_right.setOnClickListener(this);
        tv_title_right.setVisibility(View.VISIBLE);
		hsv_seletc_student = (HorizontalScrollView)findViewById(R.id.hs_name_container);
		ll_seletc_student = (LinearLayout)findViewById(R.id.ll_name_container);
		iv_search = (ImageView)findViewById(R.id.iv_search);
		et_search_student = (EditText)findViewById(R.id.et_search);
		tv_nothinng = (TextView)findViewById(R.id.tv_nothinng);
		lv_students = (ListView)findViewById(R.id.lv_students);
		lv_students_search = (ListView)findViewById(R.id.lv_students_search);
		adapter = new AllStudentAdapter();
		lv_students.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes classBean.studentInfo directly because lv_students is bound
				// only to AllStudentAdapter, which lists that collection in order.
				Student data = classBean.studentInfo.get(position);

				if(data.isSelected){
					data.isSelected = false;
					showStudent.remove(data);
				}else{
					data.isSelected = true;
					showStudent.add(data);
				}
				
				adapter.notifyDataSetChanged();
				FlowTagLayout.populateStudentsScroll(ManyPeopleListActivity.this,hsv_seletc_student,ll_seletc_student,showStudent);
				if(showStudent.size() > 0){iv_search.setVisibility(View.GONE);}else{iv_search.setVisibility(View.VISIBLE);}
				// The toggle label offers cancel only when every student in the class is selected.
				if(showStudent.size() == classBean.studentInfo.size()){
					tv_title_right.setText(getResources().getString(R.string.select_cancel));
				}else{
					tv_title_right.setText(getResources().getString(R.string.select_all));
				}
				updateConfirmCount();
			}
		});
		
		et_search_student.addTextChangedListener(new TextWatcherAdapter(new TextChangeListener() {
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onChanged(CharSequence s, int start, int before,
					int count) {}

			// Only the after-change callback filters; the other two are required by the interface
			// and left empty.
			@Override
			public void onAfterChanged(Editable s) {
				str = et_search_student.getText().toString();
				// Blank or whitespace-only text restores the full list and redraws it, so flags
				// changed through search results show up there.
				if(str == null || str.trim().equals("")){
					tv_nothinng.setVisibility(View.GONE);
					lv_students.setVisibility(View.VISIBLE);
					lv_students_search.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					return;
				}
				ArrayList<Student> students = new ArrayList<Student>();
				for (int i = 0; i < classBean.studentInfo.size(); i++) {
					// A student matches when studentName contains the text (case-sensitive) or
					// firstName equals it ignoring case. For example, "l" matches a firstName of
					// "L" but not a studentName that only contains "L".
					if(classBean.studentInfo.get(i).studentName.contains(str) || classBean.studentInfo.get(i).firstName.equalsIgnoreCase(str)){
						students.add(classBean.studentInfo.get(i));
					}
				}
				// A fresh SearchResultAdapter is built on every edit. With no match, the "nothing"
				// text appears and the full list becomes INVISIBLE, keeping its layout space.
				if(students.size()>0)
				{
					lv_students.setVisibility(View.GONE);
					tv_nothinng.setVisibility(View.GONE);
					lv_students_search.setVisibility(View.VISIBLE);
					lv_students_search.setAdapter(new SearchResultAdapter(students));
				}else{
					lv_students.setVisibility(View.INVISIBLE);
					tv_nothinng.setVisibility(View.VISIBLE);
					lv_students_search.setVisibility(View.GONE);
				}

			}
		}));
		// Removes the most recently picked tag when delete is pressed in an empty box. Only
		// ACTION_DOWN is handled, so one press removes one tag.
		et_search_student.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(event.getKeyCode() == KeyEvent.KEYCODE_DEL){
						String str = et_search_student.getText().toString();
						if(showStudent.size() > 0 && str.equals(""))
						{
							for (int i = 0; i < classBean.studentInfo.size(); i++) {
								// Finds the class entry with the same studentId as the last tag so
								// its checkbox flag can be cleared.
								if(classBean.studentInfo.get(i).studentId == showStudent.get(showStudent.size()-1).studentId){
									classBean.studentInfo.get(i).isSelected = false;
									adapter.notifyDataSetChanged();
									break;
								}
							}
							showStudent.remove(showStudent.get(showStudent.size()-1));
							FlowTagLayout.populateStudentsScroll(ManyPeopleListActivity.this,hsv_seletc_student,ll_seletc_student,showStudent);
							if(showStudent.size() > 0){iv_search.setVisibility(View.GONE);}else{iv_search.setVisibility(View.VISIBLE);}
							if(showStudent.size() == classBean.studentInfo.size()){
								tv_title_right.setText(getResources().getString(R.string.select_cancel));
							}else{
								tv_title_right.setText(getResources().getString(R.string.select_all));
							}
							updateConfirmCount();
							// Consumes the key only when a tag was removed. Returning false
							// otherwise leaves normal text deletion untouched.
							return true;
						}
					}
				}
				return false;
			}
		});
		
		initClassData();
	}
	

	/**
	 * Binds the whole class list. Item ids are simply positions.
	 */
	private class AllStudentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (classBean.studentInfo != null) {
				return classBean.studentInfo.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (classBean.studentInfo != null) {
				return classBean.studentInfo.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			AllStudentViewHolder holder = null;
			// Inflates a row only when no recycled view is offered, and caches its child views in
			// a holder kept as the view's tag.
			if (convertView == null) {
				holder = new AllStudentViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.item_selece_student, null);
				holder.headerView = (TextView) view
						.findViewById(R.id.tv_student_header);
				holder.nameView = (TextView) view
						.findViewById(R.id.tv_student_name);
				holder.checkBoxView = (ImageView)view.findViewById(R.id.iv_checkbox);
				holder.dividerView = (TextView) view.findViewById(R.id.tv_fengexian);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (AllStudentViewHolder) view.getTag();
			}

			holder.headerView.setText(classBean.studentInfo.get(position).firstName);
			holder.nameView.setText(classBean.studentInfo.get(position).studentName);
			if(classBean.studentInfo.get(position).isSelected)
				holder.checkBoxView.setBackgroundResource(R.drawable.checkbox_student_selected);
			else
				holder.checkBoxView.setBackgroundResource(R.drawable.checkbox_student_unselected);
			// Shows a divider where firstName changes from the previous row, marking the start of
			// a new group, and never above row 0. With firstNames A, A, B, only row 2 gets one.
			if( position != 0 && !classBean.studentInfo.get(position).firstName.equals(classBean.studentInfo.get(position-1).firstName))
				holder.dividerView.setVisibility(View.VISIBLE);
			else
				holder.dividerView.setVisibility(View.GONE);
			return view;
		}

		public class AllStudentViewHolder {
			public TextView headerView;
			public TextView nameView;
			public ImageView checkBoxView;
			public TextView dividerView;
		}
	}

	@Override
    public void onPauseHook() {
        MobclickAgent.onPageEnd("SplashScreen");
        super.onPauseHook();
    }
	
	/**
	 * Binds a filtered sublist. It holds the same Student objects as classBean.studentInfo, so a
	 * flag changed here also shows in the full list.
	 */
	public class SearchResultAdapter extends BaseAdapter{
		private ArrayList<Student> students;
		public SearchResultAdapter(ArrayList<Student> students){
			this.students = students;
		}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			SearchResultViewHolder holder = null;
			if (convertView == null) {
				holder = new SearchResultViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.item_selece_student, null);
				holder.headerView = (TextView) view
						.findViewById(R.id.tv_student_header);
				holder.nameView = (TextView) view
						.findViewById(R.id.tv_student_name);
				holder.checkBoxView = (ImageView)view.findViewById(R.id.iv_checkbox);
				holder.dividerView = (TextView) view.findViewById(R.id.tv_fengexian);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SearchResultViewHolder) view.getTag();
			}
			holder.headerView.setText(students.get(position).firstName);
			holder.nameView.setText(students.get(position).studentName);
			if(students.get(position).isSelected)
				holder.checkBoxView.setBackgroundResource(R.drawable.checkbox_student_selected);
			else
				holder.checkBoxView.setBackgroundResource(R.drawable.checkbox_student_unselected);
			if( position != 0 && !students.get(position).firstName.equals(students.get(position-1).firstName))
				holder.dividerView.setVisibility(View.VISIBLE);
			else
				holder.dividerView.setVisibility(View.GONE);
			// The click listener is set again on each bind so it captures this row's final
			// position.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(students.get(position).isSelected){
						students.get(position).isSelected = false;
						showStudent.remove(students.get(position));
					}else{
						students.get(position).isSelected = true;
						showStudent.add(students.get(position));
					}
					SearchResultAdapter.this.notifyDataSetChanged();
					FlowTagLayout.populateStudentsScroll(ManyPeopleListActivity.this,hsv_seletc_student,ll_seletc_student,showStudent);
					if(showStudent.size() > 0){iv_search.setVisibility(View.GONE);}else{iv_search.setVisibility(View.VISIBLE);}
					// Compares against the full class size, not the size of the filtered list.
					if(showStudent.size() == classBean.studentInfo.size()){
						tv_title_right.setText(getResources().getString(R.string.select_cancel));
					}else{
						tv_title_right.setText(getResources().getString(R.string.select_all));
					}
					// Clearing the text triggers the blank-text branch of the watcher, which
					// returns to the full list after each pick.
					et_search_student.setText("");
					updateConfirmCount();
				}
			});
			
			return view;
		}
		public class SearchResultViewHolder {
			public TextView headerView;
			public TextView nameView;
			public ImageView checkBoxView;
			public TextView dividerView;
		}
	}
	/**
	 * Reports a fixed page name to the page log on each view of this screen.
	 */
	@Override
	public void reportPageView(Context context) {
		PageLogApi.logPage(context, "Send multiple message selection membership list");
	}
}
