/*
 * Generated ButterKnife binder for UrlListActivity: bind looks up four required views by id in
 * source and casts each one into the matching activity field, and unbind sets the same four fields
 * back to null. findRequiredView fails when an id is missing from the layout, and the quoted field
 * name is what its error names.
 */
package cn.com.solvovex.bacchus.modules.URLlsit.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;

public class UrlListActivity$$ViewBinder<T extends UrlListActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.urltext, "field 'editText'");
    target.editText = finder.castView(view, R.id.urltext, "field 'editText'");
    view = finder.findRequiredView(source, R.id.urladd, "field 'urladd'");
    target.urladd = finder.castView(view, R.id.urladd, "field 'urladd'");
    view = finder.findRequiredView(source, R.id.urllist, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.urllist, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.tv_clear, "field 'clear'");
    target.clear = finder.castView(view, R.id.tv_clear, "field 'clear'");
  }

  /**
   * Dropping the references lets the views be collected once the activity has unbound.
   */
  @Override public void unbind(T target) {
    target.editText = null;
    target.urladd = null;
    target.recyclerView = null;
    target.clear = null;
  }
}
