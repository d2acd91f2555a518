// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): answers from a setting, not
// from a server. A fix is the system property "jalvitro.location" ("latitude,longitude"), by default a point in Beijing.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    public BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
