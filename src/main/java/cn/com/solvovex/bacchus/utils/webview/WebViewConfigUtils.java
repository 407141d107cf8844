/*
 * Sets up a WebView for an activity and runs its load, error and JavaScript bridge lifecycle.
 * initWebView must run first: it stores the WebView that nearly every other method uses and
 * installs the chrome and navigation clients. A load starts at loadUrl, which records the URL and
 * start time. onPageFinished then runs the init script and reveals the page through loadFinish,
 * either at once or after a timed delay. Load errors go to controllFailView, which swaps the page
 * for the fail layout and sets loadingfailed so a later onPageFinished cannot undo that. Page
 * state reaches the rest of the app as ResponeEvent posts on the default EventBus and as a
 * "webview" preference value.
 */
package cn.com.solvovex.bacchus.utils.webview;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.BaseEvent;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.JsRequestProcessor;
import cn.com.solvovex.bacchus.modules.download.view.activity.DownloadManageActivity;
import cn.com.solvovex.bacchus.modules.download.view.service.DownloadService;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.test.BackPressedModel;
import cn.com.solvovex.bacchus.modules.test.BitmapModel;
import cn.com.solvovex.bacchus.modules.test.CallbackModel;
import cn.com.solvovex.bacchus.modules.webpay.WebPayActivity;
import cn.com.solvovex.bacchus.utils.AlertUtils;
import cn.com.solvovex.bacchus.utils.DialogUtil;
import cn.com.solvovex.bacchus.utils.FileAndImgPicker;
import cn.com.solvovex.bacchus.utils.Flavor;
import cn.com.solvovex.bacchus.utils.UIUtils;
import cn.com.solvovex.bacchus.utils.sp_manager.SharePreferncesManager;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.FileIOTool;
import com.solvovex.framework.util.SecUtil;
import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description WebView配置工具类
 */
public class WebViewConfigUtils {
    /**
     * Minimum time in milliseconds between loadUrl and hiding the loading view, applied only on
     * the MainActivity path under the KXB flavors in onPageFinished.
     */
    private static final long LAUNCHER_PLAY_DURATION = 1200;
    private String TAG = "WebViewConfigUtils";
    private WebView webView;
    private BaseActivity context;
    private OnPageLoadingProgressChangedListener onPageLoadingProgressChangedListener;
    private OnBaseJSInterfaceListener listener;
    /**
     * Exposed through isLoadFinshed; initWebView resets it to false.
     */
    private boolean isLoadFinished = false;
    private OnBaseJsPromptListener onJsPromptListener;
    /**
     * Script run after every page finish, not only the first, via evaluateJavascript on API 19+ or
     * a javascript: URL below that.
     */
    private String initJsMethod;
    private View loadingView;
    /**
     * Appended to the stock user agent in initWebView, giving a suffix of the form " Bacchus/dip".
     */
    private String agentName = "dip";
    private OnPageLoadFinishListener onPageLoadFinishListener;
    private OnPageOverLoadListener onPageOverLoadListener;

    /**
     * Passed into the CallbackModel that is posted when the page sends the SchemeController
     * dismiss prompt.
     */
    private String callback;
    private String callbackcancel;
    private String callbackfailed;
    private String flag;
    private String lasturl;
    /**
     * The last URL given to loadUrl; the failController reload prompt reloads it and
     * deepClearCache passes it on.
     */
    private String orinalUrl;
    /**
     * Boxed flag that starts true and is set to false both after a page finishes and after a load
     * error.
     */
    private Boolean loadfailFlag = true;
    /**
     * Set true by controllFailView so that onPageFinished, which still fires after a failed load,
     * skips loadFinish and leaves the fail layout visible; the reload prompt clears it before
     * loading again.
     */
    private boolean loadingfailed = false;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the delayed
     * loadFinish posted from onPageFinished runs there; construct this object on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set once the first qualifying page finish has been handled on the timed path; nothing here
     * resets it, so later page finishes on that path return without calling loadFinish.
     */
    private boolean hideLoadingRequestSend = false;
    private LinearLayout linearLayout;
    /**
     * Timestamp taken in loadUrl; onPageFinished subtracts it from the current time to find how
     * long the load took.
     */
    private long firstLoadTime = 0;
    /**
     * False only while a delayed loadFinish is pending, so loadJsMethod and onPageFinished leave
     * the loading view visible until that delayed call hides it.
     */
    private boolean loadingViewFreed = true;

