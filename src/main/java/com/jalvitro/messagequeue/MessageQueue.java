/*
 * Runs prompts and screen jumps one after another so that at most one blocking dialog is up at a
 * time. enqueue appends a type and its parameter to two parallel lists, keeping one entry per
 * type, and processQueue takes entries from the front and dispatches them on the topmost Activity
 * of BaseApplication.activityStack. Handlers that show a blocking dialog set the static
 * dialogShowing flag; while it is set, processQueue reposts itself to BaseApplication.mainHandler
 * every 5 s and sets waitingForDelay. onAuditDismissed clears the flag and resumes processing
 * unless a delayed retry is already posted. The audit flow steps through a JSONArray of applicants
 * in one reused dialog and submits each decision through ClassAuditApi.
 */
package com.jalvitro.messagequeue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.activity.AddFriendAutomaticallyActivity;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.activity.FocusThePublicNumberActivity;
import com.jalvitro.activity.JoinClassAutomaticallyActivity;
import com.jalvitro.bean.CheckClientVersionBean;
import com.jalvitro.getdata.ClassAuditApi;
import com.jalvitro.util.ShareDialogHelper;
import com.jalvitro.util.SchoolLocator;
import com.jalvitro.utils.DialogHelper;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.VersionUpdateUtils;

import app.notice.NoticeMessages;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息队列，按顺序逐条处理需要弹窗或跳转的消息
 */
public class MessageQueue {
    /**
     * Eagerly created singleton. The flags below are static, but only this instance reads and
     * writes them.
     */
    private static MessageQueue INSTANCE = new MessageQueue();
    /**
     * Set by the audit dialog, holdWhileShowing, the public-account screen and markDialogShowing.
     * Cleared by onAuditDismissed and clear.
     */
    private static boolean dialogShowing = false; //正在显示弹窗的标志
    /**
     * True while a delayed processQueue is posted. enqueue and onAuditDismissed skip immediate
     * processing while it is set, so the next message waits for that timer.
     */
    private static boolean waitingForDelay = false; //已经被安排定时操作的标志（默认每5s做一次定时检查）
    private AndroidUtils imageHelper = new AndroidUtils();
    private ImageCompressor bitmapHelper = new ImageCompressor();
    /**
     * Runs parallel to messageData: index i there is the parameter of the type at index i here, so
     * every add and remove must touch both lists.
     */
    private ArrayList<MessageType> messageTypes = new ArrayList<>();
    private ArrayList<Object> messageData = new ArrayList<>();

    /**
     * Created lazily by the first LOCATION_SEARCH message and reused by LOCATION_SHOW.
     */
    private SchoolLocator schoolLocator;
    /**
     * Holds the applicants of the AUDIT message being shown. The click handlers compare against
     * its length to decide when to close.
     */
    private JSONArray auditList;
    /**
     * Built on first show and set back to null by its dismiss listener, so each AUDIT message gets
     * a dialog bound to the Activity current at that time.
     */
    private AlertDialog auditDialog;
    private View dialogView;
    /**
     * Looked up once per inflation of dialogView and refilled for each applicant.
     */
    private TextView identityText, nameText, phoneText, refuseButton, agreeButton;
    private ImageView headerImage;

    private MessageQueue() {
    }

    /**
     * 提交审核结果
     */
    private void sendAuditRequest(final Activity activity, int classId, final String userId, final int audit, final String receiverName) {
        // The timestamp is whole seconds since the epoch. audit is 1 for agree and 2 for refuse,
        // as passed by the two buttons.
        new ClassAuditApi(activity).examineClassApply(classId, imageHelper.getVersionName(activity), userId, (int) (System.currentTimeMillis() / 1000), audit, new ClassAuditApi.ClassAuditCallback() {
            @Override
            public void onStart() {
                // Shows the outcome text to the reviewer as soon as the request starts.
                ShareNotifier.getInstance().showShortToast(activity, NoticeMessages.approvalResultText(activity, receiverName, audit));
            }

            @Override
            public void onResponse(String o) {
                if (o == null) return;
                LogUtils.logInfo(getClass(), "审核结果: " + o.toString());

            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(activity, activity.getResources().getString(R.string.no_network));
            }
        });
    }

