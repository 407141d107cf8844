/*
 * Starts a face capture screen for the web page and reports the result back through a named JS
 * callback. startLiveFace checks the callback name, gotoArc launches the capture activity by class
 * name with request code 100 through ActivityResultProxy, and the result handler reads an image
 * file path and a code from the returned intent, Base64-encodes the file and calls the activity's
 * execCallback.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.utils.activityresult.ActivityResultCallback;
import cn.com.solvovex.bacchus.utils.activityresult.ActivityResultProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别
 * <p>
 * 备注：规范3，为了与js请求对应好，这里规范一个注解“”
 */
@ComponentController(value = "FaceController")
public class FaceController {
    public static final int REQUEST_LIVE_FACE = 100;

    public JSONObject startLiveFace(JSONObject para, BaseActivity context) throws JSONException {
        // getString throws if callback is absent, and an empty name is rejected too, so a result
        // always has somewhere to go.
        String callback = para.getString("callback");
        if (TextUtils.isEmpty(callback)) {
            throw new JSONException("回调不能为空！");
        }
        gotoArc(context, callback);
        return new JSONObject();
    }

    /**
     * 调用人脸相关功能
     *
     * @param activity
     * @param callback
     */
    public void gotoArc(BaseActivity activity, final String callback) {
        ActivityResultProxy.create(activity)
                           .target("cn.com.solvovex.bacchus.arc.RegisterAndRecognizeActivity")

                           .startForResult(REQUEST_LIVE_FACE, new ActivityResultCallback() {
                               @Override
                               public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                   // Only the presence of data decides the branch; resultCode is
                                   // not read. Without data the callback gets an empty payload and
                                   // code 100.
                                   if (data != null) {
                                       String errorCode;
                                       String base64;
                                       base64 = FaceController.fileToBase64(new File(data.getStringExtra("url")));
                                       // A missing code extra counts as 0. Codes 1 and 0 swap and
                                       // others pass through: 1 gives "0", 0 gives "1", 5 gives
                                       // "5".
                                       int code = data.getIntExtra("code", 0);
                                       // 结果码1和0互换后返回
                                       if (code == 1)
                                           errorCode = "0";
                                       else if (code == 0)
                                           errorCode = "1";
                                       else
                                           errorCode = code + "";

                                       activity.execCallback(callback, base64, errorCode, "人脸采集成功");
                                   } else {
                                       activity.execCallback(callback, "", "100", "人脸采集返回数据为空");
                                   }
                               }
                           });
    }

    /**
     * 读取文件内容并转为Base64字符串，失败时返回null
     */
    public static String fileToBase64(File file) {
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized by available() and filled with one read; only the bytes actually
            // read are encoded. An empty file yields an empty string.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            // Base64.DEFAULT wraps the output with line breaks.
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }
}
