/*
 * Shows the code and QR image of a just-created class, taken from the intent extras sent by
 * CreateClassActivity, and offers to save and share that image. initViews wires every clickable
 * view to onClick, then calls loadIntentData, which closes the screen when no image link was
 * passed. Saving first tries the gallery with a bitmap of the displayed image, and falls back to
 * downloading the link into the picture directory. savedFlag and savedPath make later taps only
 * repeat the saved-location toast. Leaving by the back arrow or the system back key opens
 * ClassMemberActivity for the class when the local list has it.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.SocialShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import app.db.ClassDao;
import app.notice.NoticeMessages;

public class CreateClassSuccessActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView saveTitleText; // 保存图片

    private TextView classCodeText; // 班级代码
    private ImageView qrImageView; // 二维码图像

    private RelativeLayout wxShareLayout; // 微信分享
    private RelativeLayout qqShareLayout; // QQ分享
    private TextView bottomTipText; // 底部提示语

    private int classId;
    private String classNumber;
    private String shareUrl;

    private ImageLoaderHelper imageLoader;
    private FileDownloader fileDownloader;
    private AndroidUtils pictureSaver;

    /**
     * Set after the first save attempt, whichever way it went. savedPath then holds either the
     * album label or the picture directory shown in the toast.
     */
    private boolean savedFlag = false;
    private String savedPath = "";

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_create_class_success);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        TextView centerTitleText = (TextView) findViewById(R.id.tv_title_center);
        centerTitleText.setText(getResources().getString(R.string.invite_parent));

        saveTitleText = (TextView) findViewById(R.id.tv_title_right);
        saveTitleText.setText(getResources().getString(R.string.save_pic));
        saveTitleText.setVisibility(View.VISIBLE);
        saveTitleText.setOnClickListener(this);

        // 班级代码
        classCodeText = (TextView) findViewById(R.id.tv_class_code);
        // 二维码图像
        qrImageView = (ImageView) findViewById(R.id.iv_class_code);

        // 微信分享
        wxShareLayout = (RelativeLayout) findViewById(R.id.rl_share_wx);
        wxShareLayout.setOnClickListener(this);

        // QQ分享
        qqShareLayout = (RelativeLayout) findViewById(R.id.rl_share_qq);
        qqShareLayout.setOnClickListener(this);

        // 提示
        bottomTipText = (TextView) findViewById(R.id.tv_bottom_tip);
        bottomTipText.setOnClickListener(this);

        imageLoader = new ImageLoaderHelper(getApplicationContext());
        // init runs before loadIntentData uses the loader to display the QR image.
        imageLoader.init();

        fileDownloader = new FileDownloader();
        pictureSaver = new AndroidUtils();

        // Runs last because it writes into classCodeText and qrImageView, which are looked up
        // above.
        loadIntentData();
    }

    void loadIntentData() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing classId defaults to 0, which the back handling treats as no class to
                // open.
                classId = intent.getIntExtra("classId", 0);    //班级id
                classNumber = intent.getStringExtra("classNumber"); //班级代码
                shareUrl = intent.getStringExtra("url"); //二维码图片地址

                // With no class number, the code text keeps whatever the layout set.
                if (classNumber != null) {
                    //设置班级代码
                    classCodeText.setText(classNumber);
                }
                if (shareUrl != null) {
                    imageLoader.displayBigImage(shareUrl, qrImageView, new ImageLoaderHelper.BitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {

                        }
                    });
                } else {
                    // Without an image link there is nothing to show or share, so the screen
                    // closes.
                    finish();
                }
            }
        } catch (Exception e) {
        }
        // finish() does not stop this method, so the hint is shown even when the screen is
        // closing. It is also shown after an exception above is swallowed.
        NoticeMessages.showSaveQrHint(getApplicationContext(), bottomTipText);
    }

    /**
     * Matches the back arrow in onClick: opens the member screen for the class if it is in the
     * stored list, then lets the default back handling close this screen.
     */
    @Override
    public void onBackPressed() {
        ClassDao classDao = new ClassDao(this);
        ArrayList<ClassBean> classList = classDao.listClasses(PreferenceHelper.getString(this, "userId", ""), 1);
        if (classList != null && classList.size() > 0) {
            for (int i = 0; i < classList.size(); i++) {
                if (classId != 0) {
                    if (classList.get(i).classId == classId) {
                        Intent intent = new Intent(CreateClassSuccessActivity.this, ClassMemberActivity.class);
                        intent.putExtra("classId", classList.get(i).classId);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                ClassDao classDao = new ClassDao(this);
                ArrayList<ClassBean> classList = classDao.listClasses(PreferenceHelper.getString(this, "userId", ""), 1);
                if (classList != null && classList.size() > 0) {
                    for (int i = 0; i < classList.size(); i++) {
                        if (classId != 0) {
                            if (classList.get(i).classId == classId) {
                                Intent intent = new Intent(CreateClassSuccessActivity.this, ClassMemberActivity.class);
                                intent.putExtra("classId", classList.get(i).classId);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                }
                finish();
                break;
            case R.id.tv_bottom_tip:
            case R.id.tv_title_right:
                // The bottom tip and the title's save text share this handler, so either one saves
                // the image once and afterwards only reports where it went.
                if (savedFlag) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                            getResources().getString(R.string.pic_saved_to) + savedPath);
                } else {
                    // The bitmap is taken from the view, so what is saved is the image as it is
                    // currently drawn on screen.
                    Bitmap bitmap = pictureSaver.getBitmapFromView(qrImageView);
                    boolean flag = pictureSaver.saveImageToGallery(getApplicationContext(), bitmap);
                    // When writing to the gallery fails, the file is downloaded from shareUrl into
                    // the picture directory instead, and that directory becomes the reported
                    // location.
                    if (flag) {
                        savedPath = getResources().getString(R.string.album);
                    } else {
                        //保存二维码图片到本地
                        fileDownloader.saveFile(getApplicationContext(), shareUrl,
                                constants.StorageUtil.getDirectory(this, constants.StorageUtil.PIC_DIR), "");
                        savedPath = constants.StorageUtil.getDirectory(this, constants.StorageUtil.PIC_DIR);
                    }
                    savedFlag = true;
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                            getResources().getString(R.string.pic_saved_to) + savedPath);
                }
                break;
            case R.id.rl_share_wx:
                // Both share targets pass the same image link and class id; only the SHARE_MEDIA
                // value differs between WeChat and QQ.
                new SocialShareHelper(this).shareImage(shareUrl, classId, 1, SHARE_MEDIA.WEIXIN, null);
                break;
            case R.id.rl_share_qq:
                SocialShareHelper helper = new SocialShareHelper(this);
                helper.shareImage(shareUrl, classId, 1, SHARE_MEDIA.QQ, null);
                break;
        }
    }

    @Override
    public void reportPageView(Context context) {

    }
}
