/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper layers through getBaseContext
 * until one is an Activity; reaching a context that is not a wrapper, null included, ends the
 * search with null. getBaseActivityFromContext then narrows that result to BaseActivity.
 */
package cn.com.solvovex.bacchus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import cn.com.solvovex.bacchus.BaseActivity;

/**
 * 界面工具
 */
public class UIUtils {

    /**
     * 取Context所属的Activity, 没有时为null
     */
    public static Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 取Context所属的BaseActivity, 没有时为null
     */
    public static BaseActivity getBaseActivityFromContext(Context context) {
        Activity activity = getActivityFromContext(context);
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }
}
