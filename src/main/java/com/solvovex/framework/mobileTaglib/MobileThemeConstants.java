package com.solvovex.framework.mobileTaglib;

/**
 * 分栏的主题
 */
public class MobileThemeConstants {
	//红色框样式
	public final static String RED_BOX = "redBox";
	//红色线样式
	public final static String RED_LINE = "redLine";
	//蓝色框样式
	public final static String BLUE_BOX = "blueBox";
	//蓝色线样式
	public final static String BLUE_LINE = "blueLine";
	//蓝色1px的线样式
	public final static String BLUE_LINE1 = "blueLine1";
	
}
