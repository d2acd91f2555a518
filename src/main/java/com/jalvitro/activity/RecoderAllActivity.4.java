package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.getdata.NoteDeleter;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import app.db.AudioRelationDao;
import app.db.PicRelationDao;
import app.db.RecordDao;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONObject;

/**
 * 查看全部记事记录Activity类，负责记事记录的展示。
 */
public class RecoderAllActivity extends BaseActivity implements View.OnClickListener, PullRefreshListView.PullRefreshListener {
    // 返回按钮
    private RelativeLayout backLayout;
    // 警告文字
    private TextView titleText;
    // 记事列表
    private PullRefreshListView listView;
    // 加载提示
    private TextView hintView;
    // 无记录时的提示图
    private ImageView backImage;
    // 所有记事记录
    private LinkedList<Record> records = new LinkedList<>();
    //加载中进度条
    private ProgressBar loadingBar;
    // 是否可以继续加载更多
    private boolean firstLoad = true;
    private RecordAdapter adapter;
    private RelativeLayout contentLayout;

    private FileDownloader fileHelper;
    private ImageLoaderHelper dataHelper;
    private TimeUtils dateHelper;
    private AndroidUtils androidUtils;
    private PopupWindowHelper dialogHelper;
    private String currentUser;
    ImageView bubbleView;
    // 最近一次按下时的触摸坐标
    int currentPage;
    int pageWidth;
    private ViewGroup container;
    private RelativeLayout contentLayout2;
    private ViewPager bigPicPager;
    private RadioGroup filterGroup;
    private View bigPicLayout;
    private ImagePagerAdapter pagerAdapter;
    private boolean bigPicShowing=false;
    // 当前浏览的大图地址
    private String currentBigUrl = "";
    @Override
    public void reportPageView(Context context) {
    }


    /**
     * 动态创建图片选择索引按钮
     */
    private RadioButton createIndicatorButton() {
        // Sizes and margin are raw pixels: a 10 by 10 dot with a 10 px gap before it.
        ViewGroup.MarginLayoutParams params1 = new RadioGroup.LayoutParams(10, 10);
        params1.setMargins(10, 0, 0, 0);
        RadioButton tempButton = new RadioButton(this.getApplicationContext());
        tempButton.setLayoutParams(params1);
        tempButton.setBackgroundResource(R.drawable.bg_radiobutton);
        tempButton.setButtonDrawable(null);
        return tempButton;
    }

