/*
 * Runs a private chat between the signed-in user and one student's parents. Messages are read page
 * by page from local DAOs, refreshed from the server, and drawn by ChatAdapter in seven row types.
 * A new message is first stored locally with sendStatus 1 and keyed by its millisecond appTime. It
 * is then submitted, on some paths after an upload-key request, and the server answer finds it
 * again through the static chatsById map and applyNoteUploadResult. Voice recording runs on a
 * Timer that posts countdown and amplitude messages to countdownHandler. Inner classes and
 * callbacks reach private state through the static get, set and call helpers.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import com.jalvitro.bean.User;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.getdata.CommentDeleteRequest;
import app.db.UserDao;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.CommentTeacherFetcher;
import com.jalvitro.getdata.ImageKeyApi;
import com.jalvitro.getdata.StudentLeaveSubmitter;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PrivateChatNoteTimeComparator;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import app.db.ChatAudioDao;
import app.db.PrivateChatDao;
import app.db.PrivateChatFileStore;
import app.db.PrivateChatPicDao;
import app.db.PrivateChatVideoDao;
import constants.StorageUtil;
import constants.TempFileHolder;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import org.json.JSONObject;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import com.jalvitro.bean.Annexes;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.getdata.CommentUndoSender;
import app.db.StudentDao;
import org.json.JSONArray;
import android.app.Dialog;
import android.graphics.Color;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.getdata.CommentSubmitter;
import com.jalvitro.getdata.TeacherControlSender;
import com.jalvitro.utils.PhoneFormatter;
import com.umeng.analytics.MobclickAgent;
import app.db.ParentRelationDao;
import app.notice.NoticeMessages;
import constants.PermissionConstants;
import com.jalvitro.getdata.TextTranslateRequest;
import com.jalvitro.utils.VoiceManager;
import java.util.TimerTask;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.utils.PermissionUtils;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import app.db.PrivateChatDraftStore;
import java.util.List;
import android.text.Editable;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.PhoneSmsHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.videoplayer.VideoPlayerManager;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ProgressBar;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.videoplayer.ImageCache;
import com.jalvitro.videoplayer.MyVideoPlayer;
import constants.FileIconMapper;
import android.media.MediaPlayer;
import androidx.viewpager.widget.PagerAdapter;
import com.jalvitro.util.FileUploader2;

/**
 * As the View.OnClickListener for the back area, the parent number, the voice, expression, add and
 * send buttons and the four attachment entries, the activity routes all of those taps through
 * onClick, which switches on the view id. Listeners that need more than a click, such as the
 * hold-to-talk label and the input box, are registered separately in initViews.
 */