    /**
     * linearLayout is the fail layout: controllFailView makes it visible and loadFinish hides it
     * again.
     */
    public WebViewConfigUtils(BaseActivity context, LinearLayout linearLayout) {
        this.context = context;
        this.linearLayout = linearLayout;
    }

    public boolean isLoadingfailed() {
        return loadingfailed;
    }

    public void setLoadingfailed(boolean loadingfailed) {
        this.loadingfailed = loadingfailed;
    }

    public Boolean getLoadfailFlag() {
        return loadfailFlag;
    }

    public void setLoadfailFlag(Boolean loadfailFlag) {
        this.loadfailFlag = loadfailFlag;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getCallbackcancel() {
        return callbackcancel;
    }

    public void setCallbackcancel(String callbackcancel) {
        this.callbackcancel = callbackcancel;
    }

    public String getCallbackfailed() {
        return callbackfailed;
    }

    public void setCallbackfailed(String callbackfailed) {
        this.callbackfailed = callbackfailed;
    }

    /**
     * description 等待加载页面
     */
    public WebViewConfigUtils setLoadingView(View loadingView) {
        // webView is dereferenced below, so initWebView must have been called before this setter
        // or it throws NullPointerException.
        this.loadingView = loadingView;
        loadingView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);

        SharePreferncesManager.getInstance().saveString("webview", "GONE");
        return WebViewConfigUtils.this;
    }

    /**
     * description 页面加载监听器
     */
    public void setOnPageLoadFinishListener(OnPageLoadFinishListener onPageLoadFinishListener) {
        this.onPageLoadFinishListener = onPageLoadFinishListener;
    }

    public void setOnPageOverLoadListener(OnPageOverLoadListener onPageOverLoadListener) {
        this.onPageOverLoadListener = onPageOverLoadListener;
    }

    /**
     * description 页面加载进度监听器
     */
    public WebViewConfigUtils setOnPageLoadingProgressChangedListener(OnPageLoadingProgressChangedListener onPageLoadingProgressChangedListener) {
        this.onPageLoadingProgressChangedListener = onPageLoadingProgressChangedListener;
        return WebViewConfigUtils.this;
    }

    /**
     * description js Prompt监听器
     */
    public WebViewConfigUtils setJsPromptListener(OnBaseJsPromptListener onJsPromptListener) {
        this.onJsPromptListener = onJsPromptListener;
        return WebViewConfigUtils.this;
    }

    /**
     * description 设置初始化js
     */
    public WebViewConfigUtils setInitJsMethod(String initJsMethod) {
        this.initJsMethod = initJsMethod;
        return WebViewConfigUtils.this;
    }

    /**
     * description 设置js接口监听
     *
     * @param listener 监听器
     */
    public WebViewConfigUtils setJsInterface(OnBaseJSInterfaceListener listener) {
        this.listener = listener;
        return WebViewConfigUtils.this;
    }

