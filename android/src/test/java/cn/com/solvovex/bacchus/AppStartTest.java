package cn.com.solvovex.bacchus;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts as the launcher would start it, loads its start page, and answers a page's prompt through the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityLoadsTheStartPageAndAnswersGetAppVersion() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        assertSame(BaseApplication.getInstance(), activity.getApplication());

        // LauncherPresenter hands the start page over after 1 s, from its own Timer thread
        String startPage = BaseApplication.servers.get(0).getServerIp();
        WebView webView = activity.findViewById(R.id.wv_loader);
        ShadowWebView shadowWebView = shadowOf(webView);
        long deadline = System.currentTimeMillis() + 10000;
        while (!startPage.equals(shadowWebView.getLastLoadedUrl()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://127.0.0.1:8080/", shadowWebView.getLastLoadedUrl());

        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        shadowWebView.getWebChromeClient().onJsPrompt(webView, startPage,
                "js://webview?component=DeviceController&function=getAppVersion&para=%7B%7D", "", result);
        JSONObject json = new JSONObject(answer[0]);
        assertEquals("Bacchus V1.0.2", json.getString("appversion"));
        assertEquals("0", json.getString("errorcode"));
        // closed, or it would go on handling the later tests' events
        main.pause().stop().destroy();
    }
}
