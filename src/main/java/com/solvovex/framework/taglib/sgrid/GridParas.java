/*
 * Keeps static, mutable settings for grid export and paging. The connection fields start as null
 * or 0 until they are assigned, the page size starts at 25, and export logging is off.
 */
package com.solvovex.framework.taglib.sgrid;

public class GridParas {
	public static String MOGODB_LOGINNAME; // mongodb的用户名称
	public static String MOGODB_PWD; // mongodb的密码
	public static String MOGODB_IP;// mongodb的IP地址
	public static int MOGODB_PORT;// mongodb的端口
	public static String MOGODB_COLLECTIONNAME; // 用于表格导出的collection
	public static String MOGODB_DBNAME; // 数据库名，作用于表格导出的collection
	public static int GRID_PAGE_SIZE = 25;
	public static boolean SAVE_EXPORT_LOG_2_MOGODB = false;
}
