/*
 * Reads sewPlugin.xml at plugin start-up and copies its name/value items into static settings on
 * GlobalNames, ProcessConstants and CXSendNewsTool. addContent loads the document, applies each
 * item, passes the cache choice to configCache, and, when INIT_SEW_ENGINE is true, starts the
 * process engine. Exceptions are only logged, never rethrown.
 */
package com.solvovex.framework.plugin;

import com.solvovex.apps.process.component.cxsendnews.CXSendNewsTool;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.RunZoneInfo;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SEWEnginePlugin extends AppPlugIn{	
	/**
	 * The XML flag wins: when it is true the SQL never runs. Otherwise the first result row's
	 * HAZELCAST_ADDRESS is used. No SQL, no rows, an empty column or an AppException all mean
	 * standalone, and only the exception path also clears HAZELCAST_ADDRESS.
	 */
	private void configCache(boolean cacheStandaloneInXML, String hazelcastAddressSql){
		
		try {
			if(cacheStandaloneInXML){
				GlobalNames.CACHE_STANDALONE = true;
			}
			else if(hazelcastAddressSql != null && !"".equals(hazelcastAddressSql)){
				Sql sql = new Sql();
				sql.setSql(hazelcastAddressSql);
				DataStore resultDS = sql.executeQuery();
				if(resultDS.rowCount() == 0){
					GlobalNames.CACHE_STANDALONE = true;
				}
				else{
					String hazelcastAddress = resultDS.getString(0, "HAZELCAST_ADDRESS");
					if(hazelcastAddress != null && !"".equals(hazelcastAddress)){
						GlobalNames.CACHE_STANDALONE = false;
						GlobalNames.HAZELCAST_ADDRESS = hazelcastAddress;
					}
					else{
						GlobalNames.CACHE_STANDALONE = true;
					}
				}
				
			}
			else
				GlobalNames.CACHE_STANDALONE = true;
		}
		catch(AppException e){
			GlobalNames.CACHE_STANDALONE = true;
			GlobalNames.HAZELCAST_ADDRESS = "";
		}
	}
	
	@Override
	public void addContent(ServletContextEvent paramServletContextEvent,
			String paramString) {
		Document document = null;
		SAXReader sax = new SAXReader();
		try {
			// Only the exact string "true" reads from the classpath. Any other CONFIGINWAR value
			// reads a file path made by joining "dwconf", WEB_APP and "/sewPlugin.xml", resolved
			// against the JVM working directory.
			if("true".equals(GlobalNames.CONFIGINWAR)){
				URL url = SEWEnginePlugin.class.getResource("/sewPlugin.xml");
				document = sax.read(url);  
			}
			else{
				File file = new File("dwconf" + GlobalNames.WEB_APP + "/sewPlugin.xml");	
				document = sax.read(file);    
			}
		}catch (Exception e) {
			LogHandler.saveException("sewPlugin.xml不存在，无法加载"); 
			LogHandler.saveException(e);
			e.printStackTrace();
		}

		
		String itemName, itemValue;
		// Defaults to true, so without a CACHE_STANDALONE item the Hazelcast SQL is never
		// consulted.
		boolean cacheStandaloneInXML = true;
		try{
			String hazelcastAddressSql = null;
			Element root = document.getRootElement();
			Iterator it = root.elementIterator();
			
			// Items apply in document order, a repeated name overwrites the earlier value, and
			// unknown names are ignored. Boolean.parseBoolean gives true only for "true" in any
			// case, so a missing or misspelled value turns a flag off.
			while(it.hasNext()){
				Element item = (Element)it.next();
				itemName = item.attributeValue("name");
				itemValue = item.attributeValue("value");
					
				if("INIT_SEW_ENGINE".equalsIgnoreCase(itemName)){
					GlobalNames.INIT_SEW_ENGINE = Boolean.parseBoolean(itemValue);
					
				}
				else if("USERNAME_PWD_ENCRYPTED".equalsIgnoreCase(itemName)){
					GlobalNames.SEW_USERNAME_PWD_ENCRYPTED = Boolean.parseBoolean(itemValue);
					
				}
				else if("CACHE_STANDALONE".equalsIgnoreCase(itemName)){
					// Only a value ending in "true", in any case, keeps standalone. For example,
					// "false" turns it off.
					if(itemValue.toLowerCase().endsWith("true"))
						cacheStandaloneInXML = true;
					else
						cacheStandaloneInXML = false;
				}
				else if("HAZELCAST_ADDRESS_SQL".equalsIgnoreCase(itemName)){
					hazelcastAddressSql = itemValue;			
				}
				else if("SUPPORT_RWTS".equalsIgnoreCase(itemName)){
					GlobalNames.SUPPORT_RWTS = Boolean.parseBoolean(itemValue);
					
				}
				else if("SUPPORT_UNCLAIM".equalsIgnoreCase(itemName)){
					ProcessConstants.SUPPORT_UNCLAIM = Boolean.parseBoolean(itemValue);
					
				}
				else if("CONFIRM_WHEN_ABORT".equalsIgnoreCase(itemName)){
					GlobalNames.CONFIRM_WHEN_ABORT = Boolean.parseBoolean(itemValue);
				}
				else if("ACTIVITI_EXPLORER_URL".equalsIgnoreCase(itemName)){
					ProcessConstants.ACTIVITI_EXPLORER_URL = itemValue;
					
				}
				else if("USE_BIZ_SCENE".equalsIgnoreCase(itemName)){
					ProcessConstants.USE_BIZ_SCENE = Boolean.parseBoolean(itemValue);
				}
				else if("CX_SEND_NEWS".equalsIgnoreCase(itemName)){
					ProcessConstants.CX_SEND_NEWS = Boolean.parseBoolean(itemValue);
				}
				else if("CX_SEND_NEWS_APPLY_FROM".equalsIgnoreCase(itemName)){
					CXSendNewsTool.APPLY_FROM = itemValue;
				}
				else if("ACTIVITI_DB_NAME".equalsIgnoreCase(itemName)){
					// Only these two names are accepted, matched case-sensitively. Any other value
					// throws out of the loop, so later items, configCache and engine creation are
					// all skipped.
					if("activiti".equals(itemValue) || "dwact".equals(itemValue)){
						ProcessConstants.ACTIVITI_DB_NAME = itemValue;
					} else {
						throw new AppException("[SEWPlugin.xml]中，参数[ACTIVITI_DB_NAME]配置错误，该参数的值仅能为'activiti'或'dwact'，请检查！！");
					}
				}
			}
			// Runs after the loop so the CACHE_STANDALONE and HAZELCAST_ADDRESS_SQL items take
			// effect whatever their order in the file.
			configCache(cacheStandaloneInXML, hazelcastAddressSql);
			if(GlobalNames.INIT_SEW_ENGINE){
				ProcessEngineAPI.createProcessEngine();
				RunZoneInfo.loadRunZoneInfo();
			}
		}catch(Exception e){
			LogHandler.saveException("sewPlugin.xml加载过程出现异常");  
			LogHandler.saveException(e);
			e.printStackTrace();
		}

	}
}
