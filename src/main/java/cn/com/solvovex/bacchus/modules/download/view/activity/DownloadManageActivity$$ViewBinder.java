/*
 * Fills the four view fields of DownloadManageActivity from its layout by id, and clears them
 * again. bind runs when the activity calls ButterKnife.bind, so setContentView must come first or
 * the lookups find nothing; unbind nulls each field so the views are no longer held.
 */
package cn.com.solvovex.bacchus.modules.download.view.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;

public class DownloadManageActivity$$ViewBinder<T extends DownloadManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if the id is absent, so each of
    // the four ids must exist in the layout; castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.tl_custom, "field 'tlCustom'");
    target.tlCustom = finder.castView(view, R.id.tl_custom, "field 'tlCustom'");
    view = finder.findRequiredView(source, R.id.tv_nodata, "field 'tvNodata'");
    target.tvNodata = finder.castView(view, R.id.tv_nodata, "field 'tvNodata'");
    view = finder.findRequiredView(source, R.id.rl_nodata, "field 'rlNodata'");
    target.rlNodata = finder.castView(view, R.id.rl_nodata, "field 'rlNodata'");
    view = finder.findRequiredView(source, R.id.tv_clear, "field 'tvClear'");
    target.tvClear = finder.castView(view, R.id.tv_clear, "field 'tvClear'");
  }

  @Override
  public void unbind(T target) {
    target.tlCustom = null;
    target.tvNodata = null;
    target.rlNodata = null;
    target.tvClear = null;
  }
}
