/*
 * State of one download as DownloadUtil and its listeners see it. id, url, name and filePath are
 * fixed at construction; currentLength, totalLength and status are package-private volatile fields
 * written by the download thread and read on the main thread, so each read sees the latest value
 * without locking.
 */
package cn.com.solvovex.bacchus.utils.downloader;

/**
 * 一个下载任务的记录: 文件位置, 长度, 进度和状态
 */
public class DownloadRecord {

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_CANCELED = 4;

    private final String id;
    private final String url;
    private final String name;
    private final String filePath;
    volatile long currentLength;
    /** 文件总长度, 未知时为-1 */
    volatile long totalLength = -1;
    volatile int status = STATUS_WAITING;

    DownloadRecord(String id, String url, String name, String filePath) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    /**
     * 下载进度 0-100; 长度未知时完成前为0
     */
    public int getProgress() {
        if (status == STATUS_FINISHED) {
            return 100;
        }
        // With 250 of 1000 bytes done this gives 25; a total of -1 or 0 gives 0 until the status
        // becomes finished.
        return totalLength > 0 ? (int) (currentLength * 100 / totalLength) : 0;
    }

    public int getStatus() {
        return status;
    }
}
