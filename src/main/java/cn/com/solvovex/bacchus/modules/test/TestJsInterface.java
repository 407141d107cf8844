/*
 * Bridge object whose @JavascriptInterface methods page script can call. test shows the given text
 * as a toast and then notifies an optional listener. dismiss turns a URL-encoded JSON argument
 * into a close callback model and broadcasts it on the default EventBus to whatever subscribes to
 * ResponeEvent.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.webkit.JavascriptInterface;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.utils.AlertUtils;
import cn.com.solvovex.bacchus.utils.webview.OnBaseJSInterfaceListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TestJsInterface implements OnBaseJSInterfaceListener {
    private BaseActivity context;
    private OnTestJsInterface onTestJsInterface;

    public TestJsInterface(BaseActivity activity) {
        this.context = activity;
    }

    public void setOnTestJsInterface(OnTestJsInterface onTestJsInterface) {
        this.onTestJsInterface = onTestJsInterface;
    }

    @JavascriptInterface
    public void test(String number) {
        AlertUtils.getInstance(context).showToast(number);
        // The listener is optional, so the toast still shows when none has been set.
        if (onTestJsInterface != null)
            onTestJsInterface.onResult();
    }

    @JavascriptInterface
    public void  dismiss(String para)throws UnsupportedEncodingException ,JSONException{
        // The argument arrives URL-encoded, and JSON parsing or a missing backpara key throws
        // JSONException before anything is posted.
        String paras=URLDecoder.decode(para, "utf-8");
        JSONObject jo = new JSONObject(paras);
        String  backpara  = jo.getString("backpara");
        CallbackModel appbackmodel =  new CallbackModel("close","",backpara);
        ResponeEvent responeEvent = new ResponeEvent(1);
        responeEvent.setEvent(appbackmodel);
        EventBus.getDefault().post(responeEvent);
    }

    public interface OnTestJsInterface {
        void onResult();
    }
}
