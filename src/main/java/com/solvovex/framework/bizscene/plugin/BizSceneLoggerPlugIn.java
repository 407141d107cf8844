/*
 * Loads the business-scene logging settings from an XML file at application start and stores them
 * in static fields of BizSceneLoggerConstant. GlobalNames.CONFIGINWAR decides whether the file
 * comes from the classpath or from a dwconf directory. A missing dwconf file only logs a warning
 * and leaves the constants as they were. Each child element of the root is read as a name/value
 * pair, and the loaded values are then written to the log.
 */
package com.solvovex.framework.bizscene.plugin;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;
import com.solvovex.framework.plugin.SEWEnginePlugin;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class BizSceneLoggerPlugIn extends AppPlugIn {
	private static Log logger = LogFactory.getLog(BizSceneLoggerPlugIn.class);

	@Override
	public void addContent(ServletContextEvent sce, String contentFileName) {
		SAXReader reader = new SAXReader();
		// 禁止解析外部实体
		try {
			// If the parser rejects either feature, the failure is only logged and reading goes on
			// with the parser's default settings.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			logger.warn("SAXReader does not support disabling external entities", e);
		}
		Document document = null;
		try {
			// Only the exact string "true" selects the classpath copy; any other value, including
			// null, falls through to the file system.
			if ("true".equals(GlobalNames.CONFIGINWAR)) {
				URL url = SEWEnginePlugin.class.getResource("/" + "bizSceneLoggerPlugin"+".xml");
				document = reader.read(url);
			} else {
				// The path is relative to the working directory, and WEB_APP is joined straight
				// onto "dwconf" with no separator added here.
				File resourceFile = new File("dwconf" + GlobalNames.WEB_APP + "/"+"bizSceneLoggerPlugin"+".xml");
				if(resourceFile.exists()){
					document = reader.read(resourceFile);
				}else{
					String resourceFileName = "dwconf" + GlobalNames.WEB_APP + "/"+"bizSceneLoggerPlugin"+".xml";
					logger.warn("=================================================");
					logger.warn("== 《业务场景还原》 所需配置文件（"+resourceFileName+"）不存在 ");
					logger.warn("== 若系统没有使用 《业务场景还原》，请忽略此条信息 ===========");
					logger.warn("=================================================");
					return;
				}
			}
			
			Element root = document.getRootElement();
			// Element names are not checked; only the name and value attributes matter. Names
			// match case-insensitively, and unrecognised names are skipped. A later element with
			// the same name overwrites an earlier one.
			Iterator it = root.elementIterator();
			while (it.hasNext()) {
				Element element = (Element) it.next();
				String attributeName = element.attributeValue("name");
				String attributeValue = element.attributeValue("value");
				if ("BIZ_SCENE_LOG_ENABLE".equalsIgnoreCase(attributeName)) {
					// parseBoolean yields true only for "true" in any letter case; a missing value
					// gives false.
					BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE = Boolean.parseBoolean(attributeValue);
				} else if ("MONGODB_ADDR".equalsIgnoreCase(attributeName)) {
					BizSceneLoggerConstant.MONGODB_ADDR = attributeValue;
				} else if ("MONGODB_LOGINNAME".equalsIgnoreCase(attributeName)) {
					BizSceneLoggerConstant.MOGODB_LOGINNAME = attributeValue;
				} else if ("MONGODB_PWD".equalsIgnoreCase(attributeName)) {
					BizSceneLoggerConstant.MOGODB_PWD = attributeValue;
				} 
			}
			logger.info("====================================================================");
			logger.info("========== 《业务场景还原》配置加载完成，加载的配置信息如下：   ==================");
			logger.info("--------------------------------------------------------------------");
			logger.info("== BIZ_SCENE_LOG_ENABLE : " + BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE);
			logger.info("== MONGODB_ADDR         : " + BizSceneLoggerConstant.MONGODB_ADDR);
			logger.info("== MOGODB_LOGINNAME     : " + BizSceneLoggerConstant.MOGODB_LOGINNAME);
			// 密码不输出明文
			logger.info("== MOGODB_PWD           : " + (BizSceneLoggerConstant.MOGODB_PWD == null ? null : "******"));
			logger.info("--------------------------------------------------------------------");
			logger.info("=====================================================================");
		} catch (DocumentException e) {
			// Parse failures go to LogHandler instead of being rethrown, so startup goes on with
			// whatever constants were already set.
			LogHandler.saveException(e);
		}
	}

}
