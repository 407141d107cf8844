/*
 * Opens an installed map app for driving navigation between two points from a NavigationModel, by
 * building that app's deep-link URI and starting an activity with it. Each method stands alone.
 * startActivity throws ActivityNotFoundException when no app handles the scheme, so a missing app
 * surfaces as that exception.
 */
package cn.com.solvovex.bacchus.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.test.NavigationModel;

public class MapUtils {
    public static String PKG_BAIDU = "com.baidu.BaiduMap";
    public static String PKG_GAODE = "com.autonavi.minimap";
    public static String PKG_TENGXUN = "com.tencent.map";

    /**
     * The model's coordinates are parsed as decimal strings, so a null or non-numeric value throws
     * before any intent is built. Both points are converted from GCJ-02 to BD-09 by the GPSUtils
     * method, which matches the coord_type=bd09ll parameter below.
     */
    public static void gotoBaidMap(Activity activity, NavigationModel navModel){
        //获取转换后的百度坐标
        double[] sPosition = GPSUtils.gcj02_To_Bd09(Double.parseDouble(navModel.getSlat()), Double.parseDouble(navModel.getSlon()));
        double[] dPosition = GPSUtils.gcj02_To_Bd09(Double.parseDouble(navModel.getDlat()), Double.parseDouble(navModel.getDlon()));

        Intent intent = new Intent();

        // 启动调用地图软件
        StringBuffer stringBuffer = new StringBuffer("baidumap://map/direction?");
        stringBuffer.append("origin=name:") ;
        // Names go into the URI unencoded, so they must not contain characters such as &, | or #,
        // which would end or split the parameter.
        stringBuffer.append(navModel.getSname()) ;
        stringBuffer.append("|latlng:") ;
        stringBuffer.append(sPosition[0]) ;
        stringBuffer.append(",") ;
        stringBuffer.append(sPosition[1]) ;
        stringBuffer.append("&destination=name:") ;
        stringBuffer.append(navModel.getDname()) ;
        stringBuffer.append("|latlng:");
        stringBuffer.append(dPosition[0]) ;
        stringBuffer.append(",") ;
        stringBuffer.append(dPosition[1]) ;
        stringBuffer.append("&coord_type=bd09ll") ;
        stringBuffer.append("&src=andr.baidu.openAPIdemo");

        intent.setData(Uri.parse(stringBuffer.toString()));
        activity.startActivity(intent);
    }

    public static void gotoTencentMap(Activity activity, NavigationModel navigationModel){
        Intent intent = new Intent();
        // Tencent gets the model's raw coordinate strings without conversion, joined as
        // latitude,longitude. The referer carries the model's appkey.
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?type=drive") ;
        stringBuffer.append("&from=") ;
        stringBuffer.append(navigationModel.getSname()) ;
        stringBuffer.append("&fromcoord=") ;
        stringBuffer.append(navigationModel.getSlat()) ;
        stringBuffer.append(",") ;
        stringBuffer.append(navigationModel.getSlon()) ;
        stringBuffer.append("&to=") ;
        stringBuffer.append(navigationModel.getDname()) ;
        stringBuffer.append("&tocoord=") ;
        stringBuffer.append(navigationModel.getDlat());
        stringBuffer.append(",") ;
        stringBuffer.append(navigationModel.getDlon()) ;
        stringBuffer.append("&referer=") ;
        stringBuffer.append(navigationModel.getAppkey()) ;
        stringBuffer.append("&type=drive");

        intent.setData(Uri.parse(stringBuffer.toString()));
        activity.startActivity(intent);
    }

    public static void gotoAutonaviMap(Activity activity, NavigationModel navigationModel){
        Intent intent = new Intent();

        StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan/?") ;
        stringBuffer.append("sourceApplication=");
        // Amap takes separate slat/slon and dlat/dlon parameters filled straight from the model
        // without conversion. It names the calling app through the app_name string resource.
        stringBuffer.append(activity.getString(R.string.app_name)) ;
        stringBuffer.append("&slat=") ;
        stringBuffer.append(navigationModel.getSlat()) ;
        stringBuffer.append("&slon=") ;
        stringBuffer.append(navigationModel.getSlon()) ;
        stringBuffer.append("&sname=") ;
        stringBuffer.append(navigationModel.getSname()) ;
        stringBuffer.append("&dlat=") ;
        stringBuffer.append(navigationModel.getDlat());
        stringBuffer.append("&dlon=") ;
        stringBuffer.append(navigationModel.getDlon()) ;
        stringBuffer.append("&dname=") ;
        stringBuffer.append(navigationModel.getDname()) ;
        stringBuffer.append("&dev=0&t=0");

        intent.setData(Uri.parse(stringBuffer.toString()));
        activity.startActivity(intent);
    }
}
