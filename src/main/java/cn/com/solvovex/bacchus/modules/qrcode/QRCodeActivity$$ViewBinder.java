/*
 * Wires QRCodeActivity's image view, tip text and two buttons from the inflated layout into the
 * activity. bind must run before the activity touches those fields. unbind clears only the two
 * view fields and leaves the click listeners attached to their buttons.
 */
package cn.com.solvovex.bacchus.modules.qrcode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.solvovex.bacchus.R;

 public class QRCodeActivity$$ViewBinder<T extends QRCodeActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // Each description string names the member, so a missing id fails with a message that points
      // to the field or method needing it.
      view= (View) finder.findRequiredView(source, R.id.iv_main, "field 'mainIv'");
      target.mainIv= finder.castView(view, R.id.iv_main, "field 'mainIv'");
      view= (View) finder.findRequiredView(source, R.id.tv_tip, "field 'tipTv'");
      target.tipTv= finder.castView(view, R.id.tv_tip, "field 'tipTv'");
      view=finder.findRequiredView(source, R.id.btn_quit, "method 'onQuitClick'");
      // The debouncing listener filters out rapid repeated taps, so one burst of taps reaches the
      // target method once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0){
          target.onQuitClick();
        }
      });
      view=finder.findRequiredView(source, R.id.btn_return, "method 'onReturnClick'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0){
          target.onReturnClick();
        }
      });
    }

    @Override
    public void unbind(T target){
      target.mainIv=null;
      target.tipTv=null;
    }
  }
