package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ApplyingAddFriend;
import constants.PermissionConstants;
import app.notice.NoticeMessages;
import com.jalvitro.getdata.FriendAuditApi;
import com.jalvitro.getdata.FriendDeleteRequest;
import com.jalvitro.getdata.FriendInfoFetcher;
import com.jalvitro.getdata.FriendNicknameUpdater;
import com.jalvitro.getdata.FriendRequestSender;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherMessageSender;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 申请添加好友教师
 */
public class ApplyingAddFriendActivity extends BaseActivity implements View.OnClickListener {
    private ApplyingAddFriend friendInfo;// 好友信息

    private ImageView headerImage;// 头像
    private TextView teacherNameView;// 教师名
    private TextView teacherPhoneView;// 教师手机号
    private RelativeLayout repayLayout;// 描述语
    private TextView reply1View;// 回复1
    private TextView reply2View;// 回复2
    private TextView reply3View;// 回复3
    private TextView replyView;// 立即回复
    private RelativeLayout remarksLayout; // 备注布局
    private TextView remarksView; // 备注
    private LinearLayout ownClassLayout; // 自己班级布局
    private MyListView classListView;// 班级列表
    private RelativeLayout openMoreLayout;// 展开更多布局
    private TextView openMoreView; // 展开更多
    private TextView schoolNameView;// 学校名称
    private TextView agreeJoinView;// 同意加入
    private TextView refuseJoinView;// 拒绝加入
    private TextView addFriendView;// 添加好友
    private TextView ignoreView;// 忽略
    private ClassListAdapter classAdapter;// 班级适配器

