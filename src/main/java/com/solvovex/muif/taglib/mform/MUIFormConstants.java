/*
 * Shared constants for the mobile form tags: the prefix for generated DOM ids, a dropdown item
 * limit, and the datetime format used for values exchanged with Java.
 */
package com.solvovex.muif.taglib.mform;

public class MUIFormConstants
{
	public static final String DOMID_PREFIX = "__dw_mui_mform_";

	/**
	 * 下拉框中的下拉项的最大数目。
	 */
	public static final int DROPDOWN_ITEM_MAX_NUMS = 100;

	/**
	 * DateTime类型值，传入至Java层时的格式。
	 */
	public static final String STANDARD_DATETIME_TRANSFORM_FORMAT = "yyyyMMddHHmmss";
}
