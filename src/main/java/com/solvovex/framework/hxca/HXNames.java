/*
 * Shared login settings held as mutable statics: the mode flag starts false and the URLs and
 * credentials start null, so the filter lets everything through until they are assigned.
 */
package com.solvovex.framework.hxca;

public class HXNames {
	public final static String hxAuthCodeReceivedKey = "__HXAuthCodeReceived__";
	public static boolean HX_LOGONON_MODE = false;
	public static String hxRetrieveAuthCodeURL = null;
	public static String hxRetrieveTokenURL = null;
	public static String hxRetrieveUserInfoURL = null;
	public static String hxClientId = null;
	public static String hxClientSecret = null;
	public static String hxAppProxyURL = null;
}
