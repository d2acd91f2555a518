// Stand-in for Huawei AppGallery Connect's AGConnectOptions (not served on Maven Central).
package com.huawei.agconnect;

public interface AGConnectOptions {
    String getString(String key);
}
