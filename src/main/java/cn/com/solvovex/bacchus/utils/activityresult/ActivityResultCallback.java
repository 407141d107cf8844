/*
 * Receives the request code, result code and returned Intent of a launched activity.
 */
package cn.com.solvovex.bacchus.utils.activityresult;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
