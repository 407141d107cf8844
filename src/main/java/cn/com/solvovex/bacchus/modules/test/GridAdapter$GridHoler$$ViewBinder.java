/*
 * Binds the single text view of a GridAdapter row holder. The id must exist in the row layout, and
 * unbind sets the field back to null.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;

 public class GridAdapter$GridHoler$$ViewBinder<T extends GridAdapter.GridHoler> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view= (View) finder.findRequiredView(source, R.id.tv_item_grid, "field 'tvItemGrid'");
      target.tvItemGrid= finder.castView(view, R.id.tv_item_grid, "field 'tvItemGrid'");
    }

    @Override
    public void unbind(T target){
      target.tvItemGrid=null;
    }
  }
