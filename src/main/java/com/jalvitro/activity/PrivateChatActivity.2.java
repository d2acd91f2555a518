package com.jalvitro.activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.bean.Annexes;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.CommentUndoSender;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ShareNotifier;
import app.db.ChatAudioDao;
import app.db.PrivateChatDao;
import app.db.PrivateChatFileStore;
import app.db.PrivateChatPicDao;
import app.db.PrivateChatVideoDao;
import app.db.StudentDao;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {
    private String accessToken;
    private int expressionSpacingLarge;
    private int currentVideoIndex;
    private CheckBox anonymousCheckBox;
    private int playingState;
    private EditText inputEdit;
    private int currentAudioIndex;
    private VideoFile pendingVideo;
    private Button sendButton;
    AlertDialog dialog;
    private RelativeLayout bottomPanel;
    TextView itemSpacing;
    ImageView audioIcon;
    private AudioFile currentAudio;
    private ImageView attachButton;
    private int audioItemWidth;
    private int audioPosition;
    private int currentBigPicIndex;
    private Student student;
    private String schoolId;
    private ArrayList<PrivateChat> chats = new ArrayList<>();
    private AndroidUtils deviceInfoHelper = new AndroidUtils();
    private boolean isRecording = false;
    private ArrayList<ImageFile> imageFiles = new ArrayList<>();
    private ArrayList<AudioFile> audioFiles = new ArrayList<>();
    private int maxRecordSeconds = 60;
    private boolean isRecording2 = false;
    private String draftText = "";
    private String draftText2 = "";

    /**
     * Four frames of 300 ms loop forever, a 1200 ms cycle. The animation replaces the view's
     * background and keeps running until something else stops or replaces it.
     */
    private void playSpeechAnimation(ImageView iv) {
        AnimationDrawable speechAnimation = new AnimationDrawable();
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.speech1), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.speech2), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.speech3), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.speech4), 300);
        speechAnimation.setOneShot(false);
        iv.setBackgroundDrawable(speechAnimation);
        speechAnimation.start();
    }

    /**
     * These static helpers let other classes in the package read and set this activity's private
     * fields and call its private methods.
     */
    static Button getSendButton(PrivateChatActivity activity) {
        return activity.sendButton;
    }

    static void setPendingVideo(PrivateChatActivity activity, VideoFile file) {
        activity.pendingVideo = file;
    }

    /**
     * Three frames of 300 ms, a 900 ms loop, set as the view's background.
     */
    private void playAudioAnimation(ImageView iv) {
        AnimationDrawable speechAnimation = new AnimationDrawable();
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_1), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_2), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_anim_3), 300);
        speechAnimation.setOneShot(false);
        iv.setBackgroundDrawable(speechAnimation);
        speechAnimation.start();
    }

    static CheckBox getAnonymousCheckBox(PrivateChatActivity activity) {
        return activity.anonymousCheckBox;
    }

    static void setAudioItemWidth(PrivateChatActivity activity, int width) {
        activity.audioItemWidth = width;
    }

    static String getDraftText2(PrivateChatActivity activity) {
        return activity.draftText2;
    }

    static void setAudioPosition(PrivateChatActivity activity, int position) {
        activity.audioPosition = position;
    }

    /**
     * Resends an existing chat. It restamps the chat with the current time, moves its stored rows
     * and attachments to the new local time, then sends text, original images, local media or the
     * plain message. Without a network it only shows a toast.
     */
    private void sendPrivateChat(PrivateChat chat) {
        int i;
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            long temp = chat.appTime;
            long currentTimeMillis = System.currentTimeMillis();
            // noteAddTime is in seconds and appTime in milliseconds, both from one clock read. For
            // example, 12345678 ms gives noteAddTime 12345.
            chat.noteAddTime = (int)(currentTimeMillis / 1000L);
            chat.appTime = currentTimeMillis;
            chat.sendStatus = 1;
            ContentValues deValues = new ContentValues();
            deValues.put("last_chat_time", chat.noteAddTime);
            // The last-chat summary prefers text, then audio, picture, video and file labels, in
            // that order. With no text and no attachments only last_chat_time is updated.
            if (chat.noteText != null && !chat.noteText.equals("")) {
                deValues.put("last_chat_content", chat.noteText);
            }
            else {
                Annexes annexes = chat.noteAnnexList;
                if (annexes != null) {
                    ArrayList<AudioFile> audioFiles = annexes.noteAudioUrl;
                    if (audioFiles != null && audioFiles.size() > 0) {
                        deValues.put("last_chat_content", getResources().getString(R.string.audio));
                    }
                    else {
                        annexes = chat.noteAnnexList;
                        if (annexes != null) {
                            ArrayList<ImageFile> imageFiles = annexes.msgImgUrl;
                            if (imageFiles != null && imageFiles.size() > 0) {
                                deValues.put("last_chat_content", getResources().getString(R.string.pic));
                            }
                            else {
                                annexes = chat.noteAnnexList;
                                if (annexes != null) {
                                    ArrayList<VideoFile> videoFiles = annexes.mp4list;
                                    if (videoFiles != null && videoFiles.size() > 0) {
                                        deValues.put("last_chat_content", getResources().getString(R.string.video));
                                    }
                                    else {
                                        annexes = chat.noteAnnexList;
                                        if (annexes != null) {
                                            ArrayList<NormalFile> normalFiles = annexes.noteFileUrl;
                                            if (normalFiles != null && normalFiles.size() > 0) {
                                                deValues.put("last_chat_content", getResources().getString(R.string.file));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            new StudentDao(getApplicationContext()).updateStudent(schoolId, student.classId, student.studentId, deValues);
            ContentValues values = new ContentValues();
            values.put("local_time", chat.appTime + "");
            Annexes annexes2 = chat.noteAnnexList;
            if (annexes2 != null) {
                ArrayList<ImageFile> imageFiles2 = annexes2.msgImgUrl;
                if (imageFiles2 != null && imageFiles2.size() > 0) {
                    new PrivateChatPicDao(getApplicationContext()).updateAppTime(schoolId, student.studentId, values, temp);
                }
            }
            Annexes annexes3 = chat.noteAnnexList;
            if (annexes3 != null) {
                ArrayList<AudioFile> audioFiles2 = annexes3.noteAudioUrl;
                if (audioFiles2 != null && audioFiles2.size() > 0) {
                    new ChatAudioDao(getApplicationContext()).updateAppTime(schoolId, student.studentId, values, temp);
                }
            }
            Annexes annexes4 = chat.noteAnnexList;
            if (annexes4 != null) {
                ArrayList<VideoFile> videoFiles2 = annexes4.mp4list;
                if (videoFiles2 != null && videoFiles2.size() > 0) {
                    new PrivateChatVideoDao(getApplicationContext()).updateVideos(schoolId, student.studentId, values, temp);
                    pendingVideo = chat.noteAnnexList.mp4list.get(0);
                }
            }
            Annexes annexes5 = chat.noteAnnexList;
            if (annexes5 != null) {
                ArrayList<NormalFile> noteFileUrl = annexes5.noteFileUrl;
                if (noteFileUrl != null && noteFileUrl.size() > 0) {
                    new PrivateChatFileStore(getApplicationContext()).updateFileAppTime(schoolId, student.studentId, values, temp);
                }
            }
            // send_status and message_time are added only after the attachment tables are updated,
            // so those tables receive local_time alone. Putting these earlier would push the extra
            // columns into the picture, audio, video and file updates too.
            values.put("send_status", (Integer)chat.sendStatus);
            values.put("message_time", (Integer)chat.noteAddTime);
            new PrivateChatDao(getApplicationContext()).update(schoolId, 0, student.studentId, values, temp);
            // localVideo must be non-null, because equals is called on it. An empty string means
            // there is no local media. Anything else is sent through sendImageMessage under the
            // name after the last "/", e.g. "/x/y/v.mp4" gives "v.mp4", and the normal send is
            // skipped.
            if(!chat.localVideo.equals("")){
                String tempPic = chat.localVideo;
                String fileName = tempPic.substring(tempPic.lastIndexOf("/") + 1);
                ImageItem item = new ImageItem();
                item.imagePath = chat.localVideo;
                item.videoSize = 1L;
                sendImageMessage(chat, fileName, item);
                return;
            }
            // With the original flag set, images whose statu is not 1 go out by name as text, e.g.
            // "a.jpg,b.jpg," with a trailing comma. If every image has statu 1, their keys are
            // sent as a JSON array of {fileKey, fileSize: 1} instead. msgImgUrl must be non-null
            // here.
            if(chat.isOriginal == 1 && chat.noteAnnexList.msgImgUrl.size() > 0){
                StringBuilder msg = new StringBuilder();
                JSONArray originalImg = new JSONArray();
                int flag = 0;
                for (i = 0; i < chat.noteAnnexList.msgImgUrl.size(); i++) {
                    if(chat.noteAnnexList.msgImgUrl.get(i).statu != 1){
                        String urlStr = chat.noteAnnexList.msgImgUrl.get(i).originalUrl;
                        chat.noteAnnexList.msgImgUrl.get(i).fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                        msg.append(chat.noteAnnexList.msgImgUrl.get(i).fileName);
                        msg.append(",");
                        flag ++;
                    }else{
                        // Keys are collected only while no statu-not-1 image has been seen. Once
                        // flag is above zero the JSON array is not sent, so later keys are
                        // skipped.
                        if(flag == 0){
                            try{
                                JSONObject temp1 = new JSONObject();
                                temp1.put("fileKey", chat.noteAnnexList.msgImgUrl.get(i).key);
                                temp1.put("fileSize",1);
                                originalImg.put(temp1);
                            }catch(Exception e){}
                        }
                    }
                }
                if(flag > 0){
                    sendTextMessage(chat, msg.toString());
                }else{
                    sendMessage(chat, originalImg.toString(), "", false);
                }
            }
            else {
                sendMessage(chat, "", "", false);
            }
        }
        else {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
        }
    }

    /**
     * Same three-frame 900 ms loop, with the other-side frames.
     */
    private void playOtherAudioAnimation(ImageView iv) {
        AnimationDrawable speechAnimation = new AnimationDrawable();
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_1), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_2), 300);
        speechAnimation.addFrame(getResources().getDrawable(R.drawable.icon_chat_audio_other_anim_3), 300);
        speechAnimation.setOneShot(false);
        iv.setBackgroundDrawable(speechAnimation);
        speechAnimation.start();
    }

    static String getDraftText(PrivateChatActivity activity) {
        return activity.draftText;
    }

    static void invokeOnIndexSelected(PrivateChatActivity activity, int index) {
        activity.onIndexSelected(index);
    }

    /**
     * The new recording is added to audioFiles before recording starts. Its name is the current
     * second plus ".amr", e.g. 12345.amr. The countdown handler receives maxRecordSeconds, 60 by
     * default, as the message what value.
     */
    private void startVoiceRecording() {
        isRecording = true;
        showRecordingState(1, 0, -1L);
        currentAudio = new AudioFile();
        currentAudio.audioId = 0;
        currentAudio.isNew = true;
        currentAudio.urlHttp = System.currentTimeMillis() / 1000L + ".amr";
        countdownHandler.sendEmptyMessage(maxRecordSeconds);
        audioFiles.add(currentAudio);
        startVoiceRecord();
    }

    static int getCurrentBigPicIndex(PrivateChatActivity activity) {
        return activity.currentBigPicIndex;
    }

    static FrameLayout invokeCreateFrameLayout(PrivateChatActivity activity, int first, int second) {
        return activity.createFrameLayout(first, second);
    }

    private void refreshChatList() {
        // Runs 500 ms later on the countdown handler, after the current layout pass.
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PrivateChatActivity.getMessageListView(PrivateChatActivity.this).e();
            }
        }, 500);
        // 8 and 0 are View.GONE and View.VISIBLE. The attach button is hidden once any chat
        // exists.
        if (chats != null && chats.size() > 0) {
            attachButton.setVisibility(8);
        }
        else {
            attachButton.setVisibility(0);
        }
    }

    static int getExpressionSpacingLarge(PrivateChatActivity activity) {
        return activity.expressionSpacingLarge;
    }

    static RadioButton invokeCreateRadioButton(PrivateChatActivity activity) {
        return activity.createRadioButton();
    }

    private void revokeChat(final int privateMsgId, final int index, final boolean isInput) {
        // The revoke request carries the current time in seconds and the message id as a string.
        new CommentUndoSender(getApplicationContext()).updateUndoSendComment(schoolId, accessToken, deviceInfoHelper.getVersionName(getApplicationContext()), (int)(System.currentTimeMillis() / 1000L), privateMsgId + "", new CommentUndoSender.CommentUndoCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("responseStatus") != 0) {
                        ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, ResponseUtil.getErrorMessage(jsonObject));
                    }
                    else {
                        ((PrivateChat) PrivateChatActivity.getChats(PrivateChatActivity.this).get(index)).revoke = 1;
                        PrivateChatActivity.getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                        ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, getResources().getString(R.string.revoke_success));
                        ContentValues cv = new ContentValues();
                        cv.put("revoke", 1);
                        new PrivateChatDao(getApplicationContext()).update(PrivateChatActivity.getUserId(PrivateChatActivity.this), privateMsgId, PrivateChatActivity.getCurrentStudent(PrivateChatActivity.this).studentId, cv, ((PrivateChat) PrivateChatActivity.getChats(PrivateChatActivity.this).get(index)).appTime);
                        new PrivateChatDao(getApplicationContext()).updateLastChat2(getApplicationContext(), PrivateChatActivity.getUserId(PrivateChatActivity.this), PrivateChatActivity.getCurrentStudent(PrivateChatActivity.this).classId, PrivateChatActivity.getCurrentStudent(PrivateChatActivity.this).studentId);
                        // When isInput is set, the revoked text goes back into the input box with
                        // the cursor at its end, so it can be edited and sent again.
                        if (isInput) {
                            PrivateChatActivity.getInputEdit(PrivateChatActivity.this).setText(((PrivateChat) PrivateChatActivity.getChats(PrivateChatActivity.this).get(index)).noteText);
                            PrivateChatActivity.getInputEdit(PrivateChatActivity.this).setSelection(PrivateChatActivity.getInputEdit(PrivateChatActivity.this).getText().toString().length());
                        }
                    }
                }
                catch (Exception e) {
                    ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, getResources().getString(R.string.revoke_failure) + "："+ e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(PrivateChatActivity.this, getResources().getString(R.string.no_network));
            }
        });
    }

    static int getCurrentVideoIndex(PrivateChatActivity activity) {
        return activity.currentVideoIndex;
    }

    static void invokeOnPositionSelected(PrivateChatActivity activity, int first, int second) {
        activity.onPositionSelected(first, second);
    }

    /**
     * Builds a new outgoing chat from the input text and the pending images, audio, video and
     * file. It stores the chat and its attachment links locally before sending, so the chat is in
     * the database while the send is in progress.
     */
    private void sendNewMessage(String chatContext, NormalFile file, boolean original, ImageItem item) {
        int i;
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            long currentTimeMillis = System.currentTimeMillis();
            PrivateChat chat = new PrivateChat();
            chat.classId = student.classId;
            chat.studentId = student.studentId;
            chat.noteId = 0;
            chat.noteAddTime = (int)(currentTimeMillis / 1000L);
            chat.appTime = currentTimeMillis;
            chat.from = "我";
            chat.noteText = chatContext;
            chat.isSignature = 0;
            chat.messageType = 1;
            chat.sendStatus = 1;
            chat.isOriginal = original?1:0;
            chat.localVideo = item!=null?item.imagePath:"";
            //更新最新一条聊天记录
            ContentValues deValues = new ContentValues();
            deValues.put("last_chat_time", chat.noteAddTime);
            // Same summary priority as a resend: text, audio, picture, video, file. A video counts
            // only once its originalUrl is set.
            if (chatContext != null && !chatContext.equals("")) {
                deValues.put("last_chat_content", chatContext);
            }
            else {
                if (audioFiles != null && audioFiles.size() > 0) {
                    deValues.put("last_chat_content", getResources().getString(R.string.audio));
                }
                else if (imageFiles != null && imageFiles.size() > 0) {
                    deValues.put("last_chat_content", getResources().getString(R.string.pic));
                }
                else {
                    if (pendingVideo != null && pendingVideo.originalUrl != null) {
                        deValues.put("last_chat_content", getResources().getString(R.string.video));
                    }
                    else {
                        if (file != null) {
                            deValues.put("last_chat_content", getResources().getString(R.string.file));
                        }
                    }
                }
            }
            new StudentDao(getApplicationContext()).updateStudent(schoolId, student.classId, student.studentId, deValues);
            new PrivateChatDao(getApplicationContext()).insert(schoolId, chat);
            if (imageFiles != null && imageFiles.size() > 0) {
                // The chat takes the activity's list objects, not copies. Later changes to
                // imageFiles or audioFiles are seen through the chat unless those fields are given
                // new lists. This code dereferences noteAnnexList without a null check.
                chat.noteAnnexList.msgImgUrl = imageFiles;
                new PrivateChatPicDao(getApplicationContext()).insertImages(schoolId, student.studentId, chat.noteAnnexList.msgImgUrl, chat.noteId, chat.appTime);
            }
            if (audioFiles != null && audioFiles.size() > 0) {
                chat.noteAnnexList.noteAudioUrl = audioFiles;
                new ChatAudioDao(getApplicationContext()).addAudioRelations(schoolId, student.studentId, chat.noteAnnexList.noteAudioUrl, chat.noteId, chat.appTime);
            }
            if (pendingVideo != null && pendingVideo.originalUrl != null) {
                ArrayList<VideoFile> videos = new ArrayList<>();
                videos.add(pendingVideo);
                chat.noteAnnexList.mp4list = videos;
                new PrivateChatVideoDao(getApplicationContext()).insertVideos(schoolId, student.studentId, chat.noteId, chat.noteAnnexList.mp4list, chat.appTime);
            }
            if (file != null) {
                ArrayList<NormalFile> files = new ArrayList<>();
                files.add(file);
                chat.noteAnnexList.noteFileUrl = files;
                new PrivateChatFileStore(getApplicationContext()).saveFileRelation(schoolId, student.studentId, chat.noteId, chat.noteAnnexList.noteFileUrl.get(0), chat.appTime);
            }
            // When a media item is given, it is sent through sendImageMessage and the text or
            // plain send below is skipped.
            if(item!=null && !chat.localVideo.equals("")){
                String tempPic = item.imagePath;
                String fileName = tempPic.substring(tempPic.lastIndexOf("/") + 1);
                sendImageMessage(chat, fileName,item);
                return;
            }
            // In the original path file names are joined with a trailing comma, e.g.
            // "a.jpg,b.jpg,". This relies on msgImgUrl being set by the image branch above.
            if(original){
                StringBuilder msg = new StringBuilder();
                for (i = 0; i < chat.noteAnnexList.msgImgUrl.size(); i++) {
                    msg.append(chat.noteAnnexList.msgImgUrl.get(i).fileName);
                    msg.append(",");
                }
                sendTextMessage(chat, msg.toString());
            }else{
                sendMessage(chat, "", "", false);
            }
        }
        else {
            // Without a network nothing is stored, and the pending attachments are dropped. New
            // lists are assigned rather than clearing the old ones, so chats that already hold the
            // old lists keep their contents.
            imageFiles = new ArrayList<>();
            audioFiles = new ArrayList<>();
            pendingVideo = null;
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
        }
    }

    static EditText getInputEdit(PrivateChatActivity activity) {
        return activity.inputEdit;
    }

    static void invokeOnPositionChanged(PrivateChatActivity activity, int first, int second) {
        activity.onPositionChanged(first, second);
    }
}
