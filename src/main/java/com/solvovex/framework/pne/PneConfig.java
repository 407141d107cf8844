/*
 * Holds the PNE debug settings that PnePlugIn fills from pneConfig.properties and PneEngine reads;
 * PNE_DEBUG stays null until loading succeeds.
 */
package com.solvovex.framework.pne;

public class PneConfig {

	/**
	 *  调试模式
	 */
    public static Boolean PNE_DEBUG = null;
    /**
     * 调试模式，调试用的外交官节点id
     */
    public static String PNE_DEBUG_CAMP_SITE_ID;
    /**
     * 调试模式，调试用的外交官节点地址
     */
    public static String PNE_DEBUG_CAMP_APPURL;
    /**
     * 调试模式，调试用的驻外驻华大使节点id
     */
    public static String PNE_DEBUG_STATION_SITE_ID;
    /**
     * 调试模式，调试用的驻外驻华大使节点地址
     */
    public static String PNE_DEBUG_STATION_APPURL;
   
}
