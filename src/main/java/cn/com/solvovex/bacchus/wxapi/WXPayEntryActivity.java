/*
 * Receives the WeChat SDK's callback intent. onCreate passes the intent to the SDK with this
 * activity as handler. A pay response is rebroadcast on the default EventBus as an OnWxPayResult
 * event, and the activity then closes.
 */
package cn.com.solvovex.bacchus.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.com.solvovex.bacchus.BaseEvent;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.global.Const;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果页: 微信SDK把支付结果交给本页, 本页发出OnWxPayResult事件, 由发起支付的页面回调wxPayCallback, 随即关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Const.getWxAppId()).handleIntent(getIntent(), this);
        // The activity shows nothing and finishes right after handling, so each result intent
        // opens and closes it once.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are posted; other response types and all requests are dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            ResponeEvent responeEvent = new ResponeEvent(1);
            responeEvent.setEvent(new BaseEvent("OnWxPayResult"));
            EventBus.getDefault().post(responeEvent);
        }
    }
}
