/*
 * Robolectric tests for the page bridge calls that open another screen or device and later answer
 * the page. Before each test a fresh MainActivity is started and wrapped in a Page. A test sends a
 * controller call through that Page, picks up the intent MainActivity started for a result, and
 * builds the target activity from that intent. It then passes that activity's result back with
 * receiveResult, or drives the device shadows (camera, location manager, EventBus). Finally it
 * checks the JavaScript the page received through page.loaded() or page.evaluated().
 */
package cn.com.solvovex.bacchus.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.TextureView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.newpage.NewPageActivity;
import cn.com.solvovex.bacchus.modules.qrcode.QRCodeActivity;
import cn.com.solvovex.bacchus.modules.scanner.activity.ScannerActivity;
import cn.com.solvovex.bacchus.modules.webpay.WebPayActivity;
import cn.com.solvovex.bacchus.utils.GPSUtils;
import cn.com.solvovex.bacchus.utils.activityresult.ActivityResultProxyFragment;
import cn.com.solvovex.bacchus.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge jobs that open another screen or device and answer the page when it comes back:
 * new page, bank page and WeChat pay, QR code and scanner, face, photo, location.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /**
     * Rebuilt by start before every test and taken to destroy by stop, so each test works on a new
     * MainActivity and its page.
     */
    private ActivityController<MainActivity> main;
    private Page page;

    @Before
    public void start() {
        main = Page.startMain();
        page = Page.of(main.get());
    }

    @After
    public void stop() {
        // Runs the activity through the rest of its lifecycle so nothing from this test's screen
        // outlives it.
        main.pause().stop().destroy();
    }

    /** The next screen MainActivity started for a result, skipping the permission request. */
    private Intent nextForResult() {
        // Takes started-for-result intents in order; if the bridge queued none, the result is null
        // and the call throws instead of returning.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Intents for classes containing "yanzhenjie" are the permission request screens, so they
        // are skipped; an implicit intent has no component and ends the loop at once.
        while (intent.getComponent() != null && intent.getComponent().getClassName().contains("yanzhenjie")) {
            intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        }
        return intent;
    }

    @Test
    public void newPageClosedByItsPageCallsBack() throws Exception {
        // The page asks for a titled web screen; callback cb101 is the name the main page must be
        // called back with once that screen closes.
        page.call("NavigationController", "openWebviewWithTopTitle", "{\"title\":\"详情\",\"url\":\"http://localhost/detail.html\","
                + "\"callback\":\"cb101\",\"bgcolor\":\"#336699\",\"fontcolor\":\"#ffffff\",\"returnicon\":\"1\"}");
        Intent open = nextForResult();
        assertEquals(NewPageActivity.class.getName(), open.getComponent().getClassName());

        // Built from the very intent MainActivity sent, so the new screen reads the url, title and
        // colour extras the bridge put on it.
        NewPageActivity newPage = Robolectric.buildActivity(NewPageActivity.class, open).setup().get();
        Page inner = new Page((WebView) newPage.findViewById(R.id.web_view));
        assertEquals("http://localhost/detail.html", inner.loaded());
        // The inner page closes its own screen, which must finish with RESULT_OK for the callback
        // to fire.
        inner.call("UiController", "closeCurrentWebview", "{}");
        assertTrue(newPage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(newPage).getResultCode());

        // Hands the closed screen's result to MainActivity as the system would; only then does the
        // main page get doCallbackAction with cb101.
        shadowOf(main.get()).receiveResult(open, shadowOf(newPage).getResultCode(), shadowOf(newPage).getResultIntent());
        assertEquals("javascript:AppUtil.doCallbackAction('cb101')", page.loaded());
    }

    @Test
    public void bankPageAndWeChatPay() throws Exception {
        // The bank page follows the same open, close and call-back path as the new page, with
        // callback cb99.
        page.call("WebPayController", "openBankWeb", "{\"title\":\"支付\",\"url\":\"http://localhost/pay.html\","
                + "\"callback\":\"cb99\",\"bgcolor\":\"#ffffff\",\"fontcolor\":\"#000000\",\"returnicon\":\"0\"}");
        Intent open = nextForResult();
        WebPayActivity bank = Robolectric.buildActivity(WebPayActivity.class, open).setup().get();
        assertEquals("http://localhost/pay.html", new Page((WebView) bank.findViewById(R.id.web_view)).loaded());
        // Closing as the page would, which finishes the bank screen with a result.
        bank.shutDownByWeb();
        shadowOf(main.get()).receiveResult(open, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        assertEquals("javascript:AppUtil.doCallbackAction('cb99')", page.loaded());

        // para is itself a JSON string inside the JSON arguments, so its quotes are escaped twice.
        JSONObject answer = page.call("WebPayController", "openBankApp", "{\"appName\":\"weixin\",\"callback\":\"onWxPaid\","
                + "\"para\":\"{\\\"mch_id\\\":\\\"1\\\",\\\"prepay_id\\\":\\\"p\\\",\\\"package\\\":\\\"Sign=WXPay\\\","
                + "\\\"nonce_str\\\":\\\"n\\\",\\\"timeStamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\"}");
        // errorcode "0" means the pay request was accepted and handed on.
        assertEquals("0", answer.getString("errorcode"));
        // WeChat hands its pay result to the app's WXPayEntryActivity through the SDK's channel, with its token
        PayResp paid = new PayResp();
        // ERR_OK marks the payment as successful, so the page should get its callback with no
        // arguments.
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle result = new Bundle();
        // The response's fields go into the bundle in the SDK's own key format, which
        // WXPayEntryActivity reads back.
        paid.toBundle(result);
        result.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.get().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = result;
        // send starts the target activity in the given package and class and returns true when it
        // did.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // Picks the next started intent that is addressed to WXPayEntryActivity and skips any
        // others.
        Intent fromWeChat = Page.nextStarted(main.get(), Page.to(WXPayEntryActivity.class));
        // The entry activity handles the response during setup and finishes at once, leaving no
        // screen behind.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get().isFinishing());
        assertEquals("onWxPaid()", page.evaluated());
    }

    @Test
    public void qrCodeSetGetAndShow() throws Exception {
        // A few bytes encoded as base64; they are only stored and read back, and their content is
        // never checked.
        String png = Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Base64.NO_WRAP);
        page.call("QRCodeController", "setQRCode", "{\"code\":\"" + png + "\",\"empid\":\"E01\"}");
        JSONObject got = page.call("QRCodeController", "getQRCode", "{}");
        assertEquals(png, got.getString("code"));
        assertEquals("E01", got.getString("empid"));
        // Saving the code keeps it in memory and does not create dwoa.txt on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "dwoa.txt").exists());

        // Showing the code opens QRCodeActivity, which writes dwoa.png into the app's files
        // directory.
        page.call("QRCodeController", "showQRCodeView", "{\"callback\":\"cb102\",\"detail\":\"请出示\"}");
        Intent open = nextForResult();
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, open).setup().get();
        assertTrue(new File(main.get().getFilesDir(), "dwoa.png").exists());
        // The return button finishes the screen with a result, which is then passed back to
        // trigger cb102.
        qr.findViewById(R.id.btn_return).performClick();
        shadowOf(main.get()).receiveResult(open, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals("javascript:AppUtil.doCallbackAction('cb102')", page.loaded());
    }

    @Test
    public void scannerDecodesACameraFrameForThePage() throws Exception {
        // Registers a back-facing camera with id 0 so the scanner has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        page.call("QRCodeController", "openCodeScanView", "{\"callback\":\"onScan\"}");
        Intent open = nextForResult();
        // setup takes the scanner through resume, which is where the barcode view starts opening
        // the camera.
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, open).setup();
        BarcodeView barcodeView = ((DecoratedBarcodeView) scanner.get().findViewById(R.id.barcode_scanner)).getBarcodeView();

        // once the camera is configured, the system hands the preview's TextureView its surface
        Page.waitFor(() -> barcodeView.getPreviewFramingRect() != null);
        // The test installs a SurfaceTexture on the preview's TextureView and calls its listener
        // itself, which lets the preview start.
        TextureView surface = (TextureView) barcodeView.getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(false);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, surface.getWidth(), surface.getHeight());
        assertTrue(barcodeView.isPreviewActive());

        // a preview frame (NV21: the QR code in the luminance plane) as the camera delivers it
        Camera camera = ((CameraManager) ReflectionHelpers.callInstanceMethod(barcodeView.getCameraInstance(), "getCameraManager")).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is half the preview height, so it fits inside the frame with a margin on
        // every side.
        BitMatrix code = new QRCodeWriter().encode("https://example.com/order?id=42", BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
        // NV21 uses width*height luminance bytes plus half as many chroma bytes; a 640x480 preview
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value, so the chroma plane carries no colour; the luminance
        // plane is overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Offsets centre the code; with width 640 and a 240-module code, cx = x - 200.
                int cx = x - (size.width - code.getWidth()) / 2, cy = y - (size.height - code.getHeight()) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Dark modules get luminance 0 and everything else 255, so the area around the
                // code is white.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Decoding runs off the main thread and may skip frames, so the same frame is fed again
        // until the scanner finishes with a result.
        Page.waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return scanner.get().isFinishing();
        });
        // The decoded text reaches the callback as a JSON object under "url", wrapped in single
        // quotes.
        assertEquals("onScan('" + new JSONObject().put("url", "https://example.com/order?id=42") + "')", page.evaluated());
        // Ends the scanner's lifecycle so its camera is released before the test ends.
        scanner.pause().stop().destroy();
    }

    @Test
    public void faceResultReachesTheCallbackWithTheCodeSwapped() throws Exception {
        page.call("FaceController", "startLiveFace", "{\"callback\":\"faceCb\"}");
        Intent open = nextForResult();
        // The face controller opens its capture screen by class name.
        assertEquals("cn.com.solvovex.bacchus.arc.RegisterAndRecognizeActivity", open.getComponent().getClassName());

        File photo = File.createTempFile("face", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        // The result carries the photo path under "url" and code 1, the capture screen's value
        // when it detects a face.
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra("url", photo.getAbsolutePath()).putExtra("code", 1));
        // Base64.DEFAULT ends with a newline, so 5 bytes give 8 characters plus "\n", which the
        // callback string holds escaped as \n.
        String b64 = Base64.encodeToString(new byte[]{1, 2, 3, 4, 5}, Base64.DEFAULT).replace("\n", "\\n");
        // The file's bytes are read and sent as base64, and capture code 1 is answered to the page
        // as '0'.
        assertEquals("javascript:AppUtil.doCallbackAction('faceCb','" + b64 + "','0','人脸采集成功')", page.loaded());
        // the proxy fragment is gone once it has answered
        for (Object f : main.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ActivityResultProxyFragment);
        }

        page.call("FaceController", "startLiveFace", "{\"callback\":\"faceCb\"}");
        open = nextForResult();
        // A cancelled capture without data still answers the page, with empty content and code
        // '100'.
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:AppUtil.doCallbackAction('faceCb','','100','人脸采集返回数据为空')", page.loaded());
    }

    @Test
    public void albumPhotoComesBackCompressedAsBase64() throws Exception {
        File picture = File.createTempFile("album", ".png");
        // A blank 400x300 image is saved as PNG in a temporary file, standing in for the photo
        // chosen from the album.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        page.prompt("js://webview?component=ImageController&function=getPhotoFromAlbum&callbacksuccess=onPhoto&para="
                + Uri.encode("{\"targetWidth\":\"200\",\"targetHeight\":\"200\",\"targetSize\":\"10240\"}"));
        Intent pick = nextForResult();
        // The album is opened with an implicit ACTION_PICK intent, so nextForResult takes it
        // without skipping.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Compression finishes off the main thread, so the test waits for the first evaluated
        // script.
        Page.waitFor(() -> page.shadow().getLastEvaluatedJavascript() != null);
        String js = page.evaluated();
        assertTrue(js, js.startsWith("onPhoto(\""));
        // The argument is a double-quoted JS string; wrapping it as {"r": ...} lets JSONObject
        // unescape it before the inner JSON is parsed.
        JSONObject result = new JSONObject(new JSONObject("{\"r\":" + js.substring("onPhoto(".length(), js.length() - 1) + "}").getString("r"));
        // 400x300 within 200x200: the side with the smaller ratio meets its bound
        BufferedImage sent = ImageIO.read(new java.io.ByteArrayInputStream(Base64.decode(result.getString("content"), Base64.DEFAULT)));
        assertEquals(200, sent.getHeight());
        // The scale 200/300 gives a width of 400*2/3 = 266.67, which becomes 267.
        assertEquals(267, sent.getWidth());
    }

    /** The GPS provider on, with a last known fix at 39.9087 N, 116.3975 E. */
    private LocationManager gpsFixInBeijing() {
        LocationManager lm = (LocationManager) main.get().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        // The GPS provider is enabled and given a last known location, so a location request can
        // be answered at once without waiting for updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return lm;
    }

    @Test
    public void locationAnswersTheDevicePositionInBaiduAndGcjCoordinates() throws Exception {
        // Also grants storage and phone-state permissions; the next test shows that the location
        // permission alone is enough.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = gpsFixInBeijing();

        page.call("location", "locationPosition", "{\"callback\":\"onLocation\"}");
        Page.waitFor(() -> page.shadow().getLastEvaluatedJavascript() != null);
        String js = page.evaluated();
        // Removes the leading "onLocation('" and the trailing "')" to leave the JSON object.
        JSONObject baidu = new JSONObject(js.substring("onLocation('".length(), js.length() - 2));
        // Expected values chain the two conversions: GPS to GCJ-02, then GCJ-02 to BD-09.
        double[] gcj = GPSUtils.gps84_To_Gcj02(39.9087, 116.3975);
        double[] bd = GPSUtils.gcj02_To_Bd09(gcj[0], gcj[1]);
        assertEquals(bd[0], baidu.getDouble("latitude"), 1e-9);
        assertEquals(bd[1], baidu.getDouble("longitude"), 1e-9);

        // The scheme call answers in GCJ-02 under lat and lng; para %7B%7D is the encoded "{}".
        page.prompt("js://webview?component=SchemeController&function=getCurrentPosition&para=%7B%7D&callbacksuccess=onPosition");
        js = page.evaluated();
        JSONObject amap = new JSONObject(js.substring("onPosition('".length(), js.length() - 2));
        assertEquals(gcj[0], amap.getDouble("lat"), 1e-9);
        assertEquals(gcj[1], amap.getDouble("lng"), 1e-9);
        // GCJ-02 differs from GPS by some hundred metres around Beijing
        assertTrue(Math.abs(gcj[1] - 116.3975) > 0.001);

        // TestLocation echoes the given coordinates back unchanged and ignores the device
        // position.
        page.call("location", "TestLocation", "{\"longitude\":116.5,\"latitude\":40.5,\"callback\":\"onTest\"}");
        assertEquals("onTest('{\"longitude\":116.5,\"latitude\":40.5}')", page.evaluated());

        // no fix: the page still gets its answer, empty
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        page.prompt("js://webview?component=SchemeController&function=getCurrentPosition&para=%7B%7D&callbacksuccess=onPosition");
        // Without a last known location the callback still runs, with an empty object.
        assertEquals("onPosition('{}')", page.evaluated());
    }

    @Test
    public void locationNeedsOnlyTheLocationPermissionAndAnswersOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = gpsFixInBeijing();

        page.call("location", "locationPosition", "{\"callback\":\"onLocation\"}");
        Page.waitFor(() -> page.shadow().getLastEvaluatedJavascript() != null);
        String js = page.evaluated();
        assertTrue(js, js.startsWith("onLocation('"));
        // Advancing the main looper by three seconds would surface any later second answer; the
        // last script staying the same shows that only one answer was sent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(js, page.shadow().getLastEvaluatedJavascript());
    }

    @Test
    public void scannedTextWithAQuoteStaysInTheCallbackString() throws Exception {
        // Type 1 event holding a scan result, posted on the default EventBus, where the main
        // screen receives it.
        cn.com.solvovex.bacchus.ResponeEvent scanned = new cn.com.solvovex.bacchus.ResponeEvent(1);
        scanned.setEvent(new cn.com.solvovex.bacchus.modules.test.ScanModel("ScanResult", "onScan", "it's"));
        org.greenrobot.eventbus.EventBus.getDefault().post(scanned);
        // The apostrophe is escaped with a backslash, so the single-quoted JS argument is not cut
        // short.
        assertEquals("onScan('{\"url\":\"it\\'s\"}')", page.evaluated());
    }

    @Test
    public void newWebPageStaysWhenOnlyASubResourceFails() throws Exception {
        // Opened directly with only a url extra, without going through the bridge.
        Intent open = new Intent(main.get(), cn.com.solvovex.bacchus.modules.newweb.view.NewwebActivity.class).putExtra("url", "http://localhost/pay.html");
        ActivityController<cn.com.solvovex.bacchus.modules.newweb.view.NewwebActivity> web = Robolectric.buildActivity(
                cn.com.solvovex.bacchus.modules.newweb.view.NewwebActivity.class, open).setup();
        Page inner = new Page((WebView) web.get().findViewById(R.id.newwv_loader));
        // Reports a failed image request that is not for the main frame, with no error object.
        inner.shadow().getWebViewClient().onReceivedError(inner.webView, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }, null);
        // The page keeps its own URL, because only a main-frame failure would replace what is
        // shown.
        assertEquals("http://localhost/pay.html", inner.loaded());
        web.pause().stop().destroy();
    }
}
