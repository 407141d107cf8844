// Stand-in for autolayout (com.zhy.autolayout.utils.ScreenUtils), which no registry serves: a small working replacement.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /** The height of the status bar in px (the system's status_bar_height), 0 if it has none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
