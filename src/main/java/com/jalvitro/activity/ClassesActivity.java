/*
 * Shows the home screen of one class: its name, its students as a tappable list with avatars,
 * unread counts and last-message times, and counts of joined parents and teachers. The class
 * arrives as a serialized ClassBean in the launching intent and is kept in cla. The list is first
 * filled from the local database, and each resume refetches the class from the server on a worker
 * thread, replaces the cached students, teachers and parent links, and then re-reads them on the
 * UI thread. A broadcast receiver refreshes the list or closes the screen when class data changes
 * elsewhere. Buttons toggle whether all parents may reply, open invite options, and gate exam
 * results on the user having an email.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.ClassHomeApi;
import com.jalvitro.getdata.ClassReplyRequester;
import com.jalvitro.getdata.ClassTeacherApi;
import com.jalvitro.getdata.TeacherInfoUploadApi;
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
import com.jalvitro.utils.StudentComparator;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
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
import constants.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级首页
 */
public class ClassesActivity extends BaseActivity implements OnClickListener{
	/**
	 * Root layout inflated in initViews; showInvitePopup also passes it to the popup helper as the
	 * anchor view.
	 */
	private ViewGroup v;
	private ScrollView svRoot;// 根scrollview
	private RelativeLayout rlBack;// 返回
	private TextView tvCenter; 
	private ImageView ivMessage; // 消息图标
	private RelativeLayout rlAllMessage; // 全部消息
	private MyListView gvStudent; // 学生头像数据网格
	private RelativeLayout rlAllClass; // 全部班级
	private RelativeLayout rlSendMore; // 群发消息
	private RelativeLayout rlSendExam; // 发送成绩
	private LinearLayout llClassMember;// 班级成员
	private TextView tvParentsNumber; // 家长数目
	private TextView tvTeacherNumber; // 老师数目
	private LinearLayout llChatList; // 聊天列表
	private RelativeLayout rlSearch; // 搜索
	private TextView tvInviteTeacher; // 邀请老师
	private TextView tvInviteParents; // 邀请家长
	private TextView tvInviteTime;//时间
	private TextView tvInviteTime1;//时间
	private RelativeLayout rlMergeStudent; // 合并学生
	private TextView tvMergeStudents;
	private RelativeLayout rlReplyable; // 回复
	private CheckBox cbReplyable;

	/**
	 * Class from the intent, shared by nearly every method: refreshStudentList replaces its
	 * studentInfo and teacherInfo lists, the adapter and item clicks read studentInfo, and many
	 * handlers dereference it with no null check, so they depend on the intent having carried
	 * "cla".
	 */
	private ClassBean cla;// 缓存的班级
	private StudentAdapter adapter;
	private PopupWindowHelper popWindow;
	private AndroidUtils androidUtils = new AndroidUtils();
	private ImageCompressor bitmapUtils = new ImageCompressor();
	private TimeUtils timeUtils = new TimeUtils();
	private FileDownloader fileDownload = new FileDownloader();// 文件下载对象
	private String userId;
	private String loginName;
	/**
	 * Avatar size in pixels, converted from 36 dp in initViews; decodeAvatar uses it both as the
	 * scaled width and height and as the circle size.
	 */
	private int randSize;// 圆角大小
	
