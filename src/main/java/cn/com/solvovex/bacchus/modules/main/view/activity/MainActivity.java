/*
 * Hosts the app's main WebView shell. onCreate shows a loading overlay and an optional
 * time-limited background, registers for EventBus events and asks a launcher presenter for init
 * parameters. The presenter answers through onInitSuccess or onError. Success may pass through an
 * optional or forced update dialog before readyToInit builds the toolbar, drawer and WebView and
 * loads the init URL; failure shows the fail layout, whose reload button either reloads the page
 * or reruns init depending on reloadConfig. The page then reaches native code through the JS
 * interface and EventBus ResponeEvents, which handlerEvent dispatches by event id and answers by
 * evaluating JavaScript callbacks through webViewConfigUtils. webViewConfigUtils and
 * functionClickPresenter are assigned only in readyToInit, so code that uses them assumes init has
 * succeeded.
 */
package cn.com.solvovex.bacchus.modules.main.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.exception.RootLayout;
import cn.com.solvovex.bacchus.modules.handler_event.EventHandler;
import cn.com.solvovex.bacchus.modules.js2androidcontroller.ImageController;
import cn.com.solvovex.bacchus.modules.js2androidcontroller.NavigationController;
import cn.com.solvovex.bacchus.modules.js2androidcontroller.PreviewPdfController;
import cn.com.solvovex.bacchus.modules.js2androidcontroller.QRCodeController;
import cn.com.solvovex.bacchus.modules.js2androidcontroller.WebPayController;
import cn.com.solvovex.bacchus.modules.launcher.bean.InitParam;
import cn.com.solvovex.bacchus.modules.launcher.presenter.ILauncherPresenter;
import cn.com.solvovex.bacchus.modules.launcher.presenter.LauncherPresenter;
import cn.com.solvovex.bacchus.modules.launcher.view.ILauncherView;
import cn.com.solvovex.bacchus.modules.main.bean.Function;
import cn.com.solvovex.bacchus.modules.main.interfaces.HideToolBarListener;
import cn.com.solvovex.bacchus.modules.main.presenter.FunctionClickPresenter;
import cn.com.solvovex.bacchus.modules.main.view.adapter.FunctionAdapter;
import cn.com.solvovex.bacchus.modules.newweb.view.NewwebActivity;
import cn.com.solvovex.bacchus.modules.setting.view.activity.SettingActivity;
import cn.com.solvovex.bacchus.modules.test.AliFaceModel;
import cn.com.solvovex.bacchus.modules.test.AlibackModel;
import cn.com.solvovex.bacchus.modules.test.AlipayModel;
import cn.com.solvovex.bacchus.modules.test.BackPressedModel;
import cn.com.solvovex.bacchus.modules.test.BitmapModel;
import cn.com.solvovex.bacchus.modules.test.FailTransferModel;
import cn.com.solvovex.bacchus.modules.test.LocationModel;
import cn.com.solvovex.bacchus.modules.test.MLocationModel;
import cn.com.solvovex.bacchus.modules.test.NavigationModel;
import cn.com.solvovex.bacchus.modules.test.PDFModel;
import cn.com.solvovex.bacchus.modules.test.PhotoModel;
import cn.com.solvovex.bacchus.modules.test.RedirectModel;
import cn.com.solvovex.bacchus.modules.test.RedirectPageModel;
import cn.com.solvovex.bacchus.modules.test.CallbackModel;
import cn.com.solvovex.bacchus.modules.test.ScanModel;
import cn.com.solvovex.bacchus.modules.test.StatusBarModel;
import cn.com.solvovex.bacchus.modules.test.TestJsInterface;
import cn.com.solvovex.bacchus.utils.AlertUtils;
import cn.com.solvovex.bacchus.utils.DialogUtil;
import cn.com.solvovex.bacchus.utils.Flavor;
import cn.com.solvovex.bacchus.utils.GPSUtils;
import cn.com.solvovex.bacchus.utils.LocationUtil;
import cn.com.solvovex.bacchus.utils.LogUtils;
import cn.com.solvovex.bacchus.utils.MapUtils;
import cn.com.solvovex.bacchus.utils.NetUtil;
import cn.com.solvovex.bacchus.utils.SoftHideKeyBoardUtil;
import cn.com.solvovex.bacchus.utils.ThirdPartAppUtils;
import cn.com.solvovex.bacchus.utils.activityresult.ActivityResultCallback;
import cn.com.solvovex.bacchus.utils.activityresult.ActivityResultProxy;
import cn.com.solvovex.bacchus.utils.downloader.DownloadCallback;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRecord;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRequest;
import cn.com.solvovex.bacchus.utils.downloader.DownloadUtil;
import cn.com.solvovex.bacchus.utils.sp_manager.SP2BeanUtils;
import cn.com.solvovex.bacchus.utils.sp_manager.SharePreferncesManager;
import cn.com.solvovex.bacchus.utils.webview.WebViewConfigUtils;
import cn.com.solvovex.bacchus.utils.webview.WingCallbackUtil;

