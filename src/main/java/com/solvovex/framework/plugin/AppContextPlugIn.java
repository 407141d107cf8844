/*
 * Starts the web application's plugins when the servlet context comes up. readXmlFileAndLoad reads
 * xml/frameAppPlugin.xml below the application root and passes each child element's name and
 * className to execute, in document order. execute creates the class reflectively and calls its
 * addContent(ServletContextEvent, String). Errors are printed and logged through LogHandler rather
 * than thrown, so the context still starts.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.log.LogHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@SuppressWarnings("unchecked")
public class AppContextPlugIn implements ServletContextListener {

    /**
     * Nothing is released at shutdown, and started plugins get no stop call.
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {

    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        readXmlFileAndLoad(sce);
    }

    /**
     * Finds the application root by cutting the classpath root at WEB-INF. For example,
     * /srv/app/WEB-INF/classes/ becomes /srv/app/, which gives /srv/app/xml/frameAppPlugin.xml.
     * Decoding turns escapes such as %20 back into spaces so the File can be opened.
     */
    private String getFrameAppPluginPath() {
        String projectPath = Thread.currentThread().getContextClassLoader()
                .getResource("/").getPath();
        int index = projectPath.indexOf("WEB-INF");
        if (index >= 0) {
            projectPath = projectPath.substring(0, index);
        }
        String frameAppPluginPath = projectPath + "xml/frameAppPlugin.xml";
        frameAppPluginPath = URLDecoder.decode(frameAppPluginPath);
        return frameAppPluginPath;
    }

    public void readXmlFileAndLoad(ServletContextEvent sce) {
        SAXReader reader = new SAXReader();
        String framePath = getFrameAppPluginPath();
        File frameAppPluginFile = new File(framePath);
        try {
            Element frameRoot = reader.read(frameAppPluginFile)
                    .getRootElement();
            Iterator it = frameRoot.elementIterator();
            while (it.hasNext()) {
                Element app = (Element) it.next();
                // In the two front-end deployment modes, loadableInFe defaults to true when it is
                // absent. parseBoolean turns any value other than a case-insensitive "true" into
                // false, which skips the element.
                if (DeployPluginNames.isDeployAsFe()|| DeployPluginNames.isDeployAsLesbFe()) {
                    DeployPluginNames.checkConfigCorrect();
                    boolean loadableInFe = true;// 缺省情况下按true处理
                    if (app.attributeValue("loadableInFe") != null) {
                        loadableInFe=Boolean.parseBoolean(app.attributeValue("loadableInFe"));
                    }
                    if (loadableInFe) {
                        execute(sce,app.attributeValue("name"),app.attributeValue("className"));
                    }
                }else{
                    execute(sce,app.attributeValue("name"),app.attributeValue("className"));
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
            LogHandler.saveException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogHandler.saveException(e.getMessage());
        }
    }
    /**
     * The class needs a public no-argument constructor and a public
     * addContent(ServletContextEvent, String), which every AppPlugIn subclass has. A failure is
     * logged and swallowed, so the calling loop moves on to the next element.
     */
    public void execute (ServletContextEvent sce,String name,String className){
        Class<?> appClass;
        Class<?>[] paraTypes = new Class[] { ServletContextEvent.class,
                String.class };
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
