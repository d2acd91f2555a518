package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.EmojiList;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import constants.StorageUtil;
import constants.TempFileHolder;
import db.ChatDao;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateChatBetweenTeachersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and outlives this activity. TreeMap keeps entries
     * in ascending appTime order.
     */
    static Map<Long, TeacherChat> chatsByAppTime = new TreeMap<Long, TeacherChat>();
    private String reportUserName;
    private int recordFrame;
    private int recordPeak;
    private int recordStep;
    private int mediumPadding;
    private int chatBubbleMaxWidth;
    private int expressionCellWidth;
    private int expressionCellWidthSmall;
    private AudioFile currentAudio;// 临时音频文件对象
    ImageView recordingMicIcon;
    TextView audioHoldText;

    private ViewGroup rootView; // 根布局
    private TextView titleView;
    private EditText messageInput;
    private ImageView inputTypeIcon;
    private TextView chatSendLabel;
    private ImageView voiceButton;
    private ImageView addButton;
    private Button sendButton;
    private ImageView expressionButton;
    private RelativeLayout expressionLayout;
    private LinearLayout addPanelLayout;
    // ---- 数据集合 ----
    private final ArrayList<TeacherChat> chatMessages = new ArrayList<TeacherChat>();
    private ChatAdapter chatAdapter;

    private VideoFile selectedVideo;
    private RadioGroup emojiTabGroup;
    private ViewPager expressionPager;

    private EmojiPagerAdapter morePagerAdapter;
    private View popupView;
    private ViewPager morePager;
    private RadioGroup moreTabGroup;
    private TextView attachTitleText;

    private final AndroidUtils displayUtils = new AndroidUtils();
    private final ImageCompressor audioHelper = new ImageCompressor();
    private final TimeUtils audioHelper2 = new TimeUtils();
    private PopupWindowHelper popupWindowHelper;
    private FileDownloader fileDownloader;
    private ImageLoaderHelper imageLoaderHelper;
    private Bitmap avatarBitmap;
    private Bitmap roundAvatarBitmap;
    private String userId;
    private String teacherName;
    private int touchX;
    private int touchY;
    private int chatType;
    private int selectedPosition;
    private int recordState;
    private int currentIndex;
    private TextView picButton;
    private TextView cameraButton;
    private TextView videoButton;
    private TextView fileButton;
    private PullToRefreshListView chatListView;
    private boolean recording = false;
    private boolean animating = false;

    private Timer recordTimer;
    private String draftText = "";
    private String currentOriginalUrl = "";
    private BroadcastReceiver teacherChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.jalvitro.action.teacher_reply_received".equals(action)) {
                int tId = intent.getIntExtra("tId", 0);
                // tId defaults to 0 when the extra is missing, so the check then matches only a
                // teacher id of 0.
                if (getTeacherId(PrivateChatBetweenTeachersActivity.this) == tId) {
                    // A reply from the teacher in this chat resets playback state to 0.
                    forwardPlaybackState(PrivateChatBetweenTeachersActivity.this, 0);
                }
            } else if ("com.jalvitro.action.teacher_revoke_chat".equals(action)) {
                int tId = intent.getIntExtra("tId", 0);
                if (getTeacherId(PrivateChatBetweenTeachersActivity.this) == tId) {
                    int msgId = intent.getIntExtra("msgId", 0);
                    for (int i = 0; i < getChatMessages(PrivateChatBetweenTeachersActivity.this).size(); i++) {
                        // Only the first message with a matching id is marked revoked (revokeType
                        // 1), then the list is redrawn.
                        if (((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(i)).messageId
                                == msgId) {
                            ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(i)).revokeType = 1;
                            getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };
    Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();
    private ArrayList<ImageFile> selectedImages = new ArrayList<>();
    private ArrayList<AudioFile> audioFiles = new ArrayList<>();
    /**
     * Paging starts at 1, not 0.
     */
    int pageIndex = 1;
    AlertDialog loadingDialog;
    private @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler message codes: 1 to 60 is a countdown tick, logged only when auto-send is
            // on; 0 or less ends the recording; above 100 carries a dialog value offset by 40000,
            // so 40005 passes 5. Ticks from 61 to 100, and any tick while auto-send is off, do
            // nothing.
            if (isAutoSendEnabled(PrivateChatBetweenTeachersActivity.this) && (msg.what > 0 && msg.what <= 60)) {
                LogUtils.logInfo(getClass(), "倒计时: " + msg.what);
            } else if (msg.what <= 0) {
                // 倒计时结束，按 60 秒结束录音
                getCurrentAudio(PrivateChatBetweenTeachersActivity.this).audioTime = 60;
                forwardFinishRecording(PrivateChatBetweenTeachersActivity.this, 2);
            } else if (msg.what > 100) {
                forwardRecordingDialog(PrivateChatBetweenTeachersActivity.this, 0, 0, msg.what - 40000);
            }
        }
    };
    private int maxRecordSeconds = 60;// 最大录音时长（秒）

    private int recordElapsed = 0;

    static int getSelectedPosition(PrivateChatBetweenTeachersActivity activity) {
        return activity.selectedPosition;
    }

    private void uploadTextMessage(final TeacherChat content, String fileName) {
        new ImageKeyApi(PrivateChatBetweenTeachersActivity.this).getImageKey(fileName,
                displayUtils.getVersionName(PrivateChatBetweenTeachersActivity.this),
                (int) (System.currentTimeMillis() / 1000), new PrivateChatSendCallback(this, content));
    }

    static int getRecordState(PrivateChatBetweenTeachersActivity activity) {
        return activity.recordState;
    }

    private void uploadVideoMessage(final TeacherChat content, String fileName,
                                    ImageItem noteMediaResponse) {
        new ImageKeyApi(PrivateChatBetweenTeachersActivity.this).getImageKey(fileName,
                displayUtils.getVersionName(PrivateChatBetweenTeachersActivity.this),
                (int) (System.currentTimeMillis() / 1000),
                new SendVideoMessageCallback(this, content, noteMediaResponse, fileName));
    }

    static void setAudioFiles(PrivateChatBetweenTeachersActivity activity, ArrayList<AudioFile> list) {
        activity.audioFiles = list;
    }

    private void loadAvatarImage(String str) {
        fileDownloader.loadAvatar(str, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String path) {
                File file = new File(path);
                // The avatar is set only if the downloaded file exists. It is scaled to a square
                // of getRecordStep pixels, then rounded with getRecordPeak.
                if (file.exists()) {
                    PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                    setRoundAvatarBitmap(activity, getDpConverter(activity).toRoundBitmap(
                            getAudioHelper(activity).scaleBitmap(BitmapFactory.decodeFile(path),
                                    getRecordStep(activity), getRecordStep(activity)),
                            getRecordPeak(activity)));
                }
            }
        });
    }

    static void setCurrentOriginalUrl(PrivateChatBetweenTeachersActivity activity, String url) {
        activity.currentOriginalUrl = url;
    }

    private void showMessagePopup(final int i, final boolean isText, final String from) {
        // No menu is shown for a message that is still sending (status 1).
        if (chatMessages.get(i).sendStatus == 1) {
            return;
        }
        final PopupWindow popupWindow = new PopupWindow(getApplicationContext());
        View view = View.inflate(getApplicationContext(), R.layout.item_popupwindows_chat, null);
        // Copy and translate make sense only for text, so they are hidden for media messages.
        if (isText) {
            view.findViewById(R.id.item_copy).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_translate).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.item_copy).setVisibility(View.GONE);
            view.findViewById(R.id.item_translate).setVisibility(View.GONE);
        }

        // Revoke is offered only for this user's own messages ("我") that have status 0.
        if (chatMessages.get(i).from.equals("我") && chatMessages.get(i).sendStatus == 0) {
            view.findViewById(R.id.item_revoke).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.item_revoke).setVisibility(View.GONE);
        }
        // Each listener reads chatMessages.get(i) at click time, not when the popup is built. The
        // list must not shift while the popup is open, or the action hits a different message.
        view.findViewById(R.id.item_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(i)).messageText);
                ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                        getResources().getString(R.string.text_has_been_copied));
            }
        });
        view.findViewById(R.id.item_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                forwardRequestTranslation(activity,
                        ((TeacherChat) getChatMessages(activity).get(i)).messageId,
                        ((TeacherChat) getChatMessages(activity).get(i)).messageText);
            }
        });
        view.findViewById(R.id.item_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(getApplicationContext(), SendUrlActivity.class);
                // URL messages forward only their urlId under "id". All others send the whole
                // TeacherChat as a Serializable under "tc". The type is passed in both cases.
                if (from.equals("url")) {
                    intent.putExtra("id",
                            ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(i)).urlId);
                } else {
                    intent.putExtra("tc",
                            (Serializable) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(i));
                }
                intent.putExtra("type", from);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.item_revoke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                            getResources().getString(R.string.no_network));
                    return;
                }
                PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                // The revoke button is shown only for "我" messages, so in practice this flag
                // equals isText.
                if (isText && ((TeacherChat) getChatMessages(activity).get(i)).from.equals("我")) {
                    revokeMessage(activity, ((TeacherChat) getChatMessages(activity).get(i)).messageId, i, true);
                } else {
                    revokeMessage(activity, ((TeacherChat) getChatMessages(activity).get(i)).messageId, i, false);
                }
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                showDeleteDialog(activity, activity.getResources().getString(R.string.confirm_delete),
                        ((TeacherChat) getChatMessages(activity).get(i)).messageId, i);
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside touches dismiss the popup on older Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(view);
        // Gravity 0 places the popup at the raw touch coordinates inside rootView.
        popupWindow.showAtLocation(rootView, 0, touchX, touchY);
        // Android 7.0（API 24）上不调用 update()
        if (Build.VERSION.SDK_INT != 24) {
            popupWindow.update();
        }
    }

    static void setDraftText(PrivateChatBetweenTeachersActivity activity, String text) {
        activity.draftText = text;
    }

    private void openCamera() {
        Intent intent = new Intent();
        // 指定开启系统相机的 Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is millisecond time plus ".jpg". It is kept in a static holder so the result
        // for request 3 can find the photo file.
        TempFileHolder.fileName = String.valueOf(System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(PrivateChatBetweenTeachersActivity.this,
                    "com.jalvitro.fileprovider",
                    new File(StorageUtil.getDirectory(PrivateChatBetweenTeachersActivity.this, "temporary"),
                            TempFileHolder.fileName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                    new File(StorageUtil.getDirectory(PrivateChatBetweenTeachersActivity.this, "temporary"),
                            TempFileHolder.fileName)));
        }
        startActivityForResult(intent, 3);
    }

    static void setCurrentIndex(PrivateChatBetweenTeachersActivity activity, int index) {
        activity.currentIndex = index;
    }

    private void startAudioPlayAnimation(ImageView iv) {
        // Four frames at 300 ms each loop every 1.2 s until stopped. The three-frame voice
        // animations below loop every 0.9 s.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio1), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio2), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio3), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio4), 300);
        animationDrawable.setOneShot(false);
        iv.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
    }

    static void setAvatarBitmap(PrivateChatBetweenTeachersActivity activity, Bitmap bitmap) {
        activity.avatarBitmap = bitmap;
    }

    private void startSpeechAnimation(ImageView iv) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.speech1), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.speech2), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.speech3), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.speech4), 300);
        animationDrawable.setOneShot(false);
        iv.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
    }

    static void setSelectedImages(PrivateChatBetweenTeachersActivity activity, ArrayList<ImageFile> list) {
        activity.selectedImages = list;
    }

    private void startSelfVoiceAnimation(ImageView iv) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_1), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_2), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_3), 300);
        animationDrawable.setOneShot(false);
        iv.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
    }

    static void setRoundAvatarBitmap(PrivateChatBetweenTeachersActivity activity, Bitmap bitmap) {
        activity.roundAvatarBitmap = bitmap;
    }

    private void startOtherVoiceAnimation(ImageView iv) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_1), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_2), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_3), 300);
        animationDrawable.setOneShot(false);
        iv.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
    }

    static void setMaxRecordSeconds(PrivateChatBetweenTeachersActivity activity, int seconds) {
        activity.maxRecordSeconds = seconds;
    }

    private void resendChat(TeacherChat s) {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                    getResources().getString(R.string.no_network));
            return;
        }
        // Keep the old local time before overwriting it. The DAO finds the stored row by that old
        // time, so updating appTime first would miss the row.
        long oldTime = s.appTime;
        long now = System.currentTimeMillis();
        // messageTime is in seconds and appTime in milliseconds. local_time is stored as text.
        s.messageTime = (int) (now / 1000);
        s.appTime = now;
        // Status 1 means sending. showMessagePopup returns early for such messages, so no menu
        // opens on a message that is being resent.
        s.sendStatus = 1;
        ContentValues cv = new ContentValues();
        cv.put("local_time", Long.toString(s.appTime));
        cv.put("msg_time", s.messageTime);
        cv.put("send_status", s.sendStatus);
        ChatDao dao = new ChatDao(getApplicationContext());
        dao.updateChatStatus(userId, 0, chatType, cv, oldTime);
        // Only the first attached mp4 becomes selectedVideo.
        if (s.noteAnnexList.mp4list != null && s.noteAnnexList.mp4list.size() > 0) {
            selectedVideo = s.noteAnnexList.mp4list.get(0);
        }
        // A local video path takes priority over images and text. localVideo must not be null
        // here. With no "/" in the path, lastIndexOf gives -1, so the whole path becomes the name.
        if (!s.localVideo.equals("")) {
            String vName = s.localVideo.substring(s.localVideo.lastIndexOf("/") + 1);
            ImageItem noteMediaResponse = new ImageItem();
            noteMediaResponse.imagePath = s.localVideo;
            noteMediaResponse.videoSize = 1;
            uploadVideoMessage(s, vName, noteMediaResponse);
            return;
        }
        if (s.isOriginal == 1 && s.noteAnnexList.msgImgUrl.size() > 0) {
            // 上传图片
            StringBuilder str = new StringBuilder();

            JSONArray jsonArray = null;
            jsonArray = new JSONArray();
            int nmbr = 0;
            for (int i = 0; i < s.noteAnnexList.msgImgUrl.size(); i++) {
                // Images whose statu is not 1 still need uploading. Their file name is the last
                // path segment of originalUrl, and names are joined with a trailing comma, e.g.
                // "a.jpg,b.jpg,".
                if (s.noteAnnexList.msgImgUrl.get(i).statu != 1) {
                    s.noteAnnexList.msgImgUrl.get(i).fileName = s.noteAnnexList.msgImgUrl.get(i).originalUrl
                            .substring(s.noteAnnexList.msgImgUrl.get(i).originalUrl.lastIndexOf("/") + 1);
                    str.append(s.noteAnnexList.msgImgUrl.get(i).fileName + ",");
                    nmbr++;
                } else {
                    try {
                        // Images that already have a key go into the JSON only while no pending
                        // image has been seen. Once one is pending, the upload path is taken and
                        // jsonArray is not used.
                        if (nmbr == 0) {
                            JSONObject json = new JSONObject();
                            json.put("fileKey", s.noteAnnexList.msgImgUrl.get(i).key);
                            json.put("fileSize", 1);
                            jsonArray.put(json);
                        }
                    } catch (Exception e) {
                    }
                }

            }
            // If any image still needs uploading, the send goes through the image-key request. If
            // none does, the stored keys are sent directly.
            if (nmbr > 0) {
                uploadTextMessage(s, str.toString());
            } else {
                sendTeacherChat(s, jsonArray.toString(), null, false);
            }
            return;
        }
        // Resend without video or original images, with an empty file list.
        sendTeacherChat(s, "", null, false);
    }

    static void setRecordElapsed(PrivateChatBetweenTeachersActivity activity, int seconds) {
        activity.recordElapsed = seconds;
    }

    private void onRecordStart() {
        recording = true;
        updateRecordingDialog(1, 0, -1L);
        AudioFile file = new AudioFile();
        // currentAudio must be set before the countdown is posted, because the handler's timeout
        // branch reads it through getCurrentAudio.
        currentAudio = file;
        file.audioId = 0;
        file.isNew = true;
        // The name is whole seconds since the epoch plus ".amr", e.g. "1234567890.amr". Two
        // recordings started in the same second get the same name.
        file.urlHttp = System.currentTimeMillis() / 1000L + ".amr";
        // 以最大录音时长开始倒计时
        uiHandler.sendEmptyMessage(maxRecordSeconds);
        // The clip is added to audioFiles before recording starts, so it is already listed even if
        // startRecording fails.
        audioFiles.add(currentAudio);
        startRecording();
    }
}
