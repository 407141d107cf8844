/*
 * Wires NewPageActivity's title bar, WebView, failure layout, progress bar and back/close controls
 * to views in its layout by id. It attaches click handlers so that the back layout calls
 * onBackClick and the close text calls onCloseClick. unbind nulls every field it set but leaves
 * those click listeners attached to their views.
 */
package cn.com.solvovex.bacchus.modules.newpage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.solvovex.bacchus.R;

public class NewPageActivity$$ViewBinder<T extends cn.com.solvovex.bacchus.modules.newpage.NewPageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field is looked up as a required view, so a missing id throws with the field name in
    // the message.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'backIv'");
    target.backIv = finder.castView(view, R.id.iv_back, "field 'backIv'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.tv_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.layout_title_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.layout_title_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.load_fail, "field 'failLayout'");
    target.failLayout = finder.castView(view, R.id.load_fail, "field 'failLayout'");
    // backLayout is both a field and a click target, so one lookup serves both, and the listener
    // goes on that same view instance.
    view = finder.findRequiredView(source, R.id.layout_back, "field 'backLayout' and method 'onBackClick'");
    target.backLayout = finder.castView(view, R.id.layout_back, "field 'backLayout'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not run
    // onBackClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
        }
    });
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.tv_back, "field 'backTv'");
    view = finder.findRequiredView(source, R.id.tv_close, "field 'closeTv' and method 'onCloseClick'");
    target.closeTv = finder.castView(view, R.id.tv_close, "field 'closeTv'");
    // Close uses the same debounced listener, so finish is not triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClick();
        }
    });
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'loadingPb'");
    target.loadingPb = finder.castView(view, R.id.pb_loading, "field 'loadingPb'");
  }

  @Override public void unbind(T target) {
    target.backIv = null;
    target.titleTv = null;
    target.webView = null;
    target.toolbar = null;
    target.failLayout = null;
    target.backLayout = null;
    target.backTv = null;
    target.closeTv = null;
    target.loadingPb = null;
  }
}
