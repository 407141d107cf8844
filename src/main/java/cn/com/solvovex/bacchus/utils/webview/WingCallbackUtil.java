/*
 * Calls the page's AppUtil.doCallbackAction with a callback id and string arguments by loading a
 * javascript: URL into the WebView.
 */
package cn.com.solvovex.bacchus.utils.webview;

import android.webkit.WebView;

public class WingCallbackUtil
{
    public static void execCallback(WebView webView, String callbackId, String... params)
    {
        // Each value is escaped and wrapped in single quotes. For example, id "7" and param "it's"
        // produce AppUtil.doCallbackAction('7','it\'s').
        StringBuilder callbackContent = new StringBuilder("'");

        callbackContent.append(escape(callbackId));
        callbackContent.append("'");
        for (String param : params)
        {
            callbackContent.append(",'");
            callbackContent.append(escape(param));
            callbackContent.append("'");
        }
        webView.loadUrl("javascript:AppUtil.doCallbackAction(" + callbackContent.toString() + ")");
    }

    /**
     * 转义JS单引号字符串中的特殊字符
     */
    private static String escape(String value)
    {
        // null comes back as null, which StringBuilder then appends as the text null inside the
        // quotes.
        if (value == null)
        {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // escaped a second time.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
