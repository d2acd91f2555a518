/*
 * Activity screen for composing a class record: text with inline emoji tags, pictures in a grid of
 * at most nine cells, voice clips of at most sixty seconds, an optional reading deadline, an
 * optional urgent-read time, a signature flag and a submission mode. The "what" intent extra
 * selects the mode. "add" restores any saved draft and posts a new task, "update" fills the form
 * from the passed Record and sends a modification with the ids of removed attachments, and
 * "homework" forwards the record to the classes in "classIds". Shared fields such as imageFiles,
 * audioFiles, readEndTime, urgentTime and the sending flag are written by touch handlers, the time
 * picker popup and the grid and list adapters, then read by submit. A main-thread Handler receives
 * recording countdown ticks and the delayed message that closes the screen after a successful
 * send.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.bean.Annexes;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.getdata.PutTaskApi;
import com.jalvitro.getdata.ShareTaskPublisher;
import com.jalvitro.getdata.TaskModifier;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.AndroidUtils;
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
import com.jalvitro.wheel.DatePicker;
import com.jalvitro.wheel.TimePicker;
import com.jalvitro.wheel.WheelItem;
import com.umeng.analytics.MobclickAgent;

import app.db.AudioRelationDao;
import app.db.HomeworkDraftDao;
import app.db.PicRelationDao;
import app.db.RecordDao;

import constants.StorageUtil;
import constants.TempFileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建作业
 * 
 */

