// Stand-in for Baidu Map search's PoiResult (not served on Maven Central): one page holding every match; no match
// gives a null list, as the real SDK does.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = pois;
    }

    public int getTotalPoiNum() {
        return pois.size();
    }

    public int getTotalPageNum() {
        return pois.isEmpty() ? 0 : 1;
    }

    /**
     * Fixed at 0 here, unlike the SDK, where it follows the requested page number.
     */
    public int getCurrentPageNum() {
        return 0;
    }

    public List<PoiInfo> getAllPoi() {
        return pois.isEmpty() ? null : pois;
    }
}
