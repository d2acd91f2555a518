package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PhoneSmsHelper;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 私信详情
 */
public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {

	private ViewGroup rootLayout;
	/** 尺寸转换及键盘工具 */
	private AndroidUtils deviceInfoHelper = new AndroidUtils();

	/** 标题 */
	private TextView nameText;
	/** 家长号码 */
	private TextView parentNumberText;
	/** 消息列表（下拉刷新） */
	private PullToRefreshListView messageList;
	/** 回复选项 */
	private CheckBox anonymousCheckBox;
	/** 语音按钮 */
	private ImageView voiceButton;
	/** 文字输入框 */
	private EditText inputEdit;
	/** 按住录音 */
	private TextView audioHintText;
	/** 表情按钮 */
	private ImageView expressionButton;
	/** 表情面板 */
	private RelativeLayout expressionLayout;
	/** 表情分页控件 */
	private ViewPager emojiPager;
	/** 表情分页适配器 */
	private FacePagerAdapter emojiPagerAdapter;
	/** 表情指示器 */
	private RadioGroup emojiTabs;
	/** 附件面板 */
	private LinearLayout attachmentLayout;
	/** 相册按钮 */
	private TextView nameText2;
	/** 拍照按钮 */
	private TextView cameraText;
	/** 视频按钮 */
	private TextView timeText;
	/** 文件按钮 */
	private TextView fileText;
	/** 无记录提示图 */
	private ImageView attachButton;
	/** 发送按钮 */
	private Button sendButton;
	/** 添加按钮 */
	private ImageView addButton;
	ImageView currentImageView;
	private ViewPager imagePager;
	private TextView pageText;
	private Bitmap selectedBitmap;

	/** 登录名 */
	private String accessToken;
	/** 用户ID */
	private String schoolId;
	/** 拨打的号码 */
	private String deviceId;
	/** 录音手势状态 1正常 2手指上移 */
	int chatMode = 1;
	/** 消息适配器 */
	private ChatAdapter messageAdapter;
	/** 尺寸相关变量 */
	private int audioWidthPerSecond, audioPosition, playingState, audioItemWidth,
			currentAudioIndex;
	/** 40dp、4dp 对应的像素值 */
	private int avatarSizePx, pageSize;
	private String draftText2 = "";
	/** 图片加载 */
	private ImageLoaderHelper chatSession;
	/** 文件下载 */
	private FileDownloader imageLoader;
	/** (屏幕宽度-160dp)/3 */
	private int expressionSpacingLarge;
	/** 弹窗工具 */
	private PopupWindowHelper audioPlayer;

	@Override
	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	public void initViews() {
		super.initViews();
		// Inflated without a parent and then set as the content view. Every findViewById below
		// depends on this coming first.
		rootLayout = (ViewGroup) View.inflate(getApplicationContext(),
				R.layout.activity_private_chat, null);
		setContentView(rootLayout);
		// Both values fall back to "" when the preference is missing.
		schoolId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		accessToken = PreferenceHelper.getString(getApplicationContext(), "loginName", "");
		findViewById(R.id.rl_back).setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.tv_title_center);
		parentNumberText = (TextView) findViewById(R.id.tv_parent_number);
		parentNumberText.setOnClickListener(this);
		messageList = (PullToRefreshListView) findViewById(R.id.lv_message);
		anonymousCheckBox = (CheckBox) findViewById(R.id.cb_reply);
		voiceButton = (ImageView) findViewById(R.id.iv_chat_voice);
		voiceButton.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.et_chat);
		audioHintText = (TextView) findViewById(R.id.tv_chat_audio);
		expressionButton = (ImageView) findViewById(R.id.iv_chat_expresion);
		expressionButton.setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.iv_chat_add);
		addButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);
		expressionLayout = (RelativeLayout) findViewById(R.id.rl_expression);

		emojiPager = (ViewPager) findViewById(R.id.vp_expression);
		emojiTabs = (RadioGroup) findViewById(R.id.rg_expression);
		attachmentLayout = (LinearLayout) findViewById(R.id.ll_attachment);
		nameText2 = (TextView) findViewById(R.id.tv_chat_pic);
		nameText2.setOnClickListener(this);
		cameraText = (TextView) findViewById(R.id.tv_chat_camera);
		cameraText.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.tv_chat_video);
		timeText.setOnClickListener(this);
		fileText = (TextView) findViewById(R.id.tv_chat_file);
		fileText.setOnClickListener(this);
		attachButton = (ImageView) findViewById(R.id.iv_no_record_student);
		imageLoader = new FileDownloader();
		audioPlayer = new PopupWindowHelper(this);
		avatarSizePx = deviceInfoHelper.dpToPx(getApplicationContext(), 40.0F);
		pageSize = deviceInfoHelper.dpToPx(getApplicationContext(), 4.0F);
		messageAdapter = new ChatAdapter();
		messageList.setAdapter(messageAdapter);
		messageList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout barLayout = messageList.getLoadingLayoutProxy(true, false);
		barLayout.setPullLabel("下拉刷新");
		barLayout.setRefreshingLabel("正在刷新..");
		barLayout.setReleaseLabel("放开刷新");
		messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passes the first message's noteAddTime, or 0 when the list is null or empty.
				if (getChatMessages(PrivateChatActivity.this) != null && getChatMessages(PrivateChatActivity.this).size() > 0) {
					updateRecordTime(PrivateChatActivity.this, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(0)).noteAddTime);
				} else {
					updateRecordTime(PrivateChatActivity.this, 0);
				}
			}
		});

		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Closes the panel returned by getInputBar and resets the expression icon,
					// then hides the bottom panel, so the keyboard does not show together with
					// either one.
					if (getInputBar(PrivateChatActivity.this).getVisibility() == View.VISIBLE) {
						getInputBar(PrivateChatActivity.this).setVisibility(View.GONE);
						getFaceButton(PrivateChatActivity.this).setBackgroundResource(R.drawable.bg_icon_chat_expression);
					}
					if (getBottomPanel(PrivateChatActivity.this).getVisibility() == View.VISIBLE) {
						getBottomPanel(PrivateChatActivity.this).setVisibility(View.GONE);
					}
					if (getMessageInput(PrivateChatActivity.this).getText().toString().length() > 0) {
						getVoiceButton(PrivateChatActivity.this).setVisibility(View.GONE);
						getSendButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
					} else {
						getVoiceButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
						getSendButton(PrivateChatActivity.this).setVisibility(View.GONE);
					}
				}

			}
		});
		// A tap that moves focus into the field fires only the focus listener. Later taps on a
		// field that is already focused fire only this listener, so both run the same steps.
		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getInputBar(PrivateChatActivity.this).getVisibility() == View.VISIBLE) {
					getInputBar(PrivateChatActivity.this).setVisibility(View.GONE);
					getFaceButton(PrivateChatActivity.this).setBackgroundResource(R.drawable.bg_icon_chat_expression);
				}
				if (getBottomPanel(PrivateChatActivity.this).getVisibility() == View.VISIBLE) {
					getBottomPanel(PrivateChatActivity.this).setVisibility(View.GONE);
				}
				if (getMessageInput(PrivateChatActivity.this).getText().toString().length() > 0) {
					getVoiceButton(PrivateChatActivity.this).setVisibility(View.GONE);
					getSendButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
				} else {
					getVoiceButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
					getSendButton(PrivateChatActivity.this).setVisibility(View.GONE);
				}
			}
		});
		inputEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void onAfterChanged(Editable s) {
				// The send button is shown only while the text is non-empty. Otherwise the voice
				// button takes its place.
				if (s.length() > 0) {
					getVoiceButton(PrivateChatActivity.this).setVisibility(View.GONE);
					getSendButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
				} else {
					getVoiceButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
					getSendButton(PrivateChatActivity.this).setVisibility(View.GONE);
				}
			}
		}));
		inputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_DOWN, so one press does not remove two tags.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					String content = getMessageInput(PrivateChatActivity.this).getText().toString();
					// Deletes a whole trailing tag in one key press. For "ab[x]", l is 2, and if
					// isEmojiTag accepts "[x]" the text becomes "ab" and the key is consumed. In
					// all other cases false is returned, so the normal single-character delete
					// runs.
					if (content.endsWith("]")) {
						int l = content.lastIndexOf("[");
						// 删除键一次删掉整个表情标记
						if (l >= 0) {
							String subContent = content.substring(l, content.length());
							boolean retValue = PhoneFormatter.isEmojiTag(subContent);
							if (retValue) {
								content = content.substring(0, l);
								getMessageInput(PrivateChatActivity.this).setText(content);
								getMessageInput(PrivateChatActivity.this).setSelection(content.length());
								return true;
							}
						}
					}
				}
				return false;
			}
		});
		audioHintText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					finishRecording(PrivateChatActivity.this);
					break;
				case MotionEvent.ACTION_UP:
					if (isRecording(PrivateChatActivity.this)) {
						// Elapsed seconds are counted from a 60-second countdown. For example, a
						// countdown of 45 gives audioTime 15.
						getCurrentAudio(PrivateChatActivity.this).audioTime = 60 - getRecordCountdown(PrivateChatActivity.this);
						// Mode 2, where the finger has moved up, ends with refreshItem(..., 1),
						// the same call as ACTION_CANCEL, whatever the length.
						if (chatMode == 2) {
							refreshItem(PrivateChatActivity.this, 1);
						} else {
							// Recordings shorter than 1 second go to refreshItem(..., 2) instead
							// of being handled as a finished recording.
							if (getCurrentAudio(PrivateChatActivity.this).audioTime < 1) {
								refreshItem(PrivateChatActivity.this, 2);
							} else {
								handleRecordAction(PrivateChatActivity.this, 1);
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Shifts the touch Y down by 100dp, so currY < 0 only once the finger is more
					// than 100dp above the top of the hint view. For example, at density 3, y =
					// -350px gives -350 + 300 = -50, which switches to mode 2.
					int currY = (int) event.getY() + getDisplayUtil(PrivateChatActivity.this).dpToPx(getApplicationContext(), 100.0F);
					if (currY < 0) {
						// Changes chatMode only when the finger crosses the threshold, so
						// updateRecordingState runs once per crossing and not on every move event.
						if (chatMode == 1) {
							chatMode = 2;
							updateRecordingState(PrivateChatActivity.this, 0, 2, -1L);
						}
					} else {
						if (chatMode == 2) {
							chatMode = 1;
							updateRecordingState(PrivateChatActivity.this, 0, 1, -1L);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					refreshItem(PrivateChatActivity.this, 1);
					break;
				}
				// Returning true for every action keeps MOVE, UP and CANCEL events coming after
				// DOWN.
				return true;
			}
		});
		chatSession = new ImageLoaderHelper(getApplicationContext());
		chatSession.init();
		// Integer division truncates. With a width of 1080px at density 3: (1080 - 480) / 3 = 200.
		expressionSpacingLarge = (getWindowManager().getDefaultDisplay().getWidth() - deviceInfoHelper.dpToPx(
				getApplicationContext(), 160.0F)) / 3;
		// With the same screen: (1080 - 498) / 3 = 194.
		audioWidthPerSecond = (getWindowManager().getDefaultDisplay().getWidth() - deviceInfoHelper.dpToPx(
				getApplicationContext(), 166.0F)) / 3;
		// With the same screen: 1080 - 750 = 330.
		audioPosition = getWindowManager().getDefaultDisplay().getWidth()
				- deviceInfoHelper.dpToPx(getApplicationContext(), 250.0F);
		playingState = deviceInfoHelper.dpToPx(getApplicationContext(), 4.0F);
		audioItemWidth = deviceInfoHelper.dpToPx(getApplicationContext(), 6.0F);
		// Runs last, after the adapter and the size fields have been set.
		loadStudentInfo();
	}

	@Override
	public void releaseResources() {
		try {
			// unregisterReceiver throws if the receiver is not registered. That exception is
			// swallowed so that the video player and super are still released.
			unregisterReceiver(replyReceiver);
		} catch (Exception ex) {
		}
		VideoPlayerManager.getInstance().release();
		super.releaseResources();
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onPermissionGranted(int callbackCode) {
		super.onPermissionGranted(callbackCode);
		// Each permission request code resumes its own pending action once the permission is
		// granted.
		if (callbackCode == 3) {
			launchCamera();
		} else if (callbackCode == 2) {
			openImagePicker();
		} else if (callbackCode == 29) {
			openCamera();
		} else if (callbackCode == 31) {
			// Code 31 switches to voice input. It shows the hold-to-record hint, hides the text
			// field and keyboard, closes the expression and attachment panels, and swaps the send
			// button back to the add button.
			voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_keyboard);
			audioHintText.setVisibility(View.VISIBLE);
			inputEdit.setVisibility(View.GONE);
			deviceInfoHelper.hideKeyboard(PrivateChatActivity.this);
			if (expressionLayout.getVisibility() == View.VISIBLE) {
				expressionLayout.setVisibility(View.GONE);
				expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
			}
			if (sendButton.getVisibility() == View.VISIBLE) {
				sendButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			}
			if (attachmentLayout.getVisibility() == View.VISIBLE) {
				attachmentLayout.setVisibility(View.GONE);
			}
		} else if (callbackCode == 35) {
			PhoneSmsHelper phoneSmsHelper = new PhoneSmsHelper();
			// Calls the number held in deviceId.
			phoneSmsHelper.callPhone(PrivateChatActivity.this, deviceId);
		}
	}

	@Override
	public void logPageView(Context context) {
		PageLogApi.logPage(context, "Private letter dialogue list");
	}

	/**
	 * 聊天内容适配器
	 */
	class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// getItemViewType reads the list without a null check. It is only reached when
			// getCount is above 0.
			if (getChatMessages(PrivateChatActivity.this) != null) {
				return getChatMessages(PrivateChatActivity.this).size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (getChatMessages(PrivateChatActivity.this) != null) {
				return getChatMessages(PrivateChatActivity.this).get(position);
			}
			return null;
		}

		// 设置listview的条目类型
		@Override
		public int getItemViewType(int position) {
			// Revoked messages (revoke == 1) always use type 3, whatever the sender or content.
			// Otherwise "我" marks my own messages (types 0, 2, 5) and every other sender gets the
			// mirrored types (1, 4, 6). from must be non-null, and noteAnnexList must be non-null
			// whenever noteText is null or empty.
			if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).revoke == 1) {
				return 3;
			} else {
				if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from.equals("我")) {// 当发送人为我的时候
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).messageType == 2) {
						return 2;
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText == null
							|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText.equals("")) {// 如果内容为空
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl == null
								|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() == 0) {
							if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list == null
									|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.size() == 0)) {
								return 0;
							} else {
								if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl == null || ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
										position)).noteAnnexList.noteFileUrl.size() == 0)) {
									return 0;
								} else {
									// 仅有一条语音附件
									if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl == null || ((PrivateChat) getChatMessages(
											PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() != 1)) {
										return 5;
									} else {
										return 0;
									}
								}
							}
						} else {
							return 0;
						}
					} else {// 文字
						return 0;
					}
				} else {// 家长
					// For other senders the special messageType is 3 (type 4), not 2 as on my
					// side.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).messageType == 3) {
						return 4;
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText == null
							|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText.equals("")) {// 如果内容为空
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl == null
								|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() == 0) {
							if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list == null
									|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.size() == 0)) {
								return 1;
							} else {
								if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl == null || ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
										position)).noteAnnexList.noteFileUrl.size() == 0)) {
									return 1;
								} else {
									// 仅有一条语音附件
									if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl == null || ((PrivateChat) getChatMessages(PrivateChatActivity.this)
											.get(position)).noteAnnexList.noteAudioUrl.size() != 1)) {
										return 6;
									} else {
										return 1;
									}
								}
							}
						} else {
							return 1;
						}
					} else {// 文字
						return 1;
					}
				}
			}

		}

	}

}
