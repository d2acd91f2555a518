package com.jalvitro.activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.adapter.AttachmentAdapter;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.MyVideoPlayer;
import com.jalvitro.videoplayer.PlayerHolder;
import com.jalvitro.videoplayer.ScreenModel;
import constants.PermissionConstants;
import constants.StorageUtil;
import constants.TempFileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for creating or editing a record, vote or information-gathering form. Choices made here
 * (time limits, attachments, vote and gather items) are collected on send and passed on through
 * uploadVideo, uploadImages or submitRecord.
 */
public class CreateRecoderActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout audioLayout;
    private EditText extraEdit;
    private EditText contentEditText;
    private ImageButton addButton;
    private boolean isAudioPlaying;
    private RelativeLayout expressionPanel;
    private FileListAdapter voteAdapter;
    private boolean isEndTimeSet;
    private ImageItem videoItem;
    private RadioGroup modeRadioGroup;
    private MyEditText contentEdit;
    private TextView voteModeText;
    private String lastTitle;
    private CheckBox agreeCheckBox;
    private TextView noTimeText;
    private RelativeLayout videoLayout;
    private RelativeLayout timeLayout;
    private long recordStartTime;
    private RelativeLayout controlLayout;
    private TextView readerText;
    private AttachmentAdapter attachmentAdapter;
    private int month;
    private RelativeLayout contentTipLayout;
    private ImageView videoImage;
    private ContentListAdapter contentAdapter;
    private int animX, animY;
    private String actionType;
    MyVideoPlayer videoPlayer;
    VideoFile videoFile;
    private long lastClickTime;
    private MyGridView imageGrid;
    private Record currentRecord;
    private EditText defaultItemInput;
    private AndroidUtils audioHelper;
    private ItemAdapter gatherAdapter;
    private String draftTitle;
    private final List<String> gatherItems = new ArrayList<>();
    private final List<String> audioPaths = new ArrayList<>();
    /**
     * Vote mode as returned by VoteTypeActivity: 1 single, 2 double, 3 multi. Starts as 1.
     */
    private int repeatMode = 1;
    private boolean enableFlag = false;
    private int dayCount = 1;
    private ArrayList<ImageFile> imageFiles = new ArrayList<>();
    private final ArrayList<AudioFile> audioFiles = new ArrayList<>();
    private boolean audioEnabled = false;
    private final TextTipHelper emojiHelper = new TextTipHelper();
    private final TimeUtils audioPlayerHelper = new TimeUtils();
    private boolean checkFiles = false;
    private final ArrayList<Integer> deletedAudioIds = new ArrayList<>();
    /**
     * Minimum lead time for a chosen time on send: 20 * 60 * 1000 = 1,200,000 ms.
     */
    long shortDurationMs = 20 * 60 * 1000;// 20分钟
    /**
     * True means the next press of the keyboard/expression button opens the expression panel.
     * False means it closes the panel and brings back the keyboard.
     */
    private boolean canUpload = true;

    /**
     * Set by showBigPicture. onBackPressed collapses the preview only while this is true and the
     * preview view is visible.
     */
    private boolean isRecording = false;

    /**
     * Opens the full-screen image preview at position index. Adds one indicator radio button and
     * one loading page per image, so index must be below imageFiles.size() or pageViews.get(index)
     * throws.
     */
    public void showBigPicture(int x, int y, ArrayList<ImageFile> imageFiles, int index)
    {
        animX = x;
        animY = y;
        isRecording = true;
        bigPicView = findViewById(R.id.rl_browse_bigpic);
        bigPicPager = findViewById(R.id.viewPager);
        radioGroup = findViewById(R.id.radioGroup);
        final List<View> pageViews = new ArrayList<>();
        // Pivot type 0 is absolute, so the preview grows from (x, y), the touch point of the
        // tapped thumbnail. collapsePreview is given the same point on back.
        Animation animation = new ScaleAnimation(0, 1, 0, 1, 0, x, 0, y);// 设置放大动画
        animation.setDuration(500);
        bigPicView.startAnimation(animation);
        bigPicView.setVisibility(View.VISIBLE);
        for (int i = 0; i < imageFiles.size(); i++)
        {
            radioGroup.addView(createRadioButton());
            pageViews.add(createLoadingView(x, y));
        }
        pagerAdapter = new ImagePagerAdapter(imageFiles, pageViews);
        bigPicPager.setAdapter(pagerAdapter);
        bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                ((RadioButton) getPicIndicatorGroup(CreateRecoderActivity.this).getChildAt(i)).setChecked(true);
                ((ZoomImageView) ((FrameLayout) pageViews.get(i)).getChildAt(0)).updateMatrix();
                // The progress bar of a page is hidden only when its ZoomImageView is tagged
                // "show". Any other tag keeps the spinner visible.
                if (((ZoomImageView) ((FrameLayout) pageViews.get(i)).getChildAt(0)).getTag().equals("show"))
                    ((ProgressBar) ((FrameLayout) pageViews.get(i)).getChildAt(1)).setVisibility(View.GONE);
                else
                    ((ProgressBar) ((FrameLayout) pageViews.get(i)).getChildAt(1)).setVisibility(View.VISIBLE);
            }
        });
        // The indicator and zoom matrix are also set by hand after setCurrentItem. When index is
        // already the current page, onPageSelected may not fire.
        bigPicPager.setCurrentItem(index);
        if (radioGroup != null)
            if (radioGroup.getChildAt(index) != null)
                ((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
        ((ZoomImageView) ((FrameLayout) pageViews.get(index)).getChildAt(0)).updateMatrix();
        if (((ZoomImageView) ((FrameLayout) pageViews.get(index)).getChildAt(0)).getTag().equals("show"))
            ((ProgressBar) ((FrameLayout) pageViews.get(index)).getChildAt(1)).setVisibility(View.GONE);
        else
            ((ProgressBar) ((FrameLayout) pageViews.get(index)).getChildAt(1)).setVisibility(View.VISIBLE);
    }

    private ImagePagerAdapter pagerAdapter;
    private ViewPager bigPicPager;
    private RadioGroup radioGroup;
    private View bigPicView;

    @Override
    protected void onActivityResult(int i, int resultCode, Intent intent)
    {
        super.onActivityResult(i, resultCode, intent);
        // The request code selects the source. 2 is the picture/video picker, 3 is the camera, 29
        // is a recorded video, 30 is a file list, and 27 is the vote mode screen.
        switch (i)
        {
            case 2:
                if (intent != null)
                {
                    // The picker's "isVideo" flag is kept in isEndTimeSet. On send, isEndTimeSet
                    // together with a non-null videoItem routes to uploadVideo before any image
                    // handling.
                    isEndTimeSet = intent.getBooleanExtra("isVideo", false);
                    if (isEndTimeSet)
                    {
                        videoItem = (ImageItem) intent.getSerializableExtra("video");
                        if (videoItem != null)
                        {
                            imageGrid.setVisibility(View.GONE);
                            videoPlayer.setVisibility(View.VISIBLE);
                            // Playback starts 1.5 s after the player is made visible. The path is
                            // read through getVideoItem when the runnable runs, not captured now.
                            uiHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    videoPlayer.play(CreateRecoderActivity.this,
                                            getVideoItem(CreateRecoderActivity.this).imagePath, false, false);
                                }
                            }, 1500);
                        }
                        // A picked video replaces the image grid, so earlier images are dropped
                        // even when videoItem came back null.
                        imageFiles.clear();
                    } else
                    {
                        videoItem = null;
                        ArrayList<String> arrayList = intent.getStringArrayListExtra("files");
                        if (arrayList != null && arrayList.size() > 0)
                        {
                            // The picker's "original" flag is stored in isAudioPlaying. On send it
                            // decides whether images go through the upload path at all.
                            isAudioPlaying = intent.getBooleanExtra("original", false);
                            for (int j = 0; j < arrayList.size(); j++)
                            {
                                ImageFile imageFile = new ImageFile();
                                // Picked images are marked new. The existence check on send skips
                                // new files, and only new files are uploaded.
                                imageFile.isNew = true;
                                imageFile.originalUrl = arrayList.get(j);
                                imageFiles.add(imageFile);
                            }
                            contentAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 3:
                // A camera shot is accepted only while fewer than 9 images are attached, and only
                // when a temporary file name was set and the file exists in the "temporary"
                // directory.
                if (imageFiles.size() < 9)
                    if (resultCode == RESULT_OK && !TempFileHolder.fileName.equals(""))
                    {
                        File temp = new File(StorageUtil.getDirectory(this, "temporary") + TempFileHolder.fileName);
                        if (temp.exists())
                        {
                            ImageFile imageFile0 = new ImageFile();
                            imageFile0.isNew = true;
                            imageFile0.originalUrl = StorageUtil.getDirectory(this, "temporary")
                                    + TempFileHolder.fileName;
                            imageFiles.add(imageFile0);
                            contentAdapter.notifyDataSetChanged();
                        }
                    }
                break;
            case 29:
                if (intent != null)
                {
                    String path = intent.getStringExtra("video-path");
                    if (path != null && !path.equals(""))
                    {
                        videoFile = new VideoFile();
                        videoFile.originalUrl = path;
                        imageGrid.setVisibility(View.GONE);
                        videoPlayer.setVisibility(View.VISIBLE);
                        videoPlayer.play(this, path, false, false);
                    }
                }
                break;
            case 30:
                if (intent != null)
                {
                    ArrayList arrayList = (ArrayList) intent.getSerializableExtra("file");
                    if (arrayList != null && arrayList.size() > 0)
                    {
                        // The list is created on first use, so later results append rather than
                        // replace.
                        if (currentRecord.noteFileUrl.noteFileUrl == null)
                            currentRecord.noteFileUrl.noteFileUrl = new ArrayList<>();
                        currentRecord.noteFileUrl.noteFileUrl.addAll(arrayList);
                        refreshImageGrid();
                    }
                }
                break;
            case 27:
                // The result code itself carries the vote mode. Values of 0 or below leave
                // repeatMode unchanged. A positive value outside 1–3 is stored but leaves the
                // label text as it was.
                if (resultCode > 0)
                {
                    repeatMode = resultCode;
                    if (resultCode == 1)
                        voteModeText.setText(getResources().getString(R.string.vote_mode_signle));
                    else if (resultCode == 2)
                        voteModeText.setText(getResources().getString(R.string.vote_mode_double));
                    else if (resultCode == 3)
                        voteModeText.setText(getResources().getString(R.string.vote_mode_multi));
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first leaves full-screen video, then closes the image preview, and only then leaves
        // the screen.
        if (PlayerHolder.getInstance().getScreenModel() == ScreenModel.MODEL_FULL)
            PlayerHolder.getInstance().getCurrentPlayer().toggleFullScreen(this);

        else if (bigPicView != null && bigPicView.getVisibility() == View.VISIBLE && isRecording)
            collapsePreview(animX, animY);

        else
            handleBack();
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
            case R.id.iv_help:
                startActivity(new Intent(this, ParentSignHelpActivity.class));
                break;
            case R.id.iv_cancel:

                // A start time of 0 means "no time set", so the 20-minute check on send is
                // skipped.
                recordStartTime = 0;
                enableFlag = false;
                dayCount = 1;
                noTimeText.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_create_recoder_vote_add_item:
                audioPaths.add("");
                voteAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_create_recoder_vote_clear_content2:
                contentEditText.setText("");
                break;
            case R.id.rl_create_recoder_gather_information_clear_content:
                defaultItemInput.setText("");
                break;
            case R.id.rl_create_recoder_vote_clear_content1:
                extraEdit.setText("");
                break;
            case R.id.tv_create_recoder_gather_information_add_item:
                gatherItems.add("");
                gatherAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_readTime:
                showTimeDialog(1);
                break;

            case R.id.activity_create_recoder_rl_time:
                showTimeDialog(2);
                break;
            case R.id.tv_create_recoder_vote_mode:
                intent = new Intent(this, VoteTypeActivity.class);
                startActivityForResult(intent, 27);
                break;
            case R.id.tv_create_recoder_send:
                // With the checkbox on, a start time at or after lastClickTime opens the
                // urgent-time dialog and stops the send.
                if (agreeCheckBox.isChecked() && recordStartTime >= lastClickTime)
                {
                    showUrgentTimeDialog(CreateRecoderActivity.this);
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (recordStartTime > 0)
                {
                    // The chosen start time must be at least 20 minutes ahead. For example, a time
                    // 10 minutes ahead gives 600,000 < 1,200,000, so a toast is shown and nothing
                    // is sent.
                    if (recordStartTime - currentTimeMillis < shortDurationMs)
                    {
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                                getResources().getString(R.string.time_mast_20_later));
                        return;
                    }
                }
                // With the checkbox on, lastClickTime must also be at least 1,200,000 ms ahead of
                // now.
                if (agreeCheckBox.isChecked())
                    if (lastClickTime - currentTimeMillis < shortDurationMs)
                    {
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                                getResources().getString(R.string.time_mast_20_later1));
                        return;
                    }

                // Only files that are not new are checked on disk. Images use originalUrl as the
                // path, and audio uses the "audio" directory plus urlHttp. Any exception while
                // checking counts as a missing file.
                if (checkFiles)
                {
                    for (int i = 0; i < imageFiles.size(); i++)
                        try
                        {
                            if (!imageFiles.get(i).isNew)
                                if (!new File(imageFiles.get(i).originalUrl).exists())
                                {
                                    ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                            getResources().getString(R.string.pic_not_exist));
                                    return;
                                }
                        } catch (Exception unused)
                        {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.pic_not_exist));
                            return;
                        }
                    for (int i = 0; i < audioFiles.size(); i++)
                        try
                        {
                            if (!audioFiles.get(i).isNew)
                                if (!new File(StorageUtil.getDirectory(this, "audio") + audioFiles.get(i).urlHttp)
                                        .exists())
                                {
                                    ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                            getResources().getString(R.string.audio_not_exist));
                                    return;
                                }
                        } catch (Exception unused)
                        {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.audio_not_exist));
                            return;
                        }
                }
                // items are joined with "~##~"
                if (actionType.equals("gather_information") || actionType.equals("modify_gather_information")
                        || actionType.equals("information"))
                {
                    StringBuilder builder = new StringBuilder();
                    String e1string = defaultItemInput.getText().toString().trim();
                    if (!e1string.equals(""))
                        builder.append(e1string);

                    // Blank items are skipped and the rest are trimmed, so a blank entry never
                    // produces an empty field between separators.
                    for (int i = 0; i < gatherItems.size(); i++)
                        if (!gatherItems.get(i).trim().equals(""))
                            builder.append("~##~").append(gatherItems.get(i).trim());

                    String content = builder.toString();
                    if (content.equals(""))
                    {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                getResources().getString(R.string.tip_gather_information));
                        return;
                    } else
                        draftTitle = content.startsWith("~##~") ? content.replaceFirst("~##~", "") : content;
                }
                // Vote options are joined with the same "~##~" separator. The first two options
                // are required, and the added ones (kept in audioPaths) follow only when not
                // blank. For example, "A", "B" and an extra "C" give "A~##~B~##~C".
                if (actionType.equals("vote") || actionType.equals("forward_vote")
                        || actionType.equals("modify_vote"))
                {
                    StringBuilder b2 = new StringBuilder();
                    String contentEdit1 = extraEdit.getText().toString().trim();
                    if (!contentEdit1.equals(""))
                        b2.append(contentEdit1);
                    String contentEdit2 = contentEditText.getText().toString().trim();
                    if (!contentEdit2.equals(""))
                        b2.append("~##~").append(contentEdit2);
                    // Both fixed options must be filled. The builder already holds the text, but
                    // nothing is stored in lastTitle unless this check passes.
                    if (contentEdit1.equals("") || contentEdit2.equals(""))
                    {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                getResources().getString(R.string.at_least_2_item));
                        return;
                    }
                    for (int i = 0; i < audioPaths.size(); i++)
                        if (!audioPaths.get(i).trim().equals(""))
                            b2.append("~##~").append(audioPaths.get(i).trim());
                    lastTitle = b2.toString();
                }

                // A picked video is sent on its own. Only its file name, the text after the last
                // "/", is passed, and images are not processed.
                if (isEndTimeSet && videoItem != null)
                {
                    uploadVideo(videoItem.imagePath
                            .substring(videoItem.imagePath.lastIndexOf("/") + 1));
                    return;
                }

                // Images go through this branch only when the picker's "original" flag was set and
                // at least one image is attached. Otherwise the record is submitted with empty
                // file arguments.
                if (isAudioPlaying && imageFiles.size() > 0)
                {
                    StringBuilder builder = new StringBuilder();
                    JSONArray array = new JSONArray();
                    int count = 0;
                    for (int i = 0; i < imageFiles.size(); i++)
                        if (imageFiles.get(i).isNew)
                        {
                            // New images whose statu is not 1 still need uploading. Their file
                            // names are joined with a trailing comma, for example "a.jpg,b.jpg,".
                            if (imageFiles.get(i).statu != 1)
                            {
                                imageFiles.get(i).fileName = imageFiles.get(i).originalUrl
                                        .substring(imageFiles.get(i).originalUrl.lastIndexOf("/") + 1);
                                builder.append(imageFiles.get(i).fileName).append(",");
                                count++;
                            } else if (count == 0)
                            {
                                try
                                {
                                    JSONObject object = new JSONObject();
                                    object.put("fileKey", imageFiles.get(i).key);
                                    // Every reused key is listed with a fixed fileSize of 1.
                                    object.put("fileSize", 1);
                                    array.put(object);
                                } catch (Exception e)
                                {
                                }
                            }
                        }

                    // If any image needs uploading, the upload is started and the method returns.
                    // Otherwise the collected keys are submitted directly.
                    if (count > 0)
                    {
                        uploadImages(builder.toString());
                        return;
                    } else
                    {
                        submitRecord(array.toString(), "");
                        return;
                    }
                }
                submitRecord("", "");
                break;
            case R.id.tv_create_recoder_vote_cancel:
                switchMode(1);
                break;
            case R.id.tv_create_recoder_gather_information_cancel:
                switchMode(1);
                break;
            case R.id.rl_iv_voice:

                // From API 33, audio access is requested through READ_MEDIA_AUDIO instead of the
                // storage permissions. Both requests use code 31.
                if (android.os.Build.VERSION.SDK_INT >= 33)
                    requestPermissions(
                            new String[]{
                                    PermissionConstants.RECORD_AUDIO,
                                    PermissionConstants.READ_MEDIA_AUDIO},
                            31, getResources().getString(R.string.permission_record));
                else
                    requestPermissions(
                            new String[]{
                                    PermissionConstants.RECORD_AUDIO,
                                    PermissionConstants.READ_EXTERNAL_STORAGE,
                                    PermissionConstants.WRITE_EXTERNAL_STORAGE},
                            31, getResources().getString(R.string.permission_record));
                break;
            case R.id.rl_audio_panel:
                audioHelper.hideKeyboard(this);
                // The panel is toggled 500 ms after the keyboard hide call, so the layout change
                // happens after the keyboard has been dismissed.
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // With no audio files, the audio and phrase layouts are hidden and the
                        // play button shown. With audio files, the phrase layout is toggled and
                        // the icon changes to match.
                        if (getAudioFiles(CreateRecoderActivity.this) != null
                                && getAudioFiles(CreateRecoderActivity.this).size() > 0)
                        {

                            if (getPhraseLayout(CreateRecoderActivity.this).getVisibility() == View.VISIBLE)
                            {
                                getSpeakIcon(CreateRecoderActivity.this)
                                        .setBackgroundResource(R.drawable.audio_show_panel);
                                getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                            } else
                            {
                                getSpeakIcon(CreateRecoderActivity.this)
                                        .setBackgroundResource(R.drawable.audio_hiden_panel);
                                getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                            }

                        } else
                        {
                            getAudioLayout2(CreateRecoderActivity.this).setVisibility(View.GONE);
                            getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                            getPlayButton(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);

                break;
            case R.id.ib_keyboardOrExpression:
                // This button alternates between two states. The first press hides the keyboard
                // and builds the expression panel 100 ms later. The next press hides the panel and
                // shows the keyboard again.
                if (canUpload)
                {
                    canUpload = false;
                    contentEdit.requestFocus();
                    audioHelper.hideKeyboard(this);
                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_keyboard);
                            if (getPhraseLayout(CreateRecoderActivity.this).getVisibility() == View.VISIBLE)
                            {
                                getAudioLayout2(CreateRecoderActivity.this).setVisibility(View.GONE);
                                getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                            }
                            getPanelLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                            ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(
                                    CreateRecoderActivity.this, new ExpressionPagerAdapter.ExpressionListener()
                            {
                                @Override
                                public void onExpressionSelected(String expression)
                                {
                                    getTitleEdit(CreateRecoderActivity.this).append(expression);
                                }

                                @Override
                                public void onDeleteClicked()
                                {
                                    String text = getTitleEdit(CreateRecoderActivity.this).getText().toString();
                                    // A trailing "[...]" that forms an emoji tag is removed as a
                                    // whole. Otherwise one character is removed, and empty text
                                    // stays empty.
                                    if (text.endsWith("]"))
                                    {
                                        int start = text.lastIndexOf("[");
                                        // a trailing emoji tag is deleted as a whole
                                        if (start >= 0 && PhoneFormatter.isEmojiTag(text.substring(start, text.length())))
                                        {
                                            text = text.substring(0, start);
                                        } else
                                        {
                                            text = text.substring(0, text.length() - 1);
                                        }
                                    } else if (text.length() > 0)
                                    {
                                        text = text.substring(0, text.length() - 1);
                                    }
                                    getTitleEdit(CreateRecoderActivity.this).setText(text);
                                    getTitleEdit(CreateRecoderActivity.this).setSelection(text.length());
                                }

                            });
                            getViewPager(CreateRecoderActivity.this).setAdapter(adapter);

                            // 20 expressions per page
                            String[] emojiList = new EmojiList().emojis;
                            // The page count rounds up. For example, 45 expressions give 45 / 20 =
                            // 2 with remainder 5, so 3 pages.
                            int pageCount = emojiList.length / 20;
                            int remainder = emojiList.length % 20;
                            if (remainder > 0)
                            {
                                pageCount = pageCount + 1;
                            }
                            // Indicators are cleared first because the panel is rebuilt on every
                            // opening. Without this, each opening would add another set of radio
                            // buttons.
                            getTypeGroup(CreateRecoderActivity.this).removeAllViews();
                            for (int i = 0; i < pageCount; i++)
                            {
                                getTypeGroup(CreateRecoderActivity.this)
                                        .addView(getSelectedRadio(CreateRecoderActivity.this));
                            }

                            getViewPager(CreateRecoderActivity.this)
                                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                            {
                                @Override
                                public void onPageScrollStateChanged(int arg0)
                                {
                                }

                                @Override
                                public void onPageScrolled(int arg0, float arg1, int arg2)
                                {
                                }

                                @Override
                                public void onPageSelected(int i)
                                {
                                    ((RadioButton) getTypeGroup(CreateRecoderActivity.this).getChildAt(i))
                                            .setChecked(true);
                                }

                            });
                            // The first indicator is checked to match page 0 of the newly set
                            // adapter.
                            if (getTypeGroup(CreateRecoderActivity.this) != null)
                            {
                                if (getTypeGroup(CreateRecoderActivity.this).getChildAt(0) != null)
                                {
                                    ((RadioButton) getTypeGroup(CreateRecoderActivity.this).getChildAt(0))
                                            .setChecked(true);
                                }
                            }
                        }
                    }, 100);
                } else
                {
                    canUpload = true;
                    expressionPanel.setVisibility(View.GONE);
                    addButton.setImageResource(R.drawable.icon_expression);
                    contentEdit.requestFocus();
                    audioHelper.showKeyboard(this);
                }
                break;
            case R.id.rl_back:
                handleBack();
                break;

        }
    }
}
