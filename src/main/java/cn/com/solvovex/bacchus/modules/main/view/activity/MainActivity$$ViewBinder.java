/*
 * Connects MainActivity's view fields to the views in its layout. bind looks up each view id in
 * source through the ButterKnife Finder, casts the view to the field's type and assigns it; unbind
 * sets the same eleven fields back to null. bind must run after the layout has been set, because
 * findRequiredView fails when an id is absent.
 */
package cn.com.solvovex.bacchus.modules.main.view.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.exception.RootLayout;

public class MainActivity$$ViewBinder<T extends cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each find is followed at once by the cast into
        // the target field.
        View view;
        // The description string names the field in the error raised when the id is missing or the
        // view has the wrong type.
        view = finder.findRequiredView(source, R.id.rl_container1, "field 'rlContainer'");
        target.rlContainer = finder.<RootLayout>castView(view, R.id.rl_container1, "field 'rlContainer'");
        view = finder.findRequiredView(source, R.id.tl_custom, "field 'tlCustom'");
        target.tlCustom = finder.<Toolbar>castView(view, R.id.tl_custom, "field 'tlCustom'");
        view = finder.findRequiredView(source, R.id.ll_toolbar, "field 'llToolbar'");
        target.llToolbar = finder.<LinearLayout>castView(view, R.id.ll_toolbar, "field 'llToolbar'");
        view = finder.findRequiredView(source, R.id.wv_loader, "field 'wvLoader'");
        target.wvLoader = finder.<WebView>castView(view, R.id.wv_loader, "field 'wvLoader'");
        view = finder.findRequiredView(source, R.id.rv_functions, "field 'rvFunctions'");
        target.rvFunctions = finder.<RecyclerView>castView(view, R.id.rv_functions, "field 'rvFunctions'");
        view = finder.findRequiredView(source, R.id.cl_settings, "field 'clSettings'");
        target.clSettings = finder.<CardView>castView(view, R.id.cl_settings, "field 'clSettings'");
        view = finder.findRequiredView(source, R.id.dl_left, "field 'dlLeft'");
        target.dlLeft = finder.<DrawerLayout>castView(view, R.id.dl_left, "field 'dlLeft'");
        view = finder.findRequiredView(source, R.id.exit_button, "field 'exit_button'");
        target.exit_button = finder.<Button>castView(view, R.id.exit_button, "field 'exit_button'");
        // relativeLayout holds the loading overlay and linearLayout holds the load-fail layout,
        // despite their generic field names.
        view = finder.findRequiredView(source, R.id.loading, "field 'relativeLayout'");
        target.relativeLayout = finder.<RelativeLayout>castView(view, R.id.loading, "field 'relativeLayout'");
        view = finder.findRequiredView(source, R.id.load_fail, "field 'linearLayout'");
        target.linearLayout = finder.<LinearLayout>castView(view, R.id.load_fail, "field 'linearLayout'");
        view = finder.findRequiredView(source, R.id.iv_bg, "field 'ivBg'");
        target.ivBg = finder.<ImageView>castView(view, R.id.iv_bg, "field 'ivBg'");
    }

    /**
     * Clears every field that bind assigned, so the activity stops referencing its views after
     * unbinding.
     */
    @Override
    public void unbind(T target) {
        target.rlContainer = null;
        target.tlCustom = null;
        target.llToolbar = null;
        target.wvLoader = null;
        target.rvFunctions = null;
        target.clSettings = null;
        target.dlLeft = null;
        target.exit_button = null;
        target.relativeLayout = null;
        target.linearLayout = null;
        target.ivBg = null;
    }
}
