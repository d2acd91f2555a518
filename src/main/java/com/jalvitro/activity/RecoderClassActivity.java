/*
 * Shows the message list of one class or group and keeps it in step with the local database and
 * the server. `resetRecords` reads the class or group identity from the launching Intent.
 * `loadRecords2` then shows locally stored records and, when needed, calls `loadRecords`, which
 * fetches a page from the server, replaces the stored copy of each record and its picture, audio,
 * video, file and vote relations, and merges the page into the shared `records` list.
 * `RecordAdapter` draws that list in five row layouts chosen by `isTask`. Delete, revoke,
 * cancel-timing, edit results and pulls to refresh all change `records` and then call
 * `notifyDataSetChanged`, and every load ends in `finishListRefresh`. Tapping a thumbnail opens a
 * paged full-screen viewer whose open and close animations pivot on the touch point kept in
 * `pageIndex`/`pageSize`. Lifecycle hooks register a receiver that closes the screen when a group
 * is deleted, and they stop audio and video playback on stop.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.ExamInfo;
import com.jalvitro.bean.Record;
import com.jalvitro.getdata.NoteDeleter;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import app.db.AudioRelationDao;
import app.db.ExamInfoDao;
import app.db.FileRelationDao;
import app.db.PicRelationDao;
import app.db.RecordDao;
import app.db.VideoRelationDao;
import app.db.VoteDao;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.bean.Vote;
import com.jalvitro.getdata.ClassNoticeRequest;
import com.jalvitro.getdata.TeacherInfoUploadApi;
import com.jalvitro.utils.RecordNoteTimeComparator;
import com.jalvitro.utils.RecordTimeComparator;
import app.db.UserDao;
import java.util.ArrayList;
import java.util.Collections;
import android.graphics.drawable.AnimationDrawable;
import android.view.View.OnClickListener;
import android.widget.PopupWindow.OnDismissListener;
import com.jalvitro.getdata.RecallMessageApi;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.utils.SocialShareHelper;
import app.notice.NoticeMessages;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.getdata.UndoParentSender;
import com.jalvitro.utils.PhoneFormatter;
import app.db.ClassDao;
import app.db.ReadStatusDao;
import constants.StorageUtil;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import com.jalvitro.videoplayer.VideoPlayerManager;
import constants.PermissionConstants;
import java.util.List;
import android.widget.TableLayout;
import com.jalvitro.bean.RecoderReadStatus;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.RecordReadDialogHelper;
import com.jalvitro.utils.TableFiller;
import com.jalvitro.videoplayer.ImageCache;
import com.jalvitro.videoplayer.MyVideoPlayer;
import constants.FileIconMapper;
import app.media.FrameListener;
import android.media.MediaPlayer;
import androidx.viewpager.widget.PagerAdapter;
import com.jalvitro.bean.AudioFile;

/**
 * Handles clicks for the back button, the title's right button and the send button, which
 * `initViews` wires to `this`. The many static accessors below give the inner adapters and
 * anonymous callbacks access to private state through the class name.
 */
