/*
 * Picks the screen to show at app launch from stored flags, then finishes. The checks run in a
 * fixed order: guide, then the auto-start video, then login name, then user id, and the first
 * match wins.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;

import com.jalvitro.utils.PreferenceHelper;

import autostart.AutoStartHelper;

/**
 * 启动页: decides the first screen from what the guide, the auto-start video and login stored, then finishes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void initViews() {
        super.initViews();
        if (!PreferenceHelper.getBoolean(this, "onceLogin", false)) {//首次启动
            startActivity(new Intent(this, GuideActivity.class));//进入引导页
        } else if (AutoStartHelper.isAutoStartRequired() && !PreferenceHelper.getBoolean(this, "video_auto_run", false)) {
            startActivity(new Intent(this, VideoActivityAutoRun.class));//进入视频自启动页面
        } else if (PreferenceHelper.getString(this, "loginName", "").equals("")) {//无登录名字时
            startActivity(new Intent(this, RegistOrLoginActivity.class));//进入注册或登录页面
        } else if (PreferenceHelper.getString(this, "userId", "").equals("")) {
            startActivity(new Intent(this, LoginActivity.class));//进入登录页面
        } else {
            startActivity(new Intent(this, MainActivity.class));//进入主页
        }
        // finish runs after every branch, so going back from the chosen screen does not return to
        // this splash.
        finish();
    }

    @Override
    public void checkUserClasses() {
    }

    @Override
    public void reportPageView(Context context) {
    }
}
