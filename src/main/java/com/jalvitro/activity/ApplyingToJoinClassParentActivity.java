/*
 * Shows one join-class request on the parent-side layout and sends the user's approve or reject
 * decision. BaseActivity.onCreate calls initViews, which binds the views, computes the avatar
 * sizes and then calls fillViews. fillViews copies the "applyingJoinClass" intent extra into the
 * applyingJoinClass field and the text views. The agree and refuse clicks post submitAudit with
 * type 1 or 2, which calls ClassAuditApi with a callback. When responseStatus is zero, the
 * callback broadcasts a list refresh and then either opens PersonalDetailsParentActivity with the
 * same request or closes this screen after a delay.
 */
package com.jalvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ApplyingJoinClass;
import com.jalvitro.getdata.ClassAuditApi;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.ShareNotifier;
import constants.PermissionConstants;
import app.notice.NoticeMessages;

import java.io.File;

import org.json.JSONObject;

/**
 * 申请加入班级(家长)
 */
public class ApplyingToJoinClassParentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headerImage;
    private TextView teacherName;
    private TextView guardianStatus;
    private TextView phoneNumber;
    private TextView classNumberText;
    private TextView applyingText;
    private TextView classNameText;
    private TextView agreeJoinButton;
    private TextView refuseJoinButton;
    private TextView quitClassView;

    /**
     * Pixel sizes set in initViews for 6 and 60 dp. The avatar callback reads them, and initViews
     * assigns them before fillViews can start a load.
     */
    private int cornerRadius;
    private int imageSize;

    private AndroidUtils androidUtils = new AndroidUtils();
    private ImageCompressor bitmapScaler = new ImageCompressor();
    private FileDownloader imageLoader = new FileDownloader();

    /**
     * Read from the intent in fillViews and used later by both click handlers and submitAudit, so
     * it stays null if the extra was absent.
     */
    private ApplyingJoinClass applyingJoinClass;

    @Override
    public void reportPageView(Context context) {
        // Reports this screen to PageLogApi under a fixed page name. BaseActivity.onCreate calls
        // this right after initViews.
        PageLogApi.logPage(context, "HistoryOfApplyingToJoinTheClassActivity");
    }

    @Override
    public void initViews() {
        super.initViews();
        // setContentView must run before the findViewById calls below. BaseActivity.onCreate has
        // already requested FEATURE_NO_TITLE, which has to come before it.
        setContentView(R.layout.activity_applying_to_join_class_parent);
        this.findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.tv_title_center)).setText(getString(R.string.join_class_request));

        headerImage = this.findViewById(R.id.iv_header);

        teacherName = this.findViewById(R.id.tv_teacher_name);
        guardianStatus = this.findViewById(R.id.tv_guardian);
        phoneNumber = this.findViewById(R.id.tv_teacher_phone);
        classNumberText = this.findViewById(R.id.tv_class_number);
        applyingText = this.findViewById(R.id.tv_applying);
        classNameText = this.findViewById(R.id.tv_class_name);

        agreeJoinButton = this.findViewById(R.id.tv_agree_join);
        agreeJoinButton.setOnClickListener(this);
        refuseJoinButton = this.findViewById(R.id.tv_refuse_join);
        refuseJoinButton.setOnClickListener(this);

        // Made visible by fillViews only for status "3", in place of the agree and refuse buttons.
        quitClassView = this.findViewById(R.id.tv_quite_class);

        cornerRadius = androidUtils.dpToPx(this, 6);
        imageSize = androidUtils.dpToPx(this, 60);
        // Runs last because it writes into every view bound above and needs cornerRadius and
        // imageSize for the avatar.
        fillViews();
    }

    /**
     * Asks FileDownloader for the avatar at url. When the listener gets back a local path that
     * exists, the file is decoded, scaled to imageSize by imageSize, rounded with cornerRadius and
     * set on imageView.
     */
    private void loadHeaderImage(final String url, final ImageView imageView) {
        imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String filePath) {
                File file = new File(filePath);
                if (file.exists()) {
                    // fillViews sets the tag to the url before starting the load, so a result that
                    // arrives after the tag has changed to another url is dropped instead of
                    // showing the wrong picture.
                    if (url.equals(imageView.getTag())) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        bitmap = bitmapScaler.scaleBitmap(bitmap, imageSize, imageSize);
                        bitmap = androidUtils.toRoundBitmap(bitmap, cornerRadius);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    private void fillViews() {
        Intent intent = getIntent();
        try {
            // Any exception in this block, such as a failed cast or a null status, is caught here,
            // and the views not yet filled keep their layout content.
            applyingJoinClass = (ApplyingJoinClass) intent.getSerializableExtra("applyingJoinClass");
            if (applyingJoinClass != null) {
                // Status "3" shows the quit view. Any other status shows both the agree and refuse
                // buttons, so only one of the two groups is made visible.
                if (applyingJoinClass.status.equals("3")) {
                    quitClassView.setVisibility(View.VISIBLE);
                } else {
                    agreeJoinButton.setVisibility(View.VISIBLE); //同意按钮
                    refuseJoinButton.setVisibility(View.VISIBLE);//拒绝按钮
                }

                // A null or empty image URL skips the download and leaves headerImage untouched.
                if (applyingJoinClass.userImg != null && !applyingJoinClass.userImg.equals("")) {
                    headerImage.setTag(applyingJoinClass.userImg);
                    loadHeaderImage(applyingJoinClass.userImg, headerImage);
                }

                //申请人姓名
                if (applyingJoinClass.userName != null) {
                    teacherName.setText(applyingJoinClass.userName);
                }

                //申请人属于
                if (applyingJoinClass.guardianStatu != null) {
                    guardianStatus.setText(NoticeMessages.possessiveSuffixName(this, applyingJoinClass.guardianStatu));
                }

                //申请人的电话号码
                if (applyingJoinClass.userPhoneNumber != null) {
                    phoneNumber.setText(PhoneFormatter.formatPhoneDisplay(this, applyingJoinClass.userPhoneNumber, false));
                }

                //班级码
                if (applyingJoinClass.classNumber != null) {
                    classNumberText.setText(applyingJoinClass.classNumber);
                }

                //申请加入班级
                if (applyingJoinClass.className != null) {
                    classNameText.setText(applyingJoinClass.className);
                }

                //申请加入班级介绍
                NoticeMessages.showJoinClassApplication(this, applyingText, 2);

            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.rl_back:
                finish();
                break;
            //同意并加入
            case R.id.tv_agree_join:
                // submitAudit runs 50 ms later on the main-looper handler, not inside the click
                // callback. Type 1 is approval, per submitAudit's doc.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitAudit(ApplyingToJoinClassParentActivity.this, applyingJoinClass.classId, applyingJoinClass.class_audit_id, 1, applyingJoinClass.userName);
                    }
                }, 50);

                break;
            //拒绝申请
            case R.id.tv_refuse_join:
                // Same path with type 2, which submitAudit's doc marks as rejection.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitAudit(ApplyingToJoinClassParentActivity.this, applyingJoinClass.classId, applyingJoinClass.class_audit_id, 2, applyingJoinClass.userName);
                    }
                }, 50);

                break;
            default:
                break;
        }
    }

    /**
     * 同意或拒绝
     *
     * @param type 2: 拒绝, 1: 批准
     */
    private void submitAudit(final Activity activity, int classId, String auditId, final int type, final String userName) {
        // The callback captures activity, type and userName. onStart shows the approval result
        // text as a short toast, onResponse parses the reply, and onFinish shows the no_network
        // string as a long toast.
        final ClassAuditApi.ClassAuditCallback requestCallback = new ClassAuditApi.ClassAuditCallback() {

            @Override
            public void onStart() {
                ShareNotifier.getInstance().showShortToast(activity, NoticeMessages.approvalResultText(activity, userName, type));
            }

            @Override
            public void onResponse(String responseStr) {
                if (responseStr != null) {
                    LogUtils.logInfo(getClass(), "审核结果: " + responseStr.toString());
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // optInt returns 0 when responseStatus is absent or not numeric, so such a
                    // reply takes the success branch. A body that cannot be parsed as JSON throws
                    // and lands in the catch below, leaving the screen as it is.
                    int responseStatus = jsonObject.optInt("responseStatus");
                    if (responseStatus == 0) {
                        // Only receivers that hold BROADCAST_PERMISSION get this refresh action.
                        sendBroadcast(new Intent("com.jalvitro.action.refresh_mail_list"), PermissionConstants.BROADCAST_PERMISSION);

                        if (type == 2) {
                            // On rejection the screen stays up for 1500 ms, then closes through
                            // BaseActivity.finishDelayed.
                            finishDelayed(1500);  //注意: 要延迟再关闭界面
                        } else {
                            // On approval the parent details screen opens with the same request
                            // object as its extra. This screen is not finished and stays beneath
                            // it.
                            Intent intent = new Intent(ApplyingToJoinClassParentActivity.this, PersonalDetailsParentActivity.class);
                            intent.putExtra("applyingJoinClass", applyingJoinClass);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(activity, activity.getResources().getString(R.string.no_network));
            }
        };
        // The timestamp is seconds since the epoch cast to int. For example, 1,700,000,000,123 ms
        // becomes 1,700,000,000, which is below the int limit of 2,147,483,647. The version name
        // comes from AndroidUtils.
        new ClassAuditApi(activity).examineClassApply(classId, androidUtils.getVersionName(activity), auditId, (int) (System.currentTimeMillis() / 1000), type, requestCallback);
    }
}