    public static MessageQueue getInstance() {
        return INSTANCE;
    }

    /**
     * 队列轮询操作
     */
    private synchronized void processQueue() {
        if (BaseApplication.activityStack.size() == 0) { //堆栈中还没有页面
            return;
        }
        // The last element of activityStack is treated as the visible page and used as the context
        // for every dialog and intent below.
        final Activity activity = BaseApplication.activityStack.get(BaseApplication.activityStack.size() - 1); //获取堆栈末尾的Activity
        if (messageTypes.size() > 0) { //判断消息队列中是否有消息需要处理
            if (!dialogShowing) { //如果没有弹窗弹出
                // Both lists are dequeued together so each type stays paired with its parameter.
                MessageType type = messageTypes.remove(0); //出队
                Object params = messageData.remove(0);
                if (type == MessageType.LOCATION_SEARCH) {
                    startLocationSearch(activity); //执行定位搜索功能
                    LogUtils.logInfo(getClass(), "正在执行-位置搜索............");
                } else if (type == MessageType.LOCATION_SHOW) {
                    // Relies on the schoolLocator created by an earlier LOCATION_SEARCH message.
                    schoolLocator.showSchoolDialog(activity); //显示学校列表
                    LogUtils.logInfo(getClass(), "正在执行-位置显示............");
                } else if (type == MessageType.AUDIT) {
                    try { //弹窗显示
                        // A parameter that is not a JSONArray throws here, and the catch only logs
                        // it. The message has already been removed from the queue either way.
                        auditList = (JSONArray) params;
                        showAuditDialog(activity, 0); //显示第0个人的弹窗
                        LogUtils.logInfo(getClass(), "正在执行-审核消息..............");
                    } catch (Exception e) {
                        LogUtils.logInfo(getClass(), "审核消息异常.............." + e.getMessage());
                    }
                } else if (type == MessageType.VERSION_UPDATE) {
                    // params must be the CheckClientVersionBean given to enqueue. If the helper
                    // returns a null dialog, the queue is not held.
                    holdWhileShowing(VersionUpdateUtils.showUpdateDialog((CheckClientVersionBean) params, activity)); //显示版本升级弹窗
                    LogUtils.logInfo(getClass(), "正在执行-版本升级..............");
                } else if (type == MessageType.SHARE_APP) {
                    holdWhileShowing(ShareDialogHelper.getInstance().showShareDialog(activity)); //应用推荐
                    LogUtils.logInfo(getClass(), "正在执行-应用推荐..............");
                } else if (type == MessageType.WX_AUTH) {
                    DialogHelper dialogHelper = new DialogHelper();
                    holdWhileShowing(dialogHelper.showBindWxDialog(activity));//微信授权
                    LogUtils.logInfo(getClass(), "正在执行-微信授权..............");
                } else if (type == MessageType.FOCUS_PUBLIC_NUMBER) {
                    Intent intent = new Intent(activity, FocusThePublicNumberActivity.class);
                    intent.putExtra("url", (String) params);
                    activity.startActivity(intent);
                    dialogShowing = true; // the screen lets the queue go on as it closes
                    LogUtils.logInfo(getClass(), "正在执行-关注公众号..............");
                } else if (type == MessageType.TEACHER_JOIN) {
                    Intent intent = new Intent(activity, JoinClassAutomaticallyActivity.class);
                    // TEACHER_JOIN and ADD_FRIEND pass a String[] through and do not set
                    // dialogShowing, so the next message is handled at once.
                    intent.putExtra("args", (String[]) params);
                    activity.startActivity(intent);
                    LogUtils.logInfo(getClass(), "正在执行-教师加入..............");
                } else if (type == MessageType.ADD_FRIEND) {
                    Intent intent = new Intent(activity, AddFriendAutomaticallyActivity.class);
                    intent.putExtra("args", (String[]) params);
                    activity.startActivity(intent);
                    LogUtils.logInfo(getClass(), "正在执行-好友申请..............");
                } else if (type == MessageType.NOTIFY_PERMISSION) {
                    DialogHelper dialogHelper = new DialogHelper();
                    // This dialog, like the FORWARD_URL dialog below, is not passed to
                    // holdWhileShowing, so the queue moves on while it is open.
                    dialogHelper.showNotificationDialog(activity);
                    LogUtils.logInfo(getClass(), "正在执行-打开通知权限..............");
                } else if (type == MessageType.FORWARD_URL) {
                    JSONObject json = (JSONObject) params;
                    // optInt and optString return 0 and an empty string for missing keys instead
                    // of throwing.
                    int newcrawlId = json.optInt("newcrawlId");
                    String shareTitle = json.optString("title");
                    String sub_title = json.optString("shorttitle");
                    String img = json.optString("img");
                    String url = json.optString("url");
                    ShareDialogHelper.getInstance().showSendUrlDialog(activity, newcrawlId, shareTitle, sub_title, img, url); //转发链接
                    LogUtils.logInfo(getClass(), "正在执行-转发链接..............");
                } else {
                    LogUtils.logInfo(getClass(), "其他消息..............");
                }

                // The recursion dequeues the next message at once unless dialogShowing was set:
                // the audit, update, share and WeChat dialogs and the public-account screen set it
                // until they are gone.
                if (messageTypes.size() == 0) {
                    waitingForDelay = false; //执行完毕后当前队列没有消息，清除定时标记
                } else {
                    // Each call removes one entry, and enqueue keeps at most one entry per type,
                    // so the recursion depth is at most the number of MessageType values.
                    processQueue(); //执行完毕后当前队列还有消息等待处理，继续递归
                }
            } else { //若已有弹窗在显示
                // Stays true until a later pass finds the queue empty, which keeps enqueue and
                // onAuditDismissed from starting a second timer chain.
                waitingForDelay = true; //标记为已计划

                // After 5000 ms the retry checks the flag again. If a dialog is still up, it posts
                // itself once more, so a single polling chain runs until the dialog is gone.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processQueue();
                    }
                }, 5000);

