/*
 * Updates the app icon's badge count in a way chosen by the device maker. updateBadge compares
 * Build.MANUFACTURER, ignoring case, against a fixed set of brands. OPPO goes straight to
 * OppoBadger. Every other brand first needs getLauncherActivityName to find this package's
 * launcher activity, and the badge is left unchanged if none is found.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

/**
 * 桌面小红点消息
 */
public class BadgeUpdater {
    /**
     * 获取手机中针对特定应用的启动主程序名字
     */
    private static String getLauncherActivityName(Context context) {
        // A null context yields null, which makes updateBadge return before any non-OPPO badger is
        // called.
        if (context == null) {
            return null;
        }
        Intent i = new Intent();
        i.setAction("android.intent.action.MAIN");
        i.addCategory("android.intent.category.LAUNCHER");

        PackageManager packageManager = context.getPackageManager();
        // Lists every activity on the device that answers MAIN with the LAUNCHER category. The
        // loop returns the first one whose package equals this app's package, ignoring case.
        List<ResolveInfo> list = packageManager.queryIntentActivities(i, 0);
        //判断以下为点击应用图标后跳转的activity是否为当前应用的activity
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context
                    .getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }
    /**
     * 根据手机厂商更新桌面角标的消息数目。
     */
    public static void updateBadge(Context context, int count) {
        String mobileModel = Build.MANUFACTURER;
        //OPPO手机
        if (mobileModel.equalsIgnoreCase("OPPO")) {
            OppoBadger oppoBadger=new OppoBadger();
            oppoBadger.setBadgeCount(context,  count);
            return;
        }
        String launcherClass = getLauncherActivityName(context);
        // Without a launcher activity no other badger runs, and nothing reports the skip.
        if (launcherClass == null) {
            return;
        }
        //三星手机
        if (mobileModel.equalsIgnoreCase("samsung")) {
            SamsungBadger.updateBadge(context, count, launcherClass);
        } else if (mobileModel.equalsIgnoreCase("vivo")) {
            VivoBadger.updateBadge(context, count, launcherClass);
        }else if (mobileModel.equalsIgnoreCase("HUAWEI")) {
            HuaweiBadger.updateBadge(context, count, launcherClass);
        }else {
            // Any other manufacturer gets both badgers, GenericBadger first, each with the same
            // count and class.
            GenericBadger.updateBadge(context, count, launcherClass);
            FallbackBadger.updateBadge(context, count, launcherClass);
        }
    }
}
