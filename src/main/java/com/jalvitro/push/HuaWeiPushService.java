/*
 * Bridges HMS push callbacks into the app: each received message's data string is handed to
 * PushMessageTaskService as its "json" extra and started as a foreground service, while each
 * non-empty token from either onNewToken overload is uploaded through a new HuaweiPushHelper.
 */
package com.jalvitro.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.jalvitro.util.UnreadCounter;

public class HuaWeiPushService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (message != null) {
            try {
                Intent intent = new Intent(this, PushMessageTaskService.class);
                intent.putExtra("json", message.getData());
                // From Android 8.0 this start obliges PushMessageTaskService to call
                // startForeground promptly, which its onCreate does; if starting throws, the
                // message is only counted through UnreadCounter.incrementUnknown.
                ContextCompat.startForegroundService(this, intent);
            } catch (Exception e) {
                UnreadCounter.incrementUnknown(HuaWeiPushService.this);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            Log.i("HUAWEI_PUSH", "New token received");
            HuaweiPushHelper pushHelper = new HuaweiPushHelper();
            pushHelper.uploadToken(this, token);
        }
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        // The bundle is not read; this overload behaves like the single-argument one.
        if (!TextUtils.isEmpty(token)) {
            Log.i("HUAWEI_PUSH", "New token with bundle received");
            HuaweiPushHelper pushHelper = new HuaweiPushHelper();
            pushHelper.uploadToken(this, token);
        }
    }
}
