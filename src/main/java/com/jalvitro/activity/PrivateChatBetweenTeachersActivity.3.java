package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.getdata.TextTranslateRequest;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.VoiceManager;
import constants.PermissionConstants;
import constants.StorageUtil;
import db.ChatDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateChatBetweenTeachersActivity extends BaseActivity implements View.OnClickListener {
	AlertDialog loadingDialog;
	TextView chatSendLabel;
	ImageView recordingMicIcon;
	private View popupView;
	private EditText messageInput;
	private TextView downloadOriginalView, audioHoldText;

	private PullToRefreshListView chatListView;
	private ChatAdapter chatAdapter;
	private FileDownloader fileDownloader;

	private ImageView addButton;
	private ImageView expressionButton;
	private ImageView inputTypeIcon;
	int pageIndex = 1;

	private LinearLayout addPanelLayout;

	private RadioGroup inputModeGroup;

	private RadioGroup emojiTabGroup;
	private ViewPager bigPicPager;
	private EmojiPagerAdapter bigPicAdapter;

	private AudioFile currentAudio;
	private ArrayList<AudioFile> audioFiles = new ArrayList<>();

	private ImageLoaderHelper chatVoiceHelper;

	private Bitmap pendingBitmap;

	private final ImageCompressor audioHelper = new ImageCompressor();
	private final ArrayList<TeacherChat> chatMessages = new ArrayList<>();
	/**
	 * Static, so it outlives any single activity instance and is shared between them. The key is
	 * the client-side appTime that applySentMessage looks messages up by.
	 */
	static Map<Long, TeacherChat> chatsByAppTime = new TreeMap<Long, TeacherChat>(); // 全局的聊天信息集
	private PopupWindowHelper expressionHelper;

	private final AndroidUtils displayUtils = new AndroidUtils();

	private int iconSize,pivotX,recordFrame,expressionCellWidth,mediumPadding,recordPeak;

	private int chatType;
	private String accessToken,userId;
	private boolean autoSendEnabled = false;
	private Timer recordTimer; //定时器

	/**
	 * Recording limit in seconds. stopRecording sets it back to 60.
	 */
	private int  maxRecordSeconds= 60;
	private int recordElapsed = 0;
	private int isRecording;
	private int selectedPage;

	private boolean animating = false;
	private String draftText = "";
	private String lastInputText = "";
	private String reportUserName;
	/**
	 * Drives the recording dialog. visibleCode 1 shows it and 2 dismisses it; any other value
	 * leaves it as it is. kind 1 to 4 picks the icon and tip text, and 0 leaves them alone.
	 * amplitude -1 skips the level icon. kind 1 and 2 write to audioHoldText without a null check,
	 * so the layout must be bound before these are used.
	 */
	private void updateRecordingDialog(int visibleCode, int kind, long amplitude) {
		if (loadingDialog == null) {
			loadingDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		}

		// 初始化录音弹窗
		if (visibleCode == 1) {
			if (!loadingDialog.isShowing()) {
				View tip = View.inflate(getApplicationContext(), R.layout.dialog_recoding, null);
				recordingMicIcon = (ImageView) tip.findViewById(R.id.iv_microphone);
				chatSendLabel = (TextView) tip.findViewById(R.id.tv_tip);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setCancelable(false);
				// Without focus the dialog passes touches outside it to the activity behind, so
				// the hold-to-talk control keeps getting its move and release events while the
				// dialog is up.
				loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				loadingDialog.show();
				// This must come after show(). If it ran earlier, the dialog's own layout would
				// replace this view when it is shown.
				loadingDialog.getWindow().setContentView(tip);
			}
		} else if (visibleCode == 2) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		// 初始化录音弹窗图标
		if (kind > 0) {
			if (kind == 1) {
				if (recordingMicIcon != null) {
					recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_1);
				}
				if (chatSendLabel != null) {
					chatSendLabel.setText(getResources().getString(R.string.move_up_to_stop));
				}
				audioHoldText.setText(getResources().getString(R.string.relese_to_stop));
			} else if (kind == 2) {
				if (recordingMicIcon != null) {
					recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_cancel);
				}
				if (chatSendLabel != null) {
					chatSendLabel.setText(getResources().getString(R.string.relese_finger_to_stop));
				}
				audioHoldText.setText(getResources().getString(R.string.relese_finger_to_stop));
			} else if (kind == 3) {
				if (recordingMicIcon != null) {
					recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_error);
				}
				if (chatSendLabel != null) {
					chatSendLabel.setText(getResources().getString(R.string.time_too_long));
				}
			} else if (kind == 4) {
				if (recordingMicIcon != null) {
					recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_error);
				}
				if (chatSendLabel != null) {
					chatSendLabel.setText(getResources().getString(R.string.time_too_short));
				}
			}
		}
		// Each icon covers a band of 4095. For example, 10000 falls in the third band (8190 to
		// 12284), and anything from 28665 up shows signal_8.
		if (recordingMicIcon != null && amplitude > -1) {
			if (amplitude < 4095) {
				recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_1);
			} else if (amplitude < 8190) {
				recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_2);
			} else if (amplitude < 12285) {
				recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_3);
			} else if (amplitude < 16380) {
				recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_4);
			} else if (amplitude < 20475) {
				recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_5);
			} else if (amplitude < 24570) {
				recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_6);
			} else if (amplitude < 28665) {
				recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_7);
			} else {
				recordingMicIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_8);
			}
			// The timer in startRecording sends level updates only while this is 1.
			pageIndex = 1;
		}
	}

	/**
	 * These static getters and forward* methods let code outside this class reach private fields
	 * and methods. They add no logic, so keep their signatures in step with the members they wrap.
	 */
	static int getRecordFrame(PrivateChatBetweenTeachersActivity activity) {
		return activity.recordFrame;
	}

	static void forwardCollapseAnimation(PrivateChatBetweenTeachersActivity activity, int first, int second) {
		activity.collapseAnimation(first, second);
	}

	private void showReportDialog() {
		final String[] reportReasons = new String[]{
				getResources().getString(R.string.report_reason_bother),
				getResources().getString(R.string.report_reason_cheating),
				getResources().getString(R.string.report_reason_badmessage),
				getResources().getString(R.string.report_reason_otherreason)
		};

		// which is the index of the tapped item in reportReasons. The cancel button only
		// dismisses.
		new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
				.setTitle(getResources().getString(R.string.report_this_user))
				.setItems(reportReasons, (dialog, which) -> {
					String selectedReason = reportReasons[which];
					submitReport(selectedReason);
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.show();
	}

	static int getExpressionCellWidth(PrivateChatBetweenTeachersActivity activity) {
		return activity.expressionCellWidth;
	}

	static void forwardLoadLocalMessages(PrivateChatBetweenTeachersActivity activity, int first, int second, int third) {
		activity.loadLocalMessages(first, second, third);
	}

	private void showTranslateDialog(String content) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(), R.layout.dialog_translate_ok, null);
		TextView contentView = (TextView) view.findViewById(R.id.tv_dialog_content);
		contentView.setText(content);
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	static EditText getMessageInput(PrivateChatBetweenTeachersActivity activity) {
		return activity.messageInput;
	}

	static void forwardRequestRemoteMessages(PrivateChatBetweenTeachersActivity activity, int page) {
		activity.requestRemoteMessages(page);
	}

	static Handler getUiHandler(PrivateChatBetweenTeachersActivity activity) {
		return activity.uiHandler;
	}

	static void forwardToast(PrivateChatBetweenTeachersActivity activity, String text) {
		activity.showToast(text);
	}

	/**
	 * Starts the voice recorder on the file named by the current AudioFile, then ticks every 200
	 * ms to send countdown and level updates to uiHandler.
	 */
	private void startRecording() {
		audioHoldText.setPressed(true);
		audioHoldText.setText(getResources().getString(R.string.relese_to_stop));

		// 开始录音
		final VoiceManager voiceManager = VoiceManager.getInstance(getApplicationContext());
		new Thread() {
			@Override
			public void run() {
				voiceManager.startRecording(StorageUtil.getDirectory(PrivateChatBetweenTeachersActivity.this, "audio") + getCurrentAudio(PrivateChatBetweenTeachersActivity.this).urlHttp);
			}
		}.run();

		// recordTimer is replaced here, not reused. stopRecording cancels it and sets it to null,
		// so that must run before another recording starts.
		recordTimer = new Timer();
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
				setRecordSeconds(activity, getRecordSeconds(activity) + 1);
				// 每 5 次计时（1 秒）减少一次剩余秒数
				if (getRecordSeconds(activity) == 5 && isAutoSendEnabled(activity)) {
					setMaxRecordSeconds(activity, getMaxRecordSeconds(activity) - 1);
					// Countdown messages carry the remaining seconds, which are never above 60.
					getUiHandler(activity).sendEmptyMessage(getMaxRecordSeconds(activity));
					setRecordSeconds(activity, 0);
				}
				if (pageIndex == 1) { //说话中
					// Level messages go through the same handler's what field, shifted up by
					// 40000.
					int volume = voiceManager.getAmplitude() + 40000;
					getUiHandler(activity).sendEmptyMessage(volume);
				}
			}
		}, 200, 200);

		LogUtils.logInfo(getClass(), "开始录音.......");
	}

	static Bitmap getPendingBitmap(PrivateChatBetweenTeachersActivity activity) {
		return activity.pendingBitmap;
	}

	static void forwardDispatchMessage(PrivateChatBetweenTeachersActivity activity, int type, boolean flag, String text) {
		activity.dispatchMessage(type, flag, text);
	}

	/**
	 * isRecording 2 shows the "time too long" state for one second before dismissing. Any other
	 * value dismisses at once. An audio file that is missing or zero bytes counts as a refused
	 * microphone permission, and the pending audio is dropped. Any exception here, including a
	 * null currentAudio, also drops it.
	 */
	private void finishRecording(int isRecording) {
		stopRecording();
		if(isRecording==2){
			updateRecordingDialog(0, 3, -1);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateRecordingDialog(2,0,-1);
				}
			}, 1000);

		}else {
			updateRecordingDialog(2,0,-1);
		}
		try {
			File audioFile = new File(StorageUtil.getDirectory(PrivateChatBetweenTeachersActivity.this, "audio") + currentAudio.urlHttp);
			if (!audioFile.exists() || audioFile.length() == 0) {
				showPermissionDialog();
				if (audioFiles != null && audioFiles.size() > 0) {
					currentAudio = null;
					audioFiles.clear();
				}
				return;
			}else{
				// Sends the recorded file through sendFileMessage, which works from the current
				// audio state and not from these arguments.
				sendFileMessage("", null, false, null);
			}
		} catch (Exception e) {
			currentAudio = null;
			audioFiles.clear();
			return;
		}
	}

	static int getIconSize(PrivateChatBetweenTeachersActivity activity) {
		return activity.iconSize;
	}

	static void forwardSetMicIconActive(PrivateChatBetweenTeachersActivity activity, ImageView view) {
		activity.setMicIconActive(view);
	}

	/**
	 * Puts the recording state back to its starting values so the next recording begins with a
	 * full 60-second limit and a zero tick count. It is safe to call when no timer is running.
	 */
	private void stopRecording() {
		autoSendEnabled = false;

		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}

		recordElapsed = 0;
		maxRecordSeconds = 60;

		VoiceManager.getInstance(getApplicationContext()).stopRecording();

		audioHoldText.setPressed(false);
		audioHoldText.setText(getResources().getString(R.string.press_and_speak));
		LogUtils.logInfo(getClass(), "停止录音.......");
	}

	static int getPivotX(PrivateChatBetweenTeachersActivity activity) {
		return activity.pivotX;
	}

	static void forwardSetMicIconIdle(PrivateChatBetweenTeachersActivity activity, ImageView view) {
		activity.setMicIconIdle(view);
	}

	/**
	 * The report is only shown in this chat as a local system message. A blank reason is rejected
	 * before anything is built.
	 */
	private void submitReport(String reason) {
		if (reason == null || reason.trim().isEmpty()) {
			ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.report_message_empty));
			return;
		}
		// chatType is formatted with %d as the reported user ID, so it has to be positive for a
		// report to be built.
		if(chatType>0){
			String message = String.format(getResources().getString(R.string.report_detail)+"\n"+getResources().getString(R.string.report_username)+": %s\n"+getResources().getString(R.string.report_userID)+": %d\n"+getResources().getString(R.string.report_user_reason)+": %s", reportUserName,chatType, reason);
			//用本地的数据生成一条系统消息
			TeacherChat teacherChat = new TeacherChat();
			teacherChat.messageText = message;
			teacherChat.messageType = 0;
			teacherChat.from = getResources().getString(R.string.text_sys_msg);
			// Seconds since the epoch, cast to int, which matches the messageTime values read from
			// the server.
			teacherChat.messageTime = (int) (System.currentTimeMillis() / 1000);
			//把生成的消息添加到 chatMessages 列表中
			chatMessages.add(teacherChat);
			//告诉适配器数据源已经改变了，需要刷新
			runOnUiThread(() -> {
				chatAdapter.notifyDataSetChanged();
			});
			ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.report_success));
		}else{
			ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.report_user_empty));
		}

	}

	static ImageCompressor getAudioHelper(PrivateChatBetweenTeachersActivity activity) {
		return activity.audioHelper;
	}

	static void forwardSetKeyboardIconActive(PrivateChatBetweenTeachersActivity activity, ImageView view) {
		activity.setKeyboardIconActive(view);
	}

	/**
	 * Shows the translated text only when responseStatus is 0. Other statuses and unparseable
	 * replies are dropped without any message.
	 */
	private void requestTranslation(int chatType, String content) {
		new TextTranslateRequest(getApplicationContext()).requestTextTranslate(this.userId, this.accessToken, content, displayUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), chatType, new TextTranslateRequest.Callback() {
			public void onStart() {
			}

			public void onResponse(String response) {
				try {
					JSONObject responseData = new JSONObject(response);
					if (responseData.optInt("responseStatus") == 0) {
						String translatedText = responseData.optJSONObject("responseData").optString("strQuery");
						showTranslateDialog(translatedText);
					}
				} catch (Exception e) {
				}
			}

			public void onFinish() {
				ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.no_network));
			}
		});
	}

	static PopupWindowHelper getExpressionHelper(PrivateChatBetweenTeachersActivity activity) {
		return activity.expressionHelper;
	}

	static void forwardSetKeyboardIconIdle(PrivateChatBetweenTeachersActivity activity, ImageView view) {
		activity.setKeyboardIconIdle(view);
	}

	/**
	 * Marks the last chat with this user as read in the local store, then tells other receivers.
	 * The broadcast is restricted to holders of BROADCAST_PERMISSION.
	 */
	private void markRepliesRead() {
		new ChatDao(getApplicationContext()).updateLastChat(getApplicationContext(), userId, chatType);
		Intent readIntent = new Intent();
		readIntent.setAction("com.jalvitro.action.teacher_reply_read");
		sendBroadcast(readIntent, PermissionConstants.BROADCAST_PERMISSION);
	}

	static boolean isAutoSendEnabled(PrivateChatBetweenTeachersActivity activity) {
		return activity.autoSendEnabled;
	}

	static void forwardChatUpdate(PrivateChatBetweenTeachersActivity activity, TeacherChat chat) {
		activity.updateChat(chat);
	}

	/**
	 * Applies the server's acknowledgement to a message sent from here. The message is looked up
	 * by appTime, so an entry for that appTime must already be in chatsByAppTime, and the reply
	 * must contain noteAnnexList. sendStatus 0 marks the message as delivered, in both the
	 * in-memory copy and the database row.
	 */
	private void applySentMessage(JSONObject messageMap) {
		long appTime = messageMap.optLong("appTime");
		final int messageId = messageMap.optInt("messageId");
		final int messageTime = messageMap.optInt("messageTime");
		chatsByAppTime.get(appTime).messageId = messageId;
		chatsByAppTime.get(appTime).messageTime = messageTime;
		chatsByAppTime.get(appTime).sendStatus = 0;
		ContentValues messageValues = new ContentValues();
		messageValues.put("msg_id", messageId);
		messageValues.put("msg_time", messageTime);
		messageValues.put("send_status", 0);

		JSONArray imageUrls = messageMap.optJSONObject("noteAnnexList").optJSONArray("msgImgUrl");
		// Only non-empty arrays overwrite the attachments. Missing or empty lists leave the local
		// copy unchanged.
		if (imageUrls != null && imageUrls.length() > 0) {
			chatsByAppTime.get(appTime).noteAnnexList.jsonToImg(imageUrls.toString());
			messageValues.put("pics", imageUrls.toString());
		}

		JSONArray audioUrls = messageMap.optJSONObject("noteAnnexList").optJSONArray("noteAudioUrl");
		if (audioUrls != null && audioUrls.length() > 0) {
			chatsByAppTime.get(appTime).noteAnnexList.jsonToAudio(audioUrls.toString());
			messageValues.put("audios", audioUrls.toString());
		}

		JSONArray videoUrls = messageMap.optJSONObject("noteAnnexList").optJSONArray("mp4list");
		if (videoUrls != null && videoUrls.length() > 0) {
			chatsByAppTime.get(appTime).noteAnnexList.jsonToVideo(videoUrls.toString());
			messageValues.put("videos", videoUrls.toString());
		}

		JSONArray fileUrls = messageMap.optJSONObject("noteAnnexList").optJSONArray("noteFileUrl");
		if (fileUrls != null && fileUrls.length() > 0) {
			chatsByAppTime.get(appTime).noteAnnexList.jsonToFile(fileUrls.toString());
			messageValues.put("files", fileUrls.toString());
		}

		// The row is matched by userId, chatType and appTime, so the local record and the server's
		// messageId end up linked.
		new ChatDao(getApplicationContext()).updateChatStatus(userId, messageId, chatType, messageValues, appTime);
		chatAdapter.notifyDataSetChanged();
	}

	static boolean isAnimating(PrivateChatBetweenTeachersActivity activity) {
		return activity.animating;
	}

	static void forwardResetRecording(PrivateChatBetweenTeachersActivity activity) {
		activity.resetRecording();
	}

	static ImageView getExpressionButton(PrivateChatBetweenTeachersActivity activity) {
		return activity.expressionButton;
	}

	static void forwardHideVoiceInput(PrivateChatBetweenTeachersActivity activity) {
		activity.hideVoiceInput();
	}

	static ImageView getAddButton(PrivateChatBetweenTeachersActivity activity) {
		return activity.addButton;
	}

	static void forwardShowEmojiPage(PrivateChatBetweenTeachersActivity activity, int page, int count, boolean show) {
		activity.showEmojiPage(page, count, show);
	}

	static ImageView getInputTypeIcon(PrivateChatBetweenTeachersActivity activity) {
		return activity.inputTypeIcon;
	}

	static void forwardSendImage(PrivateChatBetweenTeachersActivity activity, String path, Bitmap bitmap) {
		activity.sendImage(path, bitmap);
	}

	static LinearLayout getAddPanelLayout(PrivateChatBetweenTeachersActivity activity) {
		return activity.addPanelLayout;
	}

	static void forwardSendTeacherChat(PrivateChatBetweenTeachersActivity activity, TeacherChat chat, String s1, String s2, boolean flag) {
		activity.sendTeacherChat(chat, s1, s2, flag);
	}

	static ImageLoaderHelper getChatVoiceHelper(PrivateChatBetweenTeachersActivity activity) {
		return activity.chatVoiceHelper;
	}

	static void forwardUpdateUploadProgress(PrivateChatBetweenTeachersActivity activity, String text, int a, int b) {
		activity.updateUploadProgress(text, a, b);
	}

	static PullToRefreshListView getChatListView(PrivateChatBetweenTeachersActivity activity) {
		return activity.chatListView;
	}

	static void forwardUpdateRecordingDialog(PrivateChatBetweenTeachersActivity activity, int visibleCode, int kind, long amplitude) {
		activity.updateRecordingDialog(visibleCode, kind, amplitude);
	}

	static ChatAdapter getChatAdapter(PrivateChatBetweenTeachersActivity activity) {
		return activity.chatAdapter;
	}

	static void forwardShowTranslateDialog(PrivateChatBetweenTeachersActivity activity, String content) {
		activity.showTranslateDialog(content);
	}

	static ArrayList getChatMessages(PrivateChatBetweenTeachersActivity activity) {
		return activity.chatMessages;
	}

	static void forwardFinishRecording(PrivateChatBetweenTeachersActivity activity, int isRecording) {
		activity.finishRecording(isRecording);
	}

	static int getMediumPadding(PrivateChatBetweenTeachersActivity activity) {
		return activity.mediumPadding;
	}

	static void forwardRequestTranslation(PrivateChatBetweenTeachersActivity activity, int chatType, String content) {
		activity.requestTranslation(chatType, content);
	}

	static FileDownloader getFileDownloader(PrivateChatBetweenTeachersActivity activity) {
		return activity.fileDownloader;
	}

	static void forwardApplySentMessage(PrivateChatBetweenTeachersActivity activity, JSONObject messageMap) {
		activity.applySentMessage(messageMap);
	}

	static RadioGroup getEmojiTabGroup(PrivateChatBetweenTeachersActivity activity) {
		return activity.emojiTabGroup;
	}
}
