/*
 * Binds the views of WebPayActivity's layout to its fields. bind looks up each id in source, casts
 * it to the field type and assigns it, and unbind clears the same six fields. bind must run after
 * the layout is set, because a missing id makes findRequiredView throw.
 */
package cn.com.solvovex.bacchus.modules.webpay;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.solvovex.bacchus.R;

public class WebPayActivity$$ViewBinder<T extends WebPayActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'backIv' and method 'onBackClick'");
    target.backIv = finder.castView(view, R.id.iv_back, "field 'backIv'");
    // Back icon clicks reach onBackClick through a debouncing listener, which drops a second click
    // arriving in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.tv_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.layout_title_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.layout_title_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.load_fail, "field 'failLayout'");
    target.failLayout = finder.castView(view, R.id.load_fail, "field 'failLayout'");
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'loadingPb'");
    target.loadingPb = finder.castView(view, R.id.pb_loading, "field 'loadingPb'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener stays set on the view.
    target.backIv = null;
    target.titleTv = null;
    target.webView = null;
    target.toolbar = null;
    target.failLayout = null;
    target.loadingPb = null;
  }
}
