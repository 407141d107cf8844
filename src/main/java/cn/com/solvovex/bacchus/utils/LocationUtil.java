/*
 * Reads the device's last cached fix without requesting a new one. initLocation asks the GPS
 * provider first and falls back to the network provider only when GPS is disabled or has no cached
 * fix, returning null when neither yields one.
 */
package cn.com.solvovex.bacchus.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 系统定位(WGS84坐标)
 */
public class LocationUtil {

    /**
     * 取设备最近一次的定位, 优先GPS, 其次网络; 都没有时为null
     */
    @SuppressLint("MissingPermission")
    public Location initLocation(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}
