/*
 * A startup plugin that reads framePlugin.xml from the classpath root and copies its name/value
 * entries into static settings. WEB_APP and CONFIGINWAR go to GlobalNames, where other plugins use
 * them to find their files; the other entries set the debug switch, logon class, ids, class names
 * and database-disable flag. Names match case-insensitively, unknown names are ignored, and a
 * repeated name overwrites the earlier value. Problems are not thrown: they become
 * DebugModeConfig's error message and surface on the next getDebugMode call.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.dwsso.DwssoNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.database.DatabaseConfig;

import java.net.URL;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FramePlugIn extends AppPlugIn {
    @Override
    public void addContent(ServletContextEvent sce, String name) {
        Document document = null;
        // DEBUGMODE is the only required entry; the check after the loop depends on this flag.
        boolean isExistDebugMode = false;//标识是否配置了DEBUGMODE节点，该节点必须配置
        try {
            SAXReader reader = new SAXReader();
            URL url = FramePlugIn.class.getResource("/" + "framePlugin.xml");
            document = reader.read(url);
        } catch (Exception e) {
            // A failed read leaves document null. The next block turns that into an AppException
            // so the message reaches DebugModeConfig.
            LogHandler.saveException("framePlugin.xml不存在，无法加载");
            e.printStackTrace();
        }
        try {
            if (document == null) {
                throw new AppException("framePlugin.xml不存在，无法加载");
            }
            Element root = document.getRootElement();
            Iterator it = root.elementIterator();
            while (it.hasNext()) {
                Element element = (Element) it.next();
                String itemName = element.attributeValue("name");
                String itemValue = element.attributeValue("value");
                // Each match ends with continue, so an element sets at most one setting.
                if("WEB_APP".equalsIgnoreCase(itemName)){
                    GlobalNames.WEB_APP = itemValue;
                    continue;
                }
                if("CONFIGINWAR".equalsIgnoreCase(itemName)){
                    GlobalNames.CONFIGINWAR = itemValue;
                    continue;
                }
                //调试模式开关，合法值为true或false
                if("DEBUGMODE".equalsIgnoreCase(itemName)){
                    isExistDebugMode = true;
                    // DEBUGMODE is written to both DebugModeConfig and GlobalNames so the two
                    // copies stay equal.
                    if(itemValue.equalsIgnoreCase("true")){
                        DebugModeConfig.setDebugMode(true);
                        GlobalNames.DEBUGMODE = true;
                    }else if (itemValue.equalsIgnoreCase("false")) {
                        DebugModeConfig.setDebugMode(false);
                        GlobalNames.DEBUGMODE = false;
                    }else{
                        // Throwing here leaves the loop, so elements after an invalid DEBUGMODE
                        // are not applied.
                        throw new AppException("framePlugin.xml文件中【name】为【DEBUGMODE】的节点对应的【value】值为【"+itemValue +"】,合法值为\"true\"或\"false！\"");
                    }
                    continue;
                }
                if("LOGON_CLASSPATH".equalsIgnoreCase(itemName)){
                    DwssoNames.LOGON_CLASS = itemValue;
                    continue;
                }
                if("APPID".equalsIgnoreCase(itemName)){
                    BusinessNames.APPID = itemValue;
                    continue;
                }
                if("DBID".equalsIgnoreCase(itemName)){
                    BusinessNames.DBID = itemValue;
                    continue;
                }
                if("SMSJGTZCLASS".equalsIgnoreCase(itemName)){
                    GlobalNames.SMSJGTZCLASS = itemValue;
                    continue;
                }
                if("PRINTFORMATCLASS".equalsIgnoreCase(itemName)){
                    GlobalNames.PRINTFORMATCLASS = itemValue;
                    continue;
                }
                //是否禁用数据库
                if("DISABLE_DATABASE".equalsIgnoreCase(itemName)){
                    // parseBoolean gives false for any value other than a case-insensitive "true",
                    // including a missing one.
                    DatabaseConfig.DISABLE_DATABASE = Boolean.parseBoolean(itemValue);
                    continue;
                }
            }
            //校验原有属性是否缺失
            if(isExistDebugMode == false){
                throw new AppException("framePlugin.xml文件中不存在【name】为【DEBUGMODE】的节点，请添加！！");
            }
        }catch (AppException e) {
            DebugModeConfig.setErrMsg(e.getMessage());
        }
    }
}
