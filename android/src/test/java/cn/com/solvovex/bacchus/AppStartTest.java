package cn.com.solvovex.bacchus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.solvovex.bacchus.jobs.Page;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
        final Page page = Page.of(activity);
        final String startPage = BaseApplication.servers.get(0).getServerIp();
        Page.waitFor(() -> startPage.equals(page.loaded()));
        assertEquals("http://127.0.0.1:8080/", page.loaded());

        JSONObject json = page.call("DeviceController", "getAppVersion", "{}");
        assertEquals("Bacchus V1.0.2", json.getString("appversion"));
        assertEquals("0", json.getString("errorcode"));
        // closed, or it would go on handling the later tests' events
        main.pause().stop().destroy();
    }

    @Test
    public void backWhileTheStartPageIsStillComingIsIgnored() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.BackFlag = true; // as at a fresh start; a failure page in an earlier test may have left it false
        main.get().onBackPressed();
        final Page page = Page.of(main.get());
        Page.waitFor(() -> page.loaded() != null);
        main.pause().stop().destroy();
    }
}
