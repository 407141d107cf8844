/*
 * Shows a QR code image read from a cached JSON text file in the app's private files directory,
 * along with a tip text taken from the launching intent. onCreate binds the views first and reads
 * the cache after, since readQRCodeFromCache writes into mainIv. The return button and the back
 * key both hand the incoming callback name back to the caller with RESULT_OK. The quit button ends
 * the whole process instead.
 */
package cn.com.solvovex.bacchus.modules.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.R;

import com.solvovex.framework.util.FileIOTool;
import com.solvovex.framework.util.SecUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity {

    @Bind(R.id.iv_main)
    ImageView mainIv;

    @Bind(R.id.tv_tip)
    TextView tipTv;

    /**
     * Callback name received in the intent extra and passed back untouched on return; it is null
     * if the caller gave none.
     */
    private String callback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);

        String tip = getIntent().getStringExtra("detail");
        callback = getIntent().getStringExtra("callback");
        tipTv.setText(tip);

        readQRCodeFromCache();//读取缓存中的二维码

    }

    @Override
    public void execCallback(String callbackMethodName, String... strings) {

    }

    @OnClick(R.id.btn_quit)
    public void onQuitClick(){
        // Ends the process outright rather than finishing this activity, so no result reaches the
        // caller.
        System.exit(0);
    }

    @OnClick(R.id.btn_return)
    public void onReturnClick(){
        Intent intent = new Intent();
        intent.putExtra("callback", callback);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the return button, so the caller always gets
        // RESULT_OK with the callback name.
        onReturnClick();
    }

    /**
     * Reads the text cache and takes its "code" field as Base64. It saves the decoded bytes beside
     * it as the png file and shows them. Any read, parse or decode failure shows the bg_failed
     * image, and a missing text file leaves the view untouched.
     */
    private void readQRCodeFromCache(){

        String md = getFilesDir().getAbsolutePath();

        File f = new File(md, "dwoa.txt");
        File file = new File(md, "dwoa.png");
        if(f.exists()){//最新的缓存文件
            String content="";
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(f));
                String readline = "";
                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so a file holding {"code": on one line and "x"} on
                // the next joins into one valid JSON string.
                while ((readline = br.readLine()) != null) {
                    sb.append(readline);
                }

                JSONObject jo = new JSONObject(sb.toString());
                content = jo.getString("code");
            } catch (Exception e) {
                e.printStackTrace();
                mainIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bg_failed));
                return;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Bitmap bitmap;
            try {
                byte[] data = SecUtil.base64Decode(content);
                // The bytes are written before they are decoded, so the png file is saved even
                // when they do not form an image.
                FileIOTool.writeBytesToFile(data, file);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // decodeByteArray returns null rather than throwing for bytes it cannot decode, so
                // this check covers that case.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_failed);
                }
            }catch (Exception e){
                e.printStackTrace();
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_failed);
            }

            mainIv.setImageBitmap(bitmap);
        }

    }


}
