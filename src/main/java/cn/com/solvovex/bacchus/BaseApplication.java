/*
 * Application that sets up process-wide state on start: it keeps itself as the static instance and
 * rebuilds the server list with one entry, named by app_name and pointing at the manifest's
 * start_page meta-data. It also reads the version name and then initialises AnnotationProcessor.
 */
package cn.com.solvovex.bacchus;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import cn.com.solvovex.bacchus.model.ServerInfo;
import cn.com.solvovex.bacchus.modules.annotation.AnnotationProcessor;

/**
 * 应用入口: 服务器列表(servers[0]为起始页, 取自清单的 meta-data start_page), 版本号, 注解处理器初始化
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * 服务器列表, 第一个为起始页
     */
    public static List<ServerInfo> servers = new ArrayList<>();

    /**
     * 应用版本名
     */
    public static String appVersion;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The list is replaced rather than appended to, so servers.get(0) is the start page;
            // the manifest must carry a start_page entry.
            servers = new ArrayList<>();
            servers.add(new ServerInfo(getString(R.string.app_name), ai.metaData.getString("start_page")));
            appVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs after the lookup whether it succeeded or not.
        AnnotationProcessor.init(this);
    }
}
