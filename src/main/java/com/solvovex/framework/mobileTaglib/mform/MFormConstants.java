/*
 * Constants for the mobile form: the date pattern for JSON values, the DOM id prefix and a
 * dropdown item limit.
 */
package com.solvovex.framework.mobileTaglib.mform;

public class MFormConstants
{
    public static final String STANDARD_DATETIME_TRANSFORM_FORMAT = "yyyyMMddHHmmss";
    public static final String DOMID_PREFIX = "__dw_mform_";
    public static final int DROPDOWN_ITEM_MAX_NUMS = 100;
}