    private void removeRecordById(int id) {
        for (int i = 0; i < records.size(); i++) {
            // Only the first record with this id is removed, and the list is notified only when
            // one was found.
            if (records.get(i).id == id) {
                records.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        // The empty-state image shows exactly when no records remain.
        if (records == null || records.size() == 0) {
            backImage.setVisibility(View.VISIBLE);
        } else {
            backImage.setVisibility(View.GONE);
        }

    }

    /**
     * 从网络删除课记事
     */
    private void deleteRecord(final Record record) {
        NoteDeleter deleter = new NoteDeleter(getApplicationContext());
        deleter.deleteNote(currentUser, "" + record.noteID, new NoteDeleter.NoteDeleteCallback() {
            @Override
            public void onStart() {
                String message = getResources().getString(R.string.deleting);
                RecoderAllActivity.this.showToastWithType(1, message);
            }

            @SuppressLint("HandlerLeak")
            @Override
            public void onResponse(String content) {
                String message = getResources().getString(R.string.delete_failure);
                try {
                    JSONObject json = new JSONObject(content);
                    int returnCode = json.optInt("responseStatus");
                    if (returnCode == 0) {
                        message = getResources().getString(R.string.delete_success);

                        LogUtils.logInfo(RecoderAllActivity.class, "删除记录：成功");

                        // 将对应项从数据库删除
                        RecordDao dao = new RecordDao(getApplicationContext());
                        // The record row is deleted by the server noteID, while its picture and
                        // audio relations are keyed by the local id.
                        dao.deleteRecord(currentUser, record.noteID);

                        // 将对应的图片、语音也删除

                        PicRelationDao imageDao = new PicRelationDao(getApplicationContext());
                        imageDao.deleteImageRelations("note_id", record.id);

                        AudioRelationDao audioDao = new AudioRelationDao(getApplicationContext());
                        audioDao.deleteByNote(record.id);

                        // 刷新列表
                        records.remove(record);
                        adapter.notifyDataSetChanged();
                    } else {
                        String errorMessage = ResponseUtil.getErrorMessage(json);
                        if (errorMessage == null) {
                            errorMessage = "";
                        }
                        LogUtils.logInfo(RecoderAllActivity.class, "删除记录：失败（" + errorMessage + "）");
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    LogUtils.logInfo(RecoderAllActivity.class, "删除记录：异常：" + msg);
                    MobclickAgent.reportError(getApplicationContext(), e);
                } finally {
                    // This runs on success, on a non-zero status and on a parse error, so exactly
                    // one result toast follows the deleting toast. The message stays the failure
                    // text unless the status is 0.
                    RecoderAllActivity.this.showToastWithType(2, message);
                }
            }

            @Override
            public void onFinish() {
                Resources res = getResources();
                String message = res.getString(R.string.no_network);
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), message);
            }
        });

    }

    /**
     * 内部适配器类
     */
    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (records != null) {
                return records.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            if (records != null && records.get(arg0) != null) {
                return records.get(arg0);
            }
            return null;
        }

        /**
         * Types come from isTask: 2 gives 0, 1 gives 2, 5 gives 3, 4 gives 4, and any other value
         * gives 1. Every type must stay below getViewTypeCount, so that count must be at least 5.
         */
        @Override
        public int getItemViewType(int position) {
            // 按记事类型返回条目视图类型
            if (records.get(position).isTask == 2) {
                return 0;
            } else if (records.get(position).isTask == 5) {
                return 3;
            } else if (records.get(position).isTask == 1) {
                return 2;
            } else if (records.get(position).isTask == 4) {
                return 4;
            } else {
                return 1;
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        View g = View.inflate(getApplicationContext(), R.layout.activity_record_all, null);
        container = (ViewGroup) g;
        setContentView(g);
        // 初始化当前用户ID
        currentUser = PreferenceHelper.getString(this, "userId", "");

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        // 初始化列表相关视图
        contentLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        titleText = (TextView) findViewById(R.id.tv_warning);

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading_message);
        hintView = (TextView) findViewById(R.id.tv_loading_tip);
        backImage = (ImageView) findViewById(R.id.iv_no_record_class);

        dialogHelper = new PopupWindowHelper(this);
        //初始化数据及时间的工具类
        dataHelper = new ImageLoaderHelper(getApplicationContext());
        dataHelper.init();
        androidUtils = new AndroidUtils();
        dateHelper = new TimeUtils();
        fileHelper = new FileDownloader();

        adapter = new RecordAdapter();
        listView = (PullRefreshListView) findViewById(R.id.lv_recoder_class);
        listView.setAdapter(adapter);
        listView.setPullRefreshListener(this);
        listView.setCanRefresh(true);
        // Load-more starts off, while refresh is enabled from the start.
        listView.setCanLoadMore(false);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // List positions run one ahead of records, so position 0 has no record and
                    // position n shows records.get(n - 1).
                    final String noteText = records.get(position - 1).noteText;
                    if (noteText != null) {
                        // Only one copy bubble exists at a time, so any earlier one is taken off
                        // the root before a new one is made.
                        if (bubbleView != null) {
                            container.removeView(bubbleView);
                            bubbleView = null;
                        }
                        bubbleView = new BubbleTipUtil(RecoderAllActivity.this).createCopyBubble(currentPage, pageWidth);
                        bubbleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cm = (ClipboardManager) RecoderAllActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 将文本内容放到系统剪贴板里。
                                cm.setText(noteText);
                                container.removeView(bubbleView);
                            }
                        });
                        // Bubbles are added to the root view so they float over the list.
                        container.addView(bubbleView);
                    }
                }
                return true;
            }
        });
        listView.setScrollStateChangedCallback(new PullRefreshListView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged2(int i) {
                // Scroll state 1 removes any open copy bubble, so it does not stay over rows that
                // have moved.
                if (i == 1) {
                    if (bubbleView != null) {
                        container.removeView(bubbleView);
                        bubbleView = null;
                    }
                }
            }
        });
        contentLayout2 = (RelativeLayout) findViewById(R.id.rl_layer);
        contentLayout2.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops it from reaching the views under this layer.
                return true;
            }
        });
        readClassExtra();

        // 刷新记事记录
        loadRecords2(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The latest ACTION_DOWN point is stored before any child sees the event: x goes to
            // currentPage and y to pageWidth. Both are passed on to place the copy bubble when a
            // row is long pressed.
            currentPage = (int) ev.getX();
            pageWidth = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 7 the result code carries the local id of the edited record. If the
        // database no longer has that record, its row is removed; otherwise the row is replaced
        // with the stored version.
        if (requestCode == 7) {
            int tempId = resultCode;
            RecordDao dao = new RecordDao(getApplicationContext());
            Record record = dao.queryRecordById(tempId);
            if (record == null) {
                // 从列表中删除
                removeRecordById(tempId);
            } else {
                // 修改列表中的内容并刷新
                updateRecord(tempId, record);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下拉刷新监听开启。
     */
    @Override
    public void onRefresh() {
        // Load-more is blocked while a refresh runs so the two requests cannot overlap. A refresh
        // passes mode 0 with the add time of the first, newest record.
        if (records != null && records.size() > 0) {
            // 首先禁止出现上拉加载更多
            listView.setCanLoadMore(false);
            loadRecords2(0, records.getFirst().noteAddTime);
        } else {
            refreshHeaderAt(0);
        }
    }

    /**
     * 上拉加载更多记事记录
     */
    @Override
    public void onLoadMore() {
        if (firstLoad) {
            if (records != null && records.size() > 0) {
                // 首先禁止出现下拉刷新
                listView.setCanRefresh(false);
                // Older records are requested with mode 1 and the add time of the last record.
                loadRecords2(1, records.getLast().noteAddTime);
            } else {
                refreshHeaderAt(1);
            }
        } else {
            // With firstLoad false no request is made; the footer is closed and pull-to-refresh is
            // allowed again.
            listView.finishLoadMore();
            listView.setCanRefresh(true);
        }

    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onBackPressed() {
        // While a big picture is shown, back closes it with the same pivot it opened from instead
        // of leaving the activity.
        if (bigPicLayout!= null && bigPicLayout.getVisibility() == View.VISIBLE && bigPicShowing) {
            hideBigPicture(currentPage2,lastTab);
        } else {
            super.onBackPressed();
        }
    }
    // 大图缩放动画的中心点
    private int currentPage2,lastTab;

    private void hideBigPicture(int shang5,int shang3) {
        // This is cleared before the 500 ms animation starts, so back presses and taps during it
        // no longer start another hide.
        bigPicShowing = false;
        // The picture shrinks from full size to nothing around the absolute point it was opened
        // from.
        ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, shang5,
                Animation.ABSOLUTE, shang3);
        scale.setDuration(500);
        bigPicLayout.startAnimation(scale);
        scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bigPicLayout.setVisibility(View.GONE);
                // Indicators are removed only when the animation ends. showBigPicture adds one per
                // image, so the group must be empty before the viewer opens again.
                filterGroup.removeAllViews();

            }
        });
    }

    public void showBigPicture(int shang, int shang2, ArrayList<ImageFile> filePaths, int position) {
        currentPage2=shang;
        lastTab=shang2;
        bigPicShowing=true;
        bigPicLayout = findViewById(R.id.rl_browse_bigpic);
        bigPicPager = (ViewPager) findViewById(R.id.viewPager);
        filterGroup = (RadioGroup) findViewById(R.id.radioGroup);
        final List<ImageFile> imageList = filePaths;
        final List<View> pageViews = new ArrayList<View>();

        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, shang,
                Animation.ABSOLUTE, shang2);
        scale.setDuration(500);
        bigPicLayout.startAnimation(scale);

        bigPicLayout.setVisibility(View.VISIBLE);
        // One indicator and one page are made per image, so pager position i matches radio child i
        // and imageList entry i.
        for (int i = 0; i < imageList.size(); i++) {
            RadioButton temp = createIndicatorButton();
            filterGroup.addView(temp);
            pageViews.add(buildFrameLayout(shang,shang2));
        }

        pagerAdapter=new ImagePagerAdapter(filePaths,pageViews);
        bigPicPager.setAdapter(pagerAdapter);
        bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 改变索引按钮选中状态
                ((RadioButton) filterGroup.getChildAt(position)).setChecked(true);
                ((ZoomImageView) ((FrameLayout) pageViews.get(position)).getChildAt(0)).updateMatrix();
                currentBigUrl = imageList.get(position).bigUrlHttp;
                // Each page is a FrameLayout from buildFrameLayout, with the ZoomImageView at
                // child 0 and the ProgressBar at child 1. The bar stays visible until the image
                // tag reads "show".
                if (((ZoomImageView) ((FrameLayout) pageViews.get(position)).getChildAt(0)).getTag().equals("show")) {
                    ((ProgressBar) ((FrameLayout) pageViews.get(position)).getChildAt(1)).setVisibility(View.GONE);
                } else {
                    ((ProgressBar) ((FrameLayout) pageViews.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager does not call onPageSelected when the requested item is already current, as
        // with position 0 right after setAdapter. For that reason the indicator, the URL and the
        // progress state are also set directly below.
        bigPicPager.setCurrentItem(position);
        //默认显示的,当前点击的图片
        if (filterGroup != null) {
            if (filterGroup.getChildAt(position) != null) {
                ((RadioButton) filterGroup.getChildAt(position)).setChecked(true);
            }
        }

        // position must lie within filePaths, or this call throws.
        currentBigUrl = filePaths.get(position).bigUrlHttp;
        ((ZoomImageView) ((FrameLayout) pageViews.get(position)).getChildAt(0)).updateMatrix();
        if (((ZoomImageView) ((FrameLayout) pageViews.get(position)).getChildAt(0)).getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) pageViews.get(position)).getChildAt(1)).setVisibility(View.GONE);
        } else {
            ((ProgressBar) ((FrameLayout) pageViews.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }

    private FrameLayout buildFrameLayout(final int shang, final int shang1) {
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;

        FrameLayout fl = new FrameLayout(this.getApplicationContext());
        fl.setLayoutParams(fp);
        final ZoomImageView zoomImageView = new ZoomImageView(this);
        zoomImageView.setPicClickCallback(new ZoomImageView.OnPicClickListener() {

            @Override
            public void onClick() {
                // 点击回调，处理点击单张图片的动作
                if (bigPicShowing & zoomImageView.isClick) {
                    // The viewer closes only while it is shown and isClick is set; the single &
                    // evaluates both sides.
                    hideBigPicture(shang, shang1);
                }
            }
        });
        zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (zoomImageView.isClick) {
                    // Clearing isClick makes the picture click callback skip hiding, so a long
                    // press opens the save popup without closing the viewer. Returning false when
                    // isClick is already false leaves the long press unhandled.
                    zoomImageView.isClick = false;
                    Bitmap bmp = null;
                    Drawable drawable = zoomImageView.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        bmp = ((BitmapDrawable) drawable).getBitmap();
                    } else if (drawable instanceof TransitionDrawable) {
                        // Layer 1 of the transition is the image being faded in, and it is
                        // expected to be a BitmapDrawable. Any other drawable type leaves bmp
                        // null.
                        bmp = ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1)).getBitmap();
                    }
                    showSavePicPopupFor(currentBigUrl, bmp);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The tag starts as "loading"; the page handlers hide the progress bar only after it
        // becomes "show".
        zoomImageView.setTag("loading");
        fl.addView(zoomImageView);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(fp);
        fl.addView(progressBar);
        return fl;
    }
}
