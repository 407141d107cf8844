/*
 * Immutable description of one download, made through a Builder: url, file name and an optional
 * directory, plus an id from UUID.randomUUID created when build runs. DownloadUtil copies that id
 * into the DownloadRecord, and cancel and remove look records up by it.
 */
package cn.com.solvovex.bacchus.utils.downloader;

import java.util.UUID;

/**
 * 下载请求: 地址, 保存的文件名和目录; 每个请求有唯一的id
 */
public class DownloadRequest {

    private String id;
    private String downloadUrl;
    private String downloadName;
    private String downloadDir;

    private DownloadRequest(Builder builder) {
        // A fresh random id on each build, so two requests for the same url and name still get
        // distinct ids.
        id = UUID.randomUUID().toString();
        downloadUrl = builder.downloadUrl;
        downloadName = builder.downloadName;
        downloadDir = builder.downloadDir;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadName() {
        return downloadName;
    }

    /**
     * 保存目录, 未指定时为null
     */
    public String getDownloadDir() {
        return downloadDir;
    }

    public static final class Builder {
        private String downloadUrl;
        private String downloadName;
        private String downloadDir;

        /**
         * Private, so builders come only from newBuilder.
         */
        private Builder() {
        }

        public Builder downloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder downloadName(String downloadName) {
            this.downloadName = downloadName;
            return this;
        }

        public Builder downloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
