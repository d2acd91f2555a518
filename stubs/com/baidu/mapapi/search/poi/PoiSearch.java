// Stand-in for Baidu Map search's PoiSearch (not served on Maven Central). Its answer comes from a setting, not from a
// server: the system property "jalvitro.places" lists places as "name|category|address|province|city|area|lat|lon"
// separated by ";" (by default a few places around the stand-in location's test position). A nearby search returns
// those whose name or category holds the keyword and that lie within the radius, on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public static final String DEFAULT_PLACES =
            "东风路第一小学|学校|海淀区东风路12号|北京市|北京市|海淀区|39.9950|116.3120;"
            + "育才实验中学|学校|海淀区东风路30号|北京市|北京市|海淀区|39.9905|116.3150;"
            + "东风路社区公园|公园|海淀区东风路8号|北京市|北京市|海淀区|39.9935|116.3100;"
            + "西山外国语学校|学校|海淀区香山南路1号|北京市|北京市|海淀区|40.0500|116.2000";

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.location == null) {
            return false;
        }
        final List<PoiInfo> found = new ArrayList<>();
        // Places come from this property or DEFAULT_PLACES rather than from Baidu's servers, and
        // every match goes into one result, whereas the SDK splits results into pages by page
        // capacity.
        for (String entry : System.getProperty("jalvitro.places", DEFAULT_PLACES).split(";")) {
            String[] f = entry.split("\\|");
            if (f.length != 8) {
                continue;
            }
            LatLng at = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
            boolean matches = f[0].contains(option.keyword) || f[1].contains(option.keyword);
            // The match is a plain substring test on name or category plus a great-circle radius
            // check; the server-side search and ordering of the SDK are not imitated.
            if (matches && distance(option.location, at) <= option.radius) {
                PoiInfo info = new PoiInfo();
                info.name = f[0];
                info.address = f[2];
                info.province = f[3];
                info.city = f[4];
                info.area = f[5];
                info.location = at;
                found.add(info);
            }
        }
        final OnGetPoiSearchResultListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onGetPoiResult(new PoiResult(found)));
        }
        return true;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }
}