    /**
     * description 调用js方法
     *
     * @param jsMethod 需要执行的js方法
     */
    public void loadJsMethod(final String jsMethod) {
        // Posted to the UI thread because WebView methods must run there and callers may be on a
        // background thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Log.d(TAG, "run: 4.4");
                    //4.4后可以直接拿到调用结果 .evaluateJavascript
                    if (jsMethod != null && !jsMethod.equals("")) {
                        // jsMethod must contain "(", otherwise indexOf returns -1 and substring
                        // throws. For example, "showTip('ok')" gives the name "showTip".
                        String name = jsMethod.substring(0, jsMethod.indexOf("("));
                        // The probe returns true only when the name resolves to a function. For
                        // any other value it returns undefined, which evaluateJavascript reports
                        // as the string "null", so the call below is skipped instead of raising a
                        // script error.
                        String jstruejudge = "(function (){ if(typeof(" + name + ")=='function'){return true } }());";
                        webView.evaluateJavascript(jstruejudge, new ValueCallback<String>() {
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onReceiveValue(String s) {
                                // Runs later, on the callback of the first evaluation, so the real
                                // call always follows the existence check.
                                if (s.equals("true"))
                                    webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            Log.i("tag", value);
                                        }
                                    });

                            }
                        });

                    }
                } else {
                    Log.d(TAG, "run: 4.3");
                    // Below API 19 there is no existence probe, so the call runs unchecked through
                    // a javascript: URL.
                    webView.loadUrl("javascript:" + jsMethod);
                }
                // Runs as soon as the calls are queued, not after the script result arrives, and
                // is skipped while a delayed loadFinish is pending.
                if (loadingView != null && loadingViewFreed) {
                    loadingView.setVisibility(View.GONE);
                }

            }
        });

    }

    /*隐藏已加载的错误页*/
    public void hideErrorPage() {
        // Requires the WebView's parent to be a LinearLayout, or the cast throws
        // ClassCastException.
        LinearLayout parentView = (LinearLayout) webView.getParent();
        //如果不为空，则证明加载了错误页面
        while (parentView.getChildCount() > 1) {
            // Removing index 0 until one child remains keeps only the last child. With children
            // [errorView, webView] only webView stays, so the WebView must be the last child.
            parentView.removeViewAt(0);
        }
    }

    /**
     * description 初始化配置
     *
     * @param webView 目标WebView
     */
    public WebViewConfigUtils initWebView(WebView webView) {
        // Returns this so configuration calls can be chained; call it before loadUrl, loadJsMethod
        // and setLoadingView, which use the stored WebView.
        this.webView = webView;
        isLoadFinished = false;
        // The page stays hidden until loadFinish makes it visible, and the preference mirrors that
        // state for other readers.
        webView.setVisibility(View.GONE);
        SharePreferncesManager.getInstance().saveString("webview", "GONE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are per-WebView from API 21, so they are enabled explicitly
            // here.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        String useragent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(useragent + " Bacchus/" + agentName);
        webView.getSettings().setJavaScriptEnabled(true);//允许js
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//js 可以开启window
        webView.getSettings().setSupportZoom(true);//支持缩放
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);//localstorage可用
        webView.getSettings().setGeolocationEnabled(true);//定位信息
        webView.getSettings().setTextZoom(100);//缩放比例
        // File access is on for the WebView, but scripts in file: pages may not read other file
        // URLs or cross origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure subresources instead of
            // blocking all of them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //noinspection deprecation
        webView.getSettings().setBlockNetworkImage(false);
        //webview可以对下载请求进行处理
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The name is everything after the last '/', URL-decoded: ".../files/a%20b.apk"
                // gives "a b.apk". A query string stays attached, so ".../x.apk?v=2" gives
                // "x.apk?v=2".
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                fileName = URLDecoder.decode(fileName);
                // Hands the download to DownloadService and then opens the download manager
                // screen, so the WebView itself never fetches the file.
                DownloadService.startDownload(context,url,fileName);
                Intent intent=new Intent(context, DownloadManageActivity.class);
                context.startActivity(intent);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            //上传文件
            private ValueCallback<Uri> mFilePathCallback;
            //上传文件
            private ValueCallback<Uri[]> mFilePathCallbackArray;

            // Single-Uri chooser entry used by pre-Lollipop WebViews. Any earlier pending callback
            // gets null first so that request is completed before the new one replaces it.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = uploadMsg;
                showChoseFileDialog(acceptType);
            }

            /**
             * 针对 5.0及以上版本
             */
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A still-pending callback is answered with null before the new one is stored, so
                // each chooser request receives exactly one value.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;
                String accept = "";
                String[] str = fileChooserParams.getAcceptTypes();
                if (str != null && str.length != 0) accept = str[0];
                // Returning true tells the WebView that the callback will be answered later, from
                // handleCallback.
                showChoseFileDialog(accept);
                return true;
            }

            /**
             * description 文件选择器处理事件
             *
             * @param accept 文件选择器类型
             */
            private void showChoseFileDialog(String accept) {

                // Both outcomes end in handleCallback: dismissing the picker passes null and a
                // chosen file passes its Uri.
                FileAndImgPicker picker = FileAndImgPicker.create(context, accept);
                picker.setCancel(new FileAndImgPicker.MyDismiss() {
                    @Override
                    public void dismiss() {
                        handleCallback(null);
                    }
                }).setUriCallback(new FileAndImgPicker.MyUri() {
                    @Override
                    public void getUri(Uri uri) {
                        handleCallback(uri);
                    }
                }).show();
            }

            /**
             * description 处理返回事件
             *
             * @param uri 返回的文件地址
             */
            private void handleCallback(Uri uri) {
                // Picks the callback by SDK level, matching the entry point that stored it. Each
                // callback is cleared after answering, so a late second answer is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFilePathCallbackArray != null) {
                        if (uri != null) {
                            mFilePathCallbackArray.onReceiveValue(new Uri[]{uri});
                        } else {
                            mFilePathCallbackArray.onReceiveValue(null);
                        }
                        mFilePathCallbackArray = null;
                    }
                } else {
                    if (mFilePathCallback != null) {
                        if (uri != null) {
                            mFilePathCallback.onReceiveValue(uri);
                        } else {
                            mFilePathCallback.onReceiveValue(null);
                        }
                        mFilePathCallback = null;
                    }
                }
            }

            /**
             * js prompt兼容事件 用于处理js调用java方法
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                boolean flag = false;
                Uri uri = Uri.parse(message);
                if ("js".equals(uri.getScheme())) {
                    if ("webview".equals(uri.getAuthority())) {
                        String function = uri.getQueryParameter("function");
                        String component = uri.getQueryParameter("component");
                        if ("dismiss".equals(function) && "SchemeController".equals(component)) {
                            String para = uri.getQueryParameter("para");
                            String backpara = "";
                            if (para != null) {
                                try {
                                    // getQueryParameter has already decoded once, so this is a
                                    // second decode. A decoding or JSON failure is only printed
                                    // and leaves backpara empty, and the close event is still
                                    // posted.
                                    para = URLDecoder.decode(para, "utf-8");
                                    JSONObject jsonObject = new JSONObject(para);
                                    backpara = jsonObject.getString("backpara");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CallbackModel appbackmodelscheme = new CallbackModel("close",callback, backpara);
                            ResponeEvent schemeAppBackEvent = new ResponeEvent(1);
                            schemeAppBackEvent.setEvent(appbackmodelscheme);
                            EventBus.getDefault().post(schemeAppBackEvent);
                            result.confirm("{}");
                            flag = true;
                        }else {
                            // failController with function=reload clears the failure flag and
                            // cache and reloads the URL last given to loadUrl. Any other function
                            // finishes the hosting activity.
                            if ("failController".equals(component)){
                                if ("reload".equals(function)){
                                    loadingfailed = false;
                                    webView.clearCache(true);
                                    webView.loadUrl(orinalUrl);
                                }else {
                                    context.finish();
                                }
                                result.confirm("{}");
                                flag = true;
                            }else {
                                // All other components go to JsRequestProcessor, and its returned
                                // JSON string becomes the prompt's return value in the page.
                                String ret_json = JsRequestProcessor.process(uri, context);
                                result.confirm(ret_json);
                                flag = true;
                            }
                        }
                    }
                }
                // Messages not claimed above get the superclass prompt handling.
                if (!flag) {
                    flag = super.onJsPrompt(view, url, message, defaultValue, result);
                }
                return flag;
            }

            // The JsResult is confirmed on dismiss rather than on the button, so the page's
            // alert() call returns whichever way the dialog closes.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                final AlertDialog dialog = DialogUtil.showDialog(UIUtils.getActivityFromContext(context), "提示", message, "确定", new DialogUtil.OnPositiveClickedListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        result.confirm();
                    }
                });
                return true;
            }

            // A non-cancelable dialog where the buttons settle the JsResult: Cancel makes
            // confirm() return false and OK makes it return true.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle("提示").setMessage(message)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.setCancelable(false);
                AlertDialog dialog = b.create();
                dialog.show();
                return true;
            }

            // Forwards each progress value (0 to 100) to the registered listener, if any.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (onPageLoadingProgressChangedListener != null)
                    onPageLoadingProgressChangedListener.onPageLoadingProgressChanged(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Notifies the listener with the WebView's current URL, not the requested one. The
            // superclass then delegates to the String overload below, so its payment and scheme
            // handling still apply on newer API levels.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (onPageOverLoadListener != null) {
                    onPageOverLoadListener.onPageOverLoad(view.getUrl());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            /**
             * description  每次打开一个新链接，都会调用
             *
             * @param url  新开页面的url
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The return value decides navigation: true means the WebView does not load the
                // URL itself.
                boolean inceptor=true;
                // Opened through an ACTION_VIEW intent. If no activity can start it, a toast is
                // shown and the method goes on; such URLs do not start with "http", so it still
                // returns true and the WebView does not load them.
                if (url.startsWith("weixin://wap/pay")) {
                    try {
                        Intent intent = new Intent();
                        inceptor=true;
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        return inceptor;
                    } catch (Exception e) {
                        Toast.makeText(context, "您没有安装微信客户端，无法完成支付", Toast.LENGTH_SHORT).show();
                    }
                }
                // For http(s) URLs or HTML forms, PayTask decides whether this is a payment page.
                // Its boolean becomes the return value, so false lets the WebView load normally.
                if (url.startsWith("http") || url.startsWith("https") || url.contains("<form"))
                {
                    final PayTask task = new PayTask(context);
                    // Any URL that matches neither branch, such as "tel:123", keeps inceptor true
                    // and is not loaded.
                    inceptor = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        final String backupUrl=url;
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The payment result comes back off the UI thread, hence the
                                    // runOnUiThread. Inside WebPayActivity the activity is told to
                                    // close; elsewhere the page follows the result.
                                    BaseActivity baseActivityFromContext = UIUtils.getBaseActivityFromContext(context);
                                    if(baseActivityFromContext instanceof WebPayActivity){
                                        ((WebPayActivity) baseActivityFromContext).shutDownByWeb();
                                    }else{
                                        // A non-empty return URL is loaded. With none, only result
                                        // code "4000" reloads the URL that was intercepted, kept
                                        // in backupUrl.
                                        final String returnUrl = result.getReturnUrl();
                                        if (!TextUtils.isEmpty(returnUrl)) {
                                            webView.loadUrl(returnUrl);
                                        }else{
                                            if ("4000".equals(result.getResultCode()))
                                                //在4000的情况下恢复本页面的url，继续请求数据，请后台根据状态做相应处理。
                                                webView.loadUrl(backupUrl);
                                        }

                                    }
                                }
                            });
                        }
                    });
                }
                return inceptor;
            }


            // Also runs after a failed load, which is why loadingfailed is checked below before
            // the page is revealed.
            public void onPageFinished(WebView view, String url) {
                if (onPageLoadFinishListener != null)
                    onPageLoadFinishListener.onPageLoadFinish();

                // Persists the session's cookies to storage once each page finishes, using the
                // older sync manager below API 21.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    CookieSyncManager.getInstance().sync();
                else CookieManager.getInstance().flush();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs synchronously here, because onPageFinished is on the UI thread and
                        // runOnUiThread then runs the action at once; the flags it sets are
                        // therefore already in place when the check further down runs.
                        if (!TextUtils.isEmpty(initJsMethod)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //4.4后可以直接拿到调用结果 .evaluateJavascript
                                webView.evaluateJavascript(initJsMethod, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });

                            } else {
                                webView.loadUrl("javascript:" + initJsMethod);
                            }
                        }

                        if (loadingView != null) {
                            // After controllFailView has set loadingfailed, the page is not
                            // revealed and the fail layout stays visible.
                            if (!loadingfailed) {
                                // 增加对开心版的欢迎画面最快显示时长的控制，据此实现平滑过渡。
                                if (context instanceof MainActivity && (Flavor.KXB.match() || Flavor.KXB_BETA.match())) {
                                    // Example: loadUrl at t=0 and finish at t=500 gives cost 500,
                                    // so loadFinish is posted 700 ms later, making the loading
                                    // view visible for 1200 ms in total. A finish at t=1500
                                    // reveals the page at once.
                                    long now = System.currentTimeMillis();
                                    long cost = now - firstLoadTime;
                                    if (!hideLoadingRequestSend && cost < LAUNCHER_PLAY_DURATION) {
                                        hideLoadingRequestSend = true;
                                        loadingViewFreed = false;
                                        // loadingViewFreed is cleared first so the hide check
                                        // after this runnable, and loadJsMethod, leave the loading
                                        // view up until this delayed call runs.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadFinish();
                                                loadingViewFreed = true;
                                            }
                                        }, LAUNCHER_PLAY_DURATION - cost);

                                        return;
                                    } else {
                                        // A later page finish on this path does not reveal the
                                        // page again once the first one has been handled.
                                        if (hideLoadingRequestSend) {
                                            return;
                                        }
                                    }
                                }

                                loadFinish();
                            }
                        }
                    }
                });

                // Hides only the loading view, not the fail layout, so after an error the loading
                // view disappears and the fail view stays visible.
                if (loadingView != null && loadingViewFreed) {
                    loadingView.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
                // Set false after every finish, including one after a load error.
                loadfailFlag = false;


            }


            // Any reported load error swaps the page for the fail layout through controllFailView.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError: " + description);
                controllFailView();

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "onReceivedError: " + error.toString());

                // On API 23+ the superclass forwards main-frame errors to the older overload
                // above, so they still reach controllFailView; subresource errors are only logged.
                super.onReceivedError(view, request, error);
            }

            /*
            https的认证拦截，证书由应用自带根证书签发时继续加载页面，否则取消加载*/
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Loading continues only when isIssuedByAppRoot accepts the certificate; for every
                // other SSL error the request is cancelled.
                Log.i("tag", error.toString());
                if (isIssuedByAppRoot(error)) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            // Opens an HttpsURLConnection for https URLs and sets up SSL on it. The returned
            // response is still the superclass default, so the WebView fetches the resource
            // itself.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    URL url1 = new URL(url);
                    if (url1.toString().toLowerCase().indexOf("https") == 0) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url1.openConnection();
                        try {
                            // An exception while reading the asset or building the socket factory
                            // is swallowed here and the connection keeps its defaults.
                            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new InputStream[]{BaseApplication.getInstance().getApplicationContext().getResources().getAssets().open("dwroot.crt")}, null, null);
                            httpsURLConnection.setSSLSocketFactory(sslParams.sSLSocketFactory);
                        } catch (Exception e) {

                        }
                        httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String s, SSLSession sslSession) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return super.shouldInterceptRequest(view, url);
            }

            // Same as the String overload, except that a failure to open the asset surfaces as
            // IOException and is caught by the outer handler.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    URL url1 = new URL(request.getUrl().toString());
                    if (url1.toString().toLowerCase().indexOf("https") == 0) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url1.openConnection();
                        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new InputStream[]{BaseApplication.getInstance().getApplicationContext().getResources().getAssets().open("dwroot.crt")}, null, null);
                        httpsURLConnection.setSSLSocketFactory(sslParams.sSLSocketFactory);
                        httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String s, SSLSession sslSession) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                            }
                        });

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        return WebViewConfigUtils.this;
    }

    /**
     * Accepts only an error whose primary cause is an untrusted issuer, with no host mismatch or
     * validity-date error. It then checks that the server certificate validates against the
     * certificate in the dwroot.crt asset alone.
     */
    private boolean isIssuedByAppRoot(SslError error) {
        if (error.getPrimaryError() != SslError.SSL_UNTRUSTED || error.hasError(SslError.SSL_IDMISMATCH)
                || error.hasError(SslError.SSL_EXPIRED) || error.hasError(SslError.SSL_NOTYETVALID)) {
            return false;
        }
        InputStream rootStream = null;
        try {
            // The DER bytes are read from the Bundle that SslCertificate.saveState produces, under
            // the "x509-certificate" key; a missing Bundle or entry means rejection.
            Bundle state = SslCertificate.saveState(error.getCertificate());
            byte[] encoded = state == null ? null : state.getByteArray("x509-certificate");
            if (encoded == null) {
                return false;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate serverCert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
            rootStream = BaseApplication.getInstance().getApplicationContext().getResources().getAssets().open("dwroot.crt");
            // An empty in-memory KeyStore holds the asset certificate as its only entry, so the
            // trust manager built from it trusts nothing else.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("root", factory.generateCertificate(rootStream));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // Only the server's own certificate is passed as the chain, and the auth type is its
            // key algorithm, e.g. "RSA". checkServerTrusted throws when validation fails; that is
            // caught below and the method returns false.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    ((X509TrustManager) tm).checkServerTrusted(new X509Certificate[]{serverCert}, serverCert.getPublicKey().getAlgorithm());
                    return true;
                }
            }
        } catch (Exception e) {
            Log.i("tag", e.toString());
        } finally {
            if (rootStream != null) {
                try {
                    rootStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no X509TrustManager is found or any step throws.
        return false;
    }

    /**
     * loadingView must have been set by setLoadingView, or the first line throws. This hides both
     * the loading view and the fail layout, shows the page, and posts FailBackControll "true" as
     * the counterpart of the "false" sent by controllFailView.
     */
    public void loadFinish() {
        loadingView.setVisibility(View.GONE);//隐藏等待页面
        linearLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);//webview 显示
        SharePreferncesManager.getInstance().saveString("webview", "VISIBLE");
        BackPressedModel model = new BackPressedModel("FailBackControll","true");
        //发送显示页面
        ResponeEvent showWebViewEvent = new ResponeEvent(1);
        showWebViewEvent.setEvent(model);
        EventBus.getDefault().post(showWebViewEvent);
        MainActivity.BackFlag = true;
    }

    /**
     * Returns the flag that initWebView resets to false.
     */
    public boolean isLoadFinshed() {
        return isLoadFinished;
    }

    /**
     * description 重载当前页面
     */
    public void reload() {
        // Does nothing before initWebView has supplied a WebView.
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * description 加载页面
     *
     * @param url 页面路径
     */
    public void loadUrl(String url) {
        // 用于对欢迎画面平滑过度的控制
        firstLoadTime = System.currentTimeMillis();
        // The time and URL are recorded before loading, so onPageFinished can time the load and
        // the reload prompt can return to this URL.
        orinalUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            AlertUtils.getInstance(context).showToast("请先初始化浏览器");
        }
//展示webview时显示statusBar

        BaseEvent baseEvent = new BaseEvent("statusBar");
        // The statusBar event is posted even when no WebView has been initialized and only the
        // toast was shown.
        ResponeEvent responeEvent = new ResponeEvent(1);
        responeEvent.setEvent(baseEvent);
        EventBus.getDefault().post(responeEvent);

    }

    /**
     * The argument is loaded as HTML markup with an about:blank base URL, not fetched as an
     * address.
     */
    public void loadBaseWithUrl(String url) {
        if (webView != null) {
            webView.loadDataWithBaseURL("about:blank", url, "text/html", "utf-8", "about:blank");

        } else {
            AlertUtils.getInstance(context).showToast("请先初始化浏览器");
        }

    }

    /**
     * description 返回上一页面
     *
     * @return true代表webview可以返回上一页面，false代表不行
     */
    public boolean goBack() {
        // Returns true only when the WebView had history and moved back one entry; otherwise the
        // caller handles the back press.
        boolean isBack = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            isBack = true;
        }
        return isBack;
    }

    /**
     * description 除清理本地化缓存外，还需要删除WebView自带的缓存文件
     */
    public void deepClearCache() {
        // webView and orinalUrl are passed as they are, and either may be null if initWebView or
        // loadUrl has not run yet.
        CacheManager.clearAppCache(webView, orinalUrl);
    }

    /**
     * description 清理缓存
     */
    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    /**
     * description 获取当前页面路径
     */
    public String getCurrentUrl() {
        // Returns null before initWebView, otherwise the URL the WebView currently reports.
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    /**
     * The WebView must have a parent ViewGroup. It is detached from the view hierarchy before
     * destroy(), which WebView requires, after its page is cleared and its history dropped.
     */
    public void destoryWebview(WebView mWebView) {
        mWebView.loadUrl(null);
        mWebView.clearHistory();
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
    }

    public interface OnPageLoadFinishListener {
        void onPageLoadFinish();
    }

    /**
     * Receives the WebView's current page URL from the WebResourceRequest variant of
     * shouldOverrideUrlLoading.
     */
    public interface OnPageOverLoadListener {
        void onPageOverLoad(String url);
    }

    public interface OnPageLoadingProgressChangedListener {
        void onPageLoadingProgressChanged(int process);
    }

    /**
     * Keeps the WebView's current measured width, which is 0 before the first layout pass, and
     * replaces its layout params with FrameLayout params of the given height.
     */
    public void changeScreenHeight(int height) {
        int ww = webView.getWidth();
        webView.setLayoutParams(new FrameLayout.LayoutParams(ww, height));
    }

    /**
     * Called for every load error. It optionally posts a fail-button image, then hides the page,
     * shows the fail layout, and marks the load as failed.
     */
    public void controllFailView() {

        //取图片
        String SD_ROOT = context.getFilesDir().getAbsolutePath();
        String jsonpath = SD_ROOT + "/" + "dwoa.txt";
        String imgLocalPath = SD_ROOT + "/" + "dwoa.png";
        File jsonFile = new File(jsonpath);
        File imgfile = new File(imgLocalPath);
        // The image step runs only when dwoa.txt exists in the app's files directory and the
        // package name contains "kxb"; the fail layout is shown either way.
        if (jsonFile.exists() && BaseApplication.getInstance().getPackageName().indexOf("kxb")!=-1) {
            String code = "";
            BufferedReader reader = null;
            try {

                // The file is read as one JSON object whose "code" string is then base64-decoded.
                // Line breaks are dropped while reading, and a read or parse error is only
                // printed.
                reader = new BufferedReader(new FileReader(jsonpath));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                JSONObject jsonObject = new JSONObject(buffer.toString());

                code = jsonObject.getString("code");


            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If base64 decoding throws, imgByte stays a zero-length array, BitmapFactory then
            // returns null, and the posted model carries a null bitmap.
            byte[] imgByte = new byte[0];
            try {
                imgByte = SecUtil.base64Decode(code);
                FileIOTool.writeBytesToFile(imgByte,imgfile);
            } catch (AppException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
            BitmapModel model = new BitmapModel("failButton",bitmap);
            ResponeEvent showWebViewEvent = new ResponeEvent(1);
            showWebViewEvent.setEvent(model);
            EventBus.getDefault().post(showWebViewEvent);
        }
        // INVISIBLE rather than GONE keeps the WebView's layout space while the fail layout is
        // shown.
        webView.setVisibility(View.INVISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, "onReceivedError: "+MainActivity.BackFlag );
        // Posts FailBackControll "false", the counterpart of the "true" posted by loadFinish.
        BackPressedModel model = new BackPressedModel("FailBackControll","false");
        ResponeEvent showFailEvent = new ResponeEvent(1);
        showFailEvent.setEvent(model);
        //通知首页不能关闭app
        EventBus.getDefault().post(showFailEvent);
        Log.d(TAG, "onReceivedError: "+MainActivity.BackFlag );
        SharePreferncesManager.getInstance().saveString("webview", "GONE");
        // Setting loadingfailed makes the onPageFinished that follows the error skip loadFinish,
        // so the fail layout stays up until the reload prompt clears it.
        loadingfailed = true;
        loadfailFlag = false;

    }
}
