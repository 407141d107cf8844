/*
 * Shows one web page in its own screen, styled from a NewPageParamModel passed in the launching
 * Intent under "params". onCreate binds the views and builds the WebView helper around the failure
 * layout. initView then applies the title, colours and back icon and starts loading the URL. Back
 * moves through the page's history first; once the page has no history left, and on close or
 * shutDownByWeb, the activity returns RESULT_OK with the callback string and finishes.
 */
package cn.com.solvovex.bacchus.modules.newpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.com.solvovex.bacchus.modules.test.NewPageParamModel;
import cn.com.solvovex.bacchus.utils.webview.WebViewConfigUtils;
import cn.com.solvovex.bacchus.utils.webview.WingCallbackUtil;

public class NewPageActivity extends BaseActivity{
    @Bind(R.id.iv_back)
    ImageView backIv;
    @Bind(R.id.web_view)
    WebView webView;
    @Bind(R.id.tv_title)
    TextView titleTv;
    @Bind(R.id.layout_title_bar)
    FrameLayout toolbar;
    @Bind(R.id.load_fail)
    LinearLayout failLayout;
    @Bind(R.id.layout_back)
    LinearLayout backLayout;
    @Bind(R.id.tv_back)
    TextView backTv;
    @Bind(R.id.tv_close)
    TextView closeTv;
    @Bind(R.id.pb_loading)
    ProgressBar loadingPb;
    private WebViewConfigUtils configUtils;
    private NewPageParamModel model;
    private String url;
    private String title;
    private String callback;
    private String bgcolor;
    private String fontcolor;
    private String returnicon;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_page);
        ButterKnife.bind(this);
        // This must run after ButterKnife.bind, since failLayout is null until then, and initView
        // needs configUtils.
        configUtils = new WebViewConfigUtils(this, failLayout);
        initView();
    }

    @Override
    public void execCallback(String callback, String... params) {
        WingCallbackUtil.execCallback(webView, callback, params);
    }
    private void initView(){
        // The extra must be present, because every following line reads from model.
        model = getIntent().getParcelableExtra("params");
        url = model.getUrl();
        title = model.getTitle();
        callback = model.getCallback();
        bgcolor = model.getBgcolor();
        fontcolor = model.getFontColor();
        returnicon = model.getReturnicon();
        titleTv.setText(title);
        // Color.parseColor accepts strings such as "#RRGGBB" and throws on any other text, so both
        // colours must be in that form.
        toolbar.setBackgroundColor(Color.parseColor(bgcolor));
        titleTv.setTextColor(Color.parseColor(fontcolor));
        backTv.setTextColor(Color.parseColor(fontcolor));
        closeTv.setTextColor(Color.parseColor(fontcolor));

        // Only "1" selects the white arrow; any other value, including null, selects the gray one.
        if("1".equals(returnicon)){
            backIv.setImageResource(R.mipmap.icon_back_white);
        }else{
            backIv.setImageResource(R.mipmap.icon_back_gray);
        }

        configUtils.initWebView(webView)
                .setLoadingView(loadingPb)
                .loadUrl(url);
    }

    @OnClick(R.id.layout_back)
    public void onBackClick(){
        onBackPressed();
    }
    @OnClick(R.id.tv_close)
    public void onCloseClick(){
        setResult();
        finish();
    }

    @Override
    public void onBackPressed() {
        // When goBack reports false, the result is set and the screen closes; otherwise only the
        // web page moves back.
        if(!configUtils.goBack()) {
            setResult();
            finish();
        }
    }

    /**
     * Each closing method here calls this before finish, so the caller receives the callback
     * string with RESULT_OK.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("callback", callback);
        setResult(Activity.RESULT_OK, intent);
    }
    public void shutDownByWeb(){
        setResult();
        finish();
    }
}
