package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileUtils;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.VoiceManager;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for composing a post with text items, option rows and recorded audio clips. The three
 * inner adapters read and write activity-held lists directly, so a list must be changed before its
 * adapter is notified.
 */
public class CreateRecoderActivity extends BaseActivity implements View.OnClickListener {

    private String actionType;
    private AndroidUtils audioHelper;
    private boolean enableFlag =false;
    private String audioUrl;
    private final TimeUtils audioPlayerHelper = new TimeUtils();
    private boolean checkFiles =false;
    private String lastTitle;
    private String draftTitle;
    private boolean audioFlag =false;
    long elapsedTime;
    private final ArrayList<Integer> deletedAudioIds = new ArrayList<>();
    /**
     * 600000 ms is 10 minutes.
     */
    long maxDurationMillis = 600000L;
    private boolean isRecording = false;
    private boolean canUpload = true;
    private long recordStartTime;

    private AudioAdapter audioAdapter;
    private ContentAdapter contentAdapter;

    private TextView addGatherItemButton;
    private final List<String> gatherItems = new ArrayList<>();

    private MyListView audioList;
    private LinearLayout gatherInfoLayout;
    private ImageButton addButton;
    private ImageView audioPanelIcon;
    private RelativeLayout gatherClearLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout audioLayout;
    private RelativeLayout expressionPanel;
    private RelativeLayout bottomPanel;
    private ImageView audioToggleIcon;
    private MyListView audioListView;
    private TextView dayText;
    private MyEditText contentEdit;

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // MobclickAgent pairs page timing by name, so this string must match the one passed to
        // onPageStart.
        MobclickAgent.onPageEnd("SplashScreen");
    }

    /**
     * Editable rows, one per entry in the gather-items list. Typing writes back into that list, so
     * the list is the only copy of what the user entered.
     */
    public class ContentListAdapter extends BaseAdapter {
        public class ItemViewHolder {
            RelativeLayout clearLayout;
            RelativeLayout removeLayout;
            EditText contentEdit;
        }
        @Override
        public int getCount() {
            return getGatherItems(CreateRecoderActivity.this).size();
        }
        @Override
        public Object getItem(int position) {
            return getGatherItems(CreateRecoderActivity.this).get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                itemView = View.inflate(getApplicationContext(), R.layout.item_gather_information, null);
                viewHolder.removeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gather_information_remove_item);
                viewHolder.contentEdit = (EditText) itemView.findViewById(R.id.et_gather_information_item);
                viewHolder.clearLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gather_information_clear_content);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            // Tag before setText: setText fires watchers left on this recycled row by earlier
            // bindings, and the new tag makes those watchers skip.
            viewHolder.contentEdit.setTag(position);
            // An empty entry shows a numbered hint instead of text; the first row's hint ends in
            // 1.
            if (getGatherItems(CreateRecoderActivity.this).get(position).equals("")) {
                viewHolder.contentEdit.setText("");
                viewHolder.contentEdit.setHint(getResources().getString(R.string.item) + (position + 1));
            } else {
                viewHolder.contentEdit.setText((CharSequence) getGatherItems(CreateRecoderActivity.this).get(position));
            }
            viewHolder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal shifts every later entry down by one index, so the notify below must
                    // rebind rows to their new positions.
                    getGatherItems(CreateRecoderActivity.this).remove(position);
                    getGridAdapter(CreateRecoderActivity.this).notifyDataSetChanged();
                }
            });
            viewHolder.contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                        getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                        getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                        getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                    }
                }
            });
            // The click handler repeats the focus handler because tapping an already focused field
            // fires no focus change.
            viewHolder.contentEdit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                    getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            });

            viewHolder.contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
                @Override
                public void onBeforeChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void onAfterChanged(Editable s) {
                    // a recycled row may still carry this watcher; only handle its current position
                    if((int)viewHolder.contentEdit.getTag() == position){
                        getGatherItems(CreateRecoderActivity.this).set(position, s.toString());
                        if (s.toString().length() > 0) {
                            viewHolder.clearLayout.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.clearLayout.setVisibility(View.GONE);
                            viewHolder.contentEdit.setHint(getResources().getString(R.string.item) + (position + 1));
                        }
                    }
                }
            }));

            viewHolder.clearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.contentEdit.setText("");
                }
            });
            // Only the last row takes focus, so a newly appended row gets the cursor and every
            // other row gives it up.
            if (getGatherItems(CreateRecoderActivity.this).size() == position + 1) {
                viewHolder.contentEdit.requestFocus();
            } else {
                viewHolder.contentEdit.clearFocus();
            }
            return itemView;
        }
    }

    /**
     * Rows for recorded clips. A row's width grows with the clip length so longer clips look
     * longer.
     */
    public class AudioAdapter extends BaseAdapter {
        public class AudioViewHolder {
            RelativeLayout audioLayout;
            TextView timeText;
            ImageView audioIcon;
            ImageView audioIconAlt;
            RelativeLayout deleteLayout;
        }

        @Override
        public int getCount() {
            if (getAudioFiles(CreateRecoderActivity.this) != null) {
                return getAudioFiles(CreateRecoderActivity.this).size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (getAudioFiles(CreateRecoderActivity.this) != null) {
                return getAudioFiles(CreateRecoderActivity.this).get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AudioViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new AudioViewHolder();
                itemView = View.inflate(getApplicationContext(), R.layout.item_create_recoder_audio, null);
                viewHolder.audioLayout = (RelativeLayout) itemView.findViewById(R.id.rl_audio);
                viewHolder.timeText = (TextView) itemView.findViewById(R.id.tv_time);
                viewHolder.audioIcon = (ImageView) itemView.findViewById(R.id.iv_audio);
                viewHolder.audioIconAlt = (ImageView) itemView.findViewById(R.id.iv_audio_);
                viewHolder.deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_delete_voice);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (AudioViewHolder) convertView.getTag();
            }
            // Width is a base plus 47 px plus 2 px per second. For example, if dpToPx gives 238
            // for 119 dp and audioTime is 10, the row is 238 + 47 + 20 = 305 px wide. A clip still
            // being recorded uses the wider 164 dp base and shows the recording label instead of
            // seconds.
            int mWidth;
            if (((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).isRecoding) {
                mWidth = getDisplayUtil(CreateRecoderActivity.this).dpToPx(getApplicationContext(), 164.0F) + 47;
                viewHolder.timeText.setText(getResources().getString(R.string.recoding));
            } else {
                mWidth = getDisplayUtil(CreateRecoderActivity.this).dpToPx(getApplicationContext(), 119.0F) + 47;
                viewHolder.timeText.setText(((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).audioTime + "\"");
            }
            AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
                    mWidth + ((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).audioTime * 2,
                    getDisplayUtil(CreateRecoderActivity.this).dpToPx(getApplicationContext(), 55.0F));
            itemView.setLayoutParams(layout);
            // A new listener is set on every bind so it always holds the row's current position.
            viewHolder.audioLayout.setOnTouchListener(new RecoderAudioTouchListener(this, position, viewHolder));
            viewHolder.deleteLayout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Deletion acts on ACTION_UP only. The size check drops touches whose captured
                    // position no longer exists because the list has shrunk since this row was
                    // bound.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (position < getAudioFiles(CreateRecoderActivity.this).size()) {
                            // Playback of the selected clip is stopped before its file is removed.
                            if (((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).isSelected) {
                                VoiceManager.getInstance(getApplicationContext()).stopPlaying();
                            }
                            new Thread() {
                                @Override
                                public void run() {
                                    new FileUtils().deleteFile(((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).urlHttp);
                                    super.run();
                                }
                            }.run();
                            // 删除已上传的音频数据
                            if (!((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).isNew) {
                                getDeletedMp4Ids(CreateRecoderActivity.this).append(((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).audioId).append(",");
                                getSelectedIds(CreateRecoderActivity.this).add(Integer.valueOf(((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).id));// 草稿加入移除数据
                            }
                            // When the last clip goes, the empty-state views come back and the
                            // audio list is hidden.
                            getAudioFiles(CreateRecoderActivity.this).remove(position);
                            if (getAudioFiles(CreateRecoderActivity.this).size() == 0) {
                                getTitleEdit(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                                getEmptyLayout(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                                getPlayButton(CreateRecoderActivity.this).setVisibility(View.VISIBLE);
                                getMediaListView(CreateRecoderActivity.this).setVisibility(View.GONE);
                                getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                                getAudioLayout2(CreateRecoderActivity.this).setVisibility(View.GONE);
                                getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_hiden_panel);
                            }
                            getAudioAdapter(CreateRecoderActivity.this).notifyDataSetChanged();
                        }
                    }
                    // Returning true consumes every touch event on the delete area, including DOWN
                    // and MOVE.
                    return true;
                }
            });
            return itemView;
        }

        /**
         * Touches on a clip's body only stop playback of the selected clip. All events are
         * consumed, so the row never sees a click.
         */
        private class RecoderAudioTouchListener implements View.OnTouchListener {
            private final int position;

            /**
             * The adapter and holder arguments are not kept; only the position is stored.
             */
            public RecoderAudioTouchListener(AudioAdapter audioAdapter, int position, AudioViewHolder viewHolder) {
                this.position = position;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && position < getAudioFiles(CreateRecoderActivity.this).size()
                        && ((AudioFile) getAudioFiles(CreateRecoderActivity.this).get(position)).isSelected) {
                    VoiceManager.getInstance(getApplicationContext()).stopPlaying();
                }
                return true;
            }
        }
    }

    @Override
    public void onPermissionGranted(int permissionId) {
        super.onPermissionGranted(permissionId);
        // Permission ids 3, 2 and 29 lead to photo, picker and camera actions. For id 31, the text
        // and expression panels are closed and the audio list and image area are shown.
        if (permissionId == 3) {
            takePhoto();
        }else if(permissionId == 2){
            openImagePicker();
        } else if(permissionId == 29){
            openCamera();
        } else if(permissionId == 31){
            // Uploading is allowed again, and the keyboard and focus are cleared so the audio
            // panel is not covered.
            canUpload = true;
            expressionPanel.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            audioHelper.hideKeyboard(this);
            contentEdit.clearFocus();
            gatherInfoLayout.clearFocus();
            audioList.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.VISIBLE);
            audioPanelIcon.setBackgroundResource(R.drawable.audio_hiden_panel);
            imageLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 页面打点
     */
    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Sending the whole class news");
    }

    /**
     * Editable rows for the select-item titles list. Binding works like ContentListAdapter, but
     * rows write to a different list and notify the media adapter.
     */
    public class FileListAdapter extends BaseAdapter {

        public class SelectItemViewHolder {
            RelativeLayout clearLayout;
            RelativeLayout removeLayout;
            EditText contentEdit;
        }

        @Override
        public int getCount() {
            return getSelectItemTitles(CreateRecoderActivity.this).size();
        }

        @Override
        public Object getItem(int position) {
            return getSelectItemTitles(CreateRecoderActivity.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SelectItemViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new SelectItemViewHolder();
                itemView = View.inflate(getApplicationContext(), R.layout.item_gather_information, null);
                viewHolder.removeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gather_information_remove_item);
                viewHolder.contentEdit = (EditText) itemView.findViewById(R.id.et_gather_information_item);
                viewHolder.clearLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gather_information_clear_content);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (SelectItemViewHolder) convertView.getTag();
            }
            viewHolder.contentEdit.setTag(position);
            // Hints here start at 3: the first row's hint is the select-item label followed by 3,
            // and each row adds one.
            if (getSelectItemTitles(CreateRecoderActivity.this).get(position).equals("")) {
                viewHolder.contentEdit.setText("");
                viewHolder.contentEdit.setHint(getResources().getString(R.string.select_item) + (position + 3));
            } else {
                viewHolder.contentEdit.setText((CharSequence) getSelectItemTitles(CreateRecoderActivity.this).get(position));
            }
            viewHolder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal shifts later titles down by one index, so the notify below must
                    // rebind rows to their new positions.
                    getSelectItemTitles(CreateRecoderActivity.this).remove(position);
                    getMediaAdapter(CreateRecoderActivity.this).notifyDataSetChanged();
                }
            });
            viewHolder.contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                        getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                        getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                        getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                    }
                }
            });
            // The click handler repeats the focus handler because tapping an already focused field
            // fires no focus change.
            viewHolder.contentEdit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    getPanelLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getPlayButton(CreateRecoderActivity.this).setImageResource(R.drawable.icon_expression);
                    getPhraseLayout(CreateRecoderActivity.this).setVisibility(View.GONE);
                    getSpeakIcon(CreateRecoderActivity.this).setBackgroundResource(R.drawable.audio_show_panel);
                }
            });

            viewHolder.contentEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
                @Override
                public void onBeforeChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void onAfterChanged(Editable s) {
                    // a recycled row may still carry this watcher; only handle its current position
                    if((int)viewHolder.contentEdit.getTag() == position){
                        getSelectItemTitles(CreateRecoderActivity.this).set(position, s.toString());
                        if (s.toString().length() > 0) {
                            viewHolder.clearLayout.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.clearLayout.setVisibility(View.GONE);
                            viewHolder.contentEdit.setHint(getResources().getString(R.string.select_item) + (position + 3));
                        }
                    }
                }
            }));

            viewHolder.clearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.contentEdit.setText("");
                }
            });
            // Only the last row takes focus, so a newly appended option row gets the cursor.
            if (getSelectItemTitles(CreateRecoderActivity.this).size() == position + 1) {
                viewHolder.contentEdit.requestFocus();
            } else {
                viewHolder.contentEdit.clearFocus();
            }
            return itemView;
        }
    }

}
