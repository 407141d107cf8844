package com.solvovex.framework.util.database;

/**
 * 数据库配置。DISABLE_DATABASE 由 FramePlugIn 从 framePlugin.xml 的同名项读入。
 */
public class DatabaseConfig
{
	/** true 时不向数据库记录异常日志，也不把数据库当作正式库。 */
	public static boolean DISABLE_DATABASE = false;
}
