// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), which no registry serves.
package com.baidu.location;

/**
 * One position fix, in the coordinate type asked for in the LocationClientOption.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
