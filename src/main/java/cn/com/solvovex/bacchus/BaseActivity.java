/*
 * Abstract base for screens that run page callbacks: subclasses say how execCallback reaches their
 * page, and scanCode opens ScannerActivity for a result under REQUEST_SCAN_CODE, putting the
 * callback name on the intent as the "callback" extra.
 */
package cn.com.solvovex.bacchus;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import cn.com.solvovex.bacchus.model.RequestCodes;
import cn.com.solvovex.bacchus.modules.scanner.activity.ScannerActivity;

/**
 * 所有页面的基类: 页面回调与扫码
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 执行页面中的js回调
     *
     * @param callback 回调方法名
     * @param params   回调参数
     */
    public abstract void execCallback(String callback, String... params);

    /**
     * 打开扫码页面, 扫码结果交给回调方法
     *
     * @param callback 回调方法名
     */
    public void scanCode(String callback) {
        Intent intent = new Intent(this, ScannerActivity.class);
        intent.putExtra("callback", callback);
        startActivityForResult(intent, RequestCodes.REQUEST_SCAN_CODE);
    }
}
