/*
 * Public static and non-final, so any change applies to all later rendering in the JVM.
 */
package com.solvovex.framework.taglib;

public class STagNames
{
    public static boolean PDID_MATERIAL_SUPPORTED = true;
    
    //DEFAULT_SHOW_DATE_PICBTN,日期输入是否默认显示下拉按钮。默认为false
    public static boolean DEFAULT_SHOW_DATE_PICBTN = false;
}