public class RecoderClassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container handed to `shareHelper.showTip` together with `tipView` when the revoke action
     * finds no network connection.
     */
    private RelativeLayout emptyLayout;

    /**
     * Shared by all rows. Every list mutation in this class is followed by `notifyDataSetChanged`
     * on it so the rows redraw.
     */
    private RecordAdapter adapter;
    /**
     * Live list behind `RecordAdapter`, so adapter position equals index here. ListView positions
     * are shifted by the rows above the records (see `offsetValue` in `resetRecords`). The field
     * is final and never null, so the null checks elsewhere always pass and only the size decides.
     */
    private final LinkedList<Record> records = new LinkedList<Record>();// 记录列表

    /**
     * Exam summary row. It is added above the records only when the screen shows a class. Tapping
     * it opens exam results, or first asks for an email when the stored user has none.
     */
    private View headerView;
    private TextView examTimeView,// 考试时间
            examTitleView,// 考试标题
            examReadNumView;// 已读/读取总人数

    /**
     * Overlay shown by `showProgress(1, ...)` while a delete, revoke or cancel request is running.
     * `initViews` makes it consume every touch, so the list underneath cannot be used until
     * `showProgress` with any other state hides it.
     */
    private RelativeLayout layerLayout;
    /**
     * Page indicator dots for the image viewer. `showBigPictures` adds one per image and
     * `closeBigPictures` removes them all when the closing animation ends.
     */
    private RadioGroup radioGroup;
    /**
     * Looked up only in `showBigPictures`, so it stays null until the first thumbnail tap;
     * `onBackPressed` checks for null before using it.
     */
    private View bigPicLayout;
    /**
     * Despite the names, these hold the raw screen X and Y of the last finger-down on a thumbnail,
     * written by `ImageAdapter`'s touch listener. They are the scale pivot for opening and closing
     * the viewer and for pages rebuilt in `destroyItem`.
     */
    private int pageIndex, pageSize;
    /**
     * One popup helper shared by the item action menu and the save-picture menu. Each show calls
     * `reset()` first so the previous content is replaced.
     */
    private PopupWindowHelper actionPopup;
    /**
     * Filled from Intent extras in `resetRecords`; both default to 0 when the extra is missing.
     */
    private int classId, objType;
    /**
     * `type` is the `classOrGroup` extra. Only the exact value "group" selects group behaviour;
     * anything else, null included, is treated as a class. `className2` is the `objName` extra
     * shown as the initial title.
     */
    private String type, className2;
    private TextView loadingText;// 加载更多
    private ProgressBar loadingBar;// 等待条

    /**
     * Text view that receives the no-network tip inside `emptyLayout`.
     */
    private TextView tipView;
    /**
     * Pull-to-refresh list in `Mode.BOTH`: pulling down fetches newer records and pulling up
     * fetches older ones.
     */
    private PullToRefreshListView listView;
    /**
     * Exam summary for the header. It comes from the Intent, or falls back to the newest stored
     * exam for this account and class.
     */
    private ExamInfo examInfo;
    /**
     * Shows the inline warning tip when revoke is attempted offline.
     */
    private final TextTipHelper shareHelper = new TextTipHelper();
    private ViewPager pager;
    private TextView centerTitle;
    /**
     * Empty-state image, visible exactly when `records` is empty after a load, delete or
     * missing-record check.
     */
    private ImageView rightButton,
            coverImage;
    /**
     * Image loader created and initialised in `initViews`. It draws URL previews, thumbnails and
     * the big viewer images.
     */
    private ImageLoaderHelper helper;
    /**
     * Object id from the Intent. It is stamped onto every record fetched from the server and used
     * as part of the local lookup key.
     */
    private int objId;
    /**
     * Account key read from the `userId` preference in `initViews`, defaulting to "". It scopes
     * nearly every DAO call and server request in this class.
     */
    private String classCode;
    /**
     * Downloader used by the save-picture menu when saving the in-memory bitmap to the gallery
     * fails.
     */
    private FileDownloader imageCache;
    /**
     * Helper for dp-to-px conversion, the app version name, screen width, window alpha and saving
     * images.
     */
    private AndroidUtils accountHelper;

    /**
     * Formats the second-based timestamps of rows after they are scaled to milliseconds.
     */
    private TimeUtils configHelper;

    /**
     * Adapter for the current viewer session; `showBigPictures` builds a new one each time.
     */
    private ImagePagerAdapter pagerAdapter;

    /**
     * Controls whether pulling up requests older records. It turns false when an older-records
     * request comes back empty, and nothing in this class sets it back to true.
     */
    private boolean autoRefresh = true;
    /**
     * The floating copy bubble from a long press. At most one is shown: a new long press or a
     * touch scroll removes the old one first.
     */
    ImageView scaleView;

    /**
     * Root of the inflated layout, kept so the copy bubble can be added to and removed from it
     * directly.
     */
    ViewGroup rootView;

    /**
     * Window coordinates of the most recent finger-down, written in `dispatchTouchEvent` before
     * any child sees the event. They place the copy bubble.
     */
    int lastTouchX;
    int lastTouchY;

    /**
     * Emoji lookup used by `PhoneFormatter.buildEmojiText` when row text is drawn.
     */
    Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();

    /**
     * True while the image viewer is open. `showBigPictures` sets it, and `closeBigPictures`
     * clears it before its animation starts. Back presses and taps on a picture only close the
     * viewer while it is true.
     */
    private boolean loading = false;
    /**
     * URL of the big image on the viewer page currently shown. The save-picture menu uses it as
     * the download source.
     */
    private String pendingValue = "";

    private boolean receiverRegistered = false;// 广播是否已注册
    /**
     * Closes this screen when a broadcast with the delete-group action arrives. `onStartHook`
     * registers it with a permission so only senders holding that permission reach it;
     * `releaseResources` unregisters it.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Intents without an action are ignored.
            if (arg1 != null && arg1.getAction() != null) {
                String string = "com.jalvitro.action.delete_group";
                if (string.equals(arg1.getAction())) {
                    finish();
                }
            }
        }
    };

    /**
     * Static bridge so code holding only an instance reference can start the full reload.
     */
    static void callRefreshList(RecoderClassActivity activity) {
        activity.refreshList();
    }

    /**
     * Builds one viewer page: a FrameLayout with the ZoomImageView at child 0 and a ProgressBar at
     * child 1. `showBigPictures` and its page listener read the children by those indexes, so the
     * order must stay. The two int arguments are the pivot for `closeBigPictures`, not list
     * positions.
     */
    private FrameLayout createPictureItem(final int itemIndex, final int columnIndex) {

        // The same centred wrap-content params are used for both children, so the spinner sits
        // over the middle of the image.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setLayoutParams(params);

        final ZoomImageView zoomImage = new ZoomImageView(this);
        zoomImage.setPicClickCallback(new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {
                // A tap closes the viewer only while it is marked open and the image view reports
                // a plain click.
                if (isLoading(RecoderClassActivity.this) & zoomImage.isClick) {
                    closeBigPictures(itemIndex, columnIndex);
                }
            }
        });

        // 长按图片：取出当前位图供保存
        zoomImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Clearing `isClick` makes the tap callback above skip closing while this long
                // press is being handled. When the flag is already false the press is not
                // consumed.
                if (zoomImage.isClick) {
                    zoomImage.isClick = false;
                    Drawable drawable = zoomImage.getDrawable();

                    Bitmap bitmap = null;
                    // The bitmap is taken from a BitmapDrawable directly, or from layer 1 of a
                    // TransitionDrawable. Any other drawable type leaves `bitmap` null, and that
                    // null is passed on to the popup.
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        bitmap = bitmapDrawable.getBitmap();
                    } else if (drawable instanceof TransitionDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1);
                        bitmap = bitmapDrawable.getBitmap();
                    }
                    // `pendingValue` is the big-image URL of the page on screen, so the popup can
                    // fall back to downloading it.
                    showSavePicPopup(pendingValue, bitmap);

                    return true;
                }

                return false;
            }
        });

        // The tag "loading" marks an image not yet shown. Page selection compares the tag with
        // "show" to decide whether the spinner is visible.
        zoomImage.setTag("loading");
        frameLayout.addView(zoomImage);

        // 添加进度条
        ProgressBar progressBar = new ProgressBar(this);
        // The spinner starts hidden; page selection turns it on for pages whose image is not yet
        // shown.
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(params);
        frameLayout.addView(progressBar);
        return frameLayout;
    }

    // 往容器里添加单选框
    private RadioButton createRadioButton() {
        // Makes one 10×10 px page indicator with a 10 px left margin. `showBigPictures` adds one
        // per image, so indicator index matches page index.
        ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(10, 10);
        params.setMargins(10, 0, 0, 0);

        RadioButton radioButton = new RadioButton(getApplicationContext());
        radioButton.setLayoutParams(params);
        radioButton.setBackgroundResource(R.drawable.bg_radiobutton);

        // Removing the default button drawable leaves only the `bg_radiobutton` background to show
        // the checked state.
        radioButton.setButtonDrawable(null);
        return radioButton;
    }

    /**
     * Called from `onActivityResult` when an edited record no longer exists locally. `targetId` is
     * the local database id, not the server `noteID`. Only the first match is removed. For
     * example, if records hold ids [5, 9, 12] and 9 is missing, the list becomes [5, 12]. An id
     * that is not present changes nothing except re-checking the cover.
     */
    private void handleMissingRecord(int targetId) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).id == targetId) {
                records.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        // Shows the empty-state image when the last record is gone and hides it otherwise.
        if (records == null || records.size() == 0) {
            coverImage.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }


    /**
     * 向服务器删除指定Note
     *
     * @param record
     */
    private void deleteRecordFromServer(final Record record) {
        // Deletes a note on the server by its `noteID`. `onStart` shows the blocking overlay.
        // `onResponse` parses the reply and, on `responseStatus` 0, removes the local row, its
        // relations and the list entry. `onFinish` only shows the no-network toast. Only
        // `onResponse` hides the overlay, in its `finally` block.
        new NoteDeleter(getApplicationContext()).deleteNote(classCode, record.noteID + "", new NoteDeleter.NoteDeleteCallback() {

            @Override
            public void onStart() {
                showProgress(1, getResources().getString(R.string.deleting));
            }

            @Override
            @SuppressLint("HandlerLeak")
            public void onResponse(String result) {
                // Starts as the failure text so that any path that does not reach success,
                // including an exception, reports failure.
                String resultMessage = getResources().getString(R.string.delete_failure);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int responseStatus = jsonObject.optInt("responseStatus");
                    if (responseStatus == 0) {// 删除成功
                        resultMessage = getResources().getString(R.string.delete_success);
                        LogUtils.logInfo(getClass(), "删除记录：成功");

                        // Local cleanup uses two keys: the record row, votes, videos and files are
                        // matched by server `noteID` and account, while picture and audio
                        // relations are matched by the local `record.id`. The file relation is
                        // looked up with type "1", the same type used when saving and querying it
                        // elsewhere in this class.
                        new RecordDao(getApplicationContext()).deleteRecord(getClassCode(RecoderClassActivity.this), record.noteID);
                        new PicRelationDao(getApplicationContext()).deleteImageRelations("note_id", record.id);
                        new AudioRelationDao(getApplicationContext()).deleteByNote(record.id);
                        new VoteDao(getApplicationContext()).deleteVotes(getClassCode(RecoderClassActivity.this), record.noteID);
                        new VideoRelationDao(getApplicationContext()).deleteVideoRelations(getClassCode(RecoderClassActivity.this), record.noteID);
                        new FileRelationDao(getApplicationContext()).deleteFileRelation(getClassCode(RecoderClassActivity.this), record.noteID, "1");
                        // 更新当前列表
                        getRecordList(RecoderClassActivity.this).remove(record);
                        // 更新当前显示
                        getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
                        // Same empty-state rule as `handleMissingRecord`, applied after removing
                        // the deleted record.
                        if (getRecordList(RecoderClassActivity.this) != null && getRecordList(RecoderClassActivity.this).size() != 0) {
                            getCoverImage(RecoderClassActivity.this).setVisibility(View.GONE);
                        } else {
                            getCoverImage(RecoderClassActivity.this).setVisibility(View.VISIBLE);
                        }

                    } else {
                        resultMessage = ResponseUtil.getErrorMessage(jsonObject);
                        LogUtils.logInfo(getClass(), "删除记录：失败（" + resultMessage + "）");
                    }

                } catch (Exception e) {
                    // Parse errors and DAO failures are logged and reported through MobclickAgent;
                    // the failure message stays.
                    LogUtils.logInfo(getClass(), "删除记录：异常：" + e.getMessage());
                    // 上报友盟
                    MobclickAgent.reportError(getApplicationContext(), e);
                } finally {
                    // Runs on every outcome, so the overlay set by `onStart` is always hidden and
                    // the result message shown.
                    showProgress(2, resultMessage);
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    // 点击图片，图片缩回
    private void closeBigPictures(int fromX, int fromY) {
        // Reverse of the opening animation in `showBigPictures`: it scales from 1 to 0 over 500 ms
        // around the absolute pivot (`fromX`, `fromY`), the raw screen point of the thumbnail tap.
        // `loading` is cleared first, so back presses and taps during the animation no longer try
        // to close the viewer again.
        loading = false;
        Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, fromY);
        animation.setDuration(500);
        bigPicLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the animation ends the viewer is hidden and its indicators removed.
                // `showBigPictures` adds fresh indicators on every open, so without this clear the
                // dots would pile up across sessions.
                bigPicLayout.setVisibility(View.GONE);
                getRadioGroup(RecoderClassActivity.this).removeAllViews();
            }
        });
    }

    static RecordAdapter getAdapter(RecoderClassActivity activity) {
        return activity.adapter;
    }

    /**
     * Opens the homework editor in "add" mode with a blank Record that carries this screen's class
     * and object identity. Request code 8 shares its result handling with `sendMessage`: the list
     * then loads anything newer than its first record.
     */
    private void openCreateHomework() {
        Record record = new Record();
        record.classId = classId;
        record.objId = objId;
        record.objType = objType;
        record.objName = className2;

        Intent intent = new Intent(RecoderClassActivity.this, CreateHomeworkActivity.class);
        intent.putExtra("what", "add");
        intent.putExtra("record", record);
        startActivityForResult(intent, 8);
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        // Same pattern as `openCreateHomework`, but opens the general message editor. A
        // non-cancelled result with code 8 triggers a newer-records load in `onActivityResult`.
        Record record = new Record();
        record.classId = classId;
        record.objId = objId;
        record.objType = objType;
        record.objName = className2;

        Intent intent = new Intent(RecoderClassActivity.this, CreateRecoderActivity.class);
        intent.putExtra("what", "add");
        intent.putExtra("record", record);
        startActivityForResult(intent, 8);
    }

    /**
     * Chooses the editor by `isTask`. Value 1 opens the homework editor in "update" mode; 5 opens
     * the message editor in "modify_gather_information"; 4 opens it in "modify_vote"; any other
     * value opens it in "update". Request code 7 makes `onActivityResult` treat the returned
     * result code as the local id of the edited record.
     */
    private void editRecord(int recordIndex) {
        Intent intent;
        if (records.get(recordIndex).isTask == 1) {
            intent = new Intent(RecoderClassActivity.this, CreateHomeworkActivity.class);
            intent.putExtra("what", "update");
        } else if (records.get(recordIndex).isTask == 5) {
            intent = new Intent(RecoderClassActivity.this, CreateRecoderActivity.class);
            intent.putExtra("what", "modify_gather_information");
        } else if (records.get(recordIndex).isTask == 4) {
            intent = new Intent(RecoderClassActivity.this, CreateRecoderActivity.class);
            intent.putExtra("what", "modify_vote");
        } else {
            intent = new Intent(RecoderClassActivity.this, CreateRecoderActivity.class);
            intent.putExtra("what", "update");
        }

        intent.putExtra("record", records.get(recordIndex));
        startActivityForResult(intent, 7);
    }

    static boolean isAutoRefresh(RecoderClassActivity activity) {
        return activity.autoRefresh;
    }

    /**
     * `classId` is sent as the `cId` extra expected by the exam results list.
     */
    private void openExamResults() {
        Intent intent = new Intent(this, ExamResultsListActivity.class);
        intent.putExtra("cId", classId);
        startActivity(intent);
    }

    static int getClassId(RecoderClassActivity activity) {
        return activity.classId;
    }

    /**
     * Copies the launching Intent's extras into fields and configures the title, right button,
     * exam header and long-press handler. Any exception thrown here is caught and ignored, and the
     * remaining steps are then skipped.
     */
    private void resetRecords() {

        try {
            Intent intent = getIntent();

            // Missing int extras become 0 and missing strings become null. A null `classOrGroup`
            // takes the class path below.
            classId = intent.getIntExtra("classId", 0);
            objType = intent.getIntExtra("objType", 0);
            type = intent.getStringExtra("classOrGroup");
            objId = intent.getIntExtra("objId", 0);
            className2 = intent.getStringExtra("objName");

            centerTitle.setText(className2);

            // Groups get the member icon and no header. Classes get the settings icon, the exam
            // header added as a selectable list header, and the exam summary.
            if (type != null && type.equals("group")) {
                rightButton.setImageResource(R.drawable.icon_group_member_black);
            } else {
                rightButton.setImageResource(R.drawable.icon_home_set_black);
                listView.getRefreshableView().addHeaderView(headerView, null, true);

                // An exam passed by the caller wins. Otherwise the newest stored exam for this
                // account and class is used, and when none exists the read count is hidden.
                examInfo = (ExamInfo) intent.getSerializableExtra("examInfo");
                if (examInfo == null) {
                    examInfo = new ExamInfoDao(getApplicationContext()).queryLatestExamInfo(classCode, classId);
                }

                if (examInfo != null) {
                    if (examInfo.examinationTime > 0) {
                        // `examinationTime` is in seconds. Multiplying by the long literal `1000l`
                        // keeps the product in long range: 1,600,000,000 s becomes
                        // 1,600,000,000,000 ms, which would overflow an int.
                        examTimeView.setText(new TimeUtils().formatDate(examInfo.examinationTime * 1000l));
                    }
                    if (examInfo.examinationName != null) {
                        examTitleView.setText(examInfo.examinationName);
                    }
                    // With `readNum` 30 and `isRead` 12 the header reads "<read>: 12/30". A zero
                    // or negative `readNum` hides the view.
                    if (examInfo.readNum > 0) {
                        examReadNumView.setText(getResources().getString(R.string.read) + ": " + examInfo.isRead + "/" + examInfo.readNum);
                    } else {
                        examReadNumView.setVisibility(View.GONE);
                    }

                } else {
                    examReadNumView.setVisibility(View.GONE);
                }
            }
            // 列表中排在记录之前的行数
            final int offsetValue = type == null || !type.equals("group") ? 2 : 1;
            // The record index is the list position minus `offsetValue`. For a class, where
            // `offsetValue` is 2, position 2 is `records[0]`, and positions 0 and 1 are ignored.
            // Only records with non-null text get the copy bubble, placed at the last finger-down
            // point. The handler returns true in every case, so header long presses are consumed
            // too.
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, final long id) {
                    if (position >= offsetValue) {
                        final String noteText = ((Record) getRecordList(RecoderClassActivity.this).get(position - offsetValue)).noteText;
                        if (noteText != null) {
                            // Removes the previous bubble before creating a new one, so at most
                            // one is on screen.
                            if (scaleView != null) {
                                getRootView(RecoderClassActivity.this).removeView(scaleView);
                                scaleView = null;
                            }
                            BubbleTipUtil bubbleTipUtil = new BubbleTipUtil(RecoderClassActivity.this);
                            scaleView = bubbleTipUtil.createCopyBubble(lastTouchX, lastTouchY);
                            // 点击气泡复制文本
                            scaleView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Clicking the bubble copies the whole note text to the
                                    // clipboard and removes the bubble.
                                    clipboard.setText(noteText);

                                    getRootView(RecoderClassActivity.this).removeView(scaleView);
                                }
                            });

                            getRootView(RecoderClassActivity.this).addView(scaleView);
                        }
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The accessors below return the live fields themselves, so a caller that changes a returned
     * list or view changes this screen's state.
     */
    static ViewGroup getRootView(RecoderClassActivity activity) {
        return activity.rootView;
    }

    static void callPlayAudioAnimation(RecoderClassActivity activity, ImageView imageView) {
        activity.playAudioAnimation(imageView);
    }

    static String getClassCode(RecoderClassActivity activity) {
        return activity.classCode;
    }

    /**
     * Returns the same LinkedList the adapter draws from, not a copy.
     */
    static LinkedList<Record> getRecordList(RecoderClassActivity activity) {
        return activity.records;
    }

    static AndroidUtils getImageSaver(RecoderClassActivity activity) {
        return activity.accountHelper;
    }

    static TimeUtils getConfigHelper(RecoderClassActivity activity) {
        return activity.configHelper;
    }

    static PullToRefreshListView getListView(RecoderClassActivity activity) {
        return activity.listView;
    }

    static RadioGroup getRadioGroup(RecoderClassActivity activity) {
        return activity.radioGroup;
    }

    /**
     * Returns the stored touch X, which is the viewer pivot, not a page number.
     */
    static int getPageIndex(RecoderClassActivity activity) {
        return activity.pageIndex;
    }

    /**
     * Returns the stored touch Y, which is the viewer pivot, not a page size.
     */
    static int getPageSize(RecoderClassActivity activity) {
        return activity.pageSize;
    }

    static void setPageIndex(RecoderClassActivity activity, int pageIndex) {
        activity.pageIndex = pageIndex;
    }

    static void setPageSize(RecoderClassActivity activity, int pageSize) {
        activity.pageSize = pageSize;
    }

    /**
     * Writes the URL that the save-picture menu will download from.
     */
    static void setCurrentBigUrl(RecoderClassActivity activity, String url) {
        activity.pendingValue = url;
    }

    private View contentView;

    /**
     * Starts empty and is filled from the stored class in `onResumeHook`. It is sent as `cName`
     * when opening the list of homework submitters.
     */
    private String className = "";

    // 获取分类记录
    private void loadRecords(final int pageIndex, final int noteType, final boolean isLoading) {
        // Requests one page from the server with classId, the current Unix time in seconds, the
        // app version, `pageIndex` and `noteType`. `loadRecords2` passes its anchor `noteAddTime`
        // as `pageIndex` and its direction as `noteType` (0 for newer, 1 for older). On success
        // each returned record replaces its stored copy, and the page is merged into `records`.
        // Every outcome ends in `finishListRefresh`.
        new ClassNoticeRequest(RecoderClassActivity.this.getApplicationContext()).requestClassNotice(classId,
                (int) (System.currentTimeMillis() / 1000),
                accountHelper.getVersionName(RecoderClassActivity.this.getApplicationContext()), pageIndex,
                noteType, new ClassNoticeRequest.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        String errorCode = "";
                        try {
                            JSONObject result = new JSONObject(response);
                            // 获取成功
                            if (result.optInt("responseStatus") == 0) {
                                // Gson maps the `responseData` array straight onto Record objects.
                                // If the array is missing, `optJSONArray` returns null, the
                                // `toString` call throws, and the catch block reports a parse
                                // error.
                                ArrayList<Record> recordArray = new Gson().fromJson(
                                        result.optJSONArray("responseData").toString(),
                                        new TypeToken<ArrayList<Record>>() {
                                        }.getType());
                                if (recordArray != null && recordArray.size() > 0) {

                                    // 进行一次排序
                                    if (noteType == 0) {
                                        // The sort depends on direction: newer pages use
                                        // `RecordTimeComparator`, older pages use
                                        // `RecordNoteTimeComparator`, and other `noteType` values
                                        // stay in server order.
                                        Collections.sort(recordArray, new RecordTimeComparator());
                                    } else if (noteType == 1) {
                                        Collections.sort(recordArray, new RecordNoteTimeComparator());
                                    }

                                    // One DAO and one temporary list for the whole page, so the
                                    // page is merged into `records` in one step after the loop.
                                    RecordDao recordDao = new RecordDao(RecoderClassActivity.this.getApplicationContext());
                                    LinkedList<Record> temp = new LinkedList<>();
                                    for (int i = 0; i < recordArray.size(); i++) {

                                        // 删除该条记录关联的图片信息
                                        if (recordDao.hasRecord(getClassCode(RecoderClassActivity.this),
                                                objId, recordArray
                                                .get(i).noteID, recordArray.get(i).objType)) {
                                            // A record already stored for this account, object,
                                            // `noteID` and `objType` is removed together with its
                                            // relations before being re-inserted, so repeated
                                            // fetches do not duplicate rows. Picture and audio
                                            // relations are keyed by the local id found here;
                                            // votes, videos and files by `noteID`.
                                            int noteId = recordDao.queryLocalId(
                                                    recordArray.get(i).noteID,
                                                    objId,
                                                    recordArray.get(i).objType);
                                            new PicRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                    .deleteImageRelations("note_id", noteId);
                                            new AudioRelationDao(RecoderClassActivity.this.getApplicationContext()).deleteByNote(noteId);
                                            new VoteDao(RecoderClassActivity.this.getApplicationContext()).deleteVotes(
                                                    getClassCode(RecoderClassActivity.this), recordArray
                                                    .get(i).noteID);

                                            // 删除视频信息
                                            new VideoRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                    .deleteVideoRelations(getClassCode(RecoderClassActivity.this), recordArray
                                                            .get(i).noteID);

                                            // 删除文件
                                            new FileRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                    .deleteFileRelation(getClassCode(RecoderClassActivity.this),
                                                            recordArray.get(i).noteID, "1");

                                            recordDao.deleteRecord(getClassCode(RecoderClassActivity.this),
                                                    recordArray.get(i).noteID);
                                        }

                                        // Server records are stamped with this screen's object id
                                        // and name before storage, so local queries by `objId`
                                        // find them later.
                                        Record record = recordArray.get(i);
                                        record.objId = objId;
                                        record.objName = className2;

                                        // The returned copy carries the new local id. Relations
                                        // below are saved against `tempRecord.id`, and its
                                        // attachment lists are filled in directly so the row can
                                        // draw them without reading the database again.
                                        Record tempRecord = recordDao.insertRecord(getClassCode(RecoderClassActivity.this), record);

                                        // 转换成功保存图片关联信息
                                        if (record.noteFileUrl != null) {
                                            // 保存记录包含的图片
                                            if (record.noteFileUrl.msgImgUrl != null
                                                    && record.noteFileUrl.msgImgUrl.size() > 0) {
                                                // Picture and audio relations use the lists returned
                                                // by their DAOs. Video, file and vote relations copy
                                                // the server lists as they are.
                                                tempRecord.noteFileUrl.msgImgUrl = new PicRelationDao(
                                                        RecoderClassActivity.this.getApplicationContext())
                                                        .addImageRelations(record.noteFileUrl.msgImgUrl,
                                                                tempRecord.id, 0);
                                            }
                                            // 保存语音文件关联信息
                                            if (record.noteFileUrl.noteAudioUrl != null
                                                    && record.noteFileUrl.noteAudioUrl.size() > 0) {
                                                tempRecord.noteFileUrl.noteAudioUrl = new AudioRelationDao(
                                                        RecoderClassActivity.this.getApplicationContext()).addAudios(
                                                        record.noteFileUrl.noteAudioUrl, tempRecord.id);
                                            }
                                            // 包含视频信息
                                            if (record.noteFileUrl.mp4list != null && record.noteFileUrl.mp4list.size() > 0) {

                                                tempRecord.noteFileUrl.mp4list = record.noteFileUrl.mp4list;
                                                new VideoRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                        .saveVideoRelations(
                                                                getClassCode(RecoderClassActivity.this),
                                                                record.noteID,
                                                                record.noteFileUrl.mp4list);
                                            }

                                            // 包含文件信息
                                            if (record.noteFileUrl.noteFileUrl != null
                                                    && record.noteFileUrl.noteFileUrl.size() > 0){

                                                // Only the first attached file is stored as a
                                                // relation; the in-memory record keeps the full
                                                // list.
                                                tempRecord.noteFileUrl.noteFileUrl = record.noteFileUrl.noteFileUrl;
                                                new FileRelationDao(RecoderClassActivity.this.getApplicationContext())
                                                        .saveFileRelation(getClassCode(RecoderClassActivity.this), record.noteID,
                                                                "1", record.noteFileUrl.noteFileUrl.get(0));
                                            }

                                        }
                                        // 包含投票
                                        if (record.voteInformationArray != null
                                                && record.voteInformationArray.size() > 0) {

                                            tempRecord.voteInformationArray = record.voteInformationArray;
                                            new VoteDao(RecoderClassActivity.this.getApplicationContext()).saveVotes(
                                                    getClassCode(RecoderClassActivity.this),
                                                    record.noteID, record.voteInformationArray);
                                        }

                                        // Order within the page: with sorted [A, B, C], a newer
                                        // page (0) builds temp as [C, B, A] and inserts it at the
                                        // head of `records`, while an older page (1) keeps [A, B,
                                        // C] and appends it at the tail.
                                        if (noteType == 0) {
                                            temp.addFirst(tempRecord);
                                        } else if (noteType == 1) {
                                            temp.add(tempRecord);
                                        }

                                    }
                                    // `pageIndex` 0 means the load was anchored at 0, i.e. a full
                                    // load. Clearing first replaces the locally loaded rows that
                                    // `loadRecords2` already showed instead of adding duplicates.
                                    if(pageIndex == 0){
                                        getRecordList(RecoderClassActivity.this).clear();
                                    }
                                    if (noteType == 0) {

                                        getRecordList(RecoderClassActivity.this).addAll(0, temp);
                                    } else if (noteType == 1) {
                                        getRecordList(RecoderClassActivity.this).addAll(temp);
                                    }

                                } else {
                                    // Marks an empty page so the toast below can run. An empty
                                    // older-records page also turns off further pull-up loading.
                                    errorCode = "\u672a\u83b7\u53d6\u5230\u8bb0\u5f55";
                                    if (noteType == 1) {
                                        autoRefresh = false;
                                    }
                                }
                            } else {
                                // A non-zero status keeps the server's error text, which also
                                // triggers the toast below when the list has rows.
                                errorCode = ResponseUtil.getErrorMessage(result);
                            }
                        } catch (Exception e) {
                            // The same message is used for any exception thrown in parsing or
                            // storage, not only JSON errors.
                            errorCode = "json解析异常";
                            LogUtils.logInfo(RecoderClassActivity.class, "获取班级记录-异常：" + e.getMessage());
                            MobclickAgent.reportError(RecoderClassActivity.this.getApplicationContext(), e);
                        } finally {

                            // Always runs, so the pull indicator and footer spinner end whatever
                            // the result.
                            finishListRefresh(noteType, isLoading);

                            // A toast appears only when an error text is set and the list still
                            // has rows. Older pages get "no more messages", any other direction
                            // gets "this is the newest". With an empty list the cover image is
                            // shown instead.
                            if (!errorCode.equals("") && getRecordList(RecoderClassActivity.this) != null
                                    && getRecordList(RecoderClassActivity.this).size() > 0) {
                                if(noteType == 1) {
                                    ShareNotifier.getInstance().showShortToast(
                                            RecoderClassActivity.this.getApplicationContext(),
                                            getResources().getString(R.string.no_more_msg));
                                } else {
                                    ShareNotifier.getInstance().showShortToast(
                                            RecoderClassActivity.this.getApplicationContext(),
                                            getResources().getString(R.string.this_is_new));
                                }

                            }

                        }

                    }

                    @Override
                    public void onFinish() {

                        // Network failure: the refresh UI is ended without the `isLoading` flag
                        // and the no-network toast is shown.
                        finishListRefresh(noteType, false);
                        ShareNotifier.getInstance().showLongToast(RecoderClassActivity.this,
                                getResources().getString(R.string.no_network));

                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    static String getClassName(RecoderClassActivity activity) {
        return activity.className;
    }

    static ImageLoaderHelper getImageLoaderHelper(RecoderClassActivity activity) {
        return activity.helper;
    }

    // 绘制投票布局
    private void renderVotes(final Activity activity, final int noteId, ArrayList<Vote> votes,
                             LinearLayout layout,final  int sumNums) {
        // Rebuilds the option rows of a vote card on each bind. Each option is a 49 dp tall row
        // with a 7 dp bottom gap; a tinted bar behind it shows `voteNum` relative to `sumNums`,
        // and tapping it opens that option's detail. A null `votes` leaves the layout untouched.
        if (votes != null) {
            // Clears the options left from a recycled row before adding this record's options.
            layout.removeAllViews();
            int vsize = votes.size();
            for (int i = 0; i < vsize; i++) {
                LayoutParams playoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        accountHelper.dpToPx(activity, 49));

                playoutParams.setMargins(0, 0, 0,
                        accountHelper.dpToPx(activity, 7));
                // 外部layout渲染
                RelativeLayout outlinearLayout = new RelativeLayout(activity);
                outlinearLayout.setLayoutParams(playoutParams);
                outlinearLayout.setBackgroundColor(Color.parseColor("#fbfbfb"));

                // 百分比背景
                TextView background = new TextView(activity);
                if(sumNums == 0){
                    // A zero total gets a zero-width bar, which avoids dividing by zero below.
                    background.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
                }else{
                    // Bar width is voteNum × screenWidth / sumNums in integer math. With 3 votes,
                    // a 1080 px screen and a total of 12, the width is 3240 / 12 = 270 px.
                    // Multiplying before dividing keeps small counts from rounding to zero.
                    background.setLayoutParams(new LinearLayout.LayoutParams(votes.get(i).voteNum * accountHelper.getScreenWidth(activity) / sumNums, LayoutParams.MATCH_PARENT));
                }
                background.setBackgroundColor(Color.parseColor("#e3fbee"));


                // 文字说明
                ViewGroup.MarginLayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // The 85 dp right margin keeps the option text clear of the right-aligned count
                // and arrow, and `TruncateAt.END` shortens long text.
                textViewParams.setMargins(accountHelper.dpToPx(activity, 30), 0,
                        accountHelper.dpToPx(activity, 85), 0);
                TextView text = new TextView(activity);
                text.setLayoutParams(textViewParams);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setSingleLine();
                text.setEllipsize(TruncateAt.END);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                text.setTextColor(Color.parseColor("#838383"));
                text.setText(votes.get(i).voteInfo);


                // 说明票数
                RelativeLayout.LayoutParams textViewNumParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                textViewNumParams.setMargins(0, 0,
                        accountHelper.dpToPx(activity, 18), 0);
                // The vote count sits against the right edge with an 18 dp margin, e.g. "3"
                // followed by the ticket label.
                textViewNumParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                TextView textNum = new TextView(activity);
                textNum.setLayoutParams(textViewNumParams);
                textNum.setGravity(Gravity.CENTER_VERTICAL);
                textNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textNum.setTextColor(Color.parseColor("#838383"));
                textNum.setText(votes.get(i).voteNum
                        + getResources().getString(R.string.ticket));

                Drawable drawable = getResources()
                        .getDrawable(
                                R.drawable.class_home_into_the_arrow);

                // Bounds are set explicitly because `setCompoundDrawables` draws a drawable only
                // within the bounds it already has.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                textNum.setCompoundDrawables(null, null, drawable,
                        null);
                textNum.setCompoundDrawablePadding(accountHelper.dpToPx(activity, 15));

                // 数据加载
                outlinearLayout.addView(background);
                outlinearLayout.addView(text);
                outlinearLayout.addView(textNum);
                // Per-option values are copied into finals so each row's listener keeps its own
                // option after the loop moves on.
                final int voteId = votes.get(i).voteId;
                final String voteInfo = votes.get(i).voteInfo;
                // 点击事件
                outlinearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The detail screen receives the option id, the record's `noteID` passed
                        // in by the caller, and the option text.
                        Intent intent = new Intent(RecoderClassActivity.this,
                                VoteDetailActivity.class);
                        intent.putExtra("voteid", voteId);
                        intent.putExtra("noteid", noteId);
                        intent.putExtra("votename", voteInfo);
                        startActivity(intent);
                    }
                });

                // 添加到投票选项中
                layout.addView(outlinearLayout);
            }
        }
    }

    static boolean isLoading(RecoderClassActivity activity) {
        return activity.loading;
    }

    /**
     * Sends only the new email to the teacher-info upload, with every other field empty, stamped
     * with the current Unix time. In this callback interface the server reply arrives in
     * `onError`. Status 0 writes the same time and email into the local user row for this account;
     * any other status shows the server's error.
     */
    private void updateEmail(final String email) {


        // Computed once so the request and the local row carry the same `modify_time`.
        final int modifyTime = (int) (System.currentTimeMillis() / 1000);
        new TeacherInfoUploadApi(getApplicationContext())
                .uploadTeacherInfo(
                        "",
                        modifyTime,
                        "",
                        email,
                        "",
                        "",
                        "",
                        "",
                        "",
                        new TeacherInfoUploadApi.TeacherInfoUploadCallback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(String message) {
                                try {
                                    JSONObject result = new JSONObject(
                                            message);
                                    if (result.optInt("responseStatus") == 0) {


                                        ContentValues values = new ContentValues();
                                        values.put("modify_time", modifyTime);
                                        values.put("email", email);

                                        new UserDao(getApplicationContext()).updateUser(
                                                getClassCode(RecoderClassActivity.this), values);


                                    } else {
                                        ShareNotifier.getInstance()
                                                .showLongToast(
                                                        RecoderClassActivity.this,
                                                        ResponseUtil.getErrorMessage(result));
                                    }
                                } catch (Exception e) {
                                    // An unparsable reply is only logged, and the local user row
                                    // stays unchanged.
                                    LogUtils.logInfo(getClass(), "修改用户信息异常：" + e.getMessage());

                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
    }

    static ImageView getCoverImage(RecoderClassActivity activity) {
        return activity.coverImage;
    }

    private int screenWidth;
    private FileDownloader listHelper;
    private View popupWindowsView;

    /**
     * Builds the action popup for the record at `position`; `isSend` tells the forward screen what
     * kind of content it gets. Three states decide the entries. A pending timed record (isTime 1,
     * timingType 0) allows edit and forward. An unsent record allows edit except for link rows
     * (isTask 2). A sent record allows forward and revoke. Share appears for isTask 5 and 4 in the
     * pending and sent states. Cancel-timing and delete are decided separately below.
     */
    private void showItemMenu(final int position, final String isSend) {


        View view = View.inflate(getApplicationContext(), R.layout.item_popupwindows1, null);
        TextView share = (TextView) view.findViewById(R.id.item_share);
        TextView timingRevoke = (TextView) view.findViewById(R.id.item_recall_timing);
        TextView forbidChat = (TextView) view.findViewById(R.id.item_forward);
        TextView revoke = (TextView) view.findViewById(R.id.item_revoke);
        TextView update = (TextView) view.findViewById(R.id.item_update);
        // Cancel-timing is offered only for timed records that still repeat (`manyDay` > 0).
        // `cancelTiming` sets `manyDay` to 0 on success, which hides the entry next time.
        if (records.get(position).isTime == 1 && records.get(position).manyDay > 0) {
            timingRevoke.setVisibility(View.VISIBLE);
            timingRevoke.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPopup.dismiss();
                    cancelTiming(records.get(position), classId);
                }
            });
        }
        // Pending timed record: revoke is hidden, and edit and forward stay available.
        if (records.get(position).isTime == 1 && records.get(position).timingType == 0) {
            revoke.setVisibility(View.GONE);
            // Form (5) and vote (4) records can share their results, each with a title built from
            // the note text.
            if (records.get(position).isTask == 5) {
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionPopup.dismiss();
                        SocialShareHelper shareUtil = new SocialShareHelper(RecoderClassActivity.this);
                        shareUtil.shareStudentInformation(classCode, classId, records.get(position).noteID,
                                NoticeMessages.collectionResultTitle(RecoderClassActivity.this, classCode, records.get(position).noteText));
                    }
                });
            } else if (records.get(position).isTask == 4) {
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionPopup.dismiss();
                        SocialShareHelper shareUtil = new SocialShareHelper(RecoderClassActivity.this);
                        shareUtil.shareVoteResult(classCode, classId, records.get(position).noteID,
                                NoticeMessages.voteResultTitle(RecoderClassActivity.this, classCode, records.get(position).noteText));
                    }
                });
            }
            update.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing is allowed only while nobody has signed. With `signatureNum` > 0 the
                    // edit is refused and the delete dialog opens with the signed warning, so
                    // confirming deletes the record.
                    boolean canReply = true;
                    String warning = getResources().getString(R.string.reply1);
                    if (records.get(position).signatureNum > 0) {
                        warning = getResources().getString(R.string.signed1);
                        canReply = false;
                    }
                    if (canReply) {
                        editRecord(position);
                    } else {
                        Record item = records.get(position);
                        showDeleteDialog(item, NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(), warning));
                    }
                    actionPopup.dismiss();
                }
            });
            // Forward sends link rows by `urlId` as `id`, and other known kinds as the whole
            // record. An unrecognised `isSend` passes only the type.
            forbidChat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPopup.dismiss();
                    Intent intent = new Intent(RecoderClassActivity.this.getApplicationContext(), SendUrlActivity.class);
                    intent.putExtra("type", isSend);
                    if (isSend.equals("url")) {
                        intent.putExtra("id", records.get(position).urlId);
                    } else if (isSend.equals("note")) {
                        intent.putExtra("record", records.get(position));
                    } else if (isSend.equals("homework")) {
                        intent.putExtra("record", records.get(position));
                    } else if (isSend.equals("information")) {
                        intent.putExtra("record", records.get(position));
                    } else if (isSend.equals("forward_vote")) {
                        intent.putExtra("record", records.get(position));
                    }
                    startActivity(intent);
                }
            });
        } else {
            // Not yet sent to parents: forward and revoke are hidden.
            if (records.get(position).hasSendParent == 0) {
                forbidChat.setVisibility(View.GONE);
                revoke.setVisibility(View.GONE);

                // Link rows (isTask 2) cannot be edited.
                if (records.get(position).isTask == 2) {
                    update.setVisibility(View.GONE);
                } else {
                    update.setVisibility(View.VISIBLE);
                    update.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            boolean canReply = true;
                            String warning = getResources().getString(R.string.reply1);
                            if (records.get(position).signatureNum > 0) {
                                warning = getResources().getString(R.string.signed1);
                                canReply = false;
                            }
                            if (canReply) {
                                editRecord(position);
                            } else {
                                Record item = records.get(position);
                                showDeleteDialog(item, NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(), warning));
                            }
                            actionPopup.dismiss();
                        }
                    });
                }
            } else {
                // Already sent: forward and revoke are offered, and edit is hidden.
                forbidChat.setVisibility(View.VISIBLE);
                revoke.setVisibility(View.VISIBLE);
                update.setVisibility(View.GONE);
                if (records.get(position).isTask == 5) {
                    share.setVisibility(View.VISIBLE);
                    share.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionPopup.dismiss();
                            SocialShareHelper shareUtil = new SocialShareHelper(RecoderClassActivity.this);
                            shareUtil.shareStudentInformation(classCode, classId, records.get(position).noteID,
                                    NoticeMessages.collectionResultTitle(RecoderClassActivity.this, classCode, records.get(position).noteText));
                        }
                    });
                } else if (records.get(position).isTask == 4) {
                    share.setVisibility(View.VISIBLE);
                    share.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionPopup.dismiss();
                            SocialShareHelper shareUtil = new SocialShareHelper(RecoderClassActivity.this);
                            shareUtil.shareVoteResult(classCode, classId, records.get(position).noteID,
                                    NoticeMessages.voteResultTitle(RecoderClassActivity.this, classCode, records.get(position).noteText));
                        }
                    });
                }
                forbidChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionPopup.dismiss();
                        Intent intent = new Intent(RecoderClassActivity.this.getApplicationContext(), SendUrlActivity.class);
                        intent.putExtra("type", isSend);
                        if (isSend.equals("url")) {
                            intent.putExtra("id", records.get(position).urlId);
                        } else if (isSend.equals("note")) {
                            intent.putExtra("record", records.get(position));
                        } else if (isSend.equals("homework")) {
                            intent.putExtra("record", records.get(position));
                        } else if (isSend.equals("information")) {
                            intent.putExtra("record", records.get(position));
                        } else if (isSend.equals("forward_vote")) {
                            intent.putExtra("record", records.get(position));
                        }
                        startActivity(intent);
                    }
                });
                revoke.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Revoke requires a connection. When offline it shows the inline tip and
                        // returns before dismissing, so the popup stays open.
                        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                            shareHelper.showTip(emptyLayout, tipView, getResources().getString(R.string.no_network));
                            return;
                        }
                        revokeRecord(records.get(position));
                        actionPopup.dismiss();
                    }
                });
            }
        }

        // Delete is always offered. Pending timed records get the timed-delete wording, all others
        // the general confirmation, and both go through `showDeleteDialog`.
        View delete = view.findViewById(R.id.item_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (records.get(position).isTime == 1 && records.get(position).timingType == 0) {
                    showDeleteDialog(records.get(position), getResources().getString(R.string.delete_timing_message));
                } else {
                    showDeleteDialog(records.get(position), getResources().getString(R.string.ensure_delete_notify));
                }
                actionPopup.dismiss();
            }
        });
        View cancel = view.findViewById(R.id.item_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
            }
        });

        // The popup content is replaced and shown, and dismissal restores full window opacity.
        actionPopup.reset();
        actionPopup.showAtLocation(view, view, new OnDismissListener() {
            @Override
            public void onDismiss() {
                accountHelper.setWindowAlpha(RecoderClassActivity.this, 1f);
            }
        });

    }


    /**
     * Builds a looping four-frame animation of 300 ms per frame (1.2 s per cycle), sets it as the
     * view's background and starts it immediately. `AudioAdapter` calls this when a clip has been
     * prepared for playback.
     */
    private void playAudioAnimation(ImageView imageView) {
        AnimationDrawable drawable = new AnimationDrawable();

        drawable.addFrame(getResources().getDrawable(R.drawable.audio1), 300);
        drawable.addFrame(getResources().getDrawable(R.drawable.audio2), 300);
        drawable.addFrame(getResources().getDrawable(R.drawable.audio3), 300);
        drawable.addFrame(getResources().getDrawable(R.drawable.audio4), 300);
        drawable.setOneShot(false);
        imageView.setBackgroundDrawable(drawable);

        drawable.start();
    }

    /**
     * 显示或隐藏进度
     *
     * @param state 1：显示；其他：隐藏
     * @param message 提示消息
     */
    private void showProgress(int state, String message) {
        // State 1 shows the blocking overlay and any other state hides it; the state and message
        // also go to ShareNotifier's loading display.
        if (state == 1) {
            layerLayout.setVisibility(View.VISIBLE);
        } else {
            layerLayout.setVisibility(View.GONE);
        }
        ShareNotifier.getInstance().setLoadingState(this, state, message);
    }

    /**
     * 取消定时
     *
     * @param dbRecord 记录
     */
    private void cancelTiming(final Record dbRecord, final int recodeIds) {

        // Cancels the repeat of a timed record, sending its `noteID`, the given id (callers pass
        // `classId`), "1" and the current Unix time. In this callback interface `onSuccess` shows
        // the progress overlay, `onError` carries the server reply, and `onComplete` shows the
        // no-network toast.
        long currentTime = System.currentTimeMillis() / 1000;
        RecallMessageApi recallMessageApi = new RecallMessageApi(this);

        recallMessageApi.recallTimingMessage("" + dbRecord.noteID, recodeIds, "1", (int) currentTime, accountHelper.getVersionName(getApplicationContext()), new RecallMessageApi.RecallMessageCallback() {

            @Override
            public void onError(String response) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    int responseStatus = jSONObject.optInt("responseStatus");
                    // On success the stored `send_times` is zeroed and the in-memory `manyDay` is
                    // set to 0. The row then drops its "repeat N days" text, and the menu stops
                    // offering cancel-timing.
                    if (responseStatus == 0) {
                        ContentValues values = new ContentValues();
                        // 更新发送次数
                        values.put("send_times", 0);
                        RecordDao recordDb = new RecordDao(getApplicationContext());
                        recordDb.updateRecord("id", dbRecord.id + "", values);
                        dbRecord.manyDay = 0;

                        showProgress(2, getResources().getString(R.string.cancellation_succeeded));
                        adapter.notifyDataSetChanged();
                    } else {
                        String message = ResponseUtil.getErrorMessage(jSONObject);
                        // A null or empty server message falls back to the generic cancel-failure
                        // text.
                        if (message != null && !message.equals("")) {
                            showProgress(2, message);
                        } else {
                            showProgress(2, getResources().getString(R.string.cancel_failure));
                        }
                    }
                } catch (Exception e) {
                    showProgress(2, getResources().getString(R.string.cancel_failure));
                }
            }

            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));

            }

            @Override
            public void onSuccess() {
                showProgress(1, getResources().getString(R.string.canceling));
            }

        });
    }
	private View footerView; // 自动刷新标记
	private String pendingContent = "";


	/**
	 * Ends any load. It redraws the list, hides the footer spinner and text, shows or hides the
	 * empty-state image, and posts `onRefreshComplete` 200 ms later. Both arguments are accepted
	 * for the callers' convenience; the steps are the same for every value.
	 */
	private void finishListRefresh(int pages, final boolean sure) {
		adapter.notifyDataSetChanged();
		loadingBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		if (records == null || records.size() == 0) {
			coverImage.setVisibility(View.VISIBLE);
		} else {
			coverImage.setVisibility(View.GONE);
		}
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 200);

	}

	/**
	 * `pages` is the direction (0 newer, 1 older) and `msgId` is the anchor `noteAddTime`, where 0
	 * means a first full load.
	 */
	private void loadRecords2(int pages, int msgId, final boolean sure) {
		// 有网络且不是首次加载时直接取服务端数据
		if (NetworkUtils.isNetworkConnected(this) && msgId > 0) {
			// Online with a real anchor, only the server is asked. The anchor goes in as
			// `loadRecords`' page argument and the direction as its note type.
			loadRecords(msgId, pages, sure);
			LogUtils.logInfo(getClass(), "服务端数据......");
			return;
		}
		// Offline with an anchor, or any first load, reads a page from the local database next to
		// the given anchor and direction.
		LogUtils.logInfo(getClass(), "本地数据......");
		RecordDao queryDao = new RecordDao(getApplicationContext());
		// The stored rows come back without attachments, so each one is filled from the relation
		// tables. Pictures and audio are looked up by local id; videos and files by account and
		// `noteID`.
		ArrayList<Record> lists = queryDao.queryRecordsByClass(classCode, classId, objId, 1, msgId, pages);
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				lists.get(i).noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext())
						.queryImageRelations("note_id", lists.get(i).id);
				lists.get(i).noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext())
						.getAudiosByNote(lists.get(i).id);
				// Votes are loaded only for vote rows (isTask 4), the only rows that read
				// `voteInformationArray`.
				if (lists.get(i).isTask == 4) {
					lists.get(i).voteInformationArray = new VoteDao(getApplicationContext())
							.queryVotes(classCode, lists.get(i).noteID);
				}
				lists.get(i).noteFileUrl.mp4list = new VideoRelationDao(getApplicationContext())
						.getVideos(classCode, lists.get(i).noteID);
				lists.get(i).noteFileUrl.noteFileUrl = new FileRelationDao(getApplicationContext())
						.queryFileRelations(classCode, lists.get(i).noteID, "1");
			}
			// Newer rows with an anchor go to the head one by one, which reverses them: local [X,
			// Y] ahead of old rows [O] gives [Y, X, O].
			if (pages == 0 && msgId != 0) {
				for (int i = 0; i < lists.size(); i++)
					records.addFirst(lists.get(i));
			} else if (pages == 1 || msgId == 0) {
				// Older rows and first loads are appended at the tail in query order.
				records.addAll(lists);
			}
		}
		// Ends the refresh for the local part, so local rows are visible before any server reply
		// arrives.
		finishListRefresh(pages, sure);
		// A first load also asks the server with anchor 0. Its `loadRecords` call then clears the
		// list and refills it with the server page.
		if (msgId == 0) {
			LogUtils.logInfo(getClass(), "服务端数据......");
			loadRecords(msgId, pages, sure);
		}
	}
	/**
	 * Withdraws a record already sent to parents, identified by `noteID` and the flag "0".
	 * `onSuccess` shows the overlay and `onFinish` the no-network toast. `onError` carries the
	 * reply: only `responseStatus` 0 together with `undoStatus` 0 counts as success, and anything
	 * else, including a missing `responseData`, reports failure.
	 */
	private void revokeRecord(final Record record) {
		UndoParentSender sender = new UndoParentSender(this);
		sender.undoSendParent(classCode, record.noteID, "0", new UndoParentSender.UndoParentCallback() {

			@Override
			public void onSuccess() {
				showProgress(1, getResources().getString(R.string.revoking));
			}

			@Override
			public void onError(String err) {
				try {
					JSONObject response = new JSONObject(err);
					int responseStatus = response.optInt("responseStatus");
					if (responseStatus == 0) {
						JSONObject data = response.optJSONObject("responseData");
						if (data != null) {
							int undoStatus = data.optInt("undoStatus");
							// On success the stored `has_send` and `read` are reset and the stored
							// read statuses for the note are deleted. The same fields are reset in
							// memory, so the row goes back to its unsent look with the revoke tag
							// shown and its counters greyed out.
							if (undoStatus == 0) {
								ContentValues values = new ContentValues();
								values.put("has_send", 0);
								values.put("read", 0);
								RecordDao recordDao = new RecordDao(getApplicationContext());
								recordDao.updateRecord("id", "" + record.id, values);
								new ReadStatusDao(getApplicationContext()).deleteReadStatus(classCode,
										record.noteID);
								record.hasSendParent = 0;
								record.read = 0;
								showProgress(2, getResources().getString(R.string.revoke_success));
								adapter.notifyDataSetChanged();
							} else {
								showProgress(2, getResources().getString(R.string.revoke_failed));
							}
						} else {
							showProgress(2, getResources().getString(R.string.revoke_failed));
						}
					} else {
						String errText = ResponseUtil.getErrorMessage(response);
						if (errText != null && !errText.equals("")) {
							showProgress(2, errText);
						} else {
							showProgress(2, getResources().getString(R.string.revoke_failed));
						}
					}
				} catch (Exception e) {
					// Any exception reports failure, hides the overlay and is sent to
					// MobclickAgent.
					showProgress(2, getResources().getString(R.string.revoke_failed));
					MobclickAgent.reportError(getApplicationContext(), e);
				}
			}

			@Override
			public void onFinish() {
				ShareNotifier.getInstance().showLongToast(getApplicationContext(),
						getResources().getString(R.string.no_network));
			}

		});
	}

	/**
	 * Save menu for the picture on screen. It first writes the in-memory bitmap to the gallery;
	 * when that returns false it downloads `path` into the app's picture directory instead. Both
	 * entries dismiss the shared popup.
	 */
	private void showSavePicPopup(final String path, final Bitmap bitmap) {
		View menuView = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
		menuView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ShareNotifier.getInstance().showShortToast(getApplicationContext(),
						getResources().getString(R.string.saving_pic));
				// `bitmap` may be null when the page's drawable was neither a BitmapDrawable nor a
				// TransitionDrawable; see `createPictureItem`.
				if (accountHelper.saveImageToGallery(getApplicationContext(), bitmap)) {
					ShareNotifier.getInstance().showLongToast(getApplicationContext(),
							getResources().getString(R.string.save_pic_success));
				} else {
					imageCache.saveFile(getApplicationContext(), path, StorageUtil.getDirectory(getApplicationContext(),StorageUtil.PIC_DIR),"");
				}
				actionPopup.dismiss();
			}
		});

		menuView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				actionPopup.dismiss();
			}
		});

		actionPopup.reset();
		actionPopup.showAtLocation(menuView, menuView, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				new AndroidUtils().setWindowAlpha(RecoderClassActivity.this, 1.0f);
			}
		});
	}

	/**
	 * Confirmation dialog for deleting `record`, with `content` as its message. Confirm dismisses
	 * the dialog and starts `deleteRecordFromServer`; cancel only dismisses. A touch outside the
	 * dialog also cancels it.
	 */
	private void showDeleteDialog(final Record record, String content) {
		final AlertDialog dialog0 = new AlertDialog.Builder(this).create();
		View contentView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
		TextView contentTxT = (TextView) contentView.findViewById(R.id.tv_dialog_content);
		contentTxT.setText(content);
		TextView cancelBtn = (TextView) contentView.findViewById(R.id.tv_cancle);
		cancelBtn.setText(getResources().getString(R.string.cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog0 != null && dialog0.isShowing()) {
					dialog0.dismiss();
				}
			}
		});
		TextView okBtn = (TextView) contentView.findViewById(R.id.tv_ok);
		okBtn.setText(getResources().getString(R.string.delete));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog0 != null && dialog0.isShowing()) {
					dialog0.dismiss();
				}
				deleteRecordFromServer(record);
			}
		});
		dialog0.setCanceledOnTouchOutside(true);
		dialog0.show();
		Window window = dialog0.getWindow();
		// The custom layout replaces the window's content only after `show()`, once the dialog's
		// window has been created.
		window.setContentView(contentView);
	}

	/**
	 * Asks for an email before opening exam results. Cancel still opens the results. Confirm with
	 * a valid address dismisses the dialog, starts the upload and opens the results 200 ms later.
	 * An invalid address shows a format toast and leaves the dialog open.
	 */
	private void showEmailDialog() {
		final AlertDialog dialog0 = new AlertDialog.Builder(this).create();
		View contentView = View.inflate(this, R.layout.dialog_edit_email, null);
		final EditText email = (EditText) contentView.findViewById(R.id.et_email);
		contentView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog0 != null) {
					dialog0.dismiss();
				}
				openExamResults();
			}
		});
		contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = email.getText().toString();
				if (PhoneFormatter.isValidEmail(content)) {
					if (dialog0 != null) {
						dialog0.dismiss();
					}
					// The upload is asynchronous; the results screen opens 200 ms later without
					// waiting for its reply.
					updateEmail(content);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							openExamResults();
						}
					}, 200);
				} else {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(),
							getResources().getString(R.string.email_format_error));
				}
			}
		});
		// A touch outside does not close this dialog, so the user must choose one of its two
		// buttons.
		dialog0.setCanceledOnTouchOutside(false);
		// An EditText set as the dialog's view before `show()` lets the dialog window accept the
		// soft keyboard. Without it, AlertDialog blocks the input method for the EditText in the
		// layout set afterwards.
		dialog0.setView(new EditText(this));
		dialog0.show();
		Window window = dialog0.getWindow();
		window.setContentView(contentView);
	}

	/**
	 * After an edit, finds the row whose local id equals `lastMsgId` and replaces it with
	 * `record`, filling in attachments from the relation tables. The row then moves to the top:
	 * editing the record at index 3 puts it at index 0 and shifts indexes 0 to 2 down by one. No
	 * match leaves the list unchanged.
	 */
	private void refreshRecord(int lastMsgId, Record record) {
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).id == lastMsgId) {
				record.noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext())
						.queryImageRelations("note_id", lastMsgId);
				record.noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext())
						.getAudiosByNote(lastMsgId);
				if (record.isTask == 4) {
					record.voteInformationArray = new VoteDao(getApplicationContext())
							.queryVotes(classCode, record.noteID);
				}
				record.noteFileUrl.mp4list = new VideoRelationDao(getApplicationContext())
						.getVideos(classCode, record.noteID);
				record.noteFileUrl.noteFileUrl = new FileRelationDao(getApplicationContext())
						.queryFileRelations(classCode, record.noteID, "1");
				// Remove and insert happen inside the loop just before `break`, so changing the
				// list does not disturb the iteration.
				records.remove(i);
				records.add(0, record);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Starts the analytics page under a name that `onPauseHook` ends with the same string. Then
	 * the title and `className` are refreshed from the stored class, replacing the `objName` set
	 * in `resetRecords` when a stored class is found.
	 */
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		ClassBean classBean = new ClassDao(this).findClass(classCode, classId);
		if (classBean != null) {
			className = classBean.className;
			centerTitle.setText(className);
		}
	}

    /**
     * Registers `deleteReceiver` only once. The flag stays true afterwards, so later `onStart`
     * calls do not register it again, and the registration lasts until `releaseResources`.
     */
    @Override
    public void onStartHook() {
        super.onStartHook();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.delete_group");
        if (!receiverRegistered) {
            receiverRegistered = true;
            registerReceiver(deleteReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Leaving the screen stops any voice clip and pauses video, so playback does not continue in
     * the background.
     */
    @Override
    public void onStopHook() {
        super.onStopHook();
        VoiceManager.getInstance(getApplicationContext()).stopPlaying();
        VideoPlayerManager.getInstance().pause();
    }

    /**
     * Full reload: re-read the Intent and header, then do a first load, which shows local rows and
     * then replaces them with the server's page.
     */
    @SuppressLint("HandlerLeak")
    public void refreshList() {
        resetRecords();
        loadRecords2(0, 0, true);
    }

    /**
     * Opens the image viewer at `position` for the given images, scaling from 0 to 1 over 500 ms
     * around the raw touch point. The pivot is stored in `pageIndex`/`pageSize` so back presses
     * and rebuilt pages can reuse it. Each image gets one indicator and one page in matching
     * order. The RadioGroup must start empty, which `closeBigPictures` ensures when its animation
     * ends.
     */
    public void showBigPictures(final int pivotX, final int pivotY, final ArrayList<ImageFile> onlyUrl,
                                final int position) {
        // The touch point is stored again here, so callers that pass a different pivot also close
        // around it.
        this.pageIndex = pivotX;
        this.pageSize = pivotY;
        // Marks the viewer open before the views appear, so taps and back presses treat it as open
        // at once.
        loading = true;
        bigPicLayout = findViewById(R.id.rl_browse_bigpic);
        pager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        final List<FrameLayout> views = new ArrayList<FrameLayout>();
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE,
                pivotX, Animation.ABSOLUTE, pivotY);
        animation.setDuration(500);
        bigPicLayout.startAnimation(animation);
        bigPicLayout.setVisibility(View.VISIBLE);
        // `onlyUrl.size()` decides both the dot count and the page count; an empty list adds none,
        // and the `get(position)` calls below then throw.
        for (int g = 0; g < onlyUrl.size(); g++) {
            radioGroup.addView(createRadioButton());
            views.add(createPictureItem(pivotX, pivotY));
        }
        pagerAdapter = new ImagePagerAdapter(onlyUrl, views);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // On each page change: check the matching dot, reset the page's zoom, remember its big
            // URL for saving, and show the spinner unless the image tag is already "show".
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) getRadioGroup(RecoderClassActivity.this).getChildAt(position)).setChecked(true);
                ((ZoomImageView) ((FrameLayout) views.get(position)).getChildAt(0)).updateMatrix();
                setCurrentBigUrl(RecoderClassActivity.this, onlyUrl.get(position).bigUrlHttp);
                if (((ZoomImageView) ((FrameLayout) views.get(position)).getChildAt(0)).getTag().equals("show")) {
                    ((ProgressBar) ((FrameLayout) views.get(position)).getChildAt(1)).setVisibility(View.GONE);
                }else {
                    ((ProgressBar) ((FrameLayout) views.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // When `position` is 0 the pager is already on that page and no page-selected callback
        // runs. The dot, URL and spinner are therefore set directly below for every starting
        // position.
        pager.setCurrentItem(position);
        if (radioGroup != null && radioGroup.getChildAt(position) != null) {
            ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        }
        pendingValue = onlyUrl.get(position).bigUrlHttp;
        if (((ZoomImageView) ((FrameLayout) views.get(position)).getChildAt(0)).getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) views.get(position)).getChildAt(1)).setVisibility(View.GONE);
        }else {
            ((ProgressBar) ((FrameLayout) views.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records every finger-down position before any child view handles the event, so a later long
     * press can place the copy bubble there. The event is always passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) ev.getX();
            lastTouchY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ignores cancelled results. Code 8 (a new message or homework was created) loads records
     * newer than the first row, or does a full load if the list is empty. Code 7 (a record was
     * edited) receives the edited record's local id as `resultCode`, reloads it, and either
     * removes the row or refreshes it and moves it to the top.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 8:
                if (records == null || records.size() <= 0) {
                    loadRecords2(0, 0, true);
                } else {
                    // The first row's `noteAddTime` is the anchor for newer records, the same
                    // value a pull-down uses.
                    loadRecords2(0, records.getFirst().noteAddTime, true);
                }
                break;
            case 7:
                RecordDao recordDao = new RecordDao(getApplicationContext());
                // A lookup that finds nothing means the record is gone locally, so the row is
                // removed instead of refreshed.
                Record record = recordDao.queryRecordById(resultCode);
                if (record == null) {
                    handleMissingRecord(resultCode);
                } else {
                    refreshRecord(resultCode, record);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes the viewer when it is visible and marked open, using the stored pivot. Otherwise
     * it leaves full-screen video. Only when neither applies does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (bigPicLayout != null && bigPicLayout.getVisibility() == View.VISIBLE && loading) {
            closeBigPictures(pageIndex, pageSize);
        } else if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
            PlayerHolder.getInstance().getCurrentPlayer().toggleFullScreen(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Right title button: a group opens its member list with `groupId`, anything else the class
     * member list with `classId`. Send opens the message editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_title_right:
                // A null type is treated as a class here, as in reportPageView.
                if (type != null && type.equals("group")) {
                    Intent intent = new Intent(this, GroupMembersActivity.class);
                    intent.putExtra("groupId", classId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ClassMemberActivity.class);
                    intent.putExtra("classId", classId);
                    startActivity(intent);
                }
                break;
            case R.id.tv_recoder_class_send_message:
                sendMessage();
                break;
        }
    }

    /**
     * Sets up the screen, then does the first full load. `refreshList` must run last because
     * `resetRecords` and `loadRecords2` use the title, header, list, adapter, cover and spinner
     * views created above.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        super.initViews();
        // The inflated root is kept in `rootView` because the copy bubble is later added to it
        // directly.
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_record_class, null);
        setContentView(rootView);
        // `classCode` must be set before the first load, because every DAO call and request uses
        // it as the account key.
        classCode = PreferenceHelper.getString(this, "userId", "");
        findViewById(R.id.rl_back).setOnClickListener(this);
        centerTitle = (TextView) findViewById(R.id.tv_title_center);
        rightButton = (ImageView) findViewById(R.id.iv_title_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        tipView = (TextView) findViewById(R.id.tv_warning);
        findViewById(R.id.tv_recoder_class_send_message).setOnClickListener(this);
        headerView = View.inflate(this, R.layout.header_recoder_class, null);
        examTimeView= (TextView) headerView.findViewById(R.id.tv_exam_time);
        examTitleView=(TextView) headerView.findViewById(R.id.tv_exam_title);
        examReadNumView=(TextView) headerView.findViewById(R.id.tv_exam_read_num);
        // Tapping the exam header asks for an email first when the stored user is missing or has
        // an empty one; otherwise it opens the results directly.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDao userDao=new UserDao(getApplicationContext());
                User user=userDao.queryUser(getClassCode(RecoderClassActivity.this));
                if (user==null
                        ||user.email==null
                        ||user.email.equals("")){
                    showEmailDialog();
                }else {
                    openExamResults();
                }
            }
        });
        coverImage = (ImageView) findViewById(R.id.iv_no_record_class);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading_message);
        loadingText = (TextView) findViewById(R.id.tv_loading_tip);
        accountHelper = new AndroidUtils();
        configHelper = new TimeUtils();
        helper = new ImageLoaderHelper(getApplicationContext());
        helper.init();
        adapter = new RecordAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.lv_recoder_class);
        listView.setAdapter(adapter);
        // BOTH enables pulling at the top and at the bottom. The two label proxies below set the
        // texts for the start end (true, false) and the bottom end (false, true) separately.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel("下拉刷新");
        proxy.setRefreshingLabel("正在刷新..");
        proxy.setReleaseLabel("放开刷新");
        proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel("上拉加载");
        proxy.setRefreshingLabel("正在加载..");
        proxy.setReleaseLabel("放开加载");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up: when loading more is allowed and records exist, requests direction 1 anchored
                // on the last record's noteAddTime, without a full reset.
                if (isAutoRefresh(RecoderClassActivity.this)) {
                    if (getRecordList(RecoderClassActivity.this) != null && getRecordList(RecoderClassActivity.this).size() > 0) {
                        loadRecords2(1, ((Record) getRecordList(RecoderClassActivity.this).getLast()).noteAddTime, false);
                    } else {
                        // With nothing to load, the refresh is still completed after 200 ms, so
                        // the pull indicator does not stay stuck in its refreshing state.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getListView(RecoderClassActivity.this).onRefreshComplete();
                            }
                        }, 200L);
                    }
                } else {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getListView(RecoderClassActivity.this).onRefreshComplete();
                        }
                    }, 200L);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down: requests direction 0 anchored on the first record's noteAddTime. With an
                // empty list it falls back to a full load from 0.
                if (getRecordList(RecoderClassActivity.this) != null && getRecordList(RecoderClassActivity.this).size() > 0) {
                    // The first row's `noteAddTime` anchors the request for newer records.
                    loadRecords2(0, ((Record) getRecordList(RecoderClassActivity.this).getFirst()).noteAddTime, false);
                } else {
                    loadRecords2(0, 0, true);
                }
            }
        });
        // A finger-driven scroll removes any copy bubble, which would otherwise stay fixed while
        // the rows move under it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (scaleView != null) {
                        getRootView(RecoderClassActivity.this).removeView(scaleView);
                        scaleView = null;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        imageCache = new FileDownloader();
        actionPopup = new PopupWindowHelper(this);
        layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);
        // Returning true consumes every touch on the overlay, which blocks the list while a
        // request is running.
        layerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        refreshList();
    }

    /**
     * `unregisterReceiver` throws when the receiver is not registered, so the call is wrapped and
     * any failure ignored before the video player is released.
     */
    @Override
    public void releaseResources() {
        super.releaseResources();
        try {
            unregisterReceiver(deleteReceiver);
        } catch (Exception e) {
        }
        VideoPlayerManager.getInstance().release();
    }

    /**
     * Ends the analytics page started in `onResumeHook`, under the same name.
     */
    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    /**
     * Logs the page under a group name only when `type` is exactly "group"; null and other values
     * log the class name.
     */
    @Override
    public void reportPageView(Context context) {
        if (type != null && type.equals("group")) {
            PageLogApi.logPage(context, "Group message list");
        } else {
            PageLogApi.logPage(context, "Whole class message list");
        }
    }

    /**
     * Draws `records` in five layouts. `getItemViewType` maps `isTask` 1 to homework (1), 2 to
     * link (2), 5 to form (3), 4 to vote (4), and any other value to a plain note (0).
     * `getViewTypeCount` returns 5 to match, so a recycled row always has the holder type its tag
     * was created with.
     */
    class RecordAdapter extends BaseAdapter {
        final RecoderClassActivity activity = RecoderClassActivity.this;
        @Override
        public int getCount() {
            // `records` is final and never null, so the count is simply its size.
            if (getRecordList(RecoderClassActivity.this) != null) {
                return getRecordList(RecoderClassActivity.this).size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (getRecordList(RecoderClassActivity.this) != null && getRecordList(RecoderClassActivity.this).get(position) != null) {
                return getRecordList(RecoderClassActivity.this).get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the record at call time, so the type always follows the list's current
            // contents.
            if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1) {
                return 1;
            } else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 2) {
                return 2;
            } else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
                return 3;
            } else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4) {
                return 4;
            } else {
                return 0;
            }
        }

		/**
		 * Cached views of a plain note row. In `getView`, the `audio*` fields are bound to the
		 * signature row (which becomes a download row when a file is attached), and the `extra*`
		 * fields to the read-count row.
		 */
		public class NoteHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public TextView contentText2;
			public MyGridView audioGrid;
			public MyGridView imageGridView;
			public MyVideoPlayer videoPlayer;
			public RelativeLayout fileLayout;
			public ImageView coverImage;
			public TextView fileTitle;
			public TextView fileSize;
			public RelativeLayout audioLayout;
			public TextView audioText;
			public TextView audioTime;
			public RelativeLayout extraLayout;
			public TextView extraText;
			public TextView extraTime;
		}

		/**
		 * Cached views of a homework row. `audio*` holds the submission-mode row, `extra*` the
		 * completion row, and `footer*` the read-count row.
		 */
		public class HomeworkHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public TextView contentText2;
			public MyGridView audioGrid;
			public MyGridView imageGridView;
			public RelativeLayout audioLayout;
			public TextView audioText;
			public TextView audioTime;
			public RelativeLayout extraLayout;
			public TextView extraText;
			public TextView extraTime;
			public RelativeLayout footerLayout;
			public TextView footerText;
			public TextView footerTime;
		}

		/**
		 * Cached views of a link row: link title, preview image, short title and the clickable
		 * content area.
		 */
		public class UrlHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public LinearLayout contentLayout;
			public TextView contentText2;
			public ImageView image;
			public TextView shortTitle;
		}

		/**
		 * Cached views of a form row. `formTable` shows the form fields, `completion*` the
		 * completion row, and `extra*` the read-count row.
		 */
		public class InformationHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public TextView contentText2;
			public MyGridView audioGrid;
			public MyGridView imageGridView;
			public TableLayout formTable;
			public TextView detailText;
			public RelativeLayout completionLayout;
			public TextView completionText;
			public TextView completionNum;
			public RelativeLayout extraLayout;
			public TextView extraText;
			public TextView extraTime;
		}

		/**
		 * Cached views of a vote row. `status*` holds the vote mode and total, `detailLayout` the
		 * option bars, `completion*` the participation row, and `footer*` the read-count row.
		 */
		public class GridViewHolder {
			public TextView nameText;
			public TextView time;
			public TextView contentText;
			public RelativeLayout editLayout;
			public TextView contentText2;
			public MyGridView audioGrid;
			public MyGridView imageGridView;
			public TextView statusText;
			public TextView statusTime;
			public LinearLayout detailLayout;
			public RelativeLayout completionLayout;
			public TextView completionText;
			public TextView completionNum;
			public RelativeLayout footerLayout;
			public TextView footerText;
			public TextView footerTime;
		}

		/**
		 * Uses the usual holder pattern: a new row inflates its type's layout and stores the
		 * holder as the tag, while a recycled row takes the holder back from its tag. Click
		 * listeners read `records.get(position)` when clicked, not when bound, so they see later
		 * changes to that record.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HomeworkHolder HomeworkViewHolder = null;
			NoteHolder holder = null;
			GridViewHolder GridViewHolder = null;
			InformationHolder InformationViewHolder = null;
			UrlHolder urlViewHolder = null;
			// The type decides both which holder is created or reused and which binding block runs
			// below.
			int type = getItemViewType(position);
			if (convertView == null) {
				if (type == 0) {
					holder = new NoteHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class, null);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv_teacher_name);
					holder.time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.contentText = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
					holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
					holder.contentText2 = (TextView) convertView.findViewById(R.id.tv_contentText);
					holder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
					holder.imageGridView = (MyGridView) convertView.findViewById(R.id.gv_pictures);
					holder.videoPlayer = (MyVideoPlayer) convertView.findViewById(R.id.videoplayer);
					holder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_file_con);
					holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_recoder_class_file_img);
					holder.fileTitle = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_title);
					holder.fileSize = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_size);
					holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent_sign);
					holder.audioText = (TextView) convertView.findViewById(R.id.tv_parent_sign);
					holder.audioTime = (TextView) convertView.findViewById(R.id.tv_sing_num_);
					holder.extraLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
					holder.extraText = (TextView) convertView.findViewById(R.id.tv_read_tag);
					holder.extraTime = (TextView) convertView.findViewById(R.id.tv_read_num_);
					convertView.setTag(holder);
				} else if (type == 1) {
					HomeworkViewHolder = new HomeworkHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class_homework, null);
					HomeworkViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_teacher_name);
					HomeworkViewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					HomeworkViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
					HomeworkViewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
					HomeworkViewHolder.contentText2 = (TextView) convertView.findViewById(R.id.tv_contentText);
					HomeworkViewHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
					HomeworkViewHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.gv_pictures);
					HomeworkViewHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_homework_type);
					HomeworkViewHolder.audioText = (TextView) convertView.findViewById(R.id.tv_homework_type);
					HomeworkViewHolder.audioTime = (TextView) convertView.findViewById(R.id.tv_homework_detail);
					HomeworkViewHolder.extraLayout = (RelativeLayout) convertView.findViewById(R.id.rl_homework);
					HomeworkViewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_homework);
					HomeworkViewHolder.extraTime = (TextView) convertView.findViewById(R.id.tv_homework_num);
					HomeworkViewHolder.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
					HomeworkViewHolder.footerText = (TextView) convertView.findViewById(R.id.tv_read_tag);
					HomeworkViewHolder.footerTime = (TextView) convertView.findViewById(R.id.tv_read_num_);
					convertView.setTag(HomeworkViewHolder);
				} else if (type == 2) {
					urlViewHolder = new UrlHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class_url, null);
					urlViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_teacher_name);
					urlViewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					urlViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
					urlViewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
					urlViewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_con);
					urlViewHolder.contentText2 = (TextView) convertView.findViewById(R.id.tv_contentText);
					urlViewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
					urlViewHolder.shortTitle = (TextView) convertView.findViewById(R.id.tv_shortTitle);
					convertView.setTag(urlViewHolder);
				} else if (type == 3) {
					InformationViewHolder = new InformationHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class_gatherinformation, null);
					InformationViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_teacher_name);
					InformationViewHolder.time = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_time);
					InformationViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_revoke_tag);
					InformationViewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_gather_information_edit);
					InformationViewHolder.contentText2 = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_content);
					InformationViewHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_class_gather_information_audio);
					InformationViewHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.gv_recoder_class_gather_information_pictures);
					InformationViewHolder.formTable = (TableLayout) convertView.findViewById(R.id.tl_recoder_class_gather_information_form);
					InformationViewHolder.detailText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_detail);
					InformationViewHolder.completionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_gather_information_completion);
					InformationViewHolder.completionText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_completion);
					InformationViewHolder.completionNum = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_completion_num);
					InformationViewHolder.extraLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_gather_information_read_tag);
					InformationViewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_read_tag);
					InformationViewHolder.extraTime = (TextView) convertView.findViewById(R.id.tv_recoder_class_gather_information_read_num);
					convertView.setTag(InformationViewHolder);
				} else if (type == 4) {
					GridViewHolder = new GridViewHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_class_vote, null);
					GridViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_teacher_name);
					GridViewHolder.time = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_time);
					GridViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_revoke_tag);
					GridViewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_vote_edit);
					GridViewHolder.contentText2 = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_content);
					GridViewHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_class_vote_audio);
					GridViewHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.gv_recoder_class_vote_pictures);
					GridViewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_type);
					GridViewHolder.statusTime = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_num);
					GridViewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_recoder_class_vote_detail);
					GridViewHolder.completionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_vote_completion);
					GridViewHolder.completionText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_completion);
					GridViewHolder.completionNum = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_completion_num);
					GridViewHolder.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_vote_read_tag);
					GridViewHolder.footerText = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_read_tag);
					GridViewHolder.footerTime = (TextView) convertView.findViewById(R.id.tv_recoder_class_vote_read_num);
					convertView.setTag(GridViewHolder);
				}
			} else {
				if (type == 0) {
					holder = (NoteHolder) convertView.getTag();
				} else if (type == 1) {
					HomeworkViewHolder = (HomeworkHolder) convertView.getTag();
				} else if (type == 2) {
					urlViewHolder = (UrlHolder) convertView.getTag();
				} else if (type == 3) {
					InformationViewHolder = (InformationHolder) convertView.getTag();
				} else if (type == 4) {
					GridViewHolder = (GridViewHolder) convertView.getTag();
				}
			}

			// Plain note row binding.
			if (type == 0) {
				holder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				// Timed records show their scheduled `timing`. With `manyDay` 3 the text gets the
				// repeat label, "3" and the days label appended. Pending sends (timingType 0) also
				// add the send label and turn green; other timed records and untimed ones are
				// grey. Untimed rows show `noteAddTime`. Both times are in seconds and are
				// multiplied by 1000 as a long.
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1){
					String everyday = "";
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay > 0){
						everyday = getResources().getString(R.string.repeat1) + ((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay + getResources().getString(R.string.days);
					}
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
						holder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday+"  " + getResources().getString(R.string.send));
						holder.time.setTextColor(Color.parseColor("#1E9D59"));
					}else{
						holder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday);
						holder.time.setTextColor(Color.parseColor("#B4B2B2"));
					}
				}else{
					holder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
					holder.time.setTextColor(Color.parseColor("#B4B2B2"));
				}

				// `isMe` 0 marks the user's own record, the only case in which the edit/action
				// menu opens.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					holder.editLayout.setVisibility(View.VISIBLE);
					holder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showItemMenu(position, "note");
						}
					});
				} else {
					holder.editLayout.setVisibility(View.GONE);
				}

				// Read row state: disabled for pending timed sends and unsent records (the unsent
				// ones also show the revoke tag); clickable for sent records.
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1 && ((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
					holder.contentText.setVisibility(View.GONE);
					holder.extraLayout.setEnabled(false);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						holder.contentText.setVisibility(View.VISIBLE);
						holder.extraLayout.setEnabled(false);
					} else {
						holder.contentText.setVisibility(View.GONE);
						holder.extraLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						// Click flow: if the number of read statuses stored locally equals
						// `readNum`, the dialog is built from the local read and unread lists.
						// When some are unread, the server is also asked for their status and the
						// row's `read` count is updated. If the counts differ, the statuses are
						// loaded from the server and the list redrawn.
						holder.extraLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.queryReadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnreadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										// Unread ids are joined with a leading comma and the first
										// comma is then removed: ids 7 and 9 give ",7,9", then
										// "7,9".
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int readNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).read = readNum;
												getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {
											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int readNum) {
										}

										@Override
										public void onLoaded() {
											getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}

				}
				// Text that is blank after trimming hides the text view instead of showing empty
				// space.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText.trim().equals("")) {
					holder.contentText2.setVisibility(View.VISIBLE);
					holder.contentText2.setText(PhoneFormatter.buildEmojiText(RecoderClassActivity.this,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText, emojiMap, holder.contentText2));
				} else {
					holder.contentText2.setVisibility(View.GONE);
				}

				// Each bind creates a new audio grid adapter for the record's clips, replacing the
				// adapter left from a recycled row.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0))) {
					holder.audioGrid.setVisibility(View.VISIBLE);
					holder.audioGrid.setAdapter(new AudioAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl));
				} else {
					holder.audioGrid.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0))) {
					holder.imageGridView.setVisibility(View.VISIBLE);
					holder.imageGridView.setAdapter(new ImageAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl));
				} else {
					holder.imageGridView.setVisibility(View.GONE);
				}
				// Only the first video is shown. A cached frame together with a known non-zero
				// duration lets the player start from the bitmap. Otherwise the player extracts a
				// thumbnail and reports it back for caching, with the row position passed as the
				// flag.
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null
						&& ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.size() > 0){
					holder.videoPlayer.setVisibility(View.VISIBLE);
					Bitmap bitmap = ImageCache.getInstance().getBitmap(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).mp4UrlHttp);
					if (bitmap != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).time != 0) {
						LogUtils.logInfo(getClass(), "图片已经缓存........");
						holder.videoPlayer.prepareWithBitmap(RecoderClassActivity.this, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).mp4UrlHttp,
								bitmap,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).time, false, position);
					} else {
						holder.videoPlayer.prepareWithThumbnail(RecoderClassActivity.this, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).mp4UrlHttp,
								new FrameListener() {
									@Override
									public void onFrame(Bitmap bitmap, int time, int flag) {
										// only cache the frame if this row still shows the same item
										if(flag == position && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.size() > 0){
											ImageCache.getInstance().putBitmap(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).mp4UrlHttp, bitmap);
											((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.mp4list.get(0).time = time;
										}
									}
								}, false, position);
						LogUtils.logInfo(getClass(), "图片还未缓存........");
					}
				}else{
					holder.videoPlayer.setVisibility(View.GONE);
				}

				// Only the first attached file is shown. The signature label becomes the download
				// label, the icon follows the file type, and a missing name or size shows "" and
				// an "unknown" placeholder. Tapping opens the file detail with the file, `noteID`
				// as a string, an empty comment id and message type 1.
				if ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.size() > 0)) {
					holder.fileLayout.setVisibility(View.VISIBLE);
					holder.audioText.setText(getResources().getString(R.string.download));
					holder.coverImage.setImageResource(FileIconMapper.getIconRes(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileType));
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileName != null) {
						holder.fileTitle.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileName);
					} else {
						holder.fileTitle.setText("");
					}
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileSize != null) {
						holder.fileSize.setText("(" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0).fileSize + ")");
					} else {
						holder.fileSize.setText("(未知)");
					}
					holder.fileLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RecoderClassActivity.this, FileDetailActivity.class);
							intent.putExtra("file", ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.get(0));
							intent.putExtra("noteId", "" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
							intent.putExtra("commentId", "");
							intent.putExtra("messageType", 1);
							startActivity(intent);
						}
					});
				} else {
					// Without a file the row shows the signature label again, undoing the download
					// label a recycled row may carry.
					holder.fileLayout.setVisibility(View.GONE);
					holder.audioText.setText(getResources().getString(R.string.signature));
				}

				// Signature row state. Pending timed sends show "- / -" and are disabled. Records
				// with no signing required (`isSignature` 0) or not yet sent are greyed with no
				// count. Otherwise the row shows signatureNum/readNum, e.g. "5/30", and is
				// clickable.
				Drawable drawalbe;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawalbe = getResources().getDrawable(R.drawable.icon_exam_sing);
					holder.audioText.setTextColor(getResources().getColor(R.color.color_838383));
					holder.audioTime.setText("- / -");
					holder.audioLayout.setEnabled(false);

				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isSignature == 0) {
						drawalbe = getResources().getDrawable(R.drawable.icon_exam_unsing);
						holder.audioText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						holder.audioTime.setText("");
						holder.audioLayout.setEnabled(false);
					} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawalbe = getResources().getDrawable(R.drawable.icon_exam_unsing);
						holder.audioText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						holder.audioTime.setText("");
						holder.audioLayout.setEnabled(false);
					} else {
						drawalbe = getResources().getDrawable(R.drawable.icon_exam_sing);
						holder.audioText.setTextColor(getResources().getColor(R.color.color_838383));
						holder.audioTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						holder.audioLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						holder.audioLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.querySignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnsignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									// Mode passed to the status dialog: 4 when a file is attached,
									// 3 for isTask 1, 4 or 5, and 2 otherwise.
									int state;
									if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.size() > 0) {
										state = 4;
									} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
										state = 3;
									} else {
										state = 2;
									}


									// Same flow as the read row, but with signed and unsigned
									// lists; a fetched page updates `signatureNum` instead of
									// `read`.
									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int signNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum = signNum;
												getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {

											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int signNum) {
										}

										@Override
										public void onLoaded() {
											getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}
				// records with an attached file show a download icon instead
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteFileUrl.size() > 0){
					// File rows replace the signature icon with a download icon, greyed when the
					// record is unsent or needs no signing.
					if ((((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) || (((Record) getRecordList(RecoderClassActivity.this).get(position)).isSignature == 0)) {
						drawalbe = getResources().getDrawable(R.drawable.icon_download_gray);
					} else {
						drawalbe = getResources().getDrawable(R.drawable.icon_download);
					}
				}
				// `setCompoundDrawables` draws only within the drawable's existing bounds, so they
				// are set to its minimum size first.
				drawalbe.setBounds(0, 0, drawalbe.getMinimumWidth(), drawalbe.getMinimumHeight());
				holder.audioText.setCompoundDrawables(drawalbe, null, null, null);

				Drawable read;
				// Read-count row: "- / -" for pending timed sends, greyed and empty for unsent
				// records, otherwise "read/readNum", e.g. "12/30".
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					read = getResources().getDrawable(R.drawable.icon_exam_read);
					holder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
					holder.extraTime.setText("- / -");
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						read = getResources().getDrawable(R.drawable.icon_exam_unread);
						holder.extraText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						holder.extraTime.setText("");
					} else {
						read = getResources().getDrawable(R.drawable.icon_exam_read);
						holder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
						holder.extraTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).read + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
					}
				}
				read.setBounds(0, 0, read.getMinimumWidth(), read.getMinimumHeight());
				holder.extraText.setCompoundDrawables(read, null, null, null);

			} else if (type == 1) {// 作业

				// Homework row binding. The time, edit menu and read row follow the same rules as
				// plain notes.
				HomeworkViewHolder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1){
					String everyday = "";
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay > 0){
						everyday = getResources().getString(R.string.repeat1) + ((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay + getResources().getString(R.string.days);
					}
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
						HomeworkViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday+"  " + getResources().getString(R.string.send));
						HomeworkViewHolder.time.setTextColor(Color.parseColor("#1E9D59"));
					}else{
						HomeworkViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday);
						HomeworkViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
					}
				}else{
					HomeworkViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
					HomeworkViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					HomeworkViewHolder.editLayout.setVisibility(View.VISIBLE);
					HomeworkViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showItemMenu(position, "homework");
						}
					});
				} else {
					HomeworkViewHolder.editLayout.setVisibility(View.GONE);
				}
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1 && ((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
					HomeworkViewHolder.contentText.setVisibility(View.GONE);
					HomeworkViewHolder.footerLayout.setEnabled(false);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						HomeworkViewHolder.contentText.setVisibility(View.VISIBLE);
						HomeworkViewHolder.footerLayout.setEnabled(false);
					} else {
						HomeworkViewHolder.contentText.setVisibility(View.GONE);
						HomeworkViewHolder.footerLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						HomeworkViewHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.queryReadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnreadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int readNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).read = readNum;
												getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {
											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int readNum) {
										}

										@Override
										public void onLoaded() {
											getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}


				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText.trim().equals("")) {
					HomeworkViewHolder.contentText2.setVisibility(View.VISIBLE);
					HomeworkViewHolder.contentText2.setText(PhoneFormatter.buildEmojiText(RecoderClassActivity.this,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText, emojiMap, HomeworkViewHolder.contentText2));
				} else {
					HomeworkViewHolder.contentText2.setVisibility(View.GONE);
				}
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0))) {
					HomeworkViewHolder.audioGrid.setVisibility(View.VISIBLE);
					HomeworkViewHolder.audioGrid.setAdapter(new AudioAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl));
				} else {
					HomeworkViewHolder.audioGrid.setVisibility(View.GONE);
				}
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0))) {
					HomeworkViewHolder.imageGridView.setVisibility(View.VISIBLE);
					HomeworkViewHolder.imageGridView.setAdapter(new ImageAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl));
				} else {
					HomeworkViewHolder.imageGridView.setVisibility(View.GONE);
				}

				// Completion row. Pending timed sends show "- / -" and are disabled. `isSignature`
				// 0 shows the no-submission label, greyed. Unsent records are greyed with no
				// count. Otherwise the row shows taskNum/readNum, e.g. "12/30", and is clickable.
				Drawable unread;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					unread = getResources().getDrawable(R.drawable.icon_exam_sing);
					HomeworkViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
					HomeworkViewHolder.extraText.setText(getResources().getString(R.string.completion));
					HomeworkViewHolder.extraTime.setText("- / -");
					HomeworkViewHolder.extraLayout.setEnabled(false);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isSignature == 0) {
						unread = getResources().getDrawable(R.drawable.icon_exam_unsing);
						HomeworkViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						HomeworkViewHolder.extraText.setText(getResources().getString(R.string.no_submit_required));
						HomeworkViewHolder.extraTime.setText("");
						HomeworkViewHolder.extraLayout.setEnabled(false);
					} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						unread = getResources().getDrawable(R.drawable.icon_exam_unsing);
						HomeworkViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						HomeworkViewHolder.extraText.setText(getResources().getString(R.string.completion));
						HomeworkViewHolder.extraTime.setText("");
						HomeworkViewHolder.extraLayout.setEnabled(false);
					} else {
						unread = getResources().getDrawable(R.drawable.icon_exam_sing);
						HomeworkViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
						HomeworkViewHolder.extraText.setText(getResources().getString(R.string.completion));
						HomeworkViewHolder.extraTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).taskNum + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						HomeworkViewHolder.extraLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						HomeworkViewHolder.extraLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.querySignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnsignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									int state;
									// Rows of this type all have `isTask` 1, so this check always
									// gives state 3.
									if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
										state = 3;
									} else {
										state = 2;
									}


									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int signNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum = signNum;
												getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {

											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int signNum) {
										}

										@Override
										public void onLoaded() {
											getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				// Bounds must be set before `setCompoundDrawables`, as in the note row.
				unread.setBounds(0, 0, unread.getMinimumWidth(), unread.getMinimumHeight());
				HomeworkViewHolder.extraText.setCompoundDrawables(unread, null, null, null);

				Drawable read;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					read = getResources().getDrawable(R.drawable.icon_exam_read);
					HomeworkViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_838383));
					HomeworkViewHolder.footerTime.setText("- / -");
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						read = getResources().getDrawable(R.drawable.icon_exam_unread);
						HomeworkViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						HomeworkViewHolder.footerTime.setText("");
					} else {
						read = getResources().getDrawable(R.drawable.icon_exam_read);
						HomeworkViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_838383));
						HomeworkViewHolder.footerTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).read + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
					}
				}
				read.setBounds(0, 0, read.getMinimumWidth(), read.getMinimumHeight());
				HomeworkViewHolder.footerText.setCompoundDrawables(read, null, null, null);

				// `taskMode` 1 shows the original-mode label and hides the submissions link. Mode
				// 2 shows the picture-submission label and any other value the audio-submission
				// label, both with the link visible.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).taskMode == 1) {
					HomeworkViewHolder.audioText.setText(getResources().getString(R.string.original_mode));
					HomeworkViewHolder.audioTime.setVisibility(View.GONE);
				} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).taskMode == 2) {
					HomeworkViewHolder.audioText.setText(getResources().getString(R.string.commit_picture));
					HomeworkViewHolder.audioTime.setVisibility(View.VISIBLE);
				} else {
					HomeworkViewHolder.audioText.setText(getResources().getString(R.string.commit_audio));
					HomeworkViewHolder.audioTime.setVisibility(View.VISIBLE);
				}
				HomeworkViewHolder.audioTime.setOnTouchListener(new ScaleTouchListener());
				// Opens the list of students who submitted, passing the class id, the stored class
				// name and the record's `noteID`.
				HomeworkViewHolder.audioTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecoderClassActivity.this, ListOfStudentsSubmittedHomeworkActivity.class);
						intent.putExtra("cId", getClassId(RecoderClassActivity.this));
						intent.putExtra("cName", getClassName(RecoderClassActivity.this));
						intent.putExtra("recordId", ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
						startActivity(intent);
					}
				});

			} else if (type == 2) {// 网址

				// Link row binding. It has no timing, signature or read counters.
				urlViewHolder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				// Link rows always show `noteAddTime`, in seconds scaled to milliseconds.
				urlViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					urlViewHolder.editLayout.setVisibility(View.VISIBLE);
					urlViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showItemMenu(position, "url");
						}
					});
				} else {
					urlViewHolder.editLayout.setVisibility(View.GONE);
				}

				// The revoke tag shows while the link is not sent to parents.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
					urlViewHolder.contentText.setVisibility(View.VISIBLE);
				} else {
					urlViewHolder.contentText.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).title != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).title.trim().equals("")) {
					urlViewHolder.contentText2.setVisibility(View.VISIBLE);
					urlViewHolder.contentText2.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).title);
				} else {
					urlViewHolder.contentText2.setVisibility(View.GONE);
				}

				// A non-empty `img` URL is loaded as the preview; otherwise the default image is
				// shown, replacing any preview left from a recycled row.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).img != null && (!((Record) getRecordList(RecoderClassActivity.this).get(position)).img.equals(""))) {
					getImageLoaderHelper(RecoderClassActivity.this).displayBigImage(((Record) getRecordList(RecoderClassActivity.this).get(position)).img, urlViewHolder.image, null);
				} else {
					urlViewHolder.image.setImageResource(R.drawable.default_bg);
				}

				// The short title falls back to the full title when empty, and to "" when both are
				// empty.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).shortTitle != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).shortTitle.equals("")) {
					urlViewHolder.shortTitle.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).shortTitle);
				} else {
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).title != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).title.trim().equals("")) {
						urlViewHolder.shortTitle.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).title);
					} else {
						urlViewHolder.shortTitle.setText("");
					}
				}

				// Tapping opens the in-app page with the record's title and url.
				urlViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(RecoderClassActivity.this, UrlActivity.class);
						intent.putExtra("title", ((Record) getRecordList(RecoderClassActivity.this).get(position)).title);
						intent.putExtra("url", ((Record) getRecordList(RecoderClassActivity.this).get(position)).url);
						startActivity(intent);

					}
				});
			} else if (type == 3) {// 信息表

				// Form row binding; its timing and edit rules match the other rows.
				InformationViewHolder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1){
					String everyday = "";
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay > 0){
						everyday = getResources().getString(R.string.repeat1) + ((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay + getResources().getString(R.string.days);
					}
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
						InformationViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday+"  " + getResources().getString(R.string.send));
						InformationViewHolder.time.setTextColor(Color.parseColor("#1E9D59"));
					}else{
						InformationViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday);
						InformationViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
					}
				}else{
					InformationViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
					InformationViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
				}

				// Form rows only toggle the revoke tag here; their counters are handled in the
				// completion and read rows below.
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1 && ((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
					InformationViewHolder.contentText.setVisibility(View.GONE);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						InformationViewHolder.contentText.setVisibility(View.VISIBLE);
					} else {
						InformationViewHolder.contentText.setVisibility(View.GONE);
					}
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					InformationViewHolder.editLayout.setVisibility(View.VISIBLE);
					InformationViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showItemMenu(position, "information");
						}
					});
				} else {
					InformationViewHolder.editLayout.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText.trim().equals("")) {
					InformationViewHolder.contentText2.setVisibility(View.VISIBLE);
					InformationViewHolder.contentText2.setText(PhoneFormatter.buildEmojiText(RecoderClassActivity.this,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText, emojiMap, InformationViewHolder.contentText2));
				} else {
					InformationViewHolder.contentText2.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0))) {
					InformationViewHolder.audioGrid.setVisibility(View.VISIBLE);
					InformationViewHolder.audioGrid.setAdapter(new AudioAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl));
				} else {
					InformationViewHolder.audioGrid.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0))) {
					InformationViewHolder.imageGridView.setVisibility(View.VISIBLE);
					InformationViewHolder.imageGridView.setAdapter(new ImageAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl));
				} else {
					InformationViewHolder.imageGridView.setVisibility(View.GONE);
				}

				// Any non-null form description fills the table; a null one hides it, so a
				// recycled row shows no stale table.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).informationJsonAry != null) {
					InformationViewHolder.formTable.setVisibility(View.VISIBLE);
					TableFiller filler = new TableFiller(RecoderClassActivity.this);
					filler.fillTable(InformationViewHolder.formTable, ((Record) getRecordList(RecoderClassActivity.this).get(position)).informationJsonAry);
				} else {
					InformationViewHolder.formTable.setVisibility(View.GONE);
				}

				// Opens the list of submitted forms for this class and note.
				InformationViewHolder.detailText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecoderClassActivity.this, GatherInformationListActivity.class);
						intent.putExtra("cId", getClassId(RecoderClassActivity.this));
						intent.putExtra("nId", ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
						startActivity(intent);
					}
				});

				// Completion row for forms: "- / -" for pending sends, greyed for unsent records,
				// otherwise signatureNum/readNum with the same click flow as signatures. Rows of
				// this type have `isTask` 5, so state is 3.
				Drawable drawable1;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawable1 = getResources().getDrawable(R.drawable.icon_exam_sing);
					InformationViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_838383));
					InformationViewHolder.completionNum.setText("- / -");
					InformationViewHolder.completionLayout.setEnabled(false);

				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawable1 = getResources().getDrawable(R.drawable.icon_exam_unsing);
						InformationViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						InformationViewHolder.completionNum.setText("");
						InformationViewHolder.completionLayout.setEnabled(false);
					} else {
						drawable1 = getResources().getDrawable(R.drawable.icon_exam_sing);
						InformationViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_838383));
						InformationViewHolder.completionNum.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						InformationViewHolder.completionLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						InformationViewHolder.completionLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.querySignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnsignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									int state;
									if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
										state = 3;
									} else {
										state = 2;
									}


									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int signNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum = signNum;
												getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {

											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int signNum) {
										}

										@Override
										public void onLoaded() {
											getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				InformationViewHolder.completionText.setCompoundDrawables(drawable1, null, null, null);

				// Read row for forms. Unlike the note row, it also disables the layout in the
				// pending and unsent cases.
				Drawable drawable;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawable = getResources().getDrawable(R.drawable.icon_exam_read);
					InformationViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
					InformationViewHolder.extraTime.setText("- / -");
					InformationViewHolder.extraLayout.setEnabled(false);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawable = getResources().getDrawable(R.drawable.icon_exam_unread);
						InformationViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						InformationViewHolder.extraTime.setText("");
						InformationViewHolder.extraLayout.setEnabled(false);
					} else {
						drawable = getResources().getDrawable(R.drawable.icon_exam_read);
						InformationViewHolder.extraText.setTextColor(getResources().getColor(R.color.color_838383));
						InformationViewHolder.extraTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).read + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						InformationViewHolder.extraLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						InformationViewHolder.extraLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.queryReadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnreadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int readNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).read = readNum;
												getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {
											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int readNum) {
										}

										@Override
										public void onLoaded() {
											getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				InformationViewHolder.extraText.setCompoundDrawables(drawable, null, null, null);
			} else if (type == 4) {// 投票

				// Vote row binding.
				GridViewHolder.nameText.setText(NoticeMessages.localizeSelfName(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).teacherName));

				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1){
					String everyday = "";
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay > 0){
						everyday = getResources().getString(R.string.repeat1) + ((Record) getRecordList(RecoderClassActivity.this).get(position)).manyDay + getResources().getString(R.string.days);
					}
					if(((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
						GridViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday+"  " + getResources().getString(R.string.send));
						GridViewHolder.time.setTextColor(Color.parseColor("#1E9D59"));
					}else{
						GridViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).timing * 1000l)+everyday);
						GridViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
					}
				}else{
					GridViewHolder.time.setText(getConfigHelper(RecoderClassActivity.this).formatDate(((Record) getRecordList(RecoderClassActivity.this).get(position)).noteAddTime * 1000l));
					GridViewHolder.time.setTextColor(Color.parseColor("#B4B2B2"));
				}

				// As on the other rows, the revoke tag is hidden for pending sends and shown for
				// unsent records.
				if(((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1 && ((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0){
					GridViewHolder.contentText.setVisibility(View.GONE);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						GridViewHolder.contentText.setVisibility(View.VISIBLE);
					} else {
						GridViewHolder.contentText.setVisibility(View.GONE);
					}
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0) {
					GridViewHolder.editLayout.setVisibility(View.VISIBLE);
					GridViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showItemMenu(position, "forward_vote");
						}
					});
				} else {
					GridViewHolder.editLayout.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText != null && !((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText.trim().equals("")) {
					GridViewHolder.contentText2.setVisibility(View.VISIBLE);
					GridViewHolder.contentText2.setText(PhoneFormatter.buildEmojiText(RecoderClassActivity.this,((Record) getRecordList(RecoderClassActivity.this).get(position)).noteText, emojiMap, GridViewHolder.contentText2));
				} else {
					GridViewHolder.contentText2.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0))) {
					GridViewHolder.audioGrid.setVisibility(View.VISIBLE);
					GridViewHolder.audioGrid.setAdapter(new AudioAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.noteAudioUrl));
				} else {
					GridViewHolder.audioGrid.setVisibility(View.GONE);
				}

				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl != null && ((((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0))) {
					GridViewHolder.imageGridView.setVisibility(View.VISIBLE);
					GridViewHolder.imageGridView.setAdapter(new ImageAdapter(getApplicationContext(), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteFileUrl.msgImgUrl));
				} else {
					GridViewHolder.imageGridView.setVisibility(View.GONE);
				}

				// `votingOptions` 2 and 3 select the double and multi-choice labels; every other
				// value shows the single-choice label.
				if (((Record) getRecordList(RecoderClassActivity.this).get(position)).votingOptions == 2) {
					GridViewHolder.statusText.setText(getResources().getString(R.string.vote_mode_double));
				} else if (((Record) getRecordList(RecoderClassActivity.this).get(position)).votingOptions == 3) {
					GridViewHolder.statusText.setText(getResources().getString(R.string.vote_mode_multi));
				} else {
					GridViewHolder.statusText.setText(getResources().getString(R.string.vote_mode_signle));
				}

				// Totals all options' votes, e.g. 3 + 5 + 0 = 8 for the summary text. Vote rows
				// need a non-null `voteInformationArray`; `loadRecords2` and `refreshRecord` load
				// it from VoteDao for isTask 4, and `loadRecords` copies it from the server.
				int voteNum = 0;
				for (int i = 0; i < ((Record) getRecordList(RecoderClassActivity.this).get(position)).voteInformationArray.size(); i++) {
					voteNum = voteNum + ((Record) getRecordList(RecoderClassActivity.this).get(position)).voteInformationArray.get(i).voteNum;
				}
				GridViewHolder.statusTime.setText(NoticeMessages.voteCountText(getApplicationContext(), voteNum));
				// The option bars use `readNum` as the denominator, so each bar shows votes
				// relative to the number of recipients. 3 votes with `readNum` 12 fill a quarter
				// of the screen width.
				renderVotes(RecoderClassActivity.this, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, ((Record) getRecordList(RecoderClassActivity.this).get(position)).voteInformationArray, GridViewHolder.detailLayout, ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);

				// Participation row for votes: the same states and click flow as the form's
				// completion row, showing signatureNum/readNum, with state 3 because these rows
				// have `isTask` 4.
				Drawable drawable2;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawable2 = getResources().getDrawable(R.drawable.icon_exam_sing);
					GridViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_838383));
					GridViewHolder.completionNum.setText("- / -");
					GridViewHolder.completionLayout.setEnabled(false);

				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawable2 = getResources().getDrawable(R.drawable.icon_exam_unsing);
						GridViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						GridViewHolder.completionNum.setText("");
						GridViewHolder.completionLayout.setEnabled(false);
					} else {
						drawable2 = getResources().getDrawable(R.drawable.icon_exam_sing);
						GridViewHolder.completionText.setTextColor(getResources().getColor(R.color.color_838383));
						GridViewHolder.completionNum.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						GridViewHolder.completionLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						GridViewHolder.completionLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.querySignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnsignedStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									int state;
									if (((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 1 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 4 || ((Record) getRecordList(RecoderClassActivity.this).get(position)).isTask == 5) {
										state = 3;
									} else {
										state = 2;
									}

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int signNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).signatureNum = signNum;
												getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {

											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, state, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadSignStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int signNum) {
										}

										@Override
										public void onLoaded() {
											getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				GridViewHolder.completionText.setCompoundDrawables(drawable2, null, null, null);

				// Read row for votes: "- / -" and disabled for pending sends, greyed and disabled
				// for unsent records, otherwise read/readNum with the read-status click flow.
				Drawable drawable3;
				if((((Record) getRecordList(RecoderClassActivity.this).get(position)).isTime == 1) && (((Record) getRecordList(RecoderClassActivity.this).get(position)).timingType == 0)){
					drawable3 = getResources().getDrawable(R.drawable.icon_exam_read);
					GridViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_838383));
					GridViewHolder.footerTime.setText("- / -");
					GridViewHolder.footerLayout.setEnabled(false);
				}else{
					if (((Record) getRecordList(RecoderClassActivity.this).get(position)).hasSendParent == 0) {
						drawable3 = getResources().getDrawable(R.drawable.icon_exam_unread);
						GridViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						GridViewHolder.footerTime.setText("");
						GridViewHolder.footerLayout.setEnabled(false);
					} else {
						drawable3 = getResources().getDrawable(R.drawable.icon_exam_read);
						GridViewHolder.footerText.setTextColor(getResources().getColor(R.color.color_838383));
						GridViewHolder.footerTime.setText(((Record) getRecordList(RecoderClassActivity.this).get(position)).read + "/" + ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum);
						GridViewHolder.footerLayout.setEnabled(true);
						boolean isMine = ((Record) getRecordList(RecoderClassActivity.this).get(position)).isMe == 0;
						GridViewHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
								int count = dao.getReadCount(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
								if (count == ((Record) getRecordList(RecoderClassActivity.this).get(position)).readNum) {
									ArrayList<RecoderReadStatus> students = dao.queryReadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);
									ArrayList<RecoderReadStatus> unreadStudents = dao.queryUnreadStudents(getClassCode(RecoderClassActivity.this), ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID);

									if (unreadStudents != null && unreadStudents.size() > 0) {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(true, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < unreadStudents.size(); i++) {
											sb.append(",");
											sb.append(unreadStudents.get(i).studentId);
										}
										String studentIds = sb.toString().replaceFirst(",", "");
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadPage(studentIds, (Record) getRecordList(RecoderClassActivity.this).get(position), getImageSaver(RecoderClassActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000l), new RecordReadDialogHelper.ReadStatusCallback() {
											@Override
											public void onCountLoaded(int readNum) {
												((Record) getRecordList(RecoderClassActivity.this).get(position)).read = readNum;
												getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onLoaded() {
											}
										});
									} else {
										RecordReadDialogHelper.getInstance(RecoderClassActivity.this).showStatusDialog(false, isMine, 1, ((Record) getRecordList(RecoderClassActivity.this).get(position)).noteID, students, unreadStudents, getClassId(RecoderClassActivity.this), "1");
									}
								} else {
									RecordReadDialogHelper.getInstance(RecoderClassActivity.this).loadReadStatus(isMine, (Record) getRecordList(RecoderClassActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {
										@Override
										public void onCountLoaded(int readNum) {
										}

										@Override
										public void onLoaded() {
											getAdapter(RecoderClassActivity.this).notifyDataSetChanged();
										}
									});
								}
							}
						});
					}
				}

				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
				GridViewHolder.footerText.setCompoundDrawables(drawable3, null, null, null);

			}

			// The same view comes back whether it was just inflated or recycled, now bound to this
			// position.
			return convertView;
		}

        /**
         * Row ids are positions, so they change when records are added or removed.
         */
        public long getItemId(int position) {

            return position;
        }

        /**
         * Must stay equal to the number of distinct values `getItemViewType` returns (0 to 4);
         * fewer would let a row be recycled with the wrong holder type.
         */
        @Override
        public int getViewTypeCount() {

            return 5;
        }

        /***
         * ListView中每个Item的内容
         ***/
        public class ItemHolder {
            public TextView nameText;
            public TextView time;
            public TextView contentText;
            public RelativeLayout editLayout;
            public TextView contentText2;
            public MyGridView imageGridView;
            public MyGridView audioGrid;
            public MyVideoPlayer videoPlayer;
            public RelativeLayout fileLayout;
            public ImageView coverImage;
            public TextView fileTitle;
            public TextView fileSize;
            public RelativeLayout audioLayout;
            public TextView audioText;
            public TextView audioTime;
            public RelativeLayout extraLayout;
            public TextView extraText;
            public TextView extraTime;
        }

        /**
         * 显示语音相关记录
         **/
        public class AudioAdapter extends BaseAdapter {
            /**
             * Grid of one record's voice clips. A clip flagged `isSelected` starts playing when
             * bound, and finishing a clip selects the next one, so a record's clips play back to
             * back.
             */
            final RecordAdapter recordAdapter = RecordAdapter.this;

            /**
             * Exposes the adapter's live clip list, not a copy.
             */
            static ArrayList<AudioFile> getAudios(AudioAdapter adapter) {
                return adapter.audios;
            }

            /*** 成员变量 **/
            private ArrayList<AudioFile> audios;
            /**
             * Cell size is fixed when the adapter is built, so three clips fit per row.
             */
            private int itemWidth;
            private int itemHeight;

            /**
             * Width is (screen width − 73 dp) / 3 and height is 27 dp. If 73 dp is 219 px on a
             * 1080 px screen, each cell is (1080 − 219) / 3 = 287 px wide.
             */
            public AudioAdapter(Context context,
                                ArrayList<AudioFile> audios) {
                this.audios = audios;
                itemWidth = (getWindowManager().getDefaultDisplay().getWidth()
                        - getImageSaver(RecoderClassActivity.this).dpToPx(context, 73.0F)) / 3;
                itemHeight = getImageSaver(RecoderClassActivity.this).dpToPx(context, 27.0F);
            }

            /**
             * A null or empty list gives zero cells.
             */
            public int getCount() {
                return audios != null && audios.size() > 0 ? audios.size() : 0;

            }

            public Object getItem(int position) {
                return audios != null && audios.get(position) != null ? audios.get(position) : null;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                AudioItemHolder holder = null;
                if (convertView == null) {
                    holder = new AudioItemHolder();
                    convertView = View.inflate(RecoderClassActivity.this.getApplicationContext(),
                            R.layout.item_audio, null);
                    holder.container = (RelativeLayout) convertView
                            .findViewById(R.id.rl_audio);
                    holder.playIcon = (ImageView) convertView
                            .findViewById(R.id.iv_audio);
                    holder.stopIcon = (ImageView) convertView
                            .findViewById(R.id.iv_audio_);
                    holder.durationText = (TextView) convertView
                            .findViewById(R.id.tv_audio_time);
                    convertView.setTag(holder);
                } else {
                    holder = (AudioItemHolder) convertView.getTag();
                }

                // Every bind reapplies the fixed cell size, including on recycled cells.
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                holder.container.setLayoutParams(para);

                if (audios != null && audios.get(position) != null) {
                    // Shows the clip's `audioTime` followed by a double-quote mark, e.g. 12
                    // becomes 12".
                    holder.durationText.setText(audios.get(position).audioTime + "\"");
                }
                // A selected entry starts playback as soon as it is bound, and the flag is cleared
                // once play is called, so a later rebind does not start it again. The completion
                // handler below uses this to chain playback.
                if (audios.get(position).isSelected) {
                    final AudioItemHolder itemHolder = holder;

                    // Plays the clip's URL through the shared VoiceManager. Prepared swaps to the
                    // stop icon and starts the animation. Error and stop restore the play icon.
                    // Completion restores it, clears every clip's flag, and flags the next clip:
                    // finishing clip 0 of 3 selects clip 1 and rebinds, while finishing the last
                    // clip ends the chain.
                    VoiceManager.getInstance(RecoderClassActivity.this.getApplicationContext()).play(RecoderClassActivity.this.getApplicationContext(), audios.get(position).urlHttp, new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            itemHolder.playIcon.setVisibility(View.GONE);
                            itemHolder.stopIcon.setVisibility(View.VISIBLE);
                            playAudioAnimation(itemHolder.stopIcon);
                        }
                    }, new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            itemHolder.playIcon.setVisibility(View.VISIBLE);
                            itemHolder.stopIcon.setVisibility(View.GONE);
                            return true;
                        }
                    }, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            itemHolder.playIcon.setVisibility(View.VISIBLE);
                            itemHolder.stopIcon.setVisibility(View.GONE);
                            for (int i = 0; i < audios.size(); i++) {
                                audios.get(i).isSelected = false;
                            }

                            // 自动播放下一条语音
                            if (position < audios.size() - 1) {
                                audios.get(position + 1).isSelected = true;
                                // The rebind triggered here runs `getView` for the newly flagged
                                // clip, which then starts playing.
                                notifyDataSetChanged();
                            }
                        }
                    }, new VoiceManager.StopCallback() {

                        @Override
                        public void onStop() {
                            itemHolder.playIcon.setVisibility(View.VISIBLE);
                            itemHolder.stopIcon.setVisibility(View.GONE);
                        }
                    });
                    audios.get(position).isSelected = false;
                }

                // Each bind attaches a new click handler for this position and holder, replacing
                // the one left by a recycled cell.
                holder.container.setOnClickListener(new ClassAudioClickListener(this, position, holder));

                return convertView;
            }

            public long getItemId(int position) {
                return position;
            }

            /**
             * holder的内容
             **/
            public class AudioItemHolder {
                RelativeLayout container;
                ImageView playIcon;
                ImageView stopIcon;
                TextView durationText;
            }
        }

        /**
         * 显示图片相关记录
         **/
        public class ImageAdapter extends BaseAdapter {

            /*** 成员变量 **/
            private Context mCtx;
            /**
             * Images of one record. The same list is handed to the viewer when a thumbnail is
             * tapped.
             */
            private ArrayList<ImageFile> imageList;
            private int itemSize;

            /**
             * Each cell is square with side (screen width − 46 dp) / 3, so three thumbnails fit
             * per row.
             */
            public ImageAdapter(Context context,
                                ArrayList<ImageFile> imageList) {
                mCtx = context;
                this.imageList = imageList;
                itemSize = (getWindowManager().getDefaultDisplay().getWidth()
                        - getImageSaver(RecoderClassActivity.this).dpToPx(context, 46.0F)) / 3;
            }

            public int getCount() {
                return imageList != null && imageList.size() > 0 ? imageList.size() : 0;

            }

            public Object getItem(int position) {
                return imageList != null && imageList.get(position) != null ? imageList.get(position) : null;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                ImageItemHolder holder = null;
                if (convertView == null) {
                    holder = new ImageItemHolder();
                    convertView = View.inflate(mCtx,
                            R.layout.noteimgitem, null);
                    holder.picture = (ImageView) convertView
                            .findViewById(R.id.iv_memo_pic);
                    convertView.setTag(holder);
                } else {
                    holder = (ImageItemHolder) convertView.getTag();
                }
                // Center-crop fills the square cell and trims whatever overflows.
                holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(itemSize, itemSize);
                holder.picture.setLayoutParams(para);

                if (imageList.get(position) != null) {
                    // An image with a non-empty `originalUrl` is drawn through the thumbnail
                    // loader; otherwise the small remote URL is loaded.
                    if (imageList.get(position).originalUrl != null && !imageList.get(position).originalUrl.equals("")) {
                        getImageLoaderHelper(RecoderClassActivity.this).displayThumbnail(imageList.get(position).originalUrl, holder.picture, null);
                    } else {
                        getImageLoaderHelper(RecoderClassActivity.this).displayImage(imageList.get(position).smallUrlHttp, holder.picture);
                    }
                }

                // Stores the raw screen point of each finger-down as the viewer's pivot. Returning
                // false lets the click listener below still receive the tap.
                holder.picture.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            setPageIndex(RecoderClassActivity.this, (int) event.getRawX());
                            setPageSize(RecoderClassActivity.this, (int) event.getRawY());
                        }
                        return false;
                    }
                });
                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer over this record's images at the tapped one, zooming
                        // from the point just stored.
                        showBigPictures(getPageIndex(RecoderClassActivity.this), getPageSize(RecoderClassActivity.this), imageList, position);
                    }
                });

                return convertView;
            }

            public long getItemId(int position) {
                return position;
            }

            /**
             * holder的内容
             **/
            public class ImageItemHolder {
                ImageView picture;
            }
        }

    }
	private String currentText = "";

    /**
     * 图片滑动adapter
     **/
    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * Pager over the pages prebuilt in `showBigPictures`, one per image at the same index. The
         * count is the page count, and each page's image loads only when the pager creates that
         * page.
         */
        final RecoderClassActivity activity = RecoderClassActivity.this;

        ArrayList<ImageFile> images;

        List<FrameLayout> pages;

        public ImagePagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> pages) {
            this.images = images;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned from `instantiateItem`, so identity
            // comparison is enough.
            return view == object;
        }

        /**
         * Starts loading the big image into the page's ZoomImageView (child 0) with a callback
         * tied to this position, adds the page to the pager and returns it as the key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            getImageLoaderHelper(RecoderClassActivity.this).displayBigImage(images.get(position).bigUrlHttp,
                    (ZoomImageView) pages.get(position).getChildAt(0), new ClassThumbnailLoadCallback(this, position));
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        /**
         * A destroyed page is removed and replaced at the same index by a freshly built one.
         * Returning to it later therefore loads the image again into a new view with the tag
         * "loading", the spinner hidden and no leftover zoom. The new page takes the stored pivot
         * for closing.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
            pages.remove(position);
            pages.add(position, createPictureItem(getPageIndex(RecoderClassActivity.this), getPageSize(RecoderClassActivity.this)));
        }

    }
}
