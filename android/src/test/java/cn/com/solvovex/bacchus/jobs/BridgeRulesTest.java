package cn.com.solvovex.bacchus.jobs;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.test.CallbackModel;
import cn.com.solvovex.bacchus.modules.test.OnMainActivityJsPrompt;
import cn.com.solvovex.bacchus.utils.openfile.OpenFileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * How MainActivity's WebView answers prompts: other prompts, the dismiss and failController branches,
 * a controller's own error text, and a file handed to another app.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeRulesTest {

    private ActivityController<MainActivity> main;
    private Page page;
    private ResponeEvent posted;

    @Before
    public void start() {
        main = Page.startMain();
        page = Page.of(main.get());
    }

    @After
    public void stop() {
        // Runs after every test, including those that never called register.
        EventBus.getDefault().unregister(this);
        main.pause().stop().destroy();
    }

    /**
     * Called on the posting thread, the default mode; only the latest event is kept.
     */
    @Subscribe
    public void onEvent(ResponeEvent event) {
        posted = event;
    }

    @Test
    public void promptsThatAreNotForTheBridgeAreLeftToTheWebView() {
        // Plain prompt text gets no bridge answer, so the result is never confirmed and prompt
        // returns null.
        assertNull(page.prompt("Your name?"));
        assertNull(page.prompt("js://other?component=DeviceController&function=getDeviceModel"));
    }

    @Test
    public void dismissAndFailControllerAnswerThePrompt() throws Exception {
        EventBus.getDefault().register(this);
        // para decodes to {"backpara":"ok"}; dismiss answers an empty object and posts an event
        // with id close carrying the backpara value.
        assertEquals("{}", page.prompt("js://webview?component=SchemeController&function=dismiss&para=%7B%22backpara%22%3A%22ok%22%7D"));
        assertEquals("close", posted.getEvent().getEventId());
        assertEquals("ok", ((CallbackModel) posted.getEvent()).getPara());

        // Loads a known URL first, so the reload can be seen as that same URL loaded again.
        page.call("SetUrlController", "setUrl", "{\"url\":\"http://localhost/a.html\"}");
        assertEquals("{}", page.prompt("js://webview?component=failController&function=reload"));
        assertEquals("http://localhost/a.html", page.loaded());
        // Reloading must not end the activity.
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void scanAndDevicePromptsReachTheirHandlersWithTheActivity() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "device");
        // Called directly rather than through the WebView; a device-type prompt answers the empty
        // string.
        assertEquals("", new OnMainActivityJsPrompt(main.get()).onJsPrompt(params));
    }

    @Test
    public void reloadFromTheFailurePageShowsTheLoadedPageAgain() {
        // Fakes a failed load of the start page; the next line shows the WebView is then hidden.
        page.shadow().getWebViewClient().onReceivedError(page.webView, -2, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1:8080/");
        assertEquals(android.view.View.INVISIBLE, page.webView.getVisibility());
        assertEquals("{}", page.prompt("js://webview?component=failController&function=reload"));
        // The reloaded page finishing is what shows the WebView again, so that callback is fired
        // by hand.
        page.shadow().getWebViewClient().onPageFinished(page.webView, page.loaded());
        assertEquals(android.view.View.VISIBLE, page.webView.getVisibility());
    }

    @Test
    public void aControllerErrorReachesThePageWithItsText() throws Exception {
        // An empty callback is refused with errorcode 1 and the controller's own text.
        JSONObject answer = page.call("FaceController", "startLiveFace", "{\"callback\":\"\"}");
        assertEquals("1", answer.getString("errorcode"));
        assertEquals("回调不能为空！", answer.getString("errortext"));

        // A file name of .. is refused with its own error text.
        answer = page.call("FileController", "previewFileFromBase64", "{\"fileName\":\"..\",\"base64\":\"AA==\",\"extension\":\"txt\"}");
        assertEquals("文件名不合法！", answer.getString("errortext"));
    }

    @Test
    public void base64FileIsSavedAndOfferedToAnotherApp() throws Exception {
        // The file is written as fileName, a dot and extension under OpenFileUtils.FILE_DIR,
        // holding the decoded base64.
        JSONObject answer = page.call("FileController", "previewFileFromBase64", "{\"fileName\":\"note\",\"base64\":\"aGVsbG8=\",\"extension\":\"txt\"}");
        assertEquals("0", answer.getString("errorcode"));
        assertEquals("hello", new String(Files.readAllBytes(new File(OpenFileUtils.FILE_DIR, "note.txt").toPath()), "UTF-8"));
        // Passes over earlier started activities up to the first VIEW intent.
        Intent view = Page.nextStarted(main.get(), i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The file goes out as a content URI from the app's file provider with read permission
        // granted, not as a file path.
        assertEquals("content://cn.com.solvovex.bacchus.fileprovider/bacchus/files/note.txt", view.getDataString());
        assertEquals("text/plain", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
