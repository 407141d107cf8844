package cn.com.solvovex.bacchus.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page in an app WebView, as a test sees it: it fires prompt("js://webview?...") and reads the script the app runs back.
 */
public class Page {

    public final WebView webView;

    public Page(WebView webView) {
        this.webView = webView;
    }

    /** Starts MainActivity and waits until its WebView is set up (LauncherPresenter hands over after 1 s). */
    public static ActivityController<MainActivity> startMain() {
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final WebView webView = main.get().findViewById(R.id.wv_loader);
        waitFor(() -> shadowOf(webView).getWebChromeClient() != null);
        return main;
    }

    public static Page of(MainActivity activity) {
        return new Page((WebView) activity.findViewById(R.id.wv_loader));
    }

    /** prompt(...) as the page sends it; returns the answer, or null if the prompt was left to the WebView. */
    public String prompt(String message) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        shadow().getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
        return answer[0];
    }

    /** Calls component.function(para) through the bridge and returns the parsed answer. */
    public JSONObject call(String component, String function, String para) throws Exception {
        return new JSONObject(prompt("js://webview?component=" + component + "&function=" + function
                + (para == null ? "" : "&para=" + Uri.encode(para))));
    }

    /** The last script run by evaluateJavascript; a typeof check first (loadJsMethod) is answered "defined". */
    public String evaluated() {
        String js = shadow().getLastEvaluatedJavascript();
        ValueCallback<String> check = shadow().getLastEvaluatedJavascriptCallback();
        if (js != null && js.startsWith("(function (){ if(typeof(")) {
            check.onReceiveValue("true");
            js = shadow().getLastEvaluatedJavascript();
        }
        return js;
    }

    /** The last URL loaded, e.g. javascript:AppUtil.doCallbackAction(...). */
    public String loaded() {
        return shadow().getLastLoadedUrl();
    }

    public ShadowWebView shadow() {
        return shadowOf(webView);
    }

    /** The next activity the given one started that matches, passing over the others (the permission request first). */
    public static Intent nextStarted(Activity activity, Predicate<Intent> match) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (match.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    /** Matches an intent for the given screen. */
    public static Predicate<Intent> to(Class<?> screen) {
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
