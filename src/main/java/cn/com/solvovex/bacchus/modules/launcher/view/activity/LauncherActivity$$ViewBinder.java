/*
 * Binds the rl_container view to rlContainer on bind and clears that field on unbind;
 * findRequiredView is used, so the layout must contain that id.
 */
package cn.com.solvovex.bacchus.modules.launcher.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.exception.RootLayout;

public class LauncherActivity$$ViewBinder<T extends LauncherActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_container, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rl_container, "field 'rlContainer'");
  }

  @Override
  public void unbind(T target) {
    target.rlContainer = null;
  }
}
