/*
 * Routes prompt messages from the web page by their "type" parameter. A back-press query goes to
 * the registered listener, while scan and device requests go to new handler objects built on the
 * owning activity.
 */
package cn.com.solvovex.bacchus.modules.test;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.device.urovo.devicemanager.DeviceManagerHandle;
import cn.com.solvovex.bacchus.modules.device.urovo.scan.ScanHandle;
import cn.com.solvovex.bacchus.utils.webview.OnBaseJsPromptListener;

import java.util.HashMap;

/**
 * 该类表明每一个activity（如果有自己的定制功能）对 js中prompt(str)函数的不同处理方式。
 */
public class OnMainActivityJsPrompt implements OnBaseJsPromptListener {

    private BaseActivity baseActivity;
    private OnBackPressedJsPromptListener onBackPressedJsPromptListener;

    public OnMainActivityJsPrompt(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setOnBackPressedJsPromptListener(OnBackPressedJsPromptListener onBackPressedJsPromptListener) {
        this.onBackPressedJsPromptListener = onBackPressedJsPromptListener;
    }

    @Override
    public String onJsPrompt(HashMap<String, String> params) {
        String type = params.get("type");
        // Type matching is exact and case-sensitive, so "Scan" falls through to the empty return.
        if("onbackpressed".equals(type)){//网页返回键
            if(onBackPressedJsPromptListener != null){
                // Only this branch returns a value; with no listener set, it too returns "".
                return onBackPressedJsPromptListener.onBackPressedJsPrompt(params.get("havediv"));
            }
        }else if("scan".equals(type)){//扫一扫
            // A fresh handler is made on each prompt, so no handler state carries over from one
            // scan to the next.
            ScanHandle scanHandle = new ScanHandle(baseActivity);
            scanHandle.scan(params);
        }else if("device".equals(type)){
            DeviceManagerHandle deviceManagerHandle = new DeviceManagerHandle(baseActivity);
            deviceManagerHandle.deviceManage(params);
        }else if("icc".equals(type)){
        }
        return "";
    }


    public interface OnBackPressedJsPromptListener{
        /**
         *
         * @param havediv 当前是否有div
         */
        String onBackPressedJsPrompt(String havediv);
    }
}
