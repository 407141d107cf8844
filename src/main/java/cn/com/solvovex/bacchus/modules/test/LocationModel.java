/*
 * Event carrying a longitude, a latitude and the name of the method to call back, all fixed in the
 * constructor. The constructor takes longitude before latitude, and both are doubles, so swapped
 * arguments still compile.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event carrying a location and the name of the callback method.
 */
public class LocationModel extends BaseEvent {

    private double longitude;
    private double latitude;
    private String callbackMethod;

    public LocationModel(@NonNull String eventId, double longitude, double latitude, String callbackMethod) {
        super(eventId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.callbackMethod = callbackMethod;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
