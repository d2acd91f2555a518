/*
 * Shows a detail screen that only inflates its layout and closes when the back control is tapped.
 * It reports no page view and does nothing else except start and end the analytics page on resume
 * and pause.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.view.View;

import com.jalvitro.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：G-邮箱详情页面
 */
public class EmailDetailActivity extends BaseActivity {

    @Override
    public void reportPageView(Context context) {

    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_exam_detail);

        // 返回
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EmailDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面

    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

}
