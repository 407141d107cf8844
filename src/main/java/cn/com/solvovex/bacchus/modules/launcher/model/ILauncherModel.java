/*
 * Contract for the model that runs device initialization with request parameters.
 */
package cn.com.solvovex.bacchus.modules.launcher.model;

import java.util.HashMap;

/**
 * Model接口: 设备初始化
 *
 */

public interface ILauncherModel {
    public void init(HashMap<String,String> param);
}
