/*
 * Reports whether this app may post notifications, using the AndroidX compat wrapper so the same
 * call works across API levels.
 */
package autostart;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限检查
 */
public class NotificationChecker {

    /**
     * Whether this app's notifications are switched on (the app-level switch, and from Android
     * 13 the notification permission).
     */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
