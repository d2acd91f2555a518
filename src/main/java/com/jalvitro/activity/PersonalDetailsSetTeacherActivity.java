/*
 * Shows a teacher contact's details and lets the user change their remark name or delete them as a
 * friend. initViews binds the views, computes pixel sizes for the avatar and then calls
 * populateDetails, which reads an ApplyingAddFriend from the launching intent and fills the
 * avatar, name, phone and remark views. The remark row and the delete button open custom dialogs,
 * whose confirm buttons send the nickname update or the delete request. Either request closes the
 * screen only when the server reports status 0, passing the new nickname (result 16) or a delete
 * flag (result 100) back to the caller.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ApplyingAddFriend;
import com.jalvitro.getdata.FriendDeleteRequest;
import com.jalvitro.getdata.FriendNicknameUpdater;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.ShareNotifier;

import java.io.File;

import org.json.JSONObject;

/**
 * 描述：老师个人资料设置
 * 1、获取参数对象
 * 2、显示头像、姓名、电话号、备注
 * 3、设置备注、点删除
 */
public class PersonalDetailsSetTeacherActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the friend read from the intent extra. Both dialogs read its userId and userType when
     * sending requests, so they depend on populateDetails having set it.
     */
    private ApplyingAddFriend applyingFriend;

    private AndroidUtils displayHelper = new AndroidUtils();
    private ImageCompressor bitmapCropper = new ImageCompressor();
    private FileDownloader imageLoader = new FileDownloader();
    /**
     * Holds the corner radius and square avatar size in pixels. Both stay 0 until initViews
     * computes them from dp values.
     */
    private int cornerRadius;
    private int avatarSize;

    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView remarksView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_remarks:
                // The dialog is posted with a 50 ms delay on the shared main handler instead of
                // being shown inside the click callback. The delete case below does the same.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRemarksDialog();
                    }
                }, 50);
                break;
            case R.id.tv_delete:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDeleteDialog();
                    }
                }, 50);
                break;
        }
    }

    /**
     * 删除好友
     */
    private void deleteFriend(String userId, String userType) {

        FriendDeleteRequest request = new FriendDeleteRequest(getApplicationContext());
        // The version name and the current time in whole seconds go with the request. For example,
        // 1,700,000,000,123 ms becomes 1,700,000,000, which still fits in an int.
        request.requestFriendDelete(userId, userType, displayHelper.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), new FriendDeleteRequest.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {

                LogUtils.logInfo(getClass(), "删除好友: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // optInt returns 0 when the key is missing or not numeric, so a body without
                    // responseStatus takes the success branch.
                    int responseStatus = obj.optInt("responseStatus");
                    switch (responseStatus) {
                        case 0:
                            // 通知好友列表页刷新
                            Intent refreshMailListIntent = new Intent(
                                    "com.jalvitro.action.refresh_mail_list");
                            // The broadcast is sent with a permission, so only receivers holding
                            // that permission see it.
                            sendBroadcast(refreshMailListIntent, constants.PermissionConstants.BROADCAST_PERMISSION);
                            // Result code 100 tells the opening screen that the friend was
                            // removed.
                            setResult(100);
                            finish();
                            break;
                        default:
                            // Non-zero statuses show the server's message only when ResponseUtil
                            // finds one, so nothing is shown otherwise. A body that is not valid
                            // JSON lands in the catch below.
                            String errorMsg = ResponseUtil.getErrorMessage(obj);
                            if (errorMsg != null) {
                                ShareNotifier.getInstance().showShortToast(getApplicationContext(), errorMsg);
                            }
                            break;
                    }
                } catch (Exception e) {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                            "删除失败");
                }
            }

            @Override
            public void onFinish() {
                // The no-network toast is shown whenever the request object calls onFinish,
                // whatever the outcome of onResponse.
                ShareNotifier.getInstance().showShortToast(getApplicationContext(),
                        getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * 加载圆形头像
     *
     * @param url      图片地址
     * @param imageView 控件
     */
    private void loadAvatar(String url, ImageView imageView) {
        imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String picturePath) {
                // The callback does nothing if the downloaded file is not on disk.
                if (new File(picturePath).exists()) {
                    // 保持与控件中的地址一致，否则直接返回
                    if (url.equals(imageView.getTag())) {
                        // The image is decoded from the file, scaled to avatarSize by avatarSize,
                        // then given rounded corners of cornerRadius before it is set.
                        Bitmap bitmap = displayHelper.toRoundBitmap(
                                bitmapCropper.scaleBitmap(
                                        BitmapFactory.decodeFile(picturePath),
                                        avatarSize, avatarSize), cornerRadius);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    private void populateDetails() {
        Intent intent = getIntent();
        try {
            // Any exception, such as a ClassCastException from the extra, is swallowed by the
            // empty catch. The views then keep their layout defaults.
            applyingFriend = (ApplyingAddFriend) intent
                    .getSerializableExtra("applyingAddFriend");
            if (applyingFriend != null) {
                // 获得好友头像并加载显示
                String userImgString = applyingFriend.userImg;
                if (userImgString != null && !userImgString.equals("")) {
                    // The tag must be set before loadAvatar runs, because the load callback
                    // compares the URL against this tag.
                    avatarView.setTag(applyingFriend.userImg);
                    loadAvatar(applyingFriend.userImg, avatarView);
                }
                // 获得老师姓名
                String userName = applyingFriend.userName;
                if (userName != null) {
                    nameView.setText(userName);
                }
                // 获得电话号
                String userPhone = applyingFriend.userPhone;
                if (userPhone != null) {
                    // The phone number is passed through PhoneFormatter with false as its last
                    // argument rather than being shown raw.
                    phoneView.setText(PhoneFormatter.formatPhoneDisplay(this, userPhone, false));
                }
                // 获取备注
                String nickName = applyingFriend.nickName;
                if (nickName != null) {
                    remarksView.setText(nickName);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置昵称
     */
    private void setNickname(final String userId, String userType, final String nickName) {
        FriendNicknameUpdater updater = new FriendNicknameUpdater();
        // The same version name and seconds timestamp as the delete request go with the update.
        updater.updateFriendNickname(this, nickName, userId, userType, displayHelper.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), new FriendNicknameUpdater.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String response) {
                // The server reply is handled in onError and parsed for responseStatus here, while
                // onSuccess and onComplete do nothing.
                LogUtils.logInfo(getClass(), "设置昵称: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int responseStatus = obj.optInt("responseStatus");
                    switch (responseStatus) {
                        case 0:
                            // On status 0 the trimmed remark goes back to the caller under the key
                            // nickName with result code 16, and the screen closes.
                            Intent intent = new Intent();
                            // 把返回数据存入Intent
                            intent.putExtra("nickName", nickName);
                            // 设置返回数据
                            setResult(16, intent);
                            // 关闭Activity
                            finish();
                            break;
                        default:
                            String errorMsg = ResponseUtil.getErrorMessage(obj);
                            if (errorMsg != null) {
                                ShareNotifier.getInstance().showShortToast(getApplicationContext(), errorMsg);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed shows the change-remarks-failed message and
                    // leaves the screen open.
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getString(R.string.change_remarks_failed));

                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showDeleteDialog() {
        // An empty AlertDialog is created, and the custom layout replaces its window content after
        // show().
        final AlertDialog dailog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText(getResources().getString(R.string.confirm_delete_file));
        // 点击取消按钮
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dailog != null && dailog.isShowing()) {
                    dailog.dismiss();
                }
            }
        });
        // 点击确定按钮
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the delete request is sent. The screen itself stays
                // open until the response arrives.
                if (dailog != null && dailog.isShowing()) {
                    dailog.dismiss();
                }
                // 删除好友
                deleteFriend(applyingFriend.userId, applyingFriend.userType);
            }
        });
        // Tapping outside the dialog dismisses it, and no request is sent.
        dailog.setCanceledOnTouchOutside(true);
        dailog.show();
        // 当我们在使用AlertDialog的时候能够我们自定义的xml文件显示到AlertDialog上需要加入这个方法
        // 需要注意的是：这个方法一定要在我们show()方法的后面才可以。
        dailog.getWindow().setContentView(view);
    }

    private void showRemarksDialog() {
        final AlertDialog mDailog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(), R.layout.dialog_modify_nickname, null);
        final EditText etRemarks = (EditText) view.findViewById(R.id.et_nickname);

        // 点击取消按钮
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mDailog != null && mDailog.isShowing()) {
                    mDailog.dismiss();
                }
            }
        });

        // 点击确定按钮
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Input is trimmed first, so a remark of only spaces counts as empty.
                String remarksString = etRemarks.getText().toString().trim();
                if (remarksString.equals("")) {
                    ShareNotifier.getInstance().showShortToast(
                            getApplicationContext(), getString(R.string.input_remarks));
                    // With empty input the toast is shown and the dialog stays open for another
                    // try.
                    return;
                } else {
                    if (mDailog != null && mDailog.isShowing()) {
                        mDailog.dismiss();
                    }
                    // 设置昵称
                    setNickname(applyingFriend.userId, applyingFriend.userType, remarksString);
                }
            }
        });
        mDailog.setCanceledOnTouchOutside(true);
        // A throwaway EditText is set as the dialog view before show(). This gives the AlertDialog
        // a text-input view, so its window can raise the soft keyboard for the layout's own
        // EditText after setContentView replaces the content.
        EditText editText = new EditText(getApplicationContext());
        mDailog.setView(editText);
        mDailog.show();
        /*
         * 当我们在使用AlertDialog的时候能够我们自定义的xml文件显示到AlertDialog上需要加入这个方法
		 * 需要注意的是：这个方法一定要在我们show()方法的后面才可以。
		 */
        mDailog.getWindow().setContentView(view);
    }

    @Override
    public void initViews() {
        super.initViews();

        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.activity_personal_details_set_teacher);

        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView title_center = (TextView) findViewById(R.id.tv_title_center);
        title_center.setText(getString(R.string.set));
        avatarView = (ImageView) findViewById(R.id.iv_header);
        nameView = (TextView) findViewById(R.id.tv_teacher_name);
        phoneView = (TextView) findViewById(R.id.tv_telephone);
        findViewById(R.id.rl_remarks).setOnClickListener(this);
        remarksView = (TextView) findViewById(R.id.tv_remarks);
        findViewById(R.id.tv_delete).setOnClickListener(this);

        // 头像圆角半径与显示尺寸（dp转px）
        cornerRadius = displayHelper.dpToPx(this, 6.0F);
        // Both sizes are computed before populateDetails, because its avatar callback uses them
        // for scaling and rounding.
        avatarSize = displayHelper.dpToPx(this, 60.0F);

        // 显示个人详情
        populateDetails();
    }

    @Override
    public void reportPageView(Context context) {
        // The page is logged under the fixed name PersonalDetailsSetTeacherActivity, using the
        // context the caller passes in.
        PageLogApi.logPage(context, "PersonalDetailsSetTeacherActivity");
    }
}
