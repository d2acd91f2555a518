/*
 * Shows a teacher's list of system messages and the teacher's own sent messages, and lets the
 * teacher accept or refuse the join applications in that list. Rows come first from the local
 * SysMessageDao and then from SystemCommentApi; new remote rows are written back to the database,
 * and all of them live in the shared sysMessages list that MessageAdapter renders. Accepting an
 * application can store a new class, its students and its teachers locally, then broadcast that
 * the class was added. Tapping a thumbnail opens a full-screen zoomable ViewPager that grows from
 * and shrinks back to the point that was pressed, which is kept in originX/originY. A banner can
 * open a step-by-step dialog that sends one class size per class, with classIndex tracking the
 * current step.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.SysMessage;
import com.jalvitro.bean.Teacher;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.ApplyStateEditor;
import com.jalvitro.getdata.ClassStatusUpdater;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.SystemCommentApi;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.util.UnreadCounter;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.SysMessageCreatedTimeComparator;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import constants.PermissionConstants;
import app.db.ClassDao;
import app.db.StudentDao;
import app.db.SysMessageDao;
import app.db.SysMessagePicDao;
import app.db.TeacherDao;
import app.db.UserDao;
import app.notice.NoticeMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the title-bar, banner and send clicks through one onClick switch, and gets
 * pull-to-refresh callbacks from the message list.
 */
