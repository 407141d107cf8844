/*
 * Starts file downloads in the background: callers use the static startDownload helper, which
 * packs a URL and a name into a start intent, and each delivered intent is turned into a
 * DownloadRequest and queued on the shared DownloadUtil. DownloadUtil is set up in onCreate and
 * torn down in onDestroy, so requests are queued only while the service instance exists.
 */
package cn.com.solvovex.bacchus.modules.download.view.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.com.solvovex.bacchus.utils.downloader.DownloadRequest;
import cn.com.solvovex.bacchus.utils.downloader.DownloadUtil;

public class DownloadService extends Service {
    /**
     * Extras are keyed "flag", "downloadUrl" and "name"; onStartCommand reads the same keys, so
     * they must change together.
     */
    public static void startDownload(Context context, String com_downloadUrl, String com_name) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("flag","start_download");
        intent.putExtra("downloadUrl",com_downloadUrl);
        intent.putExtra("name",com_name);
        context.startService(intent);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initDownload();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The platform may deliver a null intent when it restarts the service; nothing is queued
        // then.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        String downloadUrl = intent.getStringExtra("downloadUrl");
        String name = intent.getStringExtra("name");
        if ("start_download".equals(intent.getStringExtra("flag")))
            startDownload(downloadUrl,name);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initDownload() {
        DownloadUtil.get().init(this);
    }

    private void startDownload(String downloadUrl, String name) {
        DownloadRequest request = DownloadRequest.newBuilder()
                                                             .downloadUrl(downloadUrl)
                                                             .downloadName(name)
                                                             .build();

        DownloadUtil.get()
                    .enqueue(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadUtil.get()
                    .destroy();

    }
}
