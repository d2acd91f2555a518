package com.jalvitro.activity;

import android.view.View;

import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.SocialShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享按钮点击事件监听器，将点击事件交给 SocialShareHelper 分享到微信。
 */
class ShareClickListener implements View.OnClickListener {

    /** 宿主 Activity 引用，用于获取 Intent 数据及调用 finish()。 */
    private final FocusThePublicNumberActivity activity;

    /**
     * 构造方法，接收宿主 Activity 引用。
     *
     * @param activity 宿主 FocusThePublicNumberActivity 实例
     */
    ShareClickListener(FocusThePublicNumberActivity activity) {
        this.activity = activity;
    }

    /**
     * 读取 Intent 中的 url，通过 SocialShareHelper 分享到微信，
     * 完成后关闭宿主 Activity。
     *
     * @param v 被点击的按钮 View
     */
    @Override
    public void onClick(View v) {
        String url = "";
        try {
            // A missing extra makes getStringExtra return null, replacing the empty default.
            url = activity.getIntent().getStringExtra("url");
        } catch (Exception e) {
            LogUtils.logError(getClass(), e);
        }
        // The activity closes only through this callback, not right after the share call.
        new SocialShareHelper(activity)
                .shareImage(url, 0, 0, SHARE_MEDIA.WEIXIN, () -> activity.finish());
    }
}
