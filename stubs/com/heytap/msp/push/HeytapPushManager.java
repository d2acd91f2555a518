// Stand-in for OPPO/HeyTap Push's HeytapPushManager (not served on Maven Central). Push is supported on OPPO,
// realme and OnePlus phones; register gives this app a registerId through the callback, as the real SDK does.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static boolean initialized;

    public static boolean isSupportPush(Context context) {
        String maker = Build.MANUFACTURER;
        return "OPPO".equalsIgnoreCase(maker) || "realme".equalsIgnoreCase(maker) || "OnePlus".equalsIgnoreCase(maker);
    }

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (!initialized || !isSupportPush(context)) {
            callback.onRegister(-2, null, context.getPackageName(), "");
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id is made on the device from appKey and ANDROID_ID and is given back at once,
        // whereas the real SDK gets it from the push service and calls back later.
        String registerId = "OPPO_CN_" + UUID.nameUUIDFromBytes((appKey + "/" + device).getBytes()).toString().replace("-", "");
        callback.onRegister(0, registerId, context.getPackageName(), "");
    }
}
