package cn.com.solvovex.bacchus.utils.webview;

import java.util.HashMap;

public interface OnBaseJsPromptListener
{
    /**
     * 调用于与服务器交互的 JS 的桥接方法
     * @param map HashMap 参数
     * @return 响应结果
     */
    String onJsPrompt(HashMap<String, String> map);
}
