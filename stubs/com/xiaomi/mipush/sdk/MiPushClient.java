// Stand-in for Xiaomi MiPush's MiPushClient (not served on Maven Central). registerPush gives this app a regId and,
// as the real SDK does, reports it to the app's PushMessageReceiver with a "register" command result.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.xiaomi.channel.commonutils.android.Region;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    private static Region region = Region.China;
    private static String regId;

    public static void setRegion(Region newRegion) {
        region = newRegion;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Kept only in memory, unlike MiPush's stored regId, so getRegId gives null in a new
        // process until registerPush runs.
        regId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + region + "/" + device).getBytes()).toString();
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand("register");
        message.setResultCode(0);
        message.setCommandArguments(Collections.singletonList(regId));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_COMMAND, message);
        context.sendBroadcast(intent);
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void enablePush(Context context) {
    }
}
