/*
 * Lets page JavaScript call Java methods by alias. A singleton loads alias-to-class-name pairs
 * from a properties file once. invoke maps an alias to a class, creates an instance with the
 * no-argument constructor and calls a named method that takes and returns one String. A failure
 * anywhere yields an empty string.
 */
package cn.com.solvovex.bacchus.utils.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 将Java方法暴露给JavaScript
 */
public class AndroidToJs{
    /**
     * 单实例模式
     */
    private static AndroidToJs androidobj = null;
    /**
     * Static, and filled only by the constructor, so it is loaded once when getInstance first
     * runs.
     */
    private static Map<String, String> _class_map = new HashMap<>();

    /**
     * 构造函数
     */
    private AndroidToJs() {
        try {
            Properties class_path_pro = new Properties();
            // The relative path resolves against the process working directory. If the file can't
            // be read, the catch logs it, the map stays empty and every invoke returns "".
            try (FileInputStream class_path_in = new FileInputStream("ClassPath.properties")) {
                class_path_pro.load(class_path_in);
            }
            Enumeration<?> enum_ = class_path_pro.propertyNames();
            while (enum_.hasMoreElements()) {
                String class_key = (String) enum_.nextElement();
                String class_path = class_path_pro.getProperty(class_key);
                _class_map.put(class_key, class_path);
            }
        } catch (Exception e) {
            Log.e("AndroidToJs", "Failed to load ClassPath.properties", e);
        }
    }

    /**
     * 获取单实例
     *
     * @return AndroidToJs
     */
    public synchronized static AndroidToJs getInstance() {
        // Synchronized, so concurrent first calls build only one instance and load the file once.
        if (androidobj == null) {
            androidobj = new AndroidToJs();
        }
        return androidobj;
    }

    /**
     * JavaScript调用Java中的某个Bean对象的某个方法
     *
     * @param className  :类名称
     * @param methodName ：方法名称
     * @param jsonPara   ：json格式的参数
     * @return 执行结果
     */
    @JavascriptInterface
    public String invoke(String className, String methodName, String jsonPara) {
        String result_ = "";
        try {
            // An unknown alias yields null, Class.forName then throws, and the result stays empty.
            Class<?> class_ = Class.forName(_class_map.get(className));
            // Finds only a method declared on this class itself with exactly one String parameter,
            // not an inherited one.
            Method method_ = class_.getDeclaredMethod(methodName, String.class);
            if (!Modifier.isPublic(method_.getModifiers()) || method_.getReturnType() != String.class) {
                return result_;
            }
            // A fresh instance is created for every call, so no state carries over between calls.
            result_ = (String) method_.invoke(class_.newInstance(), jsonPara);
        } catch (Exception e) {
        }
        return result_;
    }
}
