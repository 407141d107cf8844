package cn.com.solvovex.bacchus;

import com.solvovex.framework.exception.AppException;

import java.io.IOException;

/**
 * View基础接口
 */
public interface IBaseView {

    /**
     * 出错时的处理
     *
     * @param msg 错误信息
     */
    void onError(String msg) throws IOException, AppException;
}
