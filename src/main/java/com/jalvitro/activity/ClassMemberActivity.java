/*
 * Shows one class's management screen, with the class name, its teacher and student lists, and the
 * actions that manage the class. The class id comes from the launching intent. loadClassFromIntent
 * reads the class and both member lists from the local database, and loadHomeData then fetches
 * fresh data from the server, replaces the stored rows and redraws. The shared teachers and
 * students fields feed both adapters, the sidebar index and the permission checks, and only
 * refreshTeacherList and refreshStudentList replace them. Results from child screens and
 * broadcasts received while the screen is started trigger those refreshes again.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.ClassDeleteRequest;
import com.jalvitro.getdata.ClassHomeApi;
import com.jalvitro.getdata.ClassInviteRequest;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.StudentEmailExporter;
import com.jalvitro.util.MyView;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.util.TaskExecutor;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.StudentNameComparator;
import com.jalvitro.utils.TeacherNameComparator;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.xwidget.ToastPopup;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.db.ClassDao;
import app.db.ParentRelationDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import app.db.UserDao;
import app.notice.NoticeMessages;
import constants.PermissionConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级成员
 */
public class ClassMemberActivity extends BaseActivity implements OnClickListener {

	/**
	 * Content view inflated in initViews; showInvitePopup anchors the invite popup to it.
	 */
	private ViewGroup rootView;
	/**
	 * Read from preferences in initViews, defaulting to an empty string. The permission checks
	 * pass it to Integer.parseInt, so they need a numeric id.
	 */
	private String currentUserId;// 当前用户id
	/**
	 * 40 dp converted to pixels in initViews; each avatar is scaled to a square of this side.
	 */
	private int avatarSize;// 头像大小
	/**
	 * 3 dp in pixels, passed as the rounding radius to toRoundBitmap.
	 */
	private int avatarCornerRadius;

	// ui
	private ScrollView contentScroll;
	private TextView classNameText;// 班级名称
	private TextView classNameLabel;// 班级名称标签
	private ImageView arrowIcon;// 箭头
	/**
	 * The four dividers separate the management rows and are always hidden or shown together with
	 * them.
	 */
	private TextView divider1;
	private LinearLayout transformClassLayout;// 转让班级
	private TextView divider2;
	private LinearLayout removeMemberLayout;// 移除成员
	private TextView divider3;
	private LinearLayout mergeStudentsLayout;// 合并学生
	private TextView divider4;
	private LinearLayout exportAddressBookLayout;// 导出师生通讯录
	private TextView parentsNumberText;// 已加入家长人数
	private TextView teacherNumberText;// 老师人数
	private RelativeLayout searchLayout;// 搜索
	/**
	 * Letter index beside the lists; picking a letter scrolls contentScroll to the matching
	 * section.
	 */
	private MyView sideBar;
	private TextView sideBarDialogText;// 右侧提示字母
	private LinearLayout teacherLayout;// 老师rootview
	private MyListView teacherListView;// 老师list
	private LinearLayout studentLayout;// 学生rootview
	private MyListView studentListView;// 学生list
	private TextView deleteClassButton;// 删除班级
	/**
	 * Holds warningText; warningHelper shows the no-permission tips in it.
	 */
	private RelativeLayout warningLayout;
	private TextView warningText;// 提示内容
	/**
	 * While visible, this layer swallows every touch (see initViews); deleteClass shows it during
	 * the request.
	 */
	private RelativeLayout maskLayout;// 遮罩层

	// 数据
	private ClassBean classBean;// 班级
	/**
	 * Replaced as a whole by refreshTeacherList from the local TeacherDao and sorted there. It is
	 * null until the first refresh, so every reader checks for null or relies on the adapters'
	 * guards.
	 */
	private ArrayList<Teacher> teachers;// 老师
	/**
	 * Replaced as a whole by refreshStudentList from the local StudentDao and sorted there.
	 * findLetterPosition and the sidebar depend on that order.
	 */
	private ArrayList<Student> students;// 学生

	// adapter
	private TeacherAdapter teacherAdapter;
	private StudentAdapter studentAdapter;

	// utils
	private AndroidUtils userHelper = new AndroidUtils();
	private ImageCompressor bitmapHelper = new ImageCompressor();
	private TextTipHelper warningHelper = new TextTipHelper();
	private FileDownloader imageLoader = new FileDownloader();
	/**
	 * Created once in initViews and reused; showInvitePopup resets it before each show.
	 */
	private PopupWindowHelper invitePopup;

