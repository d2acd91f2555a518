package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.BubbleTipAnimator;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.videoplayer.MyVideoPlayer;
import app.db.CommonPhraseDao;
import java.util.ArrayList;
import java.util.Timer;
import app.media.BooleanListener;
import app.media.RemoveListener;

/**
 * Screen for composing a record with text, common-phrase suggestions, voice clips, gather items,
 * vote items, a send time and a video player. All views and listeners are wired in initViews.
 */
public class CreateRecoderActivity extends BaseActivity implements OnClickListener
{
    AudioFile audioFile;
    private final ArrayList<Integer> deletedImageIds = new ArrayList<>();
    private final ArrayList<Integer> deletedAudioIds = new ArrayList<>();
    MyVideoPlayer videoPlayer;
    PopupWindow popupWindow;
    private RelativeLayout timeLayout;
    private TextView timeText, noTimeText, dayText;
    private RelativeLayout controlLayout;
    private ImageView audioToggleIcon;
    private ImageView recordButton;
    private EditText extraEdit;
    private EditText contentEditText;
    private MyEditText contentEdit;
    private RelativeLayout audioLayout, audioPanel;
    private RelativeLayout voteOptionsLayout, gatherClearLayout, pictureLayout, bottomLayout;
    private ImageView audioPanelIcon;
    private ImageView helpImage;
    private ViewPager bigPicPager;
    private Timer timer;

    private				LinearLayout				voteLayout;
    private PopupWindowHelper audioRecordHelper;
    private                RelativeLayout anonymousLayout;
    private TextView voteModeText;//单选多选
    private TextView sendButton;
    private TextView cancelTextView;
    private TextView sendTextView;
    private TextView addGatherItemButton;
    private TextView addVoteItemButton;
    private RelativeLayout addLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout expressionPanel;
    private TextView hintText;
    private ViewPager expressionPager;
    private RadioGroup tabRadioGroup;
    private ImageButton addButton;
    private LinearLayout gatherInfoLayout;
    private MyListView fileList;
    private MyListView audioList;
    private MyListView gatherItemList;
    private MyListView audioListView;
    private TextView durationTextView;
    private TextView readEndTimeText;
    private TextView titleLabel;
    private AndroidUtils audioHelper;
    private TextView countTextView;
    private CheckBox agreeCheckBox;
    private ItemAdapter gatherAdapter;
    private FileListAdapter voteAdapter;
    private String lastTitle;
    private String userId;
    private boolean checkFiles = false;
    private boolean recordEnabled = false;
    private ViewGroup rootView;
    private RelativeLayout descLayout;
    private RelativeLayout readTimeLayout;
    private CheckBox anonymousCheck;
    private int animX;
    private AudioAdapter audioAdapter;
    private ContentListAdapter contentAdapter;

    private MyGridView imageGrid;

    private EditText defaultItemInput;

    private ImageLoaderHelper dialogHelper;
    private final TimeUtils audioPlayerHelper = new TimeUtils();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews()
    {
        super.initViews();
        // The layout is inflated with no parent, so the root's own layout params from XML are not
        // applied until setContentView attaches it.
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_create_recoder, null);
        // The window format is set before the content is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(rootView);
        // An empty string stands in when no userId is stored.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        findViewById(R.id.rl_back).setOnClickListener(this);//返回
        titleLabel = (TextView) findViewById(R.id.tv_title_center);


