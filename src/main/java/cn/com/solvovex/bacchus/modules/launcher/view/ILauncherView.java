/*
 * View contract for the launcher, adding a success callback that receives the init result.
 */
package cn.com.solvovex.bacchus.modules.launcher.view;

import cn.com.solvovex.bacchus.IBaseView;
import cn.com.solvovex.bacchus.modules.launcher.bean.InitParam;

/**
 * View接口: 设备初始化
 *
 */

public interface ILauncherView extends IBaseView{
    public void onInitSuccess(InitParam initParam);
}
