/*
 * Sets the badge by calling the change_badge method of a launcher's content provider, passing
 * package, launcher class and count in a Bundle.
 */
package app.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * 华为桌面角标：调用华为桌面的 change_badge 方法
 */
public class HuaweiBadger {

    public static void updateBadge(Context context, int count, String launcherClass) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClass);
            extra.putInt("badgenumber", count);
            // ContentResolver.call throws when no provider answers this authority on the device;
            // the catch only logs, so callers never learn whether the badge changed.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            Log.e("BadgeHuawei", "设置角标失败：" + e.getMessage());
        }
    }
}
