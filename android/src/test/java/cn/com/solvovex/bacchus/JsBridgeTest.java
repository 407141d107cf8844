/*
 * Calls JsRequestProcessor directly, with no activity or WebView, and checks the JSON it answers
 * when a bridge prompt names a component that was never registered.
 */
package cn.com.solvovex.bacchus;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.solvovex.bacchus.modules.annotation.JsRequestProcessor;

import static org.junit.Assert.assertEquals;

/**
 * The JS bridge's rules, with the controllers that BaseApplication's AnnotationProcessor.init found.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private static JSONObject call(String query) throws Exception {
        return new JSONObject(JsRequestProcessor.process(Uri.parse("js://webview?" + query), null));
    }

    @Test
    public void unknownComponentAnswersErrorcode1() throws Exception {
        JSONObject answer = call("component=NoSuchController&function=x");
        assertEquals("1", answer.getString("errorcode"));
        assertEquals("调用组件不存在处理对象", answer.getString("errortext"));
    }
}
