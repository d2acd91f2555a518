/*
 * Keeps the badge count in a launcher's badge provider table, one row per package and launcher
 * class, through a single static update-or-insert call.
 */
package app.badge;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * 三星桌面角标：写入三星桌面的 BadgeProvider
 */
public class SamsungBadger {

    /**
     * The notify=true query parameter is part of this URI, so it goes with every update and insert
     * made through it.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps?notify=true");

    /**
     * Updates this app's row, or adds it when the launcher has none yet. A launcher without the
     * provider makes the call throw, which is only logged.
     */
    public static void updateBadge(Context context, int count, String launcherClass) {
        try {
            ContentValues values = new ContentValues();
            values.put("package", context.getPackageName());
            values.put("class", launcherClass);
            values.put("badgecount", count);
            int rows = context.getContentResolver().update(CONTENT_URI, values, "package=? AND class=?",
                    new String[]{context.getPackageName(), launcherClass});
            // The insert runs only when the update matched no row, so repeated calls rewrite the
            // existing row; a count of 0 is stored like any other value.
            if (rows == 0) {
                context.getContentResolver().insert(CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e("BadgeSamsung", "设置角标失败：" + e.getMessage());
        }
    }
}