public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These static accessors give the callback classes access to private fields.
     */
    static int getTouchY(PrivateChatActivity activity) {
        return activity.touchY;
    }

    /**
     * Window coordinates of the latest ACTION_DOWN, stored by dispatchTouchEvent before any child
     * view sees the touch. showMessageMenu opens its popup at this point, so a long-press menu
     * appears where the finger went down rather than at a fixed place on the screen.
     */
    private int popupX;
    private int popupY;
    private TextView titleText;
    private int audioMinWidth;
    private int audioMaxWidth;
    private CheckBox voiceSwitch;
    private TextView sendText;
    private ImageView emojiButton;
    private ImageView moreButton;
    private VideoFile currentVideo;
    private Button talkButton;
    TextView dialogText;
    ImageView dialogImage;
    private RadioGroup emojiIndicator;
    private LinearLayout morePanel;
    private TextView pictureText;
    private AudioFile currentAudio;
    private TextView videoText;
    private ViewPager expressionPager;
    private RadioGroup expressionIndicator;
    private TextView expressionTitle;
    private ExpressionPagerAdapter expressionAdapter;
    private int previewIndex;
    /**
     * Together with touchX, the pivot of the big-picture preview. ImageGridAdapter stores the raw
     * screen coordinates of a press on a thumbnail, openImagePreview copies its own arguments
     * here, and hidePopupAnimated and newly built pager pages use the pair as the center to scale
     * toward.
     */
    private int touchY;
    /**
     * Index of the page shown in the big-picture pager. openImagePreview sets it for the first
     * page and its page listener keeps it in step on every swipe; other classes read it through
     * getCurrentBigPicIndex.
     */
    private int currentBigPicIndex;
    private FileDownloader fileDownloader;
    private PopupWindowHelper popupWindowHelper;
    private int avatarSize;
    private int avatarRadius;
    /**
     * One rounded parent avatar shared by every parent row. It stays null until a row with a
     * non-blank headImgHttp is bound and calls loadParentAvatar, so each such bind that happens
     * before the first download finishes starts another load.
     */
    private Bitmap parentAvatar;
    /**
     * Backing list of ChatAdapter in display order. loadMessages inserts pulled pages at the front
     * and appends other pages, sends add at the end, and many listeners index into it by the row
     * position they captured when the row was bound.
     */
    private ArrayList<PrivateChat> chats = new ArrayList<>();
    /**
     * Used here only for scaleBitmap, which shrinks both the own avatar and the parent avatar to
     * avatarSizePx square before they are rounded.
     */
    private ImageCompressor databaseHelper = new ImageCompressor();
    private TimeUtils timeUtils = new TimeUtils();
    private boolean firstLoad = true;
    private boolean loadingMore = false;
    /**
     * Counts 200 ms timer ticks during a recording. On every fifth tick, one second,
     * startVoiceRecord lowers maxRecordSeconds and sets this back to 0; stopVoiceRecord also
     * resets it so the next recording starts from zero.
     */
    private int tickCount = 0;
    /**
     * True from openImagePreview until hidePopupAnimated starts. A tap on a preview page closes
     * the preview only while this is true, and onBackPressed closes the preview instead of leaving
     * the screen only while this is true and animTarget is visible.
     */
    private boolean previewShowing = false;
    /**
     * Big-image URL of the current preview page. The long-press save dialog receives it and
     * downloads that file into the pictures directory when saving the displayed bitmap to the
     * gallery fails.
     */
    private String bigPicUrl = "";

    /**
     * Loads one page of cached messages for the current student and merges it into chats.
     * requestTime 0 replaces the list; pullDirection 1 prepends, as a pull does, and any other
     * value appends. chatIndex is the page size given to the DAO and the cap applied after
     * merging. Each row's four attachment lists are then filled from their own tables before the
     * list changes.
     */
    private void loadMessages(int requestTime, int pullDirection, ArrayList<com.jalvitro.bean.PrivateChat> earlierChats,
                              final int chatIndex) {
        ArrayList<com.jalvitro.bean.PrivateChat> messages = new PrivateChatDao(getApplicationContext()).getChatList(userId,
                student.classId, student.studentId, requestTime, pullDirection, chatIndex);
        // Merging happens only when the caller passes extra rows. After sorting with
        // PrivateChatNoteTimeComparator, the list is cut back to chatIndex rows: a pull drops rows
        // from the front, any other direction from the back. For example 10 cached rows plus 4
        // extra rows give 14, and with chatIndex 10 the loop removes 4.
        if (earlierChats != null && earlierChats.size() > 0) {
            messages.addAll(earlierChats);
            Collections.sort(messages, new PrivateChatNoteTimeComparator());
            if (messages.size() > chatIndex) {
                if (pullDirection == 1) {
                    // Runs until exactly chatIndex rows remain; the size check just above keeps
                    // both loops from running when the merged list is already short enough.
                    while (messages.size() - chatIndex > 0) {
                        messages.remove(0);
                    }
                } else {
                    while (messages.size() - chatIndex > 0) {
                        messages.remove(messages.size() - 1);
                    }
                }
            }
        }

        // Attachments are not stored in the chat row, so every message fetches them from four
        // tables. The lookup key holds appTime as well as noteId because every message that has
        // not reached the server is stored with noteId 0, and only appTime tells those apart.
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).noteAnnexList.noteAudioUrl = new ChatAudioDao(getApplicationContext())
                        .queryAudioByMessage(userId, student.studentId, messages.get(i).noteId, messages.get(i).appTime);
                messages.get(i).noteAnnexList.msgImgUrl = new PrivateChatPicDao(getApplicationContext())
                        .queryMessageImages(userId, student.studentId, messages.get(i).noteId, messages.get(i).appTime);
                messages.get(i).noteAnnexList.mp4list = new PrivateChatVideoDao(getApplicationContext())
                        .queryVideos(userId, student.studentId, messages.get(i).noteId, messages.get(i).appTime);
                messages.get(i).noteAnnexList.noteFileUrl = new PrivateChatFileStore(getApplicationContext())
                        .queryFileRelations(userId, student.studentId, messages.get(i).noteId, messages.get(i).appTime);
            }
            // A request time of 0 marks the first page, so the page replaces whatever chats held
            // rather than being added to it; a reply broadcast and the first open both come
            // through this path.
            if (requestTime == 0) {
                chats.clear();
            }
            if (pullDirection == 1) {
                // Prepending pushes the rows already in the list down by messages.size(). The
                // selection posted 20 ms later, once the adapter change has reached the list,
                // moves to that index, which is the row that was first before the prepend; with 10
                // new rows it selects index 10.
                chats.addAll(0, messages);
                messageAdapter.notifyDataSetChanged();
                countdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMessageListView(PrivateChatActivity.this).getRefreshableView().setSelection(messages.size());
                    }
                }, 20);
            } else {
                chats.addAll(messages);
                // A non-empty page means the empty-state image, attachButton, is no longer needed
                // and is hidden before the list redraws.
                attachButton.setVisibility(View.GONE);
                messageAdapter.notifyDataSetChanged();
                countdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Selects the first of the appended rows: with 25 rows in chats after
                        // appending 5, the index is 25 minus 5, which is 20.
                        getMessageListView(PrivateChatActivity.this).getRefreshableView()
                                .setSelection(getChatMessages(PrivateChatActivity.this).size() - messages.size());
                    }
                }, 20);
            }
        }
        // Only a pull has a running refresh indicator to stop. refreshChatList also shows or hides
        // the empty-state image from the final size of chats, so an empty result on first open
        // shows it.
        if (pullDirection == 1) {
            refreshChatList();
        }
        LogUtils.logInfo(getClass(), "请求时间=" + requestTime + "获取本地消息，数量=" + messages.size());
    }

    /**
     * Fetches messages from the server for the current student and class; HistoryLoadListener
     * receives the answer together with the same requestTime. Callers pass 0 on open and on a
     * reply broadcast, and the first row's noteAddTime on a pull.
     */
    private void requestMessages(int requestTime) {
        new CommentTeacherFetcher(getApplicationContext()).fetchCommentTeacher(userId, accessToken,
                deviceInfoHelper.getVersionName(this), requestTime, student.studentId, student.classId,
                new HistoryLoadListener(this, requestTime));
    }


    /**
     * Asks ImageKeyApi for upload keys for content, the comma-separated list of original image
     * file names built by sendNewMessage or sendPrivateChat, for example "a.jpg,b.jpg,". The
     * request time is in whole seconds, and ImageSendListener receives the answer together with
     * privateChat.
     */
    private void sendTextMessage(final com.jalvitro.bean.PrivateChat privateChat, String content) {
        new ImageKeyApi(this).getImageKey(content, deviceInfoHelper.getVersionName(this),
                (int) (System.currentTimeMillis() / 1000),
                new ImageSendListener(this, privateChat));
    }

    /**
     * Starts the video send path. ImageKeyApi is asked for a key for the single file name;
     * VideoSendCallback then lists the chat, uploads imageItem with that key and finally submits
     * the message. sendNewMessage and sendPrivateChat both pass the last path segment of the local
     * video path as filePath.
     */
    private void sendImageMessage(final com.jalvitro.bean.PrivateChat privateChat, String filePath,
                                  final ImageItem imageItem) {
        new ImageKeyApi(this).getImageKey(filePath, deviceInfoHelper.getVersionName(this),
                (int) (System.currentTimeMillis() / 1000),
                new VideoSendCallback(this, privateChat, imageItem, filePath));
    }

    /**
     * 提交本消息的请假处理结果，成功后更新本地记录
     */
    private void updateLeaveStatus(Context context, int leaveType, final com.jalvitro.bean.PrivateChat pc) {
        // The leave result is applied locally only after the server answers with responseStatus 0.
        new StudentLeaveSubmitter(context).studentLeaveTeacher(deviceInfoHelper.getVersionName(context),
                (int) (System.currentTimeMillis() / 1000),
                pc.noteId, student.classId, student.studentId, leaveType, new StudentLeaveSubmitter.StudentLeaveCallback() {
                    // onSuccess does nothing for this request; the response body arrives through
                    // onError, which decides by its responseStatus whether the decision is
                    // applied.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String errorMessage) {
                        JSONObject object;
                        try {
                            object = new JSONObject(errorMessage);
                            if (object.optInt("responseStatus") == 0) {
                                // Memory is updated first so the row redraws at once, then the
                                // leave_result column is written for the same stored row, found by
                                // noteId, studentId and appTime. leaveType is 1 for approve and 2
                                // for refuse, as the row's two buttons pass them.
                                pc.leaveType = leaveType;
                                getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("leave_result", leaveType);
                                new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this),
                                        pc.noteId, pc.studentId, contentValues, pc.appTime);
                            } else {
                                // Any other status leaves the row unchanged, so the approve and
                                // refuse buttons stay visible and can be tapped again after the
                                // server's message is shown.
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                        ResponseUtil.getErrorMessage(object));
                            }
                        } catch (Exception e) {
                            // A body that cannot be parsed as JSON ends here with the generic
                            // try-again toast; the row is not touched.
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.failed_try_again));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish only shows the no_network toast; nothing in memory or in the
                        // database changes, so the row keeps its buttons.
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                                getResources().getString(R.string.no_network));
                    }
                });
    }

    /**
     * 收到当前学生的回复广播
     */
    private final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents without an action and any action other than the reply broadcast this
            // receiver was registered for.
            if (intent != null && intent.getAction() != null) {
                if ("com.jalvitro.action.reply_received".equals(intent.getAction())) {
                    // Both extras default to 0 when absent. A reload from time 0 runs only when
                    // the class id and student id both match the student this screen shows, so
                    // replies for other students do not disturb the list.
                    int xiaoquId = intent.getIntExtra("cId", 0);
                    int studentId = intent.getIntExtra("sId", 0);
                    if (getCurrentStudent(PrivateChatActivity.this).classId == xiaoquId && getCurrentStudent(PrivateChatActivity.this).studentId == studentId) {
                        callRequestMessages(PrivateChatActivity.this, 0);
                    }
                }
            }
        }
    };

    /**
     * Images waiting to go out with the next send. onActivityResult fills it, and sendNewMessage
     * hands this list object itself to the new chat; that is why the send callbacks install a
     * fresh list afterwards instead of clearing this one, which would empty the chat's
     * attachments.
     */
    private ArrayList<ImageFile> imageFiles = new ArrayList<>();

    /**
     * Raw ArrayList setter the send callbacks use to install a new, empty pending list.
     */
    static void setImageFiles(PrivateChatActivity activity, ArrayList arrayList) {
        activity.imageFiles = arrayList;
    }

    /**
     * Pending voice clips for the next send. startVoiceRecording adds the clip before recording
     * starts; the too-short path and the failed-file path clear it, and the send callbacks replace
     * it with a new list.
     */
    private ArrayList<AudioFile> audioFiles = new ArrayList<>();

    static void setAudioFiles(PrivateChatActivity activity, ArrayList arrayList) {
        activity.audioFiles = arrayList;
    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isRecording(PrivateChatActivity.this)
                    && (msg.what > 0 && msg.what <= 60)) {
                LogUtils.logInfo(getClass(), "倒计时: " + msg.what);
            } else if (msg.what <= 0) {
                getCurrentAudio(PrivateChatActivity.this).audioTime = 60;
                handleRecordAction(PrivateChatActivity.this, 2);
            } else if (msg.what > 100) {
                updateRecordingState(PrivateChatActivity.this, 0, 0, msg.what - 40000);
            }
        }
    };
    /**
     * Seconds left in the current recording, counted down once per second from 60 and restored to
     * 60 by stopVoiceRecord. On release the clip length is 60 minus this value, so a release with
     * 48 left gives a 12-second clip.
     */
    private int maxRecordSeconds = 60;

    static void setCountdownSeconds(PrivateChatActivity activity, int s) {
        activity.maxRecordSeconds = s;
    }

    /**
     * Own avatar, rounded. loadStudentInfo sets it once the download finishes, and it is read only
     * when an own row (types 0, 2 and 5) is first inflated.
     */
    private Bitmap userAvatar;


    /**
     * Set from the "student" intent extra in loadStudentInfo; nearly every database query and
     * server request on this screen is scoped by its classId and studentId.
     */
    private Student student;
    /**
     * Fires every 200 ms while recording; created in startVoiceRecord and cancelled and set to
     * null in stopVoiceRecord.
     */
    private Timer countdownTimer;

    /**
     * Recording dialog, created on first use and reused for later recordings; showRecordingState
     * inflates fresh content each time it is shown.
     */
    private AlertDialog dialog;
    private RelativeLayout bottomPanel;
    /**
     * The big-picture preview container, rl_browse_bigpic. It is assigned when the first preview
     * opens and is null before that, which is why onBackPressed tests it for null.
     */
    private View animTarget;

    /**
     * Opens the system camera with request code 3 once the camera permission is granted. The
     * output name, current milliseconds plus ".jpg", is kept in the static TempFileHolder.fileName
     * so onActivityResult can find the file in the temporary directory after the camera returns.
     */
    @SuppressWarnings("deprecation")
    private void launchCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        TempFileHolder.fileName = String.valueOf(System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string has to match a FileProvider declared by the app, otherwise
            // getUriForFile fails before the camera opens.
            Uri uri = FileProvider.getUriForFile(PrivateChatActivity.this,
                    "com.jalvitro.fileprovider",
                    new File(StorageUtil.getDirectory(PrivateChatActivity.this, "temporary"),
                            TempFileHolder.fileName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    StorageUtil.getDirectory(PrivateChatActivity.this, "temporary"),
                    TempFileHolder.fileName)));
        }
        startActivityForResult(intent, 3);
    }

    static int getAudioCellWidth(PrivateChatActivity activity) {
        return activity.audioCellWidth;
    }

    /**
     * Downloads the parent avatar through FileDownloader, then decodes it, scales it to
     * avatarSizePx square and rounds it with avatarCornerRadius. The result only lands in
     * parentAvatar; rows show it the next time they are bound, since nothing refreshes the list
     * here.
     */
    private void loadParentAvatar(String imagePath) {
        imageLoader.loadAvatar(imagePath, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String imagePath) {
                File file = new File(imagePath);
                // A failed download leaves no file, so parentAvatar stays null and later binds try
                // the download again.
                if (file.exists()) {
                    Bitmap matrixBitmap = getDatabaseHelper(PrivateChatActivity.this).scaleBitmap(BitmapFactory.decodeFile(imagePath),
                            getAvatarSizePx(PrivateChatActivity.this), getAvatarSizePx(PrivateChatActivity.this));
                    setParentAvatar(PrivateChatActivity.this, getDisplayUtil(PrivateChatActivity.this).toRoundBitmap(matrixBitmap,
                            getAvatarCornerRadius(PrivateChatActivity.this)));
                }
            }
        });
    }

    static void setUserAvatar(PrivateChatActivity activity, Bitmap bitmap) {
        activity.userAvatar = bitmap;
    }

    static void setDialNumber(PrivateChatActivity activity, String dialNumber) {
        activity.dialNumber = dialNumber;
    }

    /**
     * Builds the long-press menu for the row at index. Nothing opens for an index past the end, a
     * null row or a row still sending (sendStatus 1). isPlainText decides whether copy and
     * translate are shown; content is the forward type, "url" for link rows and "chat" for all
     * others.
     */
    private void showMessageMenu(final int index, final boolean isPlainText, final String content) {
        if (index >= chats.size() || chats.get(index) == null || chats.get(index).sendStatus == 1) {
            return;
        }
        final int noteId = chats.get(index).noteId;
        PopupWindow popupWindow = new PopupWindow(getApplicationContext());
        View contentView = View.inflate(getApplicationContext(), R.layout.item_popupwindows_chat, null);
        if (isPlainText) {
            contentView.findViewById(R.id.item_copy).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.item_translate).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.item_copy).setVisibility(View.GONE);
            contentView.findViewById(R.id.item_translate).setVisibility(View.GONE);
        }
        // Revoke is offered only for own messages, marked by the literal "我", that the server has
        // accepted (sendStatus 0).
        if (chats.get(index).from.equals("我") && chats.get(index).sendStatus == 0) {
            contentView.findViewById(R.id.item_revoke).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.item_revoke).setVisibility(View.GONE);
        }
        // Each action checks that index is still inside chats and still holds the same noteId,
        // because the list can change while the menu is open: a resend removes a row and a pull
        // prepends a page.
        contentView.findViewById(R.id.item_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                try {
                    if (index < getChatMessages(PrivateChatActivity.this).size()
                            && noteId == ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).noteId) {
                        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).noteText);
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                                getResources().getString(R.string.text_has_been_copied));
                    }
                } catch (Exception ignored) {
                }
            }
        });
        contentView.findViewById(R.id.item_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                try {
                    if (index < getChatMessages(PrivateChatActivity.this).size()
                            && noteId == ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).noteId) {
                        startChatQuery(PrivateChatActivity.this, noteId, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).noteText);
                    }
                } catch (Exception ignored) {
                }

            }
        });
        contentView.findViewById(R.id.item_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                try {
                    if (index < getChatMessages(PrivateChatActivity.this).size()
                            && noteId == ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).noteId) {
                        final Intent targetIntent = new Intent(getApplicationContext(), SendUrlActivity.class);
                        // A link row is forwarded by its urlId; any other row is passed whole as a
                        // Serializable extra. The type extra carries the same "url" or "chat"
                        // string so the receiving screen can tell the two apart.
                        if (content.equals("url")) {
                            targetIntent.putExtra("id", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).urlId);
                        } else {
                            targetIntent.putExtra("pc", (Serializable) getChatMessages(PrivateChatActivity.this).get(index));
                        }
                        targetIntent.putExtra("type", content);
                        startActivity(targetIntent);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        contentView.findViewById(R.id.item_revoke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revoking needs the server, so without a network only the toast is shown; the
                // return comes before dismiss, so the menu stays open.
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
                    return;
                }
                try {
                    if (index < getChatMessages(PrivateChatActivity.this).size()
                            && noteId == ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).noteId) {
                        // An own plain-text message is revoked with isInput true, so revokeChat
                        // puts its text back in the input box where it can be edited and sent
                        // again.
                        if (isPlainText && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).from.equals("我")) {
                            callRevokeChat(PrivateChatActivity.this, noteId, index, true);
                        } else {
                            callRevokeChat(PrivateChatActivity.this, noteId, index, false);
                        }
                    }
                } catch (Exception ignored) {
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (index < getChatMessages(PrivateChatActivity.this).size()
                            && noteId == ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).noteId) {
                        // Delete goes through a confirmation dialog; deleteChat runs only after
                        // the delete button there is tapped, with the same noteId and index
                        // checked here.
                        callShowDeleteConfirmDialog(PrivateChatActivity.this, getResources().getString(R.string.confirm_delete), noteId, index);
                    }
                } catch (Exception ignored) {

                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with focusable and outside-touchable, a
        // touch outside the popup or the back key dismisses it on older platform versions as well.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(contentView);
        // Positioned at absolute window coordinates held in popupX and popupY.
        popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, popupX, popupY);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }

    static AudioFile getCurrentAudio(PrivateChatActivity activity) {
        return activity.currentAudio;
    }

    static void setParentAvatar(PrivateChatActivity activity, Bitmap bitmap) {
        activity.parentAvatar = bitmap;
    }

    /**
     * 语音播放动画
     */
    private void startAudioAnimation(ImageView imageView) {
        // Looping four-frame animation, 300 ms per frame and 1.2 s per cycle, set as the view's
        // background. startRightVoiceAnim uses it for clip rows in AudioListAdapter whose type is
        // not 0.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio1), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio2), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio3), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio4), 300);
        animationDrawable.setOneShot(false);
        imageView.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
    }

    static void setBigPicUrl(PrivateChatActivity activity, String url) {
        activity.bigPicUrl = url;
    }

    static void setOriginalPicUrl(PrivateChatActivity activity, String url) {
        activity.originalPicUrl = url;
    }

    static void setCurrentBigPicIndex(PrivateChatActivity activity, int position) {
        activity.currentBigPicIndex = position;
    }

    static int getAudioExtraWidth(PrivateChatActivity activity) {
        return activity.audioExtraWidth;
    }

    static void setTickCount(PrivateChatActivity activity, int index) {
        activity.tickCount = index;
    }

    /**
     * Reads the student passed in the "student" extra, shows the name and parent number, loads the
     * own avatar and the unsent draft, shows the cached messages and asks the server for newer
     * ones. It also registers the receiver that releaseResources unregisters.
     */
    private void loadStudentInfo() {
        // Without a student there is nothing to show or query, so the activity closes before any
        // view is filled or the receiver is registered.
        student = (Student) getIntent().getSerializableExtra("student");
        if (student == null) {
            finish();
            return;
        }
        nameText.setText(student.studentName);
        // Without a parent number the layout's own text stays, and onClick likewise ignores taps
        // on the number view.
        if (student.parentNumber != null) {
            parentNumberText.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), student.parentNumber, false));
        }
        // The own avatar comes from the stored user's headerUrl and goes through the same
        // scale-and-round steps as the parent avatar before reaching userAvatar.
        User user = new UserDao(getApplicationContext()).queryUser(userId);
        if (user != null && user.headerUrl != null) {
            imageLoader.loadAvatar(user.headerUrl, new FileDownloader.ImageLoadListener() {
                @Override
                public void onLoaded(String path) {
                    if (new File(path).exists()) {
                        setUserAvatar(PrivateChatActivity.this, deviceInfoHelper.toRoundBitmap(databaseHelper.scaleBitmap(
                                BitmapFactory.decodeFile(path), avatarSizePx, avatarSizePx), avatarCornerRadius));
                    }
                }
            });
        }
        // A saved draft is restored once and deleted straight away; leaving through back or the
        // back area saves a new draft whenever trimmed text remains.
        PrivateChat chatDraft = new PrivateChatDraftStore(getApplicationContext()).queryDraft(userId, student.classId, student.studentId);
        if (chatDraft != null && chatDraft.noteText != null) {
            inputEdit.setText(chatDraft.noteText);
            new PrivateChatDraftStore(getApplicationContext()).deleteDraft(userId, student.classId, student.studentId);
        }
        IntentFilter filter = new IntentFilter("com.jalvitro.action.reply_received");
        // Registered with BROADCAST_PERMISSION, so only senders holding that permission reach the
        // receiver; releaseResources unregisters it when the screen is torn down.
        registerReceiver(replyReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
        // The first local page: time 0 clears chats, direction 1 prepends and stops the refresh
        // indicator, and 10 is the page size.
        loadMessages(0, 1, null, 10);
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            // A server fetch from time 0 follows only when a network is present; offline, the
            // cached page is all that shows.
            requestMessages(0);
        }
    }

    /**
     * Opens the album picker with request code 2 for up to nine items, in chat mode with the
     * original-image switch and videos offered. onActivityResult reads "original", "isVideo",
     * "video" and "files" from its result.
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

    /**
     * The in-app camera records a clip and returns its path as "video-path" under request code 29.
     */
    private void openCamera() {
        startActivityForResult(new Intent(this, MyCameraActivity.class), 29);
    }

    /**
     * The file list returns the chosen NormalFile as "file" under request code 30.
     */
    private void openFileList() {
        startActivityForResult(new Intent(this, FileListActivity.class), 30);
    }

    /**
     * A message that failed to send only exists here and is removed locally. A sent one is deleted
     * on the server first (bjcomment/delCommentTeacher), and locally once the server agrees.
     */
    private void deleteChat(final int noteId, final int index) {
        // The row is read by index now but removed by identity in the server callback, because the
        // list can shift while the request is running.
        final PrivateChat chat = chats.get(index);
        // A failed row (sendStatus 2) or a row whose noteId is still 0 never reached the server,
        // so it is removed from the database and the list without a request; the student's last
        // chat is then updated from what remains.
        if (chat.sendStatus == 2 || noteId == 0) {
            // Matched by appTime as well as noteId, since all unsent rows share noteId 0.
            new PrivateChatDao(getApplicationContext()).delete(userId, noteId, student.studentId, chat.appTime);
            chats.remove(index);
            messageAdapter.notifyDataSetChanged();
            new PrivateChatDao(getApplicationContext()).updateLastChat(getApplicationContext(), userId, student.classId, student.studentId);
            return;
        }
        new CommentDeleteRequest(getApplicationContext()).requestCommentDelete(userId, accessToken,
                deviceInfoHelper.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000L),
                noteId + "", new CommentDeleteRequest.Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only status 0 deletes the cached row and the list entry; other
                            // statuses show the server's message and keep the row.
                            if (object.optInt("responseStatus") == 0) {
                                new PrivateChatDao(getApplicationContext()).delete(userId, noteId, student.studentId, chat.appTime);
                                // Removed by object: if a resend or a pull moved rows in the
                                // meantime, index no longer points at this message.
                                chats.remove(chat);
                                messageAdapter.notifyDataSetChanged();
                                new PrivateChatDao(getApplicationContext()).updateLastChat(getApplicationContext(), userId, student.classId, student.studentId);
                            } else {
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(), ResponseUtil.getErrorMessage(object));
                            }
                        } catch (Exception e) {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.failed_try_again));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish only shows the no_network toast; the row stays in the list and
                        // in the database.
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
                    }
                });
    }

    /** One dot of the big-picture pager's indicator. */
    private RadioButton createSmallDot() {
        // Indicator dot for the big-picture pager, sized in raw pixels, 10 by 10 with a 10 px left
        // margin, unlike the emoji dots whose sizes are converted from dp.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
        params.setMargins(10, 0, 0, 0);
        RadioButton dot = new RadioButton(getApplicationContext());
        dot.setLayoutParams(params);
        dot.setBackgroundResource(R.drawable.bg_radiobutton);
        dot.setButtonDrawable(null);
        return dot;
    }

    /** One dot of the emoji pager's indicator. */
    private RadioButton createDotIndicator() {
        // Emoji pager dot: 6 dp square with a 10 dp left margin; the radio drawable is removed so
        // only the background shows the checked state.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(deviceInfoHelper.dpToPx(this, 6.0f),
                deviceInfoHelper.dpToPx(this, 6.0f));
        params.setMargins(deviceInfoHelper.dpToPx(this, 10.0f), 0, 0, 0);
        RadioButton dot = new RadioButton(getApplicationContext());
        dot.setLayoutParams(params);
        dot.setBackgroundResource(R.drawable.bg_radiobutton1);
        dot.setButtonDrawable(null);
        return dot;
    }

    /**
     * One page of the big-picture pager: the zoomable image (child 0) and its loading spinner
     * (child 1). A tap closes the preview toward the touch point; a long press offers to save.
     */
    private FrameLayout createPicCell(final int touchX, final int touchY) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setLayoutParams(params);
        final ZoomImageView zoomImageView = new ZoomImageView(this);
        zoomImageView.setPicClickCallback(new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {
                if (isPreviewShowing(PrivateChatActivity.this) && zoomImageView.isClick) {
                    hidePopupAnimated(touchX, touchY);
                }
            }
        });
        zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // isClick is cleared before the save dialog opens, so the tap callback, which also
                // tests isClick, does not close the preview for the same gesture; returning true
                // consumes the long press.
                if (zoomImageView.isClick) {
                    zoomImageView.isClick = false;
                    Drawable drawable = zoomImageView.getDrawable();
                    Bitmap bitmap = null;
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else if (drawable instanceof TransitionDrawable) {
                        // For a cross-fade drawable, layer 1 is the image being faded in, so that
                        // layer's bitmap is the one saved.
                        bitmap = ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1)).getBitmap();
                    }
                    // The big-image URL goes along so the dialog can download the file itself when
                    // saving the bitmap fails.
                    callShowSavePictureDialog(PrivateChatActivity.this, getBigPicUrl(PrivateChatActivity.this), bitmap);
                    return true;
                }
                return false;
            }
        });
        // The tag starts as "loading"; openImagePreview and its page listener show the spinner,
        // child 1, unless the image's tag equals "show".
        zoomImageView.setTag("loading");
        frameLayout.addView(zoomImageView);
        // The spinner shares the centered layout params of the cell and starts hidden until a page
        // is selected.
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(params);
        frameLayout.addView(progressBar);
        return frameLayout;
    }

    /** Shrinks the big-picture preview toward the touch point it grew from, then hides it. */
    private void hidePopupAnimated(int touchX, int touchY) {
        // Cleared before the animation starts, so taps and back presses during the 500 ms shrink
        // no longer treat the preview as open.
        previewShowing = false;
        // Pivot coordinates are ABSOLUTE, meaning pixels inside the animated view, taken from the
        // point the preview grew from, so it shrinks back toward the tapped thumbnail.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.ABSOLUTE, touchX, Animation.ABSOLUTE, touchY);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the animation end. The dots are removed because
                // openImagePreview adds one per image without clearing, so the next preview starts
                // with exactly its own dots.
                animTarget.setVisibility(View.GONE);
                bigPicIndicator.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animTarget.startAnimation(scaleAnimation);
    }

    /**
     * FacePagerAdapter calls this to build a fresh page in place of each page it destroys.
     */
    static FrameLayout createPageView(PrivateChatActivity activity, int touchX, int touchY) {
        return activity.createPicCell(touchX, touchY);
    }

    static RadioButton callCreateDotIndicator(PrivateChatActivity activity) {
        return activity.createDotIndicator();
    }

    static void callDeleteChat(PrivateChatActivity activity, int noteId, int index) {
        activity.deleteChat(noteId, index);
    }

    static void startChatQuery(PrivateChatActivity activity, int noteId, String text) {
        activity.requestChatQuery(noteId, text);
    }

    static void callHandleTooShortRecord(PrivateChatActivity activity, int i) {
        activity.handleTooShortRecord(i);
    }

    static String getUserId(PrivateChatActivity activity) {
        return activity.userId;
    }

    static ArrayList getChats(PrivateChatActivity activity) {
        return activity.chats;
    }

    static AndroidUtils getDisplayUtil(PrivateChatActivity activity) {
        return activity.deviceInfoHelper;
    }

    static TimeUtils getTimeUtils(PrivateChatActivity activity) {
        return activity.timeUtils;
    }

    static int getAttachmentMargin(PrivateChatActivity activity) {
        return activity.attachmentMargin;
    }

    static int getGridGap(PrivateChatActivity activity) {
        return activity.gridGap;
    }

    static ViewPager getPager(PrivateChatActivity activity) {
        return activity.emojiPager;
    }

    static TextView getDownloadOriginalText(PrivateChatActivity activity) {
        return activity.downloadOriginalText;
    }

    static String getOriginalPicUrl(PrivateChatActivity activity) {
        return activity.originalPicUrl;
    }

    static int getTouchX(PrivateChatActivity activity) {
        return activity.touchX;
    }

    static void setTouchX(PrivateChatActivity activity, int x) {
        activity.touchX = x;
    }

    static void setTouchY(PrivateChatActivity activity, int y) {
        activity.touchY = y;
    }


    /**
     * A video waiting to go out. The in-app camera result or a resend sets it, sendNewMessage
     * reads it, and sendMessage submits it; the send callbacks reset it to null afterwards.
     */
    private VideoFile pendingVideo;
    TextView recordTipText;
    ImageView audioIcon;
    /**
     * True from startVoiceRecording until stopVoiceRecord. The countdown handler logs, and the
     * release branch of the hold-to-talk listener acts, only while it is set.
     */
    private boolean isRecording = false;

    /**
     * Left-side variant: four 300 ms frames looping, set as the background. startLeftVoiceAnim
     * uses it for AudioListAdapter rows of type 0.
     */
    private void playSpeechAnimation(ImageView iv) {
        AnimationDrawable speechAnimation = new AnimationDrawable();
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.speech1), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.speech2), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.speech3), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.speech4), 300);
        speechAnimation.setOneShot(false);
        iv.setBackgroundDrawable(speechAnimation);
        speechAnimation.start();
    }

    static Button getSendButton(PrivateChatActivity activity) {
        return activity.sendButton;
    }

    static void setPendingVideo(PrivateChatActivity activity, VideoFile file) {
        activity.pendingVideo = file;
    }

    /**
     * Three-frame loop for the single-clip own audio row, started by VideoPreparedListener once
     * playback is prepared.
     */
    private void playAudioAnimation(ImageView iv) {
        AnimationDrawable speechAnimation = new AnimationDrawable();
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_1), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_2), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_3), 300);
        speechAnimation.setOneShot(false);
        iv.setBackgroundDrawable(speechAnimation);
        speechAnimation.start();
    }

    static CheckBox getAnonymousCheckBox(PrivateChatActivity activity) {
        return activity.anonymousCheckBox;
    }

    static void setGridGap(PrivateChatActivity activity, int width) {
        activity.gridGap = width;
    }

    static void setAudioExtraWidth(PrivateChatActivity activity, int width) {
        activity.audioExtraWidth = width;
    }

    /**
     * Resends a failed message. The chat gets a new appTime and noteAddTime (now) and sendStatus
     * 1, the student's last-chat fields are rewritten, every attachment table and the chat row are
     * moved from the old appTime to the new one, and the message then goes through the same send
     * paths as a new one. Without a network only a toast appears.
     */
    private void sendPrivateChat(PrivateChat chat) {
        int i;
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            // Old key, still needed to find the stored rows before they are re-keyed below.
            long temp = chat.appTime;
            long currentTimeMillis = System.currentTimeMillis();
            chat.noteAddTime = (int)(currentTimeMillis / 1000L);
            chat.appTime = currentTimeMillis;
            chat.sendStatus = 1;
            ContentValues deValues = new ContentValues();
            deValues.put("last_chat_time", chat.noteAddTime);
            // Summary text for the student list: the message text, or else the first of audio,
            // picture, video or file that the chat carries, checked in that order.
            if (chat.noteText != null && !chat.noteText.equals("")) {
                deValues.put("last_chat_content", chat.noteText);
            }
            else {
                Annexes annexes = chat.noteAnnexList;
                if (annexes != null) {
                    ArrayList<AudioFile> audioFiles = annexes.noteAudioUrl;
                    if (audioFiles != null && audioFiles.size() > 0) {
                        deValues.put("last_chat_content", getResources().getString(R.string.audio));
                    }
                    else {
                        annexes = chat.noteAnnexList;
                        if (annexes != null) {
                            ArrayList<ImageFile> imageFiles = annexes.msgImgUrl;
                            if (imageFiles != null && imageFiles.size() > 0) {
                                deValues.put("last_chat_content", getResources().getString(R.string.pic));
                            }
                            else {
                                annexes = chat.noteAnnexList;
                                if (annexes != null) {
                                    ArrayList<VideoFile> videoFiles = annexes.mp4list;
                                    if (videoFiles != null && videoFiles.size() > 0) {
                                        deValues.put("last_chat_content", getResources().getString(R.string.video));
                                    }
                                    else {
                                        annexes = chat.noteAnnexList;
                                        if (annexes != null) {
                                            ArrayList<NormalFile> normalFiles = annexes.noteFileUrl;
                                            if (normalFiles != null && normalFiles.size() > 0) {
                                                deValues.put("last_chat_content", getResources().getString(R.string.file));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // last_chat_time and, when one was found, last_chat_content are written to the
            // student's row.
            new StudentDao(getApplicationContext()).updateStudent(userId, student.classId, student.studentId, deValues);
            ContentValues values = new ContentValues();
            // local_time holds appTime as a string. The same values object is reused below for the
            // chat row itself, with send_status and message_time added.
            values.put("local_time", chat.appTime + "");
            Annexes annexes2 = chat.noteAnnexList;
            if (annexes2 != null) {
                ArrayList<ImageFile> imageFiles2 = annexes2.msgImgUrl;
                if (imageFiles2 != null && imageFiles2.size() > 0) {
                    new PrivateChatPicDao(getApplicationContext()).updateAppTime(userId, student.studentId, values, temp);
                }
            }
            Annexes annexes3 = chat.noteAnnexList;
            if (annexes3 != null) {
                ArrayList<AudioFile> audioFiles2 = annexes3.noteAudioUrl;
                if (audioFiles2 != null && audioFiles2.size() > 0) {
                    new ChatAudioDao(getApplicationContext()).updateAppTime(userId, student.studentId, values, temp);
                }
            }
            Annexes annexes4 = chat.noteAnnexList;
            if (annexes4 != null) {
                ArrayList<VideoFile> videoFiles2 = annexes4.mp4list;
                if (videoFiles2 != null && videoFiles2.size() > 0) {
                    new PrivateChatVideoDao(getApplicationContext()).updateVideos(userId, student.studentId, values, temp);
                    // sendMessage submits whatever pendingVideo holds, so the resent chat's first
                    // video is put back there.
                    pendingVideo = chat.noteAnnexList.mp4list.get(0);
                }
            }
            Annexes annexes5 = chat.noteAnnexList;
            if (annexes5 != null) {
                ArrayList<NormalFile> noteFileUrl = annexes5.noteFileUrl;
                if (noteFileUrl != null && noteFileUrl.size() > 0) {
                    new PrivateChatFileStore(getApplicationContext()).updateFileAppTime(userId, student.studentId, values, temp);
                }
            }
            values.put("send_status", (Integer)chat.sendStatus);
            values.put("message_time", (Integer)chat.noteAddTime);
            // The chat row is still stored with noteId 0; send_status, message_time and the new
            // local_time go in one update keyed by the old appTime.
            new PrivateChatDao(getApplicationContext()).update(userId, 0, student.studentId, values, temp);
            // A local video goes through key request and upload again; its file name is the last
            // path segment of the path, as for a new video.
            if(!chat.localVideo.equals("")){
                String tempPic = chat.localVideo;
                String fileName = tempPic.substring(tempPic.lastIndexOf("/") + 1);
                ImageItem item = new ImageItem();
                item.imagePath = chat.localVideo;
                item.videoSize = 1L;
                sendImageMessage(chat, fileName, item);
                return;
            }
            // For a resend with original images, images whose statu is not 1 are listed by file
            // name for a new key request. An image with statu 1 adds its key to originalImg only
            // while no name has been collected (flag 0). With statu 0, 1, 0 the result is two
            // names, such as "x.jpg,z.jpg,", sent through sendTextMessage; with every statu 1 the
            // key array goes straight to sendMessage.
            if(chat.isOriginal == 1 && chat.noteAnnexList.msgImgUrl.size() > 0){
                StringBuilder msg = new StringBuilder();
                JSONArray originalImg = new JSONArray();
                int flag = 0;
                for (i = 0; i < chat.noteAnnexList.msgImgUrl.size(); i++) {
                    if(chat.noteAnnexList.msgImgUrl.get(i).statu != 1){
                        String urlStr = chat.noteAnnexList.msgImgUrl.get(i).originalUrl;
                        chat.noteAnnexList.msgImgUrl.get(i).fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                        msg.append(chat.noteAnnexList.msgImgUrl.get(i).fileName);
                        msg.append(",");
                        flag ++;
                    }else{
                        if(flag == 0){
                            try{
                                JSONObject temp1 = new JSONObject();
                                temp1.put("fileKey", chat.noteAnnexList.msgImgUrl.get(i).key);
                                temp1.put("fileSize",1);
                                originalImg.put(temp1);
                            }catch(Exception e){}
                        }
                    }
                }
                if(flag > 0){
                    sendTextMessage(chat, msg.toString());
                }else{
                    // The key array travels as sendMessage's second argument, with an empty third
                    // argument.
                    sendMessage(chat, originalImg.toString(), "", false);
                }
            }
            else {
                // A resend without original images is submitted directly with its stored
                // attachments.
                sendMessage(chat, "", "", false);
            }
        }
        else {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
        }
    }

    private void playOtherAudioAnimation(ImageView iv) {
        AnimationDrawable speechAnimation = new AnimationDrawable();
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_1), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_2), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_3), 300);
        speechAnimation.setOneShot(false);
        iv.setBackgroundDrawable(speechAnimation);
        speechAnimation.start();
    }

    static String getBigPicUrl(PrivateChatActivity activity) {
        return activity.bigPicUrl;
    }

    /**
     * Begins a clip: the dialog opens in state 1, a new AudioFile named by the current second plus
     * ".amr" is created, the handler logs 60, and the clip joins audioFiles before recording
     * starts so the later send finds it.
     */
    private void startVoiceRecording() {
        isRecording = true;
        showRecordingState(1, 0, -1L);
        currentAudio = new AudioFile();
        currentAudio.audioId = 0;
        currentAudio.isNew = true;
        currentAudio.urlHttp = System.currentTimeMillis() / 1000L + ".amr";
        countdownHandler.sendEmptyMessage(maxRecordSeconds);
        audioFiles.add(currentAudio);
        startVoiceRecord();
    }

    static int getCurrentBigPicIndex(PrivateChatActivity activity) {
        return activity.currentBigPicIndex;
    }

    /**
     * Ends the pull indicator after 500 ms and shows the empty-state image only when chats is
     * empty.
     */
    private void refreshChatList() {
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PrivateChatActivity.getMessageListView(PrivateChatActivity.this).onRefreshComplete();
            }
        }, 500);
        if (chats != null && chats.size() > 0) {
            attachButton.setVisibility(View.GONE);
        }
        else {
            attachButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server to revoke privateMsgId. The answer comes through onError: status 0 sets
     * revoke to 1 on the row at index, which ChatAdapter then draws as a revoked row (type 3),
     * writes the same flag to the database and updates the student's last chat. index is the
     * position captured when the menu opened.
     */
    private void revokeChat(final int privateMsgId, final int index, final boolean isInput) {
        new CommentUndoSender(getApplicationContext()).updateUndoSendComment(userId, accessToken, deviceInfoHelper.getVersionName(getApplicationContext()), (int)(System.currentTimeMillis() / 1000L), privateMsgId + "", new CommentUndoSender.CommentUndoCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("responseStatus") != 0) {
                        // A non-zero status shows the server's message and leaves the row as it
                        // was.
                        ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, ResponseUtil.getErrorMessage(jsonObject));
                    }
                    else {
                        ((PrivateChat) PrivateChatActivity.getChats(PrivateChatActivity.this).get(index)).revoke = 1;
                        PrivateChatActivity.getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                        ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, getResources().getString(R.string.revoke_success));
                        ContentValues cv = new ContentValues();
                        cv.put("revoke", 1);
                        new PrivateChatDao(getApplicationContext()).update(PrivateChatActivity.getUserId(PrivateChatActivity.this), privateMsgId, PrivateChatActivity.getCurrentStudent(PrivateChatActivity.this).studentId, cv, ((PrivateChat) PrivateChatActivity.getChats(PrivateChatActivity.this).get(index)).appTime);
                        new PrivateChatDao(getApplicationContext()).updateLastChat(getApplicationContext(), PrivateChatActivity.getUserId(PrivateChatActivity.this), PrivateChatActivity.getCurrentStudent(PrivateChatActivity.this).classId, PrivateChatActivity.getCurrentStudent(PrivateChatActivity.this).studentId);
                        if (isInput) {
                            // With isInput the revoked text goes back into the input box and the
                            // caret moves to its end, ready for editing.
                            PrivateChatActivity.getInputEdit(PrivateChatActivity.this).setText(((PrivateChat) PrivateChatActivity.getChats(PrivateChatActivity.this).get(index)).noteText);
                            PrivateChatActivity.getInputEdit(PrivateChatActivity.this).setSelection(PrivateChatActivity.getInputEdit(PrivateChatActivity.this).getText().toString().length());
                        }
                    }
                }
                catch (Exception e) {
                    // A parse failure shows the revoke-failure text followed by the exception
                    // message.
                    ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, getResources().getString(R.string.revoke_failure) + "："+ e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * Creates and sends a new message from the text and the pending attachments. The chat is
     * stored first with noteId 0, sendStatus 1 and appTime in milliseconds as its local key, and
     * each attachment table gets rows under that key. A picked video then goes through
     * sendImageMessage, original images through sendTextMessage, and everything else straight to
     * sendMessage. Without a network the pending attachments are dropped and nothing is stored.
     */
    private void sendNewMessage(String chatContext, NormalFile file, boolean original, ImageItem item) {
        int i;
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            long currentTimeMillis = System.currentTimeMillis();
            PrivateChat chat = new PrivateChat();
            chat.classId = student.classId;
            chat.studentId = student.studentId;
            chat.noteId = 0;
            chat.noteAddTime = (int)(currentTimeMillis / 1000L);
            chat.appTime = currentTimeMillis;
            // The literal "我" marks own messages everywhere: getItemViewType, the long-press menu
            // and revoke all test for it.
            chat.from = "我";
            chat.noteText = chatContext;
            chat.isSignature = 0;
            chat.messageType = 1;
            chat.sendStatus = 1;
            chat.isOriginal = original?1:0;
            // An empty string rather than null, since later checks call equals on localVideo.
            chat.localVideo = item!=null?item.imagePath:"";
            //更新最新一条聊天记录
            ContentValues deValues = new ContentValues();
            deValues.put("last_chat_time", chat.noteAddTime);
            // Same summary order as a resend: text first, then audio, picture, video and file.
            if (chatContext != null && !chatContext.equals("")) {
                deValues.put("last_chat_content", chatContext);
            }
            else {
                if (audioFiles != null && audioFiles.size() > 0) {
                    deValues.put("last_chat_content", getResources().getString(R.string.audio));
                }
                else if (imageFiles != null && imageFiles.size() > 0) {
                    deValues.put("last_chat_content", getResources().getString(R.string.pic));
                }
                else {
                    if (pendingVideo != null && pendingVideo.originalUrl != null) {
                        deValues.put("last_chat_content", getResources().getString(R.string.video));
                    }
                    else {
                        if (file != null) {
                            deValues.put("last_chat_content", getResources().getString(R.string.file));
                        }
                    }
                }
            }
            new StudentDao(getApplicationContext()).updateStudent(userId, student.classId, student.studentId, deValues);
            // The chat row is written before its attachments. Each attachment row is keyed by
            // userId, studentId, noteId 0 and the same appTime, the key applyNoteUploadResult
            // later uses to replace them with server data.
            new PrivateChatDao(getApplicationContext()).insert(userId, chat);
            if (imageFiles != null && imageFiles.size() > 0) {
                // The pending list object itself becomes the chat's attachment list.
                chat.noteAnnexList.msgImgUrl = imageFiles;
                new PrivateChatPicDao(getApplicationContext()).insertImages(userId, student.studentId, chat.noteAnnexList.msgImgUrl, chat.noteId, chat.appTime);
            }
            if (audioFiles != null && audioFiles.size() > 0) {
                chat.noteAnnexList.noteAudioUrl = audioFiles;
                new ChatAudioDao(getApplicationContext()).addAudioRelations(userId, student.studentId, chat.noteAnnexList.noteAudioUrl, chat.noteId, chat.appTime);
            }
            // The video counts only when it has a local originalUrl; it is stored as a one-element
            // list.
            if (pendingVideo != null && pendingVideo.originalUrl != null) {
                ArrayList<VideoFile> videos = new ArrayList<>();
                videos.add(pendingVideo);
                chat.noteAnnexList.mp4list = videos;
                new PrivateChatVideoDao(getApplicationContext()).insertVideos(userId, student.studentId, chat.noteId, chat.noteAnnexList.mp4list, chat.appTime);
            }
            if (file != null) {
                ArrayList<NormalFile> files = new ArrayList<>();
                files.add(file);
                chat.noteAnnexList.noteFileUrl = files;
                new PrivateChatFileStore(getApplicationContext()).saveFileRelation(userId, student.studentId, chat.noteId, chat.noteAnnexList.noteFileUrl.get(0), chat.appTime);
            }
            // A picked video takes the upload path through sendImageMessage, and nothing more is
            // sent from here.
            if(item!=null && !chat.localVideo.equals("")){
                String tempPic = item.imagePath;
                String fileName = tempPic.substring(tempPic.lastIndexOf("/") + 1);
                sendImageMessage(chat, fileName,item);
                return;
            }
            // Original images are named, not uploaded, here: each file name set by
            // onActivityResult is joined with a trailing comma, so two images give "a.jpg,b.jpg,"
            // and sendTextMessage requests keys for them.
            if(original){
                StringBuilder msg = new StringBuilder();
                for (i = 0; i < chat.noteAnnexList.msgImgUrl.size(); i++) {
                    msg.append(chat.noteAnnexList.msgImgUrl.get(i).fileName);
                    msg.append(",");
                }
                sendTextMessage(chat, msg.toString());
            }else{
                sendMessage(chat, "", "", false);
            }
        }
        else {
            // Offline, the pending attachments are discarded so they do not ride along with the
            // next message.
            imageFiles = new ArrayList<>();
            audioFiles = new ArrayList<>();
            pendingVideo = null;
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
        }
    }

    static EditText getInputEdit(PrivateChatActivity activity) {
        return activity.inputEdit;
    }


    /**
     * In-flight messages by appTime. A send adds its chat when it starts, in sendMessage's onStart
     * or VideoSendCallback's onStart, and the server answer, which carries appTime, finds the chat
     * here to update it. Static, so it is shared by every instance of this activity.
     */
    static Map<Long, PrivateChat> chatsById = new TreeMap<>();

    private RelativeLayout contentLayout;


    /** 保存图片弹出窗口 */
    private void showSavePictureDialog(final String savePath, final Bitmap bitmap) {
        // The first entry saves the bitmap on screen to the gallery; when that fails, the file at
        // savePath is downloaded into the pictures directory instead. Either way the popup closes.
        View view = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));
                // 保存到图库
                if (getDisplayUtil(PrivateChatActivity.this).saveImageToGallery(getApplicationContext(), bitmap)) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
                } else {
                    // 保存失败
                    getImageLoader(PrivateChatActivity.this).saveFile(getApplicationContext(), savePath,
                        StorageUtil.getDirectory(getApplicationContext(), StorageUtil.PIC_DIR), "");
                }
                getSavePicturePopup(PrivateChatActivity.this).dismiss();
            }
        });
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSavePicturePopup(PrivateChatActivity.this).dismiss();
            }
        });
        // The helper is reset before each show; the dismiss listener sets the window alpha back to
        // 1.0.
        savePicturePopup.reset();
        savePicturePopup.showAtLocation(view, view, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getDisplayUtil(PrivateChatActivity.this).setWindowAlpha(PrivateChatActivity.this, 1.0f);
            }
        });
    }

    /**
     * Submits a message through CommentSubmitter. On the resend-image and video paths, teacherName
     * and teacherPhone carry upload key arrays, and otherwise they are empty. isDraft true means
     * the chat is already listed, as VideoSendCallback lists it, so onStart does not add it again.
     */
    private void sendMessage(final PrivateChat chat, String teacherName, String teacherPhone, final boolean isDraft) {

        // anonymous is 0 when anonymousCheckBox is checked and 1 when it is not.
        int anonymous = 0;
        if (!anonymousCheckBox.isChecked()) {
            anonymous = 1;
        }
        // Voice lengths go out as {"audioTime":[{"<clip name>":"<seconds>"}, ...]}; a 12-second
        // clip named abc.amr gives {"abc.amr":"12"}. Without audio the object stays {}.
        JSONObject audioTimeObj = new JSONObject();
        JSONArray audioTimeArray = new JSONArray();
        JSONObject audioObj = null;
        if (chat.noteAnnexList != null && chat.noteAnnexList.noteAudioUrl != null && chat.noteAnnexList.noteAudioUrl.size() > 0) {
            for (int i = 0; i < chat.noteAnnexList.noteAudioUrl.size(); i++) {
                audioObj = new JSONObject();
                try {
                    audioObj.put(chat.noteAnnexList.noteAudioUrl.get(i).urlHttp,
                        chat.noteAnnexList.noteAudioUrl.get(i).audioTime + "");
                    audioTimeArray.put(audioObj);
                } catch (Exception e) {
                    LogUtils.logInfo(getClass(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
                    MobclickAgent.reportError(getApplicationContext(),
                        "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
                }
            }
            try {
                audioTimeObj.put("audioTime", audioTimeArray);
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(),
                    "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
            }
        }
        // Only the first attached file's id is sent; an empty string means the message has no
        // file.
        String fileIdstr = "";
        if (chat.noteAnnexList != null) {
            if (chat.noteAnnexList.noteFileUrl != null && chat.noteAnnexList.noteFileUrl.size() > 0) {
                fileIdstr = chat.noteAnnexList.noteFileUrl.get(0).fileId + "";
            }
        }

        CommentSubmitter commentSubmitter = new CommentSubmitter(getApplicationContext());
        // The request time is in seconds, while appTime stays in milliseconds; the answer's
        // responseData carries appTime back, which is how applyNoteUploadResult finds the chat.
        commentSubmitter.submitComment(userId, accessToken, student.studentId,
            (int) (System.currentTimeMillis() / 1000l), chat.appTime, chat.noteText,
            deviceInfoHelper.getVersionName(this), student.classId, 0, anonymous, audioTimeObj.toString(),
            chat.noteAnnexList.msgImgUrl, chat.noteAnnexList.noteAudioUrl, pendingVideo, fileIdstr,
            teacherName, teacherPhone, new CommentSubmitter.CommentCallback() {
                @Override
                public void onStart() {
                    if (!isDraft) {
                        // Put into chatsById before any answer can arrive, so onResponse and
                        // applyNoteUploadResult can find the chat by appTime.
                        chatsById.put(Long.valueOf(chat.appTime), chat);
                        getChatMessages(PrivateChatActivity.this).add(chat);
                        getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                        // The 50 ms delay lets the list take in the new row before it scrolls to
                        // the end.
                        getHandler(PrivateChatActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMessageListView(PrivateChatActivity.this).getRefreshableView().setSelection(
                                    getMessageAdapter(PrivateChatActivity.this).getCount());
                            }
                        }, 50);
                        if (getChatMessages(PrivateChatActivity.this) != null
                            && getChatMessages(PrivateChatActivity.this).size() > 0) {
                            getAttachButton(PrivateChatActivity.this).setVisibility(View.GONE);
                        } else {
                            getAttachButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
                        }
                        if (!chat.noteText.equals("")) {
                            getInputEdit(PrivateChatActivity.this).setText("");
                        }
                        // Fresh lists rather than clear(), because the chat now holds the old list
                        // objects as its attachments.
                        setImageFiles(PrivateChatActivity.this, new ArrayList<>());
                        setAudioFiles(PrivateChatActivity.this, new ArrayList<AudioFile>());
                        setPendingVideo(PrivateChatActivity.this, null);
                    }
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.logInfo(getClass(), "发送消息: " + response);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        int responseStatus = responseObj.optInt("responseStatus");
                        // Success needs both status 0 and a responseData object. Every other
                        // outcome marks the chat failed, send_status 2, in the database and in
                        // chatsById, which the own rows show as the retry icon.
                        if (responseStatus == 0) {
                            JSONObject responseData = responseObj.optJSONObject("responseData");
                            if (responseData != null) {
                                handleNoteSent(PrivateChatActivity.this, responseData);
                            } else {
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.send_failed));
                                ContentValues values = new ContentValues();
                                values.put("send_status", 2);
                                new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this),
                                    0, getCurrentStudent(PrivateChatActivity.this).studentId, values, chat.appTime);
                                chatsById.get(Long.valueOf(chat.appTime)).sendStatus = 2;
                                getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                            }
                        } else {
                            String errorMessage = ResponseUtil.getErrorMessage(responseObj);
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), errorMessage);
                            ContentValues values = new ContentValues();
                            values.put("send_status", 2);
                            new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this), 0,
                                getCurrentStudent(PrivateChatActivity.this).studentId, values, chat.appTime);
                            chatsById.get(Long.valueOf(chat.appTime)).sendStatus = 2;
                            getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                            getResources().getString(R.string.send_failed));
                        ContentValues values = new ContentValues();
                        values.put("send_status", 2);
                        new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this), 0,
                            getCurrentStudent(PrivateChatActivity.this).studentId, values, chat.appTime);
                        chatsById.get(Long.valueOf(chat.appTime)).sendStatus = 2;
                        getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish() {
                    // The failure path also installs fresh pending lists, so a retry works from
                    // the chat's own attachment lists.
                    setImageFiles(PrivateChatActivity.this, new ArrayList<>());
                    setAudioFiles(PrivateChatActivity.this, new ArrayList<AudioFile>());
                    setPendingVideo(PrivateChatActivity.this, null);
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                        getResources().getString(R.string.no_network));
                    // The chat was stored with send_status 1 before sending (and, after an upload,
                    // is already listed), so it is marked failed here and can be resent.
                    ContentValues values = new ContentValues();
                    values.put("send_status", 2);
                    new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this), 0,
                        getCurrentStudent(PrivateChatActivity.this).studentId, values, chat.appTime);
                    chat.sendStatus = 2;
                    getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                }
            });
    }

    static Bitmap getUserAvatar(PrivateChatActivity activity) {
        return activity.userAvatar;
    }

    /**
     * Static entry into requestMessages for the receiver and the pull listener.
     */
    static void callRequestMessages(PrivateChatActivity activity, int position) {
        activity.requestMessages(position);
    }

    static Handler getHandler(PrivateChatActivity activity) {
        return activity.countdownHandler;
    }

    /**
     * Static entry into loadMessages; the arguments are passed on in order: time, direction, extra
     * rows, page size.
     */
    static void showMessages(PrivateChatActivity activity, int from, int to, ArrayList list, int source) {
        activity.loadMessages(from, to, list, source);
    }

    /**
     * Reports a call to the parent number, with callType, to the server. Errors are only logged,
     * and onComplete shows the no_network toast.
     */
    private void uploadCallLog(int callType) {
        TeacherControlSender controlSender = new TeacherControlSender(getApplicationContext());
        controlSender.sendTeacherControl("" + student.studentId, userId, accessToken,
            deviceInfoHelper.getVersionName(this), callType, student.parentNumber,
            (int) (System.currentTimeMillis() / 1000l), student.classId + "",
            new TeacherControlSender.Callback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String message) {
                    LogUtils.logInfo(getClass(), message);

                }

                @Override
                public void onComplete() {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                        getResources().getString(R.string.no_network));
                }
            });

    }

    static int getAvatarSizePx(PrivateChatActivity activity) {
        return activity.avatarSizePx;
    }

    static void callUpdateLeaveStatus(PrivateChatActivity activity, Context context, int position, PrivateChat privateMsg) {
        activity.updateLeaveStatus(context, position, privateMsg);
    }

    /** 拨打电话提示框 */
    private void showCallParentDialog(final String p1) {

        // Shows up to three parent numbers from the relation table, one per row; with no relations
        // the student's own parent number p1 fills the first row. Tapping a row highlights it and
        // sets dialNumber. OK requests CALL_PHONE with code 35, and onPermissionGranted then dials
        // dialNumber.
        ParentRelationDao relationDao = new ParentRelationDao(getApplicationContext());
        final ArrayList<ParentRelationship> relationList = relationDao.queryRelationsByStudent(userId,
            student.classId, student.studentId);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(), R.layout.dialog_call_parent, null);
        final TextView tv_p1 = (TextView) view.findViewById(R.id.tv_p1);
        final TextView tv_line2 = (TextView) view.findViewById(R.id.tv_line2);
        final TextView tv_p2 = (TextView) view.findViewById(R.id.tv_p2);
        final TextView tv_line3 = (TextView) view.findViewById(R.id.tv_line3);
        final TextView tv_p3 = (TextView) view.findViewById(R.id.tv_p3);

        if (relationList.size() == 0) {
            tv_p1.setText(student.studentName + getResources().getString(R.string.parent) + "： "
                    + PhoneFormatter.formatPhoneDisplay(getApplicationContext(), p1, false));
            // dialNumber starts as the first row's number, so it has a value even if the user taps
            // no row.
            dialNumber = p1;
        }
        if (relationList.size() > 0) {
            // Each row reads as the student's name, the guardian suffix for guardianStatu, and
            // then the formatted number.
            tv_p1.setText(relationList.get(0).studentName
                    + NoticeMessages.possessiveSuffixName(getApplicationContext(), relationList.get(0).guardianStatu) + "： "
                    + PhoneFormatter.formatPhoneDisplay(getApplicationContext(),
                        relationList.get(0).parentNumber, false));
            dialNumber = relationList.get(0).parentNumber;
        }
        tv_p1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (relationList.size() == 0) {
                    setDialNumber(PrivateChatActivity.this, p1);
                } else {
                    setDialNumber(PrivateChatActivity.this, relationList.get(0).parentNumber);
                }
                // Highlight colour for the chosen row; the other two rows go back to white.
                tv_p1.setBackgroundColor(Color.parseColor("#f1f1f8"));
                tv_p2.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_p3.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
        // Row two and its divider appear only with at least two relations, and row three with at
        // least three; a fourth or later relation is not shown.
        if (relationList.size() > 1) {
            tv_line2.setVisibility(View.VISIBLE);
            tv_p2.setVisibility(View.VISIBLE);
            tv_p2.setText(relationList.get(1).studentName
                    + NoticeMessages.possessiveSuffixName(getApplicationContext(), relationList.get(1).guardianStatu) + "： "
                    + PhoneFormatter.formatPhoneDisplay(getApplicationContext(),
                        relationList.get(1).parentNumber, false));
            tv_p2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setDialNumber(PrivateChatActivity.this, relationList.get(1).parentNumber);
                    tv_p2.setBackgroundColor(Color.parseColor("#f1f1f8"));
                    tv_p1.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv_p3.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            });
        }
        if (relationList.size() > 2) {
            tv_line3.setVisibility(View.VISIBLE);
            tv_p3.setVisibility(View.VISIBLE);
            tv_p3.setText(relationList.get(2).studentName
                    + NoticeMessages.possessiveSuffixName(getApplicationContext(), relationList.get(2).guardianStatu) + "： "
                    + PhoneFormatter.formatPhoneDisplay(getApplicationContext(),
                        relationList.get(2).parentNumber, false));
            tv_p3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setDialNumber(PrivateChatActivity.this, relationList.get(2).parentNumber);
                    tv_p3.setBackgroundColor(Color.parseColor("#f1f1f8"));
                    tv_p1.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv_p2.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            });
        }

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dial waits for the permission result under code 35.
                requestPermissions(new String[]{PermissionConstants.CALL_PHONE}, 35,
                    getResources().getString(R.string.permission_call));
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The custom view is set on the window after show(), because AlertDialog installs its own
        // layout when first shown and would replace a view set earlier.
        dialog.getWindow().setContentView(view);
    }

    static int getAvatarCornerRadius(PrivateChatActivity activity) {
        return activity.avatarCornerRadius;
    }

    static void callLoadParentAvatar(PrivateChatActivity activity, String imagePath) {
        activity.loadParentAvatar(imagePath);
    }

    /** 删除确认对话框 */
    private void showDeleteConfirmDialog(String message, final int noteId, final int position) {
        // Generic confirm dialog: cancel only closes it, and the delete button closes it and runs
        // deleteChat for noteId at position.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        tv_content.setText(message);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancle);
        cancel.setText(getResources().getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        ok.setText(getResources().getString(R.string.delete));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                callDeleteChat(PrivateChatActivity.this, noteId, position);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    static ImageCompressor getDatabaseHelper(PrivateChatActivity activity) {
        return activity.databaseHelper;
    }

    static void showMessageMenu(PrivateChatActivity activity, int position, boolean isSelf, String message) {
        activity.showMessageMenu(position, isSelf, message);
    }




    private ViewPager emojiPager2;
    private RadioGroup bigPicIndicator;
    private TextView infoText;















    //设置录音的显示状态
    private void showRecordingState(int i, int j, long k) {
        // Drives the recording dialog. i: 1 shows it, 2 dismisses it, any other value leaves it.
        // j: 1 normal hint, 2 cancel hint (finger moved up), 3 too long, 4 too short, 0 no change.
        // k: an amplitude, or -1 for none; it picks one of eight signal levels in steps of 4095,
        // so 10000 lands in the third.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        }
        if (i == 1) {
            if (!dialog.isShowing()) {
                View layout2 = View.inflate(getApplicationContext(), R.layout.dialog_recoding, null);
                audioIcon = (ImageView) layout2.findViewById(R.id.iv_microphone);
                recordTipText = (TextView) layout2.findViewById(R.id.tv_tip);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // FLAG_NOT_FOCUSABLE keeps the dialog from taking input focus, and the platform
                // then also lets touches outside it reach the window behind.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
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
                if (recordTipText != null) {
                    recordTipText.setText(getResources().getString(R.string.move_up_to_stop));
                }
                // The hold-to-talk label changes along with the dialog hint for the normal and
                // cancel states.
                audioHintText.setText(getResources().getString(R.string.relese_to_stop));
            } else if (j == 2) {
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_cancel);
                }
                if (recordTipText != null) {
                    recordTipText.setText(getResources().getString(R.string.relese_finger_to_stop));
                }
                audioHintText.setText(getResources().getString(R.string.relese_finger_to_stop));
            } else if (j == 3) {
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_error);
                }
                if (recordTipText != null) {
                    recordTipText.setText(getResources().getString(R.string.time_too_long));
                }
            } else if (j == 4) {
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_chat_audio_recording_error);
                }
                if (recordTipText != null) {
                    recordTipText.setText(getResources().getString(R.string.time_too_short));
                }
            }
        }
        // The timer sends amplitudes only while chatMode is 1, and applying one also sets chatMode
        // to 1.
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
            chatMode = 1;
        }
    }

    static ImageLoaderHelper getFileStorage(PrivateChatActivity chatActivity) {
        return chatActivity.chatSession;
    }

    static void startRightVoiceAnim(PrivateChatActivity chatActivity, ImageView imageView) {
        chatActivity.startAudioAnimation(imageView);
    }

    static boolean isRecording(PrivateChatActivity chatActivity) {
        return chatActivity.isRecording;
    }

    static void startLeftVoiceAnim(PrivateChatActivity chatActivity, ImageView imageView) {
        chatActivity.playSpeechAnimation(imageView);
    }

    static boolean isPreviewShowing(PrivateChatActivity chatActivity) {
        return chatActivity.previewShowing;
    }

    static void callPlayAudioAnimation(PrivateChatActivity chatActivity, ImageView imageView) {
        chatActivity.playAudioAnimation(imageView);
    }

    static ImageView getAddButton(PrivateChatActivity chatActivity) {
        return chatActivity.addButton;
    }

    static void callPlayOtherAudioAnimation(PrivateChatActivity chatActivity, ImageView imageView) {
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

    static void callStartVoiceRecording(PrivateChatActivity chatActivity) {
        chatActivity.startVoiceRecording();
    }

    static LinearLayout getAttachmentLayout(PrivateChatActivity chatActivity) {
        return chatActivity.attachmentLayout;
    }

    static void callRefreshChatList(PrivateChatActivity chatActivity) {
        chatActivity.refreshChatList();
    }

    static FileDownloader getImageLoader(PrivateChatActivity chatActivity) {
        return chatActivity.imageLoader;
    }

    static void callRevokeChat(PrivateChatActivity chatActivity, int privateMsgId, int index, boolean isInput) {
        chatActivity.revokeChat(privateMsgId, index, isInput);
    }

    static PullToRefreshListView getMessageListView(PrivateChatActivity chatActivity) {
        return chatActivity.messageList;
    }

    static void callShowSavePictureDialog(final PrivateChatActivity chatActivity, String s, Bitmap bitmap) {
        chatActivity.showSavePictureDialog(s, bitmap);
    }

    static ChatAdapter getMessageAdapter(PrivateChatActivity chatActivity) {
        return chatActivity.messageAdapter;
    }

    static void callSendMessage(PrivateChatActivity chatActivity, PrivateChat privateChat, String teacherName, String teacherPhone, boolean isDraft) {
        chatActivity.sendMessage(privateChat, teacherName, teacherPhone, isDraft);
    }

    static ArrayList getChatMessages(PrivateChatActivity chatActivity) {
        return chatActivity.chats;
    }

    static void callUploadCallLog(PrivateChatActivity chatActivity, int callType) {
        chatActivity.uploadCallLog(callType);
    }

    static int getImageCellSize(PrivateChatActivity chatActivity) {
        return chatActivity.imageCellSize;
    }

    static void callShowDeleteConfirmDialog(PrivateChatActivity chatActivity, String message, int noteId, int position) {
        chatActivity.showDeleteConfirmDialog(message, noteId, position);
    }

    static PopupWindowHelper getSavePicturePopup(PrivateChatActivity chatActivity) {
        return chatActivity.savePicturePopup;
    }

    // 设置录音的显示状态
    static void updateRecordingState(PrivateChatActivity chatActivity, int i, int j, long k) {
        chatActivity.showRecordingState(i, j, k);
    }

    static RadioGroup getBigPicIndicator(PrivateChatActivity chatActivity) {
        return chatActivity.bigPicIndicator;
    }

    static void displayTranslation(PrivateChatActivity chatActivity, String s) {
        chatActivity.showTranslateDialog(s);
    }

    static RadioGroup getEmojiTabs(PrivateChatActivity chatActivity) {
        return chatActivity.emojiTabs;
    }

    static void handleRecordAction(PrivateChatActivity chatActivity, int i) {
        chatActivity.handleRecordResult(i);
    }

    static RelativeLayout getExpressionLayout(PrivateChatActivity chatActivity) {
        return chatActivity.expressionLayout;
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

    static Bitmap getParentAvatar(PrivateChatActivity chatActivity) {

        return chatActivity.parentAvatar;
    }

    static int getRecordCountdown(PrivateChatActivity chatActivity) {
        return chatActivity.maxRecordSeconds;
    }

    static int getTickCount(PrivateChatActivity chatActivity) {
        return chatActivity.tickCount;
    }

    /**
     * Shows the translated text in a one-button dialog; OK or a touch outside closes it.
     */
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

    /**
     * Shown when a finished recording left no file or an empty one; its only button closes it.
     */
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
        // Ends a recording without sending. i 2, a clip under one second, shows the too-short
        // state for one second before the dialog closes; i 1, cancel or finger moved up, closes it
        // at once. The pending clip is dropped in both cases.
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

    /**
     * Starts the recorder on the file named by currentAudio.urlHttp in the audio directory, then a
     * 200 ms timer. Every fifth tick, one second, lowers maxRecordSeconds and posts the new value,
     * so 59 is posted after five ticks, and at 0 the handler ends the clip. While chatMode is 1
     * each tick also posts the amplitude plus 40000. The Timer runs on its own thread, and the
     * handler moves both onto the main thread.
     */
    private void startVoiceRecord() {
        audioHintText.setPressed(true);
        audioHintText.setText(getResources().getString(R.string.relese_to_stop));

        final VoiceManager voiceManager = VoiceManager.getInstance(getApplicationContext());

        new Thread() {

            @Override
            public void run() {
                voiceManager.startRecording(StorageUtil.getDirectory(PrivateChatActivity.this, "audio") + currentAudio.urlHttp);
            }
        }.run();

        // 显示录制状态
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                int volume = 0;
                setTickCount(PrivateChatActivity.this, getTickCount(PrivateChatActivity.this) + 1);
                if (getTickCount(PrivateChatActivity.this) == 5) {
                    if (isRecording(PrivateChatActivity.this)) {
                        // 剩余录制时间显示
                        setCountdownSeconds(PrivateChatActivity.this, getRecordCountdown(PrivateChatActivity.this) - 1);
                        getHandler(PrivateChatActivity.this).sendEmptyMessage(getRecordCountdown(PrivateChatActivity.this));
                        setTickCount(PrivateChatActivity.this, 0);
                    }
                }
                if (chatMode == 1) {
                    volume = voiceManager.getAmplitude();
                    getHandler(PrivateChatActivity.this).sendEmptyMessage((volume + 40000));
                }
            }
        }, 200, 200);

        LogUtils.logInfo(getClass(), "开始录音.......");
    }

    /**
     * Resets all recording state (flag, timer, tick count and the 60-second countdown), stops the
     * recorder and restores the hold-to-talk label. handleTooShortRecord and handleRecordResult
     * both call it first.
     */
    private void stopVoiceRecord() {
        isRecording = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        tickCount = 0;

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
        // Finishes a clip and sends it if the file is usable. i 2, the countdown ran out, shows
        // the too-long state for one second; any other value closes the dialog at once. A missing
        // or zero-length file shows the permission hint and drops the clip; otherwise
        // sendNewMessage sends audioFiles as a voice-only message.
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
            // Any exception drops the pending clip without a message.
            currentAudio = null;
            audioFiles.clear();
        }
    }

    /**
     * Requests a translation of text s for message i. On status 0 the responseData's strQuery is
     * shown in a dialog; other statuses and parse errors show nothing.
     */
    private void requestChatQuery(int i, String s) {
        TextTranslateRequest translateRequest = new TextTranslateRequest(getApplicationContext());
        translateRequest.requestTextTranslate(userId, accessToken, s, deviceInfoHelper.getVersionName(getApplicationContext()), (int) (System
                .currentTimeMillis() / 1000), i, new TextTranslateRequest.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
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
        // appTime, sent back by the server, finds the in-flight chat in chatsById. replyId becomes
        // its noteId and replyTime its noteAddTime, and sendStatus 0 removes the spinner. The chat
        // row is then updated by appTime with the same three values.
        int replyId = jso.optInt("replyId");
        int replyTime = jso.optInt("replyTime");

        chatsById.get(appTime).noteId = replyId;
        chatsById.get(appTime).noteAddTime = replyTime;
        chatsById.get(appTime).sendStatus = 0;

        PrivateChatDao dao = new PrivateChatDao(getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("message_id", replyId);
        cv.put("message_time", replyTime);
        cv.put("send_status", 0);
        dao.update(userId, replyId, student.studentId,  cv, appTime);
        // When the server returns an attachment array, the stored rows for this appTime are
        // replaced with the server's ids and URLs, and the chat's in-memory list is swapped for
        // the new one. An absent or empty array leaves the local attachments as they were.
        JSONArray msgImgUrlArray = jso.optJSONArray("noteImgUrl"); // 图片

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
            chatPicDao.replaceMessageImages(userId, student.studentId, msgImgUrlList2, replyId, appTime);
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
                    // audioTime arrives as a string and is parsed into whole seconds.
                    mAudio.audioTime = Integer.parseInt(mAudioJSONObject.optString("audioTime"));
                    audioUrlList.add(mAudio);
                }
            }
            ChatAudioDao chatAudioDao = new ChatAudioDao(getApplicationContext());
            chatAudioDao.replaceAudioByMessage(userId, student.studentId, audioUrlList, replyId, appTime);
            chatsById.get(appTime).noteAnnexList.noteAudioUrl = audioUrlList;
        }

        JSONArray mp4listArray = jso.optJSONArray("mp4list"); // 视频
        if (mp4listArray != null && mp4listArray.length() > 0) {
            ArrayList<VideoFile> mp4UrlList = new ArrayList<>();
            // Only the first video and the first file of their arrays are kept.
            JSONObject mp4JSONObject = mp4listArray.optJSONObject(0);
            if (mp4JSONObject != null) {
                VideoFile mp4 = new VideoFile();
                mp4.mp4Id = mp4JSONObject.optInt("mp4Id");
                mp4.mp4UrlHttp = mp4JSONObject.optString("mp4UrlHttp");
                mp4UrlList.add(mp4);
            }
            PrivateChatVideoDao chatVideoDao = new PrivateChatVideoDao(getApplicationContext());
            chatVideoDao.replaceVideos(userId, student.studentId, replyId, mp4UrlList, appTime);
            chatsById.get(appTime).noteAnnexList.mp4list = mp4UrlList;
        }

        JSONArray normalFileArray = jso.optJSONArray("noteFileUrl"); // 文件
        if (normalFileArray != null && normalFileArray.length() > 0) {
            ArrayList<com.jalvitro.bean.NormalFile> normalFileList = new ArrayList<>();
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
            normalFileStore.updateFileRelation(userId, student.studentId, replyId, normalFileList.get(0), appTime);
            chatsById.get(appTime).noteAnnexList.noteFileUrl = normalFileList;
        }
        // One redraw at the end shows the new ids, the cleared spinner and the server attachments
        // together.
        messageAdapter.notifyDataSetChanged();
    }


	private TextView downloadOriginalText;

	ImageView imageView;







	/**
	 * Records where every gesture starts, in window coordinates, before any child view handles it;
	 * showMessageMenu places its popup there.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			popupX = (int) ev.getX();
			popupY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2: album, 3: camera, 29: recorded video, 30: picked file
		switch (requestCode) {
			// Album result: a chosen video is sent on its own. Photos become pending ImageFile
			// items, new with no server URLs yet and with a file name only when sent as originals,
			// and all go out together in one message.
			case 2:
				if (data != null) {
					boolean original = data.getBooleanExtra("original", false);
					boolean isVideo = data.getBooleanExtra("isVideo", false);
					if (isVideo){
						ImageItem video = (ImageItem) data.getSerializableExtra("video");
						if(video!=null)
							sendNewMessage("",null,false,video);
					}else{
						ArrayList<String> photoFiles = data.getStringArrayListExtra("files");
						if(photoFiles!=null&&photoFiles.size()>0){
							for (int i = 0; i < photoFiles.size(); i++) {
								ImageFile item = new ImageFile();
								item.imgId = 0;
								item.smallUrlHttp = "";
								item.bigUrlHttp = "";
								item.isNew = true;
								item.originalUrl = photoFiles.get(i);
								if(original)
									item.fileName = item.originalUrl.substring(item.originalUrl.lastIndexOf("/")+1);
								imageFiles.add(item);
							}
							sendNewMessage("",null,original,null);
						}
					}

				}
				break;
			case 3:
				// resultCode -1 is RESULT_OK. The photo is used only while fewer than nine images
				// are pending and the file named by launchCamera exists in the temporary
				// directory.
				if(imageFiles.size()<9&&resultCode==-1){
					if(!TempFileHolder.fileName.equals("")){
						String fileDir = StorageUtil.getDirectory(this, "temporary");
						if(new File(fileDir+TempFileHolder.fileName).exists()){
							ImageFile item = new ImageFile();
							item.imgId = 0;
							item.smallUrlHttp = "";
							item.bigUrlHttp = "";
							item.isNew = true;
							item.originalUrl = fileDir+TempFileHolder.fileName;
							imageFiles.add(item);
							sendNewMessage("",null,false,null);
						}

					}
				}
				break;
			case 29:
				if (data != null) {
					String videoPath = data.getStringExtra("video-path");
					if(videoPath!=null&&!videoPath.equals("")){
						// The recorded clip becomes the pending video, with no server id or URL
						// yet, and goes out as its own message.
						pendingVideo = new VideoFile();
						pendingVideo.mp4Id = 0;
						pendingVideo.mp4UrlHttp = "";
						pendingVideo.originalUrl = videoPath;
						sendNewMessage("",null,false,null);
					}
				}
				break;
			case 30:
				if (data != null) {
					NormalFile file = (NormalFile) data.getSerializableExtra("file");
					if(file!=null){
						sendNewMessage("",file,false,null);
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Back closes the innermost layer first: the preview, then full-screen video, the expression
	 * panel, the attachment panel. Only when none is open does it save any trimmed input as a
	 * draft and leave.
	 */
	@Override
	public void onBackPressed() {
		if(animTarget!=null&&animTarget.getVisibility() == View.VISIBLE&&previewShowing){
			hidePopupAnimated(touchX,touchY);
		}else{
			if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL){
				PlayerHolder.getInstance().getCurrentPlayer().toggleFullScreen(this);
			}
			else{
				if(expressionLayout.getVisibility()==View.VISIBLE){
					expressionLayout.setVisibility(View.GONE);
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
				}else{
					if(attachmentLayout.getVisibility()==View.VISIBLE){
						attachmentLayout.setVisibility(View.GONE);
					}else{
						if(inputEdit.getText().toString().trim().length()>0){
							PrivateChat tempChat = new PrivateChat();
							tempChat.classId = student.classId;
							tempChat.studentId = student.studentId;
							tempChat.noteText = inputEdit.getText().toString().trim();
							PrivateChatDraftStore draftStore = new PrivateChatDraftStore(getApplicationContext());
							// A draft needs only class, student and text, so the other arguments
							// are null.
							draftStore.saveDraft(userId,tempChat,null,null,null);
						}
						super.onBackPressed();
					}
				}
			}
		}
	}
	/**
	 * Opens the big-picture pager at index for one message's images, growing from (oldX, oldY)
	 * over 500 ms. One page and one indicator dot are built per image up front. The page listener
	 * keeps the dot, the current URLs and index, the spinner and the download-original label in
	 * step with the page shown.
	 */
	public void openImagePreview(int oldX,int oldY,ArrayList<ImageFile> items,int index) {

		touchX = oldX;
		touchY = oldY;
		previewShowing = true;
		animTarget = findViewById(R.id.rl_browse_bigpic);
		emojiPager2 = (ViewPager)findViewById(R.id.viewPager);
		bigPicIndicator = (RadioGroup)findViewById(R.id.radioGroup);
		downloadOriginalText = (TextView)findViewById(R.id.tv_download_original);

		List<FrameLayout> layoutList = new ArrayList<FrameLayout>();
		ScaleAnimation scaleAnim = new ScaleAnimation(
				0f, 1f,
				0f, 1f,
				Animation.ABSOLUTE, oldX,
				Animation.ABSOLUTE, oldY);
		scaleAnim.setDuration(500);
		animTarget.startAnimation(scaleAnim);
		animTarget.setVisibility(View.VISIBLE);
		for (int i = 0; i < items.size(); i++) {
			bigPicIndicator.addView(createSmallDot());
			layoutList.add(createPicCell(oldX,oldY));
		}
		downloadOriginalText.setOnClickListener(new ImageClickListener(this,items,layoutList));
		emojiPagerAdapter = new FacePagerAdapter(items,layoutList);
		emojiPager2.setAdapter(emojiPagerAdapter);
		emojiPager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton)getBigPicIndicator(PrivateChatActivity.this).getChildAt(arg0)).setChecked(true);
				((ZoomImageView)((FrameLayout)layoutList.get(arg0)).getChildAt(0)).updateMatrix();
				setBigPicUrl(PrivateChatActivity.this, items.get(arg0).bigUrlHttp);
				setOriginalPicUrl(PrivateChatActivity.this, items.get(arg0).originalImageUrl);
				setCurrentBigPicIndex(PrivateChatActivity.this, arg0);
				// A page whose image tag reads "show" hides its spinner; any other tag shows it.
				if(((FrameLayout)layoutList.get(arg0)).getChildAt(0).getTag().equals("show")){
					((FrameLayout)layoutList.get(arg0)).getChildAt(1).setVisibility(View.GONE);
				}else{
					((FrameLayout)layoutList.get(arg0)).getChildAt(1).setVisibility(View.VISIBLE);
				}
				// The download-original label appears only for an image with an original URL whose
				// file is not yet in the oimage directory; isDownload switches its text to the
				// in-progress wording.
				if(items.get(arg0).originalImageUrl!=null&&!items.get(arg0).originalImageUrl.equals("")){
					String fileName = items.get(arg0).originalImageUrl.substring(items.get(arg0).originalImageUrl.lastIndexOf("/")+1,items.get(arg0).originalImageUrl.length());
					String fileDir = StorageUtil.getDirectory(getApplicationContext(), "oimage");
					File file =new File(fileDir+fileName);
					if(file.exists()){
						getDownloadOriginalText(PrivateChatActivity.this).setVisibility(View.GONE);
					}else{
						getDownloadOriginalText(PrivateChatActivity.this).setVisibility(View.VISIBLE);
						if(items.get(arg0).isDownload)
							getDownloadOriginalText(PrivateChatActivity.this).setText("正在下载..");
						else
							getDownloadOriginalText(PrivateChatActivity.this).setText("下载原图");
					}
				}else{
					getDownloadOriginalText(PrivateChatActivity.this).setVisibility(View.GONE);
				}

			}

		});
		// setCurrentItem reports no change when index is already the current page, for example 0
		// on a fresh adapter, so the same state is applied directly below.
		emojiPager2.setCurrentItem(index);
		if(bigPicIndicator!=null&&bigPicIndicator.getChildAt(index)!=null){
			((RadioButton)bigPicIndicator.getChildAt(index)).setChecked(true);
		}
		bigPicUrl = items.get(index).bigUrlHttp;
		originalPicUrl = items.get(index).originalImageUrl;
		currentBigPicIndex = index;
		if(((FrameLayout)layoutList.get(index)).getChildAt(0).getTag().equals("show")){
			((FrameLayout)layoutList.get(index)).getChildAt(1).setVisibility(View.GONE);
		}else{
			((FrameLayout)layoutList.get(index)).getChildAt(1).setVisibility(View.VISIBLE);
		}
		if(items.get(index).originalImageUrl!=null&&!items.get(index).originalImageUrl.equals("")){
			String fileName = items.get(index).originalImageUrl.substring(items.get(index).originalImageUrl.lastIndexOf("/")+1,items.get(index).originalImageUrl.length());
			String fileDir = StorageUtil.getDirectory(getApplicationContext(), "oimage");
			File file =new File(fileDir+fileName);
			if(file.exists()){
				downloadOriginalText.setVisibility(View.GONE);
			}else{
				downloadOriginalText.setVisibility(View.VISIBLE);
				if(items.get(index).isDownload)
					downloadOriginalText.setText("正在下载..");
				else
					downloadOriginalText.setText("下载原图");
			}
		}else{
			downloadOriginalText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles every view registered with this listener in initViews, by id.
		switch (v.getId()) {
			case R.id.rl_back:
				// Leaving through the back area saves the trimmed text as a draft, the same as
				// onBackPressed.
				if(inputEdit.getText().toString().trim().length()>0){
					PrivateChat tempChat = new PrivateChat();
					tempChat.classId = student.classId;
					tempChat.studentId = student.studentId;
					tempChat.noteText = inputEdit.getText().toString().trim();
					PrivateChatDraftStore draftStore = new PrivateChatDraftStore(getApplicationContext());
					draftStore.saveDraft(userId,tempChat,null,null,null);
				}

				finish();
				break;

			case R.id.tv_parent_number:
				if(student.parentNumber != null){
					 showCallParentDialog(student.parentNumber);
				}
				break;
			case R.id.iv_chat_expresion:
				// Toggles the expression panel. Closing it brings the keyboard back after 10 ms.
				// Opening it first leaves voice mode, or closes the attachment panel, or hides the
				// keyboard, and then after 200 ms shows the panel and rebuilds its pager, dots and
				// page listener.
				if(expressionLayout.getVisibility()==View.VISIBLE){
					expressionLayout.setVisibility(View.GONE);
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
					countdownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDisplayUtil(PrivateChatActivity.this).showKeyboard(PrivateChatActivity.this);
						}
					}, 10);
				}else{
					expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_keyboard);
					if(audioHintText.getVisibility()==View.VISIBLE){
						voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
						audioHintText.setVisibility(View.GONE);
						inputEdit.setVisibility(View.VISIBLE);
						inputEdit.requestFocus();
						inputEdit.setFocusable(true);
						inputEdit.setFocusableInTouchMode(true);
						if(inputEdit.getText().toString().length()>0){
							sendButton.setVisibility(View.VISIBLE);
							addButton.setVisibility(View.GONE);
							inputEdit.setSelection(inputEdit.getText().toString().length());
						}
					}else{
						if(attachmentLayout.getVisibility()==View.VISIBLE){
							attachmentLayout.setVisibility(View.GONE);
							inputEdit.requestFocus();
							inputEdit.setFocusable(true);
							inputEdit.setFocusableInTouchMode(true);
						} else{
							deviceInfoHelper.hideKeyboard(this);
						}
					}
					countdownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getExpressionLayout(PrivateChatActivity.this).setVisibility(View.VISIBLE);
							getPager(PrivateChatActivity.this).setAdapter(new ExpressionPagerAdapter(PrivateChatActivity.this, new ExpressionPagerAdapter.ExpressionListener() {
								@Override
								public void onExpressionSelected(String tag) {
									getInputEdit(PrivateChatActivity.this).append(tag);
								}

								@Override
								public void onDeleteClicked() {
									String text = getInputEdit(PrivateChatActivity.this).getText().toString();
									// Delete from the panel: a trailing "[...]" that isEmojiTag
									// accepts is removed whole, so if "[smile]" is accepted,
									// "hi[smile]" becomes "hi". Otherwise one character goes, and
									// empty text stays empty.
									if (text.endsWith("]")) {
										int tagStart = text.lastIndexOf("[");
										// a trailing emoji tag is removed whole, anything else one character at a time
										if(tagStart>=0&&PhoneFormatter.isEmojiTag(text.substring(tagStart,text.length()))) {
											text = text.substring(0, tagStart);
										}else{
											text = text.substring(0, text.length()-1);
										}
									}else if(text.length()>0){
										text = text.substring(0, text.length()-1);
									}
									getInputEdit(PrivateChatActivity.this).setText(text);
									getInputEdit(PrivateChatActivity.this).setSelection(text.length());
								}
							}));
							String[] texts = (new EmojiList()).emojis;
							// one indicator dot per page of 20 emojis
							int count = texts.length%20>0?(texts.length/20+1):texts.length/20;
							getEmojiTabs(PrivateChatActivity.this).removeAllViews();
							for (int i = 0; i < count; i++) {
								getEmojiTabs(PrivateChatActivity.this).addView(callCreateDotIndicator(PrivateChatActivity.this));
							}
							getPager(PrivateChatActivity.this).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageSelected(int pos) {
									((RadioButton) getEmojiTabs(PrivateChatActivity.this).getChildAt(pos)).setChecked(true);
								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {

								}

								@Override
								public void onPageScrollStateChanged(int arg0) {

								}
							});
							// The first dot is checked because the pager opens on page 0.
							if(getEmojiTabs(PrivateChatActivity.this)!=null&&getEmojiTabs(PrivateChatActivity.this).getChildAt(0)!=null){
								((RadioButton) getEmojiTabs(PrivateChatActivity.this).getChildAt(0)).setChecked(true);
							}
						}
					}, 200);
				}
				break;
			case R.id.iv_chat_add:
				// Toggles the attachment panel. Closing it refocuses the input and shows the
				// keyboard after 10 ms. Opening it leaves voice mode, or closes the expression
				// panel, or hides the keyboard, shows the panel after 100 ms and clears input
				// focus; focus on the input closes both panels through its focus listener.
				if(attachmentLayout.getVisibility()==View.VISIBLE){
					attachmentLayout.setVisibility(View.GONE);
					inputEdit.requestFocus();
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					countdownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getDisplayUtil(PrivateChatActivity.this).showKeyboard(PrivateChatActivity.this);
						}
					}, 10);
				} else{
					if(audioHintText.getVisibility()==View.VISIBLE){
						voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
						audioHintText.setVisibility(View.GONE);
						inputEdit.setVisibility(View.VISIBLE);
					}else{
						if(expressionLayout.getVisibility()==View.VISIBLE){
							expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
							expressionLayout.setVisibility(View.GONE);
						} else{
							deviceInfoHelper.hideKeyboard(this);
						}
					}
					countdownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getAttachmentLayout(PrivateChatActivity.this).setVisibility(View.VISIBLE);
						}
					}, 100);
					inputEdit.clearFocus();
				}
				break;
			case R.id.iv_chat_voice:
				// From voice mode this returns to text input with the keyboard; otherwise voice
				// mode waits for the record permissions under code 31.
				if(audioHintText.getVisibility()==View.VISIBLE){
					voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_voice);
					audioHintText.setVisibility(View.GONE);
					inputEdit.setVisibility(View.VISIBLE);
					inputEdit.requestFocus();
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					deviceInfoHelper.showKeyboard(this);
					if(inputEdit.getText().toString().length()>0){
						sendButton.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);
						inputEdit.setSelection(inputEdit.getText().toString().length());
					}
				}else{
					// From API 33 (TIRAMISU) the media read permission replaces the two storage
					// permissions in the request.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
						requestPermissions(new String[]{PermissionConstants.RECORD_AUDIO, PermissionConstants.READ_MEDIA_IMAGES}, 31, getResources().getString(R.string.permission_record));
					}else{
						requestPermissions(new String[]{PermissionConstants.RECORD_AUDIO, PermissionConstants.READ_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE}, 31, getResources().getString(R.string.permission_record));
					}
				}
				break;
			case R.id.btn_send_message:
				String content = inputEdit.getText().toString().trim();
				// Blank input after trimming is refused with a hint; otherwise the trimmed text is
				// sent.
				if (content.equals("")) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.please_edit));
				}else{
					sendNewMessage(content,null,false,null);
				}
				break;
			case R.id.tv_chat_file:
				openFileList();
				break;
			case R.id.tv_chat_pic:
				// The album opens only after permission code 2; onPermissionGranted then calls
				// openImagePicker.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
					requestPermissions(new String[]{PermissionConstants.READ_MEDIA_IMAGES}, 2, getResources().getString(R.string.permission_album));
				}else{
					requestPermissions(new String[]{PermissionConstants.READ_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE}, 2, getResources().getString(R.string.permission_album));
				}
				break;
			case R.id.tv_chat_camera:
				// The system camera opens after permission code 3, through launchCamera.
				requestPermissions(new String[]{PermissionConstants.CAMERA}, 3, getResources().getString(R.string.permission_camera));
				break;
			case R.id.tv_chat_video:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
					// Recording opens at once when all three permissions are held; otherwise they
					// are requested with code 29, the same number openCamera uses as its request
					// code.
					if(PermissionUtils.hasPermission(this, PermissionConstants.CAMERA)&&
							PermissionUtils.hasPermission(this, PermissionConstants.RECORD_AUDIO)&&
							PermissionUtils.hasPermission(this, PermissionConstants.READ_MEDIA_VIDEO)){
						openCamera();
					}else{
						requestPermissions(new String[]{PermissionConstants.CAMERA, PermissionConstants.RECORD_AUDIO, PermissionConstants.READ_MEDIA_VIDEO}, 29, getResources().getString(R.string.permission_camera));
					}
				}else{
					if(PermissionUtils.hasPermission(this, PermissionConstants.CAMERA)&&
							PermissionUtils.hasPermission(this, PermissionConstants.RECORD_AUDIO)&&
							PermissionUtils.hasPermission(this, PermissionConstants.WRITE_EXTERNAL_STORAGE)){
						openCamera();
					}else{
						requestPermissions(new String[]{PermissionConstants.CAMERA, PermissionConstants.RECORD_AUDIO, PermissionConstants.WRITE_EXTERNAL_STORAGE}, 29, getResources().getString(R.string.permission_camera));
					}
				}
				break;
			default:
				break;
		}

	}



	/**
	 * Root of the inflated layout; the long-press popup is also positioned against it.
	 */
	private ViewGroup rootLayout;
	/** 尺寸转换及键盘工具 */
	private AndroidUtils deviceInfoHelper = new AndroidUtils();

	/** 标题 */
	private TextView nameText;
	/** 家长号码 */
	private TextView parentNumberText;
	/** 消息列表（下拉刷新） */
	private PullToRefreshListView messageList;
	/** 回复选项 */
	private CheckBox anonymousCheckBox;
	/** 语音按钮 */
	private ImageView voiceButton;
	/** 文字输入框 */
	private EditText inputEdit;
	/** 按住录音 */
	private TextView audioHintText;
	/** 表情按钮 */
	private ImageView expressionButton;
	/** 表情面板 */
	private RelativeLayout expressionLayout;
	/** 表情分页控件 */
	private ViewPager emojiPager;
	/** 表情分页适配器 */
	private FacePagerAdapter emojiPagerAdapter;
	/** 表情指示器 */
	private RadioGroup emojiTabs;
	/** 附件面板 */
	private LinearLayout attachmentLayout;
	/** 相册按钮 */
	private TextView nameText2;
	/** 拍照按钮 */
	private TextView cameraText;
	/** 视频按钮 */
	private TextView timeText;
	/** 文件按钮 */
	private TextView fileText;
	/** 无记录提示图 */
	private ImageView attachButton;
	/** 发送按钮 */
	private Button sendButton;
	/** 添加按钮 */
	private ImageView addButton;
	ImageView currentImageView;
	private ViewPager imagePager;
	private TextView pageText;
	private Bitmap selectedBitmap;

	/** 登录名 */
	private String accessToken;
	/** 用户ID */
	private String userId;
	/** 拨打的号码 */
	private String dialNumber;
	/** 录音手势状态 1正常 2手指上移 */
	int chatMode = 1;
	/** 消息适配器 */
	private ChatAdapter messageAdapter;
	/** 尺寸相关变量 */
	private int audioCellWidth, audioExtraWidth, attachmentMargin, gridGap,
			touchX;
	/** 40dp、4dp 对应的像素值 */
	private int avatarSizePx, avatarCornerRadius;
	private String originalPicUrl = "";
	/** 图片加载 */
	private ImageLoaderHelper chatSession;
	/** 文件下载 */
	private FileDownloader imageLoader;
	/** (屏幕宽度-160dp)/3 */
	private int imageCellSize;
	/** 弹窗工具 */
	private PopupWindowHelper savePicturePopup;

	/**
	 * Builds the screen: reads the stored userId and loginName (kept in accessToken), binds views
	 * and listeners, sets up the pull-to-refresh list and computes sizes from the screen width.
	 * loadStudentInfo runs last because it fills views and its avatar callback uses the sizes.
	 */
	@Override
	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	public void initViews() {
		super.initViews();
		rootLayout = (ViewGroup) View.inflate(getApplicationContext(),
				R.layout.activity_private_chat, null);
		setContentView(rootLayout);
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		accessToken = PreferenceHelper.getString(getApplicationContext(), "loginName", "");
		findViewById(R.id.rl_back).setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.tv_title_center);
		parentNumberText = (TextView) findViewById(R.id.tv_parent_number);
		parentNumberText.setOnClickListener(this);
		messageList = (PullToRefreshListView) findViewById(R.id.lv_message);
		anonymousCheckBox = (CheckBox) findViewById(R.id.cb_reply);
		voiceButton = (ImageView) findViewById(R.id.iv_chat_voice);
		voiceButton.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.et_chat);
		audioHintText = (TextView) findViewById(R.id.tv_chat_audio);
		expressionButton = (ImageView) findViewById(R.id.iv_chat_expresion);
		expressionButton.setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.iv_chat_add);
		addButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);
		expressionLayout = (RelativeLayout) findViewById(R.id.rl_expression);

		emojiPager = (ViewPager) findViewById(R.id.vp_expression);
		emojiTabs = (RadioGroup) findViewById(R.id.rg_expression);
		attachmentLayout = (LinearLayout) findViewById(R.id.ll_attachment);
		nameText2 = (TextView) findViewById(R.id.tv_chat_pic);
		nameText2.setOnClickListener(this);
		cameraText = (TextView) findViewById(R.id.tv_chat_camera);
		cameraText.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.tv_chat_video);
		timeText.setOnClickListener(this);
		fileText = (TextView) findViewById(R.id.tv_chat_file);
		fileText.setOnClickListener(this);
		attachButton = (ImageView) findViewById(R.id.iv_no_record_student);
		imageLoader = new FileDownloader();
		savePicturePopup = new PopupWindowHelper(this);
		avatarSizePx = deviceInfoHelper.dpToPx(getApplicationContext(), 40.0F);
		avatarCornerRadius = deviceInfoHelper.dpToPx(getApplicationContext(), 4.0F);
		messageAdapter = new ChatAdapter();
		messageList.setAdapter(messageAdapter);
		// Only pulls from the top are allowed, and the labels are set for that end.
		messageList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout barLayout = messageList.getLoadingLayoutProxy(true, false);
		barLayout.setPullLabel("下拉刷新");
		barLayout.setRefreshingLabel("正在刷新..");
		barLayout.setReleaseLabel("放开刷新");
		messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull asks the server from the first row's noteAddTime, or from 0 when the list
				// is empty.
				if (getChatMessages(PrivateChatActivity.this) != null && getChatMessages(PrivateChatActivity.this).size() > 0) {
					callRequestMessages(PrivateChatActivity.this, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(0)).noteAddTime);
				} else {
					callRequestMessages(PrivateChatActivity.this, 0);
				}
			}
		});

		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Closes the panel returned by getExpressionLayout and resets the expression icon,
					// then hides the bottom panel, so the keyboard does not show together with
					// either one.
					if (getExpressionLayout(PrivateChatActivity.this).getVisibility() == View.VISIBLE) {
						getExpressionLayout(PrivateChatActivity.this).setVisibility(View.GONE);
						getExpressionButton(PrivateChatActivity.this).setBackgroundResource(R.drawable.bg_icon_chat_expression);
					}
					if (getAttachmentLayout(PrivateChatActivity.this).getVisibility() == View.VISIBLE) {
						getAttachmentLayout(PrivateChatActivity.this).setVisibility(View.GONE);
					}
					// Send replaces add whenever the input holds text, the same rule the click and
					// text-change listeners follow.
					if (getInputEdit(PrivateChatActivity.this).getText().toString().length() > 0) {
						getAddButton(PrivateChatActivity.this).setVisibility(View.GONE);
						getSendButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
					} else {
						getAddButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
						getSendButton(PrivateChatActivity.this).setVisibility(View.GONE);
					}
				}

			}
		});
		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getExpressionLayout(PrivateChatActivity.this).getVisibility() == View.VISIBLE) {
					getExpressionLayout(PrivateChatActivity.this).setVisibility(View.GONE);
					getExpressionButton(PrivateChatActivity.this).setBackgroundResource(R.drawable.bg_icon_chat_expression);
				}
				if (getAttachmentLayout(PrivateChatActivity.this).getVisibility() == View.VISIBLE) {
					getAttachmentLayout(PrivateChatActivity.this).setVisibility(View.GONE);
				}
				if (getInputEdit(PrivateChatActivity.this).getText().toString().length() > 0) {
					getAddButton(PrivateChatActivity.this).setVisibility(View.GONE);
					getSendButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
				} else {
					getAddButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
					getSendButton(PrivateChatActivity.this).setVisibility(View.GONE);
				}
			}
		});
		inputEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void onAfterChanged(Editable s) {
				// Keeps add and send exclusive as the text changes: send shows whenever the input
				// is non-empty.
				if (s.length() > 0) {
					getAddButton(PrivateChatActivity.this).setVisibility(View.GONE);
					getSendButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
				} else {
					getAddButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
					getSendButton(PrivateChatActivity.this).setVisibility(View.GONE);
				}
			}
		}));
		// DEL at the end of an emoji tag removes the whole tag; returning true consumes the key so
		// the default one-character delete does not also run. Any other key or text returns false
		// and is handled normally.
		inputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					String content = getInputEdit(PrivateChatActivity.this).getText().toString();
					if (content.endsWith("]")) {
						int l = content.lastIndexOf("[");
						// 删除键一次删掉整个表情标记
						if (l >= 0) {
							String subContent = content.substring(l, content.length());
							boolean retValue = PhoneFormatter.isEmojiTag(subContent);
							if (retValue) {
								content = content.substring(0, l);
								getInputEdit(PrivateChatActivity.this).setText(content);
								getInputEdit(PrivateChatActivity.this).setSelection(content.length());
								return true;
							}
						}
					}
				}
				return false;
			}
		});
		// Hold-to-talk: down starts recording, up finishes or discards, a move more than 100 dp
		// above the view's top switches to cancel mode and back again, and a system cancel
		// discards. Returning true keeps the whole gesture on this view.
		audioHintText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					callStartVoiceRecording(PrivateChatActivity.this);
					break;
				case MotionEvent.ACTION_UP:
					if (isRecording(PrivateChatActivity.this)) {
						// Length in whole seconds: 60 minus the seconds left, so a release with 58
						// left gives 2.
						getCurrentAudio(PrivateChatActivity.this).audioTime = 60 - getRecordCountdown(PrivateChatActivity.this);
						// Mode 2, where the finger has moved up, ends with callHandleTooShortRecord(..., 1),
						// the same call as ACTION_CANCEL, whatever the length.
						if (chatMode == 2) {
							callHandleTooShortRecord(PrivateChatActivity.this, 1);
						} else {
							// Recordings shorter than 1 second go to callHandleTooShortRecord(..., 2) instead
							// of being handled as a finished recording.
							if (getCurrentAudio(PrivateChatActivity.this).audioTime < 1) {
								callHandleTooShortRecord(PrivateChatActivity.this, 2);
							} else {
								handleRecordAction(PrivateChatActivity.this, 1);
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// getY is relative to this view, so adding 100 dp makes currY negative only
					// when the finger is more than 100 dp above its top; at 3 px per dp, y -350
					// gives -50 and enters cancel mode.
					int currY = (int) event.getY() + getDisplayUtil(PrivateChatActivity.this).dpToPx(getApplicationContext(), 100.0F);
					if (currY < 0) {
						if (chatMode == 1) {
							chatMode = 2;
							updateRecordingState(PrivateChatActivity.this, 0, 2, -1L);
						}
					} else {
						if (chatMode == 2) {
							chatMode = 1;
							updateRecordingState(PrivateChatActivity.this, 0, 1, -1L);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					callHandleTooShortRecord(PrivateChatActivity.this, 1);
					break;
				}
				return true;
			}
		});
		chatSession = new ImageLoaderHelper(getApplicationContext());
		chatSession.init();
		// Sizes in pixels from the screen width. With a 1080 px screen at 3 px per dp: image cell
		// (1080 - 480) / 3 = 200, audio cell (1080 - 498) / 3 = 194, audio extra width 1080 - 750
		// = 330, attachment margin 12, grid gap 18.
		imageCellSize = (getWindowManager().getDefaultDisplay().getWidth() - deviceInfoHelper.dpToPx(
				getApplicationContext(), 160.0F)) / 3;
		audioCellWidth = (getWindowManager().getDefaultDisplay().getWidth() - deviceInfoHelper.dpToPx(
				getApplicationContext(), 166.0F)) / 3;
		audioExtraWidth = getWindowManager().getDefaultDisplay().getWidth()
				- deviceInfoHelper.dpToPx(getApplicationContext(), 250.0F);
		attachmentMargin = deviceInfoHelper.dpToPx(getApplicationContext(), 4.0F);
		gridGap = deviceInfoHelper.dpToPx(getApplicationContext(), 6.0F);
		// Runs last, once views, adapter and sizes exist.
		loadStudentInfo();
	}

	@Override
	public void releaseResources() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, as
		// when loadStudentInfo returned early without a student, so the call is wrapped.
		try {
			unregisterReceiver(replyReceiver);
		} catch (Exception ex) {
		}
		VideoPlayerManager.getInstance().release();
		super.releaseResources();
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	/**
	 * Callback codes match the request codes used in onClick and showCallParentDialog: 2 album, 3
	 * camera, 29 video recording, 31 voice mode, 35 phone call.
	 */
	@Override
	public void onPermissionGranted(int callbackCode) {
		super.onPermissionGranted(callbackCode);
		if (callbackCode == 3) {
			launchCamera();
		} else if (callbackCode == 2) {
			openImagePicker();
		} else if (callbackCode == 29) {
			openCamera();
		} else if (callbackCode == 31) {
			// Voice mode: the keyboard icon replaces the voice icon, the hold-to-talk label
			// replaces the input, and the keyboard, expression panel, send button and attachment
			// panel are put away.
			voiceButton.setBackgroundResource(R.drawable.bg_icon_chat_keyboard);
			audioHintText.setVisibility(View.VISIBLE);
			inputEdit.setVisibility(View.GONE);
			deviceInfoHelper.hideKeyboard(PrivateChatActivity.this);
			if (expressionLayout.getVisibility() == View.VISIBLE) {
				expressionLayout.setVisibility(View.GONE);
				expressionButton.setBackgroundResource(R.drawable.bg_icon_chat_expression);
			}
			if (sendButton.getVisibility() == View.VISIBLE) {
				sendButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			}
			if (attachmentLayout.getVisibility() == View.VISIBLE) {
				attachmentLayout.setVisibility(View.GONE);
			}
		} else if (callbackCode == 35) {
			PhoneSmsHelper phoneSmsHelper = new PhoneSmsHelper();
			// Calls the number held in dialNumber.
			phoneSmsHelper.callPhone(PrivateChatActivity.this, dialNumber);
		}
	}

	@Override
	public void reportPageView(Context context) {
		// Logs this page view under a fixed page name.
		PageLogApi.logPage(context, "Private letter dialogue list");
	}



	private int audioWidth;
	private int audioHeight;
	private EditText contentEditText;
	private RelativeLayout LoadHistoryLayout;
	TextView progressTextView;
	private int imageSize;
	/**
	 * Map from emoji tag to an integer, used by buildEmojiText for every text bubble and leave
	 * reason.
	 */
	Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();
	private String attachId = "";
	private String languageType = "";







	// 草稿内容
	private String draftContent2 = "";

