/*
 * Clears web data for a page: first the storage of its site's origin, then the given WebView's
 * cache, history and form data, then every cookie in the app.
 */
package cn.com.solvovex.bacchus.utils.webview;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * 缓存清理: 页面的本地化存储, 以及WebView自带的缓存文件和Cookie
 */
public class CacheManager {

    /**
     * 清理页面所在站点的本地化存储, WebView的缓存、历史、表单数据和Cookie
     *
     * @param webView 浏览器
     * @param url     页面路径
     */
    public static void clearAppCache(WebView webView, String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() != null && uri.getAuthority() != null) {
                // The origin is scheme plus authority (host and any port) with no path; a URL
                // lacking either, such as a relative path, skips this step.
                WebStorage.getInstance().deleteOrigin(uri.getScheme() + "://" + uri.getAuthority());
            }
        }
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }
        // Removal runs without a callback; flush then writes the cookie store's state to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
