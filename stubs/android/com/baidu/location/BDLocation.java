// Stand-in for Baidu location (com.baidu.location): BDLocation, one location with its address.
package com.baidu.location;

public class BDLocation {
    private final String province;
    private final String city;
    private final double latitude;
    private final double longitude;
    private final String addr;

    BDLocation(String province, String city, double latitude, double longitude, String addr) {
        this.province = province;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addr = addr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addr;
    }
}