public class CreateHomeworkActivity extends BaseActivity implements
		View.OnClickListener, View.OnLayoutChangeListener {
	/*************** 创建作业所需参数 *****************/
	private String mode;// 添加或者修改记录时标识
	/**
	 * Passed in as the "record" extra. In "add" mode it may be replaced by a stored draft, and its
	 * classId, noteID and id key the draft, the server call and the result code.
	 */
	private Record record;// 添加或者修改记录传递来的参数
	private TextTipHelper textTipHelper = new TextTipHelper();
	private TimeUtils timeUtils = new TimeUtils();
	/**
	 * Holds the text captured at submit or back time; submit trims it, handleBack does not.
	 */
	private String noteText = "";// 内容
	/**
	 * Adapter source for the picture grid. fillFromRecord may replace this reference with the
	 * record's own list, so both adapters read the field on every call instead of keeping their
	 * own copy.
	 */
	private ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>(); //创建作业的图片集合
	private ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>(); //创建作业的语音集合
	private RelativeLayout timeLayout;
	private TextView timeText, pressText;
	private String timeLabel;
	/**
	 * Wheel selection written by the picker listeners and joined into a "yyyy/MM/dd/HH/mm" string
	 * on confirm; pickedMonth is 1-based, unlike Calendar.MONTH.
	 */
	private int pickedHour;
	private int pickedMinute;
	private int pickedYear;
	private int pickedMonth;
	private int pickedDay;
	private Calendar calendar = Calendar.getInstance();
	private AndroidUtils androidUtils;
	private TextView titleText;
	private ViewGroup rootView;// 软键盘显示时activity的布局
	/**
	 * Deadline in epoch milliseconds; 0 means none, which makes submit send timedFlag 0 and skips
	 * the 20-minute check on send.
	 */
	private long readEndTime;// 阅读截止时间
	private ImageButton keyboardToggle;
	private CheckBox signCheck, urgentCheck;
	private ImageView cancelIcon;
	private RelativeLayout warningLayout, readTimeLayout;
	private TextView warningText;
	private AudioListAdapter audioAdapter;
	private ImageGridAdapter imageAdapter;
	private RelativeLayout speakPanel;
	private TextView speakText;
	private ImageView speakIcon, audioPanelIcon;
	private RelativeLayout audioPanel;
	/**
	 * Clip being recorded. The countdown handler, stopRecording and resetRecording all write to
	 * it, so startRecording must have set it before any of them runs.
	 */
	AudioFile currentAudio;// 当前录制的语音
	private String userId;
	/**
	 * sending blocks a second submit until a network callback clears it; expressionHidden tracks
	 * whether the emoji panel is closed.
	 */
	private boolean sending = false, expressionHidden = true; // 是否是发送操作
	private RelativeLayout overlayLayout, voiceLayout, expressionPanel;// 发送时显示的遮罩层禁止其他操作
	private TextView invalidText, readEndText;// 无效时间，阅读截止时间
	private RadioGroup bigPicIndicator, expressionIndicator;
	private View bigPicView;
	private ViewPager bigPicPager, expressionPager;
	/**
	 * Local database ids of attachments that came from a saved record and were removed in this
	 * session; applyServerResponse deletes their rows after a successful update.
	 */
	private ArrayList<Integer> deletedImageIds = new ArrayList<Integer>(), deletedAudioIds = new ArrayList<Integer>();
	private MyGridView picGrid;
	private PopupWindowHelper popupHelper;
	private TextView sendText, submissionText;
	private ImageLoaderHelper imageLoader;
	private MyEditText contentEdit;
	/**
	 * urgentFlag is "1" while the urgent checkbox is ticked and "0" otherwise; classIds is only
	 * filled in "homework" mode.
	 */
	private String urgentFlag = "0", classIds;
	private MyListView audioListView;
	/**
	 * taskMode takes 1, 2 or 3 from the submission-mode screen or from the record; timedFlag and
	 * signFlag are recomputed in submit before each send.
	 */
	private int timedFlag = 0, signFlag, taskMode = 1, canReply = 0;
	/**
	 * Urgent-read time in epoch milliseconds, set by the type 1 picker and reset to 0 when the
	 * checkbox is cleared.
	 */
	private long urgentTime;
	private boolean hasDraft = false, isRecording = false;
	/**
	 * Server ids of removed saved images and clips, each followed by a comma, for example
	 * "12,15,", sent as one string with a modification.
	 */
	private StringBuffer deletedIds = new StringBuffer();
	/**
	 * Milliseconds from now to the earliest time the picker starts at, shared with the wheel
	 * listeners.
	 */
	long timeOffset;// 时间选择器的起始偏移
	/**
	 * Durations in milliseconds, e.g. 2400000 = 40 x 60 x 1000. The picker opens 40 minutes ahead,
	 * a confirmed time must be 30 minutes ahead, send needs 20 minutes, and an urgent time under
	 * 10 minutes after the deadline is marked invalid.
	 */
	long fortyMinutes = 2400000L;
	long thirtyMinutes = 1800000L;
	long twentyMinutes = 1200000L;
	long tenMinutes = 600000L;

	@Override
	public void reportPageView(Context context) {

	}

	/**
	 * Shown when the urgent time is not later than the deadline. With cancel and outside touches
	 * disabled, only the tv_know button closes it. The content view is set after show(), once the
	 * dialog window exists.
	 */
	private void showUrgentDialog(final Activity context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();

		View dialogUrgentTime = View.inflate(context, R.layout.dialog_modify_urgent_time, null);
		dialogUrgentTime.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {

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
		dialog.setContentView(dialogUrgentTime);
	}

	/**
	 * Asks a camera app to write a photo into the "temporary" directory under a millisecond-based
	 * name. The name is kept in TempFileHolder.fileName so request 3 in onActivityResult can
	 * rebuild the path and check that the file exists.
	 */
	private void openCamera() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据文件地址创建文件
		TempFileHolder.fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(StorageUtil.getDirectory(CreateHomeworkActivity.this, "temporary"),
				TempFileHolder.fileName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 3);
	}

	/**
	 * Loops four speaking frames at 300 ms each, 1.2 s per cycle, and schedules message 500 every
	 * 100 ms so the clip list redraws; the caller owns the Timer and must cancel it to stop the
	 * refreshes.
	 */
	private void startSpeakAnimation(ImageView animationView, Timer timer) {
		AnimationDrawable anim = new AnimationDrawable();
		anim.addFrame(getResources().getDrawable(R.drawable.speak1), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.speak2), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.speak3), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.speak4), 300);
		anim.setOneShot(false);
		animationView.setBackgroundDrawable(anim);
		anim.start();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(500);
			}
		}, 0, 100);
	}

	/**
	 * Pager for the full-screen image viewer. Each page is a FrameLayout from createPageFrame
	 * whose child 0 is the ZoomImageView and child 1 the progress bar, and the page count follows
	 * the frame list rather than the image list.
	 */
	public class PicPagerAdapter extends PagerAdapter {
		ArrayList<ImageFile> imageList;
		private List<FrameLayout> pageFrames;

		public PicPagerAdapter(ArrayList<ImageFile> imageList, List<FrameLayout> pageFrames) {
			this.imageList = imageList;
			this.pageFrames = pageFrames;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the frame and putting a new one in its slot keeps the list size, so
			// getCount stays stable, and a later instantiateItem for this position loads into a
			// view that has no parent.
			container.removeView(pageFrames.get(position));
			pageFrames.remove(position);
			pageFrames.add(position, createPageFrame(bigPicStartX, bigPicStartY));
		}

		@Override
		public int getCount() {
			return pageFrames.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Local images (a non-empty originalUrl, as set for camera and gallery picks) are
			// decoded as thumbnails; others load bigUrlHttp. Either way the listener hides this
			// page's progress bar once the bitmap arrives.
			if (imageList.get(position).originalUrl != null && !imageList.get(position).originalUrl.equals("")) {
				imageLoader.displayThumbnail(
						imageList.get(position).originalUrl,
						((ZoomImageView) pageFrames.get(position).getChildAt(0)),
						new ImageLoaderHelper.BitmapLoadedListener() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								((ProgressBar) pageFrames.get(position).getChildAt(1)).setVisibility(View.GONE);
							}
						});

			} else {
				imageLoader.displayBigImage(imageList.get(position).bigUrlHttp,
						((ZoomImageView) pageFrames.get(position).getChildAt(0)),
						new ImageLoaderHelper.BitmapLoadedListener() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								((ProgressBar) pageFrames.get(position).getChildAt(1)).setVisibility(View.GONE);
							}
						});
			}
			((ViewPager) container).addView(pageFrames.get(position), 0);
			// The frame itself is the key object, which isViewFromObject compares by identity.
			return pageFrames.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Main-thread dispatcher keyed by msg.what: 1 to 60 are seconds left while recording, 0 or
	 * below ends a clip that hit the limit, 200 closes the screen and 500 redraws the clip list.
	 * Countdown values come from the recording Timer's background thread, so the view updates for
	 * them happen here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Seconds left are shown as mm:ss: 60 gives "01:00", 15 gives "00:15" and 7 gives
			// "00:07". When not recording, these values change nothing.
			if (isRecording && msg.what > 0 && msg.what <= 60) {
				if (msg.what >= 60) {
					speakText.setText("01:00");
				} else if (msg.what >= 10) {
					speakText.setText("00:" + msg.what);
				} else {
					speakText.setText("00:0" + msg.what);
				}
			} else if (msg.what <= 0) {
				// Reaching zero means the full minute was used, so the length is pinned at 60
				// instead of being computed from the countdown.
				currentAudio.audioTime = 60;
				stopRecording();
			} else if (msg.what == 200) {
				finish();
			} else if (msg.what == 500) {// 刷新语音长度
				audioAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * stateId 1 shows the overlay, whose touch listener consumes every touch; any other id hides
	 * it. The id and message are then passed on to ShareNotifier.
	 */
	private void setSendState(int stateId, String message) {
		if (stateId == 1) {
			overlayLayout.setVisibility(View.VISIBLE);
		} else {
			overlayLayout.setVisibility(View.GONE);
		}
		ShareNotifier.getInstance().setLoadingState(CreateHomeworkActivity.this, stateId, message);
	}

	/**
	 * Seconds left in the current clip; starts at 60, drops once a second from the timer task and
	 * is set back to 60 when a clip ends.
	 */
	private int countdown = 60;
	private Timer recordTimer;

	/**
	 * Starts a clip: a new AudioFile named by the current epoch seconds plus ".amr", e.g.
	 * 1700000000.amr, posts the starting 60, and starts a timer whose first tick comes after one
	 * second. The text box and voice button are hidden and the clip is added to the list at once,
	 * so its row shows the recording state while VoiceManager writes into the "audio" directory.
	 */
	private void startRecording() {
		isRecording = true;
		currentAudio = new AudioFile();
		currentAudio.isNew = true;
		currentAudio.urlHttp = System.currentTimeMillis() / 1000 + ".amr";
		currentAudio.isRecoding = true;
		handler.sendEmptyMessage(countdown);
		recordTimer = new Timer();
		// 每秒倒计时一次
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Once isRecording is cleared, pending ticks leave the countdown alone, even
				// before the timer is cancelled.
				if (isRecording) {
					countdown = countdown - 1;
					handler.sendEmptyMessage(countdown);
				}
			}
		}, 1000, 1000);
		contentEdit.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		keyboardToggle.setVisibility(View.GONE);
		audioListView.setVisibility(View.VISIBLE);
		audioFiles.add(currentAudio);
		audioAdapter.notifyDataSetChanged();
		new Thread() {
			@Override
			public void run() {
				VoiceManager.getInstance(getApplicationContext()).startRecording(
						StorageUtil.getDirectory(CreateHomeworkActivity.this, "audio") + currentAudio.urlHttp);
			}
		}.run();
	}

	@Override
	public void initViews() {
		super.initViews();
		// The root layout is inflated here rather than by id so it can be kept for layout and
		// touch listeners and used as the anchor for popups.
		rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_create_homework, null);
		setContentView(rootView);
		// userId together with the record's classId keys the stored draft.
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");

		findViewById(R.id.rl_back).setOnClickListener(this);

		voiceLayout = (RelativeLayout) findViewById(R.id.rl_iv_voice);
		voiceLayout.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title_center);

		sendText = (TextView) findViewById(R.id.tv_create_homework_send);
		sendText.setOnClickListener(this);
		// Long press on send opens the deadline picker, except in mode "note".
		sendText.setOnLongClickListener(new View.OnLongClickListener() {@Override
		public boolean onLongClick(View v) {
			if (!mode.equals("note")) {
				showTimePicker(2);
			}
			return true;
		}
		});

		keyboardToggle = (ImageButton) findViewById(R.id.ib_keyboardOrExpression);
		keyboardToggle.setOnClickListener(this);

		expressionPanel = (RelativeLayout) findViewById(R.id.rl_expression);
		expressionPager = (ViewPager) findViewById(R.id.vp_expression);
		expressionIndicator = (RadioGroup) findViewById(R.id.rg_expression);

		contentEdit = (MyEditText) findViewById(R.id.et_content);

		audioListView = (MyListView) findViewById(R.id.ll_audios);
		urgentCheck = (CheckBox) findViewById(R.id.cb_urgent_notice);
		readTimeLayout = (RelativeLayout) findViewById(R.id.rl_readTime);
		readTimeLayout.setOnClickListener(this);
		invalidText = (TextView) findViewById(R.id.activity_create_recoder_tv_invalid);
		readEndText = (TextView) findViewById(R.id.tv_readEndTime);
		picGrid = (MyGridView) findViewById(R.id.picGrid);// 布置并显示图片的表格
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		pressText = (TextView) findViewById(R.id.activity_create_recoder_tv_press);
		timeLayout = (RelativeLayout) findViewById(R.id.activity_create_recoder_rl_time);
		timeLayout.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.activity_create_recoder_tv_time);

		cancelIcon = (ImageView) findViewById(R.id.iv_cancel);
		cancelIcon.setOnClickListener(this);

		submissionText = (TextView) findViewById(R.id.tv_submission);
		submissionText.setOnClickListener(this);
		submissionText.setOnTouchListener(new ScaleTouchListener());
		audioPanel = (RelativeLayout) findViewById(R.id.rl_audio_panel);
		audioPanel.setOnClickListener(this);
		audioPanelIcon = (ImageView) findViewById(R.id.iv_audio_panel);
		audioPanelIcon.setOnClickListener(this);
		signCheck = (CheckBox) findViewById(R.id.cb_sign);

		speakPanel = (RelativeLayout) findViewById(R.id.rl_speak);
		speakText = (TextView) findViewById(R.id.tv_speak);
		speakIcon = (ImageView) findViewById(R.id.iv_speak);

		popupHelper = new PopupWindowHelper(this);
		imageLoader = new ImageLoaderHelper(getApplicationContext());
		imageLoader.init();
		androidUtils = new AndroidUtils();
		audioAdapter = new AudioListAdapter();
		audioListView.setAdapter(audioAdapter);

		overlayLayout = (RelativeLayout) findViewById(R.id.rl_layer);
		// Consumes every touch while the sending overlay is visible, so the form cannot be changed
		// mid-request.
		overlayLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Press-and-hold recording: down starts a clip if fewer than three exist, sliding off the
		// button (view no longer pressed) or lifting ends it, and a cancelled gesture discards it.
		speakIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (audioFiles.size() < 3) {//按下录音前判断语音数不能大于3
							startRecording();
						} else {
							ShareNotifier.getInstance().showShortToast(getApplicationContext(),
									getResources().getString(R.string.at_most_voices_3));
							isRecording = false;
						}
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						if (!v.isPressed()) {
							if (isRecording) {
								// Length is 60 minus the seconds left; lifting with countdown at
								// 48 gives 12 s. Lifting inside the first second, before the first
								// tick, gives 0, which is discarded as too short.
								currentAudio.audioTime = 60 - countdown;
								if (currentAudio.audioTime < 1) {
									textTipHelper.showTip(
											warningLayout,
											warningText,
											getResources().getString(
													R.string.recording_time_is_too_short));
									resetRecording();
								} else {
									stopRecording();
								}
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if (isRecording) {
							currentAudio.audioTime = 60 - countdown;
							if (currentAudio.audioTime < 1) {
								textTipHelper.showTip(
										warningLayout,
										warningText,
										getResources().getString(R.string.recording_time_is_too_short));
								resetRecording();
							} else {
								stopRecording();
							}
						}
						break;
					}
					// A cancelled gesture always discards the clip being recorded, whatever its length.
					case MotionEvent.ACTION_CANCEL: {
						if (isRecording) {
							resetRecording();
						}
						break;
					}
				}
				return false;
			}
		});

		rootView.addOnLayoutChangeListener(this);
		// A touch down anywhere on the background takes focus away from the text box; returning
		// false leaves the event to other handlers.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						contentEdit.clearFocus();
						break;
					}
				}
				return false;
			}
		});

		// Gaining focus closes the emoji panel and the recording panel, so only one input surface
		// is open at a time.
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!expressionHidden) {
						expressionHidden = true;
						expressionPanel.setVisibility(View.GONE);
						keyboardToggle.setImageResource(R.drawable.icon_expression);
					}
					if (speakPanel.getVisibility() == View.VISIBLE) {
						audioPanel.setVisibility(View.GONE);
						speakPanel.setVisibility(View.GONE);
						keyboardToggle.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void onAfterChanged(Editable s) {
				// The voice button is only offered while the text is empty.
				if (s.length() > 0) {
					voiceLayout.setVisibility(View.GONE);
				} else {
					voiceLayout.setVisibility(View.VISIBLE);
				}
			}
		}));

		contentEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace removes a trailing emoji tag whole: for text ending in "]", the part
				// from the last "[" is dropped when PhoneFormatter.isEmojiTag accepts it, and
				// returning true stops the normal one-character delete. Any other text falls
				// through to the default key handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					String temp = contentEdit.getText().toString();
					if (temp.endsWith("]") && temp.lastIndexOf("[") >= 0) {
						int index = temp.lastIndexOf("[");
						String tag = temp.substring(index, temp.length());
						if (PhoneFormatter.isEmojiTag(tag)) {
							temp = temp.substring(0, index);
							contentEdit.setText(temp);
							contentEdit.setSelection(temp.length());
							return true;
						}
					}
				}
				return false;
			}
		});

		// Ticking urgent opens the urgent picker at once; the picker's cancel and dismiss handlers
		// untick the box again if no urgent time text has been set. Unticking clears the time and
		// the shown text.
		urgentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			                             boolean isChecked) {
				if(isChecked){
					readTimeLayout.setVisibility(View.VISIBLE);
					urgentFlag = "1";
					showTimePicker(1);
				}else{
					readTimeLayout.setVisibility(View.GONE);
					readEndText.setText("");
					urgentTime = 0;
					urgentFlag = "0";
				}
			}
		});

		// initData runs last because fillFromRecord writes to views and calls audioAdapter, which
		// are created above.
		initData();
	}

	@SuppressLint("HandlerLeak")
	public void initData() {
		// Sets mode and record, and may fill the form, before the grid adapter is attached.
		readIntentExtras();
		initPicGrid();
	}

	/**
	 * True between showBigPicture and hideBigPic; guards against closing taps and back presses
	 * acting twice.
	 */
	private boolean bigPicShowing = false;
	/**
	 * Screen coordinates of the last touched thumbnail, recorded by the grid's touch listener and
	 * used as the pivot of both zoom animations.
	 */
	private int bigPicStartX, bigPicStartY;

	/**
	 * Builds one viewer page: a centered ZoomImageView tagged "loading", whose tap closes the
	 * viewer toward the given point, and a hidden progress bar. Callers read the children by
	 * index, so the order image then bar must stay.
	 */
	private FrameLayout createPageFrame(final int startX, final int startY) {
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.CENTER;
		FrameLayout pageFrame = new FrameLayout(getApplicationContext());
		pageFrame.setLayoutParams(frameParams);
		ZoomImageView pic = new ZoomImageView(CreateHomeworkActivity.this, new ZoomImageView.OnPicClickListener() {
			@Override
			public void onClick() {
				if (bigPicShowing) {
					hideBigPic(startX, startY);
				}
			}
		});
		pic.setTag("loading");
		pageFrame.addView(pic);
		// 加载进度条
		ProgressBar picLoadProgress = new ProgressBar(CreateHomeworkActivity.this);
		picLoadProgress.setVisibility(View.GONE);
		picLoadProgress.setLayoutParams(frameParams);
		pageFrame.addView(picLoadProgress);
		return pageFrame;
	}

	private RadioButton createBigPicIndicator() {
		// Fixed 10 x 10 pixel dots with a 10 pixel left gap, not scaled by density, unlike the
		// emoji page dots.
		RadioGroup.MarginLayoutParams radioParams = new RadioGroup.LayoutParams(10, 10);
		radioParams.setMargins(10, 0, 0, 0);
		RadioButton indicator = new RadioButton(getApplicationContext());
		indicator.setLayoutParams(radioParams);// 宽高，间隔
		indicator.setBackgroundResource(R.drawable.bg_radiobutton);// 背景
		indicator.setButtonDrawable(null);// 去掉原来的按钮
		return indicator;
	}
	private RadioButton createExpressionIndicator() {
		// 6 dp dots with a 10 dp left gap, converted to pixels for the current screen density.
		RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(androidUtils.dpToPx(CreateHomeworkActivity.this, 6), androidUtils.dpToPx(CreateHomeworkActivity.this, 6));
		radioParams.setMargins(androidUtils.dpToPx(CreateHomeworkActivity.this, 10), 0, 0, 0);
		RadioButton indicator = new RadioButton(getApplicationContext());
		indicator.setLayoutParams(radioParams);// 宽高，间隔
		indicator.setBackgroundResource(R.drawable.bg_radiobutton1);// 背景
		indicator.setButtonDrawable(null);// 去掉原来的按钮
		return indicator;
	}

	/**
	 * Shrinks the viewer to nothing around the given point over 500 ms. Only when the animation
	 * ends is it hidden and its dots removed, so the next showBigPicture starts with an empty
	 * indicator group.
	 */
	private void hideBigPic(int startX, int startY) {
		bigPicShowing = false;
		Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE, startX, Animation.ABSOLUTE,
				startY);
		anim.setDuration(500);
		bigPicView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				bigPicView.setVisibility(View.GONE);
				bigPicIndicator.removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
	}

	/**
	 * Opens the full-screen viewer at selectIndex: one dot and one fresh page per image, a new
	 * PicPagerAdapter, and a 500 ms zoom from the touch point. On each page change the new page's
	 * dot is checked, its matrix recomputed, and its bar shown unless the image's tag is "show".
	 */
	public void showBigPicture(final int startX, final int startY, ArrayList<ImageFile> imageList, int selectIndex) {
		bigPicStartX = startX;
		bigPicStartY = startY;
		bigPicShowing = true;
		bigPicView = findViewById(R.id.rl_browse_bigpic);
		bigPicPager = (ViewPager) findViewById(R.id.viewPager);
		bigPicIndicator = (RadioGroup) findViewById(R.id.radioGroup);
		final ArrayList<ImageFile> images = imageList;
		final List<FrameLayout> frames = new ArrayList<>();
		// 开启放大效果
		Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE, startX, Animation.ABSOLUTE,
				startY);
		anim.setDuration(500);
		bigPicView.startAnimation(anim);
		bigPicView.setVisibility(View.VISIBLE);
		// 动态创建分页切换布局
		for (int i = 0; i < images.size(); i++) {
			bigPicIndicator.addView(createBigPicIndicator());
			frames.add(createPageFrame(startX, startY));
		}
		// 设置ViewPager的数据对象，传入数据的适配器
		bigPicAdapter = new PicPagerAdapter(images, frames);
		bigPicPager.setAdapter(bigPicAdapter);
		// 监听分页切换，跟改小白点以及设置图片
		bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 这句代码，选中分页的标签
				((RadioButton) bigPicIndicator.getChildAt(position)).setChecked(true);
				// 让新滑动出来的是修正后的效果
				((ZoomImageView) frames.get(position).getChildAt(0)).updateMatrix();
				// 如果图片已经缓存，去除进度条
				if (((ZoomImageView) frames.get(position).getChildAt(0)).getTag().equals("show")) {
					((ProgressBar) frames.get(position).getChildAt(1))
							.setVisibility(View.GONE);
				} else {
					((ProgressBar) frames.get(position).getChildAt(1))
							.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		// The grid passes only positions below imageFiles.size(), which the
		// frames.get(selectIndex) calls below depend on.
		bigPicPager.setCurrentItem(selectIndex);// 显示选中的图片
		// 设置初始显示的分页小白点
		if (bigPicIndicator != null) {
			if (bigPicIndicator.getChildAt(selectIndex) != null) {
				((RadioButton) bigPicIndicator.getChildAt(selectIndex)).setChecked(true);
			}
		}
		// 初始第一个分页未必能触发分页切换，通过这段代码，让第一个也是修正后的效果
		((ZoomImageView) frames.get(selectIndex).getChildAt(0)).updateMatrix();
		// 如果图片已经缓存，去除进度条
		if (((ZoomImageView) frames.get(selectIndex).getChildAt(0)).getTag().equals("show")) {
			((ProgressBar) frames.get(selectIndex).getChildAt(1)).setVisibility(View.GONE);
		} else {
			((ProgressBar) frames.get(selectIndex).getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Bottom popup with camera, gallery and cancel choices; each choice dismisses it, and
	 * dismissal restores the window alpha to full.
	 */
	private void showImagePickerMenu() {
		View view = View.inflate(getApplicationContext(), R.layout.item_popupwindows, null);
		popupHelper.reset();
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				popupHelper.dismiss();// 收起PopWindow
			}
		});

		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
				popupHelper.dismiss();
			}
		});

		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
			}
		});
		popupHelper.showAtLocation(view, rootView, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				androidUtils.setWindowAlpha(CreateHomeworkActivity.this, 1f);
			}
		});

	}

	/**
	 * Discards the current clip: stops the timer and recorder, removes the clip from the list and,
	 * if none remain, brings back the text box and voice button. The audio panel is hidden only
	 * when the recording panel is already gone. The countdown goes back to 60 for the next clip.
	 */
	private void resetRecording() {
		isRecording = false;
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		VoiceManager.getInstance(getApplicationContext()).stopRecording();
		speakIcon.setPressed(false);
		currentAudio.isRecoding = false;
		speakText.setText(getResources().getString(R.string.press_and_speak));
		if (audioFiles != null && audioFiles.size() > 0) {
			audioFiles.remove(currentAudio);
			audioAdapter.notifyDataSetChanged();
			if (audioFiles.size() == 0) {
				contentEdit.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.VISIBLE);
				audioListView.setVisibility(View.GONE);
				if (speakPanel.getVisibility() == View.GONE) {
					audioPanel.setVisibility(View.GONE);
				}
			}
		}
		countdown = 60;
	}

	/**
	 * Keeps the current clip unless its file is missing or empty after recording stops, which is
	 * handled as missing microphone permission: a dialog is shown and the clip is removed as in
	 * resetRecording. Any exception while checking is ignored and the clip stays. The list is
	 * redrawn so the row leaves its recording state.
	 */
	private void stopRecording() {
		isRecording = false;
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		VoiceManager.getInstance(getApplicationContext()).stopRecording();// 停止录音
		try {
			File checkPermission = new File(StorageUtil.getDirectory(CreateHomeworkActivity.this, "audio")
					+ currentAudio.urlHttp);
			if (!checkPermission.exists() || checkPermission.length() == 0) {
				showPermissionDialog();
				if (audioFiles != null && audioFiles.size() > 0) {
					audioFiles.remove(currentAudio);
					audioAdapter.notifyDataSetChanged();
					if (audioFiles.size() == 0) {
						contentEdit.setVisibility(View.VISIBLE);
						voiceLayout.setVisibility(View.VISIBLE);
						audioListView.setVisibility(View.GONE);
						if (speakPanel.getVisibility() == View.GONE) {
							audioPanel.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception e) {}
		speakIcon.setPressed(false);
		currentAudio.isRecoding = false;
		speakText.setText(getResources().getString(R.string.press_and_speak));
		audioAdapter.notifyDataSetChanged();
		countdown = 60;
	}

	/**
	 * Back handling per mode: in "add" with any text, image or clip the save-draft dialog appears,
	 * otherwise the screen closes; "update" returns record.id as the result code; "homework" just
	 * closes. The text is not trimmed here, so whitespace alone counts as content.
	 */
	private void handleBack() {
		noteText = contentEdit.getText().toString();
		if (mode.equals("add")) {
			if ((imageFiles != null && imageFiles.size() > 0) || (noteText != null && !noteText.equals(""))
					|| (audioFiles != null && audioFiles.size() > 0)) {
				confirmExit();
			} else {
				finish();
			}
		} else if (mode.equals("update")) {
			setResult(record.id);
			finish();
		} else if(mode.equals("homework")){
			finish();
		}
	}

	/**
	 * Mirrors a successful modification locally: copies the server's read counts and timing into
	 * record, updates its row by note_id, then replaces attachment rows by deleting the removed
	 * local ids and adding the returned images and clips under record.id. Integer.parseInt throws
	 * NumberFormatException for a missing or non-numeric "read", "readNum" or "audioTime", which
	 * ends the method there and reaches the caller's catch.
	 */
	private void applyServerResponse(JSONObject data) {
		record.noteText = noteText;
		record.isReply = canReply;
		record.isSignature = signFlag;
		record.hasSendParent = 1;
		record.read = Integer.parseInt(data.optString("read"));
		record.readNum = Integer.parseInt(data.optString("readNum"));
		record.isTime = data.optInt("isTime");
		record.timing = data.optInt("timing");
		record.noteAddTime = data.optInt("noteTime");
		// 更新本地记录
		ContentValues values = new ContentValues();
		values.put("note_content", noteText);
		values.put("can_reply", Integer.valueOf(canReply));
		values.put("sign", Integer.valueOf(signFlag));
		values.put("sign_num", Integer.valueOf(0));
		values.put("has_send", Integer.valueOf(1));
		values.put("read_num", Integer.valueOf(record.readNum));
		values.put("read", Integer.valueOf(record.read));
		values.put("is_timing", Integer.valueOf(record.isTime));
		values.put("send_time", Integer.valueOf(record.timing));
		values.put("note_time", Integer.valueOf(record.noteAddTime));
		new RecordDao(getApplicationContext()).updateRecord("note_id", "" + record.noteID, values);
		// 删除已移除的图片，保存服务器返回的图片
		new PicRelationDao(getApplicationContext()).deleteImagesById(deletedImageIds);
		// Images come back as objects with imgId, smallUrl and bigUrl; null entries are skipped,
		// and nothing is added when the array is absent or empty.
		JSONArray imageArray = data.optJSONArray("noteImgUrl");
		if (imageArray != null && imageArray.length() > 0) {
			ArrayList<ImageFile> images = new ArrayList<ImageFile>();
			for (int i = 0; i < imageArray.length(); i++) {
				JSONObject item = imageArray.optJSONObject(i);
				if (item != null) {
					ImageFile imageFile = new ImageFile();
					imageFile.imgId = item.optInt("imgId");
					imageFile.smallUrlHttp = item.optString("smallUrl");
					imageFile.bigUrlHttp = item.optString("bigUrl");
					images.add(imageFile);
				}
			}
			new PicRelationDao(getApplicationContext()).addImageRelations(images, record.id, 0);
		}
		// 删除已移除的语音，保存服务器返回的语音
		new AudioRelationDao(getApplicationContext()).deleteByIds(deletedAudioIds);
		JSONArray audioArray = data.optJSONArray("noteAudioUrl");
		if (audioArray != null && audioArray.length() > 0) {
			ArrayList<AudioFile> audios = new ArrayList<AudioFile>();
			for (int i = 0; i < audioArray.length(); i++) {
				JSONObject item = audioArray.optJSONObject(i);
				if (item != null) {
					AudioFile audioFile = new AudioFile();
					audioFile.audioId = item.optInt("audioId");
					audioFile.urlHttp = item.optString("url");
					audioFile.audioTime = Integer.parseInt(item.optString("audioTime"));
					audios.add(audioFile);
				}
			}
			new AudioRelationDao(getApplicationContext()).addAudios(audios, record.id);
		}
	}

	/**
	 * Shown when a just-recorded clip file is missing or empty; its button or an outside touch
	 * closes it.
	 */
	private void showPermissionDialog() {
		final Dialog dialog = new AlertDialog.Builder(CreateHomeworkActivity.this).create();
		View view = View.inflate(getApplicationContext(), R.layout.dialog_check_permission, null);
		view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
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
	 * Draft dialog for "add" mode. Saving stamps the time in epoch seconds, replaces any existing
	 * draft for this user and class, and stores text, images and clips; not saving deletes each
	 * clip's file and any existing draft. Both paths close the screen.
	 */
	private void confirmExit() {

		final AlertDialog dialog = new AlertDialog.Builder(CreateHomeworkActivity.this).create();
		View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
		((TextView) dialogView.findViewById(R.id.tv_dialog_content)).setText(getResources().getString(
				R.string.whether_save));
		// 保存
		TextView okText = (TextView) dialogView.findViewById(R.id.tv_ok);
		// 不保存
		TextView cancelText = (TextView) dialogView.findViewById(R.id.tv_cancle);

		okText.setText(getResources().getString(R.string.reserve));
		okText.setOnClickListener(new View.OnClickListener() {// 保存

			@Override
			public void onClick(View v) {
				saveTime = (int) (System.currentTimeMillis() / 1000);// 当前时间
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A draft is keyed by userId and classId, so the old one is deleted before saving
				// to leave a single draft per class.
				if (hasDraft) {// 如果以存在，则先删除
					new HomeworkDraftDao(getApplicationContext()).deleteDraft(userId, record.classId);
				}
				new HomeworkDraftDao(getApplicationContext()).saveDraft(
						userId,
						record.classId,
						saveTime,
						noteText,
						imageFiles,
						audioFiles);
				finish();
			}
		});

		cancelText.setText(getResources().getString(R.string.without_reservation));
		cancelText.setOnClickListener(new View.OnClickListener() {// 不保存
			@Override
			public void onClick(View v) {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// 启动线程删除本地语音缓存
				new Thread() {
					@Override
					public void run() {
						for (int i = 0; i < audioFiles.size(); ++i) {
							FileUtils fileUtil = new FileUtils();
							fileUtil.deleteFile(audioFiles.get(i).urlHttp);
						}
						super.run();
					}

				}.run();
				if (hasDraft) {// 有草稿是先删除上一条草稿
					new HomeworkDraftDao(getApplicationContext()).deleteDraft(userId, record.classId);
				}
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(dialogView);
	}

	/**
	 * Sends the form once per tap: the sending flag rejects re-entry until a callback resets it,
	 * and an empty form (trimmed text, no images, no clips) is refused with a toast. Times go to
	 * the server in epoch seconds, so readEndTime and urgentTime are divided by 1000.
	 */
	private void submit() {
		if (!sending) {
			sending = true;
			noteText = contentEdit.getText().toString().trim();

			if (noteText == null || noteText.equals("")) {
				if (imageFiles == null || imageFiles.size() < 1) {
					if (audioFiles == null || audioFiles.size() < 1) {
						ShareNotifier.getInstance().showShortToast(
								getApplicationContext(),
								getResources().getString(R.string.please_edit));
						sending = false;
						return;
					}
				}
			}
			if (signCheck.isChecked()) {
				signFlag = 1;
			} else {
				signFlag = 0;
			}
			JSONObject voiceTimeObject = new JSONObject();// 存放语音时间
			JSONArray finalArray = new JSONArray();// 装JSONobject的jsonarray，单一
			// Clip lengths are packed as {"audioTime":[{"1700000000.amr":"12"}, ...]}, one object
			// per clip keyed by file name; with no clips the string is "{}". A clip whose entry
			// fails to build is logged and left out.
			if (audioFiles != null && audioFiles.size() > 0) {
				for (int i = 0; i < audioFiles.size(); i++) {

					JSONObject temp = new JSONObject();
					try {
						temp.put(audioFiles.get(i).urlHttp, "" + audioFiles.get(i).audioTime);
						finalArray.put(temp);
					} catch (Exception e) {
						LogUtils.logInfo(getClass(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
						MobclickAgent.reportError(getApplicationContext(), e);
					}
				}
				try {
					voiceTimeObject.put("audioTime", finalArray);// 构建一个JSONObject，只有一个key值audioTime
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(getApplicationContext(), e);
				}
			}

			String strAudioTime = voiceTimeObject.toString();// 所有语音时间
			// Any deadline marks the task as timed.
			if (readEndTime > 0) {
				timedFlag = 1;
			} else {
				timedFlag = 0;
			}
			// In the PutTaskApi callback, onSuccess shows the sending overlay, onError parses the
			// reply body to decide the outcome, and onComplete reports no network and hides the
			// overlay.
			if (mode.equals("add")) {
				// 创建作业
				new PutTaskApi(getApplicationContext()).putTask(androidUtils.getVersionName(getApplicationContext()),
						(int) (System.currentTimeMillis() / 1000), taskMode, record.classId, timedFlag,
						(int) (readEndTime / 1000), strAudioTime, noteText, signFlag, imageFiles, audioFiles,
						urgentFlag, (int) (urgentTime / 1000), new PutTaskApi.PutTaskCallback() {
							@Override
							public void onSuccess() {
								setSendState(1,
										getResources().getString(R.string.sending_wait));
							}

							@Override
							public void onError(String errorText) {
								String result = getResources().getString(R.string.send_failed);
								try {
									JSONObject json = new JSONObject(errorText);
									int responseStatus = json.optInt("responseStatus");
									if (responseStatus == 0) {// 请求成功
										result = getResources().getString(R.string.send_success);
										// A sent draft is no longer needed, so its clip files and
										// its row are removed.
										if (hasDraft) {
											// 发送成功则删除本地保存的语音
											new Thread() {
												@Override
												public void run() {
													for (int i = 0; i < audioFiles.size(); ++i) {
														FileUtils fileUtil = new FileUtils();
														fileUtil.deleteFile(audioFiles.get(i).urlHttp);
													}
													super.run();
												}
											}.run();
											new HomeworkDraftDao(getApplicationContext()).deleteDraft(userId, record.classId);
										}
									} else {
										result = ResponseUtil.getErrorMessage(json);
										textTipHelper.showTip(warningLayout, warningText,
												getResources().getString(R.string.send_failed) + "，" + result);
									}
								} catch (Exception e) {
									LogUtils.logInfo(getClass(), "发送作业：异常:" + e.getMessage());
									MobclickAgent.reportError(getApplicationContext(), e);
								} finally {
									sending = false;
									setSendState(2, result);
									// The outcome is compared by its localized text; only the
									// success message schedules message 200, which closes the
									// screen one second later.
									if (result.equals(getResources().getString(R.string.send_success))) {
										handler.sendEmptyMessageDelayed(200, 1000);
									}
								}
							}

							@Override
							public void onComplete() {
								textTipHelper.showTip(warningLayout, warningText,
										getResources().getString(R.string.no_network));
								setSendState(2, "");
								sending = false;
							}

						});
			} else if (mode.equals("update")) {// 修改所发送记录
				// A modification also sends deletedIds, the comma-separated server ids of removed
				// attachments.
				new TaskModifier(getApplicationContext())
						.modifyTask(record.noteID,
								androidUtils.getVersionName(getApplicationContext()),
								(int) (System.currentTimeMillis() / 1000), taskMode, record.classId, timedFlag,
								(int) (readEndTime / 1000), strAudioTime, noteText, signFlag, imageFiles, audioFiles,
								urgentFlag, (int) (urgentTime / 1000), deletedIds.toString(),
								new TaskModifier.ModifyCallback() {
									@Override
									public void onStart() {
										setSendState(1,
												getResources().getString(R.string.sending_wait));
									}

									@Override
									public void onResponse(String response) {
										LogUtils.logInfo(getClass(),"修改记录返回：" + response);
										String result = getResources().getString(R.string.send_failed);
										try {
											JSONObject json = new JSONObject(response);
											int responseStatus = json.optInt("responseStatus");
											if (responseStatus == 0) {// 请求成功
												JSONObject data = json.optJSONObject("responseData");
												// Success needs a non-null responseData; without it
												// result stays the failure text even when
												// responseStatus is 0.
												if (data != null && !data.toString().equals("")) {
													result = getResources().getString(R.string.send_success);
													applyServerResponse(data);}
											} else {
												result = ResponseUtil.getErrorMessage(json);
												textTipHelper.showTip(warningLayout, warningText,
														getResources().getString(R.string.send_failed) + "，" + result);
											}
										} catch (Exception e) {
											LogUtils.logInfo(getClass(), "修改一条记录：异常:" + e.getMessage());
											MobclickAgent.reportError(getApplicationContext(), e);
										} finally {
											sending = false;
											setSendState(2, result);
											if (result.equals(getResources().getString(R.string.send_success))) {
												// The record's id is returned as the result code so
												// the caller can tell which record changed.
												setResult(record.id);
												handler.sendEmptyMessageDelayed(200, 1000);
											}
										}
									}

									// Shows the no-network tip and clears sending so the user can
									// try again.
									@Override
									public void onFinish() {
										textTipHelper.showTip(warningLayout, warningText,
												getResources().getString(R.string.no_network));
										sending = false;
									}
								});
			} else if (mode.equals("homework")) {// 作业转发
				// Forwarding sends the record's noteID with the classIds string from the intent
				// and no deadline; a status of 0 shows the forward success message and closes the
				// screen after one second.
				new ShareTaskPublisher(getApplicationContext()).publishShareTask(taskMode, classIds,
						androidUtils.getVersionName(getApplicationContext()), signFlag,
						(int) (System.currentTimeMillis() / 1000), imageFiles, audioFiles, urgentFlag,
						(int) (urgentTime / 1000), record.noteID, strAudioTime, noteText,
						new ShareTaskPublisher.ShareTaskCallback() {
							@Override
							public void onSuccess() {
								setSendState(1,
										getResources().getString(R.string.forward_wait));
							}

							@Override
							public void onFailure(String response) {
								try {

									JSONObject json = new JSONObject(response);
									int responseStatus = json.optInt("responseStatus");
									if (responseStatus == 0) {
										setSendState(2, getResources().getString(R.string.forward_success));
										handler.sendEmptyMessageDelayed(200, 1000);
									} else {
										setSendState(2, ResponseUtil.getErrorMessage(json));
									}
								} catch (Exception e) {
									// A reply that is not valid JSON is reported as a failed
									// forward.
									setSendState(2, getResources().getString(R.string.forward_failed));
								} finally {
									sending = false;
								}
							}

							@Override
							public void onComplete() {
								textTipHelper.showTip(warningLayout, warningText,
										getResources().getString(R.string.no_network));
								sending = false;
							}

						});
			}
		}
	}

	/**
	 * @param type 1：紧急阅读时间，2：阅读截止时间
	 */
	private void showTimePicker(final int type) {
		// Type 1 (urgent) starts 10 minutes after an existing deadline, else 40 minutes ahead;
		// type 2 starts 40 minutes ahead. Example: a deadline one hour away gives an offset of 60
		// + 10 = 70 minutes.
		popupHelper.reset();
		final int startYear, startMonth, startHour;
		if (type == 1) {
			if (readEndTime > 0) {
				timeOffset = readEndTime + tenMinutes - System.currentTimeMillis();
			} else {
				timeOffset = fortyMinutes;
			}
		} else {
			timeOffset = fortyMinutes;
		}
		calendar.setTimeInMillis(System.currentTimeMillis() + timeOffset);
		pickedYear = startYear = calendar.get(Calendar.YEAR);
		pickedMonth = startMonth = calendar.get(Calendar.MONTH) + 1;
		final int startDay = calendar.get(Calendar.DATE);
		pickedDay = startDay;
		pickedHour = startHour = calendar.get(Calendar.HOUR_OF_DAY);
		// Minutes are rounded down to a multiple of ten, e.g. 47 becomes 40.
		pickedMinute = 10 * (calendar.get(Calendar.MINUTE) / 10);

		timeLabel = String.format("%02d", pickedHour) + getResources().getString(R.string.hour)
				+ String.format("%02d", pickedMinute) + getResources().getString(R.string.minute);
		View dateView = View.inflate(getApplicationContext(), R.layout.dialog_select_time, null);
		final TextView monthText = (TextView) dateView.findViewById(R.id.tv_month);
		monthText.setText(WheelItem.getMonthName(pickedMonth)
				+ " "
				+ pickedDay
				+ getResources().getString(R.string.day)
				+ WheelItem.getWeekdayName(getApplicationContext(), calendar.get(Calendar.DAY_OF_WEEK))
				+ " ");
		final TextView hoursText = (TextView) dateView.findViewById(R.id.tv_hours);
		hoursText.setText(timeLabel);
		final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.dp_test);
		// Both wheels get the same offset so they begin at the same earliest time.
		datePicker.setTimeOffset(timeOffset).init(getApplicationContext());
		final TimePicker timePicker = (TimePicker) dateView.findViewById(R.id.tp_test);
		timePicker.setTimeOffset(timeOffset).init(getApplicationContext(), true);

		datePicker.setOnChangeListener(new DatePicker.OnDateChangeListener() {
			@Override
			public void onDateChanged(int year, int month, int day, int dayOfWeek) {
				// Returning to the start day (each part no later than the start) re-initialises
				// the time wheel with the offset; leaving it, when the previous pick was the start
				// day, re-initialises with offset 0. In both cases hour and minute are read back
				// from the wheel and shown.
				if (year <= startYear
						&& month <= startMonth
						&& day <= startDay) {
					timePicker.setTimeOffset(timeOffset).init(getApplicationContext(), true);
					pickedHour = timePicker.getHourOfDay();
					pickedMinute = timePicker.getMinute();

					timeLabel = String.format("%02d", pickedHour)
							+ getResources().getString(R.string.hour)
							+ String.format("%02d", pickedMinute)
							+ getResources().getString(R.string.minute);
					hoursText.setText(timeLabel);
				} else if (pickedYear == startYear
						&& pickedMonth == startMonth
						&& pickedDay == startDay) {
					timePicker.setTimeOffset(0).init(getApplicationContext(), true);
					pickedHour = timePicker.getHourOfDay();
					pickedMinute = timePicker.getMinute();

					timeLabel = String.format("%02d", pickedHour)
							+ getResources().getString(R.string.hour)
							+ String.format("%02d", pickedMinute)
							+ getResources().getString(R.string.minute);
					hoursText.setText(timeLabel);
				}
				// The new date is stored only after the checks above, which compare against the
				// previous pick.
				pickedMonth = month;
				pickedYear = year;
				pickedDay = day;

				monthText.setText(
						WheelItem.getMonthName(pickedMonth) + " " + pickedDay + getResources().getString(R.string.day)
								+ WheelItem.getWeekdayName(getApplicationContext(), dayOfWeek) + " ");

			}
		});

		final TimePicker.OnTimeChangeListener timeListener = new TimePicker.OnTimeChangeListener() {
			@Override
			public void onTimeChanged(int hourOfDay, int minute) {
				// On the start day, moving off startHour re-initialises the wheel with offset 0
				// and moving back onto it re-applies the offset; in those cases the minute is read
				// back from the wheel instead of taken from the listener argument.
				if (pickedDay == startDay) {
					if (hourOfDay > startHour && pickedHour == startHour) {
						timePicker.setTimeOffset(0).init(getApplicationContext(), false);
						pickedMinute = timePicker.getMinute();
					} else if (hourOfDay == startHour && pickedHour > startHour) {
						timePicker.setTimeOffset(timeOffset).init(getApplicationContext(), false);
						pickedMinute = timePicker.getMinute();
					} else {
						pickedMinute = minute;
					}
				} else {
					pickedMinute = minute;
				}

				pickedHour = hourOfDay;

				timeLabel = String.format("%02d", pickedHour)
						+ getResources().getString(R.string.hour)
						+ String.format("%02d", pickedMinute)
						+ getResources().getString(R.string.minute);
				hoursText.setText(timeLabel);
			}
		};
		timePicker.setOnChangeListener(timeListener);
		dateView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A time less than 30 minutes ahead shows a toast and returns with the popup still
				// open. For a deadline with urgent ticked, an urgent time under 10 minutes after
				// it shows the invalid note; deadline 10:00 and urgent 10:05 give 5 minutes, so
				// the note appears.
				long currentTime = System.currentTimeMillis();
				String date = pickedYear
						+ "/"
						+ String.format("%02d", pickedMonth)
						+ "/"
						+ String.format("%02d", pickedDay)
						+ "/"
						+ String.format("%02d", pickedHour)
						+ "/"
						+ String.format("%02d", pickedMinute);
				if (type == 1) {
					urgentTime = timeUtils.parseDate("yyyy/MM/dd/HH/mm", date);
					if ((urgentTime - currentTime) < thirtyMinutes) {
						ShareNotifier.getInstance().showShortToast(getApplicationContext(),
								getResources().getString(R.string.time_mast_30_later));
						return;
					}
					invalidText.setVisibility(View.GONE);
					// With the hour and minute strings 时 and 分, a label such as 09时30分 is shown as
					// 09:30.
					readEndText.setText(timeUtils.formatFutureTime(urgentTime, "MM月dd日", "MMM d") + " "
							+ timeLabel.replace("时", ":").replace("分", ""));
					popupHelper.dismiss();
				} else {
					readEndTime = timeUtils.parseDate("yyyy/MM/dd/HH/mm", date);
					if ((readEndTime - currentTime) < thirtyMinutes) {
						ShareNotifier.getInstance().showShortToast(getApplicationContext(),
								getResources().getString(R.string.time_mast_30_later));
						return;
					}
					pressText.setVisibility(View.GONE);
					timeLayout.setVisibility(View.VISIBLE);
					if (urgentCheck.isChecked()) {
						long difference = (urgentTime - readEndTime);
						if (difference < tenMinutes) {
							invalidText.setVisibility(View.VISIBLE);
						} else {
							invalidText.setVisibility(View.GONE);
						}
					} else {
						invalidText.setVisibility(View.GONE);
					}
					timeText.setText(timeUtils.formatFutureTime(readEndTime, "MM月dd日", "MMM d") + " "
							+ timeLabel.replace("时", ":").replace("分", ""));
					popupHelper.dismiss();
				}
			}
		});
		// 取消
		dateView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel unticks urgent when no urgent time has been shown, so a ticked box
				// without a chosen time is cleared.
				if (readEndText.getText().equals("")) {
					urgentCheck.setChecked(false);
				}
				popupHelper.dismiss();
			}
		});
		// Dismissal restores full window alpha and repeats the same untick check.
		popupHelper.showAtLocation(dateView, rootView, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				androidUtils.setWindowAlpha(CreateHomeworkActivity.this, 1f);
				if (readEndText.getText().equals("")) {
					urgentCheck.setChecked(false);
				}
			}
		});
	}

	/**
	 * Epoch seconds of the last draft save.
	 */
	private int saveTime;

	/**
	 * Layout changes are received but not acted on.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
	                           int oldBottom) {
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		// Page tracking end and start pair for the label as written in both hooks.
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	/**
	 * Stops any clip playback when the screen leaves view.
	 */
	@Override
	public void onStopHook() {
		super.onStopHook();
		VoiceManager.getInstance(getApplicationContext()).stopPlaying();
	}

	/**
	 * Request codes: 2 gallery, 3 camera, 22 submission mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				if (data != null) {
					// The gallery returns file paths under "files"; each becomes a new local
					// image, so deleting it later records no server id.
					ArrayList<String> paths = data
							.getStringArrayListExtra("files");

					if (paths != null && paths.size() > 0) {
						for (int i = 0; i < paths.size(); i++) {
							ImageFile imageFile = new ImageFile();
							imageFile.isNew = true;
							imageFile.originalUrl = paths.get(i);
							imageFiles.add(imageFile);
						}
						imageAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 3:// 拍照设返回
				// Camera results are taken only while fewer than nine images exist, the result is
				// OK and the file named in openCamera exists.
				if (imageFiles.size() < 9 && resultCode == RESULT_OK && !TempFileHolder.fileName.equals("")
						&& new File(StorageUtil.getDirectory(CreateHomeworkActivity.this, "temporary") + TempFileHolder.fileName).exists()) {
					ImageFile imageFile = new ImageFile();
					imageFile.isNew = true;
					imageFile.originalUrl = StorageUtil.getDirectory(CreateHomeworkActivity.this, "temporary") + TempFileHolder.fileName;

					imageFiles.add(imageFile);
					imageAdapter.notifyDataSetChanged();
				}
				break;
			case 22: // 选择作业提交方式
				// Result codes 1, 2 and 3 pick a mode and its label; 0, which is RESULT_CANCELED,
				// keeps the current mode.
				if (resultCode != 0) {
					taskMode = resultCode;
					if (resultCode == 1) {
						submissionText.setText(getResources().getString(R.string.original_mode));
					} else if (resultCode == 2) {
						submissionText.setText(getResources().getString(R.string.picture_mode));
					} else if (resultCode == 3) {
						submissionText.setText(getResources().getString(R.string.audio_mode));
					}
				}
				break;
		}
	}

	/**
	 * Passes the current count and the limit of 9 to the picker, whose answer arrives as request
	 * 2.
	 */
	private void openGallery() {
		Intent intent = new Intent();
		intent.setClass(this, ImageGridActivity2.class);
		intent.putExtra("size", imageFiles.size());
		intent.putExtra("max", 9);
		startActivityForResult(intent, 2);
	}

	/**
	 * Any exception here, such as one from a missing extra, is swallowed and leaves the form
	 * unfilled.
	 */
	private void readIntentExtras() {
		try {
			Intent intent = getIntent();
			mode = intent.getStringExtra("what");// add、update或homework
			record = (Record) intent.getSerializableExtra("record");
			titleText.setText(record.objName);

			if (mode.equals("add")) {
				loadDraft();
			} else if (mode.equals("update")) {
				fillFromRecord();
			} else if (mode.equals("homework")) {
				// Forwarding hides the deadline controls, and fillFromRecord below skips the
				// deadline in this mode.
				pressText.setVisibility(View.GONE);
				timeLayout.setVisibility(View.GONE);
				titleText.setText(intent.getStringExtra("name"));
				classIds = intent.getStringExtra("classIds");
				fillFromRecord();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * A stored draft for this user and class replaces record and fills the form; hasDraft then
	 * makes send check the stored files and makes send and exit remove the draft.
	 */
	private void loadDraft() {
		HomeworkDraftDao homeworkDraftDao = new HomeworkDraftDao(getApplicationContext());
		Record temp = homeworkDraftDao.queryDraft(userId, record.classId);
		if (temp != null) {
			hasDraft = true;
			record = temp;
			fillFromRecord();
		}
	}

	private void initPicGrid() {
		imageAdapter = new ImageGridAdapter();
		picGrid.setAdapter(imageAdapter);
		// The last cell, at index imageFiles.size(), is the add button; other cells open the
		// viewer from the last touched point.
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				androidUtils.hideKeyboard(CreateHomeworkActivity.this);
				speakPanel.setVisibility(View.GONE);
				// 点击最后的加号添加图片，否则查看大图
				if (position == imageFiles.size()) {
					showImagePickerMenu();
					return;
				}
				showBigPicture(bigPicStartX, bigPicStartY, imageFiles, position);
			}
		});
	}

	/**
	 * Copies a record into the form: signature, text, deadline (seconds to milliseconds), clips,
	 * images and submission mode. Clips are appended to the current list, while the image list is
	 * replaced by the record's own list object.
	 */
	private void fillFromRecord() {
		// The assignment inside the condition also sets signFlag.
		if ((signFlag = record.isSignature) == 0) {
			signCheck.setChecked(false);
		} else {
			signCheck.setChecked(true);
		}
		if (record.noteText != null && !record.noteText.equals("")) {
			contentEdit.setText(record.noteText);
			voiceLayout.setVisibility(View.GONE);
		}
		if (record.isTime == 1 && !mode.equals("homework")) {
			readEndTime = record.timing * 1000L;
			pressText.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
			timeText.setText(timeUtils.formatFutureTime(readEndTime, "MM月dd日", "MMM d") + " "
					+ timeUtils.formatWithPattern(readEndTime, "HH:mm", "HH:mm"));
		}
		Annexes annexes = record.noteFileUrl;
		if (annexes != null && annexes.noteAudioUrl != null && annexes.noteAudioUrl.size() > 0) {
			audioFiles.addAll(record.noteFileUrl.noteAudioUrl);
			contentEdit.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			keyboardToggle.setVisibility(View.GONE);
			audioListView.setVisibility(View.VISIBLE);
			audioPanel.setVisibility(View.VISIBLE);
			audioAdapter.notifyDataSetChanged();
		}
		if (record.noteFileUrl != null && record.noteFileUrl.msgImgUrl != null) {
			imageFiles = record.noteFileUrl.msgImgUrl;
		}
		taskMode = record.taskMode;
		if (taskMode == 1) {
			submissionText.setText(getResources().getString(R.string.original_mode));
		} else if (taskMode == 2) {
			submissionText.setText(getResources().getString(R.string.picture_mode));
		} else if (taskMode == 3) {
			submissionText.setText(getResources().getString(R.string.audio_mode));
		}
	}

	/**
	 * Back first closes the image viewer if it is open.
	 */
	@Override
	public void onBackPressed() {
		// 如果大图正在显示，就先收起大图
		if (bigPicView != null && bigPicView.getVisibility() == View.VISIBLE && bigPicShowing) {
			hideBigPic(bigPicStartX, bigPicStartY);
		} else {
			handleBack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				handleBack();// 保存记录并退出
				break;
			case R.id.rl_iv_voice:
				expressionHidden = true;
				expressionPanel.setVisibility(View.GONE);
				keyboardToggle.setVisibility(View.GONE);
				androidUtils.hideKeyboard(this);
				contentEdit.clearFocus();
				audioListView.setVisibility(View.VISIBLE);
				audioPanel.setVisibility(View.VISIBLE);
				speakPanel.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_readTime:
				showTimePicker(1);
				break;
			// Send checks run in order: urgent later than the deadline, deadline and urgent each
			// at least 20 minutes ahead, then for drafts that every stored file still exists.
			// Deadline 10:00 with urgent 09:50 gives readEndTime >= urgentTime, so the dialog
			// appears.
			case R.id.tv_create_homework_send:
				// 紧急阅读时间不能早于阅读截止时间
				if(this.urgentCheck.isChecked() && readEndTime >= urgentTime){
					showUrgentDialog(this);
					return;
				}
				long currentTime = System.currentTimeMillis();
				// time必须在20分钟后
				if (readEndTime > 0 && readEndTime - currentTime < twentyMinutes) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(),
							getResources().getString(R.string.time_mast_20_later));
					return;
				}
				if (urgentCheck.isChecked() && urgentTime - currentTime < twentyMinutes) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(),
							getResources().getString(R.string.time_mast_20_later1));
					return;
				}
				// Drafts keep paths to local files that may have been removed since saving; items
				// flagged isNew were added in this session and are not checked.
				if (hasDraft) {
					// 判断本地是否还存在这些图片和语音
					for (int i = 0; i < imageFiles.size(); ++i) {
						try {
							if (!imageFiles.get(i).isNew) {
								File jpg = new File(imageFiles.get(i).originalUrl);
								if (!jpg.exists()) {
									ShareNotifier.getInstance().showLongToast(getApplicationContext(),
											getResources().getString(R.string.pic_not_exist));
									return;
								}
							}
						} catch (Exception e) {
							ShareNotifier.getInstance().showLongToast(getApplicationContext(),
									getResources().getString(R.string.pic_not_exist));
							return;
						}
					}
					for (int i = 0; i < audioFiles.size(); ++i) {
						try {
							if (!audioFiles.get(i).isNew) {
								File amr = new File(
										StorageUtil.getDirectory(CreateHomeworkActivity.this, "audio")
												+ audioFiles.get(i).urlHttp);
								if (!amr.exists()) {
									ShareNotifier.getInstance().showLongToast(getApplicationContext(),
											getResources().getString(R.string.audio_not_exist));
									return;
								}
							}
						} catch (Exception e) {
							ShareNotifier.getInstance().showLongToast(getApplicationContext(),
									getResources().getString(R.string.audio_not_exist));
							return;
						}
					}
				}
				submit();
				break;
			// Clears the deadline only; urgentTime is kept.
			case R.id.iv_cancel:
				readEndTime = 0;
				pressText.setVisibility(View.VISIBLE);
				timeLayout.setVisibility(View.GONE);
				break;
			case R.id.tv_submission:
				startActivityForResult(new Intent(this, ChoiceHomeworkType.class), 22);
				break;
			case R.id.activity_create_recoder_rl_time:
				showTimePicker(2);
				break;
			// With clips present the audio panel toggles the recording panel and its icon; with
			// none it closes both and brings back the keyboard toggle.
			case R.id.rl_audio_panel:
				if (audioFiles != null && audioFiles.size() > 0) {
					if (speakPanel.getVisibility() == View.VISIBLE) {
						audioPanelIcon.setBackgroundResource(R.drawable.audio_show_panel);
						speakPanel.setVisibility(View.GONE);
					} else {
						audioPanelIcon.setBackgroundResource(R.drawable.audio_hiden_panel);
						speakPanel.setVisibility(View.VISIBLE);
					}
				} else {
					audioPanel.setVisibility(View.GONE);
					speakPanel.setVisibility(View.GONE);
					keyboardToggle.setVisibility(View.VISIBLE);
				}
				break;
			// Opening the emoji panel hides the keyboard and recording panel and builds a new
			// pager and dots each time; closing gives focus and the keyboard back to the text box.
			case R.id.ib_keyboardOrExpression:
				if (expressionHidden) {
					expressionHidden = false;
					contentEdit.clearFocus();
					keyboardToggle.setImageResource(R.drawable.icon_keyboard);//切换为键盘图标
					androidUtils.hideKeyboard(this);
					if (speakPanel.getVisibility() == View.VISIBLE) {
						audioPanel.setVisibility(View.GONE);
						speakPanel.setVisibility(View.GONE);
					}
					expressionPanel.setVisibility(View.VISIBLE);
					expressionPager.setAdapter(new ExpressionPagerAdapter(CreateHomeworkActivity.this, new ExpressionPagerAdapter.ExpressionListener() {
						@Override
						public void onExpressionSelected(String expression) {
							contentEdit.append(expression);
						}

						@Override
						public void onDeleteClicked() {
							// The emoji delete key removes a trailing emoji tag whole, otherwise
							// the last character; empty text stays empty.
							String temp = contentEdit.getText().toString();
							if (temp.endsWith("]") && temp.lastIndexOf("[") >= 0) {
								int index = temp.lastIndexOf("[");
								String tag = temp.substring(index, temp.length());
								if (PhoneFormatter.isEmojiTag(tag)) {
									temp = temp.substring(0, index);
								} else {
									temp = temp.substring(0, temp.length() - 1);
								}
							} else if (temp.length() > 0) {
								temp = temp.substring(0, temp.length() - 1);
							}
							contentEdit.setText(temp);
							contentEdit.setSelection(temp.length());
						}
					}));
					//创建多少页，先拿到表情文件的大小
					EmojiList emojiList = new EmojiList();
					String[] emojis = emojiList.emojis;
					int emojiSize = emojis.length;
					// 20 emojis per page, rounded up: 45 emojis give 2 full pages and 5 left over,
					// so 3 pages.
					int rest = emojiSize % 20;
					int pageNumber = emojiSize / 20;
					if (rest > 0) {
						pageNumber++;
					}
					// 动态创建分页切换布局
					expressionIndicator.removeAllViews();
					for (int i = 0; i < pageNumber; i++) {
						expressionIndicator.addView(createExpressionIndicator());
					}

					expressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// 这句代码，选中分页的标签
							((RadioButton) expressionIndicator.getChildAt(position)).setChecked(true);
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

					if (expressionIndicator != null) {
						if (expressionIndicator.getChildAt(0) != null) {
							((RadioButton) expressionIndicator.getChildAt(0)).setChecked(true);
						}
					}
				} else {
					expressionHidden = true;
					expressionPanel.setVisibility(View.GONE);
					keyboardToggle.setImageResource(R.drawable.icon_expression);
					contentEdit.requestFocus();
					androidUtils.showKeyboard(this);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rows for the clips in audioFiles; a row shows the recording text while isRecoding is set,
	 * otherwise the length in seconds followed by a double quote.
	 */
	public class AudioListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return audioFiles != null ? audioFiles.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return audioFiles != null ? audioFiles.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AudioItemHolder holder;
			if (convertView == null) {
				holder = new AudioItemHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_create_recoder_audio, null);
				holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.micIcon = (ImageView) convertView.findViewById(R.id.iv_audio);
				holder.waveIcon = (ImageView) convertView.findViewById(R.id.iv_audio_);
				holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete_voice);
				convertView.setTag(holder);

			} else {
				holder = (AudioItemHolder) convertView.getTag();
			}
			int width;
			if (audioFiles.get(position).isRecoding) {
				// Row width grows with clip length: 164 dp while recording or 119 dp otherwise,
				// plus 47 px, plus 2 px per second. At density 2 a 30 s clip is 238 + 47 + 60 =
				// 345 px.
				width = androidUtils.dpToPx(getApplicationContext(), 164) + 47;
				holder.timeText.setText(getResources().getString(R.string.recoding));
			} else {
				width = androidUtils.dpToPx(getApplicationContext(), 119) + 47;
				holder.timeText.setText(audioFiles.get(position).audioTime + "\"");
			}

			convertView.setLayoutParams(new AbsListView.LayoutParams(width
					+ audioFiles.get(position).audioTime * 2, androidUtils.dpToPx(
					getApplicationContext(), 55)));
			// A tap toggles playback of this clip and deselects the others; holding longer than
			// 300 ms stops playback and deselects it on release. A clip with an empty file name
			// only shows a toast.
			holder.audioLayout.setOnTouchListener(new View.OnTouchListener() {
				long time;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.performClick();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							time = System.currentTimeMillis();
							if (audioFiles.get(position).urlHttp.equals("")) {
								ShareNotifier.getInstance().showShortToast(getApplicationContext(),
										getResources().getString(R.string.audio_file_not_exist));
								return true;
							}
							if (!audioFiles.get(position).isRecoding) {
								for (int i = 0; i < audioFiles.size(); i++) {
									if (i != position && audioFiles.get(i).isSelected) {
										audioFiles.get(i).isSelected = false;
									}
								}
								if (audioFiles.get(position).isSelected) {
									audioFiles.get(position).isSelected = false;
									// 关闭，停止播放
									VoiceManager.getInstance(
											getApplicationContext()).stopPlaying();
								} else {
									audioFiles.get(position).isSelected = true;
									// 开始播放
									VoiceManager.getInstance(
											getApplicationContext()).play(getApplicationContext(),
											audioFiles.get(position).urlHttp, null, null, null, null);
								}
								audioAdapter.notifyDataSetChanged();
							}
							break;
						}
						case MotionEvent.ACTION_UP: {
							if (System.currentTimeMillis() - time > 300) {
								VoiceManager.getInstance(getApplicationContext())
										.stopPlaying();
								audioFiles.get(position).isSelected = false;
								audioAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
					return true;
				}

			});

			// Delete acts on release: stops playback if this clip is selected, deletes its file,
			// records its ids when it came from a saved record, and restores the text input if no
			// clips remain. The position check skips rows that outlive a removal.
			holder.deleteLayout.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							if (position < audioFiles.size()) {
								if (audioFiles.get(position).isSelected) {
									VoiceManager.getInstance(getApplicationContext()).stopPlaying();
								}
								// 启动线程删除本地语音缓存
								new Thread() {
									@Override
									public void run() {
										FileUtils fileUtil = new FileUtils();
										fileUtil.deleteFile(audioFiles.get(position).urlHttp);
										super.run();
									}
								}.run();
								if (!audioFiles.get(position).isNew) {
									deletedIds.append(audioFiles.get(position).audioId).append(",");
									deletedAudioIds.add(audioFiles.get(position).id);
								}
								audioFiles.remove(position);
								if (audioFiles.size() == 0) {
									contentEdit.setVisibility(View.VISIBLE);
									voiceLayout.setVisibility(View.VISIBLE);
									keyboardToggle.setVisibility(View.VISIBLE);
									audioListView.setVisibility(View.GONE);
									speakPanel.setVisibility(View.GONE);
									audioPanel.setVisibility(View.GONE);
									audioPanelIcon.setBackgroundResource(R.drawable.audio_hiden_panel);
								}
								audioAdapter.notifyDataSetChanged();
							}
							break;
					}
					return true;
				}

			});

			return convertView;
		}

		public class AudioItemHolder {
			RelativeLayout audioLayout;
			TextView timeText;
			ImageView micIcon, waveIcon;
			RelativeLayout deleteLayout;
		}
	}

	/**
	 * Grid of picture cells followed by the add cell.
	 */
	private class ImageGridAdapter extends BaseAdapter {
		/**
		 * Cell side is a third of the screen width minus 40 dp; 1080 px at density 3 gives (1080 -
		 * 120) / 3 = 320 px.
		 */
		private int itemSize = (getWindowManager().getDefaultDisplay().getWidth() - androidUtils.dpToPx(CreateHomeworkActivity.this, 40)) / 3;

		@Override
		public int getCount() {
			if (imageFiles != null) {
				// One extra cell for the add button until nine images exist: 4 images give 5
				// cells, 9 give 9 cells and no add cell.
				return imageFiles.size() >= 9 ? 9 : imageFiles.size() + 1;
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			if (imageFiles != null && position < imageFiles.size()) {
				return imageFiles.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageItemHolder holder;
			if (convertView == null) {
				holder = new ImageItemHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_edit_recoder, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete_recoder);
				convertView.setTag(holder);
			} else {
				holder = (ImageItemHolder) convertView.getTag();
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
			holder.imageView.setLayoutParams(params);

			// Content is bound only when the parent's child count equals position, that is while
			// the grid is adding this cell as its next child; other calls keep the view's earlier
			// content.
			if (parent.getChildCount() == position) {
				// 设置占位图片
				//如果没有照片或者到最后一个位置就显示默认加图加号
				if (imageFiles.size() == 0 || position == imageFiles.size()) {
					holder.deleteView.setVisibility(View.GONE);
					holder.imageView.setImageResource(R.drawable.icon_homework_add_pic);
					if (position == 9) {
						holder.imageView.setVisibility(View.GONE);
					}
				} else {
					holder.deleteView.setVisibility(View.VISIBLE);
					if (imageFiles.get(position) != null) {
						if (imageFiles.get(position).originalUrl != null
								&& !imageFiles.get(position).originalUrl.equals("")) {
							imageLoader.displayThumbnail(imageFiles.get(position).originalUrl, holder.imageView, null);
						} else {
							imageLoader.displayImage(imageFiles.get(position).smallUrlHttp, holder.imageView);
						}
						holder.imageView.setOnTouchListener(new View.OnTouchListener() {
							@SuppressLint("ClickableViewAccessibility")
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// 记录触摸位置，作为大图放大动画的起点
								bigPicStartX = (int) event.getRawX();
								bigPicStartY = (int) event.getRawY();
								return false;
							}
						});
					}
				}
			}

			// Removing a saved image records its server imgId for the modification and its local
			// id for the database cleanup; a new image is just dropped.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position < imageFiles.size()) {
						if (!imageFiles.get(position).isNew) {
							deletedIds.append(imageFiles.get(position).imgId).append(",");
							deletedImageIds.add(imageFiles.get(position).id);
						}
						imageFiles.remove(position);
						imageAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		public class ImageItemHolder {
			ImageView imageView, deleteView;
		}

	}

	private PicPagerAdapter bigPicAdapter;
}
