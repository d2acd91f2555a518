package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.adapter.CommonPhraseAdapter;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.bean.Vote;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;
import app.db.RecordDao;
import app.db.FileRelationDao;
import app.db.PicRelationDao;
import app.db.AudioRelationDao;
import app.db.VideoRelationDao;
import app.db.VoteDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名:CreateRecoderActivity.java 功能:发布Note界面
 */

public class CreateRecoderActivity extends BaseActivity implements View.OnClickListener {
    private TextView timeText;
    private LinearLayout voteLayout;
    private EditText extraEdit;
    private RelativeLayout addLayout;
    private RelativeLayout gatherClearLayout;
    private EditText contentEditText;
    private TextView titleLabel;
    private RelativeLayout pictureLayout;
    private TextView sendButton;
    private RelativeLayout timeLayout;
    private VoteAdapter voteAdapter;
    private RadioGroup typeGroup;
    private RelativeLayout voteOptionsLayout;
    PopupWindow popupWindow;
    private MyEditText contentEdit;
    private MyListView audioList;
    private RelativeLayout descLayout;
    private TextView dayText;
    private RelativeLayout signLayout;
    private TextView recoderTip;
    private long selectedTime;
    private String selectedValue;
    private int selectedIndex;
    private TextView noTimeText;
    private Timer recoderTimer;
    private RelativeLayout audioLayout;
    AudioFile audioFile;
    private RelativeLayout imageLayout;
    private RadioGroup modeGroup;
    private TextView hintText;
    private ImageView recordButton;
    private ContentAdapter contentAdapter;
    private int animX;
    private AudioAdapter audioAdapter;
    private int animY;
    private String actionType;
    private String initialActionType;
    private String objectName;
    VideoFile videoFile;
    private int maxCount;
    private int anonymous;
    private long sendTime;
    private MyGridView imageGrid;
    private LinearLayout gatherInfoLayout;
    private Record mRecord;
    private ImageLoaderHelper dialogHelper;
    private EditText defaultItemInput;
    private RelativeLayout dayLayout;
    private com.jalvitro.utils.DensityUtil audioHelper;
    private PopupWindowHelper popupHelper;
    private GatherAdapter gatherAdapter;
    private String userID;
    private String draftTitle;
    private String typeValue = "0";
    private int selectedPosition = 0;
    private final List<String> gatherItems = new ArrayList<>();
    private final List<String> audioPaths = new ArrayList<>();
    private int currentPage = 1;
    private ArrayList<ImageFile> imageFiles = new ArrayList<>();
    private String contentText = "";
    private final ArrayList<AudioFile> audioFiles = new ArrayList<>();
    private boolean audioEnabled = false;
    private final com.jalvitro.utils.TimeUtils audioPlayerHelper = new com.jalvitro.utils.TimeUtils();
    private final com.jalvitro.utils.NoteUtil noteUtil = new com.jalvitro.utils.NoteUtil();
    private boolean checkFiles = false;
    private boolean isRecording = false;
    private final ArrayList<Integer> deletedImageIds = new ArrayList<>();
    private final ArrayList<Integer> deletedAudioIds = new ArrayList<>();
    // cursor position
    int cursorPosition = 0;
    boolean hasEndTime = false;
    boolean cursorAtEnd = true;
    BubbleTipAnimator bubbleTip = new BubbleTipAnimator();
    private int maxSeconds = 60;
    private boolean isAudio = false;

    // Static accessors used by the inner classes
    static int getMaxCount(CreateRecoderActivity activity) {
        return activity.maxCount;
    }

    static void setSelectedValue(CreateRecoderActivity activity, String value) {
        activity.selectedValue = value;
    }

