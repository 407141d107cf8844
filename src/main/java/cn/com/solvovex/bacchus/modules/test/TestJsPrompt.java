/*
 * Turns the parameter map of a JavaScript prompt into one line of text and hands it to an optional
 * listener, whose answer becomes the prompt's return value.
 */
package cn.com.solvovex.bacchus.modules.test;

import cn.com.solvovex.bacchus.utils.webview.OnBaseJsPromptListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TestJsPrompt implements OnBaseJsPromptListener {
    private OnTestJsPromptListener onTestJsPromptListener;

    public void setOnTestJsPromptListener(OnTestJsPromptListener onTestJsPromptListener) {
        this.onTestJsPromptListener = onTestJsPromptListener;
    }

    @Override
    public String onJsPrompt(HashMap<String, String> params) {
        // Each entry becomes key:K,value：V;; so {a=1} gives key:a,value：1;; in HashMap iteration
        // order, and an empty map gives an empty string.
        StringBuffer paramStr = new StringBuffer();
        Set<String> keys = params.keySet();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            paramStr.append("key:");
            paramStr.append(key);
            paramStr.append(",value：");
            paramStr.append(params.get(key));
            paramStr.append(";;");
        }
        // Without a listener the prompt gets an empty string back.
        return onTestJsPromptListener != null ? onTestJsPromptListener.onTestJsPrompt(paramStr.toString()) : "";
    }

    public interface OnTestJsPromptListener {
        String onTestJsPrompt(String result);
    }
}
