/*
 * Holds the string codes shared by the process code: version types, task and deal types, status
 * values and the numbered return codes of process calls, all stored as strings. Most entries are
 * final constants. A group of non-final static settings can be reassigned at runtime, and every
 * later reader then sees the new value. One of them, ACTIVITI_DB_NAME, is the schema that
 * ProcessTool splices into its SQL. The archive collection name is not a constant; it is built on
 * each call from a prefix and the actual database id.
 */
package com.solvovex.apps.process.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.lesb.jmsg.common.AppIdUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class ProcessConstants {

	/**
	 * These are String constants, so compare them with equals; a reference comparison can fail for
	 * an equal value read from data.
	 */
	public final static String PROCESS_VERSION_TYPE_DEV = "dev";
	public final static String PROCESS_VERSION_TYPE_RELEASE = "released";
	public final static String PROCESS_VERSION_TYPE_REMADE = "remade";
	public final static String ANONYMOUS_ID = "anonymous";
	public final static String ANONYMOUS_NAME = "匿名用户";

	public final static String BPMNTYPE_OTI = "1";
	public final static String BPMNTYPE_BIZSCENE = "2";

	// 公共表单定义id
	public final static String DEFAULT_BUILDIN = "$buildin";
	public final static int UTP_STANDARD_WIDTH = 1024;
	public final static int UTP_STANDARD_HEIGHT = 600;
	public final static String DEFAULT_ROOTORG = "ORGROOT";
	public final static String WL_SCOPE_ASSIGNEE_ONLY = "1";
	public final static String WL_SCOPE_CANDIDATE_WITHOUTASSIGNEE = "2";
	public final static String WL_SCOPE_CANDIDATE_ORASSIGNEE = "3";

	public static final String TZ_FLOWTOKEN_STATUS_OTHER = "0";
	public static final String TZ_FLOWTOKEN_STATUS_CHANGE_DUTY = "1";// 转岗
	public static final String TZ_FLOWTOKEN_STATUS_END = "2";// 结束
	public static final String TZ_FLOWTOKEN_STATUS_ABORT = "3";// 废止

	public static final String SEFSUPPORTAPPID = "SEFSupportApp";

	public static final String DEALTYPE_COMMON = "0";
	public static final String DEALTYPE_AGGDISP = "1"; // 聚合完成页面显示
	public static final String DEALTYPE_AGGDEAL = "2"; // 默认聚合页面处理
	public static final String DEALTYPE_DISPLAYALL = "3"; // 全部显示完成页面
	public static final String DEALTYPE_AGG = "4"; // 默认聚合直接完成

	public static final String BEAN_VERSION = "1.4";

	public static final String TASKTYPE_UT = "0";// 常规待办任务
	public static final String TASKTYPE_RT = "1";// 实时排队任务

	public static final String YZTDLC_YX = "0";// 不忽略
	public static final String YZTDLC_JZ = "1";// 阻断
	public static final String YZTDLC_JG = "2";// 继续

	/**
	 * Each family of return codes below reuses small digit strings. A value such as "1" therefore
	 * means something different in each family and must be read against the call that returned it.
	 */
	public static final String GOPROCESS_RUN_HAVETASK = "1";
	public static final String GOPROCESS_RUN_NOTASK = "2";
	public static final String GOPROCESS_RUN_HAVEMULTITASK = "3";
	public static final String GOPROCESS_RUN_HAVEONETASK_NOTCURRENTEID = "4";
	public static final String GOPROCESS_END = "5";

	public static final String DONEWPROCESS_NOACCESS = "2";
	public static final String DONEWPROCESS_RETURN_TID = "1";
	public static final String DONEWPROCESS_YZTDLC_JG = "3";
	public static final String DONEWPROCESS_YZTDLC_JZ = "4";
	public static final String DONEWPROCESS_YZTDLC_JZ_ONEPI = "5";
	public static final String DONEWPROCESS_MULTI_PDA = "6";

	public static final String CLOSEUTP_RETURN_UNCLAIM_SUCCESS = "1";
	public static final String CLOSEUTP_RETURN_CHECKCLAIM_FALSE = "2";

	public static final String GETMYTASKABOUTPI_RUN_HAVETASK = "1";
	public static final String GETMYTASKABOUTPI_RUN_HAVESAMETASK = "2";
	public static final String GETMYTASKABOUTPI_RUN_NOTASK = "3";
	public static final String GETMYTASKABOUTPI_END_NOFOLLOWEDPROCESS = "4";
	public static final String GETMYTASKABOUTPI_END_HAVEFOLLOWEDPROCESS_HAVETASK = "5";
	public static final String GETMYTASKABOUTPI_END_HAVEFOLLOWEDPROCESS_NOTASK = "6";
	public static final String GETMYTASKABOUTPI_RUN_HAVEMULTITASK = "7";
	public static final String GETMYTASKABOUTPI_RUN_HAVEONETASK_NOTCURRENTEID = "8";
	public static final String GETMYTASKABOUTPI_RUN_NOTASK_HAVEAUTH = "9";

	public static final String PISTATUS_ONDO = "1";
	public static final String PISTATUS_FINISH = "2";
	public static final String PISTATUS_STOP = "3";

	public final static String ALERTFLAG_COMMON = "0"; // 无须提醒
	public final static String ALERTFLAG_WARNING = "1"; // 需要提醒
	public final static String ALERTFLAG_EXCEED = "2"; // 已超时预警

	public final static String ALARMTYPE_COMMON = "0"; // 正常
	public final static String ALARMTYPE_WARNING = "1"; // 临期预警
	public final static String  ALARMTYPE_EXCEED = "2"; //已超时

	public static final String SEW_JGTZ = "dw.3705";

	public static final String SEW_ENGINE_VERSION = "1.17.0";

	// engine_baseable_zone组件版本号
	public static final String ENGINE_BASEABLE_ZONE_VERSIONS = "[1.0.36]";

	public final static String ICON_NONETITY_HOVER = "images/buttons/normal/nonetity_hover.png";
	public final static String ICON_NONETITY = "images/buttons/normal/nonetity.png";
	/**
	 * These five settings are static but not final, so a runtime assignment is seen by every class
	 * that reads them afterwards. ACTIVITI_DB_NAME is the schema ProcessTool puts in front of its
	 * engine tables, as in activiti.act_ru_execution.
	 */
	public static String ACTIVITI_EXPLORER_URL = ""; // 管理后台地址
	public static boolean SUPPORT_UNCLAIM = true; // 是否默认支持退回拾取
	public static boolean USE_BIZ_SCENE = false; // 是否使用业务中台场景化流程
	public static boolean CX_SEND_NEWS = false; // 是否发送消息
	public static String ACTIVITI_DB_NAME = "activiti"; // 活动表所在数据库名称
	// 是否支持归档数据变更
	public static final boolean SUPPORT_ARCHIVE_DATA = false;
	// 归档集合名称前缀
	public static final String ARCHIVE_COLLECTION_PREFIX = "archive_data_collection_";
	// 归档集合名称
	public static final String getARCHIVE_COLLECTION_NAME() throws AppException {
		// Built on each call from the prefix and the database id returned by AppIdUtil, so an id
		// of X gives "archive_data_collection_X". Any AppException from that lookup goes to the
		// caller.
		return ARCHIVE_COLLECTION_PREFIX + AppIdUtil.getActrualDBID();
	}

	// 归档数据库名称
	public static final String MONGODB_INSTANCE_NAME = "archive_pi_instance";

	// 流程角色有效模式支持的值，包括@单位，#部门，&岗位
	public final static ArrayList<String> ROLEEFFECTMODEARRAY = new ArrayList<String>(Arrays.asList("@", "#", "&"));

	// 归档天数
	public static final int ARCHIVE_DAYS = 70;

}
