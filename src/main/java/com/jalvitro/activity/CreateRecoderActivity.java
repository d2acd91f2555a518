/*
 * Builds and sends a class message from one Android screen: text with emoji and common-phrase
 * suggestions, up to three voice clips, images, a video or attached files, an optional scheduled
 * send time and required-read end time, and separate modes for collecting information and for
 * votes. initViews binds the views and adapters and then calls setupUi, which runs parseIntent to
 * choose the mode from the "what" extra and fill the form from the passed record or a local draft.
 * The send button checks the chosen times, joins the item lists, uploads a picked video or
 * original-size images first, and submitRecord then dispatches on actionType to one request class
 * per mode. Each request callback clears the audioEnabled in-progress flag, shows the result and,
 * on success, posts message 200 to uiHandler, which finishes the activity a second later. Static
 * accessors hand private fields to the anonymous and inner classes, which share imageFiles,
 * audioFiles, videoFile and currentRecord with the activity.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.FileUtils;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PermissionUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.MyVideoPlayer;

import app.db.RecordApi;
import constants.PermissionConstants;
import constants.StorageUtil;
import constants.TempFileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import org.json.JSONObject;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RadioButton;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.util.FileUploader2;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.xwidget.ToastPopup;
import app.media.BooleanListener;
import org.json.JSONArray;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.AdapterView;
import java.util.TimerTask;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.wheel.DatePicker;
import com.jalvitro.wheel.NumPicker;
import com.jalvitro.wheel.TimePicker;
import com.jalvitro.wheel.WheelItem;
import android.widget.Toast;
import com.jalvitro.getdata.ForwardInformationApi;
import com.jalvitro.getdata.InformationUploader;
import com.jalvitro.getdata.NoteUpdater2;
import com.jalvitro.getdata.NoticeSubmitter;
import com.jalvitro.getdata.NoticeUpdater;
import com.jalvitro.getdata.RecordPublishApi;
import com.jalvitro.getdata.ShareMessageApi;
import com.jalvitro.getdata.UpdateNoteInformation;
import com.jalvitro.getdata.VoteForwardRequest;
import com.jalvitro.utils.AndroidUtils;
import com.umeng.analytics.MobclickAgent;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.ListView;
import com.jalvitro.adapter.PhraseAdapter;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.bean.Vote;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.PreferenceHelper;
import app.db.RecordDao;
import app.db.FileRelationDao;
import app.db.PicRelationDao;
import app.db.AudioRelationDao;
import app.db.VideoRelationDao;
import app.db.VoteDao;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import com.jalvitro.utils.TextWatcherAdapter;
import app.db.CommonPhraseDao;
import app.media.RemoveListener;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import com.jalvitro.getdata.PageLogApi;
import android.graphics.Bitmap;
import androidx.viewpager.widget.PagerAdapter;
import com.jalvitro.utils.AnimationUtil;

/**
 * Registering this activity with setOnClickListener(this) in initViews routes those views to the
 * switch on view id in onClick, so a new clickable view needs both a registration there and a case
 * there.
 */
public class CreateRecoderActivity extends BaseActivity implements View.OnClickListener {

    private TextView noTimeText;
    private TextView dayText;
    private TextView readEndTimeText;
    /**
     * Current mode string, first read from the "what" extra. switchMode replaces it with
     * "gather_information" or "vote" and restores initialAction on mode 1; submitRecord,
     * handleBack and the grid adapter all branch on it, so a mode added here needs a branch in
     * each of them.
     */
    private String actionType;
    private RelativeLayout bottomLayout;
    /**
     * Label of the picked time in the wheel popup: two-digit hour, R.string.hour, two-digit
     * minute, R.string.minute. The confirm handler turns it into the shown time by replacing the
     * character 时 with a colon and removing 分.
     */
    private String draftContent;
    /**
     * Gather items joined with "~##~", built in onClick before sending; it is the information text
     * for the gather request types and is written to the "information" column by saveSentNote.
     */
    private String draftTitle;
    private RadioGroup radioGroup;
    private TextView speakText;
    private EditText contentEditText;
    private TextView titleLabel;
    private TextView addVoteItemButton;
    private TextView addGatherItemButton;
    private EditText defaultItemInput;
    private EditText extraEdit;
    /**
     * Sent with every request: "1" while the urgent check box is ticked and "0" after it is
     * unticked.
     */
    private String groupNo = "0";
    private ViewGroup rootView;
    private MyGridView imageGrid;
    /**
     * Holds the "original" flag returned by the image picker, not playback state; when true and
     * images exist, the send button uploads full-size images through uploadOriginalImages before
     * submitting.
     */
    private boolean isAudioPlaying = false;
    private ImageView audioToggleIcon;
    private MyListView audioListView;
    private String audioUrl;
    private ImageButton addButton;
    private MyListView audioList;
    private View bigPicView;
    private MyListView gatherItemList;
    private MyListView fileList;
    private ItemAdapter gatherAdapter;
    private FileListAdapter fileListAdapter;
    private ContentListAdapter contentAdapter;
    private AudioAdapter audioAdapter;
    private ImagePagerAdapter imagePagerAdapter;
    private String audioUrlText;
    /**
     * Clip currently being recorded. startRecording creates it and adds it to audioFiles; the
     * touch handler sets its audioTime and the two stop methods either keep it or remove it from
     * the list.
     */
    AudioFile audioFile;
    /**
     * One Calendar reused by rebuildWheel to split "now plus offset" into year, month, day, hour
     * and minute.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Picked day of month from the time wheel; rebuildWheel and the date listener write it and the
     * confirm handler reads it.
     */
    private int day;
    private int month;
    /**
     * Written into a saved draft: 1 when a scheduled send time exists, 0 otherwise.
     */
    private int selectedTab = 0;
    private RelativeLayout controlLayout;
    private RelativeLayout voteOptionsLayout;
    private RelativeLayout audioContainer;
    private RelativeLayout speakLayout;
    private RelativeLayout pictureLayout;
    private RelativeLayout audioLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout warningLayout;
    private RelativeLayout anchorView;
    private RelativeLayout addLayout;
    private RelativeLayout descLayout;
    private RelativeLayout gatherClearLayout;
    private LinearLayout gatherInfoLayout;
    private RelativeLayout expressionPanel;
    private LinearLayout voteLayout;
    private MyEditText contentEdit;
    private ViewPager expressionPager;
    private RadioGroup expressionIndicator;
    private ViewPager bigPicPager;
    private ImageView helpImage;
    MyVideoPlayer videoPlayer;
    VideoFile videoFile;
    private ImageView recordButton;
    private TextView timeText;
    private TextView contentTextView;
    private TextView warningText;
    private TextView voteCancelText;
    private TextView sendButton;
    private TextView gatherCancelText;
    private CheckBox anonymousCheck;
    private CheckBox urgentCheckBox;
    private TextView durationTextView;
    private ImageView audioPanelIcon;
    private final List<String> gatherItems = new ArrayList<>();
    private final List<String> voteOptions = new ArrayList<>();
    /**
     * Vote mode from VoteTypeActivity (1, 2 or 3, see request code 27 in onActivityResult); sent
     * with the vote requests.
     */
    private int repeatMode = 1;
    /**
     * True when a scheduled send repeats over several days; submitRecord then sends dayCount as
     * manyDay, otherwise 0.
     */
    private boolean enableFlag = false;
    /**
     * Number of days for a repeated scheduled send, set from the number wheel or from the record's
     * manyDay.
     */
    private int dayCount = 1;
    /**
     * Not final because fillFromRecord replaces it with the record's own image list, so edits in
     * the grid then change that list too.
     */
    private ArrayList<ImageFile> imageFiles = new ArrayList<>();
    /**
     * Local row ids of previously saved images removed in the grid; saveSentNote deletes their
     * relation rows after a successful send.
     */
    private final ArrayList<Integer> deletedImageIds = new ArrayList<>();
    private String contentText = "";
    private final ArrayList<AudioFile> audioFiles = new ArrayList<>();
    private AndroidUtils appUtils;
    /**
     * Send-in-progress guard: submitRecord returns at once while it is true, every request
     * callback clears it through setPendingUpload, and handleBack ignores the back key until then.
     */
    private boolean audioEnabled = false;
    /**
     * Scheduled send time in milliseconds; 0 means send immediately. Requests receive it divided
     * by 1000.
     */
    private long recordStartTime;
    private final TextTipHelper tipHelper = new TextTipHelper();
    private final TimeUtils timeUtils = new TimeUtils();
    private Record currentRecord;
    private PopupWindowHelper popupWindowHelper;
    private boolean contentChanged = false;
    /**
     * True between startRecording and either stop method; uiHandler and the record timer check it
     * before touching the countdown.
     */
    private boolean recording = false;
    /**
     * Comma-terminated list of server ids removed while editing, e.g. "12,34,". Removed images add
     * imgId, removed clips audioId and a removed server video mp4Id, and the update requests send
     * the whole string.
     */
    private final StringBuffer deletedMp4Ids = new StringBuffer();
    /**
     * Local ids of removed clips that were already saved; saveSentNote deletes their rows.
     */
    private final ArrayList<Integer> deletedAudioIds = new ArrayList<>();
    /**
     * Offset in milliseconds from now to the earliest time offered by the wheels in rebuildWheel.
     */
    long elapsedTime;
    /**
     * Raw screen x of the last touch on a grid image; the preview grows from and shrinks back to
     * this point, with animY as y.
     */
    private int animX;
    private int animY;
    private Timer recordTimer;
    /**
     * Video picked from the gallery; on send it is uploaded through uploadVideo before
     * submitRecord runs.
     */
    private ImageItem videoItem;
    /**
     * Text index where the current phrase-matching key starts; the selection listener moves it
     * while hasEndTime is true.
     */
    int cursorPosition = 0;
    /**
     * Controls whether selection changes update cursorPosition; it is false while a phrase popup
     * is open so the key start stays fixed.
     */
    boolean hasEndTime = false;
    /**
     * Cleared when a phrase is inserted so the text change caused by the insertion is not matched
     * again; the text watcher sets it back to true after every change.
     */
    boolean cursorAtEnd = true;
    /**
     * Default wheel offset of 40 minutes, used when no earlier start limits the choice.
     */
    long defaultDuration = 40 * 60 * 1000L;
    /**
     * Minimum lead of 30 minutes that the wheel confirm handler demands for both picked times.
     */
    long minDuration = 30 * 60 * 1000L;
    /**
     * Minimum lead of 20 minutes checked again when the send button is pressed, since a picked
     * time may have drawn closer meanwhile.
     */
    long shortDurationMs = 20 * 60 * 1000L;
    /**
     * 10 minutes: the earliest read-end time is the send time plus this, and the invalid-time
     * label appears when end minus start is smaller.
     */
    long maxDurationMillis = 10 * 60 * 1000;
    BubbleTipAnimator bubbleTip = new BubbleTipAnimator();
    private int maxCount;
    /**
     * Despite its name, state of the emoji panel toggle: true means the panel is closed and the
     * next tap on the expression button opens it.
     */
    private boolean canUpload = true;
    /**
     * Seconds left in the current clip, counted down from 60; a clip's length is 60 minus this
     * value when recording stops.
     */
    private int maxSeconds = 60;
    /**
     * Current time in seconds, stamped when sending or saving a draft.
     */
    private int classIdValue;
    private String userId;
    /**
     * Required-read end time in milliseconds from wheel type 1; reset to 0 when the urgent box is
     * unticked.
     */
    private long lastClickTime;
    private String forwardSender;
    /**
     * Vote options joined with "~##~", built in onClick and sent by the vote requests.
     */
    private String lastTitle;
    private boolean isForward;
    private boolean isDraft;

    private String objId;
    private String objType;
    private int classId;
    private int endTime;

    private int currentIndex;
    /**
     * One PopupWindow created in initViews and reused for every phrase suggestion list.
     */
    PopupWindow popupWindow;

