package com.solvovex.apps.process.OTI;

/**
 * 流程设计器可调属性
 */
public class DWProcessDiagramConfig {
    //环节办结标识的图标路径
    //正常运行状态下的图标
    public static String UT_ICON_PATH_RU = "images/deployer/ut_ru.png";
    //暂停状态下的图标
    public static String UT_ICON_PATH_HI = "images/deployer/ut_hi.png";
    //未完成的图标
    public static String UT_ICON_PATH_NODONE = "images/deployer/ut_nodone.png";

    //默认人移图标
    public static String UT_ICON_PATH_NORMAL = "images/deployer/user.png";

    //选中hinode的颜色（开始节点）body颜色,FORMAT:RGB，中间用英文逗号分割
    public static String START_EVENT_BODY_COLOR_SELECTED = "204, 221, 247";
}