// -------------------------------------信息框Adapter
class ChatAdapter extends BaseAdapter {
		/**
		 * The outer activity, reached by the nested click listeners through adapter.activity.
		 */
		final PrivateChatActivity activity = PrivateChatActivity.this;


		private ChatAdapter() {
		}

		@Override
		public int getCount() {
			// The row count follows chats directly, so a change to chats reaches the list only
			// after notifyDataSetChanged.
			if (getChatMessages(PrivateChatActivity.this) != null) {
				return getChatMessages(PrivateChatActivity.this).size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (getChatMessages(PrivateChatActivity.this) != null) {
				return getChatMessages(PrivateChatActivity.this).get(position);
			}
			return null;
		}

		// 设置listview的条目类型
		@Override
		public int getItemViewType(int position) {
			// Row types: 3 for any revoked message. Own messages give 2 for links (messageType 2),
			// 5 for exactly one voice clip and nothing else, and 0 otherwise. Parent messages give
			// 4 for leave requests (messageType 3), 6 for exactly one clip and nothing else, and 1
			// otherwise. Two clips and no text is type 0 or 1 and shows the clip grid.
			if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).revoke == 1) {
				return 3;
			} else {
				if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from.equals("我")) {// 当发送人为我的时候
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).messageType == 2) {
						return 2;
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText == null
							|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText.equals("")) {// 如果内容为空
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl == null
								|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() == 0) {
							if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list == null
									|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.size() == 0)) {
								return 0;
							} else {
								if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl == null || ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
										position)).noteAnnexList.noteFileUrl.size() == 0)) {
									return 0;
								} else {
									// 仅有一条语音附件
									if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl == null || ((PrivateChat) getChatMessages(
											PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() != 1)) {
										return 5;
									} else {
										return 0;
									}
								}
							}
						} else {
							return 0;
						}
					} else {// 文字
						return 0;
					}
				} else {// 家长
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).messageType == 3) {
						return 4;
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText == null
							|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText.equals("")) {// 如果内容为空
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl == null
								|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() == 0) {
							if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list == null
									|| ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.size() == 0)) {
								return 1;
							} else {
								if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl == null || ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
										position)).noteAnnexList.noteFileUrl.size() == 0)) {
									return 1;
								} else {
									// 仅有一条语音附件
									if (!(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl == null || ((PrivateChat) getChatMessages(PrivateChatActivity.this)
											.get(position)).noteAnnexList.noteAudioUrl.size() != 1)) {
										return 6;
									} else {
										return 1;
									}
								}
							}
						} else {
							return 1;
						}
					} else {// 文字
						return 1;
					}
				}
			}

		}


		@Override
		public int getViewTypeCount() {
			// One more than the highest type returned above, 6; the list keeps one recycle pool
			// per type, so every type has to fall below this count.
			return 7;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * 获取view对象
		 */
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			// The type is computed once and used for inflating, fetching the holder and binding,
			// so the holder class matches the row's views.
			final int itemViewType = getItemViewType(position);

			TeacherMessageHolder viewHolder = null;
			ParentMessageHolder viewHolderParent = null;
			TeacherMessageAudioHolder viewHolderAudio = null;
			ParentMessageAudioHolder viewHolderParentAudio = null;
			ImageMessageHolder viewHolderImageText = null;
			RevokedMessageHolder viewHolderRevoked = null;
			ParentMessageGridHolder viewHolderGridImage = null;

			// A recycled convertView comes from this type's pool, so its tag is the matching
			// holder.
			if (convertView == null) {
				switch (itemViewType) {
					case 0:// 本人发送的消息
						viewHolder = new TeacherMessageHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_teacher, null);
						viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolder.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
						viewHolder.sendFailedImage = (ImageView) convertView.findViewById(R.id.iv_send_failed);
						viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
						viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						viewHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);//音频
						viewHolder.gridVideos = (MyGridView) convertView.findViewById(R.id.gv_pictures);
						viewHolder.videoPlayer = (MyVideoPlayer) convertView.findViewById(R.id.videoplayer);
						viewHolder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_file_con);
						viewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_line);
						viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.iv_recoder_class_file_img);
						viewHolder.fileSize = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_title);
						viewHolder.fileDesc = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_size);
						viewHolder.fileAction = (TextView) convertView.findViewById(R.id.tv_sign);
						viewHolder.fileStatus = (TextView) convertView.findViewById(R.id.tv_read_tag);
						// The own avatar is set only when the row is inflated and never during
						// binding, so a recycled row keeps the bitmap it got then. If getUserAvatar
						// returned null at inflation, the layout's default image stays for that
						// view's lifetime.
						if (getUserAvatar(PrivateChatActivity.this) != null) {
							viewHolder.headerImage.setImageBitmap(getUserAvatar(PrivateChatActivity.this));
						}
						convertView.setTag(viewHolder);
						break;
					case 1:// 家长发送的消息
						viewHolderParent = new ParentMessageHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_parent, null);
						viewHolderParent.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolderParent.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolderParent.relationShip = (TextView) convertView.findViewById(R.id.tv_relationship);
						viewHolderParent.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
						viewHolderParent.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						viewHolderParent.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
						viewHolderParent.gridVideos = (MyGridView) convertView.findViewById(R.id.gv_pictures);
						viewHolderParent.videoPlayer = (MyVideoPlayer) convertView.findViewById(R.id.videoplayer);
						convertView.setTag(viewHolderParent);
						break;
					case 2:// 图文形式的消息
						viewHolderImageText = new ImageMessageHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_teacher_url, null);
						viewHolderImageText.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolderImageText.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolderImageText.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_con);
						viewHolderImageText.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						viewHolderImageText.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
						viewHolderImageText.title = (TextView) convertView.findViewById(R.id.tv_shortTitle);
						if (getUserAvatar(PrivateChatActivity.this) != null) {
							viewHolderImageText.headerImage.setImageBitmap(getUserAvatar(PrivateChatActivity.this));
						}
						convertView.setTag(viewHolderImageText);
						break;
					case 3:// 撤回的消息
						viewHolderRevoked = new RevokedMessageHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_revoked_message, null);
						viewHolderRevoked.contentText = (TextView) convertView.findViewById(R.id.tv_time);
						convertView.setTag(viewHolderRevoked);
						break;
					case 4:// 家长的请假消息
						viewHolderGridImage = new ParentMessageGridHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_parent_leave, null);
						viewHolderGridImage.leftName = (TextView) convertView.findViewById(R.id.tv_time);

						viewHolderGridImage.headerImage = (ImageView) convertView
								.findViewById(R.id.iv_header);
						viewHolderGridImage.nickname = (TextView) convertView
								.findViewById(R.id.tv_relationship);
						viewHolderGridImage.leaveDate = (TextView) convertView
								.findViewById(R.id.tv_leave_date);

						viewHolderGridImage.contentText = (TextView) convertView
								.findViewById(R.id.tv_leave_reason);
						viewHolderGridImage.audioGrid = (MyGridView) convertView
								.findViewById(R.id.gv_audio);
						viewHolderGridImage.gridVideos = (MyGridView) convertView
								.findViewById(R.id.gv_pictures);

						viewHolderGridImage.leaveLayout = (LinearLayout) convertView
								.findViewById(R.id.ll_leave);
						viewHolderGridImage.tv_cancle = (TextView) convertView
								.findViewById(R.id.tv_cancle);
						viewHolderGridImage.tv_ok = (TextView) convertView
								.findViewById(R.id.tv_ok);
						viewHolderGridImage.linearLayoutResult = (LinearLayout) convertView
								.findViewById(R.id.ll_leave_result);
						viewHolderGridImage.leaveResultTextView = (TextView) convertView
								.findViewById(R.id.tv_leave_result);
						viewHolderGridImage.leaveClose = (TextView) convertView
								.findViewById(R.id.tv_update_leave_result);
						viewHolderGridImage.linearLayoutAll = (LinearLayout) convertView
								.findViewById(R.id.ll_notify_parent);
						viewHolderGridImage.leaveResultTextView1 = (TextView) convertView
								.findViewById(R.id.tv_result);
						convertView.setTag(viewHolderGridImage);
						break;
					case 5:// 本人发送的语音消息
						viewHolderAudio = new TeacherMessageAudioHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_teacher_audio, null);
						viewHolderAudio.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolderAudio.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolderAudio.sendFailedImage = (ImageView) convertView.findViewById(R.id.iv_send_failed);
						viewHolderAudio.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
						viewHolderAudio.audiotime = (TextView) convertView.findViewById(R.id.tv_audio_time);
						viewHolderAudio.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
						viewHolderAudio.audio_img = (ImageView) convertView.findViewById(R.id.iv_audio);
						viewHolderAudio.audio_img_ = (ImageView) convertView.findViewById(R.id.iv_audio_);
						viewHolderAudio.fileAction = (TextView) convertView.findViewById(R.id.tv_sign);
						viewHolderAudio.fileStatus = (TextView) convertView.findViewById(R.id.tv_read_tag);
						if (getUserAvatar(PrivateChatActivity.this) != null) {
							viewHolderAudio.headerImage.setImageBitmap(getUserAvatar(PrivateChatActivity.this));
						}
						convertView.setTag(viewHolderAudio);
						break;
					case 6:// 家长发送的语音消息
						viewHolderParentAudio = new ParentMessageAudioHolder();
						convertView = View.inflate(getApplicationContext(),
								R.layout.item_chat_parent_audio, null);
						viewHolderParentAudio.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
						viewHolderParentAudio.leftName = (TextView) convertView.findViewById(R.id.tv_time);
						viewHolderParentAudio.relationShip = (TextView) convertView.findViewById(R.id.tv_relationship);
						viewHolderParentAudio.audiotime = (TextView) convertView.findViewById(R.id.tv_audio_time);
						viewHolderParentAudio.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
						viewHolderParentAudio.audio_img = (ImageView) convertView.findViewById(R.id.iv_audio);
						viewHolderParentAudio.audio_img_ = (ImageView) convertView.findViewById(R.id.iv_audio_);
						convertView.setTag(viewHolderParentAudio);
						break;
				}
			} else {
				// 获得ViewHolder
				switch (itemViewType) {
					case 0:
						viewHolder = (TeacherMessageHolder) convertView.getTag();
						break;
					case 1:
						viewHolderParent = (ParentMessageHolder) convertView.getTag();
						break;
					case 2:
						viewHolderImageText = (ImageMessageHolder) convertView.getTag();
						break;
					case 3:
						viewHolderRevoked = (RevokedMessageHolder) convertView.getTag();
						break;
					case 4:
						viewHolderGridImage = (ParentMessageGridHolder) convertView.getTag();
						break;
					case 5:
						viewHolderAudio = (TeacherMessageAudioHolder) convertView.getTag();
						break;
					case 6:
						viewHolderParentAudio = (ParentMessageAudioHolder) convertView.getTag();
						break;
				}
			}

			// 动态填入数据
			switch (itemViewType) {
				case 0:// 自己的发送的消息
					/** 本人发送时间 */
					viewHolder.leftName.setText(getTimeUtils(PrivateChatActivity.this).formatDate(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
							position)).noteAddTime * 1000L));

					// A long press anywhere in the bubble opens the menu; copy and translate are
					// offered only when the text is non-blank.
					viewHolder.bubbleLayout
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
									if (text == null || text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});
					// sendStatus 1 shows the spinner, 2 shows the retry icon, and any other value
					// (0, sent) shows neither.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).sendStatus == 1) {
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.sendFailedImage.setVisibility(View.GONE);
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).sendStatus == 2) {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.sendFailedImage.setVisibility(View.VISIBLE);
					} else {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.sendFailedImage.setVisibility(View.GONE);
					}
					viewHolder.sendFailedImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Without a network the message stays in the list and only the toast
							// is shown. Otherwise retry removes the message at this row's index and
							// passes it to sendChatMessage. After that, every later row's index is
							// one lower than the position its listeners captured. The size checks
							// in the long-click listeners keep an index past the new end from being
							// read.
							if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
								sendChatMessage(PrivateChatActivity.this, (PrivateChat) getChatMessages(PrivateChatActivity.this).get(position));
								return;
							}
							sendChatMessage(PrivateChatActivity.this, (PrivateChat) getChatMessages(PrivateChatActivity.this).remove(position));
						}
					});
					// Text is shown with emoji tags drawn by buildEmojiText; empty or null text
					// hides the view.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText
							.equals("")) {
						viewHolder.contentText.setVisibility(View.VISIBLE);
						viewHolder.contentText.setText(PhoneFormatter
								.buildEmojiText(PrivateChatActivity.this,
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText,
										emojiMap, viewHolder.contentText));
						viewHolder.contentText
								.setOnLongClickListener(new OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										if (position >= getChatMessages(PrivateChatActivity.this).size()) {
											return true;
										}
										String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
										if (text == null
												|| text.trim().equals("")) {
											showMessageMenu(PrivateChatActivity.this, position, false,
													"chat");
										} else {
											showMessageMenu(PrivateChatActivity.this, position, true,
													"chat");
										}
										return true;
									}
								});
					} else {
						viewHolder.contentText.setVisibility(View.GONE);
					}

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 0) {
							// Grid width is one cell per column plus one gap between each pair of
							// columns: n × getAudioCellWidth(...) + (n − 1) × getGridGap(...). More
							// than two clips caps the grid at three columns. With a cell of 100
							// and a gap of 10, two clips give 210, and five clips give 320 with
							// the extra clips wrapping onto a second row.
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 2) {
								viewHolder.audioGrid.setNumColumns(3);
								LinearLayout.LayoutParams parmsGrid = new LinearLayout.LayoutParams(
										getAudioCellWidth(PrivateChatActivity.this) * 3 + getGridGap(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// getAttachmentMargin(...) is the equal top and bottom margin of every
								// attachment block.
								parmsGrid.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolder.audioGrid.setLayoutParams(parmsGrid);
							} else {
								viewHolder.audioGrid.setNumColumns(((PrivateChat) getChatMessages(PrivateChatActivity.this)
										.get(position)).noteAnnexList.noteAudioUrl.size());
								LinearLayout.LayoutParams parmsGrid = new LinearLayout.LayoutParams(
										getAudioCellWidth(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size()
												+ getGridGap(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parmsGrid.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolder.audioGrid.setLayoutParams(parmsGrid);
							}
							viewHolder.audioGrid.setVisibility(View.VISIBLE);
							viewHolder.audioGrid
									.setAdapter(new AudioListAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl, itemViewType, position));
						} else {
							viewHolder.audioGrid.setVisibility(View.GONE);
						}
					} else {
						viewHolder.audioGrid.setVisibility(View.GONE);
					}

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 2) {
								viewHolder.gridVideos.setNumColumns(3);
								// Images use the same width rule as the audio grid, with
								// getImageCellSize(...) as the cell.
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageCellSize(PrivateChatActivity.this) * 3
												+ getGridGap(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolder.gridVideos.setLayoutParams(parms);
							} else {
								viewHolder.gridVideos.setNumColumns(
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
												.msgImgUrl.size());
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageCellSize(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size()
												+ getGridGap(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);

								parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolder.gridVideos.setLayoutParams(parms);
							}
							viewHolder.gridVideos.setVisibility(View.VISIBLE);
							viewHolder.gridVideos
									.setAdapter(new ImageGridAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl, position));
						} else {
							viewHolder.gridVideos.setVisibility(View.GONE);
						}
					} else {
						viewHolder.gridVideos.setVisibility(View.GONE);
					}
					// Own video: a local originalUrl plays the local file. Otherwise a cached
					// first frame with a known time is shown at once; without one,
					// prepareWithThumbnail extracts a frame and caches it with its time for later
					// binds.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.size() > 0) {
						LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
								getImageCellSize(PrivateChatActivity.this) * 3
										+ getGridGap(PrivateChatActivity.this) * 2,
								getDisplayUtil(PrivateChatActivity.this).dpToPx(getApplicationContext(), 180.0F));
						parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
						viewHolder.videoPlayer.setLayoutParams(parms);
						viewHolder.videoPlayer.setVisibility(View.VISIBLE);
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list
								.get(0).originalUrl != null &&
								!((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list
										.get(0).originalUrl.equals("")) {
							viewHolder.videoPlayer
									.play(PrivateChatActivity.this,
											((PrivateChat) getChatMessages(PrivateChatActivity.this)
													.get(position)).noteAnnexList.mp4list
													.get(0).originalUrl, true, false);
						} else {
							Bitmap bimap = ImageCache.getInstance().getBitmap(((PrivateChat) getChatMessages(PrivateChatActivity.this)
									.get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp);
							if (bimap != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
									.get(position)).noteAnnexList.mp4list.get(0).time != 0) {
								LogUtils.logInfo(this.getClass(), "图片已经缓存........");
								viewHolder.videoPlayer
										.prepareWithBitmap(
												PrivateChatActivity.this,
												((PrivateChat) getChatMessages(PrivateChatActivity.this)
														.get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp,
												bimap,
												((PrivateChat) getChatMessages(PrivateChatActivity.this)
														.get(position)).noteAnnexList.mp4list.get(0).time,
												true, position);
							} else {
							       viewHolder.videoPlayer
								 .prepareWithThumbnail(PrivateChatActivity.this,((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp,
								 new app.media.FrameListener() {
												@Override
												public void onFrame(Bitmap frame, int time,int flag) {
													// The frame is stored only when the flag passed back
													// equals this row's position and the row still has a
													// video.
													if (flag == position  && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
															.get(position)).noteAnnexList.mp4list != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
															.get(position)).noteAnnexList.mp4list.size() > 0) {
														LogUtils.logInfo(this.getClass(),"flag = " + flag + ", position = " + position );
														ImageCache.getInstance().putBitmap(((PrivateChat) getChatMessages(PrivateChatActivity.this)
																.get(flag)).noteAnnexList.mp4list.get(0).mp4UrlHttp, frame);
														((PrivateChat) getChatMessages(PrivateChatActivity.this)
																.get(flag)).noteAnnexList.mp4list.get(0).time = time;
													}

												}
											}, true, position);

								LogUtils.logInfo(this.getClass(), "图片还未缓存........");
							}
						}
						viewHolder.videoPlayer
								.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (position >= getChatMessages(PrivateChatActivity.this).size()) {
											return true;
										}
										String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
										if (text == null
												|| text.trim().equals("")) {
											showMessageMenu(PrivateChatActivity.this, position, false, "chat");
										} else {
											showMessageMenu(PrivateChatActivity.this, position, true, "chat");
										}
										return true;
									}
								});
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).localVideo != null &&
							!((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).localVideo.equals("")) {


						LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
								getImageCellSize(PrivateChatActivity.this) * 3
										+ getGridGap(PrivateChatActivity.this) * 2,
								getDisplayUtil(PrivateChatActivity.this).dpToPx(getApplicationContext(), 180.0F));
						parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
						viewHolder.videoPlayer.setLayoutParams(parms);
						viewHolder.videoPlayer.setVisibility(View.VISIBLE);
						viewHolder.videoPlayer
								.play(PrivateChatActivity.this,((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).localVideo , true, false);
						viewHolder.videoPlayer
								.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (position >= getChatMessages(PrivateChatActivity.this).size()) {
											return true;
										}
										String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
										if (text == null
												|| text.trim().equals("")) {
											showMessageMenu(PrivateChatActivity.this, position, false, "chat");
										} else {
											showMessageMenu(PrivateChatActivity.this, position, true, "chat");
										}
										return true;
									}
								});
					}else {
						viewHolder.videoPlayer.setVisibility(View.GONE);
					}

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
							LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
									getImageCellSize(PrivateChatActivity.this) * 3
											+ getGridGap(PrivateChatActivity.this) * 2,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
							viewHolder.fileLayout.setLayoutParams(parms);
							viewHolder.fileLayout.setVisibility(View.VISIBLE);
							// The view in fileName (tv_line) shows only when the message also has
							// text or audio.
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText != null && !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText.equals("")) {
								viewHolder.fileName.setVisibility(View.VISIBLE);
							} else {
								if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() != 0) {
									viewHolder.fileName.setVisibility(View.VISIBLE);
								} else {
									viewHolder.fileName.setVisibility(View.GONE);
								}
							}

							// Icon by file type. fileSize shows the file's name and fileDesc its
							// size in parentheses, or (未知) when the size is null.
							int resId = FileIconMapper.getIconRes(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileType);
							viewHolder.fileIcon.setImageResource(resId);
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileName != null) {
								viewHolder.fileSize.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileName);
							} else {
								viewHolder.fileSize.setText("");
							}

							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileSize != null) {
								viewHolder.fileDesc.setText("(" + ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0).fileSize + ")");
							} else {
								viewHolder.fileDesc.setText("(未知)");
							}
							viewHolder.fileLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// File details open with the message id as commentId, an empty
									// noteId and messageType 2.
									Intent intent = new Intent(PrivateChatActivity.this, FileDetailActivity.class);
									intent.putExtra("file", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.get(0));
									intent.putExtra("commentId", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteId + "");
									intent.putExtra("noteId", "");
									intent.putExtra("messageType", 2);
									startActivity(intent);
								}
							});
							viewHolder.fileLayout.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
									if (text == null
											|| text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});
						} else {
							viewHolder.fileLayout.setVisibility(View.GONE);
						}
					} else {
						viewHolder.fileLayout.setVisibility(View.GONE);
					}


					// 是否需要签名
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).isSignature == 0) {
						viewHolder.fileAction.setVisibility(View.GONE);
					} else {
						viewHolder.fileAction.setVisibility(View.VISIBLE);
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).signtype == 0) {
							viewHolder.fileAction.setTextColor(getResources().getColor(R.color.color_2ab96c));
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
								viewHolder.fileAction.setText(getResources().getString(R.string.undownloaded));
							} else {
								viewHolder.fileAction.setText(getResources().getString(R.string.unsign));
							}
						} else {
							viewHolder.fileAction.setTextColor(getResources().getColor(R.color.color_a2a2a2));
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
								viewHolder.fileAction.setText(getResources().getString(R.string.downloaded));
							} else {
								viewHolder.fileAction.setText(getResources().getString(R.string.signed));
							}
						}

					}

					// 是否已读
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).read == 1) {
						viewHolder.fileStatus.setTextColor(getResources().getColor(R.color.color_a2a2a2));
						viewHolder.fileStatus.setText(getResources().getString(R.string.has_read));
					} else {
						viewHolder.fileStatus.setTextColor(getResources().getColor(R.color.color_2ab96c));
						viewHolder.fileStatus.setText(getResources().getString(R.string.unread));
					}

					break;

				// The avatar is reset to the default first, so a recycled row never shows the
				// previous sender's picture. It is replaced only when headImgHttp is non-blank. In
				// that case getParentAvatar(...) is used if it is non-null; otherwise callLoadParentAvatar
				// is called with the URL and the default stays for this bind.
				case 1:// 家长发送的消息
					// 设置家长头像

					viewHolderParent.headerImage
							.setImageResource(R.drawable.icon_parent_header_default);

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp
							.trim().equals("")) {
						if (getParentAvatar(PrivateChatActivity.this) != null) {
							viewHolderParent.headerImage
									.setImageBitmap(getParentAvatar(PrivateChatActivity.this));
						} else {
							callLoadParentAvatar(PrivateChatActivity.this, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp);
						}
					}

					// 家长发送时间
					viewHolderParent.leftName.setText(getTimeUtils(PrivateChatActivity.this)
							.formatDate(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));

					// from is shown in the relationship view; null hides it.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from != null) {
						viewHolderParent.relationShip.setVisibility(View.VISIBLE);
						viewHolderParent.relationShip.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from);
					} else {
						viewHolderParent.relationShip.setVisibility(View.GONE);
					}

					// Long-press handling matches own rows: the menu opens with copy and translate
					// only for non-blank text.
					viewHolderParent.bubbleLayout
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
									if (text == null || text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText
							.equals("")) {
						viewHolderParent.contentText.setVisibility(View.VISIBLE);
						viewHolderParent.contentText
								.setText(PhoneFormatter.buildEmojiText(
										PrivateChatActivity.this,
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText,
										emojiMap,
										viewHolderParent.contentText));
						viewHolderParent.contentText
								.setOnLongClickListener(new OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										if (position >= getChatMessages(PrivateChatActivity.this).size()) {
											return true;
										}
										String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
										if (text == null
												|| text.trim().equals("")) {
											showMessageMenu(PrivateChatActivity.this, position, false,
													"chat");
										} else {
											showMessageMenu(PrivateChatActivity.this, position, true,
													"chat");
										}
										return true;
									}
								});
					} else {
						viewHolderParent.contentText.setVisibility(View.GONE);
					}


					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 2) {
								viewHolderParent.audioGrid.setNumColumns(3);
								LinearLayout.LayoutParams parmsGrid = new LinearLayout.LayoutParams(
										getAudioCellWidth(PrivateChatActivity.this) * 3 + getGridGap(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parmsGrid.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolderParent.audioGrid.setLayoutParams(parmsGrid);
							} else {
								viewHolderParent.audioGrid.setNumColumns(((PrivateChat) getChatMessages(PrivateChatActivity.this)
										.get(position)).noteAnnexList.noteAudioUrl.size());
								LinearLayout.LayoutParams parmsGrid = new LinearLayout.LayoutParams(
										getAudioCellWidth(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size()
												+ getGridGap(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parmsGrid.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolderParent.audioGrid.setLayoutParams(parmsGrid);
							}
							viewHolderParent.audioGrid.setVisibility(View.VISIBLE);
							viewHolderParent.audioGrid
									.setAdapter(new AudioListAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl, itemViewType, position));
						} else {
							viewHolderParent.audioGrid.setVisibility(View.GONE);
						}
					} else {
						viewHolderParent.audioGrid.setVisibility(View.GONE);
					}

					// 图片
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 2) {
								viewHolderParent.gridVideos.setNumColumns(3);
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageCellSize(PrivateChatActivity.this) * 3
												+ getGridGap(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolderParent.gridVideos.setLayoutParams(parms);
							} else {
								viewHolderParent.gridVideos.setNumColumns(
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
												.msgImgUrl.size());
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageCellSize(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size()
												+ getGridGap(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);

								parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolderParent.gridVideos.setLayoutParams(parms);
							}
							viewHolderParent.gridVideos.setVisibility(View.VISIBLE);
							viewHolderParent.gridVideos
									.setAdapter(new ImageGridAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl, position));
						} else {
							viewHolderParent.gridVideos.setVisibility(View.GONE);
						}
					} else {
						viewHolderParent.gridVideos.setVisibility(View.GONE);
					}

					// 视频
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.size() > 0) {
							LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
									getImageCellSize(PrivateChatActivity.this) * 3
											+ getGridGap(PrivateChatActivity.this) * 2,
									getDisplayUtil(PrivateChatActivity.this).dpToPx(getApplicationContext(), 180.0F));
							parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
							viewHolderParent.videoPlayer.setLayoutParams(parms);
							viewHolderParent.videoPlayer.setVisibility(View.VISIBLE);
                            // Parent videos have no local file path, so only the cached frame or a
                            // freshly extracted thumbnail is used.
                            Bitmap bimap = ImageCache.getInstance().getBitmap(((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                .get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp);
    							if (bimap != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
    									.get(position)).noteAnnexList.mp4list.get(0).time != 0) {
                                         LogUtils.logInfo(this.getClass(),"图片已经缓存........");
                                         viewHolderParent.videoPlayer
                                                .prepareWithBitmap(
                                                        PrivateChatActivity.this,
                                                        ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                        .get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp,
                                                         bimap,
                                                         ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                        .get(position)).noteAnnexList.mp4list.get(0).time,
                                                        true, position);
                                     } else {
                                         viewHolderParent.videoPlayer
                                            .prepareWithThumbnail(PrivateChatActivity.this,((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp, new app.media.FrameListener()  {
                                                    @Override
                                                    public void onFrame(Bitmap frame,
                                                            int time,int flag) {
                                                          if (flag==position && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                                .get(position)).noteAnnexList.mp4list != null && ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                                .get(position)).noteAnnexList.mp4list.size() > 0) {
                                                               ImageCache.getInstance().putBitmap(
                                                                          ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.mp4list.get(0).mp4UrlHttp, frame);

                                                               ((PrivateChat) getChatMessages(PrivateChatActivity.this)
                                                                .get(position)).noteAnnexList.mp4list.get(0).time = time;
                                                          }

                                                    }
                                            }, true, position);



                                             LogUtils.logInfo(this.getClass(),"图片还未缓存........");
                                     }

							viewHolderParent.videoPlayer
									.setOnLongClickListener(new OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											if (position >= getChatMessages(PrivateChatActivity.this).size()) {
												return true;
											}
											String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
											if (text == null
													|| text.trim().equals("")) {
												showMessageMenu(PrivateChatActivity.this, position, false, "chat");
											} else {
												showMessageMenu(PrivateChatActivity.this, position, true, "chat");
											}
											return true;
										}
									});
						} else {
							viewHolderParent.videoPlayer.setVisibility(View.GONE);
						}
					} else {
						viewHolderParent.videoPlayer.setVisibility(View.GONE);
					}
					break;

				case 2:

					viewHolderImageText.leftName.setText(getTimeUtils(PrivateChatActivity.this)
							.formatDate(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));
					// Link row: title fills the content text, img the picture (default_bg when
					// missing), and the short title falls back to the title, then to empty.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title.equals("")) {
						viewHolderImageText.contentText.setVisibility(View.VISIBLE);
						viewHolderImageText.contentText.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title);
					} else {
						viewHolderImageText.contentText.setVisibility(View.GONE);
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).img != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).img.equals("")) {
						getFileStorage(PrivateChatActivity.this).displayImage(
								((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).img,
								viewHolderImageText.imageView);
					} else {
						viewHolderImageText.imageView
								.setImageResource(R.drawable.default_bg);
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).shortTitle != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).shortTitle
							.equals("")) {
						viewHolderImageText.title.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
								position)).shortTitle);
					} else {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title != null
								&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title.trim()
								.equals("")) {
							viewHolderImageText.title.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
									position)).title);
						} else {
							viewHolderImageText.title.setText("");
						}
					}

					// Tapping a link opens UrlActivity with its title and url; a long press opens
					// the menu in "url" mode, which forwards by urlId and offers no copy.
					viewHolderImageText.bubbleLayout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(PrivateChatActivity.this, UrlActivity.class);
									intent.putExtra("title", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).title);
									intent.putExtra("url", ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).url);
									startActivity(intent);
								}
							});
					viewHolderImageText.bubbleLayout.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (position >= getChatMessages(PrivateChatActivity.this).size()) {
								return true;
							}
							showMessageMenu(PrivateChatActivity.this, position, false, "url");
							return true;
						}
					});
					break;
				case 3:
					// A revoked row shows only its time.
					viewHolderRevoked.contentText.setText(getTimeUtils(PrivateChatActivity.this)
							.formatDate(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));
					break;
				case 4:
					viewHolderGridImage.leftName.setText(getTimeUtils(PrivateChatActivity.this)
							.formatDate(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));

					viewHolderGridImage.headerImage
							.setImageResource(R.drawable.icon_parent_header_default);

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp
							.trim().equals("")) {

						if (getParentAvatar(PrivateChatActivity.this) != null) {
							viewHolderGridImage.headerImage
									.setImageBitmap(getParentAvatar(PrivateChatActivity.this));
						} else {
							callLoadParentAvatar(PrivateChatActivity.this, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp);
						}
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from != null) {
						viewHolderGridImage.nickname.setVisibility(View.VISIBLE);
						viewHolderGridImage.nickname.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from);
					} else {
						viewHolderGridImage.nickname.setVisibility(View.GONE);
					}
					// leaveTime is in seconds; both date patterns are passed to formatWithPattern
					// together.
					viewHolderGridImage.leaveDate.setText(getResources().getString(R.string.leave_date1) +
							getTimeUtils(PrivateChatActivity.this).formatWithPattern(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveTime * 1000L, "MM月dd日", "MMM d"));
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText != null) {
						viewHolderGridImage.contentText.setText(PhoneFormatter
								.buildEmojiText(
										PrivateChatActivity.this,
										getResources().getString(R.string.leave_reason) +
												((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText,
										emojiMap,
										viewHolderGridImage.contentText));
					} else {
						viewHolderGridImage.contentText.setText(getResources().getString(R.string.leave_reason));
					}

					viewHolderGridImage.contentText
							.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteText;
									if (text == null
											|| text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
							.noteAudioUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
								.noteAudioUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 2) {
								viewHolderGridImage.audioGrid
										.setNumColumns(3);
								LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(
										getAudioCellWidth(PrivateChatActivity.this) * 3 + getGridGap(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parms1.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolderGridImage.audioGrid
										.setLayoutParams(parms1);
							} else {
								viewHolderGridImage.audioGrid
										.setNumColumns(((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList.noteAudioUrl.size());
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getAudioCellWidth(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList.noteAudioUrl.size()
												+ getGridGap(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList.noteAudioUrl.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);

								parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolderGridImage.audioGrid
										.setLayoutParams(parms);
							}
							viewHolderGridImage.audioGrid
									.setVisibility(View.VISIBLE);
							viewHolderGridImage.audioGrid
									.setAdapter(new AudioListAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl, itemViewType, position));
						} else {
							viewHolderGridImage.audioGrid
									.setVisibility(View.GONE);
						}
					} else {
						viewHolderGridImage.audioGrid.setVisibility(View.GONE);
					}

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 0) {
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl.size() > 2) {
								viewHolderGridImage.gridVideos.setNumColumns(3);
								LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(
										getImageCellSize(PrivateChatActivity.this) * 3
												+ getGridGap(PrivateChatActivity.this) * 2,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								parms1.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolderGridImage.gridVideos.setLayoutParams(parms1);
							} else {
								viewHolderGridImage.gridVideos.setNumColumns(
										((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList
												.msgImgUrl.size());
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
										getImageCellSize(PrivateChatActivity.this)
												* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size()
												+ getGridGap(PrivateChatActivity.this)
												* (((PrivateChat) getChatMessages(PrivateChatActivity.this)
												.get(position)).noteAnnexList
												.msgImgUrl
												.size() - 1),
										LinearLayout.LayoutParams.WRAP_CONTENT);

								parms.setMargins(0, getAttachmentMargin(PrivateChatActivity.this), 0, getAttachmentMargin(PrivateChatActivity.this));
								viewHolderGridImage.gridVideos.setLayoutParams(parms);
							}
							viewHolderGridImage.gridVideos.setVisibility(View.VISIBLE);
							viewHolderGridImage.gridVideos
									.setAdapter(new ImageGridAdapter(
											getApplicationContext(),
											((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.msgImgUrl, position));
						} else {
							viewHolderGridImage.gridVideos.setVisibility(View.GONE);
						}
					} else {
						viewHolderGridImage.gridVideos.setVisibility(View.GONE);
					}

					// leaveType 0 means undecided, so the approve and refuse buttons show. 1 or 2
					// shows the matching result text and badge instead.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveType == 0) {
						viewHolderGridImage.linearLayoutAll.setVisibility(View.GONE);
						viewHolderGridImage.leaveLayout.setVisibility(View.VISIBLE);
						viewHolderGridImage.linearLayoutResult.setVisibility(View.GONE);
						viewHolderGridImage.tv_cancle.setOnTouchListener(new ScaleTouchListener());
						viewHolderGridImage.tv_cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// tv_cancle passes 2 and tv_ok passes 1 to callUpdateLeaveStatus.
								// These are the same numbers that leaveType uses below for the
								// refused and approved results.
								callUpdateLeaveStatus(PrivateChatActivity.this, getApplicationContext(), 2, (PrivateChat) getChatMessages(PrivateChatActivity.this)
										.get(position));
							}
						});
						viewHolderGridImage.tv_ok.setOnTouchListener(new ScaleTouchListener());
						viewHolderGridImage.tv_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								callUpdateLeaveStatus(PrivateChatActivity.this, getApplicationContext(), 1, (PrivateChat) getChatMessages(PrivateChatActivity.this)
										.get(position));
							}
						});

					} else {
						viewHolderGridImage.linearLayoutAll.setVisibility(View.VISIBLE);
						viewHolderGridImage.linearLayoutResult.setVisibility(View.VISIBLE);
						viewHolderGridImage.leaveLayout.setVisibility(View.GONE);
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveType == 1) {
							viewHolderGridImage.leaveResultTextView1.setText(getResources().getString(R.string.leave_approve));
							viewHolderGridImage.leaveResultTextView.setText(getResources().getString(R.string.leave_status_approve));
							viewHolderGridImage.leaveResultTextView.setBackgroundResource(R.drawable.bg_btn_green_leave_approve);
						} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveType == 2) {
							viewHolderGridImage.leaveResultTextView1.setText(getResources().getString(R.string.leave_refuse));
							viewHolderGridImage.leaveResultTextView.setText(getResources().getString(R.string.leave_status_refuse));
							viewHolderGridImage.leaveResultTextView.setBackgroundResource(R.drawable.bg_btn_green_leave_refuse);
						}
						// Reopening only resets leaveType in memory, so the buttons come back;
						// nothing is written until a new decision succeeds.
						viewHolderGridImage.leaveClose.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).leaveType = 0;
								getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
							}
						});
					}

					break;
				case 5:

				{
					TeacherMessageAudioHolder avh = (TeacherMessageAudioHolder) viewHolderAudio;

					avh.leftName.setText(getTimeUtils(PrivateChatActivity.this).formatDate(
							((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));
					avh.bubbleLayout
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									return true;
								}
							});
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).sendStatus == 1) {
						viewHolderAudio.progressBar.setVisibility(View.VISIBLE);
						viewHolderAudio.sendFailedImage.setVisibility(View.GONE);
					} else if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).sendStatus == 2) {
						viewHolderAudio.progressBar.setVisibility(View.GONE);
						viewHolderAudio.sendFailedImage.setVisibility(View.VISIBLE);
					} else {
						viewHolderAudio.progressBar.setVisibility(View.GONE);
						viewHolderAudio.sendFailedImage.setVisibility(View.GONE);
					}
					// Retry works as in type 0 rows.
					viewHolderAudio.sendFailedImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
								sendChatMessage(PrivateChatActivity.this, (PrivateChat) getChatMessages(PrivateChatActivity.this).get(position));
								return;
							}
							sendChatMessage(PrivateChatActivity.this, (PrivateChat) getChatMessages(PrivateChatActivity.this).remove(position));
						}
					});
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null &&
							((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null &&
							((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 0) {
						viewHolderAudio.audiotime
								.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.get(0).audioTime + "”");
						// Bubble width grows with clip length: 80dp plus getAudioExtraWidth(...) ×
						// audioTime / 60, in int arithmetic with the multiply done first. With
						// getAudioExtraWidth 300 and audioTime 30, the extra width is 9000 / 60 =
						// 150 px. Dividing first would give 300 × (30 / 60) = 0 for every value
						// under 60. Height is getAttachmentMargin(...) × 10.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this).dpToPx(
								getApplicationContext(), 80.0F)
								+ getAudioExtraWidth(PrivateChatActivity.this)
								* ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.get(0).audioTime
								/ 60, getAttachmentMargin(PrivateChatActivity.this) * 10);
						viewHolderAudio.bubbleLayout.setLayoutParams(params);
					} else {
						// Without audio data, the label reads 1” and the width is computed as for
						// a clip of one: 80dp + getAudioExtraWidth(...) / 60.
						viewHolderAudio.audiotime.setText("1”");
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this).dpToPx(
								getApplicationContext(), 80.0F)
								+ getAudioExtraWidth(PrivateChatActivity.this) / 60, getAttachmentMargin(PrivateChatActivity.this) * 10);
						viewHolderAudio.bubbleLayout.setLayoutParams(params);
					}
					// Plays the row's first clip; VideoClickListener animates with
					// callPlayAudioAnimation.
					viewHolderAudio.bubbleLayout
							.setOnClickListener(new VideoClickListener(
									position,
									viewHolderAudio.audio_img,
									viewHolderAudio.audio_img_));
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).isSignature == 0) {
						viewHolderAudio.fileAction.setVisibility(View.GONE);
					} else {
						viewHolderAudio.fileAction.setVisibility(View.VISIBLE);
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).signtype == 0) {
							viewHolderAudio.fileAction.setTextColor(getResources().getColor(R.color.color_2ab96c));
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null &&
									((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null &&
									((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
								viewHolderAudio.fileAction.setText(getResources().getString(R.string.undownloaded));
							} else {
								viewHolderAudio.fileAction.setText(getResources().getString(R.string.unsign));
							}
						} else {
							viewHolderAudio.fileAction.setTextColor(getResources().getColor(R.color.color_a2a2a2));
							if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null &&
									((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl != null &&
									((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteFileUrl.size() > 0) {
								viewHolderAudio.fileAction.setText(getResources().getString(R.string.downloaded));
							} else {
								viewHolderAudio.fileAction.setText(getResources().getString(R.string.signed));
							}
						}
					}
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).read == 1) {
						viewHolderAudio.fileStatus.setTextColor(getResources().getColor(R.color.color_a2a2a2));
						viewHolderAudio.fileStatus.setText(getResources().getString(R.string.has_read));
					} else {
						viewHolderAudio.fileStatus.setTextColor(getResources().getColor(R.color.color_2ab96c));
						viewHolderAudio.fileStatus.setText(getResources().getString(R.string.unread));
					}

				}
				break;
				case 6:

				{
					ParentMessageAudioHolder avh = (ParentMessageAudioHolder) viewHolderParentAudio;
					// Same avatar handling as type 1 rows: reset to the default, then the shared
					// parent avatar or a load.
					avh.headerImage
							.setImageResource(R.drawable.icon_parent_header_default);

					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp != null
							&& !((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp
							.trim().equals("")) {
						if (getParentAvatar(PrivateChatActivity.this) != null) {

							avh.headerImage
									.setImageBitmap(getParentAvatar(PrivateChatActivity.this));

						} else {
							callLoadParentAvatar(PrivateChatActivity.this, ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).headImgHttp);
						}
					}
					avh.leftName.setText(getTimeUtils(PrivateChatActivity.this).formatDate(
							((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAddTime * 1000L));
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from != null) {
						avh.relationShip.setVisibility(View.VISIBLE);
						avh.relationShip.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).from);
					} else {
						avh.relationShip.setVisibility(View.GONE);
					}

					avh.bubbleLayout
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (position >= getChatMessages(PrivateChatActivity.this).size()) {
										return true;
									}
									String text = ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(
											position)).noteText;
									if (text == null
											|| text.trim().equals("")) {
										showMessageMenu(PrivateChatActivity.this, position, false, "chat");
									} else {
										showMessageMenu(PrivateChatActivity.this, position, true, "chat");
									}
									return true;
								}
							});
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList != null
							&& ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl != null) {
						if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(position)).noteAnnexList.noteAudioUrl.size() > 0) {
							avh.audiotime
									.setText(((PrivateChat) getChatMessages(PrivateChatActivity.this)
											.get(position)).noteAnnexList.noteAudioUrl
											.get(0).audioTime + "”");
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this)
									.dpToPx(getApplicationContext(), 80.0F)
									+ getAudioExtraWidth(PrivateChatActivity.this)
									* ((PrivateChat) getChatMessages(PrivateChatActivity.this)
									.get(position)).noteAnnexList.noteAudioUrl
									.get(0).audioTime / 60,
									getAttachmentMargin(PrivateChatActivity.this) * 10);
							avh.bubbleLayout.setLayoutParams(params);
						} else {
							avh.audiotime.setText("1”");
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this)
									.dpToPx(getApplicationContext(), 80.0F)
									+ getAudioExtraWidth(PrivateChatActivity.this) / 60, getAttachmentMargin(PrivateChatActivity.this) * 10);
							avh.bubbleLayout.setLayoutParams(params);
						}
					} else {
						avh.audiotime.setText("1”");
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDisplayUtil(PrivateChatActivity.this)
								.dpToPx(getApplicationContext(), 80.0F)
								+ getAudioExtraWidth(PrivateChatActivity.this) / 60, getAttachmentMargin(PrivateChatActivity.this) * 10);
						avh.bubbleLayout.setLayoutParams(params);
					}
					// Parent clip playback with the other-side animation.
					avh.bubbleLayout
							.setOnClickListener(new VoiceClickListener(
									position,
									viewHolderParentAudio.audio_img,
									viewHolderParentAudio.audio_img_));
				}
				break;
			}
			return convertView;
		}

		/*本人消息*/
		private class TeacherMessageHolder {
			/**
			 * Views of an own message row (type 0): time, text, clip grid, image grid, video, file
			 * block, signature and read tags, and send state.
			 */
			TextView leftName, contentText;
			TextView fileName, fileSize, fileDesc, fileAction, fileStatus;
			ImageView headerImage, sendFailedImage, fileIcon;
			ProgressBar progressBar;
			MyGridView audioGrid;
			MyGridView gridVideos;
			MyVideoPlayer videoPlayer;
			LinearLayout bubbleLayout;
			RelativeLayout fileLayout;
		}

		/*家长消息*/
		private class ParentMessageHolder {
			LinearLayout bubbleLayout;
			/**
			 * Views of a parent message row (type 1): relationship label, time, text, clip grid,
			 * image grid and video.
			 */
			TextView relationShip, leftName, contentText;
			ImageView headerImage;
			MyGridView audioGrid;
			MyGridView gridVideos;
			MyVideoPlayer videoPlayer;
		}

		/*链接消息*/
		public class ImageMessageHolder {
			TextView contentText, title;
			ImageView imageView, headerImage;
			LinearLayout bubbleLayout;
			TextView leftName;
		}

		/*撤回的消息*/
		class RevokedMessageHolder {
			TextView contentText;
		}

		/*家长请假的消息*/
		class ParentMessageGridHolder {

			/**
			 * Views of a parent leave row (type 4): date, reason, attachments, the two decision
			 * buttons and the result area with its reopen link.
			 */
			TextView leftName, contentText, leaveDate, nickname;
			ImageView headerImage;
			MyGridView audioGrid;
			MyGridView gridVideos;

			TextView tv_cancle, tv_ok;
			LinearLayout leaveLayout, linearLayoutResult, linearLayoutAll;
			TextView leaveResultTextView, leaveResultTextView1, leaveClose;
		}

		/*本人音频*/
		class TeacherMessageAudioHolder {
			TextView leftName, audiotime;
			TextView fileAction, fileStatus;
			ImageView headerImage, sendFailedImage, audio_img, audio_img_;
			ProgressBar progressBar;
			LinearLayout bubbleLayout;
		}

		/*家长音频*/
		class ParentMessageAudioHolder {
			TextView leftName, relationShip, audiotime;
			ImageView headerImage, audio_img, audio_img_;
			LinearLayout bubbleLayout;
		}


		/**
		 * Plays the first clip of the message at position when an own single-clip bubble is
		 * tapped. The message is read at tap time, so the clip comes from whatever chats holds at
		 * that position then. Its four callbacks swap idleIcon and playingIcon.
		 */
		class VideoClickListener implements View.OnClickListener {
		    final ImageView idleIcon;
		    final ImageView playingIcon;
		    final PrivateChatActivity.ChatAdapter adapter;
		    final int position;

		    VideoClickListener(
		            int position, ImageView idleIcon, ImageView playingIcon) {
		        this.adapter = ChatAdapter.this;
		        this.position = position;
		        this.idleIcon = idleIcon;
		        this.playingIcon = playingIcon;
		    }

		    @Override
		    public void onClick(View v) {
		        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).play(this.adapter.activity.getApplicationContext(), ((PrivateChat) PrivateChatActivity.getChatMessages(this.adapter.activity).get(this.position)).noteAnnexList.noteAudioUrl.get(0).urlHttp, new VideoPreparedListener(this), new VideoErrorListener(this), new VideoCompletionListener(this), new VideoStopCallback(this));
		    }

		    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		        final VideoClickListener clickListener;

		        VideoPreparedListener(
		                VideoClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        /**
		         * On prepare, shows the playing icon and hands it to callPlayAudioAnimation. The voice listener
		         * calls callPlayOtherAudioAnimation here instead.
		         */
		        @Override
		        public void onPrepared(MediaPlayer mp) {
		            this.clickListener.idleIcon.setVisibility(View.GONE);
		            this.clickListener.playingIcon.setVisibility(View.VISIBLE);
		            PrivateChatActivity.callPlayAudioAnimation(this.clickListener.adapter.activity, this.clickListener.playingIcon);
		        }
		    }

		    class VideoErrorListener implements MediaPlayer.OnErrorListener {
		        final VideoClickListener clickListener;

		        VideoErrorListener(
		                VideoClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public boolean onError(MediaPlayer mp, int what, int extra) {
		            // An error brings the idle icon back; returning true tells MediaPlayer the
		            // error was handled, so OnCompletionListener is not called.
		            this.clickListener.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.playingIcon.setVisibility(View.GONE);
		            return true;
		        }
		    }

		    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
		        final VideoClickListener clickListener;

		        VideoCompletionListener(
		                VideoClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public void onCompletion(MediaPlayer mp) {
		            // Completion shows the idle icon again.
		            this.clickListener.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.playingIcon.setVisibility(View.GONE);
		        }
		    }

		    class VideoStopCallback implements VoiceManager.StopCallback {
		        final VideoClickListener clickListener;

		        VideoStopCallback(
		                VideoClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public void onStop() {
		            // A stop reported by VoiceManager also restores the idle icon.
		            this.clickListener.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.playingIcon.setVisibility(View.GONE);
		        }
		    }
		}

		/**
		 * Same flow for parent single-clip bubbles, with the other-side animation.
		 */
		class VoiceClickListener implements View.OnClickListener {
		    final ImageView idleIcon;
		    final ImageView playingIcon;
		    final PrivateChatActivity.ChatAdapter adapter;
		    final int position;

		    VoiceClickListener(
		            int position, ImageView idleIcon, ImageView playingIcon) {
		        this.adapter = ChatAdapter.this;
		        this.position = position;
		        this.idleIcon = idleIcon;
		        this.playingIcon = playingIcon;
		    }

		    @Override
		    public void onClick(View v) {
		        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).play(this.adapter.activity.getApplicationContext(), ((PrivateChat) PrivateChatActivity.getChatMessages(this.adapter.activity).get(this.position)).noteAnnexList.noteAudioUrl.get(0).urlHttp, new VoicePreparedListener(this), new VoiceErrorListener(this), new VoiceCompletionListener(this), new VoiceStopCallback(this));
		    }

		    class VoicePreparedListener implements MediaPlayer.OnPreparedListener {
		        final VoiceClickListener clickListener;

		        VoicePreparedListener(
		                VoiceClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        /**
		         * On prepare, shows the playing icon and passes it to callPlayOtherAudioAnimation. The video listener
		         * calls callPlayAudioAnimation here instead.
		         */
		        @Override
		        public void onPrepared(MediaPlayer mp) {
		            this.clickListener.idleIcon.setVisibility(View.GONE);
		            this.clickListener.playingIcon.setVisibility(View.VISIBLE);
		            PrivateChatActivity.callPlayOtherAudioAnimation(this.clickListener.adapter.activity, this.clickListener.playingIcon);
		        }
		    }

		    class VoiceErrorListener implements MediaPlayer.OnErrorListener {
		        final VoiceClickListener clickListener;

		        VoiceErrorListener(
		                VoiceClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public boolean onError(MediaPlayer mp, int what, int extra) {
		            this.clickListener.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.playingIcon.setVisibility(View.GONE);
		            return true;
		        }
		    }

		    class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
		        final VoiceClickListener clickListener;

		        VoiceCompletionListener(
		                VoiceClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public void onCompletion(MediaPlayer mp) {
		            this.clickListener.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.playingIcon.setVisibility(View.GONE);
		        }
		    }

		    class VoiceStopCallback implements VoiceManager.StopCallback {
		        final VoiceClickListener clickListener;

		        VoiceStopCallback(
		                VoiceClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public void onStop() {
		            this.clickListener.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.playingIcon.setVisibility(View.GONE);
		        }
		    }
		}
	}

	/**
	 * 音频列表适配器
	 */
	public class AudioListAdapter extends BaseAdapter {
		/**
		 * Clips of one message. The list is the chat's own attachment list, so isSelected flags
		 * set here stay on those AudioFile objects.
		 */
		private ArrayList<AudioFile> audios;
		private int pxSize;
		/**
		 * Row type of the owning message: 0 (own) uses the speech style and the left animation,
		 * and any other type uses the audio style and the right animation.
		 */
		private int type;
		/**
		 * Index of the owning message in chats, used by the long-press menu.
		 */
		private int mPosition;
		final PrivateChatActivity activity = PrivateChatActivity.this;

		static ArrayList<AudioFile> getAudios(AudioListAdapter adapter) {
			return adapter.audios;
		}

		static int getDirection(AudioListAdapter adapter) {
			return adapter.type;
		}

		/**
		 * 构造方法
		 * 
		 * @param position
		 *            当前消息位于列表中的索引
		 */
		public AudioListAdapter(Context context, ArrayList<AudioFile> audios,
				int type, int position) {
			this.audios = audios;
			// Each clip row is a fixed 27 dp high, and its width comes from getAudioCellWidth.
			this.pxSize = getDisplayUtil(PrivateChatActivity.this).dpToPx(context, 27.0F);
			this.type = type;
			this.mPosition = position;
		}

		public class AudioItemHolder {

			RelativeLayout container;
			ImageView idleIcon;
			ImageView playingIcon;
			TextView durationText;

		}

		@Override
		public int getCount() {

			return audios != null ? audios.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return audios != null ? audios.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final AudioItemHolder holder;
			if (convertView == null) {
				holder = new AudioItemHolder();
				convertView = View
						.inflate(getApplicationContext(), R.layout.item_audio_chat,
								null);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.rl_audio);
				holder.idleIcon = (ImageView) convertView
						.findViewById(R.id.iv_audio);
				holder.playingIcon = (ImageView) convertView
						.findViewById(R.id.iv_audio_);
				holder.durationText = (TextView) convertView
						.findViewById(R.id.tv_audio_time);
				convertView.setTag(holder);
			} else {
				holder = (AudioItemHolder) convertView.getTag();
			}

			// 设置布局宽度
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getAudioCellWidth(PrivateChatActivity.this), pxSize);
			holder.container.setLayoutParams(layoutParams);

			// 设置声音消息气泡样式
			if (type == 0) {
				holder.container.setBackground(getResources().getDrawable(
						R.drawable.no_border));
				holder.idleIcon.setBackground(getResources().getDrawable(
						R.drawable.speech));
				holder.playingIcon.setBackground(getResources().getDrawable(
						R.drawable.speech));
				holder.durationText.setTextColor(Color.parseColor("#3D7004"));

			} else {
				holder.container.setBackground(getResources().getDrawable(
						R.drawable.bg_audio));
				holder.idleIcon.setBackground(getResources().getDrawable(
						R.drawable.audio));
				holder.playingIcon.setBackground(getResources().getDrawable(
						R.drawable.audio));
				holder.durationText.setTextColor(Color.parseColor("#B4B2B2"));
			}

			// Duration label in seconds followed by a double quote.
			if (audios != null && audios.get(position) != null) {
				holder.durationText.setText(audios.get(position).audioTime
						+ "\"");

			}
			// 播放动画
			if (audios.get(position).isSelected) {
				VoiceManager.getInstance(getApplicationContext()).play(
						getApplicationContext(), audios.get(position).urlHttp,
						new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								holder.idleIcon.setVisibility(View.GONE);
								holder.playingIcon.setVisibility(View.VISIBLE);
								if (type == 0) {
									startLeftVoiceAnim(PrivateChatActivity.this, holder.playingIcon);
								} else {
									startRightVoiceAnim(PrivateChatActivity.this, holder.playingIcon);
								}
							}
						},
						new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								holder.idleIcon.setVisibility(View.VISIBLE);
								holder.playingIcon.setVisibility(View.GONE);
								return true;
							}
						},
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								holder.idleIcon.setVisibility(View.VISIBLE);
								holder.playingIcon.setVisibility(View.GONE);

								// 播放完后调用
								for (int i = 0; i < audios.size(); i++) {
									audios.get(i).isSelected = false;
								}
								// The last clip flags nothing, so the chain stops there.
								if (position < audios.size() - 1) {
									audios.get(position + 1).isSelected = true;
									notifyDataSetChanged();
								}
							}
						}, new VoiceManager.StopCallback() {
							@Override
							public void onStop() {
								holder.idleIcon.setVisibility(View.VISIBLE);
								holder.playingIcon.setVisibility(View.GONE);
							}
						});
				audios.get(position).isSelected = false;
			}
			holder.container.setOnClickListener(new AudioClickListener(this,
					position, holder));
			// 声音条长按拦截
			holder.container.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// A long press on a clip opens the owning message's menu; link messages
					// (messageType 2) get none.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(mPosition)).messageType != 2) {
						String content = ((PrivateChat) getChatMessages(PrivateChatActivity.this)
								.get(mPosition)).noteText;
						if (content != null && !content.trim().equals("")) {
							showMessageMenu(PrivateChatActivity.this, mPosition, true, "chat");
						} else {
							showMessageMenu(PrivateChatActivity.this, mPosition, false, "chat");
						}
					}
					return true;
				}
			});

			return convertView;
		}


		/**
		 * Tapping a clip plays it through VoiceManager; completion flags the next clip and starts
		 * the chain described in getView.
		 */
		class AudioClickListener implements View.OnClickListener {
		    final PrivateChatActivity.AudioListAdapter.AudioItemHolder holder;
		    final PrivateChatActivity.AudioListAdapter adapter;
		    final int position;

		    AudioClickListener(
		            PrivateChatActivity.AudioListAdapter audioListAdapter, int position, PrivateChatActivity.AudioListAdapter.AudioItemHolder holder) {
		        this.adapter = audioListAdapter;
		        this.position = position;
		        this.holder = holder;
		    }

		    @Override
		    public void onClick(View v) {
		        VoiceManager.getInstance(this.adapter.activity.getApplicationContext()).play(this.adapter.activity.getApplicationContext(), ((AudioFile) PrivateChatActivity.AudioListAdapter.getAudios(this.adapter).get(this.position)).urlHttp, new AudioPreparedListener(this), new AudioErrorListener(this), new AudioCompletionListener(this), new AudioStopCallback(this));
		    }

		    class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
		        final AudioClickListener clickListener;

		        AudioPreparedListener(
		                AudioClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public void onPrepared(MediaPlayer mp) {
		            this.clickListener.holder.idleIcon.setVisibility(View.GONE);
		            this.clickListener.holder.playingIcon.setVisibility(View.VISIBLE);
		            if (PrivateChatActivity.AudioListAdapter.getDirection(this.clickListener.adapter) == 0) {
		                PrivateChatActivity.startLeftVoiceAnim(this.clickListener.adapter.activity, this.clickListener.holder.playingIcon);
		            } else {
		                PrivateChatActivity.startRightVoiceAnim(this.clickListener.adapter.activity, this.clickListener.holder.playingIcon);
		            }
		        }
		    }

		    class AudioErrorListener implements MediaPlayer.OnErrorListener {
		        final AudioClickListener clickListener;

		        AudioErrorListener(
		                AudioClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public boolean onError(MediaPlayer mp, int what, int extra) {
		            this.clickListener.holder.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.holder.playingIcon.setVisibility(View.GONE);
		            return true;
		        }
		    }

		    class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
		        final AudioClickListener clickListener;

		        AudioCompletionListener(
		                AudioClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public void onCompletion(MediaPlayer mp) {
		            int i;
		            this.clickListener.holder.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.holder.playingIcon.setVisibility(View.GONE);
		            // Every flag is cleared first, so at most the one next clip ends up flagged.
		            for (i = 0; i < PrivateChatActivity.AudioListAdapter.getAudios(this.clickListener.adapter).size(); i++) {
		                ((AudioFile) PrivateChatActivity.AudioListAdapter.getAudios(this.clickListener.adapter).get(i)).isSelected = false;
		            }
		            // Select the next audio in the list once this one has finished
		            if (this.clickListener.position < PrivateChatActivity.AudioListAdapter.getAudios(this.clickListener.adapter).size() - 1) {
		                ((AudioFile) PrivateChatActivity.AudioListAdapter.getAudios(this.clickListener.adapter).get(this.clickListener.position + 1)).isSelected = true;
		                this.clickListener.adapter.notifyDataSetChanged();
		            }
		        }
		    }

		    class AudioStopCallback implements VoiceManager.StopCallback {
		        final AudioClickListener clickListener;

		        AudioStopCallback(
		                AudioClickListener clickListener) {
		            this.clickListener = clickListener;
		        }

		        @Override
		        public void onStop() {
		            this.clickListener.holder.idleIcon.setVisibility(View.VISIBLE);
		            this.clickListener.holder.playingIcon.setVisibility(View.GONE);
		        }
		    }
		}
	}

	/**
	 * 图片列表适配器
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<ImageFile> images;
		private int mPosition;

		/**
		 * 构造方法
		 * 
		 * @param position
		 *            当前消息位于列表中的索引
		 */
		public ImageGridAdapter(Context context, ArrayList<ImageFile> images,
				int position) {
			this.context = context;
			this.images = images;
			this.mPosition = position;
		}

		@Override
		public int getCount() {

			return images != null ? images.size() : 0;

		}

		@Override
		public Object getItem(int position) {

			return images != null ? images.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageGridHolder holder = null;

			if (convertView == null) {
				holder = new ImageGridHolder();
				convertView = View.inflate(context, R.layout.noteimgitem, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_memo_pic);
				convertView.setTag(holder);
			} else {
				holder = (ImageGridHolder) convertView.getTag();
			}

			// Cells are squares of imageCellSize, cropped to fill.
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams layoutParams =
					new LinearLayout.LayoutParams(getImageCellSize(PrivateChatActivity.this),
							getImageCellSize(PrivateChatActivity.this));
			holder.imageView.setLayoutParams(layoutParams);

			if (images.get(position) != null) {
				// originalUrl is the local path of an image picked on this device and is shown as
				// a thumbnail; otherwise the server's small image URL is loaded.
				if (images.get(position).originalUrl != null
						&& !images.get(position).originalUrl.equals("")) {
					getFileStorage(PrivateChatActivity.this).displayThumbnail(
							images.get(position).originalUrl, holder.imageView,
							null);
				} else {
					getFileStorage(PrivateChatActivity.this).displayImage(images.get(position).smallUrlHttp,
							holder.imageView);
				}
			}
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Raw screen coordinates of the press become the preview's pivot; returning
					// false lets the click and long click still fire.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setTouchX(PrivateChatActivity.this, (int) event.getRawX());
						setTouchY(PrivateChatActivity.this, (int) event.getRawY());

					}
					return false;
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the preview over this message's images, starting at the tapped one.
					openImagePreview(getTouchX(PrivateChatActivity.this),
							getTouchY(PrivateChatActivity.this), images,
							position);

				}
			});
			// 图片条长按拦截
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Long press on an image opens the owning message's menu, as the clip rows do.
					if (((PrivateChat) getChatMessages(PrivateChatActivity.this).get(mPosition)).messageType != 2) {
						String content = ((PrivateChat) getChatMessages(PrivateChatActivity.this)
								.get(mPosition)).noteText;
						if (content != null && !content.trim().equals("")) {
							showMessageMenu(PrivateChatActivity.this, mPosition, true, "chat");
						} else {
							showMessageMenu(PrivateChatActivity.this, mPosition, false, "chat");
						}
					}
					return true;
				}
			});

			return convertView;
		}

		public class ImageGridHolder {
			// 图片
			ImageView imageView;
		}

	}

	/**
	 * Pages of the big-picture pager, built up front by openImagePreview; the list index equals
	 * the image index.
	 */
	public class FacePagerAdapter extends PagerAdapter {
		ArrayList<ImageFile> images;
		private List<FrameLayout> pageViews;

		public FacePagerAdapter(ArrayList<ImageFile> urls,
				List<FrameLayout> list) {
			this.images = urls;
			this.pageViews = list;
		}

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The destroyed page is replaced in the list with a new cell (hidden spinner,
			// "loading" tag) at the same index, so a page that comes back starts fresh.
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createPageView(PrivateChatActivity.this,
					getTouchX(PrivateChatActivity.this), getTouchY(PrivateChatActivity.this)));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Image source order: a local originalUrl as a thumbnail, then a downloaded original
			// from the oimage directory, then the server's big image. Each load hides the page's
			// spinner when its bitmap arrives.
			if (images.get(position).originalUrl != null
					&& !images.get(position).originalUrl.equals("")) {
				getFileStorage(PrivateChatActivity.this).displayThumbnail(
						images.get(position).originalUrl,
						(ZoomImageView) pageViews.get(position).getChildAt(0),
						new ImageLoaderHelper.BitmapLoadedListener() {

							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								pageViews.get(position).getChildAt(1)
										.setVisibility(View.GONE);
							}
						});
			} else if (images.get(position).originalImageUrl != null
					&& !images.get(position).originalImageUrl.equals("")) {
				String imgUrl = images.get(position).originalImageUrl;
				String path = StorageUtil.getDirectory(
						getApplicationContext(), "oimage");
				String targetFileName = imgUrl.substring(
						imgUrl.lastIndexOf("/") + 1, imgUrl.length());
				LogUtils.logInfo(getClass(), "原图路径:" + imgUrl);

				final File file = new File(path + targetFileName);
				if (file.exists()) {
					getFileStorage(PrivateChatActivity.this).displayOriginalImage(imgUrl,
							(ZoomImageView) pageViews.get(position)
									.getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {

								@Override
								public void onBitmapLoaded(Bitmap bitmap) {
									pageViews.get(position).getChildAt(1)
											.setVisibility(View.GONE);
								}
							});
					LogUtils.logInfo(getClass(), "....显示原图....");
				} else {
					LogUtils.logInfo(getClass(), "....不是原图....");
					getFileStorage(PrivateChatActivity.this).displayBigImage(
							images.get(position).bigUrlHttp,
							(ZoomImageView) pageViews.get(position)
									.getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {

								@Override
								public void onBitmapLoaded(Bitmap bitmap) {
									pageViews.get(position).getChildAt(1)
											.setVisibility(View.GONE);
								}
							});
				}
			} else {
				LogUtils.logInfo(getClass(), "....没有原图....");
				getFileStorage(PrivateChatActivity.this).displayBigImage(images.get(position).bigUrlHttp,
						(ZoomImageView) pageViews.get(position).getChildAt(0),
						new ImageLoaderHelper.BitmapLoadedListener() {

							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								pageViews.get(position).getChildAt(1)
										.setVisibility(View.GONE);
							}
						});
			}
			// The page view is added and returned itself, which isViewFromObject compares by
			// identity.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);

		}

	}

    /**
     * Handles the key request for a video send. onStart puts the chat in chatsById and the list
     * and resets the pending attachments. A key lets FileUploader2 upload the file, and
     * VideoUploadCallback then submits the message with isDraft true so it is not listed twice.
     * Any failure marks the chat failed with send_status 2.
     */
    class VideoSendCallback implements ImageKeyApi.ImageKeyCallback {
        final PrivateChatActivity activity;
        final PrivateChat chat;
        final String fileName;
        final ImageItem item;

        VideoSendCallback(
                PrivateChatActivity activity, PrivateChat chat, ImageItem item, String fileName) {
            this.activity = activity;
            this.chat = chat;
            this.item = item;
            this.fileName = fileName;
        }

        @Override
        public void onStart() {
            PrivateChatActivity.chatsById.put(this.chat.appTime, this.chat);
            PrivateChatActivity.getChatMessages(this.activity).add(this.chat);
            PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
            PrivateChatActivity.getHandler(this.activity).postDelayed(new VideoSendScrollRunnable(this), 50L);
            if (PrivateChatActivity.getChatMessages(this.activity) == null || PrivateChatActivity.getChatMessages(this.activity).size() <= 0) {
                PrivateChatActivity.getAttachButton(this.activity).setVisibility(View.VISIBLE);
            } else {
                PrivateChatActivity.getAttachButton(this.activity).setVisibility(View.GONE);
            }
            // Clears the input only when the chat carried text.
            if (!this.chat.noteText.equals("")) {
                PrivateChatActivity.getInputEdit(this.activity).setText("");
            }
            PrivateChatActivity.setImageFiles(this.activity, new ArrayList<>());
            PrivateChatActivity.setAudioFiles(this.activity, new ArrayList<>());
            PrivateChatActivity.setPendingVideo(this.activity, null);
        }

        @Override
        public void onResponse(String result) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.optInt("responseStatus") == 0) {
                    LogUtils.logInfo(getClass(), "获取文件key =" + object);
                    JSONArray keyArray = object.optJSONObject("responseData").optJSONArray("imageKeyArray");
                    // The first key entry's fileInfo supplies both values: fileName becomes the
                    // item's key and fileKey its token for the upload.
                    this.item.key = keyArray.optJSONObject(0).optJSONObject("fileInfo").optString("fileName");
                    this.item.token = keyArray.optJSONObject(0).optJSONObject("fileInfo").optString("fileKey");
                    FileUploader2.getInstance().uploadImage(this.item, new VideoUploadCallback(this));
                    return;
                }
                // Any status other than 0 ends the send here, marked failed in the database and in
                // memory.
                LogUtils.logInfo(getClass(), "获取key失败: " + ResponseUtil.getErrorMessage(object));
                ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), "视频上传失败, 请重新上传");
                ContentValues newConValues = new ContentValues();
                newConValues.put("send_status", Integer.valueOf(2));
                new PrivateChatDao(this.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.activity), 0, PrivateChatActivity.getCurrentStudent(this.activity).studentId, newConValues, this.chat.appTime);
                PrivateChatActivity.chatsById.get(this.chat.appTime).sendStatus = 2;
                PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
            } catch (Exception e) {
                // An answer that cannot be read is handled like a refused key.
                LogUtils.logInfo(getClass(), "获取key异常: " + e.getMessage());
                ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), "视频上传失败, 请重新上传");
                ContentValues newConValues = new ContentValues();
                newConValues.put("send_status", Integer.valueOf(2));
                new PrivateChatDao(this.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.activity), 0, PrivateChatActivity.getCurrentStudent(this.activity).studentId, newConValues, this.chat.appTime);
                PrivateChatActivity.chatsById.get(this.chat.appTime).sendStatus = 2;
                PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
            }
        }

        /**
         * On a network error the chat is marked failed in the database and in memory, and the
         * pending attachments are reset.
         */
        @Override
        public void onError() {
            PrivateChatActivity.setImageFiles(this.activity, new ArrayList<>());
            PrivateChatActivity.setAudioFiles(this.activity, new ArrayList<>());
            PrivateChatActivity.setPendingVideo(this.activity, null);
            ContentValues newConValues = new ContentValues();
            newConValues.put("send_status", Integer.valueOf(2));
            new PrivateChatDao(this.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.activity), 0, PrivateChatActivity.getCurrentStudent(this.activity).studentId, newConValues, this.chat.appTime);
            this.chat.sendStatus = 2;
            PrivateChatActivity.getMessageAdapter(this.activity).notifyDataSetChanged();
            ShareNotifier.getInstance().showShortToast(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.no_network));
        }

        class VideoSendScrollRunnable implements Runnable {
            final VideoSendCallback callback;

            VideoSendScrollRunnable(VideoSendCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // Scrolls to the end once the new row is in the list.
                PrivateChatActivity.getMessageListView(this.callback.activity).getRefreshableView().setSelection(PrivateChatActivity.getMessageAdapter(this.callback.activity).getCount());
            }
        }

        class VideoUploadCallback implements FileUploader2.OnResultListener {
            final VideoSendCallback callback;

            VideoUploadCallback(
                    VideoSendCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onResult(boolean success) {
                if (success) {
                    // The uploaded file is described as one entry of fileType "3" with key, name,
                    // size and suffix; "clip.mp4" gives suffix "mp4". The array goes to
                    // sendMessage as teacherPhone.
                    JSONArray noteAudioArray = new JSONArray();
                    try {
                        JSONObject object = new JSONObject();
                        object.put("fileKey", this.callback.item.key);
                        object.put("fileType", "3");
                        object.put("fileName", this.callback.fileName);
                        object.put("fileSize", this.callback.item.videoSize);
                        object.put("fileSuffix", this.callback.fileName.substring(this.callback.fileName.lastIndexOf(".") + 1));
                        noteAudioArray.put(object);
                    } catch (Exception e) {
                    }
                    PrivateChatActivity.callSendMessage(this.callback.activity, this.callback.chat, "", noteAudioArray.toString(), true);
                    return;
                }
                // A failed upload marks the chat failed, like a refused key.
                ShareNotifier.getInstance().showShortToast(this.callback.activity.getApplicationContext(), "视频上传失败, 请重新上传");
                ContentValues newConValues = new ContentValues();
                newConValues.put("send_status", Integer.valueOf(2));
                new PrivateChatDao(this.callback.activity.getApplicationContext()).update(PrivateChatActivity.getUserId(this.callback.activity), 0, PrivateChatActivity.getCurrentStudent(this.callback.activity).studentId, newConValues, this.callback.chat.appTime);
                PrivateChatActivity.chatsById.get(this.callback.chat.appTime).sendStatus = 2;
                PrivateChatActivity.getMessageAdapter(this.callback.activity).notifyDataSetChanged();
            }
        }
    }
}
