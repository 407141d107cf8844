package com.solvovex.framework.mobileTaglib;

/**
 * 当前使用的分栏主题
 */
public class MobileThemeNames {
	//分栏主题
	public static String THEME_TYPE=MobileThemeConstants.BLUE_BOX;
}
