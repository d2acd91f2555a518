/*
 * Shows one join-class request on the teacher-side layout and sends the user's approve or reject
 * decision. BaseActivity.onCreate calls initViews, which binds the views, computes the avatar
 * sizes and calls fillViews to copy the "applyingJoinClass" intent extra into the
 * applyingJoinClass field and the text views. The agree and refuse clicks post submitAudit with
 * type 1 or 2, and submitAudit calls ClassAuditApi.examineClassApply with a callback. When
 * responseStatus is zero, the callback broadcasts a list refresh. Rejection then closes the screen
 * after 1500 ms, while approval opens PersonalDetailsTeacherActivity for the applicant's userId
 * and userType and finishes this one.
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
 * 申请加入班级(老师)
 */
public class ApplyingToJoinClassTeacherActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headerImage;
    private TextView teacherName;
    private TextView teacherPhone;
    private TextView classNumberText;
    private TextView applyingText;
    private TextView classNameText;
    private TextView agreeJoinButton;
    private TextView refuseJoinButton;
    private TextView quitClassView;

    /**
     * Set in initViews from 6 and 60 dp before fillViews runs, and read later by the avatar
     * callback when it scales and rounds the image.
     */
    private int cornerRadius;
    private int imageSize;

    private AndroidUtils commonUtil = new AndroidUtils();
    private ImageCompressor bitmapScaler = new ImageCompressor();
    private FileDownloader imageLoader = new FileDownloader();

    /**
     * Filled from the intent by fillViews and read again by both click handlers and by the
     * approval branch of submitAudit.
     */
    private ApplyingJoinClass applyingJoinClass;

    @Override
    public void reportPageView(Context context) {
        // Reports this screen to PageLogApi under a fixed page name. BaseActivity.onCreate calls
        // it right after initViews.
        PageLogApi.logPage(context, "HistoryOfApplyingToJoinTheClassActivity");
    }

    @Override
    public void initViews() {
        super.initViews();
        // The layout must be set before the findViewById calls below. The no-title window feature
        // was already requested in BaseActivity.onCreate, and it must come before this call.
        setContentView(R.layout.activity_applying_to_join_class_teacher);
        this.findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.tv_title_center)).setText(getString(R.string.join_class_request));

        headerImage = this.findViewById(R.id.iv_header);
        teacherName = this.findViewById(R.id.tv_teacher_name);
        teacherPhone = this.findViewById(R.id.tv_teacher_phone);
        classNumberText = this.findViewById(R.id.tv_class_number);
        applyingText = this.findViewById(R.id.tv_applying);
        classNameText = this.findViewById(R.id.tv_class_name);

        agreeJoinButton = this.findViewById(R.id.tv_agree_join);
        agreeJoinButton.setOnClickListener(this);
        refuseJoinButton = this.findViewById(R.id.tv_refuse_join);
        refuseJoinButton.setOnClickListener(this);

        // Shown by fillViews only when status is "3", in place of the agree and refuse buttons.
        quitClassView = this.findViewById(R.id.tv_quite_class);

        cornerRadius = commonUtil.dpToPx(this, 6);
        imageSize = commonUtil.dpToPx(this, 60);
        // Called last because it fills every view bound above and may start an avatar load that
        // needs cornerRadius and imageSize.
        fillViews();
    }

    /**
     * Requests the avatar file from FileDownloader. In the listener, an existing file is decoded,
     * scaled to imageSize square, rounded with cornerRadius and placed on imageView.
     */
    private void loadHeaderImage(final String url, final ImageView imageView) {
        imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String filePath) {
                File file = new File(filePath);
                if (file.exists()) {
                    // The view's tag holds the url it was last asked to show. A file for a
                    // different url is skipped, so a late download cannot replace a newer image.
                    if (url.equals(imageView.getTag())) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        bitmap = bitmapScaler.scaleBitmap(bitmap, imageSize, imageSize);
                        bitmap = commonUtil.toRoundBitmap(bitmap, cornerRadius);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    private void fillViews() {
        Intent intent = getIntent();
        try {
            // A failed cast or any other exception here, such as status being null, is caught, and
            // the views after the failing step keep their layout values.
            applyingJoinClass = (ApplyingJoinClass) intent.getSerializableExtra("applyingJoinClass");
            if (applyingJoinClass != null) {
                // Exactly one group becomes visible. Status "3" shows the quit view, and any other
                // value shows both decision buttons.
                if (applyingJoinClass.status.equals("3")) {
                    quitClassView.setVisibility(View.VISIBLE);
                } else {
                    agreeJoinButton.setVisibility(View.VISIBLE); //同意按钮
                    refuseJoinButton.setVisibility(View.VISIBLE); //拒绝按钮
                }

                // Skips the download when the image URL is null or empty. Otherwise the tag is set
                // first, so the tag check in the load callback can match.
                if (applyingJoinClass.userImg != null && !applyingJoinClass.userImg.equals("")) {
                    headerImage.setTag(applyingJoinClass.userImg);
                    loadHeaderImage(applyingJoinClass.userImg, headerImage);
                }

                //申请人姓名
                if (applyingJoinClass.userName != null) {
                    teacherName.setText(applyingJoinClass.userName);
                }

                //申请人的电话号码
                if (applyingJoinClass.userPhoneNumber != null) {
                    teacherPhone.setText(PhoneFormatter.formatPhoneDisplay(this, applyingJoinClass.userPhoneNumber, false));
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
                NoticeMessages.showJoinClassApplication(this, applyingText, 1);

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
                // Defers submitAudit by 50 ms on BaseApplication.mainHandler. Type 1 is approval
                // according to submitAudit's doc.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitAudit(ApplyingToJoinClassTeacherActivity.this, applyingJoinClass.classId, applyingJoinClass.class_audit_id, 1, applyingJoinClass.userName);
                    }
                }, 50);

                break;
            //拒绝申请
            case R.id.tv_refuse_join:

                // Same deferred call with type 2, which submitAudit's doc marks as rejection.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitAudit(ApplyingToJoinClassTeacherActivity.this, applyingJoinClass.classId, applyingJoinClass.class_audit_id, 2, applyingJoinClass.userName);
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
        // onStart shows the approval result text built from userName and type. onResponse acts
        // only on a parsed responseStatus of 0. onFinish shows the no_network string.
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
                    // optInt gives 0 for a missing or non-numeric responseStatus, which is then
                    // treated as success. Unparsable JSON throws into the catch below, and nothing
                    // further happens.
                    int responseStatus = jsonObject.optInt("responseStatus");
                    if (responseStatus == 0) {
                        // The broadcast is restricted to receivers holding BROADCAST_PERMISSION.
                        sendBroadcast(new Intent("com.jalvitro.action.refresh_mail_list"), PermissionConstants.BROADCAST_PERMISSION);

                        if (type == 2) {
                            // For rejection, finishDelayed hides the keyboard and closes the
                            // screen after 1500 ms.
                            finishDelayed(1500);  //注意: 要延迟再关闭界面
                        } else {
                            // For approval, only the applicant's userId and userType are passed
                            // on, not the whole request object.
                            Intent intent = new Intent(ApplyingToJoinClassTeacherActivity.this, PersonalDetailsTeacherActivity.class);
                            intent.putExtra("userId", applyingJoinClass.userId);
                            intent.putExtra("userType", applyingJoinClass.userType);
                            startActivity(intent);
                            // Goes through BaseActivity.finish, so this screen closes 100 ms after
                            // the details screen is started.
                            finish();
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
        // The time argument is epoch seconds as an int. For example, 1,700,000,000,999 ms divided
        // by 1000 is 1,700,000,000, which fits below 2,147,483,647. The request also carries
        // classId, the version name from AndroidUtils, auditId and type.
        new ClassAuditApi(activity).examineClassApply(classId, commonUtil.getVersionName(activity), auditId, (int) (System.currentTimeMillis() / 1000), type, requestCallback);
    }
}
