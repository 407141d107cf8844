/*
 * Bridges a JavaScript "hidetoolbar" request to the UI. onHide reads the isHide string and posts
 * it, inside a "hideToolbar" HideToolbar event, on the default EventBus. If the key is missing, it
 * posts an error event addressed to "MainActivity" that carries the exception message. The
 * returned JSON object is always empty.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.util.Log;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.main.bean.HideToolbar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("hidetoolbar")
public class HideToolbarController {

	private String TAG = "HideToolbarController";
	
	public HideToolbarController() {
	}
	
	public JSONObject onHide(JSONObject para, BaseActivity context){
		
		// Calling para.toString() here means a null para throws NullPointerException before any
		// event is posted.
		Log.d(TAG, "onHide: para:" + para.toString());

		JSONObject jsonObject = new JSONObject();

		try {

			String isHide = para.getString("isHide");
			
			HideToolbar hideToolbar = new HideToolbar("hideToolbar",isHide);

			ResponeEvent responeEvent = new ResponeEvent(1);
			
			responeEvent.setEvent(hideToolbar);
			EventBus.getDefault().post(responeEvent);
		} catch (JSONException e) {
			e.printStackTrace();
			ResponeEvent responeEvent=new ResponeEvent("MainActivity",e.getLocalizedMessage());
			EventBus.getDefault().post(responeEvent);
		}
		return jsonObject;
	}
}
