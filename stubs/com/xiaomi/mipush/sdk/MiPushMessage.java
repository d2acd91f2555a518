// Stand-in for Xiaomi MiPush's MiPushMessage (not served on Maven Central): a message with its extra fields; notified
// tells a notification-bar message from a pass-through one.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private HashMap<String, String> extra = new HashMap<>();
    private boolean notified;

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = new HashMap<>(extra);
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
