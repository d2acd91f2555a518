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

public class RecoderClassActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout emptyLayout;

    private RecordAdapter adapter;
    private final LinkedList<Record> records = new LinkedList<Record>();// 记录列表

    private View headerView;
    private TextView examTimeView,// 考试时间
            examTitleView,// 考试标题
            examReadNumView;// 已读/读取总人数

    private RelativeLayout layerLayout;
    private RadioGroup radioGroup;
    private View bigPicLayout;
    private int pageIndex, pageSize;
    private PopupWindowHelper actionPopup;
    private int classId, objType;
    private String type, className2;
    private TextView loadingText;// 加载更多
    private ProgressBar loadingBar;// 等待条

    private TextView tipView;
    private PullToRefreshListView listView;
    private ExamInfo examInfo;
    private final TextTipHelper shareHelper = new TextTipHelper();
    private ViewPager pager;
    private TextView centerTitle;
    private ImageView rightButton,
            coverImage;
    private ImageLoaderHelper helper;
    private int objId;
    private String classCode;
    private FileDownloader imageCache;
    private AndroidUtils accountHelper;

    private TimeUtils configHelper;

    private ImagePagerAdapter pagerAdapter;

    private boolean autoRefresh = true;
    ImageView scaleView;

    ViewGroup rootView;

    int lastTouchX;
    int lastTouchY;

    Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();

    private boolean loading = false;
    private String pendingValue = "";

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1 != null && arg1.getAction() != null) {
                String string = "com.jalvitro.action.delete_group";
                // Only this action closes the screen; other intents are ignored.
                if (string.equals(arg1.getAction())) {
                    finish();
                }
            }
        }
    };

    static void callRefreshList(RecoderClassActivity activity) {
        activity.refreshList();
    }

    private FrameLayout createPictureItem(final int itemIndex, final int columnIndex) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setLayoutParams(params);

        final ZoomImageView zoomImage = new ZoomImageView(this);
        zoomImage.setPicClickCallback(new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {
                // Non-short-circuit & evaluates both sides. The page state changes only when both
                // are true, so a tap that follows a long press, which cleared isClick, does
                // nothing here.
                if (getLoading(RecoderClassActivity.this) & zoomImage.isClick) {
                    updatePageState(RecoderClassActivity.this, itemIndex, columnIndex);
                }
            }
        });

        // 长按图片：取出当前位图供保存
        zoomImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (zoomImage.isClick) {
                    // Clearing isClick here stops the tap check at 141 from also firing for the
                    // same gesture.
                    zoomImage.isClick = false;
                    Drawable drawable = zoomImage.getDrawable();

                    Bitmap bitmap = null;
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        bitmap = bitmapDrawable.getBitmap();
                    } else if (drawable instanceof TransitionDrawable) {
                        // Layer 1 of a TransitionDrawable is the layer it fades to. The cast
                        // assumes that layer is a BitmapDrawable. Any other drawable type leaves
                        // bitmap null when it is passed on.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1);
                        bitmap = bitmapDrawable.getBitmap();
                    }
                    showSavePicFor(RecoderClassActivity.this, getClassName(RecoderClassActivity.this), bitmap);

                    return true;
                }

                return false;
            }
        });

        zoomImage.setTag("loading");
        frameLayout.addView(zoomImage);

        // 添加进度条
        ProgressBar progressBar = new ProgressBar(this);
        // This starts hidden. It shares the image's centered params, so it overlaps the image when
        // shown.
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(params);
        frameLayout.addView(progressBar);
        return frameLayout;
    }

    // 往容器里添加单选框
    private RadioButton createRadioButton() {
        // These are 10 by 10 pixel dots with a 10 pixel left gap between them.
        ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(10, 10);
        params.setMargins(10, 0, 0, 0);

        RadioButton radioButton = new RadioButton(getApplicationContext());
        radioButton.setLayoutParams(params);
        radioButton.setBackgroundResource(R.drawable.bg_radiobutton);

        // Removing the button drawable leaves only the bg_radiobutton background as the dot.
        radioButton.setButtonDrawable(null);
        return radioButton;
    }

    private void handleMissingRecord(int targetId) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).id == targetId) {
                // Only the first record with a matching id is removed; the loop stops after it.
                records.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        // The cover image is shown exactly when no records remain.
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
        new NoteDeleter(getApplicationContext()).deleteNote(classCode, record.noteID + "", new NoteDeleter.NoteDeleteCallback() {

            @Override
            public void onStart() {
                showStatusMessage(RecoderClassActivity.this, 1, getResources().getString(R.string.deleting));
            }

            @Override
            @SuppressLint("HandlerLeak")
            public void onResponse(String result) {
                // This starts as the failure text. The finally block always shows exactly one
                // status message, even when parsing throws.
                String resultMessage = getResources().getString(R.string.delete_failure);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int responseStatus = jsonObject.optInt("responseStatus");
                    // optInt returns 0 when the key is absent, so a reply with no responseStatus
                    // also takes this branch.
                    if (responseStatus == 0) {// 删除成功
                        resultMessage = getResources().getString(R.string.delete_success);
                        LogUtils.logInfo(getClass(), "删除记录：成功");

                        // Local rows are removed only after the server reports success. Picture
                        // and audio relations are keyed by record.id; the others by class code
                        // plus noteID.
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
                        // The cover visibility follows the list, as in handleMissingRecord: hidden
                        // while any record is left.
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
                    LogUtils.logInfo(getClass(), "删除记录：异常：" + e.getMessage());
                    // 上报友盟
                    MobclickAgent.reportError(getApplicationContext(), e);
                } finally {
                    showStatusMessage(RecoderClassActivity.this, 2, resultMessage);
                }
            }

            @Override
            public void onFinish() {
                // Whenever this callback runs, it always shows the no-network toast.
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    // 点击图片，图片缩回
    private void closeBigPictures(int fromX, int fromY) {
        // The flag is cleared before the shrink starts, so the state the tap check at 141 relies
        // on is reset for the whole animation.
        loading = false;
        // This scales from full size to zero around the absolute pivot (fromX, fromY) and runs for
        // 500 ms.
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
                // The footer is hidden and the page dots removed only after the shrink finishes,
                // so they stay visible while it runs.
                getFooterView(RecoderClassActivity.this).setVisibility(View.GONE);
                getRadioGroup(RecoderClassActivity.this).removeAllViews();
            }
        });
    }

    static RecordAdapter getAdapter(RecoderClassActivity activity) {
        return activity.adapter;
    }

    private void openCreateHomework() {
        Record record = new Record();
        record.classId = classId;
        record.objId = objId;
        record.objType = objType;
        record.objName = className2;

        Intent intent = new Intent(RecoderClassActivity.this, CreateHomeworkActivity.class);
        intent.putExtra("what", "add");
        intent.putExtra("record", record);
        // This is the same request code 8 as sendMessage, so results from either are not told
        // apart by code.
        startActivityForResult(intent, 8);
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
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

    private void editRecord(int recordIndex) {
        Intent intent;
        // isTask 1 opens the homework editor. Values 5 and 4 open CreateRecoderActivity in its
        // gather-information and vote modes. Any other value is a plain update.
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
        // Request code 7 marks edits; both create paths use 8.
        startActivityForResult(intent, 7);
    }

    static boolean isAutoRefresh(RecoderClassActivity activity) {
        return activity.autoRefresh;
    }

    private void openExamResults() {
        Intent intent = new Intent(this, ExamResultsListActivity1.class);
        intent.putExtra("cId", classId);
        startActivity(intent);
    }

    static int getClassId(RecoderClassActivity activity) {
        return activity.classId;
    }

    private void resetRecords() {

        // Any exception ends setup silently. Steps after the failing one, including the long-click
        // listener, are then skipped.
        try {
            Intent intent = getIntent();

            // Missing int extras default to 0.
            classId = intent.getIntExtra("classId", 0);
            objType = intent.getIntExtra("objType", 0);
            type = intent.getStringExtra("classOrGroup");
            objId = intent.getIntExtra("objId", 0);
            className2 = intent.getStringExtra("objName");

            centerTitle.setText(className2);

            // A null or non-"group" type is treated as a class: settings icon, exam header and
            // offset 2.
            if (type != null && type.equals("group")) {
                rightButton.setImageResource(R.drawable.icon_group_member_black);
            } else {
                rightButton.setImageResource(R.drawable.icon_home_set_black);
                listView.getRefreshableView().addHeaderView(headerView, null, true);

                examInfo = (ExamInfo) intent.getSerializableExtra("examInfo");
                if (examInfo == null) {
                    // Without an exam passed in, the latest stored exam for this class is used.
                    examInfo = new ExamInfoDao(getApplicationContext()).queryLatestExamInfo(classCode, classId);
                }

                if (examInfo != null) {
                    // A zero or negative time leaves the time view's text unchanged.
                    if (examInfo.examinationTime > 0) {
                        // The long literal keeps the product in long. A value such as
                        // 1,700,000,000 times 1000 would overflow int.
                        examTimeView.setText(new TimeUtils().formatDate(examInfo.examinationTime * 1000l));
                    }
                    if (examInfo.examinationName != null) {
                        examTitleView.setText(examInfo.examinationName);
                    }
                    // Read progress shows as isRead/readNum and is hidden when readNum is 0 or no
                    // exam exists.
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
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, final long id) {
                    // Positions below offsetValue are rows shown before the records: 2 when the
                    // exam header was added at 382, otherwise 1. For example, in a class, position
                    // 2 maps to records.get(0), and in a group, position 1 does.
                    if (position >= offsetValue) {
                        // noteText is captured as final so the bubble's click handler copies the
                        // text of the row that was pressed.
                        final String noteText = ((Record) getRecordList(RecoderClassActivity.this).get(position - offsetValue)).noteText;
                        if (noteText != null) {
                            // Only one copy bubble exists at a time; an earlier one is removed
                            // before a new one is made.
                            if (scaleView != null) {
                                getRootView(RecoderClassActivity.this).removeView(scaleView);
                                scaleView = null;
                            }
                            BubbleTipUtil bubbleTipUtil = new BubbleTipUtil(RecoderClassActivity.this);
                            // The bubble is placed at the last recorded touch coordinates.
                            scaleView = bubbleTipUtil.createCopyBubble(lastTouchX, lastTouchY);
                            // 点击气泡复制文本
                            scaleView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(noteText);

                                    getRootView(RecoderClassActivity.this).removeView(scaleView);
                                }
                            });

                            getRootView(RecoderClassActivity.this).addView(scaleView);
                        }
                    }
                    // The long press is consumed even when no bubble is shown, for example on
                    // header rows or notes without text.
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    static ViewGroup getRootView(RecoderClassActivity activity) {
        return activity.rootView;
    }
}
