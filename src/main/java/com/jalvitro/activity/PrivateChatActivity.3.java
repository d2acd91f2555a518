package com.jalvitro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.getdata.CommentSubmitter;
import com.jalvitro.getdata.TeacherControlSender;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import app.db.ParentRelationDao;
import app.db.PrivateChatDao;
import app.notice.NoticeMessages;
import constants.PermissionConstants;
import constants.StorageUtil;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {

    private int avatarSizePx;
    private AndroidUtils deviceInfoHelper = new AndroidUtils();
    private ImageCompressor databaseHelper = new ImageCompressor();
    ImageView audioIcon;
    private Student student;
    private PopupWindowHelper audioPlayer;
    int chatMode = 1;
    private CheckBox anonymousCheckBox;
    /**
     * This map is static, so it is shared by every instance of this activity. A TreeMap keeps the
     * chats ordered by appTime.
     */
    static Map<Long, PrivateChat> chatsById = new TreeMap<>();

    private Bitmap bitmap;
    private VideoFile pendingVideo;
    private int pageSize;
    private RelativeLayout contentLayout;
    private int maxRecordSeconds = 60;
    private boolean isRecording2 = false;
    private String draftText = "", draftText2 = "";
    private AudioFile currentAudio;
    private View animTarget;
    private Timer countdownTimer;
    private int currentVideoIndex;

    private String schoolId, accessToken;
    private String deviceId;

    /** 保存图片弹出窗口 */
    private void showSavePictureDialog(final String savePath, final Bitmap bitmap) {
        View view = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));
                // 保存到图库
                if (getDisplayUtil(PrivateChatActivity.this).saveImageToGallery(getApplicationContext(), bitmap)) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
                } else {
                    // 保存失败
                    getAudioPlayer(PrivateChatActivity.this).downloadFile(getApplicationContext(), savePath,
                        StorageUtil.getDirectory(getApplicationContext(), StorageUtil.PIC_DIR), "");
                }
                // The popup is dismissed after either outcome.
                getFaceManager(PrivateChatActivity.this).dismiss();
            }
        });
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFaceManager(PrivateChatActivity.this).dismiss();
            }
        });
        // The popup helper is reset before each show.
        audioPlayer.reset();
        // When the popup is dismissed, window alpha goes back to 1.0 (fully opaque).
        audioPlayer.showAtLocation(view, view, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getDisplayUtil(PrivateChatActivity.this).setWindowAlpha(PrivateChatActivity.this, 1.0f);
            }
        });
    }

    private void sendMessage(final PrivateChat chat, String teacherName, String teacherPhone, final boolean isDraft) {

        int anonymous = 0;
        if (!anonymousCheckBox.isChecked()) {
            anonymous = 1;
        }
        JSONObject audioTimeObj = new JSONObject();
        JSONArray audioTimeArray = new JSONArray();
        JSONObject audioObj = null;
        // The "audioTime" key is added only when at least one audio is attached, so with no audio
        // the server gets "{}". Each entry maps an audio URL to its duration as a string, e.g.
        // {"audioTime":[{"<url>":"12"}]}.
        if (chat.noteAnnexList != null && chat.noteAnnexList.noteAudioUrl != null && chat.noteAnnexList.noteAudioUrl.size() > 0) {
            for (int i = 0; i < chat.noteAnnexList.noteAudioUrl.size(); i++) {
                audioObj = new JSONObject();
                try {
                    audioObj.put(chat.noteAnnexList.noteAudioUrl.get(i).urlHttp,
                        chat.noteAnnexList.noteAudioUrl.get(i).audioTime + "");
                    audioTimeArray.put(audioObj);
                } catch (Exception e) {
                    LogUtils.logInfo(getClass(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
                    MobclickAgent.reportError(getApplicationContext(),
                        "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
                }
            }
            try {
                audioTimeObj.put("audioTime", audioTimeArray);
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(),
                    "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
            }
        }
        // Only the first attached file's id is sent. With no files this stays an empty string.
        String fileIdstr = "";
        if (chat.noteAnnexList != null) {
            if (chat.noteAnnexList.noteFileUrl != null && chat.noteAnnexList.noteFileUrl.size() > 0) {
                fileIdstr = chat.noteAnnexList.noteFileUrl.get(0).fileId + "";
            }
        }

        CommentSubmitter commentSubmitter = new CommentSubmitter(getApplicationContext());
        // Timestamps are Unix seconds truncated to int, e.g. 1700000000123 ms becomes 1700000000.
        commentSubmitter.submitComment(schoolId, accessToken, student.studentId,
            (int) (System.currentTimeMillis() / 1000l), chat.appTime, chat.noteText,
            deviceInfoHelper.getVersionName(this), student.classId, 0, anonymous, audioTimeObj.toString(),
            chat.noteAnnexList.msgImgUrl, chat.noteAnnexList.noteAudioUrl, pendingVideo, fileIdstr,
            teacherName, teacherPhone, new CommentSubmitter.CommentCallback() {
                @Override
                public void onStart() {
                    if (!isDraft) {
                        // The chat is registered under its appTime so that the failure branches in
                        // onResponse can find it and mark it. A second chat with the same appTime
                        // replaces the first.
                        chatsById.put(Long.valueOf(chat.appTime), chat);
                        getChatMessages(PrivateChatActivity.this).add(chat);
                        getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                        // The short delay lets the list lay out the new row before scrolling to
                        // the end.
                        getHandler(PrivateChatActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMessageListView(PrivateChatActivity.this).getRefreshableView().setSelection(
                                    getMessageAdapter(PrivateChatActivity.this).getCount());
                            }
                        }, 50);
                        if (getChatMessages(PrivateChatActivity.this) != null
                            && getChatMessages(PrivateChatActivity.this).size() > 0) {
                            getAttachButton(PrivateChatActivity.this).setVisibility(View.GONE);
                        } else {
                            getAttachButton(PrivateChatActivity.this).setVisibility(View.VISIBLE);
                        }
                        // The input is cleared only when the sent text was non-empty.
                        if (!chat.noteText.equals("")) {
                            getMessageInput(PrivateChatActivity.this).setText("");
                        }
                        // Pending images, audio and video are cleared as soon as sending starts,
                        // so the next message starts with no attachments.
                        setImageFiles(PrivateChatActivity.this, new ArrayList<>());
                        setAudioFiles(PrivateChatActivity.this, new ArrayList<AudioFile>());
                        setPendingVideo(PrivateChatActivity.this, null);
                    }
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.logInfo(getClass(), "发送消息: " + response);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // optInt returns 0 when the key is missing, so a response with no
                        // "responseStatus" takes the success path.
                        int responseStatus = responseObj.optInt("responseStatus");
                        if (responseStatus == 0) {
                            JSONObject responseData = responseObj.optJSONObject("responseData");
                            if (responseData != null) {
                                handleNoteSent(PrivateChatActivity.this, responseData);
                            } else {
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.send_failed));
                                // Every failure path does the same three things: it writes
                                // send_status 2 to the database, sets the same status on the
                                // in-memory chat found by appTime, and redraws the list.
                                ContentValues values = new ContentValues();
                                values.put("send_status", 2);
                                new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this),
                                    0, getCurrentStudent(PrivateChatActivity.this).studentId, values, chat.appTime);
                                chatsById.get(Long.valueOf(chat.appTime)).sendStatus = 2;
                                getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                            }
                        } else {
                            String errorMessage = ResponseUtil.getErrorMessage(responseObj);
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), errorMessage);
                            ContentValues values = new ContentValues();
                            values.put("send_status", 2);
                            new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this), 0,
                                getCurrentStudent(PrivateChatActivity.this).studentId, values, chat.appTime);
                            chatsById.get(Long.valueOf(chat.appTime)).sendStatus = 2;
                            getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                            getResources().getString(R.string.send_failed));
                        ContentValues values = new ContentValues();
                        values.put("send_status", 2);
                        new PrivateChatDao(getApplicationContext()).update(getUserId(PrivateChatActivity.this), 0,
                            getCurrentStudent(PrivateChatActivity.this).studentId, values, chat.appTime);
                        chatsById.get(Long.valueOf(chat.appTime)).sendStatus = 2;
                        getMessageAdapter(PrivateChatActivity.this).notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish() {
                    setImageFiles(PrivateChatActivity.this, new ArrayList<>());
                    setAudioFiles(PrivateChatActivity.this, new ArrayList<AudioFile>());
                    setPendingVideo(PrivateChatActivity.this, null);
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                        getResources().getString(R.string.no_network));
                }
            });
    }

    static Bitmap getBitmap2(PrivateChatActivity activity) {
        return activity.bitmap;
    }

    static void updateRecordTime(PrivateChatActivity activity, int position) {
        activity.requestMessages(position);
    }

    static Handler getHandler(PrivateChatActivity activity) {
        return activity.countdownHandler;
    }

    static void showMessages(PrivateChatActivity activity, int from, int to, ArrayList list, int source) {
        activity.loadMessages(from, to, list, source);
    }

    private void uploadCallLog(int callType) {
        TeacherControlSender controlSender = new TeacherControlSender(getApplicationContext());
        // The call is logged with the student's stored parent number and the current time in Unix
        // seconds.
        controlSender.sendTeacherControl("" + student.studentId, schoolId, accessToken,
            deviceInfoHelper.getVersionName(this), callType, student.parentNumber,
            (int) (System.currentTimeMillis() / 1000l), student.classId + "",
            new TeacherControlSender.Callback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String message) {
                    LogUtils.logInfo(getClass(), message);

                }

                @Override
                public void onComplete() {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                        getResources().getString(R.string.no_network));
                }
            });

    }

    static int getPageCount(PrivateChatActivity activity) {
        return activity.avatarSizePx;
    }

    static void showMessageOptions(PrivateChatActivity activity, Context context, int position, PrivateChat privateMsg) {
        activity.updateLeaveStatus(context, position, privateMsg);
    }

    /** 拨打电话提示框 */
    private void showCallParentDialog(final String p1) {

        ParentRelationDao relationDao = new ParentRelationDao(getApplicationContext());
        final ArrayList<ParentRelationship> relationList = relationDao.queryRelationsByStudent(schoolId,
            student.classId, student.studentId);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(), R.layout.dialog_call_parent, null);
        final TextView tv_p1 = (TextView) view.findViewById(R.id.tv_p1);
        final TextView tv_line2 = (TextView) view.findViewById(R.id.tv_line2);
        final TextView tv_p2 = (TextView) view.findViewById(R.id.tv_p2);
        final TextView tv_line3 = (TextView) view.findViewById(R.id.tv_line3);
        final TextView tv_p3 = (TextView) view.findViewById(R.id.tv_p3);

        // With no stored relations, the single row shows p1 under the student's name. Otherwise
        // row one shows the first relation.
        if (relationList.size() == 0) {
            tv_p1.setText(student.studentName + getResources().getString(R.string.parent) + "： "
                    + PhoneFormatter.formatPhoneDisplay(getApplicationContext(), p1, false));
            // deviceId starts as the first row's number, so it has a value even if the user taps
            // no row.
            deviceId = p1;
        }
        if (relationList.size() > 0) {
            tv_p1.setText(relationList.get(0).studentName
                    + NoticeMessages.possessiveSuffixName(getApplicationContext(), relationList.get(0).guardianStatu) + "： "
                    + PhoneFormatter.formatPhoneDisplay(getApplicationContext(),
                        relationList.get(0).parentNumber, false));
            deviceId = relationList.get(0).parentNumber;
        }
        tv_p1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a row picks its number and highlights that row while un-highlighting the
                // other two. Only one row appears selected at a time.
                if (relationList.size() == 0) {
                    setPeerName(PrivateChatActivity.this, p1);
                } else {
                    setPeerName(PrivateChatActivity.this, relationList.get(0).parentNumber);
                }
                tv_p1.setBackgroundColor(Color.parseColor("#f1f1f8"));
                tv_p2.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_p3.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
        // At most three relations are shown. Rows two and three, with their divider lines, are
        // made visible only when enough relations exist.
        if (relationList.size() > 1) {
            tv_line2.setVisibility(View.VISIBLE);
            tv_p2.setVisibility(View.VISIBLE);
            tv_p2.setText(relationList.get(1).studentName
                    + NoticeMessages.possessiveSuffixName(getApplicationContext(), relationList.get(1).guardianStatu) + "： "
                    + PhoneFormatter.formatPhoneDisplay(getApplicationContext(),
                        relationList.get(1).parentNumber, false));
            tv_p2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setPeerName(PrivateChatActivity.this, relationList.get(1).parentNumber);
                    tv_p2.setBackgroundColor(Color.parseColor("#f1f1f8"));
                    tv_p1.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv_p3.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            });
        }
        if (relationList.size() > 2) {
            tv_line3.setVisibility(View.VISIBLE);
            tv_p3.setVisibility(View.VISIBLE);
            tv_p3.setText(relationList.get(2).studentName
                    + NoticeMessages.possessiveSuffixName(getApplicationContext(), relationList.get(2).guardianStatu) + "： "
                    + PhoneFormatter.formatPhoneDisplay(getApplicationContext(),
                        relationList.get(2).parentNumber, false));
            tv_p3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setPeerName(PrivateChatActivity.this, relationList.get(2).parentNumber);
                    tv_p3.setBackgroundColor(Color.parseColor("#f1f1f8"));
                    tv_p1.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv_p2.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            });
        }

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Confirming does not dial. It requests the CALL_PHONE permission with request
                // code 35.
                requestPermissions(new String[]{PermissionConstants.CALL_PHONE}, 35,
                    getResources().getString(R.string.permission_call));
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The content view is set after show() because an AlertDialog builds its own content while
        // it is shown, and that would replace a view set earlier.
        dialog.getWindow().setContentView(view);
    }

    static int getPageSize(PrivateChatActivity activity) {
        return activity.pageSize;
    }

    static void dialPhone(PrivateChatActivity activity, String number) {
        activity.loadPickedImage(number);
    }

    /** 删除确认对话框 */
    private void showDeleteConfirmDialog(String message, final int message1, final int position) {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        tv_content.setText(message);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancle);
        cancel.setText(getResources().getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        ok.setText(getResources().getString(R.string.delete));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the delete runs, using the message id and list
                // position captured when the dialog opened.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                updateProgress(PrivateChatActivity.this, message1, position);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The content is set after show() for the same reason as in the call dialog.
        dialog.getWindow().setContentView(view);
    }

    static ImageCompressor getDatabaseHelper(PrivateChatActivity activity) {
        return activity.databaseHelper;
    }

    static void showMessageMenu(PrivateChatActivity activity, int position, boolean isSelf, String message) {
        activity.showMessageMenu(position, isSelf, message);
    }

}