    /**
     * Message codes: 1 to 60 update the recording countdown, 0 or less means time ran out, 200
     * finishes the screen and 500 redraws the clip list. For example 7 shows "00:07", 45 shows
     * "00:45" and 60 shows "01:00".
     */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {

        // Runs on the main thread, which is why the timers post here instead of touching views
        // themselves.
        @Override
        public void handleMessage(Message msg) {
            if (isRecording(CreateRecoderActivity.this)) {
                // Only values 1 to 60 are treated as countdown text while recording, so codes 200
                // and 500 fall through to their own checks.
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

            // The countdown reached zero: the clip is fixed at the 60-second maximum and kept
            // through stopRecording2.
            if (msg.what <= 0) {

                audioFile.audioTime = 60;
                stopRecording2();

                return;
            }

            // Sent delayed by one second after a successful send, so the result message stays
            // visible briefly before the screen closes.
            if (msg.what == 200) {
                finish();
                return;
            }

            // Posted every 100 ms by the timer started in startSpeakAnimation.
            if (msg.what == 500) {
                audioAdapter.notifyDataSetChanged(); // 更新列表

            }


        }
    };

    // 供内部类和其他部分访问的静态方法
    static RelativeLayout getVoteOptionsLayout(CreateRecoderActivity activity) {
        return activity.voteOptionsLayout;
    }

    static void callOpenFileList(CreateRecoderActivity activity) {
        activity.openFileList();
    }

    static RelativeLayout getDescLayout(CreateRecoderActivity activity) {
        return activity.descLayout;
    }

    static void callOpenCamera(CreateRecoderActivity activity) {
        activity.openCamera();
    }

    static RelativeLayout getSpeakLayout(CreateRecoderActivity activity) {
        return activity.speakLayout;
    }

    static void callStartSpeakAnimation(CreateRecoderActivity activity, ImageView view, Timer timer) {
        activity.startSpeakAnimation(view, timer);
    }

    static RelativeLayout getControlLayout(CreateRecoderActivity activity) {
        return activity.controlLayout;
    }

    static void callStartRecording(CreateRecoderActivity activity) {
        activity.startRecording();
    }

    static int getDay(CreateRecoderActivity activity) {
        return activity.day;
    }

    static void callShowTimeDialog(CreateRecoderActivity activity, int type) {
        // Opens the date and time wheel: type 1 picks the required-read end, type 2 the scheduled
        // send time with an optional day count.
        activity.rebuildWheel(type);
    }

    static int getEndTime(CreateRecoderActivity activity) {
        return activity.endTime;
    }

    static void callSubmitRecord(CreateRecoderActivity activity, String name, String value) {
        activity.submitRecord(name, value);
    }

    static int getCurrentIndex(CreateRecoderActivity activity) {
        return activity.currentIndex;
    }

    static void callShowPhrasePopup(CreateRecoderActivity activity, ArrayList list, String title) {
        activity.showPhrasePopup(list, title);
    }

    static int getMonth(CreateRecoderActivity activity) {
        return activity.month;
    }

    static void callShowGuideBubbles(CreateRecoderActivity activity) {
        activity.showGuideBubbles();
    }

    static AudioAdapter getAudioAdapter(CreateRecoderActivity activity) {
        return activity.audioAdapter;
    }

    static String getUserId(CreateRecoderActivity activity) {
        return activity.userId;
    }

    static void callStopRecording2(CreateRecoderActivity activity) {
        activity.stopRecording2();
    }

    static RelativeLayout getExpressionPanel(CreateRecoderActivity activity) {
        return activity.expressionPanel;
    }

    static int getClassIdValue(CreateRecoderActivity activity) {
        return activity.classIdValue;
    }

    static void callSwitchMode(CreateRecoderActivity activity, int mode) {
        activity.switchMode(mode);
    }

    static RelativeLayout getGatherClearLayout(CreateRecoderActivity activity) {
        return activity.gatherClearLayout;
    }

    static long getRecordStartTime(CreateRecoderActivity activity) {
        return activity.recordStartTime;
    }

    static void callSaveSentNote(CreateRecoderActivity activity, JSONObject object) {
        activity.saveSentNote(object);
    }

    static TextView getContentTextView(CreateRecoderActivity activity) {
        return activity.contentTextView;
    }

    static TimeUtils getTimeUtils(CreateRecoderActivity activity) {
        return activity.timeUtils;
    }

    static TextView getSendButton(CreateRecoderActivity activity) {
        return activity.sendButton;
    }

    static int getMaxSeconds(CreateRecoderActivity activity) {
        return activity.maxSeconds;
    }

    static TextView getTimeText(CreateRecoderActivity activity) {
        return activity.timeText;
    }

    static int getSelectedTab(CreateRecoderActivity activity) {
        return activity.selectedTab;
    }

    static TextView getVoteCancelText(CreateRecoderActivity activity) {
        return activity.voteCancelText;
    }

    static ArrayList<AudioFile> getAudioFiles(CreateRecoderActivity activity) {
        return activity.audioFiles;
    }

    static TextView getSpeakText(CreateRecoderActivity activity) {
        return activity.speakText;
    }

    static CheckBox getUrgentCheckBox(CreateRecoderActivity activity) {
        return activity.urgentCheckBox;
    }

    static TextView getNoTimeText(CreateRecoderActivity activity) {
        return activity.noTimeText;
    }

    static RelativeLayout getLayerLayout(CreateRecoderActivity activity) {
        return activity.layerLayout;
    }

    static RelativeLayout getWarningLayout(CreateRecoderActivity activity) {
        return activity.warningLayout;
    }

    static TextView getWarningText(CreateRecoderActivity activity) {
        return activity.warningText;
    }

    /**
     * Builds the attach menu popup. Camera, album and video go through requestPermissions with
     * codes 3, 2 and 29, and onPermissionGranted continues with takePhoto, openImagePicker or
     * openCamera once granted.
     */
    private void showAddMenu() {
        View popupView = View.inflate(getApplicationContext(), R.layout.pop_class_notify_add_pic, null);
        popupWindowHelper.reset();
        popupView.findViewById(R.id.tv_pop_class_notify_add_pic_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();
                // Request code 3 returns through onPermissionGranted to takePhoto.
                requestPermissions(new String[]{PermissionConstants.CAMERA}, 3,
                        getResources().getString(R.string.permission_camera));
            }
        });
        popupView.findViewById(R.id.tv_pop_class_notify_add_pic_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();
                // From Android 13 (TIRAMISU) the per-media read permission replaces the storage
                // permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    //版本大于等于13
                    requestPermissions(new String[]{PermissionConstants.READ_MEDIA_IMAGES}, 2,
                            getResources().getString(R.string.permission_album));
                } else {
                    requestPermissions(new String[]{PermissionConstants.WRITE_EXTERNAL_STORAGE,
                                    PermissionConstants.READ_EXTERNAL_STORAGE}, 2,
                            getResources().getString(R.string.permission_album));
                }

            }
        });
        TextView addFileView = (TextView) popupView.findViewById(R.id.tv_pop_class_notify_add_file);
        addFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();
                openFileList();
            }
        });
        TextView addVideoView = (TextView) popupView.findViewById(R.id.tv_pop_class_notify_add_video);
        addVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();

                // 根据系统版本选择上传的文件权限
                ArrayList<String> unGrantedPermissions = new ArrayList<>();

                // 摄像头权限
                if (!PermissionUtils.hasPermission(CreateRecoderActivity.this, PermissionConstants.CAMERA)) {
                    // Only permissions not yet held are collected, so the camera opens directly
                    // when nothing is missing.
                    unGrantedPermissions.add(PermissionConstants.CAMERA);
                }

                // 录音权限
                if (!PermissionUtils.hasPermission(CreateRecoderActivity.this, PermissionConstants.RECORD_AUDIO)) {
                    unGrantedPermissions.add(PermissionConstants.RECORD_AUDIO);
                }

                // 存储权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // 版本大于等于13
                    if (!PermissionUtils.hasPermission(CreateRecoderActivity.this, PermissionConstants.READ_MEDIA_VIDEO)) {
                        unGrantedPermissions.add(PermissionConstants.READ_MEDIA_VIDEO);
                    }
                } else {
                    if (!PermissionUtils.hasPermission(CreateRecoderActivity.this, PermissionConstants.READ_EXTERNAL_STORAGE)) {
                        unGrantedPermissions.add(PermissionConstants.READ_EXTERNAL_STORAGE);
                    }
                }

                if (!unGrantedPermissions.isEmpty()) {
                    String msg = "";
                    // The explanation names the camera when it is missing, audio when only
                    // recording is missing, and falls back to the camera text when only storage is
                    // missing.
                    if (unGrantedPermissions.contains(PermissionConstants.CAMERA)) {
                        msg = getString(R.string.permission_camera);
                    } else if (unGrantedPermissions.contains(PermissionConstants.RECORD_AUDIO)) {
                        msg = getString(R.string.permission_audio);
                    } else {
                        msg = getString(R.string.permission_camera);
                    }
                    // Request code 29 leads to openCamera through onPermissionGranted.
                    requestPermissions(unGrantedPermissions.toArray(new String[0]), 29,
                            msg);
                } else {
                    openCamera();
                }
            }
        });

        TextView gatherInfoView = (TextView) popupView.findViewById(R.id.tv_pop_class_notify_add_pic_gather_information);
        gatherInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 2 switches the form to information collection; switchMode also clears the
                // lists.
                switchMode(2);
                popupWindowHelper.dismiss();
            }
        });
        TextView voteView = (TextView) popupView.findViewById(R.id.tv_pop_class_notify_add_pic_vote);
        voteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMode(3);
                popupWindowHelper.dismiss();
            }
        });
        // Collecting information and voting are offered only on a fresh "add" with no images yet.
        if (!actionType.equals("add") || imageFiles.size() > 0) {
            gatherInfoView.setVisibility(View.GONE);
            voteView.setVisibility(View.GONE);
        }

        // 如果已选择图片，不显示添加文件和添加视频选项
        if (imageFiles.size() == 0 && (actionType.equals("add")
                || actionType.equals("note")
                || actionType.equals("update"))) {
            addFileView.setVisibility(View.VISIBLE);
            addVideoView.setVisibility(View.VISIBLE);
        } else {
            addFileView.setVisibility(View.GONE);
            addVideoView.setVisibility(View.GONE);
        }
        popupView.findViewById(R.id.tv_pop_class_notify_add_pic_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();
            }
        });
        // The dismiss listener sets the window alpha back to 1 when the popup closes.
        popupWindowHelper.showAtLocation(popupView, rootView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                appUtils.setWindowAlpha(CreateRecoderActivity.this, 1f);
            }
        });
    }

    /**
     * Starts the system camera writing into the temporary folder. The file name is stored in
     * TempFileHolder.fileName so request code 3 in onActivityResult can find the photo.
     */
    private void takePhoto() {
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        // The name is the current time in milliseconds plus ".jpg", e.g. "1700000000000.jpg".
        TempFileHolder.fileName = String
                .valueOf(System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CreateRecoderActivity.this,
                    "com.jalvitro.fileprovider",
                    new File(StorageUtil.getDirectory(this, "temporary"), TempFileHolder.fileName)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageUtil.getDirectory(this, "temporary"), TempFileHolder.fileName)));

        }

        startActivityForResult(intent, 3);
    }

    /**
     * Discard path for a clip: after stopping the recorder it removes the clip from audioFiles.
     * Used when the clip is shorter than one second or the touch is cancelled.
     */
    private void stopRecording() {
        recording = false;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        VoiceManager.getInstance(
                this.getApplicationContext()).stopRecording();
        recordButton.setPressed(false);
        audioFile.isRecoding = false;
        speakText.setText(getResources().getString(R.string.press_and_speak));
        // When no clips remain the text box and voice button return, and the audio panel hides
        // unless the speak panel is visible.
        if (audioFiles != null && audioFiles.size() > 0) {
            audioFiles.remove(audioFile);
            audioAdapter.notifyDataSetChanged();

            if (audioFiles.size() == 0) {
                contentEdit.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
                audioList.setVisibility(View.GONE);
                if (speakLayout.getVisibility() == View.GONE) {
                    audioLayout.setVisibility(View.GONE);
                }
            }
        }

        // Resets the countdown so the next clip starts at 60 seconds.
        maxSeconds = 60;
    }

    /**
     * Shown by stopRecording2 when the recorded file is missing or empty.
     */
    private void showPermissionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(),
                R.layout.dialog_check_permission, null);
        view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses only if the dialog is still showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);

        // The custom view is set on the window after show, when the window content exists.
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    /**
     * 确认从后退时弹出
     */
    private void showConfirmBackDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(),
                R.layout.dialog_confirm_back, null);
        TextView contentTip = (TextView) view.findViewById(R.id.tv_dialog_content);
        contentTip.setText(getResources().getString(R.string.whether_save));
        TextView cancelText = (TextView) view.findViewById(R.id.tv_cancle);
        cancelText.setText(getResources().getString(R.string.without_reservation));
        cancelText.setOnClickListener(new View.OnClickListener() {

            //不保存的时候
            @Override
            public void onClick(View v) {
                // Discard path: the clip files are deleted, then any loaded draft row, and the
                // screen closes.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 删除一些保存的文件
                new Thread() {
                    @Override
                    public void run() {

                        // Each clip is deleted by its urlHttp, which holds the generated file name
                        // such as "1700000000.amr".
                        for (int i = 0; i < audioFiles.size(); i++) {
                            // 删除所有音频文件
                            new FileUtils().deleteFile(audioFiles.get(i).urlHttp);
                        }

                        super.run();
                    }
                }.run();
                // localRecord is true only when loadRecordFromDb found a saved draft for this
                // target.
                if (isLocalRecord(CreateRecoderActivity.this)) { // 如果记录存在，则需要删除记录再返回页面
                    new RecordApi(CreateRecoderActivity.this.getApplicationContext()).deleteRecord(
                            getUserId(CreateRecoderActivity.this),
                            getRecord(CreateRecoderActivity.this).objId,
                            getRecord(CreateRecoderActivity.this).objType);
                }
                finish();
            }
        });
        TextView okText = (TextView) view.findViewById(R.id.tv_ok);
        okText.setText(getResources().getString(R.string.reserve));

        okText.setOnClickListener(new View.OnClickListener() {
            // 点击保存的时候
            @Override
            public void onClick(View v) {
                // Stamps the draft with the current time in seconds.
                setClassIdValue(CreateRecoderActivity.this, (int) (System.currentTimeMillis() / 1000));

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The old draft row is removed before saveRecord writes the current form.
                if (isLocalRecord(CreateRecoderActivity.this)) {
                    new RecordApi(CreateRecoderActivity.this.getApplicationContext()).deleteRecord(
                            getUserId(CreateRecoderActivity.this),
                            getRecord(CreateRecoderActivity.this).objId,
                            getRecord(CreateRecoderActivity.this).objType);
                }
                // Marks the draft as timed when a scheduled send time exists.
                if (recordStartTime > 0) {
                    selectedTab = 1;
                } else {
                    selectedTab = 0;
                }
                // Saves the target, time stamp, class name, timing flag, send time in seconds,
                // text, clips and video.
                new RecordApi(CreateRecoderActivity.this.getApplicationContext()).saveRecord(getUserId(CreateRecoderActivity.this),
                        getRecord(CreateRecoderActivity.this).classId,
                        getRecord(CreateRecoderActivity.this).objId,
                        getRecord(CreateRecoderActivity.this).objName,
                        getRecord(CreateRecoderActivity.this).objType,
                        getClassIdValue(CreateRecoderActivity.this),
                        classNameValue,
                        selectedTab,
                        (int) (recordStartTime / 1000),
                        null,
                        contentText,
                        audioFiles,
                        videoFile);
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    /**
     * Builds one preview page: a FrameLayout whose child 0 is a ZoomImageView tagged "loading" and
     * child 1 a hidden ProgressBar. showBigPicture and ImagePagerAdapter reach both by these child
     * indexes. The two arguments are the pivot handed to hideBigPicView.
     */
    private FrameLayout createLoadingView(final int startIndex, final int objectIndex) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        FrameLayout loadingContainer = new FrameLayout(getApplicationContext());

        loadingContainer.setLayoutParams(layoutParams);
        ZoomImageView photoView = new ZoomImageView(this, new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {

                // Tapping the image only updates progress while isPreviewShowing reports true.
                if (isPreviewShowing(CreateRecoderActivity.this)) {
                    // A tap hides the preview, shrinking it toward the pivot this page was built
                    // with.
                    hideBigPicView(startIndex, objectIndex);
                }

            }
        });

        // The pager shows the progress bar for a page unless this tag equals "show".
        photoView.setTag("loading");
        loadingContainer.addView(photoView);

        ProgressBar progressBar = new ProgressBar(this);
        // Hidden at first; page selection decides whether it shows.
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(layoutParams);
        loadingContainer.addView(progressBar);
        return loadingContainer;
    }
	/**
	 * Request code for the image picker, matched by case 2 in onActivityResult.
	 */
	private static final int IMAGE_PICKER = 2;
	private RelativeLayout hintLayout;
	private String classIds;
	private String studentIds;
	private String teacherIds;
	private ImageButton actionButton;
	/**
	 * Inner adapter over voteOptions for the extra vote option rows.
	 */
	private FileListAdapter voteAdapter;
	private RelativeLayout recordLayout;
	/**
	 * Adapter from another package for the attached-files list, created on first use by
	 * refreshImageGrid.
	 */
	private com.jalvitro.adapter.FileListAdapter fileAdapter;
	private ImageView audioPlayIcon;
	private RelativeLayout audioPanelLayout;
	private ImagePagerAdapter pagerAdapter;
	/**
	 * Mode from the intent, kept so switchMode(1) can return to it after trying gather or vote
	 * mode.
	 */
	private String initialAction;
	/**
	 * Class name from the "name" extra, used as title and saved with drafts.
	 */
	private String classNameValue;
	private ImageLoaderHelper imageLoaderHelper;
	private boolean hasChanged = false;
	/**
	 * True after loadRecordFromDb found a draft; discarding, saving or sending then deletes or
	 * updates that draft.
	 */
	private boolean localRecord = false;
	// 40, 30, 20 and 10 minutes in milliseconds
	long fortyMinutes = 2400000L;
	long thirtyMinutes = 1800000L;
	long twentyMinutes = 1200000L;
	long tenMinutes = 600000L;
	/**
	 * True while the preview is open; onBackPressed and page taps check it before hiding.
	 */
	private boolean previewShowing = false;

	/**
	 * Indicator dot for the preview pager: 10 by 10 pixels with a 10-pixel left margin and no
	 * button graphic.
	 */
	private RadioButton createRadioButton() {
		ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 0, 0, 0);
		RadioButton rb = new RadioButton(getApplicationContext());
		rb.setLayoutParams(params);
		rb.setBackgroundResource(R.drawable.bg_radiobutton);
		rb.setButtonDrawable(null);
		return rb;
	}

	static ViewGroup getRootGroup(CreateRecoderActivity activity) {
		return activity.rootView;
	}

	/**
	 * Smaller indicator dot for emoji pages: 6 dp square with a 10 dp left margin, converted to
	 * pixels through appUtils.
	 */
	private RadioButton createSmallRadioButton() {
		ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(appUtils.dpToPx(this, 6.0F), appUtils.dpToPx(this, 6.0F));
		params.setMargins(appUtils.dpToPx(this, 10.0F), 0, 0, 0);
		RadioButton rb = new RadioButton(getApplicationContext());
		rb.setLayoutParams(params);
		rb.setBackgroundResource(R.drawable.bg_radiobutton1);
		rb.setButtonDrawable(null);
		return rb;
	}

	static ArrayList getDeletedAudioIds(CreateRecoderActivity activity) {
		return activity.deletedAudioIds;
	}

	static AndroidUtils getAppUtils(CreateRecoderActivity activity) {
		return activity.appUtils;
	}

	// Asks before removing the attached video; the listener gets whether it was removed
	private void showDeleteVideoDialog(BooleanListener listener) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(), R.layout.dialog_confirm_delete_video, null);
		view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// Removing the video shows the image grid again and hides the player.
				CreateRecoderActivity.getImageGrid(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
				CreateRecoderActivity.this.videoPlayer.setVisibility(View.GONE);
				VideoFile file = CreateRecoderActivity.this.videoFile;
				if (file != null) {
					String mp4UrlHttp = file.mp4UrlHttp;
					// A video already on the server has its mp4Id queued in deletedMp4Ids so
					// update requests remove it; clearing mp4UrlHttp makes the empty-content check
					// stop counting it.
					if (mp4UrlHttp != null && !mp4UrlHttp.equals("")) {
						CreateRecoderActivity.getDeletedMp4Ids(CreateRecoderActivity.this).append(CreateRecoderActivity.this.videoFile.mp4Id)
								.append(",");
						CreateRecoderActivity.this.videoFile.mp4UrlHttp = null;
					}
				}
				// The player is told true before the local file is removed.
				listener.onResult(true);
				VideoFile current = CreateRecoderActivity.this.videoFile;
				// A locally recorded video file is deleted on a background thread, after which
				// videoFile is cleared so sending no longer includes it.
				if (current != null && current.originalUrl != null) {
					new Thread() {
						@Override
						public void run() {
							File file = new File(CreateRecoderActivity.this.videoFile.originalUrl);
							if (file.exists()) {
								file.delete();
							}
							CreateRecoderActivity activity = CreateRecoderActivity.this;
							activity.videoFile.originalUrl = null;
							activity.videoFile = null;
						}
					}.start();
				}
			}
		});
		view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// Cancelling reports false so the player keeps the video.
				listener.onResult(false);
			}
		});
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);
	}

	static StringBuffer getDeletedMp4Ids(CreateRecoderActivity activity) {
		return activity.deletedMp4Ids;
	}

	static FileListAdapter getVoteAdapter(CreateRecoderActivity activity) {
		return activity.voteAdapter;
	}

	// Shrinks the big picture view towards the given point, then hides it
	private void hideBigPicView(int pivotX, int pivotY) {
		// Cleared before the animation, so a back press during the 500 ms shrink goes to
		// handleBack instead of starting another hide.
		this.previewShowing = false;
		// Scales both axes from 1 to 0 around the absolute pivot, the point the preview grew from.
		Animation animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		animation.setDuration(500L);
		bigPicView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// After the animation the view is hidden and its dots removed, because
				// showBigPicture adds one dot per image each time it opens.
				CreateRecoderActivity.getBigPicView(CreateRecoderActivity.this).setVisibility(View.GONE);
				CreateRecoderActivity.getRadioGroup(CreateRecoderActivity.this).removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	static ArrayList getDeletedImageIds(CreateRecoderActivity activity) {
		return activity.deletedImageIds;
	}

	static View getBigPicView(CreateRecoderActivity activity) {
		return activity.bigPicView;
	}

	/**
	 * Opens the file chooser with the number already attached as "selected"; request code 30
	 * appends the result to currentRecord.noteFileUrl.noteFileUrl.
	 */
	private void openFileList() {
		ArrayList<NormalFile> selectedPicList = currentRecord.noteFileUrl.noteFileUrl;
		// A null list counts as zero attached files.
		int size = selectedPicList == null ? 0 : selectedPicList.size();
		Intent intent = new Intent(this, FileListActivity.class);
		intent.putExtra("multiple", true);
		intent.putExtra("selected", size);
		startActivityForResult(intent, 30);
	}

	static MyEditText getContentEdit(CreateRecoderActivity activity) {
		return activity.contentEdit;
	}

	static ViewPager getBigPicPager(CreateRecoderActivity activity) {
		return activity.bigPicPager;
	}

	private void openCamera() {
		// The camera activity returns a "video-path" extra under request code 29.
		startActivityForResult(new Intent(this, MyCameraActivity.class), 29);
	}

	static ItemAdapter getGatherAdapter(CreateRecoderActivity activity) {
		return activity.gatherAdapter;
	}

	static TextTipHelper getTipHelper(CreateRecoderActivity activity) {
		return activity.tipHelper;
	}

	/**
	 * Opens the gallery picker with the current image count; add, note and update allow up to 9
	 * and videos, other modes one image.
	 */
	private void openImagePicker() {
		Intent intent = new Intent();
		intent.setClass(this, ImageGridActivity2.class);
		intent.putExtra("size", imageFiles.size());
		intent.putExtra("showOriginalButton", true);

		if (actionType.equals("add") || actionType.equals("note")) {
			intent.putExtra("showVideos", true);
			intent.putExtra("max", 9);
		} else if (actionType.equals("update")) {
			intent.putExtra("showVideos", true);
			intent.putExtra("max", 9);
		} else {
			intent.putExtra("max", 1);
		}
		// Results arrive in onActivityResult under IMAGE_PICKER (2).
		startActivityForResult(intent, IMAGE_PICKER);
	}

	static Handler getUiHandler(CreateRecoderActivity activity) {
		return activity.uiHandler;
	}

	static String getActionType(CreateRecoderActivity activity) {
		return activity.actionType;
	}

	/**
	 * Reads the intent and prepares the form for the chosen mode. Title comes from the "name"
	 * extra, else the record's objName. Exceptions are swallowed, so a bad intent leaves the form
	 * as initViews set it.
	 */
	private void parseIntent() {
		try {
			Intent intent = getIntent();
			// what: add, update, note, information, modify_gather_information, modify_vote, forward_vote
			actionType = initialAction = intent.getStringExtra("what");
			classNameValue = intent.getStringExtra("name");
			currentRecord = (Record) intent.getSerializableExtra("record");
			if (classNameValue != null && !classNameValue.equals("")) {
				titleLabel.setText(classNameValue);
			} else if (currentRecord != null && currentRecord.objName != null) {
				titleLabel.setText(currentRecord.objName);
			}
			// "add" fills the form only when a local draft exists; every other listed mode fills
			// it from the passed record after adjusting the layout.
			switch (actionType) {
				case "add":
					loadRecordFromDb();
					break;
				case "update":
					fillFromRecord();
					return;
				case "note"://转发为通知
					// Forwarding as a notice hides the scheduled-send rows.
					noTimeText.setVisibility(View.GONE);
					timeLayout.setVisibility(View.GONE);
					controlLayout.setVisibility(View.GONE);

					// Target ids for the forward; ShareMessageApi sends them in submitRecord.
					classIds = intent.getStringExtra("classIds");
					studentIds = intent.getStringExtra("studentIds");
					teacherIds = intent.getStringExtra("teacherIds");

					fillFromRecord();
					return;
				case "modify_gather_information":// 修改采集信息
				case "information":// 添加采集信息
					// Both gather modes replace the sign description with the gather inputs and
					// hide the cancel action, so these modes cannot switch back.
					descLayout.setVisibility(View.GONE);
					gatherInfoLayout.setVisibility(View.VISIBLE);
					gatherCancelText.setVisibility(View.GONE);
					contentEdit.setHint(getResources().getString(R.string.enter_title));

					classIds = intent.getStringExtra("classIds");
					fillFromRecord();
					return;
				case "modify_vote":
				case "forward_vote":
					// Both vote modes show the vote inputs and the mode selector and hide the
					// cancel action.
					descLayout.setVisibility(View.GONE);
					voteLayout.setVisibility(View.VISIBLE);
					voteOptionsLayout.setVisibility(View.VISIBLE);
					voteCancelText.setVisibility(View.GONE);
					contentEdit.setHint(getResources().getString(R.string.enter_vote_topic));
					classIds = intent.getStringExtra("classIds");
					fillFromRecord();
					return;
				default:
					break;
			}
		} catch (Exception ignored) {
		}
	}

	static ImageButton getActionButton(CreateRecoderActivity activity) {
		return activity.actionButton;
	}

	static int getAnimX(CreateRecoderActivity activity) {
		return activity.animX;
	}

	// Fetches storage keys for the picked images, uploads the new ones and then sends their keys
	private void uploadOriginalImages(String fileNames) {
		// Asks the server for upload keys for a comma-joined list of names such as "a.jpg,b.jpg,",
		// sending the app version and the time in seconds.
		new ImageKeyApi(this).getImageKey(fileNames, appUtils.getVersionName(this), (int) (System.currentTimeMillis() / 1000L), new ImageKeyApi.ImageKeyCallback() {
			@Override
			public void onStart() {
				// The layer view swallows every touch while the waiting dialog is up and hides
				// when the dialog is dismissed.
				CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
				CreateRecoderActivity activity = CreateRecoderActivity.this;
				activity.showDialog(activity.getString(R.string.sending_wait),
						new ToastPopup.DismissCallback() {
					@Override
					public void dismiss() {
						CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// responseStatus 0 is the success value every reply in this screen is checked
					// against.
					if (object.optInt("responseStatus") == 0) {
						LogUtils.logInfo(getClass(), "\u83b7\u53d6\u6587\u4ef6key =" + object);
						JSONArray array = object.optJSONObject("responseData").optJSONArray("imageKeyArray");
						// Each returned entry is matched to the image with the same fileName; the
						// image then takes fileInfo.fileName as key and fileInfo.fileKey as token.
						for (int i = 0; i < array.length(); i++) {
							String fileName = array.optJSONObject(i).optString("fileName");
							for (int j = 0; j < CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this).size(); j++) {
								if (fileName.equals(((ImageFile) CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this).get(j)).fileName)) {
									((ImageFile) CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this).get(j)).key = array.optJSONObject(i)
											.optJSONObject("fileInfo").optString("fileName");
									((ImageFile) CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this).get(j)).token = array.optJSONObject(i)
											.optJSONObject("fileInfo").optString("fileKey");
									break;
								}
							}
						}
						// Uploads the images, and complete() runs once the uploader has finished
						// them.
						FileUploader2.getInstance().uploadImages(CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this), new FileUploader2.OnCompleteListener() {
							@Override
							public void complete() {
								JSONArray array = new JSONArray();
								// Any new image whose statu is not 1 aborts with a failure
								// message; otherwise the keys and sizes of new images form a JSON
								// array such as [{"fileKey":"k1","fileSize":2048}].
								for (int i = 0; i < CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this).size(); i++) {
									if (((ImageFile) CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this).get(i)).isNew) {
										if (((ImageFile) CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this).get(i)).statu
												!= 1) {
											CreateRecoderActivity.this.showDialogMessage(2,
													"\u90e8\u5206\u539f\u56fe\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
											return;
										}
										try {
											JSONObject object = new JSONObject();
											object.put("fileKey",
													((ImageFile) CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this)
													.get(i)).key);
											object.put("fileSize",
													((ImageFile) CreateRecoderActivity.getImageFiles(CreateRecoderActivity.this)
													.get(i)).fileSize);
											array.put(object);
										} catch (Exception ignored) {
										}
									}
								}
								// The array travels as submitRecord's first argument, which every
								// request receives in its forwardChatTime slot.
								CreateRecoderActivity.callSubmitRecord(CreateRecoderActivity.this, array.toString(), "");
							}
						});
						return;
					}
					// A non-zero status logs the server's error and shows the failure message with
					// status 2.
					LogUtils.logInfo(getClass(), "\u83b7\u53d6key\u5931\u8d25: " + ResponseUtil.getErrorMessage(object));
					CreateRecoderActivity.this.showDialogMessage(2,
							"\u539f\u56fe\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "\u83b7\u53d6key\u5f02\u5e38: " + e.getMessage());
					CreateRecoderActivity.this.showDialogMessage(2,
							"\u539f\u56fe\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
				}
			}

			@Override
			public void onError() {
				// A request failure shows the no-network tip in the warning bar.
				CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this)
						.showTip(CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
						CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
						CreateRecoderActivity.this.getResources().getString(R.string.no_network));
			}
		});
	}

	static ImageItem getVideoItem(CreateRecoderActivity activity) {
		return activity.videoItem;
	}

	static int getAnimY(CreateRecoderActivity activity) {
		return activity.animY;
	}

	// Fetches a storage key for the picked video, uploads it and then sends its key
	private void uploadVideo(String fileName) {
		// Gets an upload key for the single video name, then uploads the file and submits a record
		// describing it.
		new ImageKeyApi(this).getImageKey(fileName, appUtils.getVersionName(this), (int) (System.currentTimeMillis() / 1000L), new ImageKeyApi.ImageKeyCallback() {
			@Override
			public void onStart() {
				CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
				CreateRecoderActivity activity = CreateRecoderActivity.this;
				activity.showDialog(activity.getString(R.string.sending_wait),
						new ToastPopup.DismissCallback() {
					@Override
					public void dismiss() {
						CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.optInt("responseStatus") == 0) {
						LogUtils.logInfo(getClass(), "\u83b7\u53d6\u6587\u4ef6key =" + object);
						JSONArray array = object.optJSONObject("responseData").optJSONArray("imageKeyArray");
						// Entry 0 of imageKeyArray gives the key (fileInfo.fileName) and token
						// (fileInfo.fileKey).
						CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this).key = array.optJSONObject(0)
								.optJSONObject("fileInfo").optString("fileName");
						CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this).token = array.optJSONObject(0)
								.optJSONObject("fileInfo").optString("fileKey");
						FileUploader2.getInstance().uploadImage(CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this), new FileUploader2.OnResultListener() {
							@Override
							public void onResult(boolean success) {
								if (success) {
									JSONArray videoArray = new JSONArray();
									try {
										JSONObject videoObject = new JSONObject();
										videoObject.put("fileKey", CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this).key);
										// fileType "3" marks the entry as video in the submitted
										// JSON.
										videoObject.put("fileType", "3");
										videoObject.put("fileName", fileName);
										videoObject.put("fileSize",
												CreateRecoderActivity.getVideoItem(CreateRecoderActivity.this).videoSize);
										// The suffix is the text after the last dot: "clip.mp4"
										// gives "mp4", and a name without a dot gives the whole
										// name because lastIndexOf returns -1.
										videoObject.put("fileSuffix", fileName.substring(fileName.lastIndexOf(".") + 1));
										videoArray.put(videoObject);
									} catch (Exception ignored) {
									}
									// The video array goes in as submitRecord's second argument,
									// the forwardReceiver slot of the requests.
									CreateRecoderActivity.callSubmitRecord(CreateRecoderActivity.this, "", videoArray.toString());
									return;
								}
								LogUtils.logInfo(getClass(), "\u4e0a\u4f20\u4e03\u725b\u5931\u8d25:");
								// A failed upload shows a failure message and nothing is
								// submitted.
								CreateRecoderActivity.this.showDialogMessage(2,
										"\u89c6\u9891\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
							}
						});
						return;
					}
					LogUtils.logInfo(getClass(), "\u83b7\u53d6key\u5931\u8d25: " + ResponseUtil.getErrorMessage(object));
					CreateRecoderActivity.this.showDialogMessage(2,
							"\u89c6\u9891\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
				} catch (Exception e) {
					LogUtils.logInfo(getClass(), "\u83b7\u53d6key\u5f02\u5e38: " + e.getMessage());
					CreateRecoderActivity.this.showDialogMessage(2,
							"\u89c6\u9891\u4e0a\u4f20\u5931\u8d25, \u8bf7\u91cd\u65b0\u4e0a\u4f20");
				}
			}

			@Override
			public void onError() {
				CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this)
						.showTip(CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
						CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
						CreateRecoderActivity.this.getResources().getString(R.string.no_network));
			}
		});
	}

	static ImageLoaderHelper getImageLoaderHelper(CreateRecoderActivity activity) {
		return activity.imageLoaderHelper;
	}

	static void setCanUpload(CreateRecoderActivity activity, boolean canUpload) {
		activity.canUpload = canUpload;
	}

	// Uses the locally saved copy of the record when there is one
	private void loadRecordFromDb() {
		RecordApi recordApi = new RecordApi(getApplicationContext());
		// Looks up a draft by user id and the target's objId and objType from the passed record.
		Record record = recordApi.findRecord(userId, currentRecord.objId, currentRecord.objType);
		if (record != null) {
			// Marks that a draft exists so discarding, saving or sending can delete or update it.
			localRecord = true;
			this.currentRecord = record;
			fillFromRecord();
		}
	}

	static boolean isLocalRecord(CreateRecoderActivity activity) {
		return activity.localRecord;
	}

	static void setRecordingAudio(CreateRecoderActivity activity, boolean recording) {
		activity.recording = recording;
	}

	static boolean getCanUpload(CreateRecoderActivity activity) {
		return activity.canUpload;
	}

	static void setClassIdValue(CreateRecoderActivity activity, int classIdValue) {
		activity.classIdValue = classIdValue;
	}

	private void refreshImageGrid() {
		// The image grid shows only while fewer than 9 files are attached.
		if (currentRecord.noteFileUrl.noteFileUrl.size() < 9) {
			imageGrid.setVisibility(View.VISIBLE);
		} else {
			imageGrid.setVisibility(View.GONE);
		}
		// The files adapter is created once and later only given the updated list.
		if (fileAdapter == null) {
			fileAdapter = new com.jalvitro.adapter.FileListAdapter(this,
					currentRecord.noteFileUrl.noteFileUrl, currentRecord.noteID);
			fileList.setAdapter(fileAdapter);
		} else {
			fileAdapter.updateFiles(currentRecord.noteFileUrl.noteFileUrl);
		}
	}
    private RelativeLayout noteLayout;
    private int gatherCount;
    private int elapsedSeconds;
    private TextView recordTipText;
    private int selectedIndex;
    private String noteId;
    private int audioDuration;
    private int anonymous;
    private boolean checkFiles = false;
    long recordTime = 600000L;

    static boolean isRecording(CreateRecoderActivity activity) {
        return activity.recording;
    }

    static void setDayCount(CreateRecoderActivity activity, int count) {
        // Writes dayCount, the number of repeat days.
        activity.dayCount = count;
    }

    /**
     * Attaches ContentListAdapter to the image grid. The cell after the last image is the add
     * cell, which opens the attach menu; other cells open the preview at the last touch point.
     */
    private void initMediaGrid() {
        this.contentAdapter = new ContentListAdapter();
        this.imageGrid.setAdapter(this.contentAdapter);
        this.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                appUtils.hideKeyboard(CreateRecoderActivity.this);
                speakLayout.setVisibility(View.GONE);
                // Runs 50 ms later, after the keyboard hide request and the speak panel change.
                getUiHandler(CreateRecoderActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (position == getImageFiles(CreateRecoderActivity.this).size()) {
                            showAddMenu();
                            return;
                        }
                        CreateRecoderActivity activity = CreateRecoderActivity.this;
                        activity.showBigPicture(getAnimX(activity),
                                getAnimY(CreateRecoderActivity.this),
                                getImageFiles(CreateRecoderActivity.this), position);
                    }
                }, 50L);
            }
        });
    }

    static boolean isPreviewShowing(CreateRecoderActivity activity) {
        return activity.previewShowing;
    }

    static void setHasDayLimit(CreateRecoderActivity activity, boolean enabled) {
        // Writes enableFlag, which turns the multi-day repeat on or off.
        activity.enableFlag = enabled;
    }

    /**
     * Copies a record, from the intent or a draft, into the form and the shared lists. It must run
     * after initViews has created the adapters it notifies.
     */
    private void fillFromRecord() {
        anonymous = currentRecord.isSignature;
        // isSignature is stored as an int; any non-zero value ticks the box.
        anonymousCheck.setChecked(anonymous != 0);

        if (currentRecord.noteText != null && !currentRecord.noteText.equals("")) {
            contentEdit.setText(currentRecord.noteText);
            addLayout.setVisibility(View.GONE);
        }

        // The note mode never shows a schedule. timing is in seconds, so it is multiplied by 1000
        // before formatting.
        if (!actionType.equals("note") && currentRecord.isTime == 1) {
            recordStartTime = currentRecord.timing * 1000L;
            noTimeText.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(timeUtils.formatFutureTime(recordStartTime, "MM月dd日", "MMM d") +
                    " " + timeUtils.formatWithPattern(recordStartTime, "HH:mm", "HH:mm"));
            // A positive manyDay restores the repeat flag and day count.
            if (currentRecord.manyDay > 0) {
                enableFlag = true;
                dayCount = currentRecord.manyDay;
                controlLayout.setVisibility(View.VISIBLE);
                dayText.setText(dayCount + getResources().getString(R.string.days));
            }
        }

        // Clips from the record replace the text box with the clip list.
        if (currentRecord.noteFileUrl != null && currentRecord.noteFileUrl.noteAudioUrl != null
                && currentRecord.noteFileUrl.noteAudioUrl.size() > 0) {
            audioFiles.addAll(currentRecord.noteFileUrl.noteAudioUrl);
            contentEdit.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            audioList.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.VISIBLE);
            audioAdapter.notifyDataSetChanged();
        }

        if (currentRecord.noteFileUrl != null && currentRecord.noteFileUrl.msgImgUrl != null) {
            // Assigns the record's list itself, so grid changes also change
            // currentRecord.noteFileUrl.msgImgUrl.
            imageFiles = currentRecord.noteFileUrl.msgImgUrl;
        }

        if (currentRecord.informationJsonAry != null && currentRecord.informationJsonAry.size() > 0) {

            // The first title fills the fixed input; the rest become extra rows.
            defaultItemInput.setText(currentRecord.informationJsonAry.get(0).title);
            for (int i = 1; i < currentRecord.informationJsonAry.size(); ++i) {
                gatherItems.add(currentRecord.informationJsonAry.get(i).title);
            }
            gatherAdapter.notifyDataSetChanged();
        }

        if (currentRecord.voteInformationArray != null && currentRecord.voteInformationArray.size() > 0) {

            // Entries 0 and 1 fill the two fixed option inputs.
            extraEdit.setText(currentRecord.voteInformationArray.get(0).voteInfo);
            contentEditText.setText(currentRecord.voteInformationArray.get(1).voteInfo);
            // Entries from index 2 on are appended to voteOptions, which getVoteOptions returns.
            // The list is not cleared first, so a second call duplicates them.
            for (int i = 2; i < currentRecord.voteInformationArray.size(); ++i) {
                voteOptions.add(currentRecord.voteInformationArray.get(i).voteInfo);

            }
            voteAdapter.notifyDataSetChanged();
        }

        if (currentRecord.noteFileUrl != null && currentRecord.noteFileUrl.mp4list != null && currentRecord.noteFileUrl.mp4list.size() > 0) {
            // Only the first video of the record is shown, and it replaces the image grid.
            videoFile = currentRecord.noteFileUrl.mp4list.get(0);
            imageGrid.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            // checkFiles chooses the local copy over the server URL.
            if (checkFiles) {
                videoPlayer.play(this, videoFile.originalUrl, false, false);
            } else {
                videoPlayer.play(this, videoFile.mp4UrlHttp, false, false);
            }
        }

        if (currentRecord.noteFileUrl != null && currentRecord.noteFileUrl.noteFileUrl != null
                && currentRecord.noteFileUrl.noteFileUrl.size() > 0) {
            refreshImageGrid();
        }
    }

    static ImageView getAudioPanelIcon(CreateRecoderActivity activity) {
        return activity.audioPanelIcon;
    }

    static void setPendingUpload(CreateRecoderActivity activity, boolean pending) {
        // Writes audioEnabled, the send-in-progress guard; callbacks pass false to allow another
        // send.
        activity.audioEnabled = pending;
    }

    /**
     * Cannot be cancelled by back or an outside touch; only its button closes it. Shown when the
     * read end is not after the send time.
     */
    private void showUrgentTimeDialog(Activity activity) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        View view =
                View.inflate(activity, R.layout.dialog_modify_urgent_time, null);
        view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.setContentView(view);
    }

    static List getGatherTitles(CreateRecoderActivity activity) {
        return activity.gatherItems;
    }

    static void setUnusedIndex(CreateRecoderActivity activity, int index) {
        // Writes day.
        activity.day = index;
    }

    /**
     * Loops four frames of 300 ms each, a 1.2-second cycle, on the given view, and schedules
     * message 500 every 100 ms on the given timer so the clip list redraws.
     */
    private void startSpeakAnimation(ImageView speakView, Timer animatTimer) {
        AnimationDrawable animDrawable = new AnimationDrawable();
        animDrawable.addFrame(this.getResources().getDrawable(R.drawable.speak1), 300);
        animDrawable.addFrame(this.getResources().getDrawable(R.drawable.speak2), 300);
        animDrawable.addFrame(this.getResources().getDrawable(R.drawable.speak3), 300);
        animDrawable.addFrame(this.getResources().getDrawable(R.drawable.speak4), 300);
        animDrawable.setOneShot(false);
        speakView.setBackgroundDrawable(animDrawable);
        animDrawable.start();
        animatTimer.schedule(new TimerTask() {
            public void run() {
                getUiHandler(CreateRecoderActivity.this).sendEmptyMessage(500);
            }
        }, 0L, 100L);
    }

    static List getVoteOptions(CreateRecoderActivity activity) {
        return activity.voteOptions;
    }

    static void setElapsedSeconds(CreateRecoderActivity activity, int seconds) {
        activity.elapsedSeconds = seconds;
    }

    /**
     * Creates a clip named with the current seconds plus ".amr", starts the countdown and the
     * recorder, and shows it in the clip list.
     */
    private void startRecording() {
        recording = true;
        audioFile = new AudioFile();
        audioFile.isNew = true;
        audioFile.urlHttp = System.currentTimeMillis() / 1000L + ".amr";
        audioFile.isRecoding = true;
        // Sends 60 at once so the countdown shows "01:00" before the first tick.
        uiHandler.sendEmptyMessage(maxSeconds);
        recordTimer = new Timer();
        // From one second on, each tick lowers maxSeconds and posts it; after the 60th tick the
        // value is 0 and uiHandler ends the clip at 60 seconds.
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isRecording(CreateRecoderActivity.this)) {
                    setMaxSeconds(CreateRecoderActivity.this, getMaxSeconds(CreateRecoderActivity.this) - 1);
                    getUiHandler(CreateRecoderActivity.this).sendEmptyMessage(getMaxSeconds(CreateRecoderActivity.this));
                }

            }
        }, 1000L, 1000L);
        // Hides text input and shows the clip list with the new clip in its recording state.
        this.contentEdit.setVisibility(View.GONE);
        this.addLayout.setVisibility(View.GONE);
        this.addButton.setVisibility(View.GONE);
        this.audioList.setVisibility(View.VISIBLE);
        this.audioFiles.add(audioFile);
        this.audioAdapter.notifyDataSetChanged();
        (new Thread() {
            public void run() {
                // The recording path is the audio folder joined with the clip's file name.
                VoiceManager.getInstance(CreateRecoderActivity.this.getApplicationContext())
                        .startRecording(StorageUtil.getDirectory(CreateRecoderActivity.this,
                                "audio") + CreateRecoderActivity.this.audioFile.urlHttp);
            }
        }).run();
    }

    static MyListView getAudioList(CreateRecoderActivity activity) {
        return activity.audioList;
    }

    static void setPlayPosition(CreateRecoderActivity activity, int position) {
        // Writes audioDuration.
        activity.audioDuration = position;
    }
    private boolean isEndTimeSet;
    private int seconds;

    private RelativeLayout videoLayout;

    private TextView voteModeText;
    private MyListView recordListView;

    private String content="";
    private int year;
    private boolean isRecording=false;

    // Shows the date and time picker popup; type 2 also offers the day-count picker.
    private void rebuildWheel(final int wheelType) {
        popupWindowHelper.reset();
        // For the read end with a send time set, the earliest choice is start plus 10 minutes as
        // an offset from now: a start 2 hours away gives 7,200,000 + 600,000 = 7,800,000 ms.
        if (wheelType == 1&&recordStartTime>0L) {
            elapsedTime=recordStartTime+maxDurationMillis-System.currentTimeMillis();
        }else{
            elapsedTime=defaultDuration;
        }
        // Splits now plus the offset into the initial wheel values, month made 1-based.
        calendar.setTimeInMillis(System.currentTimeMillis() + elapsedTime);
        final int year2 = year = calendar.get(Calendar.YEAR);
        final int month2 = month = calendar.get(Calendar.MONTH) + 1;
        final int day2 = calendar.get(Calendar.DATE);
        day = day2;
        // elapsedSeconds holds the picked hour and seconds the picked minute.
        final int hour = elapsedSeconds = calendar.get(Calendar.HOUR_OF_DAY);
        // Minutes are floored to a multiple of 10: 47 becomes 40.
        seconds = calendar.get(Calendar.MINUTE)/10*10;

        draftContent=String.format("%02d", elapsedSeconds)+getResources().getString(R.string.hour)+String.format("%02d", seconds)+getResources().getString(R.string.minute);
        View inflate2 = View.inflate(getApplicationContext(), R.layout.dialog_select_time, null);

        final TextView time = (TextView) inflate2.findViewById(R.id.tv_month);
        time.setText(WheelItem.getMonthName(month)+getResources().getString(R.string.month) + day2 + getResources().getString(R.string.day)+ WheelItem.getWeekdayName(getApplicationContext(),calendar.get(Calendar.DAY_OF_WEEK)) + " ");

        final TextView tv_hours = (TextView) inflate2.findViewById(R.id.tv_hours);
        tv_hours.setText(draftContent);


        final DatePicker dp_test = (DatePicker) inflate2.findViewById(R.id.dp_test);
        // Both wheels start from the same offset so the first selectable date and time agree.
        dp_test.setTimeOffset(elapsedTime).init(getApplicationContext());

        final TimePicker tp_test = (TimePicker) inflate2.findViewById(R.id.tp_test);
        tp_test.setTimeOffset(elapsedTime).init(getApplicationContext(), true);
        dp_test.setOnChangeListener(new DatePicker.OnDateChangeListener() {
            @Override
            public void onDateChanged(int newYear, int newMonth, int newDay, int weekday) {
                // Moving to the earliest day (or earlier) restores the offset on the time wheel;
                // leaving the earliest day re-inits it with offset 0. The picked hour and minute
                // are read back and the label updated.
                if (newYear <= year2 && newMonth <= month2 && newDay <= day2) {
                    tp_test.setTimeOffset(elapsedTime).init(getApplicationContext(), true);
                    elapsedSeconds = tp_test.getHourOfDay();
                    seconds = tp_test.getMinute();
                    draftContent=String.format("%02d",elapsedSeconds)+getResources().getString(R.string.hour)+String.format("%02d",seconds)+getResources().getString(R.string.minute);
                    tv_hours.setText(draftContent);
                }else if(year==year2 && month==month2 && day==day2){
                    tp_test.setTimeOffset(0L).init(getApplicationContext(), true);
                    elapsedSeconds = tp_test.getHourOfDay();
                    seconds = tp_test.getMinute();
                    draftContent=String.format("%02d",elapsedSeconds)+getResources().getString(R.string.hour)+String.format("%02d",seconds)+getResources().getString(R.string.minute);
                    tv_hours.setText(draftContent);
                }
                // The new date is stored after the comparisons, which use the previous selection.
                year = newYear;
                month = newMonth;
                day = newDay;
                time.setText(WheelItem.getMonthName(month)+getResources().getString(R.string.month) +day+getResources().getString(R.string.day)+ WheelItem.getWeekdayName(getApplicationContext(),weekday) + " ");
            }
        });
        tp_test.setOnChangeListener(new TimePicker.OnTimeChangeListener() {
            @Override
            public void onTimeChanged(int hour1, int minute) {
                // On the earliest day, leaving the earliest hour re-inits minutes with offset 0
                // and returning to it restores the offset; otherwise the wheel's minute is taken.
                if(day==day2) {
                    if (hour1 > hour && elapsedSeconds == hour) {
                        tp_test.setTimeOffset(0L).init(getApplicationContext(),false);
                        seconds=tp_test.getMinute();
                    } else if (hour1 == hour && elapsedSeconds > hour) {
                        tp_test.setTimeOffset(elapsedTime).init(getApplicationContext(), false);
                        seconds=tp_test.getMinute();
                    }else{
                        seconds=minute;
                    }
                }else{
                    seconds=minute;
                }
                // The picked hour is always the new wheel value.
                elapsedSeconds=hour1;
                draftContent=String.format("%02d",elapsedSeconds)+getResources().getString(R.string.hour)+String.format("%02d",seconds)+getResources().getString(R.string.minute);
                tv_hours.setText(draftContent);
            }
        });


        final CheckBox cb_check = (CheckBox) inflate2.findViewById(R.id.cb_check);
        // Only the send-time wheel shows the day-count picker and the repeat check.
        if (wheelType == 2) {
            inflate2.findViewById(R.id.ll_np).setVisibility(View.VISIBLE);
            final NumPicker np_test = (NumPicker) inflate2.findViewById(R.id.np_test);
            np_test.init(getApplicationContext());
            np_test.setOnChangeListener(new NumPicker.OnNumChangeListener() {
                @Override
                public void onNumChanged(int cur) {
                    dayCount=cur;
                }
            });
            // The row toggles the check; ticking it copies the number currently shown into
            // dayCount.
            inflate2.findViewById(R.id.ll_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_check.isChecked()) {
                        cb_check.setChecked(false);
                    } else {
                        cb_check.setChecked(true);
                        dayCount= np_test.getCurrentNum();
                    }
                }
            });
        }
        inflate2.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked values form a "yyyy/MM/dd/HH/mm" string: month 3, day 7, hour 9 and
                // minute 40 give ".../03/07/09/40" after the year.
                long nowTime = System.currentTimeMillis();
                String dateString = year + "/" + String.format("%02d", month) + "/" + String.format("%02d", day)+"/"+String.format("%02d",elapsedSeconds)+ "/"+String.format("%02d",seconds);
                if (wheelType == 1) {
                    long pickedEndTime=timeUtils.parseDate("yyyy/MM/dd/HH/mm", dateString);
                    long chatTime = pickedEndTime - nowTime;
                    // A read end less than 30 minutes away is refused with a toast and the popup
                    // stays open.
                    if (chatTime < minDuration) {
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.time_mast_30_later));
                    } else {

                        // Stores the read end and hides the invalid-time label.
                        lastClickTime=pickedEndTime;
                        durationTextView.setVisibility(View.GONE);
                        readEndTimeText.setText(timeUtils.formatFutureTime(lastClickTime,"MM月dd日","MMM d")+" "+draftContent.replace("时", ":").replace("分",""));
                        popupWindowHelper.dismiss();
                    }
                } else {
                    long pickedStartTime=timeUtils.parseDate("yyyy/MM/dd/HH/mm", dateString);
                    long chatTime = pickedStartTime - nowTime;
                    if(chatTime<minDuration){
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.time_mast_30_later));
                    }else {

                        // Stores the send time and shows the timed layout.
                        recordStartTime=pickedStartTime;
                        noTimeText.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.VISIBLE);
                        // With urgent set, the invalid-time label shows when end minus start is
                        // under 10 minutes.
                        if(urgentCheckBox.isChecked() ) {
                            if(lastClickTime - recordStartTime < maxDurationMillis) {
                                durationTextView.setVisibility(View.VISIBLE);
                            }else {
                                durationTextView.setVisibility(View.GONE);
                            }
                        }else{
                            durationTextView.setVisibility(View.GONE);
                        }
                        timeText.setText(timeUtils.formatFutureTime(recordStartTime,"MM月dd日","MMM d") + " " +draftContent.replace("时", ":").replace("分",""));

                        // The check box decides whether repeat is on; the day count was already
                        // copied when it was ticked.
                        if (cb_check.isChecked()) {
                            enableFlag=true;

                            controlLayout.setVisibility(View.VISIBLE);
                            dayText.setText(dayCount + getResources().getString(R.string.days));
                        } else {
                            enableFlag=false;

                            controlLayout.setVisibility(View.GONE);

                        }
                        popupWindowHelper.dismiss();
                    }

                }
            }
        });
        inflate2.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the wheel without a read end unticks urgent, whose listener then clears
                // lastClickTime and groupNo.
                if(readEndTimeText.getText().equals("")){
                    urgentCheckBox.setChecked(false);
                }
                popupWindowHelper.dismiss();
            }
        });

        // On any dismissal alpha returns to 1 and the same read-end check runs.
        popupWindowHelper.showAtLocation(inflate2, rootView,new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                appUtils.setWindowAlpha( CreateRecoderActivity.this,1.0f);
                if(readEndTimeText.getText().equals("")){
                    urgentCheckBox.setChecked(false);
                }
            }
        });

    }
	private TextView headerText;
	private RelativeLayout tipLayout; // 投票内容
	/**
	 * 1 when a scheduled send time exists, 0 otherwise; sent to every request.
	 */
	private int durationFlag = 0;

	private int audioSize;
	long longDuration = 2400000L;
	long shortDuration = 1200000L;
	private boolean optionFlag = false;

	/**
	 * Sends the form in the current mode. The two arguments carry the JSON produced by
	 * uploadOriginalImages or uploadVideo (or empty strings) and reach each request unchanged in
	 * its forwardChatTime and forwardReceiver slots.
	 */
	private void submitRecord(String forwardChatTime, String forwardReceiver) {
		// Returns at once while a send is in progress.
		if (audioEnabled) {
			return;
		}
		audioEnabled = true;
		appUtils.hideKeyboard(CreateRecoderActivity.this);
		rootView.requestFocus();
		// The current time in seconds, passed twice to the add and update requests.
		classIdValue = (int) (System.currentTimeMillis() / 1000);
		contentText = contentEdit.getText().toString().trim();
		// Refuses to send when text, images, clips, a local or server video, a picked video and
		// attached files are all absent.
		if ((contentText == null || contentText.equals(""))
				&& (imageFiles == null || imageFiles.size() < 1)
				&& (audioFiles == null || audioFiles.size() < 1)
				&& (videoFile == null
						|| (videoFile.originalUrl == null && videoFile.mp4UrlHttp == null))
				&& (videoItem == null || videoItem.imagePath == null)
				&& (currentRecord.noteFileUrl == null
						|| currentRecord.noteFileUrl.noteFileUrl == null || currentRecord.noteFileUrl.noteFileUrl
						.size() == 0)) { // 所有内容如果为空
			// The three vote modes ask for a vote topic; other modes ask for content.
			if (actionType.equals("vote") || actionType.equals("modify_vote")
					|| actionType.equals("forward_vote")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.enter_vote_topic),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.please_edit),
						Toast.LENGTH_SHORT).show();
			}
			// The guard is released on this early return so the user can retry.
			audioEnabled = false;
			return;
		}

		if (anonymousCheck.isChecked()) {
			anonymous = 1;
		} else {
			anonymous = 0;
		}

		// 语音封装成json字符串
		JSONObject jsonOject = new JSONObject();
		// 记录每一个语音时长并保存到json对象中
		JSONArray audioJSONArray = new JSONArray();
		// Each clip becomes an object mapping its file name to its length as text, e.g.
		// {"1700000000.amr":"12"}, collected under "audioTime"; with no clips the object stays
		// "{}".
		if (audioFiles != null && audioFiles.size() > 0) {
			for (int i = 0; i < audioFiles.size(); i++) {
				JSONObject subJsonObject = new JSONObject();
				try {
					subJsonObject.put(audioFiles.get(i).urlHttp,
							"" + audioFiles.get(i).audioTime);
					audioJSONArray.put(subJsonObject);
				} catch (Exception e1) {
					LogUtils.logInfo(getClass(),
							"发送记录，封装语音名称与时间对应关系-异常："
									+ e1.getMessage());
					MobclickAgent.reportError(getApplicationContext(), e1);
				} // 语音url地址与语音时长作为一个json对象
			}
			try {
				jsonOject.put("audioTime", audioJSONArray);
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}

		// 判断是否需要加入阅读时间
		if (recordStartTime > 0) {
			durationFlag = 1;
		} else {
			durationFlag = 0;
		}
		// 0 days means no repeat.
		int manyDay;
		if (enableFlag) {
			manyDay = dayCount;
		} else {
			manyDay = 0;
		}

		int info = 0;
		String noteId = "";
		String newNoteId = "";
		// Only the first attached file is sent: a new one fills newNoteId, an existing one noteId.
		if (currentRecord.noteFileUrl != null
				&& currentRecord.noteFileUrl.noteFileUrl != null
				&& currentRecord.noteFileUrl.noteFileUrl.size() > 0) {// 判断文件是否存在
			if (currentRecord.noteFileUrl.noteFileUrl.get(0).isNew) {// 判断文件是否是新添加
				newNoteId = "" + currentRecord.noteFileUrl.noteFileUrl.get(0).fileId;
			} else {// 旧文件
				noteId = "" + currentRecord.noteFileUrl.noteFileUrl.get(0).fileId;
			}
		}
		// Edits an existing notice. In this callback onSuccess raises the waiting overlay and
		// onError receives the reply body, which is parsed for the result.
		if (actionType.equals("update")) { // 更新一条信息
			new NoticeUpdater(CreateRecoderActivity.this).updateNotice(
					currentRecord.classId, currentRecord.noteID,
					classIdValue, durationFlag,
					(int) (recordStartTime / 1000),
					appUtils.getVersionName(getApplicationContext()),
					jsonOject.toString(), classIdValue, contentText, anonymous,
					deletedMp4Ids.toString(), imageFiles, audioFiles,
					videoFile, groupNo, (int) (lastClickTime / 1000), newNoteId,
					manyDay, forwardChatTime, forwardReceiver,
					new NoticeUpdater.NoticeUpdateCallback() {
						@Override
						public void onSuccess() {
							CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onError(String errorMessage) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(
										errorMessage);
								// Success needs status 0 and a responseData object; the saved
								// repeat count is copied and saveSentNote updates the local copy.
								if (jsonObject.optInt("responseStatus") == 0) {
									JSONObject responseJsonObject = jsonObject.optJSONObject("responseData");
									if (responseJsonObject != null) { // 提交动作成功返回一条信息时
										sendMessage = getResources().getString(
												R.string.send_success);
										status = 1;
										CreateRecoderActivity.getRecord(CreateRecoderActivity.this).manyDay = manyDay;
										CreateRecoderActivity.callSaveSentNote(CreateRecoderActivity.this,
												responseJsonObject);
									}
								} else {
									// A non-zero status shows the server's error text in the
									// warning bar.
									String errorMsg = ResponseUtil
											.getErrorMessage(jsonObject);
									if (errorMsg != null
											&& !errorMsg.equals("")) {
										sendMessage = errorMsg;
										CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
												CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
												CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
												getResources()
														.getString(
																R.string.send_failed)
														+ "，" + sendMessage);
									}
								}
							} catch (Exception e) {
								LogUtils.logInfo(getClass(),
										"修改一条记录：异常:" + e.getMessage());
								MobclickAgent.reportError(
										getApplicationContext(), e);
							} finally {
								// Always runs: clears the guard and shows the message; on success
								// the result is the record's id and the screen finishes a second
								// later.
								CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									setResult(CreateRecoderActivity.getRecord(CreateRecoderActivity.this).id);
									CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}
						}

						@Override
						public void onFinish() {
							// Network failure shows the no-network tip and releases the guard.
							CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
									CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
						}
					});
		} else if (actionType.equals("add")) { // 发送记录
			// Sends a new notice; here onError also receives the reply body.
			new NoticeSubmitter(getApplicationContext()).submitNotice(
					currentRecord.classId, durationFlag,
					(int) (recordStartTime / 1000), jsonOject.toString(),
					classIdValue, contentText, classIdValue, anonymous,
					imageFiles, audioFiles, videoFile, groupNo,
					(int) (lastClickTime / 1000),
					appUtils.getVersionName(getApplicationContext()),
					newNoteId, manyDay, forwardChatTime, forwardReceiver,
					new NoticeSubmitter.NoticeCallback() {

						@Override
						public void onError(String errorMessage) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(
										errorMessage);
								if (jsonObject.optInt("responseStatus") == 0) {
									JSONObject messageJson = jsonObject
											.optJSONObject("responseData");
									if (messageJson != null) { // 提交动作成功返回一条信息时
										sendMessage = getResources().getString(
												R.string.send_success);
										status = 1;

										// After a successful send from a draft, the clip files are
										// deleted and the draft's key is passed to
										// RecordApi.sendNotice.
										if (CreateRecoderActivity.isLocalRecord(CreateRecoderActivity.this)) {
											// 删除语音缓存文件
											new Thread() {
												@Override
												public void run() {
													for (int i = 0; i < CreateRecoderActivity
															.getAudioFiles(CreateRecoderActivity.this)
															.size(); i++) {
														new FileUtils()
																.deleteFile(((AudioFile) CreateRecoderActivity
																		.getAudioFiles(CreateRecoderActivity.this)
																		.get(i)).urlHttp);
													}
													super.run();
												}
											}.run();

											RecordApi recordApi = new RecordApi(
													getApplicationContext());
											recordApi.sendNotice(
													CreateRecoderActivity.getUserId(CreateRecoderActivity.this),
													CreateRecoderActivity.getRecord(CreateRecoderActivity.this).objId,
													CreateRecoderActivity.getRecord(CreateRecoderActivity.this).objType);
										}
									}
								} else {
									String errorMsg = ResponseUtil
											.getErrorMessage(jsonObject);
									if (errorMsg != null
											&& !errorMsg.equals("")) {
										sendMessage = errorMsg;
										CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
												CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
												CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
												getResources()
														.getString(
																R.string.send_failed)
														+ "，" + sendMessage);
									}
								}
							} catch (Exception e) {
								LogUtils.logInfo(getClass(),
										"新增一条记录：异常:" + e.getMessage());
								MobclickAgent.reportError(
										getApplicationContext(), e);
							} finally {
								CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									// A new notice returns result 1.
									setResult(1);
									CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}
						}

						@Override
						public void onStart() {
							CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onFinish() {
							CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
									CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
						}
					});

		} else if (actionType.equals("note")) { // 转发记录
			// The share request takes classIds and the current time, not currentRecord.classId or
			// classIdValue. The student and teacher ids picked for the forward are sent as well.
			info = 2;

			// Forwards the note identified by currentRecord.noteID, with the attached-file id in
			// noteId or newNoteId. onResponse reports the result and closes the screen on status
			// 0.
			new ShareMessageApi(getApplicationContext()).putShareMessage(
					classIds,
					appUtils.getVersionName(getApplicationContext()),
					anonymous, info + "", (int) (System.currentTimeMillis() / 1000), studentIds,
					imageFiles, audioFiles, videoFile, noteId, groupNo,
					(int) (lastClickTime / 1000), currentRecord.noteID, 0,
					jsonOject.toString(), contentText, teacherIds, 0,
					newNoteId, forwardChatTime, forwardReceiver,
					new ShareMessageApi.ShareMessageCallback() {

						@Override
						public void onError() {
							CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
									CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
						}

						@Override
						public void onStart() {
							CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.forward_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onResponse(String response) {
							LogUtils.logInfo(getClass(), "转发结果: " + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									showDialogMessage(
											1,
											CreateRecoderActivity.this
													.getString(R.string.forward_success));
									CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								} else {
									showDialogMessage(
											2,
											ResponseUtil
													.getErrorMessage(jsonObject));
								}
							} catch (Exception e) {
								showDialogMessage(
										2,
										CreateRecoderActivity.this
												.getString(R.string.forward_failed));
							} finally {
								CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
							}
						}
					});
		} else if (actionType.equals("gather_information")) { // 收集信息
			// Creates an information collection; draftTitle carries the joined items. onSuccess
			// raises the overlay and onFailure parses the reply.
			new InformationUploader(getApplicationContext()).uploadInformation(
					imageFiles, audioFiles, contentText, classIdValue,
					currentRecord.classId, groupNo, durationFlag,
					(int) (recordStartTime / 1000),
					(int) (lastClickTime / 1000),
					appUtils.getVersionName(getApplicationContext()),
					(int) (System.currentTimeMillis() / 1000),
					jsonOject.toString(), draftTitle, manyDay, forwardChatTime,
					new InformationUploader.Callback() {

						@Override
						public void onFinished() {
							CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
									CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);

						}

						@Override
						public void onFailure(String errorMsg) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(errorMsg);
								// Status 0 alone counts as success here; no local record is
								// updated.
								if (jsonObject.optInt("responseStatus") == 0) {
									sendMessage = getResources().getString(
											R.string.send_success);
									status = 1;
								} else {
									sendMessage = ResponseUtil
											.getErrorMessage(jsonObject);
									CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
											CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
											CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
											getResources()
													.getString(
															R.string.send_failed)
													+ "，" + sendMessage);
								}
							} catch (Exception e) {
							} finally {
								CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									setResult(1);
									CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}

						}

						@Override
						public void onSuccess() {
							CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}
					});
		} else if (actionType.equals("modify_gather_information")) { // 修改收集信息
			// Edits an information collection, sending the removed server ids as well; success
			// requires responseData and updates the local copy.
			new UpdateNoteInformation(getApplicationContext())
					.updateNoteInformation(imageFiles, audioFiles, contentText,
							classIdValue, currentRecord.classId,
							currentRecord.noteID, groupNo, durationFlag,
							(int) (recordStartTime / 1000),
							(int) (lastClickTime / 1000),
							appUtils.getVersionName(getApplicationContext()),
							(int) (System.currentTimeMillis() / 1000),
							jsonOject.toString(), draftTitle,
							deletedMp4Ids.toString(), manyDay, forwardChatTime,
							new UpdateNoteInformation.UpdateNoteInformationCallback() {
								@Override
								public void onStart() {
									CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
											.setVisibility(View.VISIBLE);
									showDialog(
											CreateRecoderActivity.this
													.getString(R.string.sending_wait),
											new ToastPopup.DismissCallback() {

												@Override
												public void dismiss() {
													CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
															.setVisibility(View.GONE);
												}
											});
								}

								@Override
								public void onResult(String result) {
									String sendMessage = getResources().getString(
											R.string.send_failed);
									int status = 2;
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.optInt("responseStatus") == 0) {
											JSONObject responseJsonObject = jsonObject.optJSONObject("responseData");
											if (responseJsonObject != null) { // 提交动作成功返回一条信息时
												sendMessage = getResources().getString(
														R.string.send_success);
												status = 1;
												CreateRecoderActivity.getRecord(CreateRecoderActivity.this).manyDay = manyDay;
												CreateRecoderActivity.callSaveSentNote(CreateRecoderActivity.this,
														responseJsonObject);
											}
										} else {
											String errorMsg = ResponseUtil.getErrorMessage(jsonObject);
											if (errorMsg != null
													&& !errorMsg.equals("")) {
												sendMessage = errorMsg;
												CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
														CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
														CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
														getResources().getString(
														R.string.send_failed) + "，" + sendMessage);
											}
										}
									} catch (Exception e) {
										LogUtils.logInfo(getClass(),
												"修改一条记录：异常:"
														+ e.getMessage());
										MobclickAgent.reportError(
												getApplicationContext(), e);
									} finally {
										CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
										showDialogMessage(status, sendMessage);
										if (sendMessage.equals(getResources().getString(
												R.string.send_success))) {
											setResult(CreateRecoderActivity.getRecord(CreateRecoderActivity.this).id);
											CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
													.sendEmptyMessageDelayed(200, 1000L);
										}
									}
								}

								@Override
								public void onFinish() {
									CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
											CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
											CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
											getString(R.string.no_network));
									CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
								}
							});

		} else if (actionType.equals("information")) { // 转发信息
			// Forwards an information collection to classIds; the result is shown by onResponse.
			new ForwardInformationApi(getApplicationContext()).forwardInformation(classIds,
					appUtils.getVersionName(getApplicationContext()),
					durationFlag, (int) (recordStartTime / 1000),
					(int) (System.currentTimeMillis() / 1000), draftTitle,
					imageFiles, audioFiles, groupNo,
					(int) (lastClickTime / 1000), currentRecord.noteID,
					jsonOject.toString(), contentText,
					manyDay, forwardChatTime, new ForwardInformationApi.ForwardInformationCallback() {
						@Override
						public void onStart() {
							CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.forward_wait),
									new ToastPopup.DismissCallback() {
										@Override
										public void dismiss() {
											CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									showDialogMessage(
											1,
											CreateRecoderActivity.this
													.getString(R.string.forward_success));
									CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								} else {
									showDialogMessage(
											2,
											ResponseUtil
													.getErrorMessage(jsonObject));
								}
							} catch (Exception e) {
								showDialogMessage(
										2,
										CreateRecoderActivity.this
												.getString(R.string.forward_failed));
							} finally {
								CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
							}
						}

						@Override
						public void onError() {
							CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
									CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
						}
					});
		} else if (actionType.equals("vote")) { // 发布投票
			// Publishes a vote with the joined options in lastTitle and the vote mode.
			new RecordPublishApi(getApplicationContext()).publishRecord(
					currentRecord.classId, durationFlag,
					(int) (recordStartTime / 1000), jsonOject.toString(),
					classIdValue, contentText,
					(int) (System.currentTimeMillis() / 1000),
					imageFiles, audioFiles, groupNo,
					(int) (lastClickTime / 1000),
					appUtils.getVersionName(getApplicationContext()),
					lastTitle, repeatMode, manyDay, forwardChatTime, new RecordPublishApi.RecordPublishCallback() {
						@Override
						public void onStart() {
							CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {
										@Override
										public void dismiss() {
											CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onResponse(String response) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									sendMessage = getResources().getString(
											R.string.send_success);
									status = 1;
								} else {
									sendMessage = ResponseUtil
											.getErrorMessage(jsonObject);
									CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
											CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
											CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
											getString(R.string.send_failed)
													+ "，" + sendMessage);
								}
							} catch (Exception e) {
							} finally {
								CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									setResult(1);
									CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}
						}

						@Override
						public void onFinish() {
							CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
									CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
						}
					});

		} else if (actionType.equals("modify_vote")) { // 修改投票
			// Edits a vote; onSuccess raises the overlay and onFailure parses the reply, updating
			// the local copy on success.
			new NoteUpdater2(getApplicationContext()).updateVoteInformation(
					currentRecord.classId, currentRecord.noteID,
					appUtils.getVersionName(getApplicationContext()),
					durationFlag, (int) (recordStartTime / 1000),
					(int) (System.currentTimeMillis() / 1000), lastTitle,
					audioFiles, imageFiles, groupNo,
					(int) (lastClickTime / 1000), deletedMp4Ids.toString(),
					jsonOject.toString(), contentText, repeatMode, manyDay, forwardChatTime,
					new NoteUpdater2.Callback() {

						@Override
						public void onFinished() {
							CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
									CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
									getString(R.string.no_network));
							CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
						}

						@Override
						public void onFailure(String response) {
							String sendMessage = getResources().getString(
									R.string.send_failed);
							int status = 2;
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									JSONObject responseJsonObject = jsonObject
											.optJSONObject("responseData");
									if (responseJsonObject != null) { // 提交动作成功返回一条信息时
										sendMessage = getResources().getString(
												R.string.send_success);
										status = 1;
										CreateRecoderActivity.getRecord(CreateRecoderActivity.this).manyDay = manyDay;
										CreateRecoderActivity.callSaveSentNote(CreateRecoderActivity.this,
												responseJsonObject);
									}
								} else {
									String errorMsg = ResponseUtil
											.getErrorMessage(jsonObject);
									if (errorMsg != null
											&& !errorMsg.equals("")) {
										sendMessage = errorMsg;
										CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
												CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
												CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
												getResources()
														.getString(
																R.string.send_failed)
														+ "，" + sendMessage);
									}
								}
							} catch (Exception e) {
								LogUtils.logInfo(getClass(),
										"修改一条记录：异常:" + e.getMessage());
								MobclickAgent.reportError(
										getApplicationContext(), e);
							} finally {
								CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
								showDialogMessage(status, sendMessage);
								if (sendMessage.equals(getResources().getString(
										R.string.send_success))) {
									setResult(CreateRecoderActivity.getRecord(CreateRecoderActivity.this).id);
									CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								}
							}

						}

						@Override
						public void onSuccess() {
							CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.sending_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}
					});
		} else if (actionType.equals("forward_vote")) { // 转发投票
			// Forwards a vote to classIds with its options and mode.
			new VoteForwardRequest(getApplicationContext()).requestVoteForward(classIds,
					appUtils.getVersionName(getApplicationContext()),
					durationFlag, (int) (recordStartTime / 1000),
					(int) (System.currentTimeMillis() / 1000), lastTitle,
					audioFiles, imageFiles, groupNo,
					(int) (lastClickTime / 1000), currentRecord.noteID,
					jsonOject.toString(), contentText,
					repeatMode, manyDay, forwardChatTime, new VoteForwardRequest.Callback() {

						@Override
						public void onStart() {
							CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
									.setVisibility(View.VISIBLE);
							showDialog(
									CreateRecoderActivity.this
											.getString(R.string.forward_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											CreateRecoderActivity.getLayerLayout(CreateRecoderActivity.this)
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.optInt("responseStatus") == 0) {
									showDialogMessage(
											1,
											CreateRecoderActivity.this
													.getString(R.string.forward_success));
									CreateRecoderActivity.getUiHandler(CreateRecoderActivity.this)
											.sendEmptyMessageDelayed(200, 1000L);
								} else {
									showDialogMessage(
											2,
											ResponseUtil
													.getErrorMessage(jsonObject));
								}
							} catch (Exception e) {
								showDialogMessage(
										2,
										CreateRecoderActivity.this
												.getString(R.string.forward_failed));
							} finally {
								CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);
							}
						}

						@Override
						public void onFinish() {
							CreateRecoderActivity.getTipHelper(CreateRecoderActivity.this).showTip(
									CreateRecoderActivity.getWarningLayout(CreateRecoderActivity.this),
									CreateRecoderActivity.getWarningText(CreateRecoderActivity.this),
									getResources().getString(R.string.no_network));
							CreateRecoderActivity.setPendingUpload(CreateRecoderActivity.this, false);

						}
					});
		}
	}
    private RelativeLayout signLayout;
    private TextView recoderTip;
    private long selectedTime;
    private String selectedValue;
    private long sendTime;
    private RelativeLayout dayLayout;
    private String typeValue = "0";
    private int selectedPosition = 0;
    private int currentPage = 1;
    private boolean isAudio = false;

    // Static accessors used by the inner classes
    static int getMaxCount(CreateRecoderActivity activity) {
        // Reads maxCount.
        return activity.maxCount;
    }

    static void setSelectedValue(CreateRecoderActivity activity, String value) {
        // Writes selectedValue.
        activity.selectedValue = value;
    }

    /**
     * Shows phrases matching the typed key under the content box; a pick replaces the key with the
     * phrase. The popup is not focusable, so typing stays in the edit text.
     */
    private void showPhrasePopup(final ArrayList<CommonPhrase> phrases, final String key) {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(getApplicationContext(), R.layout.pop_common_phrase, null);
        ListView lvCommonPhrases = (ListView) contentView.findViewById(R.id.lv_phrase);
        PhraseAdapter cpAdapter = new PhraseAdapter(getApplicationContext(), phrases, key);
        lvCommonPhrases.setAdapter(cpAdapter);
        // More than 3 phrases cap the height at 138 dp; fewer wrap their content.
        if (phrases.size() > 3) {
            popupWindow.setHeight(appUtils.dpToPx(getApplicationContext(), 138.0f));
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setTouchInterceptor(null);

        popupWindow.setContentView(contentView);
        popupWindow.showAsDropDown(contentEdit);
        popupWindow.update();
        lvCommonPhrases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // cursorAtEnd false keeps the insertion's change from being matched again;
                // hasEndTime true lets selection changes update cursorPosition again.
                cursorAtEnd = false;
                hasEndTime = true;
                // The key start is read before editing, since the edits move the selection.
                int cursorPosition = CreateRecoderActivity.this.cursorPosition;

                Editable edit = getContentEdit(CreateRecoderActivity.this).getEditableText();//获取EditText的文字
                String str = phrases.get(position).content;

                // The phrase goes in at the cursor, or is appended when the cursor is at or past
                // the end.
                if (getContentEdit(CreateRecoderActivity.this).getSelectionStart() >= 0
                        && getContentEdit(CreateRecoderActivity.this).getSelectionStart() < edit.length()) {
                    edit.insert(getContentEdit(CreateRecoderActivity.this).getSelectionStart(), str);//光标所在位置插入文字
                } else {
                    edit.append(str);
                }

                String content = getContentEdit(CreateRecoderActivity.this).getText().toString();
                // Removes the typed key that starts at cursorPosition. Text "ab", key "ab", phrase
                // "abcd": append gives "ababcd", removing 2 characters at 0 gives "abcd", and the
                // cursor moves to 0 + 4.
                String newText = content.substring(0, cursorPosition) + content.substring(cursorPosition + key.length(), content.length());
                getContentEdit(CreateRecoderActivity.this).setText(newText);
                getContentEdit(CreateRecoderActivity.this).setSelection(cursorPosition + str.length());

                popupWindow.dismiss();
            }
        });

    }

    static ContentListAdapter getContentAdapter(CreateRecoderActivity activity) {
        return activity.contentAdapter;
    }

    static void setSelectedIndex(CreateRecoderActivity activity, int index) {
        activity.selectedIndex = index;
    }

    private void showGuideBubbles() {
        // Two one-time hints: the content-box hint until "has_show_recoder" is stored, then the
        // urgent-box hint until "has_show_sign" is stored.
        if (!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_recoder", false)) {
            // Shown 300 ms later; after a further 3 seconds the bubble is dismissed if
            // bubbleTip.isTouchInside reports true for the content box.
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    bubbleTip.show(CreateRecoderActivity.this, getContentEdit(CreateRecoderActivity.this),
                            rootView, 2.5f, BubbleTipUtil.Orientation.Top,
                            new String[]{"可以在这里发送语音或文字哦！"});
                    getUiHandler(CreateRecoderActivity.this).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (bubbleTip.isTouchInside(getContentEdit(CreateRecoderActivity.this))) {
                                bubbleTip.dismiss();
                            }
                        }
                    }, 3000);
                }
            }, 300);
        } else if (!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_sign", false)) {
            // Same timing for the hint anchored below the urgent check box.
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    bubbleTip.show(CreateRecoderActivity.this, getUrgentCheckBox(CreateRecoderActivity.this),
                            rootView, 2.5f, BubbleTipUtil.Orientation.Bottom,
                            new String[]{"点击这里要求家长签字并获取帮助"});
                    getUiHandler(CreateRecoderActivity.this).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (bubbleTip.isTouchInside(getUrgentCheckBox(CreateRecoderActivity.this))) {
                                bubbleTip.dismiss();
                            }
                        }
                    }, 3000);
                }
            }, 300);
        }
    }

    static MyGridView getImageGrid(CreateRecoderActivity activity) {
        return activity.imageGrid;
    }

    static void setSelectedTime(CreateRecoderActivity activity, long time) {
        activity.selectedTime = time;
    }

    static ArrayList getImageFiles(CreateRecoderActivity activity) {
        return activity.imageFiles;
    }

    static void setMaxSeconds(CreateRecoderActivity activity, int seconds) {
        // Writes maxSeconds; the record timer lowers it once per second.
        activity.maxSeconds = seconds;
    }

    /**
     * Keep path for a clip, used on release and when the countdown ends. The clip stays unless its
     * file is missing or empty, in which case the permission dialog appears and the clip is
     * removed.
     */
    private void stopRecording2() {
        recording = false;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        com.jalvitro.utils.VoiceManager.getInstance(getApplicationContext()).stopRecording();

        try {
            // The same folder-plus-name path that startRecording gave the recorder.
            File file = new File(constants.StorageUtil.getDirectory(this, "audio") + audioFile.urlHttp);
            // an empty or missing file means recording was not permitted
            if (!file.exists() || file.length() == 0) {
                showPermissionDialog();
                // Removing the last clip restores the text box and hides the audio panel unless
                // the speak panel is visible.
                if (audioFiles != null && audioFiles.size() > 0) {
                    audioFiles.remove(audioFile);
                    audioAdapter.notifyDataSetChanged();
                    if (audioFiles.size() == 0) {
                        contentEdit.setVisibility(View.VISIBLE);
                        addLayout.setVisibility(View.VISIBLE);
                        audioList.setVisibility(View.GONE);
                        if (speakLayout.getVisibility() == View.GONE) {
                            audioLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        recordButton.setPressed(false);
        audioFile.isRecoding = false;
        speakText.setText(getResources().getString(R.string.press_and_speak));
        // Redraws the list so the kept clip shows its length instead of the recording label.
        audioAdapter.notifyDataSetChanged();
        maxSeconds = 60;

    }

    static PopupWindowHelper getPopupHelper(CreateRecoderActivity activity) {
        return activity.popupWindowHelper;
    }

    static void setSelectedPosition(CreateRecoderActivity activity, int position) {
        activity.selectedPosition = position;
    }

    /**
     * Mode 1 restores the initial mode, 2 switches to information collection, 3 to voting; every
     * mode then clears both item lists and the images.
     */
    private void switchMode(int mode) {
        if (mode == 1) {
            actionType = initialAction;
            descLayout.setVisibility(View.VISIBLE);
            gatherInfoLayout.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
            voteOptionsLayout.setVisibility(View.GONE);
            contentEdit.setHint(getResources().getString(R.string.edittext_hint1));
            sendButton.setText(getResources().getString(R.string.send));
            // Title falls back to the record's objName when no class name was given.
            if (!TextUtils.isEmpty(classNameValue)) {
                titleLabel.setText(classNameValue);
            } else if (currentRecord != null && currentRecord.objName != null) {
                titleLabel.setText(currentRecord.objName);
            }

        } else if (mode == 2) {
            actionType = "gather_information";
            descLayout.setVisibility(View.GONE);
            gatherInfoLayout.setVisibility(View.VISIBLE);
            voteLayout.setVisibility(View.GONE);
            voteOptionsLayout.setVisibility(View.GONE);
            contentEdit.setHint(getResources().getString(R.string.enter_title));
            sendButton.setText(getResources().getString(R.string.send));
            titleLabel.setText(getResources().getString(R.string.gather_information));

        } else if (mode == 3) {
            actionType = "vote";
            descLayout.setVisibility(View.GONE);
            voteLayout.setVisibility(View.VISIBLE);
            voteOptionsLayout.setVisibility(View.VISIBLE);
            contentEdit.setHint(getResources().getString(R.string.enter_vote_topic));
            sendButton.setText(getResources().getString(R.string.publish));
            titleLabel.setText(getResources().getString(R.string.vote));

        }
        defaultItemInput.setText("");
        gatherItems.clear();
        extraEdit.setText("");
        contentEditText.setText("");
        voteOptions.clear();
        // Also clears the record's image list when fillFromRecord shared it.
        imageFiles.clear();
        contentAdapter.notifyDataSetChanged();
        voteAdapter.notifyDataSetChanged();
        gatherAdapter.notifyDataSetChanged();
    }

    static RadioGroup getRadioGroup(CreateRecoderActivity activity) {
        return activity.radioGroup;
    }

    static void setTypeValue(CreateRecoderActivity activity, String value) {
        activity.typeValue = value;
    }

    private void handleBack() {
        // Back is ignored while a send is in progress.
        if (!audioEnabled) {
            contentText = contentEdit.getText().toString();
            // An empty "add" closes at once; otherwise the save-or-discard dialog appears.
            if (actionType.equals("add")) {
                if ((imageFiles == null || imageFiles.size() <= 0)
                        && (contentText == null || contentText.equals(""))
                        && (audioFiles == null || audioFiles.size() <= 0) && videoFile == null) {
                    finish();
                    return;
                }
                showConfirmBackDialog();
            } else if (actionType.equals("update")) {
                // Every other listed mode closes without asking.
                finish();
            } else if (actionType.equals("note")) {
                finish();
            } else if (actionType.equals("gather_information")) {
                finish();
            } else if (actionType.equals("modify_gather_information")) {
                finish();
            } else if (actionType.equals("information")) {
                finish();
            } else if (actionType.equals("vote")) {
                finish();
            } else if (actionType.equals("modify_vote")) {
                finish();
            } else if (actionType.equals("forward_vote")) {
                finish();
            }
        }
    }

    static Record getRecord(CreateRecoderActivity activity) {
        return activity.currentRecord;
    }

    static void setSendTime(CreateRecoderActivity activity, long time) {
        activity.sendTime = time;
    }

    /**
     * Copies the server reply onto currentRecord and the local database after sending. Missing numeric
     * keys read as 0 through optInt. The record row is updated by note_id.
     */
    private void saveSentNote(JSONObject json) {
        // Mirrors the sent text and signature flag in currentRecord and marks it sent.
        currentRecord.noteText = contentText;
        currentRecord.isSignature = anonymous;
        currentRecord.hasSendParent = 1;
        // Read counts, timing and creation time come from the reply; missing keys give 0.
        currentRecord.read = json.optInt("read");
        currentRecord.readNum = json.optInt("readNum");
        currentRecord.isTime = json.optInt("isTime");
        currentRecord.timing = json.optInt("timing");
        currentRecord.noteAddTime = json.optInt("createTime");
        currentRecord.votingOptions = json.optInt("votingOptions");

        ContentValues cv = new ContentValues();
        cv.put("note_content", contentText);
        cv.put("sign", anonymous);
        // The sign count is reset to 0 for the edited note.
        cv.put("sign_num", 0);
        cv.put("has_send", 1);
        cv.put("read_num", currentRecord.readNum);
        cv.put("read", currentRecord.read);
        cv.put("is_timing", currentRecord.isTime);
        cv.put("send_time", currentRecord.timing);
        cv.put("send_times", currentRecord.manyDay);
        cv.put("note_time", currentRecord.noteAddTime);
        // Stores draftTitle, which is only set in the gather modes.
        cv.put("information", draftTitle);
        cv.put("vote_type", currentRecord.votingOptions);
        RecordDao recordDao = new RecordDao(getApplicationContext());
        recordDao.updateRecord("note_id", currentRecord.noteID + "", cv);

        // Rows the user deleted while editing are removed first, then the server's current list is
        // added. Images and audio are keyed by currentRecord.id, while video, file and vote rows are
        // keyed by userId and noteID.
        new PicRelationDao(getApplicationContext()).deleteImagesById(deletedImageIds);
        // Each image object in "noteImgUrl" becomes an ImageFile row linked to currentRecord.id.
        JSONArray imgArray = json.optJSONArray("noteImgUrl");
        if (imgArray != null && imgArray.length() > 0) {
            ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();
            for (int i = 0; i < imgArray.length(); i++) {
                JSONObject jsonObject = imgArray.optJSONObject(i);
                if (jsonObject != null) {
                    ImageFile imageFile = new ImageFile(jsonObject);
                    imageFiles.add(imageFile);
                }
            }
            new PicRelationDao(getApplicationContext()).addImageRelations(imageFiles, currentRecord.id, 0);
        }

        new AudioRelationDao(getApplicationContext()).deleteByIds(deletedAudioIds);
        // The same for clips in "noteAudioUrl".
        JSONArray audioArray = json.optJSONArray("noteAudioUrl");
        if (audioArray != null && audioArray.length() > 0) {
            ArrayList<AudioFile> audioFilesNew = new ArrayList<>();
            for (int i = 0; i < audioArray.length(); i++) {
                JSONObject jsonObject = audioArray.optJSONObject(i);
                if (jsonObject != null) {
                    AudioFile audioFile = new AudioFile(jsonObject);
                    audioFilesNew.add(audioFile);
                }
            }
            new AudioRelationDao(getApplicationContext()).addAudios(audioFilesNew, currentRecord.id);
        }

        // Video rows are always removed, and refilled from "mp4list" only when a local video was
        // part of this send.
        new VideoRelationDao(getApplicationContext()).deleteVideoRelations(userId, currentRecord.noteID);
        if (videoFile != null && videoFile.originalUrl != null) {
            JSONArray videoArray = json.optJSONArray("mp4list");
            if (videoArray != null && videoArray.length() > 0) {
                ArrayList<VideoFile> videoFilesNew = new ArrayList<>();
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject jsonObject = videoArray.optJSONObject(i);
                    if (jsonObject != null) {
                        VideoFile videoFile = new VideoFile(jsonObject);
                        videoFilesNew.add(videoFile);
                    }
                }
                new VideoRelationDao(getApplicationContext()).saveVideoRelations(userId, currentRecord.noteID, videoFilesNew);
            }
        }

        // File rows of type "1" are replaced by the first entry of "noteFileUrl", with its url
        // taken from "fileUrl".
        new FileRelationDao(getApplicationContext()).deleteFileRelation(userId, currentRecord.noteID, "1");
        JSONArray fileArray = json.optJSONArray("noteFileUrl");
        if (fileArray != null && fileArray.length() > 0) {
            JSONObject jsonObject = fileArray.optJSONObject(0);
            if (jsonObject != null) {
                NormalFile normalFile = new NormalFile(jsonObject);
                normalFile.url = jsonObject.optString("fileUrl");
                new FileRelationDao(getApplicationContext()).saveFileRelation(userId, currentRecord.noteID, "1", normalFile);
            }
        }
        // Vote options are refreshed only for a record whose isTask is 4.
        if (currentRecord.isTask == 4) {
            VoteDao voteDao = new VoteDao(getApplicationContext());
            voteDao.deleteVotes(userId, currentRecord.noteID);
            JSONArray voteArray = json.optJSONArray("voteInfoArray");
            if (voteArray != null && voteArray.length() > 0) {
                ArrayList<Vote> voteList = new ArrayList<>();
                for (int i = 0; i < voteArray.length(); i++) {
                    JSONObject jsonObject = voteArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Vote vote = new Vote();
                        vote.voteId = jsonObject.optInt("voteId");
                        vote.voteInfo = jsonObject.optString("voteInfo");
                        voteList.add(vote);
                    }
                }
                voteDao.saveVotes(userId, currentRecord.noteID, voteList);
            }
        }
    }

    static int getCurrentPage(CreateRecoderActivity activity) {
        // Reads currentPage.
        return activity.currentPage;
    }

    static void setAnimX(CreateRecoderActivity activity, int x) {
        // Writes animX, the preview pivot x.
        activity.animX = x;
    }

    static RadioGroup getExpressionIndicator(CreateRecoderActivity activity) {
        return activity.expressionIndicator;
    }

    static void setAnimY(CreateRecoderActivity activity, int y) {
        activity.animY = y;
    }

    static RelativeLayout getAudioLayout(CreateRecoderActivity activity) {
        return activity.audioLayout;
    }

    static RelativeLayout getDayLayout(CreateRecoderActivity activity) {
        return activity.dayLayout;
    }

    static RelativeLayout getPictureLayout(CreateRecoderActivity activity) {
        return activity.pictureLayout;
    }

    static RadioButton callCreateRadioButton(CreateRecoderActivity activity) {
        return activity.createRadioButton();
    }

    static RelativeLayout getTimeLayout(CreateRecoderActivity activity) {
        return activity.timeLayout;
    }

    static RelativeLayout getAddLayout(CreateRecoderActivity activity) {
        return activity.addLayout;
    }

    @Override
    public void onResumeHook() {
        // The page name passed here is the same one onPauseHook passes to onPageEnd.
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onStopHook() {
        super.onStopHook();
        // Leaving the screen stops clip playback and pauses the video.
        com.jalvitro.utils.VoiceManager.getInstance(getApplicationContext()).stopPlaying();
        com.jalvitro.videoplayer.VideoPlayerManager.getInstance().pause();
    }

    @SuppressLint("HandlerLeak")
    public void setupUi() {
        // Must follow initViews: fillFromRecord updates views and adapters created there, and the
        // grid adapter built next reads the actionType and imageFiles set here.
        parseIntent();
        initMediaGrid();
        showGuideBubbles();
    }
    private RadioGroup modeRadioGroup;
    private TextView readerText;
    private RelativeLayout contentTipLayout;
    private ImageView videoImage;

    /**
     * Opens the preview at the given image: one page and one dot per image, growing from point (x,
     * y). hideBigPicView reverses it.
     */
    public void showBigPicture(int x, int y, ArrayList<ImageFile> imageFiles, int index)
    {
        animX = x;
        animY = y;
        // Set before showing so page taps and the back key know the preview is open.
        previewShowing = true;
        bigPicView = findViewById(R.id.rl_browse_bigpic);
        bigPicPager = findViewById(R.id.viewPager);
        radioGroup = findViewById(R.id.radioGroup);
        final List<FrameLayout> pageViews = new ArrayList<>();
        // Pivot type 0 is Animation.ABSOLUTE, so the preview grows from the touched point over 500
        // ms.
        Animation animation = new ScaleAnimation(0, 1, 0, 1, 0, x, 0, y);// 设置放大动画
        animation.setDuration(500);
        bigPicView.startAnimation(animation);
        bigPicView.setVisibility(View.VISIBLE);
        // Pages are built for every image in advance; ImagePagerAdapter fills them when they are
        // instantiated.
        for (int i = 0; i < imageFiles.size(); i++)
        {
            radioGroup.addView(createRadioButton());
            pageViews.add(createLoadingView(x, y));
        }
        pagerAdapter = new ImagePagerAdapter(imageFiles, pageViews);
        bigPicPager.setAdapter(pagerAdapter);
        bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                ((RadioButton) getRadioGroup(CreateRecoderActivity.this).getChildAt(i)).setChecked(true);
                ((ZoomImageView) ((FrameLayout) pageViews.get(i)).getChildAt(0)).updateMatrix();
                if (((ZoomImageView) ((FrameLayout) pageViews.get(i)).getChildAt(0)).getTag().equals("show"))
                    ((ProgressBar) ((FrameLayout) pageViews.get(i)).getChildAt(1)).setVisibility(View.GONE);
                else
                    ((ProgressBar) ((FrameLayout) pageViews.get(i)).getChildAt(1)).setVisibility(View.VISIBLE);
            }
        });
        // The dot and progress state of the opening page are set here because onPageSelected may
        // not fire for the start position.
        bigPicPager.setCurrentItem(index);
        if (radioGroup != null)
            if (radioGroup.getChildAt(index) != null)
                ((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
        ((ZoomImageView) ((FrameLayout) pageViews.get(index)).getChildAt(0)).updateMatrix();
        if (((ZoomImageView) ((FrameLayout) pageViews.get(index)).getChildAt(0)).getTag().equals("show"))
            ((ProgressBar) ((FrameLayout) pageViews.get(index)).getChildAt(1)).setVisibility(View.GONE);
        else
            ((ProgressBar) ((FrameLayout) pageViews.get(index)).getChildAt(1)).setVisibility(View.VISIBLE);
    }

    /**
     * Request codes: 2 gallery, 3 camera photo, 29 recorded video, 30 files, 27 vote mode.
     */
    @Override
    protected void onActivityResult(int i, int resultCode, Intent intent)
    {
        super.onActivityResult(i, resultCode, intent);
        switch (i)
        {
            case 2:
                if (intent != null)
                {
                    // isEndTimeSet holds the picker's "isVideo" flag; a picked video replaces the
                    // images.
                    isEndTimeSet = intent.getBooleanExtra("isVideo", false);
                    if (isEndTimeSet)
                    {
                        videoItem = (ImageItem) intent.getSerializableExtra("video");
                        if (videoItem != null)
                        {
                            imageGrid.setVisibility(View.GONE);
                            videoPlayer.setVisibility(View.VISIBLE);
                            // The picked video starts playing 1.5 seconds later.
                            uiHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    videoPlayer.play(CreateRecoderActivity.this,
                                            getVideoItem(CreateRecoderActivity.this).imagePath, false, false);
                                }
                            }, 1500);
                        }
                        imageFiles.clear();
                    } else
                    {
                        // Picked images are appended as new images; the "original" flag decides
                        // whether full-size upload runs on send.
                        videoItem = null;
                        ArrayList<String> arrayList = intent.getStringArrayListExtra("files");
                        if (arrayList != null && arrayList.size() > 0)
                        {
                            isAudioPlaying = intent.getBooleanExtra("original", false);
                            for (int j = 0; j < arrayList.size(); j++)
                            {
                                ImageFile imageFile = new ImageFile();
                                imageFile.isNew = true;
                                imageFile.originalUrl = arrayList.get(j);
                                imageFiles.add(imageFile);
                            }
                            contentAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 3:
                // A photo is added only while fewer than 9 images exist and the camera reported
                // RESULT_OK for the stored file name.
                if (imageFiles.size() < 9)
                    if (resultCode == RESULT_OK && !TempFileHolder.fileName.equals(""))
                    {
                        File temp = new File(StorageUtil.getDirectory(this, "temporary") + TempFileHolder.fileName);
                        if (temp.exists())
                        {
                            ImageFile imageFile0 = new ImageFile();
                            imageFile0.isNew = true;
                            imageFile0.originalUrl = StorageUtil.getDirectory(this, "temporary")
                                    + TempFileHolder.fileName;
                            imageFiles.add(imageFile0);
                            contentAdapter.notifyDataSetChanged();
                        }
                    }
                break;
            // The recorded video becomes the local videoFile and plays in place of the grid.
            case 29:
                if (intent != null)
                {
                    String path = intent.getStringExtra("video-path");
                    if (path != null && !path.equals(""))
                    {
                        videoFile = new VideoFile();
                        videoFile.originalUrl = path;
                        imageGrid.setVisibility(View.GONE);
                        videoPlayer.setVisibility(View.VISIBLE);
                        videoPlayer.play(this, path, false, false);
                    }
                }
                break;
            case 30:
                if (intent != null)
                {
                    ArrayList arrayList = (ArrayList) intent.getSerializableExtra("file");
                    if (arrayList != null && arrayList.size() > 0)
                    {
                        // Files are appended, creating the list if needed, and the grid visibility
                        // rechecked.
                        if (currentRecord.noteFileUrl.noteFileUrl == null)
                            currentRecord.noteFileUrl.noteFileUrl = new ArrayList<>();
                        currentRecord.noteFileUrl.noteFileUrl.addAll(arrayList);
                        refreshImageGrid();
                    }
                }
                break;
            case 27:
                // The result code carries the mode; RESULT_OK is -1 and RESULT_CANCELED 0, so
                // neither changes it.
                if (resultCode > 0)
                {
                    repeatMode = resultCode;
                    if (resultCode == 1)
                        voteModeText.setText(getResources().getString(R.string.vote_mode_signle));
                    else if (resultCode == 2)
                        voteModeText.setText(getResources().getString(R.string.vote_mode_double));
                    else if (resultCode == 3)
                        voteModeText.setText(getResources().getString(R.string.vote_mode_multi));
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Order matters: full-screen video exits full screen first, then an open preview closes,
        // and only then does handleBack run.
        if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL)
            PlayerHolder.getInstance().getCurrentPlayer().toggleFullScreen(this);

        else if (bigPicView != null && bigPicView.getVisibility() == View.VISIBLE && previewShowing)
            hideBigPicView(animX, animY);

        else
            handleBack();
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
            case R.id.iv_help:
                startActivity(new Intent(this, ParentSignHelpActivity.class));
                break;
            case R.id.iv_cancel:

                // The cancel icon clears the send time and the repeat settings.
                recordStartTime = 0;
                enableFlag = false;
                dayCount = 1;
                noTimeText.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_create_recoder_vote_add_item:
                // Adds an empty option; its row takes focus because it is last.
                voteOptions.add("");
                voteAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_create_recoder_vote_clear_content2:
                contentEditText.setText("");
                break;
            case R.id.rl_create_recoder_gather_information_clear_content:
                defaultItemInput.setText("");
                break;
            case R.id.rl_create_recoder_vote_clear_content1:
                extraEdit.setText("");
                break;
            case R.id.tv_create_recoder_gather_information_add_item:
                gatherItems.add("");
                gatherAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_readTime:
                rebuildWheel(1);
                break;

            case R.id.activity_create_recoder_rl_time:
                rebuildWheel(2);
                break;
            case R.id.tv_create_recoder_vote_mode:
                intent = new Intent(this, VoteTypeActivity.class);
                startActivityForResult(intent, 27);
                break;
            case R.id.tv_create_recoder_send:
                // With urgent set, a read end not after the send time shows the notice and stops.
                if (urgentCheckBox.isChecked() && recordStartTime >= lastClickTime)
                {
                    showUrgentTimeDialog(CreateRecoderActivity.this);
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (recordStartTime > 0)
                {
                    // A send time less than 20 minutes away is refused.
                    if (recordStartTime - currentTimeMillis < shortDurationMs)
                    {
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                                getResources().getString(R.string.time_mast_20_later));
                        return;
                    }
                }
                // With urgent set, a read end less than 20 minutes away is refused.
                if (urgentCheckBox.isChecked())
                    if (lastClickTime - currentTimeMillis < shortDurationMs)
                    {
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                                getResources().getString(R.string.time_mast_20_later1));
                        return;
                    }

                // Existing images and clips must still have their local files.
                if (checkFiles)
                {
                    for (int i = 0; i < imageFiles.size(); i++)
                        try
                        {
                            if (!imageFiles.get(i).isNew)
                                if (!new File(imageFiles.get(i).originalUrl).exists())
                                {
                                    ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                            getResources().getString(R.string.pic_not_exist));
                                    return;
                                }
                        } catch (Exception unused)
                        {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.pic_not_exist));
                            return;
                        }
                    for (int i = 0; i < audioFiles.size(); i++)
                        try
                        {
                            if (!audioFiles.get(i).isNew)
                                if (!new File(StorageUtil.getDirectory(this, "audio") + audioFiles.get(i).urlHttp)
                                        .exists())
                                {
                                    ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                            getResources().getString(R.string.audio_not_exist));
                                    return;
                                }
                        } catch (Exception unused)
                        {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.audio_not_exist));
                            return;
                        }
                }
                // items are joined with "~##~"
                if (actionType.equals("gather_information") || actionType.equals("modify_gather_information")
                        || actionType.equals("information"))
                {
                    // Blank items are skipped. Default "Name" with items "" and "Age" gives
                    // "Name~##~Age"; a blank default with "Age" gives "~##~Age", whose leading
                    // separator is removed.
                    StringBuilder builder = new StringBuilder();
                    String e1string = defaultItemInput.getText().toString().trim();
                    if (!e1string.equals(""))
                        builder.append(e1string);

                    for (int i = 0; i < gatherItems.size(); i++)
                        if (!gatherItems.get(i).trim().equals(""))
                            builder.append("~##~").append(gatherItems.get(i).trim());

                    String content = builder.toString();
                    if (content.equals(""))
                    {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                getResources().getString(R.string.tip_gather_information));
                        return;
                    } else
                        draftTitle = content.startsWith("~##~") ? content.replaceFirst("~##~", "") : content;
                }
                // Vote options are joined with the same "~##~" separator. The first two options
                // are required, and the added ones (kept in voteOptions) follow only when not
                // blank. For example, "A", "B" and an extra "C" give "A~##~B~##~C".
                if (actionType.equals("vote") || actionType.equals("forward_vote")
                        || actionType.equals("modify_vote"))
                {
                    StringBuilder b2 = new StringBuilder();
                    String contentEdit1 = extraEdit.getText().toString().trim();
                    if (!contentEdit1.equals(""))
                        b2.append(contentEdit1);
                    String contentEdit2 = contentEditText.getText().toString().trim();
                    if (!contentEdit2.equals(""))
                        b2.append("~##~").append(contentEdit2);
                    // Both fixed options are required even though the string was built first.
                    if (contentEdit1.equals("") || contentEdit2.equals(""))
                    {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                getResources().getString(R.string.at_least_2_item));
                        return;
                    }
                    for (int i = 0; i < voteOptions.size(); i++)
                        if (!voteOptions.get(i).trim().equals(""))
                            b2.append("~##~").append(voteOptions.get(i).trim());
                    lastTitle = b2.toString();
                }

                // A picked video is uploaded first; uploadVideo ends in submitRecord. The name is
                // the text after the last "/": "/x/clip.mp4" gives "clip.mp4".
                if (isEndTimeSet && videoItem != null)
                {
                    uploadVideo(videoItem.imagePath
                            .substring(videoItem.imagePath.lastIndexOf("/") + 1));
                    return;
                }

                // Full-size images not yet uploaded are listed by file name; the keys of uploaded
                // ones are collected only until the first pending image. Statuses 1, 0, 1 give one
                // key and one pending name, so the upload path runs and the keys are not used.
                if (isAudioPlaying && imageFiles.size() > 0)
                {
                    StringBuilder builder = new StringBuilder();
                    JSONArray array = new JSONArray();
                    int count = 0;
                    for (int i = 0; i < imageFiles.size(); i++)
                        if (imageFiles.get(i).isNew)
                        {
                            if (imageFiles.get(i).statu != 1)
                            {
                                imageFiles.get(i).fileName = imageFiles.get(i).originalUrl
                                        .substring(imageFiles.get(i).originalUrl.lastIndexOf("/") + 1);
                                builder.append(imageFiles.get(i).fileName).append(",");
                                count++;
                            } else if (count == 0)
                            {
                                try
                                {
                                    JSONObject object = new JSONObject();
                                    object.put("fileKey", imageFiles.get(i).key);
                                    object.put("fileSize", 1);
                                    array.put(object);
                                } catch (Exception e)
                                {
                                }
                            }
                        }

                    if (count > 0)
                    {
                        uploadOriginalImages(builder.toString());
                        return;
                    } else
                    {
                        submitRecord(array.toString(), "");
                        return;
                    }
                }
                // No media upload needed: submit directly.
                submitRecord("", "");
                break;
            case R.id.tv_create_recoder_vote_cancel:
                switchMode(1);
                break;
            case R.id.tv_create_recoder_gather_information_cancel:
                switchMode(1);
                break;
            case R.id.rl_iv_voice:

                // Request code 31 opens the speak panel through onPermissionGranted.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
                    requestPermissions(
                            new String[]{
                                    PermissionConstants.RECORD_AUDIO,
                                    PermissionConstants.READ_MEDIA_AUDIO},
                            31, getResources().getString(R.string.permission_record));
                else
                    requestPermissions(
                            new String[]{
                                    PermissionConstants.RECORD_AUDIO,
                                    PermissionConstants.READ_EXTERNAL_STORAGE,
                                    PermissionConstants.WRITE_EXTERNAL_STORAGE},
                            31, getResources().getString(R.string.permission_record));
                break;
            case R.id.rl_audio_panel:
                appUtils.hideKeyboard(this);
                // After 500 ms the speak panel toggles when clips exist; with none, the audio
                // panel closes and the expression button returns.
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getAudioFiles(CreateRecoderActivity.this) != null
                                && getAudioFiles(CreateRecoderActivity.this).size() > 0)
                        {

                            if (speakLayout.getVisibility() == View.VISIBLE)
                            {
                                getAudioPanelIcon(CreateRecoderActivity.this)
                                        .setBackgroundResource(R.drawable.audio_show_panel);
                                speakLayout.setVisibility(View.GONE);
                            } else
                            {
                                getAudioPanelIcon(CreateRecoderActivity.this)
                                        .setBackgroundResource(R.drawable.audio_hiden_panel);
                                speakLayout.setVisibility(View.VISIBLE);
                            }

                        } else
                        {
                            audioLayout.setVisibility(View.GONE);
                            speakLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);

                break;
            case R.id.ib_keyboardOrExpression:
                // canUpload true means the panel is closed, so this branch opens it.
                if (canUpload)
                {
                    canUpload = false;
                    contentEdit.requestFocus();
                    appUtils.hideKeyboard(this);
                    // Built 100 ms later, after the keyboard hide request.
                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            addButton.setImageResource(R.drawable.icon_keyboard);
                            if (speakLayout.getVisibility() == View.VISIBLE)
                            {
                                audioLayout.setVisibility(View.GONE);
                                speakLayout.setVisibility(View.GONE);
                            }
                            expressionPanel.setVisibility(View.VISIBLE);
                            ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(
                                    CreateRecoderActivity.this, new ExpressionPagerAdapter.ExpressionListener()
                            {
                                @Override
                                public void onExpressionSelected(String expression)
                                {
                                    getContentEdit(CreateRecoderActivity.this).append(expression);
                                }

                                @Override
                                public void onDeleteClicked()
                                {
                                    // Delete removes a whole trailing tag when
                                    // PhoneFormatter.isEmojiTag accepts the text from the last
                                    // "[", otherwise one character.
                                    String text = getContentEdit(CreateRecoderActivity.this).getText().toString();
                                    if (text.endsWith("]"))
                                    {
                                        int start = text.lastIndexOf("[");
                                        // a trailing emoji tag is deleted as a whole
                                        if (start >= 0 && PhoneFormatter.isEmojiTag(text.substring(start, text.length())))
                                        {
                                            text = text.substring(0, start);
                                        } else
                                        {
                                            text = text.substring(0, text.length() - 1);
                                        }
                                    } else if (text.length() > 0)
                                    {
                                        text = text.substring(0, text.length() - 1);
                                    }
                                    getContentEdit(CreateRecoderActivity.this).setText(text);
                                    getContentEdit(CreateRecoderActivity.this).setSelection(text.length());
                                }

                            });
                            expressionPager.setAdapter(adapter);

                            // 20 expressions per page
                            String[] emojiList = new EmojiList().emojis;
                            // 20 emoji per page, rounded up: 45 emoji give 2 full pages plus 1.
                            int pageCount = emojiList.length / 20;
                            int remainder = emojiList.length % 20;
                            if (remainder > 0)
                            {
                                pageCount = pageCount + 1;
                            }
                            // Old dots are removed so reopening the panel does not add a second
                            // set.
                            getExpressionIndicator(CreateRecoderActivity.this).removeAllViews();
                            for (int i = 0; i < pageCount; i++)
                            {
                                getExpressionIndicator(CreateRecoderActivity.this)
                                        .addView(createSmallRadioButton());
                            }

                            expressionPager
                                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                            {
                                @Override
                                public void onPageScrollStateChanged(int arg0)
                                {
                                }

                                @Override
                                public void onPageScrolled(int arg0, float arg1, int arg2)
                                {
                                }

                                @Override
                                public void onPageSelected(int i)
                                {
                                    ((RadioButton) getExpressionIndicator(CreateRecoderActivity.this).getChildAt(i))
                                            .setChecked(true);
                                }

                            });
                            if (getExpressionIndicator(CreateRecoderActivity.this) != null)
                            {
                                if (getExpressionIndicator(CreateRecoderActivity.this).getChildAt(0) != null)
                                {
                                    ((RadioButton) getExpressionIndicator(CreateRecoderActivity.this).getChildAt(0))
                                            .setChecked(true);
                                }
                            }
                        }
                    }, 100);
                } else
                {
                    // Closing the panel brings the keyboard back to the content box.
                    canUpload = true;
                    expressionPanel.setVisibility(View.GONE);
                    addButton.setImageResource(R.drawable.icon_expression);
                    contentEdit.requestFocus();
                    appUtils.showKeyboard(this);
                }
                break;
            case R.id.rl_back:
                handleBack();
                break;

        }
    }
    private Timer timer;
    private                RelativeLayout layerLayout;
    private boolean recordEnabled = false;
    private RelativeLayout readTimeLayout;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews()
    {
        super.initViews();
        // The root view is kept in rootView because popups and bubbles are shown relative to it.
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_create_recoder, null);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(rootView);
        // An empty user id is used when none is stored.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        findViewById(R.id.rl_back).setOnClickListener(this);//返回
        titleLabel = (TextView) findViewById(R.id.tv_title_center);


        addLayout = (RelativeLayout) findViewById(R.id.rl_iv_voice);
        addLayout.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.tv_create_recoder_send);
        sendButton.setOnClickListener(this);
        // A long press on send opens the send-time wheel, except when forwarding as a note.
        sendButton.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (!getActionType(CreateRecoderActivity.this).equals("note"))
                {
                    callShowTimeDialog(CreateRecoderActivity.this, 2);
                }
                return true;
            }
        });

        addButton = (ImageButton) findViewById(R.id.ib_keyboardOrExpression);
        addButton.setOnClickListener(this);

        expressionPanel = (RelativeLayout) findViewById(R.id.rl_expression);
        expressionPager = (ViewPager) findViewById(R.id.vp_expression);
        expressionIndicator = (RadioGroup) findViewById(R.id.rg_expression);
        contentEdit = (MyEditText) findViewById(R.id.et_content);
        audioList = (MyListView) findViewById(R.id.ll_audios);

        urgentCheckBox = (CheckBox) findViewById(R.id.cb_urgent_notice);

        readTimeLayout = (RelativeLayout) findViewById(R.id.rl_readTime);
        readTimeLayout.setOnClickListener(this);
        durationTextView = (TextView) findViewById(R.id.activity_create_recoder_tv_invalid);
        readEndTimeText = (TextView) findViewById(R.id.tv_readEndTime);
        descLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_require_sign);


        imageGrid = (MyGridView) findViewById(R.id.picGrid);

        appUtils = new AndroidUtils();


        //询事项
        gatherInfoLayout = (LinearLayout) findViewById(R.id.rl_create_recoder_gather_information);
        gatherCancelText = (TextView) findViewById(R.id.tv_create_recoder_gather_information_cancel);
        gatherCancelText.setOnClickListener(this);
        defaultItemInput = (EditText) findViewById(R.id.et_create_recoder_gather_information_defautl_item);
        // Focus or a tap in any item input closes the emoji and speak panels.
        defaultItemInput.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    //如果输入框出现
                    expressionPanel.setVisibility(View.GONE);
                    addButton.setImageResource(R.drawable.icon_expression);
                    speakLayout.setVisibility(View.GONE);
                    getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            }
        });
        defaultItemInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //如果输入框出现
                expressionPanel.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.icon_expression);
                speakLayout.setVisibility(View.GONE);
                getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
            }
        });

        // The watcher uses gatherClearLayout only on text changes, which come after the assignment
        // below.
        defaultItemInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
        {

            @Override
            public void onAfterChanged(Editable s)
            {
                if (s.toString().length() > 0)
                {
                    gatherClearLayout.setVisibility(View.VISIBLE);
                } else
                {
                    gatherClearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count)
            {
            }
        }));
        gatherClearLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_gather_information_clear_content);
        gatherClearLayout.setOnClickListener(this);
        gatherItemList = (MyListView) findViewById(R.id.lv_create_recoder_gather_information_items);

        addGatherItemButton = (TextView) findViewById(R.id.tv_create_recoder_gather_information_add_item);
        addGatherItemButton.setOnClickListener(this);


        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        warningText = (TextView) findViewById(R.id.tv_warning);


        //投票
        voteLayout = (LinearLayout) findViewById(R.id.rl_create_recoder_vote);
        voteCancelText = (TextView) findViewById(R.id.tv_create_recoder_vote_cancel);
        voteCancelText.setOnClickListener(this);

        extraEdit = (EditText) findViewById(R.id.et_create_recoder_vote_defautl_item1);
        extraEdit.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    //如果输入框出现
                    expressionPanel.setVisibility(View.GONE);
                    addButton.setImageResource(R.drawable.icon_expression);
                    speakLayout.setVisibility(View.GONE);
                    getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            }
        });
        extraEdit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //如果输入框出现
                expressionPanel.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.icon_expression);
                speakLayout.setVisibility(View.GONE);
                getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
            }
        });
        // Shows the clear button of the first vote option while it has text.
        extraEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
        {

            @Override
            public void onAfterChanged(Editable s)
            {
                if (s.toString().length() > 0)
                {
                    pictureLayout.setVisibility(View.VISIBLE);
                } else
                {
                    pictureLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count)
            {
            }
        }));
        pictureLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_vote_clear_content1);
        pictureLayout.setOnClickListener(this);
        contentEditText = (EditText) findViewById(R.id.et_create_recoder_vote_defautl_item2);
        contentEditText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    //如果输入框出现
                    expressionPanel.setVisibility(View.GONE);
                    addButton.setImageResource(R.drawable.icon_expression);
                    speakLayout.setVisibility(View.GONE);
                    getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            }
        });
        contentEditText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //如果输入框出现
                expressionPanel.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.icon_expression);
                speakLayout.setVisibility(View.GONE);
                getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
            }
        });
        // Shows the clear button of the second vote option while it has text.
        contentEditText.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
        {

            @Override
            public void onAfterChanged(Editable s)
            {
                if (s.toString().length() > 0)
                {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else
                {
                    bottomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count)
            {
            }
        }));
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_vote_clear_content2);
        bottomLayout.setOnClickListener(this);

        // The option list reuses the audioListView field and is driven by voteAdapter.
        audioListView = (MyListView) findViewById(R.id.lv_create_recoder_vote_items);
        addVoteItemButton = (TextView) findViewById(R.id.tv_create_recoder_vote_add_item);
        addVoteItemButton.setOnClickListener(this);

        voteOptionsLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_vote_mode);

        voteModeText = (TextView) findViewById(R.id.tv_create_recoder_vote_mode);
        voteModeText.setOnClickListener(this);
        noTimeText = (TextView) findViewById(R.id.activity_create_recoder_tv_press);


        timeLayout = (RelativeLayout) findViewById(R.id.activity_create_recoder_rl_time);
        timeLayout.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.activity_create_recoder_tv_time);
        // The iv_cancel icon, handled in onClick by clearing the send time.
        audioToggleIcon = (ImageView) findViewById(R.id.iv_cancel);
        audioToggleIcon.setOnClickListener(this);

        controlLayout = (RelativeLayout) findViewById(R.id.activity_create_recoder_rl_num);
        dayText = (TextView) findViewById(R.id.activity_create_recoder_tv_num);

        audioLayout = (RelativeLayout) findViewById(R.id.rl_audio_panel);
        audioLayout.setOnClickListener(this);

        audioPanelIcon = (ImageView) findViewById(R.id.iv_audio_panel);
        audioPanelIcon.setOnClickListener(this);
        helpImage = (ImageView) findViewById(R.id.iv_help);
        helpImage.setOnClickListener(this);
        anonymousCheck = (CheckBox) findViewById(R.id.cb_sign);

        speakLayout = (RelativeLayout) findViewById(R.id.rl_speak);
        speakText = (TextView) findViewById(R.id.tv_speak);
        recordButton = (ImageView) findViewById(R.id.iv_speak);

        popupWindowHelper = new PopupWindowHelper(this);

        imageLoaderHelper = new ImageLoaderHelper(getApplicationContext());
        imageLoaderHelper.init();

        // The adapters are created before setupUi, because fillFromRecord notifies them.
        audioAdapter = new AudioAdapter();
        audioList.setAdapter(audioAdapter);

        gatherAdapter = new ItemAdapter();
        gatherItemList.setAdapter(gatherAdapter);

        voteAdapter = new FileListAdapter();
        audioListView.setAdapter(voteAdapter);

        layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);
        // Returning true swallows all touches, blocking the form while the layer shows.
        layerLayout.setOnTouchListener(new OnTouchListener()
        {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        // Press and hold records: down starts (at most 3 clips), moving off the button or lifting
        // stops. The length is 60 minus the seconds left: 48 left gives 12 seconds, and lifting
        // before the first tick gives 0, which counts as too short.
        recordButton.setOnTouchListener(new OnTouchListener()
        {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.performClick();

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:// 按下
                        // A fourth clip is refused.
                        if (getAudioFiles(CreateRecoderActivity.this).size() >= 3)
                        {
                            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.at_most_voices_3));
                            recordEnabled = false;
                            return false;
                        }

                        callStartRecording(CreateRecoderActivity.this);
                        break;
                    case MotionEvent.ACTION_MOVE:// 手指移出按钮
                        // Moving off the button ends the clip like a release.
                        if (!v.isPressed())
                        {
                            if (isRecording(CreateRecoderActivity.this))
                            {
                                audioFile.audioTime = 60 - getMaxSeconds(CreateRecoderActivity.this);
                                if (audioFile.audioTime < 1)
                                {
                                    getTipHelper(CreateRecoderActivity.this).showTip(getLayerLayout(CreateRecoderActivity.this), getWarningText(CreateRecoderActivity.this), getResources().getString(R.string.recording_time_is_too_short));
                                    stopRecording();
                                } else
                                {
                                    callStopRecording2(CreateRecoderActivity.this);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:// 弹起
                        if (isRecording(CreateRecoderActivity.this))
                        {
                            audioFile.audioTime = 60 - getMaxSeconds(CreateRecoderActivity.this);
                            if (audioFile.audioTime < 1)
                            {
                                getTipHelper(CreateRecoderActivity.this).showTip(getLayerLayout(CreateRecoderActivity.this), getWarningText(CreateRecoderActivity.this), getResources().getString(R.string.recording_time_is_too_short));
                                stopRecording();
                            } else
                            {
                                callStopRecording2(CreateRecoderActivity.this);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:// 取消
                        // A cancelled gesture discards the clip.
                        stopRecording();
                        break;
                }
                return false;
            }
        });

        rootView.setOnTouchListener(new OnTouchListener()
        {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.performClick();

                // A touch on the background takes focus from the content box.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    getContentEdit(CreateRecoderActivity.this).clearFocus();
                }
                return false;
            }
        });


        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Focusing the content box closes the emoji panel, resetting canUpload.
                    if (!getCanUpload(CreateRecoderActivity.this))
                    {
                        setCanUpload(CreateRecoderActivity.this, true);
                        expressionPanel.setVisibility(View.GONE);
                        addButton.setImageResource(R.drawable.icon_expression);
                    }

                    if (speakLayout.getVisibility() == View.VISIBLE)
                    {
                        audioLayout.setVisibility(View.GONE);
                        speakLayout.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                    }

                    // 输入框获得焦点时，取消气泡提醒
                    if (bubbleTip.isTouchInside(getContentEdit(CreateRecoderActivity.this)))
                    {
                        //标记已经点击
                        PreferenceHelper.putBoolean(getApplicationContext(), "has_show_recoder", true);
                        bubbleTip.dismiss();
                        callShowGuideBubbles(CreateRecoderActivity.this);
                    }
                }
            }
        });

        contentEdit.setSelectionChangedListener(new MyEditText.SelectionChangedListener()
        {

            @Override
            public void onSelectionChanged(int selStart, int selEnd)
            {
                // cursorPosition follows the cursor only while no phrase popup is pending.
                if (hasEndTime)
                {
                    cursorPosition = selStart;
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
        {

            @Override
            public void onAfterChanged(Editable s)
            {
                // The voice button is hidden while there is text.
                if (s.length() > 0)
                {
                    addLayout.setVisibility(View.GONE);
                } else
                {
                    addLayout.setVisibility(View.VISIBLE);
                }

                cursorAtEnd = true;
            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count)
            {
                // Any change closes an open phrase list.
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }

                // 用光标前新输入的文字匹配常用语
                if (cursorAtEnd && before == 0 && count > 0 && count < 4)
                {
                    if (cursorPosition < getContentEdit(CreateRecoderActivity.this).getSelectionStart())
                    {
                        String string = s.toString().substring(cursorPosition, getContentEdit(CreateRecoderActivity.this).getSelectionStart());

                        if (!string.equals(""))
                        {
                            CommonPhraseDao dao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phraseData = dao.queryPhrases(getUserId(CreateRecoderActivity.this), string);
                            if (phraseData.size() > 0)
                            {
                                hasEndTime = false;
                                callShowPhrasePopup(CreateRecoderActivity.this, phraseData, string);
                            } else
                            {
                                hasEndTime = true;
                            }
                        } else
                        {
                            hasEndTime = true;
                        }
                    } else
                    {
                        hasEndTime = true;
                    }
                } else if (cursorAtEnd && before == 1 && count == 0)
                {
                    if (cursorPosition < getContentEdit(CreateRecoderActivity.this).getSelectionStart())
                    {
                        String string = s.toString().substring(cursorPosition, getContentEdit(CreateRecoderActivity.this).getSelectionStart());

                        if (!string.equals(""))
                        {
                            CommonPhraseDao dao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phraseData = dao.queryPhrases(getUserId(CreateRecoderActivity.this), string);
                            if (phraseData.size() > 0)
                            {
                                hasEndTime = false;
                                callShowPhrasePopup(CreateRecoderActivity.this, phraseData, string);
                            } else
                            {
                                hasEndTime = true;
                            }
                        } else
                        {
                            hasEndTime = true;
                        }
                    } else
                    {
                        hasEndTime = true;
                    }
                } else if (cursorAtEnd && before > 0 && count > 0)
                {
                    if (cursorPosition < getContentEdit(CreateRecoderActivity.this).getSelectionStart())
                    {
                        String string = s.toString().substring(cursorPosition, getContentEdit(CreateRecoderActivity.this).getSelectionStart());

                        if (!string.equals(""))
                        {
                            CommonPhraseDao dao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phraseData = dao.queryPhrases(getUserId(CreateRecoderActivity.this), string);
                            // In the replace case cursorPosition is frozen even when nothing
                            // matched.
                            hasEndTime = false;

                            if (phraseData.size() > 0)
                            {

                                callShowPhrasePopup(CreateRecoderActivity.this, phraseData, string);
                            }
                        } else
                        {
                            hasEndTime = true;
                        }
                    } else
                    {
                        hasEndTime = true;
                    }
                } else
                {
                    hasEndTime = true;
                }
            }
        }));

        contentEdit.setOnKeyListener(new OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // A delete key press right after an emoji tag removes the whole tag and consumes
                // the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                {
                    String contentStr = getContentEdit(CreateRecoderActivity.this).getText().toString();

                    if (contentStr.endsWith("]"))
                    {
                        int tagIndex = contentStr.lastIndexOf("[");

                        if (tagIndex >= 0)
                        {
                            String tag = contentStr.substring(tagIndex, contentStr.length());
                            if (PhoneFormatter.isEmojiTag(tag))
                            {
                                String newStr = contentStr.substring(0, tagIndex);
                                getContentEdit(CreateRecoderActivity.this).setText(newStr);
                                // 光标移动到文本末尾
                                getContentEdit(CreateRecoderActivity.this).setSelection(newStr.length());

                                return true;
                            }
                        }
                    }
                }

                return false;
            }

        });

        anonymousCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // 实名签气泡提醒
                if (bubbleTip.isTouchInside(getUrgentCheckBox(CreateRecoderActivity.this)))
                {
                    //标记已经点击
                    PreferenceHelper.putBoolean(getApplicationContext(), "has_show_sign", true);
                    bubbleTip.dismiss();
                }

            }
        });

        urgentCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Ticking urgent shows the read-time row and opens the read-end wheel; unticking
                // clears the end time and sets groupNo back to "0".
                if (isChecked)
                {
                    readTimeLayout.setVisibility(View.VISIBLE);
                    groupNo = "1";
                    callShowTimeDialog(CreateRecoderActivity.this, 1);
                } else
                {
                    readTimeLayout.setVisibility(View.GONE);
                    readEndTimeText.setText("");
                    lastClickTime = 0L;
                    groupNo = "0";
                }
            }

        });

        popupWindow = new PopupWindow(this);

        videoPlayer = (MyVideoPlayer) findViewById(R.id.videoplayer);

        // A remove request from the player goes through the confirmation dialog, which reports
        // back through the listener.
        videoPlayer.setOnRemoveListener(new RemoveListener()
        {
            @Override
            public void onRemove(final BooleanListener booleanListener)
            {
                showDeleteVideoDialog(booleanListener);

            }
        });
        fileList = (MyListView) findViewById(R.id.lv_create_recoder_files);
        // Runs last, after every view and adapter above exists.
        setupUi();
    }
    private boolean showTips = true;
    private boolean changed = false;
    private boolean audioFlag =false;
    private RelativeLayout bottomPanel;

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    public class ItemAdapter extends BaseAdapter {
        public class ItemViewHolder {
            RelativeLayout clearLayout;
            RelativeLayout removeLayout;
            EditText contentEdit;
        }
        @Override
        public int getCount() {
            // One row per extra gather item; the first item uses the fixed input.
            return getGatherTitles(CreateRecoderActivity.this).size();
        }
        @Override
        public Object getItem(int position) {
            return getGatherTitles(CreateRecoderActivity.this).get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                itemView = View.inflate(getApplicationContext(), R.layout.item_gather_information, null);
                viewHolder.removeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gather_information_remove_item);
                viewHolder.contentEdit = (EditText) itemView.findViewById(R.id.et_gather_information_item);
                viewHolder.clearLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gather_information_clear_content);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            // The position is stored on the input at every bind so watchers added for earlier
            // positions ignore changes.
            viewHolder.contentEdit.setTag(position);
            if (getGatherTitles(CreateRecoderActivity.this).get(position).equals("")) {
                viewHolder.contentEdit.setText("");
                // Empty rows show a numbered hint: position 0 shows item number 1.
                viewHolder.contentEdit.setHint(getResources().getString(R.string.item) + (position + 1));
            } else {
                viewHolder.contentEdit.setText((CharSequence) getGatherTitles(CreateRecoderActivity.this).get(position));
            }
            viewHolder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item and redraws, shifting later rows up.
                    getGatherTitles(CreateRecoderActivity.this).remove(position);
                    getGatherAdapter(CreateRecoderActivity.this).notifyDataSetChanged();
                }
            });
            viewHolder.contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        expressionPanel.setVisibility(View.GONE);
                        addButton.setImageResource(R.drawable.icon_expression);
                        speakLayout.setVisibility(View.GONE);
                        getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                    }
                }
            });
            viewHolder.contentEdit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    expressionPanel.setVisibility(View.GONE);
                    addButton.setImageResource(R.drawable.icon_expression);
                    speakLayout.setVisibility(View.GONE);
                    getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            });

            viewHolder.contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
                @Override
                public void onBeforeChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void onAfterChanged(Editable s) {
                    // a recycled row may still carry this watcher; only handle its current position
                    if((int)viewHolder.contentEdit.getTag() == position){
                        getGatherTitles(CreateRecoderActivity.this).set(position, s.toString());
                        if (s.toString().length() > 0) {
                            viewHolder.clearLayout.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.clearLayout.setVisibility(View.GONE);
                            viewHolder.contentEdit.setHint(getResources().getString(R.string.item) + (position + 1));
                        }
                    }
                }
            }));

            viewHolder.clearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.contentEdit.setText("");
                }
            });
            // The last row takes focus, so a newly added item is ready for typing.
            if (getGatherTitles(CreateRecoderActivity.this).size() == position + 1) {
                viewHolder.contentEdit.requestFocus();
            } else {
                viewHolder.contentEdit.clearFocus();
            }
            return itemView;
        }
    }

    public class AudioAdapter extends BaseAdapter {
        final CreateRecoderActivity activity = CreateRecoderActivity.this;

        public class AudioViewHolder {
            RelativeLayout audioLayout;
            TextView timeText;
            ImageView voiceIcon;
            ImageView voiceWaveIcon;
            RelativeLayout deleteLayout;
        }

        @Override
        public int getCount() {
            if (getAudioFiles(CreateRecoderActivity.this) != null) {
                return getAudioFiles(CreateRecoderActivity.this).size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (getAudioFiles(CreateRecoderActivity.this) != null) {
                return getAudioFiles(CreateRecoderActivity.this).get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AudioViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new AudioViewHolder();
                itemView = View.inflate(getApplicationContext(), R.layout.item_create_recoder_audio, null);
                viewHolder.audioLayout = (RelativeLayout) itemView.findViewById(R.id.rl_audio);
                viewHolder.timeText = (TextView) itemView.findViewById(R.id.tv_time);
                viewHolder.voiceIcon = (ImageView) itemView.findViewById(R.id.iv_audio);
                viewHolder.voiceWaveIcon = (ImageView) itemView.findViewById(R.id.iv_audio_);
                viewHolder.deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_delete_voice);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (AudioViewHolder) convertView.getTag();
            }
            int mWidth;
            if (((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).isRecoding) {
                // Bubble width: 164 dp plus 47 px while recording, else 119 dp plus 47 px, plus 2
                // px per second. A 12-second clip is 119 dp + 47 + 24 px wide.
                mWidth = appUtils.dpToPx(getApplicationContext(), 164.0F) + 47;
                viewHolder.timeText.setText(getResources().getString(R.string.recoding));
            } else {
                mWidth = appUtils.dpToPx(getApplicationContext(), 119.0F) + 47;
                viewHolder.timeText.setText(((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).audioTime + "\"");
            }
            AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
                    mWidth + ((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).audioTime * 2,
                    appUtils.dpToPx(getApplicationContext(), 55.0F));
            itemView.setLayoutParams(layout);
            // Playback touches are handled by RecoderAudioTouchListener with this adapter,
            // position and holder.
            viewHolder.audioLayout.setOnTouchListener(new RecoderAudioTouchListener(this, position, viewHolder));
            viewHolder.deleteLayout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Deletion happens on release and checks the position still exists.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (position < getAudioFiles(CreateRecoderActivity.this).size()) {
                            // A clip being played is stopped before its file is deleted.
                            if (((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).isSelected) {
                                VoiceManager.getInstance(getApplicationContext()).stopPlaying();
                            }
                            new Thread() {
                                @Override
                                public void run() {
                                    new FileUtils().deleteFile(((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).urlHttp);
                                    super.run();
                                }
                            }.run();
                            // 删除已上传的音频数据
                            if (!((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).isNew) {
                                getDeletedMp4Ids(CreateRecoderActivity.this).append(((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).audioId).append(",");
                                getDeletedAudioIds(CreateRecoderActivity.this).add(Integer.valueOf(((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).id));// 草稿加入移除数据
                            }
                            getAudioFiles(CreateRecoderActivity.this).remove(position);
                            // With the last clip gone the text box and buttons return and the
                            // audio panels close.
                            if (getAudioFiles(CreateRecoderActivity.this).size() == 0) {
                                getContentEdit(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                                addLayout.setVisibility(View.VISIBLE);
                                addButton.setVisibility(View.VISIBLE);
                                getAudioList(CreateRecoderActivity.this).setVisibility(View.GONE);
                                speakLayout.setVisibility(View.GONE);
                                audioLayout.setVisibility(View.GONE);
                                getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_hiden_panel);
                            }
                            getAudioAdapter(CreateRecoderActivity.this).notifyDataSetChanged();
                        }
                    }
                    // The touch is always consumed so it does not reach the bubble below.
                    return true;
                }
            });
            return itemView;
        }
    }

    @Override
    public void onPermissionGranted(int permissionId) {
        super.onPermissionGranted(permissionId);
        // Codes match the requests: 3 photo, 2 gallery, 29 video camera, 31 voice panel.
        if (permissionId == 3) {
            takePhoto();
        }else if(permissionId == 2){
            openImagePicker();
        } else if(permissionId == 29){
            openCamera();
        } else if(permissionId == 31){
            // Opening voice input closes the emoji panel and hides the keyboard.
            canUpload = true;
            expressionPanel.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            appUtils.hideKeyboard(this);
            contentEdit.clearFocus();
            gatherInfoLayout.clearFocus();
            audioList.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.VISIBLE);
            audioPanelIcon.setBackgroundResource(R.drawable.audio_hiden_panel);
            speakLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 页面打点
     */
    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Sending the whole class news");
    }

    /**
     * Editable rows for the select-item titles list. Binding works like ItemAdapter, but
     * rows write to a different list and notify the media adapter.
     */
    public class FileListAdapter extends BaseAdapter {

        public class SelectItemViewHolder {
            RelativeLayout clearLayout;
            RelativeLayout removeLayout;
            EditText contentEdit;
        }

        @Override
        public int getCount() {
            // One row per extra vote option; the first two options use fixed inputs.
            return getVoteOptions(CreateRecoderActivity.this).size();
        }

        @Override
        public Object getItem(int position) {
            return getVoteOptions(CreateRecoderActivity.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SelectItemViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new SelectItemViewHolder();
                itemView = View.inflate(getApplicationContext(), R.layout.item_gather_information, null);
                viewHolder.removeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gather_information_remove_item);
                viewHolder.contentEdit = (EditText) itemView.findViewById(R.id.et_gather_information_item);
                viewHolder.clearLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gather_information_clear_content);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (SelectItemViewHolder) convertView.getTag();
            }
            viewHolder.contentEdit.setTag(position);
            if (getVoteOptions(CreateRecoderActivity.this).get(position).equals("")) {
                viewHolder.contentEdit.setText("");
                // Hints are numbered from 3 because two fixed options come first: position 0 shows
                // option 3.
                viewHolder.contentEdit.setHint(getResources().getString(R.string.select_item) + (position + 3));
            } else {
                viewHolder.contentEdit.setText((CharSequence) getVoteOptions(CreateRecoderActivity.this).get(position));
            }
            viewHolder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getVoteOptions(CreateRecoderActivity.this).remove(position);
                    getVoteAdapter(CreateRecoderActivity.this).notifyDataSetChanged();
                }
            });
            viewHolder.contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        expressionPanel.setVisibility(View.GONE);
                        addButton.setImageResource(R.drawable.icon_expression);
                        speakLayout.setVisibility(View.GONE);
                        getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                    }
                }
            });
            viewHolder.contentEdit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    expressionPanel.setVisibility(View.GONE);
                    addButton.setImageResource(R.drawable.icon_expression);
                    speakLayout.setVisibility(View.GONE);
                    getAudioPanelIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            });

            viewHolder.contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
                @Override
                public void onBeforeChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void onAfterChanged(Editable s) {
                    // a recycled row may still carry this watcher; only handle its current position
                    if((int)viewHolder.contentEdit.getTag() == position){
                        // Stores the text into voteOptions at this row's position.
                        getVoteOptions(CreateRecoderActivity.this).set(position, s.toString());
                        if (s.toString().length() > 0) {
                            viewHolder.clearLayout.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.clearLayout.setVisibility(View.GONE);
                            viewHolder.contentEdit.setHint(getResources().getString(R.string.select_item) + (position + 3));
                        }
                    }
                }
            }));

            viewHolder.clearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.contentEdit.setText("");
                }
            });
            if (getVoteOptions(CreateRecoderActivity.this).size() == position + 1) {
                viewHolder.contentEdit.requestFocus();
            } else {
                viewHolder.contentEdit.clearFocus();
            }
            return itemView;
        }
    }
    private String fileName = "";
    private int mTimeCounter;

    private class ContentListAdapter extends BaseAdapter {
        // three images per row, 40dp of horizontal padding in total
        private final int itemSize = (getWindowManager().getDefaultDisplay()
                .getWidth() - appUtils.dpToPx(CreateRecoderActivity.this,40)) / 3;

        @Override
        public int getCount() {
            // In add, note and update the grid shows the images plus an add cell, capped at 9: 4
            // images give 5 cells, 9 images give 9 with no add cell. Other modes show one cell.
            int count = 1;
            if (getImageFiles(CreateRecoderActivity.this) != null) {
                if (getActionType(CreateRecoderActivity.this).equals("add") || getActionType(CreateRecoderActivity.this).equals("note")
                        || getActionType(CreateRecoderActivity.this).equals("update")) {
                    if (getImageFiles(CreateRecoderActivity.this).size() >= 9) {
                        count = 9;
                    } else {
                        count = getImageFiles(CreateRecoderActivity.this).size() + 1;
                    }
                } else {
                    count = 1;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (getImageFiles(CreateRecoderActivity.this) != null) {
                if (position < getImageFiles(CreateRecoderActivity.this).size()) {
                    return getImageFiles(CreateRecoderActivity.this).get(position);
                } else {
                    return null;
                }
            } else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GridViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_edit_recoder, null);
                viewHolder.image = convertView
                        .findViewById(R.id.iv_image);
                viewHolder.delete = convertView
                        .findViewById(R.id.iv_delete_recoder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize, itemSize);

                viewHolder.image.setLayoutParams(lp);
                AnimationUtil.applyClickAlphaAnimator(getApplicationContext(),
                        viewHolder.image);
            // Content is bound only when the position equals the parent's current child count,
            // which holds for cells being appended in order.
            if (parent.getChildCount() == position) {
                // 判断是否是最后一个要显示的图片
                if (getImageFiles(CreateRecoderActivity.this).size() != 0
                        && position != getImageFiles(CreateRecoderActivity.this).size()) {
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    if (getImageFiles(CreateRecoderActivity.this).get(position) != null) {
                            if (((ImageFile) getImageFiles(CreateRecoderActivity.this).get(position)).originalUrl != null
                                    && !((ImageFile) getImageFiles(CreateRecoderActivity.this).get(position)).originalUrl.equals("")) {
                                // A local image shows its thumbnail, a server image its small URL.
                                getImageLoaderHelper(CreateRecoderActivity.this).displayThumbnail(
                                        ((ImageFile) getImageFiles(CreateRecoderActivity.this).get(position)).originalUrl,
                                        viewHolder.image, null);
                            } else {
                                getImageLoaderHelper(CreateRecoderActivity.this).displayImage(
                                        ((ImageFile) getImageFiles(CreateRecoderActivity.this).get(position)).smallUrlHttp,
                                        viewHolder.image);
                            }
                        viewHolder.image
                                .setOnTouchListener((v, event) -> {

                                    // The touch point is recorded and false returned so the grid
                                    // still receives the click.
                                    setAnimX(CreateRecoderActivity.this, (int) event.getRawX());
                                    setAnimY(CreateRecoderActivity.this, (int) event.getRawY());

                                    return false;
                                });
                    }

                } else {// 如果不是就说明是最后一个显示的是添加按钮
                    // The add cell shows an icon that depends on the mode and has no delete
                    // button.
                    viewHolder.delete.setVisibility(View.GONE);
                    if (getActionType(CreateRecoderActivity.this).equals("add") || getActionType(CreateRecoderActivity.this).equals("note")
                            || getActionType(CreateRecoderActivity.this).equals("update")) {
                        viewHolder.image
                                .setImageResource(R.drawable.add_image);
                    } else {
                        viewHolder.image
                                .setImageResource(R.drawable.vote_addpic);
                    }
                    if (position == 9) {
                        viewHolder.image.setVisibility(View.GONE);
                    }
                }
            }
            viewHolder.delete.setOnClickListener(v -> {
                // 点击删除动态删除
                if (position < getImageFiles(CreateRecoderActivity.this).size()) {

                    // Deleting a saved image queues its imgId for the server and its id for the
                    // local row deletion.
                    if (!((ImageFile) getImageFiles(CreateRecoderActivity.this).get(position)).isNew) {
                        getDeletedMp4Ids(CreateRecoderActivity.this)
                                .append(((ImageFile) getImageFiles(CreateRecoderActivity.this).get(position)).imgId)
                                .append(",");
                        getDeletedImageIds(CreateRecoderActivity.this)
                                .add(((ImageFile) getImageFiles(CreateRecoderActivity.this).get(position)).id);
                    }
                    getImageFiles(CreateRecoderActivity.this).remove(position);
                    getContentAdapter(CreateRecoderActivity.this).notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class GridViewHolder {
            ImageView image;
            ImageView delete;
        }
    }

    public class ImagePagerAdapter extends PagerAdapter {

        ArrayList<ImageFile> images;
        private final List<FrameLayout> pages;

        public ImagePagerAdapter(ArrayList<ImageFile> images_, List<FrameLayout> pages_) {
            images = images_;
            pages = pages_;
        }

        @Override
        public int getCount() {
            // The page count comes from the prebuilt pages, one per image.
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @androidx.annotation.NonNull Object object) {
            // A removed page is replaced by a fresh loading view, so instantiating the position
            // again gives a page with its progress bar back.
            container.removeView(pages.get(position));
            pages.remove(position);
            pages.add(position, createLoadingView(getAnimX(CreateRecoderActivity.this),
                    getAnimY(CreateRecoderActivity.this)));
        }

        @androidx.annotation.NonNull
        @Override
        public Object instantiateItem(@androidx.annotation.NonNull ViewGroup container, int position) {
            // Local images load from originalUrl, server images from bigUrlHttp; the progress bar
            // hides when the bitmap arrives.
            if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
                getImageLoaderHelper(CreateRecoderActivity.this).displayThumbnail(images.get(position).originalUrl,
                        (ZoomImageView) pages.get(position).getChildAt(0),
                        new ImageLoaderHelper.BitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bm) {
                                ((ProgressBar) pages.get(position).getChildAt(1)).setVisibility(View.GONE);
                            }
                        });
            } else {
                getImageLoaderHelper(CreateRecoderActivity.this).displayBigImage(images.get(position).bigUrlHttp,
                        (ZoomImageView) pages.get(position).getChildAt(0),
                        new ImageLoaderHelper.BitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bm) {
                                ((ProgressBar) pages.get(position).getChildAt(1)).setVisibility(View.GONE);
                            }
                        });
            }
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(@androidx.annotation.NonNull View arg0, @androidx.annotation.NonNull Object arg1) {
            // Pages are returned as their own keys, so identity comparison is enough.
            return arg0 == arg1;
        }
    }

}
