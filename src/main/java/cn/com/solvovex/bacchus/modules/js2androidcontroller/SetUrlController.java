/*
 * Forwards page-level commands from the web layer by posting ResponeEvent objects on the default
 * EventBus. setUrl sends the new URL in a RedirectPageModel. The two cache methods each send a
 * CallbackModel, and the two differ only in the model name, clearCache or clearCacheNoCookie.
 * Every method returns a new empty JSONObject.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.test.RedirectPageModel;
import cn.com.solvovex.bacchus.modules.test.CallbackModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("SetUrlController")
public class SetUrlController {

    private String TAG = "SetUrlController";

    /**
     * 设置当前主Activity 的url
     */
    public JSONObject setUrl(JSONObject para, BaseActivity context) {
        JSONObject jsonObject = new JSONObject();
        try {
            String url = para.getString("url");
            ResponeEvent event = new ResponeEvent(1);
            RedirectPageModel model = new RedirectPageModel("seturl", url);
            event.setEvent(model);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
            ResponeEvent event = new ResponeEvent(MainActivity.class.getSimpleName(), e.getMessage());
            EventBus.getDefault().post(event);
        }
        return jsonObject;
    }

    /**
     * 清除缓存
     */
    public JSONObject clearAppCache(JSONObject para, BaseActivity context) {
        JSONObject jsonObject = new JSONObject();
        ResponeEvent event = new ResponeEvent(1);
        String callbacksuccess = para.optString("callbacksuccess");
        // The third argument is an empty string; a missing callbacksuccess key also becomes an
        // empty string through optString.
        CallbackModel model = new CallbackModel("clearCache", callbacksuccess, "");
        event.setEvent(model);
        EventBus.getDefault().post(event);

        return jsonObject;
    }

    public JSONObject clearAppCacheNoCookie(JSONObject para, BaseActivity context) {
        JSONObject jsonObject = new JSONObject();
        String callbacksuccess = para.optString("callbacksuccess");

        ResponeEvent event = new ResponeEvent(1);
        // Same as clearAppCache except for the model name, which is the only thing a subscriber
        // can use to tell the two requests apart.
        CallbackModel model = new CallbackModel("clearCacheNoCookie", callbacksuccess, "");
        event.setEvent(model);

        EventBus.getDefault().post(event);

        return jsonObject;
    }

}
