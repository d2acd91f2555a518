// Stand-in for Umeng's common SDK (not served by any registry): a plain stand-in; pre-initialisation only logs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
        Log.d("UMConfigure", "preInit " + channel);
    }
}
