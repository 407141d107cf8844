/*
 * Handles a back request from the web page by posting a common event on the default EventBus;
 * nothing is returned to the caller.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.test.BackPressedModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * controller类,调用String SimpleName [即controller的name]跟
 * 这个类名一样，真对controller使用eventbus发出事件，不需要回调
 * <p>
 * 备注：规范3，为了与js请求对应好，这里规范一个注解“”
 */
@ComponentController(value = "BackPressedController")
public class BackPressedController {
	/* 注意这里的要接收的参数
	   1:para：jsonObject数据，这里是请求js中传过来的参数，
	   2:context是当前Activity对象，弹出提示框，或者其他操作
	      可以倚靠这里做操作
	 */
	public void onBack(JSONObject para, BaseActivity context) throws JSONException {
		// The JS parameters and the activity are not read; the event always carries id "root" and
		// the value "true".
		String commonEventId = "root"; //是固定的
		String url = "true";  //请求参数

		BackPressedModel backPressedModel = new BackPressedModel(commonEventId, url);
		ResponeEvent responeEvent = new ResponeEvent(1);  //1为公用事件，2为通道请求的事件
		responeEvent.setEvent(backPressedModel);

		// Posting to the default bus delivers to whatever subscribers are registered for
		// ResponeEvent.
		EventBus.getDefault().post(responeEvent);

	}


}
