/*
 * Shows a web page given by the launching intent's "url" extra, lets that page call into the app
 * through a prompt-based bridge and a JavaScript interface, and returns results to MainActivity.
 * Button and page state is driven by ResponeEvents on EventBus, several of which this class posts
 * to itself. A main-frame load error loads a local error page and shows a fail button. In "isAli"
 * mode, a later normal page load swaps the fail button back for the cancel button. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so events only reach it while
 * it is alive.
 */
package cn.com.solvovex.bacchus.modules.newweb.view;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseEvent;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.JsRequestProcessor;
import cn.com.solvovex.bacchus.modules.js2androidcontroller.WebPayController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.test.CallbackModel;
import cn.com.solvovex.bacchus.modules.test.TestJsInterface;
import cn.com.solvovex.bacchus.modules.test.commonModel;
import cn.com.solvovex.bacchus.utils.DialogUtil;
import cn.com.solvovex.bacchus.utils.webview.WingCallbackUtil;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewwebActivity extends BaseActivity {

    @Bind(R.id.newwv_loader)
    WebView wvLoader;
    @Bind(R.id.exit_button1)
    Button exit_button;
    @Bind(R.id.exit_alipay)
    Button exit_alipay;
    /**
     * Start URL from the intent; its host is also what isTrustedOrigin compares pages against.
     */
    private String loadurl;
    /**
     * Callback name sent back to MainActivity on close or back; the next two are sent with the
     * cancel and fail events.
     */
    String callback;
    String callbackCancel;
    String callbackFailed;
    /**
     * Only the exact string "true" shows the cancel button and enables the GONE event after page
     * loads.
     */
    String isAli;
    /**
     * Local error page loaded on main-frame failures; pages at this URL always pass
     * isTrustedOrigin.
     */
    private final String failurl="file:///android_asset/error.html";
    private String TAG = NewwebActivity.class.getSimpleName();
    /**
     * URL of the last failed main-frame request, reloaded when the error page asks for it; null
     * until an error occurs.
     */
    private String lasturl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newweb);

        ButterKnife.bind(this);
        exit_button.setVisibility(View.GONE);
        Intent intent=getIntent();
        // Registered before initWebView starts loading, so events posted by the WebView callbacks
        // are received.
        EventBus.getDefault().register(this);
        loadurl=intent.getStringExtra("url");
        callback = intent.getStringExtra("callback");
        callbackCancel = intent.getStringExtra("callbackcancel");
        callbackFailed = intent.getStringExtra("callbackfailed");
        isAli=intent.getStringExtra("isAli");
        exit_alipay.setVisibility(View.GONE);
        exit_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel posts webCancel carrying the intent's cancel callback, then closes
                // without going through MainActivity.
                CallbackModel callbackModel = new CallbackModel("webCancel", callbackCancel, "");
                ResponeEvent responeEvent = new ResponeEvent(1);
                responeEvent.setEvent(callbackModel);
                EventBus.getDefault().post(responeEvent);
                finish();
            }
        });
        if ("true".equals(isAli)){
            exit_alipay.setVisibility(View.VISIBLE);
        }
        wvLoader.setVisibility(View.VISIBLE);
        // Must run after loadurl is read, because initWebView loads it immediately.
        initWebView();
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEvent(ResponeEvent responseEvent) {
        if (TextUtils.isEmpty(responseEvent.getErrorMsg())) {
            switch (responseEvent.getEvent().getEventId()) {
                case "OnWxPayResult":
                    WebPayController.unregisterWx(this);
                    // If setWxPayCallback was never called, the page receives the text null as the
                    // callback name.
                    loadJsMethod(wxPayCallback);
                    break;
                case "failButton1":
                    // Posted by onReceivedError; a new click listener replaces the old one on each
                    // error.
                    exit_button.setVisibility(View.VISIBLE);
                    exit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallbackModel callbackModel=new CallbackModel("webFail",callbackFailed,"");
                            ResponeEvent responeEvent=new ResponeEvent(1);
                            responeEvent.setEvent(callbackModel);
                            EventBus.getDefault().post(responeEvent);
                            finish();
                        }
                    });
                    break;
                case "close":
                    // The cast assumes whoever posts "close" attaches a CallbackModel.
                    CallbackModel callbackModel = (CallbackModel) responseEvent.getEvent();
                    String backpara = callbackModel.getPara();
                    callBackToMainActivityAndFinish(backpara);
                    break;
                //失败页 reload后执行的
                case "GONE":
                    // Posted by onPageFinished only in isAli mode and only off the error page,
                    // undoing what onReceivedError hid.
                    exit_button.setVisibility(View.GONE);
                    exit_alipay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also clears disk-cached files, so the next visit loads fresh content.
        wvLoader.clearCache(true);
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        String useragent = wvLoader.getSettings().getUserAgentString();
        String agentName = "dip";
        wvLoader.getSettings().setJavaScriptEnabled(true);
        wvLoader.getSettings().setUserAgentString(useragent + " Bacchus/" + agentName);
        WebSettings webSettings = wvLoader.getSettings();
        wvLoader.getSettings().setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // File pages, including the error page, may not read other files or cross-origin content.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        wvLoader.loadUrl(loadurl);
        // Exposes TestJsInterface to page scripts under the name Bacchus.
        wvLoader.addJavascriptInterface(new TestJsInterface(this), "Bacchus");

        wvLoader.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                boolean hasVal = true;
                Uri luri = Uri.parse(message);
                if ("js".equals(luri.getScheme()) && "webview".equals(luri.getAuthority()) && isTrustedOrigin(url)) {
                    String function = luri.getQueryParameter("function");
                    if ("failController".equals(luri.getQueryParameter("component"))) {
                        if ("reload".equals(function)) {
                            // The reload is posted to the UI thread, where WebView calls must run.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wvLoader.loadUrl(lasturl);
                                }
                            });
                        } else {
                            finish();
                        }
                        result.confirm("{}");
                    } else {
                        // Any other component is delegated to JsRequestProcessor; its JSON string
                        // becomes the value returned by the page's prompt() call.
                        String ret_json = JsRequestProcessor.process(luri, NewwebActivity.this);
                        result.confirm(ret_json);
                    }
                } else {
                    hasVal = super.onJsPrompt(view, url, message, defaultValue, result);
                }
                return hasVal;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog dialog = DialogUtil.showDialog(NewwebActivity.this, "提示", message, "确定", new DialogUtil.OnPositiveClickedListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                return true;
            }
        });
        wvLoader.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Compares the WebView's current URL, not the callback argument, to tell the error
                // page from a real page.
                if (!failurl.equals(wvLoader.getUrl())) {
                    if ("true".equals(isAli)){
                        BaseEvent baseEvent = new BaseEvent("GONE");
                        ResponeEvent responeEvent = new ResponeEvent(1);
                        responeEvent.setEvent(baseEvent);
                        EventBus.getDefault().post(responeEvent);
                    }
                }
            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                exit_alipay.setVisibility(View.GONE);
                lasturl = request.getUrl().toString();
                commonModel commonModel = new commonModel("failButton1");
                ResponeEvent responeEvent = new ResponeEvent(1);
                responeEvent.setEvent(commonModel);
                EventBus.getDefault().post(responeEvent);
                if (!failurl.equals(wvLoader.getUrl())) {
                    wvLoader.loadUrl(failurl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret;
                if (url.startsWith("http") || url.startsWith("https")) {
                    PayTask task = new PayTask(NewwebActivity.this);
                    ret = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        final String backupUrl = url;
                        @Override
                        public void onPayResult(H5PayResultModel result) {
                            NewwebActivity.this.onBackPressed();
                        }
                    });
                } else {
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * Accepts the error page, or an http/https page whose host equals loadurl's host ignoring
     * case. A page on the same host but over http instead of https still passes, and ports and
     * paths are not compared. It returns false if either URL is null.
     */
    private boolean isTrustedOrigin(String pageUrl) {
        if (failurl.equals(pageUrl)) {
            return true;
        }
        if (pageUrl == null || loadurl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        String host = page.getHost();
        String scheme = page.getScheme();
        return host != null && host.equalsIgnoreCase(Uri.parse(loadurl).getHost())
                && ("http".equals(scheme) || "https".equals(scheme));
    }

    private static final int BANK_ACTION = WebPayController.REQUEST_OPEN_WEB_PAY;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BANK_ACTION:
                if (data != null) {
                    String bankPayCallback = data.getStringExtra("callback");
                    loadJsMethod(bankPayCallback);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void execCallback(String callback, String... params) {
        // Runs a named page callback with parameters in this activity's WebView.
        WingCallbackUtil.execCallback(wvLoader, callback, params);
    }

    /**
     * Calls the page's AppUtil.doCallbackAction with the name as one quoted string. For example,
     * a'b becomes doCallbackAction('a\'b'), and null becomes the literal text null inside the
     * quotes.
     */
    public void loadJsMethod(String jsMethod) {
        // escape the value so it stays inside the single-quoted JS string literal
        String escaped = jsMethod == null ? null : jsMethod.replace("\\", "\\\\").replace("'", "\\'");
        wvLoader.loadUrl("javascript:AppUtil.doCallbackAction('" + escaped + "')");
    }

    /**
     * Callback name stored by setWxPayCallback and handed to the page when OnWxPayResult arrives.
     */
    String wxPayCallback;

    public void setWxPayCallback(String wxPayCallback) {
        this.wxPayCallback = wxPayCallback;
    }

    /**
     * Same path as the "close" event: return para to MainActivity and finish.
     */
    public void shutDownByWeb(String para) {
        callBackToMainActivityAndFinish(para);
    }

    private void callBackToMainActivityAndFinish(String backpara) {
        // Starts MainActivity with the intent's callback name as AppbackMethod and backpara as
        // AppbackPara, then finishes this activity.
        Intent intentback = new Intent(NewwebActivity.this, MainActivity.class);
        intentback.putExtra("AppbackMethod", callback);
        intentback.putExtra("AppbackPara", backpara);
        startActivity(intentback);
        finish();
    }

    @Override
    public void onBackPressed() {
        callBackToMainActivityAndFinish("");
    }
}
