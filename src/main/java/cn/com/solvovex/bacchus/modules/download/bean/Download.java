/*
 * Download event: alongside the BaseEvent id it carries the file's URL and the name to save it
 * under, both fixed at construction.
 */
package cn.com.solvovex.bacchus.modules.download.bean;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * 下载事件: 文件地址与保存的文件名
 */
public class Download extends BaseEvent {

    private String url;
    private String fileName;

    public Download(@NonNull String eventId, String url, String fileName) {
        super(eventId);
        this.url = url;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
