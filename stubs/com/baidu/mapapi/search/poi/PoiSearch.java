// Stand-in for the Baidu map search SDK (com.baidu.mapapi, not served by any registry): answers from a setting, not
// from a server. A nearby search returns the places in the system property "jalvitro.places" ("name|address|province|city|area"
// entries separated by ";"), whatever the position, on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final List<PoiInfo> places = new ArrayList<>();
        String setting = System.getProperty("jalvitro.places", "第一中学|长安街1号|北京市|北京市|东城区;实验小学|长安街2号|北京市|北京市|西城区");
        for (String entry : setting.split(";")) {
            String[] fields = (entry + "|||||").split("\\|", -1);
            if (fields[0].isEmpty()) {
                continue;
            }
            PoiInfo info = new PoiInfo();
            info.name = fields[0];
            info.address = fields[1];
            info.province = fields[2];
            info.city = fields[3];
            info.area = fields[4];
            places.add(info);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(places));
                }
            }
        });
        return true;
    }
}
