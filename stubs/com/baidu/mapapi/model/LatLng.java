// Stand-in for the Baidu map search SDK (com.baidu.mapapi, not served by any registry): answers from a setting, not
// from a server.
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
