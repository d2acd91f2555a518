/*
 * Runs the chat screen with the teacher whose id arrives as the "tId" extra. Stored messages load
 * from ChatDao first, then newer ones from the server, and ChatAdapter draws them in seven row
 * layouts. Each outgoing message is stored with sendStatus 1 and then sent, after an upload step
 * for original images or video. It is matched back by its millisecond appTime through the static
 * chatsByAppTime map and ends at status 0 or 2. While recording, a 200 ms Timer feeds countdown
 * and amplitude codes to uiHandler, and the hold-to-talk listener sends, cancels or rejects the
 * clip.
 */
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
import android.widget.FrameLayout;
import android.widget.RadioButton;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.getdata.TeacherMessageSender;
import com.jalvitro.getdata.TeacherMessageUndoer;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.getdata.TextTranslateRequest;
import com.jalvitro.utils.VoiceManager;
import constants.PermissionConstants;
import java.util.TimerTask;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import com.jalvitro.bean.User;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.getdata.DeleteMessage;
import com.jalvitro.getdata.TeacherMessageRequest;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.umeng.analytics.MobclickAgent;
import app.db.TeacherChatDraftStore;
import app.db.UserDao;
import static constants.PermissionConstants.RECORD_AUDIO;
import static constants.PermissionConstants.CAMERA;
import static constants.PermissionConstants.READ_MEDIA_IMAGES;
import static constants.PermissionConstants.READ_EXTERNAL_STORAGE;
import static constants.PermissionConstants.READ_MEDIA_VIDEO;
import static constants.PermissionConstants.WRITE_EXTERNAL_STORAGE;
import android.view.MotionEvent;
import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.utils.PermissionUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import java.util.List;
import android.text.Editable;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.videoplayer.ImageCache;
import com.jalvitro.videoplayer.MyVideoPlayer;
import constants.FileIconMapper;
import app.media.FrameListener;
import android.graphics.Color;
import android.media.MediaPlayer;
import androidx.viewpager.widget.PagerAdapter;

public class PrivateChatBetweenTeachersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this screen shares it. sendChatToServer's onStart adds each new
     * outgoing message under its appTime. applySentMessage and the failure handlers then look the
     * same object up by that key to change its id, time, status and attachments. A message is in
     * this map only after onStart has run for it with alreadyAdded false.
     */
    static Map<Long, TeacherChat> chatsByAppTime = new TreeMap<Long, TeacherChat>();
    /**
     * Name from the "tName" extra. initData shows it as the title, and submitReport writes it into
     * the report text.
     */
    private String reportUserName;
    /**
     * Set by onRecordStart, which also appends it to audioFiles, so this same object becomes the
     * voice attachment that sendChatMessage picks up. It is set to null when a clip is cancelled,
     * rejected or found empty.
     */
    private AudioFile currentAudio;// 临时音频文件对象
    /**
     * Microphone icon inside the recording dialog. It is reassigned each time the dialog layout is
     * inflated and then shows both the state images and the volume levels.
     */
    ImageView recordingMicIcon;

    // ---- 数据集合 ----
    private final ArrayList<TeacherChat> chatMessages = new ArrayList<TeacherChat>();

    /**
     * Video waiting to be sent. sendChatToServer passes this field to the sender, not the
     * message's own mp4list, which is why resendChat copies the message's first video back in
     * here. It is reset to null once sending starts or fails.
     */
    private VideoFile selectedVideo;
    private RadioGroup emojiTabGroup;

    private EmojiPagerAdapter morePagerAdapter;
    private View popupView;
    private ViewPager morePager;
    private RadioGroup moreTabGroup;
    private TextView attachTitleText;

    /**
     * Its scaleBitmap resizes downloaded avatars to iconSize before they are rounded.
     */
    private final ImageCompressor audioHelper = new ImageCompressor();
    /**
     * Its formatDate turns message times, multiplied from seconds to milliseconds, into the date
     * text of every row.
     */
    private final TimeUtils audioHelper2 = new TimeUtils();
    private PopupWindowHelper popupWindowHelper;
    private ImageLoaderHelper imageLoaderHelper;
    private Bitmap roundAvatarBitmap;
    private String teacherName;
    /**
     * Position of the last touch-down, recorded by dispatchTouchEvent. showMessagePopup opens its
     * popup at this point, so the menu appears where the long press began.
     */
    private int touchX;
    private int touchY;
    private int selectedPosition;
    private int recordState;
    private int currentIndex;
    private TextView picButton;
    /**
     * True from onRecordStart until stopRecording. The timer counts down only while it is set,
     * uiHandler logs ticks only while it is set, and ACTION_UP does nothing once it is false.
     */
    private boolean recording = false;
    /**
     * True while the image viewer is open. showBigPicture sets it, and collapseAnimation clears it
     * as its first step. onBackPressed and the viewer's tap handler both check it before closing
     * the viewer.
     */
    private boolean animating = false;

    /**
     * A new Timer is created for each recording by startRecording. stopRecording cancels it and
     * sets this field to null.
     */
    private Timer recordTimer;
    /**
     * Original-image URL of the page currently shown in the viewer. It is updated on every page
     * change and when the viewer opens.
     */
    private String currentOriginalUrl = "";
    /**
     * Set before registerReceiver is called, so onStartHook registers the receiver only on its
     * first run for this instance.
     */
    private boolean receiverRegistered = false;// 广播是否已注册
    private BroadcastReceiver teacherChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.jalvitro.action.teacher_reply_received".equals(action)) {
                int tId = intent.getIntExtra("tId", 0);
                // Broadcasts meant for other conversations are dropped by comparing their tId with
                // chatType, which getTeacherId returns.
                if (getTeacherId(PrivateChatBetweenTeachersActivity.this) == tId) {
                    // A reply from the teacher in this chat fetches the newest messages.
                    forwardRequestRemoteMessages(PrivateChatBetweenTeachersActivity.this, 0);
                }
            } else if ("com.jalvitro.action.teacher_revoke_chat".equals(action)) {
                // Revoke notice: the first row whose messageId equals msgId gets revokeType 1.
                // getItemViewType then maps that row to the revoked layout 0. Only the in-memory
                // list and the adapter change here; no database write is made.
                int tId = intent.getIntExtra("tId", 0);
                if (getTeacherId(PrivateChatBetweenTeachersActivity.this) == tId) {
                    int msgId = intent.getIntExtra("msgId", 0);
                    for (int i = 0; i < getChatMessages(PrivateChatBetweenTeachersActivity.this).size(); i++) {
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
    /**
     * Maps emoji tags to drawables. PhoneFormatter.buildEmojiText uses it when it binds the text
     * of sent and received rows.
     */
    Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();
    /**
     * Images waiting to be sent. sendChatMessage attaches this list to the new message by
     * reference. sendChatToServer then replaces the field with a fresh list rather than clearing
     * it, so the message keeps its images.
     */
    private ArrayList<ImageFile> selectedImages = new ArrayList<>();
    /**
     * The recording dialog. updateRecordingDialog creates it lazily with the dialog style and
     * reuses it for every later recording.
     */
    AlertDialog loadingDialog;
    private @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler message codes: 1 to 60 is a countdown tick, logged only while recording;
            // 0 or less ends the recording; above 100 carries a dialog value offset by 40000,
            // so 40005 passes 5. Ticks from 61 to 100, and any tick while not recording, do
            // nothing.
            if (isRecording(PrivateChatBetweenTeachersActivity.this) && (msg.what > 0 && msg.what <= 60)) {
                LogUtils.logInfo(getClass(), "倒计时: " + msg.what);
            } else if (msg.what <= 0) {
                // 倒计时结束，按 60 秒结束录音
                getCurrentAudio(PrivateChatBetweenTeachersActivity.this).audioTime = 60;
                // Code 2 makes finishRecording show the too-long state for one second before it
                // closes the dialog, and then the clip is still sent.
                forwardFinishRecording(PrivateChatBetweenTeachersActivity.this, 2);
            } else if (msg.what > 100) {
                // For example, an amplitude of 9000 is sent by the timer as 49000 and arrives here
                // as 9000. updateRecordingDialog maps it to the third signal image, since it lies
                // between 8190 and 12285.
                forwardUpdateRecordingDialog(PrivateChatBetweenTeachersActivity.this, 0, 0, msg.what - 40000);
            }
        }
    };

    /**
     * Number of 200 ms timer ticks counted in the current second. It goes back to 0 after five
     * ticks and when recording stops.
     */
    private int recordElapsed = 0;

    static int getSelectedPosition(PrivateChatBetweenTeachersActivity activity) {
        return activity.selectedPosition;
    }

    /**
     * Requests an image key for fileName, a comma-joined list of file names. The request also
     * carries the app version and the current time in seconds. PrivateChatSendCallback receives
     * the pending message. sendChatMessage and resendChat call this for original images instead of
     * sending the message directly.
     */
    private void uploadTextMessage(final TeacherChat content, String fileName) {
        new ImageKeyApi(PrivateChatBetweenTeachersActivity.this).getImageKey(fileName,
                displayUtils.getVersionName(PrivateChatBetweenTeachersActivity.this),
                (int) (System.currentTimeMillis() / 1000), new PrivateChatSendCallback(this, content));
    }

    static int getRecordState(PrivateChatBetweenTeachersActivity activity) {
        return activity.recordState;
    }

    /**
     * Same key request for a single video file name. SendVideoMessageCallback receives the
     * message, the picked item and the name. It is used whenever a message has a local video path
     * that has not been uploaded.
     */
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

    /**
     * Downloads the other side's avatar and stores it in avatarBitmap, which every received row
     * then shows. The adapter is not notified here, so the avatar appears only when rows are next
     * bound.
     */
    private void loadAvatarImage(String str) {
        fileDownloader.loadAvatar(str, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String path) {
                File file = new File(path);
                // The avatar is set only if the downloaded file exists. It is scaled to a square
                // of getIconSize pixels, then rounded with getRecordPeak.
                if (file.exists()) {
                    PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                    setAvatarBitmap(activity, getDpConverter(activity).toRoundBitmap(
                            getAudioHelper(activity).scaleBitmap(BitmapFactory.decodeFile(path),
                                    getIconSize(activity), getIconSize(activity)),
                            getRecordPeak(activity)));
                }
            }
        });
    }

    static void setCurrentOriginalUrl(PrivateChatBetweenTeachersActivity activity, String url) {
        activity.currentOriginalUrl = url;
    }

    /**
     * Builds the long-press menu for row i. isText shows copy and translate. from is "url" for
     * link rows and "teacher_chat" otherwise, and it decides what forward passes on. A message
     * that is still sending (sendStatus 1) gets no menu at all. Each action reads row i again when
     * tapped instead of keeping the message object.
     */
    private void showMessagePopup(final int i, final boolean isText, final String from) {
        if (chatMessages.get(i).sendStatus == 1) {
            return;
        }
        final PopupWindow popupWindow = new PopupWindow(getApplicationContext());
        View view = View.inflate(getApplicationContext(), R.layout.item_popupwindows_chat, null);
        if (isText) {
            view.findViewById(R.id.item_copy).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_translate).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.item_copy).setVisibility(View.GONE);
            view.findViewById(R.id.item_translate).setVisibility(View.GONE);
        }

        // Revoke is offered only for own messages the server has accepted (sendStatus 0). Failed
        // messages (status 2) can still be deleted or forwarded but not revoked.
        if (chatMessages.get(i).from.equals("我") && chatMessages.get(i).sendStatus == 0) {
            view.findViewById(R.id.item_revoke).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.item_revoke).setVisibility(View.GONE);
        }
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
                // The message id goes in the first argument, and requestTranslation forwards it
                // unchanged to the translate request together with the text.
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
                // Link rows are forwarded by their urlId under "id". Any other row puts the whole
                // TeacherChat under "tc", cast to Serializable. Both cases add the "type" extra
                // with the from value.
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
                // Without a network the popup stays open and only a toast appears; revokeMessage
                // is not called.
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                            getResources().getString(R.string.no_network));
                    return;
                }
                PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                // isDraft is true only for text messages, so after a successful revoke their text
                // goes back into the input box. Media-only messages are revoked without touching
                // the input.
                if (isText && ((TeacherChat) getChatMessages(activity).get(i)).from.equals("我")) {
                    revokeMessage(((TeacherChat) getChatMessages(activity).get(i)).messageId, i, true);
                } else {
                    revokeMessage(((TeacherChat) getChatMessages(activity).get(i)).messageId, i, false);
                }
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                // Deleting always goes through the confirm dialog. The message id and the row
                // index are captured now and passed on when the user confirms.
                activity.showDeleteConfirmDialog(activity.getResources().getString(R.string.confirm_delete),
                        ((TeacherChat) getChatMessages(activity).get(i)).messageId, i);
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it. Focusable lets the popup receive key events such as back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(view);
        // Gravity.NO_GRAVITY places the popup at the raw touch coordinates inside rootView.
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, touchX, touchY);
        // Android 7.0（API 24）上不调用 update()
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }

    static void setDraftText(PrivateChatBetweenTeachersActivity activity, String text) {
        activity.draftText = text;
    }

    /**
     * Starts the system camera to take a full-size photo into the "temporary" directory. The file
     * name is kept in TempFileHolder.fileName because the camera returns only a result code.
     * onActivityResult for request code 3 rebuilds the path from that name.
     */
    private void launchCamera() {
        Intent intent = new Intent();
        // 指定开启系统相机的 Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // String.valueOf receives an already concatenated string, so the name is the millisecond
        // count followed by .jpg, for example 1234567.jpg.
        TempFileHolder.fileName = String.valueOf(System.currentTimeMillis() + ".jpg");
        // From API 24 a file URI cannot be passed in an Intent to another app, so a FileProvider
        // content URI with a read grant is used. Older versions get the plain file URI.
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

    /**
     * Loops four frames of 300 ms each, a 1.2 second cycle, as the background of iv. AudioAdapter
     * uses it for clips whose style is not 0 while they play.
     */
    private void startAudioPlayAnimation(ImageView iv) {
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

    /**
     * The same four-frame, 1.2 second loop with the speech images. AudioAdapter uses it for clips
     * with style 0.
     */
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

    /**
     * Three frames of 300 ms each, a 0.9 second loop, using the own-voice images. It is exposed
     * through forwardStartSelfVoiceAnimation.
     */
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

    /**
     * A three-frame, 0.9 second loop with the images for the other side's voice messages. It is
     * exposed through forwardStartOtherVoiceAnimation.
     */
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

    /**
     * Retries a failed message. It gets a fresh clock reading and goes back to sendStatus 1, and
     * its database row is rewritten with the new times. It then takes the same path as a first
     * send: video upload when localVideo is set, key upload when original images still need one,
     * otherwise a direct send. The direct sends use alreadyAdded false, so onStart adds the row
     * back to the list and to chatsByAppTime under its new appTime.
     */
    private void resendChat(TeacherChat s) {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                    getResources().getString(R.string.no_network));
            return;
        }
        // The old appTime is kept because the database row is still keyed by it until the update
        // below.
        long oldTime = s.appTime;
        long now = System.currentTimeMillis();
        s.messageTime = (int) (now / 1000);
        s.appTime = now;
        // Status 1 brings back the sending spinner and withholds the long-press menu while the
        // retry runs.
        s.sendStatus = 1;
        ContentValues cv = new ContentValues();
        cv.put("local_time", Long.toString(s.appTime));
        cv.put("msg_time", s.messageTime);
        cv.put("send_status", s.sendStatus);
        ChatDao dao = new ChatDao(getApplicationContext());
        // Message id 0 is passed, the same id sendChatMessage gave the message, because the server
        // never assigned one. The row is found by oldTime.
        dao.updateChatStatus(userId, 0, chatType, cv, oldTime);
        // The first video of the message goes into selectedVideo because sendChatToServer reads
        // the video from that field.
        if (s.noteAnnexList.mp4list != null && s.noteAnnexList.mp4list.size() > 0) {
            selectedVideo = s.noteAnnexList.mp4list.get(0);
        }
        // localVideo is a local path to a video that was never uploaded. Its last path segment
        // becomes the file name, so /a/b/clip.mp4 gives clip.mp4.
        if (!s.localVideo.equals("")) {
            String vName = s.localVideo.substring(s.localVideo.lastIndexOf("/") + 1);
            ImageItem noteMediaResponse = new ImageItem();
            noteMediaResponse.imagePath = s.localVideo;
            noteMediaResponse.videoSize = 1;
            uploadVideoMessage(s, vName, noteMediaResponse);
            return;
        }
        // Images whose statu is not 1 still need an upload: their file name is cut from
        // originalUrl and appended with a trailing comma, giving for example "a.jpg,b.jpg,".
        // Images with statu 1 add their key with fileSize 1 to jsonArray, but only while no image
        // needing an upload has been met yet.
        if (s.isOriginal == 1 && s.noteAnnexList.msgImgUrl.size() > 0) {
            // 上传图片
            StringBuilder str = new StringBuilder();

            JSONArray jsonArray = null;
            jsonArray = new JSONArray();
            int nmbr = 0;
            for (int i = 0; i < s.noteAnnexList.msgImgUrl.size(); i++) {
                if (s.noteAnnexList.msgImgUrl.get(i).statu != 1) {
                    s.noteAnnexList.msgImgUrl.get(i).fileName = s.noteAnnexList.msgImgUrl.get(i).originalUrl
                            .substring(s.noteAnnexList.msgImgUrl.get(i).originalUrl.lastIndexOf("/") + 1);
                    str.append(s.noteAnnexList.msgImgUrl.get(i).fileName + ",");
                    nmbr++;
                } else {
                    try {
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
            // If any image needs an upload, the names go to uploadTextMessage. When every image
            // has statu 1, the key array is sent as the sendType argument, for example
            // [{"fileKey":"k1","fileSize":1}].
            if (nmbr > 0) {
                uploadTextMessage(s, str.toString());
            } else {
                sendChatToServer(s, jsonArray.toString(), null, false);
            }
            return;
        }
        // Messages with neither a local video nor original images are sent again directly with an
        // empty sendType.
        sendChatToServer(s, "", null, false);
    }

    static void setRecordElapsed(PrivateChatBetweenTeachersActivity activity, int seconds) {
        activity.recordElapsed = seconds;
    }

    /**
     * Starts a voice message. It shows the recording dialog and creates an AudioFile named after
     * the current time in seconds with an .amr ending. It then queues the first countdown value
     * and begins capture. The AudioFile is added to audioFiles, so a later sendChatMessage
     * attaches it as the voice clip.
     */
    private void onRecordStart() {
        recording = true;
        // Shows the dialog without changing its icon or text. An amplitude of -1 skips the volume
        // image.
        updateRecordingDialog(1, 0, -1L);
        AudioFile file = new AudioFile();
        currentAudio = file;
        file.audioId = 0;
        file.isNew = true;
        // urlHttp holds only the local file name at this point. startRecording and finishRecording
        // build the full path from the "audio" directory text plus this name.
        file.urlHttp = System.currentTimeMillis() / 1000L + ".amr";
        // 以最大录音时长开始倒计时
        uiHandler.sendEmptyMessage(maxRecordSeconds);
        audioFiles.add(currentAudio);
        startRecording();
    }








    private RadioGroup radioGroup;









    static AudioFile getCurrentAudio(PrivateChatBetweenTeachersActivity activity) {
        return activity.currentAudio;
    }

    static void setSelectedVideo(PrivateChatBetweenTeachersActivity activity, VideoFile file) {
        activity.selectedVideo = file;
    }

    /**
     * Ends the pull-to-refresh spinner 500 ms later and shows the empty-state icon inputTypeIcon
     * only while there are no messages.
     */
    private void refreshChatListView() {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                getChatListView(PrivateChatBetweenTeachersActivity.this).onRefreshComplete();
            }
        }, 500);

        if (chatMessages != null && chatMessages.size() > 0) {
            inputTypeIcon.setVisibility(View.GONE);
        } else {
            inputTypeIcon.setVisibility(View.VISIBLE);
        }
    }

    static int getChatBubbleMaxWidth(PrivateChatBetweenTeachersActivity activity) {
        return activity.chatBubbleMaxWidth;
    }

    static void setPivotX(PrivateChatBetweenTeachersActivity activity, int pivotX) {
        activity.pivotX = pivotX;
    }

    /**
     * Asks the server to undo messageId. On success the row at position is marked revokeType 1 in
     * memory and revoke 1 in the database, matched by the row's appTime. For isDraft, the text
     * goes back into the input with the cursor at the end. onFinish shows the no-network toast,
     * and a non-zero responseStatus shows the server's error message.
     */
    private void revokeMessage(final int messageId, final int position, final boolean isDraft) {
        TeacherMessageUndoer ud = new TeacherMessageUndoer(getApplicationContext());
        // Like the other server calls, the request carries userId, accessToken, the app version
        // and the current time in seconds.
        ud.undoMessageTeacher(userId, accessToken,displayUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), messageId, new TeacherMessageUndoer.UndoTeacherCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.no_network));
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.optInt("responseStatus") == 0) {
                        // 0.更新数据源
                        ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position)).revokeType = 1;
                        getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                        // 1.提示

                        ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.revoke_success));
                        // 2.更新数据库状态
                        ContentValues cv = new ContentValues();
                        cv.put("revoke", 1);
                        ChatDao chatDao = new ChatDao(getApplicationContext());
                        chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), messageId, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position)).appTime);
                        // 3.撤回后恢复到输入框
                        if (isDraft) {
                            getMessageInput(PrivateChatBetweenTeachersActivity.this).setText(((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position)).messageText);
                            getMessageInput(PrivateChatBetweenTeachersActivity.this).setSelection(getMessageInput(PrivateChatBetweenTeachersActivity.this).getText().toString().length());
                        }
                    } else {
                        ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, ResponseUtil.getErrorMessage(responseObj));
                    }

                } catch (Exception e) {
                    ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.revoke_failure) + "：" + e.getMessage());
                }
            }

        });
    }

    static int getExpressionCellWidthSmall(PrivateChatBetweenTeachersActivity activity) {
        return activity.expressionCellWidthSmall;
    }

    static void setPivotY(PrivateChatBetweenTeachersActivity activity, int pivotY) {
        activity.pivotY = pivotY;
    }

    /**
     * Entry point for every new outgoing message: typed text, a camera photo, picked images or
     * video, a recorded clip or a file. Attachments are not passed in but read from
     * selectedImages, audioFiles and selectedVideo, so callers fill those fields first. Without a
     * network those fields are cleared, a toast is shown, and nothing is stored or listed.
     */
    private void sendChatMessage(final String messageText, final NormalFile fileAnnex, final boolean isOriginal, final ImageItem imgitem) {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            this.selectedImages = new ArrayList<ImageFile>();
            this.audioFiles = new ArrayList<AudioFile>();
            this.selectedVideo = null;
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
        } else {
            long chatTime = System.currentTimeMillis();
            // 1.构造聊天消息
            final TeacherChat cInfo = new TeacherChat();
            // messageId stays 0 until applySentMessage stores the id that the server returns.
            cInfo.messageId = 0;
            // messageTime is in seconds and appTime in milliseconds, both from the same clock
            // reading. For example, 1234567 ms gives messageTime 1234 and appTime 1234567. appTime
            // is the key later used to find this message in the database and in chatsByAppTime.
            cInfo.messageTime = (int) (chatTime / 1000);
            cInfo.appTime = chatTime;
            // The literal "我" marks an own message. The adapter, the popup, the revoke checks and
            // getItemViewType all compare against it.
            cInfo.from = "我";
            cInfo.messageText = messageText;
            cInfo.messageType = 0;
            // Status 1 means sending: the row shows a spinner and has no long-press menu until the
            // status becomes 0 (sent) or 2 (failed).
            cInfo.sendStatus = 1;
            cInfo.isOriginal = isOriginal ? 1 : 0;
            // localVideo is the picked video's path, or "" when there is none. A non-empty value
            // sends the message through uploadVideoMessage below, and resendChat checks it the
            // same way.
            cInfo.localVideo=imgitem==null?"":imgitem.imagePath;
            // The lists are attached by reference. sendChatToServer later replaces the fields with
            // new lists instead of clearing them, so the message keeps its items.
            if (this.selectedImages != null && this.selectedImages.size() > 0) {
                cInfo.noteAnnexList.msgImgUrl = this.selectedImages;
            }
            if (this.audioFiles != null && this.audioFiles.size() > 0) {
                cInfo.noteAnnexList.noteAudioUrl = this.audioFiles;
            }

            // A video from the recording camera (request 29) arrives here with originalUrl set to
            // its local path.
            if (this.selectedVideo != null && this.selectedVideo.originalUrl != null) {
                ArrayList<VideoFile> videoFiles = new ArrayList<VideoFile>();
                videoFiles.add(this.selectedVideo);
                cInfo.noteAnnexList.mp4list = videoFiles;
            }
            if (fileAnnex != null) {
                ArrayList<NormalFile> filelist = new ArrayList<NormalFile>();
                filelist.add(fileAnnex);
                cInfo.noteAnnexList.noteFileUrl = filelist;
            }

            // 2.保存到数据库中
            ChatDao chatDao = new ChatDao(getApplicationContext());
            // The message is stored before any network call, so the database row exists for the
            // later status updates, which find it by appTime.
            chatDao.insertChat(userId, chatType, cInfo);

            if(!cInfo.localVideo.equals(""))
            {
                // The name sent with the key request is the last path segment of imagePath.
                String fileName=imgitem.imagePath;
                uploadVideoMessage(cInfo,fileName.substring(fileName.lastIndexOf("/")+1),imgitem);
            }else {
                // Original images go through the key upload with their names joined by commas, so
                // two images give "a.jpg,b.jpg,". The return skips the direct send below.
                if (isOriginal) {
                    StringBuilder fileName = new StringBuilder();
                    for (int i = 0; i < cInfo.noteAnnexList.msgImgUrl.size(); i++) {
                        fileName.append(cInfo.noteAnnexList.msgImgUrl.get(i).fileName).append(",");
                    }
                    uploadTextMessage(cInfo, fileName.toString());
                    return;
                }
                // 3.发送到后台
                sendChatToServer(cInfo, "", null, false);
            }
        }
    }

    static Button getSendButton(PrivateChatBetweenTeachersActivity activity) {
        return activity.sendButton;
    }

    /**
     * Offers to save the viewer image after a long press. Saving first writes bmpCreate to the
     * gallery, and if that reports failure it fetches saveUrl into the picture directory instead.
     * The popup is hosted by expressionHelper, and dismissing it sets the window alpha back to
     * 1.0.
     */
    private void showSavePicPopup(final String saveUrl, final Bitmap bmpCreate) {
        // 1.获取PopupWindow的视图
        View popupView = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
        // 2.设置点击事件
        popupView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 保存图片
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));

                // saveImageToGallery returns whether the bitmap was written. Only a true result
                // shows the success toast.
                boolean isSuccess = getDpConverter(PrivateChatBetweenTeachersActivity.this).saveImageToGallery(getApplicationContext(), bmpCreate);
                if (isSuccess) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
                } else {
                    // Fallback when the bitmap could not be saved: saveUrl is fetched into the
                    // picture directory. No toast follows from this branch here.
                    getFileDownloader(PrivateChatBetweenTeachersActivity.this).saveFile(getApplicationContext(), saveUrl, StorageUtil.getDirectory(getApplicationContext(), StorageUtil.PIC_DIR), "");
                }
                getExpressionHelper(PrivateChatBetweenTeachersActivity.this).dismiss();
            }
        });
        popupView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getExpressionHelper(PrivateChatBetweenTeachersActivity.this).dismiss();
            }
        });
        expressionHelper.reset();
        expressionHelper.showAtLocation(popupView, popupView, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                new AndroidUtils().setWindowAlpha(PrivateChatBetweenTeachersActivity.this, 1.0f);
            }
        });
    }

    static String getCurrentOriginalUrl(PrivateChatBetweenTeachersActivity activity) {
        return activity.currentOriginalUrl;
    }
    // 发送聊天消息到服务器
    private void sendChatToServer(final TeacherChat cInfo, String sendType, String forwardPerson, final boolean alreadyAdded) {

        // Sends cInfo's text and attachments with its times in seconds and milliseconds. sendType
        // and forwardPerson are passed through to the sender unchanged. alreadyAdded true means
        // the row is already in the list, so onStart does not add it again. Only the first
        // attached file's fileId is sent, so a file with fileId 42 gives annexIds "42".
        String annexIds = "";
        if (cInfo.noteAnnexList != null) {
            if (cInfo.noteAnnexList.noteFileUrl != null && cInfo.noteAnnexList.noteFileUrl.size() > 0) {
                annexIds = "" + cInfo.noteAnnexList.noteFileUrl.get(0).fileId;
            }
        }
        TeacherMessageSender ms1 = new TeacherMessageSender(getApplicationContext());
        // The video comes from the selectedVideo field, not from cInfo, which is why resendChat
        // sets that field first. The pending fields are reset both in onStart and in onFinish.
        ms1.putTeacherMessage(userId, accessToken,  chatType, cInfo.messageTime, cInfo.appTime, cInfo.messageText, displayUtils.getVersionName(this),"0", cInfo.noteAnnexList.msgImgUrl, cInfo.noteAnnexList.noteAudioUrl,selectedVideo, "0", annexIds, "0", sendType, forwardPerson, new TeacherMessageSender.TeacherMessageCallback() {

            @Override
            public void onStart() {
                // The row is added when the request starts, before any response, so the message
                // appears at once with its sending spinner.
                if (!alreadyAdded) {
                    // 1.数据源
                    chatsByAppTime.put(cInfo.appTime, cInfo);
                    getChatMessages(PrivateChatBetweenTeachersActivity.this).add(cInfo);
                    getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                    // Posted 50 ms later so the list has handled the new row before it scrolls to
                    // the end.
                    getUiHandler(PrivateChatBetweenTeachersActivity.this).postDelayed(new Runnable() {
                        public void run() {
                            getChatListView(PrivateChatBetweenTeachersActivity.this).getRefreshableView().setSelection(getChatAdapter(PrivateChatBetweenTeachersActivity.this).getCount());
                        }
                    }, 50);
                    // 2.隐藏欢迎语
                    if (getChatMessages(PrivateChatBetweenTeachersActivity.this) != null && getChatMessages(PrivateChatBetweenTeachersActivity.this).size() > 0) {
                        getInputTypeIcon(PrivateChatBetweenTeachersActivity.this).setVisibility(View.GONE);
                    } else {
                        getInputTypeIcon(PrivateChatBetweenTeachersActivity.this).setVisibility(View.VISIBLE);
                    }
                    // 3.还原输入框
                    if (!cInfo.messageText.equals("")) {
                        getMessageInput(PrivateChatBetweenTeachersActivity.this).setText("");
                    }
                    setAudioFiles(PrivateChatBetweenTeachersActivity.this, new ArrayList<>());
                    setSelectedImages(PrivateChatBetweenTeachersActivity.this, new ArrayList<>());
                    PrivateChatBetweenTeachersActivity.this.selectedVideo = null;
                }
            }

            @Override
            public void onFinish() {

                // 1.重置上传数据
                setAudioFiles(PrivateChatBetweenTeachersActivity.this, new ArrayList<>());
                setSelectedImages(PrivateChatBetweenTeachersActivity.this, new ArrayList<>());
                PrivateChatBetweenTeachersActivity.this.selectedVideo = null;
                // 2.提示网络错误
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
                // 3.The message, stored before sending and already listed when alreadyAdded is
                // true, is marked failed (send_status 2) so it can be resent.
                ContentValues cv = new ContentValues();
                cv.put("send_status", 2);
                ChatDao chatDao = new ChatDao(getApplicationContext());
                chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), 0, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, cInfo.appTime);
                // The in-memory object is changed directly here, while the response branches below
                // change the message through chatsByAppTime.
                cInfo.sendStatus = 2;
                getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();

            }

            @Override
            public void onResponse(String response) {
                LogUtils.logInfo(this.getClass(), "发送消息: " + response);
                try {
                    // 记录消息发送结果数据
                    JSONObject responseObj = new JSONObject(response);
                    // Success needs both responseStatus 0 and a responseData object. Status 0
                    // without responseData is handled as a failed send with status 2.
                    if (responseObj.optInt("responseStatus") == 0) {
                        JSONObject jResp = responseObj.optJSONObject("responseData");
                        if (jResp != null) {
                            forwardApplySentMessage(PrivateChatBetweenTeachersActivity.this, jResp);

                        } else {
                            // 代表消息发送失败
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.send_failed));
                            ContentValues cv = new ContentValues();
                            cv.put("send_status", 2);
                            ChatDao chatDao = new ChatDao(getApplicationContext());
                            chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), 0, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, cInfo.appTime);
                            // 数据源
                            chatsByAppTime.get(cInfo.appTime).sendStatus = 2;
                            getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                        }

                    } else {
                        // 取出错误的说明并提示，更新该条消息记录为发送失败的状态
                        String msg = ResponseUtil.getErrorMessage(responseObj);

                        ShareNotifier.getInstance().showLongToast(getApplicationContext(), msg);
                        // 变更该条数据发送结果
                        ContentValues cv = new ContentValues();
                        cv.put("send_status", 2);
                        ChatDao chatDao = new ChatDao(getApplicationContext());
                        chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), 0, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, cInfo.appTime);
                        chatsByAppTime.get(cInfo.appTime).sendStatus = 2;
                        getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.send_failed));

                    // 变更该条数据发送结果
                    ContentValues cv = new ContentValues();
                    cv.put("send_status", 2);
                    ChatDao chatDao = new ChatDao(getApplicationContext());
                    chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), 0, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, cInfo.appTime);
                    chatsByAppTime.get(cInfo.appTime).sendStatus = 2;
                    getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                }
            }
        });

    }

    static String getDraftText(PrivateChatBetweenTeachersActivity activity) {
        return activity.draftText;
    }
    /**
     * Confirm dialog with a custom layout. The content view is set after show(), which replaces
     * the dialog's default layout. On OK the dialog closes and deleteMessage runs with the message
     * id and the row index.
     */
    private void showDeleteConfirmDialog(String tipMsg, final int messageId, final int position) {
        final AlertDialog mDialogExit = new AlertDialog.Builder(this).create();
        View viewExit = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
        TextView tipText = (TextView) viewExit.findViewById(R.id.tv_dialog_content);
        tipText.setText(tipMsg);
        TextView btn_cancle = (TextView) viewExit.findViewById(R.id.tv_cancle);
        btn_cancle.setText(getResources().getString(R.string.cancel));
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mDialogExit != null && mDialogExit.isShowing()) {

                    mDialogExit.dismiss();
                }
            }
        });

        TextView btn_ok = (TextView) viewExit.findViewById(R.id.tv_ok);
        btn_ok.setText(getResources().getString(R.string.delete));
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mDialogExit != null && mDialogExit.isShowing()) {
                    mDialogExit.dismiss();
                }
                deleteMessage(messageId, position);
            }
        });

        // Tapping outside the dialog closes it without deleting anything.
        mDialogExit.setCanceledOnTouchOutside(true);
        mDialogExit.show();
        mDialogExit.getWindow().setContentView(viewExit);
    }

    static int getCurrentPosition(PrivateChatBetweenTeachersActivity activity) {
        return activity.currentPosition;
    }

    static void invokeDeleteMessage(PrivateChatBetweenTeachersActivity activity, int messageId, int position) {
        activity.deleteMessage(messageId, position);
    }

	/**
	 * Viewer button that downloads the original image. It is hidden when the original is already
	 * cached or when the image has none.
	 */
	private TextView downloadOriginalView;




	private RadioGroup inputModeGroup;

	private ViewPager bigPicPager;
	private EmojiPagerAdapter bigPicAdapter;



	private Bitmap pendingBitmap;





	private int isRecording;
	private int selectedPage;

	private String lastInputText = "";
	/**
	 * Drives the recording dialog with three separate inputs. visibleCode 1 shows it, 2 dismisses
	 * it, and any other value leaves it as it is. kind 1 to 4 picks the normal, cancel, too-long
	 * and too-short states, and 0 changes nothing. amplitude -1 skips the volume image; any other
	 * value picks one of eight signal images.
	 */
	private void updateRecordingDialog(int visibleCode, int kind, long amplitude) {
		if (loadingDialog == null) {
			// Created once with the dialog style and then reused, so every recording shows the
			// same dialog instance.
			loadingDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		}

		// 初始化录音弹窗
		if (visibleCode == 1) {
			// The layout is inflated only while the dialog is hidden, so asking to show it again
			// keeps the current icons.
			if (!loadingDialog.isShowing()) {
				View tip = View.inflate(getApplicationContext(), R.layout.dialog_recoding, null);
				recordingMicIcon = (ImageView) tip.findViewById(R.id.iv_microphone);
				chatSendLabel = (TextView) tip.findViewById(R.id.tv_tip);
				// The dialog cannot be cancelled by the user; it closes only through visibleCode
				// 2.
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setCancelable(false);
				// Not focusable, so touches outside the dialog still reach the activity window
				// underneath.
				loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				loadingDialog.show();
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
		if (recordingMicIcon != null && amplitude > -1) {
			// Each step is 4095 wide: 0 to 4094 is level 1, 4095 to 8189 is level 2, and 28665 or
			// more is level 8. For example, 20000 is below 20475 and shows level 5.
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
			// Any applied amplitude sets pageIndex back to 1, the normal recording state.
			pageIndex = 1;
		}
	}

	static int getRecordFrame(PrivateChatBetweenTeachersActivity activity) {
		return activity.recordFrame;
	}

	static void forwardCollapseAnimation(PrivateChatBetweenTeachersActivity activity, int first, int second) {
		activity.collapseAnimation(first, second);
	}

	/**
	 * Lists four report reasons. Choosing one passes its text straight to submitReport, and cancel
	 * does nothing.
	 */
	private void showReportDialog() {
		final String[] reportReasons = new String[]{
				getResources().getString(R.string.report_reason_bother),
				getResources().getString(R.string.report_reason_cheating),
				getResources().getString(R.string.report_reason_badmessage),
				getResources().getString(R.string.report_reason_otherreason)
		};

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

	/**
	 * Shows the translated text in a one-button dialog. As in the delete dialog, the custom layout
	 * is set after show().
	 */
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

	static void forwardLoadAvatarImage(PrivateChatBetweenTeachersActivity activity, String text) {
		activity.loadAvatarImage(text);
	}

	/**
	 * Begins capture into the "audio" directory under the name in currentAudio.urlHttp. It then
	 * starts a Timer that ticks every 200 ms after a first delay of 200 ms. The TimerTask runs on
	 * the Timer's own thread, so it only changes counters and sends codes to uiHandler, which does
	 * the view work on the main thread.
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

		// A new Timer is made for each recording; stopRecording cancels it.
		recordTimer = new Timer();
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
				setRecordElapsed(activity, getRecordElapsed(activity) + 1);
				// 每 5 次计时（1 秒）减少一次剩余秒数
				if (getRecordElapsed(activity) == 5 && isRecording(activity)) {
					// For example, after 25 ticks (5 seconds) maxRecordSeconds has gone from 60 to
					// 55, and uiHandler has received 59 down to 55. When it reaches 0, uiHandler
					// finishes the recording.
					setMaxRecordSeconds(activity, getMaxRecordSeconds(activity) - 1);
					getUiHandler(activity).sendEmptyMessage(getMaxRecordSeconds(activity));
					setRecordElapsed(activity, 0);
				}
				if (pageIndex == 1) { //说话中
					// Offset by 40000 so the value is above 100 and uiHandler reads it as a
					// volume, not a countdown. It is sent only in state 1, never while the finger
					// is in the cancel area.
					int volume = voiceManager.getAmplitude() + 40000;
					getUiHandler(activity).sendEmptyMessage(volume);
				}
			}
		}, 200, 200);

		LogUtils.logInfo(getClass(), "开始录音.......");
	}

	static Bitmap getPendingBitmap(PrivateChatBetweenTeachersActivity activity) {
		return activity.roundAvatarBitmap;
	}

	static void forwardShowMessagePopup(PrivateChatBetweenTeachersActivity activity, int type, boolean flag, String text) {
		activity.showMessagePopup(type, flag, text);
	}

	/**
	 * Ends a clip that should be sent. With isRecording 2 (the countdown ran out) the dialog shows
	 * the too-long state for one second before closing; otherwise it closes at once. A missing or
	 * zero-length file counts as a failed capture: the permission dialog appears and the pending
	 * audio is dropped. Otherwise sendChatMessage sends it from audioFiles.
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
			// The path is the audio directory text followed directly by the name held in urlHttp,
			// the same path startRecording recorded into.
			File audioFile = new File(StorageUtil.getDirectory(PrivateChatBetweenTeachersActivity.this, "audio") + currentAudio.urlHttp);
			if (!audioFile.exists() || audioFile.length() == 0) {
				showPermissionDialog();
				// The pending clip is dropped so the next send carries no voice attachment.
				if (audioFiles != null && audioFiles.size() > 0) {
					currentAudio = null;
					audioFiles.clear();
				}
				return;
			}else{
				sendChatMessage("", null, false, null);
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

	static void forwardStartAudioPlayAnimation(PrivateChatBetweenTeachersActivity activity, ImageView view) {
		activity.startAudioPlayAnimation(view);
	}

	/**
	 * Resets all recording state so the next press starts clean. The timer is cancelled,
	 * recordElapsed goes to 0, maxRecordSeconds goes back to 60, capture stops and the button
	 * returns to its idle label. finishRecording and onRecordStateChanged call it before they read
	 * the file or drop the audio.
	 */
	private void stopRecording() {
		recording = false;

		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}

		recordElapsed = 0;
		// ACTION_UP reads maxRecordSeconds to compute the clip length before it calls into here.
		// After this reset every clip would compute as 0 seconds.
		maxRecordSeconds = 60;

		VoiceManager.getInstance(getApplicationContext()).stopRecording();

		// The button is unpressed and relabelled, undoing what startRecording set.
		audioHoldText.setPressed(false);
		audioHoldText.setText(getResources().getString(R.string.press_and_speak));
		LogUtils.logInfo(getClass(), "停止录音.......");
	}

	static int getPivotX(PrivateChatBetweenTeachersActivity activity) {
		return activity.pivotX;
	}

	static void forwardStartSpeechAnimation(PrivateChatBetweenTeachersActivity activity, ImageView view) {
		activity.startSpeechAnimation(view);
	}

	/**
	 * Rejects an empty or blank reason and requires a positive chatType. The report text is built
	 * from resource labels and shown as a system message row. That row exists only in the
	 * in-memory list: no database write or request is made here.
	 */
	private void submitReport(String reason) {
		if (reason == null || reason.trim().isEmpty()) {
			ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.report_message_empty));
			return;
		}
		if(chatType>0){
			// The format has %s for reportUserName, %d for chatType and %s for the reason, each
			// after its resource label on its own line. A null reportUserName prints as "null".
			String message = String.format(getResources().getString(R.string.report_detail)+"\n"+getResources().getString(R.string.report_username)+": %s\n"+getResources().getString(R.string.report_userID)+": %d\n"+getResources().getString(R.string.report_user_reason)+": %s", reportUserName,chatType, reason);
			//用本地的数据生成一条系统消息
			TeacherChat teacherChat = new TeacherChat();
			teacherChat.messageText = message;
			teacherChat.messageType = 0;
			// from is the system-message label, not "我", so getItemViewType treats the row as
			// received and gives it type 5.
			teacherChat.from = getResources().getString(R.string.text_sys_msg);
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

	static void forwardStartSelfVoiceAnimation(PrivateChatBetweenTeachersActivity activity, ImageView view) {
		activity.startSelfVoiceAnimation(view);
	}

	/**
	 * Requests a translation of content. On responseStatus 0 the strQuery field of responseData is
	 * shown in the translate dialog, and onFinish shows the no-network toast. The parameter named
	 * chatType is sent as given; showMessagePopup passes the message id in it.
	 */
	private void requestTranslation(int chatType, String content) {
		new TextTranslateRequest(getApplicationContext()).requestTextTranslate(this.userId, this.accessToken, content, displayUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), chatType, new TextTranslateRequest.Callback() {
			public void onStart() {
			}

			public void onResponse(String response) {
				try {
					JSONObject responseData = new JSONObject(response);
					// Only responseStatus 0 opens a dialog. Other statuses and parse errors show
					// nothing.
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

	static void forwardStartOtherVoiceAnimation(PrivateChatBetweenTeachersActivity activity, ImageView view) {
		activity.startOtherVoiceAnimation(view);
	}

	/**
	 * Marks the conversation read in the database through updateLastChat, then broadcasts the read
	 * action, which only holders of BROADCAST_PERMISSION receive. Both ways of leaving call it:
	 * the back key and the back button.
	 */
	private void markRepliesRead() {
		new ChatDao(getApplicationContext()).updateLastChat(getApplicationContext(), userId, chatType);
		Intent readIntent = new Intent();
		readIntent.setAction("com.jalvitro.action.teacher_reply_read");
		sendBroadcast(readIntent, PermissionConstants.BROADCAST_PERMISSION);
	}

	static boolean isRecording(PrivateChatBetweenTeachersActivity activity) {
		return activity.recording;
	}

	static void forwardResendChat(PrivateChatBetweenTeachersActivity activity, TeacherChat chat) {
		activity.resendChat(chat);
	}

	/**
	 * Applies the server's answer to a sent message, found in chatsByAppTime by the appTime the
	 * server echoes back. It stores the server messageId and messageTime and sets status 0. For
	 * each non-empty annex array (msgImgUrl, noteAudioUrl, mp4list, noteFileUrl) it replaces the
	 * local attachment list and stores the JSON text in the pics, audios, videos or files column.
	 */
	private void applySentMessage(JSONObject messageMap) {
		long appTime = messageMap.optLong("appTime");
		final int messageId = messageMap.optInt("messageId");
		final int messageTime = messageMap.optInt("messageTime");
		// The key is the echoed appTime, the same key that onStart used when it put the message in
		// the map.
		chatsByAppTime.get(appTime).messageId = messageId;
		chatsByAppTime.get(appTime).messageTime = messageTime;
		chatsByAppTime.get(appTime).sendStatus = 0;
		ContentValues messageValues = new ContentValues();
		messageValues.put("msg_id", messageId);
		messageValues.put("msg_time", messageTime);
		messageValues.put("send_status", 0);

		JSONArray imageUrls = messageMap.optJSONObject("noteAnnexList").optJSONArray("msgImgUrl");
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

		// messageId is the new server id, but the database row is still found by userId, chatType
		// and appTime.
		new ChatDao(getApplicationContext()).updateChatStatus(userId, messageId, chatType, messageValues, appTime);
		chatAdapter.notifyDataSetChanged();
	}

	static boolean isAnimating(PrivateChatBetweenTeachersActivity activity) {
		return activity.animating;
	}

	static void forwardOnRecordStart(PrivateChatBetweenTeachersActivity activity) {
		activity.onRecordStart();
	}

	static ImageView getExpressionButton(PrivateChatBetweenTeachersActivity activity) {
		return activity.expressionButton;
	}

	static void forwardRefreshChatListView(PrivateChatBetweenTeachersActivity activity) {
		activity.refreshChatListView();
	}

	static ImageView getAddButton(PrivateChatBetweenTeachersActivity activity) {
		return activity.addButton;
	}
	static ImageView getInputTypeIcon(PrivateChatBetweenTeachersActivity activity) {
		return activity.inputTypeIcon;
	}

	static void forwardShowSavePicPopup(PrivateChatBetweenTeachersActivity activity, String path, Bitmap bitmap) {
		activity.showSavePicPopup(path, bitmap);
	}

	static LinearLayout getAddPanelLayout(PrivateChatBetweenTeachersActivity activity) {
		return activity.addPanelLayout;
	}

	static void forwardSendTeacherChat(PrivateChatBetweenTeachersActivity activity, TeacherChat chat, String sendType, String forwardPerson, boolean alreadyAdded) {
		activity.sendChatToServer(chat, sendType, forwardPerson, alreadyAdded);
	}

	static ImageLoaderHelper getChatVoiceHelper(PrivateChatBetweenTeachersActivity activity) {
		return activity.chatVoiceHelper;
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

	static ArrayList<TeacherChat> getChatMessages(PrivateChatBetweenTeachersActivity activity) {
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



    private RadioGroup bigPicDotGroup;

    private int pendingPosition;

    /**
     * Ends a clip that must not be sent. stateParam 2 shows the too-short state for one second
     * before closing. Any other value, used for the cancel area or a cancelled gesture, closes the
     * dialog at once. The pending audio is then dropped, so a later send carries no voice
     * attachment.
     */
    private void onRecordStateChanged(int stateParam) {
        stopRecording();
        if (stateParam == 2) {
            updateRecordingDialog(0, 4, -1);
            // reset the dialog one second later
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrivateChatBetweenTeachersActivity.forwardUpdateRecordingDialog(PrivateChatBetweenTeachersActivity.this, 2, 0, -1L);
                }
            }, 1000);
        } else {
            updateRecordingDialog(2, 0, -1);
        }
        if (audioFiles != null && audioFiles.size() > 0) {
            currentAudio = null;
            audioFiles.clear();
        }
    }

    static RadioGroup getDotGroup(PrivateChatBetweenTeachersActivity activity) {
        return activity.dotGroup;
    }

    /**
     * Dialog with a single dismiss button. finishRecording shows it when no audio was captured.
     */
    private void showPermissionDialog() {
        final Dialog permissionDialog = new AlertDialog.Builder(this).create();
        View permissionView = View.inflate(this.getApplicationContext(), R.layout.dialog_check_permission, null);
        permissionView.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        });
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.show();
        Window window = permissionDialog.getWindow();
        window.setContentView(permissionView);
    }

    static RelativeLayout getExpressionLayout(PrivateChatBetweenTeachersActivity activity) {
        return activity.expressionLayout;
    }

    /**
     * Builds one viewer page: a FrameLayout with the ZoomImageView as child 0 and a hidden
     * ProgressBar as child 1. showBigPicture and EmojiPagerAdapter rely on these two child
     * indexes. touchCoordX and touchCoordY are the point the viewer collapses toward when the
     * image is tapped.
     */
    private FrameLayout createBigPicItem(final int touchCoordX, final int touchCoordY) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        FrameLayout frameLayout = new FrameLayout(this.getApplicationContext());
        frameLayout.setLayoutParams(params);
        final ZoomImageView zoomImageView = new ZoomImageView(this);
        zoomImageView.setPicClickCallback(new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {
                // A tap closes the viewer only while it is open (animating) and the image view
                // reports a plain click.
                if (PrivateChatBetweenTeachersActivity.isAnimating(PrivateChatBetweenTeachersActivity.this) & zoomImageView.isClick) {
                    PrivateChatBetweenTeachersActivity.forwardCollapseAnimation(PrivateChatBetweenTeachersActivity.this, touchCoordX, touchCoordY);
                }
            }
        });
        zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // isClick is cleared before the save popup opens. The tap handler above checks the
                // same flag.
                if (zoomImageView.isClick) {
                    zoomImageView.isClick = false;
                    Drawable bitmapDraw = zoomImageView.getDrawable();
                    Bitmap bitmap = null;
                    if (bitmapDraw instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) bitmapDraw).getBitmap();
                    } else if (bitmapDraw instanceof TransitionDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) ((TransitionDrawable) bitmapDraw).getDrawable(1);
                        bitmap = bitmapDrawable.getBitmap();
                    }
                    PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                    PrivateChatBetweenTeachersActivity.forwardShowSavePicPopup(activity, PrivateChatBetweenTeachersActivity.getCurrentBigUrl(activity), bitmap);
                    return true;
                }
                return false;
            }
        });
        // The tag "loading" marks the image as not yet shown. showBigPicture keeps the spinner
        // visible unless the tag is "show".
        zoomImageView.setTag("loading");
        frameLayout.addView(zoomImageView);
        ProgressBar progressBar = new ProgressBar(PrivateChatBetweenTeachersActivity.this);
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(params);
        frameLayout.addView(progressBar);
        return frameLayout;
    }

    static Bitmap getAvatarBitmap(PrivateChatBetweenTeachersActivity activity) {
        return activity.avatarBitmap;
    }

    /**
     * Viewer page dot: 10 by 10 pixels with a 10 pixel left margin, not scaled by density, unlike
     * createDotIndicator.
     */
    private RadioButton createIndicatorDot() {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
        params.setMargins(10, 0, 0, 0);
        RadioButton dot = new RadioButton(this.getApplicationContext());
        dot.setLayoutParams(params);
        dot.setBackgroundResource(R.drawable.bg_radiobutton);
        dot.setButtonDrawable(null);
        return dot;
    }

    /**
     * Returns chatType, the "tId" extra. It is used as the peer id in database calls, server
     * requests and broadcast checks.
     */
    static int getTeacherId(PrivateChatBetweenTeachersActivity activity) {
        return activity.chatType;
    }

    /**
     * Emoji page dot: a 6 dp square with a 10 dp left margin and the second radio background.
     */
    private RadioButton createDotIndicator() {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                displayUtils.dpToPx(PrivateChatBetweenTeachersActivity.this, 6.0f),
                displayUtils.dpToPx(PrivateChatBetweenTeachersActivity.this, 6.0f));
        params.setMargins(displayUtils.dpToPx(PrivateChatBetweenTeachersActivity.this, 10.0f), 0, 0, 0);
        RadioButton dot = new RadioButton(this.getApplicationContext());
        dot.setLayoutParams(params);
        dot.setBackgroundResource(R.drawable.bg_radiobutton1);
        dot.setButtonDrawable(null);
        return dot;
    }

    static int getMaxRecordSeconds(PrivateChatBetweenTeachersActivity activity) {
        return activity.maxRecordSeconds;
    }

    /**
     * The first parameter receives the message id and the second the list index, as
     * showDeleteConfirmDialog passes them. Failed messages (status 2) are removed from the
     * database and the list at once. Others are deleted on the server first and locally only after
     * responseStatus 0. The database row is matched by appTime.
     */
    private void deleteMessage(final int position, final int sortId) {
        // messages that failed to send only exist locally
        if (chatMessages.get(sortId).sendStatus == 2) {
            new ChatDao(getApplicationContext()).deleteChat(userId, position, chatType, chatMessages.get(sortId).appTime);
            chatMessages.remove(sortId);
            chatAdapter.notifyDataSetChanged();
            ShareNotifier.getInstance().showShortToast(this, getResources().getString(R.string.delete_success));
        } else {
            new DeleteMessage(getApplicationContext()).request(userId, accessToken, displayUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), position, new DeleteMessage.DeleteMessageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String str) {
                    try {
                        JSONObject jSONObject = new JSONObject(str);
                        if (jSONObject.optInt("responseStatus") == 0) {
                            new ChatDao(PrivateChatBetweenTeachersActivity.this.getApplicationContext()).deleteChat(
                                    PrivateChatBetweenTeachersActivity.getUserId(PrivateChatBetweenTeachersActivity.this), position,
                                    PrivateChatBetweenTeachersActivity.getTeacherId(PrivateChatBetweenTeachersActivity.this),
                                    ((TeacherChat) PrivateChatBetweenTeachersActivity.getChatMessages(PrivateChatBetweenTeachersActivity.this).get(sortId)).appTime);
                            PrivateChatBetweenTeachersActivity.getChatMessages(PrivateChatBetweenTeachersActivity.this).remove(sortId);
                            PrivateChatBetweenTeachersActivity.getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                            ShareNotifier.getInstance().showShortToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.delete_success));
                        } else {
                            ShareNotifier.getInstance().showShortToast(PrivateChatBetweenTeachersActivity.this, ResponseUtil.getErrorMessage(jSONObject));
                        }
                    } catch (Exception unused) {
                        ShareNotifier.getInstance().showShortToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.delete_failure));
                    } catch (Throwable th) {
                        throw th;
                    }
                }

                @Override
                public void onFinish() {
                    ShareNotifier.getInstance().showShortToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.no_network));
                }
            });
        }
    }

    static int getRecordElapsed(PrivateChatBetweenTeachersActivity activity) {
        return activity.recordElapsed;
    }

    /**
     * Closes the image viewer by scaling popupView from full size to 0 around the given point over
     * 500 ms. animating is cleared first, so a back press or tap during the animation does not
     * start it again. The view is hidden and its dots removed only when the animation ends.
     * showBigPicture adds a dot per image each time it opens, so clearing them here keeps the
     * count right.
     */
    private void collapseAnimation(int touchCoordX, int touchCoordY) {
        animating = false;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.ABSOLUTE, touchCoordX, Animation.ABSOLUTE, touchCoordY);
        scaleAnimation.setDuration(500);
        popupView.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PrivateChatBetweenTeachersActivity.getPopupView(PrivateChatBetweenTeachersActivity.this).setVisibility(View.GONE);
                PrivateChatBetweenTeachersActivity.getEmojiTabGroup(PrivateChatBetweenTeachersActivity.this).removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    static TextView getDownloadOriginalView(PrivateChatBetweenTeachersActivity activity) {
        return activity.downloadOriginalView;
    }

    /**
     * Opens the picker for up to 9 items, with an original-image switch and videos allowed. The
     * result comes back as request 2.
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setClass(this, ImageGridActivity2.class);
        intent.putExtra("size", 0);
        intent.putExtra("max", 9);
        intent.putExtra("isChat", true);
        intent.putExtra("showOriginalButton", true);
        intent.putExtra("showVideos", true);
        startActivityForResult(intent, 2);
    }

    static String getUserId(PrivateChatBetweenTeachersActivity activity) {
        return activity.userId;
    }

    /**
     * Opens the in-app recording camera. Its result returns as request 29 with a "video-path"
     * extra.
     */
    private void openCamera() {
        startActivityForResult(new Intent(this, MyCameraActivity.class), 29);
    }

    static TimeUtils getAudioHelper2(PrivateChatBetweenTeachersActivity activity) {
        return activity.audioHelper2;
    }

    /**
     * Opens the file chooser. The chosen NormalFile returns as request 30 under "file".
     */
    private void openFileList() {
        startActivityForResult(new Intent(this, FileListActivity.class), 30);
    }

    /**
     * Returns displayUtils, the AndroidUtils instance used for dp conversion, the keyboard,
     * rounded bitmaps and saving images.
     */
    static AndroidUtils getDpConverter(PrivateChatBetweenTeachersActivity activity) {
        return activity.displayUtils;
    }

    /**
     * Expects titleView, fileDownloader, messageInput and userId to be set before it runs. If
     * reading the extras fails, chatType stays 0 and the title is left as it was.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                chatType = intent.getIntExtra("tId", 0);
                reportUserName = intent.getStringExtra("tName");
            } catch (Exception unused) {
            }
            if (reportUserName != null) {
                titleView.setText(reportUserName);
            }
        }
        // Loads the user's own avatar into roundAvatarBitmap, which own rows show through
        // getPendingBitmap.
        User user = new UserDao(getApplicationContext()).queryUser(userId);
        if (user != null && user.headerUrl != null) {
            fileDownloader.loadAvatar(user.headerUrl, new FileDownloader.ImageLoadListener() {
                @Override
                public void onLoaded(String str) {
                    // The avatar is replaced only when the downloaded file exists. It is scaled to
                    // a square of getIconSize on each side and then rounded.
                    if (new File(str).exists()) {
                        PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                        PrivateChatBetweenTeachersActivity.setRoundAvatarBitmap(activity,
                                PrivateChatBetweenTeachersActivity.getDpConverter(activity).toRoundBitmap(
                                        PrivateChatBetweenTeachersActivity.getAudioHelper(activity).scaleBitmap(BitmapFactory.decodeFile(str),
                                                PrivateChatBetweenTeachersActivity.getIconSize(activity),
                                                PrivateChatBetweenTeachersActivity.getIconSize(activity)),
                                        PrivateChatBetweenTeachersActivity.getRecordPeak(activity)));
                    }
                }
            });
        }
        // restore the unsent draft, then drop it from storage
        TeacherChat chatDraft = new TeacherChatDraftStore(getApplicationContext()).queryDraft(userId, chatType);
        if (chatDraft != null) {
            messageInput.setText(chatDraft.messageText);
            new TeacherChatDraftStore(getApplicationContext()).deleteDraft(userId, chatType);
        }
        // Ten local messages are shown first, and page 0 is requested from the server only when a
        // network is up, so the screen has content even offline.
        loadLocalMessages(0, 1, 10);
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            requestRemoteMessages(0);
        }
    }

    static View getPopupView(PrivateChatBetweenTeachersActivity activity) {
        return activity.popupView;
    }

    /**
     * Rules: when requestTime is 0, the loaded rows replace the list, but only if the query returned
     * rows. When pullDirection is 1, the rows are put in front and the list is scrolled to the bottom.
     * Any other pullDirection appends the rows and hides inputTypeIcon. chatIndex is only passed on to the
     * query.
     */
    private void loadLocalMessages(final int requestTime, int pullDirection, int chatIndex) {
        final ArrayList<TeacherChat> chats = new ChatDao(getApplicationContext()).queryChats(userId, chatType, requestTime, pullDirection, chatIndex);
        if (chats != null && chats.size() > 0) {
            if (requestTime == 0) {
                chatMessages.clear();
            }
            if (pullDirection == 1) {
                chatMessages.addAll(0, chats);
                chatAdapter.notifyDataSetChanged();
                // The 20 ms delay lets the list handle the data change before the selection. For
                // example, 10 older rows put in front of 15 select index 10, the row that was on
                // top before the pull.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrivateChatBetweenTeachersActivity.getChatListView(PrivateChatBetweenTeachersActivity.this)
                                .getRefreshableView().setSelection(chats.size());
                    }
                }, 20);
            } else {
                chatMessages.addAll(chats);
                inputTypeIcon.setVisibility(View.GONE);
                chatAdapter.notifyDataSetChanged();
                // For appended rows the selection goes to the first new row. For example, 20 rows
                // plus 5 new select index 25 - 5 = 20.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrivateChatBetweenTeachersActivity.getChatListView(PrivateChatBetweenTeachersActivity.this)
                                .getRefreshableView()
                                .setSelection(PrivateChatBetweenTeachersActivity.getChatMessages(PrivateChatBetweenTeachersActivity.this).size() - chats.size());
                    }
                }, 20);
            }
        }
        // A pull always ends the refresh spinner, even when the query returned no rows.
        if (pullDirection == 1) {
            refreshChatListView();
        }
        LogUtils.logInfo(getClass(), "请求时间=" + requestTime + "获取本地消息，数量=" + (chats == null ? 0 : chats.size()));
    }

    static ViewPager getExpressionPager(PrivateChatBetweenTeachersActivity activity) {
        return activity.expressionPager;
    }

    static int getRecordPeak(PrivateChatBetweenTeachersActivity activity) {
        return activity.recordPeak;
    }

    static int getPivotY(PrivateChatBetweenTeachersActivity activity) {
        return activity.pivotY;
    }

    static String getCurrentBigUrl(PrivateChatBetweenTeachersActivity activity) {
        return activity.currentBigUrl;
    }

    static void setCurrentBigUrl(PrivateChatBetweenTeachersActivity activity, String url) {
        activity.currentBigUrl = url;
    }

    static void setCurrentPosition(PrivateChatBetweenTeachersActivity activity, int position) {
        activity.currentPosition = position;
    }

    static FrameLayout createPageView(PrivateChatBetweenTeachersActivity activity, int touchX, int touchY) {
        return activity.createBigPicItem(touchX, touchY);
    }

    /**
     * Asks the server for messages at requestTime: 0 for the newest, or the first row's
     * messageTime on a pull. FetchTeacherChatsCallback receives the same requestTime along with
     * the result.
     */
    private void requestRemoteMessages(int requestTime) {
        new TeacherMessageRequest(getApplicationContext())
                .request(userId, accessToken, displayUtils.getVersionName(this), requestTime, chatType, (int) (System.currentTimeMillis() / 1000L),
                        new FetchTeacherChatsCallback(this, requestTime));
    }

    /**
     * Starts the analytics page timing; onPauseHook ends it under the same page name.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    /**
     * Registers the reply and revoke receiver once per instance before the base hook runs. Senders
     * must hold BROADCAST_PERMISSION. releaseResources unregisters it.
     */
    @Override
    public void onStartHook() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.teacher_reply_received");
        filter.addAction("com.jalvitro.action.teacher_revoke_chat");
        if (!receiverRegistered) {
            receiverRegistered = true;
            // With a null handler, onReceive runs on the main thread, which the receiver needs
            // because it updates the adapter.
            registerReceiver(teacherChatReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
        }
        super.onStartHook();
    }










	/**
	 * Records each touch-down position before normal dispatch, so a long press that follows has a
	 * place for its popup. The call always continues to the default dispatch, so no event is
	 * consumed here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Turns each picker or camera result into a send. Code 3 is the system camera photo, 2 the
	 * image or video picker, 29 the recording camera and 30 the file chooser. Each branch fills
	 * the pending field that sendChatMessage reads and then calls it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 3:
				// Nothing is added once 9 images are pending, the same limit openImagePicker
				// passes as max.
				if (selectedImages.size() >= 9) {
					break;
				}
				if (resultCode == RESULT_OK && !constants.TempFileHolder.fileName.equals("")) {
					// The path is the temporary directory text plus the name launchCamera saved. A
					// missing file, for example from a cancelled capture, is ignored.
					File tempFile = new File(constants.StorageUtil.getDirectory(this, "temporary") + constants.TempFileHolder.fileName);
					if (!tempFile.exists()) {
						break;
					}
					ImageFile imageFile = new ImageFile();
					imageFile.imgId = 0;
					imageFile.smallUrlHttp = "";
					imageFile.bigUrlHttp = "";
					imageFile.isNew = true;
					imageFile.originalUrl = constants.StorageUtil.getDirectory(this, "temporary") + constants.TempFileHolder.fileName;
					selectedImages.add(imageFile);

					sendChatMessage("", null, false, null);
				}
				break;
			case 2:
				if (data != null) {
					// The picker marks a video with isVideo and puts an ImageItem under "video".
					// sendChatMessage then takes localVideo from its imagePath.
					boolean isVideo = data.getBooleanExtra("isVideo", false);
					if (isVideo) {
						ImageItem item = (ImageItem) data.getSerializableExtra("video");
						if (item != null) {
							sendChatMessage("", null, false, item);
						}
					} else {
						// With original on, each image keeps its file name, so /dcim/a.jpg gives
						// a.jpg, and sendChatMessage uploads the names before sending. One message
						// carries all the picked images.
						boolean original = data.getBooleanExtra("original", false);
						ArrayList<String> original_files = data.getStringArrayListExtra("files");
						if (original_files != null && original_files.size() > 0) {
							for (int i = 0; i < original_files.size(); i++) {
								ImageFile imageFile = new ImageFile();
								imageFile.imgId = 0;
								imageFile.smallUrlHttp = "";
								imageFile.bigUrlHttp = "";
								imageFile.isNew = true;
								String url = original_files.get(i);
								imageFile.originalUrl = url;
								if (original) {
									String name = url.substring(url.lastIndexOf("/") + 1);
									imageFile.fileName = name;
								}
								selectedImages.add(imageFile);
							}
							sendChatMessage("", null, original, null);
						}
					}
				}
				break;
			case 29: // video
				if (data != null) {
					String videoPath = data.getStringExtra("video-path");
					if (videoPath != null && !videoPath.equals("")) {
						// A selectedVideo with originalUrl set is what sendChatMessage attaches as
						// the message's video.
						selectedVideo = new VideoFile();
						selectedVideo.mp4Id = 0;
						selectedVideo.mp4UrlHttp = "";
						selectedVideo.originalUrl = videoPath;
						sendChatMessage("", null, false, null);
					}
				}
				break;

			case 30: // file select
				if (data != null) {
					NormalFile file = (NormalFile) data.getSerializableExtra("file");
					if (file != null) {
						sendChatMessage("", file, false, null);
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}


	/**
	 * Back closes one layer at a time: the image viewer, then a full-screen video, then the emoji
	 * panel, then the attachment panel. Only when none of these is open is a non-blank draft
	 * saved, the replies marked read and the screen closed.
	 */
	@Override
	public void onBackPressed() {
		if(popupView != null && popupView.getVisibility() == View.VISIBLE && animating){
			collapseAnimation(pivotX, pivotY);
			return;
		}


		if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
			PlayerHolder.getInstance().getCurrentPlayer().toggleFullScreen(this);
			return;
		}

		if (expressionLayout.getVisibility() == View.VISIBLE) {
			expressionLayout.setVisibility(View.GONE);
			expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
			return;
		}

		if (addPanelLayout.getVisibility() == View.VISIBLE) {
			addPanelLayout.setVisibility(View.GONE);
			return;
		}

		if(messageInput.getText().toString().trim().length() >0){
			// The draft is stored trimmed; initData restores it and deletes it on the next opening
			// of this conversation.
			new TeacherChatDraftStore(getApplicationContext()).saveDraft(userId, chatType, messageInput.getText().toString().trim());
		}
		markRepliesRead();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Buttons that need permissions only request them here. Their request codes (31 voice, 3
		// camera, 2 album, 29 video) continue in onPermissionGranted.
		switch (v.getId()) {
			case R.id.rl_back:
				// The back button saves the draft and marks replies read like onBackPressed, but
				// it does not first close the viewer or the panels.
				if(messageInput.getText().toString().trim().length() >0){
					new TeacherChatDraftStore(getApplicationContext()).saveDraft(userId, chatType, messageInput.getText().toString().trim());
				}
				markRepliesRead();
				finish();
				break;

			case R.id.btn_send_message:
				String message = messageInput.getText().toString().trim();
				// The text is trimmed, so input made only of whitespace is refused with a toast.
				if (message.equals("")) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.please_edit));

					return;
				}
				sendChatMessage(message, null, false, null);
				break;
			case R.id.iv_chat_add: {
				// A second tap on the add button closes the panel, focuses the input and brings
				// the keyboard back after 10 ms.
				if (addPanelLayout.getVisibility() == View.VISIBLE) {
					addPanelLayout.setVisibility(View.GONE);
					messageInput.requestFocus();
					messageInput.setFocusable(true);
					messageInput.setFocusableInTouchMode(true);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDpConverter(PrivateChatBetweenTeachersActivity.this).showKeyboard(PrivateChatBetweenTeachersActivity.this);
						}
					}, 10);
					return;
				}
				// Voice or emoji mode is left first, or else the keyboard is hidden; the panel
				// appears 100 ms later.
				if (audioHoldText.getVisibility() == View.VISIBLE) {
					voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
					audioHoldText.setVisibility(View.GONE);
					messageInput.setVisibility(View.VISIBLE);
				} else if (expressionLayout.getVisibility() == View.VISIBLE) {
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
					expressionLayout.setVisibility(View.GONE);
				} else {
					displayUtils.hideKeyboard(this);
				}
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getAddPanelLayout(PrivateChatBetweenTeachersActivity.this).setVisibility(View.VISIBLE);
					}
				}, 100);
				messageInput.clearFocus();

			}
			break;

			case R.id.iv_chat_expresion: {
				// A second tap on the emoji button hides the panel and shows the keyboard again
				// after 10 ms.
				if (expressionLayout.getVisibility() == View.VISIBLE) {
					expressionLayout.setVisibility(View.GONE);
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDpConverter(PrivateChatBetweenTeachersActivity.this).showKeyboard(PrivateChatBetweenTeachersActivity.this);
						}
					}, 10);
					return;
				}
				// While the emoji panel is open, the emoji button shows the keyboard icon.
				expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_keyboard);
				if (audioHoldText.getVisibility() == View.VISIBLE) {
					voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
					audioHoldText.setVisibility(View.GONE);
					messageInput.setVisibility(View.VISIBLE);
					messageInput.requestFocus();
					messageInput.setFocusable(true);
					messageInput.setFocusableInTouchMode(true);
					if (messageInput.getText().toString().length() > 0) {
						sendButton.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);
						messageInput.setSelection(messageInput.getText().toString().length());
					}
				} else if (addPanelLayout.getVisibility() == View.VISIBLE) {
					addPanelLayout.setVisibility(View.GONE);
					messageInput.requestFocus();
					messageInput.setFocusable(true);
					messageInput.setFocusableInTouchMode(true);
				} else {
					displayUtils.hideKeyboard(this);
				}

				// The adapter and the dots are rebuilt every time the panel opens, 200 ms after
				// the other modes are closed.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getExpressionLayout(PrivateChatBetweenTeachersActivity.this).setVisibility(View.VISIBLE);
						// A new adapter is made on each opening; choosing an emoji appends its
						// code to the end of the input.
						getExpressionPager(PrivateChatBetweenTeachersActivity.this).setAdapter(new ExpressionPagerAdapter(PrivateChatBetweenTeachersActivity.this, new ExpressionPagerAdapter.ExpressionListener() {
							@Override
							public void onExpressionSelected(String expressionCode) {
								getMessageInput(PrivateChatBetweenTeachersActivity.this).append(expressionCode);
							}

							@Override
							public void onDeleteClicked() {
								String preText = getMessageInput(PrivateChatBetweenTeachersActivity.this).getText().toString();

								// a trailing expression code like "[xx]" is removed as a whole
								if (preText.endsWith("]")) {
									// A trailing "[...]" that isEmojiTag accepts is removed as a
									// whole, so "hi[tag]" becomes "hi". Otherwise one character is
									// removed, and empty text stays empty.
									int start = preText.lastIndexOf("[");
									if (start >= 0 && PhoneFormatter.isEmojiTag(preText.substring(start, preText.length()))) {
										preText = preText.substring(0, start);
									} else {
										preText = preText.substring(0, preText.length() - 1);
									}
								} else if (preText.length() > 0) {
									preText = preText.substring(0, preText.length() - 1);
								}
								getMessageInput(PrivateChatBetweenTeachersActivity.this).setText(preText);
								getMessageInput(PrivateChatBetweenTeachersActivity.this).setSelection(preText.length());
							}
						}));

						// 20 expressions per page
						String[] expressionKeys = new EmojiList().emojis;
						// Pages hold 20 emojis, rounded up: 45 emojis give 45 / 20 = 2 with
						// remainder 5, so 3 pages and 3 dots.
						int size = expressionKeys.length % 20;
						int pageCount = expressionKeys.length / 20;
						if (size > 0) {
							pageCount += 1;
						}
						// Old dots are removed first so that reopening the panel does not add
						// more.
						getDotGroup(PrivateChatBetweenTeachersActivity.this).removeAllViews();
						for (int i = 0; i < pageCount; i++) {
							RadioButton dot = createDotIndicator();
							getDotGroup(PrivateChatBetweenTeachersActivity.this).addView(dot);
						}
						getExpressionPager(PrivateChatBetweenTeachersActivity.this).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrollStateChanged(int arg0) {
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageSelected(int arg0) {
								((RadioButton) getDotGroup(PrivateChatBetweenTeachersActivity.this).getChildAt(arg0)).setChecked(true);
							}
						});
						// The first dot is checked to match page 0, which the pager shows after a
						// new adapter is set.
						if (getDotGroup(PrivateChatBetweenTeachersActivity.this) != null && getDotGroup(PrivateChatBetweenTeachersActivity.this).getChildAt(0) != null) {
							((RadioButton) getDotGroup(PrivateChatBetweenTeachersActivity.this).getChildAt(0)).setChecked(true);
						}

					}
				}, 200);
			}
			break;
			case R.id.iv_chat_voice:
				// Tapping again in voice mode returns to text input with the keyboard. The send
				// button reappears if text is already typed.
				if (audioHoldText.getVisibility() == View.VISIBLE) {
					voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
					audioHoldText.setVisibility(View.GONE);
					messageInput.setVisibility(View.VISIBLE);
					messageInput.requestFocus();
					messageInput.setFocusable(true);
					messageInput.setFocusableInTouchMode(true);
					displayUtils.showKeyboard(this);
					if (messageInput.getText().toString().length() > 0) {
						sendButton.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);
						messageInput.setSelection(messageInput.getText().toString().length());
					}
					break;
				}
				// from API 33 the media permission READ_MEDIA_IMAGES is requested instead of the storage
				// permissions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requestPermissions(new String[]{RECORD_AUDIO, READ_MEDIA_IMAGES},
							31,
							getResources().getString(R.string.permission_record));
				} else {
					requestPermissions(new String[]{RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
							31,
							getResources().getString(R.string.permission_record));
				}
				break;
			case R.id.tv_chat_camera:
				// The camera needs only the camera permission; granting code 3 calls launchCamera.
				requestPermissions(new String[]{CAMERA},
						3,
						getResources().getString(R.string.permission_camera));
				break;
			case R.id.tv_chat_pic:
				// Album access asks for READ_MEDIA_IMAGES from API 33 and for the two storage
				// permissions before that. Code 2 opens the picker.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requestPermissions(new String[]{READ_MEDIA_IMAGES},
							2,
							getResources().getString(R.string.permission_album));
				} else {
					requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
							2,
							getResources().getString(R.string.permission_album));
				}
				break;

			case R.id.tv_chat_video:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// the camera opens directly only when every needed permission is already held;
					// otherwise they are requested under code 29. From API 33 READ_MEDIA_VIDEO replaces
					// WRITE_EXTERNAL_STORAGE.
					if (!PermissionUtils.hasPermission(this,CAMERA) ||
							!PermissionUtils.hasPermission(this,RECORD_AUDIO)||
							!PermissionUtils.hasPermission(PrivateChatBetweenTeachersActivity.this,READ_MEDIA_VIDEO)){
						requestPermissions(new String[]{CAMERA, RECORD_AUDIO, READ_MEDIA_VIDEO},
								29,
								getResources().getString(R.string.permission_camera));
					}
					else {
						openCamera();
					}

				} else {
					if (!PermissionUtils.hasPermission(this,CAMERA) ||
							!PermissionUtils.hasPermission(this,RECORD_AUDIO)
							|| !PermissionUtils.hasPermission(PrivateChatBetweenTeachersActivity.this,WRITE_EXTERNAL_STORAGE) ) {
						requestPermissions(new String[]{CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE},
								29,
								getResources().getString(R.string.permission_camera));
					}else {
						openCamera();
					}
				}


				break;
			// The file chooser opens without any permission request.
			case R.id.tv_chat_file:
				openFileList();
				break;
		}
	}

	private String currentBigUrl = "";
	private EmojiPagerAdapter photoPagerAdapter;

	/**
	 * Opens the image viewer over the chat for fileList, starting at clickPosition. (x1, y1) is
	 * the raw touch point and serves as the pivot of a 500 ms zoom-in and later of
	 * collapseAnimation. One dot and one page are made per image. On each page change the dot, the
	 * zoom matrix, the current URLs and position, the spinner and the download button are updated.
	 */
	public void showBigPicture(int x1, int y1, final ArrayList<ImageFile> fileList, int clickPosition){
		this.pivotX = x1;
		this.pivotY = y1;
		animating = true;
		final List<FrameLayout> photoViewList = new ArrayList<>();
		popupView = findViewById(R.id.rl_browse_bigpic);
		bigPicPager = findViewById(R.id.viewPager);
		emojiTabGroup = findViewById(R.id.radioGroup);
		downloadOriginalView = findViewById(R.id.tv_download_original);
		// The zoom-in starts at scale 0 on the touch point and reaches full size after 500 ms.
		Animation resizeAnimation= new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE, x1, Animation.ABSOLUTE, y1);
		resizeAnimation.setDuration(500);
		popupView.startAnimation(resizeAnimation);
		popupView.setVisibility(View.VISIBLE);


		// Dots are only added here; collapseAnimation removes them when the viewer closes.
		for (int i = 0; i < fileList.size(); i++) {
			emojiTabGroup.addView(createIndicatorDot());
			photoViewList.add(createBigPicItem(x1, y1));
		}
		// OriginalImageClickListener gets the file list and the page views to handle the download
		// button.
		downloadOriginalView.setOnClickListener(new OriginalImageClickListener(this, fileList,photoViewList));
		// A new adapter is made for each opening, so pages from an earlier image set are not
		// reused.
		photoPagerAdapter = new EmojiPagerAdapter(fileList, photoViewList);
		bigPicPager.setAdapter(photoPagerAdapter);
		bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) getEmojiTabGroup(PrivateChatBetweenTeachersActivity.this).getChildAt(arg0)).setChecked(true);
				((ZoomImageView) ((FrameLayout) photoViewList.get(arg0)).getChildAt(0)).updateMatrix();
				// currentBigUrl feeds the save popup, and currentOriginalUrl and currentPosition
				// record the page now shown.
				setCurrentBigUrl(PrivateChatBetweenTeachersActivity.this,fileList.get(arg0).bigUrlHttp);
				setCurrentOriginalUrl(PrivateChatBetweenTeachersActivity.this,fileList.get(arg0).originalImageUrl);
				setCurrentPosition(PrivateChatBetweenTeachersActivity.this,arg0);
				// Child 1 is the page's spinner. It stays visible unless the image view's tag is
				// "show".
				if (((FrameLayout) photoViewList.get(arg0)).getChildAt(0).getTag().equals("show")) {
					((FrameLayout) photoViewList.get(arg0)).getChildAt(1).setVisibility(View.GONE);
				} else {
					((FrameLayout) photoViewList.get(arg0)).getChildAt(1).setVisibility(View.VISIBLE);
				}
				// The download button is hidden when the original is already in the oimage cache,
				// looked up by its last path segment. Otherwise it shows "正在下载.." while isDownload
				// is set and "下载原图" when it is not.
				if (fileList.get(arg0).originalImageUrl != null && !fileList.get(arg0).originalImageUrl.equals("")) {
					String url = fileList.get(arg0).originalImageUrl;
					String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
					File fileCache = new File(constants.StorageUtil.getDirectory(getApplicationContext(), "oimage") + fileName);
					if (fileCache.exists()) {
						getDownloadOriginalView(PrivateChatBetweenTeachersActivity.this).setVisibility(View.GONE);
					} else {
						getDownloadOriginalView(PrivateChatBetweenTeachersActivity.this).setVisibility(View.VISIBLE);
						if (fileList.get(arg0).isDownload) {
							getDownloadOriginalView(PrivateChatBetweenTeachersActivity.this).setText("正在下载..");
						} else {
							getDownloadOriginalView(PrivateChatBetweenTeachersActivity.this).setText("下载原图");
						}
					}
				} else {
					getDownloadOriginalView(PrivateChatBetweenTeachersActivity.this).setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The page-change callback fires only when the page changes, for example not for
		// clickPosition 0 on a new pager. So the state below is set directly for the starting
		// page.
		bigPicPager.setCurrentItem(clickPosition);

		if(emojiTabGroup != null && emojiTabGroup.getChildAt(clickPosition) !=null)
		((RadioButton) emojiTabGroup.getChildAt(clickPosition)).setChecked(true);
		currentBigUrl = fileList.get(clickPosition).bigUrlHttp;
		currentOriginalUrl = fileList.get(clickPosition).originalImageUrl;
		currentPosition = clickPosition;
		if (((FrameLayout) photoViewList.get(clickPosition)).getChildAt(0).getTag().equals("show")) {
			((FrameLayout) photoViewList.get(clickPosition)).getChildAt(1).setVisibility(View.GONE);
		} else {
			((FrameLayout) photoViewList.get(clickPosition)).getChildAt(1).setVisibility(View.VISIBLE);
		}

		if (fileList.get(clickPosition).originalImageUrl != null && !fileList.get(clickPosition).originalImageUrl.equals("")) {
			String url =fileList.get(clickPosition).originalImageUrl;
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			File fileCache = new File(constants.StorageUtil.getDirectory(getApplicationContext(), "oimage") + fileName);
			if (fileCache.exists()) {
				downloadOriginalView.setVisibility(View.GONE);
			} else {
				downloadOriginalView.setVisibility(View.VISIBLE);
				if (fileList.get(clickPosition).isDownload) {
					downloadOriginalView.setText("正在下载..");
				} else {
					downloadOriginalView.setText("下载原图");
				}
			}
		} else {
			downloadOriginalView.setVisibility(View.GONE);
		}
	}

    /**
     * Seconds left in the current recording, counting down from 60. ACTION_UP turns it into the
     * clip length as 60 minus this value.
     */
    private int maxRecordSeconds = 60;
    /** 切换输入状态 (语音/文本) */
    private ImageView voiceButton;
    /** 输入框 */
    private EditText messageInput;
    /** 按住说话 */
    private TextView audioHoldText;
    /** 表情 */
    private ImageView expressionButton;
    /** 添加 */
    private ImageView addButton;
    /** 发送 */
    private Button sendButton;
    /** 根布局 */
    private ViewGroup rootView;
    /** 表情布局 */
    private RelativeLayout expressionLayout;
    /** 表情 */
    private ViewPager expressionPager;
    /** 表情页码切换钮 */
    private RadioGroup dotGroup;
    private FileDownloader fileDownloader;
    /** 聊天列表 */
    private PullToRefreshListView chatListView;
    /** 相册/拍照/视频/文件按钮容器 */
    private LinearLayout addPanelLayout;
    /** 发送图片 */
    private TextView imagePickerButton;
    /**
     * Index of the viewer page now shown, set on each page change and when the viewer opens.
     */
    private int currentPosition;
    /** 弹窗助手 */
    private PopupWindowHelper expressionHelper;
    /** 列表适配器 */
    private ChatAdapter chatAdapter;
    /**
     * Cell size of image grids and the width unit of video and file blocks: a third of the screen
     * width minus 160 dp. On a 1080 pixel screen at 3x density that is (1080 - 480) / 3 = 200.
     */
    private int expressionCellWidth;
    /**
     * Width of each audio cell: (screen width - 166 dp) / 3, for example (1080 - 498) / 3 = 194 at
     * 3x density.
     */
    private int expressionCellWidthSmall;
    /**
     * Image loader for link images, grid thumbnails and viewer pages, initialised in initViews.
     */
    private ImageLoaderHelper chatVoiceHelper;

    /**
     * Holds the "tId" extra, the other teacher's id. It is passed as the peer id to ChatDao, the
     * draft store and the server requests, and compared with the tId of incoming broadcasts.
     */
    private int chatType;

    /** 标题 */
    private TextView titleView;
    /**
     * The other side's rounded avatar, shared by every received row and filled by loadAvatarImage.
     */
    private Bitmap avatarBitmap;
    /** 用户id */
    private String userId;
    /** 登录名 */
    private String accessToken;
    /**
     * Raw screen point of the last touch on a grid image. The viewer zooms out of it and back into
     * it.
     */
    private int pivotX;
    private int pivotY;
    /**
     * Status text in the recording dialog, reassigned whenever the dialog is inflated.
     */
    TextView chatSendLabel;
    /**
     * Avatar size, 40 dp; both avatars are scaled to this square before rounding.
     */
    private int iconSize;
    /**
     * Gap between grid cells, 6 dp, added once for each gap between columns.
     */
    private int mediumPadding;
    /**
     * 4 dp, passed to toRoundBitmap when avatars are rounded.
     */
    private int recordPeak;
    /**
     * 4 dp: the top and bottom margin of grid, video and file blocks. Ten times this value is the
     * height of a voice bubble.
     */
    private int recordFrame;
    /**
     * Clips waiting to be sent. onRecordStart appends to it, sendChatMessage attaches it, and a
     * cancel or failed capture clears it.
     */
    private ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
    /**
     * Recording touch state: 1 while the finger is in the normal area, 2 in the cancel area above
     * the button. The timer sends amplitudes only in state 1, and a release in state 2 discards
     * the clip.
     */
    int pageIndex = 1;
    private final AndroidUtils displayUtils = new AndroidUtils();
    private TextView fileButton;
    private TextView videoButton;
    private TextView cameraButton;
    /**
     * Empty-state image over the list, hidden once any message exists.
     */
    private ImageView inputTypeIcon;
    /**
     * Extra width that a 60 second voice bubble gets over its 80 dp base: the screen width minus
     * 250 dp, for example 1080 - 750 = 330 pixels at 3x density.
     */
    private int chatBubbleMaxWidth;
    private String draftText ="";
    private boolean isEnabled = false;

    /**
     * Inflates the layout and wires every button to onClick. It sets up the list, the input and
     * the hold-to-talk listeners and computes pixel sizes from the screen width. Only then does it
     * call initData, which needs the views, fileDownloader and iconSize to exist.
     */
    @Override
    public void initViews() {
        super.initViews();
        // rootView is kept as the anchor that showMessagePopup uses.
        setContentView(rootView = (ViewGroup) View.inflate(
                getApplicationContext(), R.layout.activity_private_chat_between_teachers,
                null));
        findViewById(R.id.iv_report).setOnClickListener(v -> showReportDialog());
        // accessToken is filled from the "loginName" preference and passed to the server requests,
        // together with userId.
        userId = PreferenceHelper.getString(
                getApplicationContext(), "userId", "");
        accessToken = PreferenceHelper.getString(getApplicationContext(), "loginName", "");

        findViewById(R.id.rl_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title_center);
        chatListView = (PullToRefreshListView) findViewById(R.id.lv_message);
        voiceButton = (ImageView) findViewById(R.id.iv_chat_voice);
        voiceButton.setOnClickListener(this);
        messageInput = (EditText) findViewById(R.id.et_chat);
        audioHoldText = (TextView) findViewById(R.id.tv_chat_audio);
        expressionButton = (ImageView) findViewById(R.id.iv_chat_expresion);
        expressionButton.setOnClickListener(this);
        addButton = (ImageView) findViewById(R.id.iv_chat_add);
        addButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.btn_send_message);
        sendButton.setOnClickListener(this);
        expressionLayout = (RelativeLayout) findViewById(R.id.rl_expression);
        expressionPager = (ViewPager) findViewById(R.id.vp_expression);
        dotGroup = (RadioGroup) findViewById(R.id.rg_expression);
        addPanelLayout = (LinearLayout) findViewById(R.id.ll_attachment);
        imagePickerButton = (TextView) findViewById(R.id.tv_chat_pic);
        imagePickerButton.setOnClickListener(this);
        cameraButton = (TextView) findViewById(R.id.tv_chat_camera);
        cameraButton.setOnClickListener(this);
        videoButton = (TextView) findViewById(R.id.tv_chat_video);
        videoButton.setOnClickListener(this);
        fileButton = (TextView) findViewById(R.id.tv_chat_file);
        fileButton.setOnClickListener(this);
        inputTypeIcon = (ImageView) findViewById(R.id.iv_no_record_student);

        fileDownloader = new FileDownloader();

        // expressionHelper hosts the save-picture popup shown from the viewer.
        expressionHelper = new PopupWindowHelper(this);

        chatAdapter = new ChatAdapter();
        chatListView.setAdapter(chatAdapter);
        // Only pulling down from the top is enabled. Each pull sends the first row's messageTime,
        // or 0 when the list is empty.
        chatListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The labels apply only to the loading layout at the start, the top of the list.
        ILoadingLayout loadingLayout = chatListView.getLoadingLayoutProxy(
                true, false);
        loadingLayout.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        loadingLayout.setRefreshingLabel("正在刷新..");// 刷新时
        loadingLayout.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示
        chatListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (getChatMessages(PrivateChatBetweenTeachersActivity.this) != null
                                && getChatMessages(PrivateChatBetweenTeachersActivity.this).size() > 0) {
                            forwardRequestRemoteMessages(PrivateChatBetweenTeachersActivity.this,
                                    getChatMessages(PrivateChatBetweenTeachersActivity.this).get(0).messageTime);
                        } else {
                            forwardRequestRemoteMessages(PrivateChatBetweenTeachersActivity.this, 0);
                        }

                    }
                });

        // Gaining focus closes the emoji and attachment panels and shows send or add depending on
        // whether text exists. The click listener below repeats this for taps while the input
        // already has focus.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (expressionLayout.getVisibility() == View.VISIBLE) {
                        expressionLayout.setVisibility(View.GONE);
                        expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
                    }
                    if (addPanelLayout.getVisibility() == View.VISIBLE) {
                        addPanelLayout.setVisibility(View.GONE);
                    }

                    if (messageInput.getText().toString().length() > 0) {
                        addButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        messageInput.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (expressionLayout.getVisibility() == View.VISIBLE) {
                    expressionLayout.setVisibility(View.GONE);
                    expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
                }
                if (addPanelLayout.getVisibility() == View.VISIBLE) {
                    addPanelLayout.setVisibility(View.GONE);
                }

                if (messageInput.getText().toString().length() > 0) {
                    addButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        // Keeps exactly one of add and send visible: send whenever the text is not empty.
        messageInput.addTextChangedListener(new TextWatcherAdapter(
                new TextWatcherAdapter.TextChangeListener(){
                    @Override
                    public void onAfterChanged(Editable editable) {
                        if (editable.length() > 0) {
                            addButton.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                        } else {
                            addButton.setVisibility(View.VISIBLE);
                            sendButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onBeforeChanged(CharSequence s,
                            int start, int count, int after){

                    }

                    @Override
                    public void onChanged(CharSequence s, int start,
                            int before, int count) {

                    }
                }));

        messageInput.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    String allText = messageInput.getText().toString();
                    // 删除键一次删掉末尾的整个表情标记
                    if (allText.endsWith("]")) {
                        int lastSymbolIndex = allText.lastIndexOf("[");
                        String lastText = allText.substring(
                                lastSymbolIndex, allText.length());
                        if (PhoneFormatter.isEmojiTag(lastText)) {
                            String preText = allText.substring(0,
                                    lastSymbolIndex);
                            messageInput.setText(preText);
                            messageInput.setSelection(preText.length());
                            // Returning true consumes the key, so the default handling does not
                            // delete another character.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        audioHoldText.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick keeps accessibility click handling, while the gesture itself is
                // handled below.
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        forwardOnRecordStart(PrivateChatBetweenTeachersActivity.this);
                        break;
                    case MotionEvent.ACTION_MOVE :
                        // 手指上移超过100dp时切换为取消状态
                        int offset = (int) event.getY()
                                + displayUtils.dpToPx(getApplicationContext(), 100.0F);
                        // getY is measured from the button's top, so a negative sum means the
                        // finger is more than 100 dp above it. For example, y = -350 pixels with
                        // 100 dp = 300 pixels gives -50.
                        if (offset < 0) {
                            // The dialog changes only when the finger crosses between the two
                            // areas, not on every move.
                            if (pageIndex == 1) {
                                pageIndex = 2;
                                forwardUpdateRecordingDialog(PrivateChatBetweenTeachersActivity.this, 0, 2, -1L);
                            }
                        } else {
                            if (pageIndex == 2) {
                                pageIndex = 1;
                                forwardUpdateRecordingDialog(PrivateChatBetweenTeachersActivity.this, 0, 1, -1L);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP :
                        if (isRecording(PrivateChatBetweenTeachersActivity.this)) {
                            // The clip length comes from the countdown before stopRecording resets
                            // it. 57 seconds left gives audioTime 3, and a release within the
                            // first second gives 0.
                            getCurrentAudio(PrivateChatBetweenTeachersActivity.this).audioTime = 60
                                    - getMaxRecordSeconds(PrivateChatBetweenTeachersActivity.this);
                            // A release in the cancel state finishes with 1. A length under one
                            // second finishes with 2. Only a longer length in the normal state is
                            // sent. Nothing happens on release unless isRecording is true.
                            if (pageIndex == 2) {
                                onRecordStateChanged(1);
                            } else if (getCurrentAudio(PrivateChatBetweenTeachersActivity.this).audioTime < 1) {
                                onRecordStateChanged(2);
                            } else {
                                forwardFinishRecording(PrivateChatBetweenTeachersActivity.this, 1);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        // A cancelled gesture discards the clip, like a release in the cancel
                        // area.
                        onRecordStateChanged(1);
                        break;
                    default :
                        break;
                }
                // Returning true for every event keeps the whole gesture, including MOVE and UP,
                // coming to this listener.
                return true;
            }
        });
        chatVoiceHelper = new ImageLoaderHelper(getApplicationContext());
        chatVoiceHelper.init();
        expressionCellWidth = (getWindowManager().getDefaultDisplay()
                .getWidth() - displayUtils.dpToPx(
                getApplicationContext(), 160.0F)) / 3;
        expressionCellWidthSmall = (getWindowManager().getDefaultDisplay()
                .getWidth() - displayUtils.dpToPx(
                getApplicationContext(), 166.0F)) / 3;
        chatBubbleMaxWidth = getWindowManager().getDefaultDisplay().getWidth()
                - displayUtils.dpToPx(getApplicationContext(), 250.0F);
        recordFrame = displayUtils.dpToPx(getApplicationContext(), 4.0F);
        mediumPadding = displayUtils.dpToPx(getApplicationContext(), 6.0F);
        iconSize = displayUtils.dpToPx(getApplicationContext(), 40.0F);
        recordPeak = displayUtils.dpToPx(getApplicationContext(), 4.0F);
        initData();
    }

    /**
     * Unregisters the receiver and ignores the exception that unregisterReceiver throws for a
     * receiver that is not registered. It also releases the shared video player.
     */
    @Override
    public void releaseResources() {
        try {
            unregisterReceiver(teacherChatReceiver);
        } catch (Exception e) {
        }
        VideoPlayerManager.getInstance().release();
        super.releaseResources();
    }

    /**
     * Stops any voice playback and releases the video player whenever the screen leaves the
     * foreground.
     */
    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
        VoiceManager.getInstance(getApplicationContext()).stopPlaying();
        VideoPlayerManager.getInstance().release();
    }

    /**
     * Continues the actions that onClick started: 3 takes a photo, 2 opens the picker, 29 the
     * recording camera, and 31 switches the input to hold-to-talk mode.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 3) {
            launchCamera();
        } else if (requestCode == 2) {
            openImagePicker();
        } else if (requestCode == 29) {
            openCamera();
        } else if (requestCode == 31) {
            // Voice mode: the toggle shows the keyboard icon, the hold button appears and the text
            // input is hidden.
            voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_keyboard);
            audioHoldText.setVisibility(View.VISIBLE);
            messageInput.setVisibility(View.GONE);
            // 隐藏软键盘
            displayUtils.hideKeyboard(PrivateChatBetweenTeachersActivity.this);
            if (expressionLayout.getVisibility() == View.VISIBLE) {
                expressionLayout.setVisibility(View.GONE);
                expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
            }
            // Send is swapped back to add because the text input is hidden in voice mode.
            if (sendButton.getVisibility() == View.VISIBLE) {
                sendButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
            if (addPanelLayout.getVisibility() == View.VISIBLE) {
                addPanelLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Teacher chat page");
    }







    private RadioGroup tabLayout;

    private AudioFile recordedAudio;


    private ViewPager viewPager;


    private int clickFlag;


    private String curFilePath = "";

    private String curFileName = "";

    /**
     * Adapter over chatMessages with seven view types, each with its own layout and holder class.
     * getItemViewType picks the type, and getView inflates or reuses the matching holder and then
     * binds it. Listeners capture the row position and read chatMessages by that index when they
     * fire.
     */
    class ChatAdapter extends BaseAdapter {
        final PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;

		private ChatAdapter() {
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			// Must stay one more than the highest type getItemViewType returns (0 to 6), or
			// recycled rows could reach the wrong layout.
			return 7;
		}

        @Override
        public int getCount() {
            int count = 0;
            if (getChatMessages(PrivateChatBetweenTeachersActivity.this) != null) {
                count = getChatMessages(PrivateChatBetweenTeachersActivity.this).size();
            }
            return count;
        }
        @Override
        public Object getItem(int position) {
            Object obj = null;
            if (getChatMessages(PrivateChatBetweenTeachersActivity.this) != null) {
                obj = getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position);
            }
            return obj;
        }

        @Override
        public int getItemViewType(int position) {
            // Type order: a revoked row is 0 whatever it holds. Link messages (messageType 1) are
            // 1 when own and 2 when received. Other own messages are 3 when they hold exactly one
            // audio clip and nothing else, otherwise 4. Received ones are 6 for a lone clip,
            // otherwise 5.
            if (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).revokeType == 1) {
                return 0;
            }
            if (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).messageType == 1) {
                if (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).from.equals("我")) {
                    return 1;
                } else {
                    return 2;
                }
            }
            if (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).from.equals("我")) {
                if (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.noteAudioUrl != null
                        && getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.noteAudioUrl.size() == 1
                        && (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).messageText == null
                                || getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).messageText.equals(""))
                        && (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.msgImgUrl == null || getChatMessages(PrivateChatBetweenTeachersActivity.this)
                                .get(position).noteAnnexList.msgImgUrl.size() == 0)
                        && (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.mp4list == null || getChatMessages(PrivateChatBetweenTeachersActivity.this)
                                .get(position).noteAnnexList.mp4list.size() == 0)
                        && (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.noteFileUrl == null || getChatMessages(PrivateChatBetweenTeachersActivity.this)
                                .get(position).noteAnnexList.noteFileUrl.size() == 0)) {
                    return 3;
                }
                return 4;
            } else {
                if (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.noteAudioUrl != null
                        && getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.noteAudioUrl.size() == 1
                        && (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).messageText == null
                                || getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).messageText.equals(""))
                        && (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.msgImgUrl == null || getChatMessages(PrivateChatBetweenTeachersActivity.this)
                                .get(position).noteAnnexList.msgImgUrl.size() == 0)
                        && (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.mp4list == null || getChatMessages(PrivateChatBetweenTeachersActivity.this)
                                .get(position).noteAnnexList.mp4list.size() == 0)
                        && (getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position).noteAnnexList.noteFileUrl == null || getChatMessages(PrivateChatBetweenTeachersActivity.this)
                                .get(position).noteAnnexList.noteFileUrl.size() == 0)) {
                    return 6;
                }
                return 5;
            }
        }


        /**
         * Holder for revoked rows (type 0): the time and the notice text.
         */
        class TimeHolder {
            TextView textViewTime;
            TextView textView;
        }

        /**
         * Holder for own link rows (type 1).
         */
        public class SentImageHolder {
            ImageView imageViewHeader;
            TextView textViewTime;
            LinearLayout linearLayout;
            TextView textViewTitle;
            ImageView imageView;
            TextView shortTitleTextView;
        }

        /**
         * Holder for received link rows (type 2).
         */
        class ImageReceivedHolder {
            ImageView imageViewHeader;
            TextView textViewTime;
            LinearLayout linearLayout;
            TextView textViewTitle;
            ImageView imageView;
            TextView shortTitleTextView;
        }

        /**
         * Holder for own rows that hold a single voice clip (type 3).
         */
        class FileHolder {
            ImageView imageView;
            TextView textViewTime;
            ImageView imageViewResend;
            ProgressBar progressBarSending;
            LinearLayout linearLayout;
            TextView textViewSecond;
            ImageView imageViewPlay;
            ImageView imageViewPlayAnimation;
            TextView tv_sign;
            TextView textViewStatus;
        }

        /**
         * Holder for own rows with text and any attachments (type 4).
         */
        private class SentMediaHolder {
            ImageView imageView;
            TextView textViewTime;
            LinearLayout linearLayout;
            ImageView imageViewResend;
            ProgressBar progressBarSending;
            TextView textViewContent;
            MyGridView myGridViewAudio;
            MyGridView myGridViewPicture;
            MyVideoPlayer myVideoplayer;
            RelativeLayout linearLayoutFile;
            TextView textViewLine;
            ImageView imageViewFile;
            TextView textViewFileName;
            TextView textViewFileSize;
            TextView tv_sign;
            TextView textViewStatus;
        }

        /**
         * Holder for received rows with text and any attachments (type 5).
         */
        private class ReceivedMediaHolder {
            ImageView imageView;
            TextView textViewTime;
            LinearLayout linearLayout;
            TextView textViewPrompt;
            TextView textViewContent;
            MyGridView myGridViewAudio;
            MyGridView myGridViewPicture;
            MyVideoPlayer myVideoplayer;
            RelativeLayout linearLayoutFile;
            TextView textViewLine;
            ImageView imageViewFile;
            TextView textViewFileName;
            TextView textViewFileSize;
        }

        /**
         * Holder for received rows that hold a single voice clip (type 6).
         */
        class TextHolder {
            ImageView imageView;
            TextView textViewTime;
            TextView textViewPrompt;
            LinearLayout linearLayout;
            TextView textViewSecond;
            ImageView imageViewPlay;
            ImageView imageViewPlayAnimation;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The type is computed first because it decides both the layout and which holder cast
            // is valid for a recycled view.
            int itemType = getItemViewType(position);
            final PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
            TimeHolder timeHolder = null;
            SentImageHolder imageHolder = null;
            ImageReceivedHolder imageReceivedHolder = null;
            FileHolder fileHolder = null;
            SentMediaHolder sentHolder = null;
            ReceivedMediaHolder receivedHolder = null;
            TextHolder receivedAudioHolder = null;

            View view = convertView;

            // A recycled view carries the holder for its type, because the list passes a
            // convertView only of the matching view type.
            if (view == null) {
                switch (itemType) {
                    case 0:
                        timeHolder = new TimeHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_revoked_message, null);
                        timeHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);
                        timeHolder.textView = (TextView) view
                                .findViewById(R.id.tv_content);

                        view.setTag(timeHolder);
                        break;
                    case 1:
                        imageHolder = new SentImageHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_teacher_url, null);
                        imageHolder.imageViewHeader = (ImageView) view.findViewById(R.id.iv_header);
                        imageHolder.textViewTime = (TextView) view.findViewById(R.id.tv_time);
                        imageHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_con);
                        imageHolder.textViewTitle = (TextView) view.findViewById(R.id.tv_contentText);
                        imageHolder.imageView = (ImageView) view.findViewById(R.id.iv_img);
                        imageHolder.shortTitleTextView = (TextView) view.findViewById(R.id.tv_shortTitle);
                        // Own rows get the own avatar only when inflated. A recycled view keeps
                        // what it got then, and rows inflated before the avatar loaded keep the
                        // layout's default image.
                        if (getPendingBitmap(activity) != null) {
                            imageHolder.imageViewHeader.setImageBitmap(getPendingBitmap(activity));
                        }
                        view.setTag(imageHolder);
                        break;
                    case 2:
                        imageReceivedHolder = new ImageReceivedHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_teacher_chat_url, null);
                        imageReceivedHolder.imageViewHeader = (ImageView) view.findViewById(R.id.iv_header);
                        imageReceivedHolder.textViewTime = (TextView) view.findViewById(R.id.tv_time);
                        imageReceivedHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_con);
                        imageReceivedHolder.textViewTitle = (TextView) view.findViewById(R.id.tv_contentText);
                        imageReceivedHolder.imageView = (ImageView) view.findViewById(R.id.iv_img);
                        imageReceivedHolder.shortTitleTextView = (TextView) view.findViewById(R.id.tv_shortTitle);

                        view.setTag(imageReceivedHolder);
                        break;
                    case 3:
                        fileHolder = new FileHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_teacher_audio, null);
                        fileHolder.imageView = (ImageView) view
                                .findViewById(R.id.iv_header);
                        fileHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);
                        // 重发
                        fileHolder.imageViewResend = (ImageView) view
                                .findViewById(R.id.iv_send_failed);
                        // 发送进度条
                        fileHolder.progressBarSending = (ProgressBar) view
                                .findViewById(R.id.pb_sending);

                        fileHolder.textViewSecond = (TextView) view.findViewById(R.id.tv_audio_time);
                        fileHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        fileHolder.imageViewPlay = (ImageView) view
                                .findViewById(R.id.iv_audio);
                        // 播放动画
                        fileHolder.imageViewPlayAnimation = (ImageView) view
                                .findViewById(R.id.iv_audio_);

                        fileHolder.tv_sign = (TextView) view
                                .findViewById(R.id.tv_sign);
                        fileHolder.textViewStatus = (TextView) view
                                .findViewById(R.id.tv_read_tag);
                        if (getPendingBitmap(activity) != null) {
                            fileHolder.imageView.setImageBitmap(getPendingBitmap(activity));
                        }
                        // The sign and read-tag views are hidden in own voice rows and are not
                        // changed later in binding.
                        fileHolder.tv_sign.setVisibility(View.GONE);
                        fileHolder.textViewStatus.setVisibility(View.GONE);
                        view.setTag(fileHolder);
                        break;
                    case 4:
                        sentHolder = new SentMediaHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_teacher, null);
                        sentHolder.imageView = (ImageView) view
                                .findViewById(R.id.iv_header);
                        sentHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);
                        sentHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        sentHolder.imageViewResend = (ImageView) view
                                .findViewById(R.id.iv_send_failed);
                        sentHolder.progressBarSending = (ProgressBar) view
                                .findViewById(R.id.pb_sending);

                        sentHolder.textViewContent = (TextView) view
                                .findViewById(R.id.tv_contentText);

                        sentHolder.myGridViewAudio = (MyGridView) view.findViewById(R.id.gv_audio);
                        sentHolder.myGridViewPicture = (MyGridView) view.findViewById(R.id.gv_pictures);

                        sentHolder.myVideoplayer = (MyVideoPlayer) view.findViewById(R.id.videoplayer);

                        sentHolder.linearLayoutFile = (RelativeLayout) view
                                .findViewById(R.id.rl_recoder_class_file_con);
                        sentHolder.textViewLine = (TextView) view
                                .findViewById(R.id.tv_line);

                        sentHolder.imageViewFile = (ImageView) view
                                .findViewById(R.id.iv_recoder_class_file_img);
                        sentHolder.textViewFileName = (TextView) view
                                .findViewById(R.id.tv_recoder_class_file_title);
                        sentHolder.textViewFileSize = (TextView) view
                                .findViewById(R.id.tv_recoder_class_file_size);

                        sentHolder.tv_sign = (TextView) view
                                .findViewById(R.id.tv_sign);
                        sentHolder.textViewStatus = (TextView) view
                                .findViewById(R.id.tv_read_tag);

                        if (getPendingBitmap(activity) != null) {
                            sentHolder.imageView.setImageBitmap(getPendingBitmap(activity));
                        }

                        sentHolder.tv_sign.setVisibility(View.GONE);
                        sentHolder.textViewStatus.setVisibility(View.GONE);
                        view.setTag(sentHolder);
                        break;

                    case 5:
                        receivedHolder = new ReceivedMediaHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_parent, null);
                        receivedHolder.imageView = (ImageView) view.findViewById(R.id.iv_header);
                        receivedHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);

                        receivedHolder.textViewPrompt = (TextView) view
                                .findViewById(R.id.tv_relationship);

                        receivedHolder.linearLayout = (LinearLayout) view
                                .findViewById(R.id.ll_content);

                        receivedHolder.textViewContent = (TextView) view
                                .findViewById(R.id.tv_contentText);

                        receivedHolder.myGridViewAudio = (MyGridView) view.findViewById(R.id.gv_audio);
                        receivedHolder.myGridViewPicture = (MyGridView) view.findViewById(R.id.gv_pictures);

                        receivedHolder.myVideoplayer = (MyVideoPlayer) view.findViewById(R.id.videoplayer);

                        receivedHolder.linearLayoutFile = (RelativeLayout) view
                                .findViewById(R.id.rl_recoder_class_file_con);
                        receivedHolder.textViewLine = (TextView) view
                                .findViewById(R.id.tv_line);

                        receivedHolder.imageViewFile = (ImageView) view
                                .findViewById(R.id.iv_recoder_class_file_img);
                        receivedHolder.textViewFileName = (TextView) view
                                .findViewById(R.id.tv_recoder_class_file_title);
                        receivedHolder.textViewFileSize = (TextView) view
                                .findViewById(R.id.tv_recoder_class_file_size);

                        receivedHolder.textViewPrompt.setVisibility(View.GONE);

                        view.setTag(receivedHolder);
                        break;
                    case 6:
                        receivedAudioHolder = new TextHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_parent_audio, null);
                        receivedAudioHolder.imageView = (ImageView) view.findViewById(R.id.iv_header);
                        receivedAudioHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);

                        receivedAudioHolder.textViewPrompt = (TextView) view
                                .findViewById(R.id.tv_relationship);

                        receivedAudioHolder.textViewSecond = (TextView) view.findViewById(R.id.tv_audio_time);
                        receivedAudioHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        receivedAudioHolder.imageViewPlay = (ImageView) view
                                .findViewById(R.id.iv_audio);
                        // 播放动画
                        receivedAudioHolder.imageViewPlayAnimation = (ImageView) view
                                .findViewById(R.id.iv_audio_);
                        receivedAudioHolder.textViewPrompt.setVisibility(View.GONE);

                        view.setTag(receivedAudioHolder);
                        break;
                }
            } else {
                switch (itemType) {
                    case 0:
                        timeHolder = (TimeHolder) view.getTag();
                        break;
                    case 1:
                        imageHolder = (SentImageHolder) view.getTag();
                        break;
                    case 2:
                        imageReceivedHolder = (ImageReceivedHolder) view.getTag();
                        break;
                    case 3:
                        fileHolder = (FileHolder) view.getTag();
                        break;
                    case 4:
                        sentHolder = (SentMediaHolder) view.getTag();
                        break;
                    case 5:
                        receivedHolder = (ReceivedMediaHolder) view.getTag();
                        break;
                    case 6:
                        receivedAudioHolder = (TextHolder) view.getTag();
                        break;
                }
            }

            switch (itemType) {
                case 0:
                    // messageTime is stored in seconds, so it is multiplied by 1000 for
                    // formatDate; the long multiplication avoids int overflow.
                    timeHolder.textViewTime.setText(getAudioHelper2(activity).formatDate(getChatMessages(activity).get(position).messageTime * 1000L));
                    // Own revoked rows show the plain notice; other rows put the sender's name in
                    // front of the second notice string.
                    if (getChatMessages(activity).get(position).from.equals("我")) {
                        timeHolder.textView.setText(activity.getResources().getString(R.string.tip_revoked_message));
                    } else {
                        timeHolder.textView.setText(getChatMessages(activity).get(position).from + activity.getResources().getString(R.string.tip_revoked_message1));
                    }
                    break;
                case 1:
                    imageHolder.textViewTime.setText(getAudioHelper2(activity).formatDate(getChatMessages(activity).get(position).messageTime * 1000L));
                    if (getChatMessages(activity).get(position).title != null && !getChatMessages(activity).get(position).title.equals("")) {
                        imageHolder.textViewTitle.setVisibility(View.VISIBLE);
                        imageHolder.textViewTitle.setText(getChatMessages(activity).get(position).title);
                    } else {
                        imageHolder.textViewTitle.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).img != null && !getChatMessages(activity).get(position).img.equals("")) {
                        getChatVoiceHelper(activity).displayImage(
                                getChatMessages(activity).get(position).img, imageHolder.imageView);
                    } else {
                        imageHolder.imageView.setImageResource(R.drawable.default_bg);
                    }

                    // The short title falls back to the full title when it is blank, and then to
                    // empty text.
                    if (getChatMessages(activity).get(position).shortTitle != null && !getChatMessages(activity).get(position).shortTitle.equals("")) {
                        imageHolder.shortTitleTextView.setText(getChatMessages(activity).get(position).shortTitle);
                    } else if (getChatMessages(activity).get(position).title != null && !getChatMessages(activity).get(position).title.trim().equals("")) {
                        imageHolder.shortTitleTextView.setText(getChatMessages(activity).get(position).title);
                    } else {
                        imageHolder.shortTitleTextView.setText("");
                    }

                    // A tap opens UrlActivity with the message's title and url.
                    imageHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PrivateChatBetweenTeachersActivity.this, UrlActivity.class);
                            intent.putExtra("title", getChatMessages(activity).get(position).title);
                            intent.putExtra("url", getChatMessages(activity).get(position).url);
                            startActivity(intent);
                        }
                    });

                    // A long press opens the menu with from "url", so forwarding sends the urlId.
                    imageHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            forwardShowMessagePopup(activity, position, false, "url");
                            return true;
                        }
                    });
                    break;
                case 2:
                    // The avatar is reset to the default first because a message without headImg
                    // would otherwise keep a recycled row's avatar. When headImg is set, the same
                    // getAvatarBitmap is used for every row. If that bitmap is null, the headImg
                    // value goes to forwardLoadAvatarImage instead.
                    imageReceivedHolder.imageViewHeader.setImageResource(R.drawable.icon_teacher_header_default);
                    if (getChatMessages(activity).get(position).headImg != null && !getChatMessages(activity)
                            .get(position).headImg.trim().equals("")) {

                        if (getAvatarBitmap(activity) != null) {
                            imageReceivedHolder.imageViewHeader.setImageBitmap(getAvatarBitmap(activity));
                        } else {
                            forwardLoadAvatarImage(activity, getChatMessages(activity)
                                    .get(position).headImg);
                        }
                    }

                    imageReceivedHolder.textViewTime.setText(getAudioHelper2(activity).formatDate(getChatMessages(activity).get(position).messageTime * 1000L));
                    if (getChatMessages(activity).get(position).title != null && !getChatMessages(activity).get(position).title.equals("")) {
                        imageReceivedHolder.textViewTitle.setVisibility(View.VISIBLE);
                        imageReceivedHolder.textViewTitle.setText(getChatMessages(activity).get(position).title);
                    } else {
                        imageReceivedHolder.textViewTitle.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).img != null && !getChatMessages(activity).get(position).img.equals("")) {
                        getChatVoiceHelper(activity).displayImage(
                                getChatMessages(activity).get(position).img, imageReceivedHolder.imageView);
                    } else {
                        imageReceivedHolder.imageView.setImageResource(R.drawable.default_bg);
                    }

                    if (getChatMessages(activity).get(position).shortTitle != null && !getChatMessages(activity).get(position).shortTitle.equals("")) {
                        imageReceivedHolder.shortTitleTextView.setText(getChatMessages(activity).get(position).shortTitle);
                    } else if (getChatMessages(activity).get(position).title != null && !getChatMessages(activity).get(position).title.trim().equals("")) {
                        imageReceivedHolder.shortTitleTextView.setText(getChatMessages(activity).get(position).title);
                    } else {
                        imageReceivedHolder.shortTitleTextView.setText("");
                    }

                    imageReceivedHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PrivateChatBetweenTeachersActivity.this, UrlActivity.class);
                            intent.putExtra("title", getChatMessages(activity).get(position).title);
                            intent.putExtra("url", getChatMessages(activity).get(position).url);
                            startActivity(intent);
                        }
                    });

                    imageReceivedHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            forwardShowMessagePopup(activity, position, false, "url");
                            return true;
                        }
                    });

                    break;
                case 3:
                    // 日期
                    fileHolder.textViewTime.setText(getAudioHelper2(activity).formatDate(getChatMessages(activity).get(position).messageTime * 1000L));

                    fileHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            forwardShowMessagePopup(activity, position, false, "teacher_chat");
                            return true;
                        }
                    });

                    // 处理发送状态：1 发送中，2 发送失败
                    if (getChatMessages(activity).get(position).sendStatus == 1) {
                        fileHolder.progressBarSending.setVisibility(View.VISIBLE);
                        fileHolder.imageViewResend.setVisibility(View.GONE);
                    } else if (getChatMessages(activity).get(position).sendStatus == 2) {
                        fileHolder.progressBarSending.setVisibility(View.GONE);
                        fileHolder.imageViewResend.setVisibility(View.VISIBLE);
                    } else {
                        fileHolder.progressBarSending.setVisibility(View.GONE);
                        fileHolder.imageViewResend.setVisibility(View.GONE);
                    }

                    fileHolder.imageViewResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network the message stays in the list and only the toast
                            // is shown. Otherwise it is taken out of the list at the position
                            // captured when this row was bound, then handed to forwardResendChat.
                            if (!NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
                                forwardResendChat(activity, getChatMessages(activity).get(position));
                                return;
                            }
                            forwardResendChat(activity, getChatMessages(activity)
                                    .remove(position));
                        }
                    });

                    if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 0) {

                        fileHolder.textViewSecond.setText(getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.get(0).audioTime + "”");

                        // Bubble width grows with length: 80 dp plus chatBubbleMaxWidth × seconds
                        // / 60 in integer math. For example, 330 × 30 / 60 = 165 extra pixels for
                        // a 30 second clip. The height is ten recordFrame units.
                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getDpConverter(activity).dpToPx(getApplicationContext(), 80.0F) + getChatBubbleMaxWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.get(0).audioTime / 60, getRecordFrame(activity) * 10);
                        fileHolder.linearLayout.setLayoutParams(params0);
                    } else {
                        // Without audio data the row shows 1” and the width of a one-second clip.
                        fileHolder.textViewSecond.setText(1 + "”");

                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getDpConverter(activity).dpToPx(getApplicationContext(), 80.0F) + getChatBubbleMaxWidth(activity) / 60, getRecordFrame(activity) * 10);
                        fileHolder.linearLayout.setLayoutParams(params0);
                    }

                    ImageView fAV = fileHolder.imageViewPlay;
                    ImageView fAV_ = fileHolder.imageViewPlayAnimation;
                    // TeacherAudioClickListener gets the row position and both icons so it can
                    // play this row's clip.
                    fileHolder.linearLayout.setOnClickListener(new TeacherAudioClickListener(this, position, fAV, fAV_));
                    break;

                case 4:
                    // 日期
                    sentHolder.textViewTime.setText(getAudioHelper2(activity).formatDate(getChatMessages(activity).get(position).messageTime * 1000L));

                    // For type 3 the text flag is false when the message has no text, which hides
                    // copy and translate in the menu.
                    sentHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (getChatMessages(activity).get(position).messageText == null
                                    || getChatMessages(activity).get(position).messageText.trim().equals("")) {
                                forwardShowMessagePopup(activity, position, false, "teacher_chat");
                            } else {
                                forwardShowMessagePopup(activity, position, true, "teacher_chat");

                            }
                            return true;
                        }
                    });

                    // 处理发送状态：1 发送中，2 发送失败
                    if (getChatMessages(activity).get(position).sendStatus == 1) {
                        sentHolder.progressBarSending.setVisibility(View.VISIBLE);
                        sentHolder.imageViewResend.setVisibility(View.GONE);
                    } else if (getChatMessages(activity).get(position).sendStatus == 2) {
                        sentHolder.progressBarSending.setVisibility(View.GONE);
                        sentHolder.imageViewResend.setVisibility(View.VISIBLE);
                    } else {
                        sentHolder.progressBarSending.setVisibility(View.GONE);
                        sentHolder.imageViewResend.setVisibility(View.GONE);
                    }

                    sentHolder.imageViewResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same as the audio row: the message at the bound position is removed
                            // from the list and passed to forwardResendChat.
                            if (!NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
                                forwardResendChat(activity, getChatMessages(activity).get(position));
                                return;
                            }
                            forwardResendChat(activity, getChatMessages(activity)
                                    .remove(position));
                        }
                    });

                    // Text is drawn with emoji images from emojiMap. The text view gets its own
                    // long-press listener that opens the same menu.
                    if (getChatMessages(activity).get(position).messageText != null
                            && !getChatMessages(activity).get(position).messageText.equals("")) {
                        sentHolder.textViewContent.setVisibility(View.VISIBLE);
                        sentHolder.textViewContent.setText(PhoneFormatter
                                .buildEmojiText(activity,
                                        getChatMessages(activity).get(position).messageText, emojiMap,
                                        sentHolder.textViewContent));

                        sentHolder.textViewContent
                                .setOnLongClickListener(new View.OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {

                                        if (getChatMessages(activity).get(position).messageText == null
                                                || getChatMessages(activity).get(position).messageText
                                                .trim().equals("")) {
                                            forwardShowMessagePopup(activity, position, false, "teacher_chat");
                                        } else {
                                            forwardShowMessagePopup(activity, position, true, "teacher_chat");}
                                        return true;
                                    }
                                });
                    } else {
                        sentHolder.textViewContent.setVisibility(View.GONE);
                    }


                    if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 0) {
                        android.widget.LinearLayout.LayoutParams params;
                        // More than two clips use three columns at full width. One or two clips
                        // use that many columns, for example two at 194 pixels with an 18 pixel
                        // gap give 194 × 2 + 18 = 406.
                        if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 2) {
                            sentHolder.myGridViewAudio.setNumColumns(3);
                            params =
                                    new LinearLayout.LayoutParams(getExpressionCellWidthSmall(activity) * 3 + getMediumPadding(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            sentHolder.myGridViewAudio.setNumColumns(getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size());
                            params =
                                    new LinearLayout.LayoutParams(getExpressionCellWidthSmall(activity) * getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() + getMediumPadding(activity) * (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() - 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.myGridViewAudio.setLayoutParams(params);
                        sentHolder.myGridViewAudio.setVisibility(View.VISIBLE);

                        // The row's itemType is passed as the audio adapter's style, and position
                        // lets that adapter open this row's menu.
                        sentHolder.myGridViewAudio.setAdapter(activity.new AudioAdapter(activity.getApplicationContext(), getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl, itemType, position));
                    } else {
                        sentHolder.myGridViewAudio.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl != null && getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() > 0) {
                        android.widget.LinearLayout.LayoutParams params;
                        // Images follow the same column rule with expressionCellWidth, for example
                        // two at 200 pixels with an 18 pixel gap give 418.
                        if (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() > 2) {
                            sentHolder.myGridViewPicture.setNumColumns(3);
                            params =
                                    new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * 3 + getMediumPadding(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            sentHolder.myGridViewPicture.setNumColumns(getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size());
                            params =
                                    new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() + getMediumPadding(activity) * (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() - 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.myGridViewPicture.setLayoutParams(params);
                        sentHolder.myGridViewPicture.setVisibility(View.VISIBLE);

                        sentHolder.myGridViewPicture.setAdapter(activity.new GridImageAdapter(activity.getApplicationContext(), getChatMessages(activity).get(position).noteAnnexList.msgImgUrl, position));
                    } else {
                        sentHolder.myGridViewPicture.setVisibility(View.GONE);
                    }

                    // A video with a local originalUrl plays from that path. Otherwise the remote
                    // mp4UrlHttp is prepared from a cached first frame when both the frame and its
                    // time are known, or a frame is extracted and cached.
                    if (getChatMessages(activity).get(position).noteAnnexList.mp4list != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.size() > 0) {
                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * 3 + getMediumPadding(activity) * 2, getDpConverter(activity).dpToPx(getApplicationContext(), 180.0F));
                        params0.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.myVideoplayer.setLayoutParams(params0);
                        sentHolder.myVideoplayer.setVisibility(View.VISIBLE);

                        if (getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).originalUrl != null && !getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).originalUrl.equals("")) {
                            sentHolder.myVideoplayer.play(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).originalUrl, true, false);
                        } else {

                            Bitmap bitmap = ImageCache.getInstance().getBitmap(getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp);

                            // The time must be non-zero as well as the bitmap being cached, so a
                            // cached frame without a recorded time is extracted again.
                            if (bitmap != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time != 0) {
                                LogUtils.logInfo(getClass(), "图片已经缓存........");
                                sentHolder.myVideoplayer.prepareWithBitmap(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp, bitmap, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time, true, position);
                            } else {
                                sentHolder.myVideoplayer.prepareWithThumbnail(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp,
                                        new FrameListener() {
                                            @Override
                                            public void onFrame(Bitmap bitmap, int time, int flag) {
                                                // 只缓存仍属于当前条目的首帧
                                                if (flag == position) {
                                                    if (getChatMessages(activity).get(flag).noteAnnexList.mp4list != null && getChatMessages(activity).get(flag).noteAnnexList.mp4list.size() > 0) {
                                                        LogUtils.logInfo(getClass(), "flag = " + flag + ", position = " + position);
                                                        ImageCache.getInstance().putBitmap(getChatMessages(activity).get(flag).noteAnnexList.mp4list.get(0).mp4UrlHttp, bitmap);
                                                        getChatMessages(activity).get(flag).noteAnnexList.mp4list.get(0).time = time;
                                                    }
                                                }
                                            }
                                        }, true, position);
                                LogUtils.logInfo(getClass(), "图片还未缓存........");
                            }
                        }


                        sentHolder.myVideoplayer.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {

                                    forwardShowMessagePopup(activity, position, false, "teacher_chat");
                                } else {
                                    forwardShowMessagePopup(activity, position, true, "teacher_chat");

                                }
                                return true;
                            }
                        });
                    } else if (getChatMessages(activity).get(position).localVideo != null && !getChatMessages(activity).get(position).localVideo.equals("")) {
                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * 3 + getMediumPadding(activity) * 2, getDpConverter(activity).dpToPx(getApplicationContext(), 180.0F));

                        params0.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.myVideoplayer.setLayoutParams(params0);
                        sentHolder.myVideoplayer.setVisibility(View.VISIBLE);

                        sentHolder.myVideoplayer.play(activity,
                                getChatMessages(activity).get(position).localVideo, true, false);
                        sentHolder.myVideoplayer.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {
                                    forwardShowMessagePopup(activity, position, false, "teacher_chat");
                                } else {
                                    forwardShowMessagePopup(activity, position, true, "teacher_chat");

                                }
                                return true;
                            }
                        });
                    } else {
                        sentHolder.myVideoplayer.setVisibility(View.GONE);
                    }
                    // The file block shows only the first attached file.
                    if (getChatMessages(activity).get(position).noteAnnexList == null || getChatMessages(activity).get(position).noteAnnexList.noteFileUrl == null || getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.size() <= 0) {
                        sentHolder.linearLayoutFile.setVisibility(View.GONE);
                    } else {
                        android.widget.LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * 3 + getMediumPadding(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.linearLayoutFile.setLayoutParams(params);
                        sentHolder.linearLayoutFile.setVisibility(View.VISIBLE);

                        // The divider line shows when text or audio appears above the file block.
                        if (getChatMessages(activity).get(position).messageText != null
                                && !getChatMessages(activity).get(position).messageText.equals("")) {
                            sentHolder.textViewLine.setVisibility(View.VISIBLE);
                        } else {
                            if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null
                                    && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl
                                    .size() != 0) {
                                sentHolder.textViewLine.setVisibility(View.VISIBLE);
                            } else {
                                sentHolder.textViewLine.setVisibility(View.GONE);
                            }
                        }

                        // The icon comes from the file's type through FileIconMapper.
                        sentHolder.imageViewFile.setImageResource(FileIconMapper
                                .getIconRes(getChatMessages(activity)
                                        .get(position).noteAnnexList.noteFileUrl.get(0).fileType));

                        if (getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.get(
                                0).fileName != null) {
                            sentHolder.textViewFileName.setText(getChatMessages(activity)
                                    .get(position).noteAnnexList.noteFileUrl.get(0).fileName);
                        } else {
                            sentHolder.textViewFileName.setText("");
                        }
                        if (getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.get(
                                0).fileSize != null) {
                            sentHolder.textViewFileSize.setText("("
                                    + getChatMessages(activity).get(position).noteAnnexList.noteFileUrl
                                    .get(0).fileSize + ")");
                        } else {
                            // A missing size shows as "(未知)".
                            sentHolder.textViewFileSize.setText("(未知)");
                        }

                        sentHolder.linearLayoutFile
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(
                                                PrivateChatBetweenTeachersActivity.this,
                                                FileDetailActivity.class);
                                        // The detail screen gets the file, the message id as
                                        // commentId, an empty noteId and messageType 4.
                                        it.putExtra("file", getChatMessages(activity)
                                                .get(position).noteAnnexList.noteFileUrl.get(0));
                                        it.putExtra("commentId", getChatMessages(activity)
                                                .get(position).messageId + "");
                                        it.putExtra("noteId", "");
                                        it.putExtra("messageType", 4);
                                        startActivity(it);
                                    }
                                });


                        sentHolder.linearLayoutFile.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {

                                    forwardShowMessagePopup(activity, position, false, "teacher_chat");
                                } else {
                                    forwardShowMessagePopup(activity, position, true, "teacher_chat");

                                }
                                return true;
                            }
                        });
                    }


                    break;
                case 5:

                    // Same avatar rule as the received link rows: the default first, then the
                    // shared avatar or a download.
                    receivedHolder.imageView.setImageResource(R.drawable.icon_teacher_header_default);
                    if (getChatMessages(activity).get(position).headImg != null
                            && !getChatMessages(activity).get(position).headImg
                            .trim().equals("")) {

                        if (getAvatarBitmap(activity) != null) {
                            receivedHolder.imageView.setImageBitmap(getAvatarBitmap(activity));
                        } else {
                            forwardLoadAvatarImage(activity, getChatMessages(activity)
                                    .get(position).headImg);
                        }
                    }

                    // 日期
                    receivedHolder.textViewTime.setText(getAudioHelper2(activity).formatDate(getChatMessages(activity).get(position).messageTime * 1000L));

                    receivedHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (getChatMessages(activity).get(position).messageText == null
                                    || getChatMessages(activity).get(position).messageText.trim().equals("")) {
                                forwardShowMessagePopup(activity, position, false, "teacher_chat");
                            } else {
                                forwardShowMessagePopup(activity, position, true, "teacher_chat");
                            }
                            return true;
                        }
                    });
                    if (getChatMessages(activity).get(position).messageText != null
                            && !getChatMessages(activity).get(position).messageText.equals("")) {
                        receivedHolder.textViewContent.setVisibility(View.VISIBLE);
                        receivedHolder.textViewContent.setText(PhoneFormatter
                                .buildEmojiText(activity,
                                        getChatMessages(activity).get(position).messageText, emojiMap,
                                        receivedHolder.textViewContent));

                        receivedHolder.textViewContent
                                .setOnLongClickListener(new View.OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {

                                        if (getChatMessages(activity).get(position).messageText == null
                                                || getChatMessages(activity).get(position).messageText
                                                .trim().equals("")) {
                                            forwardShowMessagePopup(activity, position, false, "teacher_chat");
                                        } else {
                                            forwardShowMessagePopup(activity, position, true, "teacher_chat");}
                                        return true;
                                    }
                                });
                    } else {
                        receivedHolder.textViewContent.setVisibility(View.GONE);
                    }


                    if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 0) {
                        android.widget.LinearLayout.LayoutParams params;
                        if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 2) {
                            receivedHolder.myGridViewAudio.setNumColumns(3);
                            params =
                                    new LinearLayout.LayoutParams(getExpressionCellWidthSmall(activity) * 3 + getMediumPadding(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            receivedHolder.myGridViewAudio.setNumColumns(getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size());
                            params =
                                    new LinearLayout.LayoutParams(getExpressionCellWidthSmall(activity) * getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() + getMediumPadding(activity) * (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() - 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        receivedHolder.myGridViewAudio.setLayoutParams(params);
                        receivedHolder.myGridViewAudio.setVisibility(View.VISIBLE);

                        receivedHolder.myGridViewAudio.setAdapter(activity.new AudioAdapter(activity.getApplicationContext(), getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl, itemType, position));
                    } else {
                        receivedHolder.myGridViewAudio.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl != null && getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() > 0) {
                        android.widget.LinearLayout.LayoutParams params;
                        if (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() > 2) {
                            receivedHolder.myGridViewPicture.setNumColumns(3);
                            params =
                                    new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * 3 + getMediumPadding(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            receivedHolder.myGridViewPicture.setNumColumns(getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size());
                            params =
                                    new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() + getMediumPadding(activity) * (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() - 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        receivedHolder.myGridViewPicture.setLayoutParams(params);
                        receivedHolder.myGridViewPicture.setVisibility(View.VISIBLE);

                        receivedHolder.myGridViewPicture.setAdapter(activity.new GridImageAdapter(activity.getApplicationContext(), getChatMessages(activity).get(position).noteAnnexList.msgImgUrl, position));
                    } else {
                        receivedHolder.myGridViewPicture.setVisibility(View.GONE);
                    }

                    // The same width and margins as own videos, but only the cached-frame and
                    // extraction paths are used here.
                    if (getChatMessages(activity).get(position).noteAnnexList.mp4list != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.size() > 0) {
                        ViewGroup.MarginLayoutParams params0 =
                                new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * 3 + getMediumPadding(activity) * 2, getDpConverter(activity).dpToPx(getApplicationContext(), 180.0F));
                        params0.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        receivedHolder.myVideoplayer.setLayoutParams(params0);
                        receivedHolder.myVideoplayer.setVisibility(View.VISIBLE);


                        Bitmap bitmap = ImageCache.getInstance().getBitmap(getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp);

                        if (bitmap != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time != 0) {
                            LogUtils.logInfo(getClass(), "图片已经缓存........");
                            receivedHolder.myVideoplayer.prepareWithBitmap(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp, bitmap, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time, true, position);
                        } else {
                            receivedHolder.myVideoplayer.prepareWithThumbnail(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp,
                                    new FrameListener() {
                                        @Override
                                        public void onFrame(Bitmap bitmap, int time, int flag) {
                                            // 只缓存仍属于当前条目的首帧
                                            if (flag == position) {
                                                if (getChatMessages(activity).get(position).noteAnnexList.mp4list != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.size() > 0) {
                                                    ImageCache.getInstance().putBitmap(getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp, bitmap);
                                                    getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time = time;
                                                }
                                            }
                                        }
                                    }, true, position);
                            LogUtils.logInfo(getClass(), "图片还未缓存........");
                        }

                        receivedHolder.myVideoplayer.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {

                                    forwardShowMessagePopup(activity, position, false, "teacher_chat");
                                } else {
                                    forwardShowMessagePopup(activity, position, true, "teacher_chat");

                                }
                                return true;
                            }
                        });
                    } else {
                        receivedHolder.myVideoplayer.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).noteAnnexList == null || getChatMessages(activity).get(position).noteAnnexList.noteFileUrl == null || getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.size() <= 0) {
                        receivedHolder.linearLayoutFile.setVisibility(View.GONE);
                    } else {
                        android.widget.LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(getExpressionCellWidth(activity) * 3 + getMediumPadding(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        receivedHolder.linearLayoutFile.setLayoutParams(params);
                        receivedHolder.linearLayoutFile.setVisibility(View.VISIBLE);

                        if (getChatMessages(activity).get(position).messageText != null
                                && !getChatMessages(activity).get(position).messageText.equals("")) {
                            receivedHolder.textViewLine.setVisibility(View.VISIBLE);
                        } else {
                            if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null
                                    && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl
                                    .size() != 0) {
                                receivedHolder.textViewLine.setVisibility(View.VISIBLE);
                            } else {
                                receivedHolder.textViewLine.setVisibility(View.GONE);
                            }
                        }

                        receivedHolder.imageViewFile.setImageResource(FileIconMapper
                                .getIconRes(getChatMessages(activity)
                                        .get(position).noteAnnexList.noteFileUrl.get(0).fileType));

                        if (getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.get(
                                0).fileName != null) {
                            receivedHolder.textViewFileName.setText(getChatMessages(activity)
                                    .get(position).noteAnnexList.noteFileUrl.get(0).fileName);
                        } else {
                            receivedHolder.textViewFileName.setText("");
                        }
                        if (getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.get(
                                0).fileSize != null) {
                            receivedHolder.textViewFileSize.setText("("
                                    + getChatMessages(activity).get(position).noteAnnexList.noteFileUrl
                                    .get(0).fileSize + ")");
                        } else {
                            receivedHolder.textViewFileSize.setText("(未知)");
                        }

                        receivedHolder.linearLayoutFile
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(
                                                PrivateChatBetweenTeachersActivity.this,
                                                FileDetailActivity.class);
                                        it.putExtra("file", getChatMessages(activity)
                                                .get(position).noteAnnexList.noteFileUrl.get(0));
                                        it.putExtra("commentId", getChatMessages(activity)
                                                .get(position).messageId + "");
                                        it.putExtra("noteId", "");
                                        it.putExtra("messageType", 4);
                                        startActivity(it);
                                    }
                                });


                        receivedHolder.linearLayoutFile.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {
                                    forwardShowMessagePopup(activity, position, false, "teacher_chat");
                                } else {
                                    forwardShowMessagePopup(activity, position, true, "teacher_chat");
                                }
                                return true;
                            }
                        });
                    }
                    break;
                case 6:
                    receivedAudioHolder.imageView.setImageResource(R.drawable.icon_teacher_header_default);
                    if (getChatMessages(activity).get(position).headImg != null
                            && !getChatMessages(activity).get(position).headImg
                            .trim().equals("")) {

                        if (getAvatarBitmap(activity) != null) {
                            receivedAudioHolder.imageView.setImageBitmap(getAvatarBitmap(activity));
                        } else {
                            forwardLoadAvatarImage(activity, getChatMessages(activity)
                                    .get(position).headImg);
                        }
                    }

                    // 日期
                    receivedAudioHolder.textViewTime.setText(getAudioHelper2(activity).formatDate(getChatMessages(activity).get(position).messageTime * 1000L));

                    receivedAudioHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            forwardShowMessagePopup(activity, position, false, "teacher_chat");
                            return true;
                        }
                    });

                    if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 0) {

                        receivedAudioHolder.textViewSecond.setText(getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.get(0).audioTime + "”");

                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getDpConverter(activity).dpToPx(getApplicationContext(), 80.0F) + getChatBubbleMaxWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.get(0).audioTime / 60, getRecordFrame(activity) * 10);
                        receivedAudioHolder.linearLayout.setLayoutParams(params0);
                    } else {
                        receivedAudioHolder.textViewSecond.setText(1 + "”");

                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getDpConverter(activity).dpToPx(getApplicationContext(), 80.0F) + getChatBubbleMaxWidth(activity) / 60, getRecordFrame(activity) * 10);
                        receivedAudioHolder.linearLayout.setLayoutParams(params0);
                    }

                    ImageView RAV = receivedAudioHolder.imageViewPlay;
                    ImageView RAV_ = receivedAudioHolder.imageViewPlayAnimation;
                    // TeacherAudioToggleListener handles playback for received voice-only rows,
                    // with the row position and both icons.
                    receivedAudioHolder.linearLayout.setOnClickListener(new TeacherAudioToggleListener(this, position, RAV, RAV_));
                    break;
            }
            return view;
        }
    }

	private View layoutView;
	// Raw screen coordinates of the last touch on a grid image
	private int recordingValue;
	private boolean stateFlag = false;

	/**
	 * Grid adapter for one message's audio clips. style is the owning row's view type and picks
	 * colors and icons. messageIndex is the row's index in chatMessages, used for the long-press
	 * menu. Playback starts from getView for a clip whose isSelected flag is set, which lets one
	 * clip's completion flag the next clip and rebind to play it.
	 */
	public class AudioAdapter extends BaseAdapter {

		private ArrayList<AudioFile> audioList;
		private int itemHeight;
		private int style;
		private int messageIndex;
		final PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;

		static ArrayList<AudioFile> getAudioList(AudioAdapter adapter) {
			return adapter.audioList;
		}

		static int getStyle(AudioAdapter adapter) {
			return adapter.style;
		}


		public AudioAdapter(Context context, ArrayList<AudioFile> audioFiles, int style, int messageIndex) {
			audioList = audioFiles;
			// Each bubble is 27 dp high and expressionCellWidthSmall wide.
			itemHeight = getDpConverter(PrivateChatBetweenTeachersActivity.this).dpToPx(context, 27.0F);
			this.style = style;
			this.messageIndex = messageIndex;
		}

		public int getCount() {
			if (audioList != null) {
				return audioList.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			if (audioList != null) {
				return audioList.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi") public View getView(int position, View convertView, ViewGroup parent) {
			View audioView;
			AudioHolder viewHolder;
			if (convertView == null) {
				audioView = View.inflate(getApplicationContext(), R.layout.item_audio_chat, null);
				viewHolder = new AudioHolder();
				viewHolder.bubbleLayout = (RelativeLayout) audioView.findViewById(R.id.rl_audio);
				viewHolder.playIcon = (ImageView) audioView.findViewById(R.id.iv_audio);
				viewHolder.animIcon = (ImageView) audioView.findViewById(R.id.iv_audio_);
				viewHolder.durationText = (TextView) audioView.findViewById(R.id.tv_audio_time);
				audioView.setTag(viewHolder);
			} else {
				audioView = convertView;
				viewHolder = (AudioHolder) convertView.getTag();
			}
			// The size is applied on every bind, so recycled cells cannot keep an old size.
			LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(getExpressionCellWidthSmall(PrivateChatBetweenTeachersActivity.this), itemHeight);
			viewHolder.bubbleLayout.setLayoutParams(bubbleParams);
			// style 0 uses the speech look and green duration text; any other style uses the audio
			// look and grey text.
			if (style == 0) {
				viewHolder.bubbleLayout.setBackground(getResources().getDrawable(R.drawable.no_border));
				viewHolder.playIcon.setBackground(getResources().getDrawable(R.drawable.speech));
				viewHolder.animIcon.setBackground(getResources().getDrawable(R.drawable.speech));
				viewHolder.durationText.setTextColor(Color.parseColor("#3D7004"));
			} else {
				viewHolder.bubbleLayout.setBackground(getResources().getDrawable(R.drawable.bg_audio));
				viewHolder.playIcon.setBackground(getResources().getDrawable(R.drawable.audio));
				viewHolder.animIcon.setBackground(getResources().getDrawable(R.drawable.audio));
				viewHolder.durationText.setTextColor(Color.parseColor("#B4B2B2"));
			}
			if (audioList != null && audioList.get(position) != null) {
				viewHolder.durationText.setText(audioList.get(position).audioTime + "\"");
			}

			// Playback starts from getView itself; the flag is cleared once play is called, so a
			// later rebind does not call play again.
			if (audioList.get(position).isSelected) {
				AudioHolder audioHolder = viewHolder;
				// The clip's urlHttp goes to the shared VoiceManager. The callbacks switch between
				// the static icon and the animated icon.
				VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audioList.get(position).urlHttp, new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						audioHolder.playIcon.setVisibility(View.GONE);
						audioHolder.animIcon.setVisibility(View.VISIBLE);
						if (style == 0) {
							forwardStartSpeechAnimation(PrivateChatBetweenTeachersActivity.this, audioHolder.animIcon);
						} else {
							forwardStartAudioPlayAnimation(PrivateChatBetweenTeachersActivity.this, audioHolder.animIcon);
						}
					}
				}, new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						audioHolder.playIcon.setVisibility(View.VISIBLE);
						audioHolder.animIcon.setVisibility(View.GONE);
						return true;
					}

				}, new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						audioHolder.playIcon.setVisibility(View.VISIBLE);
						audioHolder.animIcon.setVisibility(View.GONE);
						// On completion every flag is cleared and the next clip is flagged, then
						// the grid rebinds and plays it. With three clips, finishing clip 0 starts
						// clip 1, and finishing clip 2 ends the chain.
						for (int j = 0; j < audioList.size(); j++) {
							audioList.get(j).isSelected = false;
						}
						if (position < audioList.size() - 1) {
							audioList.get(position + 1).isSelected = true;
							notifyDataSetChanged();
						}
					}
				}, new VoiceManager.StopCallback() {

					@Override
					public void onStop() {
						audioHolder.playIcon.setVisibility(View.VISIBLE);
						audioHolder.animIcon.setVisibility(View.GONE);
					}
				});
				audioList.get(position).isSelected = false;
			}
			// AudioPlayClickListener receives this adapter, the position and the holder so a tap
			// can start or stop playback.
			viewHolder.bubbleLayout.setOnClickListener(new AudioPlayClickListener(this, position, viewHolder));
			viewHolder.bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Only messages whose messageType is not 1 can be forwarded. The boolean tells
					// forwardShowMessagePopup whether the message has non-blank text. Returning
					// true consumes the press so the tap listener does not also run.
					if (((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(messageIndex)).messageType != 1) {
						String msgContent = ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(messageIndex)).messageText;
						if (msgContent == null || msgContent.trim().equals("")) {
							forwardShowMessagePopup(PrivateChatBetweenTeachersActivity.this, messageIndex, false, "teacher_chat");
						} else {
							forwardShowMessagePopup(PrivateChatBetweenTeachersActivity.this, messageIndex, true, "teacher_chat");
						}
					}
					return true;
				}
			});
			return audioView;
		}

		public class AudioHolder {
			RelativeLayout bubbleLayout;
			ImageView playIcon;
			ImageView animIcon;
			TextView durationText;
		}
	}


	/**
	 * Pages the image viewer. images and pageViews are paired by index, and getCount follows
	 * pageViews.
	 */
	public class EmojiPagerAdapter extends PagerAdapter {
		ArrayList<ImageFile> images;
		private List<FrameLayout> pageViews;

		public EmojiPagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> pageViews) {
			this.images = images;
			this.pageViews = pageViews;
		}

		/**
		 * A destroyed page is replaced by a fresh one built with the current pivot, so a page that
		 * comes back is loaded again from scratch.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) pageViews.get(position));
			pageViews.remove(position);

			pageViews.add(position, createPageView(PrivateChatBetweenTeachersActivity.this, getPivotX(PrivateChatBetweenTeachersActivity.this), getPivotY(PrivateChatBetweenTeachersActivity.this)));
		}

		public int getCount() {
			return pageViews.size();
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			// Source order: a local originalUrl is shown as a thumbnail. Otherwise a remote
			// originalImageUrl is shown full size if it is already in the oimage cache; else the
			// big image from bigUrlHttp is loaded. Each load hides the page's spinner once its
			// bitmap arrives.
			if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
				getChatVoiceHelper(PrivateChatBetweenTeachersActivity.this).displayThumbnail(images.get(position).originalUrl, (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap) {
						pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
					}
				});
			} else if (images.get(position).originalImageUrl != null && !images.get(position).originalImageUrl.equals("")) {
				String oimageUrlHttp = images.get(position).originalImageUrl;
				String oimageNameString = oimageUrlHttp.substring(oimageUrlHttp.lastIndexOf("/") + 1, oimageUrlHttp.length());
				LogUtils.logInfo(getClass(), "原图路径:" + oimageUrlHttp);
				File oimageFile = new File(StorageUtil.getDirectory(getApplicationContext(), "oimage") + oimageNameString);
				if (oimageFile.exists()) {
					getChatVoiceHelper(PrivateChatBetweenTeachersActivity.this).displayOriginalImage(oimageUrlHttp, (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
						}
					});
					LogUtils.logInfo(getClass(), "....显示原图....");
				} else {
					LogUtils.logInfo(getClass(), "....不是原图....");
					getChatVoiceHelper(PrivateChatBetweenTeachersActivity.this).displayBigImage(images.get(position).bigUrlHttp, (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
						}
					});
				}
			} else {
				LogUtils.logInfo(getClass(), "....没有原图....");
				getChatVoiceHelper(PrivateChatBetweenTeachersActivity.this).displayBigImage(images.get(position).bigUrlHttp, (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap) {
						pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
					}
				});
			}
			// The page is inserted at index 0 and returned as its own key, which isViewFromObject
			// compares by identity.
			container.addView((View) pageViews.get(position), 0);
			return pageViews.get(position);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Grid of one message's images. The field position is the owning row in chatMessages, while
	 * getView's position parameter is the image index.
	 */
	public class GridImageAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ImageFile> images;

		private int position;

		public GridImageAdapter(Context context, ArrayList<ImageFile> images, int position) {
			this.context = context;
			this.images = images;
			this.position = position;
		}

		public int getCount() {
			if (images != null) {
				return images.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			if (images != null) {
				return images.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			GridImageHolder holder;
			if (convertView == null) {
				holder = new GridImageHolder();
				view = View.inflate(context, R.layout.noteimgitem, null);
				holder.imageView = (ImageView) view.findViewById(R.id.iv_memo_pic);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (GridImageHolder) convertView.getTag();
			}
			// Cells are squares of expressionCellWidth with center crop.
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getExpressionCellWidth(PrivateChatBetweenTeachersActivity.this), getExpressionCellWidth(PrivateChatBetweenTeachersActivity.this));
			holder.imageView.setLayoutParams(params);
			if (images.get(position) != null) {
				// Local images not yet uploaded load from originalUrl; uploaded ones use
				// smallUrlHttp.
				if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
					getChatVoiceHelper(PrivateChatBetweenTeachersActivity.this).displayThumbnail(images.get(position).originalUrl, holder.imageView, null);
				} else {
					getChatVoiceHelper(PrivateChatBetweenTeachersActivity.this).displayImage(images.get(position).smallUrlHttp, holder.imageView);
				}
			}
			// The touch listener only records the raw screen point and returns false, so the click
			// and long-press listeners still run. The click then opens the viewer, zooming out
			// from that point.
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setPivotX(PrivateChatBetweenTeachersActivity.this, (int) event.getRawX());
						setPivotY(PrivateChatBetweenTeachersActivity.this, (int) event.getRawY());
					}
					return false;
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showBigPicture(getPivotX(PrivateChatBetweenTeachersActivity.this), getPivotY(PrivateChatBetweenTeachersActivity.this), images, position);
				}
			});
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Link messages (messageType 1) get no menu from a grid long press. true is
					// returned either way, so the press is consumed.
					if (((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(GridImageAdapter.this.position)).messageType != 1) {
						String msgContent = ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(GridImageAdapter.this.position)).messageText;
						if (msgContent == null || msgContent.trim().equals("")) {
							forwardShowMessagePopup(PrivateChatBetweenTeachersActivity.this, GridImageAdapter.this.position, false, "teacher_chat");
						} else {
							forwardShowMessagePopup(PrivateChatBetweenTeachersActivity.this, GridImageAdapter.this.position, true, "teacher_chat");
						}
					}
					return true;
				}
			});
			return view;
		}

		public class GridImageHolder {
			ImageView imageView; // 笔记图片
		}
	}
}