import com.alipay.sdk.app.EnvUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.FileIOTool;
import com.solvovex.framework.util.SecUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.autolayout.utils.ScreenUtils;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, TestJsInterface.OnTestJsInterface, FunctionAdapter.OnFunctionClickListener, FunctionClickPresenter.OnHideDrawerListener, HideToolBarListener, ILauncherView {

    /**
     * Static, so every instance shares it. The FailBackControll event sets it, and onBackPressed
     * forwards back presses to the page only while it is true.
     */
    public static boolean BackFlag = true;

    /**
     * Created in initWebView, so it stays null until the init parameters arrive and readyToInit
     * runs; lifecycle methods therefore check it before use.
     */
    private WebViewConfigUtils webViewConfigUtils;
    /**
     * Loading overlay, shown at startup and hidden whenever the fail layout is shown.
     */
    @Bind(R.id.loading)
    RelativeLayout relativeLayout;
    /**
     * Fail layout holding the reload and exit buttons; it is also handed to WebViewConfigUtils.
     */
    @Bind(R.id.load_fail)
    LinearLayout linearLayout;
    private ILauncherPresenter launcherPresenter;
    TestJsInterface testJsInterface;
    @Bind(R.id.tl_custom)
    Toolbar tlCustom;
    @Bind(R.id.rl_container1)
    RootLayout rlContainer;
    @Bind(R.id.ll_toolbar)
    LinearLayout llToolbar;
    @Bind(R.id.wv_loader)
    WebView wvLoader;
    @Bind(R.id.rv_functions)
    RecyclerView rvFunctions;
    @Bind(R.id.cl_settings)
    CardView clSettings;
    @Bind(R.id.dl_left)
    DrawerLayout dlLeft;
    @Bind(R.id.exit_button)
    Button exit_button;
    @Bind(R.id.iv_bg)
    ImageView ivBg;
    /**
     * Value of the "initurl" intent extra. When it is set it overrides the presenter's init URL,
     * both for loading and for the ping in checkNetwork.
     */
    public String testUrl;

    private ArrayList<Function> functions;
    private FunctionAdapter functionAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    private PersistentCookieStore myCookieStore;
    private Handler handler;
    private FunctionClickPresenter functionClickPresenter;

    private final int MessageEventCode = 200;
    private final int settingCode = 300;//设置服务器地址返回码
    private final int webbackCode = 100;

    private String TAG = "Debug_MainActivity";
    private String webcallback;
    private String webbackpara;

    /**
     * Request codes for the camera and album intents started through ActivityResultProxy in
     * handlerEvent.
     */
    private final int TAKE_PHOTO = 1;
    private final int GET_PHOTO = 2;
    private ImageController.CompressAndCallbackTask compressTask;
    /**
     * Init URL read back from SP2BeanUtils after init succeeds; it is used when testUrl is null.
     */
    private String url;
    /**
     * Kept from the openAliFace event so that onNewIntent can call its callback when the
     * certification app returns through the matching URI.
     */
    AliFaceModel aliFacemodel;
    /**
     * JS function name set through setWxPayCallback and called with no arguments when the
     * OnWxPayResult event arrives.
     */
    String wxPayCallback;
    private ImageView imageView;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Does not call super, so the framework's saved view hierarchy state is not reapplied to the
     * views.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Runtime permissions that onCreate requests, for the DWPR flavor only.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Order matters: the layout is set, the views are bound, the startup visuals are prepared,
     * EventBus is registered, and only then does the presenter start init and its callbacks begin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before ButterKnife.bind, which looks up every @Bind view and fails
        // if one is missing.
        setContentView(R.layout.activity_main);
        // Puts the payment SDK in its online environment.
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.bind(this);

        //下面申请权限
        if (Flavor.DWPR.match()) {
            // Uses request code 100 for the permission batch.
            AndPermission.with(this).requestCode(100).permission(NEEDED_PERMISSIONS).send();
        }

        SoftHideKeyBoardUtil.assistActivity(this);
        // The loading overlay stays visible until the page load or the fail view replaces it.
        relativeLayout.setVisibility(View.VISIBLE);
        //先加载背景图
        String imgUrl = SharePreferncesManager.getInstance().getString("imgUrl", "");
        String startTime = SharePreferncesManager.getInstance().getString("startTime", "");
        String endTime = SharePreferncesManager.getInstance().getString("endTime", "");
        LogUtils.D(TAG, "imgUrl:" + imgUrl);
        LogUtils.D(TAG, "startTime:" + startTime);
        LogUtils.D(TAG, "endTime:" + endTime);
        // Missing bounds become the widest defaults, so an unset start or end never excludes the
        // current time and only imgUrl decides.
        if (TextUtils.isEmpty(startTime)) {
            startTime = "19000101000000";
        }
        if (TextUtils.isEmpty(endTime)) {
            endTime = "20990101000000";
        }
        // Stored times must use the 14-digit yyyyMMddHHmmss form. A malformed value throws
        // ParseException, which is printed, and the layout's default background stays.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date startDate = dateFormat.parse(startTime);
            Date endDate = dateFormat.parse(endTime);
            Date currentDate = new Date();
            // Both bounds are inclusive: the image loads only when the URL is non-empty and the
            // current time lies within start..end.
            if (!TextUtils.isEmpty(imgUrl) && currentDate.getTime() >= startDate.getTime() && currentDate.getTime() <= endDate.getTime()) {
                // SOURCE caches the original download on disk; if the load fails, the launcher
                // background image is shown instead.
                Glide.with(this).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.bg_launcher).into(ivBg);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        linearLayout.setVisibility(View.GONE);
        // Sets a white status bar at full alpha; the light-status-bar flag below makes the icons
        // draw dark on that white.
        addStatusViewWithColor(this, Color.parseColor("#ffffff"), 1f);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        handler = new Handler();
        // Registered before the presenter starts, so events posted during init reach handlerEvent;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        try {
            launcherPresenter = new LauncherPresenter(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        testUrl = getIntent().getStringExtra("initurl");
        rlContainer.hideErrorLayout();
        // The presenter reports back through onInitSuccess or onError.
        launcherPresenter.init();
        imageView = (ImageView) findViewById(R.id.fail_image);
        // The toolbar and drawer menu start hidden. hideMenu locks the drawer closed, and no code
        // in this class unlocks it.
        hideToolBar(true);
        hideMenu();
        Button reload_again = (Button) findViewById(R.id.load_again);
        reload_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "true" means init succeeded earlier, so only the page is reloaded: the failure
                // flags are reset, the network is pinged again, the WebView is blanked and the
                // saved init URL is loaded. "false" means init never completed or a forced update
                // was cancelled, so the fail layout is hidden and init runs again. Any other value
                // does nothing.
                if (reloadConfig.equals("true")) {
                    webViewConfigUtils.setLoadingfailed(false);
                    webViewConfigUtils.setLoadfailFlag(true);
                    checkNetwork();
                    wvLoader.loadUrl("about:blank");
                    String url = SP2BeanUtils.getInitUrl();
                    webViewConfigUtils.loadUrl(url);
                } else if (reloadConfig.equals("false")) {
                    linearLayout.setVisibility(View.GONE);
                    launcherPresenter.init();
                }
            }
        });
        // The same view is bound to exit_button, which the GONE event hides.
        Button fail_exit = (Button) findViewById(R.id.exit_button);
        fail_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });
    }

    @Override
    public void onResult() {
    }

    /**
     * Does nothing for the NYMPH and KXB_BETA flavors. Its failure branch uses webViewConfigUtils,
     * so it needs initWebView to have created that object first.
     */
    public void checkNetwork() {
        if (Flavor.NYMPH.match() || Flavor.KXB_BETA.match()) {
            return;
        }
        // Pings testUrl when it is non-null, otherwise url. Success and timeout are ignored; only
        // a failure hides the loading overlay and lets WebViewConfigUtils show its fail view.
        NetUtil.ping(testUrl == null ? url : testUrl, 10, new NetUtil.PingCallback() {
            @Override
            public void onSuccess(String host, long delay) {
            }

            @Override
            public void onTimeout(String host, long timeout, int errCode) {
            }

            @Override
            public void onFail(String host, int errCode) {
                relativeLayout.setVisibility(View.GONE);
                webViewConfigUtils.controllFailView();
            }
        });
    }

    /**
     * A failed init leaves reloadConfig at "false", so the reload button reruns init instead of
     * reloading a page.
     */
    @Override
    public void onError(String msg) {
        controllFailView();
    }

    /**
     * Holds "true" once onInitSuccess has run; it returns to "false" when a KXB user cancels a
     * forced update.
     */
    public String reloadConfig = "false";

    /**
     * Saves the app name and the init URL, where a non-empty testUrl wins, then branches on the
     * update flag. A null flag or "NA" continues to readyToInit; "FORCE" shows the forced dialog
     * and leaves url unassigned; any other value sets url and shows the optional dialog.
     */
    @Override
    public void onInitSuccess(InitParam initParam) {
        reloadConfig = "true";
        String downloadUrl = initParam.getUpdateappurl();
        Log.d(TAG, "onInitSuccess: " + initParam.toString());
        SP2BeanUtils.saveAppName(initParam.getName());
        SP2BeanUtils.saveInitUrl(TextUtils.isEmpty(testUrl) ? initParam.getIniturl() : testUrl);
        if (initParam.getUpdateflag() != null && (!"NA".equals(initParam.getUpdateflag()))) {
            if ("FORCE".equals(initParam.getUpdateflag())) {
                showForceUpdateDialog(downloadUrl);
            } else {
                url = SP2BeanUtils.getInitUrl();
                showUpdataDialog(downloadUrl);
            }
        } else {
            // Posted to the handler created in onCreate, so readyToInit runs on the UI thread
            // after this callback returns, with url read from the preferences saved above.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    url = SP2BeanUtils.getInitUrl();
                    readyToInit();
                }
            });
        }
    }

    /**
     * Optional update dialog with the default tip text.
     */
    public void showUpdataDialog(final String url) {
        showUpdataDialog(url, "发现新版本，是否升级？");
    }


    /**
     * 普通更新对话框,与强制更新对话框的区别在于，选择暂不升级后，当前配置加载完成，其他强制更新对话框，则取消更新加载失败框
     */
    public void showUpdataDialog(final String url, String tip) {
        // The upgrade button saves updateFlag "true" and starts a non-forced update. The later
        // button also saves "true" and continues to readyToInit, except for the KXB, KXB_BETA,
        // SALESOA_YANSHI, SALESOA and DWPR flavors, where loading stops at that point.
        AlertUtils.getInstance(this).showAlertDialog("升级提示", tip,
                "立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharePreferncesManager.getInstance().saveString("updateFlag", "true");
                        dialog.dismiss();
                        update(url, "dwoa.apk", false);
                    }
                }, "下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SharePreferncesManager.getInstance().saveString("updateFlag", "true");
                                if (!Flavor.KXB.match() && !Flavor.KXB_BETA.match() && !Flavor.SALESOA_YANSHI.match() && !Flavor.SALESOA.match() && !Flavor.DWPR.match()) {
                                    readyToInit();
                                }
                            }
                        });
                    }
                });
    }

    public void showForceUpdateDialog(String url) {
        // KXB flavors get a message saying the app will go offline without the upgrade; the others
        // get a message that the version is too old.
        String tips = !Flavor.KXB.match() && !Flavor.KXB_BETA.match() ? "您的版本过低，请立即前往升级。" : "请升级，否则将进入离线状态";
        showForceUpdateDialog(url, tips);
    }

    public void showForceUpdateDialog(final String url, String tip) {
        // Built inside runOnUiThread so it can be shown from any thread. It is not cancelable, so
        // back presses or outside taps cannot skip the choice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("升级提示");
                builder.setMessage(tip);
                builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharePreferncesManager.getInstance().saveString("updateFlag", "true");
                        update(url, "dwoa.apk", true);
                    }
                });
                // KXB flavors may decline: reloadConfig becomes "false", updateFlag becomes
                // "false" and the fail view is shown; controllFailView then uses updateFlag for
                // its offline prompt. Other flavors can only upgrade or quit.
                if (Flavor.KXB.match() || Flavor.KXB_BETA.match()) {
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reloadConfig = "false";
                            relativeLayout.setVisibility(View.GONE);
                            SharePreferncesManager.getInstance().saveString("updateFlag", "false");
                            controllFailView();
                        }
                    });
                } else {
                    builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                builder.setCancelable(false);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.show();
            }
        });
    }

    /**
     * Web flavors hand the URL to a browser, while NYMPH and BACCHUS download the APK in the app
     * and open the installer. A flavor missing from both lists does nothing. filename is used only
     * on the native path.
     */
    private void update(String url, String filename, boolean force) {
        switch (Flavor.current()) {
            case KXB:
            case KXB_BETA:
            case SALESOA:
            case SALESOA_YANSHI:
            case DWPR:
                updateFromWeb(url, force);
                break;
            case NYMPH:
            case BACCHUS:
                updateFromNative(url, filename, force);
                break;
        }
    }

    private void updateFromNative(String url, String filename, boolean force) {
        try {
            String Downloadpath;
            // Each attempt downloads into a fresh directory named after the current millisecond
            // time under bacchus on external storage, such as bacchus/<millis>/dwoa.apk, so
            // attempts never share files. A leftover file at that path is deleted first.
            Downloadpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bacchus" + File.separator + String.valueOf(new Date().getTime());
            File dir = new File(Downloadpath);
            File file = new File(Downloadpath + File.separator + filename);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            DownloadUtil.get().init(this);
            DownloadRequest request = DownloadRequest.newBuilder()
                    .downloadUrl(url)
                    .downloadName(filename)
                    .downloadDir(Downloadpath)
                    .build();
            DownloadUtil.get().enqueue(request);

            final ProgressDialog d = AlertUtils.getInstance(MainActivity.this).showProgressDialog(
                    "升级中...", new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
            // Download callbacks drive the progress dialog, and on finish they start the
            // installer.
            DownloadUtil.get().registerListener(this, new DownloadCallback() {
                @Override
                public void onStart(DownloadRecord item) {
                    Log.d(TAG, "onStart: ");
                }

                @Override
                public void onProgress(DownloadRecord item) {
                    Log.d(TAG, "onProgress: " + item.getCurrentLength());
                    // Moves the bar by the difference, so it ends at the record's progress.
                    // Example: the dialog is at 30 and the record reports 45, so it increments by
                    // 15 and shows 45.
                    d.incrementProgressBy(item.getProgress() - d.getProgress());
                }

                @Override
                public void onFinish(DownloadRecord item) {
                    Log.d(TAG, "onFinish: ");
                    // A forced update keeps the progress dialog up so the user cannot return to
                    // the app. The installer is then opened for the downloaded file with the APK
                    // MIME type.
                    if (!force) {
                        d.dismiss();
                    }
                    String apkPath = item.getFilePath();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                    startActivity(intent);
                }

                @Override
                public void onFailed(DownloadRecord item, String errMsg) {
                    Log.d(TAG, "onFailed: ");
                    // On failure the downloader is destroyed and the same kind of dialog reappears
                    // with the same URL, so the user can retry.
                    d.dismiss();
                    DownloadUtil.get().destroy();
                    if (force) {
                        showForceUpdateDialog(url);
                    } else {
                        showUpdataDialog(url);
                    }
                }

                @Override
                public void onPaused(DownloadRecord item) {
                    Log.d(TAG, "onPaused: ");
                }

                @Override
                public void onResume(DownloadRecord item) {
                    Log.d(TAG, "onResume: ");
                }

                @Override
                public void onReEnqueue(DownloadRecord item) {
                    Log.d(TAG, "onReEnqueue: ");
                }

                @Override
                public void onNewTaskAdd(DownloadRecord item) {
                    Log.d(TAG, "onNewTaskAdd: ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the download URL in a browser, and shows a toast if starting it throws. A forced
     * update finishes the activity afterwards, whether or not the browser opened.
     */
    private void updateFromWeb(String url, boolean force) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "您手机中没有安装浏览器！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if (force) {
            finish();
        }
    }

    /**
     * Runs only after init succeeds. The order matters: initWebView creates the webViewConfigUtils
     * that FunctionClickPresenter receives next.
     */
    private void readyToInit() {//准备开始web初始化

        fullScreen(this);
        // A tap on the settings card reaches onClick, which opens SettingActivity.
        clSettings.setOnClickListener(this);


        initToolBar();
        initWebView();

        functionClickPresenter = new FunctionClickPresenter();
        functionClickPresenter.setWebViewConfigUtils(webViewConfigUtils);
        functionClickPresenter.setOnHideDrawerListener(this);
    }

    private void initToolBar() {
        // The title comes from the app name that onInitSuccess saved.
        tlCustom.setTitle(SP2BeanUtils.getAppName());
        tlCustom.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(tlCustom);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//左上角是否有返回图标
        getSupportActionBar().setHomeButtonEnabled(true);
        // Ties the toolbar's home button to the left drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, dlLeft, tlCustom, R.string.txt_open, R.string.txt_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Aligns the toggle icon with the drawer's current open state.
        mDrawerToggle.syncState();
        dlLeft.setDrawerListener(mDrawerToggle);

        // Three drawer entries with ids "1" to "3". A tap goes through onFunctionClick to
        // FunctionClickPresenter.
        functions = new ArrayList<>();
        Function function = new Function();
        function.setFunctionIcon(R.mipmap.icon_clear);
        function.setFunctionId("1");
        function.setFunctionName("清理缓存");
        functions.add(function);

        Function reloadFunction = new Function();
        reloadFunction.setFunctionIcon(R.mipmap.icon_reload);
        reloadFunction.setFunctionId("2");
        reloadFunction.setFunctionName("刷新");
        functions.add(reloadFunction);

        Function downloadManagerFunction = new Function();
        downloadManagerFunction.setFunctionIcon(R.mipmap.icon_download_manager);
        downloadManagerFunction.setFunctionId("3");
        downloadManagerFunction.setFunctionName("下载管理");
        functions.add(downloadManagerFunction);

        functionAdapter = new FunctionAdapter(functions);
        functionAdapter.setOnFunctionClickListener(this);
        rvFunctions.setAdapter(functionAdapter);
        rvFunctions.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void hideToolBar(boolean isHide) {
        if (this.tlCustom != null) {
            if (isHide) {
                this.tlCustom.setVisibility(View.GONE);
            } else {
                this.tlCustom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes and locks the drawer, then hides the settings card and the function list.
     */
    private void hideMenu() {
        if (dlLeft != null) {
            dlLeft.closeDrawers();
        }
        dlLeft.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        clSettings.setVisibility(View.GONE);
        rvFunctions.setVisibility(View.GONE);
    }

    /**
     * 初始化WebView
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initWebView() {


        // Real metrics include the system bars. getRealMetrics needs API 17, hence the TargetApi
        // annotation; the values are only logged.
        WindowManager wm = getWindowManager();
        DisplayMetrics m = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(m);
        Log.d(TAG, "onCreate: h:" + m.heightPixels + ";w:" + m.widthPixels +
                ";d:" + m.density);
        testJsInterface = new TestJsInterface(this);
        testJsInterface.setOnTestJsInterface(this);
        // Gets the fail layout so that WebViewConfigUtils can show load failures itself.
        webViewConfigUtils = new WebViewConfigUtils(this, linearLayout);
        checkNetwork();
        // testUrl wins over url when it is non-null. The loading view is attached before the load
        // starts.
        webViewConfigUtils.setJsInterface(testJsInterface).initWebView(wvLoader).setLoadingView(relativeLayout).loadUrl(testUrl == null ? url : testUrl);
        Log.d(TAG, "initWebView: " + url);
        // Only tells the user when notifications are disabled; no permission is requested.
        boolean isOpened = (NotificationManagerCompat.from(this)).areNotificationsEnabled();
        if (!isOpened) {
            AlertUtils.getInstance(this).showAlertDialog("提示", "检测到您未打开通知权限", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Web pay, new page and QR page results carry a "callback" extra, which is run through
        // AppUtil.doCallbackAction; a result with no data triggers no callback. An OK result from
        // settings reloads the saved init URL. Other codes are ignored here.
        switch (requestCode) {
            case WebPayController.REQUEST_OPEN_WEB_PAY:
            case NavigationController.REQUEST_OPEN_NEW_PAGE:
                if (data != null) {
                    String bankPayCallback = data.getStringExtra("callback");
                    loadJsByAlias(bankPayCallback);
                }
                break;
            case QRCodeController.REQUEST_SHOW_QRCODE_PAGE:
                if (data != null) {
                    String callback = data.getStringExtra("callback");
                    loadJsByAlias(callback);
                }
                break;
            case settingCode:
                if (resultCode == Activity.RESULT_OK) {
                    webViewConfigUtils.loadUrl(SP2BeanUtils.getInitUrl());
                }
                break;
        }
    }

    @Override
    public void execCallback(String callbackName, String... param) {
        // Passes the callback name and parameters to WingCallbackUtil, which runs them in
        // wvLoader.
        WingCallbackUtil.execCallback(wvLoader, callbackName, param);
    }

    private void loadJsByAlias(String alias) {
        // The alias goes inside single quotes: alias done produces
        // javascript:AppUtil.doCallbackAction('done').
        wvLoader.loadUrl("javascript:AppUtil.doCallbackAction('" + alias + "')");
    }

    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed: ");

        if (dlLeft.isDrawerOpen(Gravity.LEFT)) {
            dlLeft.closeDrawers();
            return;
        }
        if (BackFlag && webViewConfigUtils != null) {
            webViewConfigUtils.loadJsMethod("WingUtil.backPressedAction()");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_settings:
                Intent intent = new Intent(this, SettingActivity.class);
                // Uses settingCode, so onActivityResult reloads the init URL when settings returns
                // RESULT_OK.
                startActivityForResult(intent, settingCode);
                dlLeft.closeDrawers();
                break;
        }
    }

    /**
     * Deletes depth-first, removing children before their directory because a non-empty directory
     * cannot be deleted. An empty or unlistable directory is deleted directly, and a path that is
     * neither a file nor a directory is left alone.
     */
    public void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration from onCreate and clears the launcher badge count.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ShortcutBadger.removeCount(BaseApplication.getInstance());//清除角标
    }

    @Override
    public void onFunctionClick(Function function) {
        // Valid only after readyToInit has created functionClickPresenter.
        functionClickPresenter.onClick(this, function);
        dlLeft.closeDrawers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the page it has resumed, once the WebView exists.
        if (null != webViewConfigUtils) {
            webViewConfigUtils.loadJsMethod("AppWorkUtil.doResume()");
        }
        ShortcutBadger.removeCount(BaseApplication.getInstance());//清除角标
    }

    @Override
    public void hide() {
        if (dlLeft != null) {
            dlLeft.closeDrawers();
        }
    }

    @Override
    protected void onPause() {
        // The JS pause call is issued before super.onPause.
        if (null != webViewConfigUtils) {
            webViewConfigUtils.loadJsMethod("AppWorkUtil.doPause()");
        }
        super.onPause();
    }

    /**
     * Runs on the main thread. A non-empty error message only shows a toast. Otherwise the event
     * id selects a case, and each case casts the event to the model type it expects, so an id
     * paired with another model class throws ClassCastException. Unknown ids go to EventHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEvent(ResponeEvent event) throws JSONException {
        if (android.text.TextUtils.isEmpty(event.getErrorMsg())) {
            switch (event.getEvent().getEventId()) {
                case "root":
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("确定退出" + MainActivity.this.getString(R.string.app_name) + "吗?");
                    // The positive button is labelled as cancel and does nothing; the negative
                    // button confirms and finishes the activity.
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.show();
                    break;
                case "reload":
                    // Only logs the class name of the top activity in the most recent task.
                    ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                    String runningActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();
                    Log.d(TAG, "handlerEvent: " + runningActivity);
                    break;
                case "ScanResult":
                    ScanModel scanmodel = (ScanModel) event.getEvent();
                    String url = scanmodel.getUrl().toString();
                    String CallbackMethod = scanmodel.getCallbackMethod().toString();
                    // 回传给H5页面的值，以json方式
                    JSONObject scanResult = new JSONObject();
                    scanResult.put("url", url);
                    // Single quotes in the JSON are escaped so it fits inside the single-quoted JS
                    // argument; a url containing it's becomes it\'s.
                    webViewConfigUtils.loadJsMethod(CallbackMethod + "('" + scanResult.toString().replace("'", "\\'") + "')");
                    break;
                case "location":
                    LocationModel locationModel = (LocationModel) event.getEvent();
                    Double lon = locationModel.getLongitude();
                    Double lat = locationModel.getLatitude();
                    String locationMethod = locationModel.getCallbackMethod();
                    // 回传给H5的值，以json的方式
                    JSONObject locationResult = new JSONObject();
                    locationResult.put("longitude", lon);
                    locationResult.put("latitude", lat);
                    // Only the two coordinates go into the JSON, which is passed as one
                    // single-quoted string to the named method.
                    webViewConfigUtils.loadJsMethod(locationMethod + "('" + locationResult.toString() + "')");
                    break;
                case "FailTransfer":
                    FailTransferModel model = (FailTransferModel) event.getEvent();
                    String FailTransferurl = model.getUrl();//转发URl
                    //回传给H5页面的值，以JSON方式
                    JSONObject failTransferJson = new JSONObject();
                    // Fixed error payload telling the page the target app is not installed:
                    // errFlag "false", code "001" and empty params.
                    failTransferJson.put("errFlag", "false");
                    failTransferJson.put("errorCode", "001");
                    failTransferJson.put("errorTxt", "应用未安装");
                    failTransferJson.put("params", "");
                    String FailCallback = model.getFailCallback();
                    webViewConfigUtils.loadJsMethod("AppUtil.doCallbackAction('" + FailCallback + "','" + failTransferJson.toString() + "')");
                    break;
                case "redirect":
                    RedirectModel redirectmodel = (RedirectModel) event.getEvent();
                    String reurl = redirectmodel.getUrl();
                    String recallback = redirectmodel.getCallbacksuccess();
                    String recallbackfailed = redirectmodel.getCallbackfailed();
                    // Opens NewwebActivity with the target URL and the success and failure
                    // callback names as extras.
                    Intent reintent = new Intent(MainActivity.this, NewwebActivity.class);
                    reintent.putExtra("url", reurl);
                    reintent.putExtra("callback", recallback);
                    reintent.putExtra("callbackfailed", recallbackfailed);
                    startActivity(reintent);
                    break;
                case "aliback":
                    AlibackModel alipaybackmodel = (AlibackModel) event.getEvent();
                    String alipaybackMethod = alipaybackmodel.getCallback();
                    String alipaybackpara = alipaybackmodel.getPara();
                    webViewConfigUtils.loadJsMethod(alipaybackMethod + "('" + alipaybackpara + "')");
                    break;
                case "webCancel":
                    CallbackModel webcancelmodel = (CallbackModel) event.getEvent();
                    String webcancelcallback = webcancelmodel.getCallback();
                    String webcancelpara = webcancelmodel.getPara();
                    // webCancel and webFail both send the callback name and parameter through
                    // AppUtil.doCallbackAction; webCallback below calls the named function
                    // directly instead.
                    webViewConfigUtils.loadJsMethod("AppUtil.doCallbackAction('" + webcancelcallback + "','" + webcancelpara.toString() + "')");
                    break;
                case "webFail":
                    CallbackModel webfailmodel = (CallbackModel) event.getEvent();
                    String webfailcallback = webfailmodel.getCallback();
                    String webfailpara = webfailmodel.getPara();
                    webViewConfigUtils.loadJsMethod("AppUtil.doCallbackAction('" + webfailcallback + "','" + webfailpara.toString() + "')");
                    break;
                case "seturl":
                    RedirectPageModel setmodel = (RedirectPageModel) event.getEvent();
                    webViewConfigUtils.loadUrl(setmodel.getUrl());
                    break;
                case "webCallback":
                    CallbackModel webCallbackmodel = (CallbackModel) event.getEvent();
                    String webcallback = webCallbackmodel.getCallback();
                    String webbackpara = webCallbackmodel.getPara();
                    webViewConfigUtils.loadJsMethod(webcallback + "('" + webbackpara + "')");
                    break;
                case "setStatusBar":
                    StatusBarModel statusBarModel = (StatusBarModel) event.getEvent();
                    // fullScreen runs first so content lays out under the bar, then the model's
                    // color and alpha are applied. textColor "black" sets the light-status-bar
                    // flag for dark icons, "white" sets flags without it for light icons, and any
                    // other value keeps the earlier flags. parseColor and Float.valueOf throw on
                    // malformed values.
                    fullScreen(this);
                    Log.i("tag", statusBarModel.getBackgroundColor());
                    addStatusViewWithColor(this, Color.parseColor(statusBarModel.getBackgroundColor()), Float.valueOf(statusBarModel.getAlpha()));
                    if (statusBarModel.getTextColor().equals("black")) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else if (statusBarModel.getTextColor().equals("white")) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                    break;
                case "openAli":
                    AlipayModel openAlimodel = (AlipayModel) event.getEvent();
                    Log.d(TAG, "handlerEvent: " + openAlimodel.getUrl());
                    String Aliurl = openAlimodel.getUrl();
                    Intent aliIntent = new Intent(MainActivity.this, NewwebActivity.class);
                    aliIntent.putExtra("url", Aliurl);
                    aliIntent.putExtra("callback", openAlimodel.getCallback());
                    aliIntent.putExtra("callbackcancel", openAlimodel.getCallbackcancel());
                    aliIntent.putExtra("callbackfailed", openAlimodel.getCallbackfailed());
                    // isAli "true" and the extra cancel callback set this case apart from
                    // redirect.
                    aliIntent.putExtra("isAli", "true");
                    startActivity(aliIntent);
                    break;
                case "openAliFace":
                    // Stored in the field so onNewIntent can fire its callback when the
                    // certification app returns.
                    aliFacemodel = (AliFaceModel) event.getEvent();
                    Log.d(TAG, "handlerEvent: " + aliFacemodel.getUrl());
                    if (ThirdPartAppUtils.hasZfbApplication(this)) {
                        Intent action = new Intent(Intent.ACTION_VIEW);
                        StringBuilder fbuilder = new StringBuilder();
                        // Builds an alipays startapp URI with the appId and the page URL encoded
                        // as a query value. Without the app, a toast is shown and no callback is
                        // made.
                        fbuilder.append("alipays://platformapi/startapp?appId=");
                        fbuilder.append(aliFacemodel.getAppid());
                        fbuilder.append("&url=");
                        fbuilder.append(URLEncoder.encode(aliFacemodel.getUrl()));
                        action.setData(Uri.parse(fbuilder.toString()));
                        startActivity(action);
                    } else {
                        Toast.makeText(this, "您没有安装支付宝，请先安装", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "failButton":
                    // controllFailView posts this event with the bitmap decoded from dwoa.txt. The
                    // case shows the image in the fail layout and replaces the prompt text.
                    BitmapModel bitmapmodel = (BitmapModel) event.getEvent();
                    Bitmap failmap = bitmapmodel.getBitmap();
                    //此处设置控件
                    imageView.setImageBitmap(failmap);
                    TextView view = (TextView) findViewById(R.id.fail_prompt2);
                    view.setText("系统正在升级中，请稍后再试");
                    break;
                case "GONE":
                    exit_button.setVisibility(View.GONE);
                    break;
                case "clearCache":
                    // deepClearCache runs before the callback is called with no arguments;
                    // clearCacheNoCookie below uses clearCache instead.
                    webViewConfigUtils.deepClearCache();
                    CallbackModel clearCacheModel = (CallbackModel) event.getEvent();
                    String clearCacheCallback = clearCacheModel.getCallback();
                    webViewConfigUtils.loadJsMethod(clearCacheCallback + "()");
                    break;
                case "FailBackControll":
                    BackPressedModel backPressedModel = (BackPressedModel) event.getEvent();
                    // Any root value other than "true" turns off page handling of back presses, so
                    // back then only closes an open drawer.
                    BackFlag = backPressedModel.getRoot().equals("true");
                    break;
                case "statusBar":
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    break;
                case "takephoto": {
                    PhotoModel photoModel = (PhotoModel) event.getEvent();
                    final ImageController.CompressAndCallbackTask takeTask = photoModel.getCompressTask();
                    takeTask.setUtils(webViewConfigUtils);
                    // When any result arrives, including a cancel, the compression task runs with
                    // an empty File array.
                    ActivityResultProxy.create(this).intent(photoModel.getIntent()).startForResult(TAKE_PHOTO, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            takeTask.execute(new File[0]);
                        }
                    });
                    break;
                }
                case "getPhotoFromAlbum": {
                    PhotoModel photoModel = (PhotoModel) event.getEvent();
                    final ImageController.CompressAndCallbackTask picTask = photoModel.getCompressTask();
                    picTask.setUtils(webViewConfigUtils);
                    ActivityResultProxy.create(this).intent(photoModel.getIntent()).startForResult(GET_PHOTO, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            try {
                                // Resolves the content URI to a file path through the MediaStore
                                // DATA column, falling back to the URI path when the query returns
                                // no cursor. Null data from a cancelled pick throws inside the try
                                // and is printed, so the page gets no callback.
                                Uri selectedImage = data.getData();
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                                String path;
                                if (null != cursor) {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    path = cursor.getString(columnIndex);
                                    cursor.close();
                                } else {
                                    path = selectedImage.getPath();
                                }
                                picTask.execute(new File(path));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case "clearCacheNoCookie":
                    webViewConfigUtils.clearCache();
                    CallbackModel clearCacheNoCookieModel = (CallbackModel) event.getEvent();
                    String clearCacheNoCookieCallback = clearCacheNoCookieModel.getCallback();
                    webViewConfigUtils.loadJsMethod(clearCacheNoCookieCallback + "()");
                    break;
                case "downloadPdf": {
                    PDFModel pdfModel = (PDFModel) event.getEvent();
                    // PreviewPdfController handles the download of the model's PDF.
                    new PreviewPdfController().download(this, pdfModel);
                    break;
                }
                case "OnWxPayResult":
                    // setWxPayCallback must have run before this event. The pay listener is
                    // unregistered before the callback runs.
                    WebPayController.unregisterWx(this);
                    webViewConfigUtils.loadJsMethod(wxPayCallback + "()");
                    break;
                case "getCurrentPosition": {
                    Log.d(TAG, "getCurrentPosition:invoke ");
                    LocationUtil locationUtil = new LocationUtil();
                    Location nowLocation = locationUtil.initLocation(this);
                    /* GPS转高德坐标系 */
                    double[] cj02Location = nowLocation == null ? null : GPSUtils.gps84_To_Gcj02(nowLocation.getLatitude(), nowLocation.getLongitude());
                    MLocationModel mLocationModel = (MLocationModel) event.getEvent();
                    String callback = mLocationModel.getCallback();
                    JSONObject jsResult = new JSONObject();
                    if (cj02Location != null && cj02Location.length == 2) {
                        jsResult.put("lat", cj02Location[0]);
                        jsResult.put("lng", cj02Location[1]);
                    }
                    webViewConfigUtils.loadJsMethod(callback + "('" + jsResult.toString() + "')");
                    break;
                }
                case "openMap": {
                    Log.d(TAG, "openMap:invoke ===");
                    final NavigationModel navigationModel = (NavigationModel) event.getEvent();
                    openMap(navigationModel);

                    break;
                }
                default: {
                    EventHandler eventHandler = new EventHandler(this);
                    eventHandler.hanlerEvent(event);
                    break;
                }
            }
        } else {
            Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开地图组件
     *
     * @param navigationModel
     */
    private void openMap(final NavigationModel navigationModel) {
        // Checks the packages of three map apps. With none installed a toast is shown, with one it
        // opens directly, and with several an item dialog lets the user pick, mapping the tapped
        // index back to its label.
        List<String> mapList = new ArrayList<>();
        if (ThirdPartAppUtils.isAvilible(this, MapUtils.PKG_BAIDU)) {
            mapList.add("百度地图");
        }
        if (ThirdPartAppUtils.isAvilible(this, MapUtils.PKG_GAODE)) {
            mapList.add("高德地图");
        }
        if (ThirdPartAppUtils.isAvilible(this, MapUtils.PKG_TENGXUN)) {
            mapList.add("腾讯地图");
        }

        if (mapList.size() == 0) {
            Toast.makeText(this, "您手机上没有安装地图APP，请先安装", Toast.LENGTH_LONG).show();
        } else if (mapList.size() == 1) {
            handelMap(mapList.get(0), navigationModel);
        } else {
            int size = mapList.size();
            final String[] mapArr = mapList.toArray(new String[size]);
            DialogUtil.showItemDialog(this, "请选择导航地图", true, true, mapArr,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handelMap(mapArr[i], navigationModel);
                        }
                    });
        }
    }

    /**
     * Dispatches on the labels that openMap builds, so the strings must match exactly; an unknown
     * label does nothing.
     */
    private void handelMap(String anObject, NavigationModel navigationModel) {
        if ("百度地图".equals(anObject)) {
            MapUtils.gotoBaidMap(this, navigationModel);
        } else if ("高德地图".equals(anObject)) {
            MapUtils.gotoAutonaviMap(this, navigationModel);
        } else if ("腾讯地图".equals(anObject)) {
            MapUtils.gotoTencentMap(this, navigationModel);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: ");
        Uri uri = intent.getData();
        // A return URI with scheme nymphwj and host certification.alipays fires the stored
        // face-verification callback with no arguments, but only if openAliFace stored a model.
        if (aliFacemodel != null && uri != null && "nymphwj".equalsIgnoreCase(uri.getScheme()) && "certification.alipays".equalsIgnoreCase(uri.getHost())) {
            String callback = aliFacemodel.getCallback();
            webViewConfigUtils.loadJsMethod(callback + "()");
        }
        // setIntent makes getIntent return the new intent for processExtraData; any exception
        // thrown there is printed and swallowed.
        setIntent(intent);
        try {
            processExtraData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the AppbackMethod and AppbackPara extras and keeps them in webcallback and
     * webbackpara. A null or empty method does nothing.
     */
    private void processExtraData() {
        Intent intent = getIntent();
        String callbackMethod = intent.getStringExtra("AppbackMethod");
        String callbackPara = intent.getStringExtra("AppbackPara");
        if (callbackMethod != null && !callbackMethod.equals("")) {
            webcallback = callbackMethod;
            webbackpara = callbackPara;
            if (isJsFunctionName(callbackMethod)) {
                // The method runs only when it is a dotted JS identifier path. The parameter
                // becomes a quoted JS string through JSONObject.quote: a"b becomes "a\"b", and a
                // null parameter becomes "null".
                webViewConfigUtils.loadJsMethod(callbackMethod + "(" + JSONObject.quote(String.valueOf(callbackPara)) + ")");
            }
        }
    }

    private static boolean isJsFunctionName(String name) {
        // Accepts identifiers joined by dots, such as AppUtil.doCallbackAction; it rejects 1abc,
        // fn() and a trailing dot.
        return name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    //设置屏幕背景透明度
    public void setBackgroundAlpha(float bgAlpha) {
        // Sets the whole window's alpha, from 0 (transparent) to 1 (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * On Lollipop and later the content extends under a transparent status bar; on KitKat the
     * translucent-status flag is set; below KitKat nothing changes.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间，4.1以上可以通过修改状态栏透明(以下称沉侵模式)来实现,
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                //设置状态栏为透明,如没有下面这两句代码则为灰度模式，取决于其他系统版本
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    private void addStatusViewWithColor(Activity activity, int color, Float aFloat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            // Pads the content root by the status bar height so content starts below the bar.
            // setPadding replaces the padding, so repeated calls do not stack.
            rootView.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);// create manager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the window's status bar color is set; on KitKat a colored
                // view the height of the status bar is added to the decor view instead.
                activity.getWindow().setStatusBarColor(color);
                tintManager.setStatusBarAlpha(aFloat);
            } else {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                View statusBarView = new View(activity);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.getStatusBarHeight(activity));
                statusBarView.setBackgroundColor(color);
                tintManager.setStatusBarAlpha(aFloat);
                decorView.addView(statusBarView, lp);
            }
        }
    }

    public void controllFailView() {
        // Posted on the handler, so the view changes run on the main thread whoever calls it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                wvLoader.setVisibility(View.GONE);
                // Records in preferences that the WebView is hidden.
                SharePreferncesManager.getInstance().saveString("webview", "GONE");
                relativeLayout.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                String sdCardDir = getFilesDir().getAbsolutePath();
                File file = new File(sdCardDir, "dwoa.txt");
                File imgFile = new File(sdCardDir, "dwoa.png");
                // 失败页图片以base64保存在dwoa.txt的code字段中
                if (file.exists() && BaseApplication.getInstance().getPackageName().indexOf("kxb") != -1) {
                    String imagePath = sdCardDir + "/dwoa.jpg";
                    String code = "";
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(file));
                        StringBuffer sb = new StringBuffer();
                        String readline;
                        // Lines are joined without separators before the JSON is parsed.
                        while ((readline = br.readLine()) != null) {
                            sb.append(readline);
                        }
                        code = new JSONObject(sb.toString()).getString("code");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    byte[] decode = new byte[0];
                    try {
                        decode = SecUtil.base64Decode(code);
                        FileIOTool.writeBytesToFile(decode, imgFile);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    BitmapModel model = new BitmapModel("failButton", bitmap);
                    ResponeEvent responeEvent = new ResponeEvent(1);
                    responeEvent.setEvent(model);
                    EventBus.getDefault().post(responeEvent);
                    // updateFlag "false" is saved only when a KXB user declines a forced update;
                    // the prompts then say the system is offline and ask for an upgrade.
                    if (SharePreferncesManager.getInstance().getString("updateFlag", "").equals("false")) {
                        TextView view = (TextView) findViewById(R.id.fail_prompt2);
                        ((TextView) findViewById(R.id.fail_prompt)).setText("系统处于离线状态");
                        view.setText("请升级至最新版本后继续使用");
                    }
                }
            }
        });
    }

    public PersistentCookieStore getMyCookieStore() {
        // Created on the first call and reused after that.
        if (myCookieStore == null) {
            myCookieStore = new PersistentCookieStore(this);
        }
        return myCookieStore;
    }

    public void setWxPayCallback(String wxPayCallback) {
        this.wxPayCallback = wxPayCallback;
    }

    public void onWebLoadFinish() {
        // Reports page-load completion to WebViewConfigUtils, so initWebView must have run first.
        webViewConfigUtils.loadFinish();
    }
}
