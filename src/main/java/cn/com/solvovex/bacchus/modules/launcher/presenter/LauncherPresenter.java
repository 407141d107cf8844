/*
 * Links the launcher view and the model. The constructor builds a LauncherModel with itself as the
 * callback, and init starts the model with an empty parameter map. initResult hands the outcome to
 * the view after a one-second delay on a Timer thread. Error code "0" calls onInitSuccess. Any
 * other code shows a retry/exit dialog under NYMPH, or calls the view's onError otherwise.
 */
package cn.com.solvovex.bacchus.modules.launcher.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import cn.com.solvovex.bacchus.modules.launcher.bean.InitParam;
import cn.com.solvovex.bacchus.modules.launcher.model.ILauncherModel;
import cn.com.solvovex.bacchus.modules.launcher.model.LauncherModel;
import cn.com.solvovex.bacchus.modules.launcher.view.ILauncherView;
import cn.com.solvovex.bacchus.utils.DialogUtil;
import cn.com.solvovex.bacchus.utils.Flavor;

import com.solvovex.framework.exception.AppException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 初始化控制器
 *
 */

public class LauncherPresenter implements ILauncherPresenter {

    private ILauncherView launcherView;
    private ILauncherModel launcherModel;

    public LauncherPresenter(ILauncherView launcherView) throws PackageManager.NameNotFoundException {
        //View初始化,Model初始化
        this.launcherView = launcherView;
        // The model reports back through initResult on this object.
        this.launcherModel=new LauncherModel(this);
    }

    @Override
    public void initResult(final InitParam initParam) {
        //通过计时器控制进入下一个Activity的延时
        final Timer timer = new Timer();
        // run executes on the Timer's own thread, not the UI thread, which is why the NYMPH dialog
        // goes through runOnUiThread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling after the single run lets the Timer's thread end; a new Timer is made
                // for each result.
                timer.cancel();
                //初始化成功执行View的onInitSuccess方法
                if("0".equals(initParam.getErrorcode())){
                    launcherView.onInitSuccess(initParam);
                }else{
                    if (Flavor.NYMPH.match()) {
                        ((Activity) launcherView).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showDialog((Activity) launcherView, "提示", initParam.getErrortext(), "重试", "退出", new DialogUtil.OnPositiveClickedListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry restarts the whole model run, which clears the
                                        // tried-server list first.
                                        init();
                                    }
                                }, new DialogUtil.OnNegativeClickedListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((Activity) launcherView).finish();
                                    }
                                });
                            }
                        });
                    } else {
                        try {
                            launcherView.onError(initParam.getErrortext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // One-second delay before acting on the result.
        timer.schedule(task, 1000);
    }

    @Override
    public void init() {
        // Empty map, so the model's POST request carries no form parameters.
        HashMap<String, String> param = new HashMap<>();
        launcherModel.init(param);
    }
}
