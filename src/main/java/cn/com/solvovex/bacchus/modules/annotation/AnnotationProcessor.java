/*
 * Maps component names to handler classes and hands out one shared instance per name. init walks
 * every class name in the app's dex file, keeps those containing the main or channel scan package
 * that carry @ComponentController, and records value() to class name in classNameMap.
 * getClassInstance resolves a name through that map, builds the instance with the no-argument
 * constructor on first use and caches it in classInstanceMap. init must run before lookups, or
 * every name resolves to null.
 */
package cn.com.solvovex.bacchus.modules.annotation;

import android.content.Context;
import android.util.Log;

import cn.com.solvovex.bacchus.BaseApplication;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class AnnotationProcessor {

    private static final String        tag             = "注解处理器";

    /**
     * main项目扫描路径
     */
    private static final String mainScanPath     = "cn.com.solvovex.bacchus.modules.js2androidcontroller";

    /**
     * channel渠道扫描加载路径
     */
    private static final String  channelScanPath     = BaseApplication.getInstance().getPackageName() + ".modules" +
            ".js2androidcontroller";

    /**
     * Component name to fully qualified class name; a later class with the same value replaces an
     * earlier one.
     */
    private static Map<String, String> classNameMap     = new HashMap<String, String>();

    /**
     * Component name to its single cached handler; entries are added on first lookup and never
     * removed.
     */
    private static Map<String, Object>   classInstanceMap = new HashMap<String, Object>();

    /**
     * 根据组件调用名获取到其实例化类并缓存到Map中
     */
    public synchronized static Object getClassInstance(String component) {

        if (component == null) {
            Log.d(tag, "调用组件名为空");
            return null;
        }
        Object re = classInstanceMap.get(component);
        if (re != null) {
            return re;
        } else {
            String className = classNameMap.get(component);
            if (className == null) {
                Log.d(tag, "调用组件不存在处理类");
                return null;
            } else {
                try {
                    Class<?> clazz = Class.forName(className);
                    // Needs an accessible no-argument constructor; on any failure nothing is
                    // cached, so the next call tries again.
                    re = clazz.newInstance();
                    classInstanceMap.put(component, re);
                } catch (ClassNotFoundException e) {
                    Log.d(tag, "找不到类：" + className);
                    return null;
                } catch (InstantiationException e) {
                    Log.d(tag, "类不可实例化：" + className);
                    return null;
                } catch (IllegalAccessException e) {
                    Log.d(tag, "类构造方法不可访问：" + className);
                    return null;
                }
                return re;
            }
        }
    }

    /**
     * 初始化所有注解的处理类，并将该处理类根据组件名（值）put进Map
     */
    public static void init(Context context) {

        DexFile df = null;
        try {
            df = new DexFile(context.getPackageCodePath());//通过DexFile查找当前的APK中可执行文件
            Enumeration<String> enumeration = df.entries();//获取df中的元素  这里包含了所有可执行的类名 该类名包含了包名+类名的方式
            while (enumeration.hasMoreElements()) {//遍历
                String className = enumeration.nextElement();
                // contains rather than startsWith, so any class whose name holds either package
                // string matches, inner classes included.
                if (className.contains(mainScanPath) || className.contains(channelScanPath)) {
                    // forName runs static initialisers; the catch sits outside the loop, so one
                    // exception ends the scan of the remaining entries.
                    Class<?> clazz = Class.forName(className);
                    if (clazz.isAnnotationPresent(ComponentController.class)) {
                        ComponentController componentController = clazz.getAnnotation(ComponentController.class);
                        String componentName = componentController.value();
                        classNameMap.put(componentName, className);
                        Log.d(tag, componentName + ":" + className);
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            Log.d(tag, e.getMessage());
        } finally {
            // The dex file is closed whether the scan finished or threw.
            if (df != null) {
                try {
                    df.close();
                } catch (IOException e) {
                    Log.d(tag, e.getMessage());
                }
            }
        }
    }
}
