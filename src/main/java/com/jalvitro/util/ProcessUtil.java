/*
 * Answers three yes/no questions about what is running on the device by scanning ActivityManager's
 * lists of running processes and services. Each check returns false at once for a null context or
 * a null or empty name, and returns false when no entry matches.
 */
package com.jalvitro.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jalvitro.utils.LogUtils;

import java.util.List;

public class ProcessUtil {
    /**
     * Needs an exact process-name match; the first hit is logged and ends the scan. A null process
     * list counts as not running.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        if (context == null || processName == null || processName.isEmpty()) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(processName)) {
                    String str = info.processName;
                    LogUtils.logInfo(ProcessUtil.class , "进程名：" + str);
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Compares the full class name of each running service's component against the given name.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        if (context == null || serviceClassName == null || serviceClassName.isEmpty()) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取最多 Integer.MAX_VALUE 个正在运行的 Service
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names match by prefix, so "com.x" also matches a "com.x:remote" process. A first match in
     * the background returns false even if a later match is in the foreground.
     */
    public boolean isAppInForeground(Context context, String appProcessName) {
        if (context == null || appProcessName == null || appProcessName.isEmpty()) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // 只看第一个名称匹配的进程
                if (process.processName.startsWith(appProcessName)) {
                    // 重要性为前台或可见时返回 true
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
        }
        return false;
    }
}
