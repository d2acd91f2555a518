/*
 * Shows the notes recorded for one student or other object, read from local database tables and,
 * when the local cache returns nothing for the requested window, fetched from the server and
 * cached. initViews wires the views and result launchers, then readIntentExtras fills classId,
 * objType, objId, objName and phone before loadRecords queries the record table. fetchRecords
 * stores new server records with their images, audio and replies, and refreshRecordList caps the
 * shared records list at 80 entries before redrawing. RecordAdapter binds each entry and routes
 * row actions (edit, delete, revoke, reply, delete reply, mark replies read) to network helpers
 * whose responses update the local tables and redraw the list. The picture viewer, copy bubble and
 * reply box share touch coordinates and the replyPosition index kept as fields.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.Reply;
import com.jalvitro.getdata.DeleteCommentApi;
import com.jalvitro.getdata.MessageNumSender;
import com.jalvitro.getdata.NoteDeleter;
import com.jalvitro.getdata.NoteLoader;
import com.jalvitro.getdata.NoteReplier;
import com.jalvitro.getdata.RedCommentRequest;
import com.jalvitro.getdata.ReplyNoteRequest;
import com.jalvitro.getdata.UndoParentSender;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PhoneSmsHelper;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.RecordNoteTimeComparator;
import com.jalvitro.utils.RecordTimeComparator;
import com.jalvitro.utils.TextSpanHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ViewLayoutHelper;
import com.jalvitro.utils.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import app.db.AudioRelationDao;
import app.db.LabelDao;
import app.db.LabelRelationDao;
import app.db.PicRelationDao;
import app.db.RecordDao;
import app.db.ReplyDao;

import androidx.activity.result.contract.ActivityResultContracts;
import constants.TempFileHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deprecated activity that is its own click handler and the pull-to-refresh and touch callback
 * target of the list view, so onRefresh, onLoadMore and onTouchStart below are invoked by
 * PullRefreshListView.
 */
