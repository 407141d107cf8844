package com.solvovex.framework.taglib.theme;

/**
 * 要将该类中的THEME_TYPE改为ThemeConstants中可用的THEME值，才能完成换肤功能。
 * 
 */
public class ThemeNames {
	/**
	 * 当前使用的css样式，默认不换肤
	 */
	public static String THEME_TYPE=ThemeConstants.THEME_DEFAULT;
}
