/*
 * Runs a call encoded in a URI against a component handler and returns a JSON string. It reads
 * component, function, para and three callback names from the query, adds the callbacks to a
 * JSONObject parsed from para (or a new empty one when para is absent), gets the handler from
 * AnnotationProcessor.getClassInstance and reflectively invokes the method named function that
 * takes (JSONObject, BaseActivity). The handler's result, or an empty object, is returned with
 * errorcode "0" and an empty errortext; any exception yields errorcode "1" with its message.
 */
package cn.com.solvovex.bacchus.modules.annotation;

import android.net.Uri;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.exception.BacchusException;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class JsRequestProcessor {

    private static final String SUCCESS = "0";
    private static final String FAIL    = "1";

    public static String process(Uri uri, final BaseActivity context) {


        // 执行拦截到的URL
        String               restring = "1";
        try {

            String        component  = uri.getQueryParameter("component");
            String        functionname      = uri.getQueryParameter("function");
            String        para             = uri.getQueryParameter("para");
            final String callbacksuccess = uri.getQueryParameter("callbacksuccess");
            final String callbackfailed = uri.getQueryParameter("callbackfailed");
            final String callbackcancel = uri.getQueryParameter("callbackcancel");
            StringBuilder functionnameBuilder             = new StringBuilder();

            Class<?>     clazz;
            Method       method;
            Object       obj;
            if (para != null) {
                JSONObject p = new JSONObject(para);
                // A missing callback is null, and put with a null value removes the key, so absent
                // callbacks are left out of p; same-named keys in para are overwritten.
                p.put("callbacksuccess",callbacksuccess);
                p.put("callbackfailed",callbackfailed);
                p.put("callbackcancel",callbackcancel);
                obj = AnnotationProcessor.getClassInstance(component);
                if (obj == null) {
                    throw new BacchusException("调用组件不存在处理对象");
                }
                clazz = obj.getClass();
                // getDeclaredMethod only sees methods declared on the handler class itself, not
                // inherited ones; a missing function name throws and ends in the catch.
                method = clazz.getDeclaredMethod(functionname,JSONObject.class,BaseActivity.class);
                // The handler must return a JSONObject or null; any other type throws
                // ClassCastException and produces the failure reply.
                JSONObject result = (JSONObject) method.invoke(obj, p, context);
                if(result == null){
                    result = new JSONObject();
                }
                // These keys overwrite any errorcode or errortext the handler put into its result.
                result.put("errorcode", SUCCESS);
                result.put("errortext", "");
                restring = result.toString();
            } else {
                obj = AnnotationProcessor.getClassInstance(component);
                if (obj == null) {
                    throw new BacchusException("调用组件不存在处理对象");
                }
                clazz = obj.getClass();
                JSONObject p = new JSONObject();
                p.put("callbacksuccess",callbacksuccess);
                p.put("callbackfailed",callbackfailed);
                p.put("callbackcancel",callbackcancel);
                method = clazz.getDeclaredMethod(functionname,JSONObject.class,BaseActivity.class);
                JSONObject result = (JSONObject) method.invoke(obj, p, context);
                if(result == null){
                    result = new JSONObject();
                }
                result.put("errorcode", SUCCESS);
                result.put("errortext", "");
                restring = result.toString();
            }
        } catch (Exception e) {
            // A handler throwing with message "bad" reaches here wrapped in
            // InvocationTargetException, so the cause's message is used, giving
            // {"errorcode":"1","errortext": "bad"}; a null message becomes the quoted text "null".
            e.printStackTrace();
            // 异常信息需转义后才能放入JSON
            restring = "{\"errorcode\":\"" + FAIL + "\"," + "\"errortext\": "
                    + JSONObject.quote(String.valueOf((e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e).getMessage())) + "}";
        }

        return restring;
    }
}