        addLayout = (RelativeLayout) findViewById(R.id.rl_iv_voice);
        addLayout.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.tv_create_recoder_send);
        sendButton.setOnClickListener(this);
        sendButton.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Long-pressing send jumps to page 2 for every type except "note". Returning true
                // consumes the long press, so no click follows it.
                if (!getWhat(CreateRecoderActivity.this).equals("note"))
                {
                    setPageIndex(CreateRecoderActivity.this, 2);
                }
                return true;
            }
        });

        addButton = (ImageButton) findViewById(R.id.ib_keyboardOrExpression);
        addButton.setOnClickListener(this);

        expressionPanel = (RelativeLayout) findViewById(R.id.rl_expression);
        expressionPager = (ViewPager) findViewById(R.id.vp_expression);
        tabRadioGroup = (RadioGroup) findViewById(R.id.rg_expression);
        contentEdit = (MyEditText) findViewById(R.id.et_content);
        audioList = (MyListView) findViewById(R.id.ll_audios);

        agreeCheckBox = (CheckBox) findViewById(R.id.cb_urgent_notice);

        readTimeLayout = (RelativeLayout) findViewById(R.id.rl_readTime);
        readTimeLayout.setOnClickListener(this);
        durationTextView = (TextView) findViewById(R.id.activity_create_recoder_tv_invalid);
        readEndTimeText = (TextView) findViewById(R.id.tv_readEndTime);
        descLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_require_sign);


        imageGrid = (MyGridView) findViewById(R.id.picGrid);

        audioHelper = new AndroidUtils();


        //询事项
        gatherInfoLayout = (LinearLayout) findViewById(R.id.rl_create_recoder_gather_information);
        countTextView = (TextView) findViewById(R.id.tv_create_recoder_gather_information_cancel);
        countTextView.setOnClickListener(this);
        defaultItemInput = (EditText) findViewById(R.id.et_create_recoder_gather_information_defautl_item);
        defaultItemInput.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    //如果输入框出现
                    getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                    getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            }
        });
        defaultItemInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //如果输入框出现
                getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
            }
        });

        defaultItemInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
        {

            @Override
            public void onAfterChanged(Editable s)
            {
                // The clear control is shown only while the field has at least one character.
                // Emptying the field hides it again.
                if (s.toString().length() > 0)
                {
                    getPhotoLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                } else
                {
                    getPhotoLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count)
            {
            }
        }));
        gatherClearLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_gather_information_clear_content);
        gatherClearLayout.setOnClickListener(this);
        gatherItemList = (MyListView) findViewById(R.id.lv_create_recoder_gather_information_items);

        addGatherItemButton = (TextView) findViewById(R.id.tv_create_recoder_gather_information_add_item);
        addGatherItemButton.setOnClickListener(this);


        audioPanel = (RelativeLayout) findViewById(R.id.rl_warning);
        cancelTextView = (TextView) findViewById(R.id.tv_warning);


        //投票
        voteLayout = (LinearLayout) findViewById(R.id.rl_create_recoder_vote);
        sendTextView = (TextView) findViewById(R.id.tv_create_recoder_vote_cancel);
        sendTextView.setOnClickListener(this);

        extraEdit = (EditText) findViewById(R.id.et_create_recoder_vote_defautl_item1);
        extraEdit.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    //如果输入框出现
                    getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                    getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            }
        });
        extraEdit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //如果输入框出现
                getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
            }
        });
        extraEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
        {

            @Override
            public void onAfterChanged(Editable s)
            {
                // Same rule for the first vote item: the layout is visible only while the text is
                // non-empty.
                if (s.toString().length() > 0)
                {
                    getBottomLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                } else
                {
                    getBottomLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count)
            {
            }
        }));
        pictureLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_vote_clear_content1);
        pictureLayout.setOnClickListener(this);
        contentEditText = (EditText) findViewById(R.id.et_create_recoder_vote_defautl_item2);
        contentEditText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    //如果输入框出现
                    getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                    getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            }
        });
        contentEditText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //如果输入框出现
                getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
            }
        });
        contentEditText.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
        {

            @Override
            public void onAfterChanged(Editable s)
            {
                // Same rule for the second vote item.
                if (s.toString().length() > 0)
                {
                    getToolbarLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                } else
                {
                    getToolbarLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count)
            {
            }
        }));
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_vote_clear_content2);
        bottomLayout.setOnClickListener(this);

        audioListView = (MyListView) findViewById(R.id.lv_create_recoder_vote_items);
        addVoteItemButton = (TextView) findViewById(R.id.tv_create_recoder_vote_add_item);
        addVoteItemButton.setOnClickListener(this);

        voteOptionsLayout = (RelativeLayout) findViewById(R.id.rl_create_recoder_vote_mode);

        voteModeText = (TextView) findViewById(R.id.tv_create_recoder_vote_mode);
        voteModeText.setOnClickListener(this);
        noTimeText = (TextView) findViewById(R.id.activity_create_recoder_tv_press);


        timeLayout = (RelativeLayout) findViewById(R.id.activity_create_recoder_rl_time);
        timeLayout.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.activity_create_recoder_tv_time);
        audioToggleIcon = (ImageView) findViewById(R.id.iv_cancel);
        audioToggleIcon.setOnClickListener(this);

        controlLayout = (RelativeLayout) findViewById(R.id.activity_create_recoder_rl_num);
        dayText = (TextView) findViewById(R.id.activity_create_recoder_tv_num);

        audioLayout = (RelativeLayout) findViewById(R.id.rl_audio_panel);
        audioLayout.setOnClickListener(this);

        audioPanelIcon = (ImageView) findViewById(R.id.iv_audio_panel);
        audioPanelIcon.setOnClickListener(this);
        helpImage = (ImageView) findViewById(R.id.iv_help);
        helpImage.setOnClickListener(this);
        anonymousCheck = (CheckBox) findViewById(R.id.cb_sign);

        imageLayout = (RelativeLayout) findViewById(R.id.rl_speak);
        hintText = (TextView) findViewById(R.id.tv_speak);
        recordButton = (ImageView) findViewById(R.id.iv_speak);

        audioRecordHelper = new PopupWindowHelper(this);

        dialogHelper = new ImageLoaderHelper(getApplicationContext());
        dialogHelper.init();

        // Each list gets its adapter here, before setupUi runs.
        audioAdapter = new AudioAdapter();
        audioList.setAdapter(audioAdapter);

        gatherAdapter = new ItemAdapter();
        gatherItemList.setAdapter(gatherAdapter);

        voteAdapter = new FileListAdapter();
        audioListView.setAdapter(voteAdapter);

        anonymousLayout = (RelativeLayout) findViewById(R.id.rl_layer);
        anonymousLayout.setOnTouchListener(new OnTouchListener()
        {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The layer consumes every touch, so views underneath receive nothing while it is
                // visible.
                return true;
            }
        });

        recordButton.setOnTouchListener(new OnTouchListener()
        {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // This runs for every event delivered, including each ACTION_MOVE, not only once
                // per press.
                v.performClick();

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:// 按下
                        // At most three voice clips are allowed. A fourth press shows the toast,
                        // disables recording and returns before startAudioRecording is reached.
                        if (getAudioFiles(CreateRecoderActivity.this).size() >= 3)
                        {
                            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.at_most_voices_3));
                            setRecordEnabled(CreateRecoderActivity.this, false);
                            return false;
                        }

                        startAudioRecording(CreateRecoderActivity.this);
                        break;
                    case MotionEvent.ACTION_MOVE:// 手指移出按钮
                        if (!v.isPressed())
                        {
                            if (isRecording(CreateRecoderActivity.this))
                            {
                                // The clip length is 60 minus the value from getMaxSeconds. For
                                // example, a return of 58 gives audioTime 2 and the clip is
                                // submitted, while a return of 60 gives 0, which is below 1, so
                                // the too-short tip shows and the panel is refreshed instead.
                                // Sliding off the button ends the recording the same way lifting
                                // the finger does below.
                                audioFile.audioTime = 60 - getMaxSeconds(CreateRecoderActivity.this);
                                if (audioFile.audioTime < 1)
                                {
                                    getUploadHelper(CreateRecoderActivity.this).showTip(getRecordTipLayout(CreateRecoderActivity.this), getTitleText(CreateRecoderActivity.this), getResources().getString(R.string.recording_time_is_too_short));
                                    refreshPhotoPanel(CreateRecoderActivity.this);
                                } else
                                {
                                    submitRecord(CreateRecoderActivity.this);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:// 弹起
                        if (isRecording(CreateRecoderActivity.this))
                        {
                            // Same rule as the move-off case: 60 minus getMaxSeconds. Any result
                            // below 1 second is dropped with a tip rather than submitted.
                            audioFile.audioTime = 60 - getMaxSeconds(CreateRecoderActivity.this);
                            if (audioFile.audioTime < 1)
                            {
                                getUploadHelper(CreateRecoderActivity.this).showTip(getRecordTipLayout(CreateRecoderActivity.this), getTitleText(CreateRecoderActivity.this), getResources().getString(R.string.recording_time_is_too_short));
                                refreshPhotoPanel(CreateRecoderActivity.this);
                            } else
                            {
                                submitRecord(CreateRecoderActivity.this);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:// 取消
                        refreshPhotoPanel(CreateRecoderActivity.this);
                        break;
                }
                // Returning false leaves the event to the view's own touch handling as well.
                return false;
            }
        });

        // The root receives touches that no child consumed. A down press on empty space takes
        // focus away from the content field.
        rootView.setOnTouchListener(new OnTouchListener()
        {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.performClick();

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    getTitleEdit(CreateRecoderActivity.this).clearFocus();
                }
                // Returning false lets the event continue through normal handling.
                return false;
            }
        });


        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Only when canUpload is false does focusing set it to true and hide the
                    // panel. After that, later focus changes skip this step.
                    if (!canUpload(CreateRecoderActivity.this))
                    {
                        setCanUpload(CreateRecoderActivity.this, true);
                        getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                        getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                    }

                    if (getPhraseLayout(CreateRecoderActivity.this).getVisibility() == View.VISIBLE)
                    {
                        getAudioLayout2(CreateRecoderActivity.this).setVisibility(View.GONE);
                        getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                        getPlayButton(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                    }

                    // 输入框获得焦点时，取消气泡提醒
                    if (bubbleTip.isTouchInside(getTitleEdit(CreateRecoderActivity.this)))
                    {
                        //标记已经点击
                        PreferenceHelper.putBoolean(getApplicationContext(), "has_show_recoder", true);
                        bubbleTip.dismiss();
                        refreshAudioList(CreateRecoderActivity.this);
                    }
                }
            }
        });

        contentEdit.setSelectionChangedListener(new MyEditText.SelectionChangedListener()
        {

            @Override
            public void onSelectionChanged2(int selStart, int selEnd)
            {
                // The anchor for phrase matching follows the cursor only while hasEndTime is true.
                // While suggestions are showing, hasEndTime is false, so the match text keeps
                // growing from the same start instead of restarting at the new cursor.
                if (hasEndTime)
                {
                    cursorPosition = selStart;
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener()
        {

            @Override
            public void onAfterChanged(Editable s)
            {
                if (s.length() > 0)
                {
                    getEmptyLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                } else
                {
                    getEmptyLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                }

                // This is reset after every change, so the three matching branches below stay
                // eligible on the next edit.
                cursorAtEnd = true;
            }

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit closes an open suggestion popup first, so it comes back only if the new
                // text still matches.
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }

                // 用光标前新输入的文字匹配常用语
                if (cursorAtEnd && before == 0 && count > 0 && count < 4)
                {
                    if (cursorPosition < getTitleEdit(CreateRecoderActivity.this).getSelectionStart())
                    {
                        // The text between the anchor and the cursor is the query. For example,
                        // with cursorPosition 5 and selection start 7, the two characters at
                        // indexes 5 and 6 are looked up. The check above keeps the range non-empty
                        // and in order.
                        String string = s.toString().substring(cursorPosition, getTitleEdit(CreateRecoderActivity.this).getSelectionStart());

                        if (!string.equals(""))
                        {
                            CommonPhraseDao dao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phraseData = dao.queryPhrases(getObjType(CreateRecoderActivity.this), string);
                            if (phraseData.size() > 0)
                            {
                                hasEndTime = false;
                                showPhrases(CreateRecoderActivity.this, phraseData, string);
                            } else
                            {
                                hasEndTime = true;
                            }
                        } else
                        {
                            hasEndTime = true;
                        }
                    } else
                    {
                        hasEndTime = true;
                    }
                } else if (cursorAtEnd && before == 1 && count == 0)
                {
                    if (cursorPosition < getTitleEdit(CreateRecoderActivity.this).getSelectionStart())
                    {
                        String string = s.toString().substring(cursorPosition, getTitleEdit(CreateRecoderActivity.this).getSelectionStart());

                        if (!string.equals(""))
                        {
                            CommonPhraseDao dao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phraseData = dao.queryPhrases(getObjType(CreateRecoderActivity.this), string);
                            if (phraseData.size() > 0)
                            {
                                hasEndTime = false;
                                showPhrases(CreateRecoderActivity.this, phraseData, string);
                            } else
                            {
                                hasEndTime = true;
                            }
                        } else
                        {
                            hasEndTime = true;
                        }
                    } else
                    {
                        hasEndTime = true;
                    }
                } else if (cursorAtEnd && before > 0 && count > 0)
                {
                    if (cursorPosition < getTitleEdit(CreateRecoderActivity.this).getSelectionStart())
                    {
                        String string = s.toString().substring(cursorPosition, getTitleEdit(CreateRecoderActivity.this).getSelectionStart());

                        if (!string.equals(""))
                        {
                            CommonPhraseDao dao = new CommonPhraseDao(getApplicationContext());
                            ArrayList<CommonPhrase> phraseData = dao.queryPhrases(getObjType(CreateRecoderActivity.this), string);
                            hasEndTime = false;

                            if (phraseData.size() > 0)
                            {

                                showPhrases(CreateRecoderActivity.this, phraseData, string);
                            }
                        } else
                        {
                            hasEndTime = true;
                        }
                    } else
                    {
                        hasEndTime = true;
                    }
                } else
                {
                    hasEndTime = true;
                }
            }
        }));

        contentEdit.setOnKeyListener(new OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                {
                    String contentStr = getTitleEdit(CreateRecoderActivity.this).getText().toString();

                    // Delete removes a whole bracketed tag at once, but only when the tag ends the
                    // whole text, wherever the cursor is. For example, "abc[xy]" becomes "abc" if
                    // isEmojiTag accepts "[xy]".
                    if (contentStr.endsWith("]"))
                    {
                        int tagIndex = contentStr.lastIndexOf("[");

                        if (tagIndex >= 0)
                        {
                            // The tag runs from the last "[" to the end. Text with "]" but no "["
                            // is left to the normal delete.
                            String tag = contentStr.substring(tagIndex, contentStr.length());
                            if (PhoneFormatter.isEmojiTag(tag))
                            {
                                String newStr = contentStr.substring(0, tagIndex);
                                // setText replaces the whole content, so the cursor is put back at
                                // the end on the next line.
                                getTitleEdit(CreateRecoderActivity.this).setText(newStr);
                                // 光标移动到文本末尾
                                getTitleEdit(CreateRecoderActivity.this).setSelection(newStr.length());

                                // Consuming the key stops the default delete from also removing
                                // one more character after the tag is cut.
                                return true;
                            }
                        }
                    }
                }

                return false;
            }

        });

        anonymousCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // 实名签气泡提醒
                if (bubbleTip.isTouchInside(getAgreeCheckBox(CreateRecoderActivity.this)))
                {
                    //标记已经点击
                    PreferenceHelper.putBoolean(getApplicationContext(), "has_show_sign", true);
                    bubbleTip.dismiss();
                }

            }
        });

        agreeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking shows the container, marks the selection as "1" and moves to page 1.
                // Unchecking hides it, clears the shown time, resets the send time to 0 and marks
                // "0".
                if (isChecked)
                {
                    getAudioContainer(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                    setSelectedId(CreateRecoderActivity.this, "1");
                    setPageIndex(CreateRecoderActivity.this, 1);
                } else
                {
                    getAudioContainer(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getTimeTextView(CreateRecoderActivity.this).setText("");
                    setSendTime(CreateRecoderActivity.this, 0L);
                    setSelectedId(CreateRecoderActivity.this, "0");
                }
            }

        });

        // The popup is created here. Before this point the null check in the text watcher keeps
        // onChanged from touching it.
        popupWindow = new PopupWindow(this);

        videoPlayer = (MyVideoPlayer) findViewById(R.id.videoplayer);

        videoPlayer.setOnRemoveListener(new RemoveListener()
        {
            @Override
            public void onRemove(final BooleanListener booleanListener)
            {
                // Removal from the player is handed off together with the listener, which receives
                // the boolean result.
                showPreviewItem(CreateRecoderActivity.this, booleanListener);

            }
        });
        fileList = (MyListView) findViewById(R.id.lv_create_recoder_files);
        // This is called last, after every view, listener and adapter above has been assigned.
        setupUi();
    }

    /**
     * The instance fields below are initialized at construction, before initViews runs. That is
     * why bubbleTip and these flags already hold values inside the listeners above.
     */
    int cursorPosition = 0;
    /**
     * Starting false means selection moves before the first edit do not shift the anchor. The
     * first short insertion is then matched from index 0.
     */
    boolean hasEndTime = false;
    boolean cursorAtEnd = true;
    /**
     * 40 minutes in milliseconds: 40 × 60 × 1000 = 2,400,000.
     */
    long defaultDuration = 40 * 60 * 1000L;
    /**
     * 20 minutes in milliseconds: 20 × 60 × 1000 = 1,200,000.
     */
    long shortDurationMs = 20 * 60 * 1000L;
    BubbleTipAnimator bubbleTip = new BubbleTipAnimator();
    private boolean showTips = true;
    private boolean changed = false;

}
