/*
 * Holds the shared settings for business-scene logging: the MongoDB login, address, database and
 * collection names, and the output switch.
 */
package com.solvovex.framework.bizscene;

/**
 * Desc:BizSceneLogger的常量类
 */
public class BizSceneLoggerConstant {
	public final static String BIZ_SCENE_DATA_REFRESH_DATASOURCE = "dataSource";
	public final static String BIZ_SCENE_DATA_REFRESH_SETBIZSCENEDATA = "setBizSceneData";
	public static String MOGODB_LOGINNAME;// 登录mongodb数据库的用户名
	public static String MOGODB_PWD;//登录mongodb数据库的密码
	/**
	 * Parsed by BizSceneMongoDBUtil as comma-separated host:port entries. It has no default, so a
	 * null or empty value makes the first connection fail.
	 */
	public static String MONGODB_ADDR;//mongodb数据库的地址
	public static String MOGODB_DBNAME = "db_biz_scene_log";
	public static String MOGODB_COLLECTIONNAME = "collection_biz_scene_log";
	public static boolean BIZ_SCENE_LOG_ENABLE = false; //日志是否输出到mongodb开关
}
