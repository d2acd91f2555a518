/*
 * Shows one teacher contact's details: avatar, name, formatted phone, school, a remark nickname
 * and a collapsible list of their classes. initViews finds the views and calls loadFromIntent.
 * That method binds a serialized friend passed in the intent, or fetches the friend by user id and
 * type and binds the parsed result. The shared friend field is read by bindFriendData, the class
 * adapter, the nickname dialog and every click handler, so it must be set before any of them run.
 * The isExpanded flag is toggled by the open-more row and read by the adapter's getCount.
 */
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
import com.jalvitro.getdata.FriendInfoFetcher;
import com.jalvitro.getdata.FriendNicknameUpdater;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.ShareNotifier;

import java.io.File;

import org.json.JSONObject;

/**
 * 他的详情
 * 
 */

public class PersonalDetailsTeacherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Supplies the app version name, dp-to-pixel conversion and rounding of the avatar bitmap.
     */
    private final AndroidUtils dpHelper = new AndroidUtils();
    private final ImageCompressor bitmapUtil = new ImageCompressor();
    private final FileDownloader imageLoader = new FileDownloader();
    private ImageView headerImage;
    private TextView teacherName;
    private TextView teacherPhone;
    private TextView remarksText;
    private LinearLayout ownClassLayout;
    private MyListView classList;
    private ClassAdapter classAdapter;
    private RelativeLayout openMoreLayout;
    private TextView openMoreText;
    private TextView schoolNameText;
    private RelativeLayout sendMsgLayout;
    private RelativeLayout shareFilesLayout;
    private TextView quitClassText;
    /**
     * Pixel value of 6 dp, set in initViews and passed to toRoundBitmap when the avatar is drawn.
     */
    private int spacing;
    /**
     * Pixel value of 60 dp, set in initViews; the decoded avatar is scaled to a square of this
     * side.
     */
    private int imageSize;

    /**
     * Read by ClassAdapter.getCount: false shows one class row, true shows all rows. Flipped by
     * the open-more row.
     */
    private boolean isExpanded = false;// ListView是否展开，默认是否
    /**
     * Set from the intent extra or from the fetched response; stays null if neither arrives, and
     * nothing is bound then.
     */
    private ApplyingAddFriend friend;

    /**
     * 获取好友信息
     */
    private void loadFriendInfo(String fUserId, String fUserType) {
        // The version name and the current Unix time in seconds go with the request. For example,
        // 1,234,567,890,123 ms divided by 1000 gives 1,234,567,890, which still fits in an int.
        FriendInfoFetcher fetcher = new FriendInfoFetcher();
        fetcher.fetchFriendInfo(
                this,
                fUserId,
                fUserType,
                dpHelper.getVersionName(this),
                (int) (System.currentTimeMillis() / 1000L),
                new FriendInfoFetcher.Callback() {
                    @Override
                    public void onSuccess() {
                        // Optional: show loading here if needed
                    }

                    @Override
                    public void onError(String bodyData) {
                        // The response body comes to this callback. A responseStatus of 0 means
                        // responseData holds the friend, which Gson parses into ApplyingAddFriend.
                        LogUtils.logInfo(getClass(), "获取好友信息回调:" + bodyData);
                        try {
                            JSONObject jsonObject = new JSONObject(bodyData);
                            if (jsonObject.optInt("responseStatus") == 0) {
                                JSONObject responseData = jsonObject.optJSONObject("responseData");
                                Gson gson = new Gson();
                                friend = gson.fromJson(
                                        responseData.toString(),
                                        new TypeToken<ApplyingAddFriend>() {
                                        }.getType()
                                );

                                // Only a non-null parsed friend is bound. Any parse exception is
                                // swallowed, so a bad body leaves the screen unfilled.
                                if (friend != null) {
                                    bindFriendData();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Shows the no-network toast through ShareNotifier.
                        ShareNotifier.getInstance().showLongToast(
                                getApplicationContext(),
                                getResources().getString(R.string.no_network)
                        );
                    }
                }

        );
    }

    // 加载图片
    private void loadAvatar(final String imageUrl, final ImageView imageView) {
        // The download finishes later. Before the bitmap is set, the file must exist and the
        // view's tag must still equal this URL. bindFriendData sets that tag, so a later URL on
        // the same view wins over a stale download.
        imageLoader.loadAvatar(imageUrl, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String imagePath) {
                File file = new File(imagePath);
                if (file.exists()) {
                    if (imageUrl.equals(imageView.getTag())) {
                        // The file is decoded, scaled to imageSize by imageSize, then rounded with
                        // spacing before it is shown.
                        Bitmap fileBitmap = BitmapFactory.decodeFile(imagePath);
                        Bitmap scaleBitmap = bitmapUtil.scaleBitmap(fileBitmap, imageSize, imageSize);
                        Bitmap roundBitmap = dpHelper.toRoundBitmap(scaleBitmap, spacing);
                        imageView.setImageBitmap(roundBitmap);
                    }
                }
            }
        });
    }

    /**
     * 第一次启动，获取list中传递过来的好友信息
     */
    private void loadFromIntent() {
        // A friend passed in the intent is preferred. Otherwise userId and userType must both be
        // present to fetch one, and with either missing nothing loads. Exceptions here are
        // swallowed.
        Intent intent = getIntent();
        try {
            // 获取数据
            friend = (ApplyingAddFriend) intent.getSerializableExtra("applyingAddFriend");
            if (friend != null) {
                bindFriendData();
            } else {
                String userId = intent.getStringExtra("userId");
                String userType = intent.getStringExtra("userType");
                if (userId != null && userType != null) {
                    loadFriendInfo(userId, userType);
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * 修改好友昵称
     */
    private void updateNickName(final String uId, final String uType,
                                final String nickName) {
        // On a responseStatus of 0, the new nickname is written both to friend and to the remarks
        // text, so later screens opened with friend see it.
        FriendNicknameUpdater updater = new FriendNicknameUpdater();
        updater.updateFriendNickname(
                this,
                nickName,
                uId,
                uType,
                dpHelper.getVersionName(getApplicationContext()),
                (int) (System.currentTimeMillis() / 1000L),
                new FriendNicknameUpdater.Callback() {

                    @Override
                    public void onSuccess() {
                        // Optional: show loading
                    }

                    @Override
                    public void onError(String bodyData) {
                        LogUtils.logInfo(getClass(), "设置昵称: " + bodyData);
                        try {
                            JSONObject jsonObject = new JSONObject(bodyData);
                            if (jsonObject.optInt("responseStatus") == 0) {
                                friend.nickName = nickName;
                                remarksText.setText(nickName);
                                return;
                            }

                            // Any other status shows ResponseUtil's error message when it returns
                            // one. A body that fails to parse shows the change-remarks-failed
                            // toast instead.
                            String errorMessage = ResponseUtil.getErrorMessage(jsonObject);
                            if (errorMessage != null) {
                                ShareNotifier.getInstance().showShortToast(getApplicationContext(), errorMessage);
                            }
                        } catch (Exception e) {
                            ShareNotifier.getInstance().showShortToast(
                                    getApplicationContext(),
                                    getString(R.string.change_remarks_failed)
                            );
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Optional: handle no network
                    }
                }
        );
    }

    /**
     * Builds the remark-editing dialog. Cancel only dismisses it; OK checks the input and then
     * calls updateNickName with the friend's id and type.
     */
    private void showNicknameDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(getApplicationContext(),
                R.layout.dialog_modify_nickname, null);
        final EditText nicknameInput = (EditText) view
                .findViewById(R.id.et_nickname);
        view.findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {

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
                // The input is trimmed, so "   " becomes "". That shows the input-remarks toast
                // and keeps the dialog open.
                String nickName = nicknameInput.getText().toString().trim();
                if (nickName.equals("")) {
                    ShareNotifier.getInstance().showShortToast(
                            getApplicationContext(),
                            getString(R.string.input_remarks));
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // 修改昵称
                    updateNickName(friend.userId, friend.userType, nickName);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        // AlertDialog lets the soft keyboard in only when its view contains a text input. This
        // placeholder EditText provides one, and the real layout replaces the window content only
        // after show().
        dialog.setView(new EditText(getApplicationContext()));
        dialog.show();
        // Must follow show(), because show() builds the dialog's own content and would overwrite a
        // view set earlier.
        dialog.getWindow().setContentView(view);
    }

    // 绑定数据
    private void bindFriendData() {

        // Status "3" shows only the quit-class text. Any other status reveals the edit icon,
        // send-message row and share-files row and hooks the icon to onClick. A null status throws
        // here.
        if (friend.status.equals("3")) {
            quitClassText.setVisibility(View.VISIBLE);
        } else {
            ImageView editPersonalDetails = (ImageView) findViewById(R.id.iv_title_right);
            editPersonalDetails.setVisibility(View.VISIBLE);
            editPersonalDetails
                    .setImageResource(R.drawable.icon_edit_personal_details);
            editPersonalDetails.setOnClickListener(this);
            sendMsgLayout.setVisibility(View.VISIBLE);
            shareFilesLayout.setVisibility(View.VISIBLE);
        }

        // 获取图片
        if (friend.userImg != null && !friend.userImg.equals("")) {
            headerImage.setTag(friend.userImg);
            loadAvatar(friend.userImg, headerImage);
        }

        if (friend.userName != null) {
            teacherName.setText(friend.userName);
        }
        if (friend.userPhone != null) {
            // The raw phone is passed through PhoneFormatter with false as the third argument
            // before display.
            String phone = PhoneFormatter.formatPhoneDisplay(this, friend.userPhone, false);
            teacherPhone.setText(phone);
        }
        if (friend.schoolName != null) {
            schoolNameText.setText(friend.schoolName);
        }
        if (friend.nickName != null) {
            remarksText.setText(friend.nickName);
        }
        // The adapter is created only when at least one class exists. The open-more row appears
        // only with two or more classes, because collapsed already shows the first.
        if (friend.classArray != null && friend.classArray.size() > 0) {
            classAdapter = new ClassAdapter();
            classList.setAdapter(classAdapter);
            ownClassLayout.setVisibility(View.VISIBLE);
            if (friend.classArray.size() > 1) {
                openMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 在其他页面设置了昵称
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 36 matches the one used when the edit screen is opened from the title icon.
        // Result 16 with a nickName extra updates the remark in place; result 100 closes this
        // screen as well.
        if (requestCode == 36) {
            if (resultCode == 16) {
                if (intent != null) {
                    String nickName = intent.getStringExtra("nickName");
                    if (nickName != null) {
                        friend.nickName = nickName;
                        remarksText.setText(nickName);
                    }

                }
            } else if (resultCode == 100) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // Each branch except back posts its work to BaseApplication.mainHandler with a 50 ms
        // delay, so the click returns before the new screen or dialog starts.
        switch (v.getId()) {
            case R.id.rl_send_msg:
                // 发送消息，返回到聊天窗口
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PersonalDetailsTeacherActivity.this, PrivateChatBetweenTeachersActivity.class);
                        // The chat screen gets tId as an int parsed from userId, so a non-numeric
                        // id throws inside the runnable. The share-files branch passes the same id
                        // as a String.
                        intent.putExtra("tId", Integer.parseInt(friend.userId));
                        intent.putExtra("tName", friend.userName);
                        startActivity(intent);
                    }
                }, 50);
                break;
            case R.id.rl_send_share_files:
                // 发送分享文件
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent sendShareFileIntent = new Intent(PersonalDetailsTeacherActivity.this, ShareFileListActivity.class);
                        sendShareFileIntent.putExtra("tId", friend.userId);
                        startActivity(sendShareFileIntent);
                    }
                }, 50);
                break;
            case R.id.rl_open_more:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable;
                        // The label and arrow icon show the action the next tap performs. Bounds
                        // are set from the drawable's minimum size because setCompoundDrawables
                        // draws nothing without bounds.
                        if (!isExpanded) {
                            openMoreText.setText(getResources().getString(R.string.close_more));
                            drawable = getResources()
                                    .getDrawable(R.drawable.icon_up_small);
                        } else {
                            openMoreText.setText(getResources().getString(R.string.open_more));
                            drawable = getResources()
                                    .getDrawable(R.drawable.icon_down_small);
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        openMoreText.setCompoundDrawables(drawable, null, null,
                                null);
                        // The flag flips before notifyDataSetChanged so getCount sees the new
                        // state. For example, with 3 classes the list goes from 1 row to 3.
                        isExpanded = !isExpanded;
                        classAdapter.notifyDataSetChanged();
                    }
                }, 50);
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_remarks:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNicknameDialog();
                    }
                }, 50);

                break;
            case R.id.iv_title_right:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 编辑个人信息
                        Intent goToPersonalDetailsInfo = new Intent(PersonalDetailsTeacherActivity.this, PersonalDetailsSetTeacherActivity.class);
                        // friend goes in under the same extra key loadFromIntent reads. Request
                        // code 36 routes the result to onActivityResult.
                        goToPersonalDetailsInfo.putExtra("applyingAddFriend", friend);
                        startActivityForResult(goToPersonalDetailsInfo, 36);
                    }
                }, 50);

                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The layout must be set before any findViewById call.
        setContentView(R.layout.activity_personal_details_teacher);

        findViewById(R.id.rl_back).setOnClickListener(this);

        // 初始化标题;
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.personal_details));
        headerImage = (ImageView) findViewById(R.id.iv_header);
        teacherName = (TextView) findViewById(R.id.tv_teacher_name);
        teacherPhone = (TextView) findViewById(R.id.tv_teacher_phone);
        findViewById(R.id.rl_remarks).setOnClickListener(this);
        remarksText = (TextView) findViewById(R.id.tv_remarks);
        ownClassLayout = (LinearLayout) findViewById(R.id.ll_own_class);
        classList = (MyListView) findViewById(R.id.lv_classes);
        openMoreLayout = (RelativeLayout) findViewById(R.id.rl_open_more);
        openMoreLayout.setOnClickListener(this);

        openMoreText = (TextView) findViewById(R.id.tv_open_more);
        schoolNameText = (TextView) findViewById(R.id.tv_school_name);
        sendMsgLayout = (RelativeLayout) findViewById(R.id.rl_send_msg);
        sendMsgLayout.setOnClickListener(this);
        shareFilesLayout = (RelativeLayout) findViewById(R.id.rl_send_share_files);
        shareFilesLayout.setOnClickListener(this);
        quitClassText = (TextView) findViewById(R.id.tv_quite_class);

        // Both sizes are computed before loadFromIntent, because binding can start the avatar load
        // that uses them.
        spacing = dpHelper.dpToPx(this, 6.0F);
        imageSize = dpHelper.dpToPx(this, 60.0F);
        // Runs last, so every view field bindFriendData touches is already assigned.
        loadFromIntent();
    }

    @Override
    public void reportPageView(Context ctx) {
        // Logs this screen under the page name ApplyingAddFriendActivity.
        PageLogApi.logPage(ctx, "ApplyingAddFriendActivity");
    }


    /**
     * Rows come straight from friend.classArray. The row count depends on isExpanded, so only the
     * first class shows until the list is expanded.
     */
    private class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list yields 0 rows. Otherwise collapsed gives 1 and expanded gives
            // the full size; with 4 classes that is 1 or 4.
            if (friend.classArray != null && friend.classArray.size() > 0) {
                if (isExpanded) {
                    return friend.classArray.size();
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns null when classArray is null; otherwise the class at that position.
            if (friend.classArray != null) {
                return friend.classArray.get(position);
            } else {
                return null;
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row reuses the holder stored in its tag, so the three findViewById calls
            // run only when a row is first inflated.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_own_class, null);
                holder.leftLayout = (LinearLayout) view.findViewById(R.id.ll_left);
                holder.classNameText = (TextView) view.findViewById(R.id.tv_class_name_left);
                holder.classNumberText = (TextView) view.findViewById(R.id.tv_class_number_left);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.classNameText.setText(friend.classArray.get(i).className);
            // The class number is upper-cased with the default locale, so "a3b" shows as "A3B". A
            // null classNumber would throw here.
            holder.classNumberText.setText(friend.classArray.get(i).classNumber.toUpperCase());

            return view;
        }

        /**
         * Cached on each row view's tag to hold that row's child views.
         */
        private class ViewHolder {
            LinearLayout leftLayout;
            TextView classNameText;
            TextView classNumberText;
        }
    }

}
