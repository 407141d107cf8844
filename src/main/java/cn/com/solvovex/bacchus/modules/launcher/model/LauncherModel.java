/*
 * Finds a usable init server and reports exactly one InitParam per attempt to the presenter. init
 * resets its state from the global server list. Under NYMPH it then tries servers one by one, and
 * each failure callback moves on to the next. Other flavors report the first server's address at
 * once, without any network call. The size of usedUrl is both the count of tried servers and the
 * index of the next one, so the two lists must stay in step.
 */
package cn.com.solvovex.bacchus.modules.launcher.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.model.ServerInfo;
import cn.com.solvovex.bacchus.modules.launcher.bean.InitParam;
import cn.com.solvovex.bacchus.modules.launcher.presenter.ILauncherPresenter;
import cn.com.solvovex.bacchus.utils.Flavor;
import cn.com.solvovex.bacchus.utils.LogUtils;
import cn.com.solvovex.bacchus.utils.NetUtil;
import cn.com.solvovex.bacchus.utils.httputils.HttpRequest;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 初始化Model处理类
 *
 */

public class LauncherModel implements ILauncherModel {

    private final static String TAG = "Debug_"+LauncherModel
            .class.getSimpleName();
    /**
     * These instance initializers run before the constructor body, and getPackageInfo throws a
     * checked exception, which is why the constructor must declare NameNotFoundException.
     */
    PackageManager pm = BaseApplication.getInstance().getPackageManager();
    PackageInfo pi = pm.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
    int appVersion = pi.versionCode;
    private ILauncherPresenter launcherPresenter;
    /**
     * Its size, not its contents, picks the next server, so every attempt must add exactly one
     * entry.
     */
    ArrayList<String> usedUrl = new ArrayList<>();
    /**
     * Copy of BaseApplication.servers taken on each init, so changes to the global list during a
     * run do not shift the index.
     */
    private List<ServerInfo> servers=new ArrayList<>();

    public LauncherModel(ILauncherPresenter launcherPresenter) throws PackageManager.NameNotFoundException {
        this.launcherPresenter = launcherPresenter;
    }

    /**
     * 重置服务器列表后依次尝试各服务器,结果返回Presenter
     */
    @Override
    public void init(HashMap<String, String> param) {
        // Clearing both lists restarts from the first server, so a retry from the presenter's
        // dialog walks the whole list again.
        usedUrl.clear();
        servers.clear();
        servers.addAll(BaseApplication.servers);
        checkServerAndUpdate(param);

    }

    private void checkServerAndUpdate(HashMap<String, String> params) {
        if (Flavor.NYMPH.match()) {
            automaticTryServers(params);
        } else {
            // Non-NYMPH flavors succeed immediately with the first server, update flag "NA" and
            // error code "0". An empty server list makes servers.get(0) throw here.
            launcherPresenter.initResult(
                    new InitParam(
                            BaseApplication.getInstance().getString(R.string.app_name),
                            servers.get(0).getServerIp(), 0, "", "NA", "0")
            );
        }
    }

    /**
     * 初始化过程
     */
    private void automaticTryServers(HashMap<String, String> params) {
        // Example: servers [A, B, C]. A fails, so usedUrl becomes [A] and B is tried. Once C also
        // fails, size 3 equals 3 and the error branch reports.
        if (usedUrl.size() < servers.size()) {
            ServerInfo server = servers.get(usedUrl.size());
            String url;
            switch (Flavor.current()) {
                case KXB:
                case KXB_BETA:
                    url = server.getServerIp();
                    break;
                case NYMPH:
                    url = server.getServerIp() +
                            "/beehive/CheckClientVersion?ostype=android&appversion=1.0.2&dbid=901";
                    break;
                default:
                    url = server.getServerIp()
                            + "/UDS/UpdateServlet?ostype=android&appid=bacchus&appversion=" + BaseApplication.appVersion + "&telephonycode=" + server.getServerName();
                    break;
            }
            // Recorded before the request starts, so a failure callback that recurses picks the
            // following server.
            usedUrl.add(server.getServerIp());
            if (Flavor.KXB.match() || Flavor.KXB_BETA.match()) {
                // Reachability check with a 10-second timeout. Both a timeout and a failure fall
                // through to the next server.
                NetUtil.ping(url, 10 * 1000, new NetUtil.PingCallback() {
                    @Override
                    public void onTimeout(String url, long timeout, int code) {
                        automaticTryServers(params);
                    }

                    @Override
                    public void onSuccess(String url, long delay) {
                        InitParam param = new InitParam(
                                BaseApplication.getInstance().getString(R.string.app_name),
                                url, 0, "", "NA", "0"
                        );
                        launcherPresenter.initResult(param);
                    }

                    @Override
                    public void onFail(String url, int code) {
                        automaticTryServers(params);
                    }
                });
            } else {
                // The reply is not checked here. Its errorcode, which the presenter reads, decides
                // success.
                HttpRequest.post(url, params, new HttpRequest.OnCallbackDealListener() {
                    @Override
                    public void onError(String msg) {
                        automaticTryServers(params);
                    }

                    @Override
                    public void onSuccess(String data) {
                        LogUtils.D(TAG, data);
                        Gson gson = new Gson();
                        // Gson fills fields by JSON key. This is the only path that sets appurl
                        // and updateurl.
                        InitParam initParam = gson.fromJson(data, InitParam.class);
                        launcherPresenter.initResult(initParam);
                    }

                });
            }
        } else {
            // All servers failed: error code "1" sends the presenter to its failure branch with
            // this message.
            InitParam initParam = new InitParam();
            initParam.setErrorcode("1");
            initParam.setErrortext("服务连接失败");
            launcherPresenter.initResult(initParam);
        }
    }
}
