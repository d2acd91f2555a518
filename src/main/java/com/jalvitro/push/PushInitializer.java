/*
 * Registers the device with vendor push services chosen by Build.MANUFACTURER. On Huawei devices
 * only the token request runs and the method returns. On other devices the vivo or OPPO SDK is
 * registered when supported, and Xiaomi registration runs as well. Registration ids arrive later
 * through callbacks that store them through PushIdHelper: OPPO in its inline callback, vivo
 * through VivoRegIdListener, and Xiaomi through XiaoMiReceiver. The OPPO path also opens the app's
 * notification settings when notifications are turned off.
 */
package com.jalvitro.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.jalvitro.utils.LogUtils;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.channel.commonutils.android.Region;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushInitializer {

    public static void registerPush(Context context) {
        String manufacturer = Build.MANUFACTURER;
        // Huawei returns early, so Huawei devices never register with Xiaomi.
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            registerHuawei(context);
            return;
        }

        if (manufacturer.equalsIgnoreCase("vivo") && PushClient.getInstance(context).isSupport()) {
            registerVivo(context);

        } else if (manufacturer.equalsIgnoreCase("OPPO") && HeytapPushManager.isSupportPush(context)) {
            registerOppo(context);
        }
        // This runs on every non-Huawei device, so supported vivo and OPPO devices register with
        // two services.
        registerXiaomi(context);

    }


    /**
     * 初始化华为推送
     */
    private static void registerHuawei(Context context) {
        if (context == null) return;

        new HuaweiPushHelper().requestToken(context);
    }

    /**
     * 初始化oppo推送
     */
    private static void registerOppo(final Context context) {
        if (context == null) return;
        try {
            String appKey = "YOUR_OPPO_APP_KEY";
            String appSecret = "YOUR_OPPO_APP_SECRET";

            // init must come before register. The false argument is passed straight through to the
            // SDK.
            HeytapPushManager.init(context, false);
            HeytapPushManager.register(context, appKey, appSecret, new ICallBackResultService() {
                @Override
                public void onRegister(int code, final String registerId, String message, String pkg) {
                    // Only code 0 stores the id. Any other code is logged, and getOppoId keeps
                    // returning the cached value or "".
                    if (code == 0) {
                        PushIdHelper.saveOppoId(context,registerId);
                        LogUtils.logInfo(PushInitializer.class,"OPPO注册成功，pkg=" + pkg + "，registerId=" + registerId);
                    } else {
                        LogUtils.logInfo(PushInitializer.class,"OPPO注册失败：" + message + "（code=" + code + "）");
                    }
                }

                @Override
                public void onUnRegister(int code, String message, String pkg) {
                    LogUtils.logInfo(PushInitializer.class,"OPPO 注销结果，code=" + code + "，message=" + message + "，pkg=" + pkg);
                }

                @Override
                public void onGetPushStatus(int code, int status) {
                    LogUtils.logInfo(PushInitializer.class,"OPPO获取推送状态回调，code=" + code + "，status=" + status);
                }

                @Override
                public void onGetNotificationStatus(int code, int status) {
                    LogUtils.logInfo(PushInitializer.class,"OPPO获取通知开关状态回调，code=" + code + "，status=" + status);
                }

                @Override
                public void onSetPushTime(int code, String result) {
                    LogUtils.logInfo(PushInitializer.class,"OPPO设置推送时间回调，code=" + code + "，result=" + result);
                }

                @Override
                public void onError(int code, String message, String extra, String extraDetail) {
                    LogUtils.logInfo(PushInitializer.class,"OPPO 推送 onError 回调，code=" + code + "，message=" + message + "，extra=" + extra);
                }
            });

            // This check runs right after the register call returns, without waiting for the
            // registration result.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                Intent intent = new Intent();

                // Both branches use the same action. Before API 26 the package and uid are passed
                // as the "app_package" and "app_uid" extras instead of EXTRA_APP_PACKAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8.0+ 直接跳转到应用的通知设置页
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else {
                    // Android 8.0以下版本
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                }

                // 添加FLAG_ACTIVITY_NEW_TASK确保从非Activity上下文也能启动
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Some devices have no activity for this action, so a failure here is only logged.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    String message = e.getMessage();
                    LogUtils.logInfo(PushInitializer.class,"启动通知设置失败：" + message);
                }
            } else {
                LogUtils.logInfo(PushInitializer.class,"通知权限已开启，无需引导");
            }

        }catch (Exception e){
            // Any exception from init or register ends OPPO setup, and the Xiaomi registration
            // that follows in registerPush still runs.
            String message = e.getMessage();
            LogUtils.logInfo(PushInitializer.class,"oppo初始化-异常: " + message);
        }


    }

    /**
     * 初始化vivo推送
     */
    private static void registerVivo(Context context) {
        if (context == null) return;
        // The vivo client is initialized with a default configuration.
        PushConfig pushConfig = new PushConfig.Builder()
                .build();
        // A failed initialize is only logged, and turnOnPush is still attempted below.
        try {
            PushClient.getInstance(context).initialize(pushConfig);
        } catch (VivoPushException e) {
           String message = e.getMessage();
            LogUtils.logInfo(PushInitializer.class,"vivo初始化失败：" + message);

        }

        // The callback is asynchronous. A result of 0 means push was switched on, and only then is
        // the reg id queried and saved through VivoRegIdListener.
        PushClient.getInstance(context).turnOnPush((result) -> {
            LogUtils.logInfo(PushInitializer.class,"vivo开关返回状态: " + result);
            if (result == 0) {
                PushClient.getInstance(context).getRegId(new VivoRegIdListener(context));
            } else {
                LogUtils.logInfo(PushInitializer.class,"vivo打开推送失败，错误码=" + result);
            }

        });
    }


    /**
     * 初始化小米推送
     */
    private static void registerXiaomi(Context context) {
        if (context == null) return;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return;
        // The loop below registers only when this process's pid matches a process named after the
        // package, so registration happens in the main process only.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {

                // The region is set before registration.
                MiPushClient.setRegion(Region.Global);
                MiPushClient.registerPush(context,"YOUR_XIAOMI_APP_ID" ,"YOUR_XIAOMI_APP_KEY");
                break;
            }
        }
        // These two calls run in every process, whether or not registration happened above.
        MiPushClient.enablePush(context);
        Logger.disablePushFileLog(context);


    }

}
