/*
 * Launcher screen that starts initialization and then leads to MainActivity or to an app update.
 * onCreate builds the presenter and calls init. The presenter later calls onInitSuccess or
 * onError. On success, the app name and init URL are saved, and updateflag picks between going
 * straight on, a forced update dialog and an optional one. update downloads the package, shows
 * progress, opens the system installer when done, and reopens the matching dialog on failure.
 */
package cn.com.solvovex.bacchus.modules.launcher.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.exception.RootLayout;
import cn.com.solvovex.bacchus.modules.launcher.bean.InitParam;
import cn.com.solvovex.bacchus.modules.launcher.presenter.ILauncherPresenter;
import cn.com.solvovex.bacchus.modules.launcher.presenter.LauncherPresenter;
import cn.com.solvovex.bacchus.modules.launcher.view.ILauncherView;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.utils.AlertUtils;
import cn.com.solvovex.bacchus.utils.downloader.DownloadCallback;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRecord;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRequest;
import cn.com.solvovex.bacchus.utils.downloader.DownloadUtil;
import cn.com.solvovex.bacchus.utils.sp_manager.SP2BeanUtils;

import java.io.File;

/**
 * 初始化Activity
 *
 */

public class LauncherActivity extends BaseActivity implements ILauncherView {

    private ILauncherPresenter launcherPresenter;
    private String TAG = "LauncherActivity";
    @Bind(R.id.rl_container)
    RootLayout rlContainer;
    /**
     * Set once a download starts, so onDestroy knows whether download records need clearing.
     */
    private boolean needUpate=false;
    /**
     * Remembers which dialog to show again after a failed download.
     */
    private boolean forceUpdate=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        ButterKnife.bind(this);
        needUpate=false;
        try {
            launcherPresenter = new LauncherPresenter(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Hides the error view before init.
        rlContainer.hideErrorLayout();
        launcherPresenter.init();
    }

    @Override
    public void execCallback(String callback, String... params) {

    }

    /**
     * The message is not shown; MainActivity gets the extra errorRequest = "true" instead.
     */
    @Override
    public void onError(String message) {
        //启动MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("errorRequest", "true");
        startActivity(intent);
        //关闭Activity
        finish();

    }

    @Override
    public void onInitSuccess(InitParam initParam) {
        // Reached from the presenter's Timer thread, not the UI thread.
        Log.d(TAG, "onInitSuccess: " + initParam.toString());
        //初始化成功,保存init数据
        SP2BeanUtils.saveAppName(initParam.getName());
        // Under NYMPH this saves appurl, because of InitParam's flavor-dependent getter.
        SP2BeanUtils.saveInitUrl(initParam.getIniturl());
        //无需更新则启动MainActivity,否则提示更新
        if (initParam.getUpdateflag().equals("NA")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            //关闭Activity
            finish();
        } else if (initParam.getUpdateflag().equals("FORCE")) {
            forceUpdate = true;
            // Under NYMPH the download URL comes from updateurl.
            String downloadUrl = initParam.getUpdateappurl();
            showForceUpdateDialog(downloadUrl);
        } else {
            String downloadUrl = initParam.getUpdateappurl();
            showUpdataDialog(downloadUrl);
        }
    }

    /**
     * Confirm starts the download. Cancel goes on to MainActivity and closes the launcher.
     */
    private void showUpdataDialog(final String url) {
        AlertUtils.getInstance(this).showAlertDialog("升级提示",
                "发现新版，是否升级",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        update(url);
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                        startActivity(intent);
                        //关闭Activity
                        finish();
                    }
                }
        );
    }

    /**
     * Has only a positive button, so the user has no dialog option to skip the update.
     * runOnUiThread lets it be called from the Timer thread or from download callbacks.
     */
    private void showForceUpdateDialog(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
                builder.setTitle("升级提示");
                builder.setMessage("发现新版，请升级");
                builder.setPositiveButton("立即升级",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                update(url);
                            }
                        });
                builder.setIcon(R.mipmap.ic_launcher);
                builder.show();
            }
        });

    }

    /**
     * Reopens whichever dialog led to the failed download, so a forced update stays forced on
     * retry.
     */
    private void showRetryDialog(String url) {
        if (forceUpdate) {
            showForceUpdateDialog(url);
        } else {
            showUpdataDialog(url);
        }
    }

    /**
     * Order matters: DownloadUtil is initialized before enqueueing, and the progress dialog exists
     * before the listener whose callbacks update it.
     */
    private void update(final String url) {
        try {
            //下载安装包并显示进度
            needUpate=true;
            DownloadUtil.get().init(this);
            DownloadRequest request = DownloadRequest.newBuilder()
                    .downloadUrl(url)
                    .downloadName("bacchuss" + ".apk")
                    .build();
            DownloadUtil.get().enqueue(request);
            final ProgressDialog d = AlertUtils.getInstance(this).showProgressDialog("升级中...", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            DownloadUtil.get().registerListener(LauncherActivity.this, new DownloadCallback() {

                @Override
                public void onProgress(DownloadRecord downloadRecord) {
                    // Adds only the difference, so the bar lands on the record's progress.
                    // Example: bar at 30, record at 45, increment 15.
                    d.incrementProgressBy(downloadRecord.getProgress() - d.getProgress());
                }

                @Override
                public void onNewTaskAdd(DownloadRecord downloadRecord) {
                    Log.d(TAG, "onNewTaskAdd: ");
                }

                @Override
                public void onFailed(DownloadRecord downloadRecord, String s) {
                    Log.d(TAG, "onFailed: ");
                    d.dismiss();
                    // Destroying the downloader means a retry goes through init again in update.
                    DownloadUtil.get().destroy();
                    showRetryDialog(url);
                }

                @Override
                public void onStart(DownloadRecord downloadRecord) {
                    Log.d(TAG, "onStart: ");
                }

                @Override
                public void onFinish(DownloadRecord downloadRecord) {
                    Log.d(TAG, "onFinish: ");
                    d.dismiss();
                    String apkPath = downloadRecord.getFilePath();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the installer start as its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A file Uri with the APK MIME type asks the system to open the package
                    // installer.
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                }

                @Override
                public void onPaused(DownloadRecord downloadRecord) {
                    Log.d(TAG, "onPaused: ");
                }

                @Override
                public void onReEnqueue(DownloadRecord downloadRecord) {
                    Log.d(TAG, "onReEnqueue: ");
                }

                @Override
                public void onResume(DownloadRecord downloadRecord) {
                    Log.d(TAG, "onResume: ");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            showRetryDialog(url);
        }
    }
    @Override
    protected void onDestroy() {
        // Download cleanup runs only when update was reached, since DownloadUtil is initialized
        // only there.
        if(needUpate){
            DownloadUtil.get().clearAllRecords();
            DownloadUtil.get().destroy();
        }
        super.onDestroy();
    }
}
