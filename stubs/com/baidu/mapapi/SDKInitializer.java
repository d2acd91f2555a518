// Stand-in for Baidu Map SDK's SDKInitializer (not served on Maven Central): nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing here, unlike Baidu's real initializer.
     */
    public static void initialize(Context context) {
    }
}
