// Stand-in for Baidu location (com.baidu.location): BDLocationListener, told each location found.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
