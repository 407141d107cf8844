/*
 * Download lifecycle callbacks, each handed the affected DownloadRecord.
 */
package cn.com.solvovex.bacchus.utils.downloader;

/**
 * 下载监听
 */

public interface DownloadListener
{
    void onNewTaskAdd(DownloadRecord downloadRecord);

    /**
     * The only callback with an extra argument, a message describing the failure.
     */
    void onFailed(DownloadRecord downloadRecord, String errorMsg);

    void onPaused(DownloadRecord downloadRecord);

    void onStart(DownloadRecord downloadRecord);

    void onResume(DownloadRecord downloadRecord);

    void onReEnqueue(DownloadRecord downloadRecord);

    void onProgress(DownloadRecord downloadRecord);

    void onFinish(DownloadRecord downloadRecord);

    void onFileLengthGet(DownloadRecord downloadRecord);

    void onCanceled(DownloadRecord downloadRecord);
}
