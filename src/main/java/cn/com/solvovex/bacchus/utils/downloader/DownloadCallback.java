/*
 * Implements every DownloadListener method with an empty body. A subclass can override only the
 * download events it cares about, and any it leaves alone are ignored.
 */
package cn.com.solvovex.bacchus.utils.downloader;

public class DownloadCallback implements DownloadListener
{
    @Override
    public void onProgress(DownloadRecord downloadRecord)
    {

    }

    @Override
    public void onNewTaskAdd(DownloadRecord downloadRecord)
    {

    }

    /**
     * The record and the error message both arrive here, and this default discards them.
     */
    @Override
    public void onFailed(DownloadRecord downloadRecord, String errorMsg)
    {

    }

    @Override
    public void onPaused(DownloadRecord downloadRecord)
    {

    }

    @Override
    public void onStart(DownloadRecord downloadRecord)
    {

    }

    @Override
    public void onResume(DownloadRecord downloadRecord)
    {

    }

    @Override
    public void onReEnqueue(DownloadRecord downloadRecord)
    {

    }

    @Override
    public void onFinish(DownloadRecord downloadRecord)
    {

    }

    @Override
    public void onFileLengthGet(DownloadRecord downloadRecord)
    {

    }

    @Override
    public void onCanceled(DownloadRecord downloadRecord)
    {

    }
}
