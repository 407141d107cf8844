/*
 * Opens a URL given by the web page through OpenFileUtils.openWithBrowser and always returns an
 * empty JSON object.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.util.Log;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.utils.openfile.OpenFileUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * controller类,调用String SimpleName [即controller的name]跟
 * 这个类名一样，用浏览器打开文件地址，参数出错时使用eventbus发出事件
 * <p>
 * 备注：规范3，为了与js请求对应好，这里规范一个注解“”
 */
@ComponentController(value = "downloadAndPreview")
public class DownLoadAndPreviewController {
	private String TAG = "DownLoadController";
	public JSONObject startDownload(JSONObject para, BaseActivity context) {
		Log.e(TAG, "onFocus: para:" + para.toString());
		JSONObject jsonObject = new JSONObject();
		try {
			// A missing url key is caught below: an event carrying MainActivity's simple name and
			// the exception message is posted on the default EventBus instead of throwing to the
			// JS caller.
			String url = para.getString("url");
			OpenFileUtils openFileUtils=new OpenFileUtils(context);
			openFileUtils.openWithBrowser(url);
		} catch (JSONException e) {
			e.printStackTrace();
			ResponeEvent responeEvent = new ResponeEvent(MainActivity.class.getSimpleName(), e.getMessage());
			EventBus.getDefault().post(responeEvent);
		}
		// The same empty object is returned on success and on failure.
		return jsonObject;
	}
}
