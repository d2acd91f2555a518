// Stand-in for the Baidu map search SDK (com.baidu.mapapi, not served by any registry): answers from a setting, not
// from a server. One place found by a search.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
    public String address;
    public String province;
    public String city;
    public String area;
}
