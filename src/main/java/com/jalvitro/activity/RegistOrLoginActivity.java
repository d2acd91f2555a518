/*
 * Full-screen entry screen offering login or registration, which also warns when the app leaves
 * the foreground. notBackExit is reset to true on every resume and cleared when Back is pressed.
 * This lets onStopHook tell leaving with Back apart from being covered some other way. Only the
 * second case, with the process no longer in the foreground, shows the long toast.
 */
package com.jalvitro.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RegistOrLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True unless Back was pressed since the last resume; read in onStopHook.
     */
    boolean notBackExit = true;

    @Override
    public void initViews() {
        super.initViews();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registorlogin);
        TextView login = (TextView) this.findViewById(R.id.tv_login);
        login.setOnClickListener(this);
        login.setOnTouchListener(new ScaleTouchListener());
        TextView regist = (TextView) this.findViewById(R.id.tv_regist);
        regist.setOnClickListener(this);
        regist.setOnTouchListener(new ScaleTouchListener());
    }

    @Override
    public void checkUserClasses() {
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onStopHook() {
        super.onStopHook();
        // 检测是否按了返回键, 是则不弹出程序已退到后台弹窗
        if (notBackExit) {
            // 检测程序是否已退到后台（启动Home），是则弹窗提示
            if (!isAppOnTop()) {
                ShareNotifier.getInstance().showLongToast(this, "应用已退到后台, 请确认环境是否安全");
            }
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
        notBackExit = true;
    }

    @Override
    public void reportPageView(Context context) {

    }

    @Override
    public void onClick(View v) {

        // Login finishes this screen, so Back from login does not return here; registration keeps
        // it on the stack, so finishing RegistActivity comes back to this screen.
        switch (v.getId()) {
            case R.id.tv_login:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.tv_regist:
                startActivity(new Intent(this, RegistActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Set before super.onKeyDown, which may finish the activity and trigger onStopHook.
            notBackExit = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检测程序是否仍在前台
     *
     * @return 本程序进程是否处于前台
     */
    private boolean isAppOnTop() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The importance of this app's own process tells whether it is still in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo info : processList) {
                // Only this process, matched by pid, is checked; other entries are ignored, and a
                // null list counts as not in the foreground.
                if (info.pid == android.os.Process.myPid()
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isTop = true;
                }
            }
        }
        return isTop;
    }
}
