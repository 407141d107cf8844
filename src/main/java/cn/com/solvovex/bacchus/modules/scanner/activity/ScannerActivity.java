/*
 * Scans a single barcode with the embedded zxing DecoratedBarcodeView and reports the decoded
 * text. onCreate reads the callback name from the launching intent, then the decode callback hands
 * the text to handleDecode, which beeps and vibrates, posts a ResponeEvent wrapping a ScanModel on
 * the default EventBus and finishes the page. onResume and onPause start and stop the camera
 * preview, and onDestroy releases the BeepManager.
 */
package cn.com.solvovex.bacchus.modules.scanner.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.scanner.manager.BeepManager;
import cn.com.solvovex.bacchus.modules.test.ScanModel;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 扫码页面(BaseActivity.scanCode打开, extra callback为页面的回调方法名): 摄像头预览与识别由zxing-android-embedded完成.
 * 识别出的内容以ScanResult事件交给首页, 由首页回调页面
 */
public class ScannerActivity extends Activity {

    private BeepManager beepManager;
    private DecoratedBarcodeView barcodeView;
    private String callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = getIntent().getStringExtra("callback");
        beepManager = new BeepManager(this);
        setContentView(R.layout.activity_scanner);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        // decodeSingle delivers one result and then stops decoding, so handleDecode runs once per
        // scan; the possible result points are ignored.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                handleDecode(result.getText());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        barcodeView.pause();
        super.onPause();
    }

    /**
     * 识别成功: 振动提示, 发出结果并关闭页面
     *
     * @param result 识别出的内容
     */
    public void handleDecode(String result) {
        beepManager.playBeepSoundAndVibrate();
        ResponeEvent responeEvent = new ResponeEvent(1);
        // The callback name read in onCreate travels with the text so the receiver knows which
        // page method to answer; it is null when the intent carried no such extra.
        responeEvent.setEvent(new ScanModel("ScanResult", callback, result));
        EventBus.getDefault().post(responeEvent);
        finish();
    }

    @Override
    protected void onDestroy() {
        beepManager.close();
        super.onDestroy();
    }
}
