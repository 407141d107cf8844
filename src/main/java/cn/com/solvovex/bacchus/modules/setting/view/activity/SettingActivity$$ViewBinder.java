/*
 * Binds SettingActivity's URL input field, toolbar and finish button from the inflated layout into
 * its fields. Every view is required, so a layout lacking any of the three ids fails at bind time.
 * unbind sets all three fields back to null.
 */
package cn.com.solvovex.bacchus.modules.setting.view.activity;

import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;

 public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view= (View) finder.findRequiredView(source, R.id.et_initurl, "field 'etIniturl'");
      target.etIniturl= finder.castView(view, R.id.et_initurl, "field 'etIniturl'");
      view= (View) finder.findRequiredView(source, R.id.tl_custom, "field 'tlCustom'");
      target.tlCustom= finder.castView(view, R.id.tl_custom, "field 'tlCustom'");
      view= (View) finder.findRequiredView(source, R.id.btn_finish, "field 'btnFinish'");
      // Only the field is bound here; the activity attaches this button's click listener itself.
      target.btnFinish= finder.castView(view, R.id.btn_finish, "field 'btnFinish'");
    }

    @Override
    public void unbind(T target){
      target.etIniturl=null;
      target.tlCustom=null;
      target.btnFinish=null;
    }
  }
