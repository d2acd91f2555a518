/*
 * Handles Xiaomi push callbacks. Pass-through and notification-arrived messages follow the same
 * path. The JSON is read from the "EXTRA_EXTRA" extra, duplicates are dropped by pushTime through
 * the shared SeenIdCache, and the JSON is handed to PushMessageTaskService started as a foreground
 * service. If that start fails, an unknown unread count is incremented instead. A tap on a
 * notification opens the login or main screen, and a successful "register" command stores the
 * Xiaomi reg id.
 */
package com.jalvitro.push;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.jalvitro.util.UnreadCounter;
import com.jalvitro.util.LoginNavigator;
import com.jalvitro.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        try {
            String json = null;
            // A message without extras, or without the "EXTRA_EXTRA" key, leaves json null and is
            // ignored.
            if (message.getExtra() != null) {
                json = message.getExtra().get("EXTRA_EXTRA");
            }
            
            if (json == null) {
                LogUtils.logInfo(getClass(),"EXTRA_EXTRA 字段为空，忽略本次消息");
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            // optLong returns 0 when pushTime is missing or not a number; SeenIdCache never counts
            // 0 as seen, so such messages are always handled.
            long pushTime = jsonObject.optLong("pushTime");
            // A true result means this pushTime was already recorded. Both handlers share one
            // cache, so a message seen in one path is dropped in the other.
            if (SeenIdCache.getInstance().addIfAbsent(pushTime)) {
                LogUtils.logInfo(getClass(), "教师端-收到小米透传消息...重复推送,不予处理");
                return;
            }
            LogUtils.logInfo(getClass(), "教师端-收到小米透传消息...准备处理");
            try {
                Intent svc = new Intent(context, PushMessageTaskService.class);
                svc.putExtra("json", jsonObject.toString());
                // The started service is expected to call startForeground promptly, as Android
                // requires for services started this way.
                ContextCompat.startForegroundService(context, svc);
            } catch (Exception e) {
                // If the service cannot start, the message is not processed. Only the unread
                // counter changes.
                UnreadCounter.incrementUnknown(context);
            }
        } catch (JSONException e) {
            LogUtils.logInfo(getClass(),"解析小米消息异常");
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        try {
            String json = null;
            if (message.getExtra() != null) {
                json = message.getExtra().get("EXTRA_EXTRA");
            }
            
            if (json == null) {
                LogUtils.logInfo(getClass(),"EXTRA_EXTRA 字段为空，忽略本次消息");
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            // The same deduplication applies as in the pass-through handler, including the rule
            // that a pushTime of 0 is never treated as seen.
            long pushTime = jsonObject.optLong("pushTime");
            if (SeenIdCache.getInstance().addIfAbsent(pushTime)) {
                LogUtils.logInfo(getClass(), "教师端-收到小米推送消息...重复推送,不予处理");
                return;
            }
            LogUtils.logInfo(getClass(), "教师端-收到小米推送消息...准备处理");

            try {
                Intent svc = new Intent(context, PushMessageTaskService.class);
                svc.putExtra("json", jsonObject.toString());
                ContextCompat.startForegroundService(context, svc);
            } catch (Exception e) {
                UnreadCounter.incrementUnknown(context);
            }

        } catch (JSONException e) {
            LogUtils.logInfo(getClass(),"解析小米消息异常");
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The choice between login and main screen is made by LoginNavigator.
        LoginNavigator.openLoginOrMain(context);

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        saveId(context,message);


    }
    private void saveId(Context context,MiPushCommandMessage message) {
        String command = message.getCommand();
        // Only a successful "register" command is used. Its first command argument is taken as the
        // reg id, and saveXiaomiId ignores a blank one.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                String regId = message.getCommandArguments().get(0);
                PushIdHelper.saveXiaomiId(context,regId);
            }
        }
    }
    /**
     * Other command results are received and not acted on.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
