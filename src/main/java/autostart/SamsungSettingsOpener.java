/*
 * Opens the system app-ops summary screen by explicit component name, in a new task, for Samsung
 * auto-start guidance.
 */
package autostart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.jalvitro.utils.LogUtils;

public class SamsungSettingsOpener {
    /**
     * 打开设置中的应用权限管理界面
     *
     * @param activity
     */
    public static void openAppOpsSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AppOpsSummaryActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logInfo(SamsungSettingsOpener.class, "打开设置页面异常：" + e.getMessage());
        }
    }
}
