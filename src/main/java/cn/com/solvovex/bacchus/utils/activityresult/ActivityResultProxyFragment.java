/*
 * Headless fragment that starts an activity for result and forwards the answer. Callers set the
 * callback and requestCode before startForResult; onActivityResult passes on only results whose
 * request code matches the stored one, and drops them when no callback is set.
 */
package cn.com.solvovex.bacchus.utils.activityresult;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 无界面的Fragment, 代为startActivityForResult并把结果交给回调
 */
public class ActivityResultProxyFragment extends Fragment {

    private ActivityResultCallback callback;
    private int requestCode;

    public ActivityResultProxyFragment callback(ActivityResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public ActivityResultProxyFragment requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void startForResult(Intent intent) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
