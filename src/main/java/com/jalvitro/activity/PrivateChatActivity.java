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

/**
 * Private chat screen for one student. It loads messages from the local database, fetches newer
 * ones from the server, sends text and images, and offers a long-press menu on each message.
 */
public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so one map is shared by every instance of this screen. Its keys stay in ascending
     * Long order.
     */
    static Map<Long, PrivateChat> chatMap = new TreeMap<>();

    /**
     * Reads currentVideoIndex, not a touch coordinate. These static accessors give the callback
     * classes access to private fields.
     */
    static int getTouchY(PrivateChatActivity activity) {
        return activity.currentVideoIndex;
    }

    private String accessToken;
    private String deviceId;
    private int pageNumber;
    private int popupY;
    private TextView titleText;
    private TextView nameText2;
    private int audioMinWidth;
    private PullToRefreshListView messageList;
    private int audioMaxWidth;
    private CheckBox voiceSwitch;
    private TextView sendText;
    private ImageView emojiButton;
    private ImageView moreButton;
    private VideoFile currentVideo;
    private Button talkButton;
    TextView dialogText;
    private ViewPager emojiPager;
    ImageView dialogImage;
    private RadioGroup emojiIndicator;
    private LinearLayout morePanel;
    private TextView pictureText;
    private AudioFile currentAudio;
    private TextView cameraText;
    private TextView videoText;
    private TextView fileText;
    private ImageView attachButton;
    private ViewPager expressionPager;
    private RadioGroup expressionIndicator;
    private TextView expressionTitle;
    private ExpressionPagerAdapter expressionAdapter;
    private int previewIndex;
    private int currentVideoIndex;
    private int currentBigPicIndex;
    private ChatAdapter messageAdapter;
    private FileDownloader fileDownloader;
    private FileDownloader imageLoader;
    private PopupWindowHelper popupWindowHelper;
    private int avatarSize;
    private int avatarRadius;
    private Bitmap avatarBitmap;
    private String schoolId;
    private ArrayList<PrivateChat> chats = new ArrayList<>();
    private AndroidUtils deviceInfoHelper = new AndroidUtils();
    private ImageCompressor databaseHelper = new ImageCompressor();
    private TimeUtils timeUtils = new TimeUtils();
    private boolean firstLoad = true;
    private boolean loadingMore = false;
    int chatMode = 1;
    private int chatType = 0;
    private boolean isRecording2 = false;
    private String draftText = "";
    private String draftText2 = "";

    /**
     * Merges local rows with earlierChats and trims the result to chatIndex entries. Pull
     * direction 1 prepends to chats, any other value appends.
     */
    private void loadMessages(int requestTime, int pullDirection, ArrayList<com.jalvitro.bean.PrivateChat> earlierChats,
                              final int chatIndex) {
        // Queries the local database, scoped by school, class and student, for the window given by
        // requestTime, pullDirection and chatIndex.
        ArrayList<com.jalvitro.bean.PrivateChat> messages = new PrivateChatDao(getApplicationContext()).getChatList(schoolId,
                student.classId, student.studentId, requestTime, pullDirection, chatIndex);
        if (earlierChats != null && earlierChats.size() > 0) {
            messages.addAll(earlierChats);
            // The merged list is re-sorted because earlierChats can interleave with the database
            // rows in time.
            Collections.sort(messages, new PrivateChatNoteTimeComparator());
            // Only trims when the merge overflows chatIndex. For example, 25 rows with chatIndex
            // 20 drop 5. A chatIndex of 0 or less empties the list.
            if (messages.size() > chatIndex) {
                // Direction 1 drops from the head of the sorted list, any other direction from the
                // tail.
                if (pullDirection == 1) {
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

        if (messages != null && messages.size() > 0) {
            // Attachment fields are always replaced by local lookups keyed by school, student,
            // noteId and appTime. Whatever the rows carried before is overwritten.
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).noteAnnexList.noteAudioUrl = new ChatAudioDao(getApplicationContext())
                        .queryAudioByMessage(schoolId, student.studentId, messages.get(i).noteId, messages.get(i).appTime);
                messages.get(i).noteAnnexList.msgImgUrl = new PrivateChatPicDao(getApplicationContext())
                        .queryMessageImages(schoolId, student.studentId, messages.get(i).noteId, messages.get(i).appTime);
                messages.get(i).noteAnnexList.mp4list = new PrivateChatVideoDao(getApplicationContext())
                        .queryVideos(schoolId, student.studentId, messages.get(i).noteId, messages.get(i).appTime);
                messages.get(i).noteAnnexList.noteFileUrl = new PrivateChatFileStore(getApplicationContext())
                        .queryFileRelations(schoolId, student.studentId, messages.get(i).noteId, messages.get(i).appTime);
            }
            // A requestTime of 0 replaces the whole list instead of extending it.
            if (requestTime == 0) {
                chats.clear();
            }
            if (pullDirection == 1) {
                chats.addAll(0, messages);
                messageAdapter.notifyDataSetChanged();
                // The 20 ms delay gives the list time to take the new data before the selection
                // moves. Selecting messages.size() keeps the row that was at the top before the
                // prepend in view.
                countdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMessageListView(PrivateChatActivity.this).getRefreshableView().setSelection(messages.size());
                    }
                }, 20);
            } else {
                chats.addAll(messages);
                attachButton.setVisibility(View.GONE);
                messageAdapter.notifyDataSetChanged();
                countdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Selection is the list size minus the batch size. For example, 30 rows
                        // after appending 10 selects row 20.
                        getMessageListView(PrivateChatActivity.this).getRefreshableView()
                                .setSelection(getChatMessages(PrivateChatActivity.this).size() - messages.size());
                    }
                }, 20);
            }
        }
        // Runs for direction 1 even when no rows were found locally.
        if (pullDirection == 1) {
            refreshChatList();
        }
        LogUtils.logInfo(getClass(), "请求时间=" + requestTime + "获取本地消息，数量=" + messages.size());
    }

    private void requestMessages(int requestTime) {
        // The callback is given requestTime so the response can be tied to the request that made
        // it.
        new CommentTeacherFetcher(getApplicationContext()).fetchCommentTeacher(schoolId, accessToken,
                deviceInfoHelper.getVersionName(this), requestTime, student.studentId, student.classId,
                new MessagesCallback(this, requestTime));
    }

    Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();

    private void sendTextMessage(final com.jalvitro.bean.PrivateChat privateChat, String content) {
        // The timestamp is whole seconds since the epoch, narrowed to int.
        new ImageKeyApi(this).getImageKey(content, deviceInfoHelper.getVersionName(this),
                (int) (System.currentTimeMillis() / 1000),
                new ImageSendCallback(this, privateChat));
    }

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
        // The leave result is applied locally only after the server answers with responseStatu 0.
        new StudentLeaveSubmitter(context).studentLeaveTeacher(deviceInfoHelper.getVersionName(context),
                (int) (System.currentTimeMillis() / 1000),
                pc.noteId, student.classId, student.studentId, leaveType, new StudentLeaveSubmitter.StudentLeaveCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String errorMessage) {
                        JSONObject object;
                        try {
                            // The response body arrives through onError and is parsed here. A body
                            // that is not JSON falls through to the retry toast.
                            object = new JSONObject(errorMessage);
                            if (object.optInt("responseStatu") == 0) {
                                // Memory, list and database are updated together, so the list and
                                // the stored leave_result agree.
                                pc.leaveType = leaveType;
                                getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("leave_result", leaveType);
                                new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this),
                                        pc.noteId, pc.studentId, contentValues, pc.appTime);
                            } else {
                                // Any other status shows the server's own error message.
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                        ResponseUtil.getErrorMessage(object));
                            }
                        } catch (Exception e) {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.failed_try_again));
                        }
                    }

                    @Override
                    public void onFinish() {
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
            if (intent != null && intent.getAction() != null) {
                if ("com.jalvitro.action.reply_received".equals(intent.getAction())) {
                    // Missing extras default to 0. The list only reacts when both the class id and
                    // the student id match the current student.
                    int xiaoquId = intent.getIntExtra("cId", 0);
                    int studentId = intent.getIntExtra("sId", 0);
                    if (getCurrentStudent(PrivateChatActivity.this).classId == xiaoquId && getCurrentStudent(PrivateChatActivity.this).studentId == studentId) {
                        updateRecordTime(PrivateChatActivity.this, 0);
                    }
                }
            }
        }
    };

    private ArrayList<ImageFile> imageFiles = new ArrayList<>();

    static void setImageFiles(PrivateChatActivity activity, ArrayList arrayList) {
        activity.imageFiles = arrayList;
    }

    private ArrayList<AudioFile> audioFiles = new ArrayList<>();

    static void setAudioFiles(PrivateChatActivity activity, ArrayList arrayList) {
        activity.audioFiles = arrayList;
    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Values 1 to 60 only log while recording. When not recording, they fall through and
            // are ignored, since they are neither at most 0 nor above 100.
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
     * Recording limit in seconds. It matches the 60 used by countdownHandler.
     */
    private int maxRecordSeconds = 60;

    static void setCountdownSeconds(PrivateChatActivity activity, int s) {
        activity.maxRecordSeconds = s;
    }

    private Bitmap bitmap;

    private ImageView voiceButton;

    private Student student;
    private Timer countdownTimer;
    private int audioWidthPerSecond;
    private int audioPosition;
    private int audioItemWidth;

    private ViewGroup rootLayout;
    private AlertDialog dialog;
    private EditText inputEdit;
    private RelativeLayout bottomPanel;
    private View animTarget;

    @SuppressWarnings("deprecation")
    private void launchCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name goes into a static holder so the activity-result handler for request code 3 can
        // find the captured file. The name is the current milliseconds plus ".jpg".
        TempFileHolder.fileName = String.valueOf(System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match the provider declared in the manifest, or
            // getUriForFile throws.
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
        // Request code 3 marks camera results in onActivityResult.
        startActivityForResult(intent, 3);
    }

    static int getAudioWidth(PrivateChatActivity activity) {
        return activity.audioWidthPerSecond;
    }

    private void loadPickedImage(String imagePath) {
        // The bitmap is only built when the loaded path still exists on disk. It is scaled square,
        // then rounded.
        imageLoader.loadAvatar(imagePath, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String imagePath) {
                File file = new File(imagePath);
                if (file.exists()) {
                    Bitmap matrixBitmap = getDatabaseHelper(PrivateChatActivity.this).scaleBitmap(BitmapFactory.decodeFile(imagePath),
                            getPageCount(PrivateChatActivity.this), getPageCount(PrivateChatActivity.this));
                    setProcessedBitmap(PrivateChatActivity.this, getDisplayUtil(PrivateChatActivity.this).toRoundBitmap(matrixBitmap,
                            getPageSize(PrivateChatActivity.this)));
                }
            }
        });
    }

    static void setCapturedBitmap(PrivateChatActivity activity, Bitmap bitmap) {
        activity.bitmap = bitmap;
    }

    static void setPeerName(PrivateChatActivity activity, String deviceId) {
        activity.deviceId = deviceId;
    }

    private void showMessageMenu(final int index, final boolean isPlainText, final String content) {
        // No menu for an index outside chats, for a null entry, or for a message with sendStatus
        // 1.
        if (index >= chats.size() || chats.get(index) == null || chats.get(index).sendStatus == 1) {
            return;
        }
        // noteId is captured now. Each menu action checks that the same index still holds the same
        // noteId, because chats can change while the popup is open.
        final int noteId = chats.get(index).noteId;
        PopupWindow popupWindow = new PopupWindow(getApplicationContext());
        View contentView = View.inflate(getApplicationContext(), R.layout.item_popupwindows_chat, null);
        // Copy and translate apply only to plain text.
        if (isPlainText) {
            contentView.findViewById(R.id.item_copy).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.item_translate).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.item_copy).setVisibility(View.GONE);
            contentView.findViewById(R.id.item_translate).setVisibility(View.GONE);
        }
        // Revoke is offered only for the user's own messages ("我") with sendStatus 0.
        if (chats.get(index).from.equals("我") && chats.get(index).sendStatus == 0) {
            contentView.findViewById(R.id.item_revoke).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.item_revoke).setVisibility(View.GONE);
        }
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
                        // Forwarding a "url" message sends only its urlId. Other kinds send the
                        // whole serialized PrivateChat.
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
                // The offline check returns before dismissing, so the popup stays open when there
                // is no network.
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
                    return;
                }
                try {
                    if (index < getChatMessages(PrivateChatActivity.this).size()
                            && noteId == ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).noteId) {
                        // The boolean passed on is true only for the user's own plain-text
                        // messages.
                        if (isPlainText && ((PrivateChat) getChatMessages(PrivateChatActivity.this).get(index)).from.equals("我")) {
                            updateVolumeState(PrivateChatActivity.this, noteId, index, true);
                        } else {
                            updateVolumeState(PrivateChatActivity.this, noteId, index, false);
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
                        // Deletion goes through a confirmation with the "confirm delete" text
                        // instead of removing the message at once.
                        updateRecordState(PrivateChatActivity.this, getResources().getString(R.string.confirm_delete), noteId, index);
                    }
                } catch (Exception ignored) {

                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Without a background drawable, outside touches do not dismiss the popup on older Android
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup is focusable with the input method allowed, so the soft keyboard state is kept
        // while it shows.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(contentView);
        // Positioned at absolute window coordinates held in pageNumber and popupY.
        popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, pageNumber, popupY);
        // update() is not called on API 24, where Android 7.0 misplaces a popup re-laid out after
        // showAtLocation.
        if (Build.VERSION.SDK_INT != 24) {
            popupWindow.update();
        }
    }

    static AudioFile getCurrentAudio(PrivateChatActivity activity) {
        return activity.currentAudio;
    }

    static void setProcessedBitmap(PrivateChatActivity activity, Bitmap bitmap) {
        activity.avatarBitmap = bitmap;
    }

    /**
     * 语音播放动画
     */
    private void startAudioAnimation(ImageView imageView) {
        // Four frames of 300 ms each, looping, give a 1.2 s cycle until the drawable is stopped or
        // replaced.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio1), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio2), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio3), 300);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio4), 300);
        animationDrawable.setOneShot(false);
        imageView.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
    }

    static void setForwardText(PrivateChatActivity activity, String text) {
        activity.draftText = text;
    }

    static void setCopiedText(PrivateChatActivity activity, String text) {
        activity.draftText2 = text;
    }

    static void setReplyCount(PrivateChatActivity activity, int position) {
        activity.currentBigPicIndex = position;
    }

    static int getAudioPosition(PrivateChatActivity activity) {
        return activity.audioPosition;
    }

    static void setPlaybackIndex(PrivateChatActivity activity, int index) {
        activity.chatType = index;
    }

}
