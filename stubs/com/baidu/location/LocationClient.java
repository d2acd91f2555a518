// Stand-in for Baidu Location SDK's LocationClient (not served on Maven Central). Its answer comes from a setting, not
// from a server: the system property "jalvitro.location" = "latitude,longitude" (bd09ll), by default a fixed test
// position in Beijing; an empty value means no fix (0, 0). start() delivers one fix to the listeners on the main
// thread, as the real client does with scanSpan 0.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String DEFAULT_POSITION = "39.9929,116.3108";

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores the option here, and start() always delivers a single fix, unlike the Baidu client,
     * which applies coordinate type, GPS use and a repeating scanSpan.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final BDLocation location = currentPosition();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    static BDLocation currentPosition() {
        String setting = System.getProperty("jalvitro.location", DEFAULT_POSITION).trim();
        String[] parts = setting.split(",");
        if (parts.length != 2) {
            return new BDLocation(0, 0);
        }
        return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }
}
