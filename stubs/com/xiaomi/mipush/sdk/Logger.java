// Stand-in for Xiaomi MiPush's Logger (not served on Maven Central): the SDK's own log file switch.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class Logger {

    public static void disablePushFileLog(Context context) {
    }
}
