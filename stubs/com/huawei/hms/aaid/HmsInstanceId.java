// Stand-in for Huawei HMS Push Kit's HmsInstanceId (not served on Maven Central): gives this device's push token
// for an app id, the same token each time for the same app on the same device.
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("907135000: app id is empty");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Builds the token on the device from a name-based UUID; HMS Core gets it from Huawei's
        // servers.
        return "HMS" + UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName() + "/" + device + "/" + scope)
                .getBytes()).toString().replace("-", "");
    }
}
