/*
 * Shows a class's list of messages sent to many recipients, held in a LinkedList of Record rows.
 * The list is filled from the local database first and then merged with server pages, and each
 * server row is re-cached in RecordDao together with its picture, audio, video and file relation
 * rows. loadLocalRecords chooses between a local query and a server fetch, loadRecords merges
 * server results, and refreshListState trims the list to 80 rows and ends the pull-to-refresh.
 * ManyPeopleReadHandler draws rows as link cards or full notes, and its popup menu sends edit,
 * forward, revoke, delete and cancel-timing actions back to the activity, which updates both the
 * database and the in-memory record. Tapping a picture opens a full-screen ViewPager overlay that
 * zooms in and out around the tapped point. initViews has to run before any loading, because it
 * creates the adapter, the helpers and the views that the load paths use.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.RecoderReadStatus;
import com.jalvitro.bean.Record;
import com.jalvitro.getdata.ManyNoteLoader;
import com.jalvitro.getdata.NoteDeleter;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.RecallMessageApi;
import com.jalvitro.getdata.UndoParentMessageSender;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.RecordNoteTimeComparator;
import com.jalvitro.utils.RecordReadDialogHelper;
import com.jalvitro.utils.RecordTimeComparator;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.ImageCache;
import com.jalvitro.videoplayer.MyVideoPlayer;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.umeng.analytics.MobclickAgent;

import constants.FileIconMapper;
import constants.StorageUtil;
import app.db.AudioRelationDao;
import app.db.FileRelationDao;
import app.db.PicRelationDao;
import app.db.ReadStatusDao;
import app.db.RecordDao;
import app.db.VideoRelationDao;
import app.notice.NoticeMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button and the send-message button, both registered in
 * initViews.
 */
