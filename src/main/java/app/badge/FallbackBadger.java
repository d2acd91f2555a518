/*
 * Sends the badge count as a broadcast to launchers that listen for the SET_NOTIFICATION action,
 * naming the app's launcher activity as a short flattened component string. Nothing confirms that
 * any launcher received it.
 */
package app.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 其他桌面角标：HTC 等桌面接收的广播
 */
public class FallbackBadger {

    public static void updateBadge(Context context, int count, String launcherClass) {
        Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        intent.putExtra("com.htc.launcher.extra.COMPONENT",
                new ComponentName(context.getPackageName(), launcherClass).flattenToShortString());
        intent.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(intent);
    }
}
