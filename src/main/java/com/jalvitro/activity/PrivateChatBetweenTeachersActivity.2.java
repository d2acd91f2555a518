package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.getdata.TeacherMessageSender;
import com.jalvitro.getdata.TeacherMessageUndoer;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.ShareNotifier;
import constants.StorageUtil;
import db.ChatDao;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;

/**
 * Chat screen between teachers. Each outgoing message is built locally, stored with send status 1,
 * added to the list, then sent. Any failure sets status 2 both in the database row and in the
 * in-memory entry.
 */
public class PrivateChatBetweenTeachersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keyed by appTime in milliseconds and shared by every instance of this screen. The failure
     * paths of sendChatToServer look the message up here by appTime to mark it failed, so it must
     * be put here before its response arrives. A later message with the same appTime replaces the
     * earlier entry.
     */
    static Map<Long, TeacherChat> teacherChatsById = new TreeMap<>();

    private final ArrayList<TeacherChat> chatMessages = new ArrayList<>();

    private PopupWindowHelper expressionHelper;

    private String userId;
    private String accessToken;
    private int chatType;

    private final AndroidUtils displayUtils=new AndroidUtils();
    private ArrayList<ImageFile> selectedImages = new ArrayList<ImageFile>();
    private ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
    TextView chatSendLabel;
    private Button sendButton;

    int pageIndex = 1;

    private ImageView inputTypeIcon;

    private AudioFile currentAudio;

    private RadioGroup radioGroup;
    private int expressionCellWidthSmall;

    private int maxRecordSeconds = 60;

    private int recordElapsed = 0;
    ImageView recordingMicIcon;

    AlertDialog loadingDialog;
    private String draftText= "";

    private int currentPosition;
    private VideoFile selectedVideo;

    private String currentOriginalUrl="";

    private int chatBubbleMaxWidth;

    private int pivotX;

    private int pivotY;

    static AudioFile getCurrentAudio(PrivateChatBetweenTeachersActivity activity) {
        return activity.currentAudio;
    }

    static void setSelectedVideo(PrivateChatBetweenTeachersActivity activity, VideoFile file) {
        activity.selectedVideo = file;
    }

    private void refreshChatListView() {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                getChatListView(PrivateChatBetweenTeachersActivity.this).e();
            }
        }, 500);

        // inputTypeIcon is shown only while the message list is empty.
        if (chatMessages != null && chatMessages.size() > 0) {
            inputTypeIcon.setVisibility(View.GONE);
        } else {
            inputTypeIcon.setVisibility(View.VISIBLE);
        }
    }

    static int getChatBubbleMaxWidth(PrivateChatBetweenTeachersActivity activity) {
        return activity.chatBubbleMaxWidth;
    }

    static void setPivotX(PrivateChatBetweenTeachersActivity activity, int pivotX) {
        activity.pivotX = pivotX;
    }

    private void revokeMessage(final int messageId, final int position, final boolean isDraft) {
        TeacherMessageUndoer ud = new TeacherMessageUndoer(getApplicationContext());
        // The request time is passed in whole seconds, e.g. 1234567 ms gives 1234.
        ud.undoMessageTeacher(userId, accessToken,displayUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), messageId, new TeacherMessageUndoer.UndoTeacherCallback() {

            @Override
            public void onStart() {

            }

            // On a network failure the message keeps its current revoke state and the user is
            // warned.
            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.no_network));
            }

            @Override
            public void onResponse(String response) {

                // optInt yields 0 when responseStatus is missing, so a reply without that field is
                // treated as a successful revoke.
                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.optInt("responseStatus") == 0) {
                        // 0.更新数据源
                        ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position)).revokeType = 1;
                        getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                        // 1.提示

                        ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.revoke_success));
                        // 2.更新数据库状态
                        ContentValues cv = new ContentValues();
                        cv.put("revoke", 1);
                        ChatDao chatDao = new ChatDao(getApplicationContext());
                        chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), messageId, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, ((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position)).appTime);
                        // 3.撤回后恢复到输入框
                        if (isDraft) {
                            getMessageInput(PrivateChatBetweenTeachersActivity.this).setText(((TeacherChat) getChatMessages(PrivateChatBetweenTeachersActivity.this).get(position)).messageText);
                            getMessageInput(PrivateChatBetweenTeachersActivity.this).setSelection(getMessageInput(PrivateChatBetweenTeachersActivity.this).getText().toString().length());
                        }
                    } else {
                        ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, ResponseUtil.getErrorMessage(responseObj));
                    }

                } catch (Exception e) {
                    ShareNotifier.getInstance().showLongToast(PrivateChatBetweenTeachersActivity.this, getResources().getString(R.string.revoke_failure) + "：" + e.getMessage());
                }
            }

        });
    }

    static int getExpressionCellWidthSmall(PrivateChatBetweenTeachersActivity activity) {
        return activity.expressionCellWidthSmall;
    }

    static void setPivotY(PrivateChatBetweenTeachersActivity activity, int pivotY) {
        activity.pivotY = pivotY;
    }

    private void sendChatMessage(final String messageText, final NormalFile fileAnnex, final boolean isOriginal, final ImageItem imgitem) {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            // Offline, nothing is stored or shown, and pending images, audio and video are dropped
            // so they don't attach to the next message.
            this.selectedImages = new ArrayList<ImageFile>();
            this.audioFiles = new ArrayList<AudioFile>();
            this.selectedVideo = null;
            ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
        } else {
            long chatTime = System.currentTimeMillis();
            // 1.构造聊天消息
            final TeacherChat cInfo = new TeacherChat();
            cInfo.messageId = 0;
            // messageTime is in seconds and appTime in milliseconds, both from the same clock
            // reading. For example, 1234567 ms gives messageTime 1234 and appTime 1234567. appTime
            // is the key later used to find this message in the database and in teacherChatsById.
            cInfo.messageTime = (int) (chatTime / 1000);
            cInfo.appTime = chatTime;
            cInfo.from = "我";
            cInfo.messageText = messageText;
            cInfo.messageType = 0;
            cInfo.sendStatus = 1;
            cInfo.isOriginal = isOriginal ? 1 : 0;
            // This is an empty string, never null, when there is no imgitem; the branch below
            // tests for that.
            cInfo.localVideo=imgitem==null?"":imgitem.imagePath;
            if (this.selectedImages != null && this.selectedImages.size() > 0) {
                // The field list is referenced, not copied; it stays intact only because later
                // resets assign new lists instead of clearing this one.
                cInfo.noteAnnexList.msgImgUrl = this.selectedImages;
            }
            if (this.audioFiles != null && this.audioFiles.size() > 0) {
                cInfo.noteAnnexList.noteAudioUrl = this.audioFiles;
            }

            if (this.selectedVideo != null && this.selectedVideo.originalUrl != null) {
                ArrayList<VideoFile> videoFiles = new ArrayList<VideoFile>();
                videoFiles.add(this.selectedVideo);
                cInfo.noteAnnexList.mp4list = videoFiles;
            }
            if (fileAnnex != null) {
                ArrayList<NormalFile> filelist = new ArrayList<NormalFile>();
                filelist.add(fileAnnex);
                cInfo.noteAnnexList.noteFileUrl = filelist;
            }

            // 2.保存到数据库中
            ChatDao chatDao = new ChatDao(getApplicationContext());
            // Stored before sending, so the row already exists for the later status updates keyed
            // by appTime.
            chatDao.insertChat(userId, chatType, cInfo);

            if(!cInfo.localVideo.equals(""))
            {
                // Only the part after the last "/" is passed, e.g. "/dcim/a.mp4" gives "a.mp4";
                // with no "/" the whole path is used.
                String fileName=imgitem.imagePath;
                sendLocalImage(cInfo,fileName.substring(fileName.lastIndexOf("/")+1),imgitem);
            }else {
                if (isOriginal) {
                    // Names are joined with a trailing comma, e.g. "a.jpg,b.jpg,". This path
                    // returns without calling sendChatToServer here.
                    StringBuilder fileName = new StringBuilder();
                    for (int i = 0; i < cInfo.noteAnnexList.msgImgUrl.size(); i++) {
                        fileName.append(cInfo.noteAnnexList.msgImgUrl.get(i).fileName).append(",");
                    }
                    sendImagesMessage(cInfo, fileName.toString());
                    return;
                }
                // 3.发送到后台
                sendChatToServer(cInfo, "", null, false);
            }
        }
    }

    static Button getSendButton(PrivateChatBetweenTeachersActivity activity) {
        return activity.sendButton;
    }

    static void invokeSelectItem(PrivateChatBetweenTeachersActivity activity, int index) {
        activity.selectItem(index);
    }

    private void showSavePicPopup(final String saveUrl, final Bitmap bmpCreate) {
        // 1.获取PopupWindow的视图
        View popupView = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
        // 2.设置点击事件
        popupView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 保存图片
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));

                // If the bitmap can't be written to the gallery, the image at saveUrl is
                // downloaded into the picture directory instead.
                boolean isSuccess = getDpConverter(PrivateChatBetweenTeachersActivity.this).saveImageToGallery(getApplicationContext(), bmpCreate);
                if (isSuccess) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
                } else {
                    getDownloadManager(PrivateChatBetweenTeachersActivity.this).download(getApplicationContext(), saveUrl, StorageUtil.getDirectory(getApplicationContext(), StorageUtil.PIC_DIR), "");
                }
                getMediaPlayer(PrivateChatBetweenTeachersActivity.this).dismiss();
            }
        });
        popupView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMediaPlayer(PrivateChatBetweenTeachersActivity.this).dismiss();
            }
        });
        // reset() is called before every showAtLocation.
        expressionHelper.reset();
        expressionHelper.showAtLocation(popupView, popupView, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full window opacity when the popup closes.
                new AndroidUtils().setWindowAlpha(PrivateChatBetweenTeachersActivity.this, 1.0f);
            }
        });
    }

    static String getCurrentOriginalUrl(PrivateChatBetweenTeachersActivity activity) {
        return activity.currentOriginalUrl;
    }

    static FrameLayout invokeCreateFrameLayout(PrivateChatBetweenTeachersActivity activity, int first, int second) {
        return activity.createFrameLayout(first, second);
    }

    // 发送聊天消息到服务器
    private void sendChatToServer(final TeacherChat cInfo, String sendType, String forwardPerson, final boolean alreadyAdded) {

        String annexIds = "";
        if (cInfo.noteAnnexList != null) {
            if (cInfo.noteAnnexList.noteFileUrl != null && cInfo.noteAnnexList.noteFileUrl.size() > 0) {
                // Only the first attached file's id is sent; with no file the value stays "".
                annexIds = "" + cInfo.noteAnnexList.noteFileUrl.get(0).fileId;
            }
        }
        TeacherMessageSender ms1 = new TeacherMessageSender(getApplicationContext());
        // The video sent is the current selectedVideo field, not cInfo's mp4list, while images and
        // audio come from cInfo.
        ms1.putTeacherMessage(userId, accessToken,  chatType, cInfo.messageTime, cInfo.appTime, cInfo.messageText, displayUtils.getVersionName(this),"0", cInfo.noteAnnexList.msgImgUrl, cInfo.noteAnnexList.noteAudioUrl,selectedVideo, "0", annexIds, "0", sendType, forwardPerson, new TeacherMessageSender.TeacherMessageCallback() {

            @Override
            public void onStart() {
                // When alreadyAdded is true the message is already in the list and the map, so it
                // is neither added again nor does the input get reset.
                if (!alreadyAdded) {
                    // 1.数据源
                    teacherChatsById.put(cInfo.appTime, cInfo);
                    getChatMessages(PrivateChatBetweenTeachersActivity.this).add(cInfo);
                    getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                    // Delayed 50 ms so the list scrolls to the end after the adapter has taken the
                    // new row.
                    getUiHandler(PrivateChatBetweenTeachersActivity.this).postDelayed(new Runnable() {
                        public void run() {
                            getChatListView(PrivateChatBetweenTeachersActivity.this).getRefreshableView().setSelection(getChatAdapter(PrivateChatBetweenTeachersActivity.this).getCount());
                        }
                    }, 50);
                    // 2.隐藏欢迎语
                    if (getChatMessages(PrivateChatBetweenTeachersActivity.this) != null && getChatMessages(PrivateChatBetweenTeachersActivity.this).size() > 0) {
                        getInputTypeIcon(PrivateChatBetweenTeachersActivity.this).setVisibility(View.GONE);
                    } else {
                        getInputTypeIcon(PrivateChatBetweenTeachersActivity.this).setVisibility(View.VISIBLE);
                    }
                    // 3.还原输入框
                    if (!cInfo.messageText.equals("")) {
                        getMessageInput(PrivateChatBetweenTeachersActivity.this).setText("");
                    }
                    // New lists are assigned rather than clearing the old ones, because
                    // cInfo.noteAnnexList still refers to the old lists and must keep its
                    // attachments.
                    setAudioFiles(PrivateChatBetweenTeachersActivity.this, new ArrayList<>());
                    setSelectedImages(PrivateChatBetweenTeachersActivity.this, new ArrayList<>());
                    PrivateChatBetweenTeachersActivity.this.selectedVideo = null;
                }
            }

            @Override
            public void onFinish() {

                // 1.重置上传数据
                setAudioFiles(PrivateChatBetweenTeachersActivity.this, new ArrayList<>());
                setSelectedImages(PrivateChatBetweenTeachersActivity.this, new ArrayList<>());
                PrivateChatBetweenTeachersActivity.this.selectedVideo = null;
                // 2.提示网络错误
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));

            }

            @Override
            public void onResponse(String response) {
                LogUtils.logInfo(this.getClass(), "发送消息: " + response);
                try {
                    // 记录消息发送结果数据
                    JSONObject responseObj = new JSONObject(response);
                    // optInt gives 0 when responseStatus is missing, so a reply without that field
                    // counts as success.
                    if (responseObj.optInt("responseStatus") == 0) {
                        JSONObject jResp = responseObj.optJSONObject("responseData");
                        // A success status without responseData is handled as a failed send.
                        if (jResp != null) {
                            forwardApplySentMessage(PrivateChatBetweenTeachersActivity.this, jResp);

                        } else {
                            // 代表消息发送失败
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.send_failed));
                            ContentValues cv = new ContentValues();
                            cv.put("send_status", 2);
                            ChatDao chatDao = new ChatDao(getApplicationContext());
                            // messageId is 0 because this message never received a server id; the
                            // row is matched by appTime.
                            chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), 0, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, cInfo.appTime);
                            // 数据源
                            teacherChatsById.get(cInfo.appTime).sendStatus = 2;
                            getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                        }

                    } else {
                        // 取出错误的说明并提示，更新该条消息记录为发送失败的状态
                        String msg = ResponseUtil.getErrorMessage(responseObj);

                        ShareNotifier.getInstance().showLongToast(getApplicationContext(), msg);
                        // 变更该条数据发送结果
                        ContentValues cv = new ContentValues();
                        cv.put("send_status", 2);
                        ChatDao chatDao = new ChatDao(getApplicationContext());
                        chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), 0, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, cInfo.appTime);
                        teacherChatsById.get(cInfo.appTime).sendStatus = 2;
                        getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parse or handling error also marks the message as failed with status 2
                    // in the database and in memory.
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.send_failed));

                    // 变更该条数据发送结果
                    ContentValues cv = new ContentValues();
                    cv.put("send_status", 2);
                    ChatDao chatDao = new ChatDao(getApplicationContext());
                    chatDao.updateChatStatus(getUserId(PrivateChatBetweenTeachersActivity.this), 0, getTeacherId(PrivateChatBetweenTeachersActivity.this), cv, cInfo.appTime);
                    teacherChatsById.get(cInfo.appTime).sendStatus = 2;
                    getChatAdapter(PrivateChatBetweenTeachersActivity.this).notifyDataSetChanged();
                }
            }
        });

    }

    static String getDraftText(PrivateChatBetweenTeachersActivity activity) {
        return activity.draftText;
    }

    static RadioButton invokeCreateRadioButton(PrivateChatBetweenTeachersActivity activity) {
        return activity.createRadioButton();
    }

    private void showDeleteConfirmDialog(String tipMsg, final int messageId, final int position) {
        final AlertDialog mDialogExit = new AlertDialog.Builder(this).create();
        View viewExit = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
        TextView tipText = (TextView) viewExit.findViewById(R.id.tv_dialog_content);
        tipText.setText(tipMsg);
        TextView btn_cancle = (TextView) viewExit.findViewById(R.id.tv_cancle);
        btn_cancle.setText(getResources().getString(R.string.cancel));
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mDialogExit != null && mDialogExit.isShowing()) {

                    mDialogExit.dismiss();
                }
            }
        });

        TextView btn_ok = (TextView) viewExit.findViewById(R.id.tv_ok);
        btn_ok.setText(getResources().getString(R.string.delete));
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mDialogExit != null && mDialogExit.isShowing()) {
                    mDialogExit.dismiss();
                }
                // The dialog is closed before the message is deleted.
                deleteMessage(messageId, position);
            }
        });

        mDialogExit.setCanceledOnTouchOutside(true);
        mDialogExit.show();
        // Content is set after show(), because AlertDialog installs its own layout when first
        // shown and would replace a view set earlier.
        mDialogExit.getWindow().setContentView(viewExit);
    }

    static int getCurrentPosition(PrivateChatBetweenTeachersActivity activity) {
        return activity.currentPosition;
    }

    static void invokeDeleteMessage(PrivateChatBetweenTeachersActivity activity, int messageId, int position) {
        activity.deleteMessage(messageId, position);
    }
}
