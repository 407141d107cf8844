/*
 * Handles QR-code requests, each arriving as a JSONObject of parameters together with the hosting
 * BaseActivity. Scanning is handed to the activity's scanCode with the callback name. Showing a
 * code starts QRCodeActivity for a result. setQRCode stores the code/empid pair as one JSON object
 * in dwoa.txt under the app's internal files directory, and getQRCode reads that file back.
 * getQRCode therefore needs a prior setQRCode call; otherwise FileReader throws because the file
 * does not exist.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.content.Intent;
import android.util.Log;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.qrcode.QRCodeActivity;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.FileIOTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("QRCodeController")
public class QRCodeController {

    /**
     * 打开摄像头扫码
     * @throws JSONException
     */
    public void openCodeScanView(JSONObject para, BaseActivity context) throws JSONException {

        String callback = para.getString("callback");
        context.scanCode(callback);

    }

    /**
     * Request code passed to startActivityForResult, so the activity's onActivityResult can tell
     * the QR display page's result from other results.
     */
    public static final int REQUEST_SHOW_QRCODE_PAGE = 102;

    /**
     * 展示二维码图片
     * @throws JSONException
     */
    public void showQRCodeView(JSONObject para, BaseActivity context) throws JSONException {
        String cb = para.getString("callback");
        // Both keys are required: getString throws JSONException when either is missing, before
        // any activity starts.
        String detail = para.getString("detail");
        Intent i = new Intent(context, QRCodeActivity.class);
        i.putExtra("callback", cb);
        i.putExtra("detail", detail);
        context.startActivityForResult(i, REQUEST_SHOW_QRCODE_PAGE);

    }

    //我的二维码新建
    public JSONObject setQRCode(JSONObject para, BaseActivity context) throws JSONException, IOException, AppException {
        JSONObject jsonObject = new JSONObject();
        String code = para.getString("code");
        String empid = para.getString("empid");
        // Separate object holding what gets written to the file; jsonObject above is left empty
        // and is what the caller receives.
        JSONObject jsonobject = new JSONObject() ;
        jsonobject.put("code",code);
        jsonobject.put("empid",empid);
        // 获得应用私有目录
        String sdCardDir = context.getFilesDir().getAbsolutePath();
        // 私有目录下的dwoa.txt文件
        File file = new File(sdCardDir, "dwoa.txt");
        //输出到文件
        FileIOTool.writeBytesToFile(jsonobject.toString().getBytes("utf-8"),file);
        return jsonObject;
    }
    //我的二维码获取
    public JSONObject getQRCode(JSONObject para,BaseActivity context)throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        // 获得应用私有目录
        String sdCardDir = context.getFilesDir().getAbsolutePath();
        // 私有目录下的dwoa.txt文件
        File file = new File(sdCardDir, "dwoa.txt");
        // Lines are joined with no separator, which is enough here because JSONObject.toString
        // writes the whole object on one line; for example, a file holding
        // {"code":"A1","empid":"7"} yields code A1 and empid 7.
        BufferedReader br = new BufferedReader(new FileReader(file));
        String readline = "";
        StringBuffer sb = new StringBuffer();
        while ((readline = br.readLine()) != null) {
            sb.append(readline);
        }
        br.close();
        String code = new JSONObject(sb.toString()).getString("code");
        Log.d("TAG", "getQRCode: "+code);
        String empid = new JSONObject(sb.toString()).getString("empid");
        Log.d("TAG", "getQRCode: "+empid);
        jsonObject.put("code" , code);
        jsonObject.put("empid" , empid);
        return jsonObject;
    }
}
