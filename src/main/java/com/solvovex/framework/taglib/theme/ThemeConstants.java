package com.solvovex.framework.taglib.theme;

/**
 * 目前系统可选的 css样式
 *
 */
public class ThemeConstants {
	/**
	 * 缺省css样式，从界面上定义的 css名称
	 */
	public static final String THEME_DEFAULT ="default";
	/**
	 * 换肤后的css样式，名称不能改
	 */
	public static final String THEME_EXT ="ext";
}
