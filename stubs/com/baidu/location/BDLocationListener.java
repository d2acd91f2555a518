// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): answers from a setting, not
// from a server.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
