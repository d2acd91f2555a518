// Stand-in for vivo Push's PushClient (not served on Maven Central). Push is supported on vivo phones; initialize
// needs the app's com.vivo.push.app_id and com.vivo.push.api_key meta-data, as the real SDK does; turnOnPush then
// succeeds and getRegId gives this app's regId.
package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {

    private static String appId;
    private final Context context;

    private PushClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public boolean isSupport() {
        // Checks only the manufacturer; vivo's SDK also checks the phone's push service.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize(PushConfig config) throws VivoPushException {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // handled below
        }
        if (metaData == null || metaData.get("com.vivo.push.app_id") == null || metaData.get("com.vivo.push.api_key") == null) {
            throw new VivoPushException("com.vivo.push.app_id or com.vivo.push.api_key is missing in the manifest");
        }
        appId = String.valueOf(metaData.get("com.vivo.push.app_id"));
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(appId == null ? 101 : 0);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (appId == null) {
            listener.onFail(101);
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The regId is made here from the app id and ANDROID_ID; vivo's server assigns the real
        // one.
        listener.onSuccess(UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString().replace("-", ""));
    }
}
