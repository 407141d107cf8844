/*
 * Event pairing a position request with the callback name that should receive the answer;
 * longitude and latitude are stored from the constructor, and the callback name is the one field
 * with a getter.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event asking for the current position, answered through the callback.
 */
public class MLocationModel extends BaseEvent {

    private double longitude;
    private double latitude;
    private String callback;

    public MLocationModel(@NonNull String eventId, double longitude, double latitude, String callback) {
        super(eventId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.callback = callback;
    }

    public String getCallback() {
        return callback;
    }
}
