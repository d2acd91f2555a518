// Stand-in for Baidu Map search's PoiDetailResult (not served on Maven Central); the stand-in sends none.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
