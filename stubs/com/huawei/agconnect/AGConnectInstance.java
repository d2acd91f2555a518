// Stand-in for Huawei AppGallery Connect's AGConnectInstance (not served on Maven Central). The real one reads
// agconnect-services.json; here the options come from settings (system properties "agconnect.<key>", e.g.
// "agconnect.client/app_id"), with a placeholder app id by default.
package com.huawei.agconnect;

public class AGConnectInstance {

    private static final AGConnectInstance INSTANCE = new AGConnectInstance();

    public static AGConnectInstance getInstance() {
        return INSTANCE;
    }

    public AGConnectOptions getOptions() {
        return key -> System.getProperty("agconnect." + key, "client/app_id".equals(key) ? "YOUR_HUAWEI_APP_ID" : null);
    }
}
