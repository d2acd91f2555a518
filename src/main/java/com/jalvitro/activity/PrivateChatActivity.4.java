package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.getdata.TextTranslateRequest;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.VoiceManager;
import app.db.ChatAudioDao;
import app.db.PrivateChatDao;
import app.db.PrivateChatFileStore;
import app.db.PrivateChatPicDao;
import app.db.PrivateChatVideoDao;
import constants.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by all instances and keyed by each message's local appTime, which is how server
     * upload results are matched back to the message on screen.
     */
    static Map<Long, PrivateChat> chatsById = new TreeMap<>();
    private ArrayList<PrivateChat> chats = new ArrayList<>();
    private PullToRefreshListView messageList;
    private MessageAdapter messageAdapter;
    private ImageLoaderHelper chatSession;
    private FileDownloader imageLoader;
    private PopupWindowHelper audioPlayer;

    private int expressionSpacingLarge;
    private ImageView expressionButton;
    private ImageView addButton;
    private ImageView attachButton;
    private LinearLayout attachmentLayout;
    private ViewPager emojiPager2;
    private RadioGroup emojiTabs;
    private RadioGroup bigPicIndicator;
    private TextView audioHintText;
    private TextView infoText;
    private RelativeLayout inputBar;

    private boolean isRecording = false; // 记录是否正在录音

    private int currentVideoIndex;
    private ArrayList<AudioFile> audioFiles = new ArrayList<>();
    private int currentAudioIndex;
    private AudioFile currentAudio;

    int chatMode = 1;

    private AndroidUtils deviceInfoHelper = new AndroidUtils();

    private FacePagerAdapter emojiPagerAdapter;

    private int maxRecordSeconds = 60; // 最大录制时间60秒

    private int chatType = 0;

    private Timer countdownTimer; // 录音计时

    private int currentBigPicIndex;

    private boolean isRecording2 = false;
    private int playingState;
    private View animTarget;

    private Bitmap avatarBitmap;

    private String draftText = "";
    private String draftText2 = "";

    private String schoolId;
    private String accessToken;
    private Student student;

    AlertDialog dialog;
    ImageView audioIcon;
    TextView itemSpacing;

    //设置录音的显示状态
    private void showRecordingState(int i, int j, long k) {
        // i selects the dialog action: 1 shows it, 2 dismisses it, and any other value leaves it
        // as it is. j selects the tip: 1 recording, 2 cancel icon, 3 too long, 4 too short, and 0
        // none.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        }
        if (i == 1) {
            if (!dialog.isShowing()) {
                View layout2 = View.inflate(getApplicationContext(), R.layout.dialog_recoding, null);
                audioIcon = (ImageView) layout2.findViewById(R.id.iv_microphone);
                itemSpacing = (TextView) layout2.findViewById(R.id.tv_tip);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.getWindow().setFlags(8, 8);
                dialog.show();
                // The content view is set after show() because AlertDialog builds its own layout
                // when it is first shown, which would replace a view set earlier. The layout is
                // inflated only while the dialog is hidden, so repeated calls with i == 1 keep the
                // same icon and tip views.
                dialog.getWindow().setContentView(layout2);
            }
        } else if (i == 2) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if (j > 0) {
            if (j == 1) {
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_1);
                }
                if (itemSpacing != null) {
                    itemSpacing.setText(getResources().getString(R.string.move_up_to_stop));
                }
                // The input bar hint changes only for j values 1 and 2. The too-long and too-short
                // states leave it as it is.
                audioHintText.setText(getResources().getString(R.string.relese_to_stop));
            } else if (j == 2) {
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_cancel);
                }
                if (itemSpacing != null) {
                    itemSpacing.setText(getResources().getString(R.string.relese_finger_to_stop));
                }
                audioHintText.setText(getResources().getString(R.string.relese_finger_to_stop));
            } else if (j == 3) {
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_error);
                }
                if (itemSpacing != null) {
                    itemSpacing.setText(getResources().getString(R.string.time_too_long));
                }
            } else if (j == 4) {
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_error);
                }
                if (itemSpacing != null) {
                    itemSpacing.setText(getResources().getString(R.string.time_too_short));
                }
            }
        }
        // A negative k leaves the level meter alone. Otherwise the eight level icons each cover a
        // band of 4095, so k = 10000 shows signal 3 and anything from 28665 up shows signal 8.
        if (audioIcon != null && k > -1) {
            if (k < 4095) {
                audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_1);
            } else if (k < 8190) {
                audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_2);
            } else if (k < 12285) {
                audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_3);
            } else if (k < 16380) {
                audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_4);
            } else if (k < 20475) {
                audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_5);
            } else if (k < 24570) {
                audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_6);
            } else if (k < 28665) {
                audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_7);
            } else {
                audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_signal_8);
            }
            // Reset to 1 after each meter update. The recording timer reads the amplitude only
            // while chatMode is 1.
            chatMode = 1;
        }
    }

    /**
     * The static accessors below let other classes reach this activity's private state. Each one
     * forwards directly to the field or method it returns or calls.
     */
    static ImageLoaderHelper getFileStorage(PrivateChatActivity chatActivity) {
        return chatActivity.chatSession;
    }

    static void startRightVoiceAnim(PrivateChatActivity chatActivity, ImageView imageView) {
        chatActivity.startVoiceAnimation(imageView);
    }

    static boolean isRecording(PrivateChatActivity chatActivity) {
        return chatActivity.isRecording;
    }

    static void startLeftVoiceAnim(PrivateChatActivity chatActivity, ImageView imageView) {
        chatActivity.playSpeechAnimation(imageView);
    }

    static boolean isCanceled(PrivateChatActivity chatActivity) {
        return chatActivity.isRecording2;
    }

    static void updateCancelIcon(PrivateChatActivity chatActivity, ImageView imageView) {
        chatActivity.playAudioAnimation(imageView);
    }

    static ImageView getVoiceButton(PrivateChatActivity chatActivity) {
        return chatActivity.addButton;
    }

    static void updateErrorIcon(PrivateChatActivity chatActivity, ImageView imageView) {
        chatActivity.playOtherAudioAnimation(imageView);
    }

    static ImageView getExpressionButton(PrivateChatActivity chatActivity) {
        return chatActivity.expressionButton;
    }

    static void sendChatMessage(PrivateChatActivity chatActivity, PrivateChat privateChat) {
        chatActivity.sendPrivateChat(privateChat);
    }

    static ImageView getAttachButton(PrivateChatActivity chatActivity) {
        return chatActivity.attachButton;
    }

    static void finishRecording(PrivateChatActivity chatActivity) {
        chatActivity.startVoiceRecording();
    }

    static LinearLayout getBottomPanel(PrivateChatActivity chatActivity) {
        return chatActivity.attachmentLayout;
    }

    static void stopRecordingUi(PrivateChatActivity chatActivity) {
        chatActivity.refreshChatList();
    }

    static FileDownloader getAudioPlayer(PrivateChatActivity chatActivity) {
        return chatActivity.imageLoader;
    }

    static void updateVolumeState(PrivateChatActivity chatActivity, int i, int j, boolean z) {
        chatActivity.revokeChat(i, j, z);
    }

    static PullToRefreshListView getMessageListView(PrivateChatActivity chatActivity) {
        return chatActivity.messageList;
    }

    static void setRecordedText(final PrivateChatActivity chatActivity, String s, Bitmap bitmap) {
        chatActivity.showSavePictureDialog(s, bitmap);
    }

    static MessageAdapter getMessageAdapter(PrivateChatActivity chatActivity) {
        return chatActivity.messageAdapter;
    }

    static void callSendMessage(PrivateChatActivity chatActivity, PrivateChat privateChat, String s, String s1, boolean z) {
        chatActivity.sendMessage(privateChat, s, s1, z);
    }

    static ArrayList getChatMessages(PrivateChatActivity chatActivity) {
        return chatActivity.chats;
    }

    static void setRecordMode(PrivateChatActivity chatActivity, int i) {
        chatActivity.uploadCallLog(i);
    }

    static int getImageSize(PrivateChatActivity chatActivity) {
        return chatActivity.expressionSpacingLarge;
    }

    static void updateRecordState(PrivateChatActivity chatActivity, String s, int i1, int i2) {
        chatActivity.showDeleteConfirmDialog(s, i1, i2);
    }

    static PopupWindowHelper getFaceManager(PrivateChatActivity chatActivity) {
        return chatActivity.audioPlayer;
    }

    // 设置录音的显示状态
    static void updateRecordingState(PrivateChatActivity chatActivity, int i, int j, long k) {
        chatActivity.showRecordingState(i, j, k);
    }

    static RadioGroup getEmojiTabGroup(PrivateChatActivity chatActivity) {
        return chatActivity.bigPicIndicator;
    }

    static void displayTranslation(PrivateChatActivity chatActivity, String s) {
        chatActivity.showTranslateDialog(s);
    }

    static RadioGroup getInputModeGroup(PrivateChatActivity chatActivity) {
        return chatActivity.emojiTabs;
    }

    static void handleRecordAction(PrivateChatActivity chatActivity, int i) {
        chatActivity.handleRecordResult(i);
    }

    static RelativeLayout getInputBar(PrivateChatActivity chatActivity) {
        return chatActivity.inputBar;
    }

    static void requestTranslation(PrivateChatActivity chatActivity, int i, String s) {
        chatActivity.requestChatQuery(i, s);
    }

    static Student getCurrentStudent(PrivateChatActivity chatActivity) {
        return chatActivity.student;
    }

    static void handleNoteSent(PrivateChatActivity chatActivity, JSONObject jsonObject2) {
        chatActivity.applyNoteUploadResult(jsonObject2);
    }

    static Bitmap getPendingBitmap(PrivateChatActivity chatActivity) {

        return chatActivity.avatarBitmap;
    }

    static int getRecordCountdown(PrivateChatActivity chatActivity) {
        return chatActivity.maxRecordSeconds;
    }

    static int getRecordElapsed(PrivateChatActivity chatActivity) {
        return chatActivity.chatType;
    }

    private void showTranslateDialog(String s) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View broView = View.inflate(getApplicationContext(), R.layout.dialog_translate_ok, null);
        TextView tv = (TextView) broView.findViewById(R.id.tv_dialog_content);
        tv.setText(s);
        broView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        alertDialog.getWindow().setContentView(broView);
    }

    private void showPermissionDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View broView = View.inflate(getApplicationContext(), R.layout.dialog_check_permission, null);
        broView.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        alertDialog.getWindow().setContentView(broView);
    }

    /**
     * 录音过短时结束录音并丢弃录音文件
     */
    private void handleTooShortRecord(int i) {
        // Stop first, then with i == 2 keep the too-short tip visible for one second before
        // dismissing. Any other value dismisses at once. The pending audio is dropped in both
        // cases.
        stopVoiceRecord();
        if (i == 2) {//录音过短
            showRecordingState(0, 4, -1);
            countdownHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateRecordingState(PrivateChatActivity.this, 2, 0, -1);
                }
            }, 1000);
        } else {
            showRecordingState(2, 0, -1);
        }
        if (audioFiles != null && audioFiles.size() > 0) {
            currentAudio = null;
            audioFiles.clear();
        }
    }

    private void startVoiceRecord() {
        audioHintText.setPressed(true);
        audioHintText.setText(getResources().getString(R.string.relese_to_stop));

        final VoiceManager voiceManager = VoiceManager.getInstance(getApplicationContext());

        new Thread() {

            @Override
            public void run() {
                // The recording path is the audio storage directory plus the pending audio's
                // urlHttp, so currentAudio must be set before recording starts. handleRecordResult
                // checks the same path.
                voiceManager.startRecording(StorageUtil.getDirectory(PrivateChatActivity.this, "audio") + currentAudio.urlHttp);
            }
        }.run();

        // 显示录制状态
        countdownTimer = new Timer();
        // Ticks every 200 ms after a 200 ms delay. Every fifth tick (one second) takes a second
        // off the remaining time, posts it to the handler and restarts the tick count, so the
        // 60-second limit reaches 0 after 300 ticks.
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                int volume = 0;
                setPlaybackIndex(PrivateChatActivity.this, getRecordElapsed(PrivateChatActivity.this) + 1);
                if (getRecordElapsed(PrivateChatActivity.this) == 5) {
                    if (isRecording(PrivateChatActivity.this)) {
                        // 剩余录制时间显示
                        setCountdownSeconds(PrivateChatActivity.this, getRecordCountdown(PrivateChatActivity.this) - 1);
                        getHandler(PrivateChatActivity.this).sendEmptyMessage(getRecordCountdown(PrivateChatActivity.this));
                        setPlaybackIndex(PrivateChatActivity.this, 0);
                    }
                }
                if (chatMode == 1) {
                    volume = voiceManager.getAmplitude();
                    // The amplitude is posted shifted by 40000 so it cannot be confused with the
                    // remaining-seconds value of 0 to 59 posted on the same handler. An amplitude
                    // of 5000 arrives as 45000.
                    getHandler(PrivateChatActivity.this).sendEmptyMessage((volume + 40000));
                }
            }
        }, 200, 200);

        LogUtils.logInfo(getClass(), "开始录音.......");
    }

    private void stopVoiceRecord() {
        isRecording = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Reset the tick count and the 60-second budget so the next recording starts from the full
        // limit.
        chatType = 0;

        maxRecordSeconds = 60;
        VoiceManager.getInstance(getApplicationContext()).stopRecording();
        audioHintText.setPressed(false);
        audioHintText.setText(getResources().getString(R.string.press_and_speak));
        LogUtils.logInfo(getClass(), "停止录音.......");
    }

    /**
     * 录音结束后检查录音文件，有效则发送
     */
    private void handleRecordResult(int i) {
        // Stop first so the timer and recorder are released before the file is checked. With i ==
        // 2 the too-long tip stays for one second before the dialog is dismissed; any other value
        // dismisses it at once.
        stopVoiceRecord();
        if (i == 2) {//录音过长
            showRecordingState(0, 3, -1);
            countdownHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateRecordingState(PrivateChatActivity.this, 2, 0, -1);
                }
            }, 1000);
        } else {
            showRecordingState(2, 0, -1);
        }
        try {
            File file = new File(StorageUtil.getDirectory(this, "audio") + currentAudio.urlHttp);
            if (file.exists()) {
                // A file that exists but is empty is treated like a missing one: the permission
                // dialog is shown and the pending audio is dropped instead of sent.
                if (file.length() == 0) {
                    showPermissionDialog();
                    if (audioFiles != null && audioFiles.size() > 0) {
                        currentAudio = null;
                        audioFiles.clear();
                    }
                } else {
                    sendNewMessage("", null, false, null);
                }
            } else {
                showPermissionDialog();
                if (audioFiles != null && audioFiles.size() > 0) {
                    currentAudio = null;
                    audioFiles.clear();
                }
            }
        } catch (Exception e2) {
            // Any failure here, including a null currentAudio, drops the pending audio without
            // showing a dialog.
            currentAudio = null;
            audioFiles.clear();
        }
    }

    private void requestChatQuery(int i, String s) {
        TextTranslateRequest translateRequest = new TextTranslateRequest(getApplicationContext());
        // The request time is sent in whole seconds since the epoch, truncated to int.
        translateRequest.requestTextTranslate(schoolId, accessToken, s, deviceInfoHelper.getVersionName(getApplicationContext()), (int) (System
                .currentTimeMillis() / 1000), i, new TextTranslateRequest.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Only a status of 0 shows the translation. Any other status, a missing
                    // responseData or unparsable content is dropped without a message.
                    if (jsonObject.optInt("responseStatus") == 0) {
                        JSONObject jsonMsg = jsonObject.optJSONObject("responseData");
                        String strQuery = jsonMsg.optString("strQuery");
                        displayTranslation(PrivateChatActivity.this, strQuery);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, getResources().getString(R.string.no_network));
            }
        });
    }

    //发出
    private void applyNoteUploadResult(JSONObject jso) {

        // 新创建的消息，值需要从服务器修正
        long appTime = jso.optLong("appTime");
        int replyId = jso.optInt("replyId");
        int replyTime = jso.optInt("replyTime");

        // The message is looked up by the appTime it was stored under when it was created locally.
        // If no entry exists for that key, get returns null and this line throws before anything
        // is written to the database.
        chatsById.get(appTime).noteId = replyId;
        chatsById.get(appTime).noteAddTime = replyTime;
        chatsById.get(appTime).sendStatus = 0;

        PrivateChatDao dao = new PrivateChatDao(getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("message_id", replyId);
        cv.put("message_time", replyTime);
        cv.put("send_status", 0);
        // The row is matched by appTime, because the local row does not yet carry the server's id.
        // The server's reply id and time replace the local values, and send status 0 is stored.
        dao.update(schoolId, replyId, student.studentId,  cv, appTime);
        JSONArray msgImgUrlArray = jso.optJSONArray("noteImgUrl"); // 图片

        // Every image entry that is a JSON object is kept, and entries that are not are skipped.
        // The stored image rows for this message are then replaced with this list.
        if (msgImgUrlArray != null && msgImgUrlArray.length() > 0) {
            ArrayList<ImageFile> msgImgUrlList2 = new ArrayList<>();
            for (int i = 0; i < msgImgUrlArray.length(); i++) {
                JSONObject mimJSONObject = msgImgUrlArray.optJSONObject(i);
                if (mimJSONObject != null) {
                    ImageFile mim = new ImageFile();
                    mim.imgId = mimJSONObject.optInt("imgId");
                    mim.smallUrlHttp = mimJSONObject.optString("smallUrlHttp");
                    mim.bigUrlHttp = mimJSONObject.optString("bigUrlHttp");
                    msgImgUrlList2.add(mim);
                }
            }
            PrivateChatPicDao chatPicDao = new PrivateChatPicDao(getApplicationContext());
            chatPicDao.replaceMessageImages(schoolId, student.studentId, msgImgUrlList2, replyId, appTime);
            chatsById.get(appTime).noteAnnexList.msgImgUrl = msgImgUrlList2;
        }

        JSONArray audioUrlArray = jso.optJSONArray("noteAudioUrl"); // 语音
        if (audioUrlArray != null && audioUrlArray.length() > 0) {
            ArrayList<AudioFile> audioUrlList = new ArrayList<>();
            for (int i = 0; i < audioUrlArray.length(); i++) {
                JSONObject mAudioJSONObject = audioUrlArray.optJSONObject(i);
                if (mAudioJSONObject != null) {
                    AudioFile mAudio = new AudioFile();
                    mAudio.audioId = mAudioJSONObject.optInt("audioId");
                    mAudio.urlHttp = mAudioJSONObject.optString("urlHttp");
                    // audioTime is read as a string and parsed. An absent or non-numeric value
                    // throws NumberFormatException, so the audio, video and file rows are not
                    // saved and the list is not refreshed.
                    mAudio.audioTime = Integer.parseInt(mAudioJSONObject.optString("audioTime"));
                    audioUrlList.add(mAudio);
                }
            }
            ChatAudioDao chatAudioDao = new ChatAudioDao(getApplicationContext());
            chatAudioDao.replaceAudioByMessage(schoolId, student.studentId, audioUrlList, replyId, appTime);
            chatsById.get(appTime).noteAnnexList.noteAudioUrl = audioUrlList;
        }

        JSONArray mp4listArray = jso.optJSONArray("mp4list"); // 视频
        if (mp4listArray != null && mp4listArray.length() > 0) {
            ArrayList<VideoFile> mp4UrlList = new ArrayList<>();
            // Only the first video entry is kept, whereas images and audio take every entry.
            JSONObject mp4JSONObject = mp4listArray.optJSONObject(0);
            if (mp4JSONObject != null) {
                VideoFile mp4 = new VideoFile();
                mp4.mp4Id = mp4JSONObject.optInt("mp4Id");
                mp4.mp4UrlHttp = mp4JSONObject.optString("mp4UrlHttp");
                mp4UrlList.add(mp4);
            }
            PrivateChatVideoDao chatVideoDao = new PrivateChatVideoDao(getApplicationContext());
            chatVideoDao.replaceVideos(schoolId, student.studentId, replyId, mp4UrlList, appTime);
            chatsById.get(appTime).noteAnnexList.mp4list = mp4UrlList;
        }

        JSONArray normalFileArray = jso.optJSONArray("noteFileUrl"); // 文件
        if (normalFileArray != null && normalFileArray.length() > 0) {
            ArrayList<com.jalvitro.bean.NormalFile> normalFileList = new ArrayList<>();
            // Only the first file entry is used, and it is passed on through get(0).
            JSONObject normalFileAddress = normalFileArray.optJSONObject(0);
            if (normalFileAddress != null) {
                com.jalvitro.bean.NormalFile normalFile = new com.jalvitro.bean.NormalFile();
                normalFile.fileId = normalFileAddress.optInt("fileId");
                normalFile.url = normalFileAddress.optString("fileUrl");
                normalFile.fileSize = normalFileAddress.optString("fileSize");
                normalFile.fileName = normalFileAddress.optString("fileName");
                normalFile.fileType = normalFileAddress.optString("fileType");
                normalFileList.add(normalFile);
            }
            PrivateChatFileStore normalFileStore = new PrivateChatFileStore(getApplicationContext());
            normalFileStore.updateFileRelation(schoolId, student.studentId, replyId, normalFileList.get(0), appTime);
            chatsById.get(appTime).noteAnnexList.noteFileUrl = normalFileList;
        }
        // Refresh the list after all attachments are replaced so the message shows its server ids
        // and sent status.
        messageAdapter.notifyDataSetChanged();
    }

}
