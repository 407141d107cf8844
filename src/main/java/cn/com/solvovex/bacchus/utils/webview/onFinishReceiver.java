/*
 * A broadcast receiver tied to one BaseActivity. It finishes that activity on every broadcast it
 * receives, without looking at the intent's action or extras.
 */
package cn.com.solvovex.bacchus.utils.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.solvovex.bacchus.BaseActivity;

/**
 * 功能描述：结束Activity的接收器<br>
 */
public class onFinishReceiver extends BroadcastReceiver
{
    private BaseActivity activity;

    public onFinishReceiver(BaseActivity context)
    {
        activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.finish();
    }
}
