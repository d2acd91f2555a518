/*
 * Opens auto-start management screens in the system manager package by explicit component name:
 * one screen for older Android versions and one for newer ones. Both public methods go through
 * open, which adds FLAG_ACTIVITY_NEW_TASK and starts the activity.
 */
package autostart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.jalvitro.utils.LogUtils;

public class HuaweiSettingsOpener {
    /**
     * 打开手机管家中的开机自启动管理界面（Android 6.0 以下）
     *
     * @param activity
     */
    public static void openLegacy(Activity activity) {
        open(activity, "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
    }

    /**
     * 打开手机管家中的启动管理界面（Android 6.0 及以上）
     *
     * @param activity
     */
    public static void openCurrent(Activity activity) {
        open(activity, "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    }

    private static void open(Activity activity, String className) {
        try {
            Intent intent = new Intent();
            // Targets the phone manager's screen directly. If it is absent, startActivity throws
            // and the exception is only logged.
            intent.setComponent(new ComponentName("com.huawei.systemmanager", className));
            // NEW_TASK starts the screen in its own task; nothing here checks the Android version,
            // so callers pick openLegacy or openCurrent themselves.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logInfo(HuaweiSettingsOpener.class, "打开设置页面异常：" + e.getMessage());
        }
    }
}
