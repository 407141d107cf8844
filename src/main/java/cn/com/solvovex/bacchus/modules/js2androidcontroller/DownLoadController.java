/*
 * Turns a web download request into a common download event on the default EventBus; EventHandler
 * handles type 1 events with id download by starting DownloadService and opening the download
 * manager screen.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.util.Log;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.download.bean.Download;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * controller类,调用String SimpleName [即controller的name]跟
 * 这个类名一样，真对controller使用eventbus发出事件，不需要回调
 * <p>
 * 备注：规范3，为了与js请求对应好，这里规范一个注解“”
 */
@ComponentController(value = "download")
public class DownLoadController {
    private String TAG = "DownLoadController";

    /* 注意这里的要接收的参数
       1:para：jsonObject数据，这里是请求js中传过来的参数，
       2:context是当前Activity对象，弹出提示框，或者其他操作
          可以倚靠这里做操作
     */
    public JSONObject startDownload(JSONObject para, BaseActivity context) {
        Log.d(TAG, "onFocus: para:" + para.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            String url = para.getString("url");
            // Both url and filename are required; a missing key jumps to the catch below before
            // any event is posted.
            String filename = para.getString("filename");
            String commonEventId = "download"; //是固定的
            Download m = new Download(commonEventId, url, filename);
            ResponeEvent responeEvent = new ResponeEvent(1);  //1为公用事件，2为通道请求的事件
            responeEvent.setEvent(m);
            EventBus .getDefault().post(responeEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            // On bad parameters an event with MainActivity's simple name and the exception message
            // is posted instead.
            ResponeEvent responeEvent = new ResponeEvent(MainActivity.class.getSimpleName(), e.getMessage());
            EventBus.getDefault().post(responeEvent);
        }
        // Always empty: the caller learns nothing about whether the download started.
        return jsonObject;
    }
}
