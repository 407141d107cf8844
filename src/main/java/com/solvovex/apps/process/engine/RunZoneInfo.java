/*
 * loadRunZoneInfo reads this application's zone type, zone version, supported engine versions and
 * two process deploy stamps from the bpzone schema into static fields, and checks that engine
 * version 1.17.0 fits the zone. checkAppProcessDeployStamp then works from those cached values:
 * outside RunZone or in debug mode it clears the process definition and bean caches, otherwise it
 * re-reads the stamps from the database and throws if they are zero or differ from the cached
 * ones. loadRunZoneInfo must run first, since isRunZone throws on the empty default zoneType and
 * the check throws while the compatibility flag is false.
 */
package com.solvovex.apps.process.engine;

import com.solvovex.apps.process.bean.BeanCacheUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;

public class RunZoneInfo
{
	/**
	 * Stays empty if no apptype row exists, which makes isRunZone throw.
	 */
	private static String zoneType = "";
	private static String zoneVersion = "";
	private static String zoneSupportEngineVersions="";
	/**
	 * Both stamps stay 0 when no row for this APPID is found; checkAppProcessDeployStamp treats 0
	 * as not initialised.
	 */
	private static int ThisAppProcessDeployStamp = 0;
	private static int SefCoreProcessDeployStamp = 0;
	/**
	 * Becomes true only when the version check at the end of loadRunZoneInfo passes;
	 * checkAppProcessDeployStamp refuses to run while it is false.
	 */
	private static boolean SEWENGINE_VERSION_APPLYTO_BPZONE_VERSION = false;

	public static void loadRunZoneInfo() throws AppException
	{
		StringBuffer sqlBF;
		DataStore tempds;
		Sql sql = new Sql();

		//获取zoneType的值
		sql.setSql(" select config_value from bpzone.syspara where config_name = 'apptype' ");
		// If several apptype rows exist, only the first row's config_value is used.
		DataStore zoneTypeds = sql.executeQuery();
		if (zoneTypeds != null && zoneTypeds.rowCount() != 0)
		{
			zoneType = zoneTypeds.getString(0, "config_value");
		}	
		
		//获取应用zone库中app_process_deploy_stamp中的值。
		sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select appprocessdeploystamp, sefcoreprocessdeploystamp ");
		sqlBF.append("   from bpzone.app_process_deploy_stamp                  ");
		sqlBF.append("  where appid = ?                                        ");
		sql.setSql(sqlBF.toString());
		// Binds BusinessNames.APPID to parameter 1, so only this application's stamp row is read.
		sql.setString(1, BusinessNames.APPID);
		tempds = sql.executeQuery();
		if(tempds != null && tempds.rowCount() != 0)
		{
			// Only row 0 is read; a missing row leaves both stamps at 0 instead of failing here.
			SefCoreProcessDeployStamp = tempds.getInt(0,"sefcoreprocessdeploystamp");
			ThisAppProcessDeployStamp = tempds.getInt(0,"appprocessdeploystamp");		
			
		}
		
		//校验BPZone的支持版本
		sql.setSql(" select config_value from bpzone.syspara where config_name = 'version' ");
		// A missing version row is fatal here, unlike the missing apptype or stamp rows above.
		DataStore zoneVersionDs = sql.executeQuery();
		if(zoneVersionDs==null||zoneVersionDs.size()==0){
			throw new AppException("启动时加载supportEngineVersions出错:"+"未在BPZone.syspara配置BPZone的版本号");
		}
		zoneVersion=zoneVersionDs.getString(0, "config_value");
		
		// 数据库类型：0 为 oracle，1 为 postgre
		if(DatabaseSessionUtil.getDBType()== 0)sql.setSql(" select nvl(config_value,'[]') config_value  from bpzone.syspara where config_name = 'supportEngineVersions' ");
		else if(DatabaseSessionUtil.getDBType()==1)sql.setSql(" select coalesce(config_value,'[]') config_value  from bpzone.syspara where config_name = 'supportEngineVersions' ");
		else throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		// Both database forms of the query turn a null config_value into "[]", which matches no
		// version; if there is no row at all the field keeps its empty default.
		DataStore engineBaseableds = sql.executeQuery();
		if(engineBaseableds!=null&&engineBaseableds.size()>0){
			zoneSupportEngineVersions=engineBaseableds.getString(0, "config_value");
		}
		String thisEngineVersion="1.17.0";
		// Passes when zoneVersion is exactly 1.0.36, or when the supported list contains
		// "[1.17.0]"; e.g. a list "[1.16.0][1.17.0]" passes, while zoneVersion "1.0.3" fails
		// because "[1.0.3]" is not a substring of "[1.0.36]", the brackets ruling out partial
		// matches.
		if("[1.0.36]".indexOf("["+zoneVersion+"]")>-1 || zoneSupportEngineVersions.indexOf("["+thisEngineVersion+"]")>-1){
			SEWENGINE_VERSION_APPLYTO_BPZONE_VERSION=true;
		}else{
			// Throwing here leaves the compatibility flag false, so every later
			// checkAppProcessDeployStamp call fails too.
			throw new AppException("Exception:SEWEngine版本["+thisEngineVersion+"]支持的BPZone的版本["+"[1.0.36]]与BPZone支持版本["+zoneVersion+"]不兼容。");
		}

		
	}
		
	
	/**
	 *校验数据库Zone类型是否为Runzone
	 */
	static public boolean isRunZone() throws AppException
	{
		// Returns true for RunZone and false for TestZone; any other value, or the empty default
		// before loading, throws.
		if (zoneType == null || zoneType.equals(""))
			throw new AppException("RunZoneInfo.zoneType为空，BPZone类型未知。");
		if (zoneType.equals("TestZone")==false && zoneType.equals("RunZone")==false)
			throw new AppException("BPZone类型不合法，应为'TestZone'或者'RunZone'。");
		return (zoneType.equals("RunZone")); 
	}
		
