/*
 * Serves JavaScript location requests with a LocationClient. locationPosition stores the callback
 * name, stops any earlier client and configures a new one with GPS on and bd09ll coordinates. It
 * starts the client only when fine-location permission is granted. MyLocationListener then posts
 * each fix as a LocationModel on EventBus. TestLocation skips the client and posts coordinates
 * taken straight from the parameters.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.BaseEvent;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.test.LocationModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ComponentController(value =
	"location"
)
public class LocationController
{

	private String TAG = "LocationController";
	public LocationClient mlocationclient=null;
	public String CallbackMethod="";

	public JSONObject locationPosition(JSONObject para, BaseActivity context) throws JSONException
	{
		// A missing "callback" key throws here, before the existing client is touched, so any
		// earlier request keeps running.
		CallbackMethod=para.getString("callback");
		// Stopping the previous client before replacing it keeps only the newest request active.
		if(mlocationclient!=null) mlocationclient.stop();
		mlocationclient=new LocationClient(BaseApplication.getInstance());
		MyLocationListener myLocationListener=new MyLocationListener(CallbackMethod);
		mlocationclient.registerLocationListener(myLocationListener);
		LocationClientOption option=new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		mlocationclient.setLocOption(option);
		List<String> permissionList=new ArrayList<>();

		// Only the fine-location check gates requestLocation. The storage and phone-state checks
		// below only show a toast and do not stop the client from starting.
		if(ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
			Toast.makeText(BaseApplication.getInstance(),"必须同意所有权限才能使用本程序",Toast.LENGTH_SHORT).show();;
		}else{
			requestLocation();
		}
		if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED)
		{
		Toast.makeText(BaseApplication.getInstance(),"必须同意所有权限才能使用本程序",Toast.LENGTH_SHORT).show();
		}
		if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)
			!= PackageManager.PERMISSION_GRANTED){
			Toast.makeText(BaseApplication.getInstance(),"必须同意所有权限才能使用本程序",Toast.LENGTH_SHORT).show();
		}
		return new JSONObject();
	}

	public JSONObject TestLocation(JSONObject para,BaseActivity context){
		ResponeEvent responeEvent=new ResponeEvent(1);
		// optDouble yields NaN for a missing or non-numeric coordinate, and that NaN is posted
		// unchanged. Longitude comes before latitude, matching the order used in the listener.
		BaseEvent baseEvent=new LocationModel("location",para.optDouble("longitude"),para.optDouble("latitude"),para.optString("callback"));
		responeEvent.setEvent(baseEvent);
		EventBus.getDefault().post(responeEvent);
		return new JSONObject();
	}
	/**
	 * Requires mlocationclient to have been created by locationPosition first.
	 */
	public void requestLocation(){
		mlocationclient.start();
	}
	
	/**
	 * Keeps its own copy of the callback name, so a later locationPosition call cannot redirect
	 * fixes delivered to this listener.
	 */
	public class MyLocationListener implements BDLocationListener{

			private String CallbackMethod;
			public MyLocationListener(String CallbackMethod){
				this.CallbackMethod=CallbackMethod;
			}
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				StringBuilder currentPosition=new StringBuilder();
				TelephonyManager tm=(TelephonyManager)BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId is called only when READ_PHONE_STATE is granted; otherwise that call
				// is skipped.
				String IMEI=ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED?tm.getDeviceId():"";
				String Model=Build.MODEL;
				String Manufacturer=Build.MANUFACTURER;
				// A null fix is dropped silently: no event and no error is posted.
				if (bdLocation != null) {
					Log.i("tag",String.valueOf(bdLocation.getLatitude()));
					try {
						JSONObject msg=new JSONObject();
						msg.put("IMEI",IMEI);
						msg.put("carrier",Manufacturer);
						msg.put("model",Model);
						msg.put("latitude",bdLocation.getLatitude());
						msg.put("longitude",bdLocation.getLongitude());
						ResponeEvent responeEvent=new ResponeEvent(1);
						LocationModel locationModel=new LocationModel("location",bdLocation.getLongitude(),bdLocation.getLatitude(),CallbackMethod);
						responeEvent.setEvent(locationModel);
						EventBus.getDefault().post(responeEvent);
					} catch (Exception e) {
						e.printStackTrace();
						ResponeEvent responeEvent=new ResponeEvent(MainActivity.class.getSimpleName(),e.getMessage());
						EventBus.getDefault().post(responeEvent);
					}
				}
			}
	}

}
