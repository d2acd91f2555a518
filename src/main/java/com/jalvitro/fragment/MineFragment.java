/*
 * Builds the teacher's "Mine" tab: a profile header (avatar, name, account phone, email), a
 * privacy-policy link and rows for editing the profile, changing the phone number, resetting the
 * password, checking for updates, inviting friends on WeChat and logging out. When the tab first
 * becomes visible it fills the header from the local UserDao row, then, if the network is up,
 * fetches the server copy, upserts it into the same table and redraws. The userId and loginName
 * read from preferences in createContentView key every lookup and request afterwards. A broadcast
 * receiver registered in createContentView and unregistered in onDestroy toggles an update badge.
 */
package com.jalvitro.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.activity.ChangePhoneNumberActivity;
import com.jalvitro.activity.ForgetPasswordActivity;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.ModifyPersonalInfoActivity;
import com.jalvitro.activity.UrlActivity;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherInfoApi;
import com.jalvitro.getdata.TeacherLogoutApi;
import com.jalvitro.getdata.VersionChecker;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.push.PushIdHelper;
import com.jalvitro.util.IpAddressUtils;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SocialShareHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import constants.PermissionConstants;

import app.db.ClassDao;
import app.db.UserDao;

import app.notice.NoticeMessages;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements OnClickListener {

    private TextView versionText;
    private TextView teacherNameText;
    private TextView phoneText;
    private TextView emailText;
    private ImageView headerImage;
    private TextView messageFlagText;

    private View rootView;
    private String userId;
    private String loginName;
    private String headerUrl;
    /**
     * Avatar edge length and rounding padding in pixels, converted from 59 dp and 4 dp in
     * createContentView and applied to every loaded avatar.
     */
    private int headerSize = 0;
    private int headerPadding = 0;
    /**
     * Filled by refreshUserViews from the database and replaced by fetchUserInfo with the server
     * copy; openEditInfo reads it to pass the current name.
     */
    private User user;

    private RelativeLayout editInfoLayout;
    private RelativeLayout changePhoneLayout;
    private RelativeLayout resetPasswordLayout;
    private RelativeLayout checkUpdateLayout;
    private RelativeLayout inviteFriendLayout;
    private RelativeLayout exitLayout;

    private ImageCompressor imageProcessor = new ImageCompressor();
    private AndroidUtils deviceInfo = new AndroidUtils();

    @Override
    public View createContentView() {
        // Every view lookup below and the field initialisation must run here, because onClick, the
        // receiver and onFirstVisible all dereference these fields.
        rootView = View.inflate(activity, R.layout.fragment_mine, null);
        TextView titleText = rootView.findViewById(R.id.tv_title_center);
        titleText.setText(getString(R.string.mine));
        rootView.findViewById(R.id.rl_back).setVisibility(View.GONE);

        headerImage = rootView.findViewById(R.id.iv_header);
        headerImage.setOnClickListener(this);
        teacherNameText = rootView.findViewById(R.id.tv_teacher_name);
        phoneText = rootView.findViewById(R.id.tv_teacher_phone);
        emailText = rootView.findViewById(R.id.tv_teacher_email);

        editInfoLayout = rootView.findViewById(R.id.rl_edit_my_info);
        editInfoLayout.setOnClickListener(this);
        changePhoneLayout = rootView.findViewById(R.id.rl_change_phone_number);
        changePhoneLayout.setOnClickListener(this);
        resetPasswordLayout = rootView.findViewById(R.id.rl_reset_password);
        resetPasswordLayout.setOnClickListener(this);
        checkUpdateLayout = rootView.findViewById(R.id.rl_check_update);
        checkUpdateLayout.setOnClickListener(this);
        messageFlagText = rootView.findViewById(R.id.tv_message_flag);
        inviteFriendLayout = rootView.findViewById(R.id.rl_invite_friend);
        inviteFriendLayout.setOnClickListener(this);
        exitLayout = rootView.findViewById(R.id.rl_exit);
        exitLayout.setOnClickListener(this);

        versionText = rootView.findViewById(R.id.tv_version);

        activity.setTheme(android.R.style.Theme_NoTitleBar);

        headerSize = deviceInfo.dpToPx(getActivity(), 59.0F);
        headerPadding = deviceInfo.dpToPx(getActivity(), 4.0F);

        userId = PreferenceHelper.getString(getActivity(), "userId", "");
        loginName = PreferenceHelper.getString(getActivity(), "loginName", "");

        TextView info = rootView.findViewById(R.id.yinsi);
        SpannableString s = new SpannableString("用户隐私策略");
        // The span covers indices 0 to 6, which is the whole six-character label, so the entire
        // appended text is clickable.
        s.setSpan(new PrivacyPolicySpan("用户隐私策略"), 0, 6, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.append(s);
        // 使用这个方法才会触发点击事件
        info.setMovementMethod(LinkMovementMethod.getInstance());
        // Registered here and removed in onDestroy, so the receiver's lifetime matches this
        // fragment's.
        registerUpdateReceiver();
        PageLogApi.logPage(activity, "ME");
        return rootView;
    }

    /**
     * Link span for the privacy-policy label: a tap opens UrlActivity on the policy path under
     * ApiEndpoints.baseUrl, with the label as its title.
     */
    class PrivacyPolicySpan extends ClickableSpan {

        private String title;

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getActivity(), UrlActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", ApiEndpoints.baseUrl + UrlActivity.PRIVACY_POLICY);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(0xff9f9f9f);
            ds.setUnderlineText(true);
        }

        private PrivacyPolicySpan(String title) {
            this.title = title;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 is a cancelled result, so only completed child screens trigger a
        // refresh.
        if (resultCode != 0) {
            switch (requestCode) {
                // 16 is the request code used by openEditInfo: the profile may have changed, so
                // the header is reloaded from the database.
                case 16:
                    refreshUserViews();
                    break;
                // 23 is the request code used by the change-phone dialog: the new number is
                // re-read from preferences, since the loginName field still holds the old one.
                case 23:
                    loginName = PreferenceHelper.getString(getActivity(), "loginName", "");
                    phoneText.setText(getResources().getString(R.string.account) + PhoneFormatter.formatPhoneDisplay(getActivity(), loginName, false));
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every row's action is posted to the main handler with a 50 or 100 ms delay instead of
        // running inside the click.
        switch (v.getId()) {
            case R.id.rl_edit_my_info:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openEditInfo();
                    }
                }, 50);
                break;

            case R.id.rl_change_phone_number:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showChangePhoneDialog();
                    }
                }, 100);
                break;


            case R.id.rl_reset_password:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openResetPassword();
                    }
                }, 50);
                break;

            case R.id.rl_check_update:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The version check receives the summed teacher and parent counts for this
                        // user's classes along with the push identifiers.
                        int[] shares = shareCounts(getActivity(), userId);
                        new VersionChecker().checkVersion(getActivity(), PushIdHelper.getPushType(), PushIdHelper.getPushId(getActivity()), PushIdHelper.getRegId(getActivity()), PushIdHelper.getPushChannelCode(), shares[0], shares[1], true);
                    }
                }, 100);
                break;

            case R.id.rl_invite_friend:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The share link carries the current userId as shareId.
                        String url = ApiEndpoints.baseUrl + "bjteacher/ShareTeacher?shareId=" + userId;
                        SocialShareHelper socialShare = new SocialShareHelper(getActivity());
                        socialShare.shareWebPageWithThumb(getString(R.string.invite_friend_wx), "", url, "", SHARE_MEDIA.WEIXIN);
                    }
                }, 50);
                break;

            case R.id.rl_exit:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLogoutDialog();
                    }
                }, 100);
                break;
        }
    }

    /**
     * The teacher and parent counts the version check sends, as {teacherCount, parentCount}.
     */
    public static int[] shareCounts(Context context, String userId) {
        // Sums per-class counters stored in preferences under keys of the form userId + "teacher"
        // + classId and userId + "parents" + classId. For example, user "u1" with classes 5 and 7
        // whose "u1teacher5" and "u1teacher7" hold 3 and 2 gets teacherCount 5; a missing key
        // counts as 0, and a null class list yields {0, 0}.
        int parentCount = 0;
        int teacherCount = 0;
        ClassDao dao = new ClassDao(context);
        ArrayList<ClassBean> children = dao.listClasses(userId, 1);
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                teacherCount += PreferenceHelper.getInt(context, userId + "teacher" + children.get(i).classId, 0);
                parentCount += PreferenceHelper.getInt(context, userId + "parents" + children.get(i).classId, 0);
            }
        }
        return new int[]{teacherCount, parentCount};
    }

    private void fetchUserInfo() {
        TeacherInfoApi teacherInfoApi = new TeacherInfoApi(getActivity());
        // Asynchronous; onSuccess parses the reply and updates the views and database, while
        // onStart and onComplete do nothing.
        teacherInfoApi.getTeacherInfo(userId, loginName, new TeacherInfoApi.TeacherInfoCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when the key is absent, so a reply without responseStatus
                    // also passes the success check.
                    int status = jsonObject.optInt("responseStatus");
                    if (status == 0) {
                        // If responseData is missing, json is null and the next call throws, which
                        // the catch below logs and reports.
                        JSONObject json = jsonObject.optJSONObject("responseData");
                        String userid = json.optString("teacherId");
                        // A reply for a different teacher id is ignored, so the local row and
                        // header are touched only for the logged-in user.
                        if (userId.equals(userid)) {
                            User newUser = new User();
                            newUser.userId = userId;
                            newUser.userName = json.optString("name");
                            newUser.loginName = json.optString("loginName");
                            newUser.headerUrl = json.optString("imageHttp");
                            newUser.email = json.optString("teacherMail");
                            newUser.schoolName = json.optString("schoolName");
                            newUser.lastModifyTime = json.optInt("endTime");

                            if (newUser.userName != null) {
                                teacherNameText.setText(NoticeMessages.teacherNameLabel(MineFragment.this.getActivity(), newUser.userName));
                            }
                            UserDao userDao = new UserDao(MineFragment.this.getActivity());
                            User queryUser = userDao.queryUser(userId);
                            // Insert when no row exists for this user, otherwise update only the
                            // profile columns, keeping the table at one row per userId.
                            if (queryUser == null) {
                                userDao.insertUser(newUser);
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("teacher_name", newUser.userName);
                                values.put("login_name", newUser.loginName);
                                values.put("header_url", newUser.headerUrl);
                                values.put("email", newUser.email);
                                values.put("school_name", newUser.schoolName);
                                values.put("modify_time", newUser.lastModifyTime);
                                userDao.updateUser(userId, values);
                            }
                            // Kept for "edit profile", which passes on its name.
                            user = newUser;
                            // The field headerUrl holds the URL last loaded from the database, so
                            // the avatar is fetched again only when the server reports a different
                            // one.
                            if (!newUser.headerUrl.equals(headerUrl)) {
                                loadHeader(newUser.headerUrl);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parsing, database and view failures all end here; the error is logged and
                    // sent to the analytics error report, and the header keeps what
                    // refreshUserViews showed.
                    LogUtils.logInfo(getClass(), "获取用户信息-异常：" + e.getMessage());
                    MobclickAgent.reportError(getActivity(), e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void refreshUserViews() {
        // 获取用户信息
        UserDao userDao = new UserDao(getActivity());
        // Local data only, so the header can be filled without the network; fetchUserInfo later
        // overwrites it with the server copy.
        user = userDao.queryUser(userId);
        if (user != null && user.userName != null) {
            teacherNameText.setText(NoticeMessages.teacherNameLabel(getActivity(), user.userName));
        }

        // The phone line is built from the preference value, not the database row, and stays unset
        // when loginName is empty.
        if (!loginName.equals("")) {
            phoneText.setText(getResources().getString(R.string.account) + PhoneFormatter.formatPhoneDisplay(getActivity(), loginName, false));
        }

        if (user != null && user.email != null) {
            emailText.setText(getResources().getString(R.string.e_mail) + "：" + user.email);
        }

        // A row written at registration or log-in has no avatar URL yet.
        if (user != null && user.headerUrl != null) {
            headerUrl = user.headerUrl;
            loadHeader(headerUrl);
        }
    }

    /**
     * The parameter shadows the field of the same name; the field is not changed here.
     */
    private void loadHeader(String headerUrl) {
        FileDownloader downloader = new FileDownloader();
        downloader.loadAvatar(headerUrl, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String path) {
                // The downloader reports a local file path; nothing is drawn when that file does
                // not exist.
                File file = new File(path);
                if (file.exists()) {
                    Bitmap original = BitmapFactory.decodeFile(path);
                    // Scaled to a headerSize square, then cut into a round bitmap with
                    // headerPadding, so every avatar has the same on-screen size.
                    original = imageProcessor.scaleBitmap(original, headerSize, headerSize);
                    original = deviceInfo.toRoundBitmap(original, headerPadding);
                    headerImage.setImageBitmap(original);
                }
            }
        });
    }

    private void reportLogout(final String token, String pushId, int pushType) {
        // Stays empty when location or address lookup fails or returns null; any exception is
        // swallowed so the logout report is still sent.
        String address = "";
        try {
            double[] locations = deviceInfo.getLocation(getActivity());
            String add = deviceInfo.getAddressFromLocation(getActivity(), locations[0], locations[1], "");
            if (add != null) {
                address = add;
            }
        } catch (Exception e) {
        }

        TeacherLogoutApi teacherLogoutApi = new TeacherLogoutApi(getActivity());
        // Reports the logout with device, OS, app version, IP and address details; all three
        // callbacks are empty, so the result is not used.
        teacherLogoutApi.logout(token, pushId, pushType, deviceInfo.getManufacturer(), deviceInfo.getUuid(getActivity()), deviceInfo.getOsVersion(), deviceInfo.getVersionName(getActivity()), IpAddressUtils.getIpAddress(getActivity()), address, new TeacherLogoutApi.TeacherLogoutCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String responseInfo) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void openEditInfo() {
        Intent intent = new Intent(getActivity(), ModifyPersonalInfoActivity.class);
        if (user != null) {
            intent.putExtra("name", user.userName);
        }
        // Request code 16 is handled in onActivityResult by reloading the header from the
        // database.
        startActivityForResult(intent, 16);
    }

    /**
     * Only senders holding BROADCAST_PERMISSION can deliver these two actions, and only from this app.
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.app_update");
        filter.addAction("com.jalvitro.action.app_update_complete");
        // The overload taking a receiver-export flag is used only from API 33; older levels use
        // the four-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(updateReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
        }
    }

    private void openResetPassword() {
        Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
        // Pre-fills the reset screen with the account name only when one is stored.
        if (!loginName.equals("")) {
            intent.putExtra("loginName", loginName);
        }
        startActivity(intent);
    }

    private void showChangePhoneDialog() {
        // A bare AlertDialog whose whole content is replaced by a custom layout after it is shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        View layout = View.inflate(activity, R.layout.dialog_change_phone_number, null);
        layout.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        layout.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(getActivity(), ChangePhoneNumberActivity.class);
                // Request code 23 is handled in onActivityResult by re-reading loginName and
                // refreshing the phone line.
                startActivityForResult(intent, 23);
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        // show() must come before setContentView, because the AlertDialog installs its own content
        // when first shown and would replace a layout set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(layout);
    }

    private void showLogoutDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View layout = View.inflate(activity, R.layout.dialog_confirm_back, null);
        layout.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        layout.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The id is read before the preference is removed; reversed, the logout report
                // would be sent with an empty value.
                String id = PreferenceHelper.getString(activity, "userId", "");
                PreferenceHelper.remove(getActivity(), "userId");
                // Local state is cleared and the login screen started before the server is told,
                // so the user leaves even if the report fails.
                BaseApplication.logout();

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);

                reportLogout(id, PushIdHelper.getPushId(getActivity()), PushIdHelper.getPushType());
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(layout);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // Runs once on first display: version label, then local profile, then a server refresh
        // only when a network is available.
        versionText.setText("V " + deviceInfo.getVersionName(getActivity()));
        refreshUserViews();

        if (NetworkUtils.isNetworkConnected(getActivity())) {
            fetchUserInfo();
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any failure, such as the receiver not being registered, is swallowed so destruction
            // always completes.
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception ee) {

        }
    }

    /**
     * Shows the update badge on app_update and hides it on app_update_complete; intents with no
     * action are ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            if (intent.getAction().equals("com.jalvitro.action.app_update")) {
                messageFlagText.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("com.jalvitro.action.app_update_complete")) {
                messageFlagText.setVisibility(View.GONE);
            }
        }
    };


}
