/*
 * A plugin that loads a second plugin list. addContent first calls readXmlFile to build an ordered
 * map from each name in AppPlugin.xml to its className, then calls execute to create each class
 * and call its addContent with the same event and that name. The file location depends on
 * GlobalNames.CONFIGINWAR and GlobalNames.WEB_APP, so both must be set before this plugin runs.
 * Errors are printed and logged, not thrown.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.log.LogHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.ServletContextEvent;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class AppCustomPlugin extends AppPlugIn {
    @SuppressWarnings("unchecked")
    public LinkedHashMap<String, String> readXmlFile() {
        // 创建SAXReader的对象reader
        SAXReader reader = new SAXReader();
        // Insertion order keeps plugin start order equal to file order. A repeated name keeps its
        // first position, but its className is replaced by the later one.
        LinkedHashMap<String, String> appMap = new LinkedHashMap<String, String>();
        try {
            Document document;

            // 路径需要特殊处理
            if ("true".equals(GlobalNames.CONFIGINWAR)) {
                // With configuration packed in the war, the file is read from the classpath root.
                URL url = AppCustomPlugin.class.getResource("/AppPlugin.xml");
                document = reader.read(url);

            } else {
                // This relative path resolves against the working directory. For example, if
                // WEB_APP is "/demo", the path is dwconf/demo/AppPlugin.xml.
                File file = new File("dwconf" + GlobalNames.WEB_APP + "/AppPlugin.xml");
                document = reader.read(file);

            }
            // 获取根节点元素对象
            Element root = document.getRootElement();
            Iterator it = root.elementIterator();
            while (it.hasNext()) {
                Element app = (Element) it.next();
                // Front-end modes skip an element when loadableInFe is present and not "true". An
                // absent attribute counts as loadable.
                if (DeployPluginNames.isDeployAsFe()|| DeployPluginNames.isDeployAsLesbFe()) {
                    DeployPluginNames.checkConfigCorrect();
                    boolean loadableInFe = true;// 缺省情况下按true处理
                    if (app.attributeValue("loadableInFe") != null) {
                        loadableInFe=Boolean.parseBoolean(app.attributeValue("loadableInFe"));
                    }
                    if (loadableInFe) {
                        appMap.put(app.attributeValue("name"), app
                                .attributeValue("className"));
                    }
                }else{
                    appMap.put(app.attributeValue("name"), app
                            .attributeValue("className"));
                }

            }
        } catch (DocumentException e) {
            e.printStackTrace();
            LogHandler.saveException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogHandler.saveException(e.getMessage());
        }
        // After a read failure the map is empty. After a failure inside the loop it holds only the
        // entries collected so far, and only those get started.
        return appMap;
    }

    /**
     * Each entry has its own try block, so a class that is missing or has no matching addContent
     * is logged and the remaining entries still start.
     */
    public void execute(ServletContextEvent sce,
                        LinkedHashMap<String, String> appMap) {
        Class appClass;
        Iterator<String> it = appMap.keySet().iterator();
        Class<?>[] paraTypes = new Class<?>[] { ServletContextEvent.class,
                String.class };
        while (it.hasNext()) {
            String name = it.next();
            String className = appMap.get(name);
            Object[] paras = new Object[] { sce, name };
            try {

                appClass = Class.forName(className);
                Object appObj = appClass.newInstance();
                Method method = appClass.getMethod("addContent", paraTypes);
                method.invoke(appObj, paras);
            } catch (Exception e) {

                e.printStackTrace();
                LogHandler.saveException(e.getMessage());
            }
        }
    }

    public void addContent(ServletContextEvent sce, String name) {
        LinkedHashMap<String, String> appMap = readXmlFile();
        execute(sce, appMap);
    }

}
