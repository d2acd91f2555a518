/*
 * Composes a private message for one student, made of text, up to three voice clips, up to nine
 * pictures or one video, and a parent-signature flag. The extra "what" selects the mode. In "add"
 * mode a saved draft is restored, the message is sent through CommentSubmitter, and the server
 * reply is written to the local student, chat, picture, audio and video tables. In "chat" mode an
 * existing PrivateChat is loaded and forwarded through ShareMessageApi to the given class and
 * student ids. The fields audioFiles, imageFiles and videoFile are shared by the two list
 * adapters, the send step and the draft save. Recording is driven by a one-second Timer whose
 * ticks pass through uiHandler to reach the UI.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.jalvitro.R;
import com.jalvitro.adapter.PhraseAdapter;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.getdata.CommentSubmitter;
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
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.MyVideoPlayer;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.jalvitro.xwidget.ToastPopup;
import com.umeng.analytics.MobclickAgent;

import app.db.ChatAudioDao;
import app.db.CommonPhraseDao;
import app.db.PrivateChatDao;
import app.db.PrivateChatDraftStore;
import app.db.PrivateChatPicDao;
import app.db.PrivateChatVideoDao;
import app.db.StudentDao;
import app.media.BooleanListener;
import app.media.RemoveListener;
import constants.StorageUtil;
import constants.TempFileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the header, send, voice, panel and help views, and as a
 * layout listener on the root view, so keyboard-driven resizes can re-place the hint bubbles.
 */
public class CreatePrivateChatActivity extends BaseActivity implements OnClickListener, OnLayoutChangeListener {

    private ViewGroup rootView;
    /**
     * mode is "add" or "chat" as read from the intent. classIds and studentIds are set only in
     * "chat" mode and are passed straight to the forward call.
     */
    private String mode, userId, loginName, classIds, studentIds;
    private TextView titleView, sendView;
    private ImageButton keyboardButton;
    private RelativeLayout expressionLayout, voiceLayout, warningLayout, audioPanelLayout, speakLayout, layerLayout;
    private Student student;
    private ViewPager expressionPager;
    private RadioGroup expressionIndicator;

    private MyEditText contentEdit;
    private MyListView audioList;

    private RelativeLayout urgentNoticeLayout;
    private ImageView helpIcon;
    private CheckBox signCheck;
    private MyGridView picGrid;
    private AudioListAdapter audioAdapter;
    private PicGridAdapter picGridAdapter;
    /**
     * Images picked for the message. The grid, the full-screen viewer and the send step all read
     * this field, and applyChatData may point it at a draft's own list instead.
     */
    private ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();
    private PopupWindowHelper popupHelper;
    private TextTipHelper textTipHelper = new TextTipHelper();
    /**
     * signStatus is 0 when StudentDao.canReply returns true for this parent and 1 otherwise.
     * signature mirrors the checkbox (1 checked, 0 not) when a message is sent or a draft is kept.
     */
    private int signStatus, signature;
    private TextView speakText;
    private String contentText = "";

    /**
     * Clips in recording order, capped at three by the speak button. A clip being recorded is
     * already in this list with isRecoding set, so the list row can show it.
     */
    private ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
    /**
     * The clip under way. It is set by beginRecording and later read by finishRecording,
     * discardRecording and the handler's timeout branch.
     */
    AudioFile currentAudio;
    private ImageView audioPanelIcon;
    /**
     * Seconds left in the current recording, from 60 down to 0. The elapsed length is 60 minus
     * this value, for example 60 - 52 = 8 seconds.
     */
    private int countdown = 60;
    private ImageView speakIcon;
    /**
     * Guards against a second submit while one is in flight. The send callbacks clear it, and
     * handleBackPressed does nothing while it is set.
     */
    private boolean sending = false;
    /**
     * The message being edited. It is filled from a draft or from the intent, then used to build
     * the stored record after a successful send or to save a draft.
     */
    private PrivateChat chat = new PrivateChat();
    private Timer recordTimer;
    private PopupWindow phrasePopup;
    private ImageLoaderHelper imageLoader;
    private AndroidUtils androidUtils;
    private TextView warningView;
    /**
     * True only when loadDraft found a draft. It makes sending first check that the draft's local
     * files still exist, and makes send or back remove the stored draft.
     */
    private boolean localDraft = false;
    private boolean recording = false;
    /**
     * Start of the word being typed for phrase lookup. It follows the selection only while
     * trackCursor is true, so freezing it keeps the keyword's start fixed.
     */
    int cursorPos = 0;
    boolean trackCursor = false;
    /**
     * Cleared just before a picked phrase is inserted, so that edit is not treated as typing.
     * afterTextChanged sets it back to true.
     */
    boolean phraseEnabled = true;
    private RelativeLayout classFileLayout;
    private ImageView classFileIcon;
    private TextView fileNameView, fileSizeView;
    BubbleTipAnimator tipAnimator = new BubbleTipAnimator();