public class SysManagerActivity extends BaseActivity implements OnClickListener,
		PullRefreshListView.PullRefreshListener {
	private PullRefreshListView messageListView;
	/**
	 * Backing list for MessageAdapter, where index 0 is the top row. Pull-refresh and direction-1
	 * local loads insert at index 0, and direction-2 local loads append at the end.
	 */
	private ArrayList<SysMessage> sysMessages = new ArrayList<SysMessage>();

	private ImageView messageIcon;
	private View bigPicLayout;
	private ViewPager viewPager;
	private RadioGroup indicatorGroup;
	private PicturePagerAdapter bigPicAdapter;
	/**
	 * Set true when the viewer opens and false as soon as closing starts, so a second tap or back
	 * press during the close animation does nothing.
	 */
	private boolean bigPicShowing = false;
	/**
	 * The copy bubble from a long press. At most one is kept, and it is removed before a new one
	 * is made or when a touch scroll starts.
	 */
	private ImageView tipBubbleView;

	private String userId;
	private String loginName;
	/**
	 * Window-relative coordinates of the last ACTION_DOWN, recorded in dispatchTouchEvent and used
	 * to place the copy bubble.
	 */
	private int touchX;
	private int touchY;

	private ViewGroup rootView;
	private RelativeLayout introduceVideoLayout;

	private AndroidUtils commonUtil = new AndroidUtils();
	private ImageCompressor bitmapUtil = new ImageCompressor();
	private TimeUtils timeFormatter = new TimeUtils();
	/**
	 * Lets the customer-service row be appended only once, after the first successful remote
	 * response.
	 */
	private boolean firstLoad = true;
	/**
	 * Raw screen coordinates of the last thumbnail press. They are the pivot for the viewer's
	 * zoom-in and zoom-out, and pages rebuilt by destroyItem use them too.
	 */
	private int originX;
	private int originY;
	private RelativeLayout progressLayout;
	private ImageLoaderHelper imageLoader;


	/**
	 * Banner that opens the class-size dialog. It is made visible only when the stored flag is 0
	 * and the user has classes.
	 */
	private RelativeLayout donotNotifyLayout;

	/**
	 * Filled only in initViews when the flag is 0, and null otherwise. The dialog reads it, and
	 * the dialog can be reached only through the banner that is shown in that case.
	 */
	private ArrayList<ClassBean> classList;

	private MessageAdapter messageAdapter;
	private Button sendMessageButton;
	/**
	 * Circular avatar, set asynchronously. It is applied only when a teacher row is first
	 * inflated, so rows inflated before it loads keep the layout's image.
	 */
	private Bitmap headerBitmap;
	/**
	 * Keeps onStartHook from registering the receiver again. Nothing in this class resets it, so
	 * registration happens once per activity instance.
	 */
	private boolean receiverRegistered = false;// 广播是否已注册
	/**
	 * On the message-received broadcast, throws away the in-memory rows and runs a full reload
	 * from the server.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction() != null) {
					if ("com.jalvitro.action.sys_msg_received".equals(intent
							.getAction())) {
						sysMessages.clear();
						// Passing 0 makes the fetch a full load, which replaces the list when the
						// response is non-empty and scrolls to the last row.
						fetchRemoteMessages(0);
					}
				}
			}
		}
	};

	/**
	 * Emoji lookup passed to buildEmojiText for every non-empty row content.
	 */
	Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 15 is the one used to start CreateSysMessageActivity. With result 15, rows
		// are read from the database after the current last row and appended; for example, a last
		// row at createdTime 500 queries (userId, 500, 2).
		if (requestCode == 15 && resultCode == 15) {
			if (sysMessages != null && sysMessages.size() > 0) {
				loadLocalMessages(
						sysMessages.get(sysMessages.size() - 1).createdTime, 2);
			} else {
				loadLocalMessages(0, 2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// While the viewer is open, back closes it with the shrink animation instead of leaving
		// the activity.
		if (bigPicLayout != null && bigPicLayout.getVisibility() == View.VISIBLE
				&& bigPicShowing) {
			animateCloseBigPic(originX, originY);
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Builds a dialog that asks for a number for each class in classList in turn, using classIndex
	 * as the step. Each valid click sends the value for the current class, then either asks for
	 * the next class or shows the success view; one more click stores the flag and closes the
	 * dialog. classList must be non-empty because the first prompt reads element 0.
	 */
	private void showParentJoinDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View dialogContentView = View.inflate(getApplicationContext(),
				R.layout.dialog_donot_notify_parent_join, null);
		final ImageView okIcon = (ImageView) dialogContentView
				.findViewById(R.id.iv_donot_notify_parent_set_ok);
		final TextView tipText = (TextView) dialogContentView
				.findViewById(R.id.tv_tip);
		tipText.setText(NoticeMessages.classSizeHint(this, classList.get(0).className));
		final EditText stuNumEdit = (EditText) dialogContentView
				.findViewById(R.id.et_stu_num);
		final TextView underLine = (TextView) dialogContentView
				.findViewById(R.id.tv_under_line);
		final TextView donotNotifyTip = (TextView) dialogContentView
				.findViewById(R.id.tv_donot_notify_parent_tip);
		final TextView continueButton = (TextView) dialogContentView
				.findViewById(R.id.btn_continue);
		final ListView classListView = (ListView) dialogContentView
				.findViewById(R.id.lv_donot_notify_parent_join_class_list);
		// The first button label depends on whether more prompts follow: "keep on" when there are
		// two or more classes, "finish" when there is one.
		if (classList.size() > 1) {
			continueButton.setText(getResources().getString(R.string.keep_on));
		} else {
			continueButton.setText(getResources().getString(R.string.finish));
		}
		continueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					// The input must be non-empty and must pass PhoneFormatter.isPhoneNumber
					// before Integer.parseInt runs; failing either check shows a toast and leaves
					// the step unchanged.
					String inputText = stuNumEdit.getText().toString().trim();
					if (inputText.equals("")) {
						ShareNotifier.getInstance().showShortToast(
								getApplicationContext(),
								getResources().getString(
										R.string.please_input_stu_num));
						return;
					}
					if (!PhoneFormatter.isPhoneNumber(inputText)) {
						ShareNotifier.getInstance().showShortToast(
								getApplicationContext(),
								getResources().getString(
										R.string.please_input_rigth_num));
						return;
					}

					// When offline, no branch runs and classIndex stays the same, so the same
					// class is asked again on the next click.
					if(NetworkUtils.isNetworkConnected(getApplicationContext())){
						// Branches on how far classIndex is from the end. With 3 classes: index 0
						// satisfies 1 > 0 and moves on; index 1 equals 3 - 2 and switches the
						// label to finish; index 2 equals 3 - 1 and shows success; index 3 reaches
						// the else. With 1 class, index 0 goes straight to the success branch.
						if (classList.size() - 2 > classIndex) {
							updateClassStatus(classList.get(classIndex).classId,
									Integer.parseInt(inputText),classList.get(classIndex).className);
							classIndex++;
							tipText.setText(NoticeMessages.enterClassSizeHint(getApplicationContext(),classList.get(classIndex).className));
							stuNumEdit.setText("");
							continueButton.setText(getResources().getString(
									R.string.keep_on));
						} else if (classList.size() - 2 == classIndex) {
							updateClassStatus(classList.get(classIndex).classId,
									Integer.parseInt(inputText),classList.get(classIndex).className);
							classIndex++;
							tipText.setText(NoticeMessages.enterClassSizeHint(getApplicationContext(),classList.get(classIndex).className));
							stuNumEdit.setText("");
							continueButton.setText(getResources().getString(
									R.string.finish));
							// The next prompt is the last input step, so the keyboard is hidden
							// here.
							commonUtil.hideKeyboard(SysManagerActivity.this);
						} else if (classList.size() - 1 == classIndex) {
							updateClassStatus(classList.get(classIndex).classId,
									Integer.parseInt(inputText),classList.get(classIndex).className);
							// classIndex becomes classList.size(), which the next click reads as
							// the closing step.
							classIndex++;
							okIcon.setVisibility(View.VISIBLE);
							tipText.setText(getResources().getString(
									R.string.setup_successful));
	
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// Margins of 20 dp left, 38 dp top and 20 dp right are converted to
							// pixels for the success message's layout.
							params.setMargins(commonUtil.dpToPx(
									getApplicationContext(), 20.0f),
									commonUtil.dpToPx(getApplicationContext(),
											38.0f), commonUtil.dpToPx(
											getApplicationContext(), 20.0f), 0);
							tipText.setLayoutParams(params);
	
							stuNumEdit.setVisibility(View.GONE);
							underLine.setVisibility(View.GONE);
	
							// Lists every class name below the success message.
							classListView.setVisibility(View.VISIBLE);
							classListView.setAdapter(new ClassNameAdapter());
	
							donotNotifyTip
									.setText(getResources().getString(
											R.string.noice_is_closed));
	
							continueButton.setText(getResources().getString(
									R.string.ok));
						} else {
							// Stores 1 under show_parent_join_tip; initViews shows the banner only
							// when this value is 0, so it will not appear again.
							PreferenceHelper.putInt(getApplicationContext(),
									"show_parent_join_tip", 1);
							dialog.dismiss();
							SysManagerActivity.this.donotNotifyLayout
									.setVisibility(View.GONE);
						}
					}else{
						ShareNotifier.getInstance().showShortToast(
								getApplicationContext(),
								getResources().getString(
										R.string.no_network));
					}

				}
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the dialog at any step resets the step, so reopening starts again at the
				// first class.
				classIndex = 0;
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		// The placeholder EditText view is given before show(), and the real layout is set on the
		// window afterwards, replacing it. This keeps the window able to show the soft keyboard
		// for stuNumEdit.
		dialog.setView(new EditText(this));
		dialog.show();
		dialog.getWindow().setContentView(dialogContentView);
	}

	/**
	 * Sends one class-size update in the background, with status "1", the app version name and the
	 * current time in epoch seconds. Errors are only logged, and the dialog moves to the next step
	 * without waiting for the result.
	 */
	void updateClassStatus(int classId,int joinNo,String className) {
		ClassStatusUpdater updater = new ClassStatusUpdater(getApplicationContext());
		updater.updateClassStatus(userId, loginName, 
				classId, "1", joinNo, 
				commonUtil.getVersionName(getApplicationContext()), 
				(int) (System.currentTimeMillis() / 1000), new ClassStatusUpdater.Callback(){

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError(String msg) {
						LogUtils.logInfo(getClass(), "修改状态:" + msg);

					}

					@Override
					public void onComplete() {
					}

				});
		
	}

	/**
	 * Sends an accept (inspectApplyType 1) or refuse (2) decision for the row at position. The
	 * server reply is handled in onFailure: status 0 stores the chosen state in the database and
	 * on the row, and other statuses show the error and mark the row 3, which the adapter shows as
	 * expired. onSuccess only raises the blocking overlay, and onComplete shows the no-network
	 * toast.
	 */
	private void processJoinApply(final int position, int messageId,
			String havStudentName, int classId, final int messageMold, final int inspectApplyType) {
		new ApplyStateEditor(getApplicationContext()).editApplyState(messageId, havStudentName, classId, 
				messageMold, inspectApplyType, new ApplyStateEditor.ApplyStateCallback() {

					@Override
					public void onSuccess() {
						progressLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int responseStatus = jsonObject
									.optInt("responseStatus");
							if (responseStatus == 0) {
								// Stored rows are identified by the pair sysMessageType and
								// createdTime, so the same pair is used here.
								new SysMessageDao(getApplicationContext())
										.updateSysMessageStatus(
												sysMessages
														.get(position).sysMessageType,
												sysMessages
														.get(position).createdTime,
												inspectApplyType);
								sysMessages.get(position).applyType = inspectApplyType;
								messageAdapter.notifyDataSetChanged();
								// Local data changes only for accepted applications: moulds 1 and
								// 3 carry a class payload, and mould 2 carries a single teacher.
								if (inspectApplyType == 1) {
									if (messageMold == 1) {
										LogUtils.logInfo(getClass(), "移交班级...........");
										handleClassAdded(jsonObject);
									} else if (messageMold == 2) {
										LogUtils.logInfo(getClass(), "任课老师加入班级...........");
										handleTeacherAdded(jsonObject);
									} else if (messageMold == 3) {
										LogUtils.logInfo(getClass(), "班主任添加任课教师...........");
										handleClassAdded(jsonObject);
									}
								}
							} else {
								String errorMsg = ResponseUtil
										.getErrorMessage(jsonObject);
								if (errorMsg != null) {
									ShareNotifier
											.getInstance()
											.showLongToast(
													getApplicationContext(),
													errorMsg);
								}
								new SysMessageDao(getApplicationContext())
										.updateSysMessageStatus(
												sysMessages
														.get(position).sysMessageType,
												sysMessages
														.get(position).createdTime,
												3);
								sysMessages.get(position).applyType = 3;
								messageAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							LogUtils.logInfo(getClass(),
									"处理消息异常：" + e.getMessage());
						} finally {
							// The overlay is hidden whether parsing succeeds or throws.
							progressLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onComplete() {
						ShareNotifier
								.getInstance()
								.showShortToast(
										getApplicationContext(),
										getResources().getString(
												R.string.no_network));
					}

				});

	}

	/**
	 * Current dialog step, from 0 up to classList.size(), where the top value means the success
	 * view is showing. The dialog's dismiss listener resets it to 0.
	 */
	int classIndex = 0;

	/**
	 * Supplies class names for the success step of the class-size dialog, with one row for each
	 * element of classList.
	 */
	public class ClassNameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (classList != null && classList.size() > 0) {
				return classList.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (classList != null && classList.size() > 0) {
				return classList.get(classIndex);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Reuses recycled rows through a tag-held holder, so findViewById runs only when a row
			// is inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = View.inflate(getApplicationContext(),
						R.layout.item_class_name, null);

				viewHolder.classNameText = (TextView) convertView
						.findViewById(R.id.tv_className);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.classNameText.setText(classList.get(position).className);

			return convertView;
		}

		class ViewHolder {
			TextView classNameText;
		}
	}

	/**
	 * Builds one viewer page: a centered FrameLayout whose child 0 is the ZoomImageView and whose
	 * child 1 is the ProgressBar, an order that the pager code depends on when it calls
	 * getChildAt. The image tag starts as "loading", and a selected page shows its progress bar
	 * unless that tag equals "show". Tapping the image closes the viewer around the origin
	 * captured here.
	 */
	private FrameLayout createPicPage(final int originX, final int originY) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		FrameLayout pageLayout = new FrameLayout(getApplicationContext());
		pageLayout.setLayoutParams(params);

		ZoomImageView bigPicImage = new ZoomImageView(this,
				new ZoomImageView.OnPicClickListener() {

					@Override
					public void onClick() {
						if (bigPicShowing) {
							animateCloseBigPic(originX, originY);
						}
					}

				});
		bigPicImage.setTag("loading");
		pageLayout.addView(bigPicImage);

		final ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(params);
		pageLayout.addView(progressBar);

		return pageLayout;
	}

	/**
	 * Makes one 10 x 10 px indicator dot with a 10 px left margin. Removing the button drawable
	 * leaves only the background drawable to show the checked state.
	 */
	private RadioButton createIndicatorDot() {
		LinearLayout.MarginLayoutParams groupParams = new RadioGroup.LayoutParams(
				10, 10);
		groupParams.setMargins(10, 0, 0, 0);

		RadioButton indicatorDot = new RadioButton(getApplicationContext());
		indicatorDot.setLayoutParams(groupParams);
		indicatorDot.setBackgroundResource(R.drawable.bg_radiobutton);
		indicatorDot.setButtonDrawable(null);

		return indicatorDot;
	}

	private void animateCloseBigPic(int originX, int originY) {
		// Cleared before the animation starts so that overlapping close requests are ignored.
		bigPicShowing = false;

		// Shrinks the viewer from full size to nothing over 500 ms, pivoting on the absolute point
		// where the thumbnail was pressed.
		Animation scaleAnim = new ScaleAnimation(1.0f, // X方向初始值
                0.0f,  // X方向结束值
                1.0f, // Y方向初始值
                0.0f, // Y方向结束值
                Animation.ABSOLUTE,  // 参数类型
                originX,
                Animation.ABSOLUTE,// 参数类型
                originY);
		scaleAnim.setDuration(500);
		bigPicLayout.startAnimation(scaleAnim);
		scaleAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the animation ends, the viewer is hidden and the dots are removed, so the
				// next showBigPic starts with an empty indicator group.
				bigPicLayout.setVisibility(View.GONE);
				indicatorGroup.removeAllViews();
			}
		});
	}

	/**
	 * Reads stored rows relative to createdTime and merges them into sysMessages. Direction 1
	 * inserts them at the top and selects index localMessages.size(); any other direction appends
	 * them and selects the first appended row. For example, with 10 rows and 4 appended, the list
	 * grows to 14 and the selection is 10.
	 */
	private void loadLocalMessages(int createdTime, int direction) {
		ArrayList<SysMessage> localMessages = new SysMessageDao(
				getApplicationContext()).querySysMessages(userId, createdTime,
				direction);
		if (localMessages != null && localMessages.size() > 0) {
			for (int i = 0; i < localMessages.size(); i++) {
				// Picture lists are stored separately and are attached only to rows of type 0.
				if (localMessages.get(i).sysMessageType == 0) {
					localMessages.get(i).noteImgUrl = new SysMessagePicDao(
							getApplicationContext()).queryImages(0,
									localMessages.get(i).createdTime);
				}
			}

			if (direction == 1) {
				sysMessages.addAll(0, localMessages);
				messageAdapter.notifyDataSetChanged();
				messageListView.setSelection(localMessages.size());
			} else {
				sysMessages.addAll(localMessages);
				messageAdapter.notifyDataSetChanged();
				messageListView.setSelection(
						sysMessages.size() - localMessages.size());
			}
		}

		// Only top loads update the pull header's refresh time.
		if (direction == 1) {
			setRefreshTime2();
		}

		LogUtils.logInfo(getClass(), "获取本地消息，数量=" + localMessages.size());
	}

	/**
	 * Fetches rows for the list. createdTime 0 is a full load: a non-empty result replaces the
	 * list and the view scrolls to the last row. Any other value, the top row's time from
	 * pull-refresh, inserts the result at the top. Each remote row not already stored under its
	 * type and createdTime is inserted into the database, along with its pictures when it is type
	 * 0.
	 */
	private void fetchRemoteMessages(final int createdTime) {
		new SystemCommentApi(getApplicationContext()).getSystemCommentTeacher(
				this.commonUtil.getVersionName(this), createdTime, 1,
				new SystemCommentApi.SystemCommentCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							int status = responseObject
									.optInt("responseStatus");
							if (status == 0) {
								JSONArray messageArray = responseObject
										.optJSONArray("responseData");
								ArrayList<SysMessage> remoteMessages = new Gson()
										.fromJson(
												messageArray.toString(),
												new TypeToken<ArrayList<SysMessage>>() {
												}.getType());
								if (remoteMessages != null
										&& remoteMessages.size() > 0) {
									if (createdTime == 0) {
										sysMessages.clear();
									}

									// Sorted with SysMessageCreatedTimeComparator before being
									// inserted at index 0, so the batch keeps that order at the
									// top of the list.
									Collections.sort(remoteMessages,
											new SysMessageCreatedTimeComparator());
									sysMessages.addAll(0, remoteMessages);
									// The unread count is reset only when the server returns at
									// least one row.
									UnreadCounter.resetUnread(getApplicationContext());
									SysMessageDao sysMessageDao = new SysMessageDao(
											getApplicationContext());
									for (int i = 0; i < remoteMessages
											.size(); i++) {
										if (!sysMessageDao
												.existsSysMessage(
														remoteMessages
														.get(i).sysMessageType,
														remoteMessages
														.get(i).createdTime)) {
											sysMessageDao
											.insertSysMessage(
													userId,
													remoteMessages
													.get(i));

											if (remoteMessages
													.get(i).sysMessageType == 0
													&& remoteMessages
													.get(i).noteImgUrl != null) {
												new SysMessagePicDao(
														getApplicationContext())
												.insertImages(
														remoteMessages
														.get(i).noteImgUrl,
														remoteMessages
														.get(i).sysMessageType,
														remoteMessages
														.get(i).createdTime);
											}
										}
									}
								}

								// On the first successful response, including one with no rows, a
								// type-1 row with the customer-service text and the current time
								// in seconds is appended. It is kept only in memory and is never
								// written to the database.
								if (firstLoad) {
									SysMessage sysMessage = new SysMessage();
									sysMessage.sysMessageType = 1;
									sysMessage.createdTime = (int) (System
											.currentTimeMillis() / 1000);
									sysMessage.content = getResources()
											.getString(
													R.string.customer_service);
									sysMessages.add(sysMessage);
									firstLoad = false;
								}

								messageAdapter.notifyDataSetChanged();
								if (createdTime == 0) {
									messageListView.setSelection(
											sysMessages.size() - 1);
								}
							} else {
								String errorMsg = ResponseUtil
										.getErrorMessage(responseObject);
								LogUtils.logInfo(getClass(), "获取私聊消息-失败："
										+ errorMsg);
							}
						} catch (Exception e) {
							LogUtils.logInfo(getClass(), "获取老师与我们的沟通历史：异常:"
									+ e.getMessage());
							MobclickAgent.reportError(
									SysManagerActivity.this.getApplicationContext(),
									"获取老师与我们的沟通历史：异常:"
											+ e.getMessage());
						} finally {
							// Runs on success, on error status and on parse failure, so the pull
							// header always gets a new time after a response.
							setRefreshTime2();
						}
					}

					@Override
					public void onError() {
						// When the request fails, rows are read from the database above the
						// current top row, or from 0 when the list is empty.
						if (sysMessages != null && sysMessages.size() > 0) {
							loadLocalMessages(
									sysMessages.get(0).createdTime, 1);
						} else {
							loadLocalMessages(0, 1);
						}
					}

				});
	}

	/**
	 * Reads responseData[0] as a class with studentInfo and teacherInfo arrays. Nothing is written
	 * if the class already exists for this user. Students, teachers and the add_class broadcast
	 * follow only when addClass returns true. Any parse failure, such as a missing responseData,
	 * is caught and logged.
	 */
	private void handleClassAdded(JSONObject jsonObject) {
		try {
			AndroidUtils commonUtil = new AndroidUtils();

			JSONArray classArray = jsonObject.optJSONArray("responseData");
			JSONObject classObject = classArray.optJSONObject(0);
			int classId = classObject.optInt("classId");
			if (!new ClassDao(getApplicationContext()).ifClassExist(userId,
					classId)) {
				ClassBean classBean = new ClassBean();
				classBean.classId = classId;
				classBean.className = classObject.optString("className");
				classBean.classNumber = classObject.optString("classNumber");
				classBean.createTime = classObject.optInt("createTime");
				if (new ClassDao(getApplicationContext()).addClass(userId,
						classBean)) {
					JSONArray studentInfoArray = classObject
							.optJSONArray("studentInfo");
					if (studentInfoArray != null
							&& studentInfoArray.length() > 0) {
						List<Student> students = new ArrayList<Student>();
						for (int i = 0; i < studentInfoArray.length(); i++) {
							Student stu = new Student();
							stu.classId = classId;
							stu.studentId = studentInfoArray.optJSONObject(i)
									.optInt("studentId");
							stu.studentName = studentInfoArray
									.optJSONObject(i).optString("studentName");
							stu.parentNumber = studentInfoArray
									.optJSONObject(i).optString("parentNumber");
							// firstName is filled with the pinyin initial of the name; the teacher
							// loop below does the same.
							stu.firstName = commonUtil
									.getPinyinInitial(stu.studentName);
							students.add(stu);
						}
						new StudentDao(getApplicationContext()).addStudents(
								userId, students);
					}

					JSONArray teacherInfoArray = classObject
							.optJSONArray("teacherInfo");
					if (teacherInfoArray != null
							&& teacherInfoArray.length() > 0) {
						List<Teacher> teachers = new ArrayList<Teacher>();
						for (int i = 0; i < teacherInfoArray.length(); i++) {
							Teacher teacher = new Teacher();
							teacher.classId = classId;
							teacher.teacherId = teacherInfoArray
									.optJSONObject(i).optInt("teacherId");
							teacher.teacherName = teacherInfoArray
									.optJSONObject(i).optString("teacherName");
							teacher.teacherPhone = teacherInfoArray
									.optJSONObject(i).optString("teacherPhone");
							teacher.firstName = commonUtil
									.getPinyinInitial(teacher.teacherName);
							teachers.add(teacher);
						}
						new TeacherDao(getApplicationContext()).addTeachers(
								userId, teachers);
					}

					Intent intent = new Intent();
					intent.setAction("com.jalvitro.action.add_class");
					intent.putExtra("classId", classId);
					// The broadcast carries classId and can be received only by holders of
					// BROADCAST_PERMISSION.
					sendBroadcast(intent,
							PermissionConstants.BROADCAST_PERMISSION);
				}
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "解析班级信息异常：" + e.getMessage());
		}
	}

	/**
	 * For this mould, responseData is a single object instead of an array, and the phone is read
	 * from phoneNumber. One teacher is added only when it is not already stored for this user,
	 * class and teacher id.
	 */
	private void handleTeacherAdded(JSONObject jsonObject) {
		try {
			JSONObject data = jsonObject.optJSONObject("responseData");
			TeacherDao teacherDao = new TeacherDao(getApplicationContext());
			if (!teacherDao.existsTeacher(userId, data.optInt("classId"),
					data.optInt("teacherId"))) {
				List<Teacher> teachers = new ArrayList<Teacher>();
				Teacher teacher = new Teacher();
				teacher.classId = data.optInt("classId");
				teacher.teacherId = data.optInt("teacherId");
				teacher.teacherName = data.optString("teacherName");
				teacher.teacherPhone = data.optString("phoneNumber");
				teacher.firstName = new AndroidUtils()
						.getPinyinInitial(teacher.teacherName);
				teachers.add(teacher);
				teacherDao.addTeachers(userId, teachers);
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(), "解析教师信息异常：" + e.getMessage());
		}
	}

	private void setRefreshTime2() {
		messageListView.setRefreshTime(new Date());
	}
	
	@Override
	public void initViews() {
		super.initViews();
		rootView = (ViewGroup) View.inflate(getApplicationContext(),
				R.layout.activity_sys_manager, null);
		setContentView(rootView);

		userId = PreferenceHelper.getString(getApplicationContext(), "userId",
				"");
		loginName = PreferenceHelper.getString(getApplicationContext(),
				"loginName", "");

		// 自定义标题栏
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_center))
				.setText(getString(R.string.sys_manager));
		messageIcon = (ImageView) findViewById(R.id.iv_message);

		introduceVideoLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_introduce_video);
		introduceVideoLayout.setOnClickListener(this);

		messageListView = (PullRefreshListView) findViewById(R.id.lv_message);
		donotNotifyLayout = (RelativeLayout) findViewById(R.id.rl_sys_manager_donot_notify);
		donotNotifyLayout.setOnClickListener(this);

		sendMessageButton = (Button) findViewById(R.id.btn_send_message);
		sendMessageButton.setOnClickListener(this);

		this.progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		// The overlay takes every touch while it is visible, so the list cannot be used while a
		// decision request is running.
		this.progressLayout.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The stored value defaults to 1, so the banner is considered only after the value has
		// been set to 0.
		int show_parent_join_tip = PreferenceHelper.getInt(
				getApplicationContext(), "show_parent_join_tip", 1);
		if (show_parent_join_tip == 0) {
			classList = new ClassDao(this).listClasses(userId, 1);
			if (classList != null && classList.size() > 0) {
				donotNotifyLayout.setVisibility(View.VISIBLE);
			} else {
				donotNotifyLayout.setVisibility(View.GONE);
			}
		}

		messageAdapter = new MessageAdapter();
		this.messageListView.setAdapter(messageAdapter);
		this.messageListView.setPullRefreshListener(this);
		this.messageListView.setCanRefresh(true);
		this.messageListView.setCanLoadMore(false);
		messageListView.setOnItemLongClickListener(
				new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// List positions are one more than sysMessages indices: position 0 is
						// ignored and position n copies the content of sysMessages[n - 1].
						if (position > 0) {
							final String content = sysMessages.get(position - 1).content;
							if (content != null) {
								if (tipBubbleView != null) {
									rootView.removeView(tipBubbleView);
									tipBubbleView = null;
								}

								// The bubble is placed at the last window touch point and is added
								// directly to the root view. Tapping it copies the text to the
								// clipboard and removes it.
								tipBubbleView = new BubbleTipUtil(
										SysManagerActivity.this)
										.createCopyBubble(touchX, touchY);
								tipBubbleView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												ClipboardManager cmb = (ClipboardManager) SysManagerActivity.this
														.getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(content);

												rootView.removeView(tipBubbleView);
											}
										});
								rootView.addView(tipBubbleView);
							}
						}

						return true;
					}

				});

		this.messageListView
				.setScrollStateChangedCallback(new PullRefreshListView.ScrollStateListener() {
					@Override
					public void onScrollStateChanged(int scrollState) {
						// A new touch scroll removes any copy bubble.
						if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							if (tipBubbleView != null) {
								rootView.removeView(tipBubbleView);
								tipBubbleView = null;
							}
						}
					}
				});

		// Must be initialized before thumbnails or the big-picture pager call displayImage,
		// displayThumbnail or displayBigImage.
		this.imageLoader = new ImageLoaderHelper(getApplicationContext());
		this.imageLoader.init();

		// 40 dp in pixels, used as both sides of the square scale and as the circle size for the
		// avatar.
		final int avatarSize = commonUtil.dpToPx(getApplicationContext(), 40.0f);

		User user = new UserDao(getApplicationContext()).queryUser(userId);
		if (user != null && user.headerUrl != null) {
			new FileDownloader().loadAvatar(user.headerUrl,
					new FileDownloader.ImageLoadListener() {

						@Override
						public void onLoaded(String imagePath) {
							File file = new File(imagePath);
							if (file.exists()) {
								// The file is decoded, scaled to avatarSize x avatarSize and then
								// cut to a circle. This runs only when the downloaded path exists.
								headerBitmap = commonUtil
										.toCircleBitmap(
												bitmapUtil.scaleBitmap(
														BitmapFactory.decodeFile(imagePath),
														avatarSize, avatarSize),
														avatarSize);
							}
						}

					});
		}

		// Local rows come first, so the list is filled before the network responds.
		loadLocalMessages(0, 1);

		fetchRemoteMessages(0);
	}

	@Override
	public void onStartHook() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvitro.action.sys_msg_received");
		// The filter is rebuilt on each start, but registration happens only once. Senders must
		// hold BROADCAST_PERMISSION for the broadcast to be delivered.
		if (!receiverRegistered) {
			receiverRegistered = true;
			registerReceiver(messageReceiver, filter,
					PermissionConstants.BROADCAST_PERMISSION, null);
		}

		super.onStartHook();
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}


	@Override
	public void releaseResources() {
		// unregisterReceiver throws for a receiver that is not registered, so the exception is
		// swallowed here to let release continue.
		try {
			unregisterReceiver(messageReceiver);
		} catch (Exception e) {
		}

		super.releaseResources();
	}

	/**
	 * Renders sysMessages using two layouts. Rows of type 0 whose from field equals the literal
	 * below use the teacher layout with the avatar. All other rows use the system layout, which
	 * can show a title, accept and refuse buttons and a status label depending on sysMessageType
	 * and applyType.
	 */
	private class MessageAdapter extends BaseAdapter {

		private class TeacherViewHolder {
			ImageView headerImage;
			TextView timeText;
			TextView contentText;
			MyGridView picturesGrid;
		}

		private class SystemViewHolder {
			TextView titleText;
			TextView timeText;

			TextView contentText;

			TextView statusText;
			LinearLayout buttonLayout;

			Button okButton;
			Button cancelButton;

			MyGridView picturesGrid;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two values returned by getItemViewType, so ListView only passes back
			// a recycled view of the same layout and the tag casts below stay valid.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// 教师消息
			if (sysMessages.get(position).sysMessageType == 0
					&& sysMessages.get(position).from.equals("我")) {
				return 0;
			}

			// 系统消息
			return 1;
		}

		@Override
		public int getCount() {
			if (sysMessages != null) {
				return sysMessages.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (sysMessages != null) {
				return sysMessages.get(position);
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
			View view = null;
			SystemViewHolder systemViewHolder = null;
			TeacherViewHolder teacherViewHolder = null;

			// The type is computed once and picks both the layout to inflate and the holder class
			// to cast.
			int itemViewType = getItemViewType(position);
			if (convertView == null) {
				switch (itemViewType) {
				case 0:// 教师消息
					teacherViewHolder = new TeacherViewHolder();

					view = View.inflate(getApplicationContext(),
							R.layout.item_sys_message_teacher, null);
					teacherViewHolder.headerImage = (ImageView) view
							.findViewById(R.id.iv_header);
					teacherViewHolder.timeText = (TextView) view
							.findViewById(R.id.tv_time);
					teacherViewHolder.contentText = (TextView) view
							.findViewById(R.id.tv_contentText);
					teacherViewHolder.picturesGrid = (MyGridView) view
							.findViewById(R.id.gv_pictures);

					// The avatar is applied only when a row is first inflated, not each time it is
					// bound.
					if (headerBitmap != null) {
						teacherViewHolder.headerImage.setImageBitmap(headerBitmap);
					}

					view.setTag(teacherViewHolder);

					break;
				case 1:
					systemViewHolder = new SystemViewHolder();

					// 系统消息
					view = View.inflate(getApplicationContext(),
							R.layout.item_sys_message_sys, null);
					systemViewHolder.titleText = (TextView) view
							.findViewById(R.id.tv_);
					systemViewHolder.timeText = (TextView) view
							.findViewById(R.id.tv_time);
					systemViewHolder.contentText = (TextView) view
							.findViewById(R.id.tv_contentText);
					systemViewHolder.statusText = (TextView) view
							.findViewById(R.id.tv_operateStatus);
					systemViewHolder.buttonLayout = (LinearLayout) view
							.findViewById(R.id.rl_btn);
					systemViewHolder.okButton = (Button) view
							.findViewById(R.id.btn_ok);
					systemViewHolder.cancelButton = (Button) view
							.findViewById(R.id.btn_cancel);
					systemViewHolder.picturesGrid = (MyGridView) view
							.findViewById(R.id.gv_pictures);
					view.setTag(systemViewHolder);
					break;
				}
			} else {
				view = convertView;
				if (itemViewType == 0) {
					teacherViewHolder = (TeacherViewHolder) view.getTag();
				} else if (itemViewType == 1) {
					systemViewHolder = (SystemViewHolder) view.getTag();
				}
			}

			if (itemViewType == 0) {
				// createdTime is in seconds, so it is multiplied by 1000L as a long to get
				// milliseconds. An int product would overflow for values above about 2,147,483.
				teacherViewHolder.timeText
						.setText(timeFormatter
								.formatDate(sysMessages
										.get(position).createdTime * 1000L));

				// Null or empty content hides the text view, so only pictures are shown.
				if (sysMessages.get(position).content != null
						&& !sysMessages.get(position).content.equals("")) {
					teacherViewHolder.contentText.setVisibility(View.VISIBLE);
					teacherViewHolder.contentText
					.setText(PhoneFormatter.buildEmojiText(
							SysManagerActivity.this,
							sysMessages.get(position).content, emojiMap,
							teacherViewHolder.contentText));
				} else {
					teacherViewHolder.contentText.setVisibility(View.GONE);
				}

				if (sysMessages.get(position).noteImgUrl != null
						&& sysMessages.get(position).noteImgUrl.size() > 0) {
					teacherViewHolder.picturesGrid.setVisibility(View.VISIBLE);
					teacherViewHolder.picturesGrid
					.setAdapter(new NoteImageAdapter(
							getApplicationContext(),
							sysMessages
							.get(position).noteImgUrl));
				} else {
					teacherViewHolder.picturesGrid.setVisibility(View.GONE);
				}
			} else if (itemViewType == 1) {
				systemViewHolder.timeText.setText(timeFormatter
						.formatDate(sysMessages.get(position).createdTime * 1000L));
				if (sysMessages.get(position).content != null
						&& !sysMessages.get(position).content.equals("")) {
					systemViewHolder.contentText.setVisibility(View.VISIBLE);
					systemViewHolder.contentText
					.setText(PhoneFormatter.buildEmojiText(
							SysManagerActivity.this,
							sysMessages.get(position).content, emojiMap,
							systemViewHolder.contentText));
				} else {
					systemViewHolder.contentText.setVisibility(View.GONE);
				}

				// Type 0 shows only text and pictures, and type 1, such as the customer-service
				// row, adds the title. Any other type is an application row whose controls depend
				// on applyType.
				if (sysMessages.get(position).sysMessageType == 0) {
					systemViewHolder.titleText.setVisibility(View.GONE);
					systemViewHolder.buttonLayout.setVisibility(View.GONE);
					systemViewHolder.statusText.setVisibility(View.GONE);
				} else if (sysMessages.get(position).sysMessageType == 1) {
					systemViewHolder.titleText.setVisibility(View.VISIBLE);
					systemViewHolder.buttonLayout.setVisibility(View.GONE);
					systemViewHolder.statusText.setVisibility(View.GONE);
				} else {
					systemViewHolder.titleText.setVisibility(View.VISIBLE);
					// applyType 0 is pending, so it shows the buttons. Recycled views get new
					// listeners on every bind so they always act on this position.
					if (sysMessages.get(position).applyType == 0) {
						systemViewHolder.statusText.setVisibility(View.GONE);
						systemViewHolder.buttonLayout.setVisibility(View.VISIBLE);
						systemViewHolder.okButton
						.setOnTouchListener(new ScaleTouchListener());
						systemViewHolder.cancelButton
						.setOnTouchListener(new ScaleTouchListener());

						systemViewHolder.okButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Accept passes 1 and refuse passes 2. The row's applyNum is sent
								// as the student-name argument.
								processJoinApply(
										position,
										sysMessages.get(position).messageId,
										sysMessages.get(position).applyNum,
										sysMessages.get(position).classId,
										sysMessages.get(position).messageMold, 1);
							}

						});

						systemViewHolder.cancelButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								processJoinApply(
										position,
										sysMessages.get(position).messageId,
										sysMessages.get(position).applyNum,
										sysMessages.get(position).classId,
										sysMessages.get(position).messageMold, 2);
							}

						});
					} else {
						systemViewHolder.buttonLayout.setVisibility(View.GONE);
						systemViewHolder.statusText.setVisibility(View.VISIBLE);
						// applyType 1 shows "received" and 2 shows "refused". Anything else,
						// including the 3 set when the server rejects a decision, shows "expired".
						if (sysMessages.get(position).applyType == 1) {// 已接受
							systemViewHolder.statusText
							.setText(getResources()
									.getString(R.string.received));
							systemViewHolder.statusText.setTextColor(Color
									.parseColor("#1fbf69"));
						} else if (sysMessages.get(position).applyType == 2) {// 已拒绝
							systemViewHolder.statusText
							.setText(getResources()
									.getString(R.string.refused));
							systemViewHolder.statusText.setTextColor(Color
									.parseColor("#f85757"));
						} else {
							systemViewHolder.statusText
							.setText(getResources().getString(
									R.string.expired));
							systemViewHolder.statusText.setTextColor(Color
									.parseColor("#ACACAC"));
						}
					}
				}

				// The picture grid gets a new NoteImageAdapter on each bind, and is hidden when
				// the row has no pictures.
				if (sysMessages.get(position).noteImgUrl != null
						&& sysMessages.get(position).noteImgUrl.size() > 0) {
					systemViewHolder.picturesGrid.setVisibility(View.VISIBLE);
					systemViewHolder.picturesGrid
					.setAdapter(new NoteImageAdapter(
							getApplicationContext(),
							sysMessages
							.get(position).noteImgUrl));
				} else {
					systemViewHolder.picturesGrid.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh asks for rows relative to the current top row; with an empty list it
		// does a full load.
		if (sysMessages != null && sysMessages.size() > 0) {
			fetchRemoteMessages(sysMessages.get(0).createdTime);
		} else {
			fetchRemoteMessages(0);
		}
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Opens the viewer for imageFiles, starting at loadPosition. It keeps the press point for the
	 * later close, grows the viewer from that point over 500 ms, and builds one dot and one page
	 * for each image. The pages list is shared with the adapter, so pages that destroyItem
	 * replaces are the same ones onPageSelected reads. Dots from a previous opening are removed
	 * only when the close animation ends.
	 */
	public void showBigPic(int originX, int originY,
			ArrayList<ImageFile> imageFiles, int loadPosition) {
		this.originX = originX;
		this.originY = originY;

		bigPicShowing = true;
		bigPicLayout = SysManagerActivity.this
				.findViewById(R.id.rl_browse_bigpic);
		viewPager = (ViewPager) SysManagerActivity.this
				.findViewById(R.id.viewPager);
		indicatorGroup = (RadioGroup) SysManagerActivity.this
				.findViewById(R.id.radioGroup);

		final List<FrameLayout> pages = new ArrayList<FrameLayout>();

		// Mirror of the close animation: it scales from 0 to 1 around the same absolute pivot.
		Animation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.ABSOLUTE,  originX,
                Animation.ABSOLUTE,originY);
		scaleAnim.setDuration(500);
		bigPicLayout.startAnimation(scaleAnim);
		bigPicLayout.setVisibility(View.VISIBLE);

		for (int i = 0; i < imageFiles.size(); i++) {
			indicatorGroup.addView(createIndicatorDot());
			pages.add(createPicPage(originX, originY));
		}

		bigPicAdapter = new PicturePagerAdapter(imageFiles, pages);
		viewPager.setAdapter(bigPicAdapter);
		// On each page change, the matching dot is checked, the page's zoom matrix is reset, and
		// the progress bar is shown unless the image tag is "show".
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((RadioButton) indicatorGroup.getChildAt(position))
						.setChecked(true);
				((ZoomImageView) ((FrameLayout) pages.get(position))
						.getChildAt(0)).updateMatrix();
				if (((ZoomImageView) ((FrameLayout) pages.get(position))
						.getChildAt(0)).getTag().equals("show")) {
					((ProgressBar) pages.get(position).getChildAt(1))
							.setVisibility(View.GONE);
				} else {
					((ProgressBar) pages.get(position).getChildAt(1))
							.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// When the initial item is already current, no page change is reported, so the dot and
		// progress state for loadPosition are also set directly below.
		viewPager.setCurrentItem(loadPosition);

		if (indicatorGroup != null
				&& indicatorGroup.getChildAt(loadPosition) != null) {
			((RadioButton) indicatorGroup.getChildAt(loadPosition))
					.setChecked(true);
		}

		if (((ZoomImageView) ((FrameLayout) pages.get(loadPosition))
				.getChildAt(0)).getTag().equals("show")) {
			((ProgressBar) pages.get(loadPosition).getChildAt(1))
					.setVisibility(View.GONE);
		} else {
			((ProgressBar) pages.get(loadPosition).getChildAt(1))
					.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Serves the prebuilt pages. instantiateItem starts the large-image load into the page's
	 * ZoomImageView and hides that page's progress bar when the bitmap arrives.
	 */
	public class PicturePagerAdapter extends PagerAdapter {
		private List<FrameLayout> pageViews;
		ArrayList<ImageFile> imageFiles;

		public PicturePagerAdapter(ArrayList<ImageFile> imageFiles,
				List<FrameLayout> pageViews) {
			this.imageFiles = imageFiles;
			this.pageViews = pageViews;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			imageLoader.displayBigImage(imageFiles.get(position).bigUrlHttp,
					(ZoomImageView) pageViews.get(position).getChildAt(0),
					new ImageLoaderHelper.BitmapLoadedListener() {

						@Override
						public void onBitmapLoaded(Bitmap loadedBitmap) {
							((ProgressBar) pageViews.get(position).getChildAt(1))
									.setVisibility(View.GONE);
						}

					});

			// The page object is the view itself, which is why isViewFromObject compares by
			// identity.
			container.addView(pageViews.get(position), 0);

			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The destroyed page is replaced in place with a fresh "loading" page, so the page
			// count stays the same and a revisited image loads again from the start.
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createPicPage(originX, originY));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Fills a message's picture grid with square thumbnails. A press records the screen point that
	 * the viewer later grows from, and a click opens the viewer at that image.
	 */
	public class NoteImageAdapter extends BaseAdapter {
		private Context context;
		private int itemSize;
		private ArrayList<ImageFile> imageFiles;

		public NoteImageAdapter(Context context, ArrayList<ImageFile> imageFiles) {
			this.context = context;
			this.imageFiles = imageFiles;

			// Side length is (screen width - 20 px - 152 dp) / 3 with integer division. For
			// example, 1080 px at density 3 gives (1080 - 20 - 456) / 3 = 201 px.
			itemSize = (getWindowManager().getDefaultDisplay().getWidth() - 20 - commonUtil
					.dpToPx(context, 152.0f)) / 3;
		}

		@Override
		public int getCount() {
			if (imageFiles != null) {
				return imageFiles.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (imageFiles != null) {
				return imageFiles.get(position);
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
			View view = null;
			ImageViewHolder imageViewHolder = null;
			if (convertView == null) {
				imageViewHolder = new ImageViewHolder();
				view = View.inflate(context, R.layout.noteimgitem, null);
				imageViewHolder.imageView = (ImageView) view
						.findViewById(R.id.iv_memo_pic);
				view.setTag(imageViewHolder);
			} else {
				view = convertView;
				imageViewHolder = (ImageViewHolder) view.getTag();
			}

			imageViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					itemSize, itemSize);
			imageViewHolder.imageView.setLayoutParams(params);

			if (this.imageFiles.get(position) != null) {
				// A non-empty originalUrl is shown with displayThumbnail; otherwise smallUrlHttp
				// is loaded.
				if (imageFiles.get(position).originalUrl != null
						&& !imageFiles.get(position).originalUrl.equals("")) {
					imageLoader.displayThumbnail(
							imageFiles.get(position).originalUrl,
							imageViewHolder.imageView, null);
				} else {
					imageLoader.displayImage(
							imageFiles.get(position).smallUrlHttp,
							imageViewHolder.imageView);
				}
			}

			imageViewHolder.imageView
					.setOnTouchListener(new OnTouchListener() {

						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Raw screen coordinates are stored on press, and false is returned so
							// the click still fires and opens the viewer from that point.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								originX = (int) event.getRawX();
								originY = (int) event.getRawY();
							}
							return false;
						}
					});

			imageViewHolder.imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showBigPic(originX, originY,
							imageFiles, position);

				}

			});

			return view;
		}

		public class ImageViewHolder {
			ImageView imageView;
		}
	}

	@Override
	public void reportPageView(Context target) {
		PageLogApi.logPage(target, "The teacher said the team");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every press is recorded before normal dispatch, so the coordinates are current by the
		// time a long-click handler reads them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_message:
			Intent intent = new Intent(SysManagerActivity.this,
					CreateSysMessageActivity.class);
			// Request code 15 matches the check in onActivityResult, which appends the new rows
			// when the activity returns.
			startActivityForResult(intent, 15);
			break;
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_introduce_video:
			startActivity(new Intent(this, CommonProblemActivity.class));
			break;
		case R.id.rl_sys_manager_donot_notify:
			showParentJoinDialog();
			break;
		}
	}
}
