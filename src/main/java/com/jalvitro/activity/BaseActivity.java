/*
 * Common base for the app's activities. onCreate runs a fixed sequence: no-title window,
 * registration in BaseApplication.activityStack, initViews, then reportPageView. onDestroy removes
 * the activity from that list before releaseResources. The lifecycle callbacks forward to empty
 * hooks that subclasses override and report pause and resume to the analytics agent; each resume
 * also runs a clipboard check chosen by the stored user's classes. Permission requests go through
 * EasyPermissions, with the requested count and label kept in the AppState singleton for the
 * result callbacks.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.util.ShareDialogHelper;
import com.jalvitro.xwidget.ToastPopup;
import app.db.ClassDao;
import app.state.AppState;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Created lazily by showDialog. Until then, showDialogMessage and showDialogProgress do
     * nothing.
     */
    private ToastPopup commonDialog;
    public final int requestCodeOne = 1;
    public final int requestCodeTwo = 2;
    public static Handler uiHandler = new Handler();

    /**
     * The count and label are stored globally before asking, so the granted and denied callbacks
     * use the most recent request's values. If every permission is already held,
     * onPermissionGranted runs at once without a system prompt.
     */
    public void requestPermissions(String[] perms, int requestCode, String label) {
        AppState.getInstance().count = perms.length;
        AppState.getInstance().label = label;
        if (EasyPermissions.hasPermissions(this, perms)) {
            //返回 true，表示 perms 中的所有权限都已经拥有了，不用执行 EasyPermissions.requestPermissions(...) 方法了。
            onPermissionGranted(requestCode);
        } else {
            //当权限不够时，执行 EasyPermissions.requestPermissions(...) 方法，为了做到 6.0 权限动态授权。
            EasyPermissions.requestPermissions(this, label, requestCode, perms);
        }
    }

    public void showDialog(@NonNull String message, @Nullable ToastPopup.DismissCallback dismissCallback) {
        if (commonDialog == null) {
            commonDialog = new ToastPopup(this);
        }
        commonDialog.showToast(message, dismissCallback);
    }

    /**
     * 消息对话框（提示对话框）
     */
    public void showDialogMessage(int type, @NonNull String message) {
        if (commonDialog != null) {
            commonDialog.showMessage(type, message);
        }
    }

    public void showDialogProgress(int type, @NonNull String message, int timeout) {
        if (commonDialog != null) {
            commonDialog.showMessageFor(type, message, timeout);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Permanently denied permissions open the app-settings dialog, titled with the stored
        // label and using request code 1000. All other denials go to onPermissionError.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //若是在权限弹窗中，用户勾选了'NEVER ASK AGAIN.'或者'不在提示'，且拒绝权限。这时候，需要跳转到设置界面去，让用户手动开启。
            new AppSettingsDialog.Builder(this)
                    .setTitle(AppState.getInstance().label)
                    .setRationale(getResources().getString(R.string.to_allow_permission))
                    .setRequestCode(1000)
                    .build()
                    .show();
        } else {
            //权限拒绝（除了上述的 '显示授权框之后，用户勾选了'NEVER ASK AGAIN.'或者'不在提示'，且拒绝权限'的场景）。
            onPermissionError("权限被拒绝", requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which subclasses call inside initViews, so it has to
        // stay ahead of initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The activity is registered here and removed in onDestroy, so BaseApplication.logout can
        // finish every live activity.
        BaseApplication.activityStack.add(this);
        initViews();
        reportPageView(this);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.activityStack.remove(this);
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        onPauseHook();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //6.0 权限动态授权，必须重写下面这一行代码。
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before the subclass hook and the analytics call.
        checkUserClasses();
        onResumeHook();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartHook();
    }

    @Override
    protected void onStop() {
        onStopHook();
        super.onStop();
    }

    /**
     * Runs only when the stored userId is non-empty. It lists classes from ClassDao with the
     * second argument 1 and then 2. If either list has entries, checkClipboard runs; if both are
     * empty, checkClipboardForTeacherCode runs.
     */
    public void checkUserClasses() {
        String userId = PreferenceHelper.getString(this, "userId", "");
        if (!userId.equals("")) {
            ArrayList<ClassBean> classList = new ClassDao(this).listClasses(userId, 1);
            ArrayList<ClassBean> joinClassList = new ClassDao(this).listClasses(userId, 2);
            if (classList.size() > 0 || joinClassList.size() > 0) {
                ShareDialogHelper.getInstance().checkClipboard(this);
            } else {
                ShareDialogHelper.getInstance().checkClipboardForTeacherCode(this);
            }
        }
    }

    public void initViews() {
    }

    public void releaseResources() {
    }

    @Override
    public void finish() {
        new AndroidUtils().hideKeyboard(this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.super.finish();
            }
        }, 100);

    }

    /**
     * Works like finish but with a caller-chosen delay. For example, 1500 keeps the screen up for
     * 1.5 seconds.
     */
    public void finishDelayed(long delay) {
        new AndroidUtils().hideKeyboard(this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.super.finish();
            }
        }, delay);
    }

    public void onPauseHook() {
    }

    public abstract void reportPageView(Context context);

    public void onResumeHook() {
    }

    public void onStartHook() {
    }

    public void onStopHook() {
    }

    public void onPermissionGranted(int requestCode) {

    }

    /**
     * 直接拒绝权限
     */
    public void onPermissionError(String msg, int requestCode) {
        LogUtils.logInfo(getClass(), msg);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        //6.0 权限动态授权，若权限已经全部选择允许，承接if中操作
        if (list.size() == AppState.getInstance().count) {
            onPermissionGranted(requestCode);
        } else {
            //权限数量不对
            onPermissionError("权限数量不对, 获取权限失败", requestCode);
        }
    }
}
