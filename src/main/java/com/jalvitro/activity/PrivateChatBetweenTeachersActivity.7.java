package com.jalvitro.activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.util.EmojiList;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.videoplayer.ImageCache;
import com.jalvitro.videoplayer.MyVideoPlayer;
import constants.FileIconMapper;
import app.media.FrameListener;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public class PrivateChatBetweenTeachersActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A TreeMap keeps entries sorted by ascending key. Because the field is static, the map is
     * shared by every instance of this activity and outlives any one of them.
     */
    static Map<Long, TeacherChat> chatsByAppTime = new TreeMap<Long, TeacherChat>();

    private ImageView expressionButton;

    private VideoFile selectedVideo;

    AlertDialog loadingDialog;

    private RadioGroup tabLayout;

    private AudioFile recordedAudio;

    private Timer recordTimer;

    private ViewPager viewPager;

    private View popupView;

    private int clickFlag;

    /**
     * Built once per activity and passed to PhoneFormatter.formatContent for every text row.
     */
    Map<String, Integer> emojiMap = new EmojiList().getEmojiMap();

    private String curFilePath = "";

    private String curFileName = "";

    /**
     * Adapter for the message list. Each view type has its own layout and holder class, and each
     * holder is stored as the view's tag.
     */
    class ChatAdapter extends BaseAdapter {

        /**
         * Holder for type 0 rows, inflated from item_revoked_message.
         */
        class TimeHolder {
            TextView textViewTime;
            TextView textView;
        }

        /**
         * Holder for type 1 rows, inflated from item_chat_teacher_url.
         */
        public class SentImageHolder {
            ImageView imageViewHeader;
            TextView textViewTime;
            LinearLayout linearLayout;
            TextView textViewTitle;
            ImageView imageView;
            TextView shortTitleTextView;
        }

        /**
         * Holder for type 2 rows, inflated from item_teacher_chat_url.
         */
        class ImageReceivedHolder {
            ImageView imageViewHeader;
            TextView textViewTime;
            LinearLayout linearLayout;
            TextView textViewTitle;
            ImageView imageView;
            TextView shortTitleTextView;
        }

        /**
         * Holder for type 3 rows, inflated from item_chat_teacher_audio.
         */
        class FileHolder {
            ImageView imageView;
            TextView textViewTime;
            ImageView imageViewResend;
            ProgressBar progressBarSending;
            LinearLayout linearLayout;
            TextView textViewSecond;
            ImageView imageViewPlay;
            ImageView imageViewPlayAnimation;
            TextView tv_sign;
            TextView textViewStatus;
        }

        /**
         * Holder for type 4 rows, inflated from item_chat_teacher.
         */
        private class SentMediaHolder {
            ImageView imageView;
            TextView textViewTime;
            LinearLayout linearLayout;
            ImageView imageViewResend;
            ProgressBar progressBarSending;
            TextView textViewContent;
            MyGridView myGridViewAudio;
            MyGridView myGridViewPicture;
            MyVideoPlayer myVideoplayer;
            RelativeLayout linearLayoutFile;
            TextView textViewLine;
            ImageView imageViewFile;
            TextView textViewFileName;
            TextView textViewFileSize;
            TextView tv_sign;
            TextView textViewStatus;
        }

        /**
         * Holder for type 5 rows, inflated from item_chat_parent.
         */
        private class ReceivedMediaHolder {
            ImageView imageView;
            TextView textViewTime;
            LinearLayout linearLayout;
            TextView textViewPrompt;
            TextView textViewContent;
            MyGridView myGridViewAudio;
            MyGridView myGridViewPicture;
            MyVideoPlayer myVideoplayer;
            RelativeLayout linearLayoutFile;
            TextView textViewLine;
            ImageView imageViewFile;
            TextView textViewFileName;
            TextView textViewFileSize;
        }

        /**
         * Holder for type 6 rows, inflated from item_chat_parent_audio.
         */
        class TextHolder {
            ImageView imageView;
            TextView textViewTime;
            TextView textViewPrompt;
            LinearLayout linearLayout;
            TextView textViewSecond;
            ImageView imageViewPlay;
            ImageView imageViewPlayAnimation;
        }

        /**
         * Every row is one of seven view types, 0 to 6, from getItemViewType. The first switch
         * gets or creates the holder for that type, and the second binds it from
         * getChatMessages(activity).get(position). Only the holder variable for itemType is ever
         * non-null, so both switches must use the same itemType. With an unknown type and no
         * convertView, nothing is inflated and null is returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int itemType = getItemViewType(position);
            final PrivateChatBetweenTeachersActivity activity = PrivateChatBetweenTeachersActivity.this;
            TimeHolder timeHolder = null;
            SentImageHolder imageHolder = null;
            ImageReceivedHolder imageReceivedHolder = null;
            FileHolder fileHolder = null;
            SentMediaHolder sentHolder = null;
            ReceivedMediaHolder receivedHolder = null;
            TextHolder receivedAudioHolder = null;

            View view = convertView;

            if (view == null) {
                switch (itemType) {
                    case 0:
                        timeHolder = new TimeHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_revoked_message, null);
                        timeHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);
                        timeHolder.textView = (TextView) view
                                .findViewById(R.id.tv_content);

                        view.setTag(timeHolder);
                        break;
                    case 1:
                        imageHolder = new SentImageHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_teacher_url, null);
                        imageHolder.imageViewHeader = (ImageView) view.findViewById(R.id.iv_header);
                        imageHolder.textViewTime = (TextView) view.findViewById(R.id.tv_time);
                        imageHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_con);
                        imageHolder.textViewTitle = (TextView) view.findViewById(R.id.tv_contentText);
                        imageHolder.imageView = (ImageView) view.findViewById(R.id.iv_img);
                        imageHolder.shortTitleTextView = (TextView) view.findViewById(R.id.tv_shortTitle);
                        // The header from getPendingBitmap is set only when the row is inflated. A
                        // recycled row keeps whatever header it was created with, and rebinding
                        // does not change it.
                        if (getPendingBitmap(activity) != null) {
                            imageHolder.imageViewHeader.setImageBitmap(getPendingBitmap(activity));
                        }
                        view.setTag(imageHolder);
                        break;
                    case 2:
                        imageReceivedHolder = new ImageReceivedHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_teacher_chat_url, null);
                        imageReceivedHolder.imageViewHeader = (ImageView) view.findViewById(R.id.iv_header);
                        imageReceivedHolder.textViewTime = (TextView) view.findViewById(R.id.tv_time);
                        imageReceivedHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_con);
                        imageReceivedHolder.textViewTitle = (TextView) view.findViewById(R.id.tv_contentText);
                        imageReceivedHolder.imageView = (ImageView) view.findViewById(R.id.iv_img);
                        imageReceivedHolder.shortTitleTextView = (TextView) view.findViewById(R.id.tv_shortTitle);

                        view.setTag(imageReceivedHolder);
                        break;
                    case 3:
                        fileHolder = new FileHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_teacher_audio, null);
                        fileHolder.imageView = (ImageView) view
                                .findViewById(R.id.iv_header);
                        fileHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);
                        // 重发
                        fileHolder.imageViewResend = (ImageView) view
                                .findViewById(R.id.iv_send_failed);
                        // 发送进度条
                        fileHolder.progressBarSending = (ProgressBar) view
                                .findViewById(R.id.pb_sending);

                        fileHolder.textViewSecond = (TextView) view.findViewById(R.id.tv_audio_time);
                        fileHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        fileHolder.imageViewPlay = (ImageView) view
                                .findViewById(R.id.iv_audio);
                        // 播放动画
                        fileHolder.imageViewPlayAnimation = (ImageView) view
                                .findViewById(R.id.iv_audio_);

                        fileHolder.tv_sign = (TextView) view
                                .findViewById(R.id.tv_sign);
                        fileHolder.textViewStatus = (TextView) view
                                .findViewById(R.id.tv_read_tag);
                        if (getPendingBitmap(activity) != null) {
                            fileHolder.imageView.setImageBitmap(getPendingBitmap(activity));
                        }
                        // tv_sign and the read tag are hidden once at inflate time, and getView
                        // never shows them again.
                        fileHolder.tv_sign.setVisibility(View.GONE);
                        fileHolder.textViewStatus.setVisibility(View.GONE);
                        view.setTag(fileHolder);
                        break;
                    case 4:
                        sentHolder = new SentMediaHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_teacher, null);
                        sentHolder.imageView = (ImageView) view
                                .findViewById(R.id.iv_header);
                        sentHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);
                        sentHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        sentHolder.imageViewResend = (ImageView) view
                                .findViewById(R.id.iv_send_failed);
                        sentHolder.progressBarSending = (ProgressBar) view
                                .findViewById(R.id.pb_sending);

                        sentHolder.textViewContent = (TextView) view
                                .findViewById(R.id.tv_contentText);

                        sentHolder.myGridViewAudio = (MyGridView) view.findViewById(R.id.gv_audio);
                        sentHolder.myGridViewPicture = (MyGridView) view.findViewById(R.id.gv_pictures);

                        sentHolder.myVideoplayer = (MyVideoPlayer) view.findViewById(R.id.videoplayer);

                        sentHolder.linearLayoutFile = (RelativeLayout) view
                                .findViewById(R.id.rl_recoder_class_file_con);
                        sentHolder.textViewLine = (TextView) view
                                .findViewById(R.id.tv_line);

                        sentHolder.imageViewFile = (ImageView) view
                                .findViewById(R.id.iv_recoder_class_file_img);
                        sentHolder.textViewFileName = (TextView) view
                                .findViewById(R.id.tv_recoder_class_file_title);
                        sentHolder.textViewFileSize = (TextView) view
                                .findViewById(R.id.tv_recoder_class_file_size);

                        sentHolder.tv_sign = (TextView) view
                                .findViewById(R.id.tv_sign);
                        sentHolder.textViewStatus = (TextView) view
                                .findViewById(R.id.tv_read_tag);

                        if (getPendingBitmap(activity) != null) {
                            sentHolder.imageView.setImageBitmap(getPendingBitmap(activity));
                        }

                        // As with the audio row, tv_sign and the read tag are hidden at inflate
                        // time and never shown by getView.
                        sentHolder.tv_sign.setVisibility(View.GONE);
                        sentHolder.textViewStatus.setVisibility(View.GONE);
                        view.setTag(sentHolder);
                        break;

                    case 5:
                        receivedHolder = new ReceivedMediaHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_parent, null);
                        receivedHolder.imageView = (ImageView) view.findViewById(R.id.iv_header);
                        receivedHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);

                        receivedHolder.textViewPrompt = (TextView) view
                                .findViewById(R.id.tv_relationship);

                        receivedHolder.linearLayout = (LinearLayout) view
                                .findViewById(R.id.ll_content);

                        receivedHolder.textViewContent = (TextView) view
                                .findViewById(R.id.tv_contentText);

                        receivedHolder.myGridViewAudio = (MyGridView) view.findViewById(R.id.gv_audio);
                        receivedHolder.myGridViewPicture = (MyGridView) view.findViewById(R.id.gv_pictures);

                        receivedHolder.myVideoplayer = (MyVideoPlayer) view.findViewById(R.id.videoplayer);

                        receivedHolder.linearLayoutFile = (RelativeLayout) view
                                .findViewById(R.id.rl_recoder_class_file_con);
                        receivedHolder.textViewLine = (TextView) view
                                .findViewById(R.id.tv_line);

                        receivedHolder.imageViewFile = (ImageView) view
                                .findViewById(R.id.iv_recoder_class_file_img);
                        receivedHolder.textViewFileName = (TextView) view
                                .findViewById(R.id.tv_recoder_class_file_title);
                        receivedHolder.textViewFileSize = (TextView) view
                                .findViewById(R.id.tv_recoder_class_file_size);

                        // The relationship prompt is hidden at inflate time and never touched
                        // during binding.
                        receivedHolder.textViewPrompt.setVisibility(View.GONE);

                        view.setTag(receivedHolder);
                        break;
                    case 6:
                        receivedAudioHolder = new TextHolder();
                        view = View.inflate(
                                getApplicationContext(),
                                R.layout.item_chat_parent_audio, null);
                        receivedAudioHolder.imageView = (ImageView) view.findViewById(R.id.iv_header);
                        receivedAudioHolder.textViewTime = (TextView) view
                                .findViewById(R.id.tv_time);

                        receivedAudioHolder.textViewPrompt = (TextView) view
                                .findViewById(R.id.tv_relationship);

                        receivedAudioHolder.textViewSecond = (TextView) view.findViewById(R.id.tv_audio_time);
                        receivedAudioHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        receivedAudioHolder.imageViewPlay = (ImageView) view
                                .findViewById(R.id.iv_audio);
                        // 播放动画
                        receivedAudioHolder.imageViewPlayAnimation = (ImageView) view
                                .findViewById(R.id.iv_audio_);
                        // The relationship prompt is hidden at inflate time and never touched
                        // during binding.
                        receivedAudioHolder.textViewPrompt.setVisibility(View.GONE);

                        view.setTag(receivedAudioHolder);
                        break;
                }
            } else {
                // The framework only passes back a convertView that was created for the same view
                // type, so the tag is always the holder class that matches the case being cast.
                switch (itemType) {
                    case 0:
                        timeHolder = (TimeHolder) view.getTag();
                        break;
                    case 1:
                        imageHolder = (SentImageHolder) view.getTag();
                        break;
                    case 2:
                        imageReceivedHolder = (ImageReceivedHolder) view.getTag();
                        break;
                    case 3:
                        fileHolder = (FileHolder) view.getTag();
                        break;
                    case 4:
                        sentHolder = (SentMediaHolder) view.getTag();
                        break;
                    case 5:
                        receivedHolder = (ReceivedMediaHolder) view.getTag();
                        break;
                    case 6:
                        receivedAudioHolder = (TextHolder) view.getTag();
                        break;
                }
            }

            // Each branch below sets both states of every view it touches: visible or gone, text
            // or empty text, real image or default resource. A recycled row still holds the
            // previous row's values, and any view left unset would show them.
            switch (itemType) {
                case 0:
                    // messageTime is in seconds and formatTime takes milliseconds. The long
                    // literal makes the product a long even if messageTime is an int. For example,
                    // 3,000,000 s times 1000 is 3,000,000,000, which is past Integer.MAX_VALUE
                    // (2,147,483,647) but exact as a long.
                    timeHolder.textViewTime.setText(getAudioHelper2(activity).formatTime(getChatMessages(activity).get(position).messageTime * 1000L));
                    // Rows whose sender equals "我" get the notice text alone. Any other sender's
                    // name is put in front of tip_revoked_message1. from must be non-null here.
                    if (getChatMessages(activity).get(position).from.equals("我")) {
                        timeHolder.textView.setText(activity.getResources().getString(R.string.tip_revoked_message));
                    } else {
                        timeHolder.textView.setText(getChatMessages(activity).get(position).from + activity.getResources().getString(R.string.tip_revoked_message1));
                    }
                    break;
                case 1:
                    imageHolder.textViewTime.setText(getAudioHelper2(activity).formatTime(getChatMessages(activity).get(position).messageTime * 1000L));
                    // The title view is shown only for a non-null, non-empty title. A
                    // whitespace-only title still shows here, but the short-title fallback below
                    // trims it and skips it.
                    if (getChatMessages(activity).get(position).title != null && !getChatMessages(activity).get(position).title.equals("")) {
                        imageHolder.textViewTitle.setVisibility(View.VISIBLE);
                        imageHolder.textViewTitle.setText(getChatMessages(activity).get(position).title);
                    } else {
                        imageHolder.textViewTitle.setVisibility(View.GONE);
                    }

                    // Rows without an image get default_bg so a recycled row does not keep the
                    // previous row's picture.
                    if (getChatMessages(activity).get(position).img != null && !getChatMessages(activity).get(position).img.equals("")) {
                        getFileUploader(activity).displayImage(
                                getChatMessages(activity).get(position).img, imageHolder.imageView, null);
                    } else {
                        imageHolder.imageView.setImageResource(R.drawable.default_bg);
                    }

                    // The short title falls back in this order: shortTitle, then a non-blank
                    // title, then empty text. The empty text clears whatever a recycled row
                    // showed.
                    if (getChatMessages(activity).get(position).shortTitle != null && !getChatMessages(activity).get(position).shortTitle.equals("")) {
                        imageHolder.shortTitleTextView.setText(getChatMessages(activity).get(position).shortTitle);
                    } else if (getChatMessages(activity).get(position).title != null && !getChatMessages(activity).get(position).title.trim().equals("")) {
                        imageHolder.shortTitleTextView.setText(getChatMessages(activity).get(position).title);
                    } else {
                        imageHolder.shortTitleTextView.setText("");
                    }

                    // Listeners are replaced on every bind, so a recycled view always carries the
                    // current position. The message is looked up when the click happens, not when
                    // the row is bound.
                    imageHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PrivateChatBetweenTeachersActivity.this, UrlActivity.class);
                            intent.putExtra("title", getChatMessages(activity).get(position).title);
                            intent.putExtra("url", getChatMessages(activity).get(position).url);
                            startActivity(intent);
                        }
                    });

                    // Returning true consumes the long press, so the click listener does not also
                    // open the URL.
                    imageHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Link rows pass the "url" type and false, whatever text the message
                            // holds.
                            ForwardDispatch(activity, position, false, "url");
                            return true;
                        }
                    });
                    break;
                case 2:
                    // The avatar is reset to the default first because a message without headImg
                    // would otherwise keep a recycled row's avatar. When headImg is set, the same
                    // getAvatarBitmap is used for every row. If that bitmap is null, the headImg
                    // value goes to forwardToast instead.
                    imageReceivedHolder.imageViewHeader.setImageResource(R.drawable.icon_teacher_header_default);
                    if (getChatMessages(activity).get(position).headImg != null && !getChatMessages(activity)
                            .get(position).headImg.trim().equals("")) {

                        if (getAvatarBitmap(activity) != null) {
                            imageReceivedHolder.imageViewHeader.setImageBitmap(getAvatarBitmap(activity));
                        } else {
                            forwardToast(activity, getChatMessages(activity)
                                    .get(position).headImg);
                        }
                    }

                    imageReceivedHolder.textViewTime.setText(getAudioHelper2(activity).formatTime(getChatMessages(activity).get(position).messageTime * 1000L));
                    if (getChatMessages(activity).get(position).title != null && !getChatMessages(activity).get(position).title.equals("")) {
                        imageReceivedHolder.textViewTitle.setVisibility(View.VISIBLE);
                        imageReceivedHolder.textViewTitle.setText(getChatMessages(activity).get(position).title);
                    } else {
                        imageReceivedHolder.textViewTitle.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).img != null && !getChatMessages(activity).get(position).img.equals("")) {
                        getFileUploader(activity).displayImage(
                                getChatMessages(activity).get(position).img, imageReceivedHolder.imageView, null);
                    } else {
                        imageReceivedHolder.imageView.setImageResource(R.drawable.default_bg);
                    }

                    if (getChatMessages(activity).get(position).shortTitle != null && !getChatMessages(activity).get(position).shortTitle.equals("")) {
                        imageReceivedHolder.shortTitleTextView.setText(getChatMessages(activity).get(position).shortTitle);
                    } else if (getChatMessages(activity).get(position).title != null && !getChatMessages(activity).get(position).title.trim().equals("")) {
                        imageReceivedHolder.shortTitleTextView.setText(getChatMessages(activity).get(position).title);
                    } else {
                        imageReceivedHolder.shortTitleTextView.setText("");
                    }

                    imageReceivedHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PrivateChatBetweenTeachersActivity.this, UrlActivity.class);
                            intent.putExtra("title", getChatMessages(activity).get(position).title);
                            intent.putExtra("url", getChatMessages(activity).get(position).url);
                            startActivity(intent);
                        }
                    });

                    imageReceivedHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ForwardDispatch(activity, position, false, "url");
                            return true;
                        }
                    });

                    break;
                case 3:
                    // 日期
                    fileHolder.textViewTime.setText(getAudioHelper2(activity).formatTime(getChatMessages(activity).get(position).messageTime * 1000L));

                    // Audio rows always pass false and the "teacher_chat" type when long-pressed.
                    fileHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ForwardDispatch(activity, position, false, "teacher_chat");
                            return true;
                        }
                    });

                    // 处理发送状态：1 发送中，2 发送失败
                    if (getChatMessages(activity).get(position).sendStatus == 1) {
                        fileHolder.progressBarSending.setVisibility(View.VISIBLE);
                        fileHolder.imageViewResend.setVisibility(View.GONE);
                    } else if (getChatMessages(activity).get(position).sendStatus == 2) {
                        fileHolder.progressBarSending.setVisibility(View.GONE);
                        fileHolder.imageViewResend.setVisibility(View.VISIBLE);
                    } else {
                        fileHolder.progressBarSending.setVisibility(View.GONE);
                        fileHolder.imageViewResend.setVisibility(View.GONE);
                    }

                    fileHolder.imageViewResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message is taken out of the list at the position captured when
                            // this row was bound, then handed to forwardChatUpdate.
                            forwardChatUpdate(activity, getChatMessages(activity)
                                    .remove(position));
                        }
                    });

                    if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 0) {

                        fileHolder.textViewSecond.setText(getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.get(0).audioTime + "”");

                        // Bubble width grows linearly with clip length: 80dp plus getMaxAudioWidth
                        // scaled by audioTime/60. The multiplication happens before the integer
                        // division so short clips are not rounded to zero. With getMaxAudioWidth
                        // 300 and audioTime 30, that is 80dp plus 150 px. A clip longer than 60
                        // seconds grows past getMaxAudioWidth. The height is ten times
                        // getRecordFrame.
                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getDpConverter(activity).dpToPx(getApplicationContext(), 80.0F) + getMaxAudioWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.get(0).audioTime / 60, getRecordFrame(activity) * 10);
                        fileHolder.linearLayout.setLayoutParams(params0);
                    } else {
                        // With no audio entry the row shows 1″, and the width matches audioTime 1:
                        // 80dp plus getMaxAudioWidth/60.
                        fileHolder.textViewSecond.setText(1 + "”");

                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getDpConverter(activity).dpToPx(getApplicationContext(), 80.0F) + getMaxAudioWidth(activity) / 60, getRecordFrame(activity) * 10);
                        fileHolder.linearLayout.setLayoutParams(params0);
                    }

                    ImageView fAV = fileHolder.imageViewPlay;
                    ImageView fAV_ = fileHolder.imageViewPlayAnimation;
                    fileHolder.linearLayout.setOnClickListener(new TeacherAudioClickListener(this, position, fAV, fAV_));
                    break;

                case 4:
                    // 日期
                    sentHolder.textViewTime.setText(getAudioHelper2(activity).formatTime(getChatMessages(activity).get(position).messageTime * 1000L));

                    sentHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The flag passed to ForwardDispatch is true only when messageText has
                            // non-whitespace content. Empty, blank or null text passes false.
                            if (getChatMessages(activity).get(position).messageText == null
                                    || getChatMessages(activity).get(position).messageText.trim().equals("")) {
                                ForwardDispatch(activity, position, false, "teacher_chat");
                            } else {
                                ForwardDispatch(activity, position, true, "teacher_chat");

                            }
                            return true;
                        }
                    });

                    // 处理发送状态：1 发送中，2 发送失败
                    if (getChatMessages(activity).get(position).sendStatus == 1) {
                        sentHolder.progressBarSending.setVisibility(View.VISIBLE);
                        sentHolder.imageViewResend.setVisibility(View.GONE);
                    } else if (getChatMessages(activity).get(position).sendStatus == 2) {
                        sentHolder.progressBarSending.setVisibility(View.GONE);
                        sentHolder.imageViewResend.setVisibility(View.VISIBLE);
                    } else {
                        sentHolder.progressBarSending.setVisibility(View.GONE);
                        sentHolder.imageViewResend.setVisibility(View.GONE);
                    }

                    sentHolder.imageViewResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same as the audio row: the message at the bound position is removed
                            // from the list and passed to forwardChatUpdate.
                            forwardChatUpdate(activity, getChatMessages(activity)
                                    .remove(position));
                        }
                    });

                    // The content view is shown for any non-empty text, even whitespace only. Its
                    // long press trims first, so whitespace-only text still passes false.
                    if (getChatMessages(activity).get(position).messageText != null
                            && !getChatMessages(activity).get(position).messageText.equals("")) {
                        sentHolder.textViewContent.setVisibility(View.VISIBLE);
                        sentHolder.textViewContent.setText(PhoneFormatter
                                .buildEmojiText(activity,
                                        getChatMessages(activity).get(position).messageText, emojiMap,
                                        sentHolder.textViewContent));

                        sentHolder.textViewContent
                                .setOnLongClickListener(new View.OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {

                                        if (getChatMessages(activity).get(position).messageText == null
                                                || getChatMessages(activity).get(position).messageText
                                                .trim().equals("")) {
                                            ForwardDispatch(activity, position, false, "teacher_chat");
                                        } else {
                                            ForwardDispatch(activity, position, true, "teacher_chat");}
                                        return true;
                                    }
                                });
                    } else {
                        sentHolder.textViewContent.setVisibility(View.GONE);
                    }


                    // Grid width is sized to its content. Up to two items give one column per
                    // item. Three or more are capped at three columns and wrap onto further rows.
                    if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 0) {
                        android.widget.LinearLayout.LayoutParams params;
                        if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 2) {
                            sentHolder.myGridViewAudio.setNumColumns(3);
                            // Three columns give three item widths plus two gaps. With item width
                            // 100 and spacing 10 that is 320, whether there are 3 items or 9.
                            params =
                                    new LinearLayout.LayoutParams(getAudioItemWidth(activity) * 3 + getItemSpacing(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            // For n items the width is n item widths plus n-1 gaps. With item
                            // width 100 and spacing 10, two clips give 210.
                            sentHolder.myGridViewAudio.setNumColumns(getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size());
                            params =
                                    new LinearLayout.LayoutParams(getAudioItemWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() + getItemSpacing(activity) * (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() - 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.myGridViewAudio.setLayoutParams(params);
                        sentHolder.myGridViewAudio.setVisibility(View.VISIBLE);

                        // The whole noteAudioUrl list is passed, along with itemType and this
                        // row's position.
                        sentHolder.myGridViewAudio.setAdapter(activity.new AudioAdapter(activity.getApplicationContext(), getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl, itemType, position));
                    } else {
                        sentHolder.myGridViewAudio.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl != null && getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() > 0) {
                        android.widget.LinearLayout.LayoutParams params;
                        if (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() > 2) {
                            sentHolder.myGridViewPicture.setNumColumns(3);
                            params =
                                    new LinearLayout.LayoutParams(getImageItemWidth(activity) * 3 + getItemSpacing(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            sentHolder.myGridViewPicture.setNumColumns(getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size());
                            // Same rule as the audio grid, using the image item width.
                            params =
                                    new LinearLayout.LayoutParams(getImageItemWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() + getItemSpacing(activity) * (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() - 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.myGridViewPicture.setLayoutParams(params);
                        sentHolder.myGridViewPicture.setVisibility(View.VISIBLE);

                        sentHolder.myGridViewPicture.setAdapter(activity.new GridImageAdapter(activity.getApplicationContext(), getChatMessages(activity).get(position).noteAnnexList.msgImgUrl, position));
                    } else {
                        sentHolder.myGridViewPicture.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).noteAnnexList.mp4list != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.size() > 0) {
                        // The video box is as wide as a full three-column image grid, so it lines
                        // up with the pictures, and 180dp tall.
                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getImageItemWidth(activity) * 3 + getItemSpacing(activity) * 2, getDpConverter(activity).dpToPx(getApplicationContext(), 180.0F));
                        params0.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.myVideoplayer.setLayoutParams(params0);
                        sentHolder.myVideoplayer.setVisibility(View.VISIBLE);

                        // A non-empty originalUrl is played directly and skips the frame cache
                        // entirely.
                        if (getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).originalUrl != null && !getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).originalUrl.equals("")) {
                            sentHolder.myVideoplayer.play(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).originalUrl, true, false);
                        } else {

                            // The first-frame cache is keyed by mp4UrlHttp, so rows that share a
                            // video URL share one cached frame.
                            Bitmap bitmap = ImageCache.getInstance().getBitmap(getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp);

                            // The cached path needs both a bitmap and a non-zero time. A time of 0
                            // means onFrame has not recorded this video yet, so the thumbnail is
                            // requested again even if a bitmap happens to be in the cache.
                            if (bitmap != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time != 0) {
                                LogUtils.logInfo(getClass(), "图片已经缓存........");
                                sentHolder.myVideoplayer.prepareWithBitmap(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp, bitmap, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time, true, position);
                            } else {
                                // No usable cached frame, so a thumbnail is requested. The
                                // listener stores the frame keyed by mp4UrlHttp and records its
                                // time on the message. That makes a later bind of this row take
                                // the prepareWithBitmap branch above.
                                sentHolder.myVideoplayer.prepareWithThumbnail(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp,
                                        new FrameListener() {
                                            @Override
                                            public void onFrame(Bitmap bitmap, int time, int flag) {
                                                // 只缓存仍属于当前条目的首帧
                                                if (flag == position) {
                                                    if (getChatMessages(activity).get(flag).noteAnnexList.mp4list != null && getChatMessages(activity).get(flag).noteAnnexList.mp4list.size() > 0) {
                                                        LogUtils.logInfo(getClass(), "flag = " + flag + ", position = " + position);
                                                        // Storing a non-zero time together with the bitmap
                                                        // is what lets the cached-path check above succeed
                                                        // on the next bind.
                                                        ImageCache.getInstance().putBitmap(getChatMessages(activity).get(flag).noteAnnexList.mp4list.get(0).mp4UrlHttp, bitmap);
                                                        getChatMessages(activity).get(flag).noteAnnexList.mp4list.get(0).time = time;
                                                    }
                                                }
                                            }
                                        }, true, position);
                                LogUtils.logInfo(getClass(), "图片还未缓存........");
                            }
                        }


                        sentHolder.myVideoplayer.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {

                                    ForwardDispatch(activity, position, false, "teacher_chat");
                                } else {
                                    ForwardDispatch(activity, position, true, "teacher_chat");

                                }
                                return true;
                            }
                        });
                    } else if (getChatMessages(activity).get(position).localVideo != null && !getChatMessages(activity).get(position).localVideo.equals("")) {
                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getImageItemWidth(activity) * 3 + getItemSpacing(activity) * 2, getDpConverter(activity).dpToPx(getApplicationContext(), 180.0F));

                        params0.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.myVideoplayer.setLayoutParams(params0);
                        sentHolder.myVideoplayer.setVisibility(View.VISIBLE);

                        sentHolder.myVideoplayer.play(activity,
                                getChatMessages(activity).get(position).localVideo, true, false);
                        sentHolder.myVideoplayer.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {
                                    ForwardDispatch(activity, position, false, "teacher_chat");
                                } else {
                                    ForwardDispatch(activity, position, true, "teacher_chat");

                                }
                                return true;
                            }
                        });
                    } else {
                        sentHolder.myVideoplayer.setVisibility(View.GONE);
                    }
                    // Only the first entry of noteFileUrl is shown and opened. Any further files
                    // are not shown in this row.
                    if (getChatMessages(activity).get(position).noteAnnexList == null || getChatMessages(activity).get(position).noteAnnexList.noteFileUrl == null || getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.size() <= 0) {
                        sentHolder.linearLayoutFile.setVisibility(View.GONE);
                    } else {
                        android.widget.LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(getImageItemWidth(activity) * 3 + getItemSpacing(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        sentHolder.linearLayoutFile.setLayoutParams(params);
                        sentHolder.linearLayoutFile.setVisibility(View.VISIBLE);

                        // The divider above the file box is shown only when text or an audio grid
                        // sits above it. Images or video alone do not turn it on.
                        if (getChatMessages(activity).get(position).messageText != null
                                && !getChatMessages(activity).get(position).messageText.equals("")) {
                            sentHolder.textViewLine.setVisibility(View.VISIBLE);
                        } else {
                            if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null
                                    && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl
                                    .size() != 0) {
                                sentHolder.textViewLine.setVisibility(View.VISIBLE);
                            } else {
                                sentHolder.textViewLine.setVisibility(View.GONE);
                            }
                        }

                        // FileIconMapper chooses the icon from the first file's fileType.
                        sentHolder.imageViewFile.setImageResource(FileIconMapper
                                .getIconRes(getChatMessages(activity)
                                        .get(position).noteAnnexList.noteFileUrl.get(0).fileType));

                        if (getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.get(
                                0).fileName != null) {
                            sentHolder.textViewFileName.setText(getChatMessages(activity)
                                    .get(position).noteAnnexList.noteFileUrl.get(0).fileName);
                        } else {
                            sentHolder.textViewFileName.setText("");
                        }
                        if (getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.get(
                                0).fileSize != null) {
                            // The size is wrapped in parentheses, as in "(2.3MB)". A null size
                            // shows the fixed placeholder instead.
                            sentHolder.textViewFileSize.setText("("
                                    + getChatMessages(activity).get(position).noteAnnexList.noteFileUrl
                                    .get(0).fileSize + ")");
                        } else {
                            sentHolder.textViewFileSize.setText("(未知)");
                        }

                        sentHolder.linearLayoutFile
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The first file object is passed as "file", and messageId
                                        // is converted to a string for "commentId". "noteId" is
                                        // always empty and "messageType" is always 4 here.
                                        Intent it = new Intent(
                                                PrivateChatBetweenTeachersActivity.this,
                                                FileDetailActivity.class);
                                        it.putExtra("file", getChatMessages(activity)
                                                .get(position).noteAnnexList.noteFileUrl.get(0));
                                        it.putExtra("commentId", getChatMessages(activity)
                                                .get(position).messageId + "");
                                        it.putExtra("noteId", "");
                                        it.putExtra("messageType", 4);
                                        startActivity(it);
                                    }
                                });


                        sentHolder.linearLayoutFile.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {

                                    ForwardDispatch(activity, position, false, "teacher_chat");
                                } else {
                                    ForwardDispatch(activity, position, true, "teacher_chat");

                                }
                                return true;
                            }
                        });
                    }


                    break;
                case 5:

                    // Reset to the default avatar first, for the same reason as the link rows.
                    receivedHolder.imageView.setImageResource(R.drawable.icon_teacher_header_default);
                    if (getChatMessages(activity).get(position).headImg != null
                            && !getChatMessages(activity).get(position).headImg
                            .trim().equals("")) {

                        if (getAvatarBitmap(activity) != null) {
                            receivedHolder.imageView.setImageBitmap(getAvatarBitmap(activity));
                        } else {
                            forwardToast(activity, getChatMessages(activity)
                                    .get(position).headImg);
                        }
                    }

                    // 日期
                    receivedHolder.textViewTime.setText(getAudioHelper2(activity).formatTime(getChatMessages(activity).get(position).messageTime * 1000L));

                    receivedHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (getChatMessages(activity).get(position).messageText == null
                                    || getChatMessages(activity).get(position).messageText.trim().equals("")) {
                                ForwardDispatch(activity, position, false, "teacher_chat");
                            } else {
                                ForwardDispatch(activity, position, true, "teacher_chat");
                            }
                            return true;
                        }
                    });
                    if (getChatMessages(activity).get(position).messageText != null
                            && !getChatMessages(activity).get(position).messageText.equals("")) {
                        receivedHolder.textViewContent.setVisibility(View.VISIBLE);
                        receivedHolder.textViewContent.setText(PhoneFormatter
                                .buildEmojiText(activity,
                                        getChatMessages(activity).get(position).messageText, emojiMap,
                                        receivedHolder.textViewContent));

                        receivedHolder.textViewContent
                                .setOnLongClickListener(new View.OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {

                                        if (getChatMessages(activity).get(position).messageText == null
                                                || getChatMessages(activity).get(position).messageText
                                                .trim().equals("")) {
                                            ForwardDispatch(activity, position, false, "teacher_chat");
                                        } else {
                                            ForwardDispatch(activity, position, true, "teacher_chat");}
                                        return true;
                                    }
                                });
                    } else {
                        receivedHolder.textViewContent.setVisibility(View.GONE);
                    }


                    // Same sizing rules as the sent row's audio grid.
                    if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 0) {
                        android.widget.LinearLayout.LayoutParams params;
                        if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 2) {
                            receivedHolder.myGridViewAudio.setNumColumns(3);
                            params =
                                    new LinearLayout.LayoutParams(getAudioItemWidth(activity) * 3 + getItemSpacing(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            receivedHolder.myGridViewAudio.setNumColumns(getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size());
                            params =
                                    new LinearLayout.LayoutParams(getAudioItemWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() + getItemSpacing(activity) * (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() - 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        receivedHolder.myGridViewAudio.setLayoutParams(params);
                        receivedHolder.myGridViewAudio.setVisibility(View.VISIBLE);

                        receivedHolder.myGridViewAudio.setAdapter(activity.new AudioAdapter(activity.getApplicationContext(), getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl, itemType, position));
                    } else {
                        receivedHolder.myGridViewAudio.setVisibility(View.GONE);
                    }

                    // Same sizing rules as the sent row's picture grid.
                    if (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl != null && getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() > 0) {
                        android.widget.LinearLayout.LayoutParams params;
                        if (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() > 2) {
                            receivedHolder.myGridViewPicture.setNumColumns(3);
                            params =
                                    new LinearLayout.LayoutParams(getImageItemWidth(activity) * 3 + getItemSpacing(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            receivedHolder.myGridViewPicture.setNumColumns(getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size());
                            params =
                                    new LinearLayout.LayoutParams(getImageItemWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() + getItemSpacing(activity) * (getChatMessages(activity).get(position).noteAnnexList.msgImgUrl.size() - 1), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        receivedHolder.myGridViewPicture.setLayoutParams(params);
                        receivedHolder.myGridViewPicture.setVisibility(View.VISIBLE);

                        receivedHolder.myGridViewPicture.setAdapter(activity.new GridImageAdapter(activity.getApplicationContext(), getChatMessages(activity).get(position).noteAnnexList.msgImgUrl, position));
                    } else {
                        receivedHolder.myGridViewPicture.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).noteAnnexList.mp4list != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.size() > 0) {
                        // Same size as the sent row's video box: full three-column grid width by
                        // 180dp.
                        ViewGroup.MarginLayoutParams params0 =
                                new LinearLayout.LayoutParams(getImageItemWidth(activity) * 3 + getItemSpacing(activity) * 2, getDpConverter(activity).dpToPx(getApplicationContext(), 180.0F));
                        params0.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        receivedHolder.myVideoplayer.setLayoutParams(params0);
                        receivedHolder.myVideoplayer.setVisibility(View.VISIBLE);


                        // Received rows never check originalUrl. They always go through the
                        // first-frame cache or a thumbnail request.
                        Bitmap bitmap = ImageCache.getInstance().getBitmap(getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp);

                        if (bitmap != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time != 0) {
                            LogUtils.logInfo(getClass(), "图片已经缓存........");
                            receivedHolder.myVideoplayer.prepareWithBitmap(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp, bitmap, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time, true, position);
                        } else {
                            receivedHolder.myVideoplayer.prepareWithThumbnail(activity, getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp,
                                    new FrameListener() {
                                        @Override
                                        public void onFrame(Bitmap bitmap, int time, int flag) {
                                            // 只缓存仍属于当前条目的首帧
                                            if (flag == position) {
                                                if (getChatMessages(activity).get(position).noteAnnexList.mp4list != null && getChatMessages(activity).get(position).noteAnnexList.mp4list.size() > 0) {
                                                    ImageCache.getInstance().putBitmap(getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).mp4UrlHttp, bitmap);
                                                    getChatMessages(activity).get(position).noteAnnexList.mp4list.get(0).time = time;
                                                }
                                            }
                                        }
                                    }, true, position);
                            LogUtils.logInfo(getClass(), "图片还未缓存........");
                        }

                        receivedHolder.myVideoplayer.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {

                                    ForwardDispatch(activity, position, false, "teacher_chat");
                                } else {
                                    ForwardDispatch(activity, position, true, "teacher_chat");

                                }
                                return true;
                            }
                        });
                    } else {
                        receivedHolder.myVideoplayer.setVisibility(View.GONE);
                    }

                    if (getChatMessages(activity).get(position).noteAnnexList == null || getChatMessages(activity).get(position).noteAnnexList.noteFileUrl == null || getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.size() <= 0) {
                        receivedHolder.linearLayoutFile.setVisibility(View.GONE);
                    } else {
                        android.widget.LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(getImageItemWidth(activity) * 3 + getItemSpacing(activity) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, getRecordFrame(activity), 0, getRecordFrame(activity));
                        receivedHolder.linearLayoutFile.setLayoutParams(params);
                        receivedHolder.linearLayoutFile.setVisibility(View.VISIBLE);

                        if (getChatMessages(activity).get(position).messageText != null
                                && !getChatMessages(activity).get(position).messageText.equals("")) {
                            receivedHolder.textViewLine.setVisibility(View.VISIBLE);
                        } else {
                            if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null
                                    && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl
                                    .size() != 0) {
                                receivedHolder.textViewLine.setVisibility(View.VISIBLE);
                            } else {
                                receivedHolder.textViewLine.setVisibility(View.GONE);
                            }
                        }

                        receivedHolder.imageViewFile.setImageResource(FileIconMapper
                                .getIconRes(getChatMessages(activity)
                                        .get(position).noteAnnexList.noteFileUrl.get(0).fileType));

                        if (getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.get(
                                0).fileName != null) {
                            receivedHolder.textViewFileName.setText(getChatMessages(activity)
                                    .get(position).noteAnnexList.noteFileUrl.get(0).fileName);
                        } else {
                            receivedHolder.textViewFileName.setText("");
                        }
                        if (getChatMessages(activity).get(position).noteAnnexList.noteFileUrl.get(
                                0).fileSize != null) {
                            receivedHolder.textViewFileSize.setText("("
                                    + getChatMessages(activity).get(position).noteAnnexList.noteFileUrl
                                    .get(0).fileSize + ")");
                        } else {
                            receivedHolder.textViewFileSize.setText("(未知)");
                        }

                        receivedHolder.linearLayoutFile
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Same extras as the sent row: the first file, messageId
                                        // as a string, an empty noteId and messageType 4.
                                        Intent it = new Intent(
                                                PrivateChatBetweenTeachersActivity.this,
                                                FileDetailActivity.class);
                                        it.putExtra("file", getChatMessages(activity)
                                                .get(position).noteAnnexList.noteFileUrl.get(0));
                                        it.putExtra("commentId", getChatMessages(activity)
                                                .get(position).messageId + "");
                                        it.putExtra("noteId", "");
                                        it.putExtra("messageType", 4);
                                        startActivity(it);
                                    }
                                });


                        receivedHolder.linearLayoutFile.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (getChatMessages(activity).get(position).messageText == null
                                        || getChatMessages(activity).get(position).messageText.trim().equals("")) {
                                    ForwardDispatch(activity, position, false, "teacher_chat");
                                } else {
                                    ForwardDispatch(activity, position, true, "teacher_chat");
                                }
                                return true;
                            }
                        });
                    }
                    break;
                case 6:
                    // Reset to the default avatar first, for the same reason as the link rows.
                    receivedAudioHolder.imageView.setImageResource(R.drawable.icon_teacher_header_default);
                    if (getChatMessages(activity).get(position).headImg != null
                            && !getChatMessages(activity).get(position).headImg
                            .trim().equals("")) {

                        if (getAvatarBitmap(activity) != null) {
                            receivedAudioHolder.imageView.setImageBitmap(getAvatarBitmap(activity));
                        } else {
                            forwardToast(activity, getChatMessages(activity)
                                    .get(position).headImg);
                        }
                    }

                    // 日期
                    receivedAudioHolder.textViewTime.setText(getAudioHelper2(activity).formatTime(getChatMessages(activity).get(position).messageTime * 1000L));

                    receivedAudioHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Received audio rows always pass false, whatever messageText holds.
                            ForwardDispatch(activity, position, false, "teacher_chat");
                            return true;
                        }
                    });

                    if (getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl != null && getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.size() > 0) {

                        receivedAudioHolder.textViewSecond.setText(getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.get(0).audioTime + "”");

                        // Same width rule as the sent audio row: 80dp plus getMaxAudioWidth *
                        // audioTime / 60, with the multiplication first.
                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getDpConverter(activity).dpToPx(getApplicationContext(), 80.0F) + getMaxAudioWidth(activity) * getChatMessages(activity).get(position).noteAnnexList.noteAudioUrl.get(0).audioTime / 60, getRecordFrame(activity) * 10);
                        receivedAudioHolder.linearLayout.setLayoutParams(params0);
                    } else {
                        receivedAudioHolder.textViewSecond.setText(1 + "”");

                        LinearLayout.LayoutParams params0 =
                                new LinearLayout.LayoutParams(getDpConverter(activity).dpToPx(getApplicationContext(), 80.0F) + getMaxAudioWidth(activity) / 60, getRecordFrame(activity) * 10);
                        receivedAudioHolder.linearLayout.setLayoutParams(params0);
                    }

                    ImageView RAV = receivedAudioHolder.imageViewPlay;
                    ImageView RAV_ = receivedAudioHolder.imageViewPlayAnimation;
                    receivedAudioHolder.linearLayout.setOnClickListener(new TeacherAudioToggleListener(this, position, RAV, RAV_));
                    break;
            }
            return view;
        }
    }
}