public class RecoderManyPeopleActivity extends BaseActivity implements
        View.OnClickListener {

    // 根布局
    private ViewGroup rootView;
    // 班级信息
    private ClassBean classBean;
    private RelativeLayout warningLayout;
    private TextView warningText;
    private TextView sendMessageView;
    private ImageView emptyImage;
    private PullToRefreshListView listView;
    private ProgressBar loadingBar;
    private TextView loadingTip;
    private RelativeLayout layerLayout;
    /**
     * Created in initViews and also returned by the static getAdapter accessor. Every path that
     * changes records ends by calling notifyDataSetChanged on it.
     */
    private ManyPeopleReadHandler adapter;

    private ImageLoaderHelper imageLoader;
    /**
     * One popup helper is shared by the row menu and the save-picture menu, and reset is called
     * before each show.
     */
    private PopupWindowHelper popupHelper;
    private FileDownloader fileDownloader;
    private AndroidUtils androidUtils;
    private TimeUtils timeUtils;
    // 数据源
    private final LinkedList<Record> records = new LinkedList<>();
    // 文本提示
    private final TextTipHelper tipHelper = new TextTipHelper();
    // 是否有更多数据
    private boolean hasMore = true;
    // 用户id
    private String userId;

    // 引导气泡
    BubbleTipAnimator bubbleAnimator = new BubbleTipAnimator();
    /**
     * Emoji lookup table that getView passes to PhoneFormatter.buildEmojiText when it binds a
     * note's text.
     */
    Map<String,Integer> emojiMap = new EmojiList().getEmojiMap();

    // 多人消息列表页返回后刷新
    private final ActivityResultLauncher<Intent> manageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only RESULT_OK from the many-people list screen triggers a reload; any other
                // result leaves the list as it is.
                if (result.getResultCode() == RESULT_OK) {
                    // 刷新
                    if (records != null && !records.isEmpty()) {
                        // The first record's noteAddTime is passed as the noteId argument of
                        // loadLocalRecords, which forwards it as the time cursor of loadRecords.
                        // With sort 0, whatever comes back is prepended to the list.
                        loadLocalRecords(0, records.getFirst().noteAddTime, true);
                    } else {
                        // With an empty list the cursor is 0. loadLocalRecords then reads the
                        // local cache, appends it, and afterwards fetches from the server.
                        loadLocalRecords(0, 0, true);
                    }
                }
            }
    );

    // 编辑界面返回后，删除或替换对应记录
    private final ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // RESULT_CANCELED is 0, so only a nonzero result code reaches the database lookup.
                // A local id of 0 is therefore never looked up.
                if (result.getResultCode() != RESULT_CANCELED) {
                    // The result code is the local record id (back gives -1). A local row that no
                    // longer exists means the edit deleted it, so the row leaves the list.
                    // Otherwise the row is replaced in place.
                    int id = result.getResultCode();
                    Record record = new RecordDao(getApplicationContext()).queryRecordById(id);
                    //noinspection ConstantConditions
                    if(record==null){
                        removeRecord(id);
                    } else{
                        replaceRecord(id,record);
                    }
                }
            }
    );


    /**
     * Removes only the first row whose local id matches. The empty-state image is toggled even
     * when no row matched.
     */
    private void removeRecord(int id){
        for(int i=0;i<records.size();i++){
            if(records.get(i).id==id){
                records.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        if (records == null || records.isEmpty()) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }
    }

    // 删除记录
    private void deleteRecord(Record record) {
        // Asks the server to delete the note by noteID, using the userId stored in preferences.
        // onStart shows the blocking overlay, onResponse updates local storage and the list, and
        // onFinish only shows the no-network toast.
        new NoteDeleter(getApplicationContext())
                .deleteNote(PreferenceHelper.getString(getApplicationContext(), "userId", ""), "" + record.noteID, new NoteDeleter.NoteDeleteCallback() {
                    @Override
                    public void onStart() {
                        showLoadingState(1, getResources().getString(R.string.deleting));
                    }

                    @SuppressLint("HandlerLeak")
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onResponse(String response) {
                        // The message starts as the failure text. This way the finally block
                        // always has something to show, including when the response is not valid
                        // JSON.
                        String message = getResources().getString(R.string.delete_failure);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int responseStatus = jsonObject.optInt("responseStatus");
                            // A responseStatus of 0 means success. optInt also returns 0 when the
                            // key is absent.
                            if (responseStatus == 0) {
                                message = getResources().getString(R.string.delete_success);
                                LogUtils.logInfo(getClass(), "删除记录：成功");

                                // 先查询出noteId对应的localId
                                ArrayList<Integer> ids = new RecordDao(getApplicationContext()).queryLocalIdsByNoteId(record.noteID);
                                // 删除本地记录
                                new RecordDao(getApplicationContext()).deleteRecord(userId, record.noteID);

                                // 删除记录对应的图片、语音、视频、文件关联
                                for (int j = 0; j < ids.size(); j++) {
                                    // Picture and audio relations are keyed by each local id.
                                    // Video and file relations are keyed by userId and noteID.
                                    new PicRelationDao(getApplicationContext()).deleteImageRelations("note_id", ids.get(j));
                                    new AudioRelationDao(getApplicationContext()).deleteByNote(ids.get(j));
                                    new VideoRelationDao(getApplicationContext()).deleteVideoRelations(userId, record.noteID);
                                    new FileRelationDao(getApplicationContext()).deleteFileRelation(userId, record.noteID, "1");
                                }

                                // remove(Object) matches by Record.equals against the instance
                                // that showItemMenu took from records.
                                records.remove(record);
                                adapter.notifyDataSetChanged();
                            } else {
                                message = ResponseUtil.getErrorMessage(jsonObject);
                                LogUtils.logInfo(getClass(), "删除记录：失败（" + message + "）");
                            }
                        } catch (Exception e) {
                            LogUtils.logInfo(getClass(), "删除记录：异常：" + e.getMessage());
                            MobclickAgent.reportError(getApplicationContext(), e);
                        } finally {
                            // The finally block runs on success, on a server error and after a
                            // parse exception alike. State 2 therefore always hides the overlay
                            // that onStart opened.
                            showLoadingState(2, message);
                        }
                    }

                    @Override
                    public void onFinish() {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
                    }
                });
    }

    /**
     * URL of the big image on the selected pager page. showSavePicMenu downloads this URL when the
     * bitmap cannot be written to the gallery directly.
     */
    private String currentImageUrl = "";

    /**
     * Looked up in showBigPic, so it stays null until the first picture is opened. onBackPressed
     * checks for that null.
     */
    private View bigPicLayer;

    /**
     * Passes the current class under "cla" and launches through manageLauncher, so a RESULT_OK
     * return triggers the reload above.
     */
    private void openManyPeopleList() {
        Intent intent = new Intent(RecoderManyPeopleActivity.this, ManyPeopleListActivity.class);
        intent.putExtra("cla", classBean);
        manageLauncher.launch(intent);
    }

    /**
     * Opens the editor in "update" mode with the Record at pos. editLauncher reads the editor's
     * result code as the local id of the edited row.
     */
    private void openEditPage(int pos) {
        Intent intent = new Intent(this, CreateManyPeopleRecoderActivity.class);
        intent.putExtra("what", "update");
        intent.putExtra("record",records.get(pos));
        editLauncher.launch(intent);
    }

    /**
     * Any exception from reading or casting the extra is swallowed, and classBean keeps its
     * previous value.
     */
    private void readIntentExtras() {
        try {
            classBean = (ClassBean) getIntent().getSerializableExtra("cla");
        } catch (Exception ignored) {
        }
    }

    // 大图是否正在显示
    private boolean bigPicShowing = false;

    private RadioGroup indicatorGroup;
    private ViewPager viewPager;
    /**
     * Rebuilt on every showBigPic call, with one page per image.
     */
    private BigPicPagerAdapter pagerAdapter;


    /**
     * Fetches a server page for the class, with time as the cursor and sort choosing the
     * direction: results for sort 0 are prepended and results for sort 1 are appended. All parsing
     * happens in the callback's onFailure, which receives the response body; onSuccess is empty.
     * onFinished resets the list state and shows the no-network toast.
     */
    private void loadRecords(int time, int sort) {
        new ManyNoteLoader(getApplicationContext())
                .loadManyNotes(classBean.classId, time, sort, new ManyNoteLoader.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String response) {
                        LogUtils.logInfo(getClass(), "获取多人消息列表: " + response);
                        String errMsg = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int responseStatus = jsonObject.optInt("responseStatus");
                            if (responseStatus == 0) {
                                JSONArray responseData = jsonObject.optJSONArray("responseData");
                                Gson gson = new Gson();
                                // This local list shadows the records field, which is why the
                                // merge below writes RecoderManyPeopleActivity.this.records. In
                                // the finally block the local list is out of scope, so records
                                // there means the field again.
                                ArrayList<Record> records = gson.fromJson(responseData != null ? responseData.toString() : null, new TypeToken<ArrayList<Record>>() {
                                }.getType());

                                if (records != null && !records.isEmpty()) {
                                    // Results are sorted first because the sort 0 loop prepends
                                    // one row at a time and so reverses them. For example, sorted
                                    // [a, b, c] ends up as c, b, a at the head of the list.
                                    if (sort == 0) {
                                        Collections.sort(records, new RecordTimeComparator());
                                    } else if (sort == 1) {
                                        Collections.sort(records, new RecordNoteTimeComparator());
                                    }

                                    RecordDao recordDao = new RecordDao(getApplicationContext());
                                    // 开始处理本地缓存、列表数据
                                    for (int i = 0; i < records.size(); i++) {
                                        Record r = records.get(i);
                                        // objId is forced to 0 before the cache lookup, so
                                        // hasRecord is always asked with objId 0 for these rows.
                                        r.objId = 0;
                                        // 先看本地是否已经缓存了
                                        boolean has = recordDao.hasRecord(userId, records.get(i).objId, records.get(i).noteID, records.get(i).objType);

                                        // For a note that is already cached, the old local rows
                                        // and the relations attached to them are deleted first.
                                        // The insert below then replaces the note instead of
                                        // adding a second copy.
                                        if (has) {
                                            // 先删除原数据
                                            ArrayList<Integer> ids = recordDao.queryLocalIdsByNoteId(records.get(i).noteID);
                                            // 删除记录对应的图片、语音、视频、文件关联
                                            for (int i1 = 0; i1 < ids.size(); i1++) {
                                                new PicRelationDao(getApplicationContext()).deleteImageRelations("note_id", ids.get(i1));
                                                new AudioRelationDao(getApplicationContext()).deleteByNote(ids.get(i1));
                                                new VideoRelationDao(getApplicationContext()).deleteVideoRelations(userId, records.get(i).noteID);
                                                new FileRelationDao(getApplicationContext()).deleteFileRelation(userId, records.get(i).noteID, "1");
                                            }
                                            recordDao.deleteRecord(userId, records.get(i).noteID);
                                        }

                                        // Joins the students' studentName values with commas;
                                        // students Ann and Bo give "Ann,Bo". When studentInfo is
                                        // null, objName keeps the value that came from the server.
                                        StringBuilder objName = new StringBuilder();
                                        if (r.studentInfo != null) {
                                            for (int i1 = 0; i1 < r.studentInfo.size(); i1++) {
                                                objName.append(r.studentInfo.get(i1).studentName);
                                                if (i1 < r.studentInfo.size() - 1) {
                                                    objName.append(",");
                                                }
                                            }
                                            r.objName = objName.toString();
                                        }
                                        // insertRecord returns the stored Record. Its local id
                                        // keys the picture and audio relations added next, and
                                        // this returned object, not r, is what goes into the list.
                                        Record record = recordDao.insertRecord(userId, r);

                                        // 再插入关联信息
                                        if (r.noteFileUrl != null) {
                                            if (r.noteFileUrl.msgImgUrl != null && !r.noteFileUrl.msgImgUrl.isEmpty()) {
                                                // Image and audio lists are replaced with what the
                                                // relation DAOs return after inserting. Video and
                                                // file lists are copied over from r.
                                                ArrayList<ImageFile> afterAddImageRelation = new PicRelationDao(getApplicationContext()).addImageRelations(r.noteFileUrl.msgImgUrl, record.id, 0);
                                                record.noteFileUrl.msgImgUrl = afterAddImageRelation;
                                            }
                                            if (r.noteFileUrl.noteAudioUrl != null && !r.noteFileUrl.noteAudioUrl.isEmpty()) {
                                                ArrayList<AudioFile> afterAddAudioRelation = new AudioRelationDao(getApplicationContext()).addAudios(r.noteFileUrl.noteAudioUrl, record.id);
                                                record.noteFileUrl.noteAudioUrl = afterAddAudioRelation;
                                            }
                                            if (r.noteFileUrl.mp4list != null && !r.noteFileUrl.mp4list.isEmpty()) {
                                                record.noteFileUrl.mp4list = r.noteFileUrl.mp4list;
                                                new VideoRelationDao(getApplicationContext()).saveVideoRelations(userId, r.noteID, r.noteFileUrl.mp4list);
                                            }
                                            if (r.noteFileUrl.noteFileUrl != null && !r.noteFileUrl.noteFileUrl.isEmpty()) {
                                                record.noteFileUrl.noteFileUrl = r.noteFileUrl.noteFileUrl;
                                                // Only the first file attachment is written to the
                                                // file relation table.
                                                new FileRelationDao(getApplicationContext()).saveFileRelation(userId, r.noteID, "1", r.noteFileUrl.noteFileUrl.get(0));
                                            }
                                        }

                                        // 如果有则先删除列表记录，新增后再加，无则直接加入
                                        if (has) {
                                            // A cached note may already be on screen, so its row
                                            // is dropped by noteID before the fresh copy is added.
                                            // Only the first match is removed.
                                            for (int j = 0; j < RecoderManyPeopleActivity.this.records.size(); j++) {
                                                if (RecoderManyPeopleActivity.this.records.get(j).noteID == r.noteID) {
                                                    RecoderManyPeopleActivity.this.records.remove(j);
                                                    break;
                                                }
                                            }
                                        }

                                        // Sort 0 pushes the note to the front and sort 1 appends
                                        // it to the end. Any other sort value stores the note
                                        // locally without adding it to the list.
                                        if (sort == 0) {
                                            RecoderManyPeopleActivity.this.records.addFirst(record);
                                        } else if (sort == 1) {
                                            RecoderManyPeopleActivity.this.records.add(record);
                                        }
                                    }
                                } else {
                                    // An empty load-more page ends paging by clearing hasMore. An
                                    // empty refresh leaves hasMore unchanged.
                                    if (sort == 1) {
                                        hasMore = false;
                                    }
                                    errMsg = "未获取到记录";
                                }
                            } else {
                                errMsg = ResponseUtil.getErrorMessage(jsonObject);
                            }
                        } catch (Exception e) {
                            errMsg = "json解析异常";
                            LogUtils.logInfo(RecoderManyPeopleActivity.class, "获取班级记录-异常：" + e.getMessage());
                            MobclickAgent.reportError(getApplicationContext(), e);
                        } finally {
                            // A toast appears only when errMsg is set and the list already has
                            // rows. With an empty list, refreshListState shows the empty-state
                            // image instead.
                            if (!errMsg.isEmpty() && records != null && !records.isEmpty()) {
                                if (sort == 1) {
                                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_more_msg));
                                } else {
                                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.this_is_new));
                                }
                            }

                            // refreshListState runs in every outcome, so the spinner, the empty
                            // image and the pull-to-refresh header are always reset.
                            refreshListState(sort);
                        }
                    }

                    @Override
                    public void onFinished() {
                        refreshListState(sort);
                        ShareNotifier.getInstance().showLongToast(RecoderManyPeopleActivity.this, getResources().getString(R.string.no_network));
                    }
                });
    }

    @SuppressLint("InflateParams")
    private void showItemMenu(final int pos, String type) {
        View contentView = View.inflate(getApplicationContext(), R.layout.item_popupwindows1, null);
        TextView timing = (TextView) contentView.findViewById(R.id.item_recall_timing);
        TextView forward = (TextView) contentView.findViewById(R.id.item_forward);
        TextView revoke = (TextView) contentView.findViewById(R.id.item_revoke);
        TextView update = (TextView) contentView.findViewById(R.id.item_update);

        // Cancel-timing appears only for scheduled notes that repeat over several days.
        // cancelTiming sets manyDay to 0 on success, which hides this entry the next time the menu
        // opens.
        if (records.get(pos).isTime == 1 && records.get(pos).manyDay > 0) {//定时任务，有设置天数为多天
            timing.setVisibility(View.VISIBLE);
            timing.setOnClickListener(v -> {
                popupHelper.dismiss();
                cancelTiming(records.get(pos), classBean.classId);
            });

        }
        // For a scheduled note, revoke is hidden, while edit and forward keep the visibility they
        // have in the inflated layout.
        if (records.get(pos).isTime == 1 && records.get(pos).timingType == 0) {//定时发送，并且发送
            revoke.setVisibility(View.GONE);
            update.setOnClickListener(v -> {
                String str = getResources().getString(R.string.reply);
                boolean canUpdate = true;
                // Once any parent has signed (signatureNum greater than 0), editing is refused.
                // The warning dialog, worded with the sign text, offers deletion instead;
                // otherwise the editor opens.
                if (records.get(pos).signatureNum > 0) {
                    str = getResources().getString(R.string.sign);
                    canUpdate = false;
                }
                if (canUpdate) {
                    openEditPage(pos);
                } else {
                    String message = NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(), str);
                    showDeleteDialog(records.get(pos), message);
                }
                popupHelper.dismiss();
            });

            forward.setOnClickListener(v -> {
                popupHelper.dismiss();

                Intent intent = new Intent(getApplicationContext(), SendUrlActivity.class);
                intent.putExtra("type", type);
                if (type.equals("url")) {
                    intent.putExtra("id", records.get(pos).urlId);
                } else if (type.equals("many_people")) {
                    intent.putExtra("record", records.get(pos));
                }
                startActivity(intent);
            });
        } else if (records.get(pos).hasSendParent == 0) {
            forward.setVisibility(View.GONE);
            revoke.setVisibility(View.GONE);
            if (records.get(pos).messageType == 2) {
                update.setVisibility(View.GONE);
            } else {
                update.setVisibility(View.VISIBLE);
                update.setOnClickListener(v -> {
                    String str = getResources().getString(R.string.reply);
                    boolean canUpdate = true;
                    if (records.get(pos).signatureNum > 0) {
                        str = getResources().getString(R.string.sign);
                        canUpdate = false;
                    }

                    if (canUpdate) {
                        //编辑记录
                        openEditPage(pos);
                    } else {
                        String message = NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(), str);
                        showDeleteDialog(records.get(pos), message);
                    }

                    popupHelper.dismiss();
                });
            }
        } else {
            // For a sent note, forward and revoke are offered but edit is hidden.
            forward.setVisibility(View.VISIBLE);
            revoke.setVisibility(View.VISIBLE);
            update.setVisibility(View.GONE);

            forward.setOnClickListener(v -> {
                popupHelper.dismiss();

                Intent intent = new Intent(getApplicationContext(), SendUrlActivity.class);
                intent.putExtra("type", type);
                if (type.equals("url")) {
                    intent.putExtra("id", records.get(pos).urlId);
                } else if (type.equals("many_people")) {
                    intent.putExtra("record", records.get(pos));
                }
                startActivity(intent);
            });

            revoke.setOnClickListener(v -> {
                // Revoke checks connectivity first. When offline, the warning tip is shown and the
                // popup stays open.
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));
                } else {
                    revokeRecord(records.get(pos));
                    popupHelper.dismiss();
                }
            });
        }

        contentView.findViewById(R.id.item_delete).setOnClickListener(v -> {
            // Scheduled notes get the scheduled-deletion text in the confirm dialog, and all other
            // notes get the generic one.
            if (records.get(pos).isTime == 1 && records.get(pos).timingType == 0) {
                showDeleteDialog(records.get(pos), getResources().getString(R.string.delete_timing_message));
            } else {
                showDeleteDialog(records.get(pos), getResources().getString(R.string.ensure_delete_notify));
            }
            popupHelper.dismiss();
        });

        contentView.findViewById(R.id.item_cancel).setOnClickListener(v -> popupHelper.dismiss());

        // The dismiss callback sets the window alpha back to 1.
        popupHelper.reset();
        popupHelper.showAtLocation(contentView, contentView, () -> androidUtils.setWindowAlpha(RecoderManyPeopleActivity.this, 1f));
    }

    /**
     * 多人消息列表适配器
     */
    class ManyPeopleReadHandler extends BaseAdapter {
        final RecoderManyPeopleActivity activity = RecoderManyPeopleActivity.this;

        @Override
        public int getViewTypeCount() {
            // Two row layouts exist, link cards and full notes. Reporting two view types makes
            // ListView recycle only matching layouts, and the holder casts in getView depend on
            // that.
            return 2;
        }

        @Override
        public int getCount() {
            // Row count follows records directly, so any change to the list needs
            // notifyDataSetChanged before the next layout.
            if (records != null) {
                return records.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (records != null && records.get(position) != null) {
                return records.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // messageType 2 maps to view type 0, the link card, and every other value maps to type
            // 1.
            if (records.get(position).messageType == 2) {
                return 0;
            } else {
                return 1;
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            UrlHolder urlHolder = null;
            RecordHolder recordHolder = null;

            if (convertView == null) {
                switch (type) {
                    case 0:
                        urlHolder = new UrlHolder();
                        convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_many_people_url, null);

                        urlHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                        urlHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
                        urlHolder.hoursText = (TextView) convertView.findViewById(R.id.tv_hours);
                        urlHolder.revokeTag = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
                        urlHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
                        urlHolder.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
                        urlHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
                        urlHolder.shortTitle = (TextView) convertView.findViewById(R.id.tv_shortTitle);
                        urlHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_con);

                        convertView.setTag(urlHolder);

                        break;
                    case 1:
                        recordHolder = new RecordHolder();
                        convertView = View.inflate(getApplicationContext(), R.layout.item_recoder_many_people, null);

                        recordHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                        recordHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
                        recordHolder.hoursText = (TextView) convertView.findViewById(R.id.tv_hours);
                        recordHolder.revokeTag = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
                        recordHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
                        recordHolder.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
                        recordHolder.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
                        recordHolder.pictureGrid = (MyGridView) convertView.findViewById(R.id.gv_pictures);
                        recordHolder.videoPlayer = (MyVideoPlayer) convertView.findViewById(R.id.videoplayer);
                        recordHolder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_class_file_con);
                        recordHolder.fileImage = (ImageView) convertView.findViewById(R.id.iv_recoder_class_file_img);
                        recordHolder.fileTitle = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_title);
                        recordHolder.fileSize = (TextView) convertView.findViewById(R.id.tv_recoder_class_file_size);
                        recordHolder.signLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign);
                        recordHolder.signText = (TextView) convertView.findViewById(R.id.tv_sign);
                        recordHolder.signNum = (TextView) convertView.findViewById(R.id.tv_sing_num_);
                        recordHolder.readLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
                        recordHolder.readTag = (TextView) convertView.findViewById(R.id.tv_read_tag);
                        recordHolder.readNum = (TextView) convertView.findViewById(R.id.tv_read_num_);
                        convertView.setTag(recordHolder);

                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        urlHolder = (UrlHolder) convertView.getTag();
                        break;
                    case 1:
                        recordHolder = (RecordHolder) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                case 0:
                    // Times are stored in seconds and multiplied by 1000L so the arithmetic
                    // happens in long. In int, any value above 2,147,483 seconds would overflow
                    // when multiplied by 1000.
                    urlHolder.timeText.setText(timeUtils.formatDate(records.get(position).noteAddTime * 1000L));
                    // The revoke tag is shown exactly when hasSendParent is 0.
                    if (records.get(position).hasSendParent == 0) {
                        urlHolder.revokeTag.setVisibility(View.VISIBLE);
                    } else {
                        urlHolder.revokeTag.setVisibility(View.GONE);
                    }

                    urlHolder.editLayout.setOnClickListener(v -> showItemMenu(position, "url")
                    );

                    // The title line is shown only when the title is not blank after trimming.
                    if (records.get(position).title != null && !records.get(position).title.trim().isEmpty()) {
                        urlHolder.contentText.setVisibility(View.VISIBLE);
                        urlHolder.contentText.setText(records.get(position).title);
                    } else {
                        urlHolder.contentText.setVisibility(View.GONE);
                    }

                    if (records.get(position).img != null && !records.get(position).img.isEmpty()) {
                        imageLoader.displayBigImage(records.get(position).img, urlHolder.image, null);
                    } else {
                        urlHolder.image.setImageResource(R.drawable.default_bg);
                    }

                    // The caption falls back from shortTitle to a non-blank title and then to
                    // empty text, so a recycled row never keeps an old caption.
                    if (records.get(position).shortTitle != null && !records.get(position).shortTitle.isEmpty()) {
                        urlHolder.shortTitle.setText(records.get(position).shortTitle);
                    } else if (records.get(position).title != null && !records.get(position).title.trim().isEmpty()) {
                        urlHolder.shortTitle.setText(records.get(position).title);
                    } else {
                        urlHolder.shortTitle.setText("");
                    }

                    // Tapping the card opens UrlActivity with the record's title and url.
                    urlHolder.contentLayout.setOnClickListener(v -> {
                        Intent i = new Intent(RecoderManyPeopleActivity.this, UrlActivity.class);
                        i.putExtra("title", records.get(position).title);
                        i.putExtra("url", records.get(position).url);
                        startActivity(i);
                    });

                    break;
                case 1:
                    if (records.get(position) != null) {
                        // Scheduled notes show the scheduled time plus an optional repeat suffix;
                        // manyDay 3 appends repeat1, "3" and days. Pending sends (timingType 0)
                        // also get the send label, in green #1E9D59.
                        if (records.get(position).isTime == 1) {
                            String day = "";
                            if (records.get(position).manyDay > 0) {
                                day = getResources().getString(R.string.repeat1) + records.get(position).manyDay + getResources().getString(R.string.days);
                            }
                            if (records.get(position).timingType == 0) {//显示发送
                                recordHolder.timeText.setText(timeUtils.formatDate(records.get(position).timing * 1000L) + day + "  " + getResources().getString(R.string.send));
                                recordHolder.timeText.setTextColor(Color.parseColor("#1E9D59"));
                            } else {
                                recordHolder.timeText.setText(timeUtils.formatDate(records.get(position).timing * 1000L) + day);
                                recordHolder.timeText.setTextColor(Color.parseColor("#B4B2B2"));
                            }

                        } else {
                            // Notes that are not scheduled show their add time in gray.
                            recordHolder.timeText.setText(timeUtils.formatDate(records.get(position).noteAddTime * 1000L));
                            recordHolder.timeText.setTextColor(Color.parseColor("#B4B2B2"));
                        }

                        recordHolder.editLayout.setOnClickListener(view -> showItemMenu(position, "many_people")
                        );

                        // The read and sign panels are disabled for scheduled and unsent notes,
                        // and only the sent state attaches click handlers. A disabled view does
                        // not fire click handlers, so a handler left behind by a recycled row
                        // stays inert.
                        if (records.get(position).isTime == 1 && records.get(position).timingType == 0) {
                            recordHolder.revokeTag.setVisibility(View.GONE);
                            recordHolder.readLayout.setEnabled(false);
                            recordHolder.signLayout.setEnabled(false);
                        } else if (records.get(position).hasSendParent == 0) {
                            recordHolder.revokeTag.setVisibility(View.VISIBLE);
                            recordHolder.readLayout.setEnabled(false);
                            recordHolder.signLayout.setEnabled(false);
                        } else {
                            recordHolder.revokeTag.setVisibility(View.GONE);

                            recordHolder.readLayout.setEnabled(true);
                            recordHolder.readLayout.setOnClickListener(v -> {
                                ReadStatusDao readStatusDao = new ReadStatusDao(getApplicationContext());
                                // When the cached read-status count equals readNum, the dialog is
                                // built from the local tables. Otherwise loadReadStatus fetches
                                // the status from the server.
                                int count = readStatusDao.getReadCount(userId, records.get(position).noteID);
                                if (count == records.get(position).readNum) {
                                    ArrayList<RecoderReadStatus> readStudents = readStatusDao.queryReadStudents(userId, records.get(position).noteID);
                                    ArrayList<RecoderReadStatus> unReadStudents = readStatusDao.queryUnreadStudents(userId, records.get(position).noteID);
                                    // With no unread students, the dialog gets false as its first
                                    // flag and no follow-up page is requested.
                                    if (unReadStudents == null || unReadStudents.isEmpty()) {
                                        RecordReadDialogHelper.getInstance(RecoderManyPeopleActivity.this).showStatusDialog(false, true, 1, records.get(position).noteID, readStudents, unReadStudents, classBean.classId, "2");
                                    } else {
                                        RecordReadDialogHelper.getInstance(RecoderManyPeopleActivity.this).showStatusDialog(true, true, 1, records.get(position).noteID, readStudents, unReadStudents, classBean.classId, "2");

                                        StringBuilder students = new StringBuilder();
                                        for (int j = 0; j < unReadStudents.size(); j++) {
                                            students.append(",").append(unReadStudents.get(j).studentId);
                                        }
                                        // Ids are joined with a leading comma and then the first
                                        // comma is stripped; ids 12 and 15 give ",12,15" and then
                                        // "12,15". loadReadPage receives this string with the app
                                        // version and the current time in seconds.
                                        students = new StringBuilder(students.toString().replaceFirst(",", ""));

                                        RecordReadDialogHelper.getInstance(RecoderManyPeopleActivity.this).loadReadPage(students.toString(), records.get(position), androidUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), new ManyPeopleReadProgressCallback(this, position));
                                    }
                                } else {
                                    RecordReadDialogHelper.getInstance(RecoderManyPeopleActivity.this).loadReadStatus(true, records.get(position), "2", new ManyPeopleReadDoneCallback(this));
                                }
                            });

                            recordHolder.signLayout.setEnabled(true);
                            recordHolder.signLayout.setOnClickListener(v -> {
                                ReadStatusDao readStatusDao = new ReadStatusDao(getApplicationContext());
                                int count = readStatusDao.getReadCount(userId, records.get(position).noteID);
                                if (count == records.get(position).readNum) {
                                    ArrayList<RecoderReadStatus> signStudents = readStatusDao.querySignedStudents(userId, records.get(position).noteID);
                                    ArrayList<RecoderReadStatus> unSignStudents = readStatusDao.queryUnsignedStudents(userId, records.get(position).noteID);

                                    // dialogType is 4 when the note carries a file, 3 when isTask
                                    // is 1, 4 or 5, and 2 otherwise. The file check wins when both
                                    // conditions hold.
                                    int dialogType = 2;
                                    if (records.get(position).noteFileUrl != null && records.get(position).noteFileUrl.noteFileUrl != null && !records.get(position).noteFileUrl.noteFileUrl.isEmpty()) {
                                        dialogType = 4;
                                    } else if (records.get(position).isTask == 1 || records.get(position).isTask == 4 || records.get(position).isTask == 5) {
                                        dialogType = 3;
                                    }

                                    if (unSignStudents == null || unSignStudents.isEmpty()) {
                                        RecordReadDialogHelper.getInstance(RecoderManyPeopleActivity.this).showStatusDialog(false, true, dialogType, records.get(position).noteID, signStudents, unSignStudents, classBean.classId, "2");
                                    } else {
                                        RecordReadDialogHelper.getInstance(RecoderManyPeopleActivity.this).showStatusDialog(true, true, dialogType, records.get(position).noteID, signStudents, unSignStudents, classBean.classId, "2");

                                        StringBuilder students = new StringBuilder();
                                        for (int j = 0; j < unSignStudents.size(); j++) {
                                            students.append(",").append(unSignStudents.get(j).studentId);
                                        }
                                        students = new StringBuilder(students.toString().replaceFirst(",", ""));

                                        // Same comma-joined id list as the read panel, but built
                                        // from the unsigned students and sent through
                                        // loadSignPage.
                                        RecordReadDialogHelper.getInstance(RecoderManyPeopleActivity.this).loadSignPage(students.toString(), records.get(position), androidUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), new ManyPeopleSignatureProgressCallback(this, position));
                                    }
                                } else {
                                    RecordReadDialogHelper.getInstance(RecoderManyPeopleActivity.this).loadSignStatus(true, records.get(position), "2", new ManyPeopleSignatureDoneCallback(this));
                                }
                            });
                        }

                        // Null or empty note text hides the text view, so a recycled row does not
                        // keep an old message.
                        if (records.get(position).noteText != null && !records.get(position).noteText.isEmpty()) {
                            recordHolder.contentText.setVisibility(View.VISIBLE);
                            recordHolder.contentText.setText(PhoneFormatter.buildEmojiText(RecoderManyPeopleActivity.this,records.get(position).noteText,emojiMap,recordHolder.contentText));
                        } else {
                            recordHolder.contentText.setVisibility(View.GONE);
                        }

                        // Each media section makes a new grid adapter on every bind, and hides its
                        // grid when the list is null or empty.
                        if (records.get(position).noteFileUrl != null && records.get(position).noteFileUrl.noteAudioUrl != null && !records.get(position).noteFileUrl.noteAudioUrl.isEmpty()) {
                            recordHolder.audioGrid.setVisibility(View.VISIBLE);
                            recordHolder.audioGrid.setAdapter(new AudioGridAdapter(getApplicationContext(), records.get(position).noteFileUrl.noteAudioUrl));
                        } else {
                            recordHolder.audioGrid.setVisibility(View.GONE);
                        }

                        if (records.get(position).noteFileUrl != null && records.get(position).noteFileUrl.msgImgUrl != null && !records.get(position).noteFileUrl.msgImgUrl.isEmpty()) {
                            recordHolder.pictureGrid.setVisibility(View.VISIBLE);
                            recordHolder.pictureGrid.setAdapter(new ImageGridAdapter(getApplicationContext(), records.get(position).noteFileUrl.msgImgUrl));
                        } else {
                            recordHolder.pictureGrid.setVisibility(View.GONE);
                        }

                        if (records.get(position).noteFileUrl != null && records.get(position).noteFileUrl.mp4list != null && !records.get(position).noteFileUrl.mp4list.isEmpty()) {
                            recordHolder.videoPlayer.setVisibility(View.VISIBLE);

                            // Only the first video is shown. The cached thumbnail is used only
                            // when a frame time has also been recorded; otherwise
                            // prepareWithThumbnail extracts a frame.
                            Bitmap bitmap = ImageCache.getInstance().getBitmap(records.get(position).noteFileUrl.mp4list.get(0).mp4UrlHttp);

                            if (bitmap != null && records.get(position).noteFileUrl.mp4list.get(0).time != 0) {
                                LogUtils.logInfo(getClass(), "图片已经缓存........");
                                recordHolder.videoPlayer.prepareWithBitmap(RecoderManyPeopleActivity.this, records.get(position).noteFileUrl.mp4list.get(0).mp4UrlHttp, bitmap, records.get(position).noteFileUrl.mp4list.get(0).time, false, position);
                            } else {
                                recordHolder.videoPlayer.prepareWithThumbnail(RecoderManyPeopleActivity.this, records.get(position).noteFileUrl.mp4list.get(0).mp4UrlHttp, (frameBitmap, frameTime, p) -> {
                                    // The callback's position is compared with this row's, so a
                                    // frame that arrives for a different row is not cached under
                                    // this record.
                                    if (p == position) {
                                        if ((records.get(position).noteFileUrl.mp4list != null) && (!records.get(position).noteFileUrl.mp4list.isEmpty())) {
                                            ImageCache.getInstance().putBitmap(records.get(position).noteFileUrl.mp4list.get(0).mp4UrlHttp, frameBitmap);
                                            records.get(position).noteFileUrl.mp4list.get(0).time = frameTime;
                                        }
                                    }
                                }, false, position);
                                LogUtils.logInfo(getClass(), "图片还未缓存........");
                            }

                        } else {
                            recordHolder.videoPlayer.setVisibility(View.GONE);
                        }

                        // With a file attachment, the sign label reads download and the panel
                        // opens FileDetailActivity for the first file. Without one, the label
                        // reads signature.
                        if (records.get(position).noteFileUrl != null && records.get(position).noteFileUrl.noteFileUrl != null && !records.get(position).noteFileUrl.noteFileUrl.isEmpty()) {
                            recordHolder.fileLayout.setVisibility(View.VISIBLE);
                            recordHolder.signText.setText(getResources().getString(R.string.download));

                            recordHolder.fileImage.setImageResource(FileIconMapper.getIconRes(records.get(position).noteFileUrl.noteFileUrl.get(0).fileType));
                            // requireNonNullElse shows an empty title when fileName is null.
                            recordHolder.fileTitle.setText(Objects.requireNonNullElse(records.get(position).noteFileUrl.noteFileUrl.get(0).fileName, ""));
                            if (records.get(position).noteFileUrl.noteFileUrl.get(0).fileSize != null) {
                                recordHolder.fileSize.setText("(" + records.get(position).noteFileUrl.noteFileUrl.get(0).fileSize + ")");
                            } else {
                                recordHolder.fileSize.setText("(未知)");
                            }

                            recordHolder.fileLayout.setOnClickListener(v -> {
                                Intent intent = new Intent(RecoderManyPeopleActivity.this, FileDetailActivity.class);
                                intent.putExtra("file", records.get(position).noteFileUrl.noteFileUrl.get(0));
                                intent.putExtra("noteId", "" + records.get(position).noteID);
                                intent.putExtra("commentId", "");
                                intent.putExtra("messageType", 1);
                                startActivity(intent);
                            });
                        } else {
                            recordHolder.fileLayout.setVisibility(View.GONE);
                            recordHolder.signText.setText(getResources().getString(R.string.signature));
                        }

                        // The sign icon and count follow a priority order. Scheduled notes show "-
                        // / -". isSignature 0 or an unsent note shows the unsigned icon with no
                        // count. Otherwise the count is signatureNum/readNum, such as 3/20.
                        Drawable drawable = null;
                        if (records.get(position).isTime == 1 && records.get(position).timingType == 0) {
                            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_exam_sing, null);
                            recordHolder.signText.setTextColor(getResources().getColor(R.color.color_838383));
                            recordHolder.signNum.setText("- / -");
                            recordHolder.signLayout.setEnabled(false);
                        } else if (records.get(position).isSignature == 0) {
                            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_exam_unsing, null);
                            recordHolder.signText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
                            recordHolder.signNum.setText("");
                            recordHolder.signLayout.setEnabled(false);
                        } else if (records.get(position).hasSendParent == 0) {
                            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_exam_unsing, null);
                            recordHolder.signText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
                            recordHolder.signNum.setText("");
                            recordHolder.signLayout.setEnabled(false);
                        } else {
                            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_exam_sing, null);
                            recordHolder.signText.setTextColor(getResources().getColor(R.color.color_838383));
                            recordHolder.signNum.setText(records.get(position).signatureNum + "/" + records.get(position).readNum);
                            recordHolder.signLayout.setEnabled(true);
                        }
                        // A file attachment then replaces the sign icon with the download icon,
                        // which is gray when the note is unsent or isSignature is 0.
                        if (records.get(position).noteFileUrl != null && records.get(position).noteFileUrl.noteFileUrl != null && !records.get(position).noteFileUrl.noteFileUrl.isEmpty()) {
                            if (records.get(position).hasSendParent == 0 || records.get(position).isSignature == 0) {
                                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_download_gray, null);
                            } else {
                                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_download, null);
                            }
                        }
                        if (drawable != null) {
                            // setCompoundDrawables draws nothing unless bounds are set, so the
                            // bounds come from the drawable's minimum size.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }
                        recordHolder.signText.setCompoundDrawables(drawable, null, null, null);

                        // The read count shows read/readNum, for example 12/20, only for sent
                        // notes; scheduled notes show "- / -" and unsent notes show nothing.
                        if (records.get(position).isTime == 1 && records.get(position).timingType == 0) {
                            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_exam_read, null);
                            recordHolder.readTag.setTextColor(getResources().getColor(R.color.color_838383));
                            recordHolder.readNum.setText("- / -");
                        } else if (records.get(position).hasSendParent == 0) {
                            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_exam_unread, null);
                            recordHolder.readTag.setTextColor(getResources().getColor(R.color.color_d1d1d1));
                            recordHolder.readNum.setText("");
                        } else {
                            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_exam_read, null);
                            recordHolder.readTag.setTextColor(getResources().getColor(R.color.color_838383));
                            recordHolder.readNum.setText(records.get(position).read + "/" + records.get(position).readNum);
                        }
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }
                        recordHolder.readTag.setCompoundDrawables(drawable, null, null, null);
                    }
                    break;
            }

            return convertView;
        }

        /**
         * Holds the views of the full-note layout, stored in the row's tag.
         */
        public class RecordHolder {
            public TextView timeText;
            public TextView weekText;
            public TextView hoursText;
            public TextView revokeTag;
            public RelativeLayout editLayout;
            public TextView contentText;
            public MyGridView audioGrid;
            public MyGridView pictureGrid;
            public MyVideoPlayer videoPlayer;
            public RelativeLayout fileLayout;
            public ImageView fileImage;
            public TextView fileTitle;
            public TextView fileSize;
            public RelativeLayout signLayout;
            public TextView signText;
            public TextView signNum;
            public RelativeLayout readLayout;
            public TextView readTag;
            public TextView readNum;
        }

        /**
         * Holds the views of the link-card layout, stored in the row's tag.
         */
        public class UrlHolder {
            public TextView timeText;
            public TextView weekText;
            public TextView hoursText;
            public TextView revokeTag;
            public RelativeLayout editLayout;
            public LinearLayout contentLayout;
            public TextView contentText;
            public ImageView image;
            public TextView shortTitle;
        }

        /**
         * 音频列表适配器
         *
         */
        @SuppressWarnings("ConstantConditions")
        public class AudioGridAdapter extends BaseAdapter {

            private final ArrayList<AudioFile> audios;
            private final int itemWidth;
            private final int itemHeight;

            public AudioGridAdapter(Context context, ArrayList<AudioFile> audios) {
                this.audios = audios;

                // Each cell is a third of the screen width minus 73dp. At 1080px and density 3
                // that is (1080 − 219) / 3 = 287px; the height is a fixed 27dp.
                this.itemWidth = (getWindowManager().getDefaultDisplay().getWidth() - androidUtils.dpToPx(context, 73)) / 3;
                this.itemHeight = androidUtils.dpToPx(context, 27);
            }

            @Override
            public int getCount() {
                if (audios != null && !audios.isEmpty()) {
                    return audios.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                if (audios != null && audios.get(position) != null) {
                    return audios.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AudioItemHolder holder;

                if (convertView == null) {
                    holder = new AudioItemHolder();
                    convertView = View.inflate(getApplicationContext(), R.layout.item_audio, null);
                    holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_audio);
                    holder.playingIcon = (ImageView) convertView.findViewById(R.id.iv_audio_);
                    holder.timeText = (TextView) convertView.findViewById(R.id.tv_audio_time);

                    convertView.setTag(holder);
                } else {
                    holder = (AudioItemHolder) convertView.getTag();
                }

                // Layout params are set on every bind so recycled cells keep the computed size.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                holder.container.setLayoutParams(params);

                if (audios != null && audios.get(position) != null) {
                    // The duration is followed by a double quote, used as the seconds mark.
                    holder.timeText.setText(audios.get(position).audioTime + "\"");
                }

                // isSelected drives chained playback. A selected item plays as soon as it binds.
                // Completion clears every flag, selects the next item and calls
                // notifyDataSetChanged, so the next bind plays that item. The last item ends the
                // chain.
                if (audios != null && audios.get(position).isSelected) {
                    VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audios.get(position).urlHttp, mp -> {
                                holder.icon.setVisibility(View.GONE);
                                holder.playingIcon.setVisibility(View.VISIBLE);
                                startAudioAnimation(holder.playingIcon);
                            },
                            (mp, what, extra) -> {
                                holder.icon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not also call the completion listener.
                                return true;
                            },
                            mp -> {
                                holder.icon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);

                                for (int i = 0; i < audios.size(); i++) {
                                    audios.get(i).isSelected = false;
                                }
                                if (position < audios.size() - 1) {
                                    audios.get(position + 1).isSelected = true;
                                    notifyDataSetChanged();
                                }
                            },
                            () -> {
                                holder.icon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);
                            });
                    // The flag is cleared right after playback starts, so later rebinds of this
                    // cell do not restart the same clip.
                    audios.get(position).isSelected = false;
                }

                // A tap plays this clip with the same chaining, so tapping item 0 of three plays
                // items 0, 1 and 2 in turn.
                holder.container.setOnClickListener(v ->
                        VoiceManager.getInstance(getApplicationContext())
                                .play(getApplicationContext(), audios != null ? audios.get(position).urlHttp : null, mp -> {
                                            holder.icon.setVisibility(View.GONE);
                                            holder.playingIcon.setVisibility(View.VISIBLE);
                                            startAudioAnimation(holder.playingIcon);
                                        },
                                        (mp, what, extra) -> {
                                            holder.icon.setVisibility(View.VISIBLE);
                                            holder.playingIcon.setVisibility(View.GONE);
                                            return true;
                                        },
                                        mp -> {
                                            holder.icon.setVisibility(View.VISIBLE);
                                            holder.playingIcon.setVisibility(View.GONE);

                                            for (int i = 0; i < (audios != null ? audios.size() : 0); i++) {
                                                audios.get(i).isSelected = false;
                                            }
                                            if (audios != null && position < audios.size() - 1) {
                                                audios.get(position + 1).isSelected = true;
                                                notifyDataSetChanged();
                                            }
                                        },
                                        () -> {
                                            holder.icon.setVisibility(View.VISIBLE);
                                            holder.playingIcon.setVisibility(View.GONE);
                                        }));

                return convertView;
            }

            public class AudioItemHolder {
                RelativeLayout container;
                ImageView icon;
                ImageView playingIcon;
                TextView timeText;
            }
        }

        /**
         * 图片列表适配器
         *
         */
        public class ImageGridAdapter extends BaseAdapter {
            private final Context context;
            private final ArrayList<ImageFile> images;
            private final int itemSize;

            public ImageGridAdapter(Context context, ArrayList<ImageFile> images) {
                this.context = context;
                this.images = images;
                // Thumbnails use (screen width − 46dp) / 3 for both sides, which is (1080 − 138) /
                // 3 = 314px at 1080px and density 3.
                itemSize = (getWindowManager().getDefaultDisplay().getWidth() - androidUtils.dpToPx(context, 46)) / 3;
            }

            @Override
            public int getCount() {
                if (images != null && !images.isEmpty()) {
                    return images.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                if (images != null && images.get(position) != null) {
                    return images.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ImageItemHolder holder;

                if (convertView == null) {
                    holder = new ImageItemHolder();
                    convertView = View.inflate(context, R.layout.noteimgitem, null);
                    holder.image = (ImageView) convertView.findViewById(R.id.iv_memo_pic);
                    convertView.setTag(holder);
                } else {
                    holder = (ImageItemHolder) convertView.getTag();
                }

                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                holder.image.setLayoutParams(params);

                ImageFile image = images.get(position);
                if (image != null) {
                    // Prefers originalUrl, loaded through displayThumbnail, and falls back to
                    // smallUrlHttp.
                    if (image.originalUrl != null && !image.originalUrl.isEmpty()) {
                        imageLoader.displayThumbnail(images.get(position).originalUrl, holder.image, null);
                    } else {
                        imageLoader.displayImage(images.get(position).smallUrlHttp, holder.image);
                    }
                }

                holder.image.setOnClickListener(v -> {
                    v.performClick();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    originX = location[0];
                    originY = location[1];
                    showBigPic(originX, originY, images, position);
                });

                holder.image.setOnClickListener(v -> showBigPic(originX, originY, images, position));

                return convertView;
            }

            public class ImageItemHolder {
                ImageView image;
            }
        }
    }

    /**
     * Pages are prebuilt FrameLayouts with a ZoomImageView at child 0 and a ProgressBar at child
     * 1. images and pages share indices.
     */
    public class BigPicPagerAdapter extends PagerAdapter {

        // 数据源
        ArrayList<ImageFile> images;

        // 存放的视图
        private final List<FrameLayout> pages;

        public BigPicPagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> pages) {
            this.images = images;
            this.pages = pages;
        }

        /**
         * 删除item
         *
         * @param container container
         * @param position  位置
         * @param object    object
         */
        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // A destroyed page is replaced in the list by a fresh one from createBigPicPage. The
            // page count stays equal to the image count, and a revisited page loads again into a
            // new view.
            container.removeView(pages.get(position));
            pages.remove(position);

            pages.add(position, createBigPicPage(originX, originY));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Loads bigUrlHttp into the zoom view and hides the spinner when the bitmap callback
            // fires. The page is added at index 0 of the container.
            imageLoader.displayBigImage(images.get(position).bigUrlHttp, (ZoomImageView) pages.get(position).getChildAt(0), bitmap -> pages.get(position).getChildAt(1).setVisibility(View.GONE));
            container.addView(pages.get(position), 0);

            return pages.get(position);
        }
    }

    /**
     * 创建大图页面
     *
     * @param originX 动画中心X
     * @param originY 动画中心Y
     */
    private FrameLayout createBigPicPage(final int originX, final int originY) {
        // Builds one pager page. It holds a centered ZoomImageView, whose tap closes the viewer
        // around originX and originY and whose long press opens the save menu, and a hidden
        // ProgressBar.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        FrameLayout layout = new FrameLayout(getApplicationContext());
        layout.setLayoutParams(layoutParams);

        final ZoomImageView iv = new ZoomImageView(RecoderManyPeopleActivity.this);

        iv.setPicClickCallback(() -> {
            // The single & evaluates both flags. The viewer hides only when the view reports a
            // click and the overlay is marked as showing.
            if (iv.isClick & bigPicShowing) {
                hideBigPic(originX, originY);
            }
        });
        iv.setOnLongClickListener(v -> {
            // isClick is cleared before the menu opens.
            if (iv.isClick) {
                iv.isClick = false;
                Drawable drawable = iv.getDrawable();
                Bitmap bitmap = null;
                // For a TransitionDrawable the bitmap is taken from layer 1. Any other drawable
                // type leaves bitmap null before showSavePicMenu is called.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else if (drawable instanceof TransitionDrawable) {
                    bitmap = ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1)).getBitmap();
                }

                showSavePicMenu(currentImageUrl, bitmap);
                return true;
            }
            return false;
        });

        // The tag starts as "loading". onPageSelected shows the spinner unless the tag reads
        // "show".
        iv.setTag("loading");

        layout.addView(iv);

        ProgressBar pb = new ProgressBar(RecoderManyPeopleActivity.this);
        pb.setVisibility(View.GONE);
        pb.setLayoutParams(layoutParams);
        layout.addView(pb);

        return layout;
    }

    @SuppressLint("HandlerLeak")
    public void loadInitialData() {
        // The class is read from the intent before loading, because loadLocalRecords uses
        // classBean.classId. The call with zeros reads the local cache, appends it and then
        // fetches the first server page.
        readIntentExtras();
        loadLocalRecords(0, 0, false);
    }

    /**
     * A 10×10 px dot with a 10 px left margin. bg_radiobutton supplies the checked look, and the
     * default radio button drawable is removed.
     */
    private RadioButton createIndicatorDot() {
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(10, 10);
        layoutParams.setMargins(10, 0, 0, 0);

        RadioButton radioButton = new RadioButton(getApplicationContext());
        radioButton.setLayoutParams(layoutParams);
        radioButton.setBackgroundResource(R.drawable.bg_radiobutton);
        radioButton.setButtonDrawable(null);

        return radioButton;
    }

    /**
     * Origin of the open animation. It is reused for the close animation and for pages rebuilt in
     * destroyItem.
     */
    private int originX, originY;

    /**
     * Zooms the overlay from scale 0 to 1 over 500 ms around the absolute point (originX,
     * originY). It then fills the pager and the indicator with one page and one dot per image and
     * selects currentItem. The indicator group is only emptied when hideBigPic's animation ends.
     */
    public void showBigPic(int originX, int originY, ArrayList<ImageFile> images, final int currentItem) {
        this.originX = originX;
        this.originY = originY;
        bigPicShowing = true;

        bigPicLayer = findViewById(R.id.rl_browse_bigpic);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorGroup = (RadioGroup) findViewById(R.id.radioGroup);

        List<FrameLayout> pages = new ArrayList<>();

        // 以指定X，Y点为中心放大显示
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, originX, Animation.ABSOLUTE, originY);
        animation.setDuration(500);
        bigPicLayer.startAnimation(animation);

        bigPicLayer.setVisibility(View.VISIBLE);

        // 初始化图片
        for (int i = 0; i < images.size(); i++) {
            indicatorGroup.addView(createIndicatorDot());
            pages.add(createBigPicPage(originX, originY));
        }

        pagerAdapter = new BigPicPagerAdapter(images, pages);
        viewPager.setAdapter(pagerAdapter);
        // Clearing the listeners first stops listeners from earlier openings, bound to their own
        // pages and images, from firing.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Checks the page's dot, resets its zoom matrix, records its URL for saving, and shows
            // the spinner unless the tag reads "show".
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) indicatorGroup.getChildAt(position)).setChecked(true);
                ((ZoomImageView) pages.get(position).getChildAt(0)).updateMatrix();
                currentImageUrl = images.get(position).bigUrlHttp;
                if (pages.get(position).getChildAt(0).getTag().equals("show")) {
                    pages.get(position).getChildAt(1).setVisibility(View.GONE);
                } else {
                    pages.get(position).getChildAt(1).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(currentItem);

        if (indicatorGroup != null && indicatorGroup.getChildAt(currentItem) != null) {
            ((RadioButton) indicatorGroup.getChildAt(currentItem)).setChecked(true);
        }

        // The same setup runs for the starting page, because setting the item the pager is already
        // on (item 0 of a new adapter, for instance) does not call onPageSelected.
        currentImageUrl = images.get(currentItem).bigUrlHttp;
        ((ZoomImageView) pages.get(currentItem).getChildAt(0)).updateMatrix();
        if (pages.get(currentItem).getChildAt(0).getTag().equals("show")) {
            pages.get(currentItem).getChildAt(1).setVisibility(View.GONE);
        } else {
            pages.get(currentItem).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears bigPicShowing at once, so further taps on the image do nothing. It then shrinks the
     * overlay to the origin over 500 ms, and when the animation ends it hides the overlay and
     * removes the dots.
     */
    private void hideBigPic(int originX, int originY) {
        bigPicShowing = false;

        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, originX, Animation.ABSOLUTE, originY);
        animation.setDuration(500);
        bigPicLayer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bigPicLayer.setVisibility(View.GONE);
                indicatorGroup.removeAllViews();
            }
        });
    }

    /**
     * Position of the last ACTION_DOWN, recorded in dispatchTouchEvent before any child sees the
     * event. The long-press copy bubble is placed there.
     */
    int touchX;
    int touchY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picture viewer, then leaves full-screen video, and only after
        // that finishes the activity.
        if (bigPicLayer != null && bigPicLayer.getVisibility() == View.VISIBLE && bigPicShowing) {
            hideBigPic(originX, originY);
        } else if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
            PlayerHolder.getInstance().getCurrentPlayer().toggleFullScreen(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.tv_recoder_many_people_send_message) {
            // If the guide bubble reports the touch inside the send button, the guide is marked as
            // shown in preferences and dismissed before the list screen opens.
            if (bubbleAnimator.isTouchInside(sendMessageView)) {
                PreferenceHelper.putBoolean(getApplicationContext(), "has_show_addclassrecoder", true);
                bubbleAnimator.dismiss();
            }

            openManyPeopleList();
        }
    }

    @SuppressLint("InflateParams")
    private void showSavePicMenu(final String url, final Bitmap bitmap) {
        View contentView = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);

        contentView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(v -> {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));
            if (androidUtils.saveImageToGallery(getApplicationContext(), bitmap)) {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
            } else {
                fileDownloader.saveFile(getApplicationContext(), url, StorageUtil.getDirectory(getApplicationContext(), StorageUtil.PIC_DIR), "");
            }

            popupHelper.dismiss();
        });

        contentView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(v -> popupHelper.dismiss());

        popupHelper.reset();
        // Dismissing the menu restores full window alpha.
        popupHelper.showAtLocation(contentView, contentView, () -> new AndroidUtils().setWindowAlpha(RecoderManyPeopleActivity.this, 1f));
    }

    /**
     * Confirm dialog whose delete button dismisses the dialog and calls deleteRecord. Cancel and
     * taps outside only dismiss it.
     */
    private void showDeleteDialog(Record record, String message) {
        final AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);

        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText(message);

        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        tvCancle.setText(getResources().getString(R.string.cancel));
        tvCancle.setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvOk.setText(getResources().getString(R.string.delete));
        tvOk.setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            deleteRecord(record);
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        // The custom view is set on the dialog's window after show and replaces the default
        // AlertDialog content.
        window.setContentView(view);
    }

    @Override
    public void initViews() {
        super.initViews();
        rootView = (ViewGroup) View.inflate(getApplicationContext(),
                R.layout.activity_record_many_people, null);

        setContentView(rootView);

        // userId is read before loading because cache queries and relation rows are keyed on it.
        userId = PreferenceHelper.getString(this, "userId", "");

        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(getString(R.string.send_many));

        sendMessageView = (TextView) findViewById(R.id.tv_recoder_many_people_send_message);
        sendMessageView.setOnClickListener(this);

        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        warningText = (TextView) findViewById(R.id.tv_warning);

        emptyImage = (ImageView) findViewById(R.id.iv_no_record_class);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading_message);
        loadingTip = (TextView) findViewById(R.id.tv_loading_tip);

        androidUtils = new AndroidUtils();
        timeUtils = new TimeUtils();
        imageLoader = new ImageLoaderHelper(getApplicationContext());
        imageLoader.init();

        adapter = new ManyPeopleReadHandler();
        listView = (PullToRefreshListView) findViewById(R.id.lv_recoder_class);
        listView.setAdapter(adapter);
        // 允许下拉、上拉
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // The header proxy labels the pull-down refresh, and the footer proxy labels the pull-up
        // load-more.
        ILoadingLayout start = listView.getLoadingLayoutProxy(true,
                false);
        start.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        start.setRefreshingLabel("正在刷新..");// 刷新时
        start.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout end = listView.getLoadingLayoutProxy(false,
                true);
        end.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        end.setRefreshingLabel("正在加载..");// 加载时
        end.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示

        listView.getRefreshableView().setOnItemLongClickListener((parent,view,pos,id)->{
            // List positions run one ahead of records indices, so pos 0 is ignored and pos maps to
            // records.get(pos − 1). A previous copy bubble is removed before a new one is placed
            // at the last touch point, and tapping the bubble copies the note text to the
            // clipboard. The long press is always consumed.
            if(pos>0){
                String message = records.get(pos-1).noteText;
                if(message!=null){
                    if(longPressBubble!=null){
                        rootView.removeView(longPressBubble);
                        longPressBubble = null;
                    }
                    longPressBubble = new BubbleTipUtil(this).createCopyBubble(touchX, touchY);
                    longPressBubble.setOnClickListener(v -> {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("label", message);
                        clipboardManager.setPrimaryClip(clipData);
                        rootView.removeView(longPressBubble);
                    });
                    rootView.addView(longPressBubble);
                }
                return true;
            }
            return true;
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll removes a visible copy bubble.
                if(scrollState==SCROLL_STATE_TOUCH_SCROLL&&longPressBubble!=null){
                    rootView.removeView(longPressBubble);
                    longPressBubble= null;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Pull events are handled by ManyPeopleRefreshListener, which is constructed with this
        // activity.
        listView.setOnRefreshListener(new ManyPeopleRefreshListener(this));

        fileDownloader = new FileDownloader();

        popupHelper = new PopupWindowHelper(RecoderManyPeopleActivity.this);

        layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);
        // 遮罩层拦截点击
        layerLayout.setOnClickListener(v -> {
        });

        loadInitialData();
    }

    private void showGuideBubble() {
        boolean hasShowAddClassrecoder = PreferenceHelper.getBoolean(getApplicationContext(), "has_show_addclassrecoder", false);
        if (hasShowAddClassrecoder) {
            return;
        }

        uiHandler.postDelayed(() -> {
            bubbleAnimator.show(RecoderManyPeopleActivity.this, sendMessageView, rootView, 1.8f, BubbleTipUtil.Orientation.Bottom, new String[]{"想给多人发送消息", "点击按钮就可以进入编辑页面哦！"});
            uiHandler.postDelayed(() -> {
                if (bubbleAnimator.isTouchInside(sendMessageView)) {
                    bubbleAnimator.dismiss();
                }
            }, 3000L);
        }, 300L);
    }

    /**
     * The copy bubble currently shown, or null. It is removed from rootView on scroll, on the next
     * long press, or after copying.
     */
    ImageView longPressBubble;

    /**
     * State 1 shows the tap-blocking overlay and any other state hides it. In both cases the state
     * and text are passed on to ShareNotifier.
     */
    @SuppressLint("InflateParams")
    private void showLoadingState(int state, String text) {
        if (state == 1) {
            layerLayout.setVisibility(View.VISIBLE);
        } else {
            layerLayout.setVisibility(View.GONE);
        }
        ShareNotifier.getInstance().setLoadingState(this, state, text);
    }

    /**
     * Four frames of 300 ms each, looped for a 1.2 s cycle and set as the icon's background.
     */
    private void startAudioAnimation(ImageView play) {
        AnimationDrawable animationDrawable = new AnimationDrawable();

        Drawable audio1 = ResourcesCompat.getDrawable(getResources(), R.drawable.audio1, null);
        Drawable audio2 = ResourcesCompat.getDrawable(getResources(), R.drawable.audio2, null);
        Drawable audio3 = ResourcesCompat.getDrawable(getResources(), R.drawable.audio3, null);
        Drawable audio4 = ResourcesCompat.getDrawable(getResources(), R.drawable.audio4, null);

        animationDrawable.addFrame(audio1, 300);
        animationDrawable.addFrame(audio2, 300);
        animationDrawable.addFrame(audio3, 300);
        animationDrawable.addFrame(audio4, 300);

        animationDrawable.setOneShot(false);

        play.setBackgroundDrawable(animationDrawable);

        animationDrawable.start();
    }

    /**
     * Requests a timing recall for the note with the class id, the app version and the current
     * time in seconds. As in loadRecords, onError carries the response body. onSuccess shows the
     * overlay and onComplete shows the no-network toast.
     */
    private void cancelTiming(Record record, int class_id) {
        new RecallMessageApi(this).recallTimingMessage("" + record.noteID, class_id, "1", (int) (System.currentTimeMillis() / 1000), androidUtils.getVersionName(getApplicationContext()), new RecallMessageApi.RecallMessageCallback() {
            @Override
            public void onSuccess() {
                showLoadingState(1, getResources().getString(R.string.canceling));
            }

            @Override
            public void onError(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseStatus = jsonObject.optInt("responseStatus");
                    // On status 0 the local row's send_times becomes 0 and the in-memory manyDay
                    // is zeroed, so the repeat suffix and the cancel entry disappear after the
                    // refresh.
                    if (responseStatus == 0) {
                        ContentValues values = new ContentValues();
                        values.put("send_times", 0);
                        new RecordDao(getApplicationContext()).updateRecord("id", "" + record.id, values);
                        record.manyDay = 0;
                        showLoadingState(2, getResources().getString(R.string.cancellation_succeeded));
                        adapter.notifyDataSetChanged();
                    } else {
                        String errMsg = ResponseUtil.getErrorMessage(jsonObject);
                        // Prefers the server's message and falls back to the generic failure text
                        // when it is null or empty.
                        if (errMsg != null && !errMsg.isEmpty()) {
                            showLoadingState(2, errMsg);
                        } else {
                            showLoadingState(2, getResources().getString(R.string.cancel_failure));
                        }
                    }
                } catch (Exception e) {
                    showLoadingState(2, getResources().getString(R.string.cancel_failure));
                }
            }

            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * Hides the initial spinner and tip, toggles the empty image, and trims the list to at most 80
     * rows on the side away from the new data. It then notifies the adapter and completes the
     * pull-to-refresh 200 ms later.
     */
    private void refreshListState(int sort) {
        loadingBar.setVisibility(View.GONE);
        loadingTip.setVisibility(View.GONE);

        if (records == null || records.isEmpty()) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }

        int size;

        // 列表最多保留80条数据
        final int tempSize = (records != null ? records.size() : 0) - 80;
        // tempSize is the overflow beyond 80, taken before trimming. A refresh trims from the tail
        // and scrolls to index tempSize; 95 rows lose the last 15 and the selection goes to 15. It
        // also sets hasMore, so pulling up can load again.
        if (sort == 0) {// 刷新
            size = records != null ? records.size() : 0;
            if (size > 80) {
                for (int i = records.size(); i > 80; i--) {
                    records.remove(records.size() - 1);
                }

                hasMore = true;

                listView.postDelayed(() -> listView.getRefreshableView().setSelection(tempSize), 20);
            }
        } else if (sort == 1) {// 加载
            // Load-more trims from the head and moves the selection back by tempSize − 1 to keep
            // the viewed rows in place. 95 rows drop the first 15, and a first visible row of 40
            // becomes 26.
            size = records != null ? records.size() : 0;
            if (size > 80) {
                for (int i = records.size(); i > 80; i--) {
                    records.remove(0);
                }

                listView.postDelayed(() -> listView.getRefreshableView().setSelection(listView.getRefreshableView().getFirstVisiblePosition() - tempSize + 1), 20);
            }
        }

        adapter.notifyDataSetChanged();

        uiHandler.postDelayed(() -> listView.onRefreshComplete(), 200);
    }

    /**
     * Static accessors give package-level access to the activity's private paging flag, list,
     * adapter and list view.
     */
    static boolean canLoadMore(RecoderManyPeopleActivity activity) {
        return activity.hasMore;
    }

    static LinkedList<Record> getRecords(RecoderManyPeopleActivity activity) {
        return activity.records;
    }

    static ManyPeopleReadHandler getAdapter(RecoderManyPeopleActivity activity) {
        return activity.adapter;
    }

    static PullToRefreshListView getRefreshView(RecoderManyPeopleActivity activity) {
        return activity.listView;
    }

    /**
     * Forwards to loadLocalRecords. The int passed as noteId is the cursor; manageLauncher fills
     * it with noteAddTime.
     */
    static void loadRecords(RecoderManyPeopleActivity activity, int sort, int noteId, boolean isReload) {
        activity.loadLocalRecords(sort, noteId, isReload);
    }

    /**
     * A zero cursor takes the cache-first path, which also starts a server fetch.
     */
    static void loadFirstPage(RecoderManyPeopleActivity activity, int sort) {
        activity.loadLocalRecords(sort, 0, true);
    }

    /**
     * With a connection and a positive cursor, only the server is asked. Otherwise the local table
     * is queried with the cursor and sort, the results are merged and the list state refreshed. A
     * zero cursor additionally fetches from the server, so offline startup still shows cached
     * rows.
     */
    private void loadLocalRecords(int sort, int noteId, boolean isReload) {
        if (NetworkUtils.isNetworkConnected(this) && noteId > 0) {
            // 加载服务端数据
            loadRecords(noteId, sort);
            LogUtils.logInfo(getClass(), "服务端数据......");
        } else {
            // 先加载本地
            ArrayList<Record> tempRecords = new RecordDao(getApplicationContext()).queryRecordsByClass(userId, classBean.classId, 0, 3, noteId, sort);
            if (tempRecords != null && !tempRecords.isEmpty()) {
                // 加载文件关联
                for (int i = 0; i < tempRecords.size(); i++) {
                    // Cached records come without attachments, so each record's four relation
                    // lists are filled from the relation DAOs. Picture and audio use the local id;
                    // video and file use the noteID.
                    tempRecords.get(i).noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext()).queryImageRelations("note_id", tempRecords.get(i).id);
                    tempRecords.get(i).noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext()).getAudiosByNote(tempRecords.get(i).id);
                    tempRecords.get(i).noteFileUrl.mp4list = new VideoRelationDao(getApplicationContext()).getVideos(userId, tempRecords.get(i).noteID);
                    tempRecords.get(i).noteFileUrl.noteFileUrl = new FileRelationDao(getApplicationContext()).queryFileRelations(userId, tempRecords.get(i).noteID, "1");
                }

                // A nonzero cursor with sort 0 prepends one row at a time, so tempRecords [a, b,
                // c] ends up as c, b, a at the head. Sort 1 or a zero cursor appends in query
                // order.
                if (sort == 0 && noteId != 0) {// 刷新
                    for (int i = 0; i < tempRecords.size(); i++) {
                        records.addFirst(tempRecords.get(i));
                    }
                } else if (sort == 1 || noteId == 0) {// 加载
                    records.addAll(tempRecords);
                }
            }

            refreshListState(sort);

            if (noteId == 0) {
                loadRecords(noteId, sort);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void revokeRecord(Record record) {
        new UndoParentMessageSender(this).undoSendParentsTeacher(userId, PreferenceHelper.getString(this, "loginName", ""), androidUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), record.noteID, new UndoParentMessageSender.UndoParentCallback() {
            @Override
            public void onStart() {
                showLoadingState(1, getResources().getString(R.string.revoking));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseStatus = jsonObject.optInt("responseStatus");
                    // On success the local row gets has_send 0 and read 0, and the cached read and
                    // sign statuses are deleted. The in-memory record is updated too, so the
                    // refreshed row shows the revoke tag and disables its panels.
                    if (responseStatus == 0) {
                        ContentValues values = new ContentValues();
                        values.put("has_send", 0);
                        values.put("read", 0);
                        new RecordDao(getApplicationContext()).updateRecord("note_id", "" + record.noteID, values);

                        // 更新了状态后，把阅读与签名记录删除掉
                        new ReadStatusDao(getApplicationContext()).deleteReadStatus(userId, record.noteID);

                        record.hasSendParent = 0;
                        record.read = 0;
                        showLoadingState(2, getResources().getString(R.string.revoke_success));
                        adapter.notifyDataSetChanged();
                    } else {
                        showLoadingState(2, ResponseUtil.getErrorMessage(jsonObject));
                    }
                } catch (Exception e) {
                    showLoadingState(2, getResources().getString(R.string.revoke_failed));
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * Finds the row by local id, reloads its four relation lists from the database, and puts the
     * new record at the same index so the scroll position is kept. If no row matches, nothing
     * changes.
     */
    private void replaceRecord(int id,Record record){
        for(int i=0;i<records.size();i++){
            if(records.get(i).id==id){
                record.noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext()).queryImageRelations("note_id", id);
                record.noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext()).getAudiosByNote(id);
                record.noteFileUrl.mp4list = new VideoRelationDao(getApplicationContext()).getVideos(userId, record.noteID);
                record.noteFileUrl.noteFileUrl = new FileRelationDao(getApplicationContext()).queryFileRelations(userId, record.noteID, "1");
                records.remove(i);
                records.add(i,record);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // onPageStart here and onPageEnd in onPauseHook form a pair that marks the page as visible
        // to analytics.
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        // Reports this screen to PageLogApi under a fixed page name.
        PageLogApi.logPage(context,"Multiplayer message list");
    }

    @Override
    public void onStopHook(){
        // Leaving the screen stops audio playback and pauses any playing video.
        super.onStopHook();

        // 停止语音播放
        VoiceManager.getInstance(getApplicationContext()).stopPlaying();

        // 停止视频播放
        VideoPlayerManager.getInstance().pause();
    }

    @Override
    public void releaseResources() {
        // The shared video player is released before the base class releases its own resources.
        VideoPlayerManager.getInstance().release();
        super.releaseResources();
    }
}
