/*
 * Turns web-side requests into native actions. TransferNewApp opens another app directly through a
 * scheme URL. Every other method copies its parameters into a model object, wraps it in a
 * ResponeEvent built with 1, and posts it on the default EventBus. The actual work is left to
 * whichever subscriber receives that model. Optional keys are read with optString, so a missing
 * key becomes an empty string rather than an error; only schemeUrl, where it is read, is required.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.content.Intent;
import android.net.Uri;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.test.AliFaceModel;
import cn.com.solvovex.bacchus.modules.test.AlipayModel;
import cn.com.solvovex.bacchus.modules.test.FailTransferModel;
import cn.com.solvovex.bacchus.modules.test.MLocationModel;
import cn.com.solvovex.bacchus.modules.test.NavigationModel;
import cn.com.solvovex.bacchus.modules.test.RedirectModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("SchemeController")
public class SchemeController {
    private String TAG = "SchemeController";

    /**
     * Shared instance that TransferNewApp returns on both paths; the other methods return fresh
     * objects.
     */
    JSONObject jsonObject = new JSONObject();

    /**
     * 通过scheme地址跳转到其他App，无法处理时发送失败事件
     * @throws JSONException
     */
    public JSONObject TransferNewApp(JSONObject para, BaseActivity context) throws JSONException {

        String schemeurl = para.getString("schemeUrl");
        String callbackfailed = para.optString("callbackfailed");
        String callbacksuccess = para.optString("callbacksuccess");

        if(schemeurl.indexOf("?")==-1){
            schemeurl+="?";
        }

        schemeurl+="&Schema_Bacchus=bacchus&Host_Bacchus=main.app";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeurl));
        // A null result means no installed activity can handle the URL; instead of starting the
        // intent, which would throw ActivityNotFoundException, a FailTransfer model carrying the
        // final URL and the failure callback is posted.
        if(intent.resolveActivity(BaseApplication.getInstance().getPackageManager()) == null){
            //回调
            FailTransferModel failTransferModel = new FailTransferModel("FailTransfer", schemeurl, callbackfailed);

            ResponeEvent event = new ResponeEvent(1);
            event.setEvent(failTransferModel);
            EventBus.getDefault().post(event);

            return jsonObject;
        }else {



            // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
            // application context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED| Intent.FLAG_ACTIVITY_NEW_TASK);
            if(callbacksuccess!=null){
                // The success callback name travels with the outgoing intent as the AppbackMethod
                // extra.
                intent.putExtra("AppbackMethod",callbacksuccess);
            }
            BaseApplication.getInstance().startActivity(intent);

        }

        return jsonObject;
    }


    /**
     * 跳转新页面
     * @throws JSONException
     */
    public JSONObject RedirectNewPage(JSONObject para, BaseActivity context) throws JSONException {
        //拿到url
        String Schemeurl = para.getString("schemeUrl");
        //参数（先不用）
        String paraString = para.optString("paraString");
        String callbacksuccess = para.optString("callbacksuccess");
        String callbackfailed = para.optString("callbackfailed");

        JSONObject jsonObject = new JSONObject();

        // Only the URL and the two callback names are forwarded; the redirect itself is carried
        // out by the event's subscriber.
        RedirectModel redirectModel = new RedirectModel("redirect", callbacksuccess,callbackfailed,Schemeurl);
        ResponeEvent event = new ResponeEvent(1);
        event.setEvent(redirectModel);
        EventBus.getDefault().post(event);
        return jsonObject;
    }

    public JSONObject openAlipay(JSONObject para, BaseActivity context) throws JSONException {

        //拿到url
        String Schemeurl = para.getString("schemeUrl");
        String callback = para.optString("callbacksuccess");
        String callbackfailed = para.optString("callbackfailed");
        String callbackcancel = para.optString("callbackcancel");

        JSONObject jsonObject = new JSONObject();

        // Carries the URL and all three callback names; none of the callbacks is required, so
        // absent ones arrive as empty strings.
        AlipayModel alipayModel = new AlipayModel("openAli", Schemeurl,callback,callbackfailed,callbackcancel);
        ResponeEvent event = new ResponeEvent(1);
        event.setEvent(alipayModel);
        EventBus.getDefault().post(event);
        return jsonObject;
    }



    public JSONObject openaliface(JSONObject para, BaseActivity context) throws JSONException {
        //拿到callback
        String callback = para.optString("callbacksuccess");
        String callbackfailed = para.optString("callbackfailed");
        String url = para.optString("url");
        String appid = para.optString("appid");
        // Unlike schemeUrl in the other methods, appid and url are optional here, so a request
        // without them still posts a model, with empty strings.
        AliFaceModel faceModel = new AliFaceModel("openAliFace", appid,url,callback,callbackfailed);
        ResponeEvent event = new ResponeEvent(1);
        event.setEvent(faceModel);
        EventBus.getDefault().post(event);
        return new JSONObject();

    }

    public JSONObject getCurrentPosition(JSONObject para, BaseActivity context) throws JSONException {

        //拿到callback
        String callback = para.optString("callbacksuccess");
        // The model starts with both coordinates at 0.0; only the callback name comes from the
        // request.
        MLocationModel mLocationModel = new MLocationModel("getCurrentPosition", 0.0,0.0,callback);
        ResponeEvent event = new ResponeEvent(1);
        event.setEvent(mLocationModel);
        EventBus.getDefault().post(event);
        return new JSONObject();
    }


    public JSONObject openMap(JSONObject para, BaseActivity context) throws JSONException {
        String slat = para.optString("slat");
        String slon = para.optString("slon");
        String sname = para.optString("sname");
        String dlat = para.optString("dlat");
        String dlon = para.optString("dlon");
        String dname = para.optString("dname");
        String appkey = para.optString("appkey");

        // Coordinates stay as the strings that were sent; nothing here parses or range-checks
        // them, so they reach the subscriber as they are.
        NavigationModel navigationModel = new NavigationModel("openMap", slat,slon,sname,dlat,dlon,dname,appkey);
        ResponeEvent event = new ResponeEvent(1);
        event.setEvent(navigationModel);
        EventBus.getDefault().post(event);
        return new JSONObject();

    }


}
