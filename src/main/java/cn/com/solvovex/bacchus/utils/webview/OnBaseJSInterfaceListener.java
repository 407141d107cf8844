package cn.com.solvovex.bacchus.utils.webview;

/**
 * 功能描述：浏览器回调给服务器的JS桥接方法的监听<br>
 */
public interface OnBaseJSInterfaceListener
{
}
