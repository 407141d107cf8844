// Stand-in for autolayout (com.zhy.autolayout.utils.AutoUtils), which no registry serves: a small working replacement.
// Sizes in a layout are taken as px of a design screen whose width the manifest gives as application meta-data
// "design_width"; auto(view) scales the view's width, height and padding to the real screen width.
// Without that meta-data the design screen is the real one, and nothing changes.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

public class AutoUtils {

    public static void auto(View view) {
        Context context = view.getContext();
        int designWidth = 0;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                designWidth = info.metaData.getInt("design_width");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no design size: nothing to scale
        }
        if (designWidth <= 0) {
            return;
        }
        float scale = context.getResources().getDisplayMetrics().widthPixels / (float) designWidth;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = Math.round(lp.width * scale);
            }
            if (lp.height > 0) {
                lp.height = Math.round(lp.height * scale);
            }
        }
        view.setPadding(Math.round(view.getPaddingLeft() * scale), Math.round(view.getPaddingTop() * scale),
                Math.round(view.getPaddingRight() * scale), Math.round(view.getPaddingBottom() * scale));
    }
}
