/*
 * Serves web-page calls for device facts and a small key-value store. The constructor fetches the
 * package info and telephony service from the application once, and the getters turn them into
 * single-key JSON objects. setLocalData, getLocalData, removeLocalData and clearLocalData all work
 * on one private SharedPreferences file, reopened on each call, and the first three return their
 * result under the key "value".
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.utils.Flavor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * controller类,调用String SimpleName [即controller的name]跟
 * 这个类名一样，提供设备信息和本地数据存储
 * 备注：规范4,增加native调用候，直接在此类增加注解
 */
@ComponentController(value = "DeviceController")
public class DeviceController {
    private SharedPreferences preferences;  // for setLocalData,getLocalData,removeLocalData
    /**
     * The flavor name is part of the file name, so each build flavor keeps its own store; for a
     * flavor constant DEV the file is VALUES_FROM_WEB_DEV.
     */
    private static final String SP_NAME = "VALUES_FROM_WEB" + "_" + Flavor.current()
                                                               .name();
    private TelephonyManager tm;  // for getDeviceUuid
    private PackageManager pm;   //for getAppVersion
    private PackageInfo pi;
    /**
     * Overwritten by each getter with a fresh object, so it only holds the latest result.
     */
    private JSONObject jsonObject;  // 用于返回json对象

    /**
     * Throws if the app's own package info cannot be read, so the controller cannot be created
     * then.
     */
    public DeviceController() throws PackageManager.NameNotFoundException {
        pm = BaseApplication.getInstance()
                            .getPackageManager();
        pi = pm.getPackageInfo(BaseApplication.getInstance()
                                              .getPackageName(), 0);
        tm = (TelephonyManager)BaseApplication.getInstance()
                                              .getSystemService(Context.TELEPHONY_SERVICE);
        jsonObject = new JSONObject();
    }

    /**
     * 获取版本号
     *
     * @param para
     * @param context
     * @return
     * @throws JSONException
     */
    public JSONObject getAppVersion(JSONObject para, BaseActivity context) throws JSONException {
        // For versionName 1.2.0 the result is {"appversion":"Bacchus V1.2.0"}.
        jsonObject = new JSONObject().put("appversion", "Bacchus" + " " + "V" + pi.versionName);
        return jsonObject;
    }


    /**
     * 获取imei号
     *
     * @param para
     * @param context
     * @return
     * @throws JSONException
     */
    public JSONObject getDeviceUuid(JSONObject para, BaseActivity context) throws JSONException {
        // getDeviceId needs the phone state permission; when it returns null, JSONObject.put drops
        // the key and an empty object is returned.
        String imei = tm.getDeviceId();
        jsonObject = new JSONObject().put("IMEI", imei);
        return jsonObject;
    }

    /**
     * 获取设备型号
     *
     * @param para
     * @param context
     * @return
     * @throws JSONException
     */
    public JSONObject getDeviceModel(JSONObject para, BaseActivity context) throws JSONException {
        jsonObject = new JSONObject().put("model", Build.MODEL);
        return jsonObject;
    }

    public JSONObject setLocalData(JSONObject para, BaseActivity context) throws JSONException {
        JSONObject ret = new JSONObject();
        // Both key and value are required; getString throws JSONException if either is absent.
        String key = para.getString("key");
        String value = para.getString("value");
        // Returns the previous value, or "" when none: storing a then b under k gives "" then "a".
        ret.put("value", putValue(context, key, value));

        return ret;
    }

    public JSONObject getLocalData(JSONObject para, BaseActivity context) throws JSONException {
        JSONObject ret = new JSONObject();
        String key = para.getString("key");
        ret.put("value", getValue(context, key));
        return ret;
    }

    public JSONObject removeLocalData(JSONObject para, BaseActivity context) throws JSONException {
        JSONObject ret = new JSONObject();
        String key = para.getString("key");
        // Removal stores "" rather than deleting the key, so a later getLocalData returns "" just
        // as for a key never set.
        ret.put("value", putValue(context, key, ""));
        return ret;
    }

    //清空本地数据
    public void clearLocalData(JSONObject para, BaseActivity context) throws JSONException {
        clear(context);
    }


    /**
     * 元素存储
     */
    private String putValue(Context context, String key, String value) {
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        String oldValue = "";
        oldValue = preferences.getString(key, oldValue);

        // commit writes synchronously before returning, so the value is on disk when the JS call
        // completes; its boolean result is ignored.
        preferences.edit()
                   .putString(key, value)
                   .commit();

        return oldValue;
    }

    /**
     * 元素获取
     */
    private String getValue(Context context, String key) {
        String value = "";
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        value = preferences.getString(key, value);
        return value;
    }

    //清空数据
    private void clear(Context context) {
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        preferences.edit()
                   .clear()
                   .commit();
    }

}
