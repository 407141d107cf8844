package cn.com.solvovex.bacchus.arcfacedemo.util.camera;

import android.hardware.Camera;

public interface CameraListener {

    /**
     * 相机打开后回调的方法，关闭后再次打开回调
     *
     * @param camera             相机
     * @param cameraId           相机Id
     * @param displayOrientation 相对于屏幕的偏移角度
     * @param isMirror           是否镜像显示
     */
    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    /**
     * 预览数据回调
     *
     * @param nv21   图像数据
     * @param camera 相机
     */
    void onPreview(byte[] nv21, Camera camera);

    /**
     * 相机关闭后回调
     */
    void onCameraClosed();

    /**
     * 相机出现异常时回调
     *
     * @param e 相机抛出的异常
     */
    void onCameraError(Exception e);

    /**
     * 相机配置改变时回调
     *
     * @param cameraID           相机的ID
     * @param displayOrientation 相机旋转的角度
     */
    void onCameraConfigurationChanged(int cameraID, int displayOrientation);

}
