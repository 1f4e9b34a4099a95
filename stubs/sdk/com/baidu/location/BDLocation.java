/*
 * Stand-in for Baidu location's com.baidu.location.BDLocation: one location fix (city, longitude, latitude).
 */
package com.baidu.location;

/**
 * Holds only a city and coordinates, fixed by the constructor, unlike Baidu's BDLocation, which
 * carries more, such as getLocType.
 */
public class BDLocation {
    private String city;
    private double longitude;
    private double latitude;

    public BDLocation(String city, double longitude, double latitude) {
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getCity() {
        return city;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
