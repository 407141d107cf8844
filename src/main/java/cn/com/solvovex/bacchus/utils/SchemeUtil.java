package cn.com.solvovex.bacchus.utils;

import android.net.Uri;

import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.test.RedirectPageModel;

import java.net.MalformedURLException;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 拦截特定的scheme，返回布尔类型给WebView跳转
 */

public class SchemeUtil{
    private static String TAG = SchemeUtil.class.getSimpleName();


    /**
     * 拦截 webbacchus / appbacchus scheme，并发送跳转事件
     * @param url
     * @return true 显示当前url，false 已拦截
     */
    public static boolean checkUrl(String url){
        String checkurl =url;
        boolean isShow=true;
        // Only the 10 characters just before the first "?" are checked, the length of "webbacchus"
        // and "appbacchus". If "?" falls within the first 10 characters, everything before it is
        // checked. Without a "?", the whole URL is searched.
        if(url.indexOf("?")!=-1){
             checkurl = url.substring(Math.max(0,url.indexOf("?")-10),url.indexOf("?"));
        }

        // "webbacchus" is tested first. Each match posts its own event on the default EventBus and
        // returns false so the WebView does not load the URL.
        if(checkurl.indexOf("webbacchus")!=-1){
            RedirectPageModel redirectPageModel = new RedirectPageModel("checkurl", "");
            ResponeEvent responeEvent = new ResponeEvent();
            responeEvent.setEvent(redirectPageModel);
            EventBus.getDefault().post(responeEvent);
            isShow=false;
        }else if(checkurl.indexOf("appbacchus")!=-1){
            RedirectPageModel redirectPageModel = new RedirectPageModel("checkurl1", "");
            ResponeEvent responeEvent = new ResponeEvent();
            responeEvent.setEvent(redirectPageModel);
            EventBus.getDefault().post(responeEvent);
            isShow=false;
        }
        return isShow;
    }
    /**
     * Returns null when the parameter is absent.
     */
    public static String getParameter(String url,String parameter) throws MalformedURLException{
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(parameter);
    }
}