	private EditText mailName;
	@Override
	public void initViews() {
		super.initViews();
		v = (ViewGroup) View.inflate(getApplicationContext(),R.layout.activity_classes, null);// 创建主布局对象
		setContentView(v);
		// Defaults to an empty string. It is used as the owner key in every DAO call and as the
		// prefix of the invite-time preference keys.
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);// 返回
		rlBack.setOnClickListener(this);
		ivMessage = (ImageView) findViewById(R.id.iv_message);// 消息图标
		tvCenter = (TextView) findViewById(R.id.tv_center);// 班级名
		rlAllMessage = (RelativeLayout) findViewById(R.id.rl_all_message);// 全部消息
		rlAllMessage.setOnClickListener(this);
		svRoot = (ScrollView) findViewById(R.id.sv_class_layout);// 根sv
		rlMergeStudent = (RelativeLayout) findViewById(R.id.activity_classes_rl_merge_students);//合并学生
		tvMergeStudents = (TextView) findViewById(R.id.activity_classes_tv_merge_students);//合并学生文字
		tvMergeStudents.setOnClickListener(this);//合并学生
		rlAllClass = (RelativeLayout) findViewById(R.id.rl_all_class);// 全部班级
		rlAllClass.setOnClickListener(this);
		rlSendMore = (RelativeLayout) findViewById(R.id.rl_send_more);// 群发
		rlSendMore.setOnClickListener(this);
		rlSendExam = (RelativeLayout) findViewById(R.id.rl_send_exam_result);// 发送成绩
		rlSendExam.setOnClickListener(this);
		llClassMember = (LinearLayout) findViewById(R.id.ll_class_member);// 班级成员
		llClassMember.setOnClickListener(this);
		tvParentsNumber = (TextView) findViewById(R.id.tv_parents_number);// 家长数
		tvTeacherNumber = (TextView) findViewById(R.id.tv_teacher_number);// 老师数
		llChatList = (LinearLayout) findViewById(R.id.ll_chat_list);// 聊天列表
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);// 搜索
		rlSearch.setOnClickListener(this);
		gvStudent = (MyListView) findViewById(R.id.gv_student);// 网格
		tvInviteParents = (TextView) findViewById(R.id.tv_invite_parents);// 邀请家长
		tvInviteParents.setOnClickListener(this);
		tvInviteTeacher = (TextView) findViewById(R.id.tv_invite_teacher);// 邀请老师
		tvInviteTeacher.setOnClickListener(this);
		tvInviteTime= (TextView) findViewById(R.id.tv_invite_patents_time);
		tvInviteTime1= (TextView) findViewById(R.id.tv_invite_teacher_time);
		rlReplyable = (RelativeLayout) findViewById(R.id.rl_replayable);
		cbReplyable = (CheckBox) findViewById(R.id.cb_class_reply);
		// A checked box means parents may reply (server value 0), so tapping it while checked asks
		// to close replies with code 1, and tapping it while unchecked asks to open them with code
		// 0. The box itself is only changed when the dialog's OK button is pressed.
		rlReplyable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbReplyable.isChecked()) {
					showReplyDialog(getResources().getString(R.string.should_close_parents_reply),1);
				} else {
					showReplyDialog(getResources().getString(R.string.should_open_parents_reply),0);
				}
			}
		});
		adapter = new StudentAdapter();
		gvStudent.setAdapter(adapter);
		// The position indexes cla.studentInfo, the same list the adapter draws after sorting, so
		// the tapped row and the student passed to the chat screen match.
		gvStudent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClassesActivity.this, PrivateChatActivity.class);
				intent.putExtra("student", cla.studentInfo.get(position));
				startActivity(intent);
			}
		});
		popWindow = new PopupWindowHelper(this);
		randSize = androidUtils.dpToPx(getApplicationContext(), 36.0F);
		// 初始化班级
		readClassFromIntent();
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
		
		// 显示邀请老师
		int timeT = PreferenceHelper.getInt(getApplicationContext(), userId+"teacher" + cla.classId, 0);
		if (timeT == 0) {
			tvInviteTime1.setText(getResources().getString(R.string.not_invite_anyone));
		} else {
			tvInviteTime1.setText(NoticeMessages.invitationsSentTeacherText(getApplicationContext(), timeT));
		}
		// 显示邀请家长
		int timeP = PreferenceHelper.getInt(getApplicationContext(), userId+"parents" + cla.classId, 0);
		if (timeP == 0) {
			tvInviteTime.setText(getResources().getString(R.string.not_invite_anyone));
		} else {
			tvInviteTime.setText(NoticeMessages.invitationsSentParentText(getApplicationContext(), timeP));
		}
		// 加载数据
		loadClassInfo();
	}

	@Override
	public void onStartHook() {
		super.onStartHook();
		// Listens for five app actions. Registration requires the app permission and is not
		// exported, and the flag keeps repeated onStartHook calls from registering the same
		// receiver twice.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvitro.action.reply_received");
		filter.addAction("com.jalvitro.action.new_student_received");
		filter.addAction("com.jalvitro.action.update_class_name");
		filter.addAction("com.jalvitro.action.exit_class");
		filter.addAction("com.jalvitro.action.delete_class");
		if (!receiverRegistered) {
			receiverRegistered = true;
			registerReceiver(reciver, filter, PermissionConstants.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 returns a picked contact. The first row of the cursor gives a phone
		// number, which is formatted and written into mailName only when that field is set.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(uri, null, null, null, null); // 游标
			if (cursor.moveToFirst()) {
				if(mailName!=null){
					String sourcePath = PhoneFormatter.getContactPhone(this, cursor);
					String name = PhoneFormatter.formatPhoneDisplay(getApplicationContext(), sourcePath, false);
					mailName.setText(name);
				}
			}
		}
		// Both calls run for every result, whatever the request code, so the share SDK still
		// receives its callbacks.
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void reportPageView(Context context) {}
	
	@Override
	public void releaseResources() {
		super.releaseResources();
		try {
			unregisterReceiver(reciver);
		} catch (Exception e) {
		}
	}
		
	/**
	 * 从intent里面读取班级对象
	 */
	private void readClassFromIntent() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				cla = (ClassBean) intent.getSerializableExtra("cla");
				if (cla != null) {
					tvCenter.setText(cla.className);
					boolean isCanReply = new ClassDao(getApplicationContext()).isCanReply(userId, cla.classId);
					cbReplyable.setChecked(isCanReply);
					refreshStudentList();
					scrollToBottom();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 请求获取班级首页信息
	 */
	private void loadClassInfo() {

		// Epoch seconds narrowed to int. For example, 1,234,567,890,123 ms becomes 1,234,567,890.
		int modifyTime = (int) (System.currentTimeMillis() / 1000);
		// Callback flow: a response is parsed on the calling thread, and only responseStatus 0
		// continues. The reply flag and the merge banner are applied immediately, and the list
		// data is handed to a background task.
		new ClassHomeApi(this).fetchClassHome(cla.classId, androidUtils.getVersionName(this), modifyTime,new ClassHomeApi.ClassHomeCallback() {
			@Override
			public void onStart() {
			}	
			@Override
			public void onResponse(String text) {
				try {
					final JSONObject json = new JSONObject(text);
					int responseStatus = json.optInt("responseStatus");
					if(responseStatus == 0){
						// The raw isReply value is stored through ClassDao before it is mapped
						// onto the checkbox, where 0 (replies allowed) means checked.
						int canReply = json.optJSONObject("responseData").optInt("isReply");
						new ClassDao(getApplicationContext()).updateWholeCanReply(userId, cla.classId, canReply);
						if(canReply == 0){
							cbReplyable.setChecked(true);
						}else{
							cbReplyable.setChecked(false);
						}
						// A value of 1 means the class has students with duplicate names, so the
						// merge-students row is shown; any other value hides it.
						cla.studentNameRepeat = json.optJSONObject("responseData").optInt("studentNameRepeat");
						if(cla.studentNameRepeat == 1){
							rlMergeStudent.setVisibility(View.VISIBLE);
						}else{
							rlMergeStudent.setVisibility(View.GONE);
						}
						
						// Parsing and database writes run off the UI thread. The final json object
						// is captured by this task, and the UI update is posted back only after
						// all the writes have finished.
						TaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								List<Student> listStudent = new ArrayList<Student>();
								List<Teacher> listTeacher = new ArrayList<Teacher>();
								List<ParentRelationship> listPr = new ArrayList<ParentRelationship>();
								JSONArray jArrayStudent = json.optJSONObject("responseData").optJSONArray("commentInfo");
								JSONArray jArrayTeacher = json.optJSONObject("responseData").optJSONArray("teacherInfo");
								// Both arrays are required. If either is missing, nothing is
								// written, and the list keeps whatever the database already held.
								if (jArrayStudent == null || jArrayTeacher == null) {
									return;
								}
									
								// 老师列表
								for (int i = 0; i < jArrayTeacher.length(); i++) {
									Teacher t = new Teacher();
									t.teacherId = jArrayTeacher.optJSONObject(i).optInt("teacherId");
									t.teacherName = jArrayTeacher.optJSONObject(i).optString("teacherName");
									t.teacherPhone = jArrayTeacher.optJSONObject(i).optString("teacherPhone");
									// Each teacher is stamped with the current class id so that
									// deleteTeachersByClass and queryTeachersByClass find it
									// again.
									t.classId = cla.classId;
									t.firstName = androidUtils.getPinyinInitial(t.teacherName);
									t.teacherType = jArrayTeacher.optJSONObject(i).optInt("teacherType");
									t.teacherImg = jArrayTeacher.optJSONObject(i).optString("teacherImgHttp");
									listTeacher.add(t);
								}
								// 学生列表
								for (int i = 0; i < jArrayStudent.length(); i++) {
									// 学生数据
									Student s = new Student();
									s.classId = cla.classId;
									s.studentId = jArrayStudent.optJSONObject(i).optInt("studentId");
									s.studentName = jArrayStudent.optJSONObject(i).optString("studentName");
									s.parentNumber = jArrayStudent.optJSONObject(i).optString("userPhone");
									s.studentImg = jArrayStudent.optJSONObject(i).optString("headImgHttp");
									s.messageQuantity = jArrayStudent.optJSONObject(i).optInt("messageQuantity");
									s.firstName = androidUtils.getPinyinInitial(s.studentName);
									s.isReply = jArrayStudent.optJSONObject(i).optInt("isReply");
									// Seconds since epoch; getView multiplies it by 1000 before
									// formatting.
									s.lastTime = jArrayStudent.optJSONObject(i).optInt("lastTime");
									listStudent.add(s);
										
									// 家长关系数据
									JSONArray jArray = jArrayStudent.optJSONObject(i).optJSONArray("userInfo");
									if(jArray != null && jArray.length() > 0){
										for (int j = 0; j < jArray.length(); j++) {
											ParentRelationship pr = new ParentRelationship();
											pr.classId = cla.classId;
											pr.studentId = s.studentId;
											pr.studentName = s.studentName;
											pr.userId = jArray.optJSONObject(j).optInt("userId");
											pr.parentNumber = jArray.optJSONObject(j).optString("parentNumber");
											pr.guardianStatu = jArray.optJSONObject(j).optString("guardianStatu");
											pr.firstName = androidUtils.getPinyinInitial(s.studentName);
											listPr.add(pr);
										}
									}
								}
								// Each table is cleared for this user and class before the new
								// rows are inserted, so rows the server no longer returns
								// disappear. Doing these in the reverse order would delete the
								// fresh rows.
								new StudentDao(ClassesActivity.this).deleteStudentsByClass(userId, cla.classId);// 先删除学生列表
								new StudentDao(ClassesActivity.this).addStudents(userId, listStudent);// 再添加学生列表
								new TeacherDao(ClassesActivity.this).deleteTeachersByClass(userId, cla.classId);// 先删除老师列表
								new TeacherDao(ClassesActivity.this).addTeachers(userId, listTeacher);// 再添加老师列表
								new ParentRelationDao(getApplicationContext()).deleteClassRelations(userId, cla.classId);// 删除班级家长学生的关系
								new ParentRelationDao(getApplicationContext()).insertParentRelations(userId, listPr);// 更新班级家长学生关系
									
								// Views may only be touched on the main thread, so the list
								// refresh is posted through uiHandler.
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										refreshStudentList();
										scrollToBottom();
									}
								});
							}
						});
					}else{
						LogUtils.logInfo(getClass(), ResponseUtil.getErrorMessage(json));
					}
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "获取班级首页信息-异常：" + e.getMessage());
				}
			}
			@Override
			public void onFinish() {
			}
		});
	}
	
	/**
	 * 设置全班全部家长是否可回复
	 * 
	 * @param requestCode 0:可回复; 1:禁止回复
	 */
	private void setAllParentsReply(final int requestCode) {
		// Sends the class-wide reply setting. The local ClassDao and StudentDao rows take
		// requestCode only when the callback parses responseStatus 0, and a non-zero status shows
		// a toast with the server's error.
		int modifyTime = (int) (System.currentTimeMillis() / 1000);
		ClassReplyRequester requester = new ClassReplyRequester(getApplicationContext());
		requester.requestClassReply(modifyTime, "" + cla.classId, userId, loginName, androidUtils.getVersionName(this), requestCode,
				new ClassReplyRequester.Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(String text) {
						try {
							JSONObject json = new JSONObject(text);
							int responseStatus = json.optInt("responseStatus");
							if (responseStatus == 0) {// 操作成功
								// 更新班级的回复开关
								new ClassDao(getApplicationContext()).updateWholeCanReply(userId, cla.classId, requestCode);
								// 更新班级所有学生对应的回复开关
								if (cla.studentInfo != null) {
									// Each student's row is updated by its parentNumber with the
									// same code that was written to the class row.
									StudentDao sDao = new StudentDao(getApplicationContext());
									for (int i = 0; i < cla.studentInfo.size(); i++) {
										sDao.updateCanReply(userId, cla.classId, cla.studentInfo.get(i).parentNumber, requestCode);
									}
								}
							} else {
								// 获取错误信息
								String result = ResponseUtil.getErrorMessage(json);
								// 提示操作失败
								String operationFailed = getResources().getString(R.string.operation_failed);
								ShareNotifier.getInstance().showShortToast(getApplicationContext(),operationFailed +result);
							}
						} catch (Exception e) {
							LogUtils.logInfo(getClass(), "设置班级全部家长是否可回复-异常：" + e.getMessage());
						}
					}

					@Override
					public void onFinished() {
						ShareNotifier.getInstance().showShortToast(getApplicationContext(),getResources().getString(R.string.no_network));
						// Puts the checkbox back to the state it had before the dialog's OK
						// flipped it: checked for code 1, unchecked for code 0.
						if (requestCode == 1) {
							cbReplyable.setChecked(true);
						} else if (requestCode == 0) {
							cbReplyable.setChecked(false);
						}
					}
				});
	}

	/**
	 * Set once in onStartHook. releaseResources unregisters the receiver inside a try block in
	 * case it was never registered.
	 */
	private boolean receiverRegistered = false;// 广播是否已注册
	/**
	 * 接收班级首页数据变更的广播
	 */
	private BroadcastReceiver reciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if ("com.jalvitro.action.reply_received".equals(action)) {// 收到新回复对象
						if (adapter != null) {
							refreshStudentList();// 刷新列表
						}
					} else if ("com.jalvitro.action.new_student_received".equals(action)) {// 收到新学生对象
						if (cla != null) {
							// A missing extra reads as 0. refreshStudentList does nothing for a
							// class id of 0 or less.
							int classId = intent.getIntExtra("classId", 0);
							if (classId == cla.classId) {
								refreshStudentList();// 刷新列表
								scrollToBottom();
							}
						}
					} else if ("com.jalvitro.action.update_class_name".equals(action)) {// 更新班级名
						if (cla != null) {
							ClassDao cDao = new ClassDao(getApplicationContext());
							// The new name is re-read from the database rather than from the
							// intent, and the title changes only when a non-null name is found.
							ClassBean updateCla = cDao.findClass(userId, cla.classId);
							if(updateCla != null && updateCla.className != null){
								tvCenter.setText(updateCla.className);
							}
						}
					} else if ("com.jalvitro.action.exit_class".equals(action)) {
						if (adapter != null) {
							refreshStudentList();// 刷新列表
						}
					} else if ("com.jalvitro.action.delete_class".equals(action)) {
						finish();
					}
				}
			}
		}
	};

	/**
	 * 回复是否允许
	 */
	private void showReplyDialog(final String tip, final int requestCode) {
		// Confirmation for the reply toggle. The custom layout is set after show() so that it
		// replaces the dialog window's whole content.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View view = View.inflate(this, R.layout.dialog_all_can_reply, null);

		TextView tvTip = (TextView) view.findViewById(R.id.tv_dialog_content);
		tvTip.setText(tip);
		view.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					// The checkbox is flipped before the request is sent, so the UI shows the
					// requested state while the call is in flight.
					if(requestCode == 1){
						cbReplyable.setChecked(false);
					}else if (requestCode == 0) {
						cbReplyable.setChecked(true);
					}
					setAllParentsReply(requestCode);
					dialog.dismiss();
				}
			}
		});
		// Neither an outside touch nor the back key closes the dialog, so only Cancel or OK
		// dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on view id. The reply row and the list items have their own listeners set in
		// initViews.
		switch (v.getId()) {
		case R.id.rl_back: // 返回
			finish();
			break;
		case R.id.activity_classes_tv_merge_students://合并学生
			Intent intentMerge = new Intent(this, MergeStudentsActivity.class);
			intentMerge.putExtra("cId", cla.classId);
			startActivity(intentMerge);
			// The banner is hidden and the server is notified as soon as the merge screen opens,
			// not after the merge finishes.
			rlMergeStudent.setVisibility(View.GONE);
			putClassTeacher();//点击合并学生执行方法
			break;	
		case R.id.rl_all_message: // 全部消息
			Intent intentAll = new Intent(this, RecoderAllActivity.class);
			intentAll.putExtra("cla", cla);
			startActivity(intentAll);
			break;
		case R.id.rl_all_class: // 全部班级
			// openClassRecords ignores its argument, so -1 has no effect on the records screen.
			openClassRecords(-1);
			break;
		case R.id.rl_send_more: // 群发
			Intent intentSend = new Intent(this, RecoderManyPeopleActivity.class);
			intentSend.putExtra("cla", cla);
			startActivity(intentSend);
			break;
		case R.id.rl_search: // 搜索
			Intent intentSearch = new Intent(this, SearchStudentActivity.class);
			intentSearch.putExtra("cId", cla.classId);
			startActivity(intentSearch);
			break;
		case R.id.ll_class_member: // 班级成员
			Intent intent = new Intent(this, ClassMemberActivity.class);
			intent.putExtra("classId", cla.classId);
			startActivity(intent);
			break;
		case R.id.tv_invite_parents: // 邀请家长
			showInvitePopup(1);
			break;
		case R.id.tv_invite_teacher: // 邀请老师
			showInvitePopup(2);
			break;
		case R.id.rl_send_exam_result: // 发送成绩
			// Exam results need an email address. A user with a non-empty stored email goes
			// straight to the results screen; otherwise the email dialog is shown first.
			User user = new UserDao(getApplicationContext()).queryUser(userId);
			if(user != null && user.email != null && !user.email.equals("")){
				openExamResults();
			}else{
				showEmailDialog();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开记录成绩的窗口
	 */
	private void openExamResults() {
		Intent intent = new Intent(this, ExamResultsListActivity.class);
		intent.putExtra("cId", cla.classId);
		startActivity(intent);
	}
	
	/**
	 * 打开班级消息记录
	 */
	private void openClassRecords(int position) {
		// Opens the records screen for this class, passing its id both as objId and as classId,
		// along with type 1 and the "class" marker.
		Intent intent = new Intent(this, RecoderClassActivity.class);
		intent.putExtra("objType", 1);
		intent.putExtra("classOrGroup", "class");
		intent.putExtra("objId", cla.classId);
		intent.putExtra("objName", cla.className);
		intent.putExtra("classId", cla.classId);
		startActivity(intent);
	}
	
	/**
	 * 显示发送成绩单邮件弹出框
	 */	
	private void showEmailDialog() {
		// Cancel still opens exam results without an email. OK only proceeds when the address
		// passes isValidEmail, then starts the upload and opens the results screen 200 ms later.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_edit_email, null);

		final EditText etEmail = (EditText) view.findViewById(R.id.et_email);
		view.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				openExamResults();//跳转到发送成绩单界面
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = etEmail.getText().toString();
				if (PhoneFormatter.isValidEmail(email)) {
					if (dialog != null) {
						dialog.dismiss();
					}
					updateUserEmail(email);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							openExamResults();//跳转到发送成绩单界面
						}
					}, 200);
				} else {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(),getResources().getString(R.string.email_format_error));
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		// Giving an AlertDialog an editable view lets it show the soft keyboard, which the layout
		// set later by setContentView then uses for its EditText.
		dialog.setView(new EditText(ClassesActivity.this));
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	/**
	 * 修改用户信息
	 */
	private void updateUserEmail(final String email){
		// Only the email argument is filled, and every other profile field is sent empty. When the
		// callback parses responseStatus 0, the local user row gets the new email and this
		// modifyTime; otherwise the server's error message is shown.
		int modifyTime = (int) (System.currentTimeMillis() / 1000);
		new TeacherInfoUploadApi(getApplicationContext()).uploadTeacherInfo("", modifyTime, "", email, "", "", "","", "", 
				new TeacherInfoUploadApi.TeacherInfoUploadCallback(){
			
			@Override
			public void onSuccess() {
				
			}

			@Override
			public void onComplete() {
				
			}
			@Override
			public void onError(String json) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json);
					int responseStatus = jsonObject.optInt("responseStatus");
					if (responseStatus == 0) {
						ContentValues values = new ContentValues();
						values.put("modify_time", modifyTime);
						values.put("email", email);
						new UserDao(getApplicationContext()).updateUser(userId, values);
					} else {
						// 获取错误信息
						String result = ResponseUtil.getErrorMessage(jsonObject);
						// 提示错误信息
						ShareNotifier.getInstance().showLongToast(ClassesActivity.this, result);
					}
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "修改用户信息异常："+e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 点击标志合并重名学生发送
	 */
	private void putClassTeacher(){
		// Tells the server that the merge banner was acted on. The response is only logged, and
		// errors are ignored.
		int modifyTime = (int) (System.currentTimeMillis() / 1000);
		ClassTeacherApi api = new ClassTeacherApi(this);
		api.putClassTeacher(cla.classId,androidUtils.getVersionName(getApplicationContext()), modifyTime, new ClassTeacherApi.ClassTeacherCallback() {
			@Override
			public void onStart() {
			}
			@Override
			public void onResponse(String text) {
				LogUtils.logInfo(getClass(), "点击合并重名学生:"+text);
			}
			@Override
			public void onError() {
			}
		});
	}
	
	/**
	 * 显示邀请弹出窗口 type = 1:邀请家长， type=2 邀请老师
	 */
	private void showInvitePopup(final int type) {
		// Builds the invite popup for type 1 (parents) or type 2 (teachers) and shows it over the
		// root view. Every option dismisses the popup.
		final View pop;
		UserDao userDao = new UserDao(getApplicationContext());
		String userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		User user = userDao.queryUser(userId);
		// Fallback inviter name used in the share link when the local user has no name.
		String userName = "我";
		if(user != null && user.userName != null){
			userName = user.userName;
		}
		// 初始化弹窗布局
		if (type == 1) {
			pop = View.inflate(getApplicationContext(), R.layout.item_pop_invite_parent1, null);
			pop.findViewById(R.id.item_pop_card).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassesActivity.this, MailInfoActivity.class);
					intent.putExtra("cNumber", cla.classNumber);
					intent.putExtra("cName", cla.className);
					startActivity(intent);
					popWindow.dismiss();
				}
			});
		} else {
			pop = View.inflate(getApplicationContext(), R.layout.item_pop_invite_parent, null);
		}
		pop.findViewById(R.id.item_pop_msg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				if (type == 1) {
					Intent intentMsg = new Intent(ClassesActivity.this, InviteParentActivity.class);
					intentMsg.putExtra("classId", cla.classId);
					intentMsg.putExtra("classNumber", cla.classNumber);
					startActivity(intentMsg);
				} else if (type == 2) {
					Intent intentMsgT = new Intent(ClassesActivity.this, InviteTeacherActivity.class);
					intentMsgT.putExtra("classId", cla.classId);
					startActivity(intentMsgT);
				}
			}
		});
		// A final copy so that the anonymous listeners can capture the resolved name.
		final String inviterName = userName;
		pop.findViewById(R.id.item_pop_weixin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getResources().getString(R.string.im_using_lss1);
	            String shareUrl = "bjweb/user/OneNum";
	            // Type 2 switches both the share title and the path to the teacher variants; type
	            // 1 keeps the parent defaults.
	            if(type == 2){
	            	title = getResources().getString(R.string.im_using_lss);
		           	shareUrl = "bjweb/bjteacher/OneNumTeacher";
	            }
	            String url = "http://www.school-share.example/" + shareUrl + "?classNumber=" + cla.classNumber + "&name=" + inviterName;
				new SocialShareHelper(ClassesActivity.this).shareWebPage(title,getResources().getString(R.string.join_my_class), url, cla.classId, type, SHARE_MEDIA.WEIXIN);
				popWindow.dismiss();
			}
		});
		pop.findViewById(R.id.item_pop_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getResources().getString(R.string.im_using_lss1);
	            String shareUrl = "bjweb/user/OneNum";
	            if(type == 2){
	            	title = getResources().getString(R.string.im_using_lss);
		           	shareUrl = "bjweb/bjteacher/OneNumTeacher";
	            }
	            String url = "http://www.school-share.example/" + shareUrl + "?classNumber=" + cla.classNumber + "&name=";
				new SocialShareHelper(ClassesActivity.this).shareWebPage(title,getResources().getString(R.string.join_my_class), url, cla.classId, type, SHARE_MEDIA.QQ);
				popWindow.dismiss();
			}
		});
		pop.findViewById(R.id.item_pop_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// The helper is reset before each show. When the popup is dismissed, the window alpha is
		// set back to fully opaque.
		popWindow.reset();
		popWindow.showAtLocation(pop, v, new OnDismissListener() {
			@Override
			public void onDismiss() {
				androidUtils.setWindowAlpha(ClassesActivity.this, 1.0f);
			}
		});
	}

	/**
	 * 刷新学生列表
	 */
	private void refreshStudentList() {
		// 加载数据库中的学生
		if (cla != null && cla.classId > 0) {
			cla.studentInfo = new StudentDao(getApplicationContext()).getStudentsByClass(userId, cla.classId);// 获取班级对应的学生列表
			if (cla.studentInfo == null || cla.studentInfo.size() == 0) {// 显示：还没有人加入班级
				llChatList.setVisibility(View.GONE);
				tvParentsNumber.setText(NoticeMessages.parentsJoinedText(getApplicationContext(), 0));
			} else {// 显示：家长已加入
				// Sorting here fixes the order that the adapter, the item clicks and getView all
				// index into.
				Collections.sort(cla.studentInfo, new StudentComparator());
				llChatList.setVisibility(View.VISIBLE);
				tvParentsNumber.setText(NoticeMessages.parentsJoinedText(getApplicationContext(), cla.studentInfo.size()));
			}
			
			cla.teacherInfo = new TeacherDao(getApplicationContext()).queryTeachersByClass(userId, cla.classId);//获取班级对应的老师列表
			if(cla.teacherInfo == null || cla.teacherInfo.size() == 0){
				tvTeacherNumber.setText(NoticeMessages.teacherCountText(getApplicationContext(), 0));
			}else{
				tvTeacherNumber.setText(NoticeMessages.teacherCountText(getApplicationContext(), cla.teacherInfo.size()));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 学生显示适配器
	 */
	private class StudentAdapter extends BaseAdapter {
		/**
		 * Reads cla.studentInfo directly, so any replacement of that list must be followed by
		 * notifyDataSetChanged, as refreshStudentList does.
		 */
		@Override
		public int getCount() {
			if (cla == null || cla.studentInfo == null) {
				return 0;
			} else {
				return cla.studentInfo.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (cla == null || cla.studentInfo == null) {
				return null;
			} else {
				return cla.studentInfo.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids do not stay with a student across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			StudentViewHolder holder;
			// Recycled rows reuse the holder stored in the view's tag and skip inflating the
			// layout again.
			if (convertView == null) {
				holder = new StudentViewHolder();
				view = View.inflate(getApplicationContext(), R.layout.item_student, null);
				holder.ivHeader = (ImageView) view.findViewById(R.id.iv_student_header);
				holder.tvUnread = (TextView) view.findViewById(R.id.tv_unread_num);
				holder.tvStudentName = (TextView) view.findViewById(R.id.tv_student_name);
				holder.tvTime = (TextView) view.findViewById(R.id.tv_student_time);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (StudentViewHolder) view.getTag();
			}
			// 头像设置
			String headImg = cla.studentInfo.get(position).studentImg;
			// A cached avatar file in the image directory is decoded synchronously. A missing file
			// shows the default icon and starts a download, and a blank name just shows the
			// default icon.
			if (headImg != null && !headImg.trim().equals("")) {
				String path = StorageUtil.getDirectory(ClassesActivity.this, "image") + headImg;
				File file = new File(path);
				if (file.exists()) {
					Bitmap tempBitmap = decodeAvatar(StorageUtil.getDirectory(ClassesActivity.this, "image") + headImg);
					holder.ivHeader.setImageBitmap(tempBitmap);
				} else {
					final int pos = position;
					// 设置头像默认显示
					holder.ivHeader.setTag(position);
					holder.ivHeader.setImageResource(R.drawable.icon_chat_teacher_default);
					
					// 下载头像，加载到界面
					loadStudentAvatar(headImg, holder.ivHeader, pos);
				}
			} else {
				holder.ivHeader.setImageResource(R.drawable.icon_chat_teacher_default);
			}
			holder.tvStudentName.setText(cla.studentInfo.get(position).studentName);// 学生名称
			// 未读消息数
			int unreadMsgNum = cla.studentInfo.get(position).messageQuantity;
			if (unreadMsgNum > 0) {
				holder.tvUnread.setVisibility(View.VISIBLE);
				// Counts above 99 are capped with a different badge background. For example, 150
				// shows "99+" and 42 shows "42".
				if (unreadMsgNum > 99) {
					holder.tvUnread.setBackgroundResource(R.drawable.icon_unread_num_more);
					holder.tvUnread.setText("99+");
				} else {
					holder.tvUnread.setBackgroundResource(R.drawable.icon_unread_num);
					holder.tvUnread.setText("" + unreadMsgNum);
				}
			} else {
				holder.tvUnread.setVisibility(View.GONE);
			}

			// 有最后消息时间则显示时间
			if (cla.studentInfo.get(position).lastTime > 0) {
				// Multiplying by 1000L makes the result a long. For example, 2,000,000,000 s ×
				// 1000 would overflow int arithmetic.
				holder.tvTime.setText(timeUtils.formatDate(cla.studentInfo.get(position).lastTime * 1000L));
			} else {
				holder.tvTime.setText("");
			}
			return view;
		}

		public class StudentViewHolder {
			public ImageView ivHeader;
			public TextView tvUnread;
			public TextView tvStudentName;
			public TextView tvTime;
		}
	}
	
	/**
	 * 下载学生头像，加载到界面
	 */
	private void loadStudentAvatar(String fileName, final ImageView imageView, final int pos) {
		// Fetches the avatar file by name and, once it exists on disk, draws it only if the view's
		// tag still equals the position it was requested for. The callback body is synchronized on
		// the activity.
		fileDownload.loadAvatar(fileName, new FileDownloader.ImageLoadListener() {
			@Override
			public void onLoaded(String path) {
				synchronized (ClassesActivity.this) {
					File file = new File(path);
					if (file.exists()) {
						// The row may have been recycled for another student while the download
						// ran, and the tag check keeps a stale image out of it.
						if ((Integer) imageView.getTag() == pos) {
							Bitmap tempBitmap = decodeAvatar(path);
							imageView.setImageBitmap(tempBitmap);
						}
					}
				}
			}
		});
	}

	/**
	 * 装载用户头像
	 */
	private Bitmap decodeAvatar(String path) {
		// Decodes the file, scales it to a randSize square, then crops it to a circle of the same
		// size.
		Bitmap tempBitmap = BitmapFactory.decodeFile(path);// 获取头像
		tempBitmap = bitmapUtils.scaleBitmap(tempBitmap, randSize,randSize);// 压缩头像大小
		tempBitmap = androidUtils.toCircleBitmap(tempBitmap, randSize);// 处理成圆角图片
		return tempBitmap;
	}
	/**
	 * 首次加载时滑动到顶部
	 */
	boolean needsScrollToBottom = true;
	private void scrollToBottom() {
		if(needsScrollToBottom){
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scrolls the root view to the top 80 ms after the call.
					svRoot.fullScroll(ScrollView.FOCUS_UP);
					needsScrollToBottom = false;
				}
			}, 80);
		}
	}
}