    private AndroidUtils displayHelper = new AndroidUtils(); // 设备信息辅助接口
    private ImageCompressor bitmapTransformer = new ImageCompressor();// 位图工具类
    private FileDownloader imageLoader = new FileDownloader();// 文件下载器
    private int avatarSize;// 头像大小
    private int avatarPadding; // 头像边界宽度
    private boolean openMoreExpanded = false; // 展开更多是否展开

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_applying_add_friend_teacher);
        findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.friend_request));
        headerImage = (ImageView) findViewById(R.id.iv_header);
        teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
        teacherPhoneView = (TextView) findViewById(R.id.tv_teacher_phone);
        repayLayout = (RelativeLayout) findViewById(R.id.rl_repay);
        reply1View = (TextView) findViewById(R.id.tv_reply1);
        reply2View = (TextView) findViewById(R.id.tv_reply2);
        reply3View = (TextView) findViewById(R.id.tv_reply3);
        replyView = (TextView) findViewById(R.id.tv_reply);
        replyView.setOnClickListener(this);
        remarksLayout = (RelativeLayout) findViewById(R.id.rl_remarks);
        remarksLayout.setOnClickListener(this);
        remarksView = (TextView) findViewById(R.id.tv_remarks);
        ownClassLayout = (LinearLayout) findViewById(R.id.ll_own_class);
        classListView = (MyListView) findViewById(R.id.lv_classes);
        openMoreLayout = (RelativeLayout) findViewById(R.id.rl_open_more);
        openMoreLayout.setOnClickListener(this);
        openMoreView = (TextView) findViewById(R.id.tv_open_more);
        schoolNameView = (TextView) findViewById(R.id.tv_school_name);
        agreeJoinView = (TextView) findViewById(R.id.tv_agree_join);
        agreeJoinView.setOnClickListener(this);
        refuseJoinView = (TextView) findViewById(R.id.tv_refuse_join);
        refuseJoinView.setOnClickListener(this);
        addFriendView = (TextView) findViewById(R.id.tv_add);
        addFriendView.setOnClickListener(this);
        ignoreView = (TextView) findViewById(R.id.tv_ignore);
        ignoreView.setOnClickListener(this);
        // Both sizes must be set before loadFriendFromIntent, because binding starts the avatar
        // load and its callback scales to these values.
        avatarPadding = displayHelper.dpToPx(this, 6.0F);
        avatarSize = displayHelper.dpToPx(this, 60.0F);
        loadFriendFromIntent();

    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "ApplyingAddFriendActivity");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Reply opens its dialog at once, without the 50 ms delay the other actions use.
            case R.id.tv_reply:// 立即回复
                showAddFriendDialog(false);
                break;
            case R.id.tv_add:// 添加好友
                // The click actions below run 50 ms later on the main handler, not inside the
                // click itself. friendInfo is read when the runnable runs.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAddFriendDialog(true);
                    }
                }, 50);
                break;
            case R.id.tv_ignore:// 忽略
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ignoreFriend(friendInfo.userId, friendInfo.userType);
                    }
                }, 50);
                break;
            case R.id.tv_agree_join:// 同意加入
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Audit type "1" approves the request and "2" rejects it, as the
                        // auditFriend doc says.
                        auditFriend(friendInfo.userId, friendInfo.userType, "1");
                    }
                }, 50);
                break;
            case R.id.tv_refuse_join:// 拒绝加入
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        auditFriend(friendInfo.userId, friendInfo.userType, "2");
                    }
                }, 50);
                break;
            case R.id.rl_open_more:// 展开更多
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Drawable arrow;
                        // The arrow and label are picked from the state before the flip, which
                        // happens just below.
                        if (openMoreExpanded) {
                            arrow = getResources().getDrawable(R.drawable.icon_down_small);
                            openMoreView.setText(getResources().getString(R.string.open_more));
                        } else {
                            openMoreView.setText(getResources().getString(R.string.close_more));
                            arrow = getResources().getDrawable(R.drawable.icon_up_small);
                        }
                        // setCompoundDrawables draws nothing unless the drawable already has
                        // bounds, so the bounds come from its minimum size.
                        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                        openMoreView.setCompoundDrawables(arrow, null, null, null);
                        openMoreExpanded = !openMoreExpanded;
                        // getCount reads openMoreExpanded, so the flag must flip before the list
                        // is refreshed.
                        classAdapter.notifyDataSetChanged();
                    }
                }, 50);
                break;
            case R.id.rl_remarks:// 备注
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRemarksDialog();
                    }
                }, 50);
                break;
        }
    }

    /**
     * 加载好友数据
     */
    private void loadFriendInfo(String userId, String userType) {
        FriendInfoFetcher fetcher = new FriendInfoFetcher();
        String systemVersion = displayHelper.getVersionName(this);
        // The timestamp is in seconds, narrowed to int. For example, 1,700,000,000 fits, since the
        // int limit is 2,147,483,647.
        long timestamp = System.currentTimeMillis() / 1000;
        fetcher.fetchFriendInfo(this, userId, userType, systemVersion, ( int ) timestamp, new FriendInfoFetcher.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String result) {
                // The server reply is parsed in this callback. Only responseStatus 0 with data
                // that Gson can parse replaces friendInfo and rebinds the views.
                LogUtils.logInfo(getClass(), "获取好友信息回调:" + result);
                try {
                    JSONObject response = new JSONObject(result);
                    int responseStatus = response.optInt("responseStatus");
                    if (responseStatus == 0) {
                        JSONObject data = response.optJSONObject("responseData");
                        Gson gson = new Gson();
                        // A null or malformed responseData throws here, and the catch below
                        // ignores it, leaving the screen as it was.
                        friendInfo = gson.fromJson(data.toString(), new TypeToken<ApplyingAddFriend>() {
                        }.getType());
                        if (friendInfo != null) {
                            bindFriendData();
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onComplete() {
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });

    }

    /**
     * 绑定好友数据
     */
    private void bindFriendData() {
        // Status "4" hides the agree and refuse buttons. The status field must be non-null here.
        if (friendInfo.status.equals("4")) {
            agreeJoinView.setVisibility(View.GONE);
            refuseJoinView.setVisibility(View.GONE);
        }
        // 头像
        if (friendInfo.userImg != null && !friendInfo.userImg.equals("")) {
            // The URL is stored as the tag before loading starts, so the load callback can tell
            // whether this view still wants this image.
            headerImage.setTag(friendInfo.userImg);
            loadUserImage(friendInfo.userImg, headerImage);
        }
        // 教师名
        if (friendInfo.userName != null) {
            teacherNameView.setText(friendInfo.userName);
        }
        // 教师手机号
        if (friendInfo.userPhone != null) {
            teacherPhoneView.setText(PhoneFormatter.formatPhoneDisplay(this, friendInfo.userPhone, false));
        }

        // 备注
        if (friendInfo.nickName != null) {
            remarksView.setText(friendInfo.nickName);
        }
        // 学校名称
        if (friendInfo.schoolName != null) {
            schoolNameView.setText(friendInfo.schoolName);
        }
        // 班级信息
        if (friendInfo.classArray != null && friendInfo.classArray.size() > 0) {
            classAdapter = new ClassListAdapter();
            classListView.setAdapter(classAdapter);
            ownClassLayout.setVisibility(View.VISIBLE);
            if (friendInfo.classArray.size() > 1) {
                openMoreLayout.setVisibility(View.VISIBLE);
            }
        }

        if (null != friendInfo.teacherMessageArray && friendInfo.teacherMessageArray.size() != 0) {
            if (friendInfo.teacherMessageArray.size() > 2) {
                // Shows the last three messages, oldest first. For example, with 5 messages,
                // indices 2, 3 and 4 go to reply1, reply2 and reply3.
                reply1View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 3).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 3).messageText);
                reply2View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 2).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 2).messageText);
                reply3View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 1).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 1).messageText);
                reply2View.setVisibility(View.VISIBLE);
                reply3View.setVisibility(View.VISIBLE);
            } else if (friendInfo.teacherMessageArray.size() == 2) {
                reply1View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 2).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 2).messageText);
                reply2View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 1).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 1).messageText);
                reply2View.setVisibility(View.VISIBLE);
            } else {
                reply1View.setText(friendInfo.teacherMessageArray.get(0).from + ": " + friendInfo.teacherMessageArray.get(0).messageText);
            }
        } else {
            reply1View.setText(friendInfo.userName + ": " + getString(R.string.request_add_as_friend));
        }
    }

    /**
     * 加载图像
     *
     * @param url
     * @param avatar
     */
    private void loadUserImage(final String url, final ImageView avatar) {
        imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String path) {
                File image = new File(path);
                // The tag check drops a late result when the view has since been tagged with
                // another URL. A file that does not exist also leaves the current image in place.
                if (image.exists() && url.equals(avatar.getTag())) {
                    Bitmap image1 = BitmapFactory.decodeFile(path);
                    // The avatar is scaled to a square of avatarSize, then rounded with
                    // avatarPadding as the border width.
                    image1 = bitmapTransformer.scaleBitmap(image1, avatarSize, avatarSize);
                    image1 = displayHelper.toRoundBitmap(image1, avatarPadding);
                    Bitmap bitmap = image1;
                    avatar.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 加载好友信息
     */
    private void loadFriendFromIntent() {
        Intent intent = this.getIntent();
        try {
            // Either a full ApplyingAddFriend comes through the intent, or only a userId is given
            // and the data is fetched with user type "1".
            friendInfo = ( ApplyingAddFriend ) intent.getSerializableExtra("applyingAddFriend");
            if (null != friendInfo) {
                bindFriendData();
            } else {
                repayLayout.setVisibility(View.GONE);
                agreeJoinView.setVisibility(View.GONE);
                refuseJoinView.setVisibility(View.GONE);
                addFriendView.setVisibility(View.VISIBLE);
                ignoreView.setVisibility(View.VISIBLE);
                String userId = intent.getStringExtra("userId");
                // With no userId extra nothing is loaded and friendInfo stays null.
                if (null != userId) {
                    loadFriendInfo(userId, "1");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 班级适配器
     */
    private class ClassListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // When collapsed the list shows only the first class. When expanded it shows all of
            // them. No classes means no rows.
            if (null != friendInfo.classArray && friendInfo.classArray.size() > 0) {
                if (openMoreExpanded) {
                    return friendInfo.classArray.size();
                } else {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (null != friendInfo.classArray) {
                return friendInfo.classArray.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassViewHolder holder;
            if (null == convertView) {
                holder = new ClassViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_own_class, null);
                holder.layoutLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
                holder.classNameView = (TextView) convertView.findViewById(R.id.tv_class_name_left);
                holder.classNumberView = (TextView) convertView.findViewById(R.id.tv_class_number_left);
                convertView.setTag(holder);
            } else {
                holder = (ClassViewHolder) convertView.getTag();
            }
            holder.classNameView.setText(friendInfo.classArray.get(position).className);
            // The class number is upper-cased in the default locale, which is what the lint
            // suppression covers. It must be non-null.
            holder.classNumberView.setText(friendInfo.classArray.get(position).classNumber.toUpperCase());
            return convertView;
        }

        private class ClassViewHolder {
            LinearLayout layoutLeft;
            TextView classNameView;
            TextView classNumberView;
        }
    }

    /**
     * 发送好友添加请求
     *
     * @param message 备注
     * @param userId  好友id
     */
    private void addFriend(final String message, String userId) {
        FriendRequestSender sender = new FriendRequestSender(this);
        // The add request always goes out with an empty group id.
        String groupId = "";
        String systemVersion = displayHelper.getVersionName(this);
        int timestamp = ( int ) (System.currentTimeMillis() / 1000);
        sender.addFriend(groupId, userId, systemVersion, timestamp, new FriendRequestSender.FriendRequestCallback() {
            @Override
            public void onStart() {
                showDialog(getResources().getString(R.string.wait), null);
            }

            @Override
            public void onResponse(String result) {
                LogUtils.logInfo(getClass(), "添加好友: " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    int response_status = response.optInt("responseStatus");
                    if (response_status == 0) {
                        // On success the mail list refresh broadcast is limited to receivers
                        // holding BROADCAST_PERMISSION.
                        sendBroadcast(new Intent("com.jalvitro.action.refresh_mail_list"), PermissionConstants.BROADCAST_PERMISSION);
                        // Message type 1 is used on success and type 2 on failure.
                        showDialogMessage(1, ResponseUtil.getResponseMessage(response));
                    } else {
                        String error_message = ResponseUtil.getErrorMessage(response);
                        if (error_message != null) {
                            showDialogMessage(2, error_message);
                        } else {
                            showDialogMessage(2, getString(R.string.failed_try_again));
                        }

                    }
                } catch (Exception ex) {
                    showDialogMessage(2, getString(R.string.failed_try_again));
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * 显示对话框
     */
    private void showAddFriendDialog(final boolean isOnlyAddFriend) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View contentView = View.inflate(getApplicationContext(), R.layout.dialog_modify_nickname, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        if (isOnlyAddFriend) {
            titleView.setText(getString(R.string.add_friend));
        } else {
            titleView.setText(getString(R.string.reply));
        }
        final EditText messageView = (EditText) contentView.findViewById(R.id.et_nickname);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageView.getText().toString().trim();
                // Adding a friend sends the request at once, without the typed text, and closes
                // the dialog. The text then goes out as a separate message.
                if (isOnlyAddFriend) {
                    addFriend("", friendInfo.userId);
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    // In add mode an empty input falls back to the default request text, so a
                    // message is always sent.
                    if (text.equals("")) {
                        text = getString(R.string.request_add_as_friend);
                    }
                }

                // In reply mode an empty input returns here and leaves the dialog open without
                // sending anything.
                if (text.equals("")) {
                    return;
                }

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The user id must parse as an int, otherwise Integer.valueOf throws before
                // anything is sent.
                sendMessage(Integer.valueOf(friendInfo.userId), text, isOnlyAddFriend);
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        // A throwaway EditText is set as the dialog view before show(). This lets the dialog
        // window raise the soft keyboard. The real layout then replaces the window content after
        // show().
        EditText etInput = new EditText(getApplicationContext());
        alertDialog.setView(etInput);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(contentView);
    }

    /**
     * 发送消息
     *
     * @param friendId    好友ID
     * @param messageText 消息正文
     */
    private void sendMessage(int friendId, final String messageText, final boolean isOnlyAddFriend) {
        // The same instant is sent twice, once as int seconds and once as long milliseconds. For
        // example, 1,700,000,000,123 ms becomes 1,700,000,000 s.
        long currentTime = System.currentTimeMillis();
        String myUserId = PreferenceHelper.getString(this, "userId", "");
        String myLoginName = PreferenceHelper.getString(this, "loginName", "");
        TeacherMessageSender sender = new TeacherMessageSender(getApplicationContext());
        sender.putTeacherMessage(myUserId, myLoginName, friendId, ( int ) (currentTime / 1000), currentTime, messageText, displayHelper.getVersionName(this), "0", null, null, null, "0", "", "1", "", "", new TeacherMessageSender.TeacherMessageCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String result) {
                LogUtils.logInfo(getClass(), "发送消息: " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    int response_status = response.optInt("responseStatus");
                    if (response_status == 0) {
                        JSONObject response_data = response.optJSONObject("responseData");
                        // Status 0 without responseData still counts as a failed send.
                        if (response_data == null) {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.send_failed));
                            return;
                        }
                        // 不是仅仅发送添加好友消息
                        if (!isOnlyAddFriend) {
                            // The local entry uses the "mine" string as its sender, so it reads
                            // the same way as server messages.
                            if (friendInfo.teacherMessageArray == null) {
                                friendInfo.teacherMessageArray = new ArrayList<>();
                            }
                            friendInfo.teacherMessageArray.add(friendInfo.getMsg(messageText, getString(R.string.mine)));
                            // This redraw uses the same last-three rule as bindFriendData, so the
                            // new message appears as the bottom line.
                            if (friendInfo.teacherMessageArray.size() > 2) {
                                reply1View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 3).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 3).messageText);
                                reply2View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 2).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 2).messageText);
                                reply3View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 1).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 1).messageText);
                                reply2View.setVisibility(View.VISIBLE);
                                reply3View.setVisibility(View.VISIBLE);
                            } else if (friendInfo.teacherMessageArray.size() == 2) {
                                reply1View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 2).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 2).messageText);
                                reply2View.setText(friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 1).from + ": " + friendInfo.teacherMessageArray.get(friendInfo.teacherMessageArray.size() - 1).messageText);
                                reply2View.setVisibility(View.VISIBLE);
                            } else {
                                reply1View.setText(friendInfo.teacherMessageArray.get(0).from + ": " + friendInfo.teacherMessageArray.get(0).messageText);
                            }
                        }

                    } else {
                        // The toast shows whatever ResponseUtil.getErrorMessage returns, with no
                        // fallback text.
                        String error_message = ResponseUtil.getErrorMessage(response);
                        ShareNotifier.getInstance().showLongToast(getApplicationContext(), error_message);
                    }
                } catch (Exception ex) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.send_failed));
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * 昵称修改
     *
     * @param userId
     * @param userType
     * @param nickname
     */
    private void setNickname(String userId, String userType, final String nickname) {
        FriendNicknameUpdater updater = new FriendNicknameUpdater();
        String systemVersion = displayHelper.getVersionName(getApplicationContext());
        int timestamp = ( int ) (System.currentTimeMillis() / 1000);
        updater.updateFriendNickname(this, nickname, userId, userType, systemVersion, timestamp, new FriendNicknameUpdater.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String result) {
                LogUtils.logInfo(getClass(), "设置昵称: " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    int responseStatus = response.optInt("responseStatus");
                    if (responseStatus == 0) {
                        // The local copy is changed only after the server returns status 0. The
                        // updated friendInfo is what auditFriend later passes on.
                        friendInfo.nickName = nickname;
                        remarksView.setText(nickname);
                    } else {
                        String errorMessage = ResponseUtil.getErrorMessage(response);
                        if (errorMessage != null) {
                            ShareNotifier.getInstance().showShortToast(getApplicationContext(), errorMessage);
                        }
                    }
                } catch (Exception ex) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getString(R.string.change_remarks_failed));
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 显示修改昵称对话框
     */
    private void showRemarksDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View contentView = View.inflate(getApplicationContext(), R.layout.dialog_modify_nickname, null);
        final EditText nicknameView = (EditText) contentView.findViewById(R.id.et_nickname);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = nicknameView.getText().toString().trim();
                // An empty nickname keeps the dialog open and only shows a prompt. No request is
                // sent.
                if (nickname.equals("")) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getString(R.string.input_remarks));
                    return;
                }
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                setNickname(friendInfo.userId, friendInfo.userType, nickname);
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        // Same EditText placeholder as in showAddFriendDialog, so the soft keyboard can open for
        // the nickname field.
        EditText etInput = new EditText(getApplicationContext());
        alertDialog.setView(etInput);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(contentView);
    }

    /**
     * 忽略
     *
     * @param userId
     * @param userType
     */
    private void ignoreFriend(String userId, String userType) {
        String systemVersion = displayHelper.getVersionName(this);
        int timestamp = ( int ) (System.currentTimeMillis() / 1000);
        FriendDeleteRequest request = new FriendDeleteRequest(this);
        request.requestFriendDelete(userId, userType, systemVersion, timestamp, new FriendDeleteRequest.ResponseListener() {
            @Override
            public void onStart() {
                showDialog(getResources().getString(R.string.wait), null);
            }

            @Override
            public void onResponse(String result) {
                LogUtils.logInfo(getClass(), "忽略推荐的好友: " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    int responseStatus = response.optInt("responseStatus");
                    if (responseStatus == 0) {
                        // Same refresh broadcast as in addFriend. The screen then closes 1.5 s
                        // after the success message.
                        sendBroadcast(new Intent("com.jalvitro.action.refresh_mail_list"), PermissionConstants.BROADCAST_PERMISSION);
                        showDialogMessage(1, getString(R.string.successful));
                        finishDelayed(1500);
                    } else {
                        String text = ResponseUtil.getErrorMessage(response);
                        if (null != text) {
                            showDialogMessage(2, text);
                        } else {
                            showDialogMessage(2, getString(R.string.failed_try_again));
                        }
                    }
                } catch (Exception ex) {
                    showDialogMessage(2, getString(R.string.failed_try_again));
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });

    }

    /**
     * 审批好友请求 -- 1同意  2拒绝
     *
     * @param userId    用户ID
     * @param userType  用户类型
     * @param auditType 审核类型
     */
    private void auditFriend(String userId, String userType, final String auditType) {
        FriendAuditApi api = new FriendAuditApi(this);
        String systemVersion = displayHelper.getVersionName(this);
        int timestamp = ( int ) (System.currentTimeMillis() / 1000);
        api.auditFriend(userId, userType, auditType, systemVersion, timestamp, new FriendAuditApi.FriendAuditCallback() {
            @Override
            public void onStart() {
                // The result toast is shown from onStart, before the server has answered.
                ShareNotifier.getInstance().showShortToast(ApplyingAddFriendActivity.this, NoticeMessages.friendResponseText(ApplyingAddFriendActivity.this, friendInfo.userName, auditType));
            }

            @Override
            public void onResponse(String result) {
                LogUtils.logInfo(getClass(), "审核好友: " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    int responseStatus = response.optInt("responseStatus");
                    if (responseStatus == 0) {
                        sendBroadcast(new Intent("com.jalvitro.action.refresh_mail_list"), PermissionConstants.BROADCAST_PERMISSION);
                        // A rejection closes the screen after 1.5 s. An approval opens the teacher
                        // details page with the current friendInfo and closes this one at once.
                        if (auditType.equals("2")) {
                            finishDelayed(1500);
                        } else {
                            Intent intent = new Intent(ApplyingAddFriendActivity.this, PersonalDetailsTeacherActivity.class);
                            intent.putExtra("applyingAddFriend", friendInfo);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        String errorMessage = ResponseUtil.getErrorMessage(response);
                        if (errorMessage != null) {
                            ShareNotifier.getInstance().showShortToast(ApplyingAddFriendActivity.this, errorMessage);
                        }
                    }
                } catch (Exception ex) {
                    ShareNotifier.getInstance().showShortToast(ApplyingAddFriendActivity.this, "审核失败");
                }

            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(ApplyingAddFriendActivity.this, getResources().getString(R.string.no_network));
            }
        });
    }
}