    private boolean keyboardMode = true;//键盘模式，true代表打开键盘模式,false代表非键盘模式

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            // While recording, the remaining seconds are shown as a clock. For example, 60 shows
            // "01:00", 45 shows "00:45" and 7 shows "00:07".
            if (recording && msg.what > 0 && msg.what <= 60) {
                if (msg.what >= 60) {
                    speakText.setText("01:00");
                    return;
                }

                if (msg.what >= 10) {
                    speakText.setText("00:" + msg.what);
                } else {
                    speakText.setText("00:0" + msg.what);
                }
            } else {
                // A value of 0 means the countdown ran out, so the clip is saved at the full 60
                // seconds. Countdown values that arrive when recording has stopped match no branch
                // and are ignored.
                if (msg.what <= 0) {
                    currentAudio.audioTime = 60;
                    finishRecording();
                } else if (msg.what == 200) {
                    finish();
                } else if (msg.what == 500) {
                    audioAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    private VideoFile videoFile;
    private MyVideoPlayer videoPlayer;


    /**
     * Lists recorded clips as bubbles whose width grows with their length. Each row plays or stops
     * its clip on touch and has a delete control.
     */
    public class AudioListAdapter extends BaseAdapter {
        final CreatePrivateChatActivity activity = CreatePrivateChatActivity.this;

        /**
         * Plays one recorded clip of the list. The path is checked off the main thread; the
         * playback listeners switch the row's icons and its playing flag.
         */
        class PlayAudioAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * Bundles the adapter, the row position and its view holder. The prepared, error and
             * completion listeners all receive it, so they can update that row.
             */
            final PrivateChatAudioTouchListener row;

            PlayAudioAsyncTask(AudioViewHolder holder, int position) {
                row = new PrivateChatAudioTouchListener(AudioListAdapter.this, position, holder);
            }

            @Override
            protected String doInBackground(String... paths) {
                // Runs off the main thread. It returns the path only if the file exists, and null
                // otherwise, which onPostExecute reports as a missing audio toast.
                return new File(paths[0]).exists() ? paths[0] : null;
            }

            @Override
            protected void onPostExecute(String path) {
                if (path == null) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.audio_not_exist));
                    return;
                }
                // A fresh Timer goes to all three playback listeners. The prepared listener can
                // hand it to startSpeakAnimation, which schedules a list refresh on it every 100
                // ms.
                Timer timer = new Timer();
                VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), path,
                        new PrivateChatPlayPreparedListener(row, timer), new PrivateChatPlayErrorListener(row, timer),
                        new PrivateChatPlayCompletionListener(row, timer), null);
            }
        }

        @Override
        public int getCount() {
            if (audioFiles != null)
                return audioFiles.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (audioFiles != null)
                return audioFiles.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AudioViewHolder vh;

            // Standard holder recycling: a new row is inflated only when no recycled view is
            // offered, and otherwise its holder is read back from the tag.
            if (convertView == null) {
                vh = new AudioViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_create_recoder_audio, null);
                vh.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
                vh.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                vh.audioIcon = (ImageView) convertView.findViewById(R.id.iv_audio);
                vh.audioIconAlt = (ImageView) convertView.findViewById(R.id.iv_audio_);
                vh.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete_voice);
                convertView.setTag(vh);
            } else {
                vh = (AudioViewHolder) convertView.getTag();
            }

            // A clip being recorded gets a wider 164 dp base and a "recording" label. A finished
            // clip uses 119 dp and its length in seconds followed by a double quote.
            int width;
            if (audioFiles.get(position).isRecoding) {
                width = androidUtils.dpToPx(getApplicationContext(), 164.0F) + 47;
                vh.timeText.setText(getResources().getString(R.string.recoding));
            } else {
                width = androidUtils.dpToPx(getApplicationContext(), 119.0F) + 47;
                vh.timeText.setText(audioFiles.get(position).audioTime + "\"");
            }

            // Adds 2 px per second on top of the base width. For example, a 10 second finished
            // clip is dpToPx(119) + 47 + 20 pixels wide and 55 dp high.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width + audioFiles.get(position).audioTime * 2, androidUtils.dpToPx(getApplicationContext(), 55.0F)));

            vh.audioLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // ACTION_DOWN toggles playback. A row already marked selected stops the
                        // shared player; otherwise the file is looked up in the app's "audio"
                        // directory by its stored name and played.
                        if (audioFiles.get(position).isSelected) {
                            VoiceManager.getInstance(getApplicationContext()).stopPlaying();
                        } else {
                            new PlayAudioAsyncTask(vh, position).execute(StorageUtil.getDirectory(CreatePrivateChatActivity.this, "audio") + audioFiles.get(position).urlHttp);
                        }
                    }
                    return true;
                }
            });

            vh.deleteLayout.setOnTouchListener(new OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The position is checked against the current size because this listener
                        // was bound when the row was drawn, and the list may have shrunk since
                        // then.
                        if (position < audioFiles.size()) {
                            if (audioFiles.get(position).isSelected) {
                                VoiceManager.getInstance(getApplicationContext()).stopPlaying();
                            }
                            new FileUtils().deleteFile(audioFiles.get(position).urlHttp);
                            audioFiles.remove(position);
                            // Removing the last clip brings back the text input, the voice button
                            // and the keyboard toggle, and hides the clip list and recording
                            // panel.
                            if (audioFiles.size() == 0) {
                                contentEdit.setVisibility(View.VISIBLE);
                                voiceLayout.setVisibility(View.VISIBLE);
                                keyboardButton.setVisibility(View.VISIBLE);
                                audioList.setVisibility(View.GONE);
                                speakLayout.setVisibility(View.GONE);
                                audioPanelLayout.setVisibility(View.GONE);
                                audioPanelIcon.setBackgroundResource(R.drawable.audio_hiden_panel);
                            }

                            audioAdapter.notifyDataSetChanged();
                        }
                    }
                    return true;
                }
            });



            return convertView;
        }

        public class AudioViewHolder {
            RelativeLayout audioLayout;
            TextView timeText;
            ImageView audioIcon, audioIconAlt;
            RelativeLayout deleteLayout;
        }
    }

    /**
     * Shows the chosen pictures in a three-column grid plus one trailing "add" tile. The tile is
     * dropped once nine pictures are present.
     */
    private class PicGridAdapter extends BaseAdapter {
        private int itemSize;

        public PicGridAdapter() {
            // Three square cells share the screen width less 40 dp. For example, a 1080 px screen
            // where 40 dp is 120 px gives (1080 - 120) / 3 = 320 px per cell.
            itemSize = (getWindowManager().getDefaultDisplay().getWidth() - androidUtils.dpToPx(CreatePrivateChatActivity.this, 40.0F)) / 3;
        }

        @Override
        public int getCount() {
            // With fewer than nine images, one more cell than there are images is reported, for
            // the add tile. For example, 3 images give 4 cells, and 9 or more give exactly 9.
            if (imageFiles != null) {
                if (imageFiles.size() >= 9) {
                    return 9;
                }
                return imageFiles.size() + 1;
            }

            return 1;
        }

        @Override
        public Object getItem(int position) {
            if (imageFiles != null && position < imageFiles.size())
                return imageFiles.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PicViewHolder vh;

            if (convertView == null) {
                vh = new PicViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_edit_recoder, null);
                vh.picImage = (ImageView) convertView.findViewById(R.id.iv_image);
                vh.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete_recoder);
                convertView.setTag(vh);
            } else {
                vh = (PicViewHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            vh.picImage.setLayoutParams(params);
            // Content is bound only when the position equals the grid's current child count. A
            // cell whose position matches the image count becomes the add tile without a delete
            // button.
            if (parent.getChildCount() == position) {
                if (imageFiles.size() == 0 || position == imageFiles.size()) {
                    vh.deleteButton.setVisibility(View.GONE);
                    vh.picImage.setImageResource(R.drawable.vote_addpic);
                    if (position == 9) vh.picImage.setVisibility(View.GONE);
                } else {
                    vh.deleteButton.setVisibility(View.VISIBLE);

                    if (imageFiles.get(position) != null) {
                        // A local originalUrl, for a newly picked or drafted image, takes
                        // precedence. Otherwise the server thumbnail smallUrlHttp is shown.
                        if (imageFiles.get(position).originalUrl != null && !imageFiles.get(position).originalUrl.equals("")) {
                            imageLoader.displayOriginalImage(imageFiles.get(position).originalUrl, vh.picImage, null);
                        } else {
                            imageLoader.displayImage(imageFiles.get(position).smallUrlHttp, vh.picImage);
                        }

                        // Stores the raw screen touch point for the full-screen viewer's zoom
                        // pivot. It returns false so the grid's item click still fires afterwards.
                        vh.picImage.setOnTouchListener(new OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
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


            vh.deleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The size check skips a stale position after an earlier removal. Removing an
                    // image shifts later ones down and redraws the grid.
                    if (position < imageFiles.size()) {
                        imageFiles.remove(position);
                        picGridAdapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        public class PicViewHolder {
            ImageView picImage, deleteButton;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The root is inflated by hand and kept in rootView, because popups, the hint bubbles and
        // layout-change tracking all attach to it.
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_create_recoder, null);
        setContentView(rootView);
        // userId scopes every database query and draft, and loginName goes to the add-mode submit.
        // A missing key gives an empty string.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");

        findViewById(R.id.rl_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        findViewById(R.id.activity_create_recoder_tv_press).setVisibility(View.GONE);
        findViewById(R.id.activity_create_recoder_rl_time).setVisibility(View.GONE);

        sendView = (TextView) findViewById(R.id.tv_create_recoder_send);
        sendView.setOnClickListener(this);

        keyboardButton = (ImageButton) findViewById(R.id.ib_keyboardOrExpression);
        keyboardButton.setOnClickListener(this);


        expressionLayout = (RelativeLayout) findViewById(R.id.rl_expression);
        expressionPager = (ViewPager) findViewById(R.id.vp_expression);
        expressionIndicator = (RadioGroup) findViewById(R.id.rg_expression);

        contentEdit = (MyEditText) findViewById(R.id.et_content);
        voiceLayout = (RelativeLayout) findViewById(R.id.rl_iv_voice);
        voiceLayout.setOnClickListener(this);
        audioList = (MyListView) findViewById(R.id.ll_audios);

        picGrid = (MyGridView) findViewById(R.id.picGrid);
        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        warningView = (TextView) findViewById(R.id.tv_warning);
        audioPanelLayout = (RelativeLayout) findViewById(R.id.rl_audio_panel);
        audioPanelLayout.setOnClickListener(this);
        audioPanelIcon = (ImageView) findViewById(R.id.iv_audio_panel);
        audioPanelIcon.setOnClickListener(this);
        urgentNoticeLayout = (RelativeLayout) findViewById(R.id.rl_urgent_notice);
        urgentNoticeLayout.setVisibility(View.GONE);
        helpIcon = (ImageView) findViewById(R.id.iv_help);
        helpIcon.setOnClickListener(this);
        signCheck = (CheckBox) findViewById(R.id.cb_sign);

        speakLayout = (RelativeLayout) findViewById(R.id.rl_speak);
        speakText = (TextView) findViewById(R.id.tv_speak);
        speakIcon = (ImageView) findViewById(R.id.iv_speak);

        popupHelper = new PopupWindowHelper(this);
        imageLoader = new ImageLoaderHelper(getApplicationContext());
        imageLoader.init();
        androidUtils = new AndroidUtils();
        audioAdapter = new AudioListAdapter();
        audioList.setAdapter(audioAdapter);

        // The overlay swallows every touch. The send callbacks show it while a request is in
        // progress and hide it when the progress dialog closes.
        layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);
        layerLayout.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Press-and-hold recording. Down starts a clip, and up, cancel or losing the pressed state
        // ends it. Returning false leaves the view's own press handling working.
        speakIcon.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // At most three clips are allowed. A fourth press only shows a toast and
                        // leaves recording false, so the later up event does nothing.
                        if (audioFiles.size() >= 3) {
                            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.at_most_voices_3));
                            recording = false;
                        } else {
                            beginRecording();
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!v.isPressed() && recording) {
                            // Dragging off the button ends recording as a release would. Under one
                            // second (countdown still 60) the clip is dropped with a warning;
                            // otherwise it is kept.
                            currentAudio.audioTime = 60 - countdown;
                            if (currentAudio.audioTime < 1) {
                                textTipHelper.showTip(warningLayout, warningView, getResources().getString(R.string.recording_time_is_too_short));
                                CreatePrivateChatActivity.this.discardRecording();
                            } else {
                                CreatePrivateChatActivity.this.finishRecording();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (recording) {
                            // On release, elapsed time is 60 minus countdown. For example, if
                            // countdown reached 55 the clip is 5 seconds; at 60 it is 0 seconds
                            // and is discarded.
                            currentAudio.audioTime = 60 - countdown;
                            if (currentAudio.audioTime < 1) {
                                textTipHelper.showTip(warningLayout, warningView, getResources().getString(R.string.recording_time_is_too_short));
                                CreatePrivateChatActivity.this.discardRecording();
                            } else {
                                CreatePrivateChatActivity.this.finishRecording();
                            }
                        }
                        break;
                    // A cancelled gesture discards a running clip, whatever its length.
                    case MotionEvent.ACTION_CANCEL:
                        if (recording) {
                            CreatePrivateChatActivity.this.discardRecording();
                        }
                        break;
                }

                return false;
            }
        });

        // Layout changes on the root, such as the window resizing for the soft keyboard, are
        // handled in onLayoutChange.
        rootView.addOnLayoutChangeListener(this);

        // touching the root view takes the focus away from the input
        rootView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    contentEdit.clearFocus();
                }
                return false;
            }
        });

        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text field closes the emoji panel and the recording panel, so only
                // one input surface is open at a time.
                if (hasFocus) {
                    if (!keyboardMode) {
                        keyboardMode = true;
                        expressionLayout.setVisibility(View.GONE);
                        keyboardButton.setImageResource(R.drawable.icon_expression);
                    }
                    if (speakLayout.getVisibility() == View.VISIBLE) {
                        audioPanelLayout.setVisibility(View.GONE);
                        speakLayout.setVisibility(View.GONE);
                        keyboardButton.setVisibility(View.VISIBLE);
                    }

                    // Touching the input while the first hint bubble is showing marks that hint as
                    // seen, then moves on to the signature hint if it is still due.
                    if (tipAnimator.isTouchInside(contentEdit)) {
                        PreferenceHelper.putBoolean(getApplicationContext(), "has_show_recoder", true);
                        tipAnimator.dismiss();
                        showHintBubbles();
                    }
                }

            }
        });

        contentEdit.setSelectionChangedListener(new MyEditText.SelectionChangedListener() {
            @Override
            public void onSelectionChanged(int start, int end) {
                // The keyword start follows the cursor only while tracking is on. Once suggestions
                // are shown it stays put until the edit is resolved.
                if (trackCursor) {
                    cursorPos = start;
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {

            @Override
            public void onAfterChanged(Editable editable) {
                // The voice button is offered only when the text is empty, so a message starts
                // either as text or as voice.
                if (editable.length() > 0) {
                    voiceLayout.setVisibility(View.GONE);
                } else {
                    voiceLayout.setVisibility(View.VISIBLE);
                }

                phraseEnabled = true;

            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count,
                                        int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // Any change closes an open suggestion list. It is reopened below if the new
                // keyword still matches.
                if (phrasePopup != null && phrasePopup.isShowing()) {
                    phrasePopup.dismiss();
                }

                // Typing one to three characters takes the text from cursorPos up to the cursor as
                // the keyword. For example, cursorPos 4 and cursor 6 give substring(4, 6).
                if (phraseEnabled && before == 0 && count > 0 && count < 4) {
                    // The phrase query runs only when the cursor is past the keyword start. A
                    // match freezes cursorPos and opens the popup; no match keeps cursorPos
                    // tracking the cursor.
                    if (cursorPos < contentEdit.getSelectionStart()) {
                        String keyword = s.toString().substring(cursorPos, contentEdit.getSelectionStart());
                        if (keyword != null && !keyword.equals("")) {
                            CommonPhraseDao phraseDao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phrases = phraseDao.queryPhrases(userId, keyword);
                            if (phrases.size() > 0) {
                                trackCursor = false;
                                showPhrasePopup(phrases, keyword);
                            } else {
                                trackCursor = true;
                            }
                        } else {
                            trackCursor = true;
                        }
                    } else {
                        trackCursor = true;
                    }
                } else if (phraseEnabled && before == 1 && count == 0) {
                    if (cursorPos < contentEdit.getSelectionStart()) {
                        String keyword = s.toString().substring(cursorPos, contentEdit.getSelectionStart());
                        if (keyword != null && !keyword.equals("")) {
                            CommonPhraseDao phraseDao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phrases = phraseDao.queryPhrases(userId, keyword);
                            if (phrases.size() > 0) {
                                trackCursor = false;
                                showPhrasePopup(phrases, keyword);
                            } else {
                                trackCursor = true;
                            }
                        } else {
                            trackCursor = true;
                        }
                    } else {
                        trackCursor = true;
                    }
                } else if (phraseEnabled && before > 0 && count > 0) {
                    if (cursorPos < contentEdit.getSelectionStart()) {
                        String keyword = s.toString().substring(cursorPos, contentEdit.getSelectionStart());
                        if (keyword != null && !keyword.equals("")) {
                            CommonPhraseDao phraseDao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phrases = phraseDao.queryPhrases(userId, keyword);
                            trackCursor = false;
                            if (phrases.size() > 0) {
                                showPhrasePopup(phrases, keyword);
                            }
                        } else {
                            trackCursor = true;
                        }
                    } else {
                        trackCursor = true;
                    }
                } else {
                    trackCursor = true;
                }
            }
        }));

        contentEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A backspace right after an emoji tag removes the whole bracketed tag, from
                    // the last "[" to the end, when isEmojiTag accepts it. Returning true stops
                    // the one-character delete.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        String curText = contentEdit.getText().toString();
                        if (curText.endsWith("]") && curText.lastIndexOf("[") >= 0) {
                            int index = curText.lastIndexOf("[");
                            String lastEmojiCode = curText.substring(index, curText.length());
                            if (PhoneFormatter.isEmojiTag(lastEmojiCode)) {
                                String newText = curText.substring(0, index);
                                contentEdit.setText(newText);
                                contentEdit.setSelection(newText.length());
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        // Toggling the signature box while its hint bubble is showing records that hint as seen
        // and closes it.
        signCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tipAnimator.isTouchInside(signCheck)) {
                    PreferenceHelper.putBoolean(getApplicationContext(), "has_show_sign", true);
                    tipAnimator.dismiss();
                }
            }
        });

        // A single popup instance is reused for every suggestion list. showPhrasePopup swaps its
        // content and size each time.
        phrasePopup = new PopupWindow(this);

        videoPlayer = (MyVideoPlayer) findViewById(R.id.videoplayer);
        videoPlayer.setOnRemoveListener(new RemoveListener() {
            @Override
            public void onRemove(BooleanListener listener) {
                confirmVideoRemove(listener);
            }
        });


        classFileLayout = (RelativeLayout) findViewById(R.id.rl_recoder_class_file_con);
        classFileIcon = (ImageView) findViewById(R.id.iv_recoder_class_file_img);
        fileNameView = (TextView) findViewById(R.id.tv_recoder_class_file_title);
        fileSizeView = (TextView) findViewById(R.id.tv_recoder_class_file_size);

        // Each path returned by the picker becomes a new ImageFile holding the local path in
        // originalUrl. The grid is then refreshed to show them.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                data.getBooleanExtra("original", false);
                ArrayList<String> files = data.getStringArrayListExtra("files");
                if (files != null && files.size() > 0) {
                    for (String path : files) {
                        ImageFile imageFile = new ImageFile();
                        imageFile.isNew = true;
                        imageFile.originalUrl = path;
                        imageFiles.add(imageFile);
                    }
                    picGridAdapter.notifyDataSetChanged();
                }
            }
        });

        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            if (result.getResultCode() == RESULT_OK) {
                // The camera writes to the file whose name openCamera stored in
                // TempFileHolder.fileName. The picture is added only if that file exists and fewer
                // than nine images are held.
                File photo = new File(StorageUtil.getDirectory(CreatePrivateChatActivity.this, "temporary") + TempFileHolder.fileName);
                if (photo.exists() && imageFiles.size() < 9) {
                    ImageFile imageFile = new ImageFile();
                    imageFile.isNew = true;
                    imageFile.originalUrl = photo.getAbsolutePath();
                    imageFiles.add(imageFile);
                    picGridAdapter.notifyDataSetChanged();
                }
            }
        });

        // A recorded video replaces the picture grid with the player. Only the local path is kept
        // until a send uploads it.
        videoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                String videoPath = result.getData().getStringExtra("video-path");
                if (videoPath != null && !videoPath.equals("")) {
                    videoFile = new VideoFile();
                    videoFile.originalUrl = videoPath;
                    picGrid.setVisibility(View.GONE);
                    videoPlayer.setVisibility(View.VISIBLE);
                    videoPlayer.play(CreatePrivateChatActivity.this, videoPath, false, false);
                }
            }
        });

        // Runs after all views, adapters and launchers exist, because restoring a draft touches
        // the audio adapter, the video player and the file views.
        setupPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_back:
                handleBackPressed();
                break;

            // Switches to voice input. The keyboard is hidden and the text field unfocused, then
            // the clip list and press-to-talk panel are shown.
            case R.id.rl_iv_voice:
                keyboardMode = true;
                expressionLayout.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.GONE);
                androidUtils.hideKeyboard(CreatePrivateChatActivity.this);
                contentEdit.clearFocus();
                audioList.setVisibility(View.VISIBLE);
                audioPanelLayout.setVisibility(View.VISIBLE);
                speakLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_create_recoder_send:
                // For a restored draft, every local image and audio file is checked before
                // sending. The first missing one aborts with a toast; an exception while checking
                // is treated as missing.
                if (localDraft) {
                    for (int i = 0; i < imageFiles.size(); i++) {
                        try {
                            File f = new File(imageFiles.get(i).originalUrl);
                            if (!f.exists()) {
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.pic_not_exist));
                                return;
                            }
                        } catch (Exception e) {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.pic_not_exist));
                            return;
                        }
                    }

                    for (int i = 0; i < audioFiles.size(); i++) {
                        try {
                            File audio = new File(StorageUtil.getDirectory(CreatePrivateChatActivity.this, "audio") + audioFiles.get(i).urlHttp);
                            if (!audio.exists()) {
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.audio_not_exist));
                                return;
                            }
                        } catch (Exception e) {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.audio_not_exist));
                            return;
                        }
                    }
                }

                submitMessage();
                break;

            // With clips present, the panel button only shows or hides the press-to-talk area and
            // flips its icon. With none, it closes the voice area and brings back the keyboard
            // toggle.
            case R.id.rl_audio_panel:
                if (audioFiles != null && audioFiles.size() > 0) {
                    if (speakLayout.getVisibility() == View.VISIBLE) {
                        audioPanelIcon.setBackgroundResource(R.drawable.audio_show_panel);
                        speakLayout.setVisibility(View.GONE);
                    } else {
                        audioPanelIcon.setBackgroundResource(R.drawable.audio_hiden_panel);
                        speakLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    audioPanelLayout.setVisibility(View.GONE);
                    speakLayout.setVisibility(View.GONE);
                    keyboardButton.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.iv_help:
                startActivity(new Intent(CreatePrivateChatActivity.this, ParentSignHelpActivity.class));
                break;

            case R.id.ib_keyboardOrExpression:
                // From keyboard mode the field is unfocused and the keyboard hidden. The emoji
                // panel is then built and shown 200 ms later on the UI handler.
                if (keyboardMode) {
                    keyboardMode = false;
                    contentEdit.clearFocus();
                    androidUtils.hideKeyboard(CreatePrivateChatActivity.this);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keyboardButton.setImageResource(R.drawable.icon_keyboard);
                            if (speakLayout.getVisibility() == View.VISIBLE) {
                                audioPanelLayout.setVisibility(View.GONE);
                                speakLayout.setVisibility(View.GONE);
                            }

                            expressionLayout.setVisibility(View.VISIBLE);
                            expressionPager.setAdapter(new ExpressionPagerAdapter(CreatePrivateChatActivity.this, new ExpressionPagerAdapter.ExpressionListener() {
                                @Override
                                public void onDeleteClicked() {
                                    // The panel's delete key removes a whole trailing emoji tag if
                                    // isEmojiTag accepts it. Otherwise it removes one character,
                                    // and an empty text stays empty.
                                    String curText = contentEdit.getText().toString();
                                    if (curText.endsWith("]") && curText.lastIndexOf("[") >= 0) {
                                        int index = curText.lastIndexOf("[");
                                        String lastEmojiCode = curText.substring(index, curText.length());
                                        if (PhoneFormatter.isEmojiTag(lastEmojiCode)) {
                                            curText = curText.substring(0, index);
                                        } else {
                                            curText = curText.substring(0, curText.length() - 1);
                                        }
                                    } else if (curText.length() > 0) {
                                        curText = curText.substring(0, curText.length() - 1);
                                    }
                                    contentEdit.setText(curText);
                                    contentEdit.setSelection(curText.length());
                                }

                                @Override
                                public void onExpressionSelected(String expression) {
                                    contentEdit.append(expression);
                                }
                            }));

                            EmojiList emojiList = new EmojiList();
                            // Twenty emojis fit a page, so the page count is rounded up. For
                            // example, 45 emojis give 45 / 20 = 2 full pages plus 1 for the
                            // remaining 5, which is 3 dots.
                            int countPageSize = emojiList.emojis.length % 20;
                            int pageCount = emojiList.emojis.length / 20;
                            if (countPageSize > 0) {
                                pageCount += 1;
                            }
                            expressionIndicator.removeAllViews();
                            for (int i = 0; i < pageCount; i++) {
                                expressionIndicator.addView(newIndicatorDot());
                            }

                            expressionPager.setOnPageChangeListener(new OnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                    ((RadioButton) expressionIndicator.getChildAt(position)).setChecked(true);
                                }

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });

                            // The first dot is checked by hand because onPageSelected does not
                            // fire for the page shown first.
                            if (expressionIndicator != null && expressionIndicator.getChildAt(0) != null) {
                                ((RadioButton) expressionIndicator.getChildAt(0)).setChecked(true);
                            }
                        }
                    }, 200);
                } else {
                    // From emoji mode the panel is closed and the field focused. The keyboard is
                    // then shown 10 ms later through the handler.
                    keyboardMode = true;
                    expressionLayout.setVisibility(View.GONE);
                    keyboardButton.setImageResource(R.drawable.icon_expression);
                    contentEdit.requestFocus();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            androidUtils.showKeyboard(CreatePrivateChatActivity.this);
                        }
                    }, 10);
                }
                break;
        }
    }

    @Override
    public void onLayoutChange(
            View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in the bottom edge counts, as when the keyboard opens or closes. The
        // signature bubble is closed and the hints re-placed after 200 ms.
        if (bottom != oldBottom) {
            if (tipAnimator.isTouchInside(signCheck)) {
                tipAnimator.dismiss();
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHintBubbles();
                }
            }, 200);
        }
    }

    /**
     * Intent data is read first, so a draft or forwarded message is in place before the picture
     * grid and the hint bubbles are set up.
     */
    public void setupPage() {
        readIntentExtras();
        setupPicGrid();
        showHintBubbles();
    }

    private void setupPicGrid() {
        picGridAdapter = new PicGridAdapter();
        picGrid.setAdapter(picGridAdapter);
        picGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                androidUtils.hideKeyboard(CreatePrivateChatActivity.this);
                speakLayout.setVisibility(View.GONE);
                // The trailing cell at index imageFiles.size() is the add tile and opens the media
                // menu. Any other cell opens the full-screen viewer at that image, zoomed from the
                // last touch point.
                if (position == imageFiles.size()) {
                    openMediaPopup();
                } else {
                    showBigPic(originX, originY, imageFiles, position);
                }
            }

        });
    }

    /**
     * Last touch point on a grid image, used as the pivot of the open and close zoom animations.
     */
    private int originX, originY;

    /**
     * Bottom menu offering camera, gallery, video or cancel. Each choice closes the menu before
     * the chosen screen returns its result.
     */
    private void openMediaPopup() {
        View v = View.inflate(getApplicationContext(), R.layout.item_popupwindows, null);

        popupHelper.reset();

        v.findViewById(R.id.item_popupwindows_camera)
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        openCamera();
                        popupHelper.dismiss();
                    }
                });
        v.findViewById(R.id.item_popupwindows_Photo)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openImagePicker();
                        popupHelper.dismiss();
                    }
                });

        final TextView btnVideo = (TextView) v.findViewById(R.id.item_popupwindows_video);
        btnVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openVideoRecorder();
                popupHelper.dismiss();
            }
        });

        v.findViewById(R.id.item_popupwindows_cancel)
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        popupHelper.dismiss();
                    }
                });

        // The video option is hidden once any picture is attached, so a message never carries both
        // pictures and a video.
        if (imageFiles.size() > 0) {
            btnVideo.setVisibility(View.GONE);
        }

        // Closing the menu restores full window opacity.
        popupHelper.showAtLocation(v, rootView, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                androidUtils.setWindowAlpha(CreatePrivateChatActivity.this, 1f);
            }
        });

    }

    private ActivityResultLauncher<Intent> imagePickerLauncher;

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setClass(CreatePrivateChatActivity.this, ImageGridActivity2.class);
        // Tells the picker how many images are already chosen and that the total is nine, so it
        // can limit the new selection.
        intent.putExtra("size", imageFiles.size());
        intent.putExtra("max", 9);
        intent.putExtra("showOriginalButton", true);

        imagePickerLauncher.launch(intent);
    }

    private ActivityResultLauncher<Intent> videoLauncher;

    private void openVideoRecorder() {
        Intent intent = new Intent(CreatePrivateChatActivity.this, MyCameraActivity.class);
        videoLauncher.launch(intent);
    }

    private ActivityResultLauncher<Intent> cameraLauncher;

    private void openCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file name is kept in a static holder so the camera result callback can find the same
        // file later.
        TempFileHolder.fileName = String.valueOf(System.currentTimeMillis() + ".jpg");

        // The camera writes the full-size photo to the app's "temporary" directory under that
        // name, rather than returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(
                        StorageUtil
                                .getDirectory(CreatePrivateChatActivity.this, "temporary"),
                        TempFileHolder.fileName)));
        cameraLauncher.launch(intent);
    }


    /**
     * Opens the full-screen picture viewer. One page and one indicator dot are created per image,
     * and the layout is scaled up from the touch point over 500 ms.
     */
    public void showBigPic(int originX, int originY, ArrayList<ImageFile> images, int currIndex) {
        this.originX = originX;
        this.originY = originY;
        bigPicShowing = true;
        bigPicRootLayout = findViewById(R.id.rl_browse_bigpic);
        bigPicPager = (ViewPager) findViewById(R.id.viewPager);
        bigPicIndicator = (RadioGroup) findViewById(R.id.radioGroup);

        // Each page is a FrameLayout whose child 0 is the ZoomImageView and child 1 a ProgressBar.
        // The page listeners below depend on that order.
        final List<FrameLayout> pages = new ArrayList<>();

        ScaleAnimation mAlphaAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.ABSOLUTE, originX, Animation.ABSOLUTE, originY);
        mAlphaAnimation.setDuration(500);
        bigPicRootLayout.startAnimation(mAlphaAnimation);
        bigPicRootLayout.setVisibility(View.VISIBLE);
        // Dots are added here and removed in hideBigPic's animation end. Opening again after
        // closing therefore starts with no leftover dots.
        for (int i = 0; i < images.size(); i++) {
            bigPicIndicator.addView(buildPageDot());
            pages.add(createBigPicItem(originX, originY));
        }

        bigPicAdapter = new BigPicPagerAdapter(images, pages);
        bigPicPager.setAdapter(bigPicAdapter);
        bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) bigPicIndicator.getChildAt(position)).setChecked(true);
                ((ZoomImageView) pages.get(position).getChildAt(0)).updateMatrix();
                // A page whose image view is tagged "show" has its spinner hidden. Pages tagged
                // otherwise, such as the initial "loading", keep it visible.
                if (((ZoomImageView) pages.get(position).getChildAt(0)).getTag().equals("show"))
                    pages.get(position).getChildAt(1).setVisibility(View.GONE);
                else
                    pages.get(position).getChildAt(1).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The starting page's dot, zoom matrix and spinner are set by hand, the same way
        // onPageSelected would set them.
        bigPicPager.setCurrentItem(currIndex);
        if (bigPicIndicator != null && bigPicIndicator.getChildAt(currIndex) != null) {
            ((RadioButton) bigPicIndicator.getChildAt(currIndex)).setChecked(true);
        }

        ((ZoomImageView) pages.get(currIndex).getChildAt(0)).updateMatrix();
        if (((ZoomImageView) pages.get(currIndex).getChildAt(0)).getTag().equals("show"))
            pages.get(currIndex).getChildAt(1).setVisibility(View.GONE);
        else
            pages.get(currIndex).getChildAt(1).setVisibility(View.VISIBLE);

    }

    private boolean bigPicShowing = false;
    private View bigPicRootLayout;
    private ViewPager bigPicPager;
    private BigPicPagerAdapter bigPicAdapter;

    private RadioGroup bigPicIndicator;

    /**
     * Pages are prebuilt views held by position. The adapter loads an image into the page when it
     * is instantiated and swaps in a fresh empty page when it is destroyed.
     */
    public class BigPicPagerAdapter extends PagerAdapter {
        ArrayList<ImageFile> images;
        private List<FrameLayout> pages;

        public BigPicPagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> pages) {
            this.images = images;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The destroyed page is replaced at the same index with a new, empty page. Its image is
         * loaded again if it is instantiated later.
         */
        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView(pages.get(position));
            pages.remove(position);
            pages.add(position, createBigPicItem(originX, originY));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A local originalUrl is loaded at full size, and otherwise the server's bigUrlHttp.
            // Either way the page's spinner is hidden when the bitmap arrives.
            if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
                imageLoader.displayOriginalImage(images.get(position).originalUrl, ((ZoomImageView) pages.get(position).getChildAt(0)),
                        new ImageLoaderHelper.BitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                pages.get(position).getChildAt(1).setVisibility(View.GONE);
                            }
                        });

            } else {
                imageLoader.displayBigImage(images.get(position).bigUrlHttp, ((ZoomImageView) pages.get(position).getChildAt(0)),
                        new ImageLoaderHelper.BitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                pages.get(position).getChildAt(1).setVisibility(View.GONE);
                            }
                        });
            }

            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }
    }

    /**
     * Builds one centered viewer page. A tap on the image closes the viewer toward the given
     * point, but only while it is marked as showing.
     */
    private FrameLayout createBigPicItem(int originX, int originY) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        FrameLayout root = new FrameLayout(getApplicationContext());
        root.setLayoutParams(layoutParams);

        ZoomImageView zoomImageView = new ZoomImageView(this, new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {
                if (bigPicShowing) {
                    hideBigPic(originX, originY);
                }
            }
        });
        // Every page starts tagged "loading". The pager listeners show the spinner for any tag
        // other than "show".
        zoomImageView.setTag("loading");

        root.addView(zoomImageView);

        ProgressBar pb = new ProgressBar(this);
        pb.setVisibility(View.GONE);
        pb.setLayoutParams(layoutParams);
        root.addView(pb);

        return root;
    }

    /**
     * Indicator dot for the picture viewer, 10 by 10 px with a 10 px left margin. The default
     * radio button graphic is removed.
     */
    private RadioButton buildPageDot() {
        ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(10, 10);
        params.setMargins(10, 0, 0, 0);
        RadioButton radio = new RadioButton(getApplicationContext());
        radio.setLayoutParams(params);
        radio.setBackgroundResource(R.drawable.bg_radiobutton);
        radio.setButtonDrawable(null);
        return radio;
    }

    /**
     * Asks before removing the video. The answer goes back to the player through
     * listener.onResult: true after a delete, false on cancel.
     */
    private void confirmVideoRemove(final BooleanListener listener) {
        final Dialog a = new AlertDialog.Builder(CreatePrivateChatActivity.this).create();

        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_delete_video, null);

        dialogView.findViewById(R.id.tv_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a != null && a.isShowing()) {
                    a.dismiss();
                }

                // Deleting brings the picture grid back and clears any server mp4 URL, so a send
                // or draft no longer counts a video.
                picGrid.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
                if (videoFile != null && videoFile.mp4UrlHttp != null && !videoFile.mp4UrlHttp.equals("")) {
                    videoFile.mp4UrlHttp = null;
                }

                listener.onResult(true);

                // A local recording is deleted on a background thread. Only after that does
                // videoFile become null, so handleBackPressed can still see a video until the
                // thread finishes.
                if (videoFile != null && videoFile.originalUrl != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            File f = new File(videoFile.originalUrl);
                            if (f.exists())
                                f.delete();
                            videoFile.originalUrl = null;
                            videoFile = null;
                        }
                    }.start();
                }
            }
        });

        dialogView.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a != null && a.isShowing()) {
                    a.dismiss();
                }

                listener.onResult(false);
            }
        });

        a.setCanceledOnTouchOutside(true);
        a.show();
        // The custom layout is set on the dialog window after show(), replacing the default alert
        // content.
        a.getWindow().setContentView(dialogView);
    }

    /**
     * Shrinks the viewer back toward the given point over 500 ms. bigPicShowing is cleared at once
     * so repeated taps do nothing, and the layout is hidden when the animation ends.
     */
    public void hideBigPic(int originX, int originY) {
        bigPicShowing = false;
        ScaleAnimation mAlphaAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.ABSOLUTE, originX, Animation.ABSOLUTE, originY);
        mAlphaAnimation.setDuration(500);
        bigPicRootLayout.startAnimation(mAlphaAnimation);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bigPicRootLayout.setVisibility(View.GONE);
                bigPicIndicator.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Indicator dot for the emoji pager, 6 dp square with a 10 dp left margin.
     */
    private RadioButton newIndicatorDot() {
        ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(androidUtils.dpToPx(CreatePrivateChatActivity.this, 6.0F), androidUtils.dpToPx(CreatePrivateChatActivity.this, 6.0F));
        params.setMargins(androidUtils.dpToPx(CreatePrivateChatActivity.this, 10.0F), 0, 0, 0);
        RadioButton radio = new RadioButton(getApplicationContext());
        radio.setLayoutParams(params);
        radio.setBackgroundResource(R.drawable.bg_radiobutton1);
        radio.setButtonDrawable(null);
        return radio;
    }

    private void submitMessage() {
        // The sending flag is set before anything else and cleared on every early return and in
        // each callback.
        if (!sending) {
            sending = true;
            androidUtils.hideKeyboard(CreatePrivateChatActivity.this);
            contentText = contentEdit.getText().toString().trim();

            // Trimmed empty text is allowed only when there is at least one image, clip, video
            // with a local or server URL, or attached file. Otherwise a "please edit" toast is
            // shown.
            if (contentText == null || contentText.equals("")) {
                if ((imageFiles == null || imageFiles.size() < 1) && (audioFiles == null || audioFiles.size() < 1) && (videoFile == null || (videoFile.originalUrl == null && videoFile.mp4UrlHttp == null))
                        && (chat.noteAnnexList == null || (chat.noteAnnexList != null && chat.noteAnnexList.noteFileUrl == null || (chat.noteAnnexList.noteFileUrl != null && chat.noteAnnexList.noteFileUrl.size() == 0)))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_edit), Toast.LENGTH_SHORT).show();
                    sending = false;
                    return;
                }
            }

            if (signCheck.isChecked()) {
                signature = 1;
            } else {
                signature = 0;
            }


            // Only the first attached file's id is sent, and only by the forward call.
            String fileId = "";
            if (chat.noteAnnexList != null && chat.noteAnnexList.noteFileUrl != null && chat.noteAnnexList.noteFileUrl.size() > 0) {
                fileId = chat.noteAnnexList.noteFileUrl.get(0).fileId + "";
            }

            // Clip lengths are sent as {"audioTime":[{name:seconds},…]}, for example
            // {"audioTime":[{"123.amr":"8"}]}. With no clips the object stays empty and is sent as
            // "{}".
            JSONObject audioTimeJson = new JSONObject();
            JSONArray array = new JSONArray();
            if (audioFiles != null && audioFiles.size() > 0) {
                for (int i = 0; i < audioFiles.size(); i++) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put(audioFiles.get(i).urlHttp, audioFiles.get(i).audioTime + "");
                        array.put(item);
                    } catch (Exception e) {
                        LogUtils.logInfo(getClass(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
                        MobclickAgent.reportError(getApplicationContext(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
                    }
                }

                try {
                    audioTimeJson.put("audioTime", array);
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
                }
            }

            // The add request sends the same instant twice, once in seconds and once in
            // milliseconds.
            final long milli = System.currentTimeMillis();

            if (mode.equals("add")) {
                new CommentSubmitter(getApplicationContext()).submitComment(userId, loginName, student.studentId, (int) (milli / 1000), milli, contentText, androidUtils.getVersionName(CreatePrivateChatActivity.this)
                        , student.classId, signature, signStatus, audioTimeJson.toString(), imageFiles, audioFiles, videoFile, "", "", "", new CommentSubmitter.CommentCallback() {
                            @Override
                            public void onStart() {
                                layerLayout.setVisibility(View.VISIBLE);
                                showDialog(getString(R.string.sending_wait), new ToastPopup.DismissCallback() {
                                    @Override
                                    public void dismiss() {
                                        layerLayout.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(String data) {
                                // Failure is the default. The result is switched to success only
                                // when responseStatus is 0 and responseData is present.
                                int status = 2;
                                String resultMsg = getResources().getString(R.string.send_failed);
                                try {
                                    JSONObject responseJson = new JSONObject(data);
                                    if (responseJson.optInt("responseStatus") == 0) {
                                        //外层：含responseStatus；responseData
                                        JSONObject item = responseJson.optJSONObject("responseData");
                                        if (item != null) {
                                            resultMsg = getResources().getString(R.string.send_success);
                                            status = 1;
                                            // handleSendResponse runs after the status is already
                                            // set to success. An exception inside it is caught
                                            // below, and the success dialog and close still
                                            // follow.
                                            handleSendResponse(item);
                                            //发送成功
                                            if (localDraft) {
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        for (int i = 0; i < audioFiles.size(); i++) {
                                                            new FileUtils().deleteFile(audioFiles.get(i).urlHttp);
                                                        }
                                                        super.run();
                                                    }
                                                }.run();

                                                // After a successful send, the stored draft for this
                                                // user, class and student is removed.
                                                PrivateChatDraftStore store = new PrivateChatDraftStore(getApplicationContext());
                                                store.deleteDraft(userId, student.classId, student.studentId);
                                            }
                                        }
                                    } else {
                                        String errorMsg = ResponseUtil.getErrorMessage(responseJson);
                                        if (errorMsg != null && !errorMsg.equals("")) {
                                            textTipHelper.showTip(warningLayout, warningView, getResources().getString(R.string.send_failed) + "，" + errorMsg);
                                            resultMsg = errorMsg;
                                        }
                                    }

                                } catch (Exception e) {
                                    LogUtils.logInfo(getClass(), "发送私聊：异常:" + e.getMessage());
                                    MobclickAgent.reportError(getApplicationContext(), "发送私聊：异常:" + e.getMessage());
                                } finally {
                                    // Always runs. It clears the sending flag and shows the
                                    // result, and on success sets result code 0x08 and closes the
                                    // screen after one second through handler message 200.
                                    sending = false;
                                    showDialogMessage(status, resultMsg);
                                    if (resultMsg.equals(getResources().getString(R.string.send_success))) {
                                        setResult(0x08);
                                        uiHandler.sendEmptyMessageDelayed(200, 1000);
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                textTipHelper.showTip(warningLayout, warningView, getResources().getString(R.string.no_network));
                                sending = false;
                            }
                        });

            } else if (mode.equals("chat")) {
                // The forward call targets the class and student ids from the intent and passes
                // the original note id and the first attached file id.
                new ShareMessageApi(getApplicationContext()).putShareMessage(classIds, androidUtils.getVersionName(getApplicationContext())
                        , signature, "3", (int) (System.currentTimeMillis() / 1000), studentIds,
                        imageFiles, audioFiles, videoFile,
                        fileId,
                        "0", 0, 0, chat.noteId, audioTimeJson.toString(), contentText, "", 0, "", "", "", new ShareMessageApi.ShareMessageCallback() {
                            @Override
                            public void onStart() {
                                layerLayout.setVisibility(View.VISIBLE);
                                showDialog(getString(R.string.forward_wait), new ToastPopup.DismissCallback() {
                                    @Override
                                    public void dismiss() {
                                        layerLayout.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(String data) {
                                try {
                                    JSONObject responseJson = new JSONObject(data);
                                    // Success shows a confirmation and closes after one second. A
                                    // non-zero status shows the server's error text, and
                                    // unparseable data shows the generic forward failure.
                                    int status = responseJson.optInt("responseStatus");
                                    if (status == 0) {
                                        showDialogMessage(1, getString(R.string.forward_success));
                                        uiHandler.sendEmptyMessageDelayed(200, 1000);
                                    } else {
                                        showDialogMessage(2, ResponseUtil.getErrorMessage(responseJson));
                                    }

                                } catch (Exception e) {
                                    showDialogMessage(2, getString(R.string.forward_failed));
                                } finally {
                                    sending = false;
                                }
                            }

                            @Override
                            public void onError() {
                                textTipHelper.showTip(warningLayout, warningView, getResources().getString(R.string.no_network));
                                sending = false;
                            }
                        });
            }
        }
    }

    /**
     * Writes the sent message locally from the server reply. The replyId and appTime become the
     * keys that link the picture, audio and video rows to this message.
     */
    private void handleSendResponse(JSONObject item) {
        chat.classId = student.classId;
        chat.studentId = student.studentId;
        chat.noteId = item.optInt("replyId");
        chat.noteAddTime = item.optInt("replyTime");
        chat.appTime = item.optLong("appTime");
        // The stored record is marked as sent by the current user, and messageType is set to 1.
        chat.from = "我";
        chat.noteText = contentText;
        chat.isSignature = signature;
        chat.messageType = 1;


        // The student's last-message preview prefers the text, then the audio label, then the
        // picture label, then the video label. With none of these only the time is updated.
        ContentValues values = new ContentValues();
        values.put("last_chat_time", item.optInt("replyTime"));
        if (contentText != null && !contentText.equals("")) {
            values.put("last_chat_content", contentText);
        } else if (audioFiles != null && audioFiles.size() > 0) {
            values.put("last_chat_content", getResources().getString(R.string.audio));
        } else if (imageFiles != null && imageFiles.size() > 0) {
            values.put("last_chat_content", getResources().getString(R.string.pic));
        } else if (videoFile != null && (videoFile.originalUrl != null || videoFile.mp4UrlHttp != null)) {
            values.put("last_chat_content", getResources().getString(R.string.video));
        }
        StudentDao studentDao = new StudentDao(getApplicationContext());
        studentDao.updateStudent(userId, student.classId, student.studentId, values);

        PrivateChatDao privateChatDao = new PrivateChatDao(getApplicationContext());
        privateChatDao.insert(userId, chat);

        //把返回后的图片更新到数据库中。
        JSONArray imgUrls = item.optJSONArray("noteImgUrl");
        // Only server-side image ids and URLs are stored. The local paths in imageFiles are not
        // written here.
        if (imgUrls != null && imgUrls.length() > 0) {
            ArrayList<ImageFile> sendSuccessfulImages = new ArrayList<ImageFile>();

            for (int i = 0; i < imgUrls.length(); i++) {
                JSONObject imgItem = imgUrls.optJSONObject(i);
                if (imgItem != null) {
                    ImageFile imageFile = new ImageFile();
                    imageFile.imgId = imgItem.optInt("imgId");
                    imageFile.smallUrlHttp = imgItem.optString("smallUrlHttp");
                    imageFile.bigUrlHttp = imgItem.optString("bigUrlHttp");
                    sendSuccessfulImages.add(imageFile);
                }
            }

            PrivateChatPicDao picDao = new PrivateChatPicDao(getApplicationContext());
            picDao.insertImages(userId, student.studentId, sendSuccessfulImages, chat.noteId, chat.appTime);
        }

        JSONArray audioUrls = item.optJSONArray("noteAudioUrl");
        if (audioUrls != null && audioUrls.length() > 0) {
            ArrayList<AudioFile> sendSuccessfulAudios = new ArrayList<>();

            for (int i = 0; i < audioUrls.length(); i++) {
                JSONObject audioItem = audioUrls.optJSONObject(i);
                if (audioItem != null) {
                    AudioFile audioFile = new AudioFile();
                    audioFile.audioId = audioItem.optInt("audioId");
                    audioFile.urlHttp = audioItem.optString("urlHttp");
                    // A missing or non-numeric audioTime in the reply makes parseInt throw. The
                    // remaining clips and the video are then not stored, and the caller's catch
                    // logs the error.
                    audioFile.audioTime = Integer.parseInt(audioItem.optString("audioTime"));
                    sendSuccessfulAudios.add(audioFile);
                }
            }
            ChatAudioDao chatAudioDao = new ChatAudioDao(getApplicationContext());
            chatAudioDao.addAudioRelations(userId, student.studentId, sendSuccessfulAudios, chat.noteId, chat.appTime);
        }

        JSONArray videoUrls = item.optJSONArray("mp4list");
        if (videoUrls != null && videoUrls.length() > 0) {
            ArrayList<VideoFile> videoFiles = new ArrayList<VideoFile>();

            // Only the first mp4list entry is read, in line with the one-video limit.
            JSONObject videoItem = videoUrls.optJSONObject(0);
            if (videoItem != null) {
                VideoFile videoFile = new VideoFile();
                videoFile.mp4Id = videoItem.optInt("mp4Id");
                videoFile.mp4UrlHttp = videoItem.optString("mp4UrlHttp");
                videoFiles.add(videoFile);
            }

            new PrivateChatVideoDao(getApplicationContext()).insertVideos(userId, student.studentId, chat.noteId, videoFiles, chat.appTime);
        }
    }

    /**
     * Keeps the current clip. It stops the tick timer and the recorder, checks the file, resets
     * the button and label, and resets countdown to 60 for the next clip.
     */
    private void finishRecording() {
        recording = false;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        VoiceManager.getInstance(getApplicationContext()).stopRecording();
        // an empty or missing file means recording was not permitted
        try {
            // The recorded file is looked up in the "audio" directory. A missing or zero-length
            // file brings up the permission dialog and removes the clip. Exceptions during the
            // check are ignored.
            File recorded = new File(StorageUtil.getDirectory(this, "audio") + currentAudio.urlHttp);
            if (!recorded.exists() || recorded.length() == 0) {
                showPermissionDialog();
                if (audioFiles != null && audioFiles.size() > 0) {
                    audioFiles.remove(currentAudio);
                    audioAdapter.notifyDataSetChanged();
                    if (audioFiles.size() == 0) {
                        contentEdit.setVisibility(View.VISIBLE);
                        voiceLayout.setVisibility(View.VISIBLE);
                        audioList.setVisibility(View.GONE);
                        if (speakLayout.getVisibility() == View.GONE)
                            audioPanelLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Runs whether or not the file check passed, so the UI always leaves recording mode.
        speakIcon.setPressed(false);
        currentAudio.isRecoding = false;
        speakText.setText(getResources().getString(R.string.press_and_speak));

        audioAdapter.notifyDataSetChanged();
        countdown = 60;
    }

    /**
     * Stops recording and always removes the current clip from the list. If no clips remain, the
     * text input comes back; the recording panel is hidden only when the speak area is already
     * gone.
     */
    private void discardRecording() {
        recording = false;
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
                audioList.setVisibility(View.GONE);
                if (speakLayout.getVisibility() == View.GONE)
                    audioPanelLayout.setVisibility(View.GONE);
            }
        }

        countdown = 60;
    }

    /**
     * Starts a clip. The clip is named after the current epoch second with an .amr suffix, so two
     * clips started within one second share a name.
     */
    private void beginRecording() {
        recording = true;
        currentAudio = new AudioFile();
        currentAudio.isNew = true;
        currentAudio.urlHttp = (System.currentTimeMillis() / 1000) + ".amr";
        currentAudio.isRecoding = true;
        // Sends the starting countdown (60) at once, so the label reads "01:00" before the first
        // timer tick.
        uiHandler.sendEmptyMessage(countdown);
        recordTimer = new Timer();
        // Ticks every second after a one-second delay. Each tick lowers countdown and posts it,
        // and the handler ends the clip when the value reaches 0.
        recordTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (CreatePrivateChatActivity.this.recording) {
                    countdown--;
                    uiHandler.sendEmptyMessage(countdown);
                }
            }
        }, 1000, 1000);

        contentEdit.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.GONE);
        audioList.setVisibility(View.VISIBLE);

        // The clip enters the list before the recorder starts, so its row appears right away with
        // the wider "recording" style.
        audioFiles.add(currentAudio);
        audioAdapter.notifyDataSetChanged();
        new Thread() {
            @Override
            public void run() {
                VoiceManager.getInstance(getApplicationContext()).startRecording(StorageUtil.getDirectory(CreatePrivateChatActivity.this, "audio") + currentAudio.urlHttp);
            }
        }.run();

    }


    /**
     * Closes the shared loading indicator when the screen pauses. onResumeHook shows it again if
     * it is still marked as showing.
     */
    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
        if (ShareNotifier.getInstance().isShowing()) {
            ShareNotifier.getInstance().hideLoading();
        }
    }

    @Override
    public void reportPageView(Context context) {

    }

    /**
     * Reads the mode, the student and the signature rule, then restores a draft ("add") or the
     * forwarded message ("chat"). Any exception is ignored, leaving the remaining fields unset.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            mode = intent.getStringExtra("what");
            student = (Student) intent.getSerializableExtra("student");
            titleView.setText(student.studentName);
            StudentDao studentDao = new StudentDao(getApplicationContext());
            boolean isBlack = studentDao.canReply(userId, student.classId, student.parentNumber);
            if (isBlack)
                signStatus = 0;
            else
                signStatus = 1;

            // In "add" mode the title stays as the student's name. In "chat" mode it is replaced
            // by the intent's "name".
            if (mode.equals("add")) {
                //检查是否有草稿,有就直接恢复草稿数据 否则 直接显示
                loadDraft();
            } else if (mode.equals("chat")) {
                titleView.setText(intent.getStringExtra("name"));
                chat = (PrivateChat) intent.getSerializableExtra("pc");
                classIds = intent.getStringExtra("classIds");
                studentIds = intent.getStringExtra("studentIds");

                applyChatData();
            }

        } catch (Exception e) {
        }
    }

    private void loadDraft() {
        PrivateChatDraftStore store = new PrivateChatDraftStore(getApplicationContext());
        // The local variable shadows the field. The field is replaced only when a draft exists, so
        // without one the empty PrivateChat from construction stays.
        PrivateChat chat = store.queryDraft(userId, student.classId, student.studentId);
        if (chat != null) {
            localDraft = true;
            this.chat = chat;
            applyChatData();
        }
    }


    /**
     * Fills the editor from chat: the signature box, the text, clips, images, the first video and
     * the first attached file. The clip list takes over from the text input when clips exist.
     */
    private void applyChatData() {
        signature = chat.isSignature;
        if (signature == 0) {
            signCheck.setChecked(false);
        } else {
            signCheck.setChecked(true);
        }

        if (chat.noteText != null && !chat.noteText.equals("")) {
            contentEdit.setText(chat.noteText);
            voiceLayout.setVisibility(View.GONE);
        }

        if (chat.noteAnnexList.noteAudioUrl != null) {
            if (chat.noteAnnexList.noteAudioUrl.size() > 0) {
                audioFiles.addAll(chat.noteAnnexList.noteAudioUrl);
                contentEdit.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.GONE);

                audioList.setVisibility(View.VISIBLE);
                audioPanelLayout.setVisibility(View.VISIBLE);
                audioAdapter.notifyDataSetChanged();
            }
        }

        if (chat.noteAnnexList.msgImgUrl != null) {
            // imageFiles now refers to the draft's own list, so later adds and removes change that
            // list.
            imageFiles = chat.noteAnnexList.msgImgUrl;
        }

        if (chat.noteAnnexList != null && chat.noteAnnexList.mp4list != null && chat.noteAnnexList.mp4list.size() > 0) {
            videoFile = chat.noteAnnexList.mp4list.get(0);

            picGrid.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            // A draft plays its local video file. A forwarded message plays the server mp4 URL.
            if (localDraft) {
                videoPlayer.play(CreatePrivateChatActivity.this, videoFile.originalUrl, false, false);
            } else {
                videoPlayer.play(CreatePrivateChatActivity.this, videoFile.mp4UrlHttp, false, false);
            }

        }
        if (chat.noteAnnexList != null) {
            // An attached file replaces the picture grid with a file card. The icon is chosen from
            // the extension, and unknown types get the text icon.
            if (chat.noteAnnexList.noteFileUrl != null && chat.noteAnnexList.noteFileUrl.size() > 0) {

                picGrid.setVisibility(View.GONE);
                classFileLayout.setVisibility(View.VISIBLE);

                if ("xlsx".equals(chat.noteAnnexList.noteFileUrl.get(0).fileType) || "xls".equals(chat.noteAnnexList.noteFileUrl.get(0).fileType)) {
                    classFileIcon.setImageResource(R.drawable.icon_excel);
                } else if ("docx".equals(chat.noteAnnexList.noteFileUrl.get(0).fileType) || "doc".equals(chat.noteAnnexList.noteFileUrl.get(0).fileType)) {
                    classFileIcon.setImageResource(R.drawable.icon_word);
                } else if ("pptx".equals(chat.noteAnnexList.noteFileUrl.get(0).fileType) || "ppt".equals(chat.noteAnnexList.noteFileUrl.get(0).fileType)) {
                    classFileIcon.setImageResource(R.drawable.icon_ppt);
                } else if ("pdf".equals(chat.noteAnnexList.noteFileUrl.get(0).fileType)) {
                    classFileIcon.setImageResource(R.drawable.icon_pdf);
                } else {
                    classFileIcon.setImageResource(R.drawable.icon_txt);
                }
                if (chat.noteAnnexList.noteFileUrl.get(0).fileName != null) {
                    fileNameView.setText(chat.noteAnnexList.noteFileUrl.get(0).fileName);
                } else {
                    fileNameView.setText("");
                }
                if (chat.noteAnnexList.noteFileUrl.get(0).fileSize != null) {
                    fileSizeView.setText("(" + chat.noteAnnexList.noteFileUrl.get(0).fileSize + ")");
                } else {
                    fileSizeView.setText("(未知)");
                }
                // Tapping the card opens the file's detail screen, passing the file, the note id
                // as comment id, and message type 2.
                classFileLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CreatePrivateChatActivity.this, FileDetailActivity.class);
                        intent.putExtra("file", chat.noteAnnexList.noteFileUrl.get(0));
                        intent.putExtra("noteId", "");
                        intent.putExtra("commentId", chat.noteId + "");
                        intent.putExtra("messageType", 2);
                        startActivity(intent);

                    }
                });

            }
        }
    }

    /**
     * Shows at most one first-run hint. The input hint appears until it is marked seen, and only
     * then the signature hint. Each opens after 300 ms and closes itself 3 seconds later.
     */
    private void showHintBubbles() {
        if (!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_recoder", false)) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipAnimator.show(CreatePrivateChatActivity.this, contentEdit, rootView, 2.5F,
                            BubbleTipUtil.Orientation.Top,
                            new String[]{"\u53ef\u4ee5\u5728\u8fd9\u91cc\u53d1\u9001\u8bed\u97f3\u6216\u6587\u5b57\u54e6\uff01"});
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tipAnimator.isTouchInside(contentEdit)) {
                                tipAnimator.dismiss();
                            }
                        }
                    }, 3000);
                }
            }, 300);
            return;
        }
        if (!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_sign", false)) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipAnimator.show(CreatePrivateChatActivity.this, signCheck, rootView, 2.5F,
                            BubbleTipUtil.Orientation.Bottom,
                            new String[]{"\u70b9\u51fb\u8fd9\u91cc\u8981\u6c42\u5bb6\u957f\u7b7e\u5b57\u5e76\u83b7\u53d6\u5e2e\u52a9"});
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tipAnimator.isTouchInside(signCheck)) {
                                tipAnimator.dismiss();
                            }
                        }
                    }, 3000);
                }
            }, 300);
        }
    }

    /**
     * Lists matching saved phrases below the input. The popup is not focusable, so typing
     * continues, and more than three phrases cap its height at 138 dp.
     */
    private void showPhrasePopup(final ArrayList<CommonPhrase> phrases, final String keyword) {
        View layout = View.inflate(getApplicationContext(), R.layout.pop_common_phrase, null);

        ListView listView = (ListView) layout.findViewById(R.id.lv_phrase);
        listView.setAdapter(new PhraseAdapter(getApplicationContext(), phrases, keyword));
        if (phrases.size() > 3) {
            phrasePopup.setHeight(androidUtils.dpToPx(getApplicationContext(), 138.0F));
        } else {
            phrasePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        phrasePopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        phrasePopup.setBackgroundDrawable(new BitmapDrawable());
        phrasePopup.setFocusable(false);
        phrasePopup.setOutsideTouchable(false);
        phrasePopup.setTouchInterceptor(null);
        phrasePopup.setContentView(layout);
        phrasePopup.showAsDropDown(contentEdit);
        phrasePopup.update();

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tracking resumes after the pick. The keyword start is copied first, because the
                // edits below move the selection and can update cursorPos.
                phraseEnabled = false;
                trackCursor = true;
                int tempCursorPos = cursorPos;
                Editable curEditable = contentEdit.getEditableText();
                String phrase = phrases.get(position).content;
                // The phrase is inserted at the cursor, or appended when the cursor is at the end.
                // The typed keyword is then cut out starting at the saved start.
                if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < curEditable.length()) {
                    curEditable.insert(contentEdit.getSelectionStart(), phrase);
                } else {
                    curEditable.append(phrase);
                }
                String text = contentEdit.getText().toString();
                // For example, "hi ab" with start 3 and keyword "ab" becomes "hi abPHRASE" after
                // the append, then "hi PHRASE", and the cursor lands at 3 plus the phrase length.
                String temp = text.substring(0, tempCursorPos) + text.substring(tempCursorPos + keyword.length(), text.length());
                contentEdit.setText(temp);
                contentEdit.setSelection(tempCursorPos + phrase.length());
                phrasePopup.dismiss();
            }
        });
    }

    /**
     * Package-level entry points for classes outside this one, such as the playback listeners, to
     * start the row animation or read the clip list.
     */
    static void startSpeakAnimation(CreatePrivateChatActivity activity, ImageView speakHint, Timer timer) {
        activity.startSpeakAnimation(speakHint, timer);
    }

    static ArrayList<AudioFile> getAudioFiles(CreatePrivateChatActivity activity) {
        return activity.audioFiles;
    }

    /**
     * Loops four 300 ms speaking frames on the given view. It also posts message 500 every 100 ms
     * on the passed timer, redrawing the clip list until that timer is cancelled.
     */
    private void startSpeakAnimation(final ImageView speakHint, Timer timer) {
        AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(getResources().getDrawable(R.drawable.speak1), 300);
        anim.addFrame(getResources().getDrawable(R.drawable.speak2), 300);
        anim.addFrame(getResources().getDrawable(R.drawable.speak3), 300);
        anim.addFrame(getResources().getDrawable(R.drawable.speak4), 300);
        anim.setOneShot(false);
        speakHint.setBackgroundDrawable(anim);
        anim.start();
        timer.schedule(new TimerTask() {
            public void run() {
                uiHandler.sendEmptyMessage(500);
            }
        }, 0, 100);
    }

    /**
     * Back first closes the picture viewer, then leaves full-screen video, and only then goes
     * through the same exit path as the header back button.
     */
    @Override
    public void onBackPressed() {
        if (bigPicRootLayout != null && bigPicRootLayout.getVisibility() == View.VISIBLE && bigPicShowing) {
            hideBigPic(originX, originY);
            return;
        }
        if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
            PlayerHolder.getInstance().getCurrentPlayer().toggleFullScreen(this);
            return;
        }
        handleBackPressed();
    }

    private void handleBackPressed() {
        if (!sending) {
            contentText = contentEdit.getText().toString();
            if (mode.equals("add")) {
                // In "add" mode, any picture, text, clip or video leads to the keep-or-discard
                // dialog; otherwise the screen closes. In "chat" mode it closes at once. Nothing
                // happens while sending.
                if (imageFiles != null && imageFiles.size() > 0 || contentText != null && !contentText.equals("") || (audioFiles != null && audioFiles.size() > 0) || videoFile != null) {
                    showBackConfirmDialog();
                } else
                    finish();
            } else if (mode.equals("chat")) {
                finish();
            }
        }
    }

    /**
     * Asks whether to keep the message as a draft before leaving.
     */
    private void showBackConfirmDialog() {
        final Dialog a = new AlertDialog.Builder(CreatePrivateChatActivity.this).create();

        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);

        ((TextView) dialogView.findViewById(R.id.tv_dialog_content)).setText(getResources().getString(R.string.whether_save));

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancle);
        cancelButton.setText(getResources().getString(R.string.without_reservation));
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a != null && a.isShowing())
                    a.dismiss();

                // Discarding deletes each clip's file by its stored name, then removes any stored
                // draft, and closes the screen.
                new Thread() {
                    @Override
                    public void run() {
                        for (int i = 0; i < audioFiles.size(); i++) {
                            new FileUtils().deleteFile(audioFiles.get(i).urlHttp);
                        }
                        super.run();
                    }
                }.run();

                if (localDraft) {
                    PrivateChatDraftStore store = new PrivateChatDraftStore(getApplicationContext());
                    store.deleteDraft(userId, student.classId, student.studentId);
                }
                finish();
            }
        });

        TextView okButton = (TextView) dialogView.findViewById(R.id.tv_ok);
        okButton.setText(getResources().getString(R.string.reserve));
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a != null && a.isShowing())
                    a.dismiss();

                // Keeping first removes the old draft, then saves the current text, signature,
                // images, clips and video as the new draft.
                if (localDraft) {
                    PrivateChatDraftStore store = new PrivateChatDraftStore(getApplicationContext());
                    store.deleteDraft(userId, student.classId, student.studentId);
                }

                chat.classId = student.classId;
                chat.studentId = student.studentId;
                chat.noteText = contentText;
                chat.isSignature = signature;
                PrivateChatDraftStore store = new PrivateChatDraftStore(getApplicationContext());
                store.saveDraft(userId, chat, imageFiles, audioFiles, videoFile);

                finish();
            }
        });

        a.setCanceledOnTouchOutside(true);
        a.show();
        a.getWindow().setContentView(dialogView);
    }

    /**
     * The shared video player is released before the base class frees its own resources.
     */
    @Override
    public void releaseResources() {
        VideoPlayerManager.getInstance().release();
        super.releaseResources();
    }


    /**
     * Shown when a finished recording produced no usable file. Its only button closes it.
     */
    private void showPermissionDialog() {
        final Dialog a = new AlertDialog.Builder(CreatePrivateChatActivity.this).create();

        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_check_permission, null);

        dialogView.findViewById(R.id.tv_know).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a != null && a.isShowing()) {
                    a.dismiss();
                }
            }
        });

        a.setCanceledOnTouchOutside(true);
        a.show();
        a.getWindow().setContentView(dialogView);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
        if (ShareNotifier.getInstance().isShowing()) {
            ShareNotifier.getInstance().showLoading();
        }
    }

    /**
     * Stopping the screen stops any clip that is still playing.
     */
    @Override
    public void onStopHook() {
        super.onStopHook();
        VoiceManager.getInstance(getApplicationContext()).stopPlaying();
    }
}
