/*
 * Screen that shows a web payment page described by a WebPayModel from its intent. It styles the
 * title bar from the model, loads the URL into a WebView, and hands the model's callback name back
 * to the caller as an OK result. The back icon, taps on the title bar, the system back key and
 * shutDownByWeb each call setResult before finishing, so every one of these exits returns the
 * callback extra.
 */
package cn.com.solvovex.bacchus.modules.webpay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.test.WebPayModel;
import cn.com.solvovex.bacchus.utils.webview.WebViewConfigUtils;
import cn.com.solvovex.bacchus.utils.webview.WingCallbackUtil;

public class WebPayActivity extends BaseActivity {
    @Bind(R.id.iv_back)
    ImageView backIv;
    @Bind(R.id.tv_title)
    TextView titleTv;
    @Bind(R.id.web_view)
    WebView webView;
    @Bind(R.id.layout_title_bar)
    FrameLayout toolbar;
    @Bind(R.id.load_fail)
    LinearLayout failLayout;
    @Bind(R.id.pb_loading)
    ProgressBar loadingPb;
    private WebViewConfigUtils configUtils;
    private String url;
    private String title;
    private String bgcolor;
    private String fontcolor;
    private String callback;
    private String returnicon;
    private WebPayModel model;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);
        ButterKnife.bind(this);
        // WebViewConfigUtils gets the failure layout here and the loading bar in initView, so
        // ButterKnife binding must come first or both would be null.
        configUtils = new WebViewConfigUtils(this, failLayout);
        initView();
    }

    @Override
    public void execCallback(String callbackFun, String... params) {
        WingCallbackUtil.execCallback(webView, callbackFun, params);
    }

    private void initView() {
        // The intent must carry a WebPayModel under the key model; without it the getter calls
        // below throw NullPointerException.
        model = getIntent().getParcelableExtra("model");
        url = model.getUrl();
        title = model.getTitle();
        callback = model.getCallback();
        bgcolor = model.getBgcolor();
        fontcolor = model.getFontColor();
        returnicon = model.getReturnicon();
        titleTv.setText(title);
        // bgcolor and fontcolor must be strings Color.parseColor accepts, such as #RRGGBB, or it
        // throws IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(bgcolor));
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                finish();
            }
        });
        titleTv.setTextColor(Color.parseColor(fontcolor));
        // Only the exact string 1 selects the white back icon; any other value, null included,
        // gives the gray one.
        if ("1".equals(returnicon)) {
            backIv.setImageResource(R.mipmap.icon_back_white);
        } else {
            backIv.setImageResource(R.mipmap.icon_back_gray);
        }


        configUtils.initWebView(webView).setLoadingView(loadingPb).loadUrl(url);
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        setResult();
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }

    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("callback", callback);
        setResult(RESULT_OK, intent);
    }

    /**
     * webView关闭本页面
     */
    public void shutDownByWeb() {
        setResult();
        finish();
    }
}
