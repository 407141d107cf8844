/*
 * Integer codes for the state of a face-feature request: searching, succeeded, failed or not
 * alive.
 */
package cn.com.solvovex.bacchus.arcfacedemo.util.face;

public class RequestFeatureStatus {
    /**
     * 搜索中
     */
    public static final int SEARCHING = 0;
    /**
     * 识别成功
     */
    public static final int SUCCEED = 1;
    /**
     * 识别失败
     */
    public static final int FAILED = 2;
    /**
     * 非活体
     */
    public static final int NOT_ALIVE = 3;
}
