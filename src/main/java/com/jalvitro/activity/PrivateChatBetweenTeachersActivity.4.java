package com.jalvitro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.bean.User;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.getdata.DeleteMessage;
import com.jalvitro.getdata.TeacherMessageRequest;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.umeng.analytics.MobclickAgent;

import db.ChatDao;
import app.db.TeacherChatDraftStore;
import app.db.UserDao;
import constants.PermissionConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;

/**
 * Private chat between the signed-in teacher and one other teacher. chatMessages backs the
 * adapter, and the package-level static getters expose private state to callbacks and helper
 * classes.
 */
public class PrivateChatBetweenTeachersActivity extends BaseActivity implements View.OnClickListener {
    private int chatType;
    private int iconSize;
    private ChatAdapter chatAdapter;
    private Bitmap avatarBitmap;

    private final ArrayList<TeacherChat> chatMessages = new ArrayList<>();

    private final AndroidUtils displayUtils = new AndroidUtils();
    private final TimeUtils audioHelper2 = new TimeUtils();
    private View popupView;
    private ViewPager expressionPager;
    private RelativeLayout expressionLayout;
    private RadioGroup dotGroup;
    private RadioGroup bigPicDotGroup;

    Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();
    private String userId;
    private String accessToken;
    private String reportUserName;
    private int maxRecordSeconds = 60;
    private int recordElapsed = 0;
    private boolean animating = false;
    private String draftText = "";
    private int pendingPosition;
    private EmojiPagerAdapter bigPicAdapter;
    private String currentOriginalUrl = "";
    private FileDownloader chatDataCache;
    private TextView downloadOriginalView;
    private EditText chatInputField;
    private ImageView inputTypeIcon;
    private TextView titleBar;
    private AudioFile currentAudio;
    private ArrayList<AudioFile> audioFiles = new ArrayList<>();
    int pageIndex = 1;

