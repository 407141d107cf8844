/*
 * Calls controllers that act on the device through Page and checks their effects on the window,
 * started intents, SharedPreferences, broadcasts and the WebView shadow. Each test gets a fresh
 * MainActivity, ready once startMain returns, and destroys it afterwards. The local-store checks
 * depend on setLocalData and removeLocalData answering the value held before the call.
 */
package cn.com.solvovex.bacchus.jobs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.utils.JPushReceiver;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge jobs answered on the device itself: device info and the page's store, status bar, tel/sms,
 * update dialog, JPush alias and badge, set URL and clear cache.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeJobsTest {

    private ActivityController<MainActivity> main;
    private Page page;

    @Before
    public void start() {
        main = Page.startMain();
        page = Page.of(main.get());
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
    }

    @Test
    public void deviceInfoAndLocalStore() throws Exception {
        // Called first, so the next answer can be checked for a leftover appversion key.
        page.call("DeviceController", "getAppVersion", "{}");
        JSONObject model = page.call("DeviceController", "getDeviceModel", "{}");
        assertEquals(Build.MODEL, model.getString("model"));
        assertFalse(model.has("appversion")); // each answer holds only its own keys
        // Answers the previous value: empty for a new key, then v1 when v2 overwrites it.
        assertEquals("", page.call("DeviceController", "setLocalData", "{\"key\":\"k\",\"value\":\"v1\"}").getString("value"));
        assertEquals("v1", page.call("DeviceController", "setLocalData", "{\"key\":\"k\",\"value\":\"v2\"}").getString("value"));
        assertEquals("v2", page.call("DeviceController", "getLocalData", "{\"key\":\"k\"}").getString("value"));
        // removeLocalData answers the value it removed.
        assertEquals("v2", page.call("DeviceController", "removeLocalData", "{\"key\":\"k\"}").getString("value"));
        page.call("DeviceController", "setLocalData", "{\"key\":\"k\",\"value\":\"v3\"}");
        assertEquals("0", page.call("DeviceController", "clearLocalData", "{}").getString("errorcode"));
        // After a clear, a missing key reads back as the empty string.
        assertEquals("", page.call("DeviceController", "getLocalData", "{\"key\":\"k\"}").getString("value"));
    }

    @Test
    public void statusBarTakesTheRgbaColourAndTextColour() throws Exception {
        // 18, 52 and 86 are 0x12, 0x34 and 0x56, giving #123456; the check expects an opaque
        // colour, so the 0.5 alpha does not show up in it.
        page.call("StatusBarController", "setStatusBar", "{\"backgroundColor\":\"rgba(18,52,86,0.5)\",\"textColor\":\"white\"}");
        assertEquals(Color.parseColor("#123456"), main.get().getWindow().getStatusBarColor());
        int flags = main.get().getWindow().getDecorView().getSystemUiVisibility();
        // White text leaves the light-status-bar flag cleared.
        assertEquals(0, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Black text sets the light-status-bar flag.
        page.call("StatusBarController", "setStatusBar", "{\"backgroundColor\":\"rgba(255,255,255,1)\",\"textColor\":\"black\"}");
        flags = main.get().getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void statusBarTakesTheRgbColourWithoutAlpha() throws Exception {
        // rgb without alpha is accepted too, answering errorcode 0 and giving the same #123456.
        JSONObject answer = page.call("StatusBarController", "setStatusBar", "{\"backgroundColor\":\"rgb(18,52,86)\",\"textColor\":\"white\"}");
        assertEquals("0", answer.getString("errorcode"));
        assertEquals(Color.parseColor("#123456"), main.get().getWindow().getStatusBarColor());
    }

    @Test
    public void telAndSmsOpenTheDialerAndMessagesWithTheNumberAsGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The number goes into a tel: URI as given, dash included, with ACTION_DIAL, so the dialer
        // opens and no call is placed.
        page.call("TelSmsController", "opentel", "{\"phonenumber\":\"010-6655\"}");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-6655", dial.getDataString());

        // SMS uses ACTION_VIEW on an smsto: URI.
        page.call("TelSmsController", "opensms", "{\"phonenumber\":\"01066558899\"}");
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:01066558899", sms.getDataString());
    }

    @Test
    public void updateDialogOpensTheDownloadPageInTheBrowser() throws Exception {
        // isForceUpdate is sent as the string false.
        page.call("VersionController", "showUpdate",
                "{\"url\":\"http://localhost/app.apk\",\"updateTip\":\"新版本\",\"isForceUpdate\":\"false\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling the looper after the click lets the click's work run before the started intents
        // are read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = Page.nextStarted(main.get(), i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("http://localhost/app.apk", browser.getDataString());
        // A non-forced update leaves the activity open.
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void jpushAliasAndBadge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The alias is stored in the jpush preferences under the key alias.
        assertEquals("0", page.call("JPushController", "setJPushAlias", "{\"Alias\":\"emp001\"}").getString("errorcode"));
        assertEquals("emp001", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        page.call("JPushController", "delJPushAlias", "{}");
        // Deleting writes an empty alias rather than removing the key, since the null default is
        // not what comes back.
        assertEquals("", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));

        // a home screen that takes the badge broadcast
        ResolveInfo home = new ResolveInfo();
        // One home activity is made to resolve both the home query and the badge action.
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "org.example.home";
        home.activityInfo.name = "org.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);

        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        // dwBadgeCount arrives as the string 5 and must come out as the int badge_count 5.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"dwBadgeCount\":\"5\"}");
        // The receiver is called directly with the application, not through a registered
        // broadcast.
        new JPushReceiver().onReceive(app, push);
        Intent badge = null;
        // Keeps the last badge broadcast among all those sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        // -1 is only the default for a missing extra, so a missing count fails this check.
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void setUrlAndClearCache() throws Exception {
        // setUrl loads the given URL straight into the WebView.
        page.call("SetUrlController", "setUrl", "{\"url\":\"http://localhost/other.html\"}");
        assertEquals("http://localhost/other.html", page.loaded());

        // With callbacksuccess set, the success reply runs that function with no arguments.
        page.prompt("js://webview?component=SetUrlController&function=clearAppCacheNoCookie&para=%7B%7D&callbacksuccess=onCleared");
        // evaluated answers the typeof check first, so what it returns is the callback run after
        // that check.
        assertEquals("onCleared()", page.evaluated());
        assertTrue(page.shadow().wasClearCacheCalled());

        // Unlike the NoCookie call, this one is shown to clear history and form data as well.
        page.prompt("js://webview?component=SetUrlController&function=clearAppCache&para=%7B%7D&callbacksuccess=onDeepCleared");
        assertEquals("onDeepCleared()", page.evaluated());
        assertTrue(page.shadow().wasClearHistoryCalled());
        assertTrue(page.shadow().wasClearFormDataCalled());
    }
}
