/*
 * Event describing a route request: a start point (slat, slon, sname), a destination (dlat, dlon,
 * dname) and an appkey, all kept as strings exactly as given and read through getters.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event asking to open a map app with a route from the start to the destination.
 */
public class NavigationModel extends BaseEvent {

    private String slat;
    private String slon;
    private String sname;
    private String dlat;
    private String dlon;
    private String dname;
    private String appkey;

    /**
     * Argument order is start latitude, start longitude, start name, then the same three for the
     * destination, then appkey; every argument is a String, so a swapped pair compiles without
     * error.
     */
    public NavigationModel(@NonNull String eventId, String slat, String slon, String sname, String dlat, String dlon, String dname, String appkey) {
        super(eventId);
        this.slat = slat;
        this.slon = slon;
        this.sname = sname;
        this.dlat = dlat;
        this.dlon = dlon;
        this.dname = dname;
        this.appkey = appkey;
    }

    public String getSlat() {
        return slat;
    }

    public String getSlon() {
        return slon;
    }

    public String getSname() {
        return sname;
    }

    public String getDlat() {
        return dlat;
    }

    public String getDlon() {
        return dlon;
    }

    public String getDname() {
        return dname;
    }

    public String getAppkey() {
        return appkey;
    }
}