    /**
     * Recording is always stopped before the dialog changes. State 2 gets a second dialog update
     * one second later, and every other state gets a single update.
     */
    private void onRecordStateChanged(int stateParam) {
        stopRecording();
        if (stateParam == 2) {
            updateRecordingDialog(0, 4, -1);
            // reset the dialog one second later
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrivateChatBetweenTeachersActivity.refreshRecordingDialog(PrivateChatBetweenTeachersActivity.this, 2, 0, -1L);
                }
            }, 1000);
        } else {
            updateRecordingDialog(2, 0, -1);
        }
        // In every state, the collected audio files and the current audio are dropped.
        if (audioFiles != null && audioFiles.size() > 0) {
            currentAudio = null;
            audioFiles.clear();
        }
    }

    static RadioGroup getDotGroup(PrivateChatBetweenTeachersActivity activity) {
        return activity.dotGroup;
    }

    private void showPermissionDialog() {
        final Dialog permissionDialog = new AlertDialog.Builder(this).create();
        View permissionView = View.inflate(this.getApplicationContext(), R.layout.dialog_check_permission, null);
        permissionView.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks isShowing because an outside touch may already have closed the dialog.
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        });
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, and that would replace a view set earlier.
        Window window = permissionDialog.getWindow();
        window.setContentView(permissionView);
    }

    static RelativeLayout getExpressionLayout(PrivateChatBetweenTeachersActivity activity) {
        return activity.expressionLayout;
    }

    private FrameLayout createBigPicItem(final int touchCoordX, final int touchCoordY) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        FrameLayout frameLayout = new FrameLayout(this.getApplicationContext());
        frameLayout.setLayoutParams(params);
        final ZoomImageView zoomImageView = new ZoomImageView(this);
        zoomImageView.setPicClickCallback(new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {
                // A tap forwards the touch point only while isClick is set. A long press clears
                // isClick, so it blocks later taps.
                if (PrivateChatBetweenTeachersActivity.isRecordingPaused(PrivateChatBetweenTeachersActivity.this) & zoomImageView.isClick) {
                    PrivateChatBetweenTeachersActivity.forwardRecordStatus(PrivateChatBetweenTeachersActivity.this, touchCoordX, touchCoordY);
                }
            }
        });
        zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press acts only once, and returning true consumes the event.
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
                    PrivateChatBetweenTeachersActivity.forwardPendingImage(activity, PrivateChatBetweenTeachersActivity.getReportUserName(activity), bitmap);
                    return true;
                }
                return false;
            }
        });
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
     * Sizes and margins are raw pixels here, so the dot looks smaller on denser screens.
     * createDotIndicator instead converts 6 dp for the size and 10 dp for the margin.
     */
    private RadioButton createIndicatorDot() {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
        params.setMargins(10, 0, 0, 0);
        RadioButton dot = new RadioButton(this.getApplicationContext());
        dot.setLayoutParams(params);
        dot.setBackgroundResource(R.drawable.bg_radiobutton);
        // A null button drawable hides the radio circle, so only the background drawable shows.
        dot.setButtonDrawable(null);
        return dot;
    }

    /**
     * chatType holds the other teacher's id taken from the "tId" extra in initData.
     */
    static int getTeacherId(PrivateChatBetweenTeachersActivity activity) {
        return activity.chatType;
    }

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
     * position identifies the message to the DAO and the server, while sortId is its index in
     * chatMessages and must be valid.
     */
    private void deleteMessage(final int position, final int sortId) {
        // messages that failed to send only exist locally
        if (chatMessages.get(sortId).sendStatus == 2) {
            new ChatDao(getApplicationContext()).deleteChat(userId, position, chatType, chatMessages.get(sortId).appTime);
            chatMessages.remove(sortId);
            chatAdapter.notifyDataSetChanged();
            ShareNotifier.getInstance().showShortToast(this, getResources().getString(R.string.delete_success));
        } else {
            // Messages that were sent are deleted on the server first. The local row and the list
            // entry are removed only when responseStatus is 0. The timestamp is in seconds.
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
     * Shrinks the popup to nothing around the absolute touch point over 500 ms. At the end the
     * popup is hidden and the tab group is emptied.
     */
    private void collapseAnimation(int touchCoordX, int touchCoordY) {
        animating = false;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.ABSOLUTE, touchCoordX, Animation.ABSOLUTE, touchCoordY);
        scaleAnimation.setDuration(500);
        popupView.startAnimation(scaleAnimation);
        // The listener is attached after startAnimation. This still works because the animation
        // begins on the next draw pass.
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

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setClass(this, ImageGridActivity2.class);
        intent.putExtra("size", 0);
        // The picker allows at most 9 items and also offers videos.
        intent.putExtra("max", 9);
        intent.putExtra("isChat", true);
        intent.putExtra("showOriginalButton", true);
        intent.putExtra("showVideos", true);
        // Request codes 2, 29 and 30 tell the picker, camera and file list results apart, so they
        // must stay distinct.
        startActivityForResult(intent, 2);
    }

    static String getUserId(PrivateChatBetweenTeachersActivity activity) {
        return activity.userId;
    }

    private void openCamera() {
        startActivityForResult(new Intent(this, MyCameraActivity.class), 29);
    }

    static TimeUtils getAudioHelper2(PrivateChatBetweenTeachersActivity activity) {
        return activity.audioHelper2;
    }

    private void openFileList() {
        startActivityForResult(new Intent(this, FileListActivity.class), 30);
    }

    static AndroidUtils getDpConverter(PrivateChatBetweenTeachersActivity activity) {
        return activity.displayUtils;
    }

    /**
     * Expects titleBar, chatDataCache, chatInputField and userId to be set before it runs. If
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
                titleBar.setText(reportUserName);
            }
        }
        User user = new UserDao(getApplicationContext()).queryUser(userId);
        if (user != null && user.headerUrl != null) {
            chatDataCache.loadAvatar(user.headerUrl, new FileDownloader.ImageLoadListener() {
                @Override
                public void onLoaded(String str) {
                    // The avatar is replaced only when the downloaded file exists. It is scaled to
                    // a square of getRecordStep on each side and then rounded.
                    if (new File(str).exists()) {
                        PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
                        PrivateChatBetweenTeachersActivity.setAvatarBitmap(activity,
                                PrivateChatBetweenTeachersActivity.getDpConverter(activity).toRoundBitmap(
                                        PrivateChatBetweenTeachersActivity.getAudioHelper(activity).scaleBitmap(BitmapFactory.decodeFile(str),
                                                PrivateChatBetweenTeachersActivity.getRecordStep(activity),
                                                PrivateChatBetweenTeachersActivity.getRecordStep(activity)),
                                        PrivateChatBetweenTeachersActivity.getRecordPeak(activity)));
                    }
                }
            });
        }
        // restore the unsent draft, then drop it from storage
        TeacherChat chatDraft = new TeacherChatDraftStore(getApplicationContext()).queryDraft(userId, chatType);
        if (chatDraft != null) {
            chatInputField.setText(chatDraft.messageText);
            new TeacherChatDraftStore(getApplicationContext()).deleteDraft(userId, chatType);
        }
        // Cached messages are shown first. The server is asked only when a network is connected,
        // starting from request time 0.
        loadLocalMessages(0, 1, 10);
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            requestRemoteMessages(0);
        }
    }

    static View getPopupView(PrivateChatBetweenTeachersActivity activity) {
        return activity.popupView;
    }

    /**
     * Rules: when param1 is 0, the loaded rows replace the list, but only if the query returned
     * rows. When param2 is 1, the rows are put in front and the list is scrolled to the bottom.
     * Any other param2 appends the rows and hides inputTypeIcon. param3 is only passed on to the
     * query.
     */
    private void loadLocalMessages(final int param1, int param2, int param3) {
        final ArrayList<TeacherChat> chats = new ChatDao(getApplicationContext()).queryChats(userId, chatType, param1, param2, param3);
        if (chats != null && chats.size() > 0) {
            if (param1 == 0) {
                chatMessages.clear();
            }
            if (param2 == 1) {
                // Prepending 10 rows to 20 shown ones selects index 10, which is the row that was
                // on top before, so the view does not jump.
                chatMessages.addAll(0, chats);
                chatAdapter.notifyDataSetChanged();
                // Posted with a short delay so the selection runs after the list has taken the
                // data change.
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
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Appending 10 rows to 20 gives size 30, and 30 - 10 = 20 selects the
                        // first new row.
                        PrivateChatBetweenTeachersActivity.getChatListView(PrivateChatBetweenTeachersActivity.this)
                                .getRefreshableView()
                                .setSelection(PrivateChatBetweenTeachersActivity.getChatMessages(PrivateChatBetweenTeachersActivity.this).size() - chats.size());
                    }
                }, 20);
            }
        }
        // This runs even when no rows were loaded.
        if (param2 == 1) {
            scrollToBottom();
        }
        LogUtils.logInfo(getClass(), "请求时间=" + param1 + "获取本地消息，数量=" + (chats == null ? 0 : chats.size()));
    }

    static ViewPager getExpressionPager(PrivateChatBetweenTeachersActivity activity) {
        return activity.expressionPager;
    }

    private void requestRemoteMessages(int requestTime) {
        new TeacherMessageRequest(getApplicationContext())
                .request(userId, accessToken, displayUtils.getVersionName(this), requestTime, chatType, (int) (System.currentTimeMillis() / 1000L),
                        new RemoteMessagesCallback(this, requestTime));
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.teacher_reply_received");
        filter.addAction("com.jalvitro.action.teacher_revoke_chat");
        // Only senders holding BROADCAST_PERMISSION can deliver the reply and revoke actions to
        // this receiver.
        registerReceiver(teacherMessageReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
        super.registerReceivers();
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        // Voice playback and the video player are stopped when the page pauses, so media does not
        // keep playing behind another screen.
        VoiceManager.getInstance(getApplicationContext()).stop();
        VideoPlayerManager.getInstance().release();
    }
}
