/*
 * Starts payments requested by the web layer, either in a web page or through the WeChat app.
 * openBankWeb packs the page settings into a WebPayModel and opens WebPayActivity for a result.
 * openBankApp handles only the app name weixin. It parses the nested payment parameters, stores
 * the callback name on the hosting activity, and then openWXPay builds a PayReq and sends it
 * through the WeChat SDK. registerWx runs before each send; both registerWx and unregisterWx act
 * only when the NYMPH flavor matches.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.global.Const;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.newweb.view.NewwebActivity;
import cn.com.solvovex.bacchus.modules.test.WebPayModel;
import cn.com.solvovex.bacchus.modules.test.WxPayModel;
import cn.com.solvovex.bacchus.modules.webpay.WebPayActivity;
import cn.com.solvovex.bacchus.utils.Flavor;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("WebPayController")
public class WebPayController {
    private String TAG = "WebPayController";
    JSONObject jsonObject = new JSONObject();

    /**
     * Request code that lets the calling activity recognise the WebPayActivity result in
     * onActivityResult.
     */
    public static final int REQUEST_OPEN_WEB_PAY = 99;
    /**
     * 打开网银页面
     * @throws JSONException
     */
    public void openBankWeb(JSONObject para, BaseActivity context) throws JSONException {

        String title = para.getString("title");
        String url = para.getString("url");
        String callback = para.getString("callback");

        // All six keys are read with getString, so each is required, and a missing one throws
        // before the activity starts.
        String bgcolor = para.getString("bgcolor");
        String fontColor = para.getString("fontcolor");
        String returnicon = para.getString("returnicon");

        WebPayModel iBankModel = new WebPayModel("openBankWeb",title,url,callback,bgcolor,fontColor,returnicon);

        Intent i = new Intent(context, WebPayActivity.class);
        i.putExtra("model",iBankModel);
        context.startActivityForResult(i,REQUEST_OPEN_WEB_PAY);

    }

    /**
     * 打开App支付功能
     * appName : weixin
     * @throws JSONException
     */
    public void openBankApp(JSONObject para, BaseActivity context) throws JSONException {
        String app=para.getString("appName");
        // para holds a JSON string, not an object, and is parsed again below; every field read
        // from it is required.
        String params=para.getString("para");
        String callback=para.getString("callback");
        if("weixin".equals(app)){
            JSONObject wxParam = new JSONObject(params);
            String mch_id = wxParam.getString("mch_id");
            String prepay_id = wxParam.getString("prepay_id");
            String packageName = wxParam.getString("package");
            String nonce_str = wxParam.getString("nonce_str");
            String timeStamp = wxParam.getString("timeStamp");
            String sign = wxParam.getString("sign");

            // The callback name is stored on the activity before the request is sent; hosts other
            // than NewwebActivity and MainActivity don't get it, though the payment still starts.
            if (context instanceof NewwebActivity) {
                ((NewwebActivity)context).setWxPayCallback(callback);
            } else if (context instanceof MainActivity) {
                ((MainActivity)context).setWxPayCallback(callback);
            }
            WxPayModel wxPayModel = new WxPayModel("openWxPay",mch_id,prepay_id,packageName,nonce_str,timeStamp,sign);

            openWXPay(context,wxPayModel);
        }

    }




    /**调起微信支付*/
    private void openWXPay(BaseActivity activity ,WxPayModel model) {
        try {
            // Registration runs right before the API object is created and the request is sent,
            // matching the requirement stated on registerWx.
            registerWx(activity);
            IWXAPI api = WXAPIFactory.createWXAPI(activity,Const.getWxAppId());
            PayReq request = new PayReq();
            request.appId = Const.getWxAppId();
            request.partnerId = model.getMch_id();
            request.prepayId = model.getPrepay_id();
            request.nonceStr = model.getNonce_str();
            request.timeStamp = model.getTimeStamp();
            request.packageValue = model.getPackageName();
            request.sign = model.getSign();
            Log.e(TAG,"appId="+      request.appId+"\n"
                    +"partnerId="+   request.partnerId+"\n"
                    +"prepayId="+    request.prepayId +"\n"
                    +"nonceStr="+    request.nonceStr+"\n"
                    +"timeStamp="+   request.timeStamp+"\n"
                    +"packageValue="+ request.packageValue+"\n"
                    +"sign="+        request.sign+"\n");
            // checkArgs validates the filled request, but its result is only logged and does not
            // stop sendReq.
            Log.e(TAG,"checkArgs="+request.checkArgs());
            // sendReq returns whether the request was handed to the WeChat client, not whether the
            // payment succeeded.
            boolean success = api.sendReq(request);
            Log.d(TAG, "invoke weixin client "+ (success?"success":"fail"));

        } catch (Exception e) {
            // Any exception from registering, building or sending ends here with a short toast;
            // nothing is reported to the callback.
            Toast.makeText(activity, "调起微信支付失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 每次拉起微信之前都调一次注册方法，this is required.
     * @param context
     */
    public static void registerWx(Context context) {
        // Outside the NYMPH flavor, both registerWx and unregisterWx do nothing.
        if(Flavor.NYMPH.match()){
            //向微信注册appId（每次在调用微信支付前调用一次）
            String appid = Const.getWxAppId() ;
            // The API object is created without an app id, and the id is supplied through
            // registerApp; unregisterWx instead passes the id at creation.
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            api.registerApp(appid);
        }
    }

    /**
     * 反注册微信appId
     * @param context
     */
    public static void unregisterWx(Context context) {
        if(Flavor.NYMPH.match()){
            String appid = Const.getWxAppId() ;
            IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
            api.unregisterApp();
        }
    }
}
