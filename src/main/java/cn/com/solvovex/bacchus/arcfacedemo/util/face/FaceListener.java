package cn.com.solvovex.bacchus.arcfacedemo.util.face;

import android.support.annotation.Nullable;

import com.arcsoft.face.FaceFeature;

public interface FaceListener {
    /**
     * 人脸信息解析回调
     * @param faceFeature 传入的人脸特征
     * @param requestId 图像中的人脸ID
     */
    void onFaceFeatureInfoGet(@Nullable FaceFeature faceFeature, Integer requestId);

    /**
     * 失败回调
     * @param e 失败时的异常
     */
    void onFail(Exception e);
}