	/**
	 *校验当前ProcessDeployStamp版本与缓存中的版本CacheAppProcessDeployStamp，及CacheSefCoreProcessDeployStamp进行比较,如果CacheAppProcessDeployStamp，及CacheSefCoreProcessDeployStamp为空，或者不匹配，则抛出异常。
	 */
	static public void checkAppProcessDeployStamp() throws AppException, BusinessException
	{
		// False either because loadRunZoneInfo was never called or because its version check
		// threw.
		if (SEWENGINE_VERSION_APPLYTO_BPZONE_VERSION==false)
			throw new BusinessException("SEWEngine["+"1.17.0]支持的Zone版本["+"[1.0.36]]与BPZone["+zoneVersion+"]适用的Sew版本["+zoneSupportEngineVersions+"]不兼容，请先进行升级。");
		
		StringBuffer sqlBF = new StringBuffer();
		Sql tsql = new Sql();
		
		// 非RunZone或debug模式下，每次调用时清除流程定义缓存。
		if ( RunZoneInfo.isRunZone()==false || DebugModeConfig.getDebugMode() == true )
		{
			//清除流程定义缓存
			ProcessEngineConfigurationImpl peci = ((ProcessEngineConfigurationImpl)ProcessEngineAPI.getProcessEngine().getProcessEngineConfiguration());
			DeploymentManager deploymentCache = peci.getDeploymentManager();
			// Emptying Activiti's process definition cache means later lookups cannot be served
			// from definitions cached earlier.
			deploymentCache.getProcessDefinitionCache().clear();

			// 清除流程文件的缓存beancache
			BeanCacheUtil.clearADBeanCache();
			// These clears sit in the same branch, so in TestZone or debug mode each check
			// discards the cached bean data and the stamp comparison below is skipped.
			BeanCacheUtil.clearDPBeanCache();
			BeanCacheUtil.clearPDABeanCache();
			BeanCacheUtil.clearPDBeanCache();
			BeanCacheUtil.clearTDBeanCache();
		}
		// 验证当前ProcessDeployStamp版本与缓存中的版本CacheProcess DeployStamp进行比较,如果CacheProcess DeployStamp为空，或者不匹配，则抛出异常。
		else
		{
			// With the compatibility flag already true, a zero here means loadRunZoneInfo found no
			// stamp row for this APPID or read zeros from it.
			if (ThisAppProcessDeployStamp == 0 || SefCoreProcessDeployStamp ==0)					//校验Engine中的AppProcessDeployStamp和sef中的SefCoreProcessDeployStamp是否为零
			{
				throw new AppException("RunZoneInfo未成功初始化，或有流程正在升级，请重新启动应用。");
			}
			
			//get AppProcessDeployStamp
			sqlBF.setLength(0);
			sqlBF.append(" select appprocessdeploystamp, sefcoreprocessdeploystamp ");
			sqlBF.append("   from bpzone.app_process_deploy_stamp                  ");
			sqlBF.append("  where appid = ?                                        ");
			tsql.setSql(sqlBF.toString());
			tsql.setString(1, BusinessNames.APPID);
			// Re-reads the same row loadRunZoneInfo read, so the stored values can be compared
			// with the cached ones.
			DataStore tempds = tsql.executeQuery();
			if(tempds == null || tempds.rowCount() == 0)
			{
				throw new AppException("不存在appid为"+BusinessNames.APPID+"的AppProcessDeployStamp信息");
			}
			int appProcessDeployStamp = tempds.getInt(0,"appprocessdeploystamp");
			int sefCoreProcessDeployStamp = tempds.getInt(0,"sefcoreprocessdeploystamp");
			// A zero in the database is reported as a BusinessException, whereas the mismatches
			// below are AppExceptions.
			if(appProcessDeployStamp == 0 || sefCoreProcessDeployStamp == 0)//校验zone库的AppProcessDeployStamp或sefCoreProcessDeployStamp是否为0，如果是则抛出异常。
			{
				throw new BusinessException("有流程正在升级，请等待升级完成，并重启应用。");
			}
			// Any change since loading, e.g. a cached 5 against a stored 6, keeps failing until
			// loadRunZoneInfo runs again and caches the new value.
			if(appProcessDeployStamp != ThisAppProcessDeployStamp) //校验zone库的当前应用AppProcessDeployStamp与Engine中的ThisAppProcessDeployStamp是否相等，如果不相等则抛出异常
			{
				throw new AppException("有流程进行了升级，请重新启动应用。");
			}
			if(sefCoreProcessDeployStamp != SefCoreProcessDeployStamp) //校验zone库的当前应用SefCoreProcessDeployStamp与Engine中的SefCoreProcessDeployStamp是否相等，如果不相等则抛出异常
			{
				throw new AppException("有流程进行了升级，请重新启动应用。");
			}
		}
	}
}