@Deprecated
public class RecoderStudentActivity extends BaseActivity implements OnClickListener,
        PullRefreshListView.PullRefreshListener, PullRefreshListView.TouchListener {

    /**
     * Backing list for RecordAdapter; refreshes push newer entries on the front and load-more
     * appends older ones at the back, and refreshRecordList trims it to 80. The adapter indexes it
     * directly by row position, while the list's long-click handler subtracts 2.
     */
    private LinkedList<Record> records = new LinkedList<>();
    private View headerView;
    /**
     * Created in initViews and redrawn with notifyDataSetChanged after changes to records or to
     * the reply, picture and audio tables it reads while binding rows.
     */
    private RecordAdapter recordAdapter;
    private RelativeLayout backLayout;
    private TextView titleText;
    private ImageView headImage;
    private TextView phoneText;
    private RelativeLayout newRecordLayout;
    private RelativeLayout phoneLayout;
    /**
     * Filled from intent extras by readIntentExtras, defaulting to 0; objId is the key for local
     * record, reply and audio lookups and for outgoing replies.
     */
    private int classId;
    private int objType;
    private int objId;
    private String objName;
    private String phone;
    private ImageLoaderHelper imageLoader;
    private TimeUtils dateFormatter;
    private ImageView noRecordImage;
    private PullRefreshListView listView;
    private FileDownloader pageHelper;
    private View bigPicView;
    private ViewPager viewPager;
    private RadioGroup picIndicator;
    /**
     * Shows short tips inside warningLayout and warningText rather than as system toasts.
     */
    private TextTipHelper toastHelper = new TextTipHelper();
    private RelativeLayout warningLayout;
    private TextView warningText;
    private PopupWindowHelper popupHelper;
    private String userId;
    private String loginName;
    /**
     * True while the picture viewer is open and not yet closing; animateBigPicClose clears it
     * first so back presses and taps during the close animation do not start a second one.
     */
    private boolean bigPicShown = false;
    private RelativeLayout maskLayout;
    private ImagePagerAdapter pagerAdapter;
    private ProgressBar loadingBar;
    private TextView loadingTipText;
    private RelativeLayout replyEditArea;
    private EditText replyEditText;
    private Button replyButton;
    /**
     * Index into records of the row whose reply button was pressed last; the send button reads it
     * to pick the record being answered.
     */
    int replyPosition;
    /**
     * Last ACTION_DOWN position captured in dispatchTouchEvent, used to place the copy bubble.
     */
    int touchX;
    int touchY;
    /**
     * The copy bubble currently added to rootView, or null; the long-click handler removes an old
     * one before adding a new one, and a finger scroll removes it.
     */
    ImageView bubbleTip;
    private ViewGroup rootView;
    /**
     * Raw screen coordinates of the last press on a thumbnail, used as the pivot of the zoom-in
     * and zoom-out animations and for frames rebuilt by ImagePagerAdapter.
     */
    private int bigPicX;
    private int bigPicY;
    private AndroidUtils displayUtil;
    private EditText pickedDateText;

    /**
     * Registered in initViews before any launch; updateLauncher and addLauncher reload records
     * when the editor returns, pickImageLauncher reads a contact phone.
     */
    private ActivityResultLauncher<Intent> updateLauncher;
    private ActivityResultLauncher<Intent> addLauncher;
    private ActivityResultLauncher<Intent> pickImageLauncher;


    /**
     * Order matters: readIntentExtras must set objId and the other keys before loadRecords(0, 0)
     * queries the newest records, where a time of 0 marks the initial load.
     */
    @SuppressLint("HandlerLeak")
    public void loadInitialData() {
        readIntentExtras();
        loadRecords(0, 0);
    }


    /**
     * Inflates the layout, binds views and listeners, registers the three result launchers and
     * finally loads the data; the launchers are registered here because the activity result API
     * requires registration before the activity is started, and loadInitialData runs last so every
     * view it touches already exists.
     */
    @Override
    public void initViews() {
        super.initViews();
        // Kept as a ViewGroup so the copy bubble can be added to and removed from the root at
        // runtime.
        rootView = (ViewGroup) View.inflate(getApplicationContext(),
                R.layout.activity_record_student, null);
        setContentView(rootView);
        // Empty strings are the fallback when nothing is stored; userId scopes the record table
        // queries and inserts.
        userId = PreferenceHelper.getString(this, "userId", "");
        loginName = PreferenceHelper.getString(this, "loginName", "");
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_center);
        newRecordLayout = (RelativeLayout) findViewById(R.id.rl_new_recoder_student);
        newRecordLayout.setOnClickListener(this);
        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        warningText = (TextView) findViewById(R.id.tv_warning);
        headerView = View.inflate(RecoderStudentActivity.this,
                R.layout.student_head_secondview, null);

        headImage = (ImageView) headerView.findViewById(R.id.iv_header);
        phoneText = (TextView) headerView.findViewById(R.id.tv_phone);
        phoneLayout = (RelativeLayout) headerView.findViewById(R.id.rl_phone);
        phoneLayout.setOnClickListener(this);
        noRecordImage = (ImageView) findViewById(R.id.iv_no_record_student);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading_message);
        loadingTipText = (TextView) findViewById(R.id.tv_loading_tip);
        replyEditArea = (RelativeLayout) findViewById(R.id.rl_reply_edit_area);
        replyButton = (Button) findViewById(R.id.btn_reply);
        replyButton.setOnClickListener(this);
        replyEditText = (EditText) findViewById(R.id.et_reply);
        displayUtil = new AndroidUtils();
        dateFormatter = new TimeUtils();
        imageLoader = new ImageLoaderHelper(getApplicationContext());
        imageLoader.init();
        recordAdapter = new RecordAdapter();
        listView = (PullRefreshListView) findViewById(R.id.lv_recoder_student);
        listView.setAdapter(recordAdapter);
        listView.setPullRefreshListener(this);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
        listView.setTouchCallback(this);
        // The inflated student header becomes a list header, which shifts list positions away from
        // records indices.
        listView.addHeaderView(headerView, null, true);
        // 长按文字弹出复制气泡
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The handler treats positions 0 and 1 as non-record rows, so position 2 maps to
                // records.get(0); a null note text shows no bubble, and returning true consumes
                // the long press in every case.
                if (position > 1) {
                    final String content = records.get(position - 2).noteText;
                    if (null != content) {
                        if (bubbleTip != null) {
                            rootView.removeView(bubbleTip);
                            bubbleTip = null;
                        }
                        // Placed at touchX and touchY, the window coordinates of the finger-down
                        // that started this long press.
                        bubbleTip = new BubbleTipUtil(RecoderStudentActivity.this).createCopyBubble(touchX, touchY);
                        bubbleTip.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                // Copies the note text captured when the bubble was created, then
                                // takes the bubble off the screen.
                                cm.setText(content);
                                rootView.removeView(bubbleTip);
                            }
                        });
                        rootView.addView(bubbleTip);
                    }
                }
                return true;
            }
        });
        // Starting a finger scroll removes the bubble so it does not float over rows it no longer
        // belongs to.
        listView.setScrollStateChangedCallback(new PullRefreshListView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                //当滑动时
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (bubbleTip != null) {
                        rootView.removeView(bubbleTip);
                        bubbleTip = null;
                    }
                }
            }
        });


        pageHelper = new FileDownloader();
        popupHelper = new PopupWindowHelper(this);
        maskLayout = (RelativeLayout) findViewById(R.id.rl_layer);
        // Swallows every touch while the mask is visible; showLoading(1, ...) shows it during
        // network operations so the screen cannot be used until showLoading(2, ...) hides it.
        maskLayout.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        updateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() != Activity.RESULT_CANCELED) {
                        // The result code is the edited record's local id; -1 means the editor
                        // returned no note. If the record no longer exists locally it is removed
                        // from the list; otherwise it is replaced in place.
                        int noteId = result.getResultCode();
                        if (noteId != -1) {
                            Record record = new RecordDao(getApplicationContext()).queryRecordById(noteId);
                            if (record == null) {
                                removeRecordById(noteId);
                                return;
                            }
                            replaceRecord(noteId, record);
                        }
                    }
                });

        // After adding a record, a non-empty list reloads entries newer than its first entry's
        // noteAddTime; an empty list loads from scratch with time 0. Any result code other than
        // RESULT_CANCELED triggers the reload.
        addLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() != Activity.RESULT_CANCELED) {
                        if (records != null && records.size() > 0) {
                            loadRecords(0, records.getFirst().noteAddTime);
                        } else {
                            loadRecords(0, 0);
                        }
                    }
                });

        // Reads the first row of the picked content URI, extracts its phone number and shows it
        // formatted; the text is written only when pickedDateText has been set.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK with data is handled; a cancel or an empty result changes
                    // nothing.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        // managedQuery ties the cursor's lifecycle to this activity.
                        Cursor cursor = managedQuery(uri,
                                null, null, null, null);
                        if (cursor.moveToFirst()) {
                            if (pickedDateText != null) {
                                String phone = PhoneFormatter.getContactPhone(this, cursor);
                                pickedDateText.setText(PhoneFormatter.formatPhoneDisplay(this, phone, false));
                            }
                        }
                    }
                });

        // Called last so titleText, phoneText, listView and the launchers all exist before data
        // loads.
        loadInitialData();
    }

    /**
     * 页面数据读取
     */
    private void readIntentExtras() {
        // All extras are read inside one try block; an exception stops at the failing step and is
        // swallowed, so later fields keep their defaults. Missing int extras default to 0 and
        // missing string extras are null.
        try {
            Intent intent = getIntent();
            classId = intent.getIntExtra("classId", 0);
            objType = intent.getIntExtra("objType", 0);
            objId = intent.getIntExtra("objId", 0);
            objName = intent.getStringExtra("objName");
            phone = intent.getStringExtra("phone");
            titleText.setText(objName);
            phoneText.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), phone, false));
        } catch (Exception e) {
        }
    }

    /**
     * 从服务器获取记录（获取数据）
     *
     * @param time-------上次查询的最后时间
     * @param type-------（0：获取最新数据  1：获取更多数据）
     */
    private void fetchRecords(final int time, final int type) {
        // Asks the server for records around time; type 0 is the newest window and type 1 an older
        // one. Every onSuccess and onFinish outcome ends in refreshRecordList(type), which ends
        // the pull-to-refresh or load-more state.
        NoteLoader noteLoader = new NoteLoader(getApplicationContext());
        noteLoader.loadNotes(classId, objType, objId, time, type, new NoteLoader.NoteCallback() {


            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {

                String error = "";
                try {
                    JSONObject object = new JSONObject(response);
                    // A responseStatus of 0 means success; anything else goes to the responseError
                    // branch.
                    if (object.optInt("responseStatus") == 0) {
                        JSONArray dataArray = object.optJSONArray("responseData");
                        Gson gson = new Gson();
                        // Gson maps the responseData array onto Record objects; if the array is
                        // absent, dataArray is null and the call throws, which the catch turns
                        // into a parse error.
                        ArrayList<Record> re = gson.fromJson(
                                dataArray.toString(),
                                new TypeToken<ArrayList<Record>>() {
                                }.getType());
                        if (null != re && re.size() > 0) {
                            // type 0 sorts with RecordTimeComparator and type 1 with
                            // RecordNoteTimeComparator before insertion, because the insertion
                            // order below decides the list order.
                            if (type == 0) {
                                Collections.sort(re, new RecordTimeComparator());
                            } else if (type == 1) {
                                Collections.sort(re, new RecordNoteTimeComparator());
                            }

                            // 将获取的记录存入数据库
                            for (int i = 0; i < re.size(); i++) {
                                // Records already stored for this user, object, noteID and objType
                                // are skipped entirely, so they are neither re-inserted nor added
                                // to records again.
                                if (!new RecordDao(getApplicationContext()).hasRecord(userId, re.get(i).objId, re.get(i).noteID, re.get(i).objType)) {
                                    // 如果不存在再存入
                                    Record record = re.get(i);
                                    // insertRecord returns the stored copy carrying the local id;
                                    // images and audio are linked by that id, while replies are
                                    // stored under objId.
                                    Record result = new RecordDao(
                                            getApplicationContext()).insertRecord(
                                            userId, record);
                                    if (null != record.noteFileUrl.msgImgUrl
                                            && record.noteFileUrl.msgImgUrl.size() > 0) {
                                        // 将图片存入图片表
                                        result.noteFileUrl.msgImgUrl = new PicRelationDao(
                                                getApplicationContext())
                                                .addImageRelations(
                                                        record.noteFileUrl.msgImgUrl,
                                                        result.id, 0);
                                    }

                                    if (null != record.noteFileUrl.noteAudioUrl && record.noteFileUrl.noteAudioUrl.size() > 0) {
                                        // 将语音保存到语音表
                                        result.noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext()).addAudios(record.noteFileUrl.noteAudioUrl, result.id);
                                    }
                                    if (null != record.replyData && record.replyData.size() > 0) {
                                        //将沟通回复存入沟通回复表
                                        result.replyData = new ReplyDao(getApplicationContext()).insertReplies(record.replyData, objId);
                                    }
                                    // addFirst reverses the sorted order: sorted [A, B, C] gives
                                    // records starting C, B, A. Older pages keep the sorted order
                                    // at the back.
                                    if (type == 0) {
                                        records.addFirst(result);
                                    } else if (type == 1) {
                                        records.add(result);
                                    }
                                }
                            }
                        } else {
                            // An empty page sets an error so a toast tells the user nothing new
                            // came back.
                            error = "未获取到记录";
                        }

                    } else {
                        // The server's message only decides that a toast is needed; the toast text
                        // below comes from type, not from this message.
                        error = object.optJSONObject("responseError").optString(
                                "errorMsg");
                        if (null == error) {
                            error = "";
                        }
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    // Any exception, including an absent responseError object, becomes a generic
                    // parse error that is logged and reported to analytics.
                    error = "json解析异常";
                    LogUtils.logInfo(RecoderStudentActivity.class, "获取学生记录-异常：" + msg);
                    MobclickAgent.reportError(getApplicationContext(), e);
                } finally {
                    // With a non-empty error, type 1 says there are no more records and any other
                    // type says the list is already current.
                    if (!error.equals("")) {
                        if (type == 1) {
                            ShareNotifier.getInstance().showShortToast(
                                    getApplicationContext(), "已无更多记录");
                        } else {
                            ShareNotifier.getInstance().showShortToast(
                                    getApplicationContext(), "您当前列表已为最新");
                        }
                    }
                    // Runs even after an exception so the pull-to-refresh header or load-more
                    // footer is reset.
                    refreshRecordList(type);
                }
            }

            // Treated as a network failure: the list state is reset and a no-network toast is
            // shown.
            @Override
            public void onFinish() {
                refreshRecordList(type);
                ShareNotifier.getInstance().showLongToast(RecoderStudentActivity.this,
                        getResources().getString(R.string.no_network));
            }
        });
    }


    /**
     * 获取未读沟通回复
     *
     * @param noteId
     * @param studentId
     */
    private void fetchUnreadReplies(String noteId, final int studentId) {
        // Fetches the replies of one note, stores those whose replyId is not yet in the local
        // table and redraws when at least one was new. The studentId argument goes to the request;
        // stored replies use the activity's objId.
        ReplyNoteRequest replyNoteRequest = new ReplyNoteRequest(getApplicationContext());
        replyNoteRequest.requestReplyNote(noteId, studentId, new ReplyNoteRequest.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.logInfo(RecoderStudentActivity.class, "获取未读回复：" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // getInt throws when responseStatus is absent, which the catch only logs.
                    if (object.getInt("responseStatus") == 0) {
                        JSONArray replyArray = object.optJSONArray("responseData");
                        ArrayList<Reply> readReplies = new ArrayList<Reply>();
                        ReplyDao replyDao = new ReplyDao(getApplicationContext());
                        for (int i = 0; i < replyArray.length(); i++) {
                            JSONObject replyObject = replyArray.getJSONObject(i);
                            int replyId = replyObject.optInt("replyId");
                            // Deduplicates by replyId so reopening a reply panel does not store a
                            // reply twice.
                            if (!replyDao.hasReply(replyId)) {
                                Reply reply = new Reply();
                                reply.student_id = objId;
                                reply.replyId = replyId;
                                reply.noteId = replyObject.optInt("noteId");
                                reply.replyMessage = replyObject.optString("replyMessage");
                                reply.isRead = replyObject.optString("isRead");
                                reply.replyTime = replyObject.optInt("replyTime");
                                reply.from = replyObject.optString("from");
                                readReplies.add(reply);
                            } else {
                                LogUtils.logInfo(RecoderStudentActivity.class, "此条回复已经存在");
                            }
                        }
                        // insertReplies is called even when the list is empty; the adapter is
                        // redrawn only when something new was added.
                        replyDao.insertReplies(readReplies, objId);
                        if (readReplies.size() > 0) {
                            recordAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    LogUtils.logInfo(RecoderStudentActivity.class, "获取未读回复-异常：" + msg);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 从本地缓存更新页面并显示（显示数据）
     *
     * @param type （0：获取最新数据  1： 获取更多数据）
     */
    private void loadRecords(int type, int time) {
        // Shows a window of locally cached records and falls back to fetchRecords with the same
        // type and time when the cache returns nothing. type 0 is the newest window, called by
        // onRefresh with the first entry's time or with 0 for the initial load; type 1 is the
        // older window, called by onLoadMore with the last entry's time. Along the way it gathers
        // records the parent has not finished with and reports them through MessageNumSender.
        ArrayList<Record> result = new ArrayList<Record>();
        result = new RecordDao(
                getApplicationContext()).queryStudentRecords(userId,
                objId, time, type);
        ArrayList<Record> unReadRecords = new ArrayList<Record>();

        // Caps the scan of the already displayed records at the first 10 entries.
        int unReadCount = 10;
        if (null != result && result.size() > 0) {

            for (int i = 0; i < result.size(); i++) {
                Record record = result.get(i);
                // A record counts as unfinished when it has been sent to the parent and either is
                // unread (read == 0) or asks for a signature (isSignature == 1) with none
                // collected (signatureNum == 0).
                if (record.hasSendParent == 1) {
                    if (record.read == 0) {
                        unReadRecords.add(record);
                    } else {
                        if (record.isSignature == 1) {
                            if (record.signatureNum == 0) {
                                unReadRecords.add(record);
                            }
                        }
                    }
                }
            }
            // On a refresh the first 10 displayed records are checked the same way; with 25
            // entries, indices 0 to 9 are scanned and the loop breaks at i == 9.
            if (type == 0 && null != records) {
                for (int i = 0; i < records.size(); i++) {
                    Record record = records.get(i);
                    if (record.hasSendParent == 1) {
                        if (record.read == 0) {
                            unReadRecords.add(record);
                        } else {
                            if (record.isSignature == 1) {
                                if (record.signatureNum == 0) {
                                    unReadRecords.add(record);
                                }
                            }
                        }
                    }
                    if (i == unReadCount - 1) {
                        break;
                    }
                }
            }

            // The record rows carry no attachments, so images and audio are read from their own
            // tables by local id, and replies by noteID and objId.
            for (int i = 0; i < result.size(); i++) {
                result.get(i).noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext()).queryImageRelations("note_id", result.get(i).id);
                result.get(i).noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext()).getAudiosByNote(result.get(i).id);
                result.get(i).replyData = new ReplyDao(getApplicationContext()).getRepliesByNoteAndStudent(result.get(i).noteID, result.get(i).objId);
            }

            // 将获取到的数据展示
            if (type == 0 && time != 0) {
                // type 0 with a non-zero time pushes each result on the front, so results [A, B]
                // end as B, A ahead of the older entries; an initial load (time 0) or an older
                // page appends in query order.
                for (int i = 0; i < result.size(); i++) {
                    records.addFirst(result.get(i));
                }
            } else if (type == 1 || time == 0) {
                records.addAll(result);
            }
            refreshRecordList(type);
        } else {
            // Nothing cached locally: the displayed records are still scanned, then the server is
            // asked for the same window.
            if (type == 0 && null != records) {
                for (int i = 0; i < records.size(); i++) {
                    Record record = records.get(i);
                    if (record.hasSendParent == 1) {
                        if (record.read == 0) {
                            unReadRecords.add(record);
                        } else {
                            if (record.isSignature == 1) {
                                if (record.signatureNum == 0) {
                                    unReadRecords.add(record);
                                }
                            }
                        }
                    }
                    if (i == unReadCount - 1) {
                        break;
                    }
                }
            }
            fetchRecords(time, type);
        }

        // Sends the unfinished records with the app version name and the current time in Unix
        // seconds; the response only triggers a redraw.
        if (unReadRecords.size() > 0) {
            MessageNumSender sender = new MessageNumSender(RecoderStudentActivity.this);
            sender.sendMessageNum(0, unReadRecords, displayUtil.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), new MessageNumSender.SendResultCallback() {
                @Override
                public void onResult(String response) {
                    recordAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 老师发送沟通
     *
     * @param record
     * @param content
     * @param stuId
     */
    private void sendReply(final Record record, final String content, final int stuId) {

        // Posts a teacher reply to a note for student stuId and, on success, stores it in the
        // local reply table and closes the input area.
        NoteReplier replier = new NoteReplier(getApplicationContext());
        replier.replyNote(userId, loginName, record.noteID, stuId, content, new NoteReplier.ReplyCallback() {
            @Override
            public void onStart() {
                showLoading(1, "正在发送");
            }

            @Override
            public void onResponse(String response) {
                String error = "发送失败";
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("responseStatus") == 0) {
                        error = "发送成功";
                        JSONObject dataObject = object.optJSONObject("responseData");
                        Reply reply = new Reply();
                        // The sender label "我" is what the reply long-press and openRecordMenu
                        // compare against to tell the teacher's own replies from others.
                        reply.from = "我";
                        reply.isRead = TempFileHolder.READ_STATE;
                        reply.noteId = dataObject.optInt("noteId");
                        reply.replyId = dataObject.optInt("replyId");
                        reply.replyMessage = content;
                        reply.replyTime = dataObject.optInt("replyTime");

                        ArrayList<Reply> replies = new ArrayList<Reply>();
                        replies.add(reply);
                        ReplyDao replyDao = new ReplyDao(getApplicationContext());
                        replyDao.insertReplies(replies, stuId);
                        recordAdapter.notifyDataSetChanged();
                        // Closes the input area and keyboard only if still open, then clears the
                        // text for the next reply.
                        if (replyEditArea.getVisibility() == View.VISIBLE) {
                            replyEditArea.setVisibility(View.GONE);
                            displayUtil.hideKeyboard(RecoderStudentActivity.this);
                        }
                        replyEditText.setText("");
                    } else {
                        error = ResponseUtil.getErrorMessage(object);
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    LogUtils.logInfo(RecoderStudentActivity.class, "发送回复-失败：" + msg);
                    MobclickAgent.reportError(getApplicationContext(), e);
                } finally {
                    // Shows the final state: success text on success, the server's message on a
                    // failed status, or the default failure text when parsing threw.
                    showLoading(2, error);
                }
            }

            // Reached on a network failure: the tip is shown and the loading mask cleared with an
            // empty message.
            @Override
            public void onFinish() {
                toastHelper.showTip(warningLayout, warningText, "网络连接似乎有问题，发送失败");
                showLoading(2, "");
            }
        });

    }


    /**
     * 滚动底部加载更多
     */
    @Override
    public void onLoadMore() {
        // Load-more disables pull-to-refresh so the two requests cannot overlap;
        // refreshRecordList(1) turns it back on. An empty list just finishes the load-more state.
        if (records != null && records.size() > 0) {
            listView.setCanRefresh(false);
            loadRecords(1, records.getLast().noteAddTime);
        } else {
            refreshRecordList(1);
        }
    }


    /**
     * 滚动下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh disables load-more until refreshRecordList(0) re-enables it for a non-empty
        // list; the first entry's noteAddTime marks the newest record already shown.
        if (records != null && records.size() > 0) {
            listView.setCanLoadMore(false);
            loadRecords(0, records.getFirst().noteAddTime);
        } else {
            refreshRecordList(0);
        }
    }

    /**
     * Ends any loading indicator, toggles the empty-list image, caps records at 80 entries and
     * redraws. A refresh (type 0) drops entries from the back; a load-more (type 1) drops them
     * from the front, and the selection is then moved so the rows in view stay in view.
     */
    private void refreshRecordList(final int type) {
        loadingBar.setVisibility(View.GONE);
        loadingTipText.setVisibility(View.GONE);
        if (records == null || records.size() == 0) {
            noRecordImage.setVisibility(View.VISIBLE);
        } else {
            noRecordImage.setVisibility(View.GONE);
        }
        final int count1 = 80;
        // Number of entries above the cap, computed before trimming; negative when there are 80 or
        // fewer, in which case it is not used.
        final int count2 = records.size() - count1;
        final int offset = count2;
        if (type == 0) {
            //当请求最新数据
            if (records.size() > count1) {
                // Removes size - 80 entries from the end: with 95 entries the loop runs for i = 95
                // down to 81, 15 removals, and the selection then moves to row 15.
                for (int i = records.size(); i > count1; i--) {
                    records.remove(records.size() - 1);
                }
                // Posted with a 20 ms delay so it runs after the notifyDataSetChanged at the end
                // of this method has updated the list.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.setSelection(offset);
                    }
                }, 20);
            }
            listView.finishRefresh(new Date());
            if (records.size() > 0) {
                listView.setCanLoadMore(true);
            }
        } else if (type == 1) {
            //当请求历史数据
            if (records.size() > count1) {
                // Same count as above but removed from the front, because an older page was
                // appended at the back.
                for (int i = records.size(); i > count1; i--) {
                    records.remove(0);
                }
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Shifts the first visible row back by the number of removed entries: with
                        // 95 entries and first visible row 60, it selects 60 - 15 + 1 = 46.
                        listView.setSelection(listView.getFirstVisiblePosition() - offset + 1);
                    }
                }, 20);
            }
            listView.finishLoadMore();
            listView.setCanRefresh(true);
        }

        // Redrawn in every case, including when nothing was trimmed.
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one pager page whose child 0 is the ZoomImageView and child 1 a hidden ProgressBar,
     * the indices showBigPic and ImagePagerAdapter read back. Tapping the image closes the viewer
     * towards x, y while it is open.
     */
    private FrameLayout createPicFrame(final int x, final int y) {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setLayoutParams(lp);

        ZoomImageView smallPic = new ZoomImageView(RecoderStudentActivity.this, new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {
                if (bigPicShown) {
                    animateBigPicClose(x, y);
                }
            }
        });
        // The pager shows the progress bar for any tag other than "show", so a fresh frame starts
        // in the loading state.
        smallPic.setTag("loading");

        frameLayout.addView(smallPic);

        ProgressBar smallProgressBar = new ProgressBar(RecoderStudentActivity.this);
        smallProgressBar.setVisibility(View.GONE);
        smallProgressBar.setLayoutParams(lp);
        frameLayout.addView(smallProgressBar);
        return frameLayout;
    }

    /**
     * status 1 shows the touch-blocking mask and any other value hides it; the status and message
     * go on to ShareNotifier, which shows the matching loading or result state.
     */
    private void showLoading(int status, String error) {
        if (status == 1) {
            maskLayout.setVisibility(View.VISIBLE);
        } else {
            maskLayout.setVisibility(View.GONE);
        }
        ShareNotifier.getInstance()
                .setLoadingState(RecoderStudentActivity.this, status, error);
    }

    /**
     * Builds a blank record holding only classId, objId, objType and objName and opens the editor
     * in "add" mode; addLauncher reloads newer records on return.
     */
    private void openAddRecord() {

        Record recoder = new Record();
        recoder.classId = classId;
        recoder.objId = objId;
        recoder.objType = objType;
        recoder.objName = objName;
        Intent intent = new Intent(RecoderStudentActivity.this, CreateRecoderActivity.class);
        intent.putExtra("what", "add");
        intent.putExtra("record", recoder);
        addLauncher.launch(intent);
    }


    /**
     * 打开编辑界面
     */
    private void openEditActivity(int type) {
        // The argument is an index into records; the editor runs in "update" mode and
        // updateLauncher receives the edited record's local id as the result code.
        Intent intent = new Intent(RecoderStudentActivity.this, CreateRecoderActivity.class);
        intent.putExtra("what", "update");
        intent.putExtra("record", records.get(type));
        updateLauncher.launch(intent);
    }


    /**
     * 查看图片
     *
     * @param x
     * @param y
     * @param images
     * @param position
     */
    public void showBigPic(final int x, final int y,
                           ArrayList<ImageFile> images, final int position) {
        // Opens the full-screen viewer at the tapped image, zooming from x, y over 500 ms. One
        // indicator button and one frame are built per image, and the page listener keeps the
        // checked indicator and the progress bar in step with the page shown.
        bigPicX = x;
        bigPicY = y;
        bigPicShown = true;
        bigPicView = findViewById(R.id.rl_browse_bigpic);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        picIndicator = (RadioGroup) findViewById(R.id.radioGroup);
        List<FrameLayout> pics = new ArrayList<FrameLayout>();

        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.ABSOLUTE, x,
                Animation.ABSOLUTE, y);
        scaleAnimation.setDuration(500);
        bigPicView.startAnimation(scaleAnimation);
        bigPicView.setVisibility(View.VISIBLE);

        // Indicators are removed when the close animation ends, so each opening starts from an
        // empty group.
        for (int i = 0; i < images.size(); i++) {
            RadioButton indicatorButton = createIndicatorButton();
            picIndicator.addView(indicatorButton);
            pics.add(createPicFrame(x, y));
        }
        pagerAdapter = new ImagePagerAdapter(images, pics);
        viewPager.setAdapter(pagerAdapter);
        // Clears listeners left by an earlier opening, because the same ViewPager is reused each
        // time.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                ((RadioButton) picIndicator.getChildAt(page)).setChecked(true);
                ((ZoomImageView) pics.get(page).getChildAt(0)).updateMatrix();
                if (((ZoomImageView) pics.get(page).getChildAt(0)).getTag()
                        .equals("show")) {
                    ((ProgressBar) pics.get(page).getChildAt(1))
                            .setVisibility(View.GONE);
                } else {
                    ((ProgressBar) pics.get(page).getChildAt(1))
                            .setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Jumps to the tapped image; the indicator and progress bar are also set here directly
        // because the listener only reacts to page changes.
        viewPager.setCurrentItem(position);
        if (null != picIndicator && null != picIndicator.getChildAt(position)) {
            ((RadioButton) picIndicator.getChildAt(position)).setChecked(true);
        }
        if (((ZoomImageView) pics.get(position).getChildAt(0)).getTag()
                .equals("show")) {
            ((ProgressBar) pics.get(position).getChildAt(1))
                    .setVisibility(View.GONE);
        } else {
            ((ProgressBar) pics.get(position).getChildAt(1))
                    .setVisibility(View.VISIBLE);
        }
    }


    /**
     * A 10 by 10 pixel dot with a 10 pixel left margin, drawn by its background; the radio
     * button's own drawable is removed.
     */
    private RadioButton createIndicatorButton() {

        RadioGroup.MarginLayoutParams layoutParams = new RadioGroup.LayoutParams(10, 10);
        layoutParams.setMargins(10, 0, 0, 0);
        RadioButton indicatorButton = new RadioButton(getApplicationContext());
        indicatorButton.setLayoutParams(layoutParams);
        indicatorButton
                .setBackgroundResource(R.drawable.bg_radiobutton);
        indicatorButton.setButtonDrawable(null);
        return indicatorButton;
    }

    /**
     * Clears bigPicShown at once so further taps or back presses do not restart the close, then
     * shrinks the viewer towards x, y over 500 ms.
     */
    private void animateBigPicClose(int x, int y) {
        bigPicShown = false;
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.ABSOLUTE, x,
                Animation.ABSOLUTE, y);
        scaleAnimation.setDuration(500);
        bigPicView.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hides the viewer and drops the indicator buttons once the shrink finishes.
            @Override
            public void onAnimationEnd(Animation animation) {
                bigPicView.setVisibility(View.GONE);
                picIndicator.removeAllViews();
            }
        });
    }

    /**
     * Pages through the images of one note; pages holds one frame per image and getCount follows
     * its size.
     */
    public class ImagePagerAdapter extends
            PagerAdapter {

        ArrayList<ImageFile> images;
        private List<FrameLayout> pages;

        public ImagePagerAdapter(ArrayList<ImageFile> images,
                                 List<FrameLayout> pages) {
            this.images = images;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Replaces the destroyed frame with a fresh one from createPicFrame in the same slot, so a
         * later instantiateItem adds a view that has no parent and starts in the loading state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
            pages.remove(position);
            pages.add(position, createPicFrame(bigPicX, bigPicY));
        }

        /**
         * Starts loading the large image into the frame's ZoomImageView and hides the frame's
         * progress bar once the bitmap arrives.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            imageLoader.displayBigImage(
                    images.get(position).bigUrlHttp,
                    (ZoomImageView) pages.get(position).getChildAt(0),
                    new ImageLoaderHelper.BitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            ((ProgressBar) pages.get(position).getChildAt(1))
                                    .setVisibility(View.GONE);
                        }
                    });
            // The frame itself is returned as the page key, which isViewFromObject matches by
            // identity.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }
    }


    /**
     * Overridden with an empty body, so no page view is reported from here.
     */
    @Override
    public void reportPageView(Context context) {
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Page timing for analytics starts on resume and ends on pause under the same name.
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onStopHook() {
        super.onStopHook();
        // Stops any voice note still playing when the screen is no longer visible.
        VoiceManager.getInstance(getApplicationContext()).stopPlaying();
    }


    /**
     * Binds records rows by position and wires the per-row actions; views are recycled, so the
     * branches below reset visibility, text and listeners for the current record's state.
     */
    class RecordAdapter extends BaseAdapter {
        final RecoderStudentActivity activity = RecoderStudentActivity.this;

        @Override
        public int getCount() {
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

        /**
         * Binds one row from records.get(position); the text, icons and listeners are recomputed
         * from the record on each call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            // The view holder is created on first inflation and stored as the tag, so recycled
            // rows skip the lookups.
            if (null == convertView) {
                holder = new RecordViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_recoder_student, null);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.weekText = (TextView) convertView
                        .findViewById(R.id.tv_week);
                holder.hoursText = (TextView) convertView
                        .findViewById(R.id.tv_hours);
                holder.revokeTagText = (TextView) convertView
                        .findViewById(R.id.tv_revoke_tag);
                holder.manyPeopleText = (TextView) convertView
                        .findViewById(R.id.tv_many_people);
                holder.editLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_edit);

                holder.contentText = (TextView) convertView
                        .findViewById(R.id.tv_contentText);
                holder.audioGrid = (MyGridView) convertView
                        .findViewById(R.id.gv_audio);
                holder.picGrid = (MyGridView) convertView
                        .findViewById(R.id.gv_pictures);
                holder.signText = (TextView) convertView
                        .findViewById(R.id.tv_sign);
                holder.privateLetterLayout = (RelativeLayout) convertView.findViewById(R.id.rl_private_letter);
                holder.letterIcon = (ImageView) convertView.findViewById(R.id.iv_letter);
                holder.unreadNumText = (TextView) convertView.findViewById(R.id.tv_unread_num);
                holder.privateLetterText = (TextView) convertView.findViewById(R.id.tv_private_letter);
                holder.readTagText = (TextView) convertView
                        .findViewById(R.id.tv_read_tag);
                holder.replyLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_reply);
                holder.replyList = (MyListView) convertView.findViewById(R.id.lv_reply);
                holder.replyButton = (TextView) convertView.findViewById(R.id.btn_reply_parent);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            // noteAddTime is in seconds and is multiplied by the long literal 1000L so the
            // millisecond value does not overflow int.
            holder.timeText.setText(dateFormatter.formatWithPattern(records.get(position).noteAddTime * 1000L, "yyyy.MM.dd", "MMM d, yyyy"));
            holder.weekText.setText(dateFormatter
                    .getWeekday(records.get(position).noteAddTime * 1000L));
            holder.hoursText.setText(dateFormatter
                    .formatWithPattern(records.get(position).noteAddTime * 1000L, "HH:mm", "HH:mm"));
            // objType 3 shows the many-people tag; openRecordMenu refuses to revoke such records
            // from this screen.
            if (records.get(position).objType == 3) {
                holder.manyPeopleText.setVisibility(View.VISIBLE);
            } else {
                holder.manyPeopleText.setVisibility(View.GONE);
            }
            // The position is captured per bind, and the menu reads records.get(position) when an
            // item is chosen.
            holder.editLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openRecordMenu(position);
                }
            });
            // hasSendParent 0 (not sent to the parent) shows the revoke tag and greys out the sign
            // and read tags below.
            if (records.get(position).hasSendParent == 0) {
                holder.revokeTagText.setVisibility(View.VISIBLE);
            } else {
                holder.revokeTagText.setVisibility(View.GONE);
            }
            // Null, empty or a single space counts as no text and hides the view.
            if (records.get(position).noteText == null || records.get(position).noteText.equals("") || records.get(position).noteText.equals(" ")) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(records.get(position).noteText);
            }

            // A new AudioAdapter is set on each bind so a recycled grid shows this record's clips.
            if (records.get(position).noteFileUrl.noteAudioUrl != null && records.get(position).noteFileUrl.noteAudioUrl.size() > 0) {
                holder.audioGrid.setVisibility(View.VISIBLE);
                holder.audioGrid.setAdapter(new AudioAdapter(records.get(
                        position).noteFileUrl.noteAudioUrl));
            } else {
                holder.audioGrid.setVisibility(View.GONE);
            }

            if (null != records.get(position).noteFileUrl.msgImgUrl && records.get(
                    position).noteFileUrl.msgImgUrl.size() > 0) {
                holder.picGrid.setVisibility(View.VISIBLE);
                holder.picGrid.setAdapter(new ImageAdapter(
                        getApplicationContext(), records.get(position).noteFileUrl.msgImgUrl));
            } else {
                holder.picGrid.setVisibility(View.GONE);
            }

            // The reply area has three states: replies disabled (isReply 0), not yet sent
            // (hasSendParent 0), and open for replies. The first two grey the icon, hide the badge
            // and panel, and show a tip on tap.
            if (records.get(position).isReply == 0) {
                holder.letterIcon.setBackgroundResource(R.drawable.letter_enable);
                holder.unreadNumText.setVisibility(View.INVISIBLE);
                holder.replyLayout.setVisibility(View.GONE);
                holder.privateLetterText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
                // 不允许回复
                holder.privateLetterLayout.setEnabled(true);
                holder.privateLetterLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toastHelper.showTip(warningLayout, warningText, "本条记录暂不允许家长回复");
                    }
                });

            } else if (records.get(position).hasSendParent == 0) {
                // Checked only after isReply, so a record with replies disabled shows the disabled
                // tip even if it is also unsent.
                holder.letterIcon.setBackgroundResource(R.drawable.letter_enable);
                holder.unreadNumText.setVisibility(View.INVISIBLE);
                holder.replyLayout.setVisibility(View.GONE);
                holder.privateLetterText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
                // 未发送
                holder.privateLetterLayout.setEnabled(true);
                holder.privateLetterLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toastHelper.showTip(warningLayout, warningText, "这条记还未发送");
                    }
                });
            } else {
                // Open for replies: the badge counts unread replies for this note and object in
                // the local table.
                holder.letterIcon.setBackgroundResource(R.drawable.letter);
                holder.privateLetterText.setTextColor(getResources().getColor(R.color.color_838383));
                if (records.get(position).replyData != null) {
                    // 未读回复数
                    int unReadNum = new ReplyDao(getApplicationContext()).countUnreadByNoteAndStudent(records.get(position).noteID, records.get(position).objId);
                    if (unReadNum > 0) {
                        holder.unreadNumText.setVisibility(View.VISIBLE);
                        // Counts up to 98 are shown as the number; 99 and above show "99+" on the
                        // wider background.
                        if (unReadNum < 99) {
                            holder.unreadNumText.setBackgroundResource(R.drawable.private_letter_unread_num);
                            holder.unreadNumText.setText(unReadNum + "");
                        } else {
                            holder.unreadNumText.setBackgroundResource(R.drawable.private_letter_unread_num_more);
                            holder.unreadNumText.setText("99+");
                        }
                    } else {
                        // 无未读回复
                        holder.unreadNumText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.unreadNumText.setVisibility(View.INVISIBLE);
                }
                // 允许回复，显示按钮，显示内容
                if (records.get(position).showReply == true) {
                    // showReply is stored on the record so the panel stays open when the row is
                    // recycled and rebound; the replies are reloaded from the table on each bind.
                    holder.replyLayout.setVisibility(View.VISIBLE);
                    records.get(position).replyData = new ReplyDao(getApplicationContext()).getRepliesByNoteAndStudent(records.get(position).noteID, records.get(position).objId);
                    holder.replyList.setAdapter(new ReplyAdapter(records.get(position).replyData));
                } else {
                    holder.replyLayout.setVisibility(View.GONE);
                }
                // Final copy so the listeners below can reach this row's views.
                final RecordViewHolder rowHolder = holder;
                holder.privateLetterLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles the panel. Opening it asks the server for replies, then
                        // marks the unread ones already in the local table as read; the server
                        // fetch is asynchronous and redraws the list when new replies arrive.
                        if (rowHolder.replyLayout.getVisibility() == View.GONE) {
                            records.get(position).showReply = true;
                            rowHolder.replyLayout.setVisibility(View.VISIBLE);
                            //请求未读回复
                            fetchUnreadReplies(records.get(position).noteID + "", records.get(position).objId);
                            // Counts unread replies already stored; replies the server call above
                            // brings in arrive later and are not part of this pass.
                            int unReadNum = new ReplyDao(getApplicationContext()).countUnreadByNoteAndStudent(records.get(position).noteID, records.get(position).objId);
                            if (unReadNum > 0) {
                                records.get(position).replyData = new ReplyDao(getApplicationContext()).getRepliesByNoteAndStudent(records.get(position).noteID, records.get(position).objId);
                                // Collects unread replies (isRead "0") as a comma-separated list
                                // with a trailing comma; ids 12 and 15 give "12,15,".
                                StringBuffer unReadReplyIds = new StringBuffer();
                                for (int i = 0; i < records.get(position).replyData.size(); i++) {
                                    if (records.get(position).replyData.get(i).isRead.equals("0")) {
                                        unReadReplyIds.append(records.get(position).replyData.get(i).replyId);
                                        unReadReplyIds.append(",");
                                    }
                                }
                                // markRepliesRead splits on commas, and String.split drops the
                                // trailing empty piece, so "12,15," yields 12 and 15.
                                if (unReadReplyIds.toString().length() > 0) {
                                    LogUtils.logInfo(RecoderStudentActivity.class, "有未读回复\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                                    markRepliesRead(records.get(position), unReadReplyIds.toString());
                                } else {
                                    LogUtils.logInfo(RecoderStudentActivity.class, "有未读回复，但是没找到\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                                }
                            } else {
                                LogUtils.logInfo(RecoderStudentActivity.class, "没有未读回复\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                            }
                            // Shows the replies loaded above, or the record's current replyData
                            // when nothing was unread.
                            rowHolder.replyList.setAdapter(new ReplyAdapter(records.get(position).replyData));
                        } else {
                            records.get(position).showReply = false;
                            rowHolder.replyLayout.setVisibility(View.GONE);
                        }
                    }
                });
                holder.replyList.setOnItemLongClickListener(new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                        // Only replies whose sender is "我" offer the delete popup; returning true
                        // consumes the long press in every case.
                        if (records.get(position).replyData.get(itemPosition).from.equals("我")) {
                            showDeleteReplyPopup(records.get(position), records.get(position).replyData.get(itemPosition).replyId);
                        }
                        return true;
                    }
                });

                holder.replyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the shared input area and raises the keyboard.
                        replyEditArea.setVisibility(View.VISIBLE);
                        replyEditText.requestFocus();
                        displayUtil.showKeyboard(RecoderStudentActivity.this);
                        ViewLayoutHelper layoutHelper = new ViewLayoutHelper();
                        // Screen position of this row's reply button, read before the keyboard
                        // changes the layout.
                        final float replyViewY = layoutHelper.getScreenY(
                                rowHolder.replyButton);
                        new ViewLayoutHelper().listenKeyboard(
                                rootView,
                                new ViewLayoutHelper.KeyboardListener() {
                                    @Override
                                    public void onKeyboardHeight(
                                            int keyboardHeight) {
                                        // Scrolls so the button ends up above the keyboard: with
                                        // the button at y = 1500, a keyboard of 800 px and 48 dp
                                        // converting to 144 px, the list scrolls by 1500 - 800 +
                                        // 144 = 844 px.
                                        listView.smoothScrollBy(
                                                (int) ((replyViewY - keyboardHeight) + displayUtil.dpToPx(getApplicationContext(), 48.0F)),
                                                0);
                                    }
                                });
                        // The send button answers records.get(replyPosition), so the index must be
                        // set before the user sends.
                        replyPosition = position;
                    }
                });
            }


            Drawable signDrawable;
            // isSignature 0 means no signature requested: grey icon and the plain label. Otherwise
            // the colour follows the sent state and the text whether any signature came back.
            if (records.get(position).isSignature == 0) {
                signDrawable = getResources().getDrawable(R.drawable.icon_parent_sign2);
                holder.signText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
                holder.signText.setText("签字");
            } else {
                if (records.get(position).hasSendParent == 0) {
                    // 未发送
                    signDrawable = getResources().getDrawable(R.drawable.icon_parent_sign2);
                    holder.signText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
                } else {
                    signDrawable = getResources().getDrawable(R.drawable.icon_parent_sign);
                    holder.signText.setTextColor(getResources().getColor(R.color.color_838383));
                }
                if (records.get(position).signatureNum > 0) {
                    holder.signText.setText("已签");
                } else {
                    holder.signText.setText("未签");
                }
            }

            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // minimum size first.
            signDrawable.setBounds(0, 0, signDrawable.getMinimumWidth(), signDrawable.getMinimumHeight());
            holder.signText.setCompoundDrawables(signDrawable, null, null, null);

            Drawable readDrawable;
            // Icon and colour depend only on whether the record has been sent.
            if (records.get(position).hasSendParent == 0) {
                //未发送
                readDrawable = getResources().getDrawable(R.drawable.eye_read);
                holder.readTagText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
            } else {
                readDrawable = getResources().getDrawable(R.drawable.eye_read2);
                holder.readTagText.setTextColor(getResources().getColor(R.color.color_838383));
            }

            // Shown as read only when read is positive and equals readNum: read 3 of readNum 3 is
            // read, while 2 of 3 or 0 of 0 is unread.
            if (records.get(position).read > 0 && records.get(position).read == records.get(position).readNum) {
                holder.readTagText.setText("已读");
            } else {
                holder.readTagText.setText("未读");
            }

            readDrawable.setBounds(0, 0, readDrawable.getMinimumWidth(), readDrawable.getMinimumHeight());
            holder.readTagText.setCompoundDrawables(readDrawable, null, null, null);
            return convertView;
        }

        /**
         * Views of one record row, looked up once per inflation.
         */
        public class RecordViewHolder {
            public TextView timeText;
            public TextView weekText;
            public TextView hoursText;
            public TextView revokeTagText;
            public TextView manyPeopleText;
            public RelativeLayout editLayout;
            public TextView contentText;
            public MyGridView audioGrid;
            public MyGridView picGrid;
            public TextView signText;
            public RelativeLayout privateLetterLayout;
            public ImageView letterIcon;
            public TextView unreadNumText;
            public TextView privateLetterText;
            public TextView readTagText;
            public LinearLayout replyLayout;
            public MyListView replyList;
            public TextView replyButton;
        }


        /**
         * Shows a note's thumbnails in a three-column grid with square cells sized from the screen
         * width.
         */
        class ImageAdapter extends BaseAdapter {

            private Context context;

            private ArrayList<ImageFile> images;
            private int itemSize;

            public ImageAdapter(Context context, ArrayList<ImageFile> images) {
                this.context = context;
                this.images = images;
                // Available width is screen width minus 36 px minus 75 dp; on a 1080 px screen
                // where 75 dp is 225 px, (1080 - 36 - 225) / 3 gives cells of 273 px.
                int gridViewWidth = getWindowManager().getDefaultDisplay()
                        .getWidth()
                        - 36
                        - displayUtil.dpToPx(context, 75.0F);
                itemSize = gridViewWidth / 3;

            }

            @Override
            public int getCount() {
                if (images != null && images.size() > 0) {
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

            public class ImageViewHolder {
                ImageView picView;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                ImageViewHolder holder;
                if (null == convertView) {
                    holder = new ImageViewHolder();
                    convertView = View.inflate(context,
                            R.layout.noteimgitem, null);

                    holder.picView = (ImageView) convertView
                            .findViewById(R.id.iv_memo_pic);
                    convertView.setTag(holder);
                } else {
                    holder = (ImageViewHolder) convertView.getTag();
                }
                holder.picView.setScaleType(ScaleType.CENTER_CROP);
                LayoutParams params = new LayoutParams(itemSize,
                        itemSize);
                holder.picView.setLayoutParams(params);
                if (images.get(position) != null) {
                    // A non-empty originalUrl is shown as a thumbnail; otherwise the small image
                    // URL is used.
                    if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
                        imageLoader.displayThumbnail(
                                images.get(position).originalUrl,
                                holder.picView, null);
                    } else {
                        imageLoader.displayImage(
                                images.get(position).smallUrlHttp,
                                holder.picView);
                    }


                }
                // Saves the raw screen position of the press as the zoom pivot and returns false
                // so the click listener below still fires.
                holder.picView.setOnTouchListener(new OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            bigPicX = (int) event.getRawX();
                            bigPicY = (int) event.getRawY();
                        }
                        return false;
                    }
                });
                holder.picView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showBigPic(bigPicX, bigPicY, images, position);
                    }
                });
                return convertView;
            }
        }

        /**
         * Lists a note's audio clips; each item's click goes to StudentAudioClickListener.
         */
        class AudioAdapter extends BaseAdapter {
            final RecordAdapter recordAdapter = RecordAdapter.this;

            /**
             * Static accessor for an adapter's private clip list.
             */
            static ArrayList<AudioFile> getAudios(AudioAdapter adapter) {
                return adapter.audios;
            }


            private ArrayList<AudioFile> audios;

            public AudioAdapter(ArrayList<AudioFile> audios) {
                this.audios = audios;
            }

            @Override
            public int getCount() {
                if (null != audios && audios.size() > 0) {
                    return audios.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                if (null != audios && audios.get(position) != null) {
                    return audios.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            public class AudioViewHolder {
                RelativeLayout audioLayout;
                ImageView audioIcon;
                ImageView animIcon;
                TextView audioTimeText;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                AudioViewHolder holder;
                if (null == convertView) {
                    holder = new AudioViewHolder();
                    convertView = View.inflate(getApplicationContext(),
                            R.layout.item_audio, null);
                    holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
                    holder.audioIcon = (ImageView) convertView.findViewById(R.id.iv_audio);
                    holder.animIcon = (ImageView) convertView.findViewById(R.id.iv_audio_);
                    holder.audioTimeText = (TextView) convertView.findViewById(R.id.tv_audio_time);
                    convertView.setTag(holder);
                } else {
                    holder = (AudioViewHolder) convertView.getTag();
                }
                // A new listener per bind carries this row's position and holder together with the
                // adapter.
                holder.audioLayout.setOnClickListener(new StudentAudioClickListener(this, position, holder));
                if (null != audios && audios.get(position) != null) {
                    // Shows audioTime followed by a double-quote mark.
                    holder.audioTimeText.setText(audios.get(position).audioTime + "\"");
                }
                return convertView;
            }
        }

        /**
         * Lists the replies of one note inside an open reply panel.
         */
        class ReplyAdapter extends BaseAdapter {
            private ArrayList<Reply> replies;

            public ReplyAdapter(ArrayList<Reply> replies) {
                this.replies = replies;
            }

            @Override
            public int getCount() {
                if (replies != null) {
                    return replies.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                if (null != replies && replies.get(position) != null) {
                    return replies.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class ReplyViewHolder {
                TextView fromContentText;
                TextView replyTimeText;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ReplyViewHolder holder;
                if (null == convertView) {
                    holder = new ReplyViewHolder();
                    convertView = View.inflate(getApplicationContext(), R.layout.item_reply, null);
                    holder.fromContentText = (TextView) convertView.findViewById(R.id.tv_from_and_content);
                    holder.replyTimeText = (TextView) convertView.findViewById(R.id.tv_time);
                    convertView.setTag(holder);
                } else {
                    holder = (ReplyViewHolder) convertView.getTag();
                }
                // TextSpanHelper combines the sender label and the message in one text view.
                new TextSpanHelper().setLabelText(replies.get(position).from, replies.get(position).replyMessage, holder.fromContentText);
                // replyTime is in seconds and is multiplied by 1000L to get milliseconds before
                // formatting.
                holder.replyTimeText.setText(new TimeUtils().formatWithPattern(replies.get(position).replyTime * 1000L, "yyyy.MM.dd HH:mm", "MMM d, yyyy HH:mm"));
                return convertView;
            }
        }
    }

    /**
     * While the viewer is open, Back closes it instead of leaving; during the close animation
     * bigPicShown is false, so Back then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (bigPicView != null && bigPicView.getVisibility() == View.VISIBLE) {
            if (bigPicShown) {
                animateBigPicClose(bigPicX, bigPicY);
                return;
            }
        }
        super.onBackPressed();
    }


    /**
     * Handles the views registered in initViews; the reply button sends the text as a reply to
     * records.get(replyPosition) for objId, and empty text sends nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_new_recoder_student:
                openAddRecord();
                break;
            case R.id.rl_phone:
                showCallDialog(phone);
                break;
            case R.id.btn_reply:
                final String reply = replyEditText.getText().toString();
                if (reply != null && !reply.equals("")) {
                    sendReply(records.get(replyPosition), reply, objId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A touch on the list closes the reply input and hides the keyboard.
     */
    @Override
    public void onTouchStart() {
        if (replyEditArea.getVisibility() == View.VISIBLE) {
            replyEditArea.setVisibility(View.GONE);
            displayUtil.hideKeyboard(RecoderStudentActivity.this);
        }
    }

    /**
     * Records the finger-down position of each gesture in the activity before normal dispatch, so
     * the long-click handler can place the copy bubble there.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Asks whether to delete one of the teacher's own replies; choosing delete dismisses the popup
     * and calls deleteReply, and dismissal restores full window opacity.
     */
    private void showDeleteReplyPopup(final Record record, final int replyId) {
        View popupView = View.inflate(getApplicationContext(), R.layout.item_popup_delete_reply, null);

        View deleteView = popupView.findViewById(R.id.item_popupwindows_delete);
        View cancelView = popupView.findViewById(R.id.item_popupwindows_cancel);

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
                deleteReply(record, replyId);
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
            }
        });
        popupHelper.reset();
        popupHelper.showAtLocation(popupView, rootView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                displayUtil.setWindowAlpha(RecoderStudentActivity.this, 1f);
            }
        });
    }

    /**
     * 打开记录菜单
     */
    private void openRecordMenu(final int position) {
        // Shows the row menu: unsent records (hasSendParent 0) offer edit and delete, sent ones
        // offer only revoke.
        View popupMenu = null;
        popupMenu = View.inflate(getApplicationContext(), R.layout.item_popupwindows1, null);
        TextView revokeView = (TextView) popupMenu.findViewById(R.id.item_revoke);
        TextView updateView = (TextView) popupMenu.findViewById(R.id.item_update);
        TextView deleteView = (TextView) popupMenu.findViewById(R.id.item_delete);
        if (records.get(position).hasSendParent == 0) {
            // 未发送给任何家长
            revokeView.setVisibility(View.GONE);
            updateView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            // 修改点击事件
            updateView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Editing is refused when any signature was collected (message names "签字") or
                    // when any stored reply for the note is not from "我" (message names "回复");
                    // both cases offer to delete the record instead. signatureNum 2 refuses at
                    // once, while signatureNum 0 with one parent reply refuses after the loop.
                    int signatureNum = records.get(position).signatureNum;
                    boolean enableEdit = false;
                    String info = "";
                    if (signatureNum > 0) {
                        enableEdit = false;
                        info = "签字";
                    } else {
                        enableEdit = true;
                        info = "回复";
                    }
                    if (enableEdit) {
                        ArrayList<Reply> replyList = new ReplyDao(getApplicationContext()).getRepliesByNote(records.get(position).noteID);
                        if (replyList != null && replyList.size() > 0) {
                            for (int i = 0; i < replyList.size(); i++) {
                                if (!replyList.get(i).from.equals("我")) {
                                    enableEdit = false;
                                    info = "回复";
                                    break;
                                }
                            }
                        }
                    }
                    if (enableEdit) {
                        openEditActivity(position);
                    } else {
                        showDeleteConfirm(records.get(position), "此条沟通已有家长" + info + "，不可修改\n是否直接删除此条沟通？");
                    }
                    popupHelper.dismiss();
                }
            });
            deleteView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDeleteConfirm(records.get(position), "确定删除此条沟通？");
                    popupHelper.dismiss();
                }
            });
        } else {
            // 已经发送给了家长
            revokeView.setVisibility(View.VISIBLE);
            updateView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            revokeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Revoke is refused for objType 3, when offline, and while the note has unread
                    // replies for this object; otherwise revokeRecord runs.
                    if (records.get(position).objType == 3) {
                        toastHelper.showTip(warningLayout, warningText, "此消息为多人消息，请到多人消息列表撤销");
                    } else {
                        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                            toastHelper.showTip(warningLayout, warningText, "网络连接似乎有问题，撤销失败");
                            return;
                        } else {
                            int count = new ReplyDao(getApplicationContext()).countUnreadByNoteAndStudent(records.get(position).noteID, records.get(position).objId);
                            if (count > 0) {
                                toastHelper.showTip(warningLayout, warningText, "您还有未读消息，暂时不能撤销");
                            } else {
                                revokeRecord(records.get(position));
                            }
                        }
                    }
                    popupHelper.dismiss();
                }
            });
        }

        View cancelPop1View = popupMenu.findViewById(R.id.item_cancel);
        cancelPop1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
            }
        });
        popupHelper.reset();
        popupHelper.showAtLocation(popupMenu, popupMenu, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                displayUtil.setWindowAlpha(RecoderStudentActivity.this, 1f);
            }
        });
    }



    /**
     * 播放语音动画
     *
     * @param voiceIV
     */
    static void startAudioAnimationFrom(RecoderStudentActivity activity, ImageView voiceIV) {
        // Static bridge so code outside this activity can start the private audio animation on an
        // ImageView.
        activity.startAudioAnimation(voiceIV);
    }

    /**
     * Plays four frames of 300 ms each, 1200 ms per cycle, repeating because it is not one-shot,
     * as the ImageView's background.
     */
    private void startAudioAnimation(ImageView voiceIV) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(
                R.drawable.audio1), 300);
        animationDrawable.addFrame(getResources().getDrawable(
                R.drawable.audio2), 300);
        animationDrawable.addFrame(getResources().getDrawable(
                R.drawable.audio3), 300);
        animationDrawable.addFrame(getResources().getDrawable(
                R.drawable.audio4), 300);
        animationDrawable.setOneShot(false);
        voiceIV.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
    }

    /**
     * 打电话提示框
     */
    private void showCallDialog(String phoneStr) {
        // Shows the number only when PhoneFormatter accepts it as a phone number; the confirm
        // button dismisses the dialog and places the call with the unformatted string.
        final AlertDialog callDialog = new AlertDialog.Builder(RecoderStudentActivity.this).create();
        View callView = View.inflate(getApplicationContext(),
                R.layout.dialog_call_parent, null);
        if (null != phoneStr && PhoneFormatter.isPhoneNumber(phoneStr)) {
            String phoneStr1 = phoneStr;
            String phoneStr2 = PhoneFormatter.formatPhoneDisplay(getApplicationContext(), phoneStr1, false);
            ((TextView) callView.findViewById(R.id.tv_phone)).setText(phoneStr2);
        }
        callView.findViewById(R.id.tv_cancle).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != callDialog && callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                    }
                });
        callView.findViewById(R.id.tv_ok).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != callDialog && callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                        PhoneSmsHelper phoneHelper = new PhoneSmsHelper();
                        phoneHelper.callPhone(RecoderStudentActivity.this, phoneStr);
                    }
                });
        callDialog.setCanceledOnTouchOutside(true);
        callDialog.show();
        // The custom view is set after show(), because an AlertDialog installs its own layout when
        // first shown and would replace a view set earlier.
        callDialog.getWindow().setContentView(callView);
    }

    /**
     * Confirmation dialog with the given message; confirming dismisses it and deletes the record
     * on the server.
     */
    private void showDeleteConfirm(final Record record, String content) {
        final AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
        View confirmView = View.inflate(getApplicationContext(),
                R.layout.dialog_confirm_back, null);
        ((TextView) confirmView.findViewById(R.id.tv_dialog_content))
                .setText(content);
        TextView cancel = (TextView) confirmView
                .findViewById(R.id.tv_cancle);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmDialog && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        TextView ok = (TextView) confirmView
                .findViewById(R.id.tv_ok);
        ok.setText("删除");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmDialog && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                deleteRecord(record);
            }
        });
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
        confirmDialog.getWindow().setContentView(confirmView);
    }


    /**
     * 标记未读回复为已读
     *
     * @param record
     * @param unReadReplyIds
     */
    private void markRepliesRead(final Record record, final String unReadReplyIds) {
        // Marks the listed replies read on the server, then sets read to "1" for each id in the
        // local reply table and redraws.
        RedCommentRequest redCommentRequest = new RedCommentRequest(getApplicationContext());
        redCommentRequest.requestRedComment(userId, loginName, unReadReplyIds, new RedCommentRequest.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("responseStatus") == 0) {
                        String temp[] = unReadReplyIds.split(",");
                        for (int i = 0; i < temp.length; i++) {
                            ContentValues values = new ContentValues();
                            values.put("read", "1");
                            // A piece that is not a number throws, and the ids after it are left
                            // unmarked.
                            new ReplyDao(getApplicationContext()).updateReply("reply_id", Integer.parseInt(temp[i]), values);
                        }
                        recordAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    LogUtils.logInfo(RecoderStudentActivity.class, "标记回复-异常：" + msg);
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 按 id 删除记录
     *
     * @param noteId
     */
    private void removeRecordById(int noteId) {
        // Removes the first entry whose local id matches and toggles the empty-list image; an id
        // not in the list leaves it unchanged.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).id == noteId) {
                records.remove(i);
                recordAdapter.notifyDataSetChanged();
                break;
            }
        }
        if (records == null || records.size() == 0) {
            noRecordImage.setVisibility(View.VISIBLE);
        } else {
            noRecordImage.setVisibility(View.GONE);
        }
    }

    /**
     * 替换成新的数据
     *
     * @param noteId
     * @param record
     */
    private void replaceRecord(int noteId, Record record) {
        // Replaces the matching entry at the same index so its place in the list is kept, after
        // filling the new record's images, audio and replies from the local tables.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).id == noteId) {
                record.noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext()).queryImageRelations("note_id", noteId);
                record.noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext()).getAudiosByNote(noteId);
                // 回复
                record.replyData = new ReplyDao(getApplicationContext()).getRepliesByNoteAndStudent(record.noteID, record.objId);
                // 标签
                ArrayList labels = new ArrayList<>();
                List<Integer> labelIds = new LabelRelationDao(getApplicationContext()).queryLabelIds("note_id", records.get(i).id);
                LabelDao labelDao = new LabelDao(getApplicationContext());
                for (int j = 0; j < labelIds.size(); j++) {
                    labels.add(labelDao.queryLabelById(labelIds.get(j)));
                }
                records.remove(i);
                records.add(i, record);
                recordAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * 删除老师添加的记录
     *
     * @param record
     */
    private void deleteRecord(final Record record) {
        // Deletes a note on the server and, on success, its local record, image links, audio and
        // replies, then removes it from records.
        NoteDeleter noteDeleter = new NoteDeleter(getApplicationContext());
        noteDeleter.deleteNote(userId, "" + record.noteID, new NoteDeleter.NoteDeleteCallback() {
            @Override
            public void onStart() {
                showLoading(1, "正在删除");
            }

            @SuppressLint("HandlerLeak")
            @Override
            public void onResponse(String response) {
                String error = "删除失败";
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("responseStatus") == 0) {
                        error = "删除成功";
                        // The local tables are cleared by different keys: the record and its
                        // replies by noteID, images and audio by the local id.
                        LogUtils.logInfo(RecoderStudentActivity.class, "删除记录：成功");
                        // 删除本地所有该条记录的数据
                        new RecordDao(getApplicationContext()).deleteRecord(userId, record.noteID);
                        new PicRelationDao(getApplicationContext()).deleteImageRelations("note_id", record.id);
                        new AudioRelationDao(getApplicationContext()).deleteByNote(record.id);
                        new ReplyDao(getApplicationContext()).deleteReplies("note_id", record.noteID);
                        // Removes the entry equal to the record passed in from the row menu.
                        records.remove(record);
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        error = ResponseUtil.getErrorMessage(object);
                        LogUtils.logInfo(RecoderStudentActivity.class, "删除记录：失败（" + error + "）");
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    LogUtils.logInfo(RecoderStudentActivity.class, "删除记录：异常：" + msg);
                    MobclickAgent.reportError(getApplicationContext(), e);
                } finally {
                    showLoading(2, error);
                }

            }

            @Override
            public void onFinish() {
                // Treated as a network failure and shown as a failed deletion.
                showLoading(2, "删除失败" + getResources().getString(R.string.no_network));
            }
        });
    }


    /**
     * 删除自己发送的回复
     *
     * @param replyId
     */
    private void deleteReply(final Record record, final int replyId) {

        // Deletes one of the teacher's replies on the server.
        DeleteCommentApi deleteApi = new DeleteCommentApi(getApplicationContext());
        deleteApi.deleteComment(userId, loginName, replyId + "", new DeleteCommentApi.DeleteCommentCallback() {
            @Override
            public void onSuccess() {
            }

            // The server response arrives in onError; status 0 removes the reply from the local
            // table and redraws, any other status shows the server's message when it is not empty.
            @Override
            public void onError(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("responseStatus") == 0) {
                        new ReplyDao(getApplicationContext()).deleteReplies("reply_id", replyId);
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        String errorMsg = object.optJSONObject("responseError").optString("errorMsg");
                        if (null != errorMsg && !errorMsg.equals("")) {
                            toastHelper.showTip(warningLayout, warningText, errorMsg);
                        }
                        LogUtils.logInfo(RecoderStudentActivity.class, "删除回复：失败（" + errorMsg + "）");
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    LogUtils.logInfo(RecoderStudentActivity.class, "删除回复-异常：" + msg);
                    MobclickAgent.reportError(getApplicationContext(), e);
                }

            }

            // onComplete shows the no-network tip.
            @Override
            public void onComplete() {
                toastHelper.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));
            }
        });
    }


    /**
     * 撤销已经对学生发送的记录
     *
     * @param record
     */
    private void revokeRecord(final Record record) {

        // Undoes sending a note to this record's parent.
        UndoParentSender sender = new UndoParentSender(RecoderStudentActivity.this);
        sender.undoSendParent(userId, record.noteID, record.objId + "", new UndoParentSender.UndoParentCallback() {
            // onSuccess opens the touch-blocking loading mask with a revoking message.
            @Override
            public void onSuccess() {
                showLoading(1, "正在撤销");
            }

            // The server response arrives in onError; each path ends by clearing the mask with a
            // result message.
            @Override
            public void onError(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String error = "";
                    if (object.optInt("responseStatus") == 0) {
                        JSONObject dataObject = object.optJSONObject("responseData");
                        if (null != dataObject && !dataObject.equals("")) {
                            // undoStatus 0 means revoked: the record is reset to unsent and unread
                            // both in the table and on the in-memory object, so the row redraws as
                            // unsent.
                            if (dataObject.optInt("undoStatus") == 0) {
                                ContentValues values = new ContentValues();
                                values.put("has_send", 0);
                                values.put("read", 0);
                                new RecordDao(getApplicationContext()).updateRecord("id", record.id + "", values);
                                record.hasSendParent = 0;
                                record.read = 0;
                                showLoading(2, "撤销成功");
                                recordAdapter.notifyDataSetChanged();
                            } else {
                                error = "撤销失败，请稍后重试";
                                showLoading(2, error);
                            }
                        } else {
                            error = "撤销失败，请稍后重试";
                            showLoading(2, error);
                        }
                    } else {
                        error = ResponseUtil.getErrorMessage(object);
                        if (null != error && !error.equals("")) {
                            showLoading(2, error);
                        } else {
                            showLoading(2, "状态错误，请稍后重试");
                        }
                    }
                } catch (Exception e) {
                    showLoading(2, "撤销失败，请稍后重试");
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
            }

            // Treated as a network failure.
            @Override
            public void onFinish() {
                String error = "撤销失败，" + getResources().getString(R.string.no_network);
                showLoading(2, error);
            }
        });
    }

}
