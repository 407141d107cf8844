// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient), which no registry serves.
// It reads the device's own position (android.location.LocationManager: the GPS fix when the option opens GPS,
// else the network one), converts it from WGS84 to the option's coordinate type and hands it to the listeners
// on the main thread; with a scan span of 1000 ms or more it repeats until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.com.solvovex.bacchus.utils.GPSUtils;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location location = lastKnown();
            if (location != null) {
                BDLocation bdLocation = convert(location.getLatitude(), location.getLongitude());
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = option.openGps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** WGS84 -> GCJ02 (-> BD09), with the app's GPSUtils (a fix outside China gets no GCJ02 shift there). */
    private BDLocation convert(double lat, double lon) {
        if ("wgs84".equalsIgnoreCase(option.coorType)) {
            return new BDLocation(lat, lon);
        }
        double[] c = GPSUtils.gps84_To_Gcj02(lat, lon);
        if ("bd09ll".equalsIgnoreCase(option.coorType)) {
            c = GPSUtils.gcj02_To_Bd09(c[0], c[1]);
        }
        return new BDLocation(c[0], c[1]);
    }
}