                LogUtils.logInfo(getClass(), "有消息在显示..............");
            }
        } else { //队列中没有消息了
            waitingForDelay = false;
            LogUtils.logInfo(getClass(), "队列中没有消息..............");
        }
    }

    /**
     * 显示账户审核弹窗
     */
    private void showAuditDialog(final Activity activity, final int index) {
        // Covers both an AUDIT message with an empty array and a list already cleared.
        if (auditList == null || auditList.length() == 0) {
            return;
        }
        // On later indexes the dialog already exists, so only its content is refilled.
        if (auditDialog == null) {
            auditDialog = new AlertDialog.Builder(activity).create();
            auditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dropping both references makes the next AUDIT message inflate a fresh layout
                    // and dialog for its own Activity. The queue is then released.
                    dialogView = null; //清空弹窗布局
                    auditDialog = null;
                    onAuditDismissed(); //弹窗消失
                }
            });
        }
        if (dialogView == null) {
            dialogView = View.inflate(activity, R.layout.dialog_apply_join_class, null);
            identityText = dialogView.findViewById(R.id.tv_identity);
            nameText = dialogView.findViewById(R.id.tv_name);
            phoneText = dialogView.findViewById(R.id.tv_phone);
            headerImage = dialogView.findViewById(R.id.iv_header);
            refuseButton = dialogView.findViewById(R.id.tv_refuse);
            agreeButton = dialogView.findViewById(R.id.tv_agree);
        }
        // Each click advances only while index is below length - 1, so index stays inside the
        // array.
        final JSONObject item = auditList.optJSONObject(index);
        NoticeMessages.showJoinClassApplication(activity, identityText, item.optInt("userType"));
        if (item.optString("userName") != null) {
            nameText.setText(item.optString("userName"));
        } else {
            nameText.setText("");
        }
        if (item.optString("userPhoneNumber") != null) {
            phoneText.setText(PhoneFormatter.formatPhoneDisplay(activity, item.optString("userPhoneNumber"), false));
        } else {
            phoneText.setText("");
        }
        if (item.optString("userImg") != null && !item.optString("userImg").equals("")) {
            // The tag records which applicant the view shows. loadHeaderImage compares against it
            // when the avatar arrives.
            headerImage.setTag(index); //标识
            loadHeaderImage(activity, item.optString("userImg"), headerImage, index);
        } else {
            // The tag is set here too, so an avatar still loading for an earlier applicant is not
            // drawn over this one.
            headerImage.setTag(index); //标识
            headerImage.setImageBitmap(null);
        }

        // userType 1 gets the green button style. Any other value, including a missing key read as
        // 0, gets blue.
        if (item.optInt("userType") == 1) {
            refuseButton.setBackgroundResource(R.drawable.bg_btn_greenboundary_whitebackground);
            refuseButton.setTextColor(Color.parseColor("#26c972"));
            agreeButton.setBackgroundResource(R.drawable.selector_green_corner_5dp);
        } else {
            refuseButton.setBackgroundResource(R.drawable.bg_btn_blueboundary_whitebackground);
            refuseButton.setTextColor(Color.parseColor("#3576cf"));
            agreeButton.setBackgroundResource(R.drawable.bg_btn_blue);
        }

        refuseButton.setOnClickListener(new View.OnClickListener() { //拒绝
            @Override
            public void onClick(View v) {
                // Only the last applicant's click dismisses the dialog, which releases the queue;
                // earlier clicks rebind the same views to the next applicant. With three
                // applicants, clicks at indexes 0 and 1 advance and the click at index 2 closes.
                // The request still uses item, which was captured for this index before the view
                // moved on.
                if (index == auditList.length() - 1) { //若是最后一条数据，关闭弹窗
                    auditDialog.dismiss();
                } else { //若还有下条消息，显示下一个人
                    showAuditDialog(activity, index + 1);
                }
                //提交审核结果
                sendAuditRequest(activity, item.optInt("classId"), item.optString("class_audit_id"), 2, item.optString("userName"));
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() { //同意
            @Override
            public void onClick(View v) {
                if (index == auditList.length() - 1) {
                    auditDialog.dismiss();
                } else {
                    showAuditDialog(activity, index + 1);
                }
                //提交审核结果
                sendAuditRequest(activity, item.optInt("classId"), item.optString("class_audit_id"), 1, item.optString("userName"));
            }
        });

        // Shows the dialog only on the first applicant. For later indexes it is already showing,
        // and only the views change.
        if (!auditDialog.isShowing() && dialogView != null) {
            // Back cancels and dismisses the dialog, which also releases the queue. Taps outside
            // it are ignored.
            auditDialog.setCancelable(true);
            auditDialog.setCanceledOnTouchOutside(false);
            auditDialog.show();
            // The inflated layout replaces the content of the otherwise empty AlertDialog.
            auditDialog.getWindow().setContentView(dialogView);
            // Holds the rest of the queue until the dismiss listener above runs.
            dialogShowing = true;
        }
    }


    /**
     * Holds the next message until this dialog is gone, so that one dialog shows at a time.
     */
    private void holdWhileShowing(Dialog dialog) {
        if (dialog != null) {
            dialogShowing = true;
            // Replaces any dismiss listener the helper had set, so every dismissal of this dialog
            // goes to onAuditDismissed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onAuditDismissed();
                }
            });
        }
    }

    /**
     * 加载头像
     */
    private void loadHeaderImage(final Context context, String avatar, final ImageView imageView, final int position) {
        // The callback may arrive after the dialog has moved to another applicant, hence the tag
        // check below.
        new FileDownloader().loadAvatar(avatar, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(final String path) {
                File file = new File(path);
                if (file.exists()) { //文件有效
                    // The avatar is scaled to a 50 dp square, then cut into a circle of the same
                    // size.
                    int sideSize = imageHelper.dpToPx(context, 50.0F);
                    // A mismatch means the view now shows another applicant, so the image is
                    // dropped. For example, an avatar for index 0 that arrives after a click moved
                    // to index 1 sees tag 1 and is skipped.
                    if (position == (int) imageView.getTag()) { //检查图片与标签是否吻合
                        Bitmap bitmap = bitmapHelper.scaleBitmap(BitmapFactory.decodeFile(path), sideSize, sideSize); //进行图片缩放
                        bitmap = imageHelper.toCircleBitmap(bitmap, sideSize); //制作成圆形图片
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    /**
     * 开启定位搜索功能
     */
    private void startLocationSearch(Activity activity) {
        if (schoolLocator == null) {
            schoolLocator = new SchoolLocator(BaseApplication.applicationContext, activity);
        }
        // Each LOCATION_SEARCH restarts locating on the same locator, which keeps the Activity it
        // was created with on the first call.
        schoolLocator.startLocating();
    }

    /**
     * 将消息加入队列，同一类型的消息只保留一条
     */
    public void enqueue(MessageType type, Object params) {
        synchronized (this) {
            // A second message of a type that is still waiting is dropped together with its
            // parameter, so the first parameter wins. Once that type has been dequeued, it can be
            // queued again.
            if (!messageTypes.contains(type)) { //如果队列中没有这类消息
                messageTypes.add(type); //进队
                messageData.add(params);
                LogUtils.logInfo(getClass(), type.name() + " 进入消息队列.....当前队列共有 " + messageTypes.size() + " 条消息");
            } else {
                LogUtils.logInfo(getClass(), "重复消息............" + type.name());
            }
        }
        // Called after the lock is released; processQueue takes the same monitor itself.
        if (!waitingForDelay) { //如果没有定时器在运行
            processQueue(); //立即进行一次队列轮询
        }
    }

    /**
     * 清空消息队列
     */
    public void clear() {
        // The flags are reset as well, but a dialog already up and a retry already posted to
        // mainHandler are left in place.
        messageTypes.clear();
        messageData.clear();
        dialogShowing = false;
        waitingForDelay = false;
    }

    /**
     * 审核消息弹窗消失后即采取下一步操作
     */
    public void onAuditDismissed() {
        // The release point for every hold, not only the audit dialog: the audit dismiss listener
        // and holdWhileShowing both call it.
        dialogShowing = false;
        if (!waitingForDelay) { //当没有定时器在等待时立即进行队列轮询
            processQueue();
        }
    }

    /**
     * 标记弹窗显示
     */
    public void markDialogShowing() {
        // Lets outside code hold the queue. It stays held until onAuditDismissed or clear runs.
        dialogShowing = true;
    }

    /**
     * 消息类型
     */
    public static enum MessageType {
        /**
         * Each value is in the queue at most once. params are JSONArray for AUDIT,
         * CheckClientVersionBean for VERSION_UPDATE, String for FOCUS_PUBLIC_NUMBER, String[] for
         * TEACHER_JOIN and ADD_FRIEND, and JSONObject for FORWARD_URL; the other types ignore
         * them.
         */
        LOCATION_SEARCH, //自动定位
        LOCATION_SHOW, //学校列表显示
        AUDIT, //账户审核
        VERSION_UPDATE, //版本升级
        SHARE_APP, //应用推荐
        WX_AUTH, //微信授权
        FOCUS_PUBLIC_NUMBER, //公众号链接
        NOTIFY_PERMISSION, //打开通知权限
        FORWARD_URL, //转发链接
        TEACHER_JOIN, //教师自动加入班级
        ADD_FRIEND, //好友申请自动添加
    }
}
