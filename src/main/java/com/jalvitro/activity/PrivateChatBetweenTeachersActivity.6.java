package com.jalvitro.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;

/**
 * 教师聊天
 * 
 */
public class PrivateChatBetweenTeachersActivity extends BaseActivity
        implements
            View.OnClickListener {
    /**
     * The 60 in the release length calculation mirrors this starting value.
     */
    private int maxRecordSeconds = 60;
    /** 切换输入状态 (语音/文本) */
    private ImageView voiceToggleIcon;
    /** 输入框 */
    private EditText messageInput;
    /** 按住说话 */
    private TextView audioHoldText;
    /** 表情 */
    private ImageView keyboardToggleIcon;
    /** 添加 */
    private ImageView extraPanelToggleIcon;
    /** 发送 */
    private Button sendButton;
    /** 根布局 */
    private ViewGroup rootView;
    /** 表情布局 */
    private RelativeLayout contentLayout;
    /** 表情 */
    private ViewPager emotionViewPager;
    /** 表情页码切换钮 */
    private RadioGroup emotionPageIndicator;
    private FileDownloader chatDataCache;
    /** 聊天列表 */
    private PullToRefreshListView chatListView;
    /** 相册/拍照/视频/文件按钮容器 */
    private LinearLayout extraPanelLayout;
    /** 发送图片 */
    private TextView imagePickerButton;
    private int currentPosition;
    /** 弹窗助手 */
    private PopupWindowHelper popupWindowHelper;
    /** 列表适配器 */
    private ChatAdapter chatAdapter;
    private int emotionAvatarWidth;
    private int keyboardEmotionWidth;
    private ImageLoaderHelper chatVoiceHelper;

    private int chatType;

    /** 标题 */
    private TextView titleView;
    private Bitmap avatarBitmap;
    /** 用户id */
    private String userId;
    /** 登录名 */
    private String accessToken;
    private int pivotX;
    private int pivotY;
    TextView chatSendLabel;
    private int iconSize;
    private int mediumPadding;
    private int recordPeak;
    private int recordFrame;
    private ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
    /**
     * This is the hold-to-talk gesture state, 1 or 2, and only the touch listener changes it.
     */
    int pageIndex = 1;
    private final AndroidUtils displayUtils = new AndroidUtils();
    private boolean autoSendEnabled = false;
    private TextView fileButton;
    private TextView videoButton;
    private TextView cameraButton;
    private ImageView httpsIcon;
    private int chatBubbleMaxWidth;
    private String draftText ="";
    private boolean isEnabled = false;

    @Override
    public void initViews() {
        super.initViews();
        setContentView(rootView = (ViewGroup) View.inflate(
                getApplicationContext(), R.layout.activity_private_chat_between_teachers,
                null));
        findViewById(R.id.iv_report).setOnClickListener(v -> showReportDialog());
        // Both values default to the empty string when nothing is stored.
        userId = PreferenceHelper.getString(
                getApplicationContext(), "userId", "");
        accessToken = PreferenceHelper.getString(getApplicationContext(), "loginName", "");

        findViewById(R.id.rl_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title_center);
        chatListView = (PullToRefreshListView) findViewById(R.id.lv_message);
        voiceToggleIcon = (ImageView) findViewById(R.id.iv_chat_voice);
        voiceToggleIcon.setOnClickListener(this);
        messageInput = (EditText) findViewById(R.id.et_chat);
        audioHoldText = (TextView) findViewById(R.id.tv_chat_audio);
        keyboardToggleIcon = (ImageView) findViewById(R.id.iv_chat_expresion);
        keyboardToggleIcon.setOnClickListener(this);
        extraPanelToggleIcon = (ImageView) findViewById(R.id.iv_chat_add);
        extraPanelToggleIcon.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.btn_send_message);
        sendButton.setOnClickListener(this);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_expression);
        emotionViewPager = (ViewPager) findViewById(R.id.vp_expression);
        emotionPageIndicator = (RadioGroup) findViewById(R.id.rg_expression);
        extraPanelLayout = (LinearLayout) findViewById(R.id.ll_attachment);
        imagePickerButton = (TextView) findViewById(R.id.tv_chat_pic);
        imagePickerButton.setOnClickListener(this);
        cameraButton = (TextView) findViewById(R.id.tv_chat_camera);
        cameraButton.setOnClickListener(this);
        videoButton = (TextView) findViewById(R.id.tv_chat_video);
        videoButton.setOnClickListener(this);
        fileButton = (TextView) findViewById(R.id.tv_chat_file);
        fileButton.setOnClickListener(this);
        httpsIcon = (ImageView) findViewById(R.id.iv_no_record_student);

        chatDataCache = new FileDownloader();

        popupWindowHelper = new PopupWindowHelper(this);

        chatAdapter = new ChatAdapter();
        chatListView.setAdapter(chatAdapter);
        // Only the top edge can be pulled, and only the header labels are set below, because
        // history is loaded from the start of the list.
        chatListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
                        // The time of the first (oldest) loaded message is passed on, so the pull
                        // loads history before it. A null or empty list passes 0 instead.
                        if (getChatMessages(PrivateChatBetweenTeachersActivity.this) != null
                                && getChatMessages(PrivateChatBetweenTeachersActivity.this).size() > 0) {
                            forwardPlaybackState(PrivateChatBetweenTeachersActivity.this,
                                    getChatMessages(PrivateChatBetweenTeachersActivity.this).get(0).messageTime);
                        } else {
                            forwardPlaybackState(PrivateChatBetweenTeachersActivity.this, 0);
                        }

                    }
                });

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (contentLayout.getVisibility() == View.VISIBLE) {
                        contentLayout.setVisibility(View.GONE);
                        keyboardToggleIcon.setBackgroundResource(R.drawable.bg_icon_chat_expression);
                    }
                    if (extraPanelLayout.getVisibility() == View.VISIBLE) {
                        extraPanelLayout.setVisibility(View.GONE);
                    }

                    // This keeps one rule: the send button is visible only while the input has
                    // text, and the add button only while it is empty. The click and text-change
                    // listeners below repeat it.
                    if (messageInput.getText().toString().length() > 0) {
                        extraPanelToggleIcon.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        extraPanelToggleIcon.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A tap on an already focused field fires no focus change, so the panels are closed here
        // as well.
        messageInput.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (contentLayout.getVisibility() == View.VISIBLE) {
                    contentLayout.setVisibility(View.GONE);
                    keyboardToggleIcon.setBackgroundResource(R.drawable.bg_icon_chat_expression);
                }
                if (extraPanelLayout.getVisibility() == View.VISIBLE) {
                    extraPanelLayout.setVisibility(View.GONE);
                }

                if (messageInput.getText().toString().length() > 0) {
                    extraPanelToggleIcon.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    extraPanelToggleIcon.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcherAdapter(
                new TextWatcherAdapter.TextChangeListener(){
                    @Override
                    public void onAfterChanged(Editable editable) {
                        if (editable.length() > 0) {
                            extraPanelToggleIcon.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                        } else {
                            extraPanelToggleIcon.setVisibility(View.VISIBLE);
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
                            // The cursor is put back at the end, because setText would otherwise
                            // leave it at the start.
                            messageInput.setSelection(preText.length());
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
                // Calling performClick keeps click and accessibility handling working while this
                // listener takes the touch.
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        forwardResetRecording(PrivateChatBetweenTeachersActivity.this);
                        break;
                    case MotionEvent.ACTION_MOVE :
                        // 手指上移超过100dp时切换为取消状态
                        int offset = (int) event.getY()
                                + displayUtils.dpToPx(getApplicationContext(), 100.0F);
                        if (offset < 0) {
                            // pageIndex tracks the gesture: 1 means release-to-send and 2 means
                            // release-to-cancel. The dialog is only updated on a change of state,
                            // so the stream of MOVE events does not redraw it each time.
                            if (pageIndex == 1) {
                                pageIndex = 2;
                                forwardRecordingDialog(PrivateChatBetweenTeachersActivity.this, 0, 2, -1L);
                            }
                        } else {
                            if (pageIndex == 2) {
                                pageIndex = 1;
                                forwardRecordingDialog(PrivateChatBetweenTeachersActivity.this, 0, 1, -1L);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP :
                        if (isAutoSendEnabled(PrivateChatBetweenTeachersActivity.this)) {
                            // The length is 60 minus getMaxRecordSeconds; for example, 45 gives 15
                            // seconds. The 60 matches the starting value of maxRecordSeconds, so
                            // both must change together.
                            getRecordingAudio(PrivateChatBetweenTeachersActivity.this).audioTime = 60
                                    - getMaxRecordSeconds(PrivateChatBetweenTeachersActivity.this);
                            // A release in the cancel state finishes with 1. A length under one
                            // second finishes with 2. Only a longer length in the normal state is
                            // sent. Nothing happens on release unless isAutoSendEnabled is true.
                            if (pageIndex == 2) {
                                forwardFinishRecording(PrivateChatBetweenTeachersActivity.this, 1);
                            } else if (getRecordingAudio(PrivateChatBetweenTeachersActivity.this).audioTime < 1) {
                                forwardFinishRecording(PrivateChatBetweenTeachersActivity.this, 2);
                            } else {
                                forwardSendRecording(PrivateChatBetweenTeachersActivity.this, 1);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        forwardFinishRecording(PrivateChatBetweenTeachersActivity.this, 1);
                        break;
                    default :
                        break;
                }
                // The listener returns true for every action, including DOWN, so this view keeps
                // receiving the MOVE and UP events of the same gesture.
                return true;
            }
        });
        chatVoiceHelper = new ImageLoaderHelper(getApplicationContext());
        chatVoiceHelper.init();
        // Each width is the screen width less a fixed dp margin, divided by three with integer
        // truncation. For example, a 1080px screen at density 3 gives (1080 - 480) / 3 = 200 here
        // and (1080 - 498) / 3 = 194 below.
        emotionAvatarWidth = (getWindowManager().getDefaultDisplay()
                .getWidth() - displayUtils.dpToPx(
                getApplicationContext(), 160.0F)) / 3;
        keyboardEmotionWidth = (getWindowManager().getDefaultDisplay()
                .getWidth() - displayUtils.dpToPx(
                getApplicationContext(), 166.0F)) / 3;
        // With the same 1080px screen at density 3, this is 1080 - 750 = 330px. A screen narrower
        // than 250dp makes it negative.
        chatBubbleMaxWidth = getWindowManager().getDefaultDisplay().getWidth()
                - displayUtils.dpToPx(getApplicationContext(), 250.0F);
        recordFrame = displayUtils.dpToPx(getApplicationContext(), 4.0F);
        mediumPadding = displayUtils.dpToPx(getApplicationContext(), 6.0F);
        iconSize = displayUtils.dpToPx(getApplicationContext(), 40.0F);
        recordPeak = displayUtils.dpToPx(getApplicationContext(), 4.0F);
        initData();
    }

    @Override
    public void releaseResources() {
        try {
            // unregisterReceiver throws if the receiver is not registered. The exception is
            // swallowed so the video player and the base class are still released.
            unregisterReceiver(chatBroadcastReceiver);
        } catch (Exception e) {
        }
        VideoPlayerManager.getInstance().release();
        super.releaseResources();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Each request code resumes the action that asked for the permission. Code 31 switches the
        // input bar into voice mode.
        if (requestCode == 3) {
            resumePendingAction();
        } else if (requestCode == 2) {
            openImagePicker();
        } else if (requestCode == 29) {
            openCamera();
        } else if (requestCode == 31) {
            // Voice mode shows the hold-to-talk view in place of the text field and closes the
            // keyboard and both panels. It also puts the add button back where the send button
            // was.
            voiceToggleIcon.setBackgroundResource(R.drawable.bg_icon_chat_keyboard);
            audioHoldText.setVisibility(View.VISIBLE);
            messageInput.setVisibility(View.GONE);
            // 隐藏软键盘
            displayUtils.hideKeyboard(PrivateChatBetweenTeachersActivity.this);
            if (contentLayout.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.GONE);
                keyboardToggleIcon.setBackgroundResource(R.drawable.bg_icon_chat_expression);
            }
            if (sendButton.getVisibility() == View.VISIBLE) {
                sendButton.setVisibility(View.GONE);
                extraPanelToggleIcon.setVisibility(View.VISIBLE);
            }
            if (extraPanelLayout.getVisibility() == View.VISIBLE) {
                extraPanelLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Teacher chat page");
    }

    class ChatAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            int count = 0;
            // A null message list gives an empty adapter here, and getItem returns null.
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
            // Picks the row layout. Revoked messages always get type 0, whatever their content.
            // Type-1 messages get 1 when sent by "我" and 2 otherwise. Every other message is split
            // by sender, and for those noteAnnexList and from must be non-null or this throws.
            // Unlike getCount, this also expects getChatMessages to be non-null.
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
            // For "我", a message whose only content is exactly one audio URL gets type 3, and
            // anything else gets type 4. Null or empty text, images, videos and files all count as
            // absent, but two or more audio URLs fall through to type 4.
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
                // For other senders, the same audio-only test gives type 6, and anything else
                // gives type 5. The numbering is mirrored relative to the "我" branch, so any
                // layout keyed on these values must follow that.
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
    }
}
