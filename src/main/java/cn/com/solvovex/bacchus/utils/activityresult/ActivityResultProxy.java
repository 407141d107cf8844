package cn.com.solvovex.bacchus.utils.activityresult;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import cn.com.solvovex.bacchus.BaseActivity;

/**
 * 使用无UI的Fragment(宿主就是当前页面的Activity)代理了原有的startActivityForResult方法
 */
public class ActivityResultProxy
{
    private static final String TAG = "ActivityResultProxy";

    private BaseActivity context;
    private Intent intent;
    private ActivityResultProxyFragment proxyFragment;

    private ActivityResultProxy(BaseActivity activity)
    {
        this.context = activity;
        getAvoidOnResultFragment(activity);
        intent = new Intent();
    }

    /**
     * 创建 { ActivityResultProxy }.
     * @param context the context
     * @return the activity result request
     */
    public static ActivityResultProxy create(BaseActivity context) {
        return new ActivityResultProxy(context);
    }

    /**
     * 申请一个无界面Fragment来充当Activity跳转，保证了onActivityResult的调用
     * @param activity 宿主Activity
     */
    private void getAvoidOnResultFragment(BaseActivity activity)
    {
        proxyFragment = new ActivityResultProxyFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(proxyFragment, TAG).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * 设置 intent class.
     * @param targetClass target activity
     * @return ActivityResultProxy
     */
    public ActivityResultProxy target(Class<?> targetClass)
    {
        intent.setClass(context, targetClass);
        return this;
    }

    /**
     * 设置 intent data
     * @param targetClass PackageName.ClassName
     * @return ActivityResultProxy
     */
    public ActivityResultProxy target(String targetClass)
    {
        ComponentName c = new ComponentName(context, targetClass);
        intent.setComponent(c);
        return this;
    }

    /**
     * 设置 intent param
     * @param key   key
     * @param value value
     * @return ActivityResultProxy
     */
    public ActivityResultProxy param(String key, String value)
    {
        intent.putExtra(key, value);
        return this;
    }

    /**
     * 设置 intent param
     * @param key   key
     * @param value value
     * @return ActivityResultProxy
     */
    public ActivityResultProxy param(String key, int value)
    {
        intent.putExtra(key, value);
        return this;
    }

    /**
     * 设置 intent
     * @param intent intent
     * @return ActivityResultProxy
     */
    public ActivityResultProxy intent(Intent intent)
    {
        this.intent = intent;
        return this;
    }

    /**
     * start for result.
     * @param requestCode   requestCode
     * @param callback callback
     */
    public void startForResult(int requestCode, final ActivityResultCallback callback)
    {
        proxyFragment.callback(new ActivityResultCallback(){
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data){//重新创建fragment
                final android.support.v4.app.FragmentManager fragmentManager = context.getSupportFragmentManager();
                fragmentManager.beginTransaction().remove(proxyFragment).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                proxyFragment = new ActivityResultProxyFragment();
                if (callback != null) callback.onActivityResult(requestCode, resultCode, data);
            }
        }).requestCode(requestCode).startForResult(intent);
    }
}
