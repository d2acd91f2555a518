// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): answers from a setting, not
// from a server. start() reports the fix from the "jalvitro.location" setting once, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private BDAbstractLocationListener listener;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        String[] parts = System.getProperty("jalvitro.location", "39.9042,116.4074").split(",");
        final BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
