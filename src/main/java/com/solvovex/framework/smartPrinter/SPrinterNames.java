/*
 * Mutable static printing switches, both off by default.
 */
package com.solvovex.framework.smartPrinter;

public class SPrinterNames {
	public static boolean printDefaultPic = false;
	
	//启用模版页面背景颜色
	public static boolean ENABLE_TEMPLATE_COLOR = false;
}
