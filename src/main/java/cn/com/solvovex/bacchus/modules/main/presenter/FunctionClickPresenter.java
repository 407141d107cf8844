/*
 * Maps a tapped Function to an action by its string id: "1" deep-clears the WebView cache, "2"
 * reloads the page, and "3" opens the download manager screen. The WebView helper and the drawer
 * listener are supplied through setters and may be left unset, in which case the first two actions
 * skip whichever one is null. Ids matching none of the three do nothing.
 */
package cn.com.solvovex.bacchus.modules.main.presenter;

import android.content.Context;
import android.content.Intent;

import cn.com.solvovex.bacchus.modules.download.view.activity.DownloadManageActivity;
import cn.com.solvovex.bacchus.modules.main.bean.Function;
import cn.com.solvovex.bacchus.utils.webview.WebViewConfigUtils;

public class FunctionClickPresenter {
    // 物理清除
    private final String clear = "1";
    // 重新加载
    private final String reload = "2";
    // 下载列表
    private final String download = "3";
    /**
     * When unset, clear and reload still hide the drawer but touch no WebView.
     */
    private WebViewConfigUtils webViewConfigUtils;

    private OnHideDrawerListener onHideDrawerListener;

    public void setWebViewConfigUtils(WebViewConfigUtils webViewConfigUtils) {
        this.webViewConfigUtils = webViewConfigUtils;
    }

    public void setOnHideDrawerListener(OnHideDrawerListener onHideDrawerListener) {
        this.onHideDrawerListener = onHideDrawerListener;
    }

    /**
     * The id must be non-null, because a String switch dereferences it; the download case never
     * calls the drawer listener.
     */
    public void onClick(Context context, Function function){
        switch (function.getFunctionId()){
            case clear:
                if(webViewConfigUtils != null) {
                    webViewConfigUtils.deepClearCache();
                }
                if(onHideDrawerListener != null){
                    onHideDrawerListener.hide();
                }
                break;
            case reload:
                if(webViewConfigUtils != null) {
                    webViewConfigUtils.reload();
                }
                if(onHideDrawerListener != null){
                    onHideDrawerListener.hide();
                }
                break;
            case download:
                context.startActivity(new Intent(context, DownloadManageActivity.class));
                break;
        }
    }
    public interface OnHideDrawerListener{
        void hide();
    }
}
