/*
 * Shows a class's teachers and parent-student relations, read from local DAOs, in two lists, and
 * lets the user delete a member after confirming in a dialog. initViews reads userId from
 * preferences and wires the views and the letter sidebar. loadMembers then fills the shared
 * teachers and parents fields from the class passed in the intent, and both adapters render
 * straight from those fields. A confirmed delete calls a remote API, and only when responseStatus
 * is 0 does the code change anything locally: it sets a flag, removes the local rows, re-queries
 * and re-sorts the list, then refreshes its adapter or hides the section. Leaving by back press or
 * the back button returns those flags to the caller as the activity result.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.DeleteStudentApi;
import com.jalvitro.getdata.DeleteStudentUser;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.RemoveTeacher;
import com.jalvitro.util.MyView;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.ParentNameComparator;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TeacherNameComparator;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import app.db.ParentRelationDao;
import app.db.StudentDao;
import app.db.TeacherDao;

import app.notice.NoticeMessages;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class DeleteClassMemberActivity extends BaseActivity implements
		View.OnClickListener {

	private ScrollView scrollView;
	private LinearLayout teacherLayout;
	private MyListView teacherListView;
	private LinearLayout studentLayout;
	private MyListView studentListView;

	/**
	 * The adapters read these two fields on every call, so each successful delete replaces the
	 * whole list with a fresh query and then calls notifyDataSetChanged. If loading fails or the
	 * class is missing, they stay null and both adapters report zero rows.
	 */
	private ArrayList<Teacher> teachers;
	private ArrayList<ParentRelationship> parents;
	/**
	 * Comes from the intent extra "clas". If it is absent, no list is loaded.
	 */
	private ClassBean classBean;
	/**
	 * Read once in initViews, with "" as the default. Every DAO query and delete is scoped by it
	 * together with the class id.
	 */
	private String userId;
	private TeacherAdapter teacherAdapter;
	private ParentAdapter parentAdapter;

	private MyView sidebar;
	private TextView dialogText;

	/**
	 * The two flags are set only after a reply with status 0 and are never cleared. They decide
	 * whether leaving returns RESULT_OK.
	 */
	private boolean hasDeletedStudent = false;
	private boolean hasDeletedTeacher = false;
	private AndroidUtils androidUtils = new AndroidUtils();

	/**
	 * 删除学生
	 * 
	 * @param studentName
	 * @param studentId
	 * @param parentUserId
	 */
	private void deleteStudentUser(String studentName, final int studentId,
			final int parentUserId) {

		// Sends the class id, the parent's user id, the current time in whole seconds and the app
		// version name. For example, 1700000000123 ms divided by 1000 and cast to int gives
		// 1700000000.
		new DeleteStudentUser(getApplicationContext()).deleteStudentUser(studentName,
				studentId, this.classBean.classId, parentUserId,
				(int) (System.currentTimeMillis() / 1000L),
				androidUtils.getVersionName(getApplicationContext()),
				new DeleteStudentUser.DeleteStudentUserCallback() {

					@Override
					public void onStart() {
						// The start callback passes state 1 with the deleting text. Every result
						// path below passes state 2 with the outcome text.
						ShareNotifier.getInstance().setLoadingState(
								DeleteClassMemberActivity.this, 1,
								getResources().getString(R.string.deleting));
					}

					@Override
					public void onResult(String result) {
						try {
							// optInt returns 0 when responseStatus is absent or not a number, so
							// such a reply takes the success branch. Text that is not JSON throws
							// and ends in the catch.
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.optInt("responseStatus");
							if (status == 0) {
								// The flag is set before the DAO calls. If one of them throws
								// afterwards, the catch shows delete_failed, but the flag stays
								// true.
								hasDeletedStudent = true;
								ShareNotifier.getInstance().setLoadingState(
										DeleteClassMemberActivity.this, 2,
										getResources().getString(
												R.string.delete_success));
								// Only this one parent-student relation is removed first. The
								// student row goes later, and only if nothing else still links to
								// it.
								ParentRelationDao parentDao = new ParentRelationDao(
										getApplicationContext());
								parentDao.deleteRelation(userId,
										classBean.classId, studentId, parentUserId);

								ArrayList<ParentRelationship> list = parentDao
										.queryRelationsByStudent(userId,
												classBean.classId, studentId);
								// The student row is deleted only when no relation to that student
								// is left in this class. For example, a student listed under two
								// guardians keeps its row after the first removal and loses it
								// after the second.
								if (list.size() == 0) {
									StudentDao studentDao = new StudentDao(
											getApplicationContext());
									studentDao.deleteStudent(userId,
											classBean.classId, studentId);
								}

								// The list is re-queried from the database instead of edited in
								// memory, then sorted the same way as in loadMembers. That keeps
								// positionForLetter and the section headers consistent with what
								// is shown.
								parents = parentDao.queryRelationsByClass(
										userId, classBean.classId);
								if (parents != null && parents.size() > 0) {
									Collections.sort(parents,
											new ParentNameComparator());
									parentAdapter.notifyDataSetChanged();
								} else {
									// Once the last relation in the class is gone, the whole
									// student section is hidden instead of showing an empty list.
									studentLayout.setVisibility(View.GONE);
								}
							} else {
								// A server-supplied message is preferred, and a null or empty one
								// falls back to delete_failed. The return leaves the local data
								// and flags untouched.
								String message = ResponseUtil
										.getErrorMessage(jsonObject);
								if (message == null || message.equals("")) {
									ShareNotifier.getInstance()
											.setLoadingState(
													DeleteClassMemberActivity.this,
													2,
													getResources()
															.getString(
																	R.string.delete_failed));
								} else {
									ShareNotifier
											.getInstance()
											.setLoadingState(
													DeleteClassMemberActivity.this,
													2, message);
								}
								return;
							}
						} catch (Exception e) {
							// Catches failures from JSON parsing and from the DAO calls alike.
							// Either way, the user sees delete_failed.
							String message = e.getMessage();
							LogUtils.logInfo(UpdateClassNameActivity.class, "删除学生-异常"+message);
							ShareNotifier.getInstance().setLoadingState(
									DeleteClassMemberActivity.this, 2,
									getResources().getString(R.string.delete_failed));
						}
					}

					@Override
					public void onFinish() {
						
						ShareNotifier.getInstance().showLongToast(
								DeleteClassMemberActivity.this,
								getResources().getString(R.string.no_network));
					}

				});
	}

	/**
	 * 删除学生
	 * 
	 * @param studentId
	 */
	private void deleteStudent(int studentId) {
		// Sends only the student id and class id. A status-0 reply here sets hasDeletedStudent and
		// shows the success text, but leaves the local database rows and the shown list as they
		// are.
		new DeleteStudentApi(getApplicationContext()).deleteStudent(studentId,
				classBean.classId, new DeleteStudentApi.DeleteStudentCallback() {

					@Override
					public void onSuccess() {
						ShareNotifier.getInstance().setLoadingState(
								DeleteClassMemberActivity.this, 1,
								getResources().getString(R.string.deleting));
					}

					@Override
					public void onError(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.optInt("responseStatus");
							if (status == 0) {
								hasDeletedStudent = true;
								ShareNotifier.getInstance().setLoadingState(
										DeleteClassMemberActivity.this, 2,
										getResources().getString(
												R.string.delete_success));
							} else {
								String message = ResponseUtil
										.getErrorMessage(jsonObject);
								if (message == null || message.equals("")) {
									ShareNotifier.getInstance()
											.setLoadingState(
													DeleteClassMemberActivity.this,
													2,
													getResources()
															.getString(
																	R.string.delete_failed));
								} else {
									ShareNotifier
											.getInstance()
											.setLoadingState(
													DeleteClassMemberActivity.this,
													2, message);
								}
								return;
							}
						} catch (Exception e) {
							String message = e.getMessage();
							LogUtils.logInfo(UpdateClassNameActivity.class, "删除学生-异常"+message);
							ShareNotifier.getInstance().setLoadingState(
									DeleteClassMemberActivity.this, 2,
									getResources().getString(R.string.delete_failed));
						}
					}

					@Override
					public void onComplete() {
						
						ShareNotifier.getInstance().showLongToast(
								DeleteClassMemberActivity.this,
								getResources().getString(R.string.no_network));
					}

				});
	}

	/**
	 * 删除老师
	 * 
	 * @param teacherId
	 */
	private void removeTeacher(final int teacherId) {
		// Identifies the class by classNumber, not classId. The version name comes before the
		// timestamp here, the reverse of deleteStudentUser's argument order.
		new RemoveTeacher(getApplicationContext())
				.removeTeacher(teacherId,
						classBean.classNumber,
						androidUtils.getVersionName(getApplicationContext()),
						(int) (System.currentTimeMillis() / 1000L),
						new RemoveTeacher.RemoveTeacherCallback() {

							@Override
							public void onStart() {
								ShareNotifier
										.getInstance()
										.setLoadingState(
												DeleteClassMemberActivity.this,
												1,
												getResources()
														.getString(
																R.string.deleting));
							}

							@Override
							public void onResult(String result) {
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int status = jsonObject
											.optInt("responseStatus");
									if (status == 0) {
										// The flag is set before the local teacher row is removed,
										// so a DAO failure after this point still leaves it true.
										hasDeletedTeacher = true;
										ShareNotifier
												.getInstance()
												.setLoadingState(
														DeleteClassMemberActivity.this,
														2,
														getResources()
																.getString(
																		R.string.delete_success));

										// Mirrors the student path. It deletes the local teacher
										// row, re-queries the class, and sorts with
										// TeacherNameComparator or hides the teacher section when
										// none are left.
										TeacherDao teacherDao = new TeacherDao(
												getApplicationContext());
										teacherDao.deleteTeacher(userId,
												classBean.classId, teacherId);

										teachers = teacherDao.queryTeachersByClass(userId, classBean.classId);
										if (teachers != null
												&& teachers.size() > 0) {
											Collections.sort(teachers,
													new TeacherNameComparator());
											teacherAdapter
													.notifyDataSetChanged();
										} else {
											teacherLayout
													.setVisibility(View.GONE);
										}
									} else {
										// A non-zero status shows the server message, or
										// delete_failed if that message is empty, and changes
										// nothing locally.
										String message = ResponseUtil
												.getErrorMessage(jsonObject);
										if (message == null
												|| message.equals("")) {
											ShareNotifier
													.getInstance()
													.setLoadingState(
															DeleteClassMemberActivity.this,
															2,
															getResources()
																	.getString(
																			R.string.delete_failed));
										} else {
											ShareNotifier
													.getInstance()
													.setLoadingState(
															DeleteClassMemberActivity.this,
															2, message);
										}
										return;
									}
								} catch (Exception e) {
									String message = e.getMessage();
									LogUtils.logInfo(UpdateClassNameActivity.class, "删除老师-异常"+message);
									ShareNotifier
											.getInstance()
											.setLoadingState(
													DeleteClassMemberActivity.this,
													2,
													getResources()
															.getString(
																	R.string.delete_failed));
								}
							}

							@Override
							public void onFinish() {
								
								ShareNotifier
										.getInstance()
										.showLongToast(
												DeleteClassMemberActivity.this,
												getResources()
														.getString(R.string.no_network));
							}

						});
	}

	/**
	 * 读取学生和老师
	 */
	private void loadMembers() {
		try {
			// Each list is sorted by its own comparator, and its section is shown only when it is
			// non-empty. Any exception is swallowed, leaving the fields as they were, possibly
			// null, so the adapters then show no rows.
			Intent intent = getIntent();
			if (intent != null) {
				classBean = (ClassBean) intent.getSerializableExtra("clas");
				if (classBean != null) {
					TeacherDao teacherDao = new TeacherDao(
							getApplicationContext());
					teachers = teacherDao.queryTeachersByClass(userId,
							classBean.classId);
					if (teachers != null && teachers.size() > 0) {
						Collections.sort(teachers, new TeacherNameComparator());
						teacherLayout.setVisibility(View.VISIBLE);
					} else {
						teacherLayout.setVisibility(View.GONE);
					}

					ParentRelationDao parentDao = new ParentRelationDao(
							getApplicationContext());
					parents = parentDao.queryRelationsByClass(userId,
							classBean.classId);
					if (parents != null && parents.size() > 0) {
						Collections.sort(parents, new ParentNameComparator());
						studentLayout.setVisibility(View.VISIBLE);
					} else {
						studentLayout.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 弹出删除dialog
	 * 
	 * @param type
	 *            (1：老师，2：学生)
	 * @param name
	 * @param phone
	 */
	private void showDeleteDialog(final int type, final String name,
			String phone, final int id, final int userId,
			String relationToStudent) {
		// type 1 is a teacher and any other value a student. The userId parameter shadows the
		// field: it holds the parent's user id, and the teacher path passes 0 for it.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View deleteStudent = View.inflate(getApplicationContext(),
				R.layout.dialog_delete_student, null);
		// The confirmation text is filled in only when a phone string passes isPhoneNumber.
		// Otherwise the dialog keeps the text from its layout.
		if (phone != null && PhoneFormatter.isPhoneNumber(phone)) {
			if (type == 1) {
				((TextView) deleteStudent.findViewById(R.id.tv_phone))
						.setText(getResources().getString(
								R.string.confirm_delete_teacher)
								+ name
								+ "\n"
								+ getResources()
										.getString(R.string.teacher_phone)
								+ PhoneFormatter.formatPhoneDisplay(
										getApplicationContext(), phone, false));
			} else {
				((TextView) deleteStudent.findViewById(R.id.tv_phone))
						.setText(getResources().getString(
								R.string.confirm_delete_student)
								+ name
								+ "\n"
								+ relationToStudent
								+ getResources().getString(R.string.student_phone)
								+ PhoneFormatter.formatPhoneDisplay(getApplicationContext(), phone, false));
			}
		}
		deleteStudent.findViewById(R.id.tv_cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		// Confirming dismisses the dialog, then sends teachers to removeTeacher with the teacher
		// id and students to deleteStudentUser with the name, student id and parent user id.
		deleteStudent.findViewById(R.id.tv_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						if (type == 1) {
							removeTeacher(id);
						} else {
							deleteStudentUser(name, id, userId);
						}
					}
				});
		// The custom view is set after show() because AlertDialog builds its own window content on
		// first show. Setting it earlier would be replaced by that content.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(deleteStudent);
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void onBackPressed() {
		if (hasDeletedStudent || hasDeletedTeacher) {
			Intent intent = new Intent();
			intent.putExtra("hasDeleteStu", hasDeletedStudent);
			intent.putExtra("hasDeleteTea", hasDeletedTeacher);
			// When anything was deleted, the result is RESULT_OK with both flags. Otherwise it is
			// RESULT_CANCELED with no data.
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		// setResult must come before this call, which finishes the activity.
		super.onBackPressed();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// Builds the same result as onBackPressed but finishes directly, so the two paths have
			// to be kept in step when either changes.
			if (hasDeletedStudent || hasDeletedTeacher) {
				Intent intent = new Intent();
				intent.putExtra("hasDeleteStu", hasDeletedStudent);
				intent.putExtra("hasDeleteTea", hasDeletedTeacher);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();

		setContentView(R.layout.activity_delete_class_member);

		// Must be read before loadMembers, whose queries are filtered by it.
		userId = PreferenceHelper.getString(getApplicationContext(), "userId",
				"");

		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_center))
				.setText(getString(R.string.delete_member));

		scrollView = (ScrollView) findViewById(R.id.sv_lists);
		teacherLayout = (LinearLayout) findViewById(R.id.ll_teacher);
		teacherListView = (MyListView) findViewById(R.id.lv_teacher);
		studentLayout = (LinearLayout) findViewById(R.id.ll_student);
		studentListView = (MyListView) findViewById(R.id.lv_student);
		sidebar = (MyView) findViewById(R.id.sidebar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sidebar.setTextView(dialogText);
		// The labels "老师" and "Tch" scroll to the top, where the teacher section sits. Any other
		// label is looked up by its first character among the parents.
		sidebar.setTouchEventListener(new MyView.OnLetterSelectedListener() {

			@Override
			public void onLetterSelected(String letter) {
				if (letter.equals("老师") || letter.equals("Tch")) {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				} else {
					int position = parentAdapter.positionForLetter(letter
							.charAt(0));
					if (position != -1) {
						int[] location = new int[2];
						// The adapter position is used as a child index of studentListView, so
						// this relies on that row being a laid-out child of the list.
						View view = studentListView.getChildAt(position);
						view.getLocationInWindow(location);
						// Scrolls by the row's window y minus the status bar height minus 52dp.
						// For example, a row at y=900 with a 60px status bar at 3x density (52dp =
						// 156px) scrolls by 684.
						scrollView.scrollBy(
								0,
								location[1]
										- androidUtils
												.getStatusBarHeight(DeleteClassMemberActivity.this)
										- androidUtils.dpToPx(
												getApplicationContext(), 52.0F));
					}
				}
			}
		});

		// Runs after the layouts are looked up, because it toggles their visibility. It runs
		// before the adapters are attached, so their first getCount sees the loaded lists.
		loadMembers();

		teacherAdapter = new TeacherAdapter();
		teacherListView.setAdapter(teacherAdapter);

		parentAdapter = new ParentAdapter();
		studentListView.setAdapter(parentAdapter);
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void reportPageView(Context context) {
		PageLogApi.logPage(context, "Delete members");
	}

	/**
	 * Renders one row per parent-student relation from the shared parents field. Its getCount
	 * returns 0 while that field is null.
	 */
	private class ParentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (parents != null) {
				return parents.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {

			if (parents != null) {
				return parents.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The inflated row's holder is kept with setTag, so recycled rows skip the
			// findViewById lookups.
			ParentViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new ParentViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_class_member, null);
				holder.character = (TextView) convertView
						.findViewById(R.id.tv_character);
				holder.header = (TextView) convertView
						.findViewById(R.id.tv_student_header);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_student_name);
				holder.phone = (TextView) convertView
						.findViewById(R.id.tv_parent_phone);
				holder.action = (TextView) convertView
						.findViewById(R.id.tv_cha);
				convertView.setTag(holder);
				view = convertView;
			} else {
				holder = (ParentViewHolder) convertView.getTag();
				view = convertView;
			}

			// The initial header appears only on the first row whose firstName starts with that
			// character. For example, initials [A, A, B] give headers at rows 0 and 2, so one
			// header per initial needs equal initials to sit next to each other.
			int section = positionForLetter(parents.get(position).firstName
					.charAt(0));
			if (position == section) {
				holder.character.setVisibility(View.VISIBLE);
				holder.character.setText(parents.get(position).firstName);
			} else {
				holder.character.setVisibility(View.GONE);
			}

			// Text is set only when the value is non-null. A recycled row otherwise keeps the text
			// from its previous binding.
			if (parents.get(position).firstName != null) {
				holder.header.setText(parents.get(position).firstName);
			}

			if (parents.get(position).studentName != null
					&& parents.get(position).guardianStatu != null) {
				holder.name
						.setText(parents.get(position).studentName
								+ NoticeMessages
										.possessiveSuffixName(
												getApplicationContext(),
												parents.get(position).guardianStatu));
			}

			// The phone and the red delete action are set on every bind, so a recycled row never
			// shows stale values for them.
			holder.phone.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), parents.get(position).parentNumber, false));
			holder.action.setText(getResources().getString(R.string.delete));
			holder.action.setTextColor(Color.parseColor("#ff3f3e"));
			// The listener is reattached on every bind so that it captures this row's position,
			// not the one the view was first created for.
			holder.action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(
							2,
							parents.get(position).studentName,
							parents.get(position).parentNumber,
							parents.get(position).studentId,
							parents.get(position).userId,
							NoticeMessages
									.possessivePrefixName(
											getApplicationContext(),
											parents.get(position).guardianStatu));
				}
			});

			return view;
		}

		/**
		 * Linear scan comparing the first character of each firstName with the given char code. It
		 * returns the first matching index, or -1 when none match; the sidebar uses this -1 to
		 * skip scrolling.
		 */
		public int positionForLetter(int normal) {
			for (int i = 0; i < parents.size(); i++) {
				if (parents.get(i).firstName.charAt(0) == normal) {
					return i;
				}
			}
			return -1;
		}

		public class ParentViewHolder {
			public TextView character;
			public TextView header;
			public TextView name;
			public TextView phone;
			public TextView action;
		}

	}

	/**
	 * Renders one row per teacher from the shared teachers field, using the same row layout as the
	 * parent list but without its initial header.
	 */
	private class TeacherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (teachers != null) {
				return teachers.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {

			if (teachers != null) {
				return teachers.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			TeacherViewHolder holder = null;
			View view = null;
			// This holder has no character field, so tv_character keeps whatever its layout
			// defines.
			if (convertView == null) {
				holder = new TeacherViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_class_member, null);
				holder.header = (TextView) convertView
						.findViewById(R.id.tv_student_header);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_student_name);
				holder.phone = (TextView) convertView
						.findViewById(R.id.tv_parent_phone);
				holder.action = (TextView) convertView
						.findViewById(R.id.tv_cha);
				convertView.setTag(holder);
				view = convertView;
			} else {
				holder = (TeacherViewHolder) convertView.getTag();
				view = convertView;
			}

			if (teachers.get(position).firstName != null) {
				holder.header.setText(teachers.get(position).firstName);
			}

			if (teachers.get(position).teacherName != null) {
				holder.name.setText(teachers.get(position).teacherName);
			}

			holder.phone.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(),
					teachers.get(position).teacherPhone, false));
			//0代表班主任
			if (teachers.get(position).teacherType == 0) {
				// Recycled views come back in either state, so both branches set the enabled flag,
				// the text and the colour explicitly.
				holder.action.setEnabled(false);
				holder.action.setText(getResources().getString(R.string.class_master));
				holder.action.setTextColor(Color.parseColor("#afafaf"));
			} else {
				holder.action.setEnabled(true);
				holder.action.setText(getResources().getString(R.string.delete));
				holder.action.setTextColor(Color.parseColor("#ff3f3e"));
				holder.action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A teacher delete has no parent user id or relation text, so it passes 0
						// and null, which the teacher path of showDeleteDialog never reads.
						showDeleteDialog(1,
								teachers.get(position).teacherName,
								teachers.get(position).teacherPhone,
								teachers.get(position).teacherId, 0, null);
					}
				});
			}

			return view;
		}

		public class TeacherViewHolder {
			public TextView header;
			public TextView name;
			public TextView phone;
			public TextView action;
		}

	}

}
