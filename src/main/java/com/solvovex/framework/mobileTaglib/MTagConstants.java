/*
 * Constants shared by the mobile tags: a key for JSP custom parameters, a -1 marker for unset
 * numeric values, icon CSS class parts, and DOM and script identifiers.
 */
package com.solvovex.framework.mobileTaglib;

/**
 * m_nav,m_navitem,m_carousel,m_body等的静态常量
 *
 */
public class MTagConstants {
	//jsp自定义参数的键
	public static final String JSP_CUSTOM_PARA_KEY="__jsp_custom_para";
	
	/**
	 * Marks a numeric attribute as not given, -1.
	 */
	public static final int NOT_SETTED = -1;

	//通用的icon前缀，对应的class是 dw_icon_$iconType$
	public static final String ICON_CLASSNAME_PREFIX="dw_icon_";
	
	//对应的class是  dw_icon_$iconType$_normal_debug
	public static final String ICON_CLASSNAME_DEBUGMODE_SUFFIX="_debug"; 
	
	//对应的class是  dw_icon_$iconType$_normal_disabled  
	public static final String ICON_CLASSNAME_STATE_DISABLED_SUFFIX="_disabled";
	
	/**
	 * Same pattern as the disabled suffix, giving dw_icon_$iconType$_hover.
	 */
	public static final String ICON_CLASSNAME_STATE_HOVER_SUFFIX="_hover";
	
	/**
	 * Gives dw_icon_$iconType$_normal, to which the debug suffix can be appended.
	 */
	public static final String ICON_CLASSNAME_STATE_NORMAL_SUFFIX="_normal";
	
	//可刷新区域的标识
	public static final String REFRESHABLE_DOM_IDENTIFIER="_frame_refreshable";
	
	//panel的标识
	public static final String PANEL_DOM_IDENTIFIER="frame_panel";
	
	//标签js片段的标识
	public static final String TAGLIB_JS_FRAGMENT="_taglib_js_fragment";
}
