// Stand-in for Huawei HMS Push Kit's HmsMessaging (not served on Maven Central): switches the notification bar
// display on or off; the returned task is already complete.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        // Changes no setting and succeeds at once; HMS switches it asynchronously.
        return Task.completed(null);
    }

    public Task<Void> turnOffPush() {
        return Task.completed(null);
    }
}
