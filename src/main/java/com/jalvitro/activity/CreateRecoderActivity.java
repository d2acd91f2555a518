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
import com.jalvitro.adapter.ItemListAdapter;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.AndroidUtils;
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

public class CreateRecoderActivity extends BaseActivity implements View.OnClickListener {

    private TextView noTimeText;
    private TextView dayText;
    private TextView readEndTimeText;
    private String actionType;
    private RelativeLayout bottomLayout;
    private String draftContent;
    private String draftTitle;
    private RadioGroup bigPicIndicator;
    private TextView hintText;
    private EditText contentEditText;
    private TextView titleLabel;
    private TextView addVoteItemButton;
    private TextView addGatherItemButton;
    private EditText defaultItemInput;
    private EditText extraEdit;
    /**
     * Group number is held as text and starts at "0".
     */
    private String groupNo = "0";
    private ViewGroup rootView;
    private MyGridView imageGrid;
    private boolean isAudioPlaying = false;
    private ImageView audioToggleIcon;
    private MyListView audioListView;
    private String audioUrl;
    private ImageButton addButton;
    private MyListView audioList;
    private View bigPicView;
    private MyListView gatherItemList;
    private MyListView fileList;
    private ItemAdapter itemAdapter;
    private FileListAdapter fileListAdapter;
    private ContentListAdapter contentListAdapter;
    private AudioAdapter audioAdapter;
    private ImagePagerAdapter imagePagerAdapter;
    private ItemListAdapter itemListAdapter;
    private String audioUrlText;
    AudioFile audioFile;
    private final Calendar calendar = Calendar.getInstance();
    private int day;
    private int month;
    private int selectedTab = 0;
    private RelativeLayout controlLayout;
    private RelativeLayout voteOptionsLayout;
    private RelativeLayout audioContainer;
    private RelativeLayout imageLayout;
    private RelativeLayout pictureLayout;
    private RelativeLayout audioLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout audioPanel;
    private RelativeLayout anchorView;
    private RelativeLayout addLayout;
    private RelativeLayout descLayout;
    private RelativeLayout gatherClearLayout;
    private LinearLayout gatherInfoLayout;
    private RelativeLayout expressionPanel;
    private LinearLayout voteLayout;
    private MyEditText contentEdit;
    private ViewPager viewPager;
    private RadioGroup tabRadioGroup;
    private ViewPager bigPicPager;
    private ImageView helpImage;
    MyVideoPlayer videoPlayer;
    VideoFile videoFile;
    private ImageView recordButton;
    private TextView timeText;
    private TextView contentTextView;
    private TextView cancelTextView;
    private TextView sendTextView;
    private TextView sendButton;
    private TextView countTextView;
    private CheckBox anonymousCheck;
    private CheckBox agreeCheckBox;
    private TextView durationTextView;
    private ImageView audioPanelIcon;
    private final List<String> gatherItems = new ArrayList<>();
    private final List<String> audioPaths = new ArrayList<>();
    private int repeatMode = 1;
    private boolean enableFlag = false;
    private int dayCount = 1;
    private ArrayList<ImageFile> imageFiles = new ArrayList<>();
    private final ArrayList<Integer> deletedImageIds = new ArrayList<>();
    private String contentText = "";
    private final ArrayList<AudioFile> audioFiles = new ArrayList<>();
    private AndroidUtils audioHelper;
    private boolean audioEnabled = false;
    private long recordStartTime;
    private final TextTipHelper emojiHelper = new TextTipHelper();
    private final TimeUtils audioPlayerHelper = new TimeUtils();
    private AndroidUtils displayUtil;
    private Record currentRecord;
    private PopupWindowHelper popupWindowHelper;
    private boolean contentChanged = false;
    private boolean recordingActive = false;
    private final StringBuffer deletedMp4Ids = new StringBuffer();
    private final ArrayList<Integer> deletedAudioIds = new ArrayList<>();
    long elapsedTime;
    private int animX;
    private int animY;
    private Timer recordTimer;
    private ImageItem videoItem;
    int cursorPosition = 0;
    boolean hasEndTime = false;
    boolean cursorAtEnd = true;
    /**
     * Durations in milliseconds: 40 min = 2,400,000, 30 min = 1,800,000, 20 min = 1,200,000.
     */
    long defaultDuration = 40 * 60 * 1000L;
    long minDuration = 30 * 60 * 1000L;
    long shortDurationMs = 20 * 60 * 1000L;
    /**
     * 10 * 60 * 1000 = 600,000 is computed in int arithmetic, well within range, then widened to
     * long.
     */
    long maxDurationMillis = 10 * 60 * 1000;
    BubbleTipAnimator bubbleTip = new BubbleTipAnimator();
    private int maxCount;
    private boolean canUpload = true;
    /**
     * Recording limit in seconds. It matches the 60-tick countdown in uiHandler and is reset to 60
     * in stopRecording.
     */
    private int maxSeconds = 60;
    private int classIdValue;
    private String userId;
    private long lastClickTime;
    private String forwardSender;
    private String lastTitle;
    private boolean isForward;
    private boolean isDraft;

