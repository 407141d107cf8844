/*
 * Sends form POST requests through OkHttpUtils and turns the JSON reply into a success or error
 * call on a listener. A reply counts as success only when its errorcode field is the string "0".
 * Any other code forwards the reply's errortext. Network failures and replies that cannot be
 * parsed report a fixed generic message. The listener may be null, in which case results are
 * dropped.
 */
package cn.com.solvovex.bacchus.utils.httputils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class HttpRequest{
    /**
     * The map entries become the form fields. The method returns at once, and the outcome arrives
     * later through the StringCallback.
     */
    public static void post(String url, final Map<String, String> param, final OnCallbackDealListener listener) {
        OkHttpUtils
                .post()
                .url(url)
                .params(param)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onError("网络请求异常");
                        }
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // If the reply has no errorcode field, getString throws and control
                            // goes to the catch below.
                            String errorCode = jsonObject.getString("errorcode");
                            if ("0".equals(errorCode)) {
                                if (listener != null) {
                                    // The raw reply text is passed on rather than the parsed
                                    // object, so callers parse it again.
                                    listener.onSuccess(result);
                                }
                            } else {
                                // A failed reply without errortext throws here and is reported
                                // with the generic message instead.
                                String errorText = jsonObject.getString("errortext");
                                if (listener != null) {
                                    listener.onError(errorText);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // This catch also covers exceptions thrown by the listener's own
                            // onSuccess, so onError can follow onSuccess.
                            if (listener != null) {
                                listener.onError("网络请求异常");
                            }
                        }
                    }
                });

    }

    public interface OnCallbackDealListener {
        void onSuccess(String json);

        void onError(String errorMsg);
    }
}
