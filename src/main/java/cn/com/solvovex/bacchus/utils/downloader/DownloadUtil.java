/*
 * Process-wide download manager. enqueue turns a DownloadRequest into a DownloadRecord, adds it to
 * the in-memory list and runs download on a pool of three threads; download streams the body to
 * the file and calls notify at each stage. notify posts to a main-looper Handler and prunes
 * listeners whose Activity is finishing or destroyed. Public methods lock the instance to guard
 * records, listeners and executor, while the record's volatile status lets cancel stop a running
 * copy loop.
 */
package cn.com.solvovex.bacchus.utils.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理(单例): 任务在后台线程下载, 进度和结果在主线程通知各页面注册的监听;
 * 下载记录保存在内存中, 供下载管理页面展示
 */
public class DownloadUtil {

    private static final DownloadUtil instance = new DownloadUtil();

    private final List<DownloadRecord> records = new ArrayList<>();
    /**
     * Maps each listener to the Activity that owns it; LinkedHashMap keeps registration order,
     * which is the order callbacks are delivered in.
     */
    private final Map<DownloadListener, Activity> listeners = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    private DownloadUtil() {
    }

    public static DownloadUtil get() {
        return instance;
    }

    /**
     * Creates the pool only when none exists, so repeated calls are harmless; the context is not
     * read, which is why enqueue can pass null.
     */
    public synchronized void init(Context context) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * 监听随页面而定, 页面结束后不再通知
     */
    public synchronized void registerListener(Activity activity, DownloadListener listener) {
        listeners.put(listener, activity);
    }

    /**
     * 加入下载; 未指定目录时存到外部存储的Download目录
     */
    public synchronized void enqueue(DownloadRequest request) {
        String dir = request.getDownloadDir() != null ? request.getDownloadDir()
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        final DownloadRecord record = new DownloadRecord(request.getId(), request.getDownloadUrl(),
                request.getDownloadName(), new File(dir, request.getDownloadName()).getAbsolutePath());
        records.add(record);
        // NEW_TASK is posted before the work is submitted, and the Handler keeps post order, so
        // listeners see it before that record's START.
        notify(Event.NEW_TASK, record, null);
        init(null); // destroy()后(如PDF预览结束), 仍在运行的下载服务再次下载时重建线程池
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(record);
            }
        });
    }

    /**
     * A running download notices the cancel at its next read and deletes the partial file; a
     * queued one returns without starting.
     */
    public synchronized void cancel(String id) {
        for (DownloadRecord record : records) {
            if (record.getId().equals(id)) {
                cancel(record);
            }
        }
    }

    private static void cancel(DownloadRecord record) {
        // Only waiting or downloading records change, the two codes below STATUS_FINISHED;
        // finished, failed or canceled ones keep their status.
        if (record.status < DownloadRecord.STATUS_FINISHED) {
            record.status = DownloadRecord.STATUS_CANCELED;
        }
    }

    /**
     * 取消并删除一条记录(已下载的文件保留)
     */
    public synchronized void remove(String id) {
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).getId().equals(id)) {
                cancel(records.remove(i));
            }
        }
    }

    /**
     * 取消未完成的任务并删除全部记录
     */
    public synchronized void clearAllRecords() {
        for (DownloadRecord record : records) {
            cancel(record);
        }
        records.clear();
    }

    public synchronized List<DownloadRecord> getAllTasks() {
        // A copy, so callers can iterate while records are added or removed; the records inside
        // are shared and keep changing.
        return new ArrayList<>(records);
    }

    /**
     * 释放: 取消未完成的任务, 不再通知任何监听
     */
    public synchronized void destroy() {
        for (DownloadRecord record : records) {
            cancel(record);
        }
        // shutdown lets queued tasks run, and they return at once because their records are now
        // canceled; a later enqueue recreates the pool through init, but listeners must register
        // again.
        listeners.clear();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private void download(DownloadRecord record) {
        // The check and the switch to DOWNLOADING share the lock that cancel holds, so a record
        // canceled while queued never starts.
        synchronized (this) {
            if (record.status == DownloadRecord.STATUS_CANCELED) {
                return;
            }
            record.status = DownloadRecord.STATUS_DOWNLOADING;
        }
        notify(Event.START, record, null);
        File file = new File(record.getFilePath());
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(record.getUrl()).openConnection();
            // Any status outside 200-299, such as 404, becomes an IOException and ends in the
            // FAILED branch.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            record.totalLength = conn.getContentLengthLong();
            notify(Event.LENGTH, record, null);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int progress = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    // Cancellation is checked after each read of up to 8 KB, so it takes effect
                    // once the current read returns.
                    if (record.status == DownloadRecord.STATUS_CANCELED) {
                        break;
                    }
                    out.write(buf, 0, n);
                    record.currentLength += n;
                    // Posts only when the whole percent changes: 1 MB read in 8 KB chunks takes
                    // 128 reads but gives at most 101 PROGRESS events.
                    if (record.getProgress() != progress) {
                        progress = record.getProgress();
                        notify(Event.PROGRESS, record, null);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (record.status == DownloadRecord.STATUS_CANCELED) {
                file.delete();
                notify(Event.CANCELED, record, null);
            } else {
                record.status = DownloadRecord.STATUS_FINISHED;
                notify(Event.FINISH, record, null);
            }
        } catch (IOException e) {
            // On any IO error, including a bad HTTP status, the partial file is deleted and the
            // exception text goes to onFailed.
            file.delete();
            record.status = DownloadRecord.STATUS_FAILED;
            notify(Event.FAILED, record, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private enum Event {NEW_TASK, START, LENGTH, PROGRESS, FINISH, FAILED, CANCELED}

    /**
     * Runs on the main thread; the map is pruned under the lock, and callbacks run after it is
     * released, so a listener may call back into DownloadUtil. Listeners get the live record,
     * whose state may already be ahead of the event.
     */
    private void notify(final Event event, final DownloadRecord record, final String errMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> targets = new ArrayList<>();
                synchronized (DownloadUtil.this) {
                    for (Map.Entry<DownloadListener, Activity> e : new ArrayList<>(listeners.entrySet())) {
                        if (e.getValue().isFinishing() || e.getValue().isDestroyed()) {
                            listeners.remove(e.getKey());
                        } else {
                            targets.add(e.getKey());
                        }
                    }
                }
                for (DownloadListener l : targets) {
                    switch (event) {
                        case NEW_TASK: l.onNewTaskAdd(record); break;
                        case START: l.onStart(record); break;
                        case LENGTH: l.onFileLengthGet(record); break;
                        case PROGRESS: l.onProgress(record); break;
                        case FINISH: l.onFinish(record); break;
                        case FAILED: l.onFailed(record, errMsg); break;
                        case CANCELED: l.onCanceled(record); break;
                    }
                }
            }
        });
    }
}
