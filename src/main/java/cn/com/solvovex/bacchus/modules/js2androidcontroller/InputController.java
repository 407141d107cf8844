/*
 * Forwards a JavaScript input-focus notification. onFocus reads left, top and width as doubles and
 * posts them in an "onfocus" InputQueryModel on the default EventBus. If any key is missing or not
 * numeric, it posts an error event addressed to MainActivity with the exception message instead.
 * The returned JSON is always empty.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.util.Log;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.test.InputQueryModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ComponentController(value = "input_controller")
public class InputController {

	private String TAG = "Debug_InputController";

	public InputController() {
	}
	
	public JSONObject onFocus(JSONObject para, BaseActivity context) {
		
		Log.d(TAG, "onFocus: para:" + para.toString());

		JSONObject jsonObject = new JSONObject();

		try {
			// All three reads happen before any event is built, so a bad value for any of them
			// posts only the error event.
			double left = para.getDouble("left");
			double top = para.getDouble("top");
			double width = para.getDouble("width");

			ResponeEvent responeEvent=new ResponeEvent(1);
			InputQueryModel model=new InputQueryModel("onfocus",left,top,width);
			responeEvent.setEvent(model);
			EventBus.getDefault().post(responeEvent);
		} catch (JSONException e) {
			e.printStackTrace();
			ResponeEvent responeEvent=new ResponeEvent(MainActivity.class.getSimpleName(),e.getMessage());
			EventBus.getDefault().post(responeEvent);
		}
		return jsonObject;
	}
}
