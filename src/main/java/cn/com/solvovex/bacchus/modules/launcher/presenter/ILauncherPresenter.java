/*
 * Contract between the launcher view and its model: init starts a run, and initResult receives its
 * outcome.
 */
package cn.com.solvovex.bacchus.modules.launcher.presenter;

import cn.com.solvovex.bacchus.modules.launcher.bean.InitParam;

/**
 * Presenter接口: 设备初始化
 *
 */

public interface ILauncherPresenter {
    public void initResult(InitParam initParam);
    public void init();
}
