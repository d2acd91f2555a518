/*
 * Broadcasts the app's package, launcher class and notification count under the
 * CHANGE_APPLICATION_NOTIFICATION_NUM action; the send works the same whether or not any receiver
 * exists.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;

/**
 * vivo 桌面角标：发给 vivo 桌面的广播
 */
public class VivoBadger {

    public static void updateBadge(Context context, int count, String launcherClass) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcherClass);
        intent.putExtra("notificationNum", count);
        context.sendBroadcast(intent);
    }
}
