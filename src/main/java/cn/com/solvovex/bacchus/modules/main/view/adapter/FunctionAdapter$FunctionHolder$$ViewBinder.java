/*
 * Binds FunctionHolder's logo image and name text fields to views found by id in the row layout,
 * and nulls both in unbind. A missing id or a view of the wrong type throws, and the message names
 * the field.
 */
package cn.com.solvovex.bacchus.modules.main.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;

public class FunctionAdapter$FunctionHolder$$ViewBinder<T extends cn.com.solvovex.bacchus.modules.main.view.adapter.FunctionAdapter.FunctionHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'ivLogo'");
    target.ivLogo = finder.castView(view, R.id.iv_logo, "field 'ivLogo'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
  }

  @Override public void unbind(T target) {
    target.ivLogo = null;
    target.tvName = null;
  }
}
