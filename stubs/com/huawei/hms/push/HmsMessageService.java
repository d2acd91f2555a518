// Stand-in for Huawei HMS Push Kit's HmsMessageService (not served on Maven Central): a plain Service. HMS Core
// starts it with the action com.huawei.push.action.MESSAGING_EVENT; here onStartCommand hands a data message
// (extra "message_type" = "received_message", "message_body" = data string) to onMessageReceived, and a token
// (extra "message_type" = "new_token", "device_token") to onNewToken, as the real service does.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = intent.getStringExtra("message_type");
            if ("received_message".equals(type)) {
                onMessageReceived(new RemoteMessage(intent.getStringExtra("message_body")));
            } else if ("new_token".equals(type)) {
                onNewToken(intent.getStringExtra("device_token"), new Bundle());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
        onNewToken(token);
    }
}
