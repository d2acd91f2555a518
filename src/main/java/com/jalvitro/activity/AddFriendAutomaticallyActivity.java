/*
 * Shows a prompt screen built from the launching intent: an avatar downloaded and cropped to a
 * circle, a hint in the class-code text, and a join button. Tapping the button sends the class
 * code, the app version name and the current time in seconds through WechatFriendApi, and the
 * callbacks report the outcome through ShareNotifier. initViews must find the views and compute
 * avatarSize before it calls setupFromIntent. The markDialogShowing call in initViews pairs with
 * onAuditDismissed in releaseResources, so the MessageQueue is told when this screen opens and
 * when it closes.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.notice.NoticeMessages;
import com.jalvitro.R;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.WechatFriendApi;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/**
 * 加微信提示
 */
public class AddFriendAutomaticallyActivity extends BaseActivity {

    private ImageView headerImage;
    private TextView classCodeText;
    private Button joinButton;

    private String classCode;
    private String avatarPath;
    private String sourceName;

    private AndroidUtils bitmapHelper = new AndroidUtils();
    private ImageCompressor imageCropper = new ImageCompressor();

    /**
     * This stays 0 until initViews sets it from 70 dp. The downloaded avatar is scaled and cropped
     * to this many pixels on each side.
     */
    private int avatarSize = 0;


    private void loadAvatar(String url) {
        // The listener hands back a local file path. Nothing is drawn when that file does not
        // exist.
        new FileDownloader().loadAvatar(url, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String filePath) {
                File file = new File(filePath);
                if (file.exists()) {
                    Bitmap src = BitmapFactory.decodeFile(filePath);
                    // The avatar is first scaled to a square and then cut to a circle of the same
                    // size, so the circle fills the ImageView's bitmap.
                    Bitmap smallPic = imageCropper.scaleBitmap(src, avatarSize, avatarSize);
                    Bitmap bimp = bitmapHelper.toCircleBitmap(smallPic, avatarSize);
                    headerImage.setImageBitmap(bimp);
                }
            }
        });
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Add Friend");
    }

    public void setupFromIntent() {
        Intent intent = getIntent();
        String[] array = null;
        try {
            // The args extra is an array whose first three entries hold the class code, the avatar
            // URL and the source name, in that order.
            array = intent.getStringArrayExtra("args");
        } catch (Exception ex) {

        }

        try {
            // Each entry keeps the text after the first "~##~" separator: "code~##~A12" gives
            // "A12". Each parse has its own try, so a missing array, entry or separator leaves
            // only that field null.
            classCode = array[0].split("~##~")[1];
        } catch (Exception ex) {

        }

        // 获取头像
        try {
            avatarPath = array[1].split("~##~")[1];
        } catch (Exception ex) {

        }

        try {
            sourceName = array[2].split("~##~")[1];
        } catch (Exception ex) {

        }

        // The download is skipped when no avatar was parsed or it is empty.
        if (avatarPath != null && !avatarPath.equals("")) {
            // 下载头像
            loadAvatar(avatarPath);
        }

        NoticeMessages.showAddTeacherHint(
                AddFriendAutomaticallyActivity.this, classCodeText, sourceName);

        // 通知服务器
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatFriendApi api = new WechatFriendApi(getApplicationContext());
                // The time is sent as whole seconds since the epoch, cast down from milliseconds.
                api.addWechatFriend(
                        classCode,
                        bitmapHelper.getVersionName(AddFriendAutomaticallyActivity.this.getApplicationContext()),
                        (int) (System.currentTimeMillis() / 1000),
                        new WechatFriendApi.WechatFriendCallback() {
                            @Override
                            public void onSuccess() {
                                // On success, ShareNotifier gets state 1 with the wait text. Every
                                // error path below passes state 2 instead.
                                ShareNotifier.getInstance().setLoadingState(
                                        AddFriendAutomaticallyActivity.this,
                                        1,
                                        getResources().getString(R.string.wait));
                            }

                            @Override
                            public void onError(String msg) {
                                try {
                                    JSONObject jsonObject = new JSONObject(msg);
                                    // optInt returns 0 when responseStatus is absent, so a JSON
                                    // body without that field also shows the server message. Any
                                    // other code, or a body that isn't JSON, shows add_failed.
                                    int code = jsonObject.optInt("responseStatus");
                                    if (code == 0) {
                                        ShareNotifier.getInstance().setLoadingState(
                                                AddFriendAutomaticallyActivity.this,
                                                2,
                                                ResponseUtil.getResponseMessage(jsonObject));
                                    } else {
                                        ShareNotifier.getInstance().setLoadingState(
                                                AddFriendAutomaticallyActivity.this,
                                                2,
                                                getResources().getString(R.string.add_failed));
                                    }
                                } catch (Exception e) {
                                    ShareNotifier.getInstance().setLoadingState(
                                            AddFriendAutomaticallyActivity.this,
                                            2,
                                            getResources().getString(R.string.add_failed));
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Shows the no-network toast whenever the API reports completion.
                                ShareNotifier.getInstance().showShortToast(
                                        getApplicationContext(),
                                        getResources().getString(R.string.no_network)
                                );
                            }
                        }
                );
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();

        setContentView(R.layout.activity_add_friend_automatically);

        // This is paired with onAuditDismissed in releaseResources.
        MessageQueue.getInstance().markDialogShowing();

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerImage = (ImageView) findViewById(R.id.iv_header);
        classCodeText = (TextView) findViewById(R.id.tv_class_code);
        joinButton = (Button) findViewById(R.id.bt_join);

        // This must be set before setupFromIntent starts the avatar download that reads it.
        avatarSize = bitmapHelper.dpToPx(this, 70.0F);

        setupFromIntent();
    }

    @Override
    public void checkUserClasses() {

    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Umeng page timing starts here and ends in onPauseHook under the same "SplashScreen"
        // name. The two names must match for the timing to pair.
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        MessageQueue.getInstance().onAuditDismissed();
    }
}
