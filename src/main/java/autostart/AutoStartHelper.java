/*
 * Decides from Build.MANUFACTURER whether to guide the user to a vendor auto-start setting, opens
 * that setting, and returns the matching guide image and raw resource ids. Every method re-reads
 * the manufacturer and recognises only "samsung" and "HUAWEI".
 */
package autostart;

import android.app.Activity;
import android.os.Build;

import com.jalvitro.R;

/**
 * 应用开机启动相关工具类
 */
public class AutoStartHelper {
    /**
     * 判断是否应该引导跳转到自启动权限界面
     */
    public static boolean isAutoStartRequired() {
        // The comparison is case-sensitive, so a value such as "Samsung" or "huawei" falls through
        // to false.
        String manufacturer = android.os.Build.MANUFACTURER;

        // Samsung counts only below API 24 (Android 7), so on newer Samsung devices this returns
        // false.
        if (manufacturer.equals("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //三星在android7以及以上系统不能关闭自启动权限
            return true;
        } else if (manufacturer.equals("HUAWEI")) {//华为
            return true;
        }

        return false;
    }

    /**
     * 打开自启动设置页面
     *
     * @param activity
     */
    public static void openAutoStartSettings(Activity activity) {
        String manufacturer = android.os.Build.MANUFACTURER;

        // Samsung opens its settings at any API level, unlike the check in isAutoStartRequired.
        if (manufacturer.equals("samsung")) {//三星
            SamsungSettingsOpener.openAppOpsSettings(activity);
        } else if (manufacturer.equals("HUAWEI")) {//华为
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                HuaweiSettingsOpener.openLegacy(activity);
            } else {
                HuaweiSettingsOpener.openCurrent(activity);
            }
        }
    }

    /**
     * 获取自启动引导图片
     *
     * @return
     */
    public static int getAutoRunImageRes() {
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equals("samsung")) {//三星
            return R.drawable.img_auto_run_samsung;
        } else if (manufacturer.equals("HUAWEI")) {//华为
            return R.drawable.img_auto_run_huawei;
        }
        // -1 signals that there is no guide image, so check it before using it as a drawable id.
        return -1;
    }

    /**
     * 获取自启动引导图片说明raw文件
     *
     * @return
     */
    public static int getAutoRunRawRes() {
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equals("samsung")) {//三星
            return R.raw.auto_run_samsung;
        } else if (manufacturer.equals("HUAWEI")) {//华为
            return R.raw.auto_run_huawei;
        }
        return -1;
    }
}
