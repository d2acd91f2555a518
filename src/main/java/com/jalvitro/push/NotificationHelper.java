/*
 * Posts a high-priority notification whose tap opens either the login screen or the main screen.
 * showNotification first ensures the channel exists, then chooses the target activity from the
 * stored "userId" and wraps it in a PendingIntent. It builds the notification with fixed icons and
 * the given texts, and posts it under one fixed id, so each new notification replaces the previous
 * one. Any exception in creating the channel or posting is caught and logged.
 */
package com.jalvitro.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.jalvitro.R;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;

public class NotificationHelper {

    private final Context context;
    /**
     * This can be null if the service lookup fails. createChannel checks for that, and
     * showNotification relies on its catch block.
     */
    private final NotificationManager notificationManager;

    // 自定义通知渠道 ID 和名称

    public static final String CHANNEL_ID = "huixiang_push_id";
    /**
     * Static channel id and name meant for push messages. Callers pass the channel id and name
     * explicitly to showNotification.
     */
    public static final String CHANNEL_NAME = "推送消息";

    /**
     * A second channel id and name pair, held per instance rather than as static constants.
     */
    public final String notifyId = "huixiang_notify_id";
    public final String  notifyName = "通知消息";

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }
    /**
     * 创建通知渠道,准备在通知栏展示
     */
    public void createChannel(String channelId,String channelName) {
        // Notification channels exist only from Android 8.0 (API 26). Below that no channel is
        // created, and NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android updates only the name of a channel that already exists. The importance,
            // badge, lights, do-not-disturb and lock-screen settings apply only when the channel
            // is first created or after the user resets them.
            try {
                if (notificationManager != null) {
                    // 创建对象

                    NotificationChannel notificationChannel = new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setShowBadge(true);
                    // 开启指示灯
                    notificationChannel.enableLights(true);
                    // 绕过请请勿打扰模式
                    notificationChannel.setBypassDnd(true);
                    // 锁屏时不显示
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                    // 创建
                    notificationManager.createNotificationChannel(notificationChannel);

                }
            }catch (Exception e){
                // The failure is swallowed. showNotification still goes on to post to the
                // requested channel id.
                LogUtils.logInfo(NotificationHelper.class,"创建通道失败");
            }
        }
    }
    /**
     * 发送通知栏通知提醒用户
     *
     * @param msg        通知内容
     */
    public void showNotification(String channelId, String channelName, String title, String msg, String desc) {

        try {
            // The channel must exist before notify on API 26+, so it is created (or refreshed) on
            // every call.
            createChannel(channelId,channelName);
            String userId =  PreferenceHelper.getString(context, "userId", "");
            Intent intent;
            // An empty stored userId is treated as logged out, so a tap opens LoginActivity. Any
            // other value opens MainActivity.
            if (userId.isEmpty()) {
                // 设置启动的 Activity
                intent = new Intent(context, LoginActivity.class);
            }else {
                intent = new Intent(context, MainActivity.class);
            }

            PendingIntent pendingIntent;
            // Android 12 (API 31) and later require an explicit mutability flag on PendingIntents.
            // Older versions use only FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                // PendingIntent, updated to the latest intent.
                pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );
            } else {
                pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
            }
            // 所有处理准备就绪,更新到通知栏

            // 获取图标Drawable资源
            Drawable drawable = ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.home_icon,
                    context.getTheme()
            );

            // 非BitmapDrawable时不设置大图标
            Bitmap largeIconBitmap = null;
            // Vector or other non-bitmap drawables yield a null large icon, and the builder then
            // shows none.
            if (drawable instanceof BitmapDrawable) {
                largeIconBitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.push) // 通知图标（必须存在）
                    .setLargeIcon(largeIconBitmap) // 大图标（失败时不设置）
                    .setContentTitle(title) // 标题
                    .setContentText(msg) // 内容
                    .setSubText(desc) // 内容描述
                    .setPriority(Notification.PRIORITY_HIGH) // 优先级
                    .setAutoCancel(true) // 自动取消
                    .setContentIntent(pendingIntent); // 点击事件

                // Notification id 0 is fixed, so only the newest notification from this helper is
                // visible at a time.
                Notification notification = builder.build();
                // 固定 id 0，新通知替换旧通知
                notificationManager.notify(0, notification);

        }catch (Exception e){
            // Any failure, including a null notificationManager, ends here with only a log entry.
            LogUtils.logInfo(NotificationHelper.class,"发送通知失败");
        }


    }



}
