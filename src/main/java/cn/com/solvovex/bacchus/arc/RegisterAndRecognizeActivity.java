/*
 * Takes one camera photo, saves it as a JPEG on external storage, and counts faces in it with the
 * platform FaceDetector. The capture is started in onCreate, and all the work happens when its
 * result arrives in onActivityResult. That handler always finishes the screen, either with the
 * file path and a 1/0 face code, or canceled with no extras.
 */
package cn.com.solvovex.bacchus.arc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 人脸采集(FaceController按类名打开): 用相机拍一张照片, 检测其中是否有人脸.
 * 结果 extras: url 照片文件路径, code 1有人脸 / 0没有; 取消拍照时不带结果
 */
public class RegisterAndRecognizeActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first create, so a screen recreated after a configuration change does not
        // start the camera again.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no output URI, the capture activity returns only a small bitmap in the "data"
        // extra; a cancelled capture or a missing bitmap leaves photo null.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The same path is written each time, so a new capture overwrites the previous photo.
        File file = new File(Environment.getExternalStorageDirectory(), "bacchus/face.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 人脸检测要求RGB_565且宽度为偶数
        Bitmap rgb = Bitmap.createBitmap(photo, 0, 0, photo.getWidth() & ~1, photo.getHeight()).copy(Bitmap.Config.RGB_565, false);
        // Looks for at most one face; code 1 only when one is found.
        int faces = new FaceDetector(rgb.getWidth(), rgb.getHeight(), 1).findFaces(rgb, new FaceDetector.Face[1]);
        Intent result = new Intent();
        result.putExtra("url", file.getAbsolutePath());
        result.putExtra("code", faces > 0 ? 1 : 0);
        setResult(RESULT_OK, result);
        finish();
    }
}
