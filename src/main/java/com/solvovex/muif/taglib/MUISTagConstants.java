/*
 * Groups compile-time constants for the tag library: the icon class-name prefix and state
 * suffixes, DOM marker class names and a key for custom JS parameters. It has no methods or state.
 */
package com.solvovex.muif.taglib;

/**
 * 【MUIS Try-Catch Self】
 * MUIS标签库的常量类。
 */
public class MUISTagConstants {
    /**
     * 定制标签生成JS/HTML片段时返回时的JSP标签id挂载点的class。
     */
    public static final String TAGLIB_JS_FRAGMENT = "_taglib_js_fragment";
    /**
     * ICON样式class名前缀
     */
    public static final String ICON_CLASSNAME_PREFIX = "dw_icon_";
    /**
     * ICON样式class名后缀（icon所处按钮是“disabled”状态的情况）。
     */
    public static final String ICON_CLASSNAME_STATE_DISABLED_SUFFIX = "_disabled";
    /**
     * ICON样式class名后缀（icon所处按钮是“hover”状态的情况）。
     */
    public static final String ICON_CLASSNAME_STATE_HOVER_SUFFIX = "_hover";
    /**
     * ICON样式class名后缀（icon所处按钮是“普通”状态的情况）。
     */
    public static final String ICON_CLASSNAME_STATE_NORMAL_SUFFIX = "_normal";
    /**
     * ICON样式class名后缀（icon所处按钮开启了“debug”模式的情况）。
     */
    public static final String ICON_CLASSNAME_DEBUGMODE_SUFFIX = "_debug";
    /**
     * 多个JSP标签可能在同一个用户自定义标签中使用，故区分JSP标签的css定位标签，可能会重名。这里用canvas特殊处理一下。
     */
    public static final String PANEL_DOM_IDENTIFIER = "frame_panel";

    /**
     * Holds -1, which no non-negative setting can take. Because static final literals are inlined
     * by javac, changing any value here needs callers recompiled.
     */
    public static final int NOT_SETTED = -1;
    /**
     * 可刷新标识var
     */
    public static final String REFRESHABLE_DOM_IDENTIFIER = "_frame_refreshable";
    /**
     * 自定义标签js的文本中的自定义参数key。
     */
    public static final String JSP_CUSTOM_PARA_KEY = "__jsp_custom_para";

}
