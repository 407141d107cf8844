/*
 * Loads pneConfig.properties at plugin start-up, fills PneConfig, then logs the result. The file
 * comes from the classpath when CONFIGINWAR is exactly "true". Otherwise it comes from "dwconf" +
 * WEB_APP, relative to the working directory.
 */
package com.solvovex.framework.pne;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PnePlugIn extends AppPlugIn {
	private static Log logger = LogFactory.getLog(PnePlugIn.class);
	
	@Override
	public void addContent(ServletContextEvent paramServletContextEvent,String paramString) {
		
		try {
			InputStream in = null;
			if("true".equals(GlobalNames.CONFIGINWAR)){
				in = PnePlugIn.class.getResourceAsStream("/pneConfig.properties");
			} else{
				File file = new File("dwconf"+GlobalNames.WEB_APP+"/pneConfig.properties");
				// A missing file is normal for systems without PNE. It only warns and returns,
				// leaving PNE_DEBUG null so every PneEngine call throws AppException.
				if(!file.exists()){
					String path = "dwconf"+GlobalNames.WEB_APP+"/pneConfig.properties";
					logger.warn("===================================================");
					logger.warn("==== 《公网加密协议PNP》 所需配置文件（"+ path +"）不存在");
					logger.warn("==== 若系统没有使用 《公网加密协议PNP》，请忽略此条信息 ========");
					logger.warn("===================================================");
					return;
				}
				in = new FileInputStream(file);
			}
			Properties prop = new Properties();		
			try {
				prop.load(in);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ce) {
						LogHandler.saveException(ce);
					}
				}
			}
			// 是否本地调试模式
			String pne_debug              = prop.getProperty("PNE_DEBUG");
			// The match is case-sensitive, so "TRUE" or a missing key selects non-debug mode. Each
			// absent debug key becomes "", which PneEngine rejects with a BusinessException only
			// on the call direction that needs it.
			if("true".equals(pne_debug)){
				PneConfig.PNE_DEBUG              = true;
				PneConfig.PNE_DEBUG_CAMP_SITE_ID = prop.getProperty("PNE_DEBUG_CAMP_SITE_ID") == null ? 
						                                     "" : prop.getProperty("PNE_DEBUG_CAMP_SITE_ID");
				PneConfig.PNE_DEBUG_CAMP_APPURL  = prop.getProperty("PNE_DEBUG_CAMP_APPURL") == null ?
						                                     "" : prop.getProperty("PNE_DEBUG_CAMP_APPURL");
				PneConfig.PNE_DEBUG_STATION_SITE_ID   = prop.getProperty("PNE_DEBUG_STATION_SITE_ID") == null ?
						                                            "":prop.getProperty("PNE_DEBUG_STATION_SITE_ID");
				PneConfig.PNE_DEBUG_STATION_APPURL = prop.getProperty("PNE_DEBUG_STATION_APPURL") == null ?
						                                            "":prop.getProperty("PNE_DEBUG_STATION_APPURL");
			} else {
				// The four debug fields are left as they were, so the log below may print null for
				// them.
				PneConfig.PNE_DEBUG              = false;
			}
			logger.info("====================================================================");
			logger.info("========= 《公网加密协议PNP》配置加载完成，加载的配置信息如下：   ================");
			logger.info("--------------------------------------------------------------------");
			logger.info("== PNE_DEBUG                 : " + PneConfig.PNE_DEBUG);
			logger.info("== PNE_DEBUG_CAMP_SITE_ID    : " + PneConfig.PNE_DEBUG_CAMP_SITE_ID);
			logger.info("== PNE_DEBUG_CAMP_APPURL     : " + PneConfig.PNE_DEBUG_CAMP_APPURL);
			logger.info("== PNE_DEBUG_STATION_SITE_ID : " + PneConfig.PNE_DEBUG_STATION_SITE_ID);
			logger.info("== PNE_DEBUG_STATION_APPURL  : " + PneConfig.PNE_DEBUG_STATION_APPURL);
			logger.info("--------------------------------------------------------------------");
			logger.info("=====================================================================");
		} catch (IOException e) {
			LogHandler.saveException(e);
		}
	}
}