    /**
     * Shows the common-phrase list under contentEdit and, on a pick, replaces the typed key with
     * the phrase. The one popupWindow field is reused for every call, so each setting here is
     * applied again rather than assumed from a previous show.
     */
    private void showPhrasePopup(final ArrayList<CommonPhrase> phrases, final String key) {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(getApplicationContext(), R.layout.pop_common_phrase, null);
        ListView lvCommonPhrases = (ListView) contentView.findViewById(R.id.lv_phrase);
        CommonPhraseAdapter cpAdapter = new CommonPhraseAdapter(getApplicationContext(), phrases, key);
        lvCommonPhrases.setAdapter(cpAdapter);
        // With more than 3 phrases the list is capped at 138 dp and scrolls; otherwise the popup
        // wraps its rows.
        if (phrases.size() > 3) {
            popupWindow.setHeight(audioHelper.dpToPx(getApplicationContext(), 138.0f));
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable, so the editor keeps focus and typing goes on while the list is open.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        // Clears any touch interceptor left on the shared popup by an earlier use.
        popupWindow.setTouchInterceptor(null);

        popupWindow.setContentView(contentView);
        popupWindow.showAsDropDown(contentEdit);
        popupWindow.update();
        lvCommonPhrases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                cursorAtEnd = false;
                hasEndTime = true;
                // The field is read into a local before the text is edited, so the removal below
                // uses the position saved when the key was typed.
                int cursorPosition = CreateRecoderActivity.this.cursorPosition;

                Editable edit = getTitleEdit(CreateRecoderActivity.this).getEditableText();//获取EditText的文字
                String str = phrases.get(position).content;

                // Inserts at the selection only when it lies inside the text; a selection at the
                // very end, or none, falls through to append, which has the same result at the
                // end.
                if (getTitleEdit(CreateRecoderActivity.this).getSelectionStart() >= 0
                        && getTitleEdit(CreateRecoderActivity.this).getSelectionStart() < edit.length()) {
                    edit.insert(getTitleEdit(CreateRecoderActivity.this).getSelectionStart(), str);//光标所在位置插入文字
                } else {
                    edit.append(str);
                }

                String content = getTitleEdit(CreateRecoderActivity.this).getText().toString();
                // Removes the key itself, which must start at cursorPosition and still be there,
                // so cursorPosition + key.length() cannot pass the text length. Example: "ab@"
                // with key "@", cursorPosition 2 and phrase "hi" becomes "ab@hi", then "abhi", and
                // the caret goes to 2 + 2 = 4.
                String newText = content.substring(0, cursorPosition) + content.substring(cursorPosition + key.length(), content.length());
                getTitleEdit(CreateRecoderActivity.this).setText(newText);
                getTitleEdit(CreateRecoderActivity.this).setSelection(cursorPosition + str.length());

                popupWindow.dismiss();
            }
        });

    }

    static ContentAdapter getContentAdapter(CreateRecoderActivity activity) {
        return activity.contentAdapter;
    }

    static void setSelectedIndex(CreateRecoderActivity activity, int index) {
        activity.selectedIndex = index;
    }

    /**
     * Shows at most one guide bubble per call: the recording tip until "has_show_recoder" is true,
     * and only after that the signature tip while "has_show_sign" is false. Neither flag is
     * written here.
     */
    private void showGuideBubbles() {
        if (!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_recoder", false)) {
            // The bubble appears 300 ms after this call. The check below runs 3000 ms after that,
            // so about 3.3 s after the call.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    bubbleTip.show(CreateRecoderActivity.this, getTitleEdit(CreateRecoderActivity.this),
                            getRootLayout(CreateRecoderActivity.this), 2.5f, BubbleTipUtil.Orientation.Top,
                            new String[]{"可以在这里发送语音或文字哦！"});
                    getHandler(CreateRecoderActivity.this).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // At that check the bubble is dismissed only when isTouchInside
                            // reports true for the anchor; otherwise it stays up.
                            if (bubbleTip.isTouchInside(getTitleEdit(CreateRecoderActivity.this))) {
                                bubbleTip.dismiss();
                            }
                        }
                    }, 3000);
                }
            }, 300);
        } else if (!PreferenceHelper.getBoolean(getApplicationContext(), "has_show_sign", false)) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    bubbleTip.show(CreateRecoderActivity.this, getAgreeCheckBox(CreateRecoderActivity.this),
                            getRootLayout(CreateRecoderActivity.this), 2.5f, BubbleTipUtil.Orientation.Bottom,
                            new String[]{"点击这里要求家长签字并获取帮助"});
                    getHandler(CreateRecoderActivity.this).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (bubbleTip.isTouchInside(getAgreeCheckBox(CreateRecoderActivity.this))) {
                                bubbleTip.dismiss();
                            }
                        }
                    }, 3000);
                }
            }, 300);
        }
    }

    static MyGridView getImageGrid(CreateRecoderActivity activity) {
        return activity.imageGrid;
    }

    static void setSelectedTime(CreateRecoderActivity activity, long time) {
        activity.selectedTime = time;
    }

    static ArrayList getImageFiles(CreateRecoderActivity activity) {
        return activity.imageFiles;
    }

    static void setMaxSeconds(CreateRecoderActivity activity, int seconds) {
        activity.maxSeconds = seconds;
    }

    /**
     * Ends a recording. The timer is cancelled first so it cannot fire against a recorder that has
     * already stopped.
     */
    private void stopRecording2() {
        isRecording = false;
        if (recoderTimer != null) {
            recoderTimer.cancel();
            recoderTimer = null;
        }
        com.jalvitro.utils.VoiceManager.getInstance(getApplicationContext()).stopRecord();

        try {
            File file = new File(constants.StorageUtil.getDirectory(this, "audio") + audioFile.urlHttp);
            // an empty or missing file means recording was not permitted
            if (!file.exists() || file.length() == 0) {
                showPermissionDialog();
                if (audioFiles != null && audioFiles.size() > 0) {
                    audioFiles.remove(audioFile);
                    audioAdapter.notifyDataSetChanged();
                    // When the last clip is removed, text entry comes back. The audio area is
                    // hidden only if the image area is hidden too, since the two appear to share
                    // it.
                    if (audioFiles.size() == 0) {
                        contentEdit.setVisibility(View.VISIBLE);
                        addLayout.setVisibility(View.VISIBLE);
                        audioList.setVisibility(View.GONE);
                        if (imageLayout.getVisibility() == View.GONE) {
                            audioLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        recordButton.setPressed(false);
        audioFile.isRecoding = false;
        hintText.setText(getResources().getString(R.string.press_and_speak));
        audioAdapter.notifyDataSetChanged();
        // The next recording starts again with the default 60-second limit, whatever limit was set
        // through setMaxSeconds.
        maxSeconds = 60;

    }

    static PopupWindowHelper getPopupHelper(CreateRecoderActivity activity) {
        return activity.popupHelper;
    }

    static void setSelectedPosition(CreateRecoderActivity activity, int position) {
        activity.selectedPosition = position;
    }

    /**
     * Mode 1 restores the action the screen was opened with, 2 switches to gathering information,
     * and 3 switches to a vote. Any other value leaves actionType and the layouts as they are but
     * still clears the inputs below.
     */
    private void switchMode(int mode) {
        if (mode == 1) {
            actionType = initialActionType;
            descLayout.setVisibility(View.VISIBLE);
            gatherInfoLayout.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
            voteOptionsLayout.setVisibility(View.GONE);
            contentEdit.setHint(getResources().getString(R.string.edittext_hint1));
            sendButton.setText(getResources().getString(R.string.send));
            if (!TextUtils.isEmpty(objectName)) {
                titleLabel.setText(objectName);
            } else if (mRecord != null && mRecord.objName != null) {
                titleLabel.setText(mRecord.objName);
            }

        } else if (mode == 2) {
            actionType = "gather_information";
            descLayout.setVisibility(View.GONE);
            gatherInfoLayout.setVisibility(View.VISIBLE);
            voteLayout.setVisibility(View.GONE);
            voteOptionsLayout.setVisibility(View.GONE);
            contentEdit.setHint(getResources().getString(R.string.enter_title));
            sendButton.setText(getResources().getString(R.string.send));
            titleLabel.setText(getResources().getString(R.string.gather_information));

        } else if (mode == 3) {
            actionType = "vote";
            descLayout.setVisibility(View.GONE);
            voteLayout.setVisibility(View.VISIBLE);
            voteOptionsLayout.setVisibility(View.VISIBLE);
            contentEdit.setHint(getResources().getString(R.string.enter_vote_topic));
            sendButton.setText(getResources().getString(R.string.publish));
            titleLabel.setText(getResources().getString(R.string.vote));

        }
        // Every switch discards typed text, gather items, audio paths and picked images.
        // audioFiles and videoFile are not cleared here.
        defaultItemInput.setText("");
        gatherItems.clear();
        extraEdit.setText("");
        contentEditText.setText("");
        audioPaths.clear();
        imageFiles.clear();
        contentAdapter.notifyDataSetChanged();
        voteAdapter.notifyDataSetChanged();
        gatherAdapter.notifyDataSetChanged();
    }

    static RadioGroup getModeGroup(CreateRecoderActivity activity) {
        return activity.modeGroup;
    }

    static void setTypeValue(CreateRecoderActivity activity, String value) {
        activity.typeValue = value;
    }

    /**
     * Back does nothing while audioEnabled is true. contentText is taken from the editor here, and
     * saveSentNote later stores this value.
     */
    private void handleBack() {
        if (!audioEnabled) {
            contentText = contentEdit.getText().toString();
            // Only "add" asks before leaving, and only when there is text, an image, an audio clip
            // or a video. Each other listed action closes at once, and an unlisted action does
            // nothing.
            if (actionType.equals("add")) {
                if ((imageFiles == null || imageFiles.size() <= 0)
                        && (contentText == null || contentText.equals(""))
                        && (audioFiles == null || audioFiles.size() <= 0) && videoFile == null) {
                    finish();
                    return;
                }
                showConfirmBackDialog();
            } else if (actionType.equals("update")) {
                finish();
            } else if (actionType.equals("note")) {
                finish();
            } else if (actionType.equals("gather_information")) {
                finish();
            } else if (actionType.equals("modify_gather_information")) {
                finish();
            } else if (actionType.equals("information")) {
                finish();
            } else if (actionType.equals("vote")) {
                finish();
            } else if (actionType.equals("modify_vote")) {
                finish();
            } else if (actionType.equals("forward_vote")) {
                finish();
            }
        }
    }

    static Record getRecord(CreateRecoderActivity activity) {
        return activity.mRecord;
    }

    static void setSendTime(CreateRecoderActivity activity, long time) {
        activity.sendTime = time;
    }

    /**
     * Copies the server reply onto mRecord and the local database after sending. Missing numeric
     * keys read as 0 through optInt. The record row is updated by note_id.
     */
    private void saveSentNote(JSONObject json) {
        mRecord.noteText = contentText;
        mRecord.isSignature = anonymous;
        mRecord.hasSendParent = 1;
        mRecord.read = json.optInt("read");
        mRecord.readNum = json.optInt("readNum");
        mRecord.isTime = json.optInt("isTime");
        mRecord.timing = json.optInt("timing");
        mRecord.noteAddTime = json.optInt("createTime");
        mRecord.votingOptions = json.optInt("votingOptions");

        ContentValues cv = new ContentValues();
        cv.put("note_content", contentText);
        cv.put("sign", anonymous);
        // The signature count goes back to 0 for the stored note.
        cv.put("sign_num", 0);
        cv.put("has_send", 1);
        cv.put("read_num", mRecord.readNum);
        cv.put("read", mRecord.read);
        cv.put("is_timing", mRecord.isTime);
        cv.put("send_time", mRecord.timing);
        cv.put("send_times", mRecord.manyDay);
        cv.put("note_time", mRecord.noteAddTime);
        cv.put("information", draftTitle);
        cv.put("vote_type", mRecord.votingOptions);
        RecordDao recordDao = new RecordDao(getApplicationContext());
        recordDao.updateRecord("note_id", mRecord.noteID + "", cv);

        // Rows the user deleted while editing are removed first, then the server's current list is
        // added. Images and audio are keyed by mRecord.id, while video, file and vote rows are
        // keyed by userID and noteID.
        new PicRelationDao(getApplicationContext()).deleteImagesById(deletedImageIds);
        JSONArray imgArray = json.optJSONArray("noteImgUrl");
        if (imgArray != null && imgArray.length() > 0) {
            // This local list hides the imageFiles field, so the field is left as it is. Null
            // array entries are skipped.
            ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();
            for (int i = 0; i < imgArray.length(); i++) {
                JSONObject jsonObject = imgArray.optJSONObject(i);
                if (jsonObject != null) {
                    ImageFile imageFile = new ImageFile(jsonObject);
                    imageFiles.add(imageFile);
                }
            }
            new PicRelationDao(getApplicationContext()).addImageRelations(imageFiles, mRecord.id, 0);
        }

        new AudioRelationDao(getApplicationContext()).deleteByIds(deletedAudioIds);
        JSONArray audioArray = json.optJSONArray("noteAudioUrl");
        if (audioArray != null && audioArray.length() > 0) {
            ArrayList<AudioFile> audioFilesNew = new ArrayList<>();
            for (int i = 0; i < audioArray.length(); i++) {
                JSONObject jsonObject = audioArray.optJSONObject(i);
                if (jsonObject != null) {
                    AudioFile audioFile = new AudioFile(jsonObject);
                    audioFilesNew.add(audioFile);
                }
            }
            new AudioRelationDao(getApplicationContext()).addAudios(audioFilesNew, mRecord.id);
        }

        // Video rows are always deleted, but they are written back from "mp4list" only when the
        // note still has a local video with an originalUrl.
        new VideoRelationDao(getApplicationContext()).deleteVideoRelations(userID, mRecord.noteID);
        if (videoFile != null && videoFile.originalUrl != null) {
            JSONArray videoArray = json.optJSONArray("mp4list");
            if (videoArray != null && videoArray.length() > 0) {
                ArrayList<VideoFile> videoFilesNew = new ArrayList<>();
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject jsonObject = videoArray.optJSONObject(i);
                    if (jsonObject != null) {
                        VideoFile videoFile = new VideoFile(jsonObject);
                        videoFilesNew.add(videoFile);
                    }
                }
                new VideoRelationDao(getApplicationContext()).saveVideoRelations(userID, mRecord.noteID, videoFilesNew);
            }
        }

        // Only the first entry of "noteFileUrl" is saved, with its url taken from "fileUrl".
        new FileRelationDao(getApplicationContext()).deleteFileRelation(userID, mRecord.noteID, "1");
        JSONArray fileArray = json.optJSONArray("noteFileUrl");
        if (fileArray != null && fileArray.length() > 0) {
            JSONObject jsonObject = fileArray.optJSONObject(0);
            if (jsonObject != null) {
                NormalFile normalFile = new NormalFile(jsonObject);
                normalFile.url = jsonObject.optString("fileUrl");
                new FileRelationDao(getApplicationContext()).saveFileRelation(userID, mRecord.noteID, "1", normalFile);
            }
        }
        // Vote options are replaced only for records whose isTask is 4. Other records keep their
        // stored votes.
        if (mRecord.isTask == 4) {
            VoteDao voteDao = new VoteDao(getApplicationContext());
            voteDao.deleteVotes(userID, mRecord.noteID);
            JSONArray voteArray = json.optJSONArray("voteInfoArray");
            if (voteArray != null && voteArray.length() > 0) {
                ArrayList<Vote> voteList = new ArrayList<>();
                for (int i = 0; i < voteArray.length(); i++) {
                    JSONObject jsonObject = voteArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Vote vote = new Vote();
                        vote.voteId = jsonObject.optInt("voteId");
                        vote.voteInfo = jsonObject.optString("voteInfo");
                        voteList.add(vote);
                    }
                }
                voteDao.saveVotes(userID, mRecord.noteID, voteList);
            }
        }
    }

    static int getCurrentPage(CreateRecoderActivity activity) {
        return activity.currentPage;
    }

    static void setAnimX(CreateRecoderActivity activity, int x) {
        activity.animX = x;
    }

    static RadioGroup getTypeGroup(CreateRecoderActivity activity) {
        return activity.typeGroup;
    }

    static void setAnimY(CreateRecoderActivity activity, int y) {
        activity.animY = y;
    }

    static RelativeLayout getAudioLayout(CreateRecoderActivity activity) {
        return activity.audioLayout;
    }

    static void callRefreshLayout(CreateRecoderActivity activity) {
        activity.refreshLayout();
    }

    static RelativeLayout getDayLayout(CreateRecoderActivity activity) {
        return activity.dayLayout;
    }

    static void callUpdateViews(CreateRecoderActivity activity) {
        activity.updateViews();
    }

    static RelativeLayout getGatherClearLayout(CreateRecoderActivity activity) {
        return activity.gatherClearLayout;
    }

    static FrameLayout callCreateOptionItem(CreateRecoderActivity activity, int first, int second) {
        return activity.createOptionItem(first, second);
    }

    static RelativeLayout getPictureLayout(CreateRecoderActivity activity) {
        return activity.pictureLayout;
    }

    static RadioButton callCreateRadioButton(CreateRecoderActivity activity) {
        return activity.createRadioButton();
    }

    static RelativeLayout getTimeLayout(CreateRecoderActivity activity) {
        return activity.timeLayout;
    }

    static void callHandleEntry(CreateRecoderActivity activity, model.Entry entry) {
        activity.handleEntry(entry);
    }

    static RelativeLayout getAddLayout(CreateRecoderActivity activity) {
        return activity.addLayout;
    }

    static void callMoveItem(CreateRecoderActivity activity, int first, int second) {
        activity.moveItem(first, second);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    /**
     * Stops voice playback and pauses video once the screen is no longer visible, so playback does
     * not go on in the background.
     */
    @Override
    public void onStopHook() {
        super.onStopHook();
        com.jalvitro.utils.VoiceManager.getInstance(getApplicationContext()).stopVoicePlay();
        com.jalvitro.videoplayer.VideoPlayerManager.getInstance().pause();
    }

    /**
     * Reads the intent before building the media grid. The guide bubbles are queued last, and they
     * show only after their delay.
     */
    @SuppressLint("HandlerLeak")
    public void setupUi() {
        parseIntent();
        initMediaGrid();
        showGuideBubbles();
    }

}
