/*
 * Shrinks an image file in the background and returns it base64-encoded in a JSON object under
 * "type" (the MIME type) and "content". doInBackground reads the image bounds, decodes with a
 * power-of-two subsample, scales toward the target box via calcRate, then has compressBitmap lower
 * the quality step by step toward the byte limit. The file comes from setAsTakePhoto if that was
 * called before execute, otherwise from the first execute argument.
 */
package cn.com.solvovex.bacchus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.solvovex.framework.util.SecUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Description: 图片压缩任务
 */
abstract public class CompressTask extends AsyncTask<File, Integer, JSONObject> {


    private String TAG = CompressTask.class.getSimpleName();
    private String compressType;
    File filePath;

    // 最终压缩图片大小      100KB
    private int targetSize = 1024 * 100;

    // 压缩最大宽度
    private int targetWidth;
    private int targetHeight;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     *
     * @param targetWidth   输出的最大宽 与最大高都小于等于0时使用1024
     * @param targetHeight  输出的最大高 与最大宽都小于等于0时使用1024
     * @param targetSize    输出的最大大小 单位字节
     */
    public CompressTask(int targetWidth, int targetHeight, int targetSize) {
        // Both limits become 1024 only when both are non-positive. A single non-positive limit is
        // kept, and calcRate then fits the image by the other side alone. A non-positive size
        // becomes 200KB, so the 100KB field initializer never survives construction.
        if ((targetWidth <=0 && targetHeight<=0)) {
            this.targetWidth = 1024;
            this.targetHeight = 1024;
        } else {
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
        }
        if (targetSize > 0) {
            this.targetSize = targetSize;
        } else {
            this.targetSize = 1024 * 200;
        }
    }

    public CompressTask(){
        this(-1,-1,-1);
    }

    public CompressTask setAsTakePhoto(File filePath) {
        this.compressType = "camera";
        this.filePath = filePath;
        return this;
    }

    @Override
    protected JSONObject doInBackground(File... params) {
        JSONObject result = new JSONObject();
        try {
            File ft = null;
            // In camera mode the stored file is used and params is ignored; otherwise execute must
            // be given at least one file.
            if ("camera".equals(compressType)) {
                ft = filePath;
            } else {
                ft= params[0];
            }
            // 获取文件类型
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ft.getAbsolutePath(),opt);
            String type = opt.outMimeType;
            int oriW = opt.outWidth;
            int oriH = opt.outHeight;

            Log.d(TAG, "doInBackground: type->" + type);
            BitmapFactory.Options op = new BitmapFactory.Options();
            // Example: a 4000x3000 photo and a 1024x1024 box give rates 3.9 and 2.9. calcRate
            // keeps 2.9, which truncates to 2 and stays 2 under highestOneBit, so decoding yields
            // 2000x1500.
            op.inSampleSize = Math.max(1, Integer.highestOneBit((int) calcRate(oriW, oriH, targetWidth, targetHeight)));

            Bitmap bitmap = BitmapFactory.decodeFile(ft.getAbsolutePath(), op);
            int realW, realH;
            realW = bitmap.getWidth();
            realH = bitmap.getHeight();
            float ratForW = calcRate(realW, realH, targetWidth, targetHeight);
            // Continuing the example: 2000x1500 gives rates 1.95 and 1.46, and the smaller is
            // kept. Scaling by 1/1.46 gives about 1365x1024, so the shorter side meets the box and
            // the longer side may exceed it.
            float rate = 1F / ratForW;
            bitmap = scaleBitmap(bitmap, rate);
            byte[] bts;
            // Any type other than image/jpeg, including a null type, is written as PNG.
            if ("image/jpeg".equals(type)) {
                bts = compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 80);
            } else {
                bts = compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 80);
            }
            String baseStr = SecUtil.base64Encode(bts);
            result.put("type",type);
            result.put("content", baseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }


    /**
     * 对bitmap进行压缩操作
     *
     * @param bitmap     压缩之前的bitmap
     * @param fmt    压缩格式
     * @param quality 图片质量
     * @return 压缩之后的字节数据
     */
    public byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat fmt, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        bitmap.compress(fmt, quality, bos);

        byte[] tmp = null;
        // Recursion ends once the output fits targetSize or the quality is 60 or below, so the
        // result may still exceed the limit. Each step re-decodes the previous output, not the
        // original bitmap.
        if (bos.size() > targetSize && quality > 60) {
            //如果超过目标大小，则降低质量再调用compressBitmap进行压缩
            byte[] bts = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            float rateOfBt = bos.size() / (float)targetSize;
            // Example with a 200KB limit: 500KB at quality 80 is 2.5 times over, so the next try
            // uses 70. If that gives 250KB, 1.25 times over, 65 follows; if still over, 60
            // follows, where it stops. Android ignores quality for PNG, so PNG sizes do not shrink
            // across these steps.
            tmp = compressBitmap(BitmapFactory.decodeByteArray(bts, 0, bts.length), fmt,
                    quality - (rateOfBt > 1.5 ? 10 : 5));
        } else {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            tmp = bos.toByteArray();
            LogUtils.D(TAG ,"memory size of compressed bitmap is : " + tmp.length);
        }
        return tmp;
    }

    /**
     * 计算压缩比率
     * @param width 原图宽
     * @param height 原图高
     * @param reqWidth 目标宽
     * @param reqHeight 目标高
     * @return 压缩比率
     */
    private float calcRate(int width, int height, int reqWidth, int reqHeight) {
        float rate = 0;
        if (width < 0 || reqWidth <= 0) {
            rate = height / (float) reqHeight;
        } else if (height < 0 || reqHeight <= 0) {
            rate = width / (float) reqWidth;
        } else {
            float wRate = width / (float) reqWidth;
            float hRate = height / (float) reqHeight;
            rate = wRate > hRate ? hRate : wRate;
        }
        // Clamping to 1 means images already inside the box are never enlarged. When one requested
        // side is non-positive, only the other side's ratio is used.
        return rate < 1 ? 1F : rate;
    }

    private Bitmap scaleBitmap(Bitmap src, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }
}
