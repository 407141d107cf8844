/*
 * A startup plug-in that reads deployPlugin.xml and copies its settings into the static fields of
 * DeployPluginNames and the connection limits of HttpClientUtil, then logs what it loaded. The
 * file comes from the classpath when GlobalNames.CONFIGINWAR is "true"; otherwise it is read from
 * dwconf plus the web-app name on the file system. If that file does not exist, a warning is
 * logged and every setting keeps its default. Until this runs, the DeployPluginNames getters see
 * only those defaults.
 */
package com.solvovex.framework.deployConfig;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;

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

/**
 * <p>Title: FE/BE分离配置插件</p>
 *
 * <p>Description: 获取配置文件中关于FE/BE分离的配置项 </p>
 */
public class DeployPlugIn extends AppPlugIn
{
    private static Log logger = LogFactory.getLog(DeployPlugIn.class);

    @Override
    public void addContent(ServletContextEvent sce, String name)
    {
        try
        {
            SAXReader reader = new SAXReader();
            Document document;
            // Comparing the literal against the constant gives false, not an exception, when
            // CONFIGINWAR is null.
            if ("true".equals(GlobalNames.CONFIGINWAR))
            {
                URL url = DeployPlugIn.class.getResource(
                        "/deployPlugin.xml");
                document = reader.read(url);
            }
            else
            {
                // The path is relative to the process working directory; if WEB_APP is "/app", the
                // file read is dwconf/app/deployPlugin.xml.
                File file = new File("dwconf" + GlobalNames.WEB_APP + "/deployPlugin.xml");
                //文件不存在，则表示没有支持 FE/BE模式
                if (!file.exists())
                {
                    String path = "dwconf" + GlobalNames.WEB_APP + "/deployPlugin.xml";
                    logger.warn("=================================================");
                    logger.warn("== 《FE/BE模式》"+" 所需配置文件（" + path + "）不存在 ");
                    logger.warn("==== 若系统没有使用 《FE/BE模式》，请忽略此条信息 =========");
                    logger.warn("=================================================");
                    return;
                }

                document = reader.read(file);
            }
            Element root = document.getRootElement();
            // Each child element of the root is one setting with "name" and "value" attributes.
            // Unknown names are skipped, and a repeated name overwrites the earlier value because
            // elements are applied in document order.
            Iterator it = root.elementIterator();
            while (it.hasNext())
            {
                Element element = (Element) it.next();
                String itemName = element.attributeValue("name");
                String itemValue = element.attributeValue("value");

                // DEPLOY_AS_FE and BE_ADDRESS match in any letter case, while the other names must
                // match exactly. Boolean.parseBoolean returns true only for "true" in any case,
                // and false for any other text or a missing attribute.
                if ("DEPLOY_AS_FE".equalsIgnoreCase(itemName))
                {
                    DeployPluginNames.setDeployAsFe(Boolean.parseBoolean(itemValue)); 
                }
                else if ("BE_ADDRESS".equalsIgnoreCase(itemName))
                {
                    DeployPluginNames.setBeAddress(itemValue);
                }
                else if ("ENCRYPT_BE_ADDRESS".equals(itemName))
                {
                    DeployPluginNames.setEncryptBeAddress(Boolean.parseBoolean(itemValue));
                }

                else if ("DEPLOY_AS_LESB_FE".equals(itemName))
                {
                    DeployPluginNames.setDeployAsLesbFe(Boolean.parseBoolean(itemValue));
                }
                else if ("ENCRYPT_LESB_ADDRESS".equals(itemName))
                {
                    DeployPluginNames.setEncryptLesbAdress(Boolean.parseBoolean(itemValue));
                }
                else if ("LESB_ADDRESS".equals(itemName))
                {
                    DeployPluginNames.setLesbAddress(itemValue);
                }
                else if ("LESB_BE_SERVICENAME".equals(itemName))
                {
                    DeployPluginNames.setLesbBeServiceName(itemValue);
                }
                else if ("MAX_TOTAL_CONNECTIONS".equals(itemName))
                {
                    // These lines assign HttpClientUtil's public static limits directly. The value
                    // must be a decimal integer such as "200".
                    HttpClientUtil.MAX_TOTAL_CONNECTIONS = Integer.parseInt(itemValue);
                }
                else if ("MAX_CONNECTIONS_PER_HOST".equals(itemName))
                {
                    HttpClientUtil.MAX_CONNECTIONS_PER_HOST = Integer.parseInt(itemValue);
                }
            }

            logger.info("====================================================================");
            logger.info("========== 《FE/BE模式》配置加载完成，加载的配置信息如下：   ===================");
            logger.info("--------------------------------------------------------------------");
            logger.info("== DEPLOY_AS_FE         : " + DeployPluginNames.isDeployAsFe());
            // BE details are logged only in FE mode. getBeAddress returns the decrypted address
            // when encryption is on, and throws AppException when the address is empty; that ends
            // the summary early and is handled by the catch below.
            if(DeployPluginNames.isDeployAsFe())
            {
            logger.info("== BE_ADDRESS           : " + DeployPluginNames.getBeAddress());
            logger.info("== ENCRYPT_BE_ADDRESS   : " + DeployPluginNames.isEncryptBeAddress());
            logger.info("== MAX_TOTAL_CONNECTIONS         : " + HttpClientUtil.MAX_TOTAL_CONNECTIONS);
            logger.info("== MAX_CONNECTIONS_PER_HOST      : " + HttpClientUtil.MAX_CONNECTIONS_PER_HOST);
            }
            logger.info("== DEPLOY_AS_LESB_FE    : " + DeployPluginNames.isDeployAsLesbFe());
            // LESB details are logged only in bus mode, and their getters likewise decrypt the
            // address or throw on empty values.
            if(DeployPluginNames.isDeployAsLesbFe())
            {
            logger.info("== ENCRYPT_LESB_ADDRESS : " + DeployPluginNames.isEncryptLesbAdress());
            logger.info("== LESB_ADDRESS         : " + DeployPluginNames.getLesbAddress());
            logger.info("== LESB_BE_SERVICENAME  : " + DeployPluginNames.getLesbBeServiceName());
            }
            logger.info("--------------------------------------------------------------------");
            logger.info("=====================================================================");

        }
        catch (DocumentException e)
        {
            // A read or parse failure is recorded through LogHandler rather than rethrown, so
            // startup continues with the default settings.
            LogHandler.saveException(e);
        } catch (AppException e) {
            // Raised only by the getters used in the summary. Settings already applied by the loop
            // stay in effect.
            LogHandler.saveException(e);
        }
    }

}
