// Stand-in for the Baidu map search SDK (com.baidu.mapapi, not served by any registry): answers from a setting, not
// from a server. All the places of a search, as one page.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> places;

    public PoiResult(List<PoiInfo> places) {
        this.places = places;
    }

    public int getTotalPoiNum() {
        return places.size();
    }

    public int getTotalPageNum() {
        return 1;
    }

    public int getCurrentPageNum() {
        return 0;
    }

    public List<PoiInfo> getAllPoi() {
        return places;
    }
}