    private String objId;
    private String objType;
    private int classId;
    private int endTime;

    private int currentIndex;
    PopupWindow popupWindow;

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // While recording, values 1 to 60 are countdown ticks shown as mm:ss, e.g. 7 shows
            // "00:07", 42 shows "00:42" and 60 shows "01:00". Ticks return here so they never
            // reach the stop and finish branches below.
            if (isRecording(CreateRecoderActivity.this)) {
                if (msg.what > 0 && msg.what <= 60) {
                    if (msg.what >= 60) {
                        hintText.setText("01:00");
                    } else if (msg.what >= 10) {
                        hintText.setText("00:" + msg.what);
                    } else {
                        hintText.setText("00:0" + msg.what);
                    }
                    return;
                }
            }

            // A tick of zero or less means the time ran out. The clip is stamped with the full 60
            // seconds before stopping, so the saved length is the cap and not a partial count.
            if (msg.what <= 0) {

                audioFile.audioTime = 60;
                stopRecording2();

                return;
            }

            // Codes 200 and 500 are only acted on when they fall outside the 1 to 60 countdown
            // range, so they never clash with tick values.
            if (msg.what == 200) {
                finish();
                return;
            }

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

    static RelativeLayout getImageLayout(CreateRecoderActivity activity) {
        return activity.imageLayout;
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
        activity.showTimeDialog(type);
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

    static TimeUtils getAudioPlayerHelper(CreateRecoderActivity activity) {
        return activity.audioPlayerHelper;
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

    static TextView getCancelTextView(CreateRecoderActivity activity) {
        return activity.cancelTextView;
    }

    static TextView getSendTextView(CreateRecoderActivity activity) {
        return activity.sendTextView;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect this screen's clips.
     */
    static ArrayList getAudioFiles(CreateRecoderActivity activity) {
        return activity.audioFiles;
    }

    static TextView getHintText(CreateRecoderActivity activity) {
        return activity.hintText;
    }

    static CheckBox getAgreeCheckBox(CreateRecoderActivity activity) {
        return activity.agreeCheckBox;
    }

    static TextView getNoTimeText(CreateRecoderActivity activity) {
        return activity.noTimeText;
    }

    private void showAddMenu() {
        View popupView = View.inflate(getApplicationContext(), R.layout.pop_class_notify_add_pic, null);
        popupWindowHelper.reset();
        popupView.findViewById(R.id.tv_pop_class_notify_add_pic_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();
                requestPermissions(new String[]{PermissionConstants.CAMERA}, 3,
                        getResources().getString(R.string.permission_camera));
            }
        });
        popupView.findViewById(R.id.tv_pop_class_notify_add_pic_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();
                // API 33 (Android 13) replaced the broad storage permissions with per-media ones,
                // so the album needs READ_MEDIA_IMAGES there and read/write storage below it.
                if (Build.VERSION.SDK_INT >= 33) {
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
                    unGrantedPermissions.add(PermissionConstants.CAMERA);
                }

                // 录音权限
                if (!PermissionUtils.hasPermission(CreateRecoderActivity.this, PermissionConstants.RECORD_AUDIO)) {
                    unGrantedPermissions.add(PermissionConstants.RECORD_AUDIO);
                }

                // 存储权限
                if (Build.VERSION.SDK_INT >= 33) {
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
                    // The rationale text favours camera, then audio. When only storage is missing,
                    // the camera text is shown as well.
                    String msg = "";
                    if (unGrantedPermissions.contains(PermissionConstants.CAMERA)) {
                        msg = getString(R.string.permission_camera);
                    } else if (unGrantedPermissions.contains(PermissionConstants.RECORD_AUDIO)) {
                        msg = getString(R.string.permission_audio);
                    } else {
                        msg = getString(R.string.permission_camera);
                    }
                    // Request code 29 marks the video path, so its permission result can be told
                    // apart from the album (2) and photo (3) requests.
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
        // Gather and vote modes are offered only when creating a new entry with no pictures
        // attached. actionType must be non-null here, because equals is called on it.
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
        // Dismissing the menu by any route restores full window alpha, undoing the dimming applied
        // while it shows.
        popupWindowHelper.showAtLocation(popupView, rootView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getDisplayUtil(CreateRecoderActivity.this).setWindowAlpha(CreateRecoderActivity.this, 1f);
            }
        });
    }

    private void takePhoto() {
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        // The photo name is the current epoch milliseconds followed by ".jpg". It is kept in
        // TempFileHolder so the result handler can find the same file after the camera returns.
        TempFileHolder.fileName = String
                .valueOf(System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CreateRecoderActivity.this,
                    "com.jalvitro.fileprovider",
                    new File(StorageUtil.getDirectory(this, "temporary"), TempFileHolder.fileName)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageUtil.getDirectory(this, "temporary"), TempFileHolder.fileName)));

        }

        // Request code 3 identifies the camera result. The camera permission request in
        // showAddMenu also uses 3.
        startActivityForResult(intent, 3);
    }

    private void stopRecording() {
        recordingActive = false;
        // The timer is cancelled and cleared, so a later recording starts a fresh one instead of
        // reusing a cancelled Timer, which cannot be scheduled again.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        VoiceManager.getInstance(
                this.getApplicationContext()).stop();
        recordButton.setPressed(false);
        audioFile.isRecoding = false;
        hintText.setText(getResources().getString(R.string.press_and_speak));
        // Stopping discards the clip in progress: the current audioFile is removed from the list
        // and the list view is refreshed.
        if (audioFiles != null && audioFiles.size() > 0) {
            audioFiles.remove(audioFile);
            audioAdapter.notifyDataSetChanged();

            // With no clips left, the text input and add row come back and the audio list hides.
            // The audio area hides only if the image area is also hidden, because the two share
            // it.
            if (audioFiles.size() == 0) {
                contentEdit.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
                audioList.setVisibility(View.GONE);
                if (imageLayout.getVisibility() == View.GONE) {
                    audioLayout.setVisibility(View.GONE);
                }
            }
        }

        // The limit goes back to 60 seconds for the next recording.
        maxSeconds = 60;
    }

    private void showPermissionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(),
                R.layout.dialog_check_permission, null);
        view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);

        // The custom view is set after show(), once the dialog has built its own layout. Set
        // before show(), it would be replaced.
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
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 删除一些保存的文件
                new Thread() {
                    @Override
                    public void run() {

                        // Recorded clips are deleted through their urlHttp path, so discarding the
                        // note also removes the audio it produced.
                        for (int i = 0; i < audioFiles.size(); i++) {
                            // 删除所有音频文件
                            new FileUtils().deleteFile(audioFiles.get(i).urlHttp);
                        }

                        super.run();
                    }
                }.run();
                // A record kept by an earlier save is removed too, so leaving without saving
                // leaves no stale entry behind.
                if (isLoaded(CreateRecoderActivity.this)) { // 如果记录存在，则需要删除记录再返回页面
                    new RecordApi(CreateRecoderActivity.this.getApplicationContext()).deleteRecord(
                            getObjType(CreateRecoderActivity.this),
                            getCurrentRecord(CreateRecoderActivity.this).objId,
                            getCurrentRecord(CreateRecoderActivity.this).objType);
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
                // The save time is stored in whole seconds since the epoch, e.g. 1,700,000,000,123
                // ms becomes 1,700,000,000.
                setSaveTime(CreateRecoderActivity.this, (int) (System.currentTimeMillis() / 1000));

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // An existing stored record is deleted before the new one is saved, so saving
                // replaces the entry rather than adding a second copy for the same object.
                if (isLoaded(CreateRecoderActivity.this)) {
                    new RecordApi(CreateRecoderActivity.this.getApplicationContext()).deleteRecord(
                            getObjType(CreateRecoderActivity.this),
                            getCurrentRecord(CreateRecoderActivity.this).objId,
                            getCurrentRecord(CreateRecoderActivity.this).objType);
                }
                // The saved index records whether a start time was chosen: 1 when recordStartTime
                // is set, 0 when it is still zero.
                if (recordStartTime > 0) {
                    setSelectedIndex(CreateRecoderActivity.this, 1);
                } else {
                    setSelectedIndex(CreateRecoderActivity.this, 0);
                }
                // The start time is passed in seconds, e.g. 1,800,000 ms becomes 1800. The int
                // cast keeps second values within int range.
                new RecordApi(CreateRecoderActivity.this.getApplicationContext()).saveRecord(getObjType(CreateRecoderActivity.this),
                        getCurrentRecord(CreateRecoderActivity.this).classId,
                        getCurrentRecord(CreateRecoderActivity.this).objId,
                        getCurrentRecord(CreateRecoderActivity.this).objName,
                        getCurrentRecord(CreateRecoderActivity.this).objType,
                        getClassId(CreateRecoderActivity.this),
                        getClassName(CreateRecoderActivity.this),
                        selectedTab,
                        (int) (recordStartTime / 1000),
                        null,
                        getContentText(CreateRecoderActivity.this),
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
     * Builds one pager page: a zoomable image with a centred progress bar over it. The bar starts
     * hidden.
     */
    private FrameLayout createLoadingView(final int startIndex, final int objectIndex) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        FrameLayout loadingContainer = new FrameLayout(getApplicationContext());

        loadingContainer.setLayoutParams(layoutParams);
        ZoomImageView photoView = new ZoomImageView(this, new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {

                // Tapping the image only updates progress while isPaused reports true.
                if (isPaused(CreateRecoderActivity.this)) {
                    updateProgress(CreateRecoderActivity.this, startIndex, objectIndex);
                }

            }
        });

        // The tag tells the image child apart from the progress bar sibling in the same container.
        photoView.setTag("loading");
        loadingContainer.addView(photoView);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        // Both children share the same centred wrap_content params, so the bar sits over the
        // middle of the image.
        progressBar.setLayoutParams(layoutParams);
        loadingContainer.addView(progressBar);
        return loadingContainer;
    }

}
