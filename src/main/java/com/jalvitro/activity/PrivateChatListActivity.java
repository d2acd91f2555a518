/*
 * Shows one class as a list of students for private chats, with a header for the latest message
 * sent to the class, its read count, and switches that decide whether parents may reply. The class
 * bean arrives in the launching intent, and the list is first filled from the local database.
 * fetchClassHome then pulls the class home data from the server, replaces the stored students,
 * teachers and parent relations on a background thread, and refreshes the list on the main thread.
 * classInfo.studentInfo is the shared list that the adapter, item clicks and reply toggles all
 * index by position, and refreshStudentList replaces it. Broadcasts registered in onStartHook and
 * results from the send and history screens trigger these reloads.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Teacher;
import com.jalvitro.getdata.ClassHomeApi;
import com.jalvitro.getdata.ClassReplyRequester;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherControlSender;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.util.TaskExecutor;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.StudentComparator;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import constants.PermissionConstants;

import app.db.ClassDao;
import app.db.ParentRelationDao;
import app.db.RecordDao;
import app.db.StudentDao;
import app.db.TeacherDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//个人对班级
public class PrivateChatListActivity extends BaseActivity implements OnClickListener {
	private ViewGroup rootView;
	private ImageView messageIcon;
	private TextView titleText;
	private ImageView rightIcon;
	private RelativeLayout replyableLayout;
	private CheckBox replyCheckBox;
	private TextView sendMessageView;
	private ScrollView scrollView;
	private RelativeLayout chatHistoryLayout;
	private TextView chatTimeText;
	private TextView chatTitleText;
	private TextView readNumText;
	private RelativeLayout searchLayout;
	private MyListView studentGrid;
	/**
	 * The class being shown; its studentInfo list is read by position everywhere in this activity,
	 * so it must stay the same list the adapter was last notified about.
	 */
	private ClassBean classInfo;
	private StudentChatAdapter studentAdapter;
	private String userId;
	private String loginName;
	/**
	 * Avatar side length in pixels, derived from 50 dp; avatarRadius holds the 4 dp corner radius
	 * used when rounding the decoded bitmap.
	 */
	private int avatarSize;
	private int avatarRadius;
	/**
	 * Gates loadAvatar, which loads nothing while this is false; it is set from connectivity when
	 * the class loads and forced to true after fetchClassHome stores fresh data.
	 */
	private boolean offline;
	private AndroidUtils commonHelper = new AndroidUtils();
	private ImageCompressor bitmapScaler = new ImageCompressor();
	private TimeUtils timeFormatter = new TimeUtils();
	private FileDownloader imageLoader = new FileDownloader();
	/**
	 * Lets onResumeHook skip the reload on its first call only.
	 */
	private boolean resumed = false;

	/**
	 * Stays true until the first delayed scroll runs; after that scrollToTop does nothing.
	 */
	boolean scrollPending = true;

	/**
	 * Routes clicks by view id; the send and history screens are started for a result with request
	 * codes 8 and 28 so onActivityResult can reload the latest sent record, while search and
	 * member settings are started plainly and receive only the class id.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_back:
			// 返回
			finish();
			break;
		case R.id.tv_recoder_class_send_message:
			// 发送
			intent = new Intent(PrivateChatListActivity.this, ManyPeopleListActivity.class);
			intent.putExtra("cla", classInfo);
			startActivityForResult(intent, 8);
			break;
		case R.id.rl_chat_history:
			// 聊天历史
			intent = new Intent(PrivateChatListActivity.this, RecoderManyPeopleActivity.class);
			intent.putExtra("cla", classInfo);
			startActivityForResult(intent, 28);
			break;
		case R.id.rl_search:
			// 搜索
			intent = new Intent(PrivateChatListActivity.this, SearchStudentActivity.class);
			intent.putExtra("cId", classInfo.classId);
			startActivity(intent);
			break;
		case R.id.iv_title_right:
			// 设置
			intent = new Intent(PrivateChatListActivity.this, ClassMemberActivity.class);
			intent.putExtra("classId", classInfo.classId);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Inflates the layout, reads the stored user id and login name (empty string when absent) and
	 * binds the handlers and adapter; loadClassFromIntent comes last because it writes to the
	 * views found here and calls refreshStudentList, which needs studentAdapter to exist.
	 */
	@Override
	public void initViews() {
		super.initViews();
		rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_private_chat_list, null);
		setContentView(rootView);
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");
		findViewById(R.id.rl_back).setOnClickListener(this);
		messageIcon = (ImageView) findViewById(R.id.iv_message);
		titleText = (TextView) findViewById(R.id.tv_title_center);
		rightIcon = (ImageView) findViewById(R.id.iv_title_right);
		rightIcon.setOnClickListener(this);
		rightIcon.setImageResource(R.drawable.icon_home_set_black);
		rightIcon.setVisibility(View.VISIBLE);
		replyableLayout = (RelativeLayout) findViewById(R.id.rl_replayable);
		replyCheckBox = (CheckBox) findViewById(R.id.cb_class_reply);
		// The dialog mode follows the checkbox: checked means replies are currently open, so mode
		// 1 asks to close them, and unchecked passes 0 to ask to open them.
		replyableLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (replyCheckBox.isChecked()) {
					// 当前全部可回复，询问是否关闭
					showReplyDialog(getResources().getString(R.string.should_close_parents_reply), 1);
				} else {
					// 当前已关闭，询问是否开通
					showReplyDialog(getResources().getString(R.string.should_open_parents_reply), 0);
				}
			}
		});
		sendMessageView = (TextView) findViewById(R.id.tv_recoder_class_send_message);
		sendMessageView.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.sv_class_layout);
		chatHistoryLayout = (RelativeLayout) findViewById(R.id.rl_chat_history);
		chatHistoryLayout.setOnClickListener(this);
		chatTimeText = (TextView) findViewById(R.id.tv_chat_time);
		chatTitleText = (TextView) findViewById(R.id.tv_chat_title);
		readNumText = (TextView) findViewById(R.id.tv_chat_read_num);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		searchLayout.setOnClickListener(this);
		studentGrid = (MyListView) findViewById(R.id.gv_student);
		studentAdapter = new StudentChatAdapter();
		studentGrid.setAdapter(studentAdapter);
		// The clicked position indexes classInfo.studentInfo directly, so it is correct only while
		// that list is the one the adapter last drew.
		studentGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PrivateChatListActivity.this, PrivateChatActivity.class);
				intent.putExtra("student", classInfo.studentInfo.get(position));
				startActivity(intent);
			}
		});
		avatarSize = commonHelper.dpToPx(getApplicationContext(), 50.0F);
		avatarRadius = commonHelper.dpToPx(getApplicationContext(), 4.0F);
		loadClassFromIntent();// 读取intent包括的获取班级数据
	}

	/**
	 * Any failure reading or casting the "cla" extra is swallowed and leaves classInfo null; in
	 * that case no view is filled and no request is sent. Otherwise the header is drawn from the
	 * bean's messagesRead and the whole-class reply checkbox is restored from ClassDao. Then the
	 * offline flag is chosen from connectivity, the cached students are shown, and fetchClassHome
	 * starts.
	 */
	private void loadClassFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			try {
				classInfo = (ClassBean) intent.getSerializableExtra("cla");
			} catch (Exception e) {
			}
			if (classInfo != null) {
				titleText.setText(classInfo.className);
				if (classInfo.messagesRead != null) {
					if (classInfo.messagesRead.noteAddTime > 0) {
						// noteAddTime is in seconds; multiplying by the long 1000L gives
						// milliseconds without int overflow, so 1700000000 becomes 1700000000000.
						chatTimeText.setText(timeFormatter.formatDate(classInfo.messagesRead.noteAddTime * 1000L));
					} else {
						chatTimeText.setText("");
					}
					if (classInfo.messagesRead.objName != null) {
						chatTitleText.setText(classInfo.messagesRead.objName);
					} else {
						chatTitleText.setText("");
					}
					readNumText.setVisibility(View.VISIBLE);
					// The text is the read string, a colon, and then read/readNum, so 12 of 30
					// readers shows as ": 12/30" after the label.
					readNumText.setText(getResources().getString(R.string.read) + ": " + classInfo.messagesRead.read
							+ "/" + classInfo.messagesRead.readNum);
				} else {
					chatTimeText.setText("");
					chatTitleText.setText("");
					readNumText.setVisibility(View.GONE);
				}
				replyCheckBox.setChecked(new ClassDao(getApplicationContext()).isCanReply(userId, classInfo.classId));
				// With no network, offline is true and avatars load from the first draw; with a
				// network it stays false until fetchClassHome's refresh sets it.
				if (NetworkUtils.isNetworkConnected(this)) {
					offline = false;
				} else {
					offline = true;
				}
				refreshStudentList();
				scrollToTop();// 滚动到顶部
				fetchClassHome();
			}
		}
	}

	/**
	 * 获取班级首页信息
	 */
	private void fetchClassHome() {
		// The request carries the current time in whole seconds as an int, plus the app version
		// name. Only a responseStatus of 0 proceeds: the whole-class reply flag is saved and shown
		// at once, and the lists are rebuilt afterwards off the main thread.
		int timeStamp = (int) (System.currentTimeMillis() / 1000);
		new ClassHomeApi(PrivateChatListActivity.this).fetchClassHome(classInfo.classId,
				commonHelper.getVersionName(PrivateChatListActivity.this), timeStamp, new ClassHomeApi.ClassHomeCallback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(String response) {
						try {
							LogUtils.logInfo(getClass(), "获取班级首页信息: " + response);
							final JSONObject json = new JSONObject(response);
							if (json.optInt("responseStatus") == 0) { // 返回成功
								int newIsReply = json.optJSONObject("responseData").optInt("isReply");
								// The flag is stored before the checkbox changes, so a later
								// loadClassFromIntent reads the same value from ClassDao.
								new ClassDao(PrivateChatListActivity.this.getApplicationContext()).updateWholeCanReply(userId,
										classInfo.classId, newIsReply);
								if (newIsReply == 0) {
									// 是全部可回复
									replyCheckBox.setChecked(true);
								} else {// 是已关闭
									replyCheckBox.setChecked(false);
								}
								// Parsing and database writes run on TaskExecutor so the main
								// thread is not blocked; json is final so this task can read it
								// later.
								TaskExecutor.execute(new Runnable() {
									@Override
									public void run() {
										List<Student> studentlist = new ArrayList<Student>();
										List<Teacher> teacherlist = new ArrayList<Teacher>();
										List<ParentRelationship> relationslist = new ArrayList<ParentRelationship>();
										JSONArray array = json.optJSONObject("responseData")
												.optJSONArray("commentInfo");
										JSONArray teacherArray = json.optJSONObject("responseData")
												.optJSONArray("teacherInfo");
										// If either array is missing, the task stops before any
										// delete, so the stored lists stay as they were and the
										// list is not refreshed.
										if (array == null || teacherArray == null) {
											return;
										}
										for (int i = 0; i < teacherArray.length(); i++) {
											Teacher teacher = new Teacher();
											teacher.teacherId = teacherArray.optJSONObject(i).optInt("teacherId");
											teacher.teacherName = teacherArray.optJSONObject(i)
													.optString("teacherName");
											teacher.teacherPhone = teacherArray.optJSONObject(i)
													.optString("teacherPhone");
											teacher.classId = classInfo.classId;
											teacher.firstName = commonHelper.getPinyinInitial(teacher.teacherName);
											teacher.teacherType = teacherArray.optJSONObject(i).optInt("teacherType");
											teacher.teacherImg = teacherArray.optJSONObject(i)
													.optString("teacherImgHttp");
											teacherlist.add(teacher);
										}
										for (int i = 0; i < array.length(); i++) {
											Student student = new Student();
											student.classId = classInfo.classId;
											student.studentId = array.optJSONObject(i).optInt("studentId");
											student.studentName = array.optJSONObject(i).optString("studentName");
											student.parentNumber = array.optJSONObject(i).optString("userPhone");
											student.studentImg = array.optJSONObject(i).optString("headImgHttp");
											student.messageQuantity = array.optJSONObject(i).optInt("messageQuantity");
											student.firstName = commonHelper.getPinyinInitial(student.studentName);
											student.isReply = array.optJSONObject(i).optInt("isReply");
											student.lastTime = array.optJSONObject(i).optInt("lastTime"); // 最新一条记录时间
											student.noteText = array.optJSONObject(i).optString("noteText");
											studentlist.add(student);
											// Each entry in a student's userInfo array becomes one
											// ParentRelationship carrying the class id, student
											// id, student name and its initial; a student with no
											// userInfo adds no relation.
											JSONArray userInfo = array.optJSONObject(i).optJSONArray("userInfo");
											if (userInfo != null && userInfo.length() > 0) {
												for (int j = 0; j < userInfo.length(); j++) {
													ParentRelationship pr = new ParentRelationship();
													pr.classId = classInfo.classId;
													pr.studentId = student.studentId;
													pr.studentName = student.studentName;
													pr.userId = userInfo.optJSONObject(j).optInt("userId");
													pr.parentNumber = userInfo.optJSONObject(j).optString("parentNumber");
													pr.guardianStatu = userInfo.optJSONObject(j)
															.optString("guardianStatu");
													pr.firstName = commonHelper.getPinyinInitial(student.studentName);
													relationslist.add(pr);
												}
											}
										}
										// Each table is cleared for this user and class before the
										// new rows are inserted, so entries removed on the server
										// disappear locally instead of piling up beside the new
										// ones.
										new StudentDao(PrivateChatListActivity.this).deleteStudentsByClass(userId,
												classInfo.classId);
										new StudentDao(PrivateChatListActivity.this).addStudents(userId, studentlist);
										new TeacherDao(PrivateChatListActivity.this).deleteTeachersByClass(userId,
												classInfo.classId);
										new TeacherDao(PrivateChatListActivity.this).addTeachers(userId, teacherlist);
										// 更新班级-学生联系人数据
										new ParentRelationDao(PrivateChatListActivity.this.getApplicationContext())
												.deleteClassRelations(userId, classInfo.classId);
										new ParentRelationDao(PrivateChatListActivity.this.getApplicationContext())
												.insertParentRelations(userId, relationslist);
										// UI work is posted back to the main thread; offline is
										// set to true here so loadAvatar, which does nothing while
										// it is false, now loads avatars for the rows drawn by
										// this refresh.
										BaseApplication.mainHandler.post(new Runnable() {
											@Override
											public void run() {
												offline = true;
												refreshStudentList();
												scrollToTop();// 滚动到顶部
											}
										});
									}
								});
							} else {
								// A non-zero status is only logged; the checkbox and the cached
								// lists stay unchanged.
								String errMsg = ResponseUtil.getErrorMessage(json);
								LogUtils.logInfo(getClass(), errMsg);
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

	/****
	 * 离线加载头像
	 * 
	 * @param url
	 *            头像链接
	 * @param avatarView
	 *            头像视图
	 * @param position
	 *            索引
	 */
	private void loadAvatar(String url, final ImageView avatarView, int position) {
		// Does nothing while offline is false. FileDownloader reports a local path, and the avatar
		// is applied only if that file exists and the view's tag still equals position. List rows
		// are recycled, so a late load for an old position must not overwrite a row now showing
		// another student.
		if (offline) {
			imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
				@Override
				public void onLoaded(final String localFilePath) {
					if (new File(localFilePath).exists()
							&& (Integer) avatarView.getTag() == position) {// 当索引匹配时，加载头像
						// Decoding, scaling to an avatarSize square and rounding with avatarRadius
						// run on TaskExecutor; only setImageBitmap is posted back to the main
						// thread.
						TaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = commonHelper.toRoundBitmap(
										bitmapScaler.scaleBitmap(BitmapFactory.decodeFile(localFilePath), avatarSize,
												avatarSize),
										avatarRadius);
								BaseApplication.mainHandler.post(new Runnable() {
									@Override
									public void run() {
										avatarView.setImageBitmap(bitmap);
									}
								});
							}
						});
					}
				}
			});
		}
	}

	/**
	 * 发送修改班级内所有学生是否可回复的设置
	 * 
	 * @param canReply
	 *            回复状态
	 */
	private void sendClassReplyStatus(final int canReply) {
		// Sends the class id, user id, login name, version name, a seconds timestamp and canReply,
		// where 0 opens replies and 1 closes them. Its onFailure handler parses the response, and
		// status 0 stores the flag in ClassDao. The flag is then copied to every in-memory student
		// and into StudentDao by parent number before the rows are redrawn. Any other status shows
		// the operation_failed text followed by the server's error message.
		int timeStamp = (int) (System.currentTimeMillis() / 1000);
		new ClassReplyRequester(PrivateChatListActivity.this.getApplicationContext()).requestClassReply(timeStamp,
				classInfo.classId + "", userId, loginName, commonHelper.getVersionName(PrivateChatListActivity.this),
				canReply, new ClassReplyRequester.Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.optInt("responseStatus") == 0) { // 返回成功
								new ClassDao(PrivateChatListActivity.this.getApplicationContext()).updateWholeCanReply(userId,
										classInfo.classId, canReply);
								if (classInfo.studentInfo != null) {
									StudentDao dao = new StudentDao(PrivateChatListActivity.this.getApplicationContext());
									for (int i = 0; i < classInfo.studentInfo.size(); i++) {
										classInfo.studentInfo.get(i).isReply = canReply;
										dao.updateCanReply(userId, classInfo.classId, classInfo.studentInfo.get(i).parentNumber,
												canReply);
									}
									studentAdapter.notifyDataSetChanged();
								}
							} else { // 失败
								ShareNotifier.getInstance().showShortToast(PrivateChatListActivity.this.getApplicationContext(),
										PrivateChatListActivity.this.getResources().getString(R.string.operation_failed)
												+ ResponseUtil.getErrorMessage(json));
							}
						} catch (Exception e) {
							LogUtils.logInfo(getClass(), "设置班级全部家长是否可回复-异常：" + e.getMessage());
						}
					}

					@Override
					public void onFinished() {
						// Shows the no_network toast and sets the checkbox opposite to what
						// showReplyDialog set for the same canReply: 1 checks it, 0 unchecks it,
						// and any other value leaves it alone.
						ShareNotifier.getInstance().showShortToast(PrivateChatListActivity.this.getApplicationContext(),
								PrivateChatListActivity.this.getResources().getString(R.string.no_network));
						if (canReply == 1) {
							replyCheckBox.setChecked(true);
						} else {
							if (canReply == 0) {
								replyCheckBox.setChecked(false);
							}
						}
					}
				});
	}

	/**
	 * 发送更改指定学生可回复的修改信息
	 * 
	 * @param canReply
	 *            回复状态
	 * @param student
	 *            学生
	 */
	private void sendStudentReply(int canReply, Student student) {
		// Sends one student's new flag with the parent number, class id and a seconds timestamp.
		// The caller has already changed the local row and icon, and nothing here reverts them:
		// errors are only logged, and onComplete only shows the no_network toast.
		int timeStamp = (int) (System.currentTimeMillis() / 1000);
		new TeacherControlSender(PrivateChatListActivity.this.getApplicationContext()).sendTeacherControl(student.studentId + "",
				userId, loginName, commonHelper.getVersionName(PrivateChatListActivity.this), canReply, student.parentNumber,
				timeStamp, student.classId + "", new TeacherControlSender.Callback() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onError(String response) {
						LogUtils.logInfo(getClass(), response);
					}

					@Override
					public void onComplete() {
						ShareNotifier.getInstance().showShortToast(PrivateChatListActivity.this.getApplicationContext(),
								PrivateChatListActivity.this.getResources().getString(R.string.no_network));
					}
				});
	}

	/**
	 * 显示操作可回复选项
	 * 
	 * @param content
	 *            显示内容
	 * @param canReply
	 *            回复状态
	 */
	private void showReplyDialog(String content, final int canReply) {
		// canReply 1 closes replies and 0 opens them. OK acts only while the dialog is showing; it
		// flips the checkbox to the new state first and then sends the request. The dialog cannot
		// be dismissed by back or an outside touch, so only the two buttons close it.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View view = View.inflate(this, R.layout.dialog_all_can_reply, null);
		((TextView) view.findViewById(R.id.tv_dialog_content)).setText(content);

		view.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					if (canReply == 1) {// 已关闭
						replyCheckBox.setChecked(false);
					} else if (canReply == 0) {// 已开通
						replyCheckBox.setChecked(true);
					}
					sendClassReplyStatus(canReply);// 设置班级所有学生是否可回复
					dialog.dismiss();
				}
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// The custom view is set on the window after show(), so it replaces the dialog's default
		// content.
		dialog.getWindow().setContentView(view);
	}

	/**** 滚动到顶部 **/
	private void scrollToTop() {
		// Several calls made before the first delayed run each post their own scroll; once one has
		// run, scrollPending is false and later calls do nothing.
		if (scrollPending) {
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// FOCUS_UP is the static View constant read through the instance; fullScroll
					// moves the scroll view to its top.
					scrollView.fullScroll(scrollView.FOCUS_UP);
					scrollPending = false;
				}
			}, 200);
		}

	}

	/**
	 * Replaces classInfo.messagesRead with the latest sent record from RecordDao for this user and
	 * class, passing the fixed arguments 0 and 3, and redraws the header the same way
	 * loadClassFromIntent does. A non-empty recipient name gets the send_to string prepended; a
	 * null record clears both texts and hides the read count.
	 */
	private void loadMessagesRead(Context context) {
		RecordDao csDao = new RecordDao(context);// 消息记录表
		classInfo.messagesRead = csDao.queryLatestSentRecord(userId, classInfo.classId, 0, 3);// 获取最后一条消息记录
		if (classInfo.messagesRead != null) {
			if (classInfo.messagesRead.objName != null && !classInfo.messagesRead.objName.equals("")) {
				classInfo.messagesRead.objName = getResources().getString(R.string.send_to) + classInfo.messagesRead.objName;
			}
			if (classInfo.messagesRead.noteAddTime > 0) {
				chatTimeText.setText(timeFormatter.formatDate(classInfo.messagesRead.noteAddTime * 1000L));
			} else {
				chatTimeText.setText("");
			}
			if (classInfo.messagesRead.objName != null) {
				chatTitleText.setText(classInfo.messagesRead.objName);
			} else {
				chatTitleText.setText("");
			}
			readNumText.setVisibility(View.VISIBLE);
			readNumText.setText(getResources().getString(R.string.read) + ": " + classInfo.messagesRead.read + "/"
					+ classInfo.messagesRead.readNum);
		} else {
			chatTimeText.setText("");
			chatTitleText.setText("");
			readNumText.setVisibility(View.GONE);
		}
	}

	/**** 刷新学生列表信息 ***/
	private void refreshStudentList() {
		// Reloads this user's students for the class from StudentDao and sorts them with
		// StudentComparator, replacing the list the adapter reads. A null class or a class id of 0
		// or less skips the reload, but the adapter is still notified.
		if (classInfo != null && classInfo.classId > 0) {
			classInfo.studentInfo = new StudentDao(PrivateChatListActivity.this.getApplicationContext())
					.getStudentsByClass(userId, classInfo.classId);
			if (classInfo.studentInfo != null && classInfo.studentInfo.size() > 0) {
				Collections.sort(classInfo.studentInfo, new StudentComparator());
			}
		}

		studentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		// The page start here and the page end in onPauseHook use the same page name so the two
		// reports pair up.
		MobclickAgent.onPageStart("SplashScreen");
		if (resumed) {
			refreshStudentList();
		} else {
			resumed = true;
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void reportPageView(Context context) {
		PageLogApi.logPage(context, "List of private credit students");
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
		try {
			// unregisterReceiver throws when the receiver was never registered, and the empty
			// catch absorbs that; receiverRegistered is not cleared here.
			unregisterReceiver(replyReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStartHook() {
		super.onStartHook();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvitro.action.reply_received");// 回复接收到
		filter.addAction("com.jalvitro.action.new_student_received");// 新学生接收
		filter.addAction("com.jalvitro.action.update_class_name");// 更新班级名称
		filter.addAction("com.jalvitro.action.exit_class");// 退出班级
		// Only senders holding PermissionConstants.BROADCAST_PERMISSION can deliver these actions. The
		// receiver is registered on the first start.
		if (!receiverRegistered) {
			receiverRegistered = true;
			// Passing null as the handler makes onReceive run on the main thread, which the view
			// updates and fetchClassHome's callbacks rely on.
			registerReceiver(replyReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes reload the latest sent record whatever the resultCode, so the header
		// also updates when the user backs out without sending.
		if (requestCode == 28) { // 聊天记录页面返回
			loadMessagesRead(getApplicationContext());
		} else if (requestCode == 8) {// 发送消息页面返回
			loadMessagesRead(getApplicationContext());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set on the first registration and never reset, so later onStartHook calls do not register
	 * again.
	 */
	private boolean receiverRegistered = false;// 广播是否已注册
	private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// A received reply triggers a full server refresh through fetchClassHome, which
			// re-saves every student's unread count and last message.
			if ("com.jalvitro.action.reply_received".equals(action)) {
				if (studentAdapter != null) {
					fetchClassHome();
				}
			} else if ("com.jalvitro.action.new_student_received".equals(action)) {
				// Only a broadcast whose classId extra matches this class refreshes the list from
				// the database; a missing extra reads as 0.
				if (classInfo != null && intent.getIntExtra("classId", 0) == classInfo.classId) {
					refreshStudentList();
					scrollToTop();
				}
			} else if ("com.jalvitro.action.update_class_name".equals(action)) { // 更新班级名称
				if (classInfo == null)
					return;
				// The new name is read back from ClassDao rather than from the intent; if the
				// class or its name is not found, the title keeps its old text.
				ClassBean _class = new ClassDao(getApplicationContext()).findClass(userId, classInfo.classId);
				if (_class == null || _class.className == null)
					return;
				titleText.setText(_class.className);
			} else if ("com.jalvitro.action.exit_class".equals(action)) {
				if (studentAdapter != null) {
					refreshStudentList();
				}
			}

		}
	};

	/**** 学生聊天列表适配器 **/
	private class StudentChatAdapter extends BaseAdapter {
		/**
		 * Returns 0 while the class or its list is null, so the list can be drawn before any data
		 * loads.
		 */
		@Override
		public int getCount() {
			if (classInfo != null && classInfo.studentInfo != null) {
				return classInfo.studentInfo.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (classInfo != null && classInfo.studentInfo != null) {
				return classInfo.studentInfo.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse convertView with a ViewHolder stored in its tag. Every bind resets the
		 * avatar, badge, time, text and reply icon, because a recycled row still shows the
		 * previous student's values.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_student_chat_list, null);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_student_header);
				holder.unreadBadge = (TextView) convertView.findViewById(R.id.tv_unread_num);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_student_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_chat_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.rl_chat_replyable);
				holder.replyIcon = (ImageView) convertView.findViewById(R.id.cb_chat_replyable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.avatarView.setImageResource(R.drawable.icon_parent_header_default);
			String url = classInfo.studentInfo.get(position).studentImg;
			// The tag is set to this position before loadAvatar runs, so the load callback can
			// tell whether the row still belongs to this student.
			holder.avatarView.setTag(position);
			if (url != null && !url.trim().equals("")) {
				loadAvatar(url, holder.avatarView, position);
			}
			holder.nameView.setText(classInfo.studentInfo.get(position).studentName);
			final int unread = classInfo.studentInfo.get(position).messageQuantity;
			if (unread > 0) {
				holder.unreadBadge.setVisibility(View.VISIBLE);
				// Counts above 99 show "99+" with the wider background and smaller counts show the
				// number, so 150 shows "99+" and 7 shows "7"; zero or less hides the badge.
				if (unread > 99) {
					holder.unreadBadge.setBackgroundResource(R.drawable.icon_unread_num_more);
					holder.unreadBadge.setText("99+");
				} else {
					holder.unreadBadge.setBackgroundResource(R.drawable.icon_unread_num);
					holder.unreadBadge.setText(unread + "");
				}
			} else {
				holder.unreadBadge.setVisibility(View.GONE);
			}
			if (classInfo.studentInfo.get(position).lastTime > 0) {
				// lastTime is in seconds and becomes milliseconds as a long before formatting.
				holder.timeView.setText(timeFormatter.formatDate(classInfo.studentInfo.get(position).lastTime * 1000L));
			} else {
				holder.timeView.setText("");
			}
			if (classInfo.studentInfo.get(position).noteText != null) {
				holder.contentView.setText(classInfo.studentInfo.get(position).noteText);
			} else {
				holder.contentView.setText("");
			}
			// isReply 0 means the parent may reply and shows icon_select; any other value shows
			// icon_unselect.
			if (classInfo.studentInfo.get(position).isReply == 0) {
				holder.replyIcon.setBackgroundResource(R.drawable.icon_select);
			} else {
				holder.replyIcon.setBackgroundResource(R.drawable.icon_unselect);
			}
			holder.replyLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 切换该学生的回复状态
					if (classInfo.studentInfo.get(position).isReply == 1) {
						classInfo.studentInfo.get(position).isReply = 0;
						holder.replyIcon.setBackgroundResource(R.drawable.icon_select);
					} else {
						classInfo.studentInfo.get(position).isReply = 1;
						holder.replyIcon.setBackgroundResource(R.drawable.icon_unselect);
					}
					new StudentDao(getApplicationContext()).updateCanReply(userId, classInfo.studentInfo.get(position).classId,
							classInfo.studentInfo.get(position).parentNumber, classInfo.studentInfo.get(position).isReply);
					sendStudentReply(classInfo.studentInfo.get(position).isReply, classInfo.studentInfo.get(position));
				}
			});

			return convertView;
		}

		/**
		 * Holds one row's child views so getView can skip findViewById when it reuses a row.
		 */
		class ViewHolder {
			public TextView nameView;
			public TextView unreadBadge;
			public TextView contentView;
			public ImageView avatarView;
			public TextView timeView;
			public LinearLayout replyLayout;
			public ImageView replyIcon;
		}
	}
}
