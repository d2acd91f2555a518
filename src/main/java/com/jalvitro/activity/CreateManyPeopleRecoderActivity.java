package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.media.BooleanListener;
import app.media.RemoveListener;

import com.jalvitro.adapter.PhraseAdapter;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.getdata.NoteUpdater;
import com.jalvitro.getdata.NoteUploader;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.ShareMessageApi;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.FileUtils;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.MyVideoPlayer;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.jalvitro.wheel.DatePicker;
import com.jalvitro.wheel.NumPicker;
import com.jalvitro.wheel.TimePicker;
import com.jalvitro.wheel.WheelItem;
import com.jalvitro.xwidget.ToastPopup;
import com.umeng.analytics.MobclickAgent;

import constants.FileIconMapper;
import constants.PermissionConstants;
import constants.StorageUtil;
import constants.TempFileHolder;

import app.db.AudioRelationDao;
import app.db.ClassDao;
import app.db.CommonPhraseDao;
import app.db.FileRelationDao;
import app.db.PicRelationDao;
import app.db.RecordDao;
import app.db.StudentDao;
import app.db.VideoRelationDao;

import app.notice.NoticeMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most tappable views share the single onClick switch below; onLayoutChange re-runs the first-run
 * bubble tips whenever a view's bottom edge moves.
 */
public class CreateManyPeopleRecoderActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

	private RelativeLayout warningLayout;
	private TextView warningText;

	private TextView titleView, timeView, readEndTimeView, speakText, manyDayText,//
			invalidTipView, pressHint;

	private TextView sendView;

	private ImageButton keyboardButton;
	private MyEditText contentEdit;

	private CheckBox urgentCheckBox, signCheckBox;
	private ImageView cancelButton, helpIcon;

	private RelativeLayout urgentTimeLayout, speakLayout, manyDayLayout, audioPanel, timeLayout, loadingLayer;

	private RelativeLayout voiceButton;
	private ImageView speakIcon, audioPanelIcon;

	private MyListView audioListView;

	/**
	 * Voice clips attached to the note, capped at three by the press-to-talk handler; the clip
	 * being recorded is already in this list with isRecoding set, so it counts toward the cap.
	 */
	private final ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
	/**
	 * Clip created by beginRecording; stopRecording, cancelRecording and the handler's timeout
	 * branch all work on it, so it must exist before any of them runs.
	 */
	AudioFile currentAudio;

	private MyGridView picGrid;

	private PopupWindowHelper popupHelper;
	private AudioListAdapter audioAdapter;
	private ImageGridAdapter imageAdapter;

	/**
	 * Send time in whole seconds since the epoch, captured when sendRecord starts and passed to
	 * the update and add APIs.
	 */
	private int requestTime;
	/**
	 * Set from the picker's "original" result flag; only when it is true and images exist does the
	 * send button collect new image names for the image-key upload path.
	 */
	private boolean originalImages2;
	/**
	 * timingFlag becomes 1 at send when a scheduled time is set; manyDayCount is the repeat-day
	 * count from the number picker, default 1; signatureFlag mirrors the sign checkbox at send
	 * time.
	 */
	private int timingFlag = 0, manyDayCount = 1, signatureFlag;
	/**
	 * urgentFlag is the string "1" while the urgent checkbox is checked and "0" otherwise;
	 * classIds, teacherIds and studentIds are only filled and sent in many_people mode.
	 */
	private String userId, urgentFlag = "0", classIds, teacherIds, studentIds;

	private final Calendar calendar = Calendar.getInstance();
	MyVideoPlayer videoPlayer;

	/**
	 * Images shown in the grid. New entries carry isNew and a local originalUrl; in update and
	 * many_people mode this field becomes the record's own msgImgUrl list, so grid edits change
	 * that list directly.
	 */
	private ArrayList<ImageFile> imageList = new ArrayList<ImageFile>();
	private String noteText = "";

	/**
	 * Tracks attachments that already existed on the server and were removed while editing:
	 * deletedFileIds gathers comma-terminated ids (for example "12,34,") for images, audio, the
	 * video and the file and goes to the update API, while the two lists hold local row ids that
	 * saveSentRecord deletes.
	 */
	private final ArrayList<Integer> deletedImageIds = new ArrayList<Integer>();
	private final ArrayList<Integer> deletedAudioIds = new ArrayList<Integer>();
	private final StringBuffer deletedFileIds = new StringBuffer();

	private AndroidUtils displayUtil;
	private ImageLoaderHelper imageLoader;

	private final TextTipHelper tipHelper = new TextTipHelper();

	VideoFile videoFile;

	private final TimeUtils dateFormatter = new TimeUtils();
	/**
	 * timingMillis is the scheduled send time in epoch milliseconds, 0 meaning send now;
	 * readEndMillis is the urgent read deadline, reset to 0 when the urgent box is unchecked.
	 */
	private long timingMillis, readEndMillis;

	/**
	 * True while the emoji panel is hidden and the button shows the emoji icon; false while the
	 * panel is open and the button shows the keyboard icon.
	 */
	private boolean expressionMode = true;
	private RelativeLayout expressionPanel;
	private ViewPager expressionPager;
	private RadioGroup expressionIndicator;

	private RelativeLayout fileLayout;
	private ImageView fileIcon, removeFileIcon;
	private TextView fileNameText, fileSizeText;

	/**
	 * recording is true between beginRecording and stop or cancel; sending blocks a second
	 * sendRecord until a callback clears it; manyDayEnabled records whether the repeat-days box
	 * was checked in the schedule picker.
	 */
	private boolean recording = false;
	private boolean sending = false;
	private boolean manyDayEnabled = false;

	/**
	 * Time picker state shared between showTimePicker and its wheel listeners; month is 1-based
	 * (Calendar month plus 1) and minute is rounded down to a multiple of ten when the picker
	 * opens.
	 */
	private int year, month, day, hourOfDay, minute;
	private String timeText;
	/**
	 * Starts as an empty Record for "add"; replaced by the record from the intent in "update" and
	 * "many_people" mode, whose noteFileUrl lists then back the attachments.
	 */
	private Record record = new Record();
	private String requestType;
	private ArrayList<Student> students;

	private ViewGroup rootView;

	/**
	 * True while the full-screen image viewer is open; checked by the back key and the image tap
	 * handler before closing it.
	 */
	private boolean bigPicShowingFlag = false;

	/**
	 * Comma-joined student ids and names built in readIntentData, for example ids 11, 12 and 13
	 * become "11,12,13"; the ids go to the add API and the names to saveReplyRecord.
	 */
	private final StringBuffer recipientIds = new StringBuffer();
	private final StringBuffer recipientNames = new StringBuffer();

	/**
	 * Video returned by the image picker; together with isVideo it makes the send button take the
	 * video-key upload path instead of the image paths.
	 */
	private ImageItem selectedVideo;
	private boolean isVideo;

	/**
	 * Start index of the fragment used for phrase lookup. While phraseSuppressed is true every
	 * caret move updates cursorPosition; while a suggestion list is showing it stays fixed, so the
	 * text between it and the caret grows as the user keeps typing. phraseEnabled is cleared just
	 * before a chosen phrase is inserted and set again after every text change.
	 */
	int cursorPosition = 0;
	PopupWindow phrasePopup;
	boolean phraseSuppressed = false, phraseEnabled = true;

	/**
	 * recordTimer ticks the recording countdown once a second; speakTimer posts list redraws while
	 * a clip plays and is cancelled in releaseResources.
	 */
	private Timer recordTimer;

	private Timer speakTimer;

	/**
	 * Millisecond durations: 40 minutes is the picker's default start, 30 minutes the least lead a
	 * picked time may have, 20 minutes the least lead allowed at send, and 10 minutes the least
	 * gap between schedule and deadline.
	 */
	long fortyMinutesMillis = 2400000L, thirtyMinutesMillis = 1800000L//
			, twentyMinutesMillis = 1200000L, tenMinutesMillis = 600000L;

	/**
	 * Milliseconds from now to the earliest time the picker wheels offer; set each time
	 * showTimePicker runs.
	 */
	long timeOffset;

	BubbleTipAnimator bubbleTip = new BubbleTipAnimator();

	/**
	 * Seconds left in the current recording; starts at 60, is decremented by recordTimer, and is
	 * reset to 60 when a recording stops or is cancelled. A clip's length is 60 minus this value.
	 */
	private int countdown = 60;

	private View bigPicLayer;
	private RadioGroup bigPicIndicator;
	private ViewPager bigPicPager;
	private PreviewPagerAdapter previewAdapter;
	/**
	 * Raw screen coordinates of the last touch on a grid image, used as the pivot of the viewer's
	 * open and close zoom animations.
	 */
	private int originX, originY;

	/**
	 * Message codes: 1 to 60 update the recording countdown text, 0 or below means the 60 seconds
	 * ran out, 500 redraws the audio list during playback and 200 closes the screen after a
	 * successful send.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Countdown ticks are only drawn while recording; for example 60 shows "01:00", 12
			// shows "00:12" and 7 shows "00:07". A late tick that arrives after recording ended
			// falls through and matches neither 500 nor 200, so it is ignored.
			if (recording) {
				if (msg.what > 0 && msg.what <= 60) {
					if (msg.what >= 60) {
						speakText.setText("01:00");
					} else if (msg.what >= 10) {
						speakText.setText("00:" + msg.what);
					} else {
						speakText.setText("00:0" + msg.what);
					}
					return;
				}
			}
			// Zero or below is sent by recordTimer after 60 decrements, so the clip is stored at
			// the full 60 seconds and stopped.
			if (msg.what <= 0) {
				currentAudio.audioTime = 60;
				stopRecording();
				return;
			}
			if (msg.what == 500) {
				audioAdapter.notifyDataSetChanged();
			} else if (msg.what == 200) {
				finish();
			}
		}
	};

	/**
	 * Reports this screen to the page-log API under a fixed name each time the base class asks.
	 */
	@Override
	public void reportPageView(Context context) {
		PageLogApi.logPage(context, "Sending multiplayer messages");
	}

	/**
	 * Page start and end are reported to the analytics agent in the resume and pause hooks.
	 */
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	/**
	 * Cancels the playback redraw timer so it stops posting 500 messages once the screen releases
	 * its resources.
	 */
	@Override
	public void releaseResources() {
		if (speakTimer != null) {
			speakTimer.cancel();
			speakTimer = null;
		}
		super.releaseResources();
	}

	/**
	 * Stops voice playback and pauses the video player whenever the screen is no longer visible.
	 */
	@Override
	public void onStopHook() {
		super.onStopHook();
		VoiceManager.getInstance(getApplicationContext()).stopPlaying();
		VideoPlayerManager.getInstance().pause();
	}

	/**
	 * Inflates the layout, binds each view and its listener, then calls setupContent last, because
	 * that step reads the intent and fills these views.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initViews() {
		super.initViews();

		rootView = (ViewGroup) View.inflate(getApplicationContext(), com.jalvitro.R.layout.activity_create_recoder, null);

		setContentView(rootView);

		// Current user id from preferences, defaulting to an empty string; it keys the phrase
		// lookups and every local database call.
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");

		findViewById(com.jalvitro.R.id.rl_back).setOnClickListener(this);

		titleView = (TextView) findViewById(com.jalvitro.R.id.tv_title_center);

		sendView = (TextView) findViewById(com.jalvitro.R.id.tv_create_recoder_send);
		sendView.setOnClickListener(this);
		// A long press on send opens the schedule picker (type 2) instead of sending; the handler
		// returns true so the long press is consumed.
		sendView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 如果是群发消息，则不支持。
				if (!requestType.equals("many_people")) {
					showTimePicker(2);
				}
				return true;
			}
		});

		keyboardButton = (ImageButton) findViewById(com.jalvitro.R.id.ib_keyboardOrExpression);
		keyboardButton.setOnClickListener(this);

		expressionPanel = (RelativeLayout) findViewById(com.jalvitro.R.id.rl_expression);
		expressionPager = (ViewPager) findViewById(com.jalvitro.R.id.vp_expression);
		expressionIndicator = (RadioGroup) findViewById(com.jalvitro.R.id.rg_expression);

		contentEdit = (MyEditText) findViewById(com.jalvitro.R.id.et_content);

		voiceButton = (RelativeLayout) findViewById(com.jalvitro.R.id.rl_iv_voice);
		voiceButton.setOnClickListener(this);

		audioListView = (MyListView) findViewById(com.jalvitro.R.id.ll_audios);

		urgentCheckBox = (CheckBox) findViewById(com.jalvitro.R.id.cb_urgent_notice);

		urgentTimeLayout = (RelativeLayout) findViewById(com.jalvitro.R.id.rl_readTime);
		urgentTimeLayout.setOnClickListener(this);

		invalidTipView = (TextView) findViewById(com.jalvitro.R.id.activity_create_recoder_tv_invalid);
		readEndTimeView = (TextView) findViewById(com.jalvitro.R.id.tv_readEndTime);
		picGrid = (MyGridView) findViewById(com.jalvitro.R.id.picGrid);

		warningLayout = (RelativeLayout) findViewById(com.jalvitro.R.id.rl_warning);
		warningText = (TextView) findViewById(com.jalvitro.R.id.tv_warning);

		pressHint = (TextView) findViewById(com.jalvitro.R.id.activity_create_recoder_tv_press);

		timeLayout = (RelativeLayout) findViewById(com.jalvitro.R.id.activity_create_recoder_rl_time);
		timeLayout.setOnClickListener(this);

		timeView = (TextView) findViewById(com.jalvitro.R.id.activity_create_recoder_tv_time);

		cancelButton = (ImageView) findViewById(com.jalvitro.R.id.iv_cancel);
		cancelButton.setOnClickListener(this);

		manyDayLayout = (RelativeLayout) findViewById(com.jalvitro.R.id.activity_create_recoder_rl_num);

		manyDayText = (TextView) findViewById(com.jalvitro.R.id.activity_create_recoder_tv_num);

		audioPanel = (RelativeLayout) findViewById(com.jalvitro.R.id.rl_audio_panel);
		audioPanel.setOnClickListener(this);

		audioPanelIcon = (ImageView) findViewById(com.jalvitro.R.id.iv_audio_panel);
		audioPanelIcon.setOnClickListener(this);
		helpIcon = (ImageView) findViewById(com.jalvitro.R.id.iv_help);
		helpIcon.setOnClickListener(this);

		signCheckBox = (CheckBox) findViewById(com.jalvitro.R.id.cb_sign);
		speakLayout = (RelativeLayout) findViewById(com.jalvitro.R.id.rl_speak);
		speakText = (TextView) findViewById(com.jalvitro.R.id.tv_speak);
		speakIcon = (ImageView) findViewById(com.jalvitro.R.id.iv_speak);

		popupHelper = new PopupWindowHelper(this);
		imageLoader = new ImageLoaderHelper(getApplicationContext());
		imageLoader.init();

		displayUtil = new AndroidUtils();

		audioAdapter = new AudioListAdapter();
		audioListView.setAdapter(audioAdapter);

		loadingLayer = (RelativeLayout) findViewById(com.jalvitro.R.id.rl_layer);
		// The overlay shown during a send consumes every touch, so the form cannot be changed
		// while a request is in flight.
		loadingLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Press-to-talk handler: a press starts a clip unless three already exist, and a release
		// or sliding off the icon ends it. Returning false lets the view keep its own press
		// tracking, which the MOVE branch relies on through isPressed.
		speakIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, MotionEvent event) {
				view.performClick();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The cap counts finished clips only here, because the new clip is added to
					// audioFiles inside beginRecording.
					if (audioFiles.size() >= 3) {
						ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(com.jalvitro.R.string.at_most_voices_3));
						recording = false;
					} else {
						beginRecording();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (recording) {
						// Clip length is the seconds elapsed; after three ticks countdown is 57,
						// giving 3 seconds, while a release before the first tick gives 0 and the
						// clip is discarded as too short.
						currentAudio.audioTime = 60 - countdown;
						if (currentAudio.audioTime < 1) {
							tipHelper.showTip(warningLayout, warningText, getResources().getString(com.jalvitro.R.string.recording_time_is_too_short));
							cancelRecording();
						} else {
							stopRecording();
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Once the finger has slid off the icon its pressed state is cleared, and the
					// clip is ended exactly as on release.
					if (!view.isPressed()) {
						if (recording) {
							currentAudio.audioTime = 60 - countdown;
							if (currentAudio.audioTime < 1) {
								tipHelper.showTip(warningLayout, warningText, getResources().getString(com.jalvitro.R.string.recording_time_is_too_short));
								cancelRecording();
							} else {
								stopRecording();
							}
						}
					}
					break;
				// A cancelled gesture discards the clip whatever its length.
				case MotionEvent.ACTION_CANCEL:
					cancelRecording();
					break;
				default:
					break;
				}
				return false;
			}

		});

		contentEdit.setOnClickListener(this);
		// The caret follows cursorPosition only while suggestions are suppressed, which keeps the
		// lookup start fixed while a suggestion list is open.
		contentEdit.setSelectionChangedListener(new MyEditText.SelectionChangedListener() {
			@Override
			public void onSelectionChanged(int selStart, int selEnd) {
				if (phraseSuppressed) {
					cursorPosition = selStart;
				}
			}
		});
		// Each edit re-runs the common-phrase lookup on the text from cursorPosition to the caret;
		// every path that finds no usable fragment or match sets phraseSuppressed so the anchor
		// follows the caret again.
		contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			@Override
			public void onChanged(CharSequence text, int selectionStart, int before, int lengthAfter) {
				if (phrasePopup != null && phrasePopup.isShowing()) {
					phrasePopup.dismiss();
				}
				// Typing of one to three characters. For example with text "Dear pa",
				// cursorPosition 5 and the caret at 7, the fragment "pa" is looked up among this
				// user's phrases.
				if (phraseEnabled && before == 0 && lengthAfter > 0 && lengthAfter < 4) {// 增加字符，且新增的字符串长度小于4
					if (cursorPosition < contentEdit.getSelectionStart()) {

						String sourceString = text.toString().substring(cursorPosition, contentEdit.getSelectionStart());

						// A matching phrase list opens the popup and freezes cursorPosition; no
						// match lets the anchor move with the caret.
						if (sourceString != null && !sourceString.equals("")) {
							CommonPhraseDao phraseDao = new CommonPhraseDao(getApplicationContext());

							ArrayList<CommonPhrase> phrases = phraseDao.queryPhrases(userId, sourceString);

							if (phrases.size() > 0) {
								phraseSuppressed = false;
								showPhrasePopup(phrases, sourceString);
							} else {
								phraseSuppressed = true;
							}
						} else {
							phraseSuppressed = true;
						}
					} else {
						phraseSuppressed = true;
					}
				} else if (phraseEnabled && before == 1 && lengthAfter == 0) {// 删除字符

					if (cursorPosition < contentEdit.getSelectionStart()) {
						String sourceString = text.toString().substring(cursorPosition, contentEdit.getSelectionStart());

						if (sourceString != null && !sourceString.equals("")) {
							ArrayList<CommonPhrase> phrases = new CommonPhraseDao(getApplicationContext()).queryPhrases(userId, sourceString);
							if (phrases.size() > 0) {
								phraseSuppressed = false;
								showPhrasePopup(phrases, sourceString);
							} else {
								phraseSuppressed = true;
							}
						} else {
							phraseSuppressed = true;
						}
					} else {
						phraseSuppressed = true;
					}
				} else if (phraseEnabled && lengthAfter > 0 && before > 0) {// 选中了部分字符，然后替换

					if (cursorPosition < contentEdit.getSelectionStart()) {

						String sourceString = text.toString().substring(cursorPosition, contentEdit.getSelectionStart());

						if (sourceString != null && !sourceString.equals("")) {
							CommonPhraseDao phraseDao = new CommonPhraseDao(getApplicationContext());

							ArrayList<CommonPhrase> phrases = phraseDao.queryPhrases(userId, sourceString);

							phraseSuppressed = false;
							if (phrases.size() > 0) {
								showPhrasePopup(phrases, sourceString);
							}
						} else {
							phraseSuppressed = true;
						}
					} else {
						phraseSuppressed = true;
					}
				} else {
					phraseSuppressed = true;
				}

			}

			@Override
			public void onBeforeChanged(CharSequence text, int selectionStart, int beforeCount, int afterCount) {
			}

			// The voice button is shown only while the text box is empty; phraseEnabled is
			// switched back on here after every change, including those made by a picked phrase.
			@Override
			public void onAfterChanged(Editable text) {
				if (text.length() > 0) {
					voiceButton.setVisibility(View.GONE);
				} else {
					voiceButton.setVisibility(View.VISIBLE);
				}

				phraseEnabled = true;
			}
		}));
		// Focusing the text box closes the emoji panel and the voice panel, and if the first-run
		// bubble points at the box it is marked as seen so the sign tip can follow.
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!expressionMode) {
						expressionMode = true;
						expressionPanel.setVisibility(View.GONE);
						keyboardButton.setImageResource(com.jalvitro.R.drawable.icon_expression);
					}
					if (speakLayout.getVisibility() == View.VISIBLE) {
						audioPanel.setVisibility(View.GONE);
						speakLayout.setVisibility(View.GONE);
						keyboardButton.setVisibility(View.VISIBLE);
					}
					if (bubbleTip.isTouchInside(contentEdit)) {
						PreferenceHelper.putBoolean(getApplicationContext(), "has_show_recoder", true);
						bubbleTip.dismiss();
						showTips();
					}
				}
			}
		});

		// The delete key removes a whole trailing emoji tag at once: "hi[ab]" has its last "[" at
		// index 2, so if "[ab]" is a known tag the text becomes "hi" and the key is consumed.
		contentEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					String text = contentEdit.getText().toString();
					if (text.endsWith("]")) {
						int pos = text.lastIndexOf("[");
						String emoji = text.substring(pos, text.length());
						if (PhoneFormatter.isEmojiTag(emoji)) {
							String tmp = text.substring(0, pos);
							contentEdit.setText(tmp);
							contentEdit.setSelection(tmp.length());
							return true;
						}

					}
				}
				return false;
			}
		});
		// Toggling the sign box while its bubble tip is showing marks that tip as seen so it is
		// not shown again.
		signCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (bubbleTip.isTouchInside(signCheckBox)) {
					PreferenceHelper.putBoolean(getApplicationContext(), "has_show_sign", true);
					bubbleTip.dismiss();
				}
			}
		});
		// Checking urgent opens the deadline picker (type 1); unchecking hides the deadline row
		// and clears the deadline. The picker's cancel and dismiss handlers uncheck the box again
		// if no deadline was chosen.
		urgentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					urgentTimeLayout.setVisibility(View.VISIBLE);
					urgentFlag = "1";
					showTimePicker(1);
				} else {
					urgentTimeLayout.setVisibility(View.GONE);
					readEndTimeView.setText("");
					readEndMillis = 0;
					urgentFlag = "0";
				}

			}
		});

		// One popup instance is reused for every phrase suggestion; the text watcher dismisses it
		// on each edit before possibly showing it again.
		phrasePopup = new PopupWindow(this);

		videoPlayer = (MyVideoPlayer) findViewById(com.jalvitro.R.id.videoplayer);

		// The player's remove action asks for confirmation; the listener is told the outcome so
		// the player can react.
		videoPlayer.setOnRemoveListener(new RemoveListener() {
			@Override
			public void onRemove(final BooleanListener listener) {
				confirmDeleteVideo(listener);
			}
		});

		fileLayout = (RelativeLayout) findViewById(com.jalvitro.R.id.rl_recoder_class_file_con);
		fileIcon = (ImageView) findViewById(com.jalvitro.R.id.iv_recoder_class_file_img);
		fileNameText = (TextView) findViewById(com.jalvitro.R.id.tv_recoder_class_file_title);
		fileSizeText = (TextView) findViewById(com.jalvitro.R.id.tv_recoder_class_file_size);
		removeFileIcon = (ImageView) findViewById(com.jalvitro.R.id.remove_file);
		removeFileIcon.setOnClickListener(this);

		// Runs after all views are bound because reading the intent fills those views.
		setupContent();
	}

	/**
	 * Reads the intent before building the grid adapter, because in update mode readIntentData
	 * swaps imageList for the record's list that the adapter must show.
	 */
	@SuppressLint("HandlerLeak")
	public void setupContent() {
		readIntentData();
		setupPicGrid();
		showTips();
	}

	/**
	 * Sets up the screen for the mode in the "what" extra; any exception, such as a missing extra,
	 * is swallowed and the screen stays in its default state.
	 */
	@SuppressWarnings("unchecked")
	private void readIntentData() {
		try {
			Intent intent = getIntent();
			requestType = intent.getStringExtra("what");
			record.objType = 0;
			if (requestType.equals("add")) {
				students = (ArrayList<Student>) intent.getSerializableExtra("students");
				if (students != null) {
					// The title shows the recipient count, and the record's class is taken from
					// the first student, so every student is assumed to share that class.
					titleView.setText(NoticeMessages.sentCountText(getApplicationContext(), students.size()));
					record.classId = students.get(0).classId;
					for (int i = 0; i < students.size(); i++) {
						recipientIds.append(students.get(i).studentId);
						recipientNames.append(students.get(i).studentName);
						if (i < students.size() - 1) {
							recipientIds.append(",");
							recipientNames.append(",");
						}
					}
				}

			} else if (requestType.equals("update")) {
				record = (Record) intent.getSerializableExtra("record");
				fillRecordDetails();
			} else if (requestType.equals("many_people")) {
				pressHint.setVisibility(View.GONE);
				timeLayout.setVisibility(View.GONE);
				manyDayLayout.setVisibility(View.GONE);
				titleView.setText(intent.getStringExtra("name"));
				record = (Record) intent.getSerializableExtra("record");
				classIds = intent.getStringExtra("classIds");
				studentIds = intent.getStringExtra("studentIds");
				teacherIds = intent.getStringExtra("teacherIds");
				fillRecordDetails();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The grid holds imageList plus one trailing add tile; tapping the add tile opens the
	 * attachment menu, and tapping an image opens the viewer at that image, zooming from the last
	 * touch point.
	 */
	private void setupPicGrid() {
		imageAdapter = new ImageGridAdapter();
		picGrid.setAdapter(imageAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				displayUtil.hideKeyboard(CreateManyPeopleRecoderActivity.this);
				speakLayout.setVisibility(View.GONE);
				//如果是最后一个（实际上表示添加控件）
				if (arg2 == imageList.size()) {
					buildAttachMenu();
				} else {
					//否则，直接显示大图
					showBigPic(originX, originY, imageList, arg2);
				}
			}
		});
	}

	/**
	 * Copies an existing record into the form: sign state, text, schedule (outside forwarding),
	 * voice clips, images, video and file.
	 */
	private void fillRecordDetails() {
		if ((signatureFlag = record.isSignature) == 0) {
			signCheckBox.setChecked(false);
		} else {
			signCheckBox.setChecked(true);
		}
		if (record.noteText != null && !record.noteText.equals("")) {
			contentEdit.setText(record.noteText);
			voiceButton.setVisibility(View.GONE);
		}

		// Schedules are not restored when forwarding; the record's timing is in seconds and is
		// multiplied by 1000 to match timingMillis.
		if (!requestType.equals("many_people")) {
			if (record.isTime == 1) {
				timingMillis = record.timing * 1000L;
				pressHint.setVisibility(View.GONE);
				timeLayout.setVisibility(View.VISIBLE);
				timeView.setText(dateFormatter.formatFutureTime(timingMillis, "MM月dd日", "MMM d") + " " + dateFormatter.formatWithPattern(timingMillis, "HH:mm", "HH:mm"));
				if (record.manyDay > 0) {
					manyDayEnabled = true;
					manyDayCount = record.manyDay;
					manyDayLayout.setVisibility(View.VISIBLE);
					manyDayText.setText(manyDayCount + getResources().getString(com.jalvitro.R.string.days));
				}
			}
		}

		// Existing voice clips switch the composer to audio mode: the text box, voice and emoji
		// buttons are hidden and the clip list and audio panel are shown.
		if (record.noteFileUrl != null && record.noteFileUrl.noteAudioUrl != null && record.noteFileUrl.noteAudioUrl.size() > 0) {
			audioFiles.addAll(record.noteFileUrl.noteAudioUrl);
			contentEdit.setVisibility(View.GONE);
			voiceButton.setVisibility(View.GONE);
			keyboardButton.setVisibility(View.GONE);
			audioListView.setVisibility(View.VISIBLE);
			audioPanel.setVisibility(View.VISIBLE);
			audioAdapter.notifyDataSetChanged();
		}

		// imageList now refers to the record's own list rather than a copy, so later grid edits
		// change the record's list.
		if (record.noteFileUrl != null && record.noteFileUrl.msgImgUrl != null) {
			imageList = record.noteFileUrl.msgImgUrl;
		}

		// Only the first video is used, and the grid is hidden because a video and images are not
		// shown together.
		if (record.noteFileUrl != null && record.noteFileUrl.mp4list != null && record.noteFileUrl.mp4list.size() > 0) {
			videoFile = record.noteFileUrl.mp4list.get(0);
			picGrid.setVisibility(View.GONE);
			videoPlayer.setVisibility(View.VISIBLE);
			videoPlayer.play(this, videoFile.mp4UrlHttp, false, false);
		}

		if (record.noteFileUrl != null && record.noteFileUrl.noteFileUrl != null && record.noteFileUrl.noteFileUrl.size() > 0) {
			showNoteFile();
		}
	}

	/**
	 * Shows the first attached file in place of the image grid, with its type icon, name and size;
	 * a missing size is shown as a fixed placeholder. Tapping the row opens FileDetailActivity for
	 * that file and this note.
	 */
	private void showNoteFile() {
		picGrid.setVisibility(View.GONE);
		fileLayout.setVisibility(View.VISIBLE);
		fileIcon.setImageResource(FileIconMapper.getIconRes(record.noteFileUrl.noteFileUrl.get(0).fileType));
		if (record.noteFileUrl.noteFileUrl.get(0).fileName != null) {
			fileNameText.setText(record.noteFileUrl.noteFileUrl.get(0).fileName);
		} else {
			fileNameText.setText("");
		}

		if (record.noteFileUrl.noteFileUrl.get(0).fileSize != null) {
			fileSizeText.setText("(" + record.noteFileUrl.noteFileUrl.get(0).fileSize + ")");
		} else {
			fileSizeText.setText("(未知)");
		}

		fileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(CreateManyPeopleRecoderActivity.this, FileDetailActivity.class);
				intent1.putExtra("file", record.noteFileUrl.noteFileUrl.get(0));
				intent1.putExtra("noteId", "" + record.noteID);
				intent1.putExtra("commentId", "");
				intent1.putExtra("messageType", 1);
				intent1.putExtra("showSecondButton", false);
				startActivity(intent1);
			}
		});
	}

	/**
	 * Request codes match the launchers below: 2 is the image and video picker, 3 the camera, 29
	 * the video camera and 30 the file list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 2:
			if (data == null) {
				return;
			}
			// The picker returns either a video or a list of image paths, chosen by the isVideo
			// extra.
			isVideo = data.getBooleanExtra("isVideo", false);
			// 视频
			if (isVideo) {
				selectedVideo = (ImageItem) data.getSerializableExtra("video");
				if (selectedVideo != null) {
					picGrid.setVisibility(View.GONE);
					videoPlayer.setVisibility(View.VISIBLE);
					// Playback of the picked video starts 1.5 seconds later through the handler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							videoPlayer.play(CreateManyPeopleRecoderActivity.this, selectedVideo.imagePath, false, false);

						}
					}, 1500);
				}

				// Picking a video clears any images, since the grid is hidden while a video is
				// attached.
				imageList.clear();
			} else {
				// 图片
				selectedVideo = null;
				ArrayList<String> picPathList = data.getStringArrayListExtra("files");
				if (picPathList == null || picPathList.size() <= 0) {
					return;
				}
				// The "original" flag is replaced by the latest pick, so it reflects the most
				// recent picker result only.
				originalImages2 = data.getBooleanExtra("original", false);
				for (int i = 0; i < picPathList.size(); i++) {
					ImageFile file = new ImageFile();
					file.isNew = true;
					file.originalUrl = picPathList.get(i);
					imageList.add(file);
				}
				imageAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			// The photo is ignored when the grid already holds nine images, when the camera was
			// cancelled, or when openCamera left no temporary file name.
			if (imageList.size() >= 9 || resultCode != RESULT_OK || TempFileHolder.fileName.equals("")) {
				return;
			}

			// The photo path is the temporary directory plus the name openCamera stored in
			// TempFileHolder; the image is added only if the camera actually wrote the file.
			File file = new File(StorageUtil.getDirectory(CreateManyPeopleRecoderActivity.this, "temporary") + TempFileHolder.fileName);
			if (file.exists()) {
				ImageFile imageFile = new ImageFile();
				imageFile.isNew = true;
				imageFile.originalUrl = StorageUtil.getDirectory(CreateManyPeopleRecoderActivity.this, "temporary") + TempFileHolder.fileName;
				imageList.add(imageFile);
				imageAdapter.notifyDataSetChanged();
			}
			break;
		// A recorded video goes into videoFile with a local originalUrl rather than into
		// selectedVideo, so the send button sends it through the direct path instead of the
		// video-key path.
		case 29:
			if (data == null) {
				return;
			}
			String videoFilePath = data.getStringExtra("video-path");
			if (videoFilePath == null || videoFilePath.equals("")) {
				return;
			}
			videoFile = new VideoFile();
			videoFile.originalUrl = videoFilePath;

			picGrid.setVisibility(View.GONE);
			videoPlayer.setVisibility(View.VISIBLE);
			videoPlayer.play(this, videoFilePath, false, false);
			break;
		// Keeps a single file: the record's file list is replaced by a new list holding only the
		// chosen file, then the file row is shown.
		case 30:
			if (data == null) {
				return;
			}
			NormalFile fileToShare = (NormalFile) data.getSerializableExtra("file");
			if (fileToShare != null) {
				record.noteFileUrl.noteFileUrl = new ArrayList<NormalFile>();
				record.noteFileUrl.noteFileUrl.add(fileToShare);
				showNoteFile();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after an update succeeds: copies the server's read, schedule and time values into the
	 * record and into the local row matching note_id, then rebuilds the image, audio, video and
	 * file relations for each local row that shares this note id.
	 */
	private void saveSentRecord(JSONObject data, int canReply) {
		record.noteText = noteText;
		record.isReply = canReply;
		record.isSignature = signatureFlag;
		record.hasSendParent = 1;
		// These fields arrive as strings and are parsed with parseInt, so a missing or non-numeric
		// value throws NumberFormatException, which the caller's catch block logs and reports.
		record.read = Integer.parseInt(data.optString("read"));
		record.readNum = Integer.parseInt(data.optString("readNum"));
		record.isTime = Integer.parseInt(data.optString("isTime"));
		record.timing = Integer.parseInt(data.optString("timing"));
		record.noteAddTime = data.optInt("noteTime");

		// Column values for the local record row; sign_num is reset to 0 and has_send set to 1 on
		// every update.
		ContentValues cv = new ContentValues();
		cv.put("note_content", noteText);
		cv.put("can_reply", canReply);
		cv.put("sign", signatureFlag);
		cv.put("sign_num", 0);
		cv.put("has_send", 1);
		cv.put("read_num", record.readNum);
		cv.put("read", record.read);
		cv.put("is_timing", record.isTime);
		cv.put("send_time", record.timing);
		cv.put("send_times", record.manyDay);
		cv.put("note_time", record.noteAddTime);

		RecordDao recordDao = new RecordDao(getApplicationContext());
		recordDao.updateRecord("note_id", "" + record.noteID, cv);

		// Every local row carrying this note id gets its relations refreshed, keyed by that row's
		// local id.
		ArrayList<Integer> localIds = new RecordDao(getApplicationContext()).queryLocalIdsByNoteId(record.noteID);

		for (int i = 0; i < localIds.size(); i++) {

			// Rows of images removed during editing are deleted, then the server's noteImgUrl list
			// is stored against this local row with type 0.
			new PicRelationDao(getApplicationContext()).deleteImagesById(deletedImageIds);

			JSONArray noteImgUrl = data.optJSONArray("noteImgUrl");

			if (noteImgUrl != null && noteImgUrl.length() > 0) {
				ArrayList<ImageFile> picList = new ArrayList<ImageFile>();
				for (int i1 = 0; i1 < noteImgUrl.length(); i1++) {
					JSONObject object = noteImgUrl.optJSONObject(i1);
					if (object == null) {
						continue;
					}
					picList.add(new ImageFile(object));
				}
				new PicRelationDao(getApplicationContext()).addImageRelations(picList, localIds.get(i), 0);
			}

			// The same delete-then-insert step for voice clips, using the server's noteAudioUrl
			// list.
			new AudioRelationDao(getApplicationContext()).deleteByIds(deletedAudioIds);

			JSONArray noteAudioUrl = data.optJSONArray("noteAudioUrl");

			if (noteAudioUrl != null && noteAudioUrl.length() > 0) {
				ArrayList<AudioFile> audioList = new ArrayList<AudioFile>();
				for (int i1 = 0; i1 < noteAudioUrl.length(); i1++) {
					JSONObject object = noteAudioUrl.optJSONObject(i1);
					if (object == null) {
						continue;
					}
					audioList.add(new AudioFile(object));
				}
				new AudioRelationDao(getApplicationContext()).addAudios(audioList, localIds.get(i));
			}

			// Video relations for the note are always cleared and re-saved only when a local or
			// server video is still attached.
			new VideoRelationDao(getApplicationContext()).deleteVideoRelations(userId, record.noteID);

			// Video relations are saved from the server's mp4list, skipping any entries that are
			// not JSON objects.
			if (videoFile != null && (videoFile.originalUrl != null || videoFile.mp4UrlHttp != null)) {
				JSONArray mp4list = data.optJSONArray("mp4list");
				if (mp4list != null && mp4list.length() > 0) {
					ArrayList<VideoFile> videoFileList = new ArrayList<VideoFile>();
					for (int i1 = 0; i1 < mp4list.length(); i1++) {
						JSONObject object = mp4list.optJSONObject(i1);
						if (object == null) {
							continue;
						}
						videoFileList.add(new VideoFile(object));
					}
					new VideoRelationDao(getApplicationContext()).saveVideoRelations(userId, record.noteID, videoFileList);
				}
			}

			// File relations of type "1" for this note are cleared, then the first entry of
			// noteFileUrl is saved with its url taken from the "fileUrl" key.
			new FileRelationDao(getApplicationContext()).deleteFileRelation(userId, record.noteID, "1");

			JSONArray noteFiles = data.optJSONArray("noteFileUrl");

			if (noteFiles != null && noteFiles.length() > 0) {
				JSONObject object = noteFiles.optJSONObject(0);
				if (object != null) {
					NormalFile file = new NormalFile(object);
					file.url = object.optString("fileUrl");
					new FileRelationDao(getApplicationContext()).saveFileRelation(userId, record.noteID, "1", file);
				}

			}
		}
	}

	/**
	 * Builds local records from a send result array: each element yields a new row of type 3 named
	 * after the recipients, with its own note id and times, plus image, audio, video and file
	 * relations. It then updates the last-chat preview of every student in the list.
	 */
	private void saveReplyRecord(JSONArray result, int canReply) {
		record.noteText = noteText;
		record.isReply = canReply;
		record.isSignature = signatureFlag;
		record.hasSendParent = 1;
		record.objId = 0;
		record.objName = recipientNames.toString();
		record.objType = 3;
		for (int i = 0; i < result.length(); i++) {
			JSONObject data = result.optJSONObject(i);
			if (data == null) {
				continue;
			}

			// readNum is parsed from a string and throws on a non-numeric value, while the other
			// fields use optInt and fall back to 0.
			record.readNum = Integer.parseInt(data.optString("readNum"));
			record.noteID = data.optInt("noteId");
			record.noteAddTime = data.optInt("noteTime");
			record.isTime = data.optInt("isTime");
			record.timing = data.optInt("timing");

			RecordDao recordDao = new RecordDao(getApplicationContext());
			Record savedRecord = recordDao.insertRecord(userId, record);

			JSONArray noteImgUrl = data.optJSONArray("noteImgUrl");

			if (noteImgUrl != null && noteImgUrl.length() > 0) {
				ArrayList<ImageFile> picList = new ArrayList<ImageFile>();
				for (int i1 = 0; i1 < noteImgUrl.length(); i1++) {
					JSONObject object = noteImgUrl.optJSONObject(i1);
					if (object == null) {
						continue;
					}
					picList.add(new ImageFile(object));
				}
				new PicRelationDao(getApplicationContext()).addImageRelations(picList, savedRecord.id, 0);
			}

			JSONArray noteAudioUrl = data.optJSONArray("noteAudioUrl");

			if (noteAudioUrl != null && noteAudioUrl.length() > 0) {
				ArrayList<AudioFile> audioList = new ArrayList<AudioFile>();
				for (int i1 = 0; i1 < noteAudioUrl.length(); i1++) {
					JSONObject object = noteAudioUrl.optJSONObject(i1);
					if (object == null) {
						continue;
					}
					audioList.add(new AudioFile(object));
				}
				new AudioRelationDao(getApplicationContext()).addAudios(audioList, savedRecord.id);
			}

			// Only the first video in mp4list is kept; the relation is saved even when that entry
			// is not an object, with an empty list.
			JSONArray mp4list = data.optJSONArray("mp4list");
			if (mp4list != null && mp4list.length() > 0) {
				ArrayList<VideoFile> videoList = new ArrayList<VideoFile>();
				JSONObject object = mp4list.optJSONObject(0);
				if (object != null) {
					videoList.add(new VideoFile(object));
				}
				new VideoRelationDao(getApplicationContext()).saveVideoRelations(userId, record.noteID, videoList);
			}

			JSONArray noteFileUrl = data.optJSONArray("noteFileUrl");

			if (noteFileUrl != null && noteFileUrl.length() > 0) {
				JSONObject object = noteFileUrl.optJSONObject(0);
				if (object != null) {
					NormalFile file = new NormalFile(object);
					file.url = object.optString("fileUrl");
					new FileRelationDao(getApplicationContext()).saveFileRelation(userId, record.noteID, "1", file);
				}
			}

			// The preview prefers text, then voice, picture, video and file labels; for example an
			// empty text with two clips shows the audio label, and with nothing attached
			// last_chat_content is left unset.
			ContentValues news = new ContentValues();
			news.put("last_chat_time", record.noteAddTime);

			if (noteText != null && !noteText.equals("")) {
				news.put("last_chat_content", noteText);
			} else if (audioFiles != null && audioFiles.size() > 0) {
				news.put("last_chat_content", getResources().getString(com.jalvitro.R.string.audio));
			} else if (imageList != null && imageList.size() > 0) {
				news.put("last_chat_content", getResources().getString(com.jalvitro.R.string.pic));
			} else if (videoFile != null && (videoFile.mp4UrlHttp != null || videoFile.originalUrl != null)) {
				news.put("last_chat_content", getResources().getString(com.jalvitro.R.string.video));
			} else if (record.noteFileUrl.noteFileUrl != null && record.noteFileUrl.noteFileUrl.size() > 0) {
				news.put("last_chat_content", getResources().getString(com.jalvitro.R.string.file));
			}

			StudentDao studentDao = new StudentDao(getApplicationContext());

			// The same preview and time are written to every selected student, once for each
			// element of the result array.
			for (int j = 0; j < students.size(); j++) {
				studentDao.updateStudent(userId, students.get(j).classId, students.get(j).studentId, news);
			}
		}
	}

	/**
	 * Opens the date and time wheels for a deadline (type 1) or a scheduled send (type 2). By
	 * default the wheels start 40 minutes from now; for a deadline with a schedule already set
	 * they start 10 minutes after that schedule, for example a schedule one hour away gives an
	 * offset of 70 minutes.
	 */
	private void showTimePicker(final int timeType) {
		popupHelper.reset();
		if (timeType == 1 && timingMillis > 0) {
			timeOffset = timingMillis + tenMinutesMillis - System.currentTimeMillis();
		} else {
			timeOffset = fortyMinutesMillis;
		}
		calendar.setTimeInMillis(System.currentTimeMillis() + timeOffset);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		// Minutes are rounded down to tens, so 47 becomes 40, matching the minute wheel's steps.
		minute = calendar.get(Calendar.MINUTE) / 10 * 10;
		timeText = String.format("%02d", hourOfDay) + getResources().getString(com.jalvitro.R.string.hour) + String.format("%02d", minute)
				+ getResources().getString(com.jalvitro.R.string.minute);

		View view = View.inflate(getApplicationContext(), com.jalvitro.R.layout.dialog_select_time, null);

		final TextView monthTextView = (TextView) view.findViewById(com.jalvitro.R.id.tv_month);
		monthTextView.setText(WheelItem.getMonthName(month) + this.getResources().getString(com.jalvitro.R.string.month) + day + this.getResources().getString(com.jalvitro.R.string.day)
				+ WheelItem.getWeekdayName(getApplicationContext(), this.calendar.get(Calendar.DAY_OF_WEEK)) + " ");

		final TextView hourText = (TextView) view.findViewById(com.jalvitro.R.id.tv_hours);
		hourText.setText(timeText);

		DatePicker dp = (DatePicker) view.findViewById(com.jalvitro.R.id.dp_test);
		dp.setTimeOffset(timeOffset).init(getApplicationContext());

		final TimePicker timePicker = (TimePicker) view.findViewById(com.jalvitro.R.id.tp_test);
		timePicker.setTimeOffset(timeOffset).init(getApplicationContext(), true);

		// Snapshot of the first offered date and hour, used by the listeners to tell whether the
		// user is on that first day and hour.
		final int currentYear = year, currentMonth = month, currentDay = day, currentHour = hourOfDay;
		dp.setOnChangeListener(new DatePicker.OnDateChangeListener() {
			@Override
			public void onDateChanged(int year1, int month1, int day1, int dayWeek) {
				// Returning to the first day (each of year, month and day at or before the start)
				// re-limits the time wheel by timeOffset. Leaving it, detected because year, month
				// and day still hold the old values here, resets the wheel to a full day with
				// offset 0. The fields are updated only after these checks.
				if (year1 <= currentYear && month1 <= currentMonth && day1 <= currentDay) {
					timePicker.setTimeOffset(timeOffset).init(getApplicationContext(), true);
					hourOfDay = timePicker.getHourOfDay();
					minute = timePicker.getMinute();
					timeText = "" + String.format("%02d", hourOfDay) + getResources().getString(com.jalvitro.R.string.hour) + "" + String.format("%02d", minute)
							+ getResources().getString(com.jalvitro.R.string.minute);
					hourText.setText(timeText);
				} else if (year == currentYear && month == currentMonth && day == currentDay) {
					timePicker.setTimeOffset(0).init(getApplicationContext(), true);
					hourOfDay = timePicker.getHourOfDay();
					minute = timePicker.getMinute();
					timeText = "" + String.format("%02d", hourOfDay) + getResources().getString(com.jalvitro.R.string.hour) + ""
							+ String.format("%02d", minute) + getResources().getString(com.jalvitro.R.string.minute);
					hourText.setText(timeText);
				}

				year = year1;
				month = month1;
				day = day1;
				monthTextView.setText(WheelItem.getMonthName(month) + getResources().getString(com.jalvitro.R.string.month) + day + getResources().getString(com.jalvitro.R.string.day)
						+ WheelItem.getWeekdayName(getApplicationContext(), dayWeek) + " ");
			}
		});
		timePicker.setOnChangeListener(new TimePicker.OnTimeChangeListener() {
			@Override
			public void onTimeChanged(int hourOfDay1, int minute1) {

				// On the first day, moving from the first hour to a later one frees all minutes
				// (offset 0), and moving back to the first hour re-limits the minutes by
				// timeOffset; hourOfDay still holds the previous hour during these checks.
				if (day == currentDay) {
					if (hourOfDay1 > currentHour && hourOfDay == currentHour) {
						timePicker.setTimeOffset(0).init(getApplicationContext(), false);
						minute = timePicker.getMinute();
					} else if (hourOfDay1 == currentHour && hourOfDay > currentHour) {
						timePicker.setTimeOffset(timeOffset).init(getApplicationContext(), false);
						minute = timePicker.getMinute();
					} else {
						minute = minute1;
					}
				} else {
					minute = minute1;
				}

				hourOfDay = hourOfDay1;
				timeText = "" + String.format("%02d", hourOfDay) + getResources().getString(com.jalvitro.R.string.hour) + "" + String.format("%02d", minute)
						+ getResources().getString(com.jalvitro.R.string.minute);

				hourText.setText(timeText);
			}
		});

		final CheckBox cbox = (CheckBox) view.findViewById(com.jalvitro.R.id.cb_check);

		// Only the schedule picker shows the repeat-days number wheel; tapping its row toggles the
		// checkbox and takes the wheel's current value when checking it.
		if (timeType == 2) {
			view.findViewById(com.jalvitro.R.id.ll_np).setVisibility(View.VISIBLE);

			final NumPicker np = (NumPicker) view.findViewById(com.jalvitro.R.id.np_test);
			np.init(getApplicationContext());
			np.setOnChangeListener(new NumPicker.OnNumChangeListener() {
				@Override
				public void onNumChanged(int num) {
					manyDayCount = num;
				}
			});

			view.findViewById(com.jalvitro.R.id.ll_check).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cbox.isChecked()) {
						cbox.setChecked(false);
					} else {
						cbox.setChecked(true);
						manyDayCount = np.getCurrentNum();
					}
				}
			});
		}

		// OK builds a "yyyy/MM/dd/HH/mm" string from the wheel fields and parses it; a time less
		// than 30 minutes ahead shows a toast and keeps the popup open.
		view.findViewById(com.jalvitro.R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long curTime = System.currentTimeMillis();
				long selectedTime;
				String timeString = year + "/" + String.format("%02d", month) + "/" + String.format("%02d", day) + "/" + String.format("%02d", hourOfDay) + "/" + String.format("%02d", minute);
				if (timeType == 1) {
					readEndMillis = dateFormatter.parseDate("yyyy/MM/dd/HH/mm", timeString);
					selectedTime = readEndMillis - curTime;

					if (selectedTime < thirtyMinutesMillis) {
						ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(com.jalvitro.R.string.time_mast_30_later));
						return;
					} else {
						invalidTipView.setVisibility(View.GONE);
					}

					readEndTimeView.setText(dateFormatter.formatFutureTime(readEndMillis, "MM月dd日", "MMM d") + " " + timeText.replace("时", ":").replace("分", ""));
					popupHelper.dismiss();
				} else {
					timingMillis = dateFormatter.parseDate("yyyy/MM/dd/HH/mm", timeString);
					selectedTime = timingMillis - curTime;
					if (selectedTime < thirtyMinutesMillis) {
						ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(com.jalvitro.R.string.time_mast_30_later));
						return;
					} else {
						pressHint.setVisibility(View.GONE);
						timeLayout.setVisibility(View.VISIBLE);
						// With urgent on, the deadline must come at least 10 minutes after the
						// schedule; for example a schedule 60 minutes ahead and a deadline 65
						// minutes ahead differ by 5 minutes, so the invalid tip is shown.
						if (urgentCheckBox.isChecked()) {
							if (readEndMillis - timingMillis < tenMinutesMillis) {
								invalidTipView.setVisibility(View.VISIBLE);
							} else {
								invalidTipView.setVisibility(View.GONE);
							}
						} else {
							invalidTipView.setVisibility(View.GONE);
						}
					}

					timeView.setText(dateFormatter.formatFutureTime(timingMillis, "MM月dd日", "MMM d") + " " + timeText.replace("时", ":").replace("分", ""));
					// The checkbox decides whether the schedule repeats: checked stores the chosen
					// day count and shows it, unchecked hides the repeat row.
					if (cbox.isChecked()) {
						manyDayEnabled = true;
						manyDayLayout.setVisibility(View.VISIBLE);
						manyDayText.setText(manyDayCount + getResources().getString(com.jalvitro.R.string.days));
					} else {
						manyDayEnabled = false;
						manyDayLayout.setVisibility(View.GONE);
					}
					popupHelper.dismiss();
				}
			}
		});

		// Cancelling without a chosen deadline unchecks urgent, whose listener then clears the
		// urgent state.
		view.findViewById(com.jalvitro.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (readEndTimeView.getText().equals("")) {
					urgentCheckBox.setChecked(false);
				}
				popupHelper.dismiss();
			}
		});
		// The dismiss listener restores full window alpha and repeats the urgent check, so closing
		// the popup by any means without a deadline also unchecks urgent.
		popupHelper.showAtLocation(view, rootView, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				displayUtil.setWindowAlpha(CreateManyPeopleRecoderActivity.this, 1.0F);
				if (readEndTimeView.getText().equals("")) {
					urgentCheckBox.setChecked(false);
				}
			}
		});
	}

	/**
	 * Stores the chosen reply permission in the local row of each selected student, keyed by class
	 * and parentNumber.
	 */
	private void sendToStudents(int canReply) {

		for (int i = 0; i < students.size(); i++) {
			new StudentDao(getApplicationContext()).updateCanReply(userId, students.get(i).classId, students.get(i).parentNumber, canReply);
		}
	}

	/**
	 * Requests upload keys for comma-joined image file names, passing the app version and the
	 * current time in seconds; the callback receives this activity and the reply choice.
	 */
	private void sendRecordImagesPath(final int canReply, final String imagePaths) {
		new ImageKeyApi(this).getImageKey(imagePaths, displayUtil.getVersionName(this), (int) (System.currentTimeMillis() / 1000L), new ManyRecoderImageKeyCallback(this, canReply));
	}

	/**
	 * Same key request for a single video file name, with the name also handed to the callback.
	 */
	private void uploadVideoPath(final int canReply, final String videoPath) {
		new ImageKeyApi(this).getImageKey(videoPath, displayUtil.getVersionName(this), (int) (System.currentTimeMillis() / 1000L), new ManyRecoderVideoKeyCallback(this, videoPath, canReply));
	}

	/**
	 * Static accessors expose private state and the private sendRecord to code that holds only an
	 * activity reference.
	 */
	static ArrayList<ImageFile> getImageList(CreateManyPeopleRecoderActivity activity) {
		return activity.imageList;
	}

	static RelativeLayout getLoadingLayer(CreateManyPeopleRecoderActivity activity) {
		return activity.loadingLayer;
	}

	static ImageItem getSelectedVideo(CreateManyPeopleRecoderActivity activity) {
		return activity.selectedVideo;
	}

	static TextTipHelper getUploadNotifier(CreateManyPeopleRecoderActivity activity) {
		return activity.tipHelper;
	}

	static RelativeLayout getWarningLayout(CreateManyPeopleRecoderActivity activity) {
		return activity.warningLayout;
	}

	static TextView getWarningText(CreateManyPeopleRecoderActivity activity) {
		return activity.warningText;
	}

	static void sendRecord(CreateManyPeopleRecoderActivity activity, int canReply, String imagesKey, String videoKey) {
		activity.sendRecord(canReply, imagesKey, videoKey);
	}

	/**
	 * Sends the note in the current mode using image and video keys that may be empty; the sending
	 * flag rejects re-entry until a callback clears it.
	 */
	private void sendRecord(final int canReply, String imagesKey, String videoKey) {
		if (sending) {
			return;
		}
		sending = true;
		displayUtil.hideKeyboard(this);
		requestTime = (int) (System.currentTimeMillis() / 1000L);

		noteText = contentEdit.getText().toString().trim();

		// The note is rejected only when every part is empty: text, images, voice clips, recorded
		// or server video, picked video and file.
		if (noteText == null || noteText.equals("")) {
			if (imageList == null || imageList.size() < 1) {
				if (audioFiles == null || audioFiles.size() < 1) {
					if (videoFile == null || (videoFile.originalUrl == null && videoFile.mp4UrlHttp == null)) {
						if (selectedVideo == null || selectedVideo.imagePath == null) {
							if (record.noteFileUrl == null || record.noteFileUrl.noteFileUrl == null || record.noteFileUrl.noteFileUrl.size() == 0) {
								Toast.makeText(getApplicationContext(), getResources().getString(com.jalvitro.R.string.please_edit), Toast.LENGTH_SHORT).show();
								sending = false;
								return;
							}
						}
					}
				}
			}
		}

		if (signCheckBox.isChecked()) {
			signatureFlag = 1;
		} else {
			signatureFlag = 0;
		}

		// Holds an "audioTime" array with one object per clip mapping its file name to its seconds
		// as a string, for example {"123.amr":"5"}; with no clips the object stays empty.
		JSONObject base64Data = new JSONObject();
		JSONArray array = new JSONArray();
		if (audioFiles != null && audioFiles.size() > 0) {
			for (int i = 0; i < audioFiles.size(); i++) {
				JSONObject object1 = new JSONObject();
				try {
					object1.put(audioFiles.get(i).urlHttp, "" + audioFiles.get(i).audioTime);
					array.put(object1);
				} catch (Exception e) {
					String errorMessage = e.getMessage();
					LogUtils.logInfo(CreateManyPeopleRecoderActivity.class, "发送记录，封装语音名称与时间对应关系-异常：" + errorMessage);
					MobclickAgent.reportError(getApplicationContext(), e);
				}
			}

			try {
				base64Data.put("audioTime", array);
			} catch (Exception e) {
				String errorMessage = e.getMessage();
				LogUtils.logInfo(CreateManyPeopleRecoderActivity.class, "发送记录，封装语音名称与时间对应关系-异常：" + errorMessage);
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}

		// Scheduling is flagged by timingMillis alone; the repeat count is sent only when the
		// repeat box was checked, otherwise 0.
		if (timingMillis > 0) {
			timingFlag = 1;
		} else {
			timingFlag = 0;
		}
		int manyDays = 0;
		if (manyDayEnabled) {
			manyDays = manyDayCount;
		}

		// The attached file's id goes into recordFileIdNew when it was picked in this session and
		// into recordFileId when it already existed; only the forwarding API takes recordFileId.
		String recordFileIdNew = "", recordFileId = "";
		if (record.noteFileUrl != null && record.noteFileUrl.noteFileUrl != null && record.noteFileUrl.noteFileUrl.size() > 0) {
			if (record.noteFileUrl.noteFileUrl.get(0).isNew) {
				recordFileIdNew = "" + record.noteFileUrl.noteFileUrl.get(0).fileId;
			} else {
				recordFileId = "" + record.noteFileUrl.noteFileUrl.get(0).fileId;
			}
		}

		// In this update callback onSuccess shows the sending overlay, onError receives the
		// response body, which is parsed for success or failure, and onFinish reports a network
		// failure.
		if (requestType.equals("update")) {

			final int sendManyDays = manyDays;
			new NoteUpdater(this).updateNotesTeacher(record, displayUtil.getVersionName(getApplicationContext()), requestTime, base64Data.toString(), noteText, canReply, signatureFlag, deletedFileIds.toString(), imageList,
					audioFiles, videoFile, urgentFlag, (int) (readEndMillis / 1000L), (int) (System.currentTimeMillis() / 1000L), timingFlag, (int) (timingMillis / 1000L), recordFileIdNew, manyDays,
					imagesKey, videoKey, new NoteUpdater.NoteUpdateCallback() {

						@Override
						public void onSuccess() {
							loadingLayer.setVisibility(View.VISIBLE);
							showDialog(getString(com.jalvitro.R.string.sending_wait), new ToastPopup.DismissCallback() {
								@Override
								public void dismiss() {
									loadingLayer.setVisibility(View.GONE);
								}
							});

						}

						@Override
						public void onError(String json) {
							int toastType = 2;
							String resultMsg = getResources().getString(com.jalvitro.R.string.send_failed);

							try {
								JSONObject result = new JSONObject(json);

								// Status 0 with a responseData object counts as success: the
								// repeat count is copied to the record and the local database is
								// updated through saveSentRecord.
								if (result.optInt("responseStatus") == 0) {
									JSONObject data = result.optJSONObject("responseData");
									if (data != null) {
										resultMsg = getResources().getString(com.jalvitro.R.string.send_success);
										toastType = 1;
										record.manyDay = sendManyDays;
										saveSentRecord(data, canReply);
									}
								} else {
									// A non-zero status uses the server's error message, when
									// present, for both the toast and the warning bar.
									String errorMessage = ResponseUtil.getErrorMessage(result);
									if (errorMessage != null && !errorMessage.equals("")) {
										resultMsg = errorMessage;
										tipHelper.showTip(warningLayout, warningText,//
												getResources().getString(com.jalvitro.R.string.send_failed) + "，" + errorMessage);
									}
								}
							} catch (Exception e) {
								String errorMessage = e.getMessage();
								LogUtils.logInfo(CreateManyPeopleRecoderActivity.class, "修改一条记录：异常:" + errorMessage);
								MobclickAgent.reportError(getApplicationContext(), e);
							} finally {
								sending = false;

								showDialogMessage(toastType, resultMsg);
								// Success returns the record's local id as the result code and
								// closes the screen after one second through handler message 200.
								if (resultMsg.equals(getResources().getString(com.jalvitro.R.string.send_success))) {
									setResult(record.id);
									handler.sendEmptyMessageDelayed(200, 1000);
								}
							}
						}

						@Override
						public void onFinish() {
							tipHelper.showTip(warningLayout, warningText, getResources().getString(com.jalvitro.R.string.no_network));
							sending = false;
						}
					});

		} else if (requestType.equals("add")) {

			final int sendManyDays = manyDays;
			// Sends a new note to the comma-joined student ids with the collected attachments and
			// keys.
			new NoteUploader(getApplicationContext()).submit(record, recipientIds.toString(), null, base64Data.toString(), requestTime, noteText, canReply, signatureFlag //
					, imageList, audioFiles, videoFile, displayUtil.getVersionName(this), urgentFlag, (int) (readEndMillis / 1000L), timingFlag, (int) (timingMillis / 1000L), recordFileIdNew, manyDays//
					, imagesKey, videoKey, new NoteUploader.UploadCallback() {
						@Override
						public void onResponse(String json) {
							int toastType = 2;
							String toastMessage = getResources().getString(com.jalvitro.R.string.send_failed);

							try {
								JSONObject result = new JSONObject(json);
								int responseStatus = result.optInt("responseStatus");
								// Status 0 with a responseData array counts as success: each
								// student's reply permission is saved and the repeat count copied
								// to the record.
								if (responseStatus == 0) {
									JSONArray array1 = result.optJSONArray("responseData");
									if (array1 != null) {
										toastMessage = getResources().getString(com.jalvitro.R.string.send_success);
										toastType = 1;
										sendToStudents(canReply);
										record.manyDay = sendManyDays;
									}
								} else {
									String errorMessage = ResponseUtil.getErrorMessage(result);
									if (errorMessage != null && !errorMessage.equals("")) {
										toastMessage = errorMessage;
										tipHelper.showTip(warningLayout, warningText,//
												getResources().getString(com.jalvitro.R.string.send_failed) + "，" + errorMessage);
									}
								}
							} catch (Exception e) {
								String errorMessage = e.getMessage();
								LogUtils.logInfo(CreateManyPeopleRecoderActivity.class, "新增一条记录：异常:" + errorMessage);
								MobclickAgent.reportError(getApplicationContext(), e);
							} finally {
								sending = false;
								showDialogMessage(toastType, toastMessage);

								// On success a dialog is shown whose button sets result 0 and
								// closes the screen; if the dialog cannot be built, the screen
								// closes at once with the same result.
								if (toastMessage.equals(getResources().getString(com.jalvitro.R.string.send_success))) {
									try {
										final AlertDialog dialog = new AlertDialog.Builder(CreateManyPeopleRecoderActivity.this).create();
										View view = View.inflate(getApplicationContext(), com.jalvitro.R.layout.dialog_send_many_people, null);
										view.findViewById(com.jalvitro.R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (dialog != null && dialog.isShowing()) {
													dialog.dismiss();
												}
												setResult(0);
												finish();
											}
										});
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
										dialog.getWindow().setContentView(view);
									} catch (Exception e) {
										setResult(0);
										finish();
									}
								}
							}
						}

						@Override
						public void onFinish() {
							tipHelper.showTip(warningLayout, warningText, getResources().getString(com.jalvitro.R.string.no_network));
							sending = false;
						}

						@Override
						public void onStart() {
							loadingLayer.setVisibility(View.VISIBLE);
							showDialog(getString(com.jalvitro.R.string.sending_wait), new ToastPopup.DismissCallback() {
								@Override
								public void dismiss() {
									loadingLayer.setVisibility(View.GONE);
								}
							});
						}
					});
		} else if (requestType.equals("many_people")) {
			// Forwards the note to the class, student and teacher id lists under the record's note
			// id; on status 0 the screen closes after one second, otherwise the server's error
			// message is shown.
			new ShareMessageApi(getApplicationContext()).putShareMessage(classIds, displayUtil.getVersionName(getApplicationContext()), signatureFlag, "2", (int) (System.currentTimeMillis() / 1000L), studentIds, imageList, audioFiles, videoFile, recordFileId, urgentFlag, (int) (readEndMillis / 1000L)//
					, record.noteID, 0, base64Data.toString(), noteText, teacherIds, 0, recordFileIdNew, imagesKey, videoKey, new ShareMessageApi.ShareMessageCallback() {
						@Override
						public void onStart() {
							loadingLayer.setVisibility(View.VISIBLE);
							showDialog(getString(com.jalvitro.R.string.forward_wait), new ToastPopup.DismissCallback() {
								@Override
								public void dismiss() {
									loadingLayer.setVisibility(View.GONE);
								}
							});
						}

						@Override
						public void onResponse(String json) {
							try {

								JSONObject object = new JSONObject(json);

								if (object.optInt("responseStatus") == 0) {
									showDialogMessage(1, getString(com.jalvitro.R.string.forward_success));
									handler.sendEmptyMessageDelayed(200, 1000);
								} else {
									showDialogMessage(2, ResponseUtil.getErrorMessage(object));
								}

							} catch (Exception e) {
								showDialogMessage(2, getString(com.jalvitro.R.string.forward_failed));
							} finally {
								sending = false;
							}
						}

						@Override
						public void onError() {
							tipHelper.showTip(warningLayout, warningText, getString(com.jalvitro.R.string.no_network));
							sending = false;
						}

					});
		}
	}

	/**
	 * Central click switch for the toolbar, attachment rows, voice button and send button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.jalvitro.R.id.activity_create_recoder_rl_time:
			showTimePicker(2);
			return;
		case com.jalvitro.R.id.et_content:
			audioPanel.setVisibility(View.GONE);
			speakLayout.setVisibility(View.GONE);
			return;
		// Opening the emoji panel hides the keyboard first and builds the panel 200 milliseconds
		// later; a second tap closes the panel and reopens the keyboard.
		case com.jalvitro.R.id.ib_keyboardOrExpression:
			if (expressionMode) {
				expressionMode = false;
				contentEdit.clearFocus();
				displayUtil.hideKeyboard(this);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						keyboardButton.setImageResource(com.jalvitro.R.drawable.icon_keyboard);
						if (speakLayout.getVisibility() == View.VISIBLE) {
							audioPanel.setVisibility(View.GONE);
							speakLayout.setVisibility(View.GONE);
						}
						expressionPanel.setVisibility(View.VISIBLE);
						expressionPager.setAdapter(new ExpressionPagerAdapter(CreateManyPeopleRecoderActivity.this, new ExpressionPagerAdapter.ExpressionListener() {
							@Override
							public void onExpressionSelected(String expression) {
								contentEdit.append(expression);
							}

							// The panel's delete key removes a whole trailing emoji tag when the
							// text ends with one, otherwise a single character; on empty text
							// nothing is removed.
							@Override
							public void onDeleteClicked() {
								String text = contentEdit.getText().toString();
								if (text.endsWith("]")) {
									int pos = text.lastIndexOf("[");
									if (PhoneFormatter.isEmojiTag(text.substring(pos, text.length()))) {
										text = text.substring(0, pos);
									} else {
										text = text.substring(0, text.length() - 1);
									}
								} else if (text.length() > 0) {
									text = text.substring(0, text.length() - 1);
								}
								contentEdit.setText(text);
								contentEdit.setSelection(text.length());
							}
						}));
						String[] emojiNames = new EmojiList().emojis;
						// 每页20个表情
						int remainder = emojiNames.length % 20;
						// Pages hold 20 emojis and a partial last page counts as a page, so 45
						// emojis give 2 full pages plus a remainder of 5, which makes 3 indicator
						// dots.
						int pageCount = emojiNames.length / 20;
						if (remainder > 0) {
							pageCount++;
						}
						expressionIndicator.removeAllViews();
						for (int i = 0; i < pageCount; i++) {
							expressionIndicator.addView(createExpressionDot());
						}
						expressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int arg0) {
								((RadioButton) expressionIndicator.getChildAt(arg0)).setChecked(true);
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}
						});
						if (expressionIndicator != null && expressionIndicator.getChildAt(0) != null) {
							((RadioButton) expressionIndicator.getChildAt(0)).setChecked(true);
						}
					}
				}, 200);
				return;
			}
			expressionMode = true;
			expressionPanel.setVisibility(View.GONE);
			keyboardButton.setImageResource(com.jalvitro.R.drawable.icon_expression);
			contentEdit.requestFocus();
			displayUtil.showKeyboard(this);
			return;
		// Clears the schedule and repeat settings and shows the hint again.
		case com.jalvitro.R.id.iv_cancel:
			timingMillis = 0L;
			manyDayEnabled = false;
			manyDayCount = 1;
			pressHint.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
			manyDayLayout.setVisibility(View.GONE);
			return;
		case com.jalvitro.R.id.iv_help:
			startActivity(new Intent(this, ParentSignHelpActivity.class));
			return;
		// Only a file that already existed on the server is added to deletedFileIds; the record's
		// file list is then cleared and set to null so the grid takes its place.
		case com.jalvitro.R.id.remove_file:
			fileLayout.setVisibility(View.GONE);
			picGrid.setVisibility(View.VISIBLE);
			if (!record.noteFileUrl.noteFileUrl.get(0).isNew) {
				deletedFileIds.append(record.noteFileUrl.noteFileUrl.get(0).fileId).append(",");
			}
			record.noteFileUrl.noteFileUrl.clear();
			record.noteFileUrl.noteFileUrl = null;
			return;
		// With clips present the panel toggles the press-to-talk area and swaps the arrow icon;
		// with no clips it closes the audio panel and shows the emoji button again.
		case com.jalvitro.R.id.rl_audio_panel:
			if (audioFiles != null && audioFiles.size() > 0) {
				if (speakLayout.getVisibility() == View.VISIBLE) {
					audioPanelIcon.setBackgroundResource(com.jalvitro.R.drawable.audio_show_panel);
					speakLayout.setVisibility(View.GONE);
					return;
				}
				audioPanelIcon.setBackgroundResource(com.jalvitro.R.drawable.audio_hiden_panel);
				speakLayout.setVisibility(View.VISIBLE);
				return;
			}
			audioPanel.setVisibility(View.GONE);
			speakLayout.setVisibility(View.GONE);
			keyboardButton.setVisibility(View.VISIBLE);
			return;
		case com.jalvitro.R.id.rl_back:
			setResult(-1);
			finish();
			return;
		// Request code 31 leads to onPermissionGranted, which opens the voice panel; API 33 and
		// later ask for media audio access, older versions for external storage.
		case com.jalvitro.R.id.rl_iv_voice:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				requestPermissions(new String[] { PermissionConstants.RECORD_AUDIO, PermissionConstants.READ_MEDIA_AUDIO }, 31,
						getResources().getString(com.jalvitro.R.string.permission_record));
				return;
			}
			requestPermissions(new String[] { PermissionConstants.RECORD_AUDIO, PermissionConstants.READ_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE }, 31,
					getResources().getString(com.jalvitro.R.string.permission_record));
			return;
		case com.jalvitro.R.id.rl_readTime:
			showTimePicker(1);
			return;
		// Sending checks, in order: the urgent deadline must be later than the schedule, a
		// schedule must be at least 20 minutes ahead, and an urgent deadline at least 20 minutes
		// ahead.
		case com.jalvitro.R.id.tv_create_recoder_send: {
			if (urgentCheckBox.isChecked() && timingMillis >= readEndMillis) {
				showUrgentTimeDialog(this);
				return;
			}
			long curTime = System.currentTimeMillis();
			if (timingMillis > 0L && timingMillis - curTime < twentyMinutesMillis) {
				ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(com.jalvitro.R.string.time_mast_20_later));
				return;
			}
			if (urgentCheckBox.isChecked() && readEndMillis - curTime < twentyMinutesMillis) {
				ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(com.jalvitro.R.string.time_mast_20_later1));
				return;
			}
			// A picked video is uploaded by its file name, for example "/dir/clip.mp4" gives
			// "clip.mp4".
			if (isVideo && selectedVideo != null) {
				String imagePath = selectedVideo.imagePath;
				String videoName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
				// When the whole class may reply (stored can_reply 0), the reply question is
				// skipped and canReply is 0.
				if (new ClassDao(getApplicationContext()).isCanReply(userId, record.classId)) {
					uploadVideoPath(0, videoName);
					return;
				}
				showReplyDialog("", videoName);
				return;
			}
			// For original images, names of new images not yet uploaded (statu other than 1) are
			// joined as "a.jpg,b.jpg," and counted; keys of already uploaded new images are
			// collected only while no un-uploaded image has been seen.
			if (originalImages2 && imageList.size() > 0) {
				StringBuilder builder = new StringBuilder();
				JSONArray keyArray = new JSONArray();
				int newCount = 0;
				for (int i = 0; i < imageList.size(); i++) {
					if (imageList.get(i).isNew) {
						if (imageList.get(i).statu != 1) {
							String originalUrl = imageList.get(i).originalUrl;
							imageList.get(i).fileName = originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
							builder.append(imageList.get(i).fileName);
							builder.append(",");
							newCount++;
						} else if (newCount == 0) {
							try {
								JSONObject object = new JSONObject();
								object.put("fileKey", imageList.get(i).key);
								object.put("fileSize", 1);
								keyArray.put(object);
							} catch (Exception e) {
							}
						}
					}
				}
				// Any image still needing upload sends the names to the image-key path; otherwise
				// the collected keys are sent directly as a JSON array.
				if (newCount > 0) {
					if (new ClassDao(getApplicationContext()).isCanReply(userId, record.classId)) {
						sendRecordImagesPath(0, builder.toString());
						break;
					}
					showReplyDialog(builder.toString(), "");
					break;
				}
				if (new ClassDao(getApplicationContext()).isCanReply(userId, record.classId)) {
					sendRecord(0, keyArray.toString(), "");
					break;
				}
				showReplyDialog(keyArray.toString(), "");
				break;
			}
			// Without a picked video or original images, the note is sent directly, with images
			// travelling in imageList.
			if (new ClassDao(getApplicationContext()).isCanReply(userId, record.classId)) {
				sendRecord(0, "", "");
				return;
			}
			showReplyDialog("", "");
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Grid of at most nine cells: with fewer than nine images the last cell is the add tile, so 3
	 * images give 4 cells, while 9 images give 9 cells with no add tile.
	 */
	private class ImageGridAdapter extends BaseAdapter {

		/**
		 * Square cell side in pixels: screen width minus 40dp, divided by 3; for example a 1080px
		 * screen at density 3 gives (1080 - 120) / 3 = 320.
		 */
		private final int cellSize = (getWindowManager().getDefaultDisplay().getWidth() - displayUtil.dpToPx(CreateManyPeopleRecoderActivity.this, 40.0F)) / 3;

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			if (imageList != null && arg0 < imageList.size()) {
				return imageList.get(arg0);
			}
			return null;
		}

		@Override
		public int getCount() {
			int count = 1;
			if (imageList != null) {
				if (imageList.size() >= 9) {
					count = 9;
				} else {
					count = imageList.size() + 1;
				}
			}
			return count;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = View.inflate(getApplicationContext(), com.jalvitro.R.layout.item_edit_recoder, null);
				holder.imageView = (ImageView) convertView.findViewById(com.jalvitro.R.id.iv_image);
				holder.deleteIcon = (ImageView) convertView.findViewById(com.jalvitro.R.id.iv_delete_recoder);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(cellSize, cellSize);
			holder.imageView.setLayoutParams(pLayoutParams);

			// Content is bound only when position equals the parent's current child count; on
			// other calls the view keeps what it already shows.
			if (parent.getChildCount() == position) {
				if (imageList.size() == 0 || position == imageList.size()) {
					holder.deleteIcon.setVisibility(View.GONE);
					holder.imageView.setImageResource(com.jalvitro.R.drawable.vote_addpic);
					if (position == 9) {
						holder.imageView.setVisibility(View.GONE);
					}
				} else {
					holder.deleteIcon.setVisibility(View.VISIBLE);
					if (imageList.get(position) != null) {
						if (imageList.get(position).originalUrl != null && !imageList.get(position).originalUrl.equals("")) {
							imageLoader.displayOriginalImage(imageList.get(position).originalUrl, holder.imageView, null);
						} else {
							imageLoader.displayImage(imageList.get(position).smallUrlHttp, holder.imageView);
						}
						// Each touch on an image records its raw coordinates so the viewer can
						// zoom out of that point.
						holder.imageView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								originX = (int) event.getRawX();
								originY = (int) event.getRawY();
								return false;
							}
						});
					}
				}
			}

			// Deleting an image that came from the server records its image id for the update
			// request and its local row id for saveSentRecord; the position check skips a stale
			// cell.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < imageList.size()) {
						if (!imageList.get(position).isNew) {
							deletedFileIds.append(imageList.get(position).imgId).append(",");
							deletedImageIds.add(imageList.get(position).id);
						}
						imageList.remove(position);
						imageAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		public class ImageViewHolder {
			ImageView imageView;
			ImageView deleteIcon;
		}
	}

	/**
	 * Lists the voice clips, drawing a recording row, a duration label and a delete button for
	 * each.
	 */
	public class AudioListAdapter extends BaseAdapter {

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			if (audioFiles != null) {
				return audioFiles.get(arg0);
			}
			return null;
		}

		@Override
		public int getCount() {
			if (audioFiles != null) {
				return audioFiles.size();
			} else {
				return 0;
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			int wd;
			final AudioViewHolder holder;
			if (convertView == null) {
				holder = new AudioViewHolder();
				convertView = View.inflate(getApplicationContext(), com.jalvitro.R.layout.item_create_recoder_audio, null);
				holder.rowLayout = (RelativeLayout) convertView.findViewById(com.jalvitro.R.id.rl_audio);

				holder.durationText = (TextView) convertView.findViewById(com.jalvitro.R.id.tv_time);

				holder.voiceIcon = (ImageView) convertView.findViewById(com.jalvitro.R.id.iv_audio);
				holder.voiceWaveIcon = (ImageView) convertView.findViewById(com.jalvitro.R.id.iv_audio_);

				holder.deleteButton = (RelativeLayout) convertView.findViewById(com.jalvitro.R.id.rl_delete_voice);
				convertView.setTag(holder);
			} else {
				holder = (AudioViewHolder) convertView.getTag();
			}
			// Row width grows with length: 164dp plus 47px while recording, 119dp plus 47px
			// otherwise, plus 2px per second; at density 2 a 10-second clip is 238 + 47 + 20 =
			// 305px wide.
			if (audioFiles.get(position).isRecoding) {
				wd = displayUtil.dpToPx(getApplicationContext(), 164.0F) + 47;
				holder.durationText.setText(getResources().getString(com.jalvitro.R.string.recoding));
			} else {
				wd = displayUtil.dpToPx(getApplicationContext(), 119.0F) + 47;
				holder.durationText.setText(audioFiles.get(position).audioTime + "\"");
			}

			AbsListView.LayoutParams pLayoutParams = new AbsListView.LayoutParams(wd + audioFiles.get(position).audioTime * 2, displayUtil.dpToPx(getApplicationContext(), 55.0F));
			convertView.setLayoutParams(pLayoutParams);

			holder.rowLayout.setOnTouchListener(new AudioTouchListener(position, holder));

			// Delete acts on release: playback stops if this clip is the one playing, the clip's
			// file is deleted, and a server clip's ids are recorded for the update.
			holder.deleteButton.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (position < audioFiles.size()) {
							if (audioFiles.get(position).isSelected) {
								VoiceManager.getInstance(getApplicationContext()).stopPlaying();
							}
							new Thread() {

								@Override
								public void run() {
									new FileUtils().deleteFile(audioFiles.get(position).urlHttp);
									super.run();
								}
							}.run();

							if (!audioFiles.get(position).isNew) {
								deletedFileIds.append(audioFiles.get(position).audioId).append(",");
								deletedAudioIds.add(audioFiles.get(position).id);
							}

							audioFiles.remove(position);
							// Removing the last clip returns the composer to text mode and resets
							// the panel icon.
							if (audioFiles.size() == 0) {
								contentEdit.setVisibility(View.VISIBLE);
								voiceButton.setVisibility(View.VISIBLE);
								keyboardButton.setVisibility(View.VISIBLE);
								audioListView.setVisibility(View.GONE);
								speakLayout.setVisibility(View.GONE);
								audioPanel.setVisibility(View.GONE);
								audioPanelIcon.setBackgroundResource(com.jalvitro.R.drawable.audio_hiden_panel);
							}
							audioAdapter.notifyDataSetChanged();
						}
					}
					return true;
				}
			});
			return convertView;
		}

		/**
		 * Plays a clip on release unless some clip is still recording; all other clips are
		 * deselected and any one playing is stopped.
		 */
		private class AudioTouchListener implements View.OnTouchListener {
			private final int audioPosition;
			private final AudioViewHolder holder;

			public AudioTouchListener(int position, AudioViewHolder holder) {
				this.audioPosition = position;
				this.holder = holder;
			}

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 正在录音时不播放
					for (int i = 0; i < audioFiles.size(); i++) {
						if (audioFiles.get(i).isRecoding) {
							return true;
						}
					}

					for (int i = 0; i < audioFiles.size(); i++) {
						if (i != audioPosition) {
							if (audioFiles.get(i).isSelected) {
								VoiceManager.getInstance(getApplicationContext()).stopPlaying();
							}
							audioFiles.get(i).isSelected = false;
						}
					}

					// A new tap replaces the current animation timer so timers do not pile up.
					if (speakTimer != null) {
						speakTimer.cancel();
					}
					AudioFile audio = audioFiles.get(audioPosition);
					audio.isSelected = true;
					AudioListAdapter.this.notifyDataSetChanged();

					// The timer posts message 500 every 100 milliseconds, so the list is redrawn
					// while the clip plays.
					speakTimer = new Timer();
					startSpeakAnimation(holder.voiceWaveIcon, speakTimer);
					// The file name is relative: play finds it in the "audio" storage directory,
					// the same place beginRecording writes them.
					VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audio.urlHttp, null, null, null, null);
				}
				return true;
			}
		}

		public class AudioViewHolder {
			RelativeLayout rowLayout, deleteButton;
			TextView durationText;
			ImageView voiceIcon, voiceWaveIcon;
		}
	}

	/**
	 * Opens the full-screen viewer on the given image, zooming in from the touch point over 500
	 * milliseconds; it builds one indicator dot and one frame per image and shows each frame's
	 * spinner until its image is tagged "show".
	 */
	public void showBigPic(int originX, int originY, final ArrayList<ImageFile> imageList, int currentPosition) {
		this.originX = originX;
		this.originY = originY;
		bigPicShowingFlag = true;
		bigPicLayer = findViewById(com.jalvitro.R.id.rl_browse_bigpic);
		bigPicPager = (ViewPager) findViewById(com.jalvitro.R.id.viewPager);
		bigPicIndicator = (RadioGroup) findViewById(com.jalvitro.R.id.radioGroup);

		final List<FrameLayout> frames = new ArrayList<FrameLayout>();
		// Scales from 0 to 1 around absolute pivot coordinates, so the viewer appears to grow out
		// of the tapped cell.
		ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE, originX, Animation.ABSOLUTE, originY);
		animation.setDuration(500);
		bigPicLayer.startAnimation(animation);
		bigPicLayer.setVisibility(View.VISIBLE);

		for (int i = 0; i < imageList.size(); i++) {
			bigPicIndicator.addView(createIndicatorDot());
			frames.add(createLoadingFrame(originX, originY));
		}

		previewAdapter = new PreviewPagerAdapter(imageList, frames);
		bigPicPager.setAdapter(previewAdapter);
		bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) bigPicIndicator.getChildAt(arg0)).setChecked(true);
				((ZoomImageView) frames.get(arg0).getChildAt(0)).updateMatrix();
				if (((ZoomImageView) frames.get(arg0).getChildAt(0)).getTag().equals("show")) {
					(frames.get(arg0).getChildAt(1)).setVisibility(View.GONE);
				} else {
					(frames.get(arg0).getChildAt(1)).setVisibility(View.VISIBLE);
				}
			}
		});
		bigPicPager.setCurrentItem(currentPosition);
		if (bigPicIndicator != null && bigPicIndicator.getChildAt(currentPosition) != null) {
			((RadioButton) bigPicIndicator.getChildAt(currentPosition)).setChecked(true);
		}
		if (((ZoomImageView) frames.get(currentPosition).getChildAt(0)).getTag().equals("show")) {
			(frames.get(currentPosition).getChildAt(1)).setVisibility(View.GONE);
		} else {
			(frames.get(currentPosition).getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fixed 10 by 10 pixel dot with a 10px left margin for the viewer's page indicator.
	 */
	private RadioButton createIndicatorDot() {
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 0, 0, 0);
		RadioButton button = new RadioButton(getApplicationContext());
		button.setLayoutParams(params);
		button.setBackgroundResource(com.jalvitro.R.drawable.bg_radiobutton);
		button.setButtonDrawable(null);
		return button;
	}

	/**
	 * Dot sized 6dp with a 10dp left margin for the emoji page indicator.
	 */
	private RadioButton createExpressionDot() {
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(displayUtil.dpToPx(this, 6.0F), displayUtil.dpToPx(this, 6.0F));
		params.setMargins(displayUtil.dpToPx(this, 10.0F), 0, 0, 0);
		RadioButton button = new RadioButton(getApplicationContext());
		button.setLayoutParams(params);
		button.setBackgroundResource(com.jalvitro.R.drawable.bg_radiobutton1);
		button.setButtonDrawable(null);
		return button;
	}

	/**
	 * Reverses the open zoom toward the same point; the layer is hidden and its dots removed only
	 * when the animation ends, so the next showBigPic starts with an empty indicator.
	 */
	private void closeBigPicAnimated(int originX, int originY) {
		bigPicShowingFlag = false;
		ScaleAnimation animationScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE, originX, Animation.ABSOLUTE, originY);
		animationScale.setDuration(500);
		bigPicLayer.startAnimation(animationScale);

		animationScale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				bigPicLayer.setVisibility(View.GONE);
				bigPicIndicator.removeAllViews();
			}
		});
	}

	/**
	 * Builds a page whose child 0 is a zoomable image tagged "loading" and child 1 a hidden
	 * spinner; the pager code reaches both by these indexes, and tapping the image closes the
	 * viewer.
	 */
	private FrameLayout createLoadingFrame(final int originX, final int originY) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		FrameLayout frameLayout = new FrameLayout(getApplicationContext());
		frameLayout.setLayoutParams(params);

		ZoomImageView imageView = new ZoomImageView(this, new ZoomImageView.OnPicClickListener() {
			@Override
			public void onClick() {
				if (bigPicShowingFlag) {
					closeBigPicAnimated(originX, originY);
				}
			}
		});
		imageView.setTag("loading");
		frameLayout.addView(imageView);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(params);
		frameLayout.addView(progressBar);

		return frameLayout;
	}

	/**
	 * Pager over the prebuilt frames, one per image in the given list.
	 */
	public class PreviewPagerAdapter extends PagerAdapter {

		ArrayList<ImageFile> images;
		private List<FrameLayout> pageViews;

		public PreviewPagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> views) {
			this.images = images;
			this.pageViews = views;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * A destroyed page is replaced in the list by a fresh frame, so returning to that page
		 * builds new views and loads the image again.
		 */
		@Override
		public void destroyItem(ViewGroup container, final int position, Object object) {
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createLoadingFrame(originX, originY));
		}

		/**
		 * A local originalUrl is preferred; otherwise the large http image is loaded, and the
		 * spinner is hidden once the bitmap arrives.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {

				imageLoader.displayOriginalImage(images.get(position).originalUrl, (ZoomImageView) (pageViews.get(position).getChildAt(0)), new ImageLoaderHelper.BitmapLoadedListener() {
					@Override
					public void onBitmapLoaded(Bitmap loadedImage) {
						(pageViews.get(position).getChildAt(1)).setVisibility(View.GONE);
					}
				});

			} else {
				imageLoader.displayBigImage(images.get(position).bigUrlHttp, (ZoomImageView) (pageViews.get(position).getChildAt(0)), new ImageLoaderHelper.BitmapLoadedListener() {
					@Override
					public void onBitmapLoaded(Bitmap loadedImage) {
						(pageViews.get(position).getChildAt(1)).setVisibility(View.GONE);
					}
				});
			}
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
	}

	/**
	 * Launches the camera to write into the temporary directory under a millisecond-based ".jpg"
	 * name kept in TempFileHolder, which the code 3 result reads back. Android 7.0 and later need
	 * a FileProvider content uri with a read grant instead of a file uri.
	 */
	private void openCamera() {
		Intent localIntent = new Intent();
		localIntent.setAction("android.media.action.IMAGE_CAPTURE");
		TempFileHolder.fileName = String.valueOf(System.currentTimeMillis() + ".jpg");
		// 判断版本 如果在Android 7.0以上,使用FileProvider获取Uri
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 设置Uri权限（可读）
			localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			localIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CreateManyPeopleRecoderActivity.this, "com.jalvitro.fileprovider",
					new File(StorageUtil.getDirectory(CreateManyPeopleRecoderActivity.this, "temporary"), TempFileHolder.fileName)));
		} else {
			localIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageUtil.getDirectory(CreateManyPeopleRecoderActivity.this, "temporary"), TempFileHolder.fileName)));
		}
		startActivityForResult(localIntent, 3);
	}

	/**
	 * Opens the picker with the current image count and a maximum of 9, allowing videos and the
	 * original-size option.
	 */
	private void openImagePicker() {
		Intent intent = new Intent();
		intent.setClass(this, ImageGridActivity2.class);
		intent.putExtra("size", imageList.size());
		intent.putExtra("max", 9);
		intent.putExtra("showOriginalButton", true);
		intent.putExtra("showVideos", true);
		startActivityForResult(intent, 2);
	}

	private void openVideoCamera() {
		startActivityForResult(new Intent(this, MyCameraActivity.class), 29);
	}

	private void openFilePicker() {
		// 跳转到文件列表
		Intent intent = new Intent(CreateManyPeopleRecoderActivity.this, FileListActivity.class);
		startActivityForResult(intent, 30);
	}

	/**
	 * Non-cancellable notice shown when the urgent deadline is not after the schedule; only its
	 * button closes it.
	 */
	private void showUrgentTimeDialog(Activity context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, com.jalvitro.R.layout.dialog_modify_urgent_time, null);

		view.findViewById(com.jalvitro.R.id.tv_know).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(view);
	}

	/**
	 * On confirm the grid returns, the picked video is cleared, and a server video's id is
	 * recorded for deletion before the listener gets true. A local video file is then deleted on a
	 * background thread, which also clears videoFile. Cancel reports false and leaves everything
	 * as it was.
	 */
	private void confirmDeleteVideo(final BooleanListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(), com.jalvitro.R.layout.dialog_confirm_delete_video, null);
		view.findViewById(com.jalvitro.R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				picGrid.setVisibility(View.VISIBLE);
				videoPlayer.setVisibility(View.GONE);
				selectedVideo = null;
				isVideo = false;
				if (videoFile != null && videoFile.mp4UrlHttp != null && !videoFile.mp4UrlHttp.equals("")) {
					deletedFileIds.append(videoFile.mp4Id).append(",");
					videoFile.mp4UrlHttp = null;
				}
				listener.onResult(true);
				if (videoFile != null && videoFile.originalUrl != null) {
					Thread thread = new Thread() {

						@Override
						public void run() {
							File file = new File(videoFile.originalUrl);
							if (file.exists()) {
								file.delete();
							}
							videoFile.originalUrl = null;
							videoFile = null;
						}
					};

					thread.start();
				}
			}
		});
		view.findViewById(com.jalvitro.R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				listener.onResult(false);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(view);

	}

	/**
	 * Loops four 300ms frames (a 1.2-second cycle) on the clip's icon and has the timer post
	 * message 500 every 100 milliseconds from the start.
	 */
	private void startSpeakAnimation(final ImageView iv, final Timer timer) {
		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(getResources().getDrawable(com.jalvitro.R.drawable.speak1), 300);
		animationDrawable.addFrame(getResources().getDrawable(com.jalvitro.R.drawable.speak2), 300);
		animationDrawable.addFrame(getResources().getDrawable(com.jalvitro.R.drawable.speak3), 300);
		animationDrawable.addFrame(getResources().getDrawable(com.jalvitro.R.drawable.speak4), 300);
		animationDrawable.setOneShot(false);
		iv.setBackgroundDrawable(animationDrawable);
		animationDrawable.start();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(500);
			}
		}, 0, 100);
	}

	/**
	 * Shown by stopRecording when the recorded file is missing or empty.
	 */
	private void showPermissionDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(), com.jalvitro.R.layout.dialog_check_permission, null);

		view.findViewById(com.jalvitro.R.id.tv_know).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	/**
	 * Starts a clip named with the current seconds plus ".amr" in the audio directory, adds it to
	 * the list as recording and switches the composer to audio mode. The immediate message 60
	 * shows "01:00", and recordTimer then sends 59, 58 and so on each second after a one-second
	 * delay.
	 */
	private void beginRecording() {
		recording = true;
		currentAudio = new AudioFile();
		currentAudio.isNew = true;
		currentAudio.urlHttp = System.currentTimeMillis() / 1000L + ".amr";
		currentAudio.isRecoding = true;
		handler.sendEmptyMessage(countdown);
		recordTimer = new Timer();
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (recording) {
					countdown--;
					handler.sendEmptyMessage(countdown);
				}
			}
		}, 1000, 1000);

		contentEdit.setVisibility(View.GONE);
		voiceButton.setVisibility(View.GONE);
		keyboardButton.setVisibility(View.GONE);
		audioListView.setVisibility(View.VISIBLE);
		audioFiles.add(currentAudio);
		audioAdapter.notifyDataSetChanged();

		Thread thread = new Thread() {
			@Override
			public void run() {
				VoiceManager.getInstance(getApplicationContext()).startRecording(StorageUtil.getDirectory(CreateManyPeopleRecoderActivity.this, "audio") + currentAudio.urlHttp);
			}
		};
		thread.run();
	}

	/**
	 * Stops the recorder and removes the current clip; if no clips remain, text mode returns and
	 * the audio panel closes when the talk area is hidden. countdown is reset to 60 for the next
	 * clip.
	 */
	private void cancelRecording() {
		recording = false;
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		VoiceManager.getInstance(getApplicationContext()).stopRecording();
		speakIcon.setPressed(false);
		currentAudio.isRecoding = false;
		speakText.setText(getResources().getString(com.jalvitro.R.string.press_and_speak));
		if (audioFiles != null && audioFiles.size() > 0) {
			audioFiles.remove(currentAudio);
			audioAdapter.notifyDataSetChanged();
			if (audioFiles.size() == 0) {
				contentEdit.setVisibility(View.VISIBLE);
				voiceButton.setVisibility(View.VISIBLE);
				audioListView.setVisibility(View.GONE);
				if (speakLayout.getVisibility() == View.GONE) {
					audioPanel.setVisibility(View.GONE);
				}
			}
		}
		countdown = 60;
	}

	/**
	 * Stops the recorder and keeps the clip with the length set by the caller; a missing or empty
	 * file means recording failed, so the permission dialog is shown and the clip removed.
	 */
	private void stopRecording() {

		recording = false;
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		VoiceManager.getInstance(getApplicationContext()).stopRecording();
		try {
			File file = new File(StorageUtil.getDirectory(this, "audio") + currentAudio.urlHttp);
			if (!file.exists() || file.length() == 0) {
				showPermissionDialog();

				if (audioFiles != null && audioFiles.size() > 0) {
					audioFiles.remove(currentAudio);
					audioAdapter.notifyDataSetChanged();
					if (audioFiles.size() == 0) {
						contentEdit.setVisibility(View.VISIBLE);
						voiceButton.setVisibility(View.VISIBLE);
						audioListView.setVisibility(View.GONE);

						if (speakLayout.getVisibility() == View.GONE) {
							audioPanel.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		speakIcon.setPressed(false);
		currentAudio.isRecoding = false;
		speakText.setText(getResources().getString(com.jalvitro.R.string.press_and_speak));
		audioAdapter.notifyDataSetChanged();
		countdown = 60;
	}

	/**
	 * Back closes an open image viewer first; otherwise the screen closes with result -1.
	 */
	@Override
	public void onBackPressed() {
		if (bigPicLayer != null && bigPicLayer.getVisibility() == View.VISIBLE && bigPicShowingFlag) {
			closeBigPicAnimated(originX, originY);
		} else {
			setResult(-1);
			finish();
		}
	}

	/**
	 * Attachment menu: camera (code 3), album (code 2), file list and video camera (code 29) each
	 * dismiss the menu first. The video and file entries are hidden once images exist, since they
	 * replace the grid.
	 */
	private void buildAttachMenu() {
		View view = View.inflate(getApplicationContext(), com.jalvitro.R.layout.item_popupwindows, null);
		popupHelper.reset();

		view.findViewById(com.jalvitro.R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
				requestPermissions(new String[] { PermissionConstants.CAMERA }, 3, getResources().getString(com.jalvitro.R.string.permission_camera));
			}
		});

		view.findViewById(com.jalvitro.R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requestPermissions(new String[] { PermissionConstants.READ_MEDIA_IMAGES }, 2, getResources().getString(com.jalvitro.R.string.permission_album));
				} else {
					requestPermissions(new String[] { PermissionConstants.READ_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE }, 2,
							getResources().getString(com.jalvitro.R.string.permission_album));
				}
			}
		});

		TextView itemFile = (TextView) view.findViewById(com.jalvitro.R.id.item_popupwindows_file);

		itemFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
				openFilePicker();
			}

		});
		TextView itemVideo = (TextView) view.findViewById(com.jalvitro.R.id.item_popupwindows_video);

		itemVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
				requestPermissions(new String[] { PermissionConstants.CAMERA, PermissionConstants.RECORD_AUDIO, PermissionConstants.WRITE_EXTERNAL_STORAGE }, 29,
						getResources().getString(com.jalvitro.R.string.permission_camera));
			}
		});

		view.findViewById(com.jalvitro.R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
			}
		});

		if (imageList.size() > 0) {
			itemVideo.setVisibility(View.GONE);
			itemFile.setVisibility(View.GONE);
		}

		popupHelper.showAtLocation(view, rootView, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				displayUtil.setWindowAlpha(CreateManyPeopleRecoderActivity.this, 1.0F);
			}
		});
	}

	/**
	 * Shows the matching phrases under the text box, capping the height at 138dp when there are
	 * more than three; the popup is not focusable, so typing continues while it is open.
	 */
	private void showPhrasePopup(final ArrayList<CommonPhrase> phrases, final String sourceString) {

		View view = View.inflate(getApplicationContext(), com.jalvitro.R.layout.pop_common_phrase, null);

		ListView phraseList = (ListView) view.findViewById(com.jalvitro.R.id.lv_phrase);

		PhraseAdapter phraseAdapter = new PhraseAdapter(getApplicationContext(), phrases, sourceString);
		phraseList.setAdapter(phraseAdapter);

		if (phrases.size() > 3) {
			phrasePopup.setHeight(displayUtil.dpToPx(getApplicationContext(), 138.0F));
		} else {
			phrasePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		phrasePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		phrasePopup.setBackgroundDrawable(new BitmapDrawable());
		phrasePopup.setFocusable(false);
		phrasePopup.setOutsideTouchable(false);
		phrasePopup.setTouchInterceptor(null);
		phrasePopup.setContentView(view);
		phrasePopup.showAsDropDown(contentEdit);
		phrasePopup.update();

		// Picking a phrase inserts it at the caret and then cuts the typed fragment. For example
		// with text "ab", cursorPosition 0 and a chosen phrase "abc d", the phrase is appended to
		// give "ababc d", the first 2 characters are removed to leave "abc d", and the caret moves
		// to 5.
		phraseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				phraseEnabled = false;
				phraseSuppressed = true;
				int startIndex = cursorPosition;
				Editable editable = contentEdit.getEditableText();
				String phrase = phrases.get(position).content;
				// The phrase is inserted when the caret lies inside the text and appended when the
				// caret is at the end.
				if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < editable.length()) {
					editable.insert(contentEdit.getSelectionStart(), phrase);
				} else {
					editable.append(phrase);
				}

				String text = contentEdit.getText().toString();

				String phrasePlus = text.substring(0, startIndex) + text.substring((sourceString.length() + startIndex), text.length());

				contentEdit.setText(phrasePlus);
				contentEdit.setSelection(phrase.length() + startIndex);

				phrasePopup.dismiss();
			}
		});
	}

	/**
	 * Each granted permission request opens the matching tool: 3 the camera, 2 the picker, 29 the
	 * video camera, 31 the voice panel.
	 */
	@Override
	public void onPermissionGranted(int requestCode) {
		super.onPermissionGranted(requestCode);
		if (requestCode == 3) {
			openCamera();
		} else if (requestCode == 2) {
			openImagePicker();
		} else if (requestCode == 29) {
			openVideoCamera();
		} else if (requestCode == 31) {
			// Entering voice mode closes the emoji panel and keyboard and shows the clip list,
			// audio panel and press-to-talk area.
			expressionMode = true;
			expressionPanel.setVisibility(View.GONE);
			keyboardButton.setVisibility(View.GONE);
			displayUtil.hideKeyboard(this);
			contentEdit.clearFocus();
			audioListView.setVisibility(View.VISIBLE);
			audioPanel.setVisibility(View.VISIBLE);
			speakLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks whether replies are allowed: the cancel button sends with canReply 1 and the ok button
	 * with 0. Each button routes to the image-key upload when recordImagePath is non-empty,
	 * otherwise to the video-key upload when videoPath is non-empty, otherwise to a direct send.
	 */
	private void showReplyDialog(final String recordImagePath, final String videoPath) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(), com.jalvitro.R.layout.dialog_can_reply, null);
		view.findViewById(com.jalvitro.R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (recordImagePath != null && !recordImagePath.equals("")) {
					sendRecordImagesPath(1, recordImagePath);
				} else if (videoPath != null && !videoPath.equals("")) {
					uploadVideoPath(1, videoPath);
				} else {
					sendRecord(1, recordImagePath, videoPath);
				}
			}
		});
		view.findViewById(com.jalvitro.R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (recordImagePath != null && !recordImagePath.equals("")) {
					sendRecordImagesPath(0, recordImagePath);
				} else if (videoPath != null && !videoPath.equals("")) {
					uploadVideoPath(0, videoPath);
				} else {
					sendRecord(0, recordImagePath, videoPath);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	/**
	 * A change in a view's bottom edge (for example when the keyboard opens or closes) dismisses
	 * the sign bubble and re-runs showTips 200 milliseconds later.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

		if (bottom != oldBottom) {
			if (bubbleTip.isTouchInside(signCheckBox)) {
				bubbleTip.dismiss();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTips();
				}
			}, 200);
		}
	}

	/**
	 * Shows at most one first-run bubble: the text box tip until "has_show_recoder" is set, then
	 * the sign tip until "has_show_sign" is set. Each appears 300 milliseconds after the call and
	 * is dismissed 3 seconds later if it is still showing.
	 */
	private void showTips() {

		if (!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_recoder", false)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bubbleTip.show(CreateManyPeopleRecoderActivity.this, contentEdit, rootView, 2.5f, BubbleTipUtil.Orientation.Top,
							new String[] { "可以在这里发送语音或文字哦！" });
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (bubbleTip.isTouchInside(contentEdit)) {
								bubbleTip.dismiss();
							}
						}
					}, 3000);
				}
			}, 300);
		} else if (!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_sign", false)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bubbleTip.show(CreateManyPeopleRecoderActivity.this, signCheckBox, rootView, 2.5f, BubbleTipUtil.Orientation.Bottom,
							new String[] { "点击这里要求家长签字并获取帮助" });
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (bubbleTip.isTouchInside(signCheckBox)) {
								bubbleTip.dismiss();
							}
						}
					}, 3000);
				}
			}, 300);
		}
	}
}
