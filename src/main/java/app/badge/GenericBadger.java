/*
 * Broadcasts the badge count with the app's package and launcher activity class under the
 * BADGE_COUNT_UPDATE action. Any launcher listening for that action may apply it, and no reply
 * comes back.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;

/**
 * 通用桌面角标：多数第三方桌面接收的 BADGE_COUNT_UPDATE 广播
 */
public class GenericBadger {

    public static void updateBadge(Context context, int count, String launcherClass) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass);
        context.sendBroadcast(intent);
    }
}
