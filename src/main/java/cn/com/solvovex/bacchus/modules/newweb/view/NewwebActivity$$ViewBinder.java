/*
 * Copies the activity's three views from the inflated layout into its fields on bind and nulls
 * those fields on unbind, so the activity can use them only between the two calls.
 */
package cn.com.solvovex.bacchus.modules.newweb.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;

public class NewwebActivity$$ViewBinder<T extends NewwebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when an id is absent, so all three ids must exist in the layout;
    // castView then returns the view as the field's type.
    view = finder.findRequiredView(source, R.id.newwv_loader, "field 'wvLoader'");
    target.wvLoader = finder.castView(view, R.id.newwv_loader, "field 'wvLoader'");
    view = finder.findRequiredView(source, R.id.exit_button1, "field 'exit_button'");
    target.exit_button = finder.castView(view, R.id.exit_button1, "field 'exit_button'");
    view = finder.findRequiredView(source, R.id.exit_alipay, "field 'exit_alipay'");
    target.exit_alipay = finder.castView(view, R.id.exit_alipay, "field 'exit_alipay'");
  }

  @Override
  public void unbind(T target) {
    target.wvLoader = null;
    target.exit_button = null;
    target.exit_alipay = null;
  }
}