	/**
	 * Reloads students from the local database: on a new-student broadcast only when its classId
	 * matches this class, and on an exit-class broadcast for any class.
	 */
	private BroadcastReceiver classReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if ("com.jalvitro.action.new_student_received".equals(action)) {// 新学生加入班级
						if (classBean != null) {
							// A broadcast without the classId extra reads as 0.
							int cId = intent.getIntExtra("classId", 0);
							if (cId == classBean.classId) {
								refreshStudentList();
							}
						}
					} else if ("com.jalvitro.action.exit_class".equals(action)) {// 退出班级
						// The exit-class branch checks no class id, so any such broadcast reloads
						// the current list.
						if (studentAdapter != null) {
							refreshStudentList();
						}
					}
				}
			}
		};
	};

	@Override
	public void onStartHook() {
		// Registering here and unregistering in onStopHook limits delivery to the time the
		// activity is started.
		super.onStartHook();

		// 刷新数据
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvitro.action.new_student_received");
		filter.addAction("com.jalvitro.action.exit_class");
		// The receiver is not exported, and senders must hold BROADCAST_PERMISSION for their
		// broadcasts to reach it.
		ClassMemberActivity.this.registerReceiver(classReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void reportPageView(Context ctx) {
		PageLogApi.logPage(ctx, "Class management");
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch acts only on RESULT_OK, which is what these child screens return when
		// they changed something. The request codes are 10 rename, 11 invite parents, 13 invite
		// teachers, 17 transfer, 18 remove members and 20 transfer then delete.
		switch (requestCode) {
		case 10:// 修改班级名称
			if (resultCode == RESULT_OK) {
				// The new name is read back from the local database, not from the result intent,
				// so the rename screen must already have stored it. classBean takes the lookup
				// result even when that result is null.
				classBean = new ClassDao(getApplicationContext()).findClass(currentUserId, classBean.classId);
				if (classBean != null) {
					classNameText.setText(classBean.className);
				}
			}
			break;
		case 11:// 邀请家长
			if (resultCode == RESULT_OK) {
				refreshStudentList();
			}
			break;
		case 13:// 邀请老师
		case 17:// 转让班级
			if (resultCode == RESULT_OK) {
				// The teacher list is reloaded first because updateTeacherPermissions reads
				// teachers. After an invite or a transfer, the current user's type in that list
				// may have changed.
				refreshTeacherList();
				updateTeacherPermissions();
			}
			break;
		case 20:
			if (resultCode == RESULT_OK) {
				// Request 20 is the transfer-then-delete flow started from showConfirmDialog. Here
				// the screen only broadcasts delete_class and closes; deleteClass is not called.
				sendBroadcast(new Intent("com.jalvitro.action.delete_class"), PermissionConstants.BROADCAST_PERMISSION);
				finish();
			}
			break;
		case 18:// 移除成员
			// The remove-members screen reports what it removed through two boolean extras. Each
			// defaults to false, so a missing extra skips that reload.
			if (resultCode == RESULT_OK&&data!=null) {
				if(data.getBooleanExtra("hasDeleteStu", false)){
					refreshStudentList();
				}
				if(data.getBooleanExtra("hasDeleteTea", false)){
					refreshTeacherList();
				}
			}
			break;
		}

		// Every result also goes to the base class and then to UMShareAPI, whatever its request
		// code, so the share SDK sees results as well.
		super.onActivityResult(requestCode, resultCode, data);

		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStopHook() {
		super.onStopHook();
		// unregisterReceiver throws if the receiver is not registered. The exception is swallowed,
		// so such a stop does not crash.
		try {
			ClassMemberActivity.this.unregisterReceiver(classReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		// Paired with onPageStart in onResumeHook under the same page name, so the analytics page
		// time covers the resumed period.
		MobclickAgent.onPageEnd("SplashScreen");
	};

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");

	};

	/**
	 * 加载班级数据
	 */
	private void loadClassFromIntent() {
		// The catch-all means any failure during loading leaves the screen partly filled and shows
		// no error.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				int cId = intent.getIntExtra("classId", 0);
				// Only positive ids are looked up. A missing extra gives 0 and leaves classBean
				// null with both lists empty.
				if (cId > 0) {
					classBean = new ClassDao(getApplicationContext()).findClass(currentUserId, cId);
					if (classBean != null) {// 刷新数据
						classNameText.setText(classBean.className);
						refreshTeacherList();
						// Uses the class record's own teacherType to hide the management rows at
						// once. This is the same set that updateTeacherPermissions hides for
						// view-only teachers once the member list is known.
						if (classBean.teacherType == 1) {
							classNameLabel.setText(getResources().getString(R.string.class_name));
							arrowIcon.setVisibility(View.GONE);
							divider1.setVisibility(View.GONE);
							transformClassLayout.setVisibility(View.GONE);
							divider2.setVisibility(View.GONE);
							removeMemberLayout.setVisibility(View.GONE);
							divider3.setVisibility(View.GONE);
							mergeStudentsLayout.setVisibility(View.GONE);
							divider4.setVisibility(View.GONE);
							exportAddressBookLayout.setVisibility(View.GONE);
						}
						refreshStudentList();

						// Posted with a delay so the scroll to the top runs after the freshly
						// filled lists have been handled.
						uiHandler.postDelayed(new Runnable() {
							public void run() {
								contentScroll.fullScroll(ScrollView.FOCUS_UP);
							}
						}, 20);

						// 获取班级首页数据
						loadHomeData();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 加载班级首页数据
	 */
	private void loadHomeData() {
		// Current time in whole epoch seconds, narrowed to int; the other requests in this class
		// send the same value.
		int time = (int) (System.currentTimeMillis() / 1000);
		new ClassHomeApi(this).fetchClassHome(classBean.classId, userHelper.getVersionName(this), time, new ClassHomeApi.ClassHomeCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Whenever this callback runs, it shows the no-network toast; onResponse does all
				// the data work.
				ShareNotifier.getInstance().showLongToast(getApplicationContext(), getString(R.string.no_network));
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A responseStatus of 0 means success. Any other value only logs the server's
					// error message and leaves local data untouched.
					if (json.optInt("responseStatus") == 0) {
						List<Student> students = new ArrayList<Student>();
						List<Teacher> teachers = new ArrayList<Teacher>();
						List<ParentRelationship> prs = new ArrayList<ParentRelationship>();
						// optJSONObject returns null for a missing key, so a missing responseData,
						// commentInfo or teacherInfo throws here or in the loops below; the catch
						// logs it.
						JSONArray studs = json.optJSONObject("responseData").optJSONArray("commentInfo");
						JSONArray teas = json.optJSONObject("responseData").optJSONArray("teacherInfo");
						for (int i = 0; i < teas.length(); i++) {
							Teacher tea = new Teacher();
							tea.teacherId = teas.optJSONObject(i).optInt("teacherId");
							tea.teacherName = teas.optJSONObject(i).optString("teacherName");
							tea.teacherPhone = teas.optJSONObject(i).optString("teacherPhone");
							tea.classId = classBean.classId;
							// The pinyin initial of the name. The student adapter and the sidebar
							// compare the first character of firstName.
							tea.firstName = userHelper.getPinyinInitial(tea.teacherName);
							tea.teacherType = teas.optJSONObject(i).optInt("teacherType");
							tea.teacherImg = teas.optJSONObject(i).optString("teacherImgHttp");
							teachers.add(tea);
						}
						for (int i = 0; i < studs.length(); i++) {
							Student stu = new Student();
							stu.classId = classBean.classId;
							stu.studentId = studs.optJSONObject(i).optInt("studentId");
							stu.studentName = studs.optJSONObject(i).optString("studentName");
							stu.parentNumber = studs.optJSONObject(i).optString("userPhone");
							stu.studentImg = studs.optJSONObject(i).optString("headImgHttp");
							stu.messageQuantity = studs.optJSONObject(i).optInt("messageQuantity");
							stu.firstName = userHelper.getPinyinInitial(stu.studentName);
							stu.isReply = studs.optJSONObject(i).optInt("isReply");
							stu.lastTime = studs.optJSONObject(i).optInt("lastTime");
							stu.noteText = studs.optJSONObject(i).optString("noteText");
							students.add(stu);
							// A student may have several parents. Each userInfo entry becomes one
							// relationship row that carries the student's id and name, with
							// firstName taken from the student's name.
							JSONArray parents = studs.optJSONObject(i).optJSONArray("userInfo");
							if (parents != null && parents.length() > 0) {
								for (int j = 0; j < parents.length(); j++) {
									ParentRelationship pr = new ParentRelationship();
									pr.classId = classBean.classId;
									pr.studentId = stu.studentId;
									pr.studentName = stu.studentName;
									pr.userId = parents.optJSONObject(j).optInt("userId");
									pr.parentNumber = parents.optJSONObject(j).optString("parentNumber");
									pr.guardianStatu = parents.optJSONObject(j).optString("guardianStatu");
									pr.firstName = userHelper.getPinyinInitial(stu.studentName);
									prs.add(pr);
								}
							}
						}
						// For each table, this class's rows for the current user are deleted
						// before insert, so the server lists replace the stored ones instead of
						// merging. A member missing from the response also disappears locally.
						StudentDao studentDao = new StudentDao(ClassMemberActivity.this);
						studentDao.deleteStudentsByClass(currentUserId, classBean.classId);
						studentDao.addStudents(currentUserId, students);

						TeacherDao teacherDao = new TeacherDao(ClassMemberActivity.this);
						teacherDao.deleteTeachersByClass(currentUserId, classBean.classId);
						teacherDao.addTeachers(currentUserId, teachers);

						ParentRelationDao prDao = new ParentRelationDao(getApplicationContext());
						prDao.deleteClassRelations(currentUserId, classBean.classId);
						prDao.insertParentRelations(currentUserId, prs);

						// The lists are re-read from the database, not taken from the parsed
						// lists, so the screen shows exactly what was stored and sorted. Teachers
						// come before the permission update, which reads them.
						refreshStudentList();
						refreshTeacherList();
						updateTeacherPermissions();

						uiHandler.postDelayed(new Runnable() {
							public void run() {
								contentScroll.fullScroll(ScrollView.FOCUS_UP);
							}
						}, 20);
					} else {
						LogUtils.logInfo(getClass(), ResponseUtil.getErrorMessage(json));
					}
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "获取班级首页信息-异常：" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Adapters tag the ImageView with the position they bound before calling this. Recycled rows
	 * can be rebound while the file loads, so the tag is checked when the file is ready and again
	 * on the main thread. Example: a row bound to 3 is rebound to 9 before decoding ends; the tag
	 * reads 9, not 3, and the bitmap is dropped.
	 */
	private void loadAvatar(String url, final ImageView avatarView, final int position) {
		imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
			public void onLoaded(final String path) {
				// If the downloaded file is missing, nothing happens and the default image stays.
				if ((new File(path)).exists()) {
					if (((Integer) avatarView.getTag()).intValue() == position) {
						TaskExecutor.execute(new Runnable() {
							public void run() {
								// Decoding, scaling and rounding run off the main thread. Only
								// setImageBitmap is posted back to uiHandler.
								Bitmap bitmap = userHelper.toRoundBitmap(
										bitmapHelper.scaleBitmap(BitmapFactory.decodeFile(path), avatarSize, avatarSize), avatarCornerRadius);
								uiHandler.post(new Runnable() {
									public void run() {
										int tag = (Integer) avatarView.getTag();
										if (tag == position) {
											avatarView.setImageBitmap(bitmap);
										}
									}
								});
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 老师列表适配器
	 */
	private class TeacherAdapter extends BaseAdapter {

		/**
		 * Uses the view-holder pattern. Each call first resets the avatar to the default drawable,
		 * so a recycled row never shows the previous teacher's image while the new one loads.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			TeacherViewHolder holder;
			if (view == null) {
				holder = new TeacherViewHolder();
				view = View.inflate(getApplicationContext(), R.layout.item_class_member_teacher, null);
				holder.headerImage = (ImageView) view.findViewById(R.id.tv_student_header);
				holder.teacherName = (TextView) view.findViewById(R.id.tv_student_name);
				holder.label = (TextView) view.findViewById(R.id.tv_cha);
				view.setTag(holder);
			} else {
				holder = (TeacherViewHolder) view.getTag();
			}

			// 设置数据
			holder.headerImage.setImageResource(R.drawable.icon_teacher_header_default);

			// 教师图像
			String url = teachers.get(position).teacherImg;
			// The tag must be set before loadAvatar, because its callbacks compare against it.
			holder.headerImage.setTag(Integer.valueOf(position));

			if (url != null && !url.trim().equals("")) {
				loadAvatar(url, holder.headerImage, position);
			}

			holder.teacherName.setText(teachers.get(position).teacherName);
			// Type 0 is the type that the transfer, remove and rename checks in onClick treat as
			// having management rights; only those rows show the label.
			if (teachers.get(position).teacherType == 0) {
				holder.label.setVisibility(View.VISIBLE);
			} else {
				holder.label.setVisibility(View.GONE);
			}

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the current user's own row does nothing; any other row opens a
					// private teacher chat after 50 ms.
					if (currentUserId.equals(Integer.toString(teachers.get(position).teacherId))) {
					} else {
						uiHandler.postDelayed(new Runnable() {
							public void run() {
								Intent intent = new Intent(ClassMemberActivity.this, PrivateChatBetweenTeachersActivity.class);
								intent.putExtra("tId", teachers.get(position).teacherId);
								intent.putExtra("tName", teachers.get(position).teacherName);
								startActivity(intent);
							}
						}, 50);
					}
				}
			});

			return view;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is re-sorted or
			// reloaded.
			return position;
		}

		@Override
		public Object getItem(int position) {
			if (teachers != null) {
				return teachers.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			if (teachers != null) {
				return teachers.size();
			}
			return 0;
		}

		public class TeacherViewHolder {
			public TextView teacherName;
			public TextView label;
			public ImageView headerImage;
		}
	}

	/**
	 * 学生列表适配器
	 */
	private class StudentAdapter extends BaseAdapter {

		/**
		 * Linear scan for the first student whose firstName starts with the given character;
		 * returns -1 if none. Example: initials B, C, C and the character C give 1. An empty
		 * firstName would throw at charAt(0).
		 */
		public int findLetterPosition(int initial) {
			for (int i = 0; i < students.size(); i++) {
				if (students.get(i).firstName.charAt(0) == initial) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			StudentViewHolder holder;
			if (view == null) {
				holder = new StudentViewHolder();
				view = View.inflate(getApplicationContext(), R.layout.item_class_member_student, null);
				holder.studentCharacter = (TextView) view.findViewById(R.id.tv_character);
				holder.studentHeader = (ImageView) view.findViewById(R.id.tv_student_header);
				holder.studentName = (TextView) view.findViewById(R.id.tv_student_name);
				view.setTag(holder);
			} else {
				holder = (StudentViewHolder) view.getTag();
			}

			// The letter header shows only on the row at the first index for its initial, giving
			// each group one header. Each call rescans from the start, so binding a row costs time
			// in proportion to the list size.
			int firstLetterPosition = findLetterPosition(students.get(position).firstName.charAt(0));
			if (position == firstLetterPosition) {
				holder.studentCharacter.setVisibility(View.VISIBLE);
				holder.studentCharacter.setText(students.get(position).firstName);
			} else {
				holder.studentCharacter.setVisibility(View.GONE);
			}

			// Same reset-then-tag order as the teacher rows, for the same recycling reason.
			holder.studentHeader.setImageResource(R.drawable.icon_parent_header_default);
			holder.studentHeader.setTag(Integer.valueOf(position));

			String url = students.get(position).studentImg;
			if (url != null && !url.trim().equals("")) {
				loadAvatar(url, holder.studentHeader, position);
			}

			holder.studentName.setText(students.get(position).studentName);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a student opens the private chat for that Student object after 50
					// ms.
					uiHandler.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(ClassMemberActivity.this, PrivateChatActivity.class);
							intent.putExtra("student", students.get(position));
							startActivity(intent);
						}
					}, 50);
				}
			});

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			if (students != null) {
				return students.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			// Returns 0 while students is null, so the list draws nothing before the first
			// refresh.
			if (students != null) {
				return students.size();
			}
			return 0;
		}

		public class StudentViewHolder {
			public TextView studentCharacter;
			public TextView studentName;
			public ImageView studentHeader;
		}
	}

	@Override
	public void initViews() {
		// Views and adapters are all set up before loadClassFromIntent, which is called last
		// because it writes to them.
		super.initViews();

		setContentView(rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_class_member, null));

		// The empty default means no user id is stored; the numeric parses later depend on a real
		// id being present.
		currentUserId = PreferenceHelper.getString(getApplicationContext(), "userId", "");

		((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.class_management));

		findViewById(R.id.rl_back).setOnClickListener(this);
		divider1 = (TextView) findViewById(R.id.fengexian1);
		transformClassLayout = (LinearLayout) findViewById(R.id.ll_transform_class);// 转让班级
		transformClassLayout.setOnClickListener(this);
		divider2 = (TextView) findViewById(R.id.fengexian2);
		removeMemberLayout = (LinearLayout) findViewById(R.id.ll_remove_member);// 移除成员
		removeMemberLayout.setOnClickListener(this);
		divider3 = (TextView) findViewById(R.id.fengexian3);
		mergeStudentsLayout = (LinearLayout) findViewById(R.id.ll_mergr_students);// 合并学生
		mergeStudentsLayout.setOnClickListener(this);
		divider4 = (TextView) findViewById(R.id.fengexian4);
		exportAddressBookLayout = (LinearLayout) findViewById(R.id.ll_export_address_book);// 导出师生通讯录
		exportAddressBookLayout.setOnClickListener(this);

		findViewById(R.id.tv_invite_parents).setOnClickListener(this);
		findViewById(R.id.tv_invite_teacher).setOnClickListener(this);

		parentsNumberText = (TextView) findViewById(R.id.tv_parents_number);// 已加入家长人数
		teacherNumberText = (TextView) findViewById(R.id.tv_teacher_number);// 教师人数
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);// 搜索
		searchLayout.setOnClickListener(this);

		sideBar = (MyView) findViewById(R.id.sidebar);
		sideBarDialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(sideBarDialogText);
		// A teacher entry, in either language, scrolls to the teacher section. Any other letter
		// scrolls to the first student with that initial and does nothing if there is none.
		sideBar.setTouchEventListener(new MyView.OnLetterSelectedListener() {
			public void onLetterSelected(String letter) {
				if (letter.equals("老师") || letter.equals("Tch")) {// 老师
					int[] location = new int[2];
					teacherLayout.getLocationInWindow(location);
					// The target's y position in the window, minus the status bar and title
					// heights, is how far it sits below the title bar. Example: y 900, status bar
					// 60, title 120 gives scrollBy(0, 720).
					contentScroll.scrollBy(0, location[1] - userHelper.getStatusBarHeight(ClassMemberActivity.this)
							- (int) getResources().getDimension(R.dimen.title_height));
				} else {
					int position = studentAdapter.findLetterPosition(letter.charAt(0));
					if (position != -1) {
						int[] location = new int[2];
						studentListView.getChildAt(position).getLocationInWindow(location);
						contentScroll.scrollBy(0, location[1] - userHelper.getStatusBarHeight(ClassMemberActivity.this)
								- (int) getResources().getDimension(R.dimen.title_height));
					}
				}
			}
		});// 右侧索引点击监听

		contentScroll = (ScrollView) findViewById(R.id.sv_content);// 内容
		findViewById(R.id.ll_class_name).setOnClickListener(this);
		classNameText = (TextView) findViewById(R.id.tv_class_name);// 班级名称
		classNameLabel = (TextView) findViewById(R.id.tv_class_name_);
		arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
		teacherLayout = (LinearLayout) findViewById(R.id.ll_teacher);// 老师rootview
		teacherListView = (MyListView) findViewById(R.id.lv_teacher);// 老师list
		studentLayout = (LinearLayout) findViewById(R.id.ll_student);// 学生rootview
		studentListView = (MyListView) findViewById(R.id.lv_student);// 学生list
		deleteClassButton = (TextView) findViewById(R.id.tv_delete_class);// 删除班级
		deleteClassButton.setOnClickListener(this);

		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);

		// 遮罩层
		maskLayout = (RelativeLayout) findViewById(R.id.rl_layer);// 遮罩层
		// Returning true consumes every touch, so while the mask is visible nothing below it can
		// be tapped.
		maskLayout.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		avatarSize = userHelper.dpToPx(getApplicationContext(), 40);
		avatarCornerRadius = userHelper.dpToPx(getApplicationContext(), 3);

		// The adapters must be attached before any refresh, because the refresh methods call
		// notifyDataSetChanged on them.
		teacherAdapter = new TeacherAdapter();
		teacherListView.setAdapter(teacherAdapter);
		studentAdapter = new StudentAdapter();
		studentListView.setAdapter(studentAdapter);
		invitePopup = new PopupWindowHelper(this);

		// 加载班级数据
		loadClassFromIntent();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mergr_students:// 合并学生
			// Most actions are posted with a 50 or 60 ms delay instead of running inside the
			// click.
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(ClassMemberActivity.this, MergeStudentsActivity.class);
					intent.putExtra("cId", classBean.classId);
					startActivity(intent);
				}
			}, 50);
			break;
		case R.id.rl_search:// 搜索
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(ClassMemberActivity.this, SearchStudentActivity.class);
					intent.putExtra("cId", classBean.classId);
					startActivity(intent);
				}
			}, 60);
			break;
		case R.id.rl_back:// 返回
			finish();
			break;
		case R.id.ll_export_address_book: // 导出师生通讯录
			// The export uses the email stored on the local user if it is non-empty; otherwise it
			// asks for one.
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					UserDao userDao = new UserDao(getApplicationContext());
					User user = userDao.queryUser(currentUserId);
					if (user != null && user.email != null && !user.email.equals("")) {
						exportAddressBook(user.email);
					} else {
						showEmailInputDialog(getResources().getString(R.string.enter_email1));
					}
				}
			}, 50);

			break;
		case R.id.ll_transform_class:
			// Finds the current user's row in teachers. Type 0 opens the transfer screen in mode 1
			// for result 17, and any other type shows a no-permission tip. If the user is not in
			// the list, nothing happens; the inner break leaves only the for loop.
			if (teachers != null && teachers.size() != 0) {
				for (int i = 0; i < teachers.size(); i++) {
					if (teachers.get(i).teacherId == Integer.parseInt(currentUserId)) {
						if (teachers.get(i).teacherType == 0) {
							uiHandler.postDelayed(new Runnable() {
								public void run() {
									Intent intent = new Intent(ClassMemberActivity.this, TransferClassTeacherListActivity.class);
									intent.putExtra("clas", classBean);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 17);
								}
							}, 50);
						} else {
							warningHelper.showTip(warningLayout, warningText,
									getResources().getString(R.string.tip_no_jurisdiction_transfer_class));
						}
						break;
					}
				}
			}
			break;
		case R.id.ll_remove_member:
			// Same role check as transfer, opening the remove-members screen for result 18.
			if (teachers != null && teachers.size() != 0) {
				for (int i = 0; i < teachers.size(); i++) {
					if (teachers.get(i).teacherId == Integer.parseInt(currentUserId)) {
						if (teachers.get(i).teacherType == 0) {
							uiHandler.postDelayed(new Runnable() {
								public void run() {
									Intent intent = new Intent(ClassMemberActivity.this, DeleteClassMemberActivity.class);
									intent.putExtra("clas", classBean);
									startActivityForResult(intent, 18);
								}
							}, 50);
						} else {
							warningHelper.showTip(warningLayout, warningText,
									getResources().getString(R.string.tip_no_jurisdiction_delete_member));
						}
						break;
					}
				}
			}
			break;
		case R.id.ll_class_name:// 班级名称
			// Same role check, but a non-manager gets no tip here; the tap is silently ignored.
			if (teachers != null && teachers.size() != 0) {
				for (int i = 0; i < teachers.size(); i++) {
					if (teachers.get(i).teacherId == Integer.parseInt(currentUserId)) {
						if (teachers.get(i).teacherType == 0) {
							uiHandler.postDelayed(new Runnable() {
								public void run() {
									Intent intent = new Intent(ClassMemberActivity.this, UpdateClassNameActivity.class);
									intent.putExtra("clas", classBean);
									startActivityForResult(intent, 10);
								}
							}, 50);
						}
						break;
					}
				}
			}
			break;
		case R.id.tv_invite_parents:// 邀请家长
			uiHandler.postDelayed(new Runnable() {
				public void run() {

					showInvitePopup(1);
				}
			}, 50);
			break;
		case R.id.tv_invite_teacher:// 邀请老师
			uiHandler.postDelayed(new Runnable() {
				public void run() {

					showInvitePopup(2);
				}
			}, 50);
			break;
		case R.id.tv_delete_class:
			// The role and counts are read when the delayed runnable runs. A manager with students
			// and more than one teacher is asked whether to transfer, with No and Yes labels. A
			// manager with no students, a manager who is the only teacher, or any other type gets
			// the plain delete confirmation with Cancel and OK labels.
			if (teachers != null && teachers.size() != 0) {
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						for (int i = 0; i < teachers.size(); i++) {
							if (Integer.parseInt(currentUserId) == teachers.get(i).teacherId) {
								if (teachers.get(i).teacherType == 0) {
									if (students != null && students.size() > 0) {
										if (teachers.size() == 1) {// 只有一个老师
											showConfirmDialog(getResources().getString(R.string.should_delete_class),
													getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
										} else {// 多个老师
											showConfirmDialog(getResources().getString(R.string.whether_transfer_class),
													getResources().getString(R.string.no), getResources().getString(R.string.yes));
										}
									} else {
										showConfirmDialog(getResources().getString(R.string.should_delete_class),
												getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
									}

								} else {
									showConfirmDialog(getResources().getString(R.string.should_delete_class),
											getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
								}
								break;
							}
						}

					}
				}, 50);
			}

			break;
		}
	}

	/**
	 * 邀请家长或老师
	 */
	private void showInvitePopup(final int mode) {
		// Mode 1 invites parents and mode 2 invites teachers; only the heading and the targets
		// differ.
		View popupView = View.inflate(getApplicationContext(), R.layout.item_pop_invite, null);
		if (mode == 1) {
			((TextView) popupView.findViewById(R.id.tv_invite_mode)).setText(getString(R.string.invite_parent));
		} else {
			((TextView) popupView.findViewById(R.id.tv_invite_mode)).setText(getString(R.string.invite_teacher));
		}

		// 短信邀请
		popupView.findViewById(R.id.item_pop_msg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						// The SMS path opens the matching invite screen for result 11 or 13, then
						// dismisses the popup in the same delayed runnable.
						if (mode == 1) {
							Intent intent = new Intent(ClassMemberActivity.this, InviteParentActivity.class);// 邀请家长
							intent.putExtra("classId", classBean.classId);
							intent.putExtra("classNumber", classBean.classNumber);
							startActivityForResult(intent, 11);
						} else if (mode == 2) {
							Intent intent = new Intent(ClassMemberActivity.this, InviteTeacherActivity.class);// 邀请老师
							intent.putExtra("classId", classBean.classId);
							startActivityForResult(intent, 13);
						}
						invitePopup.dismiss();
					};
				}, 300);

			}
		});

		// 微信邀请
		popupView.findViewById(R.id.item_pop_weixin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Maps the popup mode to the role code sent to the server: parents mode 1 sends 2,
				// and teachers mode 2 sends 1.
				int inviteRole = mode == 1 ? 2 : 1;
				new ClassInviteRequest(getApplicationContext()).requestClassInvite(classBean.classNumber, inviteRole,
						userHelper.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), 1,
						new ClassInviteRequest.Callback() {
							@Override
							public void onStart() {
								ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.sharing));
							}

							@Override
							public void onFinish() {
								ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
							}

							@Override
							public void onResponse(String response) {
								try {
									// The response holds a QR image URL that is shared as an image
									// to WEIXIN. If responseData is missing, this throws, and the
									// catch shows the share-failed toast.
									String url = new JSONObject(response).optJSONObject("responseData").optString("wechatQRHttp");
									if (url != null && !url.equals("")) {
										SocialShareHelper shareHelper = new SocialShareHelper(ClassMemberActivity.this);
										shareHelper.shareImage(url, classBean.classId, mode, SHARE_MEDIA.WEIXIN, null);
									} else {
										ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.share_failed));
									}
								} catch (Exception e) {
									ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.share_failed));
								}
							}
						});

				// The popup closes 300 ms after the tap whatever the request does; the request's
				// callbacks run independently.
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						invitePopup.dismiss();
					};
				}, 300);
			}
		});
		// 取消邀请
		popupView.findViewById(R.id.item_pop_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						invitePopup.dismiss();
					};
				}, 300);
			}
		});

		// The reused popup is reset before each show, so earlier content or state does not carry
		// over.
		invitePopup.reset();

		invitePopup.showAtLocation(popupView, rootView, new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Restores full window opacity when the popup is dismissed.
				userHelper.setWindowAlpha(ClassMemberActivity.this, 1f);
			}
		});
	}

	/**
	 * 展示输入邮箱对话框
	 */
	private void showEmailInputDialog(String errorMessage) {
		// Asks for an email address; errorMessage becomes the dialog title, so the same dialog
		// also serves the email-exists retry.
		final AlertDialog alertDialog = new AlertDialog.Builder(ClassMemberActivity.this).create();
		View view = View.inflate(ClassMemberActivity.this, R.layout.dialog_edit_email1, null);
		TextView titleView = (TextView) view.findViewById(R.id.tv_edit_email_title);
		titleView.setText(errorMessage);
		final EditText editEmail = (EditText) view.findViewById(R.id.et_edit_email);

		view.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

		view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String email = editEmail.getText().toString();
				// An invalid address keeps the dialog open and only shows a format-error toast.
				if (PhoneFormatter.isValidEmail(email)) {
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					exportAddressBook(email);
				} else {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.email_format_error));
				}
			}
		});

		// Touching outside does not close it, so only the two buttons dismiss it.
		alertDialog.setCanceledOnTouchOutside(false);
		// A plain EditText is set as the view before show so the dialog window allows the soft
		// keyboard. The custom view then replaces the window content, which works only after show.
		EditText editText = new EditText(this);
		alertDialog.setView(editText);
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);
	}

	/**
	 * 导出师生通讯录
	 * 
	 * @param email
	 */
	private void exportAddressBook(final String email) {
		StudentEmailExporter sharedClass = new StudentEmailExporter(ClassMemberActivity.this);
		sharedClass.exportStudentUserToEmail("" + classBean.classId, classBean.classNumber, email,
				userHelper.getVersionName(ClassMemberActivity.this), (int) (System.currentTimeMillis() / 1000), new StudentEmailExporter.ExportEmailCallback() {
					@Override
					public void onStart() {
						showDialog(getString(R.string.send_to_email), null);
					}

					@Override
					public void onFinish() {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getString(R.string.no_network));
					}

					@Override
					public void onError(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// This callback receives the server response. Status 0 stores the
							// email on the local user, so the next export skips the prompt, and
							// shows the success message for 2000 ms.
							if (json.optInt("responseStatus") == 0) {
								ContentValues cv = new ContentValues();
								cv.put("email", email);
								new UserDao(getApplicationContext()).updateUser(currentUserId, cv);
								showDialogProgress(1, ResponseUtil.getResponseMessage(json), 2000);
							} else {
								String errorMessage = ResponseUtil.getErrorMessage(json);

								int responseueCode = ResponseUtil.getErrorCode(json);
								// Code 1086 shows the server message, or the email-exists text
								// when that message is empty, then reopens the email dialog after
								// one second so another address can be entered.
								if (responseueCode == 1086) {
									if (errorMessage.equals("")) {
										showDialogMessage(2, getString(R.string.email_exist));
									} else {
										showDialogMessage(2, errorMessage);
									}
									uiHandler.postDelayed(new Runnable() {
										public void run() {
											showEmailInputDialog(getResources().getString(R.string.email_exist));
										}
									}, 1000);
								} else {
									// Any other error shows the server message, or a generic retry
									// text when it is empty, for 2000 ms.
									if (errorMessage.equals("")) {
										showDialogProgress(2, getString(R.string.failed_try_again), 2000);
									} else {
										showDialogProgress(2, errorMessage, 2000);
									}
								}
							}
						} catch (Exception e) {
							showDialogProgress(2, getString(R.string.failed_try_again), 2000);
						}
					}

				});
	}

	/**
	 * 展示确认对话框
	 */
	private void showConfirmDialog(String errorMessage, String cancel, final String ok) {
		// What the buttons do depends on their labels. OK equal to the ok string deletes at once;
		// the Yes label opens transfer mode 2 for result 20. A Cancel label equal to the no string
		// reopens this dialog as a plain delete confirmation, so declining the transfer still
		// offers deletion.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		final View view = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
		TextView content = (TextView) view.findViewById(R.id.tv_dialog_content);
		content.setText(errorMessage);

		TextView cancleText = (TextView) view.findViewById(R.id.tv_cancle);
		cancleText.setText(cancel);
		cancleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				if (cancel.equals(getResources().getString(R.string.no))) {
					showConfirmDialog(getResources().getString(R.string.should_delete_class),
							getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
				}
			}
		});
		TextView okText = (TextView) view.findViewById(R.id.tv_ok);
		okText.setText(ok);
		okText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				if (ok.equals(getResources().getString(R.string.ok))) {
					deleteClass();
				} else {
					Intent intent = new Intent(ClassMemberActivity.this, TransferClassTeacherListActivity.class);
					intent.putExtra("clas", classBean);
					intent.putExtra("type", 2);
					startActivityForResult(intent, 20);
				}

			}
		});
		// Unlike the email dialog, this one closes when touched outside, and neither button action
		// then runs.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);
	}

	/**
	 * 删除班级
	 */
	private void deleteClass() {
		ClassDeleteRequest classDeleteRequest = new ClassDeleteRequest(getApplicationContext());
		classDeleteRequest.requestClassDelete(classBean.classNumber, 3, classBean.classId, "0", (int) (System.currentTimeMillis() / 1000),
				new AndroidUtils().getVersionName(getApplicationContext()), new ClassDeleteRequest.ResponseListener() {
					@Override
					public void onStart() {
						// The mask blocks touches while the delete request runs and is removed
						// when the progress dialog is dismissed.
						maskLayout.setVisibility(View.VISIBLE);
						showDialog(getString(R.string.being_delete_class), new ToastPopup.DismissCallback() {
							public void dismiss() {
								maskLayout.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onFinish() {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// On success, the local teacher, student and class rows for this user
							// and class are deleted before other screens hear the delete_class
							// broadcast. The activity then finishes.
							if (json.optInt("responseStatus") == 0) {
								showDialogMessage(1, getString(R.string.delete_success));
								new TeacherDao(getApplicationContext()).deleteTeachersByClass(currentUserId, classBean.classId);
								new StudentDao(getApplicationContext()).deleteStudentsByClass(currentUserId, classBean.classId);
								new ClassDao(getApplicationContext()).deleteClass(currentUserId, classBean.classId);
								sendBroadcast(new Intent("com.jalvitro.action.delete_class"), PermissionConstants.BROADCAST_PERMISSION);// 删除班级广播
								finish();
							} else {
								// On failure the screen stays open with the server's error
								// message; a parse exception shows the generic retry text instead.
								showDialogMessage(2, ResponseUtil.getErrorMessage(json));
							}
						} catch (Exception e) {
							showDialogMessage(2, getString(R.string.failed_try_again));
						}
					}
				});

	}

	/**
	 * 刷新老师列表
	 */
	private void refreshTeacherList() {
		// The list is replaced with a fresh query each time. It is sorted before
		// notifyDataSetChanged, so the adapter never draws it unsorted.
		ArrayList<Teacher> teas = new TeacherDao(getApplicationContext()).queryTeachersByClass(currentUserId, classBean.classId);
		teachers = teas;
		if (teachers != null && teachers.size() > 0) {// 更新老师人数
			teacherNumberText.setText(NoticeMessages.teacherCountText(getApplicationContext(), teachers.size()));
			Collections.sort(teachers, new TeacherNameComparator());// 老师排序
			teacherAdapter.notifyDataSetChanged();
			teacherLayout.setVisibility(View.VISIBLE);
		} else {
			// A null or empty result shows a count of 0 and hides the whole teacher section;
			// teachers may stay null after this.
			teacherNumberText.setText(NoticeMessages.teacherCountText(getApplicationContext(), 0));
			teacherLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新家长列表
	 */
	private void refreshStudentList() {
		// Mirrors refreshTeacherList; the count shown is the number of students returned from the
		// database.
		ArrayList<Student> stus = new StudentDao(getApplicationContext()).getStudentsByClass(currentUserId, classBean.classId);
		students = stus;
		if (students != null && students.size() > 0) {// 更新家长人数
			parentsNumberText.setText(NoticeMessages.parentsJoinedText(getApplicationContext(), students.size()));
			Collections.sort(students, new StudentNameComparator());// 学生排序
			studentAdapter.notifyDataSetChanged();
			studentLayout.setVisibility(View.VISIBLE);
		} else {
			studentLayout.setVisibility(View.GONE);
			parentsNumberText.setText(NoticeMessages.parentsJoinedText(getApplicationContext(), 0));
		}
	}

	/**
	 * 更新老师权限
	 */
	private void updateTeacherPermissions() {
		// Only the current user's row counts. Type 1 gets the view-only layout and any other type
		// the full management layout. If the user is not in the list, the visibility already set
		// stays.
		if (teachers != null && teachers.size() > 0) {
			for (int i = 0; i < teachers.size(); i++) {
				if (teachers.get(i).teacherId == Integer.parseInt(currentUserId)) {
					if (teachers.get(i).teacherType == 1) {// 只有查看权限
						classNameLabel.setText(getResources().getString(R.string.class_name));
						arrowIcon.setVisibility(View.GONE);
						divider1.setVisibility(View.GONE);
						transformClassLayout.setVisibility(View.GONE);
						divider2.setVisibility(View.GONE);
						removeMemberLayout.setVisibility(View.GONE);
						divider3.setVisibility(View.GONE);
						mergeStudentsLayout.setVisibility(View.GONE);
						divider4.setVisibility(View.GONE);
						exportAddressBookLayout.setVisibility(View.GONE);
					} else {// 有管理权限
						classNameLabel.setText(getResources().getString(R.string.change_class_name));
						arrowIcon.setVisibility(View.VISIBLE);
						divider1.setVisibility(View.VISIBLE);
						transformClassLayout.setVisibility(View.VISIBLE);
						divider2.setVisibility(View.VISIBLE);
						removeMemberLayout.setVisibility(View.VISIBLE);
						divider3.setVisibility(View.VISIBLE);
						mergeStudentsLayout.setVisibility(View.VISIBLE);
						divider4.setVisibility(View.VISIBLE);
						exportAddressBookLayout.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}

	}

}
