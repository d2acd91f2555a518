/*
 * Receives vivo push SDK callbacks: a clicked notification is only logged with its title and
 * content, and each registration id is stored through PushIdHelper.saveVivoId.
 */
package com.jalvitro.push;

import android.content.Context;

import com.jalvitro.utils.LogUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage mes) {
        if (mes != null) {
            String title = mes.getTitle();
            String content = mes.getContent();
            LogUtils.logInfo(VivoReceiver.class, "通知点击 title: " + title + ", content: " + content);
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The id is saved before logging, and the log line records only that an id arrived, not
        // its value.
        PushIdHelper.saveVivoId(context,regId);
        LogUtils.logInfo(VivoReceiver.class, "收到vivo推送regId");
    }
}
