// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption), which no registry serves.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    /** "gcj02" (the default), "bd09ll" or "wgs84" */
    String coorType = "gcj02";
    /** ms between fixes; below 1000 a single fix */
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
