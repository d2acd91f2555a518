package com.jalvitro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.videoplayer.MyVideoPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import constants.StorageUtil;

/**
 * 笔记功能页面，用户笔记创建和修改
 */
public class CreateRecoderActivity
        extends BaseActivity
        implements View.OnClickListener {

    private EditText extraEdit;
    private RelativeLayout addLayout;
    private EditText contentEditText;
    private ImageButton addButton;
    private FileListAdapter voteAdapter;
    PopupWindow popupWindow;
    private MyEditText contentEdit;
    private MyListView audioList;
    private TextView noTimeText;
    private RelativeLayout noteLayout;
    private RelativeLayout timeLayout;
    private TextView timeText;
    private long recordStartTime;
    private RelativeLayout controlLayout;
    private TextView dayText;
    private int gatherCount;
    private int day;
    private Timer recordTimer;
    private int elapsedSeconds;
    private RelativeLayout audioLayout;
    private ImageView audioPanelIcon;
    AudioFile audioFile;
    private CheckBox anonymousCheck;
    private TextView recordTipText;
    private ImagePagerAdapter pagerAdapter;
    private ImageView audioPlayIcon;
    private ContentListAdapter contentAdapter;
    private int currentIndex;
    private AudioAdapter audioAdapter;
    private int selectedIndex;
    private String actionType;
    private String noteId;
    MyVideoPlayer videoPlayer;
    VideoFile videoFile;
    private int audioDuration;
    private int anonymous;
    private MyGridView imageGrid;
    private Record currentRecord;
    private EditText defaultItemInput;
    private ItemAdapter gatherAdapter;
    private final List<String> gatherItems = new ArrayList<String>();
    private final List<String> audioPaths = new ArrayList<String>();
    private boolean enableFlag = false;
    private int dayCount = 1;
    private ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();
    private String audioUrl = "";
    private final ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
    private boolean audioEnabled = false;
    private final TimeUtils timeUtils = new TimeUtils();
    private boolean checkFiles = false;
    private boolean recording = false;
    private final ArrayList<Integer> deletedAudioIds = new ArrayList<Integer>();
    long recordTime = 600000L;
    private int maxSeconds = 60;
    private boolean paused = false;

    static boolean isRecording(CreateRecoderActivity activity) {
        return activity.recording;
    }

    static void setDayCount(CreateRecoderActivity activity, int count) {
        activity.dayCount = count;
    }

    private void initMediaGrid() {
        this.contentAdapter = new ContentListAdapter();
        this.imageGrid.setAdapter(this.contentAdapter);
        this.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                getDisplayUtil(CreateRecoderActivity.this).hideKeyboard(CreateRecoderActivity.this);
                getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                // This runs 50 ms after the keyboard is hidden and the phrase layout is gone.
                getHandler(CreateRecoderActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cell one past the last content item opens the audio panel instead of
                        // the picture viewer.
                        if (position == getContentText(CreateRecoderActivity.this).size()) {
                            refreshAudioPanel(CreateRecoderActivity.this);
                            return;
                        }
                        CreateRecoderActivity activity = CreateRecoderActivity.this;
                        activity.showBigPicture(getCurrentIndex(activity),
                                getSelectedIndex(CreateRecoderActivity.this),
                                getContentText(CreateRecoderActivity.this), position);
                    }
                }, 50L);
            }
        });
    }

    static boolean isPaused(CreateRecoderActivity activity) {
        return activity.paused;
    }

    static void setHasDayLimit(CreateRecoderActivity activity, boolean enabled) {
        activity.enableFlag = enabled;
    }

    private void fillFromRecord() {
        // Any non-zero isSignature value checks the anonymous box.
        anonymous = currentRecord.isSignature;
        anonymousCheck.setChecked(anonymous != 0);

        // A null or empty note text leaves the editor and addLayout as they are.
        if (currentRecord.noteText != null && !currentRecord.noteText.equals("")) {
            contentEdit.setText(currentRecord.noteText);
            addLayout.setVisibility(View.GONE);
        }

        // actionType must be non-null here. Timing is restored only outside "note" mode and when
        // isTime is 1. The stored value is in seconds, so 90 becomes 90000 ms.
        if (!actionType.equals("note") && currentRecord.isTime == 1) {
            recordStartTime = currentRecord.timing * 1000L;
            noTimeText.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(timeUtils.formatFutureTime(recordStartTime, "MM月dd日", "MMM d") +
                    " " + timeUtils.formatWithPattern(recordStartTime, "HH:mm", "HH:mm"));
            // A manyDay of 0 or less leaves the multi-day controls hidden and dayCount at its
            // default of 1.
            if (currentRecord.manyDay > 0) {
                enableFlag = true;
                dayCount = currentRecord.manyDay;
                controlLayout.setVisibility(View.VISIBLE);
                dayText.setText(dayCount + getResources().getString(R.string.days));
            }
        }

        // Existing audio replaces the text editor and the add controls with the audio list.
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
            // This assigns the record's own list rather than a copy, so later edits to imageFiles
            // also change currentRecord.
            imageFiles = currentRecord.noteFileUrl.msgImgUrl;
        }

        if (currentRecord.informationJsonAry != null && currentRecord.informationJsonAry.size() > 0) {

            // The first entry goes to the default input and the rest are appended to gatherItems.
            // Calling this twice duplicates them.
            defaultItemInput.setText(currentRecord.informationJsonAry.get(0).title);
            for (int i = 1; i < currentRecord.informationJsonAry.size(); ++i) {
                gatherItems.add(currentRecord.informationJsonAry.get(i).title);
            }
            gatherAdapter.notifyDataSetChanged();
        }

        if (currentRecord.voteInformationArray != null && currentRecord.voteInformationArray.size() > 0) {

            extraEdit.setText(currentRecord.voteInformationArray.get(0).voteInfo);
            // A non-empty vote array must hold at least two entries: entry 0 fills extraEdit and
            // entry 1 fills contentEditText, so a single entry throws IndexOutOfBoundsException
            // here.
            contentEditText.setText(currentRecord.voteInformationArray.get(1).voteInfo);
            // Entries from index 2 on are appended to audioPaths, which getVoteOptions returns.
            // The list is not cleared first, so a second call duplicates them.
            for (int i = 2; i < currentRecord.voteInformationArray.size(); ++i) {
                audioPaths.add(currentRecord.voteInformationArray.get(i).voteInfo);

            }
            voteAdapter.notifyDataSetChanged();
        }

        if (currentRecord.noteFileUrl != null && currentRecord.noteFileUrl.mp4list != null && currentRecord.noteFileUrl.mp4list.size() > 0) {
            // Only the first video is used. checkFiles chooses between the original URL and the
            // HTTP one.
            videoFile = currentRecord.noteFileUrl.mp4list.get(0);
            imageGrid.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            if (checkFiles) {
                videoPlayer.play(this, videoFile.originalUrl, false, false);
            } else {
                videoPlayer.play(this, videoFile.mp4UrlHttp, false, false);
            }
        }

        // The image grid is refreshed only when the record has at least one file URL.
        if (currentRecord.noteFileUrl != null && currentRecord.noteFileUrl.noteFileUrl != null
                && currentRecord.noteFileUrl.noteFileUrl.size() > 0) {
            refreshImageGrid();
        }
    }

    static ImageView getSpeakIcon(CreateRecoderActivity activity) {
        return activity.audioPanelIcon;
    }

    static void setPendingUpload(CreateRecoderActivity activity, boolean pending) {
        activity.audioEnabled = pending;
    }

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
        // The dialog can't be cancelled by Back or by an outside touch, so the tv_know button is
        // the only way to close it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The view is set after show() because an AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        alertDialog.setContentView(view);
    }

    static List getGatherTitles(CreateRecoderActivity activity) {
        return activity.gatherItems;
    }

    static void setUnusedIndex(CreateRecoderActivity activity, int index) {
        activity.day = index;
    }

    private void startSpeakAnimation(ImageView speakView, Timer animatTimer) {
        // Four frames of 300 ms each loop in a 1200 ms cycle.
        AnimationDrawable animDrawable = new AnimationDrawable();
        animDrawable.addFrame(this.getResources().getDrawable(R.drawable.speak1), 300);
        animDrawable.addFrame(this.getResources().getDrawable(R.drawable.speak2), 300);
        animDrawable.addFrame(this.getResources().getDrawable(R.drawable.speak3), 300);
        animDrawable.addFrame(this.getResources().getDrawable(R.drawable.speak4), 300);
        animDrawable.setOneShot(false);
        speakView.setBackgroundDrawable(animDrawable);
        animDrawable.start();
        // Message 500 is posted at once and then every 100 ms until the caller cancels
        // animatTimer.
        animatTimer.schedule(new TimerTask() {
            public void run() {
                getHandler(CreateRecoderActivity.this).sendEmptyMessage(500);
            }
        }, 0L, 100L);
    }

    static List getVoteOptions(CreateRecoderActivity activity) {
        return activity.audioPaths;
    }

    static void setElapsedSeconds(CreateRecoderActivity activity, int seconds) {
        activity.elapsedSeconds = seconds;
    }

    private void startRecording() {
        recording = true;
        audioFile = new AudioFile();
        audioFile.isNew = true;
        // The file name is the current epoch second plus ".amr", so two recordings started in the
        // same second get the same name.
        audioFile.urlHttp = System.currentTimeMillis() / 1000L + ".amr";
        audioFile.isRecoding = true;
        uiHandler.sendEmptyMessage(maxSeconds);
        recordTimer = new Timer();
        // The first tick comes after 1 s and then every 1 s. Ticks do nothing once recording is
        // false, but the timer keeps running until it is cancelled.
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isRecording(CreateRecoderActivity.this)) {
                    setRecordSeconds(CreateRecoderActivity.this, getMaxSeconds(CreateRecoderActivity.this) - 1);
                    getHandler(CreateRecoderActivity.this).sendEmptyMessage(getMaxSeconds(CreateRecoderActivity.this));
                }

            }
        }, 1000L, 1000L);
        this.contentEdit.setVisibility(View.GONE);
        this.addLayout.setVisibility(View.GONE);
        this.addButton.setVisibility(View.GONE);
        this.audioList.setVisibility(View.VISIBLE);
        // The new file is listed before recording starts. Its path on disk is the "audio"
        // directory plus urlHttp.
        this.audioFiles.add(audioFile);
        this.audioAdapter.notifyDataSetChanged();
        (new Thread() {
            public void run() {
                VoiceManager.getInstance(CreateRecoderActivity.this.getApplicationContext())
                        .startRecording(StorageUtil.getDirectory(CreateRecoderActivity.this,
                                "audio") + CreateRecoderActivity.this.audioFile.urlHttp);
            }
        }).run();
    }

    static MyListView getMediaListView(CreateRecoderActivity activity) {
        return activity.audioList;
    }

    static void setPlayPosition(CreateRecoderActivity activity, int position) {
        activity.audioDuration = position;
    }

}
