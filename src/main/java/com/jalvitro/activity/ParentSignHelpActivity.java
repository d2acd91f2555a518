/*
 * Shows a static help page about the parent signature feature, with a back button and a title.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.getdata.PageLogApi;
import com.umeng.analytics.MobclickAgent;

public class ParentSignHelpActivity extends BaseActivity {
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Parent Signature Help Page");
    }

    @Override
    public void initViews() {
        // Sets the layout before super.initViews, the reverse of the order used in the other
        // activities.
        setContentView(R.layout.activity_parent_sign_help);
        super.initViews();

        // The back button only closes this page and passes nothing back to the caller.
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.signature_function_of_parents));
    }
}
