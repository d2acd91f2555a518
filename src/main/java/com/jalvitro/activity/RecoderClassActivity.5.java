package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import app.db.RecordDao;
import app.db.UserDao;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitro.R;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.umeng.analytics.MobclickAgent;
import constants.PermissionConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecoderClassActivity extends BaseActivity implements View.OnClickListener {
    private String type;
    private ViewGroup rootView;
    private RelativeLayout emptyLayout, layerLayout;
    private TextView tipView;
    private PullToRefreshListView listView;
    private int classId;
    private final LinkedList<Record> records = new LinkedList<Record>();
    private RecordAdapter adapter;
    private ProgressBar loadingBar;
    private TextView loadingText;
    private ImageLoaderHelper helper;
    private AndroidUtils accountHelper;
    private TimeUtils configHelper;
    private ImageView rightButton, coverImage;
    private TextView centerTitle;
    private View headerView;
    private FileDownloader imageCache;
    private String classCode;
    /** ****** 点击大图参数 ******** */
    private PopupWindowHelper actionPopup;
    private View bigPicLayout;
    private ViewPager pager;
    private ImagePagerAdapter pagerAdapter;
    private RadioGroup radioGroup;
    /** Position of the last touch-down event. */
    int lastTouchX, lastTouchY;
    ImageView scaleView;
    private int pageIndex, pageSize;

    /**
     * Finishes this screen when a delete_group broadcast arrives. Only senders holding
     * PermissionConstants.BROADCAST_PERMISSION can reach it, as set in onStartHook.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if ("com.jalvitro.action.delete_group".equals(intent.getAction())) {
                    finish();
                }
            }
        }
    };
    private TextView examTitleView,examTimeView,examReadNumView;

    /**
     * Set to true when the picture viewer opens. onBackPressed closes the viewer only while this
     * is set and the viewer layout is visible.
     */
    private boolean loading = false;

    @Override
    public void onStartHook() {
        super.onStartHook();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.delete_group");
        registerReceiver(deleteReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onStopHook() {
        super.onStopHook();
        VoiceManager.getInstance(getApplicationContext()).stopPlaying();
        VideoPlayerManager.getInstance().pause();
    }

    @SuppressLint("HandlerLeak")
    public void refreshList() {
        resetRecords();
        loadRecords2(0, 0, true);
    }

    private String className = "";

    public void showBigPictures(final int pivotX, final int pivotY, final ArrayList<ImageFile> onlyUrl,
                                final int position) {
        // pageIndex and pageSize keep the pivot point, so onBackPressed can close the viewer
        // toward the same spot it grew from.
        this.pageIndex = pivotX;
        this.pageSize = pivotY;
        loading = true;
        bigPicLayout = findViewById(R.id.rl_browse_bigpic);
        pager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        final List<FrameLayout> views = new ArrayList<FrameLayout>();
        // Scales from 0 to full size around an absolute pivot. For example, a pivot of (120, 300)
        // makes the layout grow out of that point over 500 ms.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE,
                pivotX, Animation.ABSOLUTE, pivotY);
        animation.setDuration(500);
        bigPicLayout.startAnimation(animation);
        bigPicLayout.setVisibility(View.VISIBLE);
        // One indicator button and one page are added per image, so index i in radioGroup, views
        // and onlyUrl all refer to the same picture.
        for (int g = 0; g < onlyUrl.size(); g++) {
            radioGroup.addView(createRadioButton());
            views.add(createPictureItem(pivotX, pivotY));
        }
        pagerAdapter = new ImagePagerAdapter(onlyUrl, views);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) getRadioGroup(RecoderClassActivity.this).getChildAt(position)).setChecked(true);
                ((ZoomImageView) ((FrameLayout) views.get(position)).getChildAt(0)).updateMatrix();
                setCurrentBigUrl(RecoderClassActivity.this, onlyUrl.get(position).bigUrlHttp);
                // The image tag must be non-null, because equals is called on it. A "show" tag
                // hides the spinner; any other value shows it.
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
        // position must lie within onlyUrl, because onlyUrl.get(position) and views.get(position)
        // below throw for an index out of range.
        pager.setCurrentItem(position);
        if (radioGroup != null && radioGroup.getChildAt(position) != null) {
            ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        }
        // Holds the bigUrlHttp of the first image shown. Later pages pass theirs to
        // setCurrentBigUrl from onPageSelected.
        className = onlyUrl.get(position).bigUrlHttp;
        if (((ZoomImageView) ((FrameLayout) views.get(position)).getChildAt(0)).getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) views.get(position)).getChildAt(1)).setVisibility(View.GONE);
        }else {
            ((ProgressBar) ((FrameLayout) views.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // Captured here, before any child view sees the event, so the touch-down point is kept
        // even when a child consumes it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) ev.getX();
            lastTouchY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED returns before super.onActivityResult is reached.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // Fetches records newer than the first record's noteAddTime. With an empty list it
            // does a full load from 0.
            case 8:
                if (records == null || records.size() <= 0) {
                    loadRecords2(0, 0, true);
                } else {
                    loadRecords2(0, records.getFirst().noteAddTime, true);
                }
                break;
            case 7:
                // resultCode is used as the record id. An id equal to RESULT_CANCELED never gets
                // here, because the check above returns first.
                RecordDao recordDao = new RecordDao(getApplicationContext());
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

    @Override
    public void onBackPressed() {
        // Back is handled in order: close an open picture viewer, then leave full-screen video,
        // then fall back to the default.
        if (bigPicLayout != null && bigPicLayout.getVisibility() == View.VISIBLE && loading) {
            closeBigPictures(pageIndex, pageSize);
        } else if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL) {
            PlayerHolder.getInstance().getCurrentPlayer().exitFullScreen(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_title_right:
                // type must be non-null here, unlike in reportPageView, which checks it.
                if (type.equals("group")) {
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

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        super.initViews();
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_record_class, null);
        setContentView(rootView);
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
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDao userDao=new UserDao(getApplicationContext());
                User user=userDao.queryUser(getClassCode(RecoderClassActivity.this));
                // A missing user, or one without an email, is sent to bind an email before
                // openSubmit is reached.
                if (user==null
                        ||user.email==null
                        ||user.email.equals("")){
                    goBindEmail(RecoderClassActivity.this);
                }else {
                    openSubmit(RecoderClassActivity.this);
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
        // BOTH enables pulls at both ends. The start-end labels are set on the first proxy and the
        // end-end labels on the second.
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
            public void a(PullToRefreshBase<ListView> refreshView) {
                // a: when loading more is allowed and records exist, requests direction 1 anchored
                // on the last record's noteAddTime, without a full reset.
                if (canLoadMore(RecoderClassActivity.this)) {
                    if (getRecordList(RecoderClassActivity.this) != null && getRecordList(RecoderClassActivity.this).size() > 0) {
                        loadRecordsFor(RecoderClassActivity.this, 1, ((Record) getRecordList(RecoderClassActivity.this).getLast()).noteAddTime, false);
                    } else {
                        // With nothing to anchor on, or loading not allowed, the same delayed call
                        // on the list view still runs after 200 ms, so the pull gesture gets an
                        // answer without a request.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getListView(RecoderClassActivity.this).e();
                            }
                        }, 200L);
                    }
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getListView(RecoderClassActivity.this).e();
                        }
                    }, 200L);
                }
            }

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                // b: requests direction 0 anchored on the first record's noteAddTime. With an
                // empty list it falls back to a full load from 0.
                if (getRecordList(RecoderClassActivity.this) != null && getRecordList(RecoderClassActivity.this).size() > 0) {
                    loadRecordsFor(RecoderClassActivity.this, 0, ((Record) getRecordList(RecoderClassActivity.this).getFirst()).noteAddTime, false);
                } else {
                    loadRecordsFor(RecoderClassActivity.this, 0, 0, true);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A finger-driven scroll removes any floating scaleView from the root and clears
                // the reference, so it is removed only once.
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
        // Returning true consumes every touch, so views under this layer receive none while it is
        // shown.
        layerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The first load runs through refreshList, which clears the records before loading from 0.
        refreshList();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is ignored, so releasing still reaches the video player.
        try {
            unregisterReceiver(deleteReceiver);
        } catch (Exception e) {
        }
        VideoPlayerManager.getInstance().release();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        // A null type is logged as the whole-class list.
        if (type != null && type.equals("group")) {
            PageLogApi.logPage(context, "Group message list");
        } else {
            PageLogApi.logPage(context, "Whole class message list");
        }
    }

    class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (getRecordList(RecoderClassActivity.this) != null) {
                return getRecordList(RecoderClassActivity.this).size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Only a null entry yields null here. A position outside the list still throws from
            // get.
            if (getRecordList(RecoderClassActivity.this) != null && getRecordList(RecoderClassActivity.this).get(position) != null) {
                return getRecordList(RecoderClassActivity.this).get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Maps isTask to a view type: 1→1, 2→2, 5→3, 4→4, and anything else →0. For example, a
            // record with isTask 5 uses type 3.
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

    }
}
